/*
 * Draws five stars side by side. Each star is drawn first in the empty colour, then drawn again in
 * the full colour, clipped to the rated fraction of its width. setRating clamps the value to 0..5
 * and redraws. While the view is clickable, touches map the finger's x to a rating through
 * setRating. onDraw rebuilds the single shared star path for each slot with buildStar.
 */
package com.callevex.playgame.view.ratingstar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a rating from 0 to 5 in half-star steps. While clickable (the default) a touch
 * sets the rating; setClickable(false) makes it display only.
 */
public class RatingStarView extends View {
    private static final int STARS = 5;
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    /**
     * setRating keeps this within 0..5. Code can set any fraction, while touch only produces
     * halves.
     */
    private float mRating;

    public RatingStarView(Context context) {
        this(context, null);
    }

    public RatingStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEmptyPaint.setColor(Color.parseColor("#DDDDDD"));
        mFullPaint.setColor(Color.parseColor("#FFB400"));
        // Clickable by default, so onTouchEvent handles touches until the caller turns that off.
        setClickable(true);
    }

    public float getRating() {
        return mRating;
    }

    public void setRating(float rating) {
        mRating = Math.max(0, Math.min(STARS, rating));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20dp per star, for example 60px high and 300px wide at density 3.
        int star = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(star * STARS, widthMeasureSpec), resolveSize(star, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            // Returning false lets a display-only view pass the touch on to its parent.
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // Rounded up to the next half star, so a touch on a star's left half gives x.5.
            float stars = event.getX() / getWidth() * STARS;
            // For x = 130 in a width of 300, stars is 2.17. Doubled that is 4.33, which ceil
            // raises to 5, giving 2.5. x = 0 gives 0, and drags past either edge are clamped by
            // setRating.
            setRating((float) Math.ceil(stars * 2) / 2);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The star size is the smaller of a fifth of the width and the height, so the stars stay
        // square and any extra width stays blank on the right.
        float size = Math.min(getWidth() / (float) STARS, getHeight());
        for (int i = 0; i < STARS; i++) {
            buildStar(i * size, size);
            canvas.drawPath(mStar, mEmptyPaint);
            // The fraction of star i to fill. A rating of 2.5 gives 1, 1, 0.5, 0 and 0 across the
            // five stars.
            float fill = Math.max(0, Math.min(1, mRating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(i * size, 0, i * size + size * fill, size);
                canvas.drawPath(mStar, mFullPaint);
                canvas.restore();
            }
        }
    }

    /**
     * Rewrites mStar in place, so each star must be drawn before the next call.
     */
    private void buildStar(float left, float size) {
        mStar.reset();
        float cx = left + size / 2, cy = size / 2, outer = size * 0.45f, inner = outer * 0.4f;
        // Ten points alternate between the outer and inner radius, 36 degrees apart, starting
        // straight up at -90 degrees, which forms a five-pointed star. The outer radius is 0.45 of
        // the slot, so the points stay inside it.
        for (int p = 0; p < 10; p++) {
            double angle = Math.PI / 5 * p - Math.PI / 2;
            float r = p % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
            if (p == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }
}
