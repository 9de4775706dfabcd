/*
 * Searches topics on ThemeSearchActivity through the keyboard's search action and checks that
 * exactly one topic matches. The test reads that row's title and author, then taps it and expects
 * HotDetailActivity to start with that topic's id in the "detailBean" extra. A keyword with no
 * match must then show the no-result view and hide the list.
 */
package com.callevex.x6game.activity.theme;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.bean.HotFragBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeSearchActivityTest {

    @Test
    public void findsTopicsByKeywordAndOpensOne() throws Exception {
        TestSupport.startServer();
        ThemeSearchActivity activity = Robolectric.buildActivity(ThemeSearchActivity.class).setup().get();
        EditText search = activity.findViewById(R.id.search_edit);
        // The adapter lives on the ListView inside the PullToRefreshListView, so that inner view
        // is the one read.
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.theme_search_list)).getRefreshableView();

        search.setText("连招");
        // The search starts from the keyboard's search action, not from a button.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        // Passing a null convertView makes the adapter build a fresh row to read and click.
        View row = adapter.getView(0, null, list);
        assertEquals("暗影格斗连招分享", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("小明", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The bean goes under "detailBean", the same key HotDetailActivityTest uses to open the
        // detail screen.
        assertEquals("3", detail.<HotFragBean>getParcelableExtra("detailBean").getId());

        search.setText("没有这种帖子");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View none = activity.findViewById(R.id.no_search_view);
        // The wait is on the no-result view, and the pull-to-refresh wrapper itself must then be
        // GONE.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.theme_search_list).getVisibility());
    }
}
