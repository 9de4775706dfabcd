/*
 * Shows one game's details in a ViewPager of three fragments, each built from the PlayFragBean
 * that arrives in the launching intent under "playBean". initView reads that bean into a static
 * field and an instance field, builds the fragments and tabs, and reshapes the tab views by
 * reflection. initData later reads the static bean for the top bar title, so it depends on
 * initView having run first. The top bar's menu opens the evaluation publishing screen or the
 * login screen. The back button and the first two tabs send local broadcasts.
 */
package com.callevex.x6game.activity.game;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.type.PubEvalActivity;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.fragment.game.H5DetailFragment;
import com.callevex.x6game.fragment.game.H5EvalFragment;
import com.callevex.x6game.fragment.game.H5PresentFragment;
import com.callevex.x6game.util.UserInfoHelper;
import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PlayGameDetailActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Tab titles in pager order; the title at index i labels the fragment at index i of
     * mFragments.
     */
    private String[] mTitles = {"详情", "评价", "礼包"};

    private List<Fragment> mFragments;
    private ViewPagerAdapter mAdapter;


    private TabLayout mTabLayout;
    /**
     * Static, so it is shared by every instance of this activity and overwritten each time
     * initView runs; initData reads this field rather than mPlayFragBean.
     */
    public static PlayFragBean playFragBean = null;
    private PlayFragBean mPlayFragBean;
    private ViewPager mPager;
    public H5DetailFragment mH5DetailFragment;
    public H5EvalFragment mH5EvalFragment;
    public H5PresentFragment mForumFrag;
    private String mUserId;
    private TopBarView mDetailTopbar;

    @Override
    public int getLayoutId() {
        return R.layout.play_game_detail_frag;
    }

    @Override
    protected void initView() {
        mDetailTopbar = (TopBarView) findViewById(R.id.play_game_detail_top_bar);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        //接收传递的参数
        playFragBean = (PlayFragBean) getIntent().getParcelableExtra("playBean");
        // Instance copy used by the menu click handler; it is null when the intent carried no
        // "playBean" extra, and in that case the handler finishes the activity.
        mPlayFragBean = playFragBean;
        mFragments = new ArrayList<>();
        //初始化Fragment
        mH5DetailFragment = H5DetailFragment.newInstance(playFragBean);
        mFragments.add(mH5DetailFragment);
        mH5EvalFragment = H5EvalFragment.newInstance(playFragBean);
        mFragments.add(mH5EvalFragment);
        mForumFrag = H5PresentFragment.newInstance(playFragBean);
        mFragments.add(mForumFrag);
        // Titles and fragments go to the adapter in the same order, so positions 0, 1 and 2 map to
        // the detail, evaluation and present fragments.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mPager.setAdapter(mAdapter);
        mTabLayout.addOnTabSelectedListener(this);
        //手动创建cursor
        try {
            // setMarginStart and setMarginEnd need API 17 (JELLY_BEAN_MR1); on older devices the
            // tabs keep their default layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                initTabCuror(mTabLayout);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动创建cursor
     */
    private void initTabCuror(TabLayout mTabLayout) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the class TabLayout itself, not its superclasses, for the
        // private mTabStrip field that holds the LinearLayout of tab views.
        Field field = mTabLayout.getClass().getDeclaredField("mTabStrip");
        field.setAccessible(true);
        LinearLayout ll_tab = (LinearLayout) field.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip equally: with three tabs, each gets a third
            // of the width, less the 20 dp margin on each side.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(SizeUtils.dip2px(mActivity, 20));
                params.setMarginEnd(SizeUtils.dip2px(mActivity, 20));
            }
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    protected void initData() {
        mUserId = UserInfoHelper.getUserId(mActivity);
        // Relies on initView having already set playFragBean from the intent.
        mDetailTopbar.setTitle(playFragBean.getMGameName());
    }

    @Override
    protected void initEvent() {
        //点击发布评论
        mDetailTopbar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user ID is read again on every click, so a login made after this activity
                // opened is picked up.
                mUserId = UserInfoHelper.getUserId(mActivity);
                if (EmptyUtils.isNotEmpty(mUserId)) {
                    if (null != mPlayFragBean) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("playBean", mPlayFragBean);
                        skipActivity(PubEvalActivity.class, bundle);
                    } else {
                        finish();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // The value -1 for pageType is handed to the login screen unchanged.
                    bundle.putInt("pageType", -1);
                    skipActivity(LoginByTelOrThirdActivity.class, bundle);
                    ToastUtil.show(mActivity, "请您先登录!");
                }
            }
        });

        //返回监听
        mDetailTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sent through LocalBroadcastManager before finish, so only receivers registered
                // in this app's process get it.
                Intent intent = new Intent("android.intent.action.change");
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Only positions 0 and 1 broadcast, each with its own action; selecting the third tab
        // sends nothing.
        if (position == 0) {
            Intent intent = new Intent("android.intent.action.changetabone");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        } else if (position == 1) {
            Intent intent = new Intent("android.intent.action.changetabtwo");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        }
    }

    /**
     * Neither unselecting nor reselecting a tab needs handling here.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
