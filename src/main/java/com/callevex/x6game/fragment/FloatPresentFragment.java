/*
 * Fetches the gift list for one app id from "Libao/getAppLibaoList" and shows it in a
 * pull-to-refresh list, switching between a loading view, a no-data view and the list. newInstance
 * stores the id in the arguments, onCreate reads it back, and onCreateView binds the views and
 * then starts the request, so the views exist before any visibility change. The network callback
 * flattens the response into mPresentList and sets msg, then posts a runnable to mHandler that
 * reads both to choose what to show. onDestroy drops any runnable still pending on that handler.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.FloatPresentAdapter;
import com.callevex.x6game.bean.FloatPresentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatPresentFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView mList;

    private FloatPresentAdapter mAdapter;

    private TopBarView mPresentTopBar;

    private View view;
    /**
     * Read from the arguments under the key "appId" and sent as the request parameter "appid"; it
     * is also copied into every bean built from the response.
     */
    private String appid;
    /**
     * Written by the network callback and read by the posted runnable; a non-empty value means the
     * runnable shows it as a toast instead of filling the list.
     */
    private String msg;

    /**
     * Created once in initData and appended to by each successful response; only a JSON parsing
     * failure clears it, so a second successful load adds to the rows of the first.
     */
    private List<FloatPresentBean> mPresentList;
    private View mNoDataView;
    private View mLoadImgView;

    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are the Bundle that newInstance builds, so both places must use the same
        // "appId" key; without arguments appid stays null.
        Bundle bundle = getArguments();
        if(bundle != null){
            appid = bundle.getString("appId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.float_present_frag, container, false);
        // Views must be bound before initData, because getPresentData changes their visibility at
        // once.
        initView();
        initData();
        initEvent();
        return view;
    }

    public static FloatPresentFragment newInstance(String appId){
        Bundle bundle = new Bundle();
        bundle.putString("appId", appId);
        FloatPresentFragment floatPresentFragment = new FloatPresentFragment();
        floatPresentFragment.setArguments(bundle);
        return floatPresentFragment;
    }

    private void initView(){
        mPresentTopBar = (TopBarView) view.findViewById(R.id.float_present_top_bar);
        mList = (PullToRefreshListView) view.findViewById(R.id.float_present_list);

        mNoDataView = view.findViewById(R.id.no_data_view);
        mNoDataView = view.findViewById(R.id.no_data_view);
        mLoadImgView = view.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) view.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) view.findViewById(R.id.load_img_btn);

    }

    private void initData() {
        mPresentList = new ArrayList<>();
        getPresentData(appid);
    }

    private void getPresentData(final String appid){
        // The loading view shows until one of the outcomes below replaces it with the list or the
        // no-data view.
        mLoadImgView.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        // Without a network no request is made and the no-data view is shown.
        if(NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", appid);

            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Libao/getAppLibaoList", maps, new BaseSubscriber<ResponseBody>(getActivity()){
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mNoDataView.setVisibility(View.VISIBLE);
                    mList.setVisibility(View.GONE);
                    mLoadImgView.setVisibility(View.GONE);
                }

                @Override
                public void onNext(ResponseBody o) {
                    // Reset so a message from an earlier response is not shown again for this one.
                    msg = null;
                    try {
                        String data = o.string();
                        JSONObject object = null;
                        try {
                            object = new JSONObject(data);
                            String status = object.getString("status");
                            // Only the string "true" leads to parsing; any other status takes its
                            // text from the "error" field as the message.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObject = object.getJSONObject("data");
                                JSONArray jsonDateArray = dataObject.getJSONArray("libaoList");
                                int jsonDateLenth = jsonDateArray.length();
                                // Each entry of libaoList holds a "gift" array, and every gift
                                // becomes its own bean, so two entries with 3 and 2 gifts give 5
                                // rows.
                                for(int i = 0; i < jsonDateLenth; i++){
                                    JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                    // Stays null when the entry has no icon, so the check further
                                    // down leaves the bean's image URL unset.
                                    String game_icon = null;
                                    if(GameUtils.hasValue(dataObj, "game_icon")) {
                                        game_icon = dataObj.getString("game_icon");
                                    }
                                    JSONArray jsonArray = dataObj.getJSONArray("gift");
                                    int jsonLenth = jsonArray.length();
                                    for(int j = 0; j < jsonLenth; j++){
                                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                                        FloatPresentBean bean = new FloatPresentBean();
                                        bean.setmAppId(appid);
                                        if(GameUtils.hasValue(jsonObject, "id")) {
                                            String id = jsonObject.getString("id");
                                            bean.setmId(id);
                                        }
                                        if(GameUtils.hasValue(jsonObject, "title")) {
                                            String title = jsonObject.getString("title");
                                            bean.setmName(title);
                                        }
                                        if(GameUtils.hasValue(jsonObject, "sybfb")) {
                                            String sybfb = jsonObject.getString("sybfb");

                                        }
                                        if(GameUtils.hasValue(jsonObject, "content")) {
                                            String content = jsonObject.getString("content");

                                        }
                                        if(GameUtils.hasValue(jsonObject, "total") && GameUtils.hasValue(jsonObject, "remain")){
                                            String remain = jsonObject.getString("remain");
                                            String total = jsonObject.getString("total");
                                            // Remain divided by total, with two decimals and
                                            // Locale.US so the separator is always a dot: remain
                                            // "25" and total "100" give "0.25".
                                            bean.setmPrecent(String.format(Locale.US, "%.2f",Double.valueOf(remain)/Double.valueOf(total)));
                                        }
                                        if(EmptyUtils.isNotEmpty(game_icon)) {
                                            bean.setmSmallUrl(game_icon);
                                        }
                                        mPresentList.add(bean);
                                    }

                                }

                            } else {
                                // A response without an "error" field throws here and ends in the
                                // JSONException branch below.
                                String error = object.getString("error");
                                msg = error;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parsing stops at the first bad field, so beans already added from
                            // this response are removed along with all others.
                            mPresentList.clear();
                            msg = "获取数据失败,请检查您的网络!";
                        }
                    } catch (IOException e) {
                        // A body that cannot be read leaves msg null and the list as it was, so
                        // the runnable shows whatever rows the list already holds.
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNoDataView.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);
                            // A message wins over data, so the list is made visible but gets no
                            // new adapter on error.
                            if(EmptyUtils.isNotEmpty(msg)){
                                ToastUtil.showLong(getActivity(), msg);
                            }else if(EmptyUtils.isNotEmpty(mPresentList) && mPresentList.size() > 0) {

                                // A new adapter is built on every successful load, on the whole
                                // accumulated list.
                                mAdapter = new FloatPresentAdapter(getActivity(), mPresentList);
                                mList.setAdapter(mAdapter);
                            }else{
                                // With no message and no rows, all three views end up hidden.
                                mNoDataView.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                                mList.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });
        }else{
            mNoDataView.setVisibility(View.VISIBLE);
            mLoadImgView.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
        }
    }

    private void initEvent(){
        // Both buttons are hidden, so the no-data and loading views appear without their actions.
        mNoDataBtn.setVisibility(View.GONE);
        mLoadImgBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        int i1 = view.getId();
        if (i1 == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Targets the Wi-Fi settings screen of the system Settings app directly by component
            // name.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If that component is not present on the device, the generic Wi-Fi settings
                // action is started instead.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

        } else if (i1 == R.id.load_img_btn) {
            // Repeats the whole load, which appends to mPresentList and does not replace it.
            getPresentData(appid);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable, so the posted view update never runs after
        // the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
