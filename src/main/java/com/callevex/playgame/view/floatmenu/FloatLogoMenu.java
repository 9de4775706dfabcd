/*
 * Builds a floating logo beside a hidden row of menu items, both inside one horizontal
 * LinearLayout that is added straight to the activity's decor view. Builder collects the settings,
 * and showWithListener constructs the menu, which attaches it at once, so there is no separate
 * show step. A touch listener on the logo turns vertical drags into a translationY of the whole
 * container and turns a tap without a drag into performClick, whose click handler toggles the row.
 * Item clicks close the row before they reach the caller's listener, and destoryFloat detaches the
 * container.
 */
package com.callevex.playgame.view.floatmenu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A logo floating over the activity at its left (location 0) or right (1) edge; it can be dragged up
 * and down, and a tap opens or closes the row of menu items beside it.
 */
public class FloatLogoMenu {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    private final LinearLayout mContainer;
    private final FloatMenuView mMenu;
    /**
     * The caller's listener. It may be null, so every use of it is guarded.
     */
    private final FloatMenuView.OnMenuClickListener mListener;

    /**
     * Needs builder.activity to be set, because it is used without a null check for resources,
     * views and the decor view.
     */
    private FloatLogoMenu(Builder builder, FloatMenuView.OnMenuClickListener listener) {
        Activity activity = builder.activity;
        mListener = listener;
        mContainer = new LinearLayout(activity);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);

        // 48dp in pixels, for example 144 at density 3.0. It is used for both the width and the
        // height of the logo.
        int logoSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
        ImageView logo = new ImageView(activity);
        logo.setImageBitmap(builder.logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The wrapping listener closes the row before it forwards the item, so the caller gets
        // dismiss() and then onItemClick. Its own dismiss does nothing, because the shown
        // FloatMenuView code only calls onItemClick.
        mMenu = new FloatMenuView(activity, builder.floatItems, builder.drawRedPointNum,
                new FloatMenuView.OnMenuClickListener() {
                    @Override
                    public void onItemClick(int position, String title) {
                        closeMenu();
                        if (mListener != null) {
                            mListener.onItemClick(position, title);
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                });
        mMenu.setBackground(builder.bgDrawable);
        mMenu.setCircleBg(builder.circleMenuBg);
        // The row starts as GONE rather than INVISIBLE, so the container wraps only the logo until
        // the row is opened.
        mMenu.setVisibility(View.GONE);

        // Child order decides which side the row opens on. For RIGHT the row is added before the
        // logo, so it extends inward from the right edge. Any other location value, LEFT included,
        // puts the row after the logo.
        boolean right = builder.location == RIGHT;
        if (right) {
            mContainer.addView(mMenu);
        }
        mContainer.addView(logo, new LinearLayout.LayoutParams(logoSize, logoSize));
        if (!right) {
            mContainer.addView(mMenu);
        }

        // Returning true for every event keeps the whole gesture on this listener, so the platform
        // never raises a click by itself. The click is raised by hand on ACTION_UP.
        logo.setOnTouchListener(new View.OnTouchListener() {
            private float mDownY;
            private float mStartTranslation;
            private boolean mDragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownY = event.getRawY();
                        // Saved at press so that each move offsets from where the container sat
                        // then, not from its layout position.
                        mStartTranslation = mContainer.getTranslationY();
                        mDragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - mDownY;
                        // Once the finger passes the touch slop, the gesture stays a drag until
                        // the next ACTION_DOWN, even if the finger comes back. With a slop of
                        // 24px, a move to 30px and then back to 10px still drags.
                        if (Math.abs(dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            mDragged = true;
                        }
                        if (mDragged) {
                            // Only the Y translation changes, so the container keeps its left or
                            // right edge while it is dragged.
                            mContainer.setTranslationY(mStartTranslation + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A press that never passed the slop counts as a tap.
                        if (!mDragged) {
                            v.performClick();
                        }
                        break;
                }
                return true;
            }
        });
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through closeMenu, so the caller hears dismiss. Opening only shows
                // the row and notifies no one.
                if (mMenu.getVisibility() == View.VISIBLE) {
                    closeMenu();
                } else {
                    mMenu.setVisibility(View.VISIBLE);
                }
            }
        });

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | (right ? Gravity.RIGHT : Gravity.LEFT));
        // The container starts a third of the way down the screen, for example 640px on a display
        // 1920px high. Later drags move it by translation and leave this margin unchanged.
        params.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(mContainer, params);
    }

    /**
     * Hides the row and reports dismiss. It runs on a logo tap while the row is open and before
     * every item click is forwarded.
     */
    private void closeMenu() {
        mMenu.setVisibility(View.GONE);
        if (mListener != null) {
            mListener.dismiss();
        }
    }

    /**
     * Removes the container from whichever parent holds it. A second call finds no parent and does
     * nothing.
     */
    public void destoryFloat() {
        ViewGroup parent = (ViewGroup) mContainer.getParent();
        if (parent != null) {
            parent.removeView(mContainer);
        }
    }

    /**
     * Defaults are location LEFT, an empty item list and both flags false. The setters store what
     * they are given, and nothing is checked until showWithListener builds the menu.
     */
    public static class Builder {
        private Activity activity;
        private Bitmap logo;
        private boolean circleMenuBg;
        private Drawable bgDrawable;
        /**
         * setFloatItems replaces this list rather than merging into it. A null list given there
         * fails in FloatMenuView when it reads the size.
         */
        private List<FloatItem> floatItems = new ArrayList<>();
        private int location = LEFT;
        private boolean drawRedPointNum;

        public Builder withActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public Builder drawCicleMenuBg(boolean circleMenuBg) {
            this.circleMenuBg = circleMenuBg;
            return this;
        }

        public Builder setBgDrawable(Drawable bgDrawable) {
            this.bgDrawable = bgDrawable;
            return this;
        }

        public Builder setFloatItems(List<FloatItem> floatItems) {
            this.floatItems = floatItems;
            return this;
        }

        /**
         * Only RIGHT (1) is treated specially, and any other value behaves as LEFT.
         */
        public Builder defaultLocation(int location) {
            this.location = location;
            return this;
        }

        public Builder drawRedPointNum(boolean drawRedPointNum) {
            this.drawRedPointNum = drawRedPointNum;
            return this;
        }

        /**
         * Builds and attaches the menu immediately, so each call adds another container to the
         * decor view.
         */
        public FloatLogoMenu showWithListener(FloatMenuView.OnMenuClickListener listener) {
            return new FloatLogoMenu(this, listener);
        }
    }
}
