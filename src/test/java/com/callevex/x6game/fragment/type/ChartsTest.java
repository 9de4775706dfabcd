/*
 * Drives the charts tab of MainActivity under Robolectric against a local StubServer and checks
 * what its two chart pages, their clicks and the screens those clicks open show. Each test gets a
 * fresh server and activity from setUp, which also selects tab 1. The helpers wait for
 * HotTypeFragment and the requested child page to have a list adapter before reading anything.
 * Lists are read by having their adapters build each row and joining one view's text with spaces,
 * so each assertion compares a single string. Screens opened by clicks are caught as the next
 * Intent started through the activity's shadow; more() then builds that screen itself from the
 * same Intent.
 */
package com.callevex.x6game.fragment.type;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.game.HotSearchActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.activity.type.H5GameActivity;
import com.callevex.x6game.activity.type.MobileGameActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

    /**
     * Stub backend started for each test; retryWhileRefreshingShowsTheNewList edits its games
     * table directly.
     */
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tab layout exists and can be found.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        // Tab 1 holds the charts page that HotTypeFragment shows, and every test starts from it.
        tabs.getTabAt(1).select();
    }

    @Test
    public void chartsTabListsEachKindsCategoriesWithTheirTopGames() throws Exception {
        ExpandableListView mobile = chart(HotMobileFragment.class);
        assertEquals("动作 竞速", groups(mobile));
        // The last child row of each group is the more row, so "more" ends every children string;
        // this group has two games before it.
        assertEquals("暗影格斗 忍者跑酷 more", children(mobile, 0));

        ExpandableListView play = chart(PlayChartsFragment.class);
        assertEquals("角色扮演 休闲益智 策略", groups(play));
        // Group 1 has three game rows plus the more row.
        assertEquals("糖果消消乐 跳一跳 数独大师 more", children(play, 1));
    }

    @Test
    public void avatarAsksToLogInOrOpensTheMineTab() throws Exception {
        View avatar = hotType().getView().findViewById(R.id.top_bar_left_img);
        avatar.performClick();
        // With no userid saved, the click shows this toast and starts the login screen instead of
        // switching tabs.
        assertEquals("请您先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByTelOrThirdActivity.class.getName(), next(main).getComponent().getClassName());

        // Once a userid is saved through SPUtils, the same click counts as logged in and selects
        // tab 3.
        SPUtils.put(main, "userid", "1");
        avatar.performClick();
        assertEquals(3, ((TabLayout) main.findViewById(R.id.main_tab)).getSelectedTabPosition());
    }

    @Test
    public void gameRowOpensTheGameDetail() throws Exception {
        ExpandableListView mobile = chart(HotMobileFragment.class);
        // Child 1 of group 0 is the second game; the click target is the row's chats_child_linear,
        // not the row view itself.
        row(mobile, 0, 1).findViewById(R.id.chats_child_linear).performClick();
        Intent detail = next(main);
        assertEquals(PlayGameDetailActivity.class.getName(), detail.getComponent().getClassName());
        PlayFragBean bean = detail.getParcelableExtra("playBean");
        // The detail screen receives the whole PlayFragBean as the "playBean" extra, and the test
        // checks its id, type and name.
        assertEquals("9 2 忍者跑酷", bean.getMId() + " " + bean.getMType() + " " + bean.getMGameName());
    }

    @Test
    public void moreOpensTheCategorysRankedGames() throws Exception {
        Activity mobile = more(chart(HotMobileFragment.class), 0, MobileGameActivity.class);
        assertEquals("动作", ((TextView) mobile.findViewById(R.id.top_bar_title)).getText().toString());
        // The more screen's list shows the same games as the chart group, without the more row.
        assertEquals("暗影格斗 忍者跑酷", names(mobile, R.id.mobile_game_list));
        Activity h5 = more(chart(PlayChartsFragment.class), 1, H5GameActivity.class);
        assertEquals("糖果消消乐 跳一跳 数独大师", names(h5, R.id.h5_game_list));

        ListView list = h5.findViewById(R.id.h5_game_list);
        // The detail Intent is read from h5 rather than main, because h5 is the activity that
        // started it.
        list.getAdapter().getView(2, null, list).findViewById(R.id.card).performClick();
        PlayFragBean bean = next(h5).getParcelableExtra("playBean");
        assertEquals("6 1 数独大师", bean.getMId() + " " + bean.getMType() + " " + bean.getMGameName());
        h5.findViewById(R.id.top_bar_search).performClick();
        assertEquals(HotSearchActivity.class.getName(), next(h5).getComponent().getClassName());
    }

    @Test
    public void retryWhileRefreshingShowsTheNewList() throws Exception {
        Activity mobile = more(chart(HotMobileFragment.class), 0, MobileGameActivity.class);
        // Keeps a reference to the live games table so the finally block can drop the added row,
        // which is appended last.
        JSONArray games = server.store.table("games");
        server.store.add("games", new JSONObject().put("type", "2").put("types", new JSONArray().put("4"))
                .put("name", "新格斗").put("icon", "").put("bg_image", "").put("desc", "").put("clicknum", "1"));
        try {
            // Idling the main looper for one second runs the tasks posted within that time before
            // the refresh starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((SmartRefreshLayout) mobile.findViewById(R.id.smart_ref_layout)).autoRefresh();
            // The retry click comes while the refresh started on the line above is still open; the
            // wait expects the reloaded list with the new game at the end.
            mobile.findViewById(R.id.load_img_btn).performClick();
            waitFor(() -> names(mobile, R.id.mobile_game_list).equals("暗影格斗 忍者跑酷 新格斗"));
        } finally {
            // Runs even when the wait fails, so the games table is back to how it was.
            games.remove(games.length() - 1);
        }
    }

    /**
     * Waits until MainActivity holds at least one fragment, then returns the first HotTypeFragment
     * among them, or fails the test if there is none.
     */
    private HotTypeFragment hotType() throws Exception {
        waitFor(() -> main.getSupportFragmentManager().getFragments().size() > 0);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HotTypeFragment) {
                return (HotTypeFragment) f;
            }
        }
        throw new AssertionError("no charts tab");
    }

    /** The page's list, once its categories have come. */
    private ExpandableListView chart(Class<? extends Fragment> page) throws Exception {
        HotTypeFragment hot = hotType();
        // A one-element array lets the lambda store the view it finds, since a local captured by a
        // lambda must be effectively final.
        ExpandableListView[] list = new ExpandableListView[1];
        waitFor(() -> {
            for (Fragment f : hot.getChildFragmentManager().getFragments()) {
                // getView() is null until the child page has created its view, so it is checked
                // before the list is looked up.
                if (page.isInstance(f) && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.charts_expand_list);
                }
            }
            // The list exists before its data, so a non-null adapter is the sign that loading has
            // finished.
            return list[0] != null && list[0].getExpandableListAdapter() != null;
        });
        return list[0];
    }

    private static String groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder titles = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Passing no convertView makes the adapter build a fresh, collapsed group row from its
            // own data.
            View row = adapter.getGroupView(g, false, null, list);
            titles.append(g == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.group_title)).getText());
        }
        return titles.toString();
    }

    /** The group's rows: a game's name, or "more" for the row that shows only the more button. */
    private static String children(ExpandableListView list, int group) {
        StringBuilder rows = new StringBuilder();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            View row = row(list, group, c);
            // A row whose chats_expand_btn is visible counts as the more row; any other row
            // contributes its title.
            rows.append(c == 0 ? "" : " ").append(row.findViewById(R.id.chats_expand_btn).getVisibility() == View.VISIBLE
                    ? "more" : ((TextView) row.findViewById(R.id.title)).getText());
        }
        return rows.toString();
    }

    private static View row(ExpandableListView list, int group, int child) {
        int count = list.getExpandableListAdapter().getChildrenCount(group);
        // Passes isLastChild the same way the list would, so the row is built as it appears on
        // screen: in a group of 3 rows, only child 2 gets true.
        return list.getExpandableListAdapter().getChildView(group, child, child == count - 1, null, list);
    }

    /** Clicks the group's more row and starts the screen it opens, with its games loaded. */
    private Activity more(ExpandableListView list, int group, Class<? extends Activity> screen) throws Exception {
        int last = list.getExpandableListAdapter().getChildrenCount(group) - 1;
        row(list, group, last).findViewById(R.id.chats_expand_btn).performClick();
        // Taken from main, because the chart fragments start the screen through it.
        Intent intent = next(main);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric does not start activities from Intents, so the screen is built here from the
        // captured Intent.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The screen is ready once its loading image is gone and its list has an adapter; the two
        // screen classes use different list ids.
        waitFor(() -> activity.findViewById(R.id.load_img_view).getVisibility() == View.GONE
                && ((ListView) activity.findViewById(screen == H5GameActivity.class
                ? R.id.h5_game_list : R.id.mobile_game_list)).getAdapter() != null);
        return activity;
    }

    private static String names(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.name)).getText());
        }
        return names.toString();
    }

    private static Intent next(Activity activity) {
        // Removes and returns the oldest unread Intent this activity started, or null if there is
        // none, in which case a caller's getComponent() throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity();
    }
}
