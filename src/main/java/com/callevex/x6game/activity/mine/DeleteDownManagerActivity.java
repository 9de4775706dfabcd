/*
 * Lists the download records passed in under the intent extra "datas", lets the user delete the
 * ones whose isBatchDelete() is set, and tells DownManagerActivity about each deletion. The
 * selected count arrives over EventBus as a BaseEventMsg sent from "DelDownManagerAdapter". It is
 * stored in deleteCount and shown in the top bar title. The right top-bar action removes the
 * flagged rows from the adapter. It posts one BaseEventMsg per removed record, and
 * DownManagerActivity uses that message to delete the record itself. EventBus registration happens
 * in initData and is released in onDestroy.
 */
package com.callevex.x6game.activity.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.DelDownManagerAdapter;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.eventmsg.BaseEventMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeleteDownManagerActivity extends BaseActivity {
    private RecyclerView downList;
    private DelDownManagerAdapter adapter;
    private List<DownloadInfo> data = new ArrayList<>();
    private TopBarView mDownTopBar;
    private View mNoGameView;
    /**
     * Last selection count received over EventBus. While it is 0 the delete action only shows a
     * toast, and after a delete it is reset to 0.
     */
    private int deleteCount = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_delete_down_manager;
    }

    @Override
    protected void initView() {
        downList = findViewById(R.id.down_recycler);
        downList.setLayoutManager(new LinearLayoutManager(this));
        mDownTopBar = findViewById(R.id.del_down_top_bar);
        mNoGameView = findViewById(R.id.no_game_view);
    }

    @Override
    protected void initData() {
        data.clear();
        // Precondition: the starting intent must carry "datas", because ArrayList.addAll throws
        // NullPointerException on a null collection.
        List<DownloadInfo> infos = (List<DownloadInfo>) getIntent().getSerializableExtra("datas");
        data.addAll(infos);
        // Registered here so the adapter's count messages reach onEventMainThread; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        adapter = new DelDownManagerAdapter(this);
        downList.setAdapter(adapter);
        setData();
    }

    private void setData() {
        // An empty list hides the RecyclerView and shows the no-game view, but the adapter is
        // still given the list.
        if (data == null || data.size() == 0) {
            downList.setVisibility(View.GONE);
            mNoGameView.setVisibility(View.VISIBLE);
        } else {
            downList.setVisibility(View.VISIBLE);
            mNoGameView.setVisibility(View.GONE);
        }
        adapter.setData(data);
    }

    @Override
    protected void initEvent() {
        mDownTopBar.setLeftImgViewListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownTopBar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteCount == 0) {
                    ToastUtil.showShort(DeleteDownManagerActivity.this, "请选择需要删除的内容!");
                }else {
                    // The loop walks a separate copy of the adapter's rows, so adapter.remove
                    // inside the loop cannot change the sequence being iterated.
                    List<DownloadInfo> result = new CopyOnWriteArrayList<>();
                    result.addAll(adapter.getData());
                    for(DownloadInfo downloadInfo : result) {
                        if (downloadInfo.isBatchDelete()) {
                            // For each flagged row, the row is dropped here and a message is
                            // posted. DownManagerActivity's handler then removes the record from
                            // the download manager.
                            adapter.remove(downloadInfo);
                            BaseEventMsg baseEventMsg = new BaseEventMsg();
                            baseEventMsg.setData(downloadInfo);
                            baseEventMsg.setSendPage("DeleteDownManagerActivity");
                            baseEventMsg.setReceivePage("DownManagerActivity");
                            EventBus.getDefault().post(baseEventMsg);
                        }
                    }
                    // One refresh after all removals, not one per row.
                    adapter.notifyDataSetChanged();
                    deleteCount = 0;
                    mDownTopBar.setTitle("已选择(0)");
                    // If unflagged rows remain, the list stays visible; only a fully emptied
                    // adapter switches to the empty view.
                    if (adapter.getItemCount() == 0) {
                        downList.setVisibility(View.GONE);
                        mNoGameView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Subscribe
    public void onEventMainThread(Object event) {
        if (event instanceof BaseEventMsg) {
            BaseEventMsg msg = (BaseEventMsg)event;
            // Only messages from the adapter addressed to this screen are handled. Their payload
            // must be an Integer, because it is cast to int; for example a payload of 3 gives the
            // title "已选择(3)".
            if (msg.getSendPage().equals("DelDownManagerAdapter")) {
                if (msg.getReceivePage().equals("DeleteDownManagerActivity")) {
                    deleteCount = (int) msg.getData();
                    mDownTopBar.setTitle("已选择("+ deleteCount +")");
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
