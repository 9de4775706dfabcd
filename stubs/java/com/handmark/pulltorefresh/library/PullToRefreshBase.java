// Stand-in for PullToRefreshBase of handmark's Android-PullToRefresh library (not served by any
// registry): wraps one scrolling view; pulling it past its start or end shows a loading row and
// calls the refresh listener until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullToRefresh() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullToLoad() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private float mDownY;
    /** While a pull is being dragged: the row it shows (header or footer), else null. */
    private TextView mPullRow;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = createRow(context);
        mFooter = createRow(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view is scrolled to its end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullRow = null;
                break;
            case MotionEvent.ACTION_MOVE:
                return mPullRow != null || startPull(event.getY());
        }
        return false;
    }

    /** Starts a pull once the finger has moved far enough towards an end the mode allows and the view is at. */
    private boolean startPull(float y) {
        float dy = y - mDownY;
        if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mMode.permitsPullToRefresh() && isReadyForPullStart()) {
            mPullRow = mHeader;
        } else if (dy < 0 && mMode.permitsPullToLoad() && isReadyForPullEnd()) {
            mPullRow = mFooter;
        }
        return mPullRow != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down reaches here when the list did not take it; keep the gesture so a pull can still start.
        if (event.getAction() == MotionEvent.ACTION_DOWN || (mPullRow == null && !startPull(event.getY()))) {
            return true;
        }
        boolean released = Math.abs(event.getY() - mDownY) >= mTriggerDistance;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mPullRow.setVisibility(VISIBLE);
                mPullRow.setText(released ? "松开刷新" : (mPullRow == mHeader ? "下拉刷新" : "上拉加载"));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (released && event.getAction() == MotionEvent.ACTION_UP) {
                    startRefresh(mPullRow == mHeader);
                } else {
                    mPullRow.setVisibility(GONE);
                }
                mPullRow = null;
                break;
        }
        return true;
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        TextView row = fromStart ? mHeader : mFooter;
        row.setVisibility(VISIBLE);
        row.setText("正在加载...");
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private static TextView createRow(Context context) {
        TextView row = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(Color.parseColor("#888888"));
        row.setVisibility(GONE);
        return row;
    }
}
