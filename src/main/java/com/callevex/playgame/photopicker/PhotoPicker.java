/*
 * Collects picker options in a Bundle through a chained builder, then starts PhotoPickerActivity
 * for a result with those options as intent extras. The EXTRA_ keys are package-private, so only
 * code in this package reads them back. An option that was never set falls back to the activity's
 * default: nine photos, camera cell and preview on, GIF, crop and head off.
 */
package com.callevex.playgame.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the picker screen. The chosen paths come back as the ArrayList&lt;String&gt; extra
 * SELECTED_PHOTOS; with crop enabled the first one is opened in PicCopperActivity, with head enabled
 * a square head image is cut from it and posted as ClipPicEvent.
 */
public class PhotoPicker {
    /**
     * Public because callers read the chosen paths under this key in their own onActivityResult.
     */
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";
    static final String EXTRA_CROP_ENABLED = "CROP_ENABLED";
    static final String EXTRA_HEAD_ENABLED = "HEAD_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        /**
         * Holds only the options that were set; each setter overwrites its key, so the last call
         * for an option wins.
         */
        private final Bundle mOptions = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            mOptions.putInt(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            mOptions.putBoolean(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            mOptions.putBoolean(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            mOptions.putBoolean(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public PhotoPickerBuilder setCropEnabled(boolean cropEnabled) {
            mOptions.putBoolean(EXTRA_CROP_ENABLED, cropEnabled);
            return this;
        }

        public PhotoPickerBuilder setHeadEnabled(boolean headEnabled) {
            mOptions.putBoolean(EXTRA_HEAD_ENABLED, headEnabled);
            return this;
        }

        /**
         * The reply reaches activity.onActivityResult under requestCode; with RESULT_OK its data
         * holds the list under KEY_SELECTED_PHOTOS.
         */
        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(mOptions);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
