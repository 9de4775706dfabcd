/*
 * Shows a form for creating an account from a user name, a password typed twice and an image
 * captcha, hosted in a FloatLoginActivity. Setup inflates the layout, binds the widgets, fetches
 * the first captcha image and registers this view as click listener for the title, captcha image,
 * submit and back widgets. Submitting checks the fields, posts them to the account registration
 * endpoint and, from the parsed reply, either stores the returned id and opens MainActivity or
 * shows the server's error text. Network callbacks hand widget and activity work to mHandler, and
 * the reply text travels from onNext to the posted task through the msg field.
 */
package com.callevex.x6game.alertdialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.DownCallBack;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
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

public class UserRegisterView extends FrameLayout implements
        View.OnClickListener {

    /**
     * Same object as context, cast once in setupUI; used to reach the shared ViewStackManager and
     * the resources for the account field's background.
     */
    private FloatLoginActivity loginActivity;

    /**
     * Created during field initialization, so it posts to the looper of the thread that builds the
     * view; the network callbacks use it to touch widgets and start activities on that thread.
     */
    private Handler mHandler = new Handler();
    private EditText registerAccount;
    private EditText registerPwd;
    private EditText registerPwdConfirm;
    private EditText registerCode;
    private Button registerSubmit;
    private ImageView registerCodeImg;
    private RelativeLayout registerBack;
    private TextView registerTitle;
    /**
     * Shared navigation stack for loginActivity; onClick uses it to move to the mobile
     * registration view and back to the mobile login view.
     */
    private ViewStackManager viewStackManager;

    private Context context;
    /**
     * Text of the last registration reply, written in onNext and read by the task it posts; null
     * or empty means no toast is shown.
     */
    private String msg;

    /**
     * Each of the three constructors stores the context and runs setupUI, so the view builds the
     * same way whether it is created in code or inflated from XML.
     */
    public UserRegisterView(@NonNull Context context) {
        super(context);
        this.context = context;
        setupUI();
    }

    public UserRegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupUI();
    }

    public UserRegisterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupUI();
    }

    /**
     * Works in a fixed order: resolve the activity and stack manager, inflate the layout into this
     * frame, look up the widgets, then request a captcha and register the listeners.
     */
    private void setupUI() {
        // The view must be created with a FloatLoginActivity as its context; any other context
        // makes this cast throw ClassCastException.
        loginActivity = (FloatLoginActivity) getContext();
        viewStackManager = ViewStackManager.getInstance(loginActivity);
        LayoutInflater
                .from(getContext()).inflate(R.layout.user_register_dialog_frag, this);

        registerTitle = (TextView) findViewById(R.id.register_title);
        registerAccount = (EditText) findViewById(R.id.register_account_edit);
        registerPwd = (EditText) findViewById(R.id.register_pwd);
        registerPwdConfirm = (EditText) findViewById(R.id.register_pwd_confirm);
        registerCode = (EditText) findViewById(R.id.register_code);
        registerSubmit = (Button) findViewById(R.id.register_submit);
        registerCodeImg = (ImageView) findViewById(R.id.register_code_img);
        registerBack = (RelativeLayout) findViewById(R.id.register_back);


        // Runs only after registerCodeImg has been found, because the download's success callback
        // loads the image into that widget.
        getIdentifyCode();

        registerCodeImg.setOnClickListener(this);
        registerTitle.setOnClickListener(this);
        registerSubmit.setOnClickListener(this);
        registerBack.setOnClickListener(this);
    }

    /**
     * Resets the form for reuse: re-enables the account field with a transparent background,
     * empties all four inputs and sets both password fields back to masked text input.
     */
    @SuppressLint("ResourceAsColor")
    public void switchUI() {
        registerAccount.setEnabled(true);
        registerAccount.setBackgroundColor(loginActivity.getResources().getColor(android.R.color.transparent));
        registerAccount.setText("");
        registerPwd.setText("");
        registerPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerPwdConfirm.setText("");
        registerPwdConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerCode.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
            // The title switches to the mobile registration view, first resetting it with its own
            // switchUI; if the stack manager returns no such view, nothing happens.
            case R.id.register_title:
                MobileRegisterView mobileRegisterView = (MobileRegisterView) viewStackManager.getViewByClass(MobileRegisterView.class);
                if (mobileRegisterView != null) {
                    mobileRegisterView.switchUI();
                    viewStackManager.addView(mobileRegisterView);
                }
                break;
            // Tapping the captcha image downloads a fresh one in its place.
            case R.id.register_code_img:
                getIdentifyCode();
                break;
            case R.id.register_submit:
                // All four inputs are trimmed, so leading or trailing spaces typed in the password
                // are not sent.
                String username = registerAccount.getText().toString().trim();
                String pwd = registerPwd.getText().toString().trim();
                String pwdConfirm = registerPwdConfirm.getText().toString().trim();
                String code = registerCode.getText().toString().trim();
                // Checks run in order, user name, then captcha, then password match, and the first
                // failure shows its toast and stops. The passwords are only compared with each
                // other, so two empty fields pass this step.
                if(EmptyUtils.isNotEmpty(username)) {
                    if(EmptyUtils.isNotEmpty(code)) {
                        if (pwd.equals(pwdConfirm)) {
                            // Form keys as the registration endpoint reads them: zhanghao carries
                            // the user name, user_pwd the password and verify the captcha text.
                            Map<String, String> maps = new HashMap<>();
                            maps.put("zhanghao", username);
                            maps.put("user_pwd", pwd);
                            maps.put("verify", code);

                            HttpRequestClient
                                    .getInstance(context)
                                    .createBaseApi()
                                    .post("Account/usernameregister", maps, new BaseSubscriber<ResponseBody>(context) {
                                        // Any request failure shows a generic registration-failed
                                        // toast; msg and the form are left unchanged.
                                        @Override
                                        public void onError(ExceptionHandle.ResponseThrowable e) {
                                            ToastUtil.showLong(context, "注册失败!");
                                        }

                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            // Cleared first so a reply that fails to parse shows
                                            // nothing rather than an earlier message.
                                            msg = null;
                                            try {
                                                String data = "";
                                                try {
                                                    // If reading the body fails, data stays empty, the
                                                    // JSONObject constructor below throws JSONException
                                                    // and msg stays null, so nothing is shown.
                                                    data = responseBody.string();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                JSONObject object = new JSONObject(data);
                                                String status = object.getString("status");
                                                // getString turns a JSON true into "true", so both a
                                                // boolean and a string status take this branch.
                                                // Example: {"status":true,"data":{"id":"42"}} saves
                                                // "42" as userid and sets the success text;
                                                // {"status":"false","error":"name taken"} shows
                                                // "name taken".
                                                if ("true".equals(status)) {
                                                    if (EmptyUtils.isNotEmpty(status)) {
                                                        // A successful reply without a data object throws
                                                        // here, so msg stays null and neither a toast nor
                                                        // navigation follows.
                                                        JSONObject dataObject = object.getJSONObject("data");
                                                        if (GameUtils.hasValue(dataObject,"id")) {
                                                            String id = dataObject.getString("id");
                                                            // Stores the new account id in shared preferences
                                                            // under the key userid.
                                                            SPUtils.put(context, "userid", id);
                                                        }
                                                        if (GameUtils.hasValue(dataObject,"verify_code")) {
                                                            dataObject.getString("verify_code");
                                                        }
                                                        if (GameUtils.hasValue(dataObject,"session_id")) {
                                                            dataObject.getString("session_id");
                                                        }
                                                        if (GameUtils.hasValue(dataObject,"session_path")) {
                                                            dataObject.getString("session_path");
                                                        }
                                                        if (GameUtils.hasValue(dataObject,"aforgettime")) {
                                                            dataObject.getString("aforgettime");
                                                        }
                                                        if (GameUtils.hasValue(dataObject,"code")) {
                                                            dataObject.getString("code");
                                                        }
                                                        msg = "注册成功!";
                                                    }
                                                } else {
                                                    // Any status other than "true" needs an error field;
                                                    // without one getString throws and msg stays null.
                                                    String error = object.getString("error");
                                                    msg = error;
                                                }
                                            } catch (JSONException e1) {
                                                e1.printStackTrace();
                                            }
                                            // The toast and the activity start run through
                                            // mHandler, so they happen on the handler's thread
                                            // whatever thread delivered onNext.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (EmptyUtils.isNotEmpty(msg)) {
                                                        ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                                                        // Only the exact success text set above opens
                                                        // MainActivity; a server error text only shows a
                                                        // toast and the form stays open.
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
                    ToastUtil.showLong(PlayGameApplication.getContext(), "用户名为空,请输入正确的用户名!");
                }
                break;
            case R.id.register_back:
                // The back button returns to the mobile login view through the stack manager's
                // showView.
                viewStackManager.showView(viewStackManager.getViewByClass(MobileLoginView.class));
                break;

        }
    }

    /**
     * 获取验证码
     */
    private void getIdentifyCode() {
        // Downloads the captcha image from Account/Verify; called once from setupUI and again on
        // every tap of the image, each time replacing the shown picture.
        HttpRequestClient
                .getInstance(context)
                .createBaseApi()
                .download("Account/Verify", new DownCallBack() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast appears, and any image already shown stays in
                        // place.
                        ToastUtil.showLong(context, "获取验证码失败!");
                    }

                    @Override
                    public void onProgress(long fileSizeDownloaded) {
                        super.onProgress(fileSizeDownloaded);
                    }

                    @Override
                    public void onSucess(String path, String name, long fileSize) {
                        // The callback supplies a file path; loading it into registerCodeImg
                        // through GlideUtils is posted to mHandler so the widget is updated on the
                        // handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                GlideUtils.loadImageView(PlayGameApplication.getContext(), path, registerCodeImg);
                            }
                        });
                    }
                });
    }

}
