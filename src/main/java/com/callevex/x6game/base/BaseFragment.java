/*
 * Gives every fragment one fixed creation path: onAttach keeps the host as a BaseActivity, then
 * onCreateView inflates the subclass layout, binds the ButterKnife fields and runs the init hooks.
 * The navigation helpers hand their work to the host's skipActivity.
 */
package com.callevex.x6game.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base of the app's fragments: inflates the layout into rootView, then runs initView,
 * initData and initEvent in that order. Its host is a BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected BaseActivity mActivity;

    public abstract int getLayoutId();

    protected abstract void initView();

    protected void initData() {
    }

    protected abstract void initEvent();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is not a BaseActivity, and the
        // skipActivity helpers depend on this field.
        mActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Binding comes before initView so that the annotated fields are already set when the
        // hooks use them.
        ButterKnife.bind(this, rootView);
        initView();
        initData();
        initEvent();
        return rootView;
    }

    public void skipActivity(Class<?> cls) {
        mActivity.skipActivity(cls);
    }

    public void skipActivity(Class<?> cls, Bundle bundle) {
        mActivity.skipActivity(cls, bundle);
    }

    /**
     * Unlike the other two helpers, this one starts the Intent from the fragment itself rather
     * than through the host.
     */
    public void skipActivity(Intent intent) {
        startActivity(intent);
    }
}
