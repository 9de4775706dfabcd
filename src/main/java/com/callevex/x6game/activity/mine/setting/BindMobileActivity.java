/*
 * Binds a phone number to the account in two server steps. Tapping code_text validates the typed
 * number and calls "Account/sendPhoneMessage"; on status "true" it starts a 60-second countdown
 * that disables that button. Tapping code_btn sends the number, the code and the stored user id to
 * "Account/editMobile". On status "true" with a message, the number is saved as the "mobile"
 * preference and "android.intent.action.account.save" is broadcast so AccountSaveActivity reloads,
 * and then this screen closes. The "mobile" extra chooses between the new-number and old-number
 * layouts, and mHandler carries both the UI updates and the countdown ticks until onDestroy clears
 * it.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.CheckPhone;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号码
 */
public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    private TopBarView mMobileTopBar;
    private EditText mMobile;
    private TextView mMobileText;
    private EditText mCode;
    private TextView mCodeText;
    private TextView mCodeBtn;
    private TextView mNewMobile;
    private TextView mOldMobile;
    private TextView mMobileArea;
    /**
     * getStringExtra returns null when the caller passed no "mobile" extra. Null and "" both
     * select the new-number layout and count as "no existing number" in the focus listener.
     */
    private String mobile;//接收的上一个页面传递的数据

    private Handler mHandler = new Handler();
    private PlayUtil mPlayUtil;

    private String msg;
    private String session_id;
    /**
     * A field rather than a local, because the Runnable posted from postBindInfo reads it after
     * onNext has stored it.
     */
    private String status;
    private TextView mOneMobileText;
    private boolean focusFlag = true;
    /**
     * The stored user id is sent as "id" to editMobile, defaulting to "" when absent.
     */
    private String mUserId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    protected void initData() {
        mobile = getIntent().getStringExtra("mobile");
        mUserId = (String) SPUtils.get(this, "userid", "");
        mPlayUtil = PlayUtil.getInstance(this);
        // An existing valid number shows the old-number labels and prefills the edit box with it.
        // Otherwise only the new-number label is visible.
        if (EmptyUtils.isNotEmpty(mobile) && mPlayUtil.isMobile(mobile)) {
            mNewMobile.setVisibility(View.GONE);
            mOldMobile.setVisibility(View.VISIBLE);
            mMobileArea.setVisibility(View.VISIBLE);
            mMobile.setText(mobile);
        } else {
            mNewMobile.setVisibility(View.VISIBLE);
            mOldMobile.setVisibility(View.GONE);
            mMobileArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView() {
        mMobileTopBar = (TopBarView) findViewById(R.id.bind_mobile_top_bar);
        mMobile = (EditText) findViewById(R.id.mobile);
        mMobileText = (TextView) findViewById(R.id.mobile_text);
        mCode = (EditText) findViewById(R.id.code);
        mCodeText = (TextView) findViewById(R.id.code_text);
        mCodeBtn = (TextView) findViewById(R.id.code_btn);
        mNewMobile = (TextView) findViewById(R.id.new_mobile);
        mOldMobile = (TextView) findViewById(R.id.old_mobile);
        mMobileArea = (TextView) findViewById(R.id.mobile_area);
        mOneMobileText = (TextView) findViewById(R.id.one_mobile_text);

    }

    @Override
    protected void initEvent() {
        mCodeBtn.setOnClickListener(this);
        mCodeText.setOnClickListener(this);

        mMobileTopBar.setLeftImgViewListener(new View.OnClickListener() {//设置返回键监听
            @Override
            public void onClick(View v) {
                BindMobileActivity.this.finish();
            }
        });
        // On losing focus, the typed number is checked. If it is valid and a number was passed in,
        // one_mobile_text replaces mobile_text; if it is invalid and none was passed in, the area
        // is hidden and mobile_text is shown. The other two combinations change nothing.
        mMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {// 手机号item是否能显示
                if (!hasFocus && focusFlag) {//失去焦点
                    String mobileEdit = mMobile.getText().toString().trim();
                    boolean isMobile = mPlayUtil.isMobile(mobileEdit);
                    if (isMobile && EmptyUtils.isNotEmpty(mobile)) {//手机号yes   mobile!=null
                        mMobileText.setVisibility(View.GONE);
                        mOneMobileText.setVisibility(View.VISIBLE);
                    } else if (!isMobile && EmptyUtils.isEmpty(mobile)) {//手机号no mobile==null
                        mMobileArea.setVisibility(View.GONE);
                        mMobileText.setVisibility(View.VISIBLE);
                        mOneMobileText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.code_btn://立即绑定
                // This local shadows the field and holds the typed number, not the passed-in one.
                String mobile = mMobile.getText().toString().trim();
                String code = mCode.getText().toString().trim();
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请输入手机号！");
                } else if (!CheckPhone.isPhone(mobile)) {
                    ToastUtil.show(this, "手机号格式不正确！");
                    mMobile.setText("");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "验证码不能为空！");
                } else {//向服务器发送验证码
                    //隐藏软键盘
                    KeyBoardUtils.hideSoftKeyboard(this);
                    //请求网络传递数据
                    postBindInfo(this, mobile, code);
                }

                break;
            case R.id.code_text://获取验证码
                String mobileCode = mMobile.getText().toString().trim();
                if (TextUtils.isEmpty(mobileCode)) {
                    ToastUtil.show(this, "请输入手机号！");
                } else if (!CheckPhone.isPhone(mobileCode)) {
                    ToastUtil.show(this, "手机号格式不正确！");
                    mMobile.setText("");
                } else {//请求发送验证码
                    // A valid number is needed before a code is requested; the countdown starts
                    // only after the server replies.
                    sendVerifyCode(this, mobileCode);
                }
                break;

        }

    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(Context context, String mobile) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            final Map<String, String> map = new HashMap<>();
            map.put("mobile", mobile);
            HttpRequestClient.getInstance(this).createBaseApi().post("Account/sendPhoneMessage", map, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showLong(context, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    String result = "";
                    try {
                        result = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String status;
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(result);
                        status = jb.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // The countdown starts as soon as status is "true", before data is
                            // parsed, so a later parse error still leaves the button disabled for
                            // 60 seconds.
                            startCodeTime(60);//60秒倒计时
                            JSONObject data = jb.getJSONObject("data");
                            if (GameUtils.hasValue(data, "error"))
                                data.getString("error");

                            if (GameUtils.hasValue(data, "msg"))
                                msg = data.getString("msg");

                            if (GameUtils.hasValue(data, "status"))
                                data.getString("status");

                            if (GameUtils.hasValue(data, "session_verify_code"))
                                data.getString("session_verify_code");

                            if (GameUtils.hasValue(data, "session_id"))
                                session_id = data.getString("session_id");

                        } else {
                            // A status other than "true" takes the message from the top-level
                            // "error" key.
                            String error = jb.getString("error");
                            msg = error;//显示错误信息
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast shows msg, taken from data "msg" or the "error" text. A parse
                    // failure, or a success without "msg", shows an empty toast.
                    ToastUtil.show(context, msg);
                }
            });
        } else {
            ToastUtil.show(this, "网络已断开，请检查您的网络!");
        }
    }


    /**
     * 绑定手机号码服务器上
     */
    private void postBindInfo(final Context context, String mobile, String verifyCode) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            // Every path that leaves this method closes the dialog: onError, the start of onNext,
            // and the offline branch.
            GameDialog.showProgressDialog(context, "正在绑定手机号...");
            final Map<String, String> maps = new HashMap<>();
            maps.put("mobile", mobile);
            maps.put("id", mUserId);
            maps.put("phone_verify_code", verifyCode);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/editMobile", maps, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    GameDialog.deleteProgressDialog();
                    ToastUtil.show(context, " 绑定失败,请检查您的网络!");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    GameDialog.deleteProgressDialog();
                    String result = "";
                    try {
                        result = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject jb = null;
                    try {
                        jb = new JSONObject(result);
                        status = jb.getString("status");
                        // Any non-empty status, including "true", reads "error", so even a success
                        // message comes from that key. If the key is missing, the JSONException
                        // leaves msg null.
                        if (EmptyUtils.isNotEmpty(status)) {
                            String error = jb.getString("error");
                            msg = error;//显示错误信息
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing happens when msg is empty: a reply without "error" neither
                            // saves the number nor shows a toast, even with status "true".
                            if (EmptyUtils.isNotEmpty(msg)) {
                                if (EmptyUtils.isNotEmpty(status) && status.equals("true")) {
                                    // Saves the edit box as it reads when the reply arrives;
                                    // AccountSaveActivity.initData reads this preference.
                                    SPUtils.put(context, "mobile", mMobile.getText().toString().trim());
                                    //发送广播刷新上一个页面的视图
                                    Intent intent = new Intent("android.intent.action.account.save");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    BindMobileActivity.this.finish();
                                    ToastUtil.showLong(context, msg);
                                } else {
                                    ToastUtil.showLong(context, msg);
                                }
                            }
                        }
                    });
                }
            });
        } else {
            GameDialog.deleteProgressDialog();
            ToastUtil.showLong(context, "绑定失败,请检查您的网络!");
        }
    }

    /**
     * 验证码计时器
     */
    private void startCodeTime(final int time) {
        // The tag holds the remaining seconds. Each tick reads the tag, subtracts 1 and calls this
        // method again after 1000 ms, for example 60, 59 and so on down to 0, which restores
        // "获取验证码" and makes the button clickable again.
        mCodeText.setTag(time);//设置标志
        if (time <= 0) {
            mCodeText.setText("获取验证码");
            mCodeText.setClickable(true);
            mCodeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_mobile_btn_bg));
        } else {
            mCodeText.setClickable(false);
            mCodeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bind_mobile_other_btn_bg));
            mCodeText.setText(time + "秒");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCodeTime((Integer) mCodeText.getTag() - 1);
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, so countdown ticks and posted result
        // handlers do not touch views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
