/*
 * Shows a screen with three tabs (posts, replies and favourites), each backed by its own fragment
 * in a swipeable pager, under a top bar whose back control closes the screen. initView finds the
 * views and ties the TabLayout to the ViewPager. It then builds the fragment list in the same
 * order as mTitles and hands both to ViewPagerAdapter. On API 17 and later it finally reshapes the
 * tab views through reflection. initEvent only wires the back control.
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
import com.callevex.x6game.fragment.mine.CardFragment;
import com.callevex.x6game.fragment.mine.CollectFragment;
import com.callevex.x6game.fragment.mine.ReturnCardFragment;
import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyThemeActivity extends BaseActivity {
    private TopBarView mTopBarView;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private String[] mTitles = {"帖子", "回帖", "收藏"};//tab名的列表
    private ViewPagerAdapter mAdapter;
    private List<Fragment> mFragments;
    private Fragment mCardFragment, mRetrurnCardFragment, mCollectFragment;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_theme;
    }


    @Override
    protected void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.my_theme_top_bar);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // MODE_FIXED lays the tabs across the full width rather than letting them scroll, which is
        // what lets initTab share that width out equally.
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        // Titles and fragments are paired by index: position 0 is CardFragment, 1 is
        // ReturnCardFragment and 2 is CollectFragment, so adding a tab means adding to both
        // mTitles and this list in the same place.
        mFragments = new ArrayList<Fragment>();
        mCardFragment = new CardFragment();
        mFragments.add(mCardFragment);
        mRetrurnCardFragment = new ReturnCardFragment();
        mFragments.add(mRetrurnCardFragment);
        mCollectFragment = new CollectFragment();
        mFragments.add(mCollectFragment);
        mAdapter = new ViewPagerAdapter(this.getSupportFragmentManager(), mTitles, mFragments); //viewpager设置
        mPager.setAdapter(mAdapter);

        // The reflective tab styling is best effort: if the private field is missing or
        // unreadable, the exception is printed and the tabs keep their default layout.
        // setMarginStart and setMarginEnd exist only from JELLY_BEAN_MR1 (API 17), hence the
        // version check.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                initTab(mTabLayout);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads TabLayout's private mTabStrip, the LinearLayout holding one view per tab. Each tab
     * view gets zero padding, zero width with weight 1 and a 20dp start and end margin, converted
     * to pixels by SizeUtils.dip2px. With three tabs, each gets one third of the strip width left
     * after the six 20dp margins.
     */
    private void initTab(TabLayout mTabLayout) throws NoSuchFieldException, IllegalAccessException {
        Field tabStrip = mTabLayout.getClass().getDeclaredField("mTabStrip");
        tabStrip.setAccessible(true); // private --> true;
        LinearLayout ll_tab = (LinearLayout) tabStrip.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(SizeUtils.dip2px(this, 20));
                params.setMarginEnd(SizeUtils.dip2px(this, 20));
            }
            child.setLayoutParams(params);
            // Requests a redraw so the new padding and layout params take effect.
            child.invalidate();
        }
    }

    @Override
    protected void initEvent() {
        mTopBarView.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
