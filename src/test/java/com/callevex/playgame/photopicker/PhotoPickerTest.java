/*
 * Tests the photo picker with a ContentProvider registered under MediaStore's authority that lists
 * three small PNGs written to the cache directory. One test picks two photos with the camera cell
 * shown and expects their paths back, in click order, as the SELECTED_PHOTOS result. The other
 * turns on cropping, checks the crop screen is launched with the chosen path, and checks that its
 * confirm posts a PicCopperEvent over EventBus and finishes both screens. startPicker captures the
 * intent the builder starts for a result and launches the picker from it.
 */
package com.callevex.playgame.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.callevex.playgame.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /** The device's images as MediaStore lists them (the profile screen's test picks from them too). */
    public static class Images extends ContentProvider {
        /**
         * Public and static so setUp can set the listing before the picker queries it.
         */
        public static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes whatever projection the caller asks for, but each row carries a
            // single value, the path, so it fits a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Activity host;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String[] paths = new String[3];
        for (int i = 0; i < paths.length; i++) {
            File file = new File(dir, "img" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A 40x20 bitmap encoded as a real PNG, so code that decodes the files gets a
                // valid image.
                Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths[i] = file.getAbsolutePath();
        }
        Images.paths = paths;
        // Registering under MediaStore.AUTHORITY sends the picker's MediaStore queries to Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // The read permission is granted up front, so the picker can list images without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private PhotoPickerActivity startPicker(PhotoPicker.PhotoPickerBuilder builder, int requestCode) {
        builder.start(host, requestCode);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The builder must pass its request code through to startActivityForResult.
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(PhotoPickerActivity.class, started.intent).setup().get();
    }

    @Test
    public void handsBackTheChosenPathsAsSelectedPhotos() {
        PhotoPickerActivity picker = startPicker(PhotoPicker.builder().setPhotoCount(5).setShowCamera(true), 256);
        GridView grid = picker.findViewById(R.id.photo_grid);
        // Position 0 is the camera cell.
        grid.performItemClick(null, 3, 3);
        // Position 0 is the camera cell, so positions 3 then 1 are paths[2] then paths[0], the
        // order the result must keep.
        grid.performItemClick(null, 1, 1);
        // The top bar's right button confirms the selection and finishes with the result.
        picker.findViewById(R.id.top_bar_right).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> photos = shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS");
        assertEquals(Arrays.asList(Images.paths[2], Images.paths[0]), photos);
    }

    /**
     * Set by onEvent once this test object is registered on EventBus.
     */
    private Object copied;

    @Subscribe
    public void onEvent(PicCopperEvent event) {
        copied = event.getmImagePath();
    }

    @Test
    public void cropModeOpensPicCopperActivityWhoseConfirmClosesThePicker() {
        PhotoPickerActivity picker = startPicker(PhotoPicker.builder().setPhotoCount(1).setShowCamera(false)
                .setCropEnabled(true), 260);
        GridView grid = picker.findViewById(R.id.photo_grid);
        // With no camera cell, grid position 1 is paths[1], as the crop intent's extra shows.
        grid.performItemClick(null, 1, 1);

        // Cropping starts a plain activity, not one for a result.
        Intent crop = shadowOf(picker).getNextStartedActivity();
        assertEquals(PicCopperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Images.paths[1], crop.getStringExtra("imagePath"));
        assertTrue(crop.getBooleanExtra("cropEnabled", false));

        // Registering before the crop screen's confirm lets its event reach onEvent; the finally
        // block unregisters so this object is not left subscribed for later tests.
        EventBus.getDefault().register(this);
        try {
            PicCopperActivity copper = Robolectric.buildActivity(PicCopperActivity.class, crop).setup().get();
            copper.findViewById(R.id.top_bar_right).performClick();
            // EventBus's default posting mode delivers on the posting thread, so the field is
            // already set when performClick returns.
            assertNotNull(copied);
            assertTrue(copper.isFinishing());
            // Confirming the crop finishes the picker too, not only the crop screen.
            assertTrue(picker.isFinishing());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
