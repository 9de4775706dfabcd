/*
 * Shows entries fetched from the "Ucenter/cardbox" endpoint in a list, swapping a loading view, a
 * no-data view and an empty view by visibility. initData drives every load: it reads the stored
 * user id, posts a request for page 1, and parses the JSON reply into a local list inside the
 * subscriber's onNext. It then posts a Runnable through mHandler that copies that list into
 * mGameList and picks which view to show. Loads start from initData, from any String posted on the
 * default EventBus, and from the retry button. The EventBus registration made in initView is
 * released in onDestroy, which also drops any Runnable still queued on mHandler.
 */
package com.callevex.x6game.fragment.mine;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.adapter.HotGamePreAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotPresentBean;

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

public class HotGamePreFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private HotGamePreAdapter mAdapter;
    /**
     * Bound to the Looper of the thread that creates the fragment; every view update after a reply
     * goes through it, and onDestroy clears its queue so Runnables still pending at destruction
     * are dropped.
     */
    private Handler mHandler = new Handler();
    /**
     * Backing list given to the adapter; it is cleared and refilled in place rather than
     * reassigned, so the list the adapter was built with is the one that changes before
     * notifyDataSetChanged.
     */
    private List<HotPresentBean> mGameList;
    private PullToRefreshListView mList;
    private View mNoDataView;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    private String mUserId;
    /**
     * Server error text from the latest reply; set to null at the start of each onNext and, when
     * non-empty, shown as a toast instead of updating the list.
     */
    private String msg;
    /**
     * Shown when a reply parsed without error but held no entries; mNoDataView is used instead for
     * request or parse failures.
     */
    private View mNoPresentView;

    @Override
    public int getLayoutId() {
        return R.layout.hot_game_pre_frag;
    }

    @Override
    protected void initView() {
        mList = (PullToRefreshListView) rootView.findViewById(R.id.hot_game_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
        mNoPresentView = rootView.findViewById(R.id.no_present_view);
        // Subscribes this fragment to String events on the default bus; paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(String event) {
        initData();
    }

    @Override
    protected void initData() {
        // The list the adapter shows is emptied on every load, so entries from earlier loads are
        // not carried over into this one.
        if (mGameList == null) {
            mGameList = new ArrayList<>();
        } else {
            mGameList.clear();
        }
        // Reads the user id saved in preferences, defaulting to an empty string; an empty id sends
        // the user to the login screen instead of making a request.
        mUserId = (String) SPUtils.get(getActivity(), "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            // With no network available no request is sent and every view keeps the visibility it
            // already had.
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                mList.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.VISIBLE);
                // 网络连接成功发起网络请求
                Map<String, String> maps = new HashMap<>();
                maps.put("userid", mUserId);
                // 默认初始页数是1
                maps.put("page", "1");
                maps.put("type", "2");
                HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Ucenter/cardbox", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // Request failure leaves only mNoDataView visible, the same view used when
                        // a reply cannot be parsed.
                        mList.setVisibility(View.GONE);
                        mLoadImgView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoPresentView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Cleared first so an error text from an earlier reply is not shown again
                        // for this one.
                        msg = null;
                        // Parsing fills this local list, not mGameList; mGameList is only changed
                        // inside the posted Runnable.
                        final List<HotPresentBean> list = new ArrayList<>();
                        // A one-element array because the anonymous Runnable can only capture
                        // effectively final locals, yet the flag is set later in the catch block.
                        final boolean[] parseFailed = {false};
                        try {
                            String data = "";
                            try {
                                // An IOException here is only logged; parsing then goes on with
                                // whatever data holds.
                                data = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONObject object = new JSONObject(data);
                            // A missing "status" throws JSONException, which sets parseFailed;
                            // only the exact text "true" counts as success and any other value
                            // takes the error branch.
                            String status = object.getString("status");
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObject = object.getJSONObject("data");
                                // "cardbox" sits inside the "data" object; a missing key throws
                                // JSONException, which the outer catch logs and records.
                                JSONArray jsonDateArray = dataObject.getJSONArray("cardbox");
                                int jsonDateLenth = jsonDateArray.length();
                                for (int i = 0; i < jsonDateLenth; i++) {
                                    JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                    HotPresentBean bean = new HotPresentBean();
                                    // Each field is copied only when GameUtils.hasValue accepts
                                    // the key; otherwise that setter is simply not called for this
                                    // bean.
                                    if (GameUtils.hasValue(dataObj, "code")) {
                                        String code = dataObj.getString("code");
                                        bean.setCode(code);
                                    }
                                    if (GameUtils.hasValue(dataObj, "code_id")) {
                                        String code_id = dataObj.getString("code_id");
                                        bean.setCodeId(code_id);
                                    }
                                    if (GameUtils.hasValue(dataObj, "code")) {
                                        String  code = dataObj.getString("code");
                                        bean.setCode(code);
                                    }
                                    if (GameUtils.hasValue(dataObj, "content")) {
                                        String content = dataObj.getString("content");
                                        bean.setContent(content);
                                    }
                                    if (GameUtils.hasValue(dataObj, "game_icon")) {
                                        String game_icon = dataObj.getString("game_icon");
                                        bean.setGameIcon(game_icon);
                                    }
                                    if (GameUtils.hasValue(dataObj, "name")) {
                                        String name = dataObj.getString("name");
                                        bean.setName(name);
                                    }
                                    if (GameUtils.hasValue(dataObj, "remain")) {
                                        String remain = dataObj.getString("remain");
                                        bean.setRemain(remain);
                                    }
                                    if (GameUtils.hasValue(dataObj, "title")) {
                                        String title = dataObj.getString("title");
                                        bean.setTitle(title);
                                    }
                                    if (GameUtils.hasValue(dataObj, "update_time")) {
                                        String update_time = dataObj.getString("update_time");
                                        bean.setUpdateTime(update_time);
                                    }
                                    // Entries are appended in response order. If a later entry
                                    // throws, the earlier ones stay in the list and are still
                                    // displayed.
                                    list.add(bean);
                                }
                            } else {
                                // If "error" is absent, getString throws, msg stays empty, and
                                // the catch below logs and records it.
                                String error = object.getString("error");
                                msg = error;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            parseFailed[0] = true;
                        }
                        // The view update is posted to mHandler after parsing, carrying the local
                        // list, msg and the parse flag.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mList.onRefreshComplete();
                                // mGameList is replaced with this reply's entries before the
                                // branches below, so every branch leaves it equal to what was
                                // parsed.
                                mGameList.clear();
                                mGameList.addAll(list);
                                if (EmptyUtils.isNotEmpty(msg)) {
                                    // 服务器返回错误
                                    ToastUtil.showLong(getActivity(), msg);
                                } else {
                                    // 服务器返回有数据
                                    if (EmptyUtils.isNotEmpty(mGameList) && mGameList.size() > 0) {
                                        // The adapter is built once over mGameList; later loads
                                        // refill that same list and only call
                                        // notifyDataSetChanged.
                                        if (mAdapter == null) {
                                            mAdapter = new HotGamePreAdapter(getActivity(), mGameList);
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        mList.setVisibility(View.VISIBLE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mNoPresentView.setVisibility(View.GONE);
                                    } else {
                                        mList.setVisibility(View.GONE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoPresentView.setVisibility(parseFailed[0] ? View.GONE : View.VISIBLE);
                                        mNoDataView.setVisibility(parseFailed[0] ? View.VISIBLE : View.GONE);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // Not logged in: a toast asks the user to sign in and the login activity is started;
            // the current views are not changed.
            ToastUtil.showLong(getActivity(), "请您先登录!");
            Intent intent = new Intent(getActivity(), LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        // Pull gestures are disabled, so the refresh callbacks below are not driven by the user;
        // loads all go through initData.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnRefreshListener(this);
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued Runnables so none of them touches this fragment's views after destruction,
        // then ends the EventBus subscription started in initView.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings by explicit component, or by the generic Wi-Fi
            // settings action if the device lacks that activity.
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.load_img_btn) {
            // Retry repeats the whole load, including the login and network checks.
            initData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Only stops the refresh indicator; no further page is requested, since every load asks
        // for page 1.
        mList.onRefreshComplete();
    }

    /**
     * Empties the shown list without a request: mGameList is cleared and the adapter is created
     * over the empty list or told to redraw. mGameList is null until initData has run once, so it
     * must run before this method is called.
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

}
