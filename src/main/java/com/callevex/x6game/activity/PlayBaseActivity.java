/*
 * Base activity that sets its window pixel format to RGBA_8888 and registers itself with
 * AppManager in onCreate. onKeyDown and onDestroy end up in Activity's default handling.
 */
package com.callevex.x6game.activity;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.callevex.x6game.util.AppManager;

public class PlayBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses get the pixel format and the AppManager registration by calling
        // super.onCreate first.
        super.onCreate(savedInstanceState);
        Window window=getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Whatever the key, the event falls through to Activity's default handling, so back still
        // behaves normally.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
