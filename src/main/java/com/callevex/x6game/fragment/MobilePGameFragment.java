/*
 * Shows one user's game list as a horizontal row of cards fetched from the server. newInstance
 * puts a HotFragBean into the arguments and onCreate reads it back. onCreateView inflates the
 * layout, then runs initView, initData and initEvent in that order, because the other two use the
 * views that initView looks up. While the request runs, initData switches between three views
 * (loading, list, no-data), parses the reply into pBean on the subscriber callback and posts the
 * list binding through mHandler. The retry and Wi-Fi buttons both come back through onClick.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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

public class MobilePGameFragment extends Fragment implements View.OnClickListener {

    private View view ;
    private RecyclerView mRecyclerView ;
    private HotGameInfoAdapter mAdapter ;
    /**
     * Rows for the current load. initData replaces it with a fresh list on every call, so a retry
     * never keeps rows from an earlier reply.
     */
    private List<MobilePChildBean> pBean ;
    /**
     * Set only from the "hotFragBean" argument. initData calls getUserId on it, so the fragment
     * needs that argument, as newInstance provides.
     */
    private HotFragBean hotFragBean ;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments() ;
        if (bundle != null) {
            hotFragBean = bundle.getParcelable("hotFragBean") ;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.mobile_p_game_frag, container,false) ;
        initView() ;
        initData() ;
        initEvent() ;
        return view;
    }

    private String mUserId ;

    public static MobilePGameFragment newInstance(HotFragBean hotFragBean) {
        Bundle bundle = new Bundle() ;
        bundle.putParcelable("hotFragBean",hotFragBean);
        MobilePGameFragment mobilePGameFragment = new MobilePGameFragment() ;
        mobilePGameFragment.setArguments(bundle);
        return mobilePGameFragment ;
    }

    private View mNoDataView ;
    private View mLoadImgView ;
    private TextView mNoDataBtn ;
    private TextView mLoadImgBtn ;
    /**
     * Carries the list binding from the response callback to this handler's thread; onDestroy
     * clears whatever is still queued.
     */
    private Handler mHandler = new Handler() ;

    private void initView() {
        mRecyclerView = view.findViewById(R.id.recycler_img_view) ;
        mNoDataView = view.findViewById(R.id.no_data_view) ;
        mLoadImgView = view.findViewById(R.id.load_img_view) ;
        mNoDataBtn = view.findViewById(R.id.no_data_btn) ;
        mLoadImgBtn = view.findViewById(R.id.load_img_btn) ;
    }

    private void initData() {
        // Start in loading state, with the spinner shown and the list hidden, until onNext or
        // onError changes them.
        mLoadImgView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        pBean = new ArrayList<>() ;
        // Offline, no request is sent and the else branch goes straight to a toast and the no-data
        // view.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            // Fixed query: the first page of ten items with type "2", keyed by the argument's user
            // id.
            maps.put("userid", hotFragBean.getUserId());
            maps.put("page", "1");
            maps.put("page_num", "10");
            maps.put("type", "2");
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Index/MyGame", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mLoadImgView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String data = "";
                        try {
                            // If reading the body fails, data stays "" and new JSONObject("")
                            // below throws JSONException. Nothing is added, but the post below
                            // still runs.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Expected shape: {"status": ..., "data": [...]} on success, or
                        // an "error" object otherwise.
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // JSONObject.getString coerces a JSON boolean true to "true", so a boolean
                        // status and a string status both pass this check.
                        if (status.toString().equals("true")) {
                            JSONArray jsonDateArray = object.getJSONArray("data");
                            int jsonDateLenth = jsonDateArray.length() ;
                            // Each element becomes one MobilePChildBean. A key that fails
                            // GameUtils.hasValue leaves that setter uncalled instead of dropping
                            // the row.
                            for (int i = 0 ; i < jsonDateLenth ; i++) {
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                MobilePChildBean bean = new MobilePChildBean() ;
                                if (GameUtils.hasValue(dataObj,"id")) {
                                    dataObj.getString("id") ;
                                }
                                if (GameUtils.hasValue(dataObj,"name")) {
                                    String name = dataObj.getString("name") ;
                                    bean.setmTitle(name);
                                }
                                if (GameUtils.hasValue(dataObj,"icon")) {
                                    String icon = dataObj.getString("icon") ;
                                    bean.setmSmallImg(icon);
                                }
                                if (GameUtils.hasValue(dataObj,"description")) {
                                    String description = dataObj.getString("description") ;
                                    bean.setmContent(description);
                                }
                                if (GameUtils.hasValue(dataObj,"androidurl")) {
                                    String androidurl = dataObj.getString("androidurl") ;
                                    bean.setmUrl(androidurl);
                                }
                                pBean.add(bean) ;
                            }
                        } else {
                            // A status other than "true" shows the "error" object as JSON text in
                            // a toast. If that key is missing or not an object, the JSONException
                            // is caught and no toast appears.
                            JSONObject error = object.getJSONObject("error");
                            ToastUtil.showLong(getActivity(),error.toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached after every onNext, whether parsing succeeded or threw, so the
                    // loading view is always dismissed once a reply arrives.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only a non-empty list is bound. With zero rows, any adapter bound by
                            // an earlier load stays on the RecyclerView.
                            if (EmptyUtils.isNotEmpty(pBean) && pBean.size() > 0) {
                                // The layout manager is created only once. Later loads bind
                                // a new adapter to the new list.
                                if (mAdapter == null) {
                                    mAdapter = new HotGameInfoAdapter(getActivity(), pBean);
                                    mRecyclerView.setAdapter(mAdapter);
                                    // Vertical scrolling is switched off and the orientation is
                                    // horizontal, so the row scrolls only sideways.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    mRecyclerView.setLayoutManager(linearLayoutManager);
                                } else {
                                    mAdapter = new HotGameInfoAdapter(getActivity(), pBean);
                                    mRecyclerView.setAdapter(mAdapter);
                                }
                            }
                                // These run for every reply, empty or not. A successful reply with
                                // no rows therefore shows the list area rather than the no-data
                                // view.
                                mNoDataView.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } else {
            ToastUtil.showLong(getActivity(),"网络已断开，请检查您的网络!");
            mLoadImgView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        pBean = new ArrayList<>() ;
        MobilePChildBean bean = new MobilePChildBean() ;
        bean.setmTitle("one");
        bean.setmContent("onecontent");
        pBean.add(bean) ;
        MobilePChildBean bean1 = new MobilePChildBean() ;
        bean1.setmTitle("two");
        bean1.setmContent("twocontent");
        pBean.add(bean1) ;
        MobilePChildBean bean2 = new MobilePChildBean() ;
        bean2.setmTitle("third");
        bean2.setmContent("thirdcontent");
        pBean.add(bean2) ;
        mAdapter = new HotGameInfoAdapter(getActivity(), pBean);
        mRecyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initEvent() {
        // Both buttons route to onClick, which switches on the view id.
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    /**
     * no_data_btn opens the system Wi-Fi settings screen by explicit component name, or through
     * the Wi-Fi settings action when that component is missing. load_img_btn reruns initData.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_btn:
                Intent intent =  new Intent();
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                // initData builds a new pBean and, for a non-empty reply, a new adapter, so
                // nothing from the earlier attempt carries over.
                initData() ;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued binding Runnable so that it cannot touch this fragment's views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
