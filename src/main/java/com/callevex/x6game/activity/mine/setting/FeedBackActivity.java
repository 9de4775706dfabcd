/*
 * Collects a feedback message with a phone number or email, posts it to the contact endpoint, and
 * offers shortcuts to other contact channels. initEvent wires the back arrow, the submit button,
 * the no-data button and two contact icons to onClick, and gives the third icon a long-press hint.
 * onClick checks the contact field, picks whether it is sent as mobile or email, and hands off to
 * postFeedbackInfo. The reply handler stores its toast text in msg before showing it. A network
 * failure replaces the scroll view with the no-data view, whose button opens Wi-Fi settings.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private EditText mContent;
    private EditText mMobileOrMail;
    private TextView mFeedBackBtn;
    private View mNoDataView;
    private TextView mNoDataBtn;
    /**
     * Holds the toast text for a parsed reply; written only in onNext and shown right after.
     */
    private String msg;
    private LinearLayout mQrImgLinear;
    private ScrollView mScrollView;
    private ImageView mQqContactIcon, mMyContactIcon, mIvFeedbackWechat;
    /**
     * Instance used for the phone check; the email check is called statically instead.
     */
    private PlayUtil mPlayUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.feed_back_top_bar);
        mQrImgLinear = (LinearLayout) findViewById(R.id.feed_back_qr_img_linear);
        mMobileOrMail = (EditText) findViewById(R.id.mobile_or_mail);
        mContent = (EditText) findViewById(R.id.content);
        mFeedBackBtn = (TextView) findViewById(R.id.feed_back_btn);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = (TextView) findViewById(R.id.no_data_btn);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);

        mQqContactIcon = (ImageView) findViewById(R.id.qq_contact_icon);
        mMyContactIcon = (ImageView) findViewById(R.id.my_contact_icon);
        mIvFeedbackWechat = (ImageView) findViewById(R.id.iv_feedback_wechat);
    }

    @Override
    protected void initData() {
        mPlayUtil = PlayUtil.getInstance(this);
    }

    @Override
    protected void initEvent() {
        mTopBarView.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFeedBackBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        mQqContactIcon.setOnClickListener(this);
        mMyContactIcon.setOnClickListener(this);
        mIvFeedbackWechat.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ToastUtil.showLong(mActivity,"请在微信中搜索  X6Game平台 关注公众号");
                // Returning false leaves the long press unconsumed, so the view's other long-click
                // handling can still run.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feed_back_btn:
                String content = mContent.getText().toString().trim();
                String mobileOrMail = mMobileOrMail.getText().toString().trim();

                // Only the contact field is required; empty feedback content is still sent.
                if (TextUtils.isEmpty(mobileOrMail)) {
                    ToastUtil.show(FeedBackActivity.this, "请输入手机号或邮箱");
                } else {
                    // typeKey becomes the form field name, so the value goes out as either mobile
                    // or email, never both; the phone check runs first, so a value matching both
                    // is sent as mobile.
                    String typeKey = "";
                    /* 非空验证:
                     * 如果是 手机/邮箱;
                     * */
                    if (mPlayUtil.isMobile(mobileOrMail)) { // 手机
                        typeKey = "mobile";
                    } else if (PlayUtil.isEmail(mobileOrMail)) { // 邮箱
                        typeKey = "email";
                    } else {
                        ToastUtil.show(FeedBackActivity.this, "手机号或邮箱格式错误！");
                        // Returns before hiding the keyboard so the user can correct the field
                        // straight away.
                        return;
                    }
                    KeyBoardUtils.hideSoftKeyboard(FeedBackActivity.this);  // 收起键盘
                    postFeedbackInfo(FeedBackActivity.this, typeKey, mobileOrMail, content);
                }

                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Targets the Wi-Fi screen in the settings package; if it is missing, the generic
                // Wi-Fi settings action is tried instead, and exceptions from that second start
                // are not caught.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.qq_contact_icon:
                String qq="123456789";
                // The number is a constant, so this check always passes; the chat intent fires
                // only when the package lookup finds the messaging app.
                if(EmptyUtils.isNotEmpty(qq)){
                    if(checkApkExist(FeedBackActivity.this,"com.tencent.mobileqq")){
                        // Opens a custom-scheme URI addressed to the number above with
                        // ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+ qq +"&version=1")));
                    }else{
                        ToastUtil.showLong(PlayGameApplication.getContext(),"本机未安装QQ应用!");
                    }
                }


                break;
            case R.id.my_contact_icon: // 手机
                // ACTION_DIAL only fills in the dialer and needs no call permission; the user
                // places the call.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000-0000-0000"));//号码
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
            default:
        }
    }

    /**
     * 检查扣扣包是否安装
     */
    private boolean checkApkExist(Context context, String packageName) {
        // A null or empty name returns false without querying the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // Success of the lookup proves the package exists; GET_UNINSTALLED_PACKAGES also
            // matches apps removed with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 意见反馈
     */
    private void postFeedbackInfo(Context mContext, String typeKey, String mobileOrMail, String content) {
        // When offline only a toast is shown and nothing is sent.
        if (NetworkUtil.isNetworkAvailable(mContext)) { // 网络状态
            Map<String, String> maps = new HashMap<>();
            // Keyed by typeKey, e.g. an email address goes out as email=address, next to message
            // and the fixed type value.
            maps.put(typeKey, mobileOrMail);
            maps.put("message", content);
            maps.put("type", "1");
            HttpRequestClient.getInstance(mContext).createBaseApi().post("Contact/addUserMessages", maps, new BaseSubscriber<ResponseBody>(mContext) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // Unlike the password screen there is no progress dialog here; an error only
                    // swaps the scroll view for the no-data view, and nothing in this class
                    // restores it.
                    mNoDataView.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String data = null;
                        try {
                            // A failed body read shows the failure toast and returns before msg is
                            // touched.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ToastUtil.showLong(mContext, "意见反馈不成功!");
                            return;
                        }

                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // On success the toast text is the reply's error field, so the server
                        // supplies the wording; if that key is absent, getString throws into the
                        // JSONException branch and the failure text is shown.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) { // 成功;
                            String error = object.getString("error");
                            msg = error;

                        } else { // 不符合
                            // Any status other than exactly "true" shows the fixed failure text.
                            msg = "意见反馈不成功!";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "意见反馈不成功!";
                    }
                    // Reached after every parse outcome, so each readable body produces exactly
                    // one toast.
                    ToastUtil.showLong(mContext, msg);
                }
            });
        } else {
            ToastUtil.showLong(mContext, "绑定失败,请检查您的网络!");
        }
    }

}
