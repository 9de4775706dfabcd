/*
 * Converts dp values to pixels using the display density.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;

public class SizeUtils {

    private SizeUtils() {
    }

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5,
        // truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dp2px(Context context, int dpValue) {
        return dip2px(context, dpValue);
    }
}
