/*
 * Tests PubGameEvalActivity, the topic composer, in two ways. The first publishes against
 * StubServer while MainActivity's topics tab is open, then checks the store row and waits for the
 * tab's list to show the new topic first. The second needs no server: it checks the toasts for a
 * missing title, an overlong title and a missing body, and that the screen stays open.
 */
package com.callevex.x6game.activity.theme;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.ListView;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.fragment.theme.HotFragmentTest;
import com.callevex.x6game.util.UserInfoHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubGameEvalActivityTest {

    @Test
    public void newTopicIsPublishedAndTheTopicsTabReloads() throws Exception {
        // The server starts before MainActivity so that the tab's first load reaches it.
        StubServer server = TestSupport.startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HotFragmentTest.openTab switches to the topics tab and returns its ListView, which later
        // shows the reload.
        ListView list = HotFragmentTest.openTab(main);
        // The user is saved after the tab is open but before the composer is built.
        UserInfoHelper.saveUserId(RuntimeEnvironment.getApplication(), "2");

        PubGameEvalActivity editor = Robolectric.buildActivity(PubGameEvalActivity.class).setup().get();
        // The nanoTime suffix makes the title unique, so finding the row by title matches only
        // this topic.
        String title = "新人报到" + System.nanoTime();
        ((EditText) editor.findViewById(R.id.pub_game_edit_text)).setText(title);
        ((EditText) editor.findViewById(R.id.pub_game_eval_text)).setText("大家好\uD83D\uDE00");
        editor.findViewById(R.id.top_bar_right).performClick();
        waitFor(editor::isFinishing);
        JSONObject topic = server.store.find("topics", "title", title);
        assertEquals("2", topic.getString("user_id"));
        // The tab reloads after the publish, and the new topic must show at position 0.
        waitFor(() -> list.getAdapter().getCount() > 0 && title.equals(HotFragmentTest.title(list, 0)));
    }

    @Test
    public void titleAndBodyAreNeededAndTheTitleKeepsThirtyCharacters() {
        // No server is started, so every path checked here must stop before a request.
        UserInfoHelper.saveUserId(RuntimeEnvironment.getApplication(), "2");
        PubGameEvalActivity editor = Robolectric.buildActivity(PubGameEvalActivity.class).setup().get();
        EditText title = editor.findViewById(R.id.pub_game_edit_text);
        // Submitting with both fields empty reports the title first.
        editor.findViewById(R.id.top_bar_right).performClick();
        assertEquals("请输入帖子标题！", ShadowToast.getTextOfLatestToast());
        // Thirty-one characters: the same ten repeated three times plus one more. The field keeps
        // 30 and shows the limit toast as soon as the text is set, without a click.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多");
        assertEquals("标题不超过30字哦！", ShadowToast.getTextOfLatestToast());
        assertEquals(30, title.getText().length());
        // Now that a 30-character title is present, the empty body is what the check reports.
        editor.findViewById(R.id.top_bar_right).performClick();
        assertEquals("请输入帖子内容！", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }
}
