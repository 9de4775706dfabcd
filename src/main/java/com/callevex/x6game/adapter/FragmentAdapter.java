package com.callevex.x6game.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.callevex.x6game.viewpage.ViewPagerAdapter;

import java.util.List;

/**
 * Pages of fragments for the tabbed info screens: ViewPagerAdapter under the form these screens
 * call. The context is not needed for that.
 */
public class FragmentAdapter extends ViewPagerAdapter {

    public FragmentAdapter(FragmentManager fm, Context context, List<Fragment> fragments, String[] titles) {
        super(fm, titles, fragments);
    }
}
