// Stand-in for the Umeng analytics SDK's com.umeng.commonsdk.UMConfigure (not served by any
// registry): initialising it does nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
