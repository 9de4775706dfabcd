/*
 * A one-line search field whose IME action is set to search. An editor action listener turns the
 * search action or an Enter key-down into a call on the listener stored by
 * setOnSearchClickListener, and does nothing more when none is set. onDraw shifts the whole
 * drawing horizontally while the field is unfocused and empty, and draws normally once it is
 * focused or holds text.
 */
package com.callevex.playgame.view.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Search box: while empty and unfocused its left icon and hint sit in the middle; the keyboard's
 * search key (or Enter) calls the OnSearchClickListener.
 */
public class IconCenterEditText extends EditText {
    private OnSearchClickListener mListener;

    public IconCenterEditText(Context context) {
        this(context, null);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter arrives as a key event rather than the search action, so its
                // key code is checked. Requiring ACTION_DOWN stops the key-up from firing a second
                // search.
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
                if (search && mListener != null) {
                    mListener.onSearchClick(v);
                }
                // Returning true consumes the action even without a listener, which skips the
                // default editor handling.
                return search;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 of getCompoundDrawables is the left drawable, and the centring applies only when
        // there is one.
        Drawable left = getCompoundDrawables()[0];
        if (!isFocused() && TextUtils.isEmpty(getText()) && left != null) {
            CharSequence hint = getHint() == null ? "" : getHint();
            // This is the width of the icon, its padding and the hint text together.
            float content = left.getIntrinsicWidth() + getCompoundDrawablePadding()
                    + getPaint().measureText(hint.toString());
            canvas.save();
            // Shifting by half the free width centres that content: an inner width of 300 px with
            // 120 px of content moves it 90 px right.
            canvas.translate((getWidth() - getPaddingLeft() - getPaddingRight() - content) / 2, 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }
}
