/*
 * Builds PubOtherEvalActivity for a logged-in user and fills its rich-text composer with text,
 * then a game tag picked in a dialog, then a picture returned by a gallery picker. The composer's
 * child count tracks each insertion, reaching 3 after the tag and 5 after the picture. It then
 * submits to the stub, reads the new bbs_comments row for the user, the game ids and the text, and
 * finally checks that the return button closes the screen.
 */
package com.callevex.x6game.activity.theme;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;

import com.callevex.stubserver.StubServer;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.mine.SettingsTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubOtherEvalActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void composerSendsTextGameTagAndPicture() throws Exception {
        StubServer server = TestSupport.startServer();
        // SettingsTestSupport logs in with user 1's row from the store, and that id must appear on
        // the sent row.
        SettingsTestSupport.logIn(app, server.store.find("users", "id", "1"));
        PubOtherEvalActivity activity = Robolectric.buildActivity(PubOtherEvalActivity.class).setup().get();
        waitFor(() -> true);
        ((EditText) activity.findViewById(R.id.edit_text)).setText("7");
        // The rich-text view's first child holds the composer's parts, and the first of those is
        // the text field.
        ViewGroup editor = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pub_eval_rich_text)).getChildAt(0);
        EditText text = (EditText) editor.getChildAt(0);
        text.setText("好玩");
        // The cursor goes after the two typed characters, so the tag is placed after the text.
        text.setSelection(2);

        // the game list: the first game becomes a tag
        activity.findViewById(R.id.pub_eval_add_icon).performClick();
        // Confirming the dialog picks the first game in the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_ok).performClick();
        assertEquals(3, editor.getChildCount());

        // the gallery's pick lands in the composer
        File photo = new File(app.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.pub_eval_icon).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker must be started with request code 256, and the result is sent back with that
        // same record.
        assertEquals(256, picker.requestCode);
        // The picked paths come back in the "SELECTED_PHOTOS" string list extra.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // The picture adds two more children to the composer, so the count goes from 3 to 5.
        waitFor(() -> editor.getChildCount() == 5);

        // The table is counted first, so the sent row is the one at this index.
        int comments = server.store.table("bbs_comments").length();
        activity.findViewById(R.id.top_bar_right).performClick();
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray rows = server.store.table("bbs_comments");
        assertEquals(comments + 1, rows.length());
        JSONObject sent = rows.getJSONObject(comments);
        assertEquals("1", sent.getString("user_id"));
        assertEquals("7", sent.getString("appidsstr"));
        String content = sent.getJSONArray("content").getJSONObject(0).getString("text");
        // The stored text begins with the typed text followed by ",url,", and contains ".jpg". The
        // content is passed as the message so that a failure prints it.
        assertTrue(content, content.startsWith("好玩,url,") && content.contains(".jpg"));

        activity.findViewById(R.id.top_bar_return).performClick();
        assertTrue(activity.isFinishing());
    }
}
