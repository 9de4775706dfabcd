/*
 * Loads a user's games from "Index/MyGame" and shows them in a horizontal RecyclerView, switching
 * between a loading view, a no-data view and the list. newInstance puts a HotFragBean into the
 * arguments, onCreate reads it, and onCreateView binds the views, starts the load and wires both
 * buttons to onClick. The network callback parses into a local list, and a runnable posted to
 * mHandler copies it into pBean, which the adapter keeps, and then updates the adapter and views.
 * The retry button and the no-data button lead back to initData and to the Wi-Fi settings.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.HotGameInfoAdapter;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.MobilePChildBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5PGameFragment extends Fragment implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    private HotGameInfoAdapter mAdapter;
    /**
     * The same instance is handed to the adapter, so later loads must change its contents in place
     * rather than assign a new list.
     */
    private List<MobilePChildBean> pBean;

    private View view;
    /**
     * Supplies the user id for the request; it comes only from the arguments set by newInstance.
     */
    private HotFragBean hotFragBean;

    private View mNoDataView;
    private View mLoadImgView;

    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Created during field initialization, so runnables run on the looper of the thread that
     * constructed the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key "hotFragBean" must match the one newInstance writes.
        Bundle bundle = getArguments();
        if(bundle != null){
            hotFragBean = bundle.getParcelable("hotFragBean");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.h5_p_game_frag, container, false);
        // initView runs first because initData changes the visibility of the bound views
        // immediately.
        initView();
        initData();
        initEvent();
        return view;
    }

    public static H5PGameFragment newInstance(HotFragBean hotFragBean){
        Bundle bundle = new Bundle();
        bundle.putParcelable("hotFragBean", hotFragBean);
        H5PGameFragment h5PGameFragment = new H5PGameFragment();
        h5PGameFragment.setArguments(bundle);
        return h5PGameFragment;
    }

    private void initView(){
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_img_view);
        mNoDataView = view.findViewById(R.id.no_data_view);
        mLoadImgView = view.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) view.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) view.findViewById(R.id.load_img_btn);

    }

    private void initData() {
        // Loading view first; every outcome below replaces it with the list or the no-data view.
        mLoadImgView.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);

        // The list is created once and kept, because the adapter holds it; each load refills it.
        if (pBean == null) {
            pBean = new ArrayList<>();
        }
        if(NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            // The user id comes from the arguments, and the paging and type values are fixed, so
            // each call asks the server for the same request.
            maps.put("userid", hotFragBean.getUserId());
            maps.put("page", "1");
            maps.put("page_num", "10");
            maps.put("type", "1");

            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Index/MyGame", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mLoadImgView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onNext(ResponseBody o) {
                    // If the body cannot be read, data stays empty, the JSONObject constructor
                    // below throws, and the no-data view is shown.
                    String data = "";
                    try {
                        data = o.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Parsing fills this local list instead of pBean, so the adapter's list only
                    // changes inside the posted runnable.
                    final List<MobilePChildBean> loaded = new ArrayList<>();
                    JSONObject object = null;
                    try {
                        object = new JSONObject(data);
                        String status = object.getString("status");
                        // Any status other than "true" shows the error as a toast and leaves the
                        // local list empty, which later empties the shown list.
                        if (status.toString().equals("true")) {
                            JSONArray jsonDateArray = object.getJSONArray("data");
                            int jsonDateLenth = jsonDateArray.length();
                            for(int i = 0; i < jsonDateLenth; i++){
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                MobilePChildBean bean = new MobilePChildBean();
                                if(GameUtils.hasValue(dataObj, "id")) {
                                    String id = dataObj.getString("id");
                                }
                                if(GameUtils.hasValue(dataObj, "name")) {
                                    String name = dataObj.getString("name");
                                    bean.setmTitle(name);
                                }
                                if(GameUtils.hasValue(dataObj, "icon")) {
                                    String icon = dataObj.getString("icon");
                                    bean.setmSmallImg(icon);
                                }
                                if(GameUtils.hasValue(dataObj, "description")) {
                                    String description = dataObj.getString("description");
                                    bean.setmContent(description);
                                }
                                // Every field is optional; a missing key leaves that bean property
                                // at its default.
                                if(GameUtils.hasValue(dataObj, "androidurl")) {
                                    String androidurl = dataObj.getString("androidurl");
                                    bean.setmUrl(androidurl);
                                }
                                loaded.add(bean);
                            }
                        } else {
                            // The error must be a JSON object; a plain string here throws and
                            // takes the no-data path below.
                            JSONObject error = object.getJSONObject("error");
                            ToastUtil.showLong(getActivity(), error.toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On any parsing failure the list is left untouched and only the views
                        // change to show the no-data view.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mLoadImgView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }
                        });
                        // Returns so the refill runnable below is not posted with a partial or
                        // empty result.
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The contents are swapped in place, because the adapter already holds
                            // this list.
                            pBean.clear();
                            pBean.addAll(loaded);
                            // If the new result is empty but an adapter exists, it is notified so
                            // the old rows disappear; the non-empty case is notified further down.
                            if (mAdapter != null && pBean.isEmpty()) {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (EmptyUtils.isNotEmpty(pBean) && pBean.size() > 0) {
                                // On the first non-empty load the adapter and layout manager are
                                // created; later loads only notify the existing adapter.
                                if (mAdapter == null) {
                                    mAdapter = new HotGameInfoAdapter(getActivity(), pBean);
                                    mRecyclerView.setAdapter(mAdapter);
                                    // Vertical scrolling is turned off and the orientation set to
                                    // horizontal, so items scroll only sideways.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()){
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);

                                    mRecyclerView.setLayoutManager(linearLayoutManager);
                                } else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The list is made visible even when empty, so an error status leads
                            // to an empty list, not the no-data view.
                            mLoadImgView.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }else{
            // Without a network no request is sent; a toast explains it and the no-data view is
            // shown.
            ToastUtil.showLong(getActivity(), "网络已断开，请检查您的网络!");
            mLoadImgView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        pBean = new ArrayList<>();
        MobilePChildBean bean = new MobilePChildBean();
        bean.setmTitle("one");
        bean.setmContent("onecontent");
        pBean.add(bean);
        MobilePChildBean bean1 = new MobilePChildBean();
        bean1.setmTitle("two");
        bean1.setmContent("twocontent");
        pBean.add(bean1);
        MobilePChildBean bean2 = new MobilePChildBean();
        bean2.setmTitle("third");
        bean2.setmContent("thirdcontent");
        pBean.add(bean2);
        mAdapter = new HotGameInfoAdapter(getActivity(), pBean);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);

        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initEvent(){
        // Both buttons route to onClick, which tells them apart by view id.
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i1 = view.getId();
        if (i1 == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the Wi-Fi settings screen of the system Settings app by component name.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If the component is missing, the error is only logged and no screen opens.
                e.printStackTrace();
            }

        } else if (i1 == R.id.load_img_btn) {
            // The retry runs the whole load again and reuses pBean and the existing adapter.
            initData();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token clears every pending runnable, so no posted view update runs after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
