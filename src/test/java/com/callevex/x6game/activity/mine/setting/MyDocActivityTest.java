/*
 * Walks from the mine tab through settings into MyDocActivity, changes the nickname, sex, birthday
 * and head image, and saves. It then checks the server's user record and the head image shown by
 * the still-open settings screen. The photo is a PNG written to the cache and listed through
 * PhotoPickerTest.Images, registered as the MediaStore provider with read permission granted so
 * the picker can list it.
 */
package com.callevex.x6game.activity.mine.setting;

import static com.callevex.x6game.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.callevex.playgame.photopicker.PhotoPickerActivity;
import com.callevex.playgame.photopicker.PhotoPickerTest;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.stubserver.StubServer;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.TestSupport;
import com.callevex.x6game.activity.mine.SettingActivity;
import com.callevex.x6game.activity.mine.SettingsTestSupport;
import com.callevex.x6game.util.UserInfoHelper;
import com.fourmob.datetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MyDocActivityTest {

    @Test
    public void theProfileIsEditedWithABirthdayAndAHeadImageAndSaved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = TestSupport.startServer();
        JSONObject user = SettingsTestSupport.newUser(server, "");
        SettingsTestSupport.logIn(context, user);
        // A 60 by 40 source image; the width check at the end tells the kept 300-wide head image
        // apart from this source.
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoPickerTest.Images.paths = new String[]{photo.getAbsolutePath()};
        Robolectric.setupContentProvider(PhotoPickerTest.Images.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the way in: the mine tab (whose header the saved profile updates), then settings
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.main_tab)).getTabAt(3).select();
        // Idling lets the mine tab's fragment attach before settings opens.
        shadowOf(Looper.getMainLooper()).idle();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_doc_linear).performClick();
        final MyDocActivity doc = Robolectric.buildActivity(MyDocActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final EditText name = doc.findViewById(R.id.name);
        // Polls until the nickname from the server fills the field; sex 1 shows as male.
        waitFor(() -> user.getString("nickname").contentEquals(name.getText()));
        assertTrue(((RadioButton) doc.findViewById(R.id.male)).isChecked());

        doc.findViewById(R.id.birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) doc.getSupportFragmentManager().findFragmentByTag(MyDocActivity.DATEPICKER_TAG);
        // The month is zero-based, so 1990, 0, 5 appears as 1990-1-5 once Done is pressed.
        picker.onDayOfMonthSelected(1990, 0, 5);
        picker.getDialog().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        assertEquals("1990-1-5", ((TextView) doc.findViewById(R.id.birthday)).getText().toString());

        // The head icon starts the picker for a result, and that intent builds
        // PhotoPickerActivity, where clicking grid position 1 picks the image.
        doc.findViewById(R.id.register_doc_icon).performClick();
        PhotoPickerActivity photos = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(doc).getNextStartedActivityForResult().intent).setup().get();
        ((GridView) photos.findViewById(R.id.photo_grid)).performItemClick(null, 1, 1);
        name.setText("新昵称");
        ((RadioButton) doc.findViewById(R.id.female)).setChecked(true);
        // Saving updates the server record and closes the screen. Female is stored as sex 2, and
        // the head image URL starts with the server's up path.
        doc.findViewById(R.id.top_bar_right).performClick();
        waitFor(doc::isFinishing);

        assertEquals("新昵称", user.getString("nickname"));
        assertEquals("2", user.getString("sex"));
        assertEquals("1990-1-5", user.getString("birthday"));
        assertTrue(user.getString("head_img").startsWith(server.fileUrl("up")));
        // the settings screen shows the head image kept on the device
        Bitmap kept = PlayUtil.getInstance(context).getBitmapFromFile(UserInfoHelper.getHeadName(context));
        // The settings screen shows a bitmap as wide as the head image kept on the device, which
        // is 300 pixels.
        ImageView head = settings.findViewById(R.id.set_head_icon);
        assertEquals(kept.getWidth(), ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        assertEquals(300, kept.getWidth());
    }
}
