/*
 * A two-tab screen like the game list, with HotGamePreFragment and ClickPlayPreFragment paged in a
 * ViewPager under a TabLayout. The top bar's right button calls the selected fragment's action. On
 * API 17 and above, initTab uses reflection on TabLayout's private tab strip to give every tab
 * equal width and 20dp side margins.
 */
package com.callevex.x6game.activity.mine;

import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.fragment.mine.ClickPlayPreFragment;
import com.callevex.x6game.fragment.mine.HotGamePreFragment;
import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyPresentActivity extends BaseActivity{
    private Fragment mHotGamePreFragment;
    private Fragment mClickPlayPreFrament;
    private TopBarView mMyPrensentTopbar;
    private TabLayout mTabLayout;
    /**
     * Order must match mFragments, since the right-button handler casts index 0 and index 1 to
     * specific fragment types.
     */
    private String[] mTitles = {"热门手游", "点击即玩"};
    private ViewPager mPager;
    private List<Fragment> mFragments;
    private ViewPagerAdapter mAdapter;
    private int tabId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_present;
    }

    @Override
    protected void initView() {
        mMyPrensentTopbar = findViewById(R.id.my_present_top_bar);
        mPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        mFragments = new ArrayList<>();
        mHotGamePreFragment = new HotGamePreFragment();
        mFragments.add(mHotGamePreFragment);

        mClickPlayPreFrament = new ClickPlayPreFragment();
        mFragments.add(mClickPlayPreFrament);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mPager.setAdapter(mAdapter);
        // The tabs are bound to the pager again, now that the adapter set on the line above
        // exists.
        mTabLayout.setupWithViewPager(mPager);
        try {
            // If reflection fails, the stack trace is printed and the default tab layout is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                initTab(mTabLayout);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initTab(TabLayout mTabLayout) throws NoSuchFieldException, IllegalAccessException {
        Class<?> tabLayoutClass = mTabLayout.getClass();
        // The field name must match the TabLayout implementation; a missing field throws
        // NoSuchFieldException, which initView catches.
        Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        tabStrip.setAccessible(true);
        LinearLayout ll_tab = (LinearLayout) tabStrip.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Zero width with weight 1 gives equal tabs. For example, a 360dp strip with two tabs
            // of 40dp margins each leaves 280dp, or 140dp per tab.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Start and end margin setters require API 17, hence the guard.
                params.setMarginStart(SizeUtils.dip2px(this, 20));
                params.setMarginEnd(SizeUtils.dip2px(this, 20));
            }
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


    @Override
    protected void initEvent() {
        mMyPrensentTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMyPrensentTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 triggers the hot-game fragment's action and 1 the click-play one; any
                // other position, such as -1 with nothing selected, does nothing.
                tabId = mTabLayout.getSelectedTabPosition();
                if (tabId == 0) {
                    HotGamePreFragment hotGamePreFragment = (HotGamePreFragment) mFragments.get(0);
                    hotGamePreFragment.onGamePreClick();
                } else if (tabId == 1) {
                    ClickPlayPreFragment clickPlayPreFragment = (ClickPlayPreFragment) mFragments.get(1);
                    clickPlayPreFragment.onPlayPreClick();
                }
            }
        });
    }


}
