/*
 * Shows the detail of one gift and lets a logged-in user claim its code. initData reads the gift's
 * app and gift ids from the launching intent and calls getPresentData, which posts them to the
 * detail endpoint. That method parses the detail and the related gifts into mList, then posts a
 * Runnable to mHandler that fills the header and up to three related-gift slots and swaps the
 * loading, no-data and content views. The claim button calls getPresentDatailData: it either asks
 * the user to log in or posts the claim and shows the returned code in a dialog that copies it to
 * the clipboard. getPresentData touches views found in initView, so initView has to run before
 * initData.
 */
package com.callevex.x6game.activity.game;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.H5PresentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>描述：礼包详情页面</p>
 */
public class PresentDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Content container; it is hidden while loading or on failure and shown once a parsed response
     * has been applied.
     */
    private ScrollView mPresentDetailFrag;
    private RoundedImageView mPresentIcon;
    private TextView mTitle, mPrecent, mPresentDetailBtn, mTime, mPresentContent, mUseInfo;
    private RoundedImageView mOneImg, mTwoImg, mThreeImg;
    private TextView mOneText, mTwoText, mThreeText;
    private View mNoDataView, mLoadImgView;
    private TextView mNoDataBtn, mLoadImgBtn;
    private TopBarView mTopBarView;
    /**
     * Bean passed in by the caller under the "playPresentBean" extra; only its app id and gift id
     * are read.
     */
    private H5PresentBean presentBean;
    /**
     * Both ids are taken from presentBean and reused unchanged by the detail request and the claim
     * request.
     */
    private String appId, presentId;
    // index 0 holds the gift detail, the following entries the related gifts
    private List<H5PresentBean> mList;
    /**
     * Written by each related gift that carries a name, so the last such gift in the array sets
     * the top bar title; as a field it also keeps a name from an earlier response.
     */
    private String name;
    /**
     * Error text of the current detail response, or null when the status was "true"; the posted
     * Runnable reads it to choose between a toast and filling the views.
     */
    private String msg;
    /**
     * Logged-in user id read from SPUtils on each claim; an empty value means no user is logged
     * in.
     */
    private String mUserId;
    private String error;
    /**
     * Gift code from the last successful claim; it is shown in the dialog and copied to the
     * clipboard, and it keeps its previous value when a response has no "code".
     */
    private String code;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * posted Runnables run there; onDestroy clears it.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.present_detail_frag;
    }

    @Override
    protected void initData() {
        // The launching intent must carry this extra, because the next lines read the ids from it
        // without a null check.
        presentBean = getIntent().getParcelableExtra("playPresentBean");
        // A new list is made on each call, so a retry from the loading view starts from an empty
        // list and does not add to the earlier entries.
        mList = new ArrayList<>();
        appId = presentBean.getmAppId();
        presentId = presentBean.getmPresentId();
        getPresentData(appId, presentId);

    }

    @Override
    protected void initView() {
        mTopBarView = findViewById(R.id.present_detail_top_bar);
        mPresentDetailFrag = findViewById(R.id.present_detail_frag);
        mPresentIcon = findViewById(R.id.present_detail_icon);
        mTitle = findViewById(R.id.title);
        mPrecent = findViewById(R.id.precent);
        mPresentDetailBtn = findViewById(R.id.present_detail_btn);
        mTime = findViewById(R.id.time);
        mPresentContent = findViewById(R.id.present_content);
        mUseInfo = findViewById(R.id.use_info);
        mOneImg = findViewById(R.id.present_detail_one_img);
        mTwoImg = findViewById(R.id.present_detail_two_img);
        mThreeImg = findViewById(R.id.present_detail_three_img);
        mOneText = findViewById(R.id.present_detail_one_text);
        mTwoText = findViewById(R.id.present_detail_two_text);
        mThreeText = findViewById(R.id.present_detail_three_text);
        mNoDataView = findViewById(R.id.no_data_view);
        mLoadImgView = findViewById(R.id.load_img_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
        mLoadImgBtn = findViewById(R.id.load_img_btn);

    }

    @Override
    protected void initEvent() {
        // The top bar's return control just closes this screen.
        mTopBarView.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each tap sends a new claim request; nothing here prevents repeated taps.
        mPresentDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresentDatailData(appId, presentId);
            }
        });
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_btn:
                // The no-data button opens the Wi-Fi settings so the user can restore the network
                // before retrying.
                Intent intent = new Intent();
                // This is an explicit component of the system Settings Wi-Fi screen. Devices that
                // lack or do not export this activity get the generic Wi-Fi settings action.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    // Fallback through the public Settings action when the explicit component
                    // cannot be started.
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                // Retry from the loading view re-reads the intent ids and fetches the detail
                // again.
                initData();
                break;

        }
    }

    private void getPresentData(String appId, String presentId) {
        // With no network the method returns before touching any view, so whatever is on screen
        // stays as it was.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            return;
        }
        // Loading state: content and no-data views hidden, loading view shown until the response
        // or error arrives.
        mPresentDetailFrag.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        mLoadImgView.setVisibility(View.VISIBLE);
        Map<String, String> maps = new HashMap<>();
        // The detail endpoint takes the app id under "app_id" and the gift id under "giftid".
        maps.put("app_id", appId);
        maps.put("giftid", presentId);
        HttpRequestClient.getInstance(mActivity).createBaseApi().post("Libao/getLibaoDetail", maps, new BaseSubscriber<ResponseBody>(mActivity) {
            @Override
            public void onNext(ResponseBody responseBody) {
                // Cleared first so a failure message from an earlier response cannot carry over
                // into this one.
                msg = null;
                try {
                    try {
                        // The outer try catches JSONException and the inner one IOException, so a
                        // parse error shows the no-data view, while a body read error only logs.
                        String data = responseBody.string();
                        JSONObject object = new JSONObject(data);
                        // getString throws JSONException when "status" is absent, which leads to
                        // the no-data view.
                        String status = object.getString("status");
                        // Only the exact string "true" counts as success; the second check cannot
                        // fail once the first has passed.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            // Without a detail object nothing is added here, so the first related
                            // gift becomes entry 0 of mList.
                            if (GameUtils.hasValue(dataObject, "detail")) {
                                JSONObject obj = dataObject.getJSONObject("detail");
                                H5PresentBean bean = new H5PresentBean();
                                // Each field is copied only when GameUtils reports a value for it,
                                // so the setters for missing fields are never called and the bean
                                // keeps its defaults.
                                if (GameUtils.hasValue(obj, "id")) {
                                    String id = obj.getString("id");
                                    bean.setmPresentId(id);
                                }
                                if (GameUtils.hasValue(obj, "content")) {
                                    String content = obj.getString("content");
                                    bean.setmPresentContent(content);
                                }
                                if (GameUtils.hasValue(obj, "title")) {
                                    String title = obj.getString("title");
                                    bean.setmPresentTitle(title);
                                }
                                if (GameUtils.hasValue(obj, "app_id")) {
                                    String app_id = obj.getString("app_id");
                                    bean.setmAppId(app_id);
                                }
                                if (GameUtils.hasValue(obj, "game_icon")) {
                                    String game_icon = obj.getString("game_icon");
                                    bean.setmPresentImg(game_icon);
                                }
                                if (GameUtils.hasValue(obj, "remain")) {
                                    String remain = obj.getString("remain");
                                    bean.setmPresentRemain(remain);
                                }
                                if (GameUtils.hasValue(obj, "total")) {
                                    String total = obj.getString("total");
                                    bean.setmPresentTotal(total);
                                }
                                if (GameUtils.hasValue(obj, "starttime")) {
                                    String starttime = obj.getString("starttime");
                                    bean.setmPresentStarttime(starttime);
                                }
                                if (GameUtils.hasValue(obj, "endtime")) {
                                    String endtime = obj.getString("endtime");
                                    bean.setmPresentEndtime(endtime);
                                }
                                if (GameUtils.hasValue(obj, "desc")) {
                                    String desc = obj.getString("desc");
                                    bean.setmPresentDesc(desc);
                                }
                                if (GameUtils.hasValue(obj, "sybfb")) {
                                    String sybfb = obj.getString("sybfb");
                                    bean.setmPresentSybfb(sybfb);
                                }
                                mList.add(bean);

                            }
                            // "relation" is required: getJSONArray throws JSONException if it is
                            // absent, and the response then ends in the no-data view even when the
                            // detail parsed.
                            JSONArray jsonDateArray = dataObject.getJSONArray("relation");
                            int jsonDateLenth = jsonDateArray.length();
                            // Every related gift is appended in server order; mList then holds the
                            // detail followed by all the related gifts.
                            for (int i = 0; i < jsonDateLenth; i++) {
                                JSONObject jsonObj = jsonDateArray.getJSONObject(i);
                                H5PresentBean relationBean = new H5PresentBean();
                                if (GameUtils.hasValue(jsonObj, "id")) {
                                    String id = jsonObj.getString("id");
                                    relationBean.setmPresentId(id);
                                }
                                if (GameUtils.hasValue(jsonObj, "content")) {
                                    String content = jsonObj.getString("content");
                                    relationBean.setmPresentContent(content);
                                }
                                if (GameUtils.hasValue(jsonObj, "title")) {
                                    String title = jsonObj.getString("title");
                                    relationBean.setmPresentTitle(title);
                                }
                                if (GameUtils.hasValue(jsonObj, "game_icon")) {
                                    String game_icon = jsonObj.getString("game_icon");
                                    relationBean.setmPresentImg(game_icon);
                                }
                                // Unlike the other fields, the name also goes into the shared name
                                // field, which later sets the top bar title.
                                if (GameUtils.hasValue(jsonObj, "name")) {
                                    name = jsonObj.getString("name");
                                    relationBean.setmPresentName(name);
                                }
                                if (GameUtils.hasValue(jsonObj, "remain")) {
                                    String remain = jsonObj.getString("remain");
                                    relationBean.setmPresentRemain(remain);
                                }
                                if (GameUtils.hasValue(jsonObj, "total")) {
                                    String total = jsonObj.getString("total");
                                    relationBean.setmPresentTotal(total);
                                }
                                if (GameUtils.hasValue(jsonObj, "starttime")) {
                                    String starttime = jsonObj.getString("starttime");
                                    relationBean.setmPresentStarttime(starttime);
                                }
                                if (GameUtils.hasValue(jsonObj, "endtime")) {
                                    String endtime = jsonObj.getString("endtime");
                                    relationBean.setmPresentEndtime(endtime);
                                }
                                if (GameUtils.hasValue(jsonObj, "sybfb")) {
                                    String sybfb = jsonObj.getString("sybfb");
                                    relationBean.setmPresentSybfb(sybfb);
                                }
                                mList.add(relationBean);

                            }
                        } else {
                            // On a non-"true" status the server's "error" text becomes msg; if
                            // "error" is absent, getString throws and the no-data view is shown.
                            String error = object.getString("error");
                            msg = error;
                        }
                        // View updates are posted through mHandler so they run on the handler's
                        // thread and are dropped if onDestroy removes them first.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // msg is reset for each response, so only this response's error
                                // routes this run to the toast.
                                if (EmptyUtils.isNotEmpty(msg)) {
                                    ToastUtil.showLong(mActivity, msg);
                                } else if (!mList.isEmpty()) {
                                    if (EmptyUtils.isNotEmpty(name)) {
                                        mTopBarView.setTitle(name);
                                    }
                                    // Index 0 is assumed to be the detail; each view is set only
                                    // when its field is non-empty, so empty fields keep whatever
                                    // the layout shows.
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentImg())) {
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(0).getmPresentImg(), mPresentIcon, 0, R.mipmap.logo);
                                    }
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentTitle())) {
                                        mTitle.setText(mList.get(0).getmPresentTitle());
                                    }
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentRemain()) && EmptyUtils.isNotEmpty(mList.get(0).getmPresentTotal())) {
                                        // Remaining share as a fraction with two decimals, not a
                                        // percentage: remain "30" and total "120" give 30/120 =
                                        // 0.25, shown as "剩余:0.25". Double division does not throw
                                        // on a total of 0; the result formats as Infinity or NaN.
                                        String precent = String.format("%.2f", (Double.valueOf(mList.get(0).getmPresentRemain()) / Double.valueOf(mList.get(0).getmPresentTotal())));
                                        mPrecent.setText("剩余:" + precent);
                                    }
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentStarttime()) && EmptyUtils.isNotEmpty(mList.get(0).getmPresentEndtime())) {
                                        // Start and end times are shown as sent, joined by "~",
                                        // and only when both are present.
                                        String time = mList.get(0).getmPresentStarttime() + "~" + mList.get(0).getmPresentEndtime();
                                        mTime.setText(time);
                                    }
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentContent())) {
                                        mPresentContent.setText(mList.get(0).getmPresentContent());
                                    }
                                    if (EmptyUtils.isNotEmpty(mList.get(0).getmPresentDesc())) {
                                        mUseInfo.setText(mList.get(0).getmPresentDesc());
                                    }
                                    // Slot count follows list size: 2 entries fill slot one and
                                    // hide the other two, 3 fill two slots and hide the third, 4
                                    // fill all three. A list of 1 or more than 4 entries matches
                                    // none of these branches, so the slots keep their layout
                                    // state.
                                    if (mList.size() == 2) {
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentImg())) {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(1).getmPresentImg(), mOneImg, 0, R.mipmap.logo);
                                        }
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentTitle())) {
                                            mOneText.setText(mList.get(1).getmPresentTitle());
                                        }
                                        mTwoText.setVisibility(View.GONE);
                                        mTwoImg.setVisibility(View.GONE);
                                        mThreeText.setVisibility(View.GONE);
                                        mThreeImg.setVisibility(View.GONE);
                                    }
                                    if (mList.size() == 3) {
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentImg())) {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(1).getmPresentImg(), mOneImg, 0, R.mipmap.logo);
                                        }
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentTitle())) {
                                            mOneText.setText(mList.get(1).getmPresentTitle());
                                        }
                                        // The element at this index exists for this size, so this
                                        // check only guards against a null entry.
                                        if (EmptyUtils.isNotEmpty(mList.get(2))) {
                                            if (EmptyUtils.isNotEmpty(mList.get(2).getmPresentImg())) {
                                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(2).getmPresentImg(), mTwoImg, 0, R.mipmap.logo);
                                            }
                                            if (EmptyUtils.isNotEmpty(mList.get(2).getmPresentTitle())) {
                                                mTwoText.setText(mList.get(2).getmPresentTitle());
                                            }
                                        }
                                        mThreeText.setVisibility(View.GONE);
                                        mThreeImg.setVisibility(View.GONE);
                                    }
                                    if (mList.size() == 4) {
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentImg())) {
                                            GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(1).getmPresentImg(), mOneImg, 0, R.mipmap.logo);
                                        }
                                        if (EmptyUtils.isNotEmpty(mList.get(1).getmPresentTitle())) {
                                            mOneText.setText(mList.get(1).getmPresentTitle());
                                        }
                                        if (EmptyUtils.isNotEmpty(mList.get(2))) {
                                            if (EmptyUtils.isNotEmpty(mList.get(2).getmPresentImg())) {
                                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(2).getmPresentImg(), mTwoImg, 0, R.mipmap.logo);
                                            }
                                            if (EmptyUtils.isNotEmpty(mList.get(2).getmPresentTitle())) {
                                                mTwoText.setText(mList.get(2).getmPresentTitle());
                                            }
                                        }
                                        if (EmptyUtils.isNotEmpty(mList.get(3))) {
                                            if (EmptyUtils.isNotEmpty(mList.get(3).getmPresentImg())) {
                                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), mList.get(3).getmPresentImg(), mThreeImg, 0, R.mipmap.logo);
                                            }
                                            if (EmptyUtils.isNotEmpty(mList.get(3).getmPresentTitle())) {
                                                mThreeText.setText(mList.get(3).getmPresentTitle());
                                            }
                                        }
                                    }
                                }
                                // These run after any branch, including the toast one, so the
                                // content view is shown even when the server reported an error.
                                mPresentDetailFrag.setVisibility(View.VISIBLE);
                                mNoDataView.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mPresentDetailFrag.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mLoadImgView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                mPresentDetailFrag.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mLoadImgView.setVisibility(View.GONE);

            }
        });
    }

    private void getPresentDatailData(String appId, String giftId) {
        // As with the detail request, no network means the tap is ignored without feedback.
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            return;
        }
        // SPUtils returns the default "" when no user id is stored, which sends the flow to the
        // login prompt below.
        mUserId = (String) SPUtils.get(mActivity, "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            Map<String, String> maps = new HashMap<>();
            // The claim endpoint uses "appid" and "userid", unlike the "app_id" key of the detail
            // request.
            maps.put("appid", appId);
            maps.put("giftid", giftId);
            maps.put("userid", mUserId);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("Libao/getGift", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String data = "";
                        try {
                            // If the body cannot be read, data stays "", and new JSONObject("")
                            // then throws JSONException, which ends the claim silently.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // Success is again the exact string "true"; any other value shows the
                        // server's "error" text and returns, so no dialog appears.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // On success "error" is still required; if it is absent, getString
                            // throws before the success toast, and the handler returns without
                            // showing anything.
                            error = object.getString("error");
                            JSONObject dataObject = object.getJSONObject("data");
                            // A missing "code" leaves the field as it was, so the dialog may show
                            // an earlier claim's code or null.
                            if (GameUtils.hasValue(dataObject, "code")) {
                                code = dataObject.getString("code");
                            }
                            // This success toast is shown as the response is handled, before the
                            // code dialog that is posted below.
                            ToastUtil.show(mActivity, "领取成功，请到游戏中使用~");

                        } else {
                            ToastUtil.showLong(mActivity, object.getString("error"));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // A refused claim has returned above with the server's message; the dialog
                    // shows the claimed code.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Dialog with the claimed code and a "复制" action; whichever button
                            // index is reported, the listener copies the code.
                            AlertDialog.showPresentSingleDialog(mActivity, "恭喜你领取成功", new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(int which, String content) {
                                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clipboard entry is plain text under the label "Label";
                                    // its value is the code field as read when the button is
                                    // tapped.
                                    ClipData mClipData = ClipData.newPlainText("Label", code);
                                    cm.setPrimaryClip(mClipData);
                                }
                            }, code, "复制");

                        }
                    });
                }
            });
        } else {
            // Not logged in: the dialog's listener opens the login screen, and the claim is not
            // retried on return, so the user has to tap again.
            AlertDialog.showtitledUneditableDialog(mActivity, "您还未登陆，不能领取", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(int which, String content) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginByTelOrThirdActivity.class);
                    startActivity(intent);
                }
            }, "去登陆", "取消");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending Runnable and message, so posted updates cannot touch
        // the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
