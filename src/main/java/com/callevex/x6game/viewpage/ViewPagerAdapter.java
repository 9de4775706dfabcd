/*
 * Serves a fixed list of fragments to a ViewPager; the page count comes from the fragment list,
 * and each tab title from the array entry at the same index.
 */
package com.callevex.x6game.viewpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of fragments for a ViewPager joined to a TabLayout; page i shows titles[i].
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private String[] mTitles;
    private List<Fragment> mFragments;

    public ViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        // Both arguments are stored as given, with no copy. titles needs at least as many entries
        // as fragments, or getPageTitle throws for the extra pages.
        mTitles = titles;
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
