package com.callevex.playgame.rxjavaretrofit.util;

import android.os.Build;
import android.transition.Fade;
import android.view.Window;

public class TransitionView {

    private TransitionView() {
    }

    /**
     * The window fades in and out; before Lollipop there are no window transitions.
     */
    public static void Fade(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setEnterTransition(new Fade());
            window.setExitTransition(new Fade());
        }
    }
}
