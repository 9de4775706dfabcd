/*
 * Shows every download record known to the download manager: installed ones first, then finished
 * downloads, then active ones. A popup menu offers "install all" and batch delete. Batch delete
 * opens DeleteDownManagerActivity with the adapter's list. That screen posts a BaseEventMsg for
 * each record it deletes, and onEventMainThread removes the record from both the adapter and the
 * download manager. DownloadStatusChanged events rebuild the list through setData when the
 * RecyclerView is idle. Local broadcasts with two package actions rerun initData. EventBus is
 * registered in initView, the broadcast receiver in onCreate, and onDestroy releases both.
 */
package com.callevex.x6game.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.popupwindow.ActionItem;
import com.callevex.playgame.popupwindow.TitlePopup;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.DownManagerAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.event.DownloadStatusChanged;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.greendao.table.InstallAppManager;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownManagerActivity extends BaseActivity {
    private RecyclerView downList;
    private DownManagerAdapter downloadAdapter;
    private List<DownloadInfo> data;
    private DownloadManager downloadManager;
    private DBController dbController;
    private TopBarView mDownTopBar;
    private View mNoGameView;
    private TitlePopup titlePopup;
    private LocalBroadcastManager broadcastManager;
    /**
     * Receiver for the two local package actions. Each receipt reruns initData, which builds a new
     * adapter and reloads the list.
     */
    private BroadcastReceiver mItemViewListClickReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter itemFilter = new IntentFilter();
        // The receiver is registered with LocalBroadcastManager, so only intents sent through that
        // manager inside this process with one of these two actions reach it.
        itemFilter.addAction("android.intent.action.package.added");
        itemFilter.addAction("android.intent.action.package.remove");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, itemFilter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_down_manager;
    }

    @Override
    protected void initView() {
        downList = findViewById(R.id.down_recycler);
        downList.setLayoutManager(new LinearLayoutManager(this));
        mDownTopBar = findViewById(R.id.down_top_bar);
        mNoGameView = findViewById(R.id.no_game_view);
        // Paired with the unregister in onDestroy; events arriving after this call need downList
        // to exist, which the line above guarantees.
        EventBus.getDefault().register(this);
        initPopup();
    }

    @Override
    protected void initData() {
        // If the database controller cannot be created, the stack trace is printed and loading
        // continues without it.
        try {
            dbController = DBController.getInstance(PlayGameApplication.getContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        downloadAdapter = new DownManagerAdapter( this);
        downList.setAdapter(downloadAdapter);
        // setData uses both downloadManager and downloadAdapter, so it must run after both are
        // assigned.
        setData();
    }

    private void initPopup() {
            titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            titlePopup.setItemOnClickListener(onItemClick);
            // The order of addAction fixes the positions handled in onItemClick: 0 is install all,
            // 1 is batch delete.
            titlePopup.addAction(new ActionItem(this, "全部安装", 0));
            titlePopup.addAction(new ActionItem(this, "批量删除", 0));

    }

    private void setData() {
        // Clearing instead of replacing keeps the same list instance across reloads.
        if (data != null) {
            data.clear();
        } else {
            data = new ArrayList<>();
        }
        // The order of the three addAll calls is the display order. For example, 2 installed, 1
        // downloaded and 3 downloading records give 6 rows, with the installed ones at positions 0
        // and 1 and the downloading ones at 3 to 5.
        data.addAll(downloadManager.findAllInstallSucceed());
        data.addAll(downloadManager.findAllDownloaded());
        data.addAll(downloadManager.findAllDownloading());
        if (data.size() == 0) {
            downList.setVisibility(View.GONE);
            mNoGameView.setVisibility(View.VISIBLE);
        } else {
            downList.setVisibility(View.VISIBLE);
            mNoGameView.setVisibility(View.GONE);
        }
        downloadAdapter.setData(data);
    }

    /**
     * 判断某个包名应用是否安装
     */
    private void getInstalledAppList() {
        List<InstallAppBean> installList = InstallAppManager.getInstance(mActivity).queryIntallAppList(mActivity);
        if ( EmptyUtils.isNotEmpty(installList) && installList.size() > 0) {//说明有应用已安装
            iteratorList(installList);
            // Iterator.remove drops entries during traversal without a
            // ConcurrentModificationException.
            Iterator<InstallAppBean> it = installList.iterator();
            while (it.hasNext()) {
                InstallAppBean appBean = it.next();
                // A stored package for which isAvilible returns false is dropped from the local
                // list and deleted from the stored install table.
                if (!PlayUtil.getInstance(this).isAvilible(this, appBean.getPackageName())) {
                    it.remove();
                    InstallAppManager.getInstance(mActivity).deleteIntallWhereApp(appBean.getPackageName());
                }
            }
        }
    }

    private void iteratorList(List<InstallAppBean> installList) {
    }

    @Override
    protected void initEvent() {

        mDownTopBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDownTopBar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(v);
            }
        });
    }

    private void setAllStartData() {
        for (DownloadInfo downloadInfo : data) {
            // Each record in the current list is resumed; the adapter is then handed the same list
            // to redraw.
            downloadManager.resume(downloadInfo);
        }
        downloadAdapter.setData(data);
    }

    private void setAllStopData() {
        for (DownloadInfo downloadInfo : data) {
            downloadManager.pause(downloadInfo);
        }
        downloadAdapter.setData(data);
    }


    private void setAllInstallData() { //所有安装
      // Only finished downloads are installed, and each one starts its own installer activity, one
      // intent per file.
      List<DownloadInfo> downloadInfoList = downloadManager.findAllDownloaded();
      for (DownloadInfo downloadInfo: downloadInfoList) {
          String path = downloadInfo.getPath();
          installApp(path);
      }

    }

    private void setAllDeleteData() {
        for (DownloadInfo downloadInfo : data) {
            // Every record is removed from the download manager and the empty view is shown; data
            // and the adapter are left as they were.
            downloadManager.remove(downloadInfo);
        }
        downList.setVisibility(View.GONE);
        mNoGameView.setVisibility(View.VISIBLE);
    }


    private TitlePopup.OnItemOnClickListener onItemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            switch (position) {
                case 0:
                    setAllInstallData();// 全部安装
                    break;
                case 1:
                    // With no rows there is nothing to delete, so a toast replaces opening the
                    // delete screen.
                    if (downloadAdapter.getItemCount() == 0) {
                        ToastUtil.showShort(DownManagerActivity.this, "当前无数据删除！");
                    } else {
                        Bundle bundle = new Bundle();
                        // The cast requires the adapter's list and its DownloadInfo items to be
                        // Serializable. The delete screen reads its own copy from the intent,
                        // which is why removals come back as messages and are not shared.
                        bundle.putSerializable("datas", (Serializable) downloadAdapter.getData());
                        skipActivity(DeleteDownManagerActivity.class, bundle);
                    }
                    break;
            }
        }
    };



    private void installApp(String installPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = null;
        // Without an SD card a toast is shown and nothing is started; otherwise the record's
        // stored path is used unchanged.
        boolean sdCardExist = SDCardUtils.isSDCardEnable();
        if (sdCardExist) {
            path = installPath;
        } else {
            ToastUtil.show(this, "sdcard不存在,请插入sd内存卡");
            return;
        }
        File file =  new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri= FileProvider.getUriForFile(this, "com.callevex.x6game.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // The APK MIME type routes the view intent to the package installer.
        intent.setDataAndType(uri,"application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(Object event) {
        // A status change skipped because the list was scrolling or in layout is not replayed; the
        // rows refresh on the next qualifying event.
        if (event instanceof DownloadStatusChanged) {
            // setData runs only when the list is idle and not computing layout.
            if (downList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !downList.isComputingLayout()) {
                setData();
            }
        } else if (event instanceof BaseEventMsg) {
            BaseEventMsg msg = (BaseEventMsg) event;
            // Messages from the delete screen carry one DownloadInfo each.
            if (msg.getSendPage().equals("DeleteDownManagerActivity")) {
                if (msg.getReceivePage().equals("DownManagerActivity")) {
                    DownloadInfo downloadInfo = (DownloadInfo) msg.getData();
                    if (downloadInfo != null) {
                            downloadAdapter.remove(downloadInfo);
                            // The record is deleted from the download manager here, in addition to
                            // being removed from the adapter's rows.
                            downloadManager.remove(downloadInfo);
                            downloadAdapter.notifyDataSetChanged();
                            // When the last row is gone the empty view replaces the list.
                            if (downloadAdapter.getData() == null || downloadAdapter.getData().size() == 0) {
                                downList.setVisibility(View.GONE);
                                mNoGameView.setVisibility(View.VISIBLE);
                            }

                    }
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        // Both registrations are released before the base class tears down.
        EventBus.getDefault().unregister(this);
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroy();
    }
}
