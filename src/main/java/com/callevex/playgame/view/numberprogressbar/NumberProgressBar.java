/*
 * Draws a 0–100 bar as a filled segment, then the percentage text, then the unfilled rest.
 * setProgress clamps the value and requests a redraw. onMeasure sets the height to one and a half
 * times the text size. onDraw splits the width so that the text moves along with the end of the
 * filled part.
 */
package com.callevex.playgame.view.numberprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar from 0 to 100 with the percentage written after the filled part.
 */
public class NumberProgressBar extends View {
    private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReachedPaint.setColor(Color.parseColor("#FF6A00"));
        mUnreachedPaint.setColor(Color.parseColor("#DDDDDD"));
        mTextPaint.setColor(Color.parseColor("#FF6A00"));
        mTextPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range values draw as 0 or 100, so 130 shows 100%.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height follows the text size. At 10sp and scaledDensity 3 the text is 30px, giving a
        // 45px height, unless the spec forces another size.
        int height = (int) (mTextPaint.getTextSize() * 1.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = mProgress + "%";
        float textWidth = mTextPaint.measureText(text);
        float gap = textWidth / 4;
        // This is the width left for the two bars after the text and a gap of a quarter text width
        // on each side. For a width of 300 and text 40 wide, the gaps are 10 and barWidth is 240.
        // At 50% the fill ends at 120, the text starts at 130 and the grey part starts at 180.
        float barWidth = getWidth() - textWidth - 2 * gap;
        float reached = barWidth * mProgress / 100f;
        float mid = getHeight() / 2f;
        // The bars are a quarter of the view height thick and centred vertically.
        float half = getHeight() / 8f;
        canvas.drawRect(0, mid - half, reached, mid + half, mReachedPaint);
        // Subtracting half of descent plus ascent centres the glyphs vertically on mid.
        canvas.drawText(text, reached + gap, mid - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        canvas.drawRect(reached + textWidth + 2 * gap, mid - half, getWidth(), mid + half, mUnreachedPaint);
    }
}
