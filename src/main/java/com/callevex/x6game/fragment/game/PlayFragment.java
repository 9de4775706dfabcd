/*
 * Builds the game home screen: a recommended-games strip, a featured game card with a download
 * button, a horizontal list of download entries, a category strip and two game lists. The data
 * comes from two posts to the same endpoint, with type 1 and type 2. Pull-to-refresh sends both
 * requests. Each response is parsed into member lists, and a Runnable posted to mHandler then
 * binds or refreshes the adapters, which hold those same list objects, so the lists are always
 * cleared and refilled in place. On no network or a failed request, getFirstData and getSecondData
 * refill the lists from local stores (PlayDbManager and an ORMLite DAO). The featured card's
 * download runs through DownloadManager, keyed by the hash of its URL, and refreshStatus,
 * triggered by a local broadcast, keeps the button label in line with the download status.
 */
package com.callevex.x6game.fragment.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadListener;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.download.exception.DownloadException;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.scrollview.ScrollerListView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.game.H5MoreActivity;
import com.callevex.x6game.activity.game.HotSearchActivity;
import com.callevex.x6game.activity.game.MoreGameActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.adapter.PlayFragAdapter;
import com.callevex.x6game.adapter.PlayHorizonClickAdapter;
import com.callevex.x6game.adapter.PlayHorizonFragAdapter;
import com.callevex.x6game.adapter.PlayHorizonImgAdapter;
import com.callevex.x6game.adapter.PlayVerticalFragAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.PlayFragOneBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.db.DBHelper;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.greendao.table.InstallAppManager;
import com.callevex.x6game.greendao.table.PlayDbManager;
import com.callevex.x6game.scrollspeed.ScrollSpeedManger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：PlayFragment
 * 描  述：游戏--图文展示区域
 */

