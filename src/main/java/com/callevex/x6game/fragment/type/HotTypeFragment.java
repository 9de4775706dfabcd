/*
 * Hosts two pages in a ViewPager tabbed by a TabLayout: HotMobileFragment under the first title
 * and PlayChartsFragment under the second. initView builds the pages and links them to the tabs,
 * then on API 17 and later reaches into the TabLayout's private tab strip by reflection to resize
 * each tab. The top bar's avatar either sends a logged-out user to login or posts a user-center
 * event, and its search action opens the search screen.
 */
package com.callevex.x6game.fragment.type;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.game.HotSearchActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 热门手游与点击即玩的标签页
 */

public class HotTypeFragment extends BaseFragment {
    /**
     * Filled by ButterKnife from the layout ids; initView and initEvent use these fields.
     */
    @BindView(R.id.hot_type_top_bar)
    TopBarView mTopBarView;

    @BindView(R.id.sliding_tabs)
    TabLayout mTabLayout;

    @BindView(R.id.viewpager)
    ViewPager mViewpager;


    private List<Fragment> mFragments;
    private ViewPagerAdapter mAdapter;
    /**
     * Titles in page order: index 0 belongs to mMobileFrag and index 1 to mPlayFrag, matching the
     * order they are added to mFragments.
     */
    private String[] mTitles = {"热门手游", "点击即玩"};

    private HotMobileFragment mMobileFrag;
    private PlayChartsFragment mPlayFrag;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_hot_type;
    }

    @Override
    protected void initView() {
        mTabLayout.setupWithViewPager(mViewpager);
        //设置tabLayout的模式
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        mFragments = new ArrayList<>();
        mMobileFrag = new HotMobileFragment();
        mFragments.add(mMobileFrag);
        mPlayFrag = new PlayChartsFragment();
        mFragments.add(mPlayFrag);

        //给ViewPager设置适配器
        mAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTitles, mFragments);
        mViewpager.setAdapter(mAdapter);
        //将TabLayout和ViewPager关联起来。
        mTabLayout.setupWithViewPager(mViewpager);
        try {
            // Both reflection failures are caught and only logged, which leaves the tabs with
            // their default layout.
            if(android.os.Build.VERSION.SDK_INT >= 17) {
                initTabCuror(mTabLayout);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    //修改指示器长度
    private void initTabCuror(TabLayout tablayout) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the exact runtime class, so this needs the view to be a
        // TabLayout that declares a field named mTabStrip. Otherwise NoSuchFieldException goes to
        // the catch in initView.
        Field tabStrip = tablayout.getClass().getDeclaredField("mTabStrip");//mTabStrip 是存放指示器的容器

        tabStrip.setAccessible(true);//设置允许私有变量访问

        LinearLayout ll_tab = (LinearLayout) tabStrip.get(tablayout);//得到mTabStrip 实例


        for (int i = 0; i < ll_tab.getChildCount(); i++){
            View child = ll_tab.getChildAt(i);
            child.setPadding(0,0,0,0);
            // Width 0 with weight 1 splits the strip evenly, so with two tabs each takes half the
            // width before the margins are applied.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,1);

            // setMarginStart and setMarginEnd exist from API 17 on, hence this check inside the
            // method as well as the one in initView.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                params.setMarginStart(SizeUtils.dip2px(getActivity(),20));//设置指示器的长度
                params.setMarginEnd(SizeUtils.dip2px(getActivity(),20));//设置指示器的长度
            }

            child.setLayoutParams(params);
            child.invalidate();

        }

    }

    @Override
    protected void initEvent() {
        mTopBarView.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //头像的点击事件
                String userId = (String) SPUtils.get(getActivity(), "userid", "");
                // The login state is read from the stored "userid"; a missing value defaults to
                // "", which counts as logged out.
                if (TextUtils.isEmpty(userId)) {
                    //未登录用户
                    ToastUtil.showLong(PlayGameApplication.getContext(), "请您先登录!");
                    skipActivity(LoginByTelOrThirdActivity.class);
                } else {
                    //已经登录用户
                    BaseEventMsg msg = new BaseEventMsg();
                    // Instead of opening a screen itself, it posts a TOP_USER_CENTER message on
                    // the default EventBus for its subscribers to act on.
                    msg.setMsgType(EventMsgType.TOP_USER_CENTER);
                    EventBus.getDefault().post(msg);
                }
            }
        });
        //搜索点击事件
        mTopBarView.setSearchMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipActivity(HotSearchActivity.class);
            }
        });
    }
}
