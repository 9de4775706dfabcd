/*
 * Builds a horizontal row of cells from a list of FloatItem values. Each cell is a vertical stack
 * of a 32dp icon, with an optional count badge over its top-right corner, above a title. A click
 * on a cell reports its index and title to the listener passed in. With setCircleBg(true), draw
 * clips the whole row, children included, to a rounded rectangle whose corner radius is half its
 * height.
 */
package com.callevex.playgame.view.floatmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The row of float menu items (icon over title, with an optional red dot); a tap on an item reports
 * its position and title.
 */
public class FloatMenuView extends LinearLayout {
    /**
     * Reused across draws, so no Path is allocated per frame.
     */
    private final Path mClip = new Path();
    private boolean mCircleBg;

    /**
     * All cells are built once, and the list is read only here, so later changes to it are not
     * shown. An empty list gives a row with no cells.
     */
    public FloatMenuView(Context context, List<FloatItem> items, boolean drawRedPointNum, final OnMenuClickListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int icon = (int) (32 * density);
        for (int i = 0; i < items.size(); i++) {
            // Copied into finals so that each click listener keeps its own index.
            final int position = i;
            final FloatItem item = items.get(i);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setBackgroundColor(item.bgColor);
            int pad = (int) (6 * density);
            cell.setPadding(pad, pad, pad, pad);

            FrameLayout iconFrame = new FrameLayout(context);
            ImageView image = new ImageView(context);
            image.setImageBitmap(item.icon);
            iconFrame.addView(image, new FrameLayout.LayoutParams(icon, icon));
            // The badge appears only when the flag is on and the item has a dotNum. It is a 14dp
            // red oval laid over the icon's top-right corner.
            if (drawRedPointNum && item.dotNum != null) {
                TextView dot = new TextView(context);
                dot.setText(item.dotNum);
                dot.setTextSize(9);
                dot.setTextColor(Color.WHITE);
                dot.setGravity(Gravity.CENTER);
                GradientDrawable red = new GradientDrawable();
                red.setShape(GradientDrawable.OVAL);
                red.setColor(Color.RED);
                dot.setBackground(red);
                int size = (int) (14 * density);
                iconFrame.addView(dot, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
            }
            cell.addView(iconFrame);

            TextView title = new TextView(context);
            title.setText(item.title);
            title.setTextSize(12);
            // A title that matches its cell's colour would not be visible, so in that case it is
            // drawn white.
            title.setTextColor(item.titleColor == item.bgColor ? Color.WHITE : item.titleColor);
            cell.addView(title);

            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The title is read from the same FloatItem object when the click happens.
                        listener.onItemClick(position, item.title);
                    }
                }
            });
            addView(cell);
        }
    }

    /** With true the row is drawn with round ends. */
    public void setCircleBg(boolean circleBg) {
        mCircleBg = circleBg;
    }

    /**
     * Overrides draw rather than onDraw, so the clip covers the background and the children alike.
     * A 120x40 row, for example, gets ends with a 20px radius.
     */
    @Override
    public void draw(Canvas canvas) {
        if (!mCircleBg) {
            super.draw(canvas);
            return;
        }
        float radius = getHeight() / 2f;
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        // save and restore keep the clip from applying to whatever the parent draws next.
        canvas.save();
        canvas.clipPath(mClip);
        super.draw(canvas);
        canvas.restore();
    }

    public interface OnMenuClickListener {
        void onItemClick(int position, String title);

        void dismiss();
    }
}
