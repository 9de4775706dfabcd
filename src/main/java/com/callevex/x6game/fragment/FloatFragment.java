package com.callevex.x6game.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.callevex.x6game.R;

/**
 * Home view of the float panel: holds FloatAboveFragment, whose actions go to the host Activity
 * through FloatAboveFragment.OnFloatAboveListener.
 */
public class FloatFragment extends Fragment {

    /**
     * Like its sibling panels, the app id goes into the arguments, so it survives recreation.
     */
    public static FloatFragment newInstance(String appId) {
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        FloatFragment fragment = new FloatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.float_frag, container, false);
        // A restored child fragment is put back by the child FragmentManager itself.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.float_above_layout, new FloatAboveFragment()).commit();
        }
        return view;
    }
}
