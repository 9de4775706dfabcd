/*
 * Drives a three-step password reset: verify a phone number and code, enter a new password, then
 * show success. The field currentPage selects the step, and updateView repaints the step labels
 * and panels from it; the click handlers move between steps by setting currentPage and calling
 * updateView. The send-code button asks the server for an SMS code and starts a countdown whose
 * remaining seconds live in the button's tag, which the phone watcher reads before re-enabling the
 * button. The phone and code captured at step one are sent with the new password at step two.
 * Server replies set msg and currentPage, and a Handler post shows the toast.
 */
package com.callevex.x6game.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.CheckPhone;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.rxjavaretrofit.util.TransitionView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.PlayBaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends PlayBaseActivity implements View.OnClickListener {
    private ImageView mBackIcon;
    private TextView mTvVerify;
    private TextView mTvVerifyLine;
    private TextView mTvModify;
    private TextView mTvModifyLine;
    private TextView mTvSuccess;
    private TextView mTvSuccessLine;
    private LinearLayout mLlVerify;
    private EditText mEtTel;
    private EditText mEtCode;
    private TextView mTvSendCode;
    private TextView mTvVerifyNet;
    private LinearLayout mLlModify;
    private EditText mEtPwd;
    private EditText mEtPwdCfm;
    private TextView mTvModifyNet;
    private LinearLayout mLlConnect;
    private LinearLayout mLlSuccess;
    /**
     * Text to toast after a request. It is written in the onNext callbacks and read later inside a
     * posted Runnable, so it must hold its value until that Runnable runs.
     */
    private String msg;

    /**
     * One map is reused by both requests and cleared before each, so keys from the other request
     * are not sent.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * tel and verifyCode are captured when step one's next is pressed and later sent by
     * postModifyPwdInfo.
     */
    private String tel = "";
    private String verifyCode = "";
    private String session_id = "";
    /**
     * 0 is verify, 1 is modify, 2 is success; any value other than 1 or 2 falls into updateView's
     * default branch and shows step 0.
     */
    private int currentPage = 0;
    /**
     * Created when the activity is constructed on the main thread, so posted Runnables run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionView.Fade(getWindow());
        super.setContentView(R.layout.find_pwd_activity);
        initView();
        initEvent();
    }

    private void initView() {
        mBackIcon = (ImageView) findViewById(R.id.back_icon);
        mTvVerify = (TextView) findViewById(R.id.tv_find_pwd_verify);
        mTvVerifyLine = (TextView) findViewById(R.id.tv_find_pwd_verify_line);
        mTvModify = (TextView) findViewById(R.id.tv_find_pwd_modify);
        mTvModifyLine = (TextView) findViewById(R.id.tv_find_pwd_modify_line);
        mTvSuccess = (TextView) findViewById(R.id.tv_find_pwd_success);
        mTvSuccessLine = (TextView) findViewById(R.id.tv_find_pwd_success_line);
        mLlVerify = (LinearLayout) findViewById(R.id.ll_find_pwd_verify);
        mEtTel = (EditText) findViewById(R.id.et_find_pwd_tel);
        mEtCode = (EditText) findViewById(R.id.et_find_pwd_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_find_pwd_send_code);
        mTvVerifyNet = (TextView) findViewById(R.id.tv_find_pwd_verify_next);
        mLlModify = (LinearLayout) findViewById(R.id.ll_find_pwd_modify);
        mEtPwd = (EditText) findViewById(R.id.et_find_pwd_pwd);
        mEtPwdCfm = (EditText) findViewById(R.id.et_find_pwd_pwd_cfm);
        mTvModifyNet = (TextView) findViewById(R.id.tv_find_pwd_modify_next);
        mLlConnect = (LinearLayout) findViewById(R.id.ll_find_pwd_connect);
        mLlSuccess = (LinearLayout) findViewById(R.id.ll_find_pwd_success);

        // Starts at the verification step; updateView's default branch also empties the phone and
        // code fields.
        currentPage = 0;
        updateView();
    }

    private void initEvent() {
        mBackIcon.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);
        mTvVerifyNet.setOnClickListener(this);
        mTvModifyNet.setOnClickListener(this);
        mLlConnect.setOnClickListener(this);
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled only for an 11-character number that CheckPhone accepts
                // while no countdown runs. The tag is null before any send and counts down from 60
                // after one, so with tag 42 the button stays disabled. An 11-character number that
                // CheckPhone rejects shows a toast and leaves the enabled state as it was.
                String tel = mEtTel.getText().toString().trim();
                if (TextUtils.isEmpty(tel) || tel.length() != 11) {
                    mTvSendCode.setEnabled(false);
                } else {
                    if (CheckPhone.isPhone(tel)) {
                        mTvSendCode.setEnabled(mTvSendCode.getTag() == null || (int) mTvSendCode.getTag() <= 0);
                    } else {
                        ToastUtil.showShort(FindPwdActivity.this, "手机号错误，请重修输入!");
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        KeyBoardUtils.hideSoftKeyboard(this);
        // From step 1 or 2 this returns to step 0: countDownTime(0) restores the send button and
        // updateView clears the inputs. From step 0 it closes the screen. Removing all callbacks
        // afterwards drops any queued countdown tick and the delayed finish scheduled by step 2.
        if (currentPage != 0) {
            currentPage = 0;
            countDownTime(0);
            updateView();
        } else {
            this.finish();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same handling as onBackPressed, so the back icon and the system back key behave
            // alike.
            case R.id.back_icon:
                KeyBoardUtils.hideSoftKeyboard(this);
                if (currentPage != 0) {
                    currentPage = 0;
                    countDownTime(0);
                    updateView();
                } else {
                    this.finish();
                }
                mHandler.removeCallbacksAndMessages(null);
                break;
            case R.id.ll_find_pwd_connect:
                KeyBoardUtils.hideSoftKeyboard(this);
                Intent intent = new Intent();
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                break;
            // Both fields are required. If they differ, both are cleared and the screen stays on
            // step 1. The request uses the tel and verifyCode stored at step one, not the current
            // field text.
            case R.id.tv_find_pwd_modify_next:
                String pwd = mEtPwd.getText().toString().trim();
                String pwdCfm = mEtPwdCfm.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showShort(this, "请输入密码！");
                    return;
                }
                if (TextUtils.isEmpty(pwdCfm)) {
                    ToastUtil.showShort(this, "请输入确认密码！");
                    return;
                }
                if (!pwd.equals(pwdCfm)) {
                    mEtPwdCfm.setText("");
                    mEtPwd.setText("");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(this);
                postModifyPwdInfo(this, tel, verifyCode, pwd);
                break;
            case R.id.tv_find_pwd_send_code:
                // Read again here because the user may change the number after it was typed, and
                // this value sets the stored tel.
                tel = mEtTel.getText().toString().trim();
                getVerifyCode(tel, this);
                break;
            case R.id.tv_find_pwd_verify_next:
                // Step one only checks that both fields are non-empty. The code is not checked
                // against the server here; it is sent with the new password, and that reply
                // decides whether the reset succeeds.
                tel = mEtTel.getText().toString().trim();
                verifyCode = mEtCode.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.showShort(this, "手机号不能为空！");
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    ToastUtil.showShort(this, "验证码不能为空！");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(this);
                currentPage = 1;
                updateView();
                break;
            default:
                break;
        }
    }

    /**
     * 根据页码更新页面
     */
    private void updateView() {
        // The current step's label and underline turn orange and the others grey, and only its
        // panel is shown. Steps 0 and 1 empty their inputs, so going back to a step always shows
        // blank fields. Step 2 hides the contact panel and finishes the screen after 2000 ms
        // unless onBackPressed or onDestroy removes the callback first.
        switch (currentPage) {
            default:
                mTvVerify.setTextColor(getResources().getColor(R.color.orange));
                mTvVerifyLine.setBackgroundColor(getResources().getColor(R.color.orange));
                mTvModify.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvModifyLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mTvSuccess.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvSuccessLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mLlVerify.setVisibility(View.VISIBLE);
                mLlModify.setVisibility(View.GONE);
                mLlSuccess.setVisibility(View.GONE);
                mLlConnect.setVisibility(View.VISIBLE);
                mEtCode.setText("");
                mEtTel.setText("");
                break;
            case 1:
                mTvVerify.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvVerifyLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mTvModify.setTextColor(getResources().getColor(R.color.orange));
                mTvModifyLine.setBackgroundColor(getResources().getColor(R.color.orange));
                mTvSuccess.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvSuccessLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mLlVerify.setVisibility(View.GONE);
                mLlModify.setVisibility(View.VISIBLE);
                mLlSuccess.setVisibility(View.GONE);
                mLlConnect.setVisibility(View.VISIBLE);
                mEtPwdCfm.setText("");
                mEtPwd.setText("");
                break;
            case 2:
                mTvVerify.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvVerifyLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mTvModify.setTextColor(getResources().getColor(R.color.colorGrey));
                mTvModifyLine.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                mTvSuccess.setTextColor(getResources().getColor(R.color.orange));
                mTvSuccessLine.setBackgroundColor(getResources().getColor(R.color.orange));
                mLlVerify.setVisibility(View.GONE);
                mLlModify.setVisibility(View.GONE);
                mLlSuccess.setVisibility(View.VISIBLE);
                mLlConnect.setVisibility(View.GONE);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FindPwdActivity.this.finish();
                    }
                }, 2000);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode(String tel, Context context) {
        // The request is sent only when the network is available; otherwise only a toast appears.
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/sendPhoneMessage", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showShort(context, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Reset so that a message left by an earlier request is not toasted again if
                    // this reply sets none.
                    msg = null;
                    try {
                        String data = "";
                        try {
                            // If reading the body fails, data stays "" and new JSONObject("")
                            // throws JSONException, which is caught below. msg then stays null and
                            // no toast is shown.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // On a status of "true" the 60-second countdown starts, which disables the
                        // send button. The toast text comes from data.msg when it is present.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // status 为true, 成功
                            countDownTime(60);
                            JSONObject dataObject = object.getJSONObject("data");
                            if (GameUtils.hasValue(dataObject, "error")) {
                                dataObject.getString("error");
                            }
                            if (GameUtils.hasValue(dataObject, "msg")) {
                                // msg is a field shared with the password request. If a response
                                // sets none, no toast is shown.
                                msg = dataObject.getString("msg");
                            }
                            if (GameUtils.hasValue(dataObject, "status")) {
                                dataObject.getString("status");
                            }
                        } else {
                            // On any other status the reply's error text becomes msg. If error is
                            // missing, getString throws and msg stays null.
                            String error = object.getString("error");
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted to the main-thread handler so the toast runs there after msg has been
                    // set.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showShort(context, msg);
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showShort(context, "网络已断开，请检查您的网络!");
        }
    }

    /**
     * 倒计时
     */
    private void countDownTime(int time) {
        // The remaining seconds are stored in the tag before anything else, so the phone watcher
        // sees the current count. Each tick reads the tag rather than a captured value, decrements
        // it and calls back in. For example, 60 shows "60秒", then 59 one second later, and at 0
        // the label is restored and the button is enabled. If a reset sets the tag to 0 while a
        // tick is queued, that tick calls with -1 and only resets again.
        mTvSendCode.setTag(time);
        if (time <= 0) {
            mTvSendCode.setText("获取验证码");
            mTvSendCode.setEnabled(true);
        } else {
            mTvSendCode.setEnabled(false);
            mTvSendCode.setText(time + "秒");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int delayTime = (int) mTvSendCode.getTag();
                    countDownTime(--delayTime);
                }
            }, 1000);
        }
    }

    /**
     * 修改密码
     */
    private void postModifyPwdInfo(Context context, String tel, String codeVal, String pwd) {
        // The phone number is sent as username, along with the code from step one and the new
        // password.
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("username", tel);
            params.put("phone_verify_code", codeVal);
            params.put("passwd", pwd);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/updateUserPwd", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showLong(context, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Every path assigns msg. Success sets page 2, a server failure sets page 0
                    // with the server's error text, and a JSON failure sets a generic failure text
                    // and leaves currentPage as it was.
                    try {
                        String data = "";
                        try {
                            // A failed read leaves data as "", so the JSONObject constructor
                            // throws and the generic failure message is used.
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        final JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // status 为true, 成功
                            msg = "修改密码成功!";
                            currentPage = 2;
                        } else {
                            String error = object.getString("error");
                            msg = error;
                            currentPage = 0;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg = "修改密码失败!";
                    }
                    // The toast and repaint happen together, and only when msg is non-empty. The
                    // new currentPage takes effect on screen only through this updateView call.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showShort(context, msg);
                                updateView();
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showShort(context, "网络已断开，请检查您的网络!");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks and the delayed finish so none of them runs against a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
