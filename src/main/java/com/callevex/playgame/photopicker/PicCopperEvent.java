/*
 * Event the crop screen posts on EventBus with the cropped Bitmap; the field holds the image
 * itself, not a path.
 */
package com.callevex.playgame.photopicker;

import android.graphics.Bitmap;

public class PicCopperEvent {
    private Bitmap mImagePath;
    public PicCopperEvent(Bitmap imagePath){
        mImagePath = imagePath;
    }

    public Bitmap getmImagePath() {
        return mImagePath;
    }

    public void setmImagePath(Bitmap mImagePath) {
        this.mImagePath = mImagePath;
    }
}
