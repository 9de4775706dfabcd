/*
 * Draws a filled circle, then a water shape clipped to that circle, then centred text on top
 * without the clip. The water's top is one sine period at a height set by the percentage.
 * setCurrent clamps the percentage, stores the text and redraws. All geometry is recomputed in
 * onDraw from the current size.
 */
package com.callevex.playgame.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress view: water with a wavy top fills the circle up to the percentage, and a text is
 * written in the middle.
 */
public class WaveProgressView extends View {
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mWave = new Path();
    private final Path mClip = new Path();
    private int mCurrent;
    private String mText = "";

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint.setColor(Color.parseColor("#FFE0CC"));
        mWavePaint.setColor(Color.parseColor("#FF6A00"));
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setCurrent(int percent, String text) {
        mCurrent = Math.max(0, Math.min(100, percent));
        // The text is independent of the percentage, and the caller supplies both.
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = Math.min(w, h) / 2;
        mClip.reset();
        mClip.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        canvas.drawCircle(w / 2, h / 2, r, mCirclePaint);
        // The water line sits at the bottom of the circle at 0% and at its top at 100%. With h =
        // 200 and r = 100, 40% gives 100 + 100 - 80 = 120.
        float level = h / 2 + r - 2 * r * mCurrent / 100f;
        // The surface is flat when empty or full. Otherwise the wave swings by h/20, which is 10px
        // for h = 200.
        float amplitude = mCurrent == 0 || mCurrent == 100 ? 0 : h / 20;
        mWave.reset();
        mWave.moveTo(0, h);
        // Samples every 2px across the full width for one sine period, then closes the shape down
        // to the bottom corners. The circle clip trims everything outside the circle.
        for (float x = 0; x <= w; x += 2) {
            mWave.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / w));
        }
        mWave.lineTo(w, h);
        mWave.close();
        canvas.drawPath(mWave, mWavePaint);
        canvas.restore();
        // Drawn after restore, so the text is not clipped to the circle. Half of descent plus
        // ascent centres it vertically.
        canvas.drawText(mText, w / 2, h / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
    }
}