public class PlayFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TopBarView mPlayTop;
    private ScrollView mScrollView;
    private RecyclerView mDownRecycle;
    private RecyclerView mClickRecycle;
    private TextView mMoreHotBtn;

    private PlayFragAdapter mPlayFrgAdapter;
    private ScrollerListView mList;
    /**
     * Recommended games from the type-1 "recoList", or from the local cache when offline. The
     * click adapter and its item listener both read this list object.
     */
    private List<PlayFragBean> mPlayList;
    /**
     * Game categories from the type-2 "gametype" array, shown by mImgAdapter.
     */
    private List<PlayFragOneBean> mPlayOneList;

    // 下拉刷新
    private SmartRefreshLayout mRefreshView;

    private RecyclerView mRecyclerImgView;

    /**
     * Games shown in mList: the first six "gameList" entries of a type-1 response, or the first
     * six cached recommended games when offline.
     */
    private List<PlayFragBean> mPlayOtherList;
    private LinearLayout mPlayClickLinear;
    private LinearLayout mPlayOneLinear;
    private TextView mPlayDown;
    private ImageView mPlayBigImg;
    private TextView mMove;

    private PlayHorizonFragAdapter mDownAdapter;

    private PlayHorizonClickAdapter mClickAdapter;
    private PlayHorizonImgAdapter mImgAdapter;
    /**
     * Error text from a type-1 response whose status is not "true". It is reset to null on each
     * response; when it is non-empty, the posted Runnable shows it as a toast and binds nothing.
     */
    private String msg;
    /**
     * Full "gameList" of a type-2 response, shown vertically by mPlayFrgHotMobileAdapter.
     */
    private List<PlayFragBean> mPlayOtherHotMobileGameList;
    private TextView mMoreHotBtnMobile;
    private RecyclerView mListHotMobileGame;
    private PlayVerticalFragAdapter mPlayFrgHotMobileAdapter;
    /**
     * Download record of the featured game. It is null until a type-2 response supplies
     * mPlayBigUrl, and onRemoved sets it back to null. The download button ignores clicks while it
     * is null.
     */
    private DownloadInfo downloadInfo;
    private DownloadManager downloadManager;
    /**
     * Featured game fields, taken from the first "recoList" entry of a type-2 response. They keep
     * their last values across refreshes.
     */
    private String mPlayBigIcon;
    private String mPlayBigUrl;
    private String mPlayBigName;
    private InstallAppManager installAppManager;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private String mPlaySmallIcon;
    /**
     * ORMLite DAO for the download entries, keyed by Integer id. It stays null if getDao throws in
     * initData.
     */
    private Dao<PlayBusinessInfLocal, Integer> mBusinessInfoDao;
    /**
     * Row for the featured game. Its id is mPlayBigUrl.hashCode(), the same key used for
     * getDownloadById, so one URL always maps to one row and createIfNotExists will not add it
     * twice.
     */
    private PlayBusinessInfLocal mBusinessInfo;
    /**
     * Download entries from the type-2 "recoList" after the first, or every row of
     * mBusinessInfoDao when loaded offline.
     */
    private List<PlayBusinessInfLocal> mPlayBusinessInfLocal;
    private PlayDbManager dbManager;
    private DBHelper dbHelper;
    private String mPlayBigId;
    private LinearLayout mLlCard;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Response
     * handling posts its view updates through it, and onDestroy drops any that are still pending.
     */
    private Handler mHandler = new Handler();

    private static final String TAG = PlayFragment.class.getName();

    @Override
    public int getLayoutId() {
        return R.layout.play_frag;
    }

    /**
     * Listens for local broadcasts and answers any matching action with refreshStatus. It is
     * registered here and unregistered in onDestroy, so broadcasts only arrive while the fragment
     * exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 通过getActivity获取一个Activity实例，
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // 安装广播
        intentFilter.addAction("android.intent.action.package.added");
        // 卸载广播
        intentFilter.addAction("android.intent.action.package.remove");
        // This is the action that onResume and the download button send, so both of them lead to
        // refreshStatus.
        intentFilter.addAction("android.intent.action.change");
        /*
        类似于广播的注册动作，接收传递过来的数据信息
        */
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatus();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Sets up the data sources, the empty lists and the layout managers, and shows the progress
     * dialog. It uses views found by initView, so initView has to run first.
     */
    @Override
    protected void initData() {
        // 初始化
        installAppManager = InstallAppManager.getInstance(getActivity());
        downloadManager = DownloadService.getDownloadManager(PlayGameApplication.getContext());
        // A SQLException here is only logged. mBusinessInfoDao then stays null, and later DAO
        // calls depend on it.
        try {
            DBController.getInstance(PlayGameApplication.getContext());
            dbHelper = new DBHelper(getActivity());
            // 初始化DAO职责处理类
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // One instance is reused: each type-2 response and status 7 in refreshStatus overwrite its
        // fields before saving it.
        mBusinessInfo = new PlayBusinessInfLocal();
        dbManager = PlayDbManager.getInstance(getActivity());
        // Created once. Adapters are built on these exact objects, and every later load clears and
        // refills them rather than replacing them.
        mPlayList = new ArrayList<>();
        mPlayOneList = new ArrayList<>();
        mPlayOtherList = new ArrayList<>();
        mPlayOtherHotMobileGameList = new ArrayList<>();
        mPlayBusinessInfLocal = new ArrayList<>();
        // 设置RecyclerView水平
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDownRecycle.setLayoutManager(linearLayoutManager);
        // 设置RecyclerView水平
        LinearLayoutManager clickLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        clickLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mClickRecycle.setLayoutManager(clickLayoutManager);
        // 展示进度框
        GameDialog.showProgressDialog(getActivity(), "正在获取数据...");
        // 移动版推荐游戏
        mListHotMobileGame.setLayoutManager(new LinearLayoutManager(mActivity) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Posted so that it runs after layout has measured the content. The page then opens
        // scrolled to the top.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Loads type 1 of the main page data. On success it fills mPlayList from "recoList" and
     * mPlayOtherList from the first six "gameList" entries, then binds both on mHandler. A request
     * error or an unreadable body falls back to getFirstData. When offline it shows a toast and
     * loads both cached sets.
     */
    private void getFirstPostData() {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // 下拉更新数据请求
            Map<String, String> maps = new HashMap<>();
            maps.put("page", "1");
            maps.put("type", "1");
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Index/mainpagedata", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    GameDialog.deleteProgressDialog();
                    getFirstData();
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    GameDialog.deleteProgressDialog();
                    // Cleared so that an error from an earlier refresh is not shown again when
                    // this response succeeds.
                    msg = null;
                    // Both lists are cleared before parsing. If parsing fails partway, the entries
                    // read up to that point are what gets shown.
                    mPlayList.clear();
                    mPlayOtherList.clear();
                    String data = null;
                    try {
                        // The body is read once. On IOException the cached data is shown instead
                        // and the rest of the method is skipped.
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        getFirstData();
                        return;
                    }
                    JSONObject object;
                    try {
                        object = new JSONObject(data);
                        // 获取显示信息
                        String status = object.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            JSONArray jsonDateArray = dataObject.getJSONArray("recoList");
                            // 动态创建模块
                            int jsonDateLen = jsonDateArray.length();
                            for (int i = 0; i < jsonDateLen; i++) {
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                PlayFragBean bean = new PlayFragBean();
                                // 设置图文信息
                                PlayFragBean added = setImgInfo(dataObj, bean);
                                bean.setMType("1");
                                // 添加到集合
                                mPlayList.add(added);
                            }
                            JSONArray jsonOneDateArray = dataObject.getJSONArray("gameList");
                            // Reads exactly the first six "gameList" entries. If the array holds
                            // fewer, getJSONObject throws a JSONException, which the catch below
                            // logs, and the entries already added stay in the list.
                            for (int i = 0; i < 6; i++) {
                                JSONObject dataObj = jsonOneDateArray.getJSONObject(i);
                                PlayFragBean bean = new PlayFragBean();
                                if (GameUtils.hasValue(dataObj, "id")) {
                                    String id = dataObj.getString("id");
                                    bean.setMId(id);
                                }
                                if (GameUtils.hasValue(dataObj, "name")) {
                                    String name = dataObj.getString("name");
                                    bean.setMGameName(name);
                                }
                                if (GameUtils.hasValue(dataObj, "desc")) {
                                    String desc = dataObj.getString("desc");
                                    bean.setMContent(desc);
                                }
                                if (GameUtils.hasValue(dataObj, "icon")) {
                                    String icon = dataObj.getString("icon");
                                    bean.setMSmallImgUrl(icon);
                                }
                                if (GameUtils.hasValue(dataObj, "clicknum")) {
                                    String clicknum = dataObj.getString("clicknum");
                                    bean.setMClickNum(clicknum);
                                }
                                if (GameUtils.hasValue(dataObj, "typename")) {
                                    String typename = dataObj.getString("typename");
                                    bean.setMAppType(typename);
                                }
                                // Builds the game's H5 page address from a fixed base, "appid/",
                                // the id and "/agent/0". For example, id "25" gives a path ending
                                // "appid/25/agent/0".
                                StringBuilder sb = new StringBuilder();
                                sb.append("http://h5.portal.example/Game/index/");
                                sb.append("appid/");
                                sb.append(bean.getMId());
                                sb.append("/agent/0");
                                String url = sb.toString().trim();
                                bean.setMUrl(url);
                                bean.setMType("1");
                                mPlayOtherList.add(bean);
                            }
                        } else {
                            msg = object.getString("error");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An error message wins over data: when it is set, neither list is
                            // rebound.
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.show(PlayGameApplication.getContext(), msg);
                            } else {
                                if (EmptyUtils.isNotEmpty(mPlayList) && mPlayList.size() > 0) {
                                    // The adapter is built once. Later responses refill mPlayList
                                    // in place and only notify it.
                                    if (mClickAdapter == null) {
                                        mClickAdapter = new PlayHorizonClickAdapter(getActivity(), mPlayList);
                                        mClickRecycle.setAdapter(mClickAdapter);
                                    } else {
                                        mClickAdapter.notifyDataSetChanged();
                                    }
                                    // 本地存储数据
                                    dbManager.insertPlayList(getActivity(), mPlayList);
                                    // 设置动作
                                    mClickAdapter.setOnItemClickLitener(new PlayHorizonClickAdapter.OnItemClickLitener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            PlayFragBean bean = mPlayList.get(position % mPlayList.size());
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("playBean", bean);
                                            mActivity.skipActivity(PlayGameDetailActivity.class, bundle);
                                        }
                                    });
                                } else {
                                    // With no recommended games, the whole block is hidden.
                                    // Nothing shows it again in this class.
                                    mPlayClickLinear.setVisibility(View.GONE);
                                }
                                // When mPlayOtherList is empty, nothing changes, so mList keeps
                                // its previous adapter state.
                                if (EmptyUtils.isNotEmpty(mPlayOtherList) && mPlayOtherList.size() > 0) {
                                    if (mPlayFrgAdapter == null) {
                                        mPlayFrgAdapter = new PlayFragAdapter(getActivity(), mPlayOtherList);
                                        mList.setAdapter(mPlayFrgAdapter);
                                    } else {
                                        mPlayFrgAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } else {
            // Offline, both sections load from local storage at once. getSecondPostData has the
            // same branch, so both fallbacks run twice when both requests are started.
            ToastUtil.show(PlayGameApplication.getContext(), "你的网络未连接，请连接网络!");
            getFirstData();
            getSecondData();
        }
    }

    /**
     * Loads type 2 of the main page data. The first "recoList" entry becomes the featured card and
     * fills mBusinessInfo; the other entries go to mPlayBusinessInfLocal. "gametype" fills
     * mPlayOneList, and all of "gameList" fills the hot mobile list. The posted Runnable then
     * prepares the featured download and binds the three adapters. A request error falls back to
     * getSecondData.
     */
    private void getSecondPostData() {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // 下拉更新数据请求
            Map<String, String> maps = new HashMap<>();
            maps.put("page", "1");
            maps.put("type", "2");
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("Index/mainpagedata", maps, new BaseSubscriber<ResponseBody>(getActivity()) {

                @Override
                public void onNext(ResponseBody responseBody) {
                    GameDialog.deleteProgressDialog();
                    // On IOException the body stays "". new JSONObject("") then throws a
                    // JSONException, caught below, before any list is cleared, so the earlier data
                    // stays on screen.
                    String data = "";
                    try {
                        data = responseBody.string();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    JSONObject object;
                    try {
                        object = new JSONObject(data);
                        // 获取显示信息
                        String status = object.getString("status");
                        // There is no else branch: a non-"true" status shows no message and leaves
                        // the lists as they were.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            JSONArray jsonDateArray = dataObject.getJSONArray("recoList");
                            // 动态创建模块
                            int jsonDateLen = jsonDateArray.length();
                            mPlayBusinessInfLocal.clear();
                            for (int i = 0; i < jsonDateLen; i++) {
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                PlayBusinessInfLocal bean = new PlayBusinessInfLocal();
                                // 设置图文链接地址
                                if (i == 0) {
                                    if (GameUtils.hasValue(dataObj, "id")) {
                                        mPlayBigId = dataObj.getString("id");
                                    }
                                    if (GameUtils.hasValue(dataObj, "androidurl")) {
                                        mPlayBigUrl = dataObj.getString("androidurl");
                                        // The row id is the URL's hash, the same key the Runnable
                                        // passes to getDownloadById, so the DAO row and the
                                        // download record match.
                                        mBusinessInfo.setId(mPlayBigUrl.hashCode());
                                        mBusinessInfo.setUrl(mPlayBigUrl);
                                    }
                                    if (GameUtils.hasValue(dataObj, "bg_image")) {
                                        mPlayBigIcon = dataObj.getString("bg_image");
                                    }
                                    if (GameUtils.hasValue(dataObj, "icon")) {
                                        mPlaySmallIcon = dataObj.getString("icon");
                                        mBusinessInfo.setIcon(mPlaySmallIcon);
                                    }
                                    if (GameUtils.hasValue(dataObj, "gamename")) {
                                        mPlayBigName = dataObj.getString("gamename");
                                        mBusinessInfo.setName(mPlayBigName);
                                    }
                                } else {
                                    if (GameUtils.hasValue(dataObj, "id")) {
                                        // The id must be decimal integer text, because
                                        // Integer.valueOf parses it into the DAO key.
                                        bean.setId(Integer.valueOf(dataObj.getString("id")));
                                    }
                                    if (GameUtils.hasValue(dataObj, "androidurl")) {
                                        String androidurl = dataObj.getString("androidurl");
                                        bean.setUrl(androidurl);
                                    }
                                    if (GameUtils.hasValue(dataObj, "icon")) {
                                        String icon = dataObj.getString("icon");
                                        bean.setIcon(icon);
                                    }
                                    if (GameUtils.hasValue(dataObj, "gamename")) {
                                        String gamename = dataObj.getString("gamename");
                                        bean.setName(gamename);
                                    }
                                    mPlayBusinessInfLocal.add(bean);
                                }
                            }
                            // 游戏分类
                            mPlayOneList.clear();
                            JSONArray jsonGameTypeArray = dataObject.getJSONArray("gametype");
                            int jsonGameTypeLength = jsonGameTypeArray.length();
                            for (int i = 0; i < jsonGameTypeLength; i++) {
                                JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(i);
                                PlayFragOneBean beanOne = new PlayFragOneBean();
                                if (GameUtils.hasValue(dataOneObj, "id")) {
                                    String id = dataOneObj.getString("id");
                                    beanOne.setMId(id);
                                }
                                if (GameUtils.hasValue(dataOneObj, "name")) {
                                    String name = dataOneObj.getString("name");
                                    beanOne.setMName(name);
                                }
                                if (GameUtils.hasValue(dataOneObj, "image")) {
                                    String image = dataOneObj.getString("image");
                                    beanOne.setMImage(image);
                                }
                                if (GameUtils.hasValue(dataOneObj, "status")) {
                                    String tatus = dataOneObj.getString("status");
                                    beanOne.setMStatus(tatus);
                                }
                                if (GameUtils.hasValue(dataOneObj, "gametype")) {
                                    String gametype = dataOneObj.getString("gametype");
                                    beanOne.setMGameType(gametype);
                                }
                                mPlayOneList.add(beanOne);
                            }
                            // 热门游戏
                            mPlayOtherHotMobileGameList.clear();
                            JSONArray jsonOneDateArray = dataObject.getJSONArray("gameList");
                            int len = jsonOneDateArray.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject dataObj = jsonOneDateArray.getJSONObject(i);
                                PlayFragBean bean = new PlayFragBean();
                                if (GameUtils.hasValue(dataObj, "id")) {
                                    String id = dataObj.getString("id");
                                    bean.setMId(id);
                                }
                                if (GameUtils.hasValue(dataObj, "name")) {
                                    String name = dataObj.getString("name");
                                    bean.setMGameName(name);
                                }
                                if (GameUtils.hasValue(dataObj, "desc")) {
                                    String desc = dataObj.getString("desc");
                                    bean.setMContent(desc);
                                }
                                if (GameUtils.hasValue(dataObj, "icon")) {
                                    String icon = dataObj.getString("icon");
                                    bean.setMSmallImgUrl(icon);
                                }
                                if (GameUtils.hasValue(dataObj, "clicknum")) {
                                    String clicknum = dataObj.getString("clicknum");
                                    bean.setMClickNum(clicknum);
                                }
                                if (GameUtils.hasValue(dataObj, "typename")) {
                                    String typename = dataObj.getString("typename");
                                    bean.setMAppType(typename);
                                }
                                if (GameUtils.hasValue(dataObj, "size")) {
                                    String size = dataObj.getString("size");
                                    bean.setSize(size);
                                }
                                // When both keys are present, "type" overwrites the app type set
                                // from "typename" a few lines earlier.
                                if (GameUtils.hasValue(dataObj, "type")) {
                                    String typename = dataObj.getString("type");
                                    bean.setMAppType(typename);
                                }
                                if (GameUtils.hasValue(dataObj, "androidurl")) {
                                    String androidurl = dataObj.getString("androidurl");
                                    bean.setMUrl(androidurl);
                                }
                                bean.setMType("2");
                                mPlayOtherHotMobileGameList.add(bean);
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Downloads are stored in a folder named "d" under the SD card path.
                            // mkdirs creates it and any missing parents on first use.
                            File file = new File(SDCardUtils.getSDCardPath(), "d");
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            // Skipped until some type-2 response has supplied a featured URL.
                            // After that, every refresh repeats this setup.
                            if (mPlayBigUrl != null) {
                                // Reuses the existing download record for this URL's hash. A new
                                // record is built only when there is none.
                                DownloadInfo mDownloadInfo = downloadManager.getDownloadById(mPlayBigUrl.hashCode());
                                if (mDownloadInfo == null) {
                                    // The file is named after the game. getName keeps only the
                                    // last path segment, so "a/b" becomes "b", and String.valueOf
                                    // turns a null name into "null".
                                    String downloadName = new File(String.valueOf(mPlayBigName)).getName();
                                    downloadInfo = new DownloadInfo.Builder(getActivity()).setUrl(mPlayBigUrl).setPath(file.getAbsolutePath() + File.separator + downloadName).build();
                                    try {
                                        // The featured row is saved only when a new download
                                        // record is created. createIfNotExists leaves an existing
                                        // row with the same id unchanged.
                                        mBusinessInfoDao.createIfNotExists(mBusinessInfo);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    downloadInfo = mDownloadInfo;
                                }
                                // Maps the record's status to the button label: 2 shows the pause
                                // label, 4 the resume label and 5 the install label. Any other
                                // status leaves the current text.
                                int status = downloadInfo.getStatus();
                                if (status == 2) {
                                    mPlayDown.setText("暂停");
                                } else if (status == 4) {
                                    mPlayDown.setText("继续");
                                } else if (status == 5) {
                                    mPlayDown.setText("安装");
                                }
                                // 注册下载状态监听
                                downCallback();
                            }

                            // The card is shown only with network, because its image is loaded
                            // from the featured "bg_image" address.
                            if (NetworkUtil.isNetworkAvailable(mActivity)) {
                                mLlCard.setVisibility(View.VISIBLE);
                                // 图片加载
                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayBigIcon, mPlayBigImg, 0, R.mipmap.logo_icon);
                            } else {
                                mLlCard.setVisibility(View.GONE);
                            }

                            if (EmptyUtils.isNotEmpty(mPlayBusinessInfLocal) && mPlayBusinessInfLocal.size() > 0) {
                                if (mDownAdapter == null) {
                                    mDownAdapter = new PlayHorizonFragAdapter(getActivity(), mPlayBusinessInfLocal);
                                    mDownRecycle.setAdapter(mDownAdapter);
                                } else {
                                    mDownAdapter.notifyDataSetChanged();
                                }
                                // Each entry is saved by id. Ids that already have rows are
                                // skipped, so stored rows keep their old values.
                                try {
                                    for (PlayBusinessInfLocal businessInfo : mPlayBusinessInfLocal) {
                                        mBusinessInfoDao.createIfNotExists(businessInfo);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (EmptyUtils.isNotEmpty(mPlayOneList) && mPlayOneList.size() > 0) {
                                // The fast-scrolling layout manager is installed only when the
                                // adapter is first created. Later responses only notify the
                                // adapter.
                                if (mImgAdapter == null) {
                                    mImgAdapter = new PlayHorizonImgAdapter(getActivity(), mPlayOneList);
                                    mRecyclerImgView.setAdapter(mImgAdapter);
                                    ScrollSpeedManger scrollSpeedLinearLayoutManger = new ScrollSpeedManger(getActivity(), LinearLayoutManager.HORIZONTAL, false) {
                                        @Override
                                        public boolean canScrollVertically() {
                                            return false;
                                        }
                                    };
                                    scrollSpeedLinearLayoutManger.setSpeedFast();
                                    mRecyclerImgView.setLayoutManager(scrollSpeedLinearLayoutManger);
                                } else {
                                    mImgAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // Hides the category block when there are no categories.
                                mPlayOneLinear.setVisibility(View.GONE);
                            }
                            if (EmptyUtils.isNotEmpty(mPlayOtherHotMobileGameList) && mPlayOtherHotMobileGameList.size() > 0) {
                                if (mPlayFrgHotMobileAdapter == null) {
                                    mPlayFrgHotMobileAdapter = new PlayVerticalFragAdapter(getActivity(), mPlayOtherHotMobileGameList);
                                    mListHotMobileGame.setAdapter(mPlayFrgHotMobileAdapter);
                                } else {
                                    mPlayFrgHotMobileAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });

                }

                // A failed type-2 request shows a network toast and falls back to the rows stored
                // in the DAO.
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(PlayGameApplication.getContext(), "您的网络未连接，请连接网络!");
                    getSecondData();
                }
            });
        } else {
            ToastUtil.show(PlayGameApplication.getContext(), "您的网络未连接，请连接网络!");
            getFirstData();
            getSecondData();
        }
    }

    /**
     * Offline fallback for the type-1 sections. It loads the cached recommended games from
     * dbManager into mPlayList, binds them, and fills mPlayOtherList with the first cached
     * entries.
     */
    private void getFirstData() {
        GameDialog.deleteProgressDialog();
        if (EmptyUtils.isNotEmpty(dbManager)) {
            // beanList is mPlayList itself, so an adapter created earlier by getFirstPostData sees
            // the cached data after notifyDataSetChanged.
            final List<PlayFragBean> beanList = mPlayList;
            beanList.clear();
            beanList.addAll(dbManager.queryPlayList(getActivity()));
            if (EmptyUtils.isNotEmpty(beanList) && beanList.size() > 0) {
                if (mClickAdapter == null) {
                    mClickAdapter = new PlayHorizonClickAdapter(getActivity(), beanList);
                    mClickRecycle.setAdapter(mClickAdapter);
                } else {
                    mClickAdapter.notifyDataSetChanged();
                }
                // 设置动作
                mClickAdapter.setOnItemClickLitener(new PlayHorizonClickAdapter.OnItemClickLitener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        PlayFragBean bean = beanList.get(position % beanList.size());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("playBean", bean);
                        mActivity.skipActivity(PlayGameDetailActivity.class, bundle);

                    }
                });
            }
            List<PlayFragBean> otherBeanList = mPlayOtherList;
            otherBeanList.clear();
            // 最多取前6条本地数据
            for (int i = 0; beanList != null && i < beanList.size() && i < 6; i++) {
                otherBeanList.add(beanList.get(i));
            }
            // Unlike the network path, this binds even an empty list, so mList always gets an
            // adapter here.
            if (mPlayFrgAdapter == null) {
                mPlayFrgAdapter = new PlayFragAdapter(getActivity(), otherBeanList);
                mList.setAdapter(mPlayFrgAdapter);
            } else {
                mPlayFrgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on every local broadcast the receiver gets. It sets the card's visibility, updates the
     * download button label from the current status, and notifies the two download-related
     * adapters so their rows redraw.
     */
    private void refreshStatus() {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mLlCard.setVisibility(View.VISIBLE);
            // 图片加载
            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayBigIcon, mPlayBigImg, 0, R.mipmap.logo_icon);
        } else {
            mLlCard.setVisibility(View.GONE);
        }
        // 更新为最新下载状态
        if (EmptyUtils.isNotEmpty(downloadInfo)) {
            // With no download record, the label keeps its text, but the adapters below are still
            // notified.
            int status = downloadInfo.getStatus();
            if (EmptyUtils.isNotEmpty(status)) {
                Log.v("status", String.valueOf(status));
                if (status == 2) {
                    mPlayDown.setText("暂停");
                } else if (status == 4) {
                    mPlayDown.setText("继续");
                } else if (status == 5) {
                    mPlayDown.setText("安装");
                } else if (status == 7) {
                    mBusinessInfo.setId(mPlayBigUrl.hashCode());
                    mBusinessInfo.setUrl(mPlayBigUrl);
                    mBusinessInfo.setIcon(mPlayBigIcon);
                    mBusinessInfo.setName(mPlayBigName);
                    try {
                        mBusinessInfoDao.createIfNotExists(mBusinessInfo);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    mPlayDown.setText("下载");
                }

            }
        }
        // The adapters are notified even when the data has not changed, so their rows pick up any
        // new download or install state.
        if (mDownAdapter != null) {
            mDownAdapter.notifyDataSetChanged();
        }
        if (mPlayFrgHotMobileAdapter != null) {
            mPlayFrgHotMobileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Offline fallback for the download entries. It reloads every row of mBusinessInfoDao,
     * including the featured row saved earlier, into mPlayBusinessInfLocal and binds them. The
     * featured card and category sections are not rebuilt from storage.
     */
    private void getSecondData() {
        GameDialog.deleteProgressDialog();
        List<PlayBusinessInfLocal> playBusinessInfo = mPlayBusinessInfLocal;
        // 查询本地保存的游戏
        try {
            // The clear and the query share one try block, so if the query throws, the list is
            // left empty.
            playBusinessInfo.clear();
            playBusinessInfo.addAll(mBusinessInfoDao.queryForAll());
            Log.v("play size = ", String.valueOf(playBusinessInfo.size()));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mLlCard.setVisibility(View.VISIBLE);
            // 图片加载
            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mPlayBigIcon, mPlayBigImg, 0, R.mipmap.logo_icon);
        } else {
            mLlCard.setVisibility(View.GONE);
        }
        // When nothing is stored, the download strip keeps whatever adapter state it had.
        if (EmptyUtils.isNotEmpty(playBusinessInfo) && playBusinessInfo.size() > 0) {
            if (mDownAdapter == null) {
                mDownAdapter = new PlayHorizonFragAdapter(getActivity(), playBusinessInfo);
                mDownRecycle.setAdapter(mDownAdapter);
            } else {
                mDownAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills a recommendation bean from one "recoList" object and returns the same bean. The "type"
     * array is required, and a missing one throws JSONException to the caller. The other fields
     * are copied only when GameUtils.hasValue reports them.
     */
    private PlayFragBean setImgInfo(JSONObject dataObj, PlayFragBean bean) throws JSONException {
        JSONArray array = dataObj.getJSONArray("type");
        int lenth = array.length();
        StringBuilder builder = new StringBuilder();
        for (int j = 0; j < lenth; j++) {
            builder.append(array.getString(j) + ",");
        }
        String str = builder.toString();
        // Drops the trailing comma: ["a","b"] builds "a,b," and becomes "a,b". An empty array
        // builds "", and Math.max(0, -1) keeps substring at 0.
        str = str.substring(0, Math.max(0, str.length() - 1));
        bean.setMType(str);
        if (GameUtils.hasValue(dataObj, "id")) {
            String id = dataObj.getString("id");
            bean.setMId(id);
        }
        // "wight_image" fills the small image and "bg_image" the large one.
        if (GameUtils.hasValue(dataObj, "wight_image")) {
            String wight_image = dataObj.getString("wight_image");
            bean.setMSmallImgUrl(wight_image);
        }
        if (GameUtils.hasValue(dataObj, "bg_image")) {
            String bg_image = dataObj.getString("bg_image");
            bean.setMBigImgUrl(bg_image);
        }
        if (GameUtils.hasValue(dataObj, "clicknum")) {
            String clicknum = dataObj.getString("clicknum");
            bean.setMClickNum(clicknum);
        }
        if (GameUtils.hasValue(dataObj, "create_time")) {
            String create_time = dataObj.getString("create_time");
            bean.setMCreateTime(create_time);
        }
        if (GameUtils.hasValue(dataObj, "gamename")) {
            String gamename = dataObj.getString("gamename");
            bean.setMGameName(gamename);
        }
        if (GameUtils.hasValue(dataObj, "remark")) {
            String remark = dataObj.getString("remark");
            bean.setMMark(remark);
        }
        if (GameUtils.hasValue(dataObj, "recommend_src")) {
            String recommend_src = dataObj.getString("recommend_src");
            bean.setMRecommend(recommend_src);
        }
        if (GameUtils.hasValue(dataObj, "desc")) {
            String desc = dataObj.getString("desc");
            bean.setMContent(desc);
        }
        if (GameUtils.hasValue(dataObj, "app_type")) {
            String app_type = dataObj.getString("app_type");
            bean.setMAppType(app_type);
        }
        return bean;
    }


    /**
     * Looks up every view under rootView. initData and initEvent use these fields, so this must
     * run before them.
     */
    @Override
    protected void initView() {
        // 初始化操作
        mPlayTop = (TopBarView) rootView.findViewById(R.id.play_top_bar);
        mRefreshView = (SmartRefreshLayout) rootView.findViewById(R.id.refresh_view);
        mScrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        mDownRecycle = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mClickRecycle = (RecyclerView) rootView.findViewById(R.id.recycler_imgs);
        mMoreHotBtn = (TextView) rootView.findViewById(R.id.play_more_hot_btn);
        mMoreHotBtnMobile = (TextView) rootView.findViewById(R.id.play_more_hot_btn_mobile);
        mPlayClickLinear = (LinearLayout) rootView.findViewById(R.id.play_click_linear);
        mRecyclerImgView = (RecyclerView) rootView.findViewById(R.id.recycler_img_view);
        mPlayOneLinear = (LinearLayout) rootView.findViewById(R.id.play_one_linear);
        mList = (ScrollerListView) rootView.findViewById(R.id.play_list);
        mListHotMobileGame = (RecyclerView) rootView.findViewById(R.id.play_list_game);
        mMove = (TextView) rootView.findViewById(R.id.more);
        mPlayBigImg = (ImageView) rootView.findViewById(R.id.play_big_img);
        mPlayDown = (TextView) rootView.findViewById(R.id.play_down);
        mLlCard = (LinearLayout) rootView.findViewById(R.id.card);
    }

    /**
     * Wires the top bar, the click targets and pull-to-refresh. The refresh listener is the only
     * place the two network loads start.
     */
    @Override
    protected void initEvent() {
        mPlayTop.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing user id defaults to "". Empty means not logged in, so the login screen
                // opens instead of posting the user-center event.
                String userId = (String) SPUtils.get(getActivity(), "userid", "");
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.show(PlayGameApplication.getContext(), "请您先登录!");
                    skipActivity(LoginByTelOrThirdActivity.class);
                } else {
                    // The user center is opened by posting an EventBus message of type
                    // TOP_USER_CENTER for a subscriber elsewhere.
                    BaseEventMsg msg = new BaseEventMsg();
                    msg.setMsgType(EventMsgType.TOP_USER_CENTER);
                    EventBus.getDefault().post(msg);
                }
            }
        });
        mPlayTop.setSearchMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipActivity(HotSearchActivity.class);
            }
        });
        mPlayBigImg.setOnClickListener(this);
        mList.setOnItemClickListener(this);
        mMoreHotBtn.setOnClickListener(this);
        mMoreHotBtnMobile.setOnClickListener(this);
        mMove.setOnClickListener(this);
        mPlayDown.setOnClickListener(this);
        //刷新自动加载动画
        mRefreshView.autoRefresh();
        mRefreshView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getFirstPostData();
                getSecondPostData();
                refreshlayout.finishRefresh(1000);
            }
        });
        mRefreshView.setEnableLoadmore(false);//是否启用上拉加载功能
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id among the views registered in initEvent.
        int i = v.getId();
        if (i == R.id.play_more_hot_btn) {
            Bundle bundle = new Bundle();
            // The "type" extra matches the request type of the list the button sits under: "1" for
            // the recommended list and "2" for the hot mobile list.
            bundle.putString("type", "1");
            skipActivity(MoreGameActivity.class, bundle);
        } else if (i == R.id.play_more_hot_btn_mobile) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "2");
            skipActivity(MoreGameActivity.class, bundle);
        } else if (i == R.id.more) {
            skipActivity(H5MoreActivity.class);
        } else if (i == R.id.play_down) {
            // With no download record, there is nothing to act on and the click is ignored.
            if (downloadInfo == null) {
                return;
            }
            // 状态改变
            Intent broadcast = new Intent("android.intent.action.change");
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcast);
            // The action follows the label text, not the record's status. A label outside these
            // four does nothing.
            if (mPlayDown.getText().equals("下载")) {
                downloadManager.download(downloadInfo);
            } else if (mPlayDown.getText().equals("暂停")) {
                downloadManager.pause(downloadInfo);
            } else if (mPlayDown.getText().equals("继续")) {
                downloadManager.resume(downloadInfo);
            } else if (mPlayDown.getText().equals("安装")) {
                installApp();
            }
            // Attaches a fresh listener after each action so the label follows later download
            // events.
            downCallback();
        } else if (i == R.id.play_big_img) {
            // Builds a detail bean from the featured fields, with type "2" like the other type-2
            // entries.
            PlayFragBean bean = new PlayFragBean();
            bean.setMId(mPlayBigId);
            bean.setMType("2");
            bean.setMUrl(mPlayBigUrl);
            bean.setMGameName(mPlayBigName);
            Bundle bundle = new Bundle();
            bundle.putParcelable("playBean", bean);
            mActivity.skipActivity(PlayGameDetailActivity.class, bundle);
        }

    }

    /**
     * Needs the SD card: without it, a toast is shown and nothing is installed. It records the
     * APK's details, then hands the file to the system installer with ACTION_VIEW and the APK MIME
     * type.
     */
    private void installApp() {
        String fileName = null;
        boolean isExist = SDCardUtils.isSDCardEnable();
        if (isExist) {
            DownloadInfo allDatas = downloadInfo;
            fileName = allDatas.getPath();
        } else {
            ToastUtil.show(PlayGameApplication.getContext(), "sdcard不存在,请插入sd内存卡");
            return;
        }
        insertAppInfo(fileName);
        Uri uri = Uri.fromFile(new File(fileName));
        // 调用系统安装的方法
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Reads the APK at fileName with PackageManager.getPackageArchiveInfo and stores its package
     * name, version, file name, PNG icon and the current time through installAppManager. If the
     * archive cannot be parsed, info is null and nothing is stored.
     */
    private void insertAppInfo(String fileName) {
        Log.v("fileName", fileName);
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            InstallAppBean installAppBean = new InstallAppBean();
            ApplicationInfo appInfo = info.applicationInfo;
            //  设置应用ID
            installAppBean.setMId(fileName);
            //  设置应用包名
            String packageName = appInfo.packageName;
            installAppBean.setPackageName(packageName);
            // 获取应用版本号名称
            String versionName = info.versionName;
            installAppBean.setVersionName(versionName);
            // 获得应用版本号
            int versionCode = info.versionCode;
            installAppBean.setVersionCode(String.valueOf(versionCode));
            // 获得应用名称
            installAppBean.setAppName(fileName.substring(fileName.lastIndexOf("/") + 1));
            // 获得应用图标
            Drawable icon = appInfo.loadIcon(pm);
            Bitmap bmp = ImageUtils.drawableToBitmap(icon);
            // 将Bitmap转化为byte
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output bytes.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            installAppBean.setAppImage(os.toByteArray());
            // 插入应用安装时间
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            installAppBean.setAppTime(df.format(new Date()));
            installAppManager.insertIntallApp(getActivity(), installAppBean);
        }
    }

    /**
     * Opens the details of the row tapped in mList, read from whatever adapter is currently set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlayFragBean playItem = (PlayFragBean) parent.getAdapter().getItem(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("playBean", playItem);
        mActivity.skipActivity(PlayGameDetailActivity.class, bundle);
    }

    /**
     * Replaces the listener on downloadInfo so download events rewrite the button label: waiting
     * and downloading show pause, paused shows resume, success shows install and removed shows
     * download. It dereferences downloadInfo, so callers run it only after a record exists.
     */
    private void downCallback() {
        // 注册下载状态监听
        downloadInfo.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onWaited() {
                // 文字、按钮显示
                mPlayDown.setText("暂停");
            }

            @Override
            public void onPaused() {
                // 文字、按钮显示
                mPlayDown.setText("继续");
            }

            @Override

            public void onDownloading(long progress, long size) {
                // 文字、按钮显示
                mPlayDown.setText("暂停");
            }

            @Override
            public void onRemoved() {
                // 文字、按钮显示
                mPlayDown.setText("下载");
                // Clearing the record makes the button ignore clicks until the next type-2
                // response builds a new one.
                downloadInfo = null;
            }

            @Override
            public void onDownloadSuccess() {
                // 文字显示
                mPlayDown.setText("安装");
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                // A failure only shows a toast. The label keeps its last text.
                ToastUtil.show(PlayGameApplication.getContext(), "游戏下载失败!");
            }
        });
    }

    /**
     * Sends the change broadcast on every return to the screen, so refreshStatus picks up
     * downloads and installs that happened elsewhere.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 状态改变
        Intent broadcast = new Intent("android.intent.action.change");
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(broadcast);
    }

    /**
     * Pending Runnables are removed so no response updates views after the fragment is destroyed.
     * The receiver registered in onActivityCreated is released here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
    }
}
