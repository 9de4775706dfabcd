/*
 * Home screen that keeps four tab fragments in one container and switches them with hide and show,
 * so each fragment keeps its state once added. initView clears fragments that a restored state
 * left in main_frame, creates the four fragments and adds the tabs. initData shows the first tab
 * and relies on mFragments being filled by then. initEvent links tab selection to showTab and
 * registers for EventBus messages. The subscriber switches tabs, rebuilds the mine tab on logout,
 * and posts an account refresh on login or logout.
 */
package com.callevex.x6game;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.fragment.game.PlayFragment;
import com.callevex.x6game.fragment.mine.HomepageFragment;
import com.callevex.x6game.fragment.theme.HotFragment;
import com.callevex.x6game.fragment.type.HotTypeFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
/**
 * The launcher and home screen: a bottom tab bar over the four top-level tabs
 * (games, charts, topics, mine). It answers the app-wide messages that name no other receiver.
 */
public class MainActivity extends BaseActivity {

    private static final int TAB_HOME = 0;
    private static final int TAB_MINE = 3;

    private TabLayout mTabLayout;
    /** The four tabs in order: games, charts, topics, mine. */
    private final Fragment[] mFragments = new Fragment[4];
    private Fragment mCurrentFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        // After a restart, the fragment manager brings back the old tab fragments in main_frame.
        // They are removed so that only the fresh instances created below are shown, and no stale
        // ones stay hidden behind them.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            if (old != null && old.getId() == R.id.main_frame) {
                restored.remove(old);
            }
        }
        // This commit and the later ones are queued in order, and commitAllowingStateLoss does not
        // throw if the state was already saved.
        restored.commitAllowingStateLoss();
        mFragments[0] = new PlayFragment();
        mFragments[1] = new HotTypeFragment();
        mFragments[2] = new HotFragment();
        mFragments[3] = new HomepageFragment();
        mTabLayout = findViewById(R.id.main_tab);
        // The tab position is used directly as an index into mFragments, so the titles must match
        // the four fragments in order.
        for (String title : getResources().getStringArray(R.array.main_tab_titles)) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
    }

    @Override
    protected void initData() {
        showTab(TAB_HOME);
    }

    @Override
    protected void initEvent() {
        // Any tab selection, whether by touch or by selectTab, goes through showTab, and
        // reselecting a tab does nothing.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Paired with the unregister in onDestroy, so messages reach this activity for its whole
        // life.
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the current fragment and shows the target, adding it on first use. mCurrentFragment is
     * updated at once, even though the commit runs later.
     */
    private void showTab(int position) {
        Fragment fragment = mFragments[position];
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        // isAdded separates the first use, which needs add, from return visits, which only need
        // show.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_frame, fragment);
        }
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
    }

    /**
     * Selects through the TabLayout rather than calling showTab directly, so the tab bar and the
     * shown fragment stay in step.
     */
    private void selectTab(int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseEventMsg msg) {
        // Messages without a type are ignored, because a switch on a null enum would throw.
        if (msg.getMsgType() == null) {
            return;
        }
        switch (msg.getMsgType()) {
            case TOP_USER_CENTER:
                selectTab(TAB_MINE);
                break;
            case LOGIN_SUCCESS:
            case LOGOUT:
                // Both cases share the refresh post below, and only logout also rebuilds the mine
                // fragment.
                if (msg.getMsgType() == EventMsgType.LOGOUT) {
                    // 退出后我的页换成新的，显示未登录时的样子
                    Fragment mine = mFragments[TAB_MINE];
                    // The new fragment is not added here. It is not yet added, so showTab adds it
                    // the next time the mine tab is shown.
                    mFragments[TAB_MINE] = new HomepageFragment();
                    if (mine.isAdded()) {
                        getSupportFragmentManager().beginTransaction().remove(mine).commitAllowingStateLoss();
                    }
                    // If the mine tab was on screen, mCurrentFragment is cleared first so that
                    // showTab does not hide the removed fragment. The fresh fragment is then added
                    // in its place.
                    if (mCurrentFragment == mine) {
                        mCurrentFragment = null;
                        showTab(TAB_MINE);
                    }
                }
                // Posts a new message so that other subscribers reload account data. This
                // subscriber also receives it, and it falls to default here.
                BaseEventMsg refresh = new BaseEventMsg();
                refresh.setMsgType(EventMsgType.APP_ACCOUNT_REF_INFO);
                EventBus.getDefault().post(refresh);
                break;
            case H5_FLOAT_BACK_HOME:
                // Starts MainActivity again, then selects the games tab on this instance's tab
                // bar.
                startActivity(new Intent(this, MainActivity.class));
                selectTab(TAB_HOME);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no message is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
