/*
 * Shows the details of one game passed in through the fragment arguments. It posts the game's id
 * and type to the server and parses the JSON reply in the subscriber callback into a fresh
 * PlayFragBean, a screenshot list and a rating. It then posts the view updates through mHandler.
 * Type "1" games open a web page, while type "2" games are downloaded, so the play button's text
 * cycles through download, pause, continue, install and run, and onClick reads that text to choose
 * the next action. The download state is shared by the reply handler, the listener from
 * downCallback, onClick and the local broadcast receiver, and initData needs initView to have
 * found the views first.
 */
package com.callevex.x6game.fragment.game;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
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
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.recycle.RecyclerViewSpacesItemDecoration;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.adapter.H5DetailHorizonAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.db.DBHelper;
import com.callevex.x6game.greendao.table.InstallAppManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves all five clickable views registered in initEvent, and onClick tells them
 * apart by view id.
 */
public class H5DetailFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mDetailImg;
    private TextView mTitle;
    private TextView mContent;
    private TextView mTabOne;
    private TextView mTabTwo;
    private TextView mTabThree;
    private TextView mGrade;
    private TextView mOtherGrade;
    private TextView mPlayDownBtn;
    private RecyclerView mRecyclerView;
    private TextView mNew;
    /**
     * h5游戏数据对象
     */
    public PlayFragBean playClickBean = null;
    private H5DetailHorizonAdapter mAdapter;
    private Timer timer;
    private static final int CHANGE_ITEM = 1;
    /**
     * Scroll position counter for MyHandler; each handled message pre-increments it before
     * scrolling, so the first automatic scroll goes to position 3.
     */
    private int cnt = 2;
    /**
     * Holds the server's error text on failure and is reset to null on success; the posted UI
     * runnable shows it as a toast instead of rendering when it is not empty.
     */
    private String msg;
    private boolean isSlidingByHand = false;
    private boolean isSlidingAuto = true;
    private MyHandler myHandler;
    private String appId;
    private View mNoDataView;
    private TextView mNoDataBtn;
    private View mLoadImgView;
    private TextView mLoadImgBtn;
    private String appType;
    private ScrollView mH5DetailFrag;
    private String mAvgStar;
    /**
     * Set only when an installed-app record matches this game's download path, and used by the
     * "run" branch of onClick to build the launch intent.
     */
    private String packageName = null;
    private PlayFragBean playFragBean;
    /**
     * Screenshot URLs gathered from the reply's image array and handed to the horizontal adapter.
     */
    private List<String> mImgList;
    /**
     * 提供下载管理
     */
    private DownloadManager downloadManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * The download task that the play button acts on; it stays null for type "2" games whose URL
     * is empty or whose name would leave the download directory, and onClick checks for that
     * before downloading.
     */
    private DownloadInfo downloadInfo;
    private DBController dbController;
    private DBHelper dbHelper;
    private Dao<PlayBusinessInfLocal, Integer> mBusinessInfoDao;
    /**
     * The task the download manager already knows for this URL; null means a brand-new task, which
     * makes the download branch call download instead of resume.
     */
    private DownloadInfo mDownloadInfo;
    private PlayBusinessInfLocal mBusinessInfo;
    private InstallAppManager intallAppManager;
    private PlayUtil mPlayUtil;
    private boolean isAvilable = false;
    /**
     * Created with the fragment, so it is bound to that thread's looper; the reply callback posts
     * every view change through it, and onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mCommandLinear;
    private ImageView mDetailDownBtn;
    private TextView mCommand;
    private LinearLayout mCommandBgLinear;
    private TextView mInfoContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance; without them playClickBean stays null and initData
        // fails on getMId.
        Bundle bundle = getArguments();
        if (bundle != null) {
            playClickBean = bundle.getParcelable("playClickBean");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.h5_detail_frag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app with one of these three actions reach it, and each one just re-reads the
        // download status; onDestroy unregisters it.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.changetabone");
        intentFilter.addAction("android.intent.action.package.added");
        intentFilter.addAction("android.intent.action.package.remove");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatuas();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    /**
     * Stores the bean under the same key that onCreate reads back, so create the fragment through
     * this factory.
     */
    public static H5DetailFragment newInstance(PlayFragBean playBean) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("playClickBean", playBean);
        H5DetailFragment detailFragment = new H5DetailFragment();
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    protected void initView() {
        mDetailImg = rootView.findViewById(R.id.h5_detail_img);
        mTitle = rootView.findViewById(R.id.title);
        mContent = rootView.findViewById(R.id.content);
        mTabOne = rootView.findViewById(R.id.tab_one);
        mTabTwo = rootView.findViewById(R.id.tab_two);
        mTabThree = rootView.findViewById(R.id.tab_three);
        mGrade = rootView.findViewById(R.id.grade);
        mOtherGrade = rootView.findViewById(R.id.other_grade);
        mPlayDownBtn = rootView.findViewById(R.id.play_down_btn);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mNew = rootView.findViewById(R.id.h5_detail_new);
        mDetailDownBtn = rootView.findViewById(R.id.detail_down_btn);
        mCommand = rootView.findViewById(R.id.h5_detail_command);
        mInfoContent = rootView.findViewById(R.id.info_content);
        mCommandLinear = rootView.findViewById(R.id.h5_detail_command_linear);
        mCommandBgLinear = rootView.findViewById(R.id.h5_detail_command_bg_linear);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoDataBtn = rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = rootView.findViewById(R.id.load_img_btn);
        mNoDataBtn = rootView.findViewById(R.id.no_data_btn);
        mH5DetailFrag = rootView.findViewById(R.id.h5_detail_frag);
    }

    @Override
    protected void initData() {
        timer = new Timer();
        myHandler = new MyHandler(H5DetailFragment.this);
        appId = playClickBean.getMId();
        appType = playClickBean.getMType();
        // Any type other than "1" or "2" leaves the button text and the command panel as the
        // layout defines them.
        if (appType.equals("1")) {
            mPlayDownBtn.setText("去玩");
            mCommandBgLinear.setVisibility(View.VISIBLE);
            mCommandBgLinear.setClickable(true);
        } else if (appType.equals("2")) {
            mPlayDownBtn.setText("下载");
            mCommandBgLinear.setVisibility(View.GONE);
            mCommandBgLinear.setClickable(false);
        }
        // The reply is handled asynchronously, and its callback uses mImgList, downloadManager,
        // mBusinessInfoDao, intallAppManager and mPlayUtil, which are assigned just below; they
        // must be set before that callback runs.
        getPostData(appId, appType);
        mImgList = new ArrayList<>();
        //下载管理对象
        downloadManager = DownloadService.getDownloadManager(PlayGameApplication.getContext());
        // If opening the database fails, the stack trace is printed and mBusinessInfoDao stays
        // null.
        try {
            dbController = DBController.getInstance(PlayGameApplication.getContext());
            dbHelper = new DBHelper(getActivity());
            //小游戏数据库
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A single reusable record object whose fields are overwritten before each save in the
        // reply handler.
        mBusinessInfo = new PlayBusinessInfLocal();
        //游戏数据库
        intallAppManager = InstallAppManager.getInstance(getActivity());
        mPlayUtil = PlayUtil.getInstance(getActivity());
    }

    /**
     * 获取游戏详情数据
     *
     * @param appId
     * @param type
     */
    private void getPostData(String appId, String type) {
        // Shows only the loading view while the request runs; each outcome below switches to
        // either the content view or the no-data view.
        mLoadImgView.setVisibility(View.VISIBLE);
        mH5DetailFrag.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            // The server expects the id and type as the form fields appid and type.
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", appId);
            maps.put("type", type);
            HttpRequestClient.getInstance(getActivity()).createBaseApi()
                    .post("Detail/index", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            final String data;
                            try {
                                data = responseBody.string();
                                JSONObject object1 = new JSONObject(data);
                                // A reply without a status field throws JSONException, which lands
                                // in the catch below and shows the no-data view.
                                String status = object1.getString("status");
                                // Any status other than the literal string "true" is treated as
                                // failure, and the error field is read instead.
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    // A new bean is built for each reply, so values from an
                                    // earlier request never leak into this one.
                                    playFragBean = new PlayFragBean();
                                    msg = null;
                                    JSONObject dataObj = object1.getJSONObject("data");
                                    // bg_image	背景缩略图	string
                                    if (GameUtils.hasValue(dataObj, "bg_image")) {
                                        String bg_image = dataObj.getString("bg_image");
                                    }
                                    //title_image	大图	string
                                    if (GameUtils.hasValue(dataObj, "title_image")) {
                                        String title_image = dataObj.getString("title_image");
                                        playFragBean.setMBigImgUrl(title_image);
                                    }
                                    //icon	Icon	string
                                    if (GameUtils.hasValue(dataObj, "icon")) {
                                        String icon = dataObj.getString("icon");
                                        playFragBean.setMSmallImgUrl(icon);
                                    }
                                    //name	名称	string
                                    if (GameUtils.hasValue(dataObj, "name")) {
                                        String name = dataObj.getString("name");
                                        playFragBean.setMGameName(name);
                                    }
                                    //类型	array
                                    JSONArray array = dataObj.getJSONArray("type");
                                    int lenth = array.length();
                                    StringBuilder builder = new StringBuilder();
                                    for (int j = 0; j < lenth; j++) {
                                        builder.append(array.getString(j) + ",");
                                    }
                                    String str = builder.toString();
                                    // Drops the trailing comma, e.g. ["A","B"] builds "A,B," and
                                    // becomes "A,B"; an empty array leaves the empty string.
                                    str = str.isEmpty() ? str : str.substring(0, str.length() - 1);
                                    playFragBean.setMAppType(str);
                                    //评语	string
                                    if (GameUtils.hasValue(dataObj, "remark")) {
                                        String remark = dataObj.getString("remark");
                                        playFragBean.setMMark(remark);
                                    }
                                    //详细内容	string
                                    if (GameUtils.hasValue(dataObj, "desc")) {
                                        String desc = dataObj.getString("desc");
                                        playFragBean.setMContent(desc);
                                    }
                                    //安卓跳转地址	string
                                    if (GameUtils.hasValue(dataObj, "androidurl")) {
                                        String androidurl = dataObj.getString("androidurl");
                                        playFragBean.setMUrl(androidurl);
                                    }
                                    //截图地址	array
                                    JSONArray jsonDateArray = dataObj.getJSONArray("image");
                                    int jsonDateLenth = jsonDateArray.length();
                                    for (int i = 0; i < jsonDateLenth; i++) {
                                        JSONObject dataObject = jsonDateArray.getJSONObject(i);
                                        //img_url	图片地址	string
                                        if (GameUtils.hasValue(dataObject, "img_url")) {
                                            String img_url = dataObject.getString("img_url");
                                            mImgList.add(img_url);
                                        }
                                    }
                                    //平均评分	string
                                    if (GameUtils.hasValue(dataObj, "avg_star")) {
                                        String avgStar = dataObj.getString("avg_star");
                                        // Formats with one decimal and a US locale so the
                                        // separator is always a dot, e.g. "7" becomes "7.0" and
                                        // "10" becomes "10.0", which are the exact strings the
                                        // rating display compares against.
                                        mAvgStar = String.format(Locale.US, "%.1f", Double.valueOf(avgStar));
                                    }
                                } else {
                                    String error = object1.getString("error");
                                    msg = error;
                                }
                                // Parsing stays in the subscriber callback and every view change
                                // goes through the handler; the closure reads msg, playFragBean
                                // and mAvgStar as set above.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure only the toast is shown, yet the code after
                                        // this if/else still runs and reveals the content view at
                                        // the end.
                                        if (EmptyUtils.isNotEmpty(msg)) {
                                            ToastUtil.showLong(getActivity(), msg);
                                        } else {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), playFragBean.getMBigImgUrl(), mDetailImg, 0, R.mipmap.logo_icon);
                                            if (EmptyUtils.isNotEmpty(playFragBean.getMGameName())) {
                                                mTitle.setText(playFragBean.getMGameName());
                                            }
                                            if (EmptyUtils.isNotEmpty(playFragBean.getMMark())) {
                                                mContent.setText("编辑评语:" + playFragBean.getMMark());
                                            }
                                            if (EmptyUtils.isNotEmpty(playFragBean.getMAppType())) {
                                                // Up to three tags are shown: "A,B" fills the first
                                                // two tabs and hides the third, and any tags past
                                                // the third are ignored.
                                                String[] type = playFragBean.getMAppType().split(",");
                                                if (type.length == 1) {
                                                    mTabOne.setText(type[0]);
                                                    mTabTwo.setVisibility(View.GONE);
                                                    mTabThree.setVisibility(View.GONE);
                                                } else if (type.length == 2) {
                                                    mTabOne.setText(type[0]);
                                                    mTabTwo.setText(type[1]);
                                                    mTabThree.setVisibility(View.GONE);
                                                } else if (type.length >= 3) {
                                                    mTabOne.setText(type[0]);
                                                    mTabTwo.setText(type[1]);
                                                    mTabThree.setText(type[2]);
                                                } else if (type.length == 0) {
                                                    mTabOne.setVisibility(View.GONE);
                                                    mTabTwo.setVisibility(View.GONE);
                                                    mTabThree.setVisibility(View.GONE);
                                                }
                                            }
                                            if (EmptyUtils.isNotEmpty(mAvgStar)) {
                                                // A perfect score is shown as "10" without the
                                                // decimal, while "0.0" hides the grade view and
                                                // shows the no-rating text in the other view
                                                // instead.
                                                if (mAvgStar.equals("10.0")) {
                                                    mGrade.setVisibility(View.VISIBLE);
                                                    mOtherGrade.setVisibility(View.GONE);
                                                    mGrade.setText("10");
                                                } else if (mAvgStar.equals("0.0")) {
                                                    mGrade.setVisibility(View.GONE);
                                                    mOtherGrade.setVisibility(View.VISIBLE);
                                                    mOtherGrade.setText("暂无评分");
                                                } else {
                                                    mGrade.setVisibility(View.VISIBLE);
                                                    mOtherGrade.setVisibility(View.GONE);
                                                    mGrade.setText(mAvgStar);
                                                }
                                            }
                                            if (EmptyUtils.isNotEmpty(playFragBean.getMContent())) {
                                                mInfoContent.setText(playFragBean.getMContent());
                                            }
                                            // The list is horizontal with vertical scrolling
                                            // disabled, so vertical drags go to the enclosing
                                            // ScrollView; the decoration reads its spacing from
                                            // the map keys.
                                            if (mImgList.size() > 0 && EmptyUtils.isNotEmpty(mImgList)) {
                                                mAdapter = new H5DetailHorizonAdapter(getActivity(), mImgList);
                                                mRecyclerView.setAdapter(mAdapter);
                                                HashMap<String, Integer> margin = new HashMap<>();
                                                margin.put("top_decoration", 30);
                                                margin.put("bottom_decoration", 30);
                                                margin.put("left_decoration", 15);
                                                margin.put("right_decoration", 15);
                                                mRecyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(margin));
                                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
                                                    @Override
                                                    public boolean canScrollVertically() {
                                                        return false;
                                                    }
                                                };
                                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                mRecyclerView.setLayoutManager(linearLayoutManager);
                                            }
                                        }
                                        // Download games work out their button state here, with
                                        // run taking priority over any download status.
                                        if (appType.equals("2")) {
                                            if (EmptyUtils.isEmpty(playFragBean)) {
                                                return;
                                            }
                                            // Downloads go into a directory named "d" under the SD
                                            // card path, which is created on first use.
                                            File file = new File(SDCardUtils.getSDCardPath(), "d");
                                            if (!file.exists()) {
                                                file.mkdirs();
                                            }
                                            // Installed-app records are looked up by the full
                                            // download path (directory plus game name), the same
                                            // path given to the download task below.
                                            List<InstallAppBean> list = intallAppManager.getIntallWhereId(file.getAbsolutePath() + File.separator + playFragBean.getMGameName());
                                            if (list.size() > 0) {
                                                packageName = list.get(0).getPackageName();
                                                // isAvilable stays false when no record matches; it
                                                // also starts false and is only ever set inside this
                                                // block.
                                                isAvilable = mPlayUtil.isAvilible(getActivity(), list.get(0).getPackageName());
                                            }
                                            if (isAvilable) {
                                                mPlayDownBtn.setText("运行");
                                            } else {
                                                // isInsideDir rejects names that would resolve
                                                // outside the download directory, so no task is
                                                // built for those games and downloadInfo stays null.
                                                if (EmptyUtils.isNotEmpty(playFragBean.getMUrl()) && isInsideDir(file, playFragBean.getMGameName())) {
                                                    // The download id is the URL's hashCode, and the
                                                    // same value becomes the database record id, so the
                                                    // task and the record share one key.
                                                    mDownloadInfo = downloadManager.getDownloadById(playFragBean.getMUrl().hashCode());
                                                    if (mDownloadInfo == null) {
                                                        downloadInfo = new DownloadInfo.Builder(getActivity())
                                                                .setUrl(playFragBean.getMUrl())
                                                                .setPath(file.getAbsolutePath() + File.separator + playFragBean.getMGameName()).build();
                                                        //保存游戏信息到数据库
                                                        mBusinessInfo.setId(playFragBean.getMUrl().hashCode());
                                                        mBusinessInfo.setName(playFragBean.getMGameName());
                                                        mBusinessInfo.setIcon(playFragBean.getMSmallImgUrl());
                                                        mBusinessInfo.setUrl(playFragBean.getMUrl());
                                                        try {
                                                            // createIfNotExists leaves an existing row with the
                                                            // same id untouched, so reopening the page does not
                                                            // duplicate the saved game.
                                                            mBusinessInfoDao.createIfNotExists(mBusinessInfo);
                                                            Log.v("mBusinessInfoDao size", String.valueOf(mBusinessInfoDao.queryForAll().size()));
                                                        } catch (SQLException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        downloadInfo = mDownloadInfo;
                                                    }
                                                    // 2: 下载中, 4: 已暂停, 5: 已完成
                                                    int status = downloadInfo.getStatus();
                                                    if (status == 2) {
                                                        mPlayDownBtn.setText("暂停");
                                                    } else if (status == 4) {
                                                        mPlayDownBtn.setText("继续");
                                                    } else if (status == 5) {
                                                        mPlayDownBtn.setText("安装");
                                                    }
                                                    //回调点击游戏下载的监听
                                                    downCallback();
                                                }
                                            }
                                        }
                                        // Reached after both success and server-reported failure,
                                        // so the content view is revealed in either case.
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mH5DetailFrag.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                // Unreadable bodies or malformed JSON, including a missing
                                // required array, end on the no-data view; showNoDataView posts
                                // through the handler.
                                showNoDataView();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                showNoDataView();
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            // Request failures show the no-data view, whose button opens Wi-Fi
                            // settings, while load_img_btn repeats the request.
                            mNoDataView.setVisibility(View.VISIBLE);
                            mH5DetailFrag.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Without a network no request is made, and the no-data view is shown at once.
            mNoDataView.setVisibility(View.VISIBLE);
            mH5DetailFrag.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {
        mPlayDownBtn.setOnClickListener(this);
        mDetailDownBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
        mCommandLinear.setOnClickListener(this);
    }

    /**
     * 创建游戏下载状态回调监听
     */
    private void downCallback() {
        // Each call replaces the task's listener, so repeated calls from onClick do not stack
        // callbacks; every callback just keeps the button text in step with the task.
        downloadInfo.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onWaited() {
                // A waiting task is treated as running, so the button offers pause.
                mPlayDownBtn.setText("暂停");
            }

            @Override
            public void onPaused() {
                mPlayDownBtn.setText("继续");
            }

            @Override
            public void onDownloading(long progress, long size) {
                mPlayDownBtn.setText("暂停");
            }

            @Override
            public void onRemoved() {
                mPlayDownBtn.setText("下载");
                // After removal a fresh task is built with the same URL and path, and
                // mDownloadInfo is cleared, so the next "download" tap calls download rather than
                // resume.
                downloadInfo = new DownloadInfo.Builder(getActivity())
                        .setUrl(playFragBean.getMUrl())
                        .setPath(downloadInfo.getPath()).build();
                mDownloadInfo = null;
            }

            @Override
            public void onDownloadSuccess() {
                mPlayDownBtn.setText("安装");
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                // Failure only shows a toast; the button keeps its last label.
                ToastUtil.showLong(getActivity(), "游戏下载失败!");
            }
        });
    }

    /**
     * 点击事件监听
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_down_btn:
                // Web games open WebActivity with a URL built from the game id and a fixed agent
                // segment, and the id is also passed as its own extra.
                if (playClickBean.getMType().equals("1")) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra("url", ("http://h5.example/Game/index/appid/" + playClickBean.getMId() + "/agent/0").trim());
                    intent.putExtra("appid", playClickBean.getMId());
                    startActivity(intent);
                } else if (playClickBean.getMType().equals("2")) {
                    // The button text acts as the state: each label maps to one download-manager
                    // call, and the listener then changes the label as the task progresses.
                    if (mPlayDownBtn.getText().equals("下载") && downloadInfo != null) {
                        // A task unknown to the manager is started; one it already holds is
                        // resumed.
                        if (mDownloadInfo == null) {
                            //开始下载
                            downloadManager.download(downloadInfo);
                        } else {
                            //否则继续下载
                            downloadManager.resume(downloadInfo);
                        }
                        //游戏下载的监听
                        downCallback();
                    } else if (mPlayDownBtn.getText().equals("暂停")) {
                        downloadManager.pause(downloadInfo);
                        //游戏下载的监听
                        downCallback();
                    } else if (mPlayDownBtn.getText().equals("继续")) {
                        downloadManager.resume(downloadInfo);
                        //游戏下载的监听
                        downCallback();
                    } else if (mPlayDownBtn.getText().equals("安装")) {
                        installApp();
                        //游戏下载的监听
                        downCallback();
                    } else if (mPlayDownBtn.getText().equals("运行")) {
                        try {
                            // Any exception from looking up or starting the launch intent shows
                            // the not-installed toast instead of crashing.
                            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "没有安装");
                        }
                    }
                }
                break;
            case R.id.detail_down_btn:
                // Toggles the command panel and swaps the arrow icon to match.
                if (mCommandLinear.getVisibility() == View.VISIBLE) {
                    mCommandLinear.setVisibility(View.GONE);
                    mDetailDownBtn.setBackgroundResource(R.mipmap.chats_expand_group_up);
                } else {
                    mCommandLinear.setVisibility(View.VISIBLE);
                    mDetailDownBtn.setBackgroundResource(R.mipmap.chats_expand_group_comment_down);
                }
                break;
            case R.id.no_data_btn:
                Intent mIntent = new Intent();
                // Tries the system Wi-Fi settings screen by explicit component first, and falls
                // back to the standard Wi-Fi settings action if that activity does not exist.
                ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                mIntent.setComponent(comp);
                try {
                    startActivity(mIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                // Retries with the id and type saved in initData and shows the loading view again.
                getPostData(appId, appType);
                break;
            case R.id.h5_detail_command_linear:
                // Same launch as the play button for web games, so the command panel opens the
                // game page too.
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", ("http://h5.example/Game/index/appid/" + playClickBean.getMId() + "/agent/0").trim());
                intent.putExtra("appid", playClickBean.getMId());
                startActivity(intent);
                break;
        }
    }

    /**
     * 刷新当前下载的状态
     */
    private void refreshStatuas() {
        // Does nothing until a download task exists, so broadcasts for web games or unbuilt tasks
        // leave the button alone; it uses the same status-to-label mapping as the reply handler.
        if (EmptyUtils.isNotEmpty(downloadInfo)) {
            int status = downloadInfo.getStatus();
            if (EmptyUtils.isNotEmpty(status)) {
                Log.v("status", String.valueOf(status));
                if (status == 2) {
                    mPlayDownBtn.setText("暂停");
                } else if (status == 4) {
                    mPlayDownBtn.setText("继续");
                } else if (status == 5) {
                    mPlayDownBtn.setText("安装");
                }
            }
        }
    }

    /**
     * Holds the fragment weakly, so pending messages do not keep a destroyed fragment alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<H5DetailFragment> weakReference;

        public MyHandler(H5DetailFragment mActivity) {
            weakReference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            H5DetailFragment mActivity = weakReference.get();
            // After a manual slide, the counter restarts from msg.arg1 plus two and is then
            // pre-incremented, e.g. arg1 4 gives cnt 6 and a scroll to position 7; otherwise the
            // counter just advances by one.
            if ((mActivity.isSlidingByHand)) {
                mActivity.cnt = msg.arg1;
                mActivity.isSlidingByHand = false;
                mActivity.isSlidingAuto = true;
                mActivity.cnt = mActivity.cnt + 2;
                mActivity.mRecyclerView.smoothScrollToPosition(++mActivity.cnt);
            } else {
                mActivity.mRecyclerView.smoothScrollToPosition(++mActivity.cnt);
            }
        }
    }

    /**
     * Compares canonical paths so that "." and ".." segments are resolved first, e.g. a name of
     * "../x" falls outside the directory and returns false; the separator appended to the base
     * stops a sibling such as "d2" from matching the prefix of "d".
     */
    private static boolean isInsideDir(File dir, String name) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            String target = new File(dir.getAbsolutePath() + File.separator + name).getCanonicalPath();
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }

    /**
     * Called from the reply callback's catch blocks, so the view switch is posted through mHandler
     * like the success path.
     */
    private void showNoDataView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mNoDataView.setVisibility(View.VISIBLE);
                mH5DetailFrag.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 安装游戏
     */
    private void installApp() {
        String fileName = null;
        // Without an SD card, a toast is shown and nothing is installed.
        boolean isExist = SDCardUtils.isSDCardEnable();
        if (isExist) {
            fileName = downloadInfo.getPath();
        } else {
            ToastUtil.showLong(getActivity(), "sdcard不存在,请插入sd内存卡");
            return;
        }
        File file = new File(fileName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // From Android 7 a plain file URI given to another app throws, so the APK is shared
        // through FileProvider with a read grant; older versions use the file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(getActivity(), "com.callevex.x6game.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        // The package-archive MIME type routes the intent to the system package installer.
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated, and clearing mHandler drops posted
        // view updates that would otherwise run after the fragment is destroyed.
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
