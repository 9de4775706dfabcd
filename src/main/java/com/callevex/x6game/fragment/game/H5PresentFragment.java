/*
 * Shows the gift packages of one app in a pull-to-refresh list. newInstance stores a PlayFragBean
 * in the arguments, onCreate reads it back, and initData takes its id as the app id and starts a
 * refresh. Each refresh posts that id to the gift-list endpoint. It turns every gift of every
 * returned game entry into one H5PresentBean, then builds a new adapter on the handler's thread.
 * Three views share the screen: the list, a network-failure view whose button opens Wi-Fi
 * settings, and an empty view shown when a successful reply holds no gifts.
 */
package com.callevex.x6game.fragment.game;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.H5PresentAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.H5PresentBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; initEvent registers it only on the network-failure button.
 */
public class H5PresentFragment extends BaseFragment implements View.OnClickListener {

    private ListView mH5PresentList;
    private View mNoDataView, mNoPresentView;
    private TextView mNoDataBtn;
    private String appId;
    private List<H5PresentBean> mPresentList;
    private H5PresentAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Built along with the fragment, so it posts to the looper of the thread that constructed it.
     * The response handler sends its view changes through it, and onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * The bean of this instance's arguments. initData needs it to be non-null.
     */
    public PlayFragBean playClickBean = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            playClickBean = bundle.getParcelable("playClickBean");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.h5_present_frag;
    }

    /**
     * Passes the bean through the arguments bundle under the key onCreate reads, so the bean is
     * still there when the framework recreates the fragment from its arguments.
     */
    public static H5PresentFragment newInstance(PlayFragBean playBean) {
        //下个界面用到的数据
        //还可以放其他的参数
        Bundle bundle = new Bundle();
        bundle.putParcelable("playClickBean", playBean);
        H5PresentFragment detailFragment = new H5PresentFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    protected void initView() {
        mH5PresentList = (ListView) rootView.findViewById(R.id.h5_present_list);
        mNoPresentView = rootView.findViewById(R.id.no_present_view);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);

        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        // A fresh list per initData; every later response clears and refills this same instance.
        mPresentList = new ArrayList<H5PresentBean>();
        appId = playClickBean.getMId();

        mRefreshLayout.autoRefresh();//刚进入的时候 自动刷新获取数据
        // Every refresh reloads the whole gift list for appId; there is no paging, which matches
        // load-more being turned off below.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getPresentData(appId);
                // Ends the refresh indicator after a fixed one-second delay, no matter when the
                // response arrives.
                refreshlayout.finishRefresh(1000);
            }
        });
        mRefreshLayout.setEnableLoadmore(false);//是否启用上拉加载功能

    }

    /**
     * Set back to 1 on each refresh; the request built below does not send it.
     */
    private int mPage = 1;
    /**
     * Error text of the latest reply, reset before parsing; the posted runnable reads it to choose
     * between a toast and the list.
     */
    private String msg;

    /**
     * All three content views are hidden first, so the area stays blank until a callback or the
     * offline branch shows one of them.
     */
    private void getPresentData(String appid) {
        mNoDataView.setVisibility(View.GONE);
        mH5PresentList.setVisibility(View.GONE);
        mNoPresentView.setVisibility(View.GONE);
        // Offline, no request is made and the network-failure view is shown at once.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", appid);
            HttpRequestClient.getInstance(getActivity())
                    .createBaseApi()
                    .post("Libao/getAppLibaoList", maps,
                            new BaseSubscriber<ResponseBody>(getActivity()) {
                                @Override
                                public void onError(ExceptionHandle.ResponseThrowable e) {
                                    // A failed request shows the network-failure view; the empty
                                    // view stays hidden from the reset at the start.
                                    mNoDataView.setVisibility(View.VISIBLE);
                                    mH5PresentList.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNext(ResponseBody responseBody) {
                                    try {
                                        String data = responseBody.string();
                                        // Cleared only once a reply arrives, so the old items stay
                                        // in the list while the request is pending.
                                        mPresentList.clear();
                                        msg = null;
                                        JSONObject object = new JSONObject(data);
                                        String status = object.getString("status");
                                        // Only the literal status "true" counts as success; any
                                        // other value makes the error text the message instead.
                                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                            JSONObject dataObject = object.getJSONObject("data");
                                            JSONArray jsonDateArray = dataObject.getJSONArray("libaoList");
                                            int jsonDateLenth = jsonDateArray.length();//data内的数据
                                            // Each libaoList entry is one game. Its icon, if
                                            // present, is copied onto every bean built from its
                                            // gift array, so the result is one flat list of gifts
                                            // across all games.
                                            for(int i = 0; i < jsonDateLenth; i++){
                                                String game_icon = null;
                                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                                if(GameUtils.hasValue(dataObj, "game_icon")){
                                                    game_icon = dataObj.getString("game_icon");
                                                }
                                                JSONArray jsonArray = dataObj.getJSONArray("gift");
                                                int jsonLenth = jsonArray.length();//礼包的组数
                                                for(int j = 0; j < jsonLenth; j++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                                                    H5PresentBean bean = new H5PresentBean();
                                                    if (EmptyUtils.isNotEmpty(appId)) {
                                                        bean.setmAppId(appId);
                                                    }
                                                    if(GameUtils.hasValue(jsonObject, "id")){
                                                        String id = jsonObject.getString("id");
                                                        bean.setmPresentId(id);
                                                    }
                                                    if(GameUtils.hasValue(jsonObject, "title")){
                                                        String title = jsonObject.getString("title");
                                                        bean.setmPresentName(title);
                                                    }
                                                    if(GameUtils.hasValue(jsonObject, "content")){
                                                        String content = jsonObject.getString("content");
                                                        bean.setmPresentContent("礼包内容:" + content);
                                                    }
                                                    // Remaining share as a whole percent. remain / total
                                                    // is rounded to two decimals with a US locale so the
                                                    // text parses back with a dot, then formatted with
                                                    // the 0% pattern. For remain 37 and total 120,
                                                    // 0.3083 becomes "0.31" and then "31%". The division
                                                    // is on doubles, so a total of 0 raises no
                                                    // ArithmeticException.
                                                    if(GameUtils.hasValue(jsonObject, "total") && GameUtils.hasValue(jsonObject, "remain")){
                                                        String remain = jsonObject.getString("remain");
                                                        String total = jsonObject.getString("total");
                                                        DecimalFormat df = new DecimalFormat("0%");// 格式化小数，不足的补0
                                                        bean.setmPresentNum("剩余:" + df.format(Double.valueOf(String.format(Locale.US, "%.2f", Double.valueOf(Double.valueOf(remain)/Double.valueOf(total))))));
                                                    }
                                                    if(EmptyUtils.isNotEmpty(game_icon)){
                                                        bean.setmPresentImg(game_icon);
                                                    }
                                                    mPresentList.add(bean);
                                                }
                                            }
                                        } else {
                                            String error = object.getString("error");
                                            msg = error;
                                        }

                                        // The post sits inside the try, so a read or JSON failure
                                        // skips it and leaves all three views hidden.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mNoDataView.setVisibility(View.GONE);
                                                mH5PresentList.setVisibility(View.VISIBLE);
                                                // An error message wins: it is shown as a toast, and
                                                // the list view stays visible with whatever adapter
                                                // it already had.
                                                if (EmptyUtils.isNotEmpty(msg)) {
                                                    ToastUtil.showLong(getActivity(), msg);
                                                } else if (EmptyUtils.isNotEmpty(mPresentList) && mPresentList.size() > 0) {
                                                    // getActivity() is null once the fragment is
                                                    // detached; in that case no adapter is set.
                                                    if (getActivity() != null) {
                                                        mAdapter = new H5PresentAdapter(getActivity(), mPresentList);
                                                        mH5PresentList.setAdapter(mAdapter);
                                                    }
                                                } else {
                                                    // A successful reply with no gifts shows the empty
                                                    // view.
                                                    mNoDataView.setVisibility(View.GONE);
                                                    mH5PresentList.setVisibility(View.GONE);
                                                    mNoPresentView.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        });
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mH5PresentList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Opens the Wi-Fi settings screen by its component name, and falls back to the generic
        // Wi-Fi settings action if no such activity exists.
        if (i == R.id.no_data_btn) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending view update so it cannot run against this fragment's views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);

    }
}
