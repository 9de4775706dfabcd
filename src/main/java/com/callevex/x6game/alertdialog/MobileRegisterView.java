/*
 * Shows the phone-number registration form inside the floating login activity: it asks the server
 * to text a verification code, then submits the mobile number, password and code to create the
 * account. The send-code reply stores a session_id field, which the register request later passes
 * as an extra map to HttpRequestClient.getInstance, so session_id stays null until a code request
 * has returned one. Both network callbacks parse JSON into the shared msg field, then post a
 * Runnable on mHandler to show it. A successful code request starts a once-a-second countdown that
 * locks the send button, and the other buttons switch views through ViewStackManager.
 */
package com.callevex.x6game.alertdialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号注册
 */
public class MobileRegisterView extends FrameLayout implements View.OnClickListener {

    /**
     * Taken by casting getContext() in setupUI, so this view can only be inflated inside a
     * FloatLoginActivity; any other host throws ClassCastException there.
     */
    private FloatLoginActivity loginActivity;
    private ViewStackManager viewStackManager;
    private EditText accountEdit;
    private EditText registerEtPwd;
    private EditText registerEtPwdConfirm;
    private EditText etRegisterCode;
    private TextView userNameRegister;
    private TextView registerSendCode;
    private Button registerSubmit;
    private LinearLayout registerGotoLogin;
    /**
     * Built when the view is constructed, so it posts to the looper of the thread that built the
     * view. It both delivers the response toasts and drives the countdown ticks.
     */
    private Handler mHandler = new Handler();
    private PlayUtil mPlayUtil;
    /**
     * Written by both response callbacks and read later by the posted Runnables. Each onNext
     * resets it to null first, so a message from an earlier reply is never shown again.
     */
    private String msg;
    /**
     * Holds the last session_id returned by a send-code reply and goes out with the register
     * request. A reply without that key leaves the previous value in place.
     */
    private String session_id;
    private Context context;

    public MobileRegisterView(@NonNull Context context) {
        super(context);
    }

