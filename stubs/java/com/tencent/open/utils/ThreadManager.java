// Stand-in for the Tencent QQ SDK (com.tencent.open.utils.ThreadManager): the main-thread handler the
// share calls are posted to.
package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {

    public static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
