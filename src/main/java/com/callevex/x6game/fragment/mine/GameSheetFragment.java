/*
 * Lists the games stored as installed in the InstallAppManager table, after dropping and deleting
 * any whose package PlayUtil no longer reports as available. initData builds the list and chooses
 * between the list and the no-game view. A local broadcast receiver registered in
 * onActivityCreated reruns initData for the package added and removed actions, and onDestroy
 * unregisters it. Pull refresh and load-more on the SmartRefreshLayout are turned off, and
 * initView must run before initEvent, which uses the layout it binds.
 */
package com.callevex.x6game.fragment.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.GameSheetAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.greendao.table.InstallAppManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GameSheetFragment extends BaseFragment implements View.OnClickListener {
    private ListView mList;
    private GameSheetAdapter mAdapter;
    private List<InstallAppBean> installAppList;
    private PlayUtil mPlayUtil;
    private InstallAppManager intallAppManager;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private View mNoGameView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * This is the Bundle key under which newInstance stores its argument.
     */
    public static final String ARGUMENT = "argument";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LocalBroadcastManager delivers only intents sent through it within this app, so the
        // receiver fires when app code sends these action strings locally, not on system package
        // broadcasts.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.package.added");
        intentFilter.addAction("android.intent.action.package.remove");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        //注册本地广播监听器
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.game_sheet_frag;
    }

    @Override
    protected void initEvent() {
        // mRefreshLayout is assigned in initView, so that method has to have run before this one.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadmore(false);
    }

    @Override
    protected void initView() {
        mList = (ListView) rootView.findViewById(R.id.game_sheet_list);
        mNoGameView = rootView.findViewById(R.id.no_game_view);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        // The empty list assigned here is replaced at once by the query result; the EmptyUtils
        // checks below decide what is shown.
        installAppList = new ArrayList<>();
        mPlayUtil = PlayUtil.getInstance(getActivity());
        intallAppManager = InstallAppManager.getInstance(getActivity());
        installAppList = intallAppManager.queryIntallAppList(getActivity());
        if (EmptyUtils.isNotEmpty(installAppList)) {
            // Pruning runs before the adapter is built, so packages that are no longer available
            // never reach the list.
            iteratorList(installAppList);
        }
        if (EmptyUtils.isNotEmpty(installAppList) && installAppList.size() > 0) {
            mList.setVisibility(View.VISIBLE);
            mNoGameView.setVisibility(View.GONE);
            mAdapter = new GameSheetAdapter(getActivity(), installAppList);
            mList.setAdapter(mAdapter);
        } else {
            mNoGameView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
    }

    /**
     * Removes entries through the iterator, which lets items be dropped mid-iteration without a
     * ConcurrentModificationException. It also deletes each dropped package's row, keeping the
     * table in step with the pruned list.
     */
    private void iteratorList(List<InstallAppBean> installList) {
        Iterator<InstallAppBean> iterator = installList.iterator();
        InstallAppBean bean;
        while (iterator.hasNext()) {
            //得到集合中的值赋给bean用于比较
            bean = iterator.next();
            boolean avilible = mPlayUtil.isAvilible(getActivity(), bean.getPackageName());
            if (!avilible) {
                //从集合和数据库中删掉已卸载的应用
                iterator.remove();
                intallAppManager.deleteIntallWhereApp(bean.getPackageName());
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * The argument is only stored in the Bundle; none of the methods here read it back.
     */
    public static GameSheetFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        GameSheetFragment gameFragment = new GameSheetFragment();
        gameFragment.setArguments(bundle);
        return gameFragment;
    }

    @Override
    public void onDestroy() {
        //注销广播
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroy();
    }
}
