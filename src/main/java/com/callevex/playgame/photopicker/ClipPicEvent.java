/*
 * Event object carrying a Bitmap; despite the field and accessor names, it holds image pixels, not
 * a path.
 */
package com.callevex.playgame.photopicker;

import android.graphics.Bitmap;

public class ClipPicEvent {
    private Bitmap mImagePath;
    public ClipPicEvent(Bitmap imagePath){
        mImagePath = imagePath;
    }

    public Bitmap getmImagePath() {
        return mImagePath;
    }

    public void setmImagePath(Bitmap mImagePath) {
        this.mImagePath = mImagePath;
    }
}
