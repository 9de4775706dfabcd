/*
 * Tests FloatLoginActivity, a stack of login and register views reached from
 * LoginByTelOrThirdActivity's register link. open() replays the clicks that bring one view forward
 * and asserts that it is visible. Each test then types into that view, submits to the StubServer,
 * waits for the toast, and checks that MainActivity starts and a user id is saved. Correct codes
 * come from AccountApi: the last captcha issued, or the SMS code the server holds for a number.
 */
package com.callevex.x6game.alertdialog;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.AccountApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.account.AgreeActivity;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloatLoginTest {

    private StubServer server;
    /**
     * Set by open(), and read by assertMainStarted and the finishing checks, so each test calls
     * open() first.
     */
    private FloatLoginActivity activity;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    /**
     * Mobile login is the view shown at start. tv_login_user moves to user login, register from
     * there moves to mobile registration, and user_name_register then moves to user-name
     * registration.
     */
    private View open(int viewId) {
        LoginByTelOrThirdActivity login = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        login.findViewById(R.id.tv_login_register).performClick();
        // The activity is built from the intent the login screen started, so it gets whatever
        // extras that screen sets.
        activity = Robolectric.buildActivity(FloatLoginActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
        // The view is looked up before the clicks and its visibility is checked after them.
        View view = activity.findViewById(viewId);
        if (viewId != R.id.mobileLoginView) {
            activity.findViewById(R.id.tv_login_user).performClick();
        }
        if (viewId == R.id.mobileRegisterView || viewId == R.id.userRegisterView) {
            activity.findViewById(R.id.register).performClick();
        }
        if (viewId == R.id.userRegisterView) {
            activity.findViewById(R.id.user_name_register).performClick();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private void awaitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertMainStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A non-empty userid in SPUtils shows that the login or registration was saved.
        assertFalse("".equals(SPUtils.get(activity, "userid", "")));
    }

    @Test
    public void loginScreenOpensTheAgreementAndTheStackedViewsStartAtMobileLogin() {
        LoginByTelOrThirdActivity login = Robolectric.buildActivity(LoginByTelOrThirdActivity.class).setup().get();
        login.findViewById(R.id.tv_login_agree).performClick();
        Intent agree = shadowOf(login).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), agree.getComponent().getClassName());
        // The agreement screen must build from the intent the login screen started.
        Robolectric.buildActivity(AgreeActivity.class, agree).setup();

        open(R.id.mobileLoginView);
        // At start only mobile login is shown, and the other stacked views are GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.userLoginView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.userRegisterView).getVisibility());
    }

    @Test
    public void userNameRegistrationTakesTheCaptchaOfTheSession() throws Exception {
        View view = open(R.id.userRegisterView);
        ImageView captcha = view.findViewById(R.id.register_code_img);
        // The captcha image must load before the form is filled.
        waitFor(() -> captcha.getDrawable() != null);
        type(view, R.id.register_account_edit, "player01");
        type(view, R.id.register_pwd, "abc123");
        type(view, R.id.register_pwd_confirm, "abc123");
        type(view, R.id.register_code, "x");
        view.findViewById(R.id.register_submit).performClick();
        awaitToast("验证码错误");

        // The issue counter is read before the refresh, so the wait knows a new captcha has been
        // made. That newest one is the code the server accepts.
        int shown = AccountApi.captchasIssued();
        captcha.performClick();
        waitFor(() -> AccountApi.captchasIssued() > shown);
        type(view, R.id.register_code, AccountApi.lastCaptcha());
        view.findViewById(R.id.register_submit).performClick();
        awaitToast("注册成功!");
        assertMainStarted();
    }

    @Test
    public void mobileRegistrationTakesTheSmsCode() throws Exception {
        View view = open(R.id.mobileRegisterView);
        type(view, R.id.register_account_edit, "13900000005");
        view.findViewById(R.id.register_send_code).performClick();
        awaitToast("验证码已发送");
        type(view, R.id.register_et_pwd, "abc123");
        type(view, R.id.register_et_pwd_confirm, "abc123");
        type(view, R.id.et_register_code, "x");
        view.findViewById(R.id.register_submit).performClick();
        awaitToast("验证码错误");

        // The server's SMS code for this number replaces the wrong one.
        type(view, R.id.et_register_code, AccountApi.smsCode(server, "13900000005"));
        view.findViewById(R.id.register_submit).performClick();
        awaitToast("注册成功!");
        assertMainStarted();
    }

    @Test
    public void userNameLoginChecksThePassword() throws Exception {
        View view = open(R.id.userLoginView);
        type(view, R.id.username, "13800138001");
        type(view, R.id.pwd, "wrong");
        view.findViewById(R.id.login).performClick();
        awaitToast("用户名或密码错误");

        type(view, R.id.pwd, "123456");
        view.findViewById(R.id.login).performClick();
        // A successful login shows no toast to wait for, so the test waits for the next screen to
        // start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertMainStarted();
    }

    @Test
    public void mobileLoginOfAUserWithAPasswordClosesAndQqLoginGoesThrough() throws Exception {
        View view = open(R.id.mobileLoginView);
        type(view, R.id.et_login_tel, "13800138002");
        view.findViewById(R.id.tv_login_verify_code).performClick();
        awaitToast("验证码已发送");
        type(view, R.id.et_login_code, AccountApi.smsCode(server, "13800138002"));
        view.findViewById(R.id.btn_login).performClick();
        // For this user, mobile login finishes the screen without starting MainActivity, yet still
        // saves user id 2.
        waitFor(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("2", SPUtils.get(activity, "userid", ""));

        // Calling open() again builds new activities and replaces the field, so the QQ login is
        // checked on a fresh screen.
        view = open(R.id.mobileLoginView);
        view.findViewById(R.id.iv_login_qq).performClick();
        awaitToast("QQ登录成功!");
        assertEquals(true, activity.isFinishing());
    }
}
