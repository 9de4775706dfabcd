/*
 * Shows the agree_activity layout after tinting the status bar with the same color through both
 * StatusBarUtils and StatusBarCompat.
 */
package com.callevex.x6game.activity.account;

import android.graphics.Color;
import android.os.Bundle;

import com.callevex.playgame.rxjavaretrofit.util.StatusBarUtils;
import com.callevex.playgame.view.statusbar.StatusBarCompat;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.PlayBaseActivity;
import com.callevex.x6game.util.AppManager;

public class AgreeActivity extends PlayBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setWindowStatusBarColor(this, Color.parseColor("#b40c1f"));
        StatusBarCompat.compat(this,Color.parseColor("#b40c1f"));
        super.setContentView(R.layout.agree_activity);
        // PlayBaseActivity.onCreate already passed this instance to addActivity, so AppManager
        // receives it a second time here.
        AppManager.getInstance().addActivity(this);
    }
}
