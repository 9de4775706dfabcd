/*
 * Forwards each scroll change to a listener and detects the end of scrolling by polling. Every
 * change cancels and re-posts a delayed check. The check reports a stop only when it finds the
 * same scrollY it recorded on its previous run, STOP_DELAY later.
 */
package com.callevex.playgame.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener of each scroll step and, once the position has stayed the same
 * for a short while, that scrolling stopped.
 */
public class PlayScrollView extends ScrollView {
    private static final int STOP_DELAY = 100;
    private OnScrollListener mListener;

    /**
     * mLastY starts at -1, which no scroll position equals. After each reset, the first run
     * therefore only records the position and posts itself again, and the next run reports a stop
     * if nothing moved.
     */
    private final Runnable mStopCheck = new Runnable() {
        private int mLastY = -1;

        @Override
        public void run() {
            if (mLastY == getScrollY()) {
                mLastY = -1;
                if (mListener != null) {
                    mListener.onScrollStopped();
                }
            } else {
                mLastY = getScrollY();
                postDelayed(this, STOP_DELAY);
            }
        }
    };

    public PlayScrollView(Context context) {
        super(context);
    }

    public PlayScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
            mListener.onScrolling();
        }
        // Removing first keeps at most one check pending, so continued scrolling keeps pushing the
        // check back.
        removeCallbacks(mStopCheck);
        postDelayed(mStopCheck, STOP_DELAY);
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);

        void onScrollStopped();

        void onScrolling();
    }
}
