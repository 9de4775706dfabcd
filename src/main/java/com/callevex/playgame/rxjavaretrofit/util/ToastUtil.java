/*
 * All three public methods go through showToast, which picks its path from the calling thread's
 * looper. show and showShort both use the short duration.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts may be asked for from worker threads (third-party login callbacks), so they are shown
 * on the main thread.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    private static void showToast(final Context context, final String msg, final int duration) {
        // On the main thread the toast shows at once. A thread with no looper has a null myLooper
        // and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, duration).show();
        } else {
            // A Handler on the main looper runs the toast later on the main thread, and the
            // captured context stays referenced until then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, duration).show();
                }
            });
        }
    }
}
