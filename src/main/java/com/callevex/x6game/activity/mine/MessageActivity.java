/*
 * A message screen that inflates the prompt-info layout and finds its pull-to-refresh list, top
 * bar and two empty-state views. Only the top bar's return button is wired, and it closes the
 * screen.
 */
package com.callevex.x6game.activity.mine;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.PromptInfoAdapter;
import com.callevex.x6game.base.BaseActivity;

public class MessageActivity extends BaseActivity {
    private PullToRefreshListView mPromptInfoList; //消息列表
    /**
     * Nothing in this class assigns this adapter or attaches it to mPromptInfoList.
     */
    private PromptInfoAdapter mAdapter;
    private TopBarView mTopBarView;
    private View mNoDataView;
    private View mNoInfoView;

    @Override
    public int getLayoutId() {
        return R.layout.prompt_info_frag;
    }

    @Override
    protected void initView() {
        mTopBarView = findViewById(R.id.prompt_info_top_bar);
        mPromptInfoList = findViewById(R.id.prompt_info_list);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoInfoView = findViewById(R.id.no_info_view);
    }



    @Override
    protected void initEvent() {
        mTopBarView.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


}
