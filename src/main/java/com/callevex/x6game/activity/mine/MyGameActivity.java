/*
 * A two-tab screen: a TabLayout bound to a ViewPager pages between HotGameFragment and
 * ClickPlayFragment. The top bar's right button calls the action of whichever fragment's tab is
 * selected. On API 17 and above, initTab reaches TabLayout's private tab strip through reflection
 * and makes every tab the same width with 20dp side margins.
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
import com.callevex.x6game.fragment.mine.ClickPlayFragment;
import com.callevex.x6game.fragment.mine.HotGameFragment;
import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyGameActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private Fragment mHotGameFragment;
    private Fragment mClickPlayFrament;
    private TopBarView mMyGameTopbar;
    private TabLayout mTabLayout;
    /**
     * Title order must match the order of fragments in mFragments. The right-button handler
     * assumes index 0 is HotGameFragment and index 1 is ClickPlayFragment.
     */
    private String[] mTitles = {"热门手游", "点击即玩"};
    private ViewPager mPager;
    private List<Fragment> mFragments;
    private ViewPagerAdapter mAdapter;
    private int tabId;


    @Override
    public int getLayoutId() {
        return R.layout.activity_my_game;
    }

    @Override
    protected void initView() {
        mMyGameTopbar = findViewById(R.id.my_game_top_bar);
        mPager = findViewById(R.id.viewpager);
        mTabLayout = findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mPager);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title : mTitles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        // The three listener callbacks below have empty bodies, so selecting a tab triggers
        // nothing here.
        mTabLayout.setOnTabSelectedListener(this);
        mFragments = new ArrayList<>();
        mHotGameFragment = new HotGameFragment();
        mFragments.add(mHotGameFragment);

        mClickPlayFrament = new ClickPlayFragment();
        mFragments.add(mClickPlayFrament);

        // The adapter gets the same titles array and fragment list, so page i shows mTitles[i].
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mPager.setAdapter(mAdapter);
        try {
            // A reflection failure only prints a stack trace, and the tabs keep their default
            // layout.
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
        // The private field name "mTabStrip" must exist in the TabLayout class in use; otherwise
        // NoSuchFieldException is thrown to the caller, which catches it.
        Field tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        tabStrip.setAccessible(true);
        LinearLayout ll_tab = (LinearLayout) tabStrip.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip evenly after margins. For example, two tabs
            // in a 360dp strip, each with 40dp of margins, get (360 - 80) / 2 = 140dp each.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // setMarginStart and setMarginEnd exist only from API 17, hence the version check.
                params.setMarginStart(SizeUtils.dip2px(this, 20));
                params.setMarginEnd(SizeUtils.dip2px(this, 20));
            }
            child.setLayoutParams(params);
            child.invalidate();
        }
    }


    @Override
    protected void initEvent() {
        mMyGameTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMyGameTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected position picks the fragment. The casts rely on the fragment order
                // in mFragments, and any other position does nothing.
                tabId = mTabLayout.getSelectedTabPosition();
                if (tabId == 0) {
                    HotGameFragment hotGameFragment = (HotGameFragment) mFragments.get(0);
                    hotGameFragment.onHotGameClick();
                } else if (tabId == 1) {
                    ClickPlayFragment clickPlayFragment = (ClickPlayFragment) mFragments.get(1);
                    clickPlayFragment.onClickPlayClick();
                }

            }
        });
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
