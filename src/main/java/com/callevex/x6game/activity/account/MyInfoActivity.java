/*
 * Shows a user's profile screen: a collapsing header with avatar, names, sex icon and introduction
 * above a two-tab pager of fragments, all built from the HotFragBean in the launching intent.
 * initView finds views, registers with EventBus and builds the tabs. initData shows a locally
 * saved header bitmap and requests the profile from the server. initData reads fields set in
 * initView (mImageView, hotFragBean), so initView must run first. Three views (content, loading,
 * no-data) are switched so only one is visible, and tapping the header image opens a popup for
 * changing that image.
 */
package com.callevex.x6game.activity.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.SizeUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.playgame.view.selectpopup.SelectPicPopupWindow;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.FragmentAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.fragment.PlayedGameFragment;
import com.callevex.x6game.fragment.PostedPostFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private CircleImageView mMyIcon;
    private TextView mTitle;
    private ImageView mSex;
    private TextView mIntro;
    private TabLayout tabLayout;
    /**
     * Tab titles from a string array; FragmentAdapter pairs them with getFragments() by index, so
     * the array needs one entry per fragment (two here).
     */
    private String title[];
    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;
    private FragmentAdapter adapter;
    private CoordinatorLayout mInfoFragLinear;
    private AppBarLayout mAppBar;
    private View mNoDataView;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Parcelable passed in by the caller; its user id drives the profile request, and both tab
     * fragments are built from it.
     */
    private HotFragBean hotFragBean;
    private LinearLayout mMyInfoFrag;
    private ImageView mImageView;
    private PlayUtil mPlayUtil;
    /**
     * Creates the camera intent and remembers the photo path, which onActivityResult reads back
     * for request code 272.
     */
    private ImageCaptureManager captureManager;
    private TextView mMyName;
    private SelectPicPopupWindow menuWindow; //自定义的头像编辑弹出框
    /**
     * Built on the thread running field initialisation, the UI thread for an activity, so posted
     * runnables touch views safely; its callbacks are cleared in onDestroy.
     */
    private Handler mHandler = new Handler();
    /**
     * Replaced on each response whose status is "true"; otherwise it keeps the previous value,
     * null before the first success.
     */
    private User user;
    private String mUserId;
    private TextView mName;

    @Override
    public int getLayoutId() {
        return R.layout.my_info_frag;
    }

    @Override
    protected void initView() {
        // Read before getFragments and getMyInfoData, which both use it.
        hotFragBean = (HotFragBean) getIntent().getParcelableExtra("hotFragBean");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.mipmap.back);
        setSupportActionBar(mToolbar);
        // setSupportActionBar above must run first or getSupportActionBar returns null here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        //折叠文本颜色
        CollapsingToolbarLayout mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        mCollapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
        mCollapsingToolbarLayout.setCollapsedTitleTextColor(Color.GREEN);
        mMyIcon = (CircleImageView) findViewById(R.id.my_icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSex = (ImageView) findViewById(R.id.sex);
        mIntro = (TextView) findViewById(R.id.introduction);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mInfoFragLinear = (CoordinatorLayout) findViewById(R.id.info_frag_linear);
        mAppBar = (AppBarLayout) findViewById(R.id.app_bar);
        mNoDataView = findViewById(R.id.no_data_view);
        mLoadImgView = findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) findViewById(R.id.load_img_btn);
        mMyInfoFrag = (LinearLayout) findViewById(R.id.my_info_frag);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mMyName = (TextView) findViewById(R.id.my_name);
        captureManager = new ImageCaptureManager(mActivity);
        //注册
        EventBus.getDefault().register(this);
        title = getResources().getStringArray(R.array.my_info_frag);
        adapter = new FragmentAdapter(getSupportFragmentManager(), mActivity, getFragments(), title);
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab 0 expands the app bar and tab 1 collapses it; other positions and reselection change
        // nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    mAppBar.setExpanded(true);
                }
                if (tab.getPosition() == 1) {
                    mAppBar.setExpanded(false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // If the reflective tweak fails, the error is only printed and the tabs keep their default
        // layout.
        try {
            initTabCuror(tabLayout);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<Fragment> getFragments() {
        fragments = new ArrayList<>();
        PlayedGameFragment playedGameFragment = PlayedGameFragment.newInstance(hotFragBean);
        fragments.add(playedGameFragment);
        PostedPostFragment postedPostFragment = PostedPostFragment.newInstance(hotFragBean);
        fragments.add(postedPostFragment);
        return fragments;
    }


    //自定义TabLayout
    private void initTabCuror(TabLayout mTabLayout) throws NoSuchFieldException, IllegalAccessException {
        // Reads TabLayout's private mTabStrip field by name, so it depends on the support
        // library's internals; a missing field surfaces as NoSuchFieldException in initView.
        Field tabStrip = mTabLayout.getClass().getDeclaredField("mTabStrip");
        tabStrip.setAccessible(true);
        LinearLayout ll_tab = (LinearLayout) tabStrip.get(mTabLayout);
        for (int i = 0; i < ll_tab.getChildCount(); i++) {
            View child = ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes every tab share the strip width equally, e.g. two tabs
            // each get half.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            // setMarginStart/setMarginEnd exist only from API 17, so older devices get the equal
            // widths without the 20dp side margins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.setMarginStart(SizeUtils.dip2px(mActivity, 20));
                params.setMarginEnd(SizeUtils.dip2px(mActivity, 20));
            }
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    @Override
    protected void initData() {
        mPlayUtil = PlayUtil.getInstance(mActivity);
        // File name stored by onEvent under "homeFileName"; reloading it here keeps a changed
        // header image across launches.
        String fileName = (String) SPUtils.get(PlayGameApplication.getContext(), "homeFileName", "");
        Bitmap bitmaps = mPlayUtil.getBitmapFromFile(fileName);
        mImageView.setImageBitmap(bitmaps);
        // Also reached through the retry button, which calls initData again.
        getMyInfoData();

    }


    @Override
    protected void initEvent() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // All four views share onClick, which dispatches by view id.
        mMyIcon.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    //更换头像事件
    @Subscribe
    public void onEvent(PicCopperEvent event) {
        // A timestamp name gives each changed image a new file, e.g. 1500000000000.png, and that
        // name is what initData looks up.
        String fileName = System.currentTimeMillis() + ".png";
        try {
            mPlayUtil.saveBitmapToFile(event.getmImagePath(), fileName);
            SPUtils.put(PlayGameApplication.getContext(), "homeFileName", fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The new image is shown even when saving failed; only the saved copy and the stored name
        // are skipped then.
        mImageView.setImageBitmap(event.getmImagePath());
    }

    @Override
    public void onClick(View view) {
        // 实例化SelectPicPopupWindow
        switch (view.getId()) {
            case R.id.image_view:
                // A fresh popup per tap; its item clicks go to itemsOnClick.
                menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
                menuWindow.showAtLocation(mMyInfoFrag, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                // Dims the whole window while the popup is open; the dismiss listener below
                // restores full opacity however the popup closes.
                backgroundAlpha(0.5f);//背景变暗
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(1f);
                    }
                });
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Tries the WifiSettings screen by explicit component first; if that activity does
                // not exist, falls back to the generic Wi-Fi settings action.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                // Retry reloads the header bitmap and repeats the profile request.
                initData();
                break;
        }
    }

    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Popup is closed and the window brightness restored before either action starts.
            menuWindow.dismiss();
            backgroundAlpha(1f);
            switch (v.getId()) {
                case R.id.select_mobile_text:
                    // Gallery pick limited to one photo, no camera entry, GIFs shown, preview and
                    // crop on, launched with request code 260.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(false)
                            .setShowGif(true)
                            .setPreviewEnabled(true)
                            .setCropEnabled(true)
                            .start(mActivity, 260);
                    break;
                case R.id.select_photo_text:
                    try {
                        // Camera capture launched with request code 272, which onActivityResult
                        // handles; if the photo file cannot be prepared, the IOException is only
                        // printed and nothing starts.
                        Intent intent = captureManager.dispatchTakePictureIntent();
                        startActivityForResult(intent, 272);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }


        }
    };

    // 设置添加屏幕的背景透明度
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    //获取更换信息的数据
    private void getMyInfoData() {
        // Without a network the request is skipped and the no-data view with its Wi-Fi button is
        // shown.
        boolean networkAvailable = NetworkUtil.isNetworkAvailable(mActivity);
        if (networkAvailable) {
            mInfoFragLinear.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            // While waiting only the loading view is visible; onError switches to no-data and a
            // response switches to content.
            mLoadImgView.setVisibility(View.VISIBLE);
            Map<String, String> maps = new HashMap<>();
            // The only request parameter is the user id from the intent's bean.
            maps.put("userid", hotFragBean.getUserId());
            HttpRequestClient.getInstance(mActivity)
                    .createBaseApi()
                    .post("Ucenter/getuser", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            mInfoFragLinear.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                // If reading the body fails, json stays empty, which JSONObject
                                // cannot parse, so control goes to the JSONException catch below.
                                String json = "";
                                try {
                                    json = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject jsonObject = new JSONObject(json);
                                // getString coerces the value, so both a JSON boolean true and the
                                // string "true" count as success.
                                Object status = jsonObject.getString("status");
                                if (status.toString().equals("true")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    user = new User();
                                    // Each field is set only when hasValue reports it present;
                                    // missing fields keep the User defaults.
                                    if (GameUtils.hasValue(data, "nickname")) {
                                        String nickName = data.getString("nickname");
                                        user.setmNickName(nickName);
                                    }
                                    if (GameUtils.hasValue(data, "sex")) {
                                        String sex = data.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(data, "email")) {
                                        String email = data.getString("email");
                                        user.setmEmail(email);
                                    }
                                    if (GameUtils.hasValue(data, "mobile")) {
                                        String mobile = data.getString("mobile");
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(data, "birthday")) {
                                        String birthday = data.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(data, "intro")) {
                                        String intro = data.getString("intro");
                                        user.setmIntro(intro);
                                    }
                                    if (GameUtils.hasValue(data, "address")) {
                                        String address = data.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(data, "username")) {
                                        String username = data.getString("username");
                                        user.setmUsername(username);
                                    }
                                    if (GameUtils.hasValue(data, "id")) {
                                        String id = data.getString("id");
                                        user.setmId(id);
                                    }
                                    if (GameUtils.hasValue(data, "head_img")) {
                                        String head_img = data.getString("head_img");
                                        user.setmHeadImg(head_img);
                                    }
                                } else {
                                    // On failure the server's error object is shown verbatim as
                                    // its JSON text.
                                    JSONObject error = jsonObject.getJSONObject("error");
                                    ToastUtil.showLong(mActivity, error.toString().trim());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Posted to the UI-thread handler; runs after parse errors too, so any
                            // response ends with the content view shown.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // When no profile was parsed yet, only the visibility switch
                                    // below happens.
                                    if (EmptyUtils.isNotEmpty(user)) {
                                        // "0" shows the male icon and "1" the female icon; any
                                        // other value leaves the sex icon unchanged.
                                        if (user.getmSex().equals("0")) {
                                            mSex.setImageDrawable(getResources().getDrawable(R.mipmap.male_icon));
                                        } else if (user.getmSex().equals("1")) {
                                            mSex.setImageDrawable(getResources().getDrawable(R.mipmap.female_icon));
                                        }
                                        mTitle.setText(user.getmUsername());
                                        mIntro.setText(user.getmIntro());
                                        mMyName.setText(user.getmNickName());
                                        if (EmptyUtils.isNotEmpty(user.getmHeadImg())) {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), user.getmHeadImg(), mMyIcon, 0, R.mipmap.default_avater);
                                            SPUtils.put(PlayGameApplication.getContext(), "headName", user.getmHeadImg().substring(user.getmHeadImg().lastIndexOf("/") + 1));
                                        }
                                    }
                                    mInfoFragLinear.setVisibility(View.VISIBLE);
                                    mLoadImgView.setVisibility(View.GONE);
                                    mNoDataView.setVisibility(View.GONE);

                                }
                            });
                        }
                    });

        } else {
            ToastUtil.showLong(mActivity, "网络已断开，请检查您的网络!");
            mInfoFragLinear.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 272 (camera) does work here; codes 1 and 260 are accepted and ignored.
        switch (requestCode) {
            case 1:
                break;
            case 260:
                break;
            case 272:
                // A cancelled or failed capture stops here without opening the cropper.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (captureManager == null) {
                    captureManager = new ImageCaptureManager(mActivity);
                }
                // Adds the shot to the gallery, then passes its path to PicCopperActivity under
                // the extra "imagePath".
                captureManager.galleryAddPic();
                String imagePath = captureManager.getCurrentPhotoPath();
                Intent intent = new Intent(mActivity, PicCopperActivity.class);
                intent.putExtra("imagePath", imagePath);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in initView; clearing the handler drops a pending profile update so
        // it cannot touch views after destruction.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }
}
