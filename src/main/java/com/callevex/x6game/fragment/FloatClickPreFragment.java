/*
 * Loads the current user's list of present/card entries from the "Ucenter/cardbox" endpoint and
 * shows it in a pull-to-refresh list. The view switches between four states: a loading view, a
 * no-network view, an empty-present view and the list. initView binds the views and registers the
 * fragment on the default EventBus. initData sends the request, and its subscriber fills mGameList
 * from the JSON and posts the UI update through mHandler. A reload happens on any String posted to
 * the bus and on the load button. The host activity must implement OnClickPlayListener to handle
 * the top bar's return action.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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
import com.callevex.x6game.adapter.HotGamePreAdapter;
import com.callevex.x6game.bean.HotPresentBean;
import com.callevex.x6game.util.UserInfoHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and the list's refresh gestures; pulling only loads the first page
 * again and never loads later pages.
 */
public class FloatClickPreFragment extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    /**
     * Bundle key that onCreate reads into mArgument.
     */
    public static final String ARGUMENT = "argument";
    /**
     * Replaced by a new list on every initData call and filled by onNext; each adapter built in
     * this class wraps whichever list is current at that moment.
     */
    private List<HotPresentBean> mGameList;
    private HotGamePreAdapter mAdapter;
    private PullToRefreshListView mList;
    /**
     * Host activity callback, set in onAttach by casting the context.
     */
    private OnClickPlayListener pListener;
    private View view;
    private String mArgument;
    /**
     * Bound to the Looper of the thread that creates the fragment; response handling posts its
     * view changes here, and onDestroy drops anything still pending.
     */
    private Handler mHandler = new Handler();
    private String mUserId;
    /**
     * Server error text from the last response; reset to null at the start of onNext, and when
     * non-empty it makes the UI step show a toast instead of installing a new adapter.
     */
    private String msg;
    private View mNoDataView;
    private TextView mNoDataBtn;
    private View mNoPresentView;
    private View mLoadImgView;
    private TextView mLoadImgBtn;
    private TopBarView mClickTopBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host activity does not implement OnClickPlayListener.
        pListener = (OnClickPlayListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments bundle, mArgument stays null.
            mArgument = getArguments().getString(ARGUMENT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.float_click_pre_frag, container, false);
        // initView must run first, because initData and initEvent use the views it looks up.
        initView();
        initData();
        initEvent();
        return view;
    }

    private void initView() {
        mList = (PullToRefreshListView) view.findViewById(R.id.hot_game_list);
        mNoDataView = view.findViewById(R.id.no_data_view);
        mLoadImgView = view.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) view.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) view.findViewById(R.id.load_img_btn);
        mNoPresentView = view.findViewById(R.id.no_present_view);
        mClickTopBar = (TopBarView) view.findViewById(R.id.float_click_top_bar);
        // EventBus throws if the same subscriber is registered twice, and onCreateView can run
        // again on the same fragment instance, so registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any String event on the default bus triggers a full reload; the payload itself is ignored.
     */
    @Subscribe
    public void onEvent(String msg) {
        initData();
    }

    private void initData() {
        mGameList = new ArrayList<>();
        mUserId = UserInfoHelper.getUserId(getActivity());
        // When offline, only the list and user id are reset: no request is sent and no view
        // visibility changes here.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(getContext());
        if (networkAvailable) {
            // While the request is pending, only the loading view is visible.
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.VISIBLE);
            Map<String, String> maps = new HashMap<>();
            // Always asks for page 1 with type 1; the user id comes from UserInfoHelper.
            maps.put("userid", mUserId);
            maps.put("page", "1");
            maps.put("type", "1");
            HttpRequestClient.getInstance(getActivity()).createBaseApi()
                    .post("Ucenter/cardbox", maps,
                            new BaseSubscriber<ResponseBody>(getActivity()) {
                                @Override
                                public void onError(ExceptionHandle.ResponseThrowable e) {
                                    mList.setVisibility(View.GONE);
                                    mLoadImgView.setVisibility(View.GONE);
                                    mNoDataView.setVisibility(View.VISIBLE);
                                    mNoPresentView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onNext(ResponseBody responseBody) {
                                    // Clearing the list and msg first keeps data from an earlier
                                    // response from showing again.
                                    mGameList.clear();
                                    msg = null;
                                    String dataResult = "";
                                    try {
                                        // On IOException, dataResult stays "". Parsing it then
                                        // throws JSONException, which is caught below, leaving msg
                                        // null and the list empty.
                                        dataResult = responseBody.string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(dataResult);
                                        String status = jsonObject.getString("status");
                                        // Only the exact status string "true" takes the success
                                        // branch.
                                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                            JSONObject dataObj = jsonObject.getJSONObject("data");
                                            JSONArray jsonDateArray = dataObj.getJSONArray("cardbox");
                                            int jsonDateLenth = jsonDateArray.length();
                                            // An empty cardbox array shows the empty-present view
                                            // and returns before any UI runnable is posted.
                                            if (jsonDateLenth == 0) {
                                                mList.setVisibility(View.GONE);
                                                mLoadImgView.setVisibility(View.GONE);
                                                mNoPresentView.setVisibility(View.VISIBLE);
                                                mNoDataView.setVisibility(View.GONE);
                                                return;
                                            }
                                            for (int i = 0; i < jsonDateLenth; i++) {
                                                JSONObject dataObject = jsonDateArray.getJSONObject(i);
                                                HotPresentBean bean = new HotPresentBean();
                                                // Each field is copied only when GameUtils.hasValue
                                                // accepts it for that key; keys that fail the check
                                                // leave the bean's setter uncalled.
                                                if (GameUtils.hasValue(dataObject, "code")) {
                                                    String code = dataObject.getString("code");
                                                    bean.setCode(code);
                                                }
                                                if (GameUtils.hasValue(dataObject, "code_id")) {
                                                    String code_id = dataObject.getString("code_id");
                                                    bean.setCodeId(code_id);
                                                }
                                                if (GameUtils.hasValue(dataObject, "code")) {
                                                    String code = dataObject.getString("code");
                                                    bean.setCode(code);
                                                }
                                                if (GameUtils.hasValue(dataObject, "content")) {
                                                    String content = dataObject.getString("content");
                                                    bean.setContent(content);
                                                }
                                                if (GameUtils.hasValue(dataObject, "game_icon")) {
                                                    String game_icon = dataObject.getString("game_icon");
                                                    bean.setGameIcon(game_icon);
                                                }
                                                if (GameUtils.hasValue(dataObject, "name")) {
                                                    String name = dataObject.getString("name");
                                                    bean.setName(name);
                                                }
                                                if (GameUtils.hasValue(dataObject, "remain")) {
                                                    String remain = dataObject.getString("remain");
                                                    bean.setRemain(remain);
                                                }
                                                if (GameUtils.hasValue(dataObject, "title")) {
                                                    String title = dataObject.getString("title");
                                                    bean.setTitle(title);
                                                }
                                                if (GameUtils.hasValue(dataObject, "update_time")) {
                                                    String update_time = dataObject.getString("update_time");
                                                    bean.setUpdateTime(update_time);
                                                }
                                                mGameList.add(bean);
                                            }
                                        } else {
                                            // For any other status, the "error" field becomes the
                                            // toast text. If that field is absent, getString
                                            // throws, msg stays null and no toast appears.
                                            String error = jsonObject.getString("error");
                                            msg = error;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The view update runs through mHandler after parsing,
                                    // whatever the parse outcome.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: if the status is "false" and error is "x",
                                            // msg is "x", so a toast shows and the adapter is not
                                            // replaced, leaving the list view with whatever
                                            // adapter it already had.
                                            if (EmptyUtils.isNotEmpty(msg)) {
                                                ToastUtil.showLong(getActivity(), msg);
                                            } else if (EmptyUtils.isNotEmpty(mGameList) && mGameList.size() > 0) {
                                                // A fresh adapter is created for every successful
                                                // load instead of notifying the old one.
                                                mAdapter = new HotGamePreAdapter(getActivity(), mGameList);
                                                mList.setAdapter(mAdapter);
                                            }
                                            // In every path through this runnable, the list ends
                                            // up visible and the other three views hidden.
                                            mList.setVisibility(View.VISIBLE);
                                            mLoadImgView.setVisibility(View.GONE);
                                            mNoDataView.setVisibility(View.GONE);
                                            mNoPresentView.setVisibility(View.GONE);

                                        }
                                    });
                                }
                            });
        }

    }

    /**
     * 添加点击事件
     */
    private void initEvent() {
        // Only the pull-from-end gesture is enabled; onPullUpToRefresh just ends the indicator.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mList.setOnRefreshListener(this);
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
        mClickTopBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top bar's return action is handed to the host activity.
                pListener.onBackClick();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending runnables keeps a late response from touching views after destroy;
        // unregistering pairs with the registration in initView.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The no-network view's button opens the Wi-Fi settings.
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings through an explicit component, or through the
            // generic Wi-Fi settings action on devices without that activity.
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(component);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Fallback when the explicit settings component does not exist on the device.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.load_img_btn) {
            // The load button retries the whole request.
            initData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Ends the refresh animation at once without fetching more data.
        mList.onRefreshComplete();
    }


    /**
     * Empties the shown list. It needs mGameList and mList, which exist only after onCreateView
     * has run; it creates an adapter only if no load has set one yet.
     */
    public void onGamePreClick() {
        mGameList.clear();
        if (mAdapter == null) {
            mAdapter = new HotGamePreAdapter(getActivity(), mGameList);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * 返回点击事件
     */
    public interface OnClickPlayListener {
        /**
         * Implemented by the host activity and called when the top bar's return view is clicked.
         */
        void onBackClick();
    }
}
