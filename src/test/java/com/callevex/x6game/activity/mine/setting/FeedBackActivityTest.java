/*
 * Submits feedback to a test server, first with a contact that fails the phone-or-email check,
 * then with an email that passes, and finds the stored message by its text.
 */
package com.callevex.x6game.activity.mine.setting;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackWithAValidContactIsKeptByTheServer() throws Exception {
        StubServer server = TestSupport.startServer();
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText contact = feedBack.findViewById(R.id.mobile_or_mail);
        ((EditText) feedBack.findViewById(R.id.content)).setText("下载太慢了 " + System.nanoTime());
        // The content ends in System.nanoTime(), so the lookup below matches only this submission.
        String text = ((EditText) feedBack.findViewById(R.id.content)).getText().toString();

        contact.setText("not-a-contact");
        feedBack.findViewById(R.id.feed_back_btn).performClick();
        // The bad contact is refused locally, so no waiting is needed.
        assertEquals("手机号或邮箱格式错误！", ShadowToast.getTextOfLatestToast());

        contact.setText("player@example.com");
        feedBack.findViewById(R.id.feed_back_btn).performClick();
        waitFor(() -> "提交成功,感谢您的反馈!".equals(ShadowToast.getTextOfLatestToast()));
        List<JSONObject> kept = server.store.where("messages", "message", text);
        assertEquals(1, kept.size());
        // The email is stored in the email field, and the message is kept with type 1.
        assertEquals("player@example.com", kept.get(0).getString("email"));
        assertEquals("1", kept.get(0).getString("type"));
    }
}
