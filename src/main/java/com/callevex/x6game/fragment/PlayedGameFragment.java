/*
 * Hosts two child fragments in R.id.game_view_pager and switches between them with a two-button
 * radio group; both children are built from the same HotFragBean argument. initView first looks
 * the children up by class-name tag, so after recreation the instances restored by the fragment
 * manager are reused. Otherwise it creates them, adding only the mobile one at once.
 * switchFragment hides the current child and adds or shows the chosen one, and mFragment tracks
 * which child is visible.
 */
package com.callevex.x6game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.callevex.x6game.R;
import com.callevex.x6game.bean.HotFragBean;

public class PlayedGameFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private View view ;
    private RadioGroup mRadioGroup ;
    private RadioButton mRadioButtonOne ;
    private RadioButton mRadioButtonTwo ;
    private String[] mTitles = {"热门手游","H5游戏"} ;
    private HotFragBean hotFragBean ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.played_game_frag, container, false) ;
        initView() ;
        initData() ;
        initEvent() ;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments() ;
        if (bundle != null) {
            hotFragBean = bundle.getParcelable("hotFragBean") ;
        }
    }

    public static PlayedGameFragment newInstance(HotFragBean hotFragBean) {
        Bundle bundle = new Bundle() ;
        bundle.putParcelable("hotFragBean",hotFragBean);
        PlayedGameFragment playedGameFragment = new PlayedGameFragment() ;
        playedGameFragment.setArguments(bundle);
        return playedGameFragment ;
    }

    /**
     * The child currently shown. switchFragment hides it before showing another, so it must be a
     * fragment that is already added.
     */
    private Fragment mFragment ;
    private Fragment mMobilePGameFrag ;
    private Fragment mH5PGameFrag ;

    private void initView() {
        mRadioGroup = view.findViewById(R.id.game_radio_group) ;
        mRadioButtonOne = view.findViewById(R.id.mobile_game_btn) ;
        mRadioButtonTwo = view.findViewById(R.id.h5_game_btn) ;
        mRadioGroup.setOnCheckedChangeListener(this);
        FragmentManager fragmentManager = getChildFragmentManager() ;
        mMobilePGameFrag = fragmentManager.findFragmentByTag(MobilePGameFragment.class.getName()) ;
        mH5PGameFrag = fragmentManager.findFragmentByTag(H5PGameFragment.class.getName()) ;
        if (mH5PGameFrag == null) {
            // Created but not added; switchFragment adds it the first time the H5 button is
            // checked.
            mH5PGameFrag = H5PGameFragment.newInstance(hotFragBean) ;
        }
        if (mMobilePGameFrag == null) {
            mMobilePGameFrag = MobilePGameFragment.newInstance(hotFragBean) ;
            fragmentManager.beginTransaction().add(R.id.game_view_pager, mMobilePGameFrag, MobilePGameFragment.class.getName()).commit();
        }
        // After recreation the H5 child may be the one left visible. Otherwise the mobile child,
        // just added or restored, counts as current.
        mFragment = (mH5PGameFrag.isAdded() && !mH5PGameFrag.isHidden()) ? mH5PGameFrag : mMobilePGameFrag ;
    }

    private void initData() {

    }

    private void initEvent() {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.h5_game_btn:
                // Both buttons are set explicitly so that the checked pair matches the child being
                // shown.
                mRadioButtonOne.setChecked(false);
                mRadioButtonTwo.setChecked(true);
                switchFragment(mH5PGameFrag);
                break;
            case R.id.mobile_game_btn:
                mRadioButtonOne.setChecked(true);
                mRadioButtonTwo.setChecked(false);
                switchFragment(mMobilePGameFrag);
                break;
        }
    }

    private void switchFragment(Fragment fragment) {
        // Choosing the child that is already shown does nothing, so the same fragment is never
        // hidden and shown in one transaction.
        if (mFragment != fragment) {
            // A child is added only once, with its class name as tag; that is the tag initView
            // uses to find it again after recreation.
            if (!fragment.isAdded()) {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(mFragment)
                        .add(R.id.game_view_pager,fragment,fragment.getClass().getName())
                        .commit() ;
            } else {
                getChildFragmentManager()
                        .beginTransaction()
                        .hide(mFragment)
                        .show(fragment)
                        .commit();
            }
            mFragment = fragment ;
        }
    }
}
