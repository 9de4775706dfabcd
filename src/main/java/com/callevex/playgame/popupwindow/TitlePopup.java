/*
 * A PopupWindow whose content is a vertical LinearLayout of TextView rows, one added per addAction
 * call and kept in step with mActionItems. Each row's click listener captures its ActionItem and
 * the index it had when added, closes the popup, and calls the listener if one is set. show drops
 * the popup below an anchor view.
 */
package com.callevex.playgame.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under a title-bar button: one row per added ActionItem; a tap closes it and reports
 * the item with its position in the order added.
 */
public class TitlePopup extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mList;
    private final List<ActionItem> mActionItems = new ArrayList<>();
    private OnItemOnClickListener mItemOnClickListener;

    /**
     * width and height go to PopupWindow as given, in pixels; they aren't scaled by density.
     */
    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        mList.setBackgroundColor(Color.parseColor("#444444"));
        setContentView(mList);
        setWidth(width);
        setHeight(height);
        // Being focusable and outside-touchable with a non-null background lets a touch outside or
        // the back key dismiss the popup; the transparent ColorDrawable leaves mList's grey
        // visible.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void addAction(final ActionItem action) {
        // The position is the count before adding, so the first item gets 0 and the second 1;
        // nothing removes items, so the index stays valid.
        final int position = mActionItems.size();
        mActionItems.add(action);
        float density = mContext.getResources().getDisplayMetrics().density;
        TextView row = new TextView(mContext);
        row.setText(action.mTitle);
        row.setTextColor(Color.WHITE);
        row.setTextSize(15);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablesWithIntrinsicBounds(action.mDrawable, null, null, null);
        // 20dp left and right and 10dp top and bottom: at a density of 2 that gives 40 and 20
        // pixels.
        row.setPadding((int) (20 * density), (int) (10 * density), (int) (20 * density), (int) (10 * density));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes on every tap, even when no listener is set.
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(action, position);
                }
            }
        });
        mList.addView(row);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }
}
