/*
 * Lets the user choose between two storage options, shown as two check boxes, so that exactly one
 * stays checked. Both boxes share a single change listener, and the return button closes the
 * screen.
 */
package com.callevex.x6game.activity.mine.setting;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;

/**
 * 存储路径
 *
 */

public class StorePathActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {


    private TopBarView mTopBarView;
    private CheckBox mInCheckBox, mOutCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_store_path;
    }

    @Override
    protected void initView() {
        mInCheckBox = (CheckBox) findViewById(R.id.in_check_box);
        mOutCheckBox = (CheckBox) findViewById(R.id.out_check_box);
        mTopBarView = (TopBarView) findViewById(R.id.store_path_top_bar);
    }

    @Override
    protected void initEvent() {
        mInCheckBox.setOnCheckedChangeListener(this);
        mOutCheckBox.setOnCheckedChangeListener(this);
        mTopBarView.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        buttonView.getId();
        switch (buttonView.getId()) {
            case R.id.in_check_box:
                if (isChecked) {
                    mInCheckBox.setChecked(true);
                    mOutCheckBox.setChecked(false);
                } else {
                    mOutCheckBox.setChecked(true);
                    mInCheckBox.setChecked(false);
                }
                break;
            case R.id.out_check_box:
                if (isChecked) {
                    mInCheckBox.setChecked(false);
                    mOutCheckBox.setChecked(true);
                } else {
                    mOutCheckBox.setChecked(false);
                    mInCheckBox.setChecked(true);
                }
                break;
        }
    }

}
