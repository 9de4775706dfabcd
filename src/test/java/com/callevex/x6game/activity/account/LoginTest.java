/*
 * Tests the SMS-code, password and QQ/Weibo/WeChat logins and the first-password screen against a
 * stub server. Each test instance registers itself on the default EventBus before the test and
 * unregisters after, counting LOGIN_SUCCESS messages in logins so tests can assert how many logins
 * were announced. The static type, click and toast helpers are shared with FindPwdTest.
 * SharedPreferences values read through SPUtils show what a login stored.
 */
package com.callevex.x6game.activity.account;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.AccountApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StubServer server;
    /**
     * JUnit builds a new instance for every test method, so the count starts at zero in each test.
     */
    private int logins;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // The default EventBus is process-wide, so without unregistering, old test instances would
        // keep receiving and counting events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread, so the count is up to
     * date when the post returns.
     */
    @Subscribe
    public void onEvent(BaseEventMsg msg) {
        if (msg.getMsgType() == EventMsgType.LOGIN_SUCCESS) {
            logins++;
        }
    }

    /**
     * Setting the text fires the field's TextWatchers, which is what enables the send button in
     * the code-login test.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the listener synchronously, so local input checks have already shown their
     * toast when it returns; only server replies need waitFor.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void smsCodeLogsInANewUserWhoThenSetsAFirstPassword() throws Exception {
        LoginByTelOrThirdActivity login = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        TextView send = login.findViewById(R.id.tv_login_verify_code);
        // The send button starts disabled because no phone number has been entered.
        assertFalse(send.isEnabled());
        type(login, R.id.et_login_tel, "13900000001");
        send.performClick();
        // After a send the label counts down from 60; idling the main looper for 60 seconds runs
        // it out, restoring the label and re-enabling the button.
        waitFor(() -> "60秒".contentEquals(send.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        type(login, R.id.et_login_code, AccountApi.smsCode(server, "13900000001"));
        click(login, R.id.btn_login);
        // 13900000001 was never seeded, so this login is for a new user and must lead to
        // FirstSetPwdActivity.
        waitFor(login::isFinishing);
        assertEquals("登陆成功!", toast());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FirstSetPwdActivity.class.getName(), next.getComponent().getClassName());

        FirstSetPwdActivity setPwd = Robolectric.buildActivity(FirstSetPwdActivity.class, next).setup().get();
        type(setPwd, R.id.et_first_set_pwd, "first1");
        click(setPwd, R.id.tv_first_set_pwd_confirm);
        waitFor(setPwd::isFinishing);
        // Across both screens exactly one LOGIN_SUCCESS is posted, whichever step posts it.
        assertEquals(1, logins);
        assertEquals("first1", server.store.find("users", "mobile", "13900000001").getString("passwd"));
    }

    @Test
    public void firstPasswordCanBeSkipped() {
        // Opened with no intent extras; skipping still finishes and announces one login.
        FirstSetPwdActivity setPwd = Robolectric.buildActivity(FirstSetPwdActivity.class).setup().get();
        click(setPwd, R.id.tv_first_set_pwd_jump);
        assertTrue(setPwd.isFinishing());
        assertEquals(1, logins);
    }

    @Test
    public void passwordLoginRemembersTheAccountAndTheSessionServesTheUser() throws Exception {
        LoginByPwdActivity login = Robolectric.buildActivity(LoginByPwdActivity.class).setup().get();
        type(login, R.id.et_login_tel, "13800138001");
        type(login, R.id.et_login_pwd, "123456");
        ((CheckBox) login.findViewById(R.id.cb_login_save)).setChecked(true);
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals("1", SPUtils.get(login, "userid", ""));
        assertEquals("小明", SPUtils.get(login, "username", ""));
        assertEquals(1, logins);

        // A one-element array lets the anonymous subscriber hand back its result to the lambda,
        // which may only capture effectively final locals.
        String[] nickname = new String[1];
        // No parameters are sent, so the server can only know the user from what the client kept
        // after the password login.
        HttpRequestClient.getInstance(login).createBaseApi().post("Ucenter/getuser", null,
                new BaseSubscriber<ResponseBody>(login) {
                    @Override
                    public void onNext(ResponseBody body) {
                        try {
                            nickname[0] = new JSONObject(body.string()).getJSONObject("data").getString("nickname");
                        } catch (Exception e) {
                            // Failures are written into the slot too, so the wait ends and the
                            // assertion shows the cause instead of timing out.
                            nickname[0] = e.toString();
                        }
                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        nickname[0] = e.getMessage();
                    }
                });
        waitFor(() -> nickname[0] != null);
        assertEquals("小明", nickname[0]);

        // Because the save box was checked, a fresh activity fills in both the number and the
        // password.
        LoginByPwdActivity again = Robolectric.buildActivity(LoginByPwdActivity.class).setup().get();
        assertEquals("13800138001", ((EditText) again.findViewById(R.id.et_login_tel)).getText().toString());
        assertEquals("123456", ((EditText) again.findViewById(R.id.et_login_pwd)).getText().toString());
    }

    @Test
    public void wrongOrMissingInputIsRefused() throws Exception {
        LoginByPwdActivity login = Robolectric.buildActivity(LoginByPwdActivity.class).setup().get();
        // Empty fields are refused before any request, so these toasts are checked without
        // waiting.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号！", toast());
        type(login, R.id.et_login_tel, "13800138001");
        click(login, R.id.btn_login);
        assertEquals("请输入密码！", toast());
        type(login, R.id.et_login_pwd, "wrong");
        click(login, R.id.btn_login);
        waitFor(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());

        LoginByTelOrThirdActivity byCode = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        type(byCode, R.id.et_login_tel, "13900000002");
        click(byCode, R.id.btn_login);
        assertEquals("请输入验证码！", toast());
        type(byCode, R.id.et_login_code, "000000");
        click(byCode, R.id.btn_login);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(byCode.isFinishing());
        // A refused code login stores no user id.
        assertEquals("", SPUtils.get(byCode, "userid", ""));
    }

    @Test
    public void qqAndWeiboLogInThroughTheServerAndWeChatNeedsItsApp() throws Exception {
        LoginByTelOrThirdActivity qq = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        click(qq, R.id.iv_login_qq);
        waitFor(qq::isFinishing);
        assertEquals("QQ登录成功!", toast());
        assertEquals("QQ用户", SPUtils.get(qq, "username", ""));

        LoginByTelOrThirdActivity weibo = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        click(weibo, R.id.iv_login_sina);
        waitFor(weibo::isFinishing);
        assertEquals("新浪登录成功!", toast());
        // The count is two, one for QQ and one for Weibo.
        assertEquals(2, logins);

        LoginByTelOrThirdActivity weChat = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        click(weChat, R.id.iv_login_wechat);
        // The WeChat check happens on the click itself, so its toast is read without waiting.
        assertEquals("用户未安装微信", toast());
    }
}
