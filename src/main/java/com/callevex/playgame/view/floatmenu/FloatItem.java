package com.callevex.playgame.view.floatmenu;

import android.graphics.Bitmap;

/**
 * One entry of the float menu: its title and colours, its icon and the number shown in its red dot.
 */
public class FloatItem {
    public String title;
    public int titleColor;
    public int bgColor;
    public Bitmap icon;
    public String dotNum;

    public FloatItem(String title, int titleColor, int bgColor, Bitmap icon, String dotNum) {
        this.title = title;
        this.titleColor = titleColor;
        this.bgColor = bgColor;
        this.icon = icon;
        this.dotNum = dotNum;
    }
}
