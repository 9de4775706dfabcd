package com.callevex.x6game.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.callevex.x6game.util.AppManager;

/**
 * Base of the app's screens: sets the layout, registers with AppManager, then runs
 * initView, initData and initEvent in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected BaseActivity mActivity;

    public abstract int getLayoutId();

    protected abstract void initView();

    protected void initData() {
    }

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mActivity = this;
        AppManager.getInstance().addActivity(this);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void skipActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void skipActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Opens the screen and, when isFinish is true, closes this one.
     */
    public void skipActivity(Class<?> cls, boolean isFinish) {
        skipActivity(cls);
        if (isFinish) {
            finish();
        }
    }
}
