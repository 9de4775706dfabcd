/*
 * Shows a paged list of forum topics fetched from "BbsTopic/getList", with pull-to-refresh,
 * load-more, a top bar for the user center, search and posting, and views for "no data" and "no
 * network". initView binds the views that initEvent and initData then rely on. Each page request
 * goes through getHotData, whose response is parsed item by item by setInfo and merged into
 * mHotList before the adapter is built or notified. mPage is shared by the refresh and load-more
 * listeners, the local broadcast receiver and the EventBus handler, and is advanced only after a
 * page parses. The receiver, EventBus subscription and handler callbacks are released in
 * onDestroy.
 */
package com.callevex.x6game.fragment.theme;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.theme.HotDetailActivity;
import com.callevex.x6game.activity.theme.PubGameEvalActivity;
import com.callevex.x6game.activity.theme.PubOtherEvalActivity;
import com.callevex.x6game.activity.theme.ThemeSearchActivity;
import com.callevex.x6game.adapter.HotFragAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.HotImgBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.UserInfoHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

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

public class HotFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mList;
    /**
     * Rows shown by the list; initData replaces it with a new ArrayList on every call, while
     * getHotData only clears and fills it in place.
     */
    private List<HotFragBean> mHotList;
    private HotFragAdapter mAdapter;
    private View mNoDataView;

    private TopBarView mHotTopbar;


    private ImageView mHotBtn;
    private TextView mNoDataBtn;

    private SmartRefreshLayout mRefreshLayout;

    /**
     * Number of the last page that loaded and parsed; load-more asks for the page after it.
     */
    private int mPage = 1;
    private String mUserId;
    private View mErrorNetView;
    /**
     * Adapter updates are posted here so onDestroy can drop any still pending.
     */
    private Handler mHandler = new Handler();

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    @Override
    public int getLayoutId() {
        return R.layout.hot_frag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A local broadcast with action "android.intent.action.add.theme" makes the list start
        // over from page 1.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.add.theme");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mPage = 1;
                mHotList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // initData below puts a new list in mHotList, so the adapter is dropped to make
                // getHotData build a new HotFragAdapter around that list instead of notifying the
                // one built on the old list.
                mAdapter = null;
                initData();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    protected void initEvent() {
        mHotBtn.setOnClickListener(this);
        //点击头像
        mHotTopbar.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is read on every click, so a login or logout since the fragment was
                // built takes effect; an empty id sends the user to login instead of posting the
                // TOP_USER_CENTER event.
                String userId = UserInfoHelper.getUserId(mActivity);
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showLong(PlayGameApplication.getContext(), "请您先登录!");
                    skipActivity(LoginByTelOrThirdActivity.class);
                    return;
                } else {
                    BaseEventMsg msg = new BaseEventMsg();
                    msg.setMsgType(EventMsgType.TOP_USER_CENTER);
                    EventBus.getDefault().post(msg);
                }
            }
        });

        //点击搜索
        mHotTopbar.setSearchMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipActivity(ThemeSearchActivity.class);
            }
        });

        //发表动态
        mHotTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipActivity(PubOtherEvalActivity.class);
            }
        });

        //跳转到系统设置网络界面
        mNoDataBtn.setOnClickListener(this);


    }

    @Override
    protected void initView() {
        mList = (ListView) rootView.findViewById(R.id.hot_list);
        mHotTopbar = (TopBarView) rootView.findViewById(R.id.hot_top_bar);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mHotBtn = (ImageView) rootView.findViewById(R.id.hot_btn);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mList.setOnItemClickListener(this);
        mRefreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_ref_layout);
        mErrorNetView = rootView.findViewById(R.id.load_img_view);
    }

    @Override
    protected void initData() {
        // initData can run more than once (the broadcast receiver calls it again), so the
        // subscription is only made when missing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mUserId = UserInfoHelper.getUserId(mActivity);
        mHotList = new ArrayList<>();
        mRefreshLayout.autoRefresh();
        // A refresh always asks for page 1, which replaces the whole list when it arrives.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getHotData(mPage);
                // The header is closed after 800 ms whether or not the request has answered by
                // then.
                refreshlayout.finishRefresh(800);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The next page is asked for, and mPage goes up only when it loads, so the first
                // load-more after a refresh asks for page 2 and a failed page is asked for again.
                getHotData(mPage + 1);
                // As with refresh, the footer is closed on a timer, not on the response.
                refreshlayout.finishLoadmore(800);
            }
        });

    }


    /**
     * Copies each field that GameUtils.hasValue accepts from one list entry into bean; keys it
     * rejects leave that property untouched. A JSONException here, such as "img" or "user" not
     * being an object, reaches onNext's catch and discards the whole page.
     */
    private HotFragBean setInfo(JSONObject dataObj, HotFragBean bean) throws JSONException {
        if (GameUtils.hasValue(dataObj, "id")) {
            String id = dataObj.getString("id");
            bean.setId(id);
        }
        if (GameUtils.hasValue(dataObj, "user_id")) {
            String mUserId = dataObj.getString("user_id");
            bean.setUserId(mUserId);
        }
        if (GameUtils.hasValue(dataObj, "title")) {
            String mTitle = dataObj.getString("title");
            bean.setTitle(mTitle);
        }
        if (GameUtils.hasValue(dataObj, "content")) {
            String mContent = dataObj.getString("content");
            bean.setContent(mContent);
        }
        if (GameUtils.hasValue(dataObj, "collect_count")) {
            String collect_count = dataObj.getString("collect_count");
            bean.setCollectCount(collect_count);
        }
        if (GameUtils.hasValue(dataObj, "ip")) {
            String ip = dataObj.getString("ip");
            bean.setIp(ip);
        }
        if (GameUtils.hasValue(dataObj, "update_time")) {
            String update_time = dataObj.getString("update_time");
            bean.setUpdateTime(update_time);
        }
        if (GameUtils.hasValue(dataObj, "delete_time")) {
            String delete_time = dataObj.getString("delete_time");
            bean.setDeleteTime(delete_time);
        }
        if (GameUtils.hasValue(dataObj, "like_count")) {
            String like_count = dataObj.getString("like_count");
            bean.setZan(like_count);
        }
        if (GameUtils.hasValue(dataObj, "collect_count")) {
            String collect = dataObj.getString("collect_count");
            bean.setCollectCount(collect);
        }
        if (GameUtils.hasValue(dataObj, "replies_count")) {
            String replies_count = dataObj.getString("replies_count");
            bean.setReplies(replies_count);
        }
        if (GameUtils.hasValue(dataObj, "read_count")) {
            String read_count = dataObj.getString("read_count");
            bean.setReadCount(read_count);
        }

        // Only keys "0", "1" and "2" of the "img" object are read, in that order, so at most three
        // images are kept; a missing key is skipped without leaving a gap, e.g. keys "0" and "2"
        // give a two-item list. The list is set even when empty.
        List<HotImgBean> list = new ArrayList<>();
        if (GameUtils.hasValue(dataObj, "img")) {
            JSONObject object = dataObj.getJSONObject("img");
            if (GameUtils.hasValue(object, "0")) {
                HotImgBean hotImgBean = new HotImgBean();
                String zero = object.getString("0");
                hotImgBean.setmUrl(zero);
                list.add(hotImgBean);
            }
            if (GameUtils.hasValue(object, "1")) {
                HotImgBean hotImgOneBean = new HotImgBean();
                String one = object.getString("1");
                hotImgOneBean.setmUrl(one);
                list.add(hotImgOneBean);
            }
            if (GameUtils.hasValue(object, "2")) {
                HotImgBean hotImgTwoBean = new HotImgBean();
                String two = object.getString("2");
                hotImgTwoBean.setmUrl(two);
                list.add(hotImgTwoBean);
            }
        }
        bean.setImgList(list);
        // The user is attached only when "user" is present; otherwise bean keeps whatever user it
        // had.
        if (GameUtils.hasValue(dataObj, "user")) {
            User userBean = new User();
            JSONObject user = dataObj.getJSONObject("user");
            if (GameUtils.hasValue(user, "head_img")) {
                String head_img = user.getString("head_img");
                userBean.setmHeadImg(head_img);
            }
            if (GameUtils.hasValue(user, "id")) {
                String id = user.getString("id");
                userBean.setmId(id);
            }
            if (GameUtils.hasValue(user, "nickname")) {
                String nickname = user.getString("nickname");
                userBean.setmNickName(nickname);
            }
            if (GameUtils.hasValue(user, "username")) {
                String username = user.getString("username");
                userBean.setmUsername(username);
            }
            bean.setUser(userBean);
        }
        return bean;
    }

    public static HotFragment newInstance() {
        return new HotFragment();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row comes from the adapter and is handed to HotDetailActivity as a Parcelable under
        // "detailBean".
        HotFragBean hotFragBean = (HotFragBean) adapterView.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("detailBean", hotFragBean);
        //跳转到话题详情
        skipActivity(HotDetailActivity.class, bundle);
    }

    public void getHotData(final int page) {
        // When offline no request is made: a toast is shown, the network error view replaces the
        // no-data view, and mPage and mHotList stay as they were.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            mErrorNetView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);

            Map<String, String> maps = new HashMap<>();
            maps.put("page", String.valueOf(page));


            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("BbsTopic/getList", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String data = responseBody.string();
                        JSONObject object = new JSONObject(data);
                        // Items are read from data.list; a missing "data" or "list" throws
                        // JSONException and the page is dropped.
                        JSONArray jsonDateArray = object.getJSONObject("data").getJSONArray("list");
                        int jsonDateLenth = jsonDateArray.length();
                        JSONObject dataObj;
                        List<HotFragBean> datas = new ArrayList<>();
                        for (int i = 0; i < jsonDateLenth; i++) {
                            dataObj = jsonDateArray.getJSONObject(i);
                            HotFragBean bean = new HotFragBean();
                            HotFragBean added = setInfo(dataObj, bean);
                            datas.add(added);
                        }

                        // Page 1 replaces the list and turns load-more back on; any other page is
                        // appended.
                        if (page == 1) {
                            mHotList.clear();
                            mHotList.addAll(datas);
                            mRefreshLayout.setEnableLoadmore(true);
                        } else {
                            mHotList.addAll(datas);
                        }
                        // Fewer than 20 items is taken as the last page. For example, page 1 with
                        // 20 items keeps load-more on, and page 2 with 5 items gives 25 rows and
                        // turns it off until the next refresh re-enables it.
                        if (datas.size() < 20) {
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                        // Reached only when the whole page parsed, so a page that failed to parse
                        // does not move mPage forward.
                        mPage = page;

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This check and the adapter update below also run after a parse error, so the
                    // view reflects whatever mHotList already holds.
                    if (mHotList.size() == 0) {
                        mNoDataView.setVisibility(View.VISIBLE);
                    } else {
                        mNoDataView.setVisibility(View.GONE);
                    }

                    // The first response creates and sets the adapter; after that the same adapter
                    // is only notified. The update runs on the looper of the thread that created
                    // mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mAdapter == null) {
                                mAdapter = new HotFragAdapter(getActivity(), mHotList);
                                mList.setAdapter(mAdapter);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showLong(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
            mErrorNetView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_btn:
                // Login state here is read from the "userid" preference through SPUtils, not
                // through UserInfoHelper as the top bar does; an empty value leads to login
                // instead of the posting screen.
                mUserId = (String) SPUtils.get(getActivity(), "userid", "");
                if (TextUtils.isEmpty(mUserId)) {
                    skipActivity(LoginByTelOrThirdActivity.class);
                } else {
                    skipActivity(PubGameEvalActivity.class);
                }
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Opens the Wi-Fi settings activity of the "com.android.settings" package by
                // explicit component; if that component does not exist on the device, the generic
                // Settings.ACTION_WIFI_SETTINGS intent is used instead.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
        }
    }


    /**
     * Only a BaseEventMsg of type PUB_EVA_REF_HOT_THEME_LIST reloads page 1; every other event is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(Object event) {
        if (event instanceof BaseEventMsg) {
            BaseEventMsg msg = (BaseEventMsg) event;
            if (msg.getMsgType() == EventMsgType.PUB_EVA_REF_HOT_THEME_LIST) {
                mPage = 1;
                getHotData(mPage);
                Log.e("devuser", "onEventMainThread: -------------刷新数据");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops adapter updates still queued so none runs after the fragment is destroyed; the
        // receiver was registered in onActivityCreated, so broadcastManager is set by this point
        // only if that method ran.
        mHandler.removeCallbacksAndMessages(null);
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        EventBus.getDefault().unregister(this);
    }
}
