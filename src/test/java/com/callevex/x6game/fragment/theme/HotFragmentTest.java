/*
 * Robolectric tests for the topics tab of the main screen: paging, going offline and refreshing
 * its list, opening a topic, the login check on the avatar and publish buttons, and the top bar's
 * search and composer buttons. Each test gets a fresh stub server and a MainActivity that is fully
 * set up. The static helpers find the tab's view, select the tab and wait for its first page, and
 * read a row's title.
 */
package com.callevex.x6game.fragment.theme;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.theme.HotDetailActivity;
import com.callevex.x6game.activity.theme.PubGameEvalActivity;
import com.callevex.x6game.activity.theme.PubOtherEvalActivity;
import com.callevex.x6game.activity.theme.ThemeSearchActivity;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.UserInfoHelper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HotFragmentTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The topics tab's view. */
    public static View tab(MainActivity main) {
        // The first HotFragment found supplies the view. If none is found an AssertionError is
        // thrown, so the test fails with a clear message instead of a NullPointerException.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HotFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no topics tab");
    }

    /** Opens the topics tab and waits for its first page. */
    public static ListView openTab(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(2).select();
        waitFor(() -> true);
        final ListView list = tab(main).findViewById(R.id.hot_list);
        // The list counts as loaded once its adapter exists and holds at least one topic.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // the refresh header closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    public static String title(ListView list, int position) {
        // The row is built by the adapter with no recycled view, so any position can be read, even
        // one scrolled off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void pagesTopicsRefreshesAndOpensOne() throws Exception {
        // Ensures more than one page exists. For example, a store with 5 topics grows to 25: page
        // 1 shows 20 and the next page adds the other 5.
        if (server.store.table("topics").length() < 21) {
            for (int i = 0; i < 20; i++) {
                server.store.add("topics", new JSONObject().put("user_id", "2").put("title", "旧帖" + i)
                        .put("content", "内容").put("img", new JSONArray()).put("create_time", "1500000000"));
            }
        }
        // The expected count once the second page is appended.
        int total = server.store.table("topics").length();
        ListView list = openTab(main);
        // Page 1 holds 20 topics.
        assertEquals(20, list.getAdapter().getCount());

        // pulled up at the end of the list: the next page is appended, also after a pull made offline
        list.setSelection(19);
        waitFor(() -> true);
        View layout = tab(main).findViewById(R.id.smart_ref_layout);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the pull only shows the disconnect toast. The network is then
        // restored, and one second of idling lets the refresh footer close before the next pull.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.pull(layout, -250);
        waitFor(() -> "网络已断开，请检查您的网络!".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.pull(layout, -250);
        waitFor(() -> list.getAdapter().getCount() == total);

        // pulled down at the top: page 1 again, in place of the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.setSelection(0);
        waitFor(() -> true);
        // A positive drag at the top pulls down, and the list returns to the 20 topics of page 1.
        TestSupport.pull(layout, 250);
        waitFor(() -> list.getAdapter().getCount() == 20);

        // Clicking row 0 must start the detail screen with that topic as the "detailBean" extra.
        list.performItemClick(null, 0, 0);
        Intent seen = shadowOf(main).getNextStartedActivity();
        assertEquals(HotDetailActivity.class.getName(), seen.getComponent().getClassName());
        HotFragBean bean = seen.getParcelableExtra("detailBean");
        assertEquals(title(list, 0), bean.getTitle());
        // the system hands the topic on in a parcel, its images with it
        Parcel parcel = Parcel.obtain();
        // The intent is written to a parcel and read back. Setting the extras class loader lets
        // the bean be unparcelled, and the check shows the second image's URL survives.
        seen.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        delivered.setExtrasClassLoader(HotFragBean.class.getClassLoader());
        HotFragBean copy = delivered.getParcelableExtra("detailBean");
        assertEquals(2, bean.getImgList().size());
        assertEquals(bean.getImgList().get(1).getmUrl(), copy.getImgList().get(1).getmUrl());

        // a topic published elsewhere reloads page 1; the list may be scrolled meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This local broadcast action makes the tab reload page 1. A drag on the list meanwhile
        // must not stop the count from coming back to 20.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("android.intent.action.add.theme"));
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pull(list, -250);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
    }

    @Test
    public void avatarAndPublishAskForLoginFirst() throws Exception {
        openTab(main);
        // Signed out, both the avatar and the publish button start the login screen.
        tab(main).findViewById(R.id.top_bar_left_img).performClick();
        assertEquals("请您先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginByTelOrThirdActivity.class.getName(), next());
        tab(main).findViewById(R.id.hot_btn).performClick();
        assertEquals(LoginByTelOrThirdActivity.class.getName(), next());

        // Once a user id is saved, publish opens the game review composer, and the avatar switches
        // the main screen to tab 3.
        UserInfoHelper.saveUserId(RuntimeEnvironment.getApplication(), "1");
        tab(main).findViewById(R.id.hot_btn).performClick();
        assertEquals(PubGameEvalActivity.class.getName(), next());
        tab(main).findViewById(R.id.top_bar_left_img).performClick();
        waitFor(() -> true);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.main_tab)).getSelectedTabPosition());
    }

    @Test
    public void topBarOpensSearchAndTheComposer() throws Exception {
        openTab(main);
        tab(main).findViewById(R.id.top_bar_search).performClick();
        assertEquals(ThemeSearchActivity.class.getName(), next());
        tab(main).findViewById(R.id.top_bar_right).performClick();
        assertEquals(PubOtherEvalActivity.class.getName(), next());
    }

    private String next() {
        // Each call takes the next started intent off the queue and fails if nothing was started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertTrue(intent != null);
        return intent.getComponent().getClassName();
    }
}
