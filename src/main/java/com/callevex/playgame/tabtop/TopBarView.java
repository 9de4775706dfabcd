/*
 * Inflates top_bar_view into itself, keeps its six text views, and fills in the title and button
 * texts from the layout attributes. Each set...Listener method goes through show, which makes the
 * button visible even for a null listener, and nothing here hides a button again. A background set
 * by the layout or a style takes priority over the primary colour.
 */
package com.callevex.playgame.tabtop;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevex.playgame.R;

/**
 * Title bar of the screens: a centred title, return and left buttons on the left, search, menu and
 * right buttons on the right. A button shows only once the screen sets its listener.
 * Layout attributes (res-auto): topTitle, leftText (default "返回"), rightText (default "确定").
 */
public class TopBarView extends RelativeLayout {
    private TextView mReturnView;
    private TextView mLeftImgView;
    private TextView mTitleView;
    private TextView mRightView;
    private TextView mSearchView;
    private TextView mMenuView;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the inflated children to this layout, so the findViewById calls
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.top_bar_view, this, true);
        mReturnView = (TextView) findViewById(R.id.top_bar_return);
        mLeftImgView = (TextView) findViewById(R.id.top_bar_left_img);
        mTitleView = (TextView) findViewById(R.id.top_bar_title);
        mRightView = (TextView) findViewById(R.id.top_bar_right);
        mSearchView = (TextView) findViewById(R.id.top_bar_search);
        mMenuView = (TextView) findViewById(R.id.top_bar_menu);
        // The primary colour is applied only when no background was set by the layout or a style.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        // getString returns null when topTitle is absent, which leaves the title empty.
        mTitleView.setText(a.getString(R.styleable.TopBarView_topTitle));
        String leftText = a.getString(R.styleable.TopBarView_leftText);
        // Without the attribute, the text from the inflated layout stays.
        if (leftText != null) {
            mLeftImgView.setText(leftText);
        }
        String rightText = a.getString(R.styleable.TopBarView_rightText);
        if (rightText != null) {
            mRightView.setText(rightText);
        }
        // recycle returns the TypedArray to its pool, so it must not be read after this.
        a.recycle();
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setReturnViewListener(OnClickListener listener) {
        show(mReturnView, listener);
    }

    public void setLeftImgViewListener(OnClickListener listener) {
        show(mLeftImgView, listener);
    }

    public void setRightViewListener(OnClickListener listener) {
        show(mRightView, listener);
    }

    public void setSearchMenuListener(OnClickListener listener) {
        show(mSearchView, listener);
    }

    public void setMenuListener(OnClickListener listener) {
        show(mMenuView, listener);
    }

    private void show(View view, OnClickListener listener) {
        // Visibility is set before the listener, so a null listener still shows the view.
        view.setVisibility(VISIBLE);
        view.setOnClickListener(listener);
    }
}
