/*
 * Builds the camera intent whose output is a new timestamped JPEG file under the public Pictures
 * folder, and keeps that file's path in mCurrentPhotoPath. dispatchTakePictureIntent must run
 * first; galleryAddPic and getCurrentPhotoPath then work on that path until the next call replaces
 * it.
 */
package com.callevex.playgame.photopicker.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Takes a photo with the camera app into a new file under the public Pictures folder and tells the
 * gallery of it afterwards.
 */
public class ImageCaptureManager {
    /**
     * Must match the authority of a FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.callevex.x6game.fileprovider";

    private final Context mContext;
    private String mCurrentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.mContext = context;
    }

    private File createImageFile() throws IOException {
        // Locale.ENGLISH keeps the digits of the name ASCII whatever the device locale.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A missing folder that mkdirs cannot create is reported as an IOException, which
        // PhotoPickerActivity turns into a toast.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            throw new IOException("cannot create " + storageDir);
        }
        File image = new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        // The path is recorded before the camera runs, because the camera writes to this file and
        // the code reads the path from here, not from the reply.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /** The camera intent, with the new file as its output. */
    public Intent dispatchTakePictureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();
        // From Android N a file URI handed to another app throws FileUriExposedException, so a
        // FileProvider content URI is used there.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(mContext, AUTHORITY, photoFile) : Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write to the file through the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public void galleryAddPic() {
        // Before any photo file was created there is nothing to scan.
        if (mCurrentPhotoPath == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(mCurrentPhotoPath)));
        mContext.sendBroadcast(mediaScanIntent);
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }
}
