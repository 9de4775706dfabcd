/*
 * Draws a drawable scaled and shifted behind a centred crop frame, shades the area around the
 * frame and lets a drag slide the picture. setDrawable and onSizeChanged both run layoutImage,
 * which sizes the frame, picks a scale and centres the picture, but only once the view has a size
 * and a drawable. onDraw, onTouchEvent and getCropImage share the scale and offsets, so the
 * cropped bitmap uses the same transform as the screen, shifted by the frame's corner. clamp keeps
 * the picture over the frame after each layout and drag.
 */
package com.callevex.playgame.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture under a crop frame of a set size in the middle of the view; dragging moves the
 * picture under the frame, and getCropImage returns what the frame covers.
 */
public class CropImageView extends View {
    /**
     * Translucent black for the four bands around the frame.
     */
    private final Paint mMaskPaint = new Paint();
    private final Paint mFramePaint = new Paint();
    private final Rect mCropRect = new Rect();
    private Drawable mDrawable;
    private int mCropWidth;
    private int mCropHeight;
    /**
     * mScale maps drawable pixels to view pixels; mOffsetX and mOffsetY are where the drawable's
     * top-left corner lands in the view.
     */
    private float mScale = 1;
    private float mOffsetX;
    private float mOffsetY;
    /**
     * Position of the previous touch event, so each move adds only the distance since then.
     */
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(0x99000000);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2);
    }

    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight) {
        mDrawable = drawable;
        mCropWidth = cropWidth;
        mCropHeight = cropHeight;
        // Returns early while the view has no size yet; onSizeChanged runs it again once it is
        // measured.
        layoutImage();
        invalidate();
    }

    /** The part of the picture inside the frame, at the frame's size. */
    public Bitmap getCropImage() {
        if (mDrawable == null) {
            return null;
        }
        // The bitmap takes the frame's size, which is the requested size cut down to the view's
        // size.
        Bitmap bitmap = Bitmap.createBitmap(mCropRect.width(), mCropRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Puts the frame's top-left at the bitmap origin: with offset 40 and frame left 100 the
        // picture shifts by -60, so what sits at view x 100 lands at bitmap x 0.
        canvas.translate(mOffsetX - mCropRect.left, mOffsetY - mCropRect.top);
        canvas.scale(mScale, mScale);
        mDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    private void layoutImage() {
        if (mDrawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int w = getWidth(), h = getHeight();
        // The frame is cut down to the view, so it is never larger than the view.
        int cw = Math.min(mCropWidth, w), ch = Math.min(mCropHeight, h);
        // Centres the frame; a 1080 wide view and 600 wide frame give left 240 and right 840.
        mCropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        // The floor of 1 keeps the divisions below finite for drawables that report no intrinsic
        // size.
        int dw = Math.max(1, mDrawable.getIntrinsicWidth()), dh = Math.max(1, mDrawable.getIntrinsicHeight());
        mDrawable.setBounds(0, 0, dw, dh);
        // cover is the smallest scale at which the picture reaches the frame's size both ways, fit
        // the one at which the whole picture fits the view; the larger wins. A 2000x1000 picture,
        // 1000x1500 view and 600x600 frame give cover 0.6, fit 0.5, scale 0.6, so the picture is
        // 1200x600.
        float cover = Math.max((float) cw / dw, (float) ch / dh);
        float fit = Math.min((float) w / dw, (float) h / dh);
        mScale = Math.max(cover, fit);
        // Centres the scaled picture; in that example the offset is (1000 - 1200) / 2 = -100.
        mOffsetX = (w - dw * mScale) / 2;
        mOffsetY = (h - dh * mScale) / 2;
        clamp();
    }

    /** Keeps the frame inside the picture. */
    private void clamp() {
        float width = mDrawable.getBounds().width() * mScale, height = mDrawable.getBounds().height() * mScale;
        // Keeps the offset between frame.right - width and frame.left; frame 240..840 with a 1200
        // wide picture allows -360..240.
        mOffsetX = Math.min(mCropRect.left, Math.max(mCropRect.right - width, mOffsetX));
        mOffsetY = Math.min(mCropRect.top, Math.max(mCropRect.bottom - height, mOffsetY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawable == null) {
            return false;
        }
        // Only DOWN and MOVE change state; every other action still returns true below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the move since the previous event, not since the gesture began.
                mOffsetX += event.getX() - mLastX;
                mOffsetY += event.getY() - mLastY;
                mLastX = event.getX();
                mLastY = event.getY();
                // Clamps before redrawing so the frame is not shown past the picture's edge.
                clamp();
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the MOVE events after the DOWN come here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawable == null) {
            return;
        }
        // save and restore keep the transform on the picture only; the mask and frame are drawn in
        // view coordinates.
        canvas.save();
        canvas.translate(mOffsetX, mOffsetY);
        canvas.scale(mScale, mScale);
        mDrawable.draw(canvas);
        canvas.restore();
        int w = getWidth(), h = getHeight();
        // Top and bottom bands span the full width; the side bands span only the frame's height,
        // so the bands do not overlap.
        canvas.drawRect(0, 0, w, mCropRect.top, mMaskPaint);
        canvas.drawRect(0, mCropRect.bottom, w, h, mMaskPaint);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mMaskPaint);
        canvas.drawRect(mCropRect.right, mCropRect.top, w, mCropRect.bottom, mMaskPaint);
        canvas.drawRect(mCropRect, mFramePaint);
    }
}
