/*
 * Shows the signed-in user's profile page: a collapsing header with avatar, nickname, sex icon,
 * intro and background picture, three counters, and a two-tab pager of child fragments. initView
 * binds the header views into static fields, sets up the toolbar and tabs, and registers with
 * EventBus. initData first shows images cached on disk, then, when a user id exists and the
 * network is up, posts "Ucenter/getuser" and "BbsTopic/getMyInfo" and fills the views from
 * Handler-posted runnables. A new background comes from a popup (photo picker or camera), is saved
 * and uploaded when a PicCopperEvent arrives, and the static HeadReceiver patches the header from
 * broadcast extras. Each path switches among the loading view, the content view and the no-data
 * view.
 */
package com.callevex.x6game.fragment.mine;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.j256.ormlite.dao.Dao;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.photopicker.PhotoPicker;
import com.callevex.playgame.photopicker.PicCopperActivity;
import com.callevex.playgame.photopicker.PicCopperEvent;
import com.callevex.playgame.photopicker.utils.ImageCaptureManager;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.playgame.view.selectpopup.SelectPicPopupWindow;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.mine.DownManagerActivity;
import com.callevex.x6game.activity.mine.MessageActivity;
import com.callevex.x6game.activity.mine.MyGameActivity;
import com.callevex.x6game.activity.mine.MyPresentActivity;
import com.callevex.x6game.activity.mine.MyThemeActivity;
import com.callevex.x6game.activity.mine.SettingActivity;
import com.callevex.x6game.adapter.FragmentAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.db.DBHelper;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.greendao.table.InstallAppManager;
import com.callevex.x6game.util.UserInfoHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile fragment whose lifecycle hooks (getLayoutId, initView, initEvent, initData) come from
 * BaseFragment; initEvent and initData dereference myIcon, so initView must have run before them.
 */
