// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler): no Weibo client or server
// is reached. shareMessage comes straight back to the sharing activity, as the Weibo client would,
// with a result that doResultIntent hands to the callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    /** The extra of the returning intent: 0 shared, 1 cancelled, 2 failed. */
    public static final String EXTRA_RESULT = "weibo_share_result";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent back = new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_RESULT, 0);
        activity.startActivity(back);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        int result = intent == null ? 1 : intent.getIntExtra(EXTRA_RESULT, 1);
        if (result == 0) {
            callback.onWbShareSuccess();
        } else if (result == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
