package com.callevex.playgame.rxjavaretrofit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes the image at filePath scaled down by a power of two, so that it is no smaller than
     * reqWidth x reqHeight where the original allows.
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
