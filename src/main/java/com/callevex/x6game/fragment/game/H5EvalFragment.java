/*
 * Shows a game's detail header, its rating breakdown and a paged list of user reviews, all fetched
 * by POST requests, and drives one action button. For web games the button opens a web page; for
 * Android packages it downloads, pauses, resumes, installs or launches the package. The bean
 * passed through newInstance is read in onCreate, and initData then requests the detail, opens the
 * download database and sets up pull-to-refresh, which loads review pages. The two response
 * handlers share the msg field, the review list, the page counter and the download records, and
 * the button's current text decides what a click does. Local broadcasts either re-read the
 * download status or reload both requests, and onDestroy unregisters them and drops pending posts.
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
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.callevex.playgame.view.numberprogressbar.NumberProgressBar;
import com.callevex.playgame.view.ratingstar.RatingStarView;
import com.callevex.playgame.view.scrollview.PlayScrollView;
import com.callevex.playgame.view.scrollview.ScrollerListView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.adapter.H5EvalAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.H5EvalBean;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBHelper;
import com.callevex.x6game.greendao.table.InstallAppManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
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
 * Handles clicks itself: onClick tells the action button apart from the no-network button by view
 * id.
 */
public class H5EvalFragment extends BaseFragment implements View.OnClickListener {

    private ScrollerListView mListView;

    /**
     * Detail fetched from the server in getPostData, unlike playClickBean, which holds the id and
     * type passed in through the arguments.
     */
    private PlayFragBean playFragBean;
    private TextView mTwoGrade;
    private TextView mThreeGrade;
    private TextView mNoDataBtn;
    private View mNoDataView;
    private PlayScrollView mH5EvalFrag;
    private SmartRefreshLayout mRefreshLayout;
    private RatingStarView mRbOne;
    private RatingStarView mRbTwo;
    private RatingStarView mRbThree;
    private RatingStarView mRbFour;
    private RatingStarView mRbFive;
    private RatingStarView mRbSix;
    private NumberProgressBar mProgressOne;
    private NumberProgressBar mProgressTwo;
    private NumberProgressBar mProgressThree;
    private NumberProgressBar mProgressFour;
    private NumberProgressBar mProgressFive;
    /**
     * True when the installed-app record found for this game names a package that mPlayUtil
     * reports as present; it selects the "run" label in getPostData.
     */
    private boolean isAvilable = false;
    /**
     * Package name taken from the first matching installed-app record; onClick uses it to launch
     * the game when the button reads "run".
     */
    private String packageName = null;
    /**
     * Average score on a 0 to 10 scale, kept as a one-decimal string so that getPostData can
     * compare it with "10.0" and "0.0".
     */
    private String mAvgStar;
    /**
     * Per-star shares as raw strings from the detail response; getPostData multiplies each by 100
     * to get a progress value, so a share of "0.35" fills 35 units.
     */
    private String starNum1;
    private String starNum2;
    private String starNum3;
    private String starNum4;
    private String starNum5;
    private PlayUtil mPlayUtil;
    private ImageView mEvalImg;
    private TextView mTitle;
    private TextView mContent;
    private TextView mTabOne;
    private TextView mTabTwo;
    private TextView mTabThree;
    private TextView mGrade;
    private TextView mOtherGrade;
    private TextView mEvalBtn;

    private H5EvalAdapter mAdapter;

    private String appType;
    private String appId;

