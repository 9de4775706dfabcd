/*
 * Builds a non-cancelable form dialog that collects a mobile number, an SMS verification code and
 * a password typed twice, then hands them to a caller-supplied listener. The caller constructs it,
 * then calls builder() to inflate the layout and wire the code and cancel buttons, then
 * setSubmitButton() and show(). The setters use fields that builder() assigns, so builder() must
 * run first. Tapping the code button posts the mobile number to the send-message endpoint. The
 * session_id from a successful reply is kept in a field that the submit check requires, so
 * submitting before any successful reply is rejected.
 */
package com.callevex.playgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.R;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AccountDialog {

    private Context context;
    private Dialog dialog;
    /**
     * Default display, read once in the constructor and used only to size the dialog's width.
     */
    private Display display;
    private View view;

    private LinearLayout accountLinear;

    private EditText mMobile;
    private EditText mCode;
    private TextView mCodeBtn;
    private EditText mPwd;
    private EditText mConfirmPwd;

    private TextView cancel;
    private TextView submit;

    private PlayUtil         mPlayUtil;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the dialog, and that thread must have one. It carries the toast from the network
     * callback back to that thread.
     */
    private Handler                   mHandler  = new Handler();
    /**
     * Set only from a successful send-code reply that contains session_id. It stays null until
     * then, and a later reply without the key keeps the previous value.
     */
    private String                    sessionId;
    /**
     * Text to toast after a send-code reply, taken from data.msg on success or from the top-level
     * error otherwise.
     */
    private String                    msg;
    private SubmitListener submitListener;

    public AccountDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        mPlayUtil = PlayUtil.getInstance(context);
    }

    @SuppressWarnings("deprecation")
    public AccountDialog builder() {
        // 获取Dialog布局
        view = LayoutInflater.from(context).inflate(R.layout.perfect_account_dialog, null);
        accountLinear = view.findViewById(R.id.account_dialog);
        mMobile = view.findViewById(R.id.mobile);
        mCode = view.findViewById(R.id.code);
        mCodeBtn = view.findViewById(R.id.code_btn);
        mPwd = view.findViewById(R.id.pwd);
        mConfirmPwd = view.findViewById(R.id.confirm_pwd);

        cancel = view.findViewById(R.id.cancel);
        submit = view.findViewById(R.id.submit);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.FloatDialogStyle);
        dialog.setContentView(view);
        // Back presses do not close the dialog unless setCancelable(true) is called later.
        dialog.setCancelable(false);

        // Width is 80% of the display width; for example a 1080-pixel-wide display gives 864
        // pixels. Height wraps the content.
        accountLinear.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));

        initEvent();

        return this;
    }

    private void initEvent() {

        // 获取验证码
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection only the toast is shown and no request is sent. An empty
                // mobile field is still posted when online.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    Map<String, String> maps = new HashMap<>();
                    String mobile = mMobile.getText().toString().trim();
                    maps.put("mobile", mobile);
                    HttpRequestClient.getInstance(context).createBaseApi().post("Account/sendPhoneMessage", maps, new BaseSubscriber<ResponseBody>(context) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.showLong(context, "获取验证码失败!");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Cleared first so a message from an earlier reply is never shown
                            // again for this one.
                            msg = null;
                            try {
                                String data = "";
                                try {
                                    // If reading the body fails, data stays empty and new
                                    // JSONObject throws JSONException, which the outer catch
                                    // prints, so no toast appears.
                                    data = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The top-level "status" must be the string "true"; any other
                                // value shows the top-level "error" instead. A missing key throws
                                // JSONException, which is only printed, so no toast is shown.
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    // On success the nested data object supplies msg for the toast
                                    // and session_id for the later submit check.
                                    JSONObject dataObject = object.getJSONObject("data");
                                    if (GameUtils.hasValue(dataObject, "error")) {
                                        dataObject.getString("error");
                                    }
                                    if (GameUtils.hasValue(dataObject, "msg")) {
                                        msg = dataObject.getString("msg");
                                    }
                                    if (GameUtils.hasValue(dataObject, "status")) {
                                        dataObject.getString("status");
                                    }
                                    if (GameUtils.hasValue(dataObject, "session_verify_code")) {
                                        dataObject.getString("session_verify_code");
                                    }
                                    if (GameUtils.hasValue(dataObject, "session_id")) {
                                        sessionId = dataObject.getString("session_id");
                                    }
                                } else {
                                    String error = object.getString("error");
                                    msg = error;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The toast runs through mHandler on its bound thread, whatever thread
                            // delivers onNext.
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
                    ToastUtil.showLong(context, "网络已断开，请检查您的网络!");
                }
            }
        });

        // 取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without calling the submit listener.
                dismiss();
            }
        });
    }

    // 设置是否可取消，默认不可取消
    public AccountDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    // 设置点击空白区域是否消失，默认不消失
    public AccountDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 提交按钮
     *
     * @return 设置点击事件和监听，点击后校验输入并关闭对话框
     */
    public AccountDialog setSubmitButton(final SubmitListener listener) {

        // Replaces any earlier submit handler. A null listener means valid input passes every
        // check and the dialog simply closes.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 判断手机号和验证码是否为空
                String mobile = mMobile.getText().toString().trim();
                String code = mCode.getText().toString().trim();
                String pwd = mPwd.getText().toString().trim();
                String confirmPwd = mConfirmPwd.getText().toString().trim();
                // The first check rejects when either the code or sessionId is empty. After
                // it, the mobile number is checked, then the passwords, and only the first failing
                // message is shown.
                if (!EmptyUtils.isNotEmpty(code) || !EmptyUtils.isNotEmpty(sessionId)) {
                    ToastUtil.showLong(context, "请输入验证码!");
                } else if (EmptyUtils.isNotEmpty(mobile) && mPlayUtil.isMobile(mobile)) {
                    if (EmptyUtils.isNotEmpty(pwd) && EmptyUtils.isNotEmpty(confirmPwd)) {
                        // Both passwords were trimmed above, so leading and trailing spaces are
                        // ignored when comparing.
                        if (pwd.equals(confirmPwd)) {
                            if (listener != null) {
                                // Example: a valid mobile, code "1234", a stored sessionId and
                                // "abc" in both password fields give onSubmitClick(mobile, "abc",
                                // "1234", sessionId).
                                listener.onSubmitClick(mobile, pwd, code, sessionId);
                            }
                        } else {
                            ToastUtil.showLong(context, "两次输入的密码不一样!");
                        }
                    } else {
                        ToastUtil.showLong(context, "输入密码不能为空!");
                    }
                } else {
                    ToastUtil.showLong(context, "请输入正确的手机号!");
                }
                // Runs after every branch, so the dialog closes even when only an error toast was
                // shown.
                dialog.dismiss();
            }
        });
        return this;
    }

    public AccountDialog show() {
        // Needs builder() first, because dialog is null until builder() assigns it.
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * Called only when every submit check passes. It receives the trimmed mobile, password and
     * code, plus the stored session id.
     */
    public interface SubmitListener {
        /**
         * 提交按钮点击回调方法
         *
         * @param code 用户输入验证码
         */
        public void onSubmitClick(String mobile, String pwd, String code, String sessionId);
    }
}