public class HomepageFragment extends BaseFragment {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tool_name)
    TextView mToolName;
    @BindView(R.id.alarm_icon)
    ImageView mAlarmIcon;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.my_game_linear)
    LinearLayout mMyGameBtn;
    @BindView(R.id.my_theme_linear)
    LinearLayout mMyThemeBtn;
    @BindView(R.id.my_present_linear)
    LinearLayout mMyPresentBtn;
    @BindView(R.id.down_manager_linear)
    LinearLayout mDownManageBtn;
    @BindView(R.id.homepage_frag_linear)
    CoordinatorLayout mHomepageFragLinear;
    @BindView(R.id.homepage_bg)
    ImageView mHomepageBg;

    //下载个数
    @BindView(R.id.down_cnt_text)
    TextView mDownCntText;
    //主题帖子
    @BindView(R.id.topic_count_text)
    TextView mTopicCountText;
    //主题收藏
    @BindView(R.id.collect_count_text)
    TextView mCollectCountText;

    @BindView(R.id.load_img_view)
    View mLoadImgView;
    @BindView(R.id.load_img_btn)
    TextView mLoadImgBtn;
    @BindView(R.id.no_data_view)
    View mNoDataView;
    @BindView(R.id.no_data_btn)
    TextView mNoDataBtn;

    /**
     * Reused by getFragments, which clears and refills it, so repeated calls never stack duplicate
     * tabs.
     */
    private ArrayList<Fragment> fragments;
    private FragmentAdapter adapter;
    /**
     * Tab labels from R.array.star_user_info; their order must match getFragments, so label 0
     * names GameSheetFragment and label 1 names ThemeSheetFragment.
     */
    private String[] title;
    /**
     * These are static so the static HeadReceiver can reach them. They point at the views of the
     * most recently created fragment. They are null before initView runs and after that fragment
     * is destroyed, and a broadcast at such a time is ignored.
     */
    static CircleImageView myIcon;
    static TextView mName;
    static ImageView mSex;
    static TextView mIntroduction;
    /**
     * Bound to the thread that constructs the fragment; network callbacks post view updates
     * through it, and onDestroy drops pending posts.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced only when getuser answers with status "true"; otherwise it keeps the previous
     * load's value, or null on first load.
     */
    private User user;
    /**
     * Error text from the upload response; reset to null at the start of each onNext so a stale
     * message is never shown.
     */
    private String msg;
    private PlayUtil mPlayUtil;
    private String mUserId;
    /**
     * Filled from the getuser response and passed to SettingActivity; it stays null until a
     * response carries head_img.
     */
    private String headImgUrl;
    /**
     * Set to "" when the response lacks bg_img, so the background is only reloaded from the
     * network when a URL was sent.
     */
    private String bgImg;
    /**
     * Builds the camera intent and remembers the photo path that onActivityResult reads back after
     * request 256.
     */
    private ImageCaptureManager captureManager;
    private Dao<PlayBusinessInfLocal, Integer> mPlayBusinessInfLocal;
    private DBHelper dbHelper;  //下载使用的数据库操作类
    /**
     * Starts at "0" so the counter has text even before the install list has been read.
     */
    private String mDownCnt = "0";
    /**
     * Null until a getMyInfo response supplies the value; the posted runnable only writes the
     * counter when it is non-empty.
     */
    private String mTopicCount;
    private String mCollectCount;
    /**
     * Recreated on every tap on the background; itemsOnClick dismisses it.
     */
    private SelectPicPopupWindow menuWindow; //自定义的弹出框类


    @Override
    public int getLayoutId() {
        return R.layout.homepage_frag;
    }

    @Override
    public void initView() {
        // The static header fields now point at this instance's views, so HeadReceiver and
        // onDestroy act on the newest fragment.
        myIcon = rootView.findViewById(R.id.my_icon);
        mName = rootView.findViewById(R.id.name);
        mSex = rootView.findViewById(R.id.sex);
        mIntroduction = rootView.findViewById(R.id.introduction);
        // The navigation icon acts as the settings button, through the listener set in initEvent.
        mToolbar.setNavigationIcon(R.mipmap.register_set_icon);
        // Lets this fragment add to the options menu of the activity that now owns mToolbar as its
        // action bar.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        CollapsingToolbarLayout mCollapsingToolbarLayout = rootView.findViewById(R.id.toolbar_layout);
        // Expanded and collapsed title colors differ: white over the header image, green once
        // collapsed.
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.GREEN);
        title = getResources().getStringArray(R.array.star_user_info);
        // Uses the child fragment manager, so the tab fragments belong to this fragment and go
        // away with it.
        adapter = new FragmentAdapter(getChildFragmentManager(), getActivity(), getFragments(), title);
        mViewPager.setAdapter(adapter);
        // setupWithViewPager builds one tab per adapter page, so it must come before initTab,
        // which walks those tab views.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A failed reflection lookup is only logged, and the tabs keep their default padding and
        // width.
        try {
            /**
             * 通过反射，获得LinearLayout中的所有Tabs（子视图View）集合，
             * 然后再对这些子View进行布局宽度设置、动态改变这些子View的margin边距值
             */
            initTab(tabLayout);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Paired with the unregister in onDestroy; without it neither PicCopperEvent nor the
        // account-refresh message would reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * 通过反射取得TabLayout内部的mTabStrip，去掉各tab的内边距，
     * 并让各tab均分宽度、左右各留20dp边距
     *
     * @param mTabLayout
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private void initTab(TabLayout mTabLayout) throws NoSuchFieldException, IllegalAccessException {

        // getDeclaredField searches only the runtime class, so a TabLayout without a field of this
        // name throws NoSuchFieldException, which initView catches.
        Field mTabStrip = mTabLayout.getClass().getDeclaredField("mTabStrip");

        // The field is not public; without setAccessible the get below throws
        // IllegalAccessException.
        mTabStrip.setAccessible(true);

        // The strip is the LinearLayout that holds one child view per tab.
        LinearLayout ll_tab = (LinearLayout) mTabStrip.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);

            // Width 0 with weight 1 gives each tab an equal share: with two tabs, each gets half
            // of the strip's width left after margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

            // setMarginStart and setMarginEnd exist only from API 17; on older devices the tabs
            // get equal widths but no side margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // dip2px turns 20dp into pixels for the screen density, so the gap looks the same
                // on every screen.
                params.setMarginStart(SizeUtils.dip2px(getActivity(), 20));
                params.setMarginEnd(SizeUtils.dip2px(getActivity(), 20));
            }
            child.setLayoutParams(params);
            // Asks the tab to redraw with its new padding and layout params.
            child.invalidate();
        }
    }

    /**
     * Routes taps on the shortcut rows, the message icon and the two retry buttons; any other id
     * is ignored.
     */
    @OnClick({R.id.my_game_linear, R.id.my_theme_linear, R.id.my_present_linear, R.id.down_manager_linear,
            R.id.alarm_icon, R.id.load_img_btn, R.id.no_data_btn})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.my_game_linear:
                skipActivity(MyGameActivity.class);
                break;
            case R.id.my_theme_linear:
                skipActivity(MyThemeActivity.class);
                break;
            case R.id.my_present_linear:
                skipActivity(MyPresentActivity.class);
                break;
            case R.id.down_manager_linear:
                skipActivity(DownManagerActivity.class);
                break;
            case R.id.alarm_icon:
                skipActivity(MessageActivity.class);
                break;
            case R.id.load_img_btn:
                // Reloads everything, from the DB helper and cached bitmaps to both network
                // requests, not just the failed one.
                initData();
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Targets the Settings app's Wi-Fi screen by explicit component; where that
                // activity does not exist, startActivity throws ActivityNotFoundException and the
                // generic ACTION_WIFI_SETTINGS intent is used instead.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // headImgUrl is still null here if no getuser response has supplied a head image
                // yet.
                Intent intent = new Intent(mActivity, SettingActivity.class);
                intent.putExtra("headImgUrl", headImgUrl);
                skipActivity(intent);
            }
        });

        myIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mHomepageBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh popup each time, wired to itemsOnClick for its picker and camera
                // choices.
                menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation(mHomepageFragLinear, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                menuWindow.setFocusable(true); // 使其聚集
                // Dims the whole activity window to half opacity while the popup is open; both the
                // dismiss listener and itemsOnClick set it back to 1.
                backgroundAlpha(0.5f);//设置屏幕透明度

                //popupWindow消失的时候恢复成原来的透明度
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {

        // A new helper is created on every call, including each retry and each account-refresh
        // event.
        dbHelper = new DBHelper(getActivity());
        try {
            mPlayBusinessInfLocal = dbHelper.getDao(PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mPlayUtil = PlayUtil.getInstance(getActivity());
        // The key is written by onEventMainThread after a crop; the "" default applies before any
        // background has been chosen.
        String fileName = (String) SPUtils.get(PlayGameApplication.getContext(), "homeFileName", "");
        final Bitmap bitmapFromFile = mPlayUtil.getBitmapFromFile(fileName);
        // The cached background shows at once, before any network answer.
        mHomepageBg.setImageBitmap(bitmapFromFile);

        String headName = (String) SPUtils.get(PlayGameApplication.getContext(), "headName", "");
        final Bitmap headFromFile = mPlayUtil.getBitmapFromFile(headName);
        myIcon.setImageBitmap(headFromFile);
        // Disables the avatar, so its empty click listener never fires.
        myIcon.setEnabled(false);

        mUserId = UserInfoHelper.getUserId(mActivity);
        // Both blocks test the same conditions: the first loads the profile and the second the
        // counters, and each switches to the loading view.
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                // The loading view stays in front until a callback or posted runnable swaps it
                // out.
                mLoadImgView.setVisibility(View.VISIBLE);
                mHomepageFragLinear.setVisibility(View.GONE);
                Map<String, String> maps = new HashMap<>();
                maps.put("userid", mUserId);
                HttpRequestClient.getInstance(getActivity()).
                        createBaseApi().post("Ucenter/getuser", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // On a network failure, only the no-data view is shown; its button opens
                        // the Wi-Fi settings.
                        mLoadImgView.setVisibility(View.GONE);
                        mHomepageFragLinear.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        String data = null;
                        try {
                            // string() reads the whole body at once; if that fails, the method
                            // leaves through the no-data view before any parsing.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            mLoadImgView.setVisibility(View.GONE);
                            mHomepageFragLinear.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            if (status.toString().equals("true")) {
                                // "data" is read only once "status" is true.
                                JSONObject dataObj = object.getJSONObject("data");
                                // A new User per successful answer; fields missing from "data"
                                // stay unset on it.
                                user = new User();
                                if (GameUtils.hasValue(dataObj, "nickname")) {
                                    String nickname = dataObj.getString("nickname");
                                    user.setmNickName(nickname);
                                }

                                if (GameUtils.hasValue(dataObj, "sex")) {
                                    String sex = dataObj.getString("sex");
                                    user.setmSex(sex);
                                }

                                if (GameUtils.hasValue(dataObj, "email")) {
                                    String email = dataObj.getString("email");
                                    user.setmEmail(email);
                                }

                                if (GameUtils.hasValue(dataObj, "mobile")) {
                                    String mobile = dataObj.getString("mobile");
                                    // Mobile and username are also persisted, in preferences and
                                    // through UserInfoHelper, so other screens can read them
                                    // later.
                                    SPUtils.put(getActivity(), "mobile", mobile);
                                    user.setmMobile(mobile);
                                }

                                if (GameUtils.hasValue(dataObj, "birthday")) {
                                    String birthday = dataObj.getString("birthday");
                                    user.setmBirthday(birthday);
                                }

                                if (GameUtils.hasValue(dataObj, "intro")) {
                                    String intro = dataObj.getString("intro");
                                    user.setmIntro(intro);
                                }

                                if (GameUtils.hasValue(dataObj, "address")) {
                                    String address = dataObj.getString("address");
                                    user.setmAddress(address);
                                }

                                if (GameUtils.hasValue(dataObj, "username")) {
                                    String username = dataObj.getString("username");
                                    UserInfoHelper.saveUserName(mActivity, username);
                                    user.setmUsername(username);
                                }

                                if (GameUtils.hasValue(dataObj, "id")) {
                                    String id = dataObj.getString("id");
                                    user.setmId(id);
                                }

                                if (GameUtils.hasValue(dataObj, "head_img")) {
                                    String head_img = dataObj.getString("head_img");
                                    user.setmHeadImg(head_img);
                                }

                                if (GameUtils.hasValue(dataObj, "bg_img")) {
                                    bgImg = dataObj.getString("bg_img");
                                } else {
                                    bgImg = "";
                                }
                            } else {
                                // A "false" status shows the error object's JSON text as a toast
                                // and leaves user unchanged.
                                JSONObject error = object.getJSONObject("error");
                                ToastUtil.show(PlayGameApplication.getContext(), error.toString().trim());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // View updates go through mHandler, so they run on the thread that created
                        // the fragment.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // When user is null nothing here changes visibility, so the
                                // loading view stays until getMyInfo's callback replaces it.
                                if (EmptyUtils.isNotEmpty(user)) {
                                    mToolName.setText(user.getmUsername());
                                    // Sex "2" shows the female icon; any other value, including a
                                    // missing sex, shows the male icon.
                                    if ("2".equals(user.getmSex())) {
                                        mSex.setImageDrawable(getResources().
                                                getDrawable(R.mipmap.female_icon));
                                    } else {
                                        mSex.setImageDrawable(getResources().
                                                getDrawable(R.mipmap.male_icon));
                                    }
                                    mName.setText(user.getmNickName());
                                    mIntroduction.setText(user.getmIntro());

                                    if (EmptyUtils.isNotEmpty(user.getmHeadImg())) {
                                        // Kept in memory for the settings screen and saved through
                                        // UserInfoHelper for later use.
                                        headImgUrl = user.getmHeadImg();
                                        UserInfoHelper.saveHeadImgUrl(mActivity, user.getmHeadImg());
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(),
                                                user.getmHeadImg(), myIcon, 0, R.mipmap.default_avater);
                                    }

                                    // A missing bg_img leaves the cached local background from the
                                    // top of initData in place.
                                    if (EmptyUtils.isNotEmpty(bgImg)) {
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), bgImg, mHomepageBg,
                                                0, R.mipmap.logo_icon);
                                    }
                                    mLoadImgView.setVisibility(View.GONE);
                                    mHomepageFragLinear.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }
                });

            } else {
                // Offline: a toast plus the no-data view; no request is sent.
                ToastUtil.show(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
                mLoadImgView.setVisibility(View.GONE);
                mHomepageFragLinear.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }

        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                mLoadImgView.setVisibility(View.VISIBLE);
                mHomepageFragLinear.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);
                // getThemeConnectNum checks the network again before it posts.
                getThemeConnectNum();
            } else {
                ToastUtil.show(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
                mLoadImgView.setVisibility(View.GONE);
                mHomepageFragLinear.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }

        // Created here so the camera option in the popup has a manager; onActivityResult recreates
        // it if it is missing.
        captureManager = new ImageCaptureManager(getActivity());
    }

    /**
     * Loads the topic and collect counts from the server and the download count from the local
     * install table, then shows the content view. Called from initData and from every onResume
     * while a user id is stored.
     */
    private void getThemeConnectNum() {
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            maps.put("userid", mUserId);
            HttpRequestClient.getInstance(getActivity()).
                    createBaseApi().post("BbsTopic/getMyInfo", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mLoadImgView.setVisibility(View.GONE);
                    mHomepageFragLinear.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // If reading fails, data stays "", new JSONObject("") throws JSONException,
                    // and the runnable below still shows the counts held from before.
                    String data = "";
                    try {
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        // "data" is read before status here, so an answer without it throws before
                        // the status check and the error toast is skipped.
                        JSONObject dataObj = object.getJSONObject("data");
                        String status = object.getString("status");
                        if (status.toString().equals("true")) {
                            if (GameUtils.hasValue(dataObj, "topic_count")) {
                                mTopicCount = dataObj.getString("topic_count");
                            }

                            if (GameUtils.hasValue(dataObj, "collect_count")) {
                                mCollectCount = dataObj.getString("collect_count");
                            }

                            // The download count is the number of locally recorded installed apps.
                            // A null list leaves mDownCnt at its previous value, "0" at first.
                            List<InstallAppBean> installs = InstallAppManager.getInstance(mActivity).queryIntallAppList(mActivity);
                            if (installs != null) {
                                mDownCnt = String.valueOf(installs.size());
                            }

                        } else {
                            JSONObject error = object.getJSONObject("error");
                            ToastUtil.show(PlayGameApplication.getContext(), error.toString().trim());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Empty or missing values leave the previous text, so a partial answer
                            // never blanks a counter.
                            if (EmptyUtils.isNotEmpty(mTopicCount)) {
                                mTopicCountText.setText(mTopicCount);
                            }

                            if (EmptyUtils.isNotEmpty(mCollectCount)) {
                                mCollectCountText.setText(mCollectCount);
                            }

                            if (EmptyUtils.isNotEmpty(mDownCnt)) {
                                mDownCntText.setText(mDownCnt);
                            }

                            // Unlike the profile callback, this always reveals the content view,
                            // even after a failed status or a parse error.
                            mLoadImgView.setVisibility(View.GONE);
                            mHomepageFragLinear.setVisibility(View.VISIBLE);
                            mNoDataView.setVisibility(View.GONE);
                        }
                    });
                }
            });

        }
    }

    /**
     * With no threadMode given, EventBus delivers on the posting thread, whatever the method name
     * says.
     */
    @Subscribe
    public void onEventMainThread(Object event) {

        // The crop result is a PicCopperEvent whose getmImagePath value is a Bitmap here: it is
        // passed to saveBitmapToFile and setImageBitmap.
        if (event instanceof PicCopperEvent) { //裁剪后的返回
            PicCopperEvent picCopperEvent = (PicCopperEvent) event;
            // A name built from the current time in milliseconds, so each crop gets a new file and
            // older ones are not overwritten.
            String strImgName = System.currentTimeMillis() + ".png";
            try {
                //将裁剪后的图片保存到文件
                mPlayUtil.saveBitmapToFile(picCopperEvent.getmImagePath(), strImgName);
            } catch (IOException e) {
                e.printStackTrace();
            }

            //赋值
            mHomepageBg.setImageBitmap(picCopperEvent.getmImagePath());

            //保存文件名到本地
            SPUtils.put(PlayGameApplication.getContext(), "homeFileName", strImgName);

            // The user id is read from the "userid" preference here, not through UserInfoHelper as
            // in initData.
            mUserId = (String) SPUtils.get(getActivity(), "userid", "");
            if (EmptyUtils.isNotEmpty(mUserId)) {
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    Map<String, RequestBody> maps = new HashMap<>();
                    String mImagePath = SDCardUtils.getSDCardPath() + "PlayImg" + File.separator + strImgName;
                    File file = new File(mImagePath);
                    // The file part is added only when the image exists at this path; otherwise
                    // the map stays empty and the request is still sent.
                    if (file.exists()) {
                        RequestBody requestBody = toRequestBodyOfImage(file);
                        // The key closes the bg_img name and appends a filename attribute, so a
                        // multipart header built from it carries both the field name and the file
                        // name.
                        maps.put("bg_img\"; filename=\"" + file.getName(), requestBody);
                    }
                    // The progress dialog is closed in both onNext and onError.
                    GameDialog.showProgressDialog(getActivity(), "正在上传图片...");
                    HttpRequestClient.getInstance(getActivity()).
                            createBaseApi().upload("Ucenter/setuser", maps, new BaseSubscriber<ResponseBody>(getActivity()) {

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            msg = null;
                            GameDialog.deleteProgressDialog();
                            String data = "";
                            try {
                                data = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                // optString returns "" when "error" is absent, so a success with
                                // no error field shows no toast.
                                msg = object.optString("error");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EmptyUtils.isNotEmpty(msg)) {
                                        ToastUtil.show(PlayGameApplication.getContext(), msg);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            GameDialog.deleteProgressDialog();
                            ToastUtil.show(PlayGameApplication.getContext(), "保存失败,请检查您的网络!");
                        }
                    });

                }
            }

        } else if (event instanceof BaseEventMsg) {
            BaseEventMsg eventMsg = (BaseEventMsg) event;
            // An account-refresh message reloads the whole page; all other event types are
            // ignored.
            if (eventMsg.getMsgType() == EventMsgType.APP_ACCOUNT_REF_INFO) {
                initData();
            }
        }
    }

    public static RequestBody toRequestBodyOfImage(File pFile) {
        RequestBody requestImageBody = RequestBody.
                create(MediaType.parse("image/*"), pFile);
        return requestImageBody;
    }

    private ArrayList<Fragment> getFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        // Order must match the title array: game sheet first, theme sheet second.
        fragments.add(new GameSheetFragment());
        fragments.add(new ThemeSheetFragment());
        return fragments;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 256 is the camera request code from itemsOnClick; other request codes only reach the
        // super call.
        if (requestCode == 256) {
            // 调用系统相机拍摄后返回
            if (captureManager == null) {
                captureManager = new ImageCaptureManager(getActivity());
            }
            // The photo is added to the gallery, then its path goes to PicCopperActivity for
            // cropping.
            captureManager.galleryAddPic();
            String imagePath = captureManager.getCurrentPhotoPath();
            Intent intentPic = new Intent(getActivity(), PicCopperActivity.class);
            intentPic.putExtra("imagePath", imagePath);
            startActivity(intentPic);
        }
    }

    //实现监听器
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        // Each choice first closes the popup and restores the window opacity, then starts the
        // picker or the camera.
        public void onClick(View v) {
            menuWindow.dismiss();
            backgroundAlpha(1f);
            switch (v.getId()) {
                case R.id.select_mobile_text:
                    // The picker allows one image with cropping and no camera, and is started
                    // against the activity with request code 259.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(false)
                            .setShowGif(true)
                            .setPreviewEnabled(true)
                            .setCropEnabled(true)
                            .start(getActivity(), 259);
                    break;

                case R.id.select_photo_text:
                    try {
                        // Building the capture intent can throw IOException; it is then only
                        // logged and no camera is opened.
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        // Started from the fragment, so the result comes back to this fragment's
                        // onActivityResult under code 256.
                        startActivityForResult(intent, 256);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置屏幕背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // 0.5 dims the activity window while the popup is shown, and 1 restores it; the value is
        // applied by replacing the window attributes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counters refresh on every resume while a user id is stored, which can overlap with
        // the request initData has just sent.
        if(!TextUtils.isEmpty(UserInfoHelper.getUserId(mActivity))) {
            getThemeConnectNum();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable, so no posted update touches views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // The statics are cleared only if they still belong to this instance, so a newer
        // fragment's views are not wiped.
        if (rootView != null && myIcon == rootView.findViewById(R.id.my_icon)) {
            myIcon = null;
            mName = null;
            mSex = null;
            mIntroduction = null;
        }
    }

    /**
     * Updates the header from the extras "nick_name", "intro" and "sex", then reloads the avatar
     * from the file named by the "headName" preference.
     */
    public static class HeadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The four statics are set together in initView and cleared together in onDestroy, so
            // checking mName covers all of them.
            if (mName == null) {
                return;
            }

            String nick_name = intent.getExtras().getString("nick_name");
            String intro = intent.getExtras().getString("intro");
            String sex = intent.getExtras().getString("sex");

            mName.setText(nick_name);
            mIntroduction.setText(intro);

            // Same rule as in initData: "2" shows the female icon, any other value the male icon.
            if ("2".equals(sex)) {
                mSex.setImageDrawable(PlayGameApplication.getContext().getResources().
                        getDrawable(R.mipmap.female_icon));
            } else {
                mSex.setImageDrawable(PlayGameApplication.getContext().getResources().
                        getDrawable(R.mipmap.male_icon));
            }

            // The avatar comes from the locally saved file, not from the network URL.
            String fileName = (String) SPUtils.get(PlayGameApplication.getContext(), "headName", "");
            final Bitmap bitmapFromFile = PlayUtil.getInstance(PlayGameApplication.getContext()).getBitmapFromFile(fileName);
            myIcon.setImageBitmap(bitmapFromFile);
        }
    }
}
