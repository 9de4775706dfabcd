package com.callevex.x6game.fragment.mine;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.callevex.playgame.photopicker.PicCopperActivity;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.account.LoginByPwdActivity;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.activity.mine.MessageActivity;
import com.callevex.x6game.activity.mine.MyGameActivity;
import com.callevex.x6game.activity.mine.SettingActivity;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.greendao.table.InstallAppManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

    /** Screens end, so their fragments leave the event bus the tests share; the install table is shared too. */
    @After
    public void end() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        InstallAppManager.getInstance(context).deleteIntallWhereApp(context.getPackageName());
    }

    <T extends Activity> ActivityController<T> start(Class<T> type) {
        ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        screens.add(screen);
        return screen;
    }

    <T extends Activity> T open(Class<T> type) {
        return start(type).get();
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

    /** Scrolls the list to its end and pulls it up there. */
    static void pullUp(Fragment fragment, int id) {
        PullToRefreshListView pull = fragment.getView().findViewById(id);
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.pull(pull, -200);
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

    /** Logs in through the password screen, which tells the app of the login. */
    void login(String mobile, String password) throws Exception {
        LoginByPwdActivity login = open(LoginByPwdActivity.class);
        ((EditText) login.findViewById(R.id.et_login_tel)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    HomepageFragment mineTab(ActivityController<MainActivity> main) {
        ((TabLayout) main.get().findViewById(R.id.main_tab)).getTabAt(3).select();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment(main.get(), HomepageFragment.class);
    }

    @Test
    public void mineTabReloadsAfterLoginWithTheProfileCountsAndSheets() throws Exception {
        SPUtils.remove(context, "userid");
        InstallAppBean installed = new InstallAppBean();
        installed.setMId(SDCardUtils.getSDCardPath() + "d/暗影格斗");
        installed.setPackageName(context.getPackageName());
        installed.setAppTime("2019-01-05 10:00");
        InstallAppManager.getInstance(context).insertIntallApp(context, installed);
        ActivityController<MainActivity> main = start(MainActivity.class);
        View tab = mineTab(main).getView();
        assertEquals("", text(tab, R.id.name));

        login("13800138002", "654321");
        main.pause().resume();
        waitFor(() -> "小红".equals(text(tab, R.id.name)));
        assertEquals("13800138002", text(tab, R.id.tool_name));
        assertEquals(R.mipmap.female_icon, shadowOf(((ImageView) tab.findViewById(R.id.sex)).getDrawable()).getCreatedFromResId());
        String topics = String.valueOf(server.store.where("topics", "user_id", "2").size());
        waitFor(() -> topics.equals(text(tab, R.id.topic_count_text)));
        assertEquals(String.valueOf(InstallAppManager.getInstance(context).queryIntallAppList(context).size()),
                text(tab, R.id.down_cnt_text));

        ListView themes = list(fragment(main.get(), ThemeSheetFragment.class), R.id.home_theme_sheet_list);
        waitFor(() -> themes.getChildCount() == server.store.where("topics", "user_id", "2").size());
        assertEquals("消消乐第50关怎么过", text(themes.getChildAt(themes.getChildCount() - 1), R.id.content));

        ListView games = list(fragment(main.get(), GameSheetFragment.class), R.id.game_sheet_list);
        waitFor(() -> games.getChildCount() > 0);
        View game = games.getChildAt(games.getChildCount() - 1);
        assertEquals("暗影格斗", text(game, R.id.game_title));
        game.findViewById(R.id.game_down).performClick();
        game.findViewById(R.id.game_open_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void headerBackgroundFromTheCameraIsCroppedShownAndUploaded() throws Exception {
        // as on a device, the public folders are in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        TestSupport.forgetFileProviderRoots();
        SPUtils.remove(context, "userid");
        ActivityController<MainActivity> main = start(MainActivity.class);
        View tab = mineTab(main).getView();
        login("13800138002", "654321");
        tab.findViewById(R.id.homepage_bg).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.select_photo_text).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes the photo where the intent's output URI points
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(photo.getAbsolutePath(), crop.getStringExtra("imagePath"));

        PicCopperActivity copper = Robolectric.buildActivity(PicCopperActivity.class, crop).setup().get();
        copper.findViewById(R.id.top_bar_right).performClick();
        assertTrue(new File(SDCardUtils.getSDCardPath() + "PlayImg", (String) SPUtils.get(context, "homeFileName", "")).exists());
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = server.store.find("users", "id", "2").getString("bg_img");
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(BitmapFactory.decodeStream(in).getWidth() > 0);
        }
    }

    @Test
    public void mineTabEntriesOpenTheirScreens() throws Exception {
        SPUtils.put(context, "userid", "1");
        ActivityController<MainActivity> main = start(MainActivity.class);
        View tab = mineTab(main).getView();
        int[] entries = {R.id.my_game_linear, R.id.my_theme_linear, R.id.my_present_linear, R.id.down_manager_linear, R.id.alarm_icon};
        Class<?>[] screens = {MyGameActivity.class, MyThemeActivity.class, MyPresentActivity.class, DownManagerActivity.class, MessageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
        Toolbar toolbar = tab.findViewById(R.id.toolbar);
        waitFor(() -> "小明".equals(text(tab, R.id.name)));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(server.store.find("users", "id", "1").getString("head_img"), settings.getStringExtra("headImgUrl"));

        MessageActivity messages = open(MessageActivity.class);
        assertEquals(View.VISIBLE, messages.findViewById(R.id.no_info_view).getVisibility());
        messages.findViewById(R.id.top_bar_return).performClick();
        assertTrue(messages.isFinishing());
    }

    @Test
    public void myGamesListMobileAndH5GamesAndPageOnAfterReopening() throws Exception {
        for (String app : new String[]{"7", "1", "2", "3", "4", "5", "6"}) {
            server.store.add("mygames", new JSONObject().put("user_id", "9").put("app_id", app));
        }
        SPUtils.put(context, "userid", "9");
        MyGameActivity activity = open(MyGameActivity.class);
        ListView mobile = list(fragment(activity, HotGameFragment.class), R.id.hot_game_list);
        waitFor(() -> mobile.getChildCount() == 1);
        assertEquals("暗影格斗", text(mobile.getChildAt(0), R.id.title));
        assertEquals("2K", text(mobile.getChildAt(0), R.id.size));
        mobile.getChildAt(0).findViewById(R.id.play_down_btn).performClick();
        assertEquals("没有安装", ShadowToast.getTextOfLatestToast());

        for (int opened = 0; opened < 2; opened++) {
            MyGameActivity screen = opened == 0 ? activity : open(MyGameActivity.class);
            ClickPlayFragment played = fragment(screen, ClickPlayFragment.class);
            ListView h5 = list(played, R.id.click_play_list);
            waitFor(() -> h5.getAdapter() != null && h5.getAdapter().getCount() == 5);
            pullUp(played, R.id.click_play_list);
            waitFor(() -> h5.getAdapter().getCount() == 6);
        }
        ListView h5 = list(fragment(activity, ClickPlayFragment.class), R.id.click_play_list);
        h5.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("剑影江湖", text(h5.getChildAt(0), R.id.title));
        h5.getChildAt(0).findViewById(R.id.click_play_btn).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("appid"));
    }
}
