/*
 * Inflates the picture-choice layout into a full-width popup and wires its three rows. The two
 * choice rows share the caller's click listener, which tells them apart by view id. The cancel row
 * dismisses the popup. The choice rows do not close the popup themselves.
 */
package com.callevex.playgame.view.selectpopup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.callevex.playgame.R;

/**
 * Bottom popup for a new picture: "from the album" (select_mobile_text) and "take a photo"
 * (select_photo_text) go to the given listener; "cancel" closes it.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // Inflated without a parent, so the width and height set below decide the popup's size.
        View view = LayoutInflater.from(context).inflate(R.layout.select_pic_popup, null);
        view.findViewById(R.id.select_mobile_text).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.select_photo_text).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.select_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus, together with the transparent background drawable, lets Back or a touch outside
        // the popup dismiss it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
