/*
 * Robolectric tests for the more-games list, opened with the "type" extra ("1" H5, "2" mobile).
 * open stores the activity and waits for laid-out rows. The paging test adds eight copies of a
 * seeded game to the server's games table. It checks the first page, pulls up to load the next
 * page, and removes the copies in finally. The second test checks H5 rows' clicks and the search
 * button, then the mobile list's title, count, type-and-size label and hidden play button.
 */
package com.callevex.x6game.activity.game;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import com.callevex.x6game.bean.PlayFragBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoreGameActivityTest {

    private MoreGameActivity activity;

    /**
     * Replaces the activity field on each call, so the checks that follow read the newest page.
     */
    private ListView open(String type) throws Exception {
        activity = Robolectric.buildActivity(MoreGameActivity.class,
                new Intent().putExtra("type", type)).setup().get();
        ListView list = activity.findViewById(R.id.more_game_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void h5GamesComePageByPage() throws Exception {
        StubServer server = TestSupport.startServer();
        JSONArray games = server.store.table("games");
        // The seeded length marks where the added copies start, so the finally block can trim back
        // to it.
        int seeded = games.length();
        try {
            for (int i = 0; i < 8; i++) {
                // Each copy is a deep copy of the first game, made through its JSON text, with a
                // new id from "h0" to "h7".
                server.store.add("games", new JSONObject(games.getJSONObject(0).toString()).put("id", "h" + i));
            }
            ListView list = open("1");
            assertEquals("H5游戏", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
            // The first page holds 12 rows, and the load-more below brings the total to 14.
            assertEquals(12, list.getAdapter().getCount());

            list.setSelection(11);
            // Selecting row 11, the last, scrolls to the end. The wait ends once the list cannot
            // scroll further down.
            waitFor(() -> !list.canScrollVertically(1));
            // the first page's refresh has closed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // A 400-pixel pull up, given as a negative distance, starts loading the next page.
            TestSupport.pull(activity.findViewById(R.id.smart_ref_layout), -400);
            waitFor(() -> list.getAdapter().getCount() == 14);
        } finally {
            // Removes everything past the seeded length, the eight copies, even if a wait failed.
            while (games.length() > seeded) {
                games.remove(seeded);
            }
        }
    }

    @Test
    public void rowsOpenTheGameAndItsPlayPage() throws Exception {
        TestSupport.startServer();
        ListView list = open("1");
        // Row 1 is the game with id "2". Clicking the row opens its detail, while its button opens
        // the web page.
        View row = list.getChildAt(1);
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("糖果消消乐", detail.<PlayFragBean>getParcelableExtra("playBean").getMGameName());
        row.findViewById(R.id.more_game_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("appid"));
        activity.findViewById(R.id.top_bar_search).performClick();
        assertEquals(HotSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list = open("2");
        assertEquals("热门手游", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        // A mobile row's label joins the game type and size with a space. Its play button is
        // hidden.
        assertEquals("动作 2K", ((TextView) list.getChildAt(0).findViewById(R.id.tv_game_type_size)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.more_game_btn).getVisibility());
    }
}
