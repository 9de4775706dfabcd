/*
 * Robolectric tests for the category detail screen, which gets a category bean through the
 * "playFragOneBean" extra, loads that category's games from the stub server and lists them. The
 * open helper builds and sets up the activity, keeps it in the activity field and returns its
 * list. Each test then waits for the list to fill before it touches any rows. The first test
 * covers an H5 category's description and row clicks, then a mobile category's download button.
 * The second removes a category from the server's types table so the first load is refused, then
 * restores it and checks that a pull-to-refresh loads the games.
 */
package com.callevex.x6game.activity.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.PlayFragOneBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChoiceDetailActivityTest {

    /**
     * Set by each call to open, so after a second open the shadowOf(activity) checks read the
     * intents started by the newest activity.
     */
    private ChoiceDetailActivity activity;

    private ListView open(String id, String kind) {
        // Only the first argument, the category id, and the fifth, the kind ("1" for an H5
        // category and "2" for a mobile one as these tests use them), are filled; the rest stay
        // null.
        PlayFragOneBean type = new PlayFragOneBean(id, null, null, null, kind, null);
        // setup() drives the activity through create, start and resume, so the category's load
        // request is already sent when the list is returned.
        activity = Robolectric.buildActivity(ChoiceDetailActivity.class,
                new Intent().putExtra("playFragOneBean", type)).setup().get();
        return activity.findViewById(R.id.choice_list);
    }

    @Test
    public void showsTheCategoryAndItsGames() throws Exception {
        TestSupport.startServer();
        ListView list = open("2", "1");
        // Rows are laid out only after the adapter is set, so the wait also needs a child view;
        // otherwise getChildAt(0) below would be null.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 0);
        // The category description is shown with four leading tab characters, which the comparison
        // must include.
        assertEquals("\t\t\t\t随手玩的小游戏", ((TextView) activity.findViewById(R.id.game_info)).getText().toString());
        View row = list.getChildAt(0);
        assertEquals("去玩", ((TextView) row.findViewById(R.id.play_btn)).getText().toString());
        // The play button of the first row, the game with id "2", opens the web page with that id
        // as "appid".
        row.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("appid"));
        // Clicking the rest of the row opens the game's detail instead, passing the game as
        // "playBean" with its type set to the category's kind "1".
        row.findViewById(R.id.choice_list_linear).performClick();
        PlayFragBean game = shadowOf(activity).getNextStartedActivity().getParcelableExtra("playBean");
        assertEquals("糖果消消乐", game.getMGameName());
        assertEquals("1", game.getMType());

        // Reopening replaces the activity field, so the next shadowOf(activity) reads intents
        // started by this mobile category page and not by the first one.
        ListView mobile = open("4", "2");
        waitFor(() -> mobile.getAdapter() != null && mobile.getAdapter().getCount() == 2 && mobile.getChildCount() > 0);
        TextView download = mobile.getChildAt(0).findViewById(R.id.play_btn);
        assertEquals("下载", download.getText().toString());
        // On a mobile row the same button is labelled for download and opens the download manager
        // instead of the web page.
        download.performClick();
        assertEquals(DownManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a refused load, pulling to refresh shows the games the server then gives. */
    @Test
    public void aLoadAfterAnErrorShowsItsGames() throws Exception {
        StubServer server = TestSupport.startServer();
        // The test edits the server's live types table. Removing the entry at index 4 makes the
        // load of category "5" fail, and the server's refusal is shown as a toast.
        JSONArray types = server.store.table("types");
        JSONObject racing = types.getJSONObject(4);
        types.remove(4);
        ListView list;
        try {
            list = open("5", "2");
            waitFor(() -> "没有这个分类".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when the wait fails, so the entry goes back at index 4 and later requests
            // and tests see the full table.
            types.put(4, racing);
        }
        // Idling the main looper for a second lets the failed refresh finish. Only then is the
        // adapter checked to still be null, and only then can a new pull start a refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(list.getAdapter());
        // A 400-pixel pull down on the refresh layout starts a reload, which now finds the
        // restored category and its two games.
        TestSupport.pull(activity.findViewById(R.id.smart_ref_layout), 400);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
