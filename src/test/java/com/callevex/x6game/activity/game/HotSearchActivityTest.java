/*
 * Robolectric tests for the hot search screen against the stub server. The @Before method opens
 * the activity and waits for the hot-games grid to fill. The first test swaps the grid to the next
 * batch and opens a game from it. The second runs searches through the search helper, which types
 * a keyword, sends the keyboard's search action and waits for a single matching row. It then
 * checks the row's labels and clicks, the no-results view, and the grid's return when the box is
 * cleared.
 */
package com.callevex.x6game.activity.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.download.DownloadService;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.SearchBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotSearchActivityTest {

    /**
     * Set in open before each test, together with the grid and result list the tests read.
     */
    private HotSearchActivity activity;
    private GridView grid;
    private ListView results;

    @Before
    public void open() throws Exception {
        TestSupport.startServer();
        activity = Robolectric.buildActivity(HotSearchActivity.class).setup().get();
        grid = activity.findViewById(R.id.grid_view);
        results = activity.findViewById(R.id.hot_search_list);
        // The grid must have an adapter and a laid-out child before any test reads or clicks its
        // items.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
    }

    @Test
    public void hotGamesComeInBatchesAndOpenTheirGame() throws Exception {
        // A batch holds six hot games.
        assertEquals(6, grid.getAdapter().getCount());
        SearchBean first = (SearchBean) grid.getAdapter().getItem(0);
        activity.findViewById(R.id.change).performClick();
        // The wait compares item 0 by identity with the first batch's bean. It ends once the
        // change button's reload has replaced the batch and the grid is visible again.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItem(0) != first);
        SearchBean next = (SearchBean) grid.getAdapter().getItem(0);
        assertNotEquals(first.getId(), next.getId());
        // The last item of the new batch is a mobile game.
        assertEquals("2", ((SearchBean) grid.getAdapter().getItem(5)).getType());

        // The first grid item opens the game detail, passing that game's id and type "1" as
        // "playBean".
        grid.getChildAt(0).findViewById(R.id.hot_search_grid_item).performClick();
        PlayFragBean game = shadowOf(activity).getNextStartedActivity().getParcelableExtra("playBean");
        assertEquals(next.getId(), game.getMId());
        assertEquals("1", game.getMType());
    }

    @Test
    public void searchListsTheGamesThatMatchAndPlaysOrDownloadsThem() throws Exception {
        View row = search("跑酷");
        assertEquals("忍者跑酷", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("动作", ((TextView) ((LinearLayout) row.findViewById(R.id.types)).getChildAt(0)).getText().toString());
        TextView button = row.findViewById(R.id.home_h5_btn);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertEquals(DownManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server is used here only for the file URL. The download is registered under that
        // URL's hashCode, so finding it shows the download button queued game 9's APK.
        String apk = TestSupport.startServer().fileUrl("game9.apk");
        assertNotNull(DownloadService.downloadManager.getDownloadById(apk.hashCode()));

        row = search("江湖");
        row.findViewById(R.id.home_h5_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("appid"));
        // The rest of the row opens the game's detail page, while the button opens the web page
        // for an H5 game.
        row.findViewById(R.id.charts_linear).performClick();
        assertEquals(PlayGameDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText("没有的游戏");
        // IME_ACTION_SEARCH stands in for pressing the keyboard's search key, which runs the
        // search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.findViewById(R.id.no_search_view).getVisibility() == View.VISIBLE);
        edit.setText("");
        // Emptying the box shows the hot grid again at once, with no request to wait for.
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    private View search(String keyword) throws Exception {
        EditText edit = activity.findViewById(R.id.search_edit);
        edit.setText(keyword);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Requiring the row's name to contain the keyword keeps the wait from accepting a row left
        // over from the previous search.
        waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter().getCount() == 1
                && results.getChildCount() == 1 && keyword.length() > 0
                && ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString().contains(keyword));
        return results.getChildAt(0);
    }
}
