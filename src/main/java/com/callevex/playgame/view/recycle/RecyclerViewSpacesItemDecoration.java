/*
 * Gives every item of a RecyclerView the same fixed margins. It reads them on each layout from a
 * map the caller supplies, keyed by the four string constants below.
 */
package com.callevex.playgame.view.recycle;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Gives every item the spaces in pixels named by the keys top_decoration, bottom_decoration,
 * left_decoration and right_decoration; a missing key leaves that side at 0.
 */
public class RecyclerViewSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TOP_DECORATION = "top_decoration";
    private static final String BOTTOM_DECORATION = "bottom_decoration";
    private static final String LEFT_DECORATION = "left_decoration";
    private static final String RIGHT_DECORATION = "right_decoration";

    /**
     * Held by reference, so later changes to the caller's map apply on the next layout. A null map
     * fails on the first lookup.
     */
    private final HashMap<String, Integer> mSpaceValueMap;

    public RecyclerViewSpacesItemDecoration(HashMap<String, Integer> spaceValueMap) {
        this.mSpaceValueMap = spaceValueMap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applied to every item regardless of position, so neighbouring items add their bottom and
        // top spaces together. Values of 8 and 8 make a 16px gap.
        outRect.set(space(LEFT_DECORATION), space(TOP_DECORATION), space(RIGHT_DECORATION), space(BOTTOM_DECORATION));
    }

    /**
     * Unboxes the value, returning 0 for a missing key or a null value.
     */
    private int space(String key) {
        Integer value = mSpaceValueMap.get(key);
        return value == null ? 0 : value;
    }
}
