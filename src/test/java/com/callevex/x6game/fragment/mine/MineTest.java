package com.callevex.x6game.fragment.mine;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.mine.MyPresentActivity;
import com.callevex.x6game.activity.mine.MyThemeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineTest {

    private StubServer server;
    private Context context;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    /** Screens end, so their fragments leave the event bus the tests share. */
    @After
    public void end() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    <T extends Activity> T open(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The fragment of the screen's pager (or of the tab) of the given class. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child)) {
                        return type.cast(child);
                    }
                }
            }
        }
        return null;
    }

    static ListView list(Fragment fragment, int id) {
        View view = fragment.getView().findViewById(id);
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Drags the list's pull view up by 200 px, as a finger pulling up at its end. */
    static void pullUp(Fragment fragment, int id) {
        View pull = fragment.getView().findViewById(id);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] ys = {300, 280, 100, 100};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void myGiftsCopyExpandAndDeleteACode() throws Exception {
        server.store.add("cardbox", new JSONObject().put("userid", "2").put("app_id", "7").put("gift_id", "4")
                .put("type", "2").put("code", "AYGD0101").put("update_time", "2019-02-01 10:00:00"));
        JSONObject newest = server.store.add("cardbox", new JSONObject().put("userid", "2").put("app_id", "8")
                .put("gift_id", "5").put("type", "2").put("code", "JSKB0101").put("update_time", "2019-02-02 10:00:00"));
        SPUtils.put(context, "userid", "2");
        MyPresentActivity activity = open(MyPresentActivity.class);
        HotGamePreFragment hot = fragment(activity, HotGamePreFragment.class);
        ListView gifts = list(hot, R.id.hot_game_list);
        waitFor(() -> gifts.getChildCount() == 2);
        View first = gifts.getChildAt(0);
        assertEquals("车手礼包", text(first, R.id.title));
        assertEquals("领取时间:2019-02-02 10:00:00", text(first, R.id.update_time));
        assertEquals("礼包内容:氮气x10，赛车涂装x1", text(first, R.id.content));

        first.findViewById(R.id.hot_present_btn).performClick();
        waitFor(() -> "已复制".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("JSKB0101", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Each row expands on its own arrow's first tap and shows its delete button.
        first.findViewById(R.id.hot_present_img).performClick();
        gifts.getChildAt(1).findViewById(R.id.hot_present_img).performClick();
        assertEquals(View.VISIBLE, gifts.getChildAt(1).findViewById(R.id.hot_present_bottom_btn).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.hot_present_bottom_btn).getVisibility());

        first.findViewById(R.id.hot_present_bottom_btn).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && gifts.getAdapter().getCount() == 1);
        assertEquals("AYGD0101", ((com.callevex.x6game.bean.HotPresentBean) gifts.getAdapter().getItem(0)).getCode());
        assertNull(server.store.find("cardbox", "id", newest.getString("id")));
    }

    @Test
    public void myTopicsListPostsRepliesAndCollection() throws Exception {
        server.store.add("bbs_collects", new JSONObject().put("user_id", "1").put("tid", "2"));
        SPUtils.put(context, "userid", "1");
        SPUtils.put(context, "headImgUrl", "");
        MyThemeActivity activity = open(MyThemeActivity.class);
        ListView posts = list(fragment(activity, CardFragment.class), R.id.card_list);
        waitFor(() -> posts.getChildCount() == 2);
        assertEquals("暗影格斗连招分享", text(posts.getChildAt(0), R.id.title));
        assertEquals("剑影江湖新手攻略", text(posts.getChildAt(1), R.id.title));

        ListView replies = list(fragment(activity, ReturnCardFragment.class), R.id.return_card_list);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("剑影江湖新手攻略", text(replies.getChildAt(0), R.id.content));
        assertEquals("回复:不客气，一起玩", text(replies.getChildAt(0), R.id.return_posted_text));

        ((android.support.design.widget.TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        waitFor(() -> fragment(activity, CollectFragment.class) != null && fragment(activity, CollectFragment.class).getView() != null);
        ListView collection = list(fragment(activity, CollectFragment.class), R.id.collect_list);
        waitFor(() -> collection.getChildCount() == 1);
        assertEquals("消消乐第50关怎么过", text(collection.getChildAt(0), R.id.title));
    }

    @Test
    public void loggedOutTheGiftAndTopicScreensOpenTheLogin() {
        SPUtils.remove(context, "userid");
        for (Class<? extends Activity> screen : new Class[]{MyPresentActivity.class, MyThemeActivity.class}) {
            Activity activity = open(screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginByTelOrThirdActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("请您先登录!", ShadowToast.getTextOfLatestToast());
        }
    }
}