    /**
     * Review page to request next; reset to 1 on refresh and increased by one on each load-more.
     */
    private int mPage = 1;
    /**
     * Error text from the last response that had a non-"true" status. Both request handlers write
     * it and clear it at the start of onNext, and their posted Runnables show it as a toast.
     */
    private String msg;
    /**
     * Accumulates reviews across pages; page 1 replaces its contents and later pages append to it,
     * and the adapter is built from this same list.
     */
    private List<H5EvalBean> mList;
    /**
     * Posts UI updates from the response callbacks; onDestroy removes whatever is still pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Set from the arguments in onCreate; initData and onClick read its id and type, so the
     * fragment must be created through newInstance or given the same argument key.
     */
    public PlayFragBean playClickBean = null;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private LocalBroadcastManager broadcastEvalManager;
    private BroadcastReceiver mEvalClickReceiver;
    private DownloadManager downloadManager;
    private Dao<PlayBusinessInfLocal, Integer> mBusinessInfoDao;
    private PlayBusinessInfLocal mBusinessInfo;
    private DBHelper dbHelper;
    private InstallAppManager intallAppManager;
    /**
     * Download currently bound to the button: either the record the download manager already had
     * or a freshly built one. onClick acts on this object.
     */
    private DownloadInfo downloadInfo;
    /**
     * The record found in the download manager by URL hash, or null if none existed. It tells
     * onClick whether a "download" click should start a new download or resume an existing one.
     */
    private DownloadInfo mDownloadInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here; without them playClickBean stays null and initData will
        // fail on its first line.
        Bundle bundle = getArguments();
        if (bundle != null) {
            playClickBean = bundle.getParcelable("playClickBean");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.h5_eval_frag;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Receivers are registered here and unregistered in onDestroy, so both must run as a pair
        // for the same fragment instance.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.changetabtwo");
        intentFilter.addAction("android.intent.action.package.added");
        intentFilter.addAction("android.intent.action.package.remove");
        // Any of the three actions, tab change or package added or removed, only re-reads the
        // stored download status to relabel the button.
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatuas();
            }
        };
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);

        // The same LocalBroadcastManager singleton as above, fetched again for the review-refresh
        // receiver.
        broadcastEvalManager = LocalBroadcastManager.getInstance(mActivity);
        IntentFilter intentEvalFilter = new IntentFilter();
        intentEvalFilter.addAction("android.intent.action.refresh.h5eval");
        // A refresh broadcast reloads both the review list from page 1 and the game detail, so a
        // newly posted review and the changed averages show up together.
        mEvalClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshComList();
            }
        };
        broadcastEvalManager.registerReceiver(mEvalClickReceiver, intentEvalFilter);
    }

    /**
     * Puts the bean under the "playClickBean" key that onCreate reads back; using this factory
     * keeps that key consistent.
     */
    public static H5EvalFragment newInstance(PlayFragBean playBean) {
        H5EvalFragment detailFragment = new H5EvalFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("playClickBean", playBean);
        detailFragment.setArguments(bundle);
        return detailFragment;
    }

    @Override
    protected void initView() {
        mEvalImg = rootView.findViewById(R.id.h5_eval_img);
        mTitle = rootView.findViewById(R.id.title);
        mContent = rootView.findViewById(R.id.content);
        mTabOne = rootView.findViewById(R.id.tab_one);
        mTabTwo = rootView.findViewById(R.id.tab_two);
        mTabThree = rootView.findViewById(R.id.tab_three);
        mGrade = rootView.findViewById(R.id.grade);
        mOtherGrade = rootView.findViewById(R.id.other_grade);
        mEvalBtn = rootView.findViewById(R.id.h5_eval_btn);
        mTwoGrade = rootView.findViewById(R.id.two_grade);
        mThreeGrade = rootView.findViewById(R.id.three_grade);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mNoDataBtn = rootView.findViewById(R.id.no_data_btn);

        mH5EvalFrag = rootView.findViewById(R.id.h5_eval_frag);
        mRefreshLayout = rootView.findViewById(R.id.smart_ref_layout);

        mRbOne = rootView.findViewById(R.id.rb_one);
        mRbTwo = rootView.findViewById(R.id.rb_two);
        mRbThree = rootView.findViewById(R.id.rb_three);
        mRbFour = rootView.findViewById(R.id.rb_four);
        mRbFive = rootView.findViewById(R.id.rb_five);
        mRbSix = rootView.findViewById(R.id.rb_six);

        mProgressOne = rootView.findViewById(R.id.progress_one);
        mProgressTwo = rootView.findViewById(R.id.progress_two);
        mProgressThree = rootView.findViewById(R.id.progress_three);
        mProgressFour = rootView.findViewById(R.id.progress_four);
        mProgressFive = rootView.findViewById(R.id.progress_five);

        mListView = rootView.findViewById(R.id.h5_eval_list);
    }

    @Override
    protected void initData() {
        appId = playClickBean.getMId();
        appType = playClickBean.getMType();

        if (appType.equals("1")) {
            mEvalBtn.setText("去玩");
        } else if (appType.equals("2")) {
            mEvalBtn.setText("下载");
        }

        // The detail callback later uses downloadManager, mBusinessInfoDao, mBusinessInfo,
        // intallAppManager and mPlayUtil, which are assigned below. It therefore relies on these
        // assignments finishing before its posted Runnable runs.
        getPostData(appId, appType);
        downloadManager = DownloadService.getDownloadManager(PlayGameApplication.getContext());

        // If the DAO cannot be created, the exception is only printed and mBusinessInfoDao stays
        // null for the later createIfNotExists call.
        try {
            dbHelper = new DBHelper(getActivity());
            mBusinessInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mBusinessInfo = new PlayBusinessInfLocal();

        mList = new ArrayList<>();

        intallAppManager = InstallAppManager.getInstance(getActivity());
        mPlayUtil = PlayUtil.getInstance(getActivity());
        // Triggers the first refresh programmatically; the review data for page 1 comes through
        // the refresh listener below, not from a direct call here.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getEvalData(mPage);
                // Closes the refresh indicator after 1000 ms whatever the request's outcome,
                // because the response is not awaited here.
                refreshlayout.finishRefresh(1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances the page before requesting it. The counter is not reduced again if the
                // request fails, so the next load-more asks for the following page.
                ++mPage;
                getEvalData(mPage);
                refreshlayout.finishLoadmore(1000);
            }
        });
    }

    /**
     * 评价数据
     */
    private void getEvalData(final int page) {
        // Hides the content until a response arrives; onNext shows it again, while the error and
        // offline paths show the no-data view instead.
        mH5EvalFrag.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", appId);
            maps.put("page", "" + page);
            maps.put("type", appType);

            HttpRequestClient.getInstance(mActivity).createBaseApi()
                    .post("Index/getCommentList", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                        @Override
                        public void onNext(ResponseBody responseBody) {

                            // Clears the shared error text so that a toast from an earlier failure
                            // is not shown again for this response.
                            msg = null;
                            mNoDataView.setVisibility(View.GONE);
                            mH5EvalFrag.setVisibility(View.VISIBLE);

                            // The outer try catches JSON errors and the inner one catches reading
                            // the body. In both cases the exception is only printed, and the
                            // Runnable below still runs with whatever mList already holds.
                            try {
                                try {
                                    String data = responseBody.string();
                                    H5EvalBean bean;
                                    List<H5EvalBean> datas = new ArrayList<>();
                                    JSONObject object = new JSONObject(data);
                                    String status = object.getString("status");
                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                        JSONArray jsonDateArray = object.getJSONArray("data");
                                        int jsonDateLenth = jsonDateArray.length();
                                        for (int i = 0; i < jsonDateLenth; i++) {
                                            JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                            bean = new H5EvalBean();
                                            // Each field is copied only when GameUtils.hasValue
                                            // accepts it, so a review missing, for example,
                                            // "head_img" keeps the bean's default for the icon.
                                            if (GameUtils.hasValue(dataObj, "content")) {
                                                String content = dataObj.getString("content");
                                                bean.setmContent(content);
                                            }

                                            if (GameUtils.hasValue(dataObj, "head_img")) {
                                                String head_img = dataObj.getString("head_img");
                                                bean.setmIcon(head_img);
                                            }

                                            if (GameUtils.hasValue(dataObj, "star")) {
                                                String rate = dataObj.getString("star");
                                                bean.setmRate(rate);
                                            }

                                            if (GameUtils.hasValue(dataObj, "mem_name")) {
                                                String mem_name = dataObj.getString("mem_name");
                                                bean.setmName(mem_name);
                                            }

                                            datas.add(bean);
                                        }

                                        // The first page replaces the list and turns load-more
                                        // back on, since an earlier short page may have turned it
                                        // off.
                                        if (page == 1) {
                                            mList.clear();
                                            mList.addAll(datas);
                                            mRefreshLayout.setEnableLoadmore(true);
                                        } else {
                                            mList.addAll(datas);
                                        }
                                        // Treats a page shorter than 20 items as the last page.
                                        // For example, a third page that returns 7 reviews is
                                        // appended and then load-more is disabled; an empty page
                                        // also disables it.
                                        if (datas.size() < 20) {
                                            mRefreshLayout.setEnableLoadmore(false);
                                        }

                                    } else {
                                        String error = object.getString("error");
                                        msg = error;
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The list view is touched only inside this posted Runnable on
                            // mHandler, not directly from the callback.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EmptyUtils.isNotEmpty(msg)) {
                                        ToastUtil.showLong(getActivity(), msg);
                                    }
                                    // The adapter is created once, on the first non-empty list.
                                    // Later loads change mList in place and only call
                                    // notifyDataSetChanged, and an empty result leaves whatever
                                    // the list view already shows.
                                    if (EmptyUtils.isNotEmpty(mList) && mList.size() > 0) {
                                        if (mAdapter == null) {
                                            mAdapter = new H5EvalAdapter(mActivity, mList);
                                            mListView.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            // Only shows the no-data view; mH5EvalFrag stays hidden from the start
                            // of the request.
                            mNoDataView.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            mH5EvalFrag.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        mRbOne.setClickable(false);
        mRbTwo.setClickable(false);
        mRbThree.setClickable(false);
        mRbFour.setClickable(false);
        mRbFive.setClickable(false);
        mRbSix.setClickable(false);

        mEvalBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
    }

    /**
     * 获取游戏详情数据
     */
    private void getPostData(final String appId, String type) {
        // Hidden until the detail response arrives, the same way getEvalData handles its own
        // request.
        mH5EvalFrag.setVisibility(View.GONE);
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", appId);
            maps.put("type", type);
            HttpRequestClient.getInstance(getActivity()).createBaseApi()
                    .post("Detail/index", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            msg = null;
                            mH5EvalFrag.setVisibility(View.VISIBLE);

                            try {
                                try {
                                    String data = responseBody.string();
                                    JSONObject object = new JSONObject(data);
                                    String status = object.getString("status");
                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {

                                        // A new bean is built for every successful response, so
                                        // fields absent from this response do not keep values from
                                        // an earlier one.
                                        playFragBean = new PlayFragBean();
                                        JSONObject dataObj = object.getJSONObject("data");
                                        if (GameUtils.hasValue(dataObj, "title_image")) {
                                            String title_image = dataObj.getString("title_image");
                                            playFragBean.setMBigImgUrl(title_image);
                                        }

                                        if (GameUtils.hasValue(dataObj, "name")) {
                                            String name = dataObj.getString("name");
                                            playFragBean.setMGameName(name);
                                        }

                                        if (GameUtils.hasValue(dataObj, "icon")) {
                                            String icon = dataObj.getString("icon");
                                            playFragBean.setMSmallImgUrl(icon);
                                        }

                                        if (GameUtils.hasValue(dataObj, "androidurl")) {
                                            String androidurl = dataObj.getString("androidurl");
                                            playFragBean.setMUrl(androidurl);
                                        }

                                        // "type" is read without a presence check: if it is
                                        // missing, getJSONArray throws a JSONException, the rest
                                        // of the parsing is skipped and no UI update is posted.
                                        JSONArray array = dataObj.getJSONArray("type");

                                        int lenth = array.length();
                                        // Joins the type names with commas and then drops the
                                        // trailing comma, so ["RPG","Card"] becomes "RPG,Card" and
                                        // an empty array gives an empty string.
                                        StringBuilder builder = new StringBuilder();
                                        for (int j = 0; j < lenth; j++) {
                                            builder.append(array.getString(j) + ",");
                                        }

                                        String str = builder.toString();
                                        if (str.length() > 0) {
                                            str = str.substring(0, str.length() - 1);
                                        }

                                        playFragBean.setMAppType(str);

                                        if (GameUtils.hasValue(dataObj, "remark")) {
                                            String remark = dataObj.getString("remark");
                                            playFragBean.setMMark(remark);
                                        }

                                        if (GameUtils.hasValue(dataObj, "desc")) {
                                            String desc = dataObj.getString("desc");
                                            playFragBean.setMContent(desc);
                                        }

                                        // Locale.US forces a dot as the decimal separator, so the
                                        // "10.0" and "0.0" comparisons below hold on any device
                                        // locale. For example, "7.46" is stored as "7.5".
                                        if (GameUtils.hasValue(dataObj, "avg_star")) {
                                            String avgStar = dataObj.getString("avg_star");
                                            mAvgStar = String.format(Locale.US, "%.1f", Double.valueOf(avgStar));
                                        }

                                        // Star counts missing from this response keep the values
                                        // from an earlier response, because these fields are not
                                        // reset before parsing.
                                        if (GameUtils.hasValue(dataObj, "star_num1")) {
                                            starNum1 = dataObj.getString("star_num1");
                                        }

                                        if (GameUtils.hasValue(dataObj, "star_num2")) {
                                            starNum2 = dataObj.getString("star_num2");
                                        }

                                        if (GameUtils.hasValue(dataObj, "star_num3")) {
                                            starNum3 = dataObj.getString("star_num3");
                                        }

                                        if (GameUtils.hasValue(dataObj, "star_num4")) {
                                            starNum4 = dataObj.getString("star_num4");
                                        }

                                        if (GameUtils.hasValue(dataObj, "star_num5")) {
                                            starNum5 = dataObj.getString("star_num5");
                                        }
                                    } else {
                                        String error = object.getString("error");
                                        msg = error;
                                    }

                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Either the error is shown or the header is filled,
                                            // never both; an error response therefore leaves the
                                            // previous header as it was.
                                            if (EmptyUtils.isNotEmpty(msg)) {
                                                ToastUtil.showLong(getActivity(), msg);
                                            } else {
                                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(),
                                                        playFragBean.getMBigImgUrl(), mEvalImg, 0, R.mipmap.logo_icon);

                                                if (EmptyUtils.isNotEmpty(playFragBean.getMGameName())) {
                                                    mTitle.setText(playFragBean.getMGameName());
                                                }

                                                if (EmptyUtils.isNotEmpty(playFragBean.getMMark())) {
                                                    mContent.setText("编辑评语:" + playFragBean.getMMark());
                                                } else {
                                                    mContent.setText("暂无评语");
                                                }

                                                // These five bars are fixed labels for the breakdown
                                                // rows, from five stars down to one; only mRbOne
                                                // shows the game's actual average.
                                                mRbTwo.setRating(5f);
                                                mRbThree.setRating(4f);
                                                mRbFour.setRating(3f);
                                                mRbFive.setRating(2f);
                                                mRbSix.setRating(1f);

                                                if (EmptyUtils.isNotEmpty(playFragBean.getMAppType())) {
                                                    // Splits the comma-joined types back into up to
                                                    // three tabs. A value made only of commas splits
                                                    // into zero parts, which hides all three tabs, and
                                                    // types after the third are not shown.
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
                                                    // A perfect score is shown as "10" without a
                                                    // decimal, a zero average shows a "no rating yet"
                                                    // text in place of the number, and any other value
                                                    // is shown as formatted.
                                                    if (mAvgStar.equals("10.0")) {
                                                        mGrade.setVisibility(View.VISIBLE);
                                                        mOtherGrade.setVisibility(View.GONE);

                                                        mTwoGrade.setVisibility(View.VISIBLE);
                                                        mThreeGrade.setVisibility(View.GONE);

                                                        mGrade.setText("10");

                                                        mTwoGrade.setText("10");
                                                    } else if (mAvgStar.equals("0.0")) {
                                                        mGrade.setVisibility(View.GONE);
                                                        mOtherGrade.setVisibility(View.VISIBLE);

                                                        mTwoGrade.setVisibility(View.GONE);
                                                        mThreeGrade.setVisibility(View.VISIBLE);

                                                        mThreeGrade.setText("暂无评分");

                                                        mOtherGrade.setText("暂无评分");
                                                    } else {
                                                        mGrade.setVisibility(View.VISIBLE);
                                                        mOtherGrade.setVisibility(View.GONE);

                                                        mTwoGrade.setVisibility(View.VISIBLE);
                                                        mThreeGrade.setVisibility(View.GONE);

                                                        mGrade.setText(mAvgStar);

                                                        mTwoGrade.setText(mAvgStar);
                                                    }

                                                    // Maps the 0 to 10 score onto five stars, so "7.5"
                                                    // becomes 3.75 stars.
                                                    mRbOne.setRating(Float.valueOf(mAvgStar) * 5 / 10);
                                                }

                                                // The rows run from five stars down, so the first
                                                // progress bar takes star_num5 and the last takes
                                                // star_num1, matching the fixed ratings set on
                                                // mRbTwo through mRbSix.
                                                if (EmptyUtils.isNotEmpty(starNum5)) {
                                                    mProgressOne.setProgress((int) (Double.valueOf(starNum5) * 100));
                                                }
                                                if (EmptyUtils.isNotEmpty(starNum4)) {
                                                    mProgressTwo.setProgress((int) (Double.valueOf(starNum4) * 100));
                                                }
                                                if (EmptyUtils.isNotEmpty(starNum3)) {
                                                    mProgressThree.setProgress((int) (Double.valueOf(starNum3) * 100));
                                                }
                                                if (EmptyUtils.isNotEmpty(starNum2)) {
                                                    mProgressFour.setProgress((int) (Double.valueOf(starNum2) * 100));
                                                }
                                                if (EmptyUtils.isNotEmpty(starNum1)) {
                                                    mProgressFive.setProgress((int) (Double.valueOf(starNum1) * 100));
                                                }

                                                // Download handling applies only to package-type
                                                // games. The target file is named after the game
                                                // inside a "d" folder on the SD card, and the folder
                                                // is created if it is absent.
                                                if (appType.equals("2") && !EmptyUtils.isEmpty(playFragBean)) {
                                                    File file = new File(SDCardUtils.getSDCardPath(), "d");
                                                    if (!file.exists()) {
                                                        file.mkdirs();
                                                    }
                                                    // Installed-app records are looked up by that same
                                                    // file path, so a package installed from this
                                                    // download can be found again and launched.
                                                    List<InstallAppBean> list = intallAppManager.getIntallWhereId(
                                                            file.getAbsolutePath() + File.separator + playFragBean
                                                                    .getMGameName());
                                                    if (list.size() > 0) {
                                                        packageName = list.get(0).getPackageName();
                                                        isAvilable = mPlayUtil.isAvilible(getActivity(),
                                                                list.get(0).getPackageName());
                                                    }
                                                    if (isAvilable) {
                                                        mEvalBtn.setText("运行");
                                                    } else {
                                                        // No download is set up without a URL, or when the
                                                        // game name makes the target path resolve outside
                                                        // the "d" folder; downloadInfo then stays null and a
                                                        // "download" click does nothing.
                                                        if (EmptyUtils.isNotEmpty(playFragBean.getMUrl())
                                                                && isInsideFolder(file, new File(file.getAbsolutePath()
                                                                + File.separator + playFragBean.getMGameName()))) {
                                                            // The URL's hashCode serves as the download id and
                                                            // as the local business record id, so the same URL
                                                            // finds the same download on later visits.
                                                            mDownloadInfo = downloadManager.getDownloadById(
                                                                    playFragBean.getMUrl().hashCode());
                                                            if (mDownloadInfo == null) {
                                                                downloadInfo = new DownloadInfo.Builder(
                                                                        getActivity()).setUrl(playFragBean.getMUrl())
                                                                        .setPath(file.getAbsolutePath() + File
                                                                                .separator + playFragBean
                                                                                .getMGameName())
                                                                        .build();

                                                                mBusinessInfo.setId(playFragBean.getMUrl().hashCode());
                                                                mBusinessInfo.setName(playFragBean.getMGameName());
                                                                mBusinessInfo.setIcon(playFragBean.getMSmallImgUrl());
                                                                mBusinessInfo.setUrl(playFragBean.getMUrl());
                                                                try {
                                                                    // createIfNotExists keeps a repeat visit from adding
                                                                    // a second record with the same id.
                                                                    mBusinessInfoDao
                                                                            .createIfNotExists(mBusinessInfo);
                                                                } catch (SQLException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                downloadInfo = mDownloadInfo;
                                                            }
                                                            int status = downloadInfo.getStatus();
                                                            // 2: downloading, 4: paused, 5: download finished
                                                            if (status == 2) {
                                                                mEvalBtn.setText("暂停");
                                                            } else if (status == 4) {
                                                                mEvalBtn.setText("继续");
                                                            } else if (status == 5) {
                                                                mEvalBtn.setText("安装");
                                                            }
                                                            // Attaches the listener so later download events
                                                            // update the button text.
                                                            downCallback();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            mNoDataView.setVisibility(View.VISIBLE);
                            mH5EvalFrag.setVisibility(View.GONE);
                        }
                    });
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
            mH5EvalFrag.setVisibility(View.GONE);
        }
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check. The base
     * path gets a trailing separator, so "/sdcard/dx" does not count as inside "/sdcard/d". Any
     * IOException is treated as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces any listener set earlier on downloadInfo. onClick calls this again after each
     * action, so events always reach a single handler that relabels mEvalBtn.
     */
    private void downCallback() {
        downloadInfo.setDownloadListener(new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onWaited() {
                mEvalBtn.setText("暂停");
            }

            @Override
            public void onPaused() {
                mEvalBtn.setText("继续");
            }

            @Override
            public void onDownloading(long progress, long size) {
                mEvalBtn.setText("暂停");
            }

            @Override
            public void onRemoved() {
                mEvalBtn.setText("下载");
                // After removal a fresh DownloadInfo is built for the same URL and path, and
                // mDownloadInfo is cleared, so the next "download" click starts a new download
                // rather than resuming the removed one.
                downloadInfo = new DownloadInfo.Builder(getActivity())
                        .setUrl(playFragBean.getMUrl())
                        .setPath(downloadInfo.getPath()).build();
                mDownloadInfo = null;
            }

            @Override
            public void onDownloadSuccess() {
                mEvalBtn.setText("安装");
            }

            @Override
            public void onDownloadFailed(DownloadException e) {
                // A failure only shows a toast; the button keeps its last label, so the user can
                // pick the matching action again.
                ToastUtil.showLong(getActivity(), "游戏下载失败!");
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.h5_eval_btn) {
            // Web games open WebActivity with a game page address built from the app id and an
            // agent value of 0.
            if (playClickBean.getMType().equals("1")) {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url",
                        ("http://h5.portal.example" + "/Game/index" + "/appid/" + playClickBean.getMId() + "/agent/0")
                                .trim());
                intent.putExtra("appid", playClickBean.getMId());
                startActivity(intent);

            } else if (playClickBean.getMType().equals("2")) {
                // The download branch also requires downloadInfo, which exists only if getPostData
                // reached the download setup.
                if (mEvalBtn.getText().equals("下载") && downloadInfo != null) {
                    if (mDownloadInfo == null) {
                        downloadManager.download(downloadInfo);
                    } else {
                        downloadManager.resume(downloadInfo);
                    }
                    downCallback();
                } else if (mEvalBtn.getText().equals("暂停")) {
                    downloadManager.pause(downloadInfo);
                    downCallback();
                } else if (mEvalBtn.getText().equals("继续")) {
                    downloadManager.resume(downloadInfo);
                    downCallback();
                } else if (mEvalBtn.getText().equals("安装")) {
                    installApp();
                    downCallback();

                } else if (mEvalBtn.getText().equals("运行")) {
                    Intent intent;
                    try {
                        // If the package has no launch intent, or packageName was never set,
                        // startActivity throws; any exception here is shown as a "not installed"
                        // toast.
                        intent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.showLong(PlayGameApplication.getContext(), "没有安装");
                    }
                }
            }
        } else if (i == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Tries the Settings app's Wi-Fi screen by explicit component first and falls back to
            // the public Wi-Fi settings action when that component does not exist.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    /**
     * 安装应用
     */
    private void installApp() {
        // Installs from the path stored in downloadInfo, which is the game's file in the "d"
        // folder; without external storage it stops after a toast.
        String fileName = null;
        boolean isExist = SDCardUtils.isSDCardEnable();
        if (isExist) {
            fileName = downloadInfo.getPath();
        } else {
            ToastUtil.showLong(getActivity(), "sdcard不存在,请插入sd内存卡");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        File file = new File(fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上
            //这种方式是将其转化为一个FileProvider类型的Uri
            uri = FileProvider.getUriForFile(getActivity(), "com.callevex.x6game.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //授予目录临时共享权限
        } else {
            uri = Uri.fromFile(file); //将文件转化为uri
        }
        // The APK MIME type makes the system package installer handle the view intent.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * 接收刷新
     */
    private void refreshStatuas() {
        // Does nothing until getPostData has set up a download; statuses other than the three
        // listed leave the label unchanged.
        if (EmptyUtils.isNotEmpty(downloadInfo)) {
            int status = downloadInfo.getStatus();
            if (EmptyUtils.isNotEmpty(status)) {
                Log.v("status", String.valueOf(status));
                if (status == 2) {
                    mEvalBtn.setText("暂停");
                } else if (status == 4) {
                    mEvalBtn.setText("继续");
                } else if (status == 5) {
                    mEvalBtn.setText("安装");
                }
            }
        }
    }

    /**
     * Starts the review list again from page 1 and reloads the detail, so both the reviews and the
     * score breakdown change.
     */
    private void refreshComList() {
        mPage = 1;
        getEvalData(mPage);
        getPostData(appId, appType);
    }

    @Override
    public void onDestroy() {
        // Drops posted Runnables that would otherwise write to this fragment's views after it is
        // destroyed, then unregisters both receivers registered in onActivityCreated.
        mHandler.removeCallbacksAndMessages(null);
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        broadcastEvalManager.unregisterReceiver(mEvalClickReceiver);
        super.onDestroy();
    }
}
