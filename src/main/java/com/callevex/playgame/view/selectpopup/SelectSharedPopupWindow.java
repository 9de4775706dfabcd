/*
 * Builds a full-width share popup whose five rows share one caller click listener, told apart by
 * view id, and whose cancel row calls dismiss. dismiss is overridden so that this class's own
 * OnDismissListener runs after each call to it.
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
 * Bottom share popup: WeChat, Moments, QQ, QZone and Weibo items go to the given listener; "cancel"
 * closes it. The OnDismissListener set with setListener hears of every closing, whatever
 * PopupWindow.OnDismissListener the caller sets.
 */
public class SelectSharedPopupWindow extends PopupWindow {
    /**
     * A field separate from the one PopupWindow keeps for its own listener. It is set with
     * setListener and may stay null.
     */
    private OnDismissListener mListener;

    public SelectSharedPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.select_shared_popup, null);
        // The five row ids all get itemsOnClick, so the listener has to tell them apart by
        // v.getId().
        int[] items = {R.id.weixing_shared_linear, R.id.friend_shared_linear, R.id.qq_shared_linear,
                R.id.room_shared_linear, R.id.xinglang_shared_linear};
        for (int id : items) {
            view.findViewById(id).setOnClickListener(itemsOnClick);
        }
        view.findViewById(R.id.shared_cancel_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setListener(OnDismissListener listener) {
        mListener = listener;
    }

    @Override
    public void dismiss() {
        // The parent's dismiss runs first, so the window is gone before the listener is told.
        // Calling dismiss on a popup that is already closed still notifies the listener again.
        super.dismiss();
        if (mListener != null) {
            mListener.onDismiss();
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
