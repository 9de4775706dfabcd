package com.callevex.playgame.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * One row of a TitlePopup: its title and, when drawableId is not 0, its icon.
 */
public class ActionItem {
    public CharSequence mTitle;
    public Drawable mDrawable;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.mDrawable = drawableId == 0 ? null : ContextCompat.getDrawable(context, drawableId);
    }
}
