/*
 * Shows the username-and-password login form inside FloatLoginActivity and routes to the other
 * account screens. A login click posts the username and passwd fields, fills a User from whichever
 * reply fields are present, and saves the id under "userid" in SPUtils. It then posts to mHandler,
 * which either starts MainActivity or shows the message in a toast. The register, mobile-login and
 * forgot-password controls move to other views through ViewStackManager or start FindPwdActivity.
 */
package com.callevex.x6game.alertdialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.FindPwdActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户名登录
 */
public class UserLoginView extends FrameLayout implements View.OnClickListener {

    private EditText username;
    private EditText pwd;
    private Button login;
    private Button register;
    private TextView forgetPwd;
    private LinearLayout mobileLoginIn;
    private ImageView weixing_log_btn;
    private ImageView qq_log_btn;
    /**
     * Taken from the input fields, trimmed, on each login click.
     */
    private String mUsername;
    private String mPwd;
    /**
     * Set by the login reply handler and read by the Runnable it posts to mHandler.
     */
    private String msg;
    private Handler mHandler = new Handler();
    private Context context;
    private FloatLoginActivity loginActivity;
    private ViewStackManager viewStackManager;

    /**
     * All three constructors store the context before setupUI, because loginIn and the HTTP calls
     * use that field.
     */
    public UserLoginView(Context context) {
        super(context);
        this.context = context;
        setupUI();
    }

    public UserLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupUI();

    }

    public UserLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupUI();
    }

    /**
     * The cast means this view works only inside a FloatLoginActivity. The layout is inflated into
     * this FrameLayout before findViewById looks up its children.
     */
    private void setupUI() {
        loginActivity = (FloatLoginActivity) getContext();
        viewStackManager = ViewStackManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.login_user_dialog_frag, this);

        username = findViewById(R.id.username);
        pwd = findViewById(R.id.pwd);
        login = findViewById(R.id.login);
        register = findViewById(R.id.register);
        forgetPwd = findViewById(R.id.forget_pwd);
        weixing_log_btn = findViewById(R.id.weixing_log_btn);
        qq_log_btn = findViewById(R.id.qq_log_btn);
        mobileLoginIn = findViewById(R.id.mobile_login_in);

        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        mobileLoginIn.setOnClickListener(this);
        weixing_log_btn.setOnClickListener(this);
        qq_log_btn.setOnClickListener(this);
    }

    /**
     * Clears both fields so that a view pushed again from another screen starts empty.
     */
    public void switchUI() {
        username.setText("");
        pwd.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // No emptiness check is made here, so empty values are sent and the server's reply
                // decides the outcome.
                mUsername = username.getText().toString().trim();
                mPwd = pwd.getText().toString().trim();
                Map<String, String> maps = new HashMap<>();
                maps.put("username", mUsername);
                maps.put("passwd", mPwd);
                HttpRequestClient.getInstance(context)
                        .createBaseApi()
                        .post("Account/login",
                                maps, new BaseSubscriber<ResponseBody>(context) {

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        // Starts as "", so after an IOException new JSONObject("")
                                        // throws JSONException, and the catch sets the failure
                                        // message that is then toasted.
                                        String result = "";
                                        try {
                                            result = responseBody.string();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            String status = object.getString("status");
                                            // Success needs status to be the literal "true". For
                                            // example, {"status":"true","data":{"id":"7"}} saves
                                            // "7" as userid and leads to loginIn.
                                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                JSONObject data = object.getJSONObject("data");
                                                // Each field is set only when GameUtils.hasValue
                                                // reports it, so missing keys leave that User
                                                // property at its default.
                                                User user = new User();
                                                if (GameUtils.hasValue(data, "nickname")) {
                                                    String nickname = data.getString("nickname");
                                                    user.setmNickName(nickname);
                                                }
                                                if (GameUtils.hasValue(data, "sex")) {
                                                    String sex = data.getString("sex");
                                                    user.setmSex(sex);
                                                }
                                                if (GameUtils.hasValue(data, "mobile")) {
                                                    String mobile = data.getString("mobile");
                                                    user.setmMobile(mobile);
                                                }
                                                if (GameUtils.hasValue(data, "birthday")) {
                                                    String birthday = data.getString("birthday");
                                                    user.setmBirthday(birthday);
                                                }
                                                if (GameUtils.hasValue(data, "address")) {
                                                    String address = data.getString("address");
                                                    user.setmAddress(address);
                                                }
                                                if (GameUtils.hasValue(data, "head_img")) {
                                                    String head_img = data.getString("head_img");
                                                    user.setmHeadImg(head_img);
                                                }
                                                if (GameUtils.hasValue(data, "id")) {
                                                    String id = data.getString("id");
                                                    user.setmId(id);
                                                    // The same "userid" key is written by
                                                    // MobileRegisterView after a successful
                                                    // registration.
                                                    SPUtils.put(context, "userid", id);
                                                }
                                                msg = "登陆成功!";
                                            } else {
                                                String error = object.getString("error");
                                                msg = error;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A parse failure still produces a message, so the
                                            // user always gets either navigation or a toast after
                                            // a reply arrives.
                                            msg = "登陆失败!";
                                        }

                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the exact success text calls loginIn. Any
                                                // other value, such as a server "error" string, is
                                                // shown as a toast instead.
                                                if ("登陆成功!".equals(msg) && EmptyUtils.isNotEmpty(msg)) {
                                                    loginIn();
                                                } else {
                                                    ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(ExceptionHandle.ResponseThrowable e) {
                                        // Network or HTTP errors show the fixed failure text and
                                        // do not touch msg.
                                        ToastUtil.showLong(PlayGameApplication.getContext(), "登陆失败!");
                                    }
                                });
                break;
            // Resets MobileRegisterView with switchUI before pushing it, and only when the stack
            // manager returns an instance.
            case R.id.register:
                MobileRegisterView mobileRegisterView = (MobileRegisterView) viewStackManager.getViewByClass(MobileRegisterView.class);
                if (mobileRegisterView != null) {
                    mobileRegisterView.switchUI();
                    viewStackManager.addView(mobileRegisterView);
                }

                break;
            // Opens FindPwdActivity as a separate activity instead of switching views inside the
            // login stack.
            case R.id.forget_pwd:
                Intent intent = new Intent();
                intent.setClass(context, FindPwdActivity.class);
                context.startActivity(intent);
                break;
            case R.id.weixing_log_btn:
                break;
            case R.id.qq_log_btn:
                break;
            // Handled the same way as register: the mobile login view is reset, then pushed with
            // addView when it is found.
            case R.id.mobile_login_in:
                MobileLoginView mobileLoginView = (MobileLoginView) viewStackManager.getViewByClass(MobileLoginView.class);
                if (mobileLoginView != null) {
                    mobileLoginView.switchUI();
                    viewStackManager.addView(mobileLoginView);
                }

                break;
        }
    }

    /**
     * Starts MainActivity from the stored context, which setupUI requires to be the hosting
     * FloatLoginActivity.
     */
    public void loginIn() {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }
}
