/*
 * Drives the password-recovery activity against a fresh stub server with Robolectric. The verify
 * helper seeds the user when needed, requests a code, enters it and stops at the modify panel. Two
 * tests continue from that panel, one to a successful reset and one through a mismatch, back
 * navigation and a rejected code. Each reads the server's store to check whether the password
 * really changed. A third test follows the contact page to its dial and chat actions.
 */
package com.callevex.x6game.activity.account;

import static com.callevex.x6game.TestSupport.waitFor;
import static com.callevex.x6game.activity.account.LoginTest.click;
import static com.callevex.x6game.activity.account.LoginTest.toast;
import static com.callevex.x6game.activity.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.stubserver.AccountApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FindPwdTest {

    /**
     * Started anew before each test; the tests read server.store directly to check the stored
     * password after the UI flow.
     */
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
    }

    private FindPwdActivity verify(String mobile) throws Exception {
        // The user is seeded only when absent, so calling the helper twice for one number adds no
        // duplicate; the seeded passwd "old" is what the wrong-code test later expects to be
        // unchanged.
        if (server.store.find("users", "mobile", mobile) == null) {
            server.store.add("users", new JSONObject().put("username", mobile).put("mobile", mobile).put("passwd", "old"));
        }
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(find, R.id.et_find_pwd_tel, mobile);
        click(find, R.id.tv_find_pwd_send_code);
        // Sending the code goes through the server, so the helper waits for the matching toast
        // before checking the button state that follows it.
        waitFor(() -> "验证码已发送".equals(toast()));
        // Editing the number again after a code was sent must not re-enable the send button, which
        // the next assertion checks.
        type(find, R.id.et_find_pwd_tel, mobile);
        assertFalse(find.findViewById(R.id.tv_find_pwd_send_code).isEnabled());
        type(find, R.id.et_find_pwd_code, AccountApi.smsCode(server, mobile));
        click(find, R.id.tv_find_pwd_verify_next);
        // No wait is needed here: pressing next switches panels without asking the server, and the
        // code is only judged when the new password is submitted, as the wrong-code test shows.
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_find_pwd_modify).getVisibility());
        return find;
    }

    @Test
    public void passwordIsResetInThreeSteps() throws Exception {
        FindPwdActivity find = verify("13900000003");
        type(find, R.id.et_find_pwd_pwd, "new123");
        type(find, R.id.et_find_pwd_pwd_cfm, "new123");
        click(find, R.id.tv_find_pwd_modify_next);
        waitFor(() -> find.findViewById(R.id.ll_find_pwd_success).getVisibility() == View.VISIBLE);
        assertEquals("修改密码成功!", toast());
        assertEquals("new123", server.store.find("users", "mobile", "13900000003").getString("passwd"));
        // Advancing the main looper by two seconds runs the activity's delayed work, after which
        // it must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(find.isFinishing());
    }

    @Test
    public void wrongCodeMismatchAndBackReturnToTheirStep() throws Exception {
        FindPwdActivity find = verify("13900000004");
        type(find, R.id.et_find_pwd_pwd, "new123");
        type(find, R.id.et_find_pwd_pwd_cfm, "other");
        click(find, R.id.tv_find_pwd_modify_next);
        // A mismatched confirmation is refused locally and synchronously: the password field is
        // cleared and nothing is sent.
        assertEquals("", ((EditText) find.findViewById(R.id.et_find_pwd_pwd)).getText().toString());

        // Back from the modify panel returns to the verify panel and resets the send button label
        // instead of closing the screen.
        find.onBackPressed();
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_find_pwd_verify).getVisibility());
        assertFalse(find.isFinishing());
        assertEquals("获取验证码", ((TextView) find.findViewById(R.id.tv_find_pwd_send_code)).getText().toString());

        type(find, R.id.et_find_pwd_tel, "13900000004");
        // The bogus code "x" still gets past the verify step; the server rejects it only at
        // submit, which sends the user back to the verify panel and leaves passwd as "old".
        type(find, R.id.et_find_pwd_code, "x");
        click(find, R.id.tv_find_pwd_verify_next);
        type(find, R.id.et_find_pwd_pwd, "new123");
        type(find, R.id.et_find_pwd_pwd_cfm, "new123");
        click(find, R.id.tv_find_pwd_modify_next);
        waitFor(() -> "验证码错误".equals(toast()));
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_find_pwd_verify).getVisibility());
        assertEquals("old", server.store.find("users", "mobile", "13900000004").getString("passwd"));
    }

    @Test
    public void contactPageDialsAndNeedsQqForAChat() {
        // The contact page is reachable straight from the first screen, with no verification.
        FindPwdActivity find = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        click(find, R.id.ll_find_pwd_connect);
        Intent next = shadowOf(find).getNextStartedActivity();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
        click(contact, R.id.tele_connect_linear);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // involved.
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        click(contact, R.id.qq_connect_linear);
        // Robolectric has no QQ installed, so the chat option can only report that through a
        // toast.
        assertEquals("本机未安装QQ应用!", toast());
    }
}
