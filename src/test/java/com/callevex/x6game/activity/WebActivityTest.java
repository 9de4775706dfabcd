/*
 * Exercises the game WebActivity end to end against the StubServer. It covers handing the session
 * cookie to the WebView, the login dialog's account, SMS and third-party flows, binding a mobile
 * for a trial account, and the float menu's account panel with profile editing, recent games, gift
 * codes and feedback. It also covers claiming gifts, sharing, and leaving for the home tab.
 * Screens are launched through ActivityController and kept in started so @After can tear each one
 * down. next() follows the intent one screen started, and menu() finds a float item by its visible
 * title. Server-side effects are read from server.store tables.
 */
package com.callevex.x6game.activity;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.manager.HttpCookieManager;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.AccountApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.WBShareActivity;
import com.callevex.x6game.activity.account.sdk.FirstSetPwdDialogActivity;
import com.callevex.x6game.activity.account.sdk.LoginDialogActivity;
import com.callevex.x6game.activity.mine.SettingsTestSupport;
import com.callevex.x6game.fragment.FloatFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * The game URL handed to the screen; the share and recent-game tests expect related URLs with
     * other ids.
     */
    private static final String URL = "http://h5i.portal.example/Game/index/appid/1/agent/0";

    private StubServer server;
    /**
     * Every controller a test builds, so stop() can end each one even when an assertion failed
     * midway.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        // On a device the WebView the screen creates first lets CookieSyncManager.getInstance()
        // through; Robolectric's WebView does not, so the instance is made here.
        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        for (ActivityController<?> controller : started) {
            // Pause, stop, then destroy, the order the lifecycle requires.
            controller.pause().stop().destroy();
        }
    }

    /** Logs the stored user in through the app's HTTP client, so that its cookie store holds the session. */
    private void logIn(String username) throws Exception {
        // Finds the stored user record by username and logs in with it.
        SettingsTestSupport.logIn(RuntimeEnvironment.getApplication(), server.store.find("users", "username", username));
    }

    /** The game screen as the game lists start it. */
    private WebActivity game(String appId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", URL).putExtra("appid", appId);
        // setup runs create, start and resume, so the screen is live when returned.
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent[] next = {null};
        // Polls, spinning the main looper, until the screen has started another activity, then
        // checks its class and launches it from that intent; it fails once waitFor runs out of
        // time.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next[0]).setup();
        started.add(controller);
        return controller.get();
    }

    private static void accountLogin(LoginDialogActivity login, String tel, String pwd) {
        // Switches the login dialog to account mode before the phone and password fields are
        // filled.
        login.findViewById(R.id.tv_login_has_account).performClick();
        type(login, R.id.et_login_tel_account, tel);
        type(login, R.id.et_login_pwd, pwd);
        login.findViewById(R.id.btn_login_account).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Returns null when the id is missing from that tree, so waitFor conditions can poll
        // before a panel exists.
        return view == null ? null : view.getText().toString();
    }

    private static String toast() {
        // The latest toast app-wide, not per screen; ShadowToast.reset clears it so a repeated
        // message can be told apart.
        return ShadowToast.getTextOfLatestToast();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the float menu item with the title. */
    private static void menu(WebActivity web, String title) {
        ((View) find(web.getWindow().getDecorView(), title).getParent()).performClick();
        // Idling lets the panel or action the click posted run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Compares the whole text with contentEquals, so a title that only contains the text does
        // not match; menu() clicks this view's parent.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first over children; the first match wins and null means no visible text matched.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View row(View panel, int list, int position) {
        ListView rows = ((PullToRefreshListView) panel.findViewById(list)).getRefreshableView();
        // Asks the adapter for a fresh view at the position, so the row does not depend on the
        // ListView having laid out its children.
        return rows.getAdapter().getView(position, null, rows);
    }

    @Test
    public void theGameLoadsWithTheSessionCookieAndBackLeavesIt() throws Exception {
        logIn("13800138001");
        // The session value the login left in the app's cookie store.
        String session = new HttpCookieManager(RuntimeEnvironment.getApplication()).getCookies().get(0).value();
        WebActivity web = game("1");

        WebView webView = ReflectionHelpers.getField(web, "webview");
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The same session must reach the WebView's cookies as PHPSESSID for the game URL.
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("PHPSESSID=" + session));
        // Reporting progress 100 by hand stands for a finished page load, which should hide the
        // loading image.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, web.findViewById(R.id.image).getVisibility());
        // The WebView sits as the first child of frame_layout.
        assertEquals(webView, ((ViewGroup) web.findViewById(R.id.frame_layout)).getChildAt(0));

        // Back on the game screen finishes it.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutALoginTheLoginDialogOpensAndItsAccountLoginOpensTheAccountPanel() throws Exception {
        WebActivity web = game("1");
        // With nobody logged in, opening a game starts the login dialog.
        LoginDialogActivity login = next(web, LoginDialogActivity.class);
        accountLogin(login, "13800138002", "654321");
        waitFor(login::isFinishing);
        // The float panel shows the logged-in name once the login completes.
        waitFor(() -> "13800138002".equals(text(web.findViewById(R.id.frag_layout), R.id.name)));
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.frag_layout) instanceof FloatFragment);
        // The account panel shows in frag_layout while the game's frame is hidden.
        assertEquals(View.GONE, web.findViewById(R.id.frame_layout).getVisibility());
        // The login stores the server's id for this user, expected as "2".
        assertEquals("2", SPUtils.get(web, "userid", ""));
    }

    @Test
    public void smsLoginAsksANewUserForAPasswordQqAndWeiboLogInAndBackLeavesTheGame() throws Exception {
        WebActivity web = game("1");
        LoginDialogActivity login = next(web, LoginDialogActivity.class);
        type(login, R.id.et_login_tel, "13900000051");
        login.findViewById(R.id.tv_login_verify_code).performClick();
        // The server records each code it sends; AccountApi.smsCode reads it back once the request
        // has arrived.
        waitFor(() -> AccountApi.smsCode(server, "13900000051") != null);
        type(login, R.id.et_login_code, AccountApi.smsCode(server, "13900000051"));
        login.findViewById(R.id.btn_login).performClick();
        // A mobile unknown to the server leads to the first-password screen.
        FirstSetPwdDialogActivity setPwd = next(login, FirstSetPwdDialogActivity.class);
        type(setPwd, R.id.et_first_set_pwd, "first5");
        setPwd.findViewById(R.id.tv_first_set_pwd_confirm).performClick();
        waitFor(setPwd::isFinishing);
        // The password entered there is stored on the server for that mobile.
        assertEquals("first5", server.store.find("users", "mobile", "13900000051").getString("passwd"));

        // Each third-party button gets its own freshly built login dialog.
        LoginDialogActivity qq = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        qq.findViewById(R.id.iv_login_qq).performClick();
        waitFor(qq::isFinishing);
        assertEquals("QQ登录成功!", toast());
        // The game screen's right panel turns visible once a login succeeds.
        waitFor(() -> web.findViewById(R.id.rigth_linear).getVisibility() == View.VISIBLE);

        LoginDialogActivity weibo = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        weibo.findViewById(R.id.iv_login_sina).performClick();
        waitFor(weibo::isFinishing);
        assertEquals("新浪登录成功!", toast());

        LoginDialogActivity weChat = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
        weChat.findViewById(R.id.iv_login_wechat).performClick();
        // WeChat is not installed in this test, so its button only shows a toast.
        assertEquals("用户未安装微信", toast());
        // Backing out of the login dialog finishes the game screen too.
        weChat.onBackPressed();
        assertTrue(web.isFinishing());
    }

    /** Answers the trial-account prompt and sends the mobile with the given SMS code, or the one sent when null. */
    private void completeTrialAccount(String mobile, String code) throws Exception {
        // Waits for a showing dialog that has the alert title view, telling the prompt apart from
        // other dialogs.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.alert_dialog_title) != null);
        assertEquals("您当前是试玩账号，请先完善信息", text(dialog().getWindow().getDecorView(), R.id.alert_dialog_title));
        // OK on the prompt opens the account dialog, which becomes the latest dialog.
        dialog().findViewById(R.id.alert_dialog_ok).performClick();
        Dialog account = dialog();
        ((EditText) account.findViewById(R.id.mobile)).setText(mobile);
        account.findViewById(R.id.code_btn).performClick();
        waitFor(() -> AccountApi.smsCode(server, mobile) != null);
        ((EditText) account.findViewById(R.id.code)).setText(code == null ? AccountApi.smsCode(server, mobile) : code);
        ((EditText) account.findViewById(R.id.pwd)).setText("trial2");
        ((EditText) account.findViewById(R.id.confirm_pwd)).setText("trial2");
        account.findViewById(R.id.submit).performClick();
    }

    @Test
    public void aTrialAccountLoggedInOverTheGameIsAskedForAMobileUntilItIsBound() throws Exception {
        // A trial user: empty mobile and nickname, with onekey set to "1".
        server.store.add("users", new JSONObject().put("username", "13900000061").put("mobile", "")
                .put("passwd", "trial1").put("nickname", "").put("head_img", "").put("onekey", "1"));
        // The avatar kept on the device, and the home page background, which is not the avatar.
        PlayUtil files = PlayUtil.getInstance(RuntimeEnvironment.getApplication());
        // A blue 1x1 avatar and a red 1x1 home background are saved under the names the
        // preferences point to; a blue pixel on my_icon shows the avatar came from headName and
        // not homeFileName.
        files.saveBitmapToFile(Bitmap.createBitmap(new int[]{Color.BLUE}, 1, 1, Bitmap.Config.ARGB_8888), "h5_head.png");
        files.saveBitmapToFile(Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888), "h5_home.png");
        SPUtils.put(RuntimeEnvironment.getApplication(), "headName", "h5_head.png");
        SPUtils.put(RuntimeEnvironment.getApplication(), "homeFileName", "h5_home.png");

        WebActivity web = game("1");
        accountLogin(next(web, LoginDialogActivity.class), "13900000061", "trial1");
        waitFor(() -> web.findViewById(R.id.rigth_linear).getVisibility() == View.VISIBLE);
        ImageView avatar = web.findViewById(R.id.my_icon);
        assertEquals(Color.BLUE, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0));

        // The SMS session id goes along as a header; the server's own handler still answers.
        Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
        // The server's own handler is kept so the wrapper can delegate to it and the finally block
        // can put it back.
        StubServer.Handler editMobile = routes.get("Account/editMobile");
        List<String> sessionIds = new ArrayList<>();
        // Records the session_id header of each Account/editMobile call, then answers as the
        // server would.
        server.on("Account/editMobile", c -> {
            sessionIds.add(c.header("session_id"));
            return editMobile.handle(c);
        });
        try {
            // An empty code is turned away with a toast asking for the code.
            completeTrialAccount("13900000062", "");
            assertEquals("请输入验证码!", toast());
            ((EditText) dialog().findViewById(R.id.code)).setText("000000");
            // A wrong code goes to the server and fails there.
            dialog().findViewById(R.id.submit).performClick();
            waitFor(() -> "验证码错误".equals(toast()));
            // Reopening the account item brings the trial prompt back, since the mobile is still
            // unbound.
            menu(web, "账户");
            // A null code sends the one the server actually issued.
            completeTrialAccount("13900000062", null);
            waitFor(() -> "绑定成功".equals(toast()));
        } finally {
            // The server runs across tests, so the original route is restored here.
            server.on("Account/editMobile", editMobile);
        }
        // The bind stores the new mobile and the password typed in the dialog.
        assertEquals("13900000062", server.store.find("users", "username", "13900000061").getString("mobile"));
        assertEquals("trial2", server.store.find("users", "username", "13900000061").getString("passwd"));
        String session = new HttpCookieManager(web).getCookies().get(0).value();
        // Two editMobile calls reached the server, the wrong code and the right one, and both
        // carried the session held in the cookie store.
        assertEquals(Arrays.asList(session, session), sessionIds);
    }

    /** A user of its own, logged in: its id. */
    private String newUser(String mobile) throws Exception {
        // store.add returns the stored record, whose id is returned once the user is logged in.
        String id = server.store.add("users", new JSONObject().put("username", mobile).put("mobile", mobile)
                .put("passwd", "h5pass").put("nickname", mobile)).getString("id");
        logIn(mobile);
        return id;
    }

    private WebActivity accountPanel(String username) throws Exception {
        WebActivity web = game("1");
        menu(web, "账户");
        // The panel is ready once it shows the username.
        waitFor(() -> username.equals(text(web.findViewById(R.id.frag_layout), R.id.name)));
        return web;
    }

    @Test
    public void theAccountPanelEditsTheProfileThroughUcenterSetuser() throws Exception {
        logIn("13800138001");
        WebActivity web = accountPanel("13800138001");
        // Opening the profile shows the nickname, which is kept through the edit.
        web.findViewById(R.id.account_info_linear).performClick();
        waitFor(() -> "小明".equals(text(web.findViewById(R.id.frag_layout), R.id.name)));
        type(web, R.id.area, "杭州");
        // The top bar's right button saves the profile through the server.
        web.findViewById(R.id.top_bar_right).performClick();
        waitFor(() -> "修改成功".equals(toast()));
        JSONObject user = server.store.find("users", "id", "1");
        assertEquals("杭州", user.getString("address"));
        assertEquals("小明", user.getString("nickname"));
        // Idling lets the panel switch back to FloatFragment after the save.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.frag_layout) instanceof FloatFragment);
    }

    @Test
    public void aRecentGameSlotOpensThatGameOverTheRunningOne() throws Exception {
        logIn("13800138001");
        WebActivity web = accountPanel("13800138001");
        View panel = web.findViewById(R.id.frag_layout);
        // Waits for the recent-games row to finish loading: the loading view gone and the third
        // slot hidden.
        waitFor(() -> panel.findViewById(R.id.load_img_view).getVisibility() == View.GONE
                && panel.findViewById(R.id.three_img_linear).getVisibility() == View.GONE);
        panel.findViewById(R.id.two_img_linear).performClick();
        WebView webView = ReflectionHelpers.getField(web, "webview");
        // The second slot loads game 2 into the same WebView and brings the game frame back.
        assertEquals("http://h5i.portal.example/Game/index/appid/2/agent/0", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.frame_layout).getVisibility());
    }

    @Test
    public void myGiftCodesAreCopiedAndDeleted() throws Exception {
        String userId = newUser("13900000081");
        // A gift code owned by the new user, so My Gifts has one row.
        server.store.add("cardbox", new JSONObject().put("userid", userId).put("app_id", "1")
                .put("gift_id", "2").put("type", "1").put("code", "H5CODE01").put("update_time", "2026-12-01 10:00:00"));
        WebActivity web = accountPanel("13900000081");
        web.findViewById(R.id.above_present_linear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = web.findViewById(R.id.frag_layout);
        waitFor(() -> panel.findViewById(R.id.hot_game_list).getVisibility() == View.VISIBLE);
        View first = row(panel, R.id.hot_game_list, 0);
        assertEquals("至尊礼包", text(first, R.id.title));
        // The copy button puts that row's code on the clipboard.
        first.findViewById(R.id.hot_present_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("H5CODE01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        first.findViewById(R.id.hot_present_img).performClick();
        // Deleting the code removes it on the server, and the empty-list view appears.
        first.findViewById(R.id.hot_present_bottom_btn).performClick();
        waitFor(() -> "删除成功".equals(toast()));
        waitFor(() -> panel.findViewById(R.id.no_present_view).getVisibility() == View.VISIBLE);
        assertTrue(server.store.where("cardbox", "userid", userId).isEmpty());
    }

    @Test
    public void feedbackIsSentWithTheGameAndTheCheckedKinds() throws Exception {
        logIn("13800138001");
        WebActivity web = accountPanel("13800138001");
        web.findViewById(R.id.above_feedback_linear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) web.findViewById(R.id.open_check)).setChecked(true);
        ((CheckBox) web.findViewById(R.id.slow_check)).setChecked(true);
        type(web, R.id.scan_content, "进不去游戏");
        type(web, R.id.mobile_or_mail, "13800138001");
        web.findViewById(R.id.confirm).performClick();
        // Feedback is sent with the current game's id and the logged-in user's id.
        waitFor(() -> "提交成功,感谢您的反馈!".equals(toast()));
        JSONArray messages = server.store.table("messages");
        JSONObject sent = messages.getJSONObject(messages.length() - 1);
        // The two checked kinds arrive joined by a comma.
        assertEquals("2,5", sent.getString("type"));
        assertEquals("1", sent.getString("app_id"));
        assertEquals("进不去游戏", sent.getString("message"));
        assertEquals("1", sent.getString("userid"));
    }

    @Test
    public void aGiftPackIsClaimedOnceAndItsCodeCopied() throws Exception {
        String userId = newUser("13900000071");
        WebActivity web = game("1");
        menu(web, "礼包");
        View panel = web.findViewById(R.id.frag_layout);
        waitFor(() -> panel.findViewById(R.id.float_present_list).getVisibility() == View.VISIBLE);
        View first = row(panel, R.id.float_present_list, 0);
        assertEquals("新手礼包", text(first, R.id.name));
        // Claiming opens a dialog showing the code the server assigned to this user.
        first.findViewById(R.id.present_btn).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing());
        Dialog claimed = dialog();
        String code = server.store.where("cardbox", "userid", userId).get(0).getString("code");
        assertEquals("恭喜你领取成功", text(claimed.getWindow().getDecorView(), R.id.alert_dialog_text_content));
        assertEquals(code, text(claimed.getWindow().getDecorView(), R.id.alert_dialog_present_text));
        // The single button copies the code and closes the dialog.
        claimed.findViewById(R.id.alert_dialog_single_btn).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A second claim only toasts: the latest dialog is still the closed first one.
        first.findViewById(R.id.present_btn).performClick();
        waitFor(() -> "您已经领取过该礼包".equals(toast()));
        assertEquals(claimed, dialog());
        assertFalse(claimed.isShowing());
    }

    private static void share(WebActivity web, int item) {
        menu(web, "分享");
        // The share item opens a popup window; the chosen target is tapped inside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theGameIsSharedToWeChatQqQzoneAndWeibo() throws Exception {
        // WeChat as the served SDK finds it on a device: its package, signed with its signature.
        PackageInfo weChat = new PackageInfo();
        // WeChat's package is installed with the signature read reflectively from the SDK class,
        // so the SDK treats WeChat as present.
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        // The stored userid that a login writes.
        SPUtils.put(RuntimeEnvironment.getApplication(), "userid", "1");
        WebActivity web = game("1");
        // Waits until the screen has fetched the game's name, which the share uses as its title.
        waitFor(() -> ReflectionHelpers.getField(web, "mGameName") != null);

        share(web, R.id.weixing_shared_linear);
        Intent chat = shadowOf(web).getNextStartedActivity();
        assertEquals("com.tencent.mm", chat.getComponent().getPackageName());
        assertEquals("剑影江湖", chat.getStringExtra("_wxobject_title"));
        assertEquals("http://h5.playsite.example/playGame.html?gameId=1&agent=0", chat.getStringExtra("_wxwebpageobject_webpageUrl"));
        // The chat share carries scene 0, the friends share (next) scene 1.
        assertEquals(0, chat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        share(web, R.id.friend_shared_linear);
        assertEquals(1, shadowOf(web).getNextStartedActivity().getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));

        share(web, R.id.qq_shared_linear);
        assertEquals("QQ分享成功!", toast());
        // Reset so the second share must raise a toast of its own.
        ShadowToast.reset();
        share(web, R.id.room_shared_linear);
        assertEquals("QQ分享成功!", toast());

        share(web, R.id.xinglang_shared_linear);
        Intent weibo = shadowOf(web).getNextStartedActivity();
        assertEquals("剑影江湖", weibo.getStringExtra("name"));
        ActivityController<WBShareActivity> controller = Robolectric.buildActivity(WBShareActivity.class, weibo).setup();
        started.add(controller);
        // Feeds the intent WBShareActivity started back to it as a new intent, as a return from
        // Weibo would.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        assertEquals("分享成功!", toast());
    }

    @Test
    public void desktopLeavesTheGameForTheHomeTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        TabLayout tabs = main.get().findViewById(R.id.main_tab);
        // Tab 2 is selected first, so landing on 0 shows the desktop item switched tabs.
        tabs.getTabAt(2).select();
        SPUtils.put(RuntimeEnvironment.getApplication(), "userid", "1");
        WebActivity web = game("1");
        menu(web, "桌面");
        assertTrue(web.isFinishing());
        assertEquals(0, tabs.getSelectedTabPosition());
    }
}
