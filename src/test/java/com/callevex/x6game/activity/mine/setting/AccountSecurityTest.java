/*
 * Covers the account security screens for a new logged-in user with no mobile. It checks showing
 * the masked mobile from local storage or from the server, binding a new mobile with its SMS code,
 * and changing the password. Tests edit the JSONObject returned by newUser and read results back
 * from that same object, so the server's record and the test share that data.
 */
package com.callevex.x6game.activity.mine.setting;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.stubserver.AccountApi;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.mine.SettingsTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private JSONObject user;

    /**
     * Every test starts logged in as a fresh user whose mobile is empty.
     */
    @Before
    public void start() throws Exception {
        server = TestSupport.startServer();
        user = SettingsTestSupport.newUser(server, "");
        SettingsTestSupport.logIn(context, user);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void withNoMobileKeptTheServerIsAsked() throws Exception {
        // Sets the mobile only on the server's record. With none kept locally, the screen fetches
        // it and masks the middle four digits, so 13800001111 becomes 138****1111.
        user.put("mobile", "13800001111");
        AccountSaveActivity security = Robolectric.buildActivity(AccountSaveActivity.class).setup().get();
        final TextView shown = security.findViewById(R.id.mobile);
        waitFor(() -> "138****1111".contentEquals(shown.getText()));
    }

    @Test
    public void aNewMobileIsBoundWithItsSmsCode() throws Exception {
        user.put("mobile", "13800001111");
        // With the mobile also kept in SPUtils, the masked number shows at once, without waiting.
        SPUtils.put(context, "mobile", "13800001111");
        AccountSaveActivity security = Robolectric.buildActivity(AccountSaveActivity.class).setup().get();
        TextView shown = security.findViewById(R.id.mobile);
        assertEquals("138****1111", shown.getText().toString());

        security.findViewById(R.id.account_save_mobile_linear).performClick();
        BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class,
                shadowOf(security).getNextStartedActivity()).setup().get();
        assertEquals("13800001111", ((EditText) bind.findViewById(R.id.mobile)).getText().toString());
        type(bind, R.id.mobile, "13912345678");
        final TextView codeText = bind.findViewById(R.id.code_text);
        // Requesting a code starts the countdown at 60 seconds.
        codeText.performClick();
        waitFor(() -> "60秒".contentEquals(codeText.getText()));

        type(bind, R.id.code, "x");
        // A wrong code is rejected by the server, and the bind screen stays open.
        bind.findViewById(R.id.code_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());

        // The right code is read from the server for the new number. Binding then closes the
        // screen, updates the record and refreshes the mask on the still-open security screen.
        type(bind, R.id.code, AccountApi.smsCode(server, "13912345678"));
        bind.findViewById(R.id.code_btn).performClick();
        waitFor(bind::isFinishing);
        assertEquals("13912345678", user.getString("mobile"));
        assertEquals("139****5678", shown.getText().toString());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOne() throws Exception {
        final Change0nePwdActivity change = Robolectric.buildActivity(Change0nePwdActivity.class).setup().get();
        type(change, R.id.old_pwd, "111111");
        type(change, R.id.new_pwd, "222222");
        type(change, R.id.new_pwd_confirm, "333333");
        // Mismatched new passwords are caught before any request, so the toast is checked without
        // waiting.
        change.findViewById(R.id.change_pwd_btn).performClick();
        assertEquals("两次密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());

        type(change, R.id.old_pwd, "999999");
        type(change, R.id.new_pwd, "222222");
        type(change, R.id.new_pwd_confirm, "222222");
        change.findViewById(R.id.change_pwd_btn).performClick();
        // The server rejects a wrong old password, and the stored password stays 111111.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals("111111", user.getString("passwd"));

        // The new-password fields still hold 222222, so only the old password is corrected before
        // retrying.
        type(change, R.id.old_pwd, "111111");
        change.findViewById(R.id.change_pwd_btn).performClick();
        waitFor(change::isFinishing);
        assertEquals("222222", user.getString("passwd"));
    }
}