    /**
     * Stores the context before setupUI, because setupUI hands it to PlayUtil.getInstance.
     */
    public MobileRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupUI();

    }

    public MobileRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupUI();
    }

    /**
     * loginActivity must be assigned before ViewStackManager.getInstance uses it. Inflating with
     * this as root adds the layout's children to this FrameLayout, which is why the findViewById
     * calls below can find the widgets.
     */
    private void setupUI() {
        loginActivity = (FloatLoginActivity) getContext();
        viewStackManager = ViewStackManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.mobile_register_dialog_frag, this);

        userNameRegister = findViewById(R.id.user_name_register);
        accountEdit = findViewById(R.id.register_account_edit);
        registerEtPwd = findViewById(R.id.register_et_pwd);
        registerEtPwdConfirm = findViewById(R.id.register_et_pwd_confirm);
        etRegisterCode = findViewById(R.id.et_register_code);
        registerSendCode = findViewById(R.id.register_send_code);
        registerSubmit = findViewById(R.id.register_submit);
        registerGotoLogin = findViewById(R.id.register_goto_login);

        mPlayUtil = PlayUtil.getInstance(context);

        registerSendCode.setOnClickListener(this);
        registerSubmit.setOnClickListener(this);
        registerGotoLogin.setOnClickListener(this);
        userNameRegister.setOnClickListener(this);
    }

    /**
     * Resets the form before the view is pushed back onto the stack. The account field is enabled
     * again and cleared. Both password fields are cleared and get TYPE_CLASS_TEXT plus the
     * password variation, so typed characters are masked.
     */
    public void switchUI() {
        accountEdit.setEnabled(true);
        accountEdit.setBackgroundColor(loginActivity.getResources().getColor(android.R.color.transparent));
        accountEdit.setText("");
        registerEtPwd.setText("");
        registerEtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        registerEtPwdConfirm.setText("");
        registerEtPwdConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void onClick(View v) {
        final String mobile;
        switch (v.getId()) {
            case R.id.register_send_code://发送验证码
                // The request is only attempted when a network is available; otherwise a toast
                // explains why nothing happened.
                if (NetworkUtil.isNetworkAvailable(getContext())) {
                    Map<String, String> maps = new HashMap<>();
                    mobile = accountEdit.getText().toString().trim();
                    // Only emptiness is checked here; the phone-number format check with isMobile
                    // runs only when the form is submitted.
                    if (EmptyUtils.isNotEmpty(mobile)) {
                        maps.put("mobile", mobile);
                        // Posts a form map with the single key "mobile". The subscriber receives
                        // the raw body and parses the JSON itself.
                        HttpRequestClient.getInstance(context)
                                .createBaseApi()
                                .post("Account/sendPhoneMessage",
                                        maps, new BaseSubscriber<ResponseBody>(context) {

                                            @Override
                                            public void onError(ExceptionHandle.ResponseThrowable e) {
                                                ToastUtil.showLong(context, e.getMessage());
                                            }

                                            @Override
                                            public void onNext(ResponseBody responseBody) {
                                                msg = null;
                                                String result = null;
                                                try {
                                                    // The body can be read only once. On an IOException
                                                    // the method returns with msg still null, so no
                                                    // toast appears.
                                                    result = responseBody.string();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                                try {
                                                    JSONObject object = new JSONObject(result);
                                                    // If "status" is missing, getString throws
                                                    // JSONException, the catch below logs it, and msg
                                                    // stays null, so nothing is shown.
                                                    String status = object.getString("status");
                                                    // Success requires the literal text "true". For
                                                    // example,
                                                    // {"status":"true","data":{"msg":"sent","session_id":"abc"}}
                                                    // starts the countdown, sets msg to "sent" and
                                                    // session_id to "abc".
                                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                        // The countdown starts before "data" is read, so it
                                                        // still runs if getJSONObject("data") throws.
                                                        startCodeTime(60);
                                                        JSONObject data = object.getJSONObject("data");
                                                        if (GameUtils.hasValue(data, "error")) {
                                                            String error = data.getString("error");
                                                        }
                                                        if (GameUtils.hasValue(data, "msg")) {
                                                            msg = data.getString("msg");
                                                        }
                                                        if (GameUtils.hasValue(data, "status")) {
                                                            String status2 = data.getString("status");
                                                        }
                                                        if (GameUtils.hasValue(data, "session_verify_code")) {
                                                            String session_verify_code = data.getString("session_verify_code");
                                                        }
                                                        if (GameUtils.hasValue(data, "session_id")) {
                                                            session_id = data.getString("session_id");
                                                        }
                                                    } else {
                                                        // On a failed status, the top-level "error" text
                                                        // becomes the toast message. If that key is missing
                                                        // too, the JSONException leaves msg null.
                                                        String error = object.getString("error");
                                                        msg = error;
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // The toast is posted through mHandler, and only
                                                // when parsing produced a non-empty message.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (EmptyUtils.isNotEmpty(msg)) {
                                                            ToastUtil.showLong(context, msg);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                    } else {
                        ToastUtil.showLong(context, "手机号为空，不能获取验证码!");
                    }
                } else {
                    ToastUtil.showLong(context, "网络已断开，请检查您的网络!");
                }
                break;
            // Checks run in this order: isMobile on the trimmed number, then a non-empty number,
            // then a non-empty code, then matching passwords. Each failure shows its own toast and
            // sends no request.
            case R.id.register_submit://确认注册
                final String pwd;
                final String code;
                mobile = accountEdit.getText().toString().trim();
                code = etRegisterCode.getText().toString().trim();
                if (mPlayUtil.isMobile(mobile)) {
                    if (EmptyUtils.isNotEmpty(mobile)) {
                        if (EmptyUtils.isNotEmpty(code)) {
                            pwd = registerEtPwd.getText().toString().trim();
                            String pwdMatch = registerEtPwdConfirm.getText().toString().trim();
                            // Both passwords are compared after trimming, so " abc" and "abc"
                            // count as equal, and two empty fields also match.
                            if (pwd.equals(pwdMatch)) {
                                final Map<String, String> maps = new HashMap<>();
                                // The server expects the keys zhanghao, user_pwd and
                                // phone_verify_code. The password is read again from the field,
                                // which gives the same trimmed value as pwd.
                                maps.put("zhanghao", mobile);
                                maps.put("user_pwd", registerEtPwd.getText().toString().trim());
                                maps.put("phone_verify_code", code);

                                // maps2 is passed as the third argument to getInstance, which ties
                                // this request to the session from the last send-code reply.
                                final Map<String, String> maps2 = new HashMap<>();
                                maps2.put("session_id", session_id);

                                HttpRequestClient.getInstance(context, null, maps2)
                                        .createBaseApi()
                                        .post("Account/mobileregister",
                                                maps, new BaseSubscriber<ResponseBody>(context) {

                                                    @Override
                                                    public void onError(ExceptionHandle.ResponseThrowable e) {
                                                        // Any transport or HTTP error shows the same fixed
                                                        // failure toast, whatever the server said.
                                                        ToastUtil.showLong(context, "注册失败!");
                                                    }

                                                    @Override
                                                    public void onNext(ResponseBody responseBody) {
                                                        msg = null;
                                                        String result = null;
                                                        try {
                                                            result = responseBody.string();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            return;
                                                        }
                                                        try {
                                                            JSONObject object = new JSONObject(result);
                                                            String status = object.getString("status");
                                                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                                JSONObject data = object.getJSONObject("data");
                                                                // The account id is saved under "userid" in SPUtils,
                                                                // the same key that UserLoginView writes after a
                                                                // password login.
                                                                if (GameUtils.hasValue(data, "id")) {
                                                                    String id = data.getString("id");
                                                                    SPUtils.put(context, "userid", id);
                                                                }
                                                                if (GameUtils.hasValue(data, "verify_code")) {
                                                                    String verify_code = data.getString("verify_code");
                                                                }
                                                                if (GameUtils.hasValue(data, "session_id")) {
                                                                    String session_id = data.getString("session_id");
                                                                }
                                                                if (GameUtils.hasValue(data, "session_path")) {
                                                                    String session_path = data.getString("session_path");
                                                                }
                                                                if (GameUtils.hasValue(data, "aforgettime")) {
                                                                    String aforgettime = data.getString("aforgettime");
                                                                }
                                                                if (GameUtils.hasValue(data, "code")) {
                                                                    String code = data.getString("code");
                                                                }
                                                                // The success text is set only after every read of
                                                                // data succeeds. If getJSONObject("data") throws,
                                                                // msg stays null and neither a toast nor navigation
                                                                // happens.
                                                                msg = "注册成功!";
                                                            } else {
                                                                String error = object.getString("error");
                                                                msg = error;
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (EmptyUtils.isNotEmpty(msg)) {
                                                                    ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                                                                    // Navigation depends on the exact success text, so a
                                                                    // server error message never starts MainActivity.
                                                                    if ("注册成功!".equals(msg)) {
                                                                        Intent intent = new Intent();
                                                                        intent.setClass(context, MainActivity.class);
                                                                        context.startActivity(intent);
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                });

                            } else {
                                ToastUtil.showLong(PlayGameApplication.getContext(), "两次输入的密码不一致，请从新确认后再输入!");
                            }
                        } else {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "验证码为空,请输入正确的验证码!");
                        }
                    } else {
                        ToastUtil.showLong(PlayGameApplication.getContext(), "手机号为空,请输入正确的手机号码!");
                    }
                } else {
                    ToastUtil.showLong(PlayGameApplication.getContext(), "您输入的手机号有误，请重新输入!");
                }
                break;
            // Uses showView on the existing MobileLoginView and does not call its switchUI, so
            // whatever that form last held is shown again.
            case R.id.register_goto_login:
                MobileLoginView mobileLoginView = (MobileLoginView) viewStackManager.
                        getViewByClass(MobileLoginView.class);
                viewStackManager.showView(mobileLoginView);
                break;
            // Unlike the login link, this resets UserRegisterView with switchUI and pushes it with
            // addView, and only when the stack manager returns an instance.
            case R.id.user_name_register:
                UserRegisterView userRegisterView = (UserRegisterView) viewStackManager.
                        getViewByClass(UserRegisterView.class);
                if (userRegisterView != null) {
                    userRegisterView.switchUI();
                    viewStackManager.addView(userRegisterView);
                }
                break;
        }
    }

    /**
     * The button's tag holds the seconds left, and each tick reads the tag rather than the
     * captured argument. For example, startCodeTime(60) shows "60秒" and reschedules itself with
     * 59, then 58, down to 0. At 0 the original label and click handling come back, about 60
     * seconds after the first call.
     */
    private void startCodeTime(final int time) {
        registerSendCode.setTag(time);
        if (time <= 0) {
            registerSendCode.setText("获取验证码");
            registerSendCode.setClickable(true);
            registerSendCode.setTextColor(Color.parseColor("#ffffff"));
            registerSendCode.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sdk_btn_stroke));
        } else {
            registerSendCode.setClickable(false);
            registerSendCode.setTextColor(Color.parseColor("#666666"));
            registerSendCode.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sdk_btn_stroke));
            registerSendCode.setText(time + "秒");
            // Each tick is queued one second later on mHandler, and the Runnable keeps a reference
            // to this view until the countdown reaches 0.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int delayTime = (int) registerSendCode.getTag();
                    startCodeTime(--delayTime);
                }
            }, 1000);
        }
    }
}
