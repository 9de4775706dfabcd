// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout (not served by
// any registry): the pull-to-refresh container and its default header/footer creators. It wraps one
// content view; pulling the content down past its top starts a refresh, pulling it up past its end
// starts a load-more; the header or footer stays shown until finishRefresh/finishLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    protected static DefaultRefreshHeaderCreater sHeaderCreater;
    protected static DefaultRefreshFooterCreater sFooterCreater;

    private final View mHeader;
    private final View mFooter;
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private View mContent;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private boolean mRefreshing;
    private boolean mLoading;
    /** A refresh was started while no listener was set; it is delivered once one is. */
    private boolean mRefreshPending;
    private float mDownY;
    /** While a pull is dragged: +1 pulling down (refresh), -1 pulling up (load more), else 0. */
    private int mPull;

    /**
     * With no refresh listener set, this stub marks the refresh pending and delivers it to the
     * next listener set; the library instead ends a refresh that has no listener on its own after
     * a short delay.
     */
    private final Runnable mDeliverRefresh = new Runnable() {
        @Override
        public void run() {
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh(SmartRefreshLayout.this);
            } else {
                mRefreshPending = true;
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = sHeaderCreater != null ? sHeaderCreater.createRefreshHeader(context, this).getView()
                : new ClassicsHeader(context);
        mFooter = sFooterCreater != null ? sFooterCreater.createRefreshFooter(context, this).getView()
                : new ClassicsFooter(context);
        // This stub only shows and hides the header and footer, without the library's height
        // animation.
        mHeader.setVisibility(GONE);
        mFooter.setVisibility(GONE);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        sHeaderCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        sFooterCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        if (mRefreshPending && listener != null) {
            mRefreshPending = false;
            post(mDeliverRefresh);
        }
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
    }

    /** Starts a refresh as if pulled; the listener hears of it once the current work is done. */
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) {
            return false;
        }
        mRefreshing = true;
        mHeader.setVisibility(VISIBLE);
        post(mDeliverRefresh);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshing = false;
                mRefreshPending = false;
                mHeader.setVisibility(GONE);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                mFooter.setVisibility(GONE);
            }
        }, delayed);
        return this;
    }

    private void startLoadmore() {
        mLoading = true;
        mFooter.setVisibility(VISIBLE);
        if (mLoadmoreListener != null) {
            mLoadmoreListener.onLoadmore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return mPull != 0 || startPull(event.getY());
        }
        return false;
    }

    /** Starts a pull once the finger has moved far enough towards an end the content can't scroll past. */
    private boolean startPull(float y) {
        float dy = y - mDownY;
        if (mContent == null || mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        if (dy > 0 && mEnableRefresh && !canScroll(mContent, -1)) {
            mPull = 1;
        } else if (dy < 0 && mEnableLoadmore && !canScroll(mContent, 1)) {
            mPull = -1;
        }
        return mPull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down reaches here when no child took it; keep the gesture so a pull can still start.
        if (event.getAction() == MotionEvent.ACTION_DOWN || (mPull == 0 && !startPull(event.getY()))) {
            return true;
        }
        float moved = (event.getY() - mDownY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mContent.setTranslationY(mPull > 0 ? Math.max(0, moved) : Math.min(0, moved));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mContent.setTranslationY(0);
                if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(moved) >= mTriggerDistance) {
                    if (mPull > 0) {
                        autoRefresh();
                    } else {
                        startLoadmore();
                    }
                }
                mPull = 0;
                break;
        }
        return true;
    }

    /** Whether the view, or any view inside it, can still scroll that way (-1 up, 1 down). */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
