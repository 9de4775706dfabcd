/*
 * Signs a user in with a phone number and SMS code, or through QQ, WeChat or Weibo authorization,
 * then tells the rest of the app through EventBus events. In the phone flow, the number field's
 * watcher enables the send-code control, getVerifyCode requests a code and starts a 60-second
 * countdown kept in that control's tag, and loginByVerifyCode posts number and code and stores the
 * returned profile. The QQ flow runs LogInListener, initOpenidAndToken, getQQUserInfo and then
 * submitThirdLogin; Weibo runs SelfWbAuthListener, then getSinaUserInfo on a worker thread, then
 * submitThirdLogin. All three requests share one params map and the msg field, and
 * onActivityResult must forward results to both SDKs for their listeners to fire.
 */
package com.callevex.x6game.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.callevex.x6game.R;
import com.callevex.x6game.alertdialog.FloatLoginActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.UserInfoHelper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles every clickable control by switching on the view id, so each new control
 * needs both a setOnClickListener call in initEvent and a case there.
 */
public class LoginByTelOrThirdActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtTel;
    private EditText mEtCode;
    private TextView mTvSendCode;
    private TextView mTvHasAccount;
    private Button mBtnLogin;
    private ImageView mIvWechat;
    private ImageView mIvQQ;
    private ImageView mIvSina;
    //微博
    private Oauth2AccessToken mAccessToken;
    /**
     * Built in initData, before any click can reach the Weibo branch; onActivityResult null-checks
     * it before forwarding a result.
     */
    private SsoHandler mSsoHandler;
    //腾讯QQ
    private Tencent mTencent;
    /**
     * The same instance is passed to mTencent.login and to Tencent.onActivityResultData, so the QQ
     * result returned through onActivityResult reaches its onComplete.
     */
    private LogInListener mListener;

    /**
     * Created on the main thread, so the countdown ticks and the toasts posted through it run on
     * the UI thread; onDestroy clears whatever is still queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared by getVerifyCode, loginByVerifyCode and submitThirdLogin; each clears it before
     * filling, so a request body holds only its own keys.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Holds the login response's "nopassword" value; it starts empty and keeps its last value if a
     * response lacks that key.
     */
    private String isSetPwd = "";//是否是第一次设置密码
    private String msg;//登录成功，或者发送验证码提示信息。失败的hint信息
    private TextView mTokenText;
    /**
     * Read from the "pageType" extra, defaulting to 0; a value of -1 stops sendMsgToUpdateHomePage
     * from posting LOGIN_SUCCESS, and the value is passed on to LoginByPwdActivity.
     */
    private int pageType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_tel_third;
    }

    @Override
    protected void initView() {
        mEtTel = (EditText) findViewById(R.id.et_login_tel);
        mEtCode = (EditText) findViewById(R.id.et_login_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_login_verify_code);
        mTvHasAccount = (TextView) findViewById(R.id.tv_login_has_account);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mIvWechat = (ImageView) findViewById(R.id.iv_login_wechat);
        mIvQQ = (ImageView) findViewById(R.id.iv_login_qq);
        mIvSina = (ImageView) findViewById(R.id.iv_login_sina);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The QQ instance is obtained again on every start, which comes before the user can click
        // the QQ icon.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
    }

    @Override
    protected void initData() {
        pageType = getIntent().getIntExtra("pageType", 0);
        // Persists the page type under the key login_page_type, alongside keeping it in the field.
        SPUtils.put(mActivity,"login_page_type",pageType);
        mListener = new LogInListener();
        mSsoHandler = new SsoHandler(LoginByTelOrThirdActivity.this);
    }

    @Override
    protected void initEvent() {
        mTvSendCode.setOnClickListener(this);
        mTvHasAccount.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvQQ.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        findViewById(R.id.tv_login_agree).setOnClickListener(this);
        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String tel = mEtTel.getText().toString().trim();
                // Any trimmed value that is not exactly 11 characters disables sending; for
                // example ten digits leaves the control disabled without a toast.
                if (TextUtils.isEmpty(tel) || tel.length() != 11) {
                    mTvSendCode.setEnabled(false);
                    return;
                }
                if (CheckPhone.isPhone(tel)) {
                    // With a valid number, sending is enabled only when no countdown is running: a
                    // null tag (never started) or a tag at or below 0. Mid-countdown, with the tag
                    // at 37, it stays disabled. If the number fails CheckPhone, only a toast is
                    // shown and the enabled state is left as it was.
                    mTvSendCode.setEnabled(mTvSendCode.getTag() == null || (int) mTvSendCode.getTag() <= 0);
                } else {
                    ToastUtil.showShort(LoginByTelOrThirdActivity.this, "手机号错误，请重修输入!");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_has_account://已有账号登录
                KeyBoardUtils.hideSoftKeyboard(this);
                Bundle bundle = new Bundle();
                bundle.putInt("pageType",pageType);
                // Hands the current pageType to the password login screen so it receives the same
                // mode this screen was opened with.
                skipActivity(LoginByPwdActivity.class,bundle);
                break;
            case R.id.btn_login://手机登录
                String tel = mEtTel.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // Only emptiness is checked here; length and format are not re-checked before the
                // request.
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.showShort(this, "请输入手机号！");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(this, "请输入验证码！");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(this);
                loginByVerifyCode(this, tel, code);
                break;
            case R.id.tv_login_verify_code://获取验证码
                // getVerifyCode does not check the number itself; clicks can only arrive while the
                // watcher or a finished countdown has enabled the control.
                getVerifyCode(mEtTel.getText().toString().trim(), this);
                break;
            case R.id.iv_login_wechat://微信授权登录
                loginToWeiXin();
                break;
            case R.id.iv_login_qq://腾讯qq登录
                // A login is started only when there is no valid session; with a valid one the
                // click does nothing.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", mListener);
                }
                break;
            case R.id.iv_login_sina://新浪微博授权登录
                // The result arrives in SelfWbAuthListener; onActivityResult forwards the SSO
                // result to mSsoHandler so that callback can fire.
                mSsoHandler.authorize(new SelfWbAuthListener());
                break;
            case R.id.tv_login_register://注册账号
                FloatLoginActivity.start(this);
                break;
            case R.id.tv_login_agree://用户协议
                skipActivity(AgreeActivity.class);
                break;
        }
    }

    /**
     * Posts the number to Account/sendPhoneMessage. On a "true" status it starts the 60-second
     * countdown and shows the server's data.msg if present; otherwise it shows the top-level
     * error. Without a network only a toast is shown and nothing is sent.
     */
    private void getVerifyCode(String tel, Context context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/sendPhoneMessage",
                    params, new BaseSubscriber<ResponseBody>(context) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(context, e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Cleared first so a message left by an earlier response is not shown
                            // when this one carries none.
                            msg = null;
                            try {
                                String data = "";
                                try {
                                    // If reading the body fails, data stays "", new JSONObject("")
                                    // throws a JSONException that is caught below, msg stays null
                                    // and no toast appears.
                                    data = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    // The countdown starts on success before the data object is
                                    // read, so it runs even if parsing data later throws.
                                    countDownTime(60);
                                    JSONObject dataObject = object.getJSONObject("data");
                                    if (GameUtils.hasValue(dataObject, "error")) {
                                        String error = dataObject.getString("error");
                                    }
                                    if (GameUtils.hasValue(dataObject, "msg")) {
                                        msg = dataObject.getString("msg");
                                    }
                                    if (GameUtils.hasValue(dataObject, "status")) {
                                        String dataSstatus = dataObject.getString("status");
                                    }
                                } else {
                                    String error = object.getString("error");
                                    msg = error;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The toast is queued on the main-thread handler and shown only when a
                            // message was found.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EmptyUtils.isNotEmpty(msg)) {
                                        ToastUtil.show(context, msg);
                                    }
                                }
                            });
                        }
                    });
        } else {
            ToastUtil.show(context, "网络已断开，请检查您的网络!");
        }
    }

    /**
     * Posts number and code to Account/loginMobile. On a "true" status it copies the returned
     * profile into a User, saves nickname, mobile and head image through UserInfoHelper, and saves
     * the id under the "userid" key. It then either sends the user to password setup or reports
     * success and closes.
     */
    private void loginByVerifyCode(Context context, String tel, String code) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            params.put("phone_verify_code", code);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/loginMobile", params,
                    new BaseSubscriber<ResponseBody>(context) {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            String data = null;
                            try {
                                // A body that cannot be read counts as a failed login: one toast,
                                // and no JSON parsing is attempted.
                                data = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                ToastUtil.show(context, "登陆失败!");
                                return;
                            }
                            try {
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    JSONObject dataObject = object.getJSONObject("data");
                                    User user = new User();
                                    if (GameUtils.hasValue(dataObject, "nickname")) {
                                        String nickname = dataObject.getString("nickname");
                                        UserInfoHelper.saveUserName(mActivity, nickname);
                                        user.setmNickName(nickname);
                                    }
                                    if (GameUtils.hasValue(dataObject, "sex")) {
                                        String sex = dataObject.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(dataObject, "mobile")) {
                                        String mobile = dataObject.getString("mobile");
                                        UserInfoHelper.saveMobile(mActivity, mobile);
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(dataObject, "birthday")) {
                                        String birthday = dataObject.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(dataObject, "address")) {
                                        String address = dataObject.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(dataObject, "head_img")) {
                                        String head_img = dataObject.getString("head_img");
                                        UserInfoHelper.saveHeadImgUrl(mActivity, head_img);
                                        user.setmHeadImg(head_img);
                                    }
                                    if (GameUtils.hasValue(dataObject, "id")) {
                                        String id = dataObject.getString("id");
                                        user.setmId(id);
                                        SPUtils.put(context, "userid", id);
                                    }
                                    if (GameUtils.hasValue(dataObject, "nopassword")) {//设置非空密码的标识
                                        // Since isSetPwd starts empty, a first successful login
                                        // whose response omits this key goes to password setup.
                                        isSetPwd = dataObject.getString("nopassword");
                                    }
                                    msg = "登陆成功!";
                                    // A value of "0" or an empty value opens FirstSetPwdActivity
                                    // and finishes without posting LOGIN_SUCCESS; any other value,
                                    // such as "1", goes through sendMsgToUpdateHomePage instead.
                                    if (TextUtils.isEmpty(isSetPwd)||isSetPwd.equals("0")) { //未设置密码则跳转设置密码
                                        Intent intent = new Intent(LoginByTelOrThirdActivity.this, FirstSetPwdActivity.class);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        sendMsgToUpdateHomePage();
                                    }
                                } else {
                                    String error = object.getString("error");
                                    msg = error;
                                }
                                // Uses the application context, which stays valid after finish()
                                // above has closed this activity; on success msg holds the success
                                // text, on failure the server error.
                                ToastUtil.show(PlayGameApplication.getContext(), msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(context, "登陆失败!");
                        }
                    });

        } else {
            ToastUtil.show(context, "网络已断开，请检查您的网络!");
        }
    }

    /**
     * Keeps the remaining seconds in the control's tag, the same tag the number watcher reads.
     * Each tick reads the tag, decrements it and calls this method again one second later.
     * Starting from 60 the label shows "60秒", then "59秒" a second later, and so on; at 0 it shows
     * the default text and re-enables the control, about 60 seconds after the start.
     */
    private void countDownTime(int time) {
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
                    // Reads the tag instead of capturing time, so the stored value is the single
                    // counter for the whole chain.
                    int time = (int) mTvSendCode.getTag();
                    countDownTime(--time);
                }
            }, 1000);
        }
    }


    /**
     * Creates and registers the WeChat API with the app id, then sends a SendAuth request with the
     * snsapi_userinfo scope only if WeChat is installed. This class has no handler for the WeChat
     * response.
     */
    private void loginToWeiXin() {
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        if (mApi.isWXAppInstalled()) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_neng";
            mApi.sendReq(req);
        } else {
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the QQ login result. onComplete treats the result as a JSONObject, stores the
     * session on mTencent, then reads openid and access_token again and passes them to
     * getQQUserInfo. If either key is missing, null values are passed on.
     */
    private class LogInListener implements IUiListener {

        @Override
        public void onComplete(final Object o) {
            ToastUtil.show(PlayGameApplication.getContext(), "授权成功!");
            final JSONObject jsonObject = (JSONObject) o;
            initOpenidAndToken(jsonObject);
            String openid = null;
            String token = null;
            try {
                openid = jsonObject.getString("openid");
                token = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getQQUserInfo(openid, token);//获取qq用户信息
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.show(PlayGameApplication.getContext(), "授权出错!");
        }

        @Override
        public void onCancel() {
            ToastUtil.show(PlayGameApplication.getContext(), "授权取消!");
        }
    }

    /**
     * Setting token and openid on mTencent must happen before getQQUserInfo, which builds its
     * UserInfo request from mTencent.getQQToken(). A missing key stops the remaining setters from
     * running.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            final String openid = jsonObject.getString("openid");
            final String token = jsonObject.getString("access_token");
            final String expires = jsonObject.getString("expires_in");
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the QQ profile with the session's token, reads nickname and figureurl_qq_1, and
     * submits them with the userfrom value "qq". Because nickname is read first, a response with a
     * nickname but no figureurl_qq_1 is still submitted with that nickname and an empty image URL.
     */
    private void getQQUserInfo(final String openid, final String token) {
        QQToken mQQToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(this, mQQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                String nickname = "";
                String headImgUrl = "";
                JSONObject userInfoJson = ((JSONObject) o);
                try {
                    nickname = userInfoJson.getString("nickname");
                    headImgUrl = userInfoJson.getString("figureurl_qq_1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //提交第三方登录信息
                submitThirdLogin(token, openid, nickname, headImgUrl, "qq");
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtil.show(PlayGameApplication.getContext(), "获取qq用户信息错误");
            }

            @Override
            public void onCancel() {
                ToastUtil.show(PlayGameApplication.getContext(), "获取qq用户信息取消");
            }
        });
    }

    //向服务器提交第三方授权拿到的用户信息
    private void submitThirdLogin(String access_token, String openid, String nickname, String headImgUrl, final String third) {
        if (NetworkUtil.isNetworkAvailable(this)) {
            params.clear();
            params.put("access_token", access_token);
            params.put("openid", openid);
            params.put("userfrom", third);
            params.put("nickname", nickname);
            params.put("head_img", headImgUrl);
            HttpRequestClient.getInstance(this).createBaseApi().post("Account/loginOauth", params,
                    new BaseSubscriber<ResponseBody>(this) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(PlayGameApplication.getContext(), "登陆失败!");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String data = "";
                                try {
                                    data = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                if (status.equals("true") && EmptyUtils.isNotEmpty(status)) {
                                    JSONObject dataObject = object.getJSONObject("data");
                                    User user = new User();
                                    if (GameUtils.hasValue(dataObject, "nickname")) {
                                        String nickname = dataObject.getString("nickname");
                                        UserInfoHelper.saveUserName(mActivity, nickname);
                                        user.setmNickName(nickname);
                                    }
                                    if (GameUtils.hasValue(dataObject, "sex")) {
                                        String sex = dataObject.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(dataObject, "mobile")) {
                                        String mobile = dataObject.getString("mobile");
                                        UserInfoHelper.saveMobile(mActivity, mobile);
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(dataObject, "birthday")) {
                                        String birthday = dataObject.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(dataObject, "address")) {
                                        String address = dataObject.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(dataObject, "head_img")) {
                                        String head_img = dataObject.getString("head_img");
                                        UserInfoHelper.saveHeadImgUrl(mActivity, head_img);
                                        user.setmHeadImg(head_img);
                                    }
                                    if (GameUtils.hasValue(dataObject, "id")) {
                                        String id = dataObject.getString("id");
                                        user.setmId(id);
                                        UserInfoHelper.saveUserId(mActivity, id);
                                    }
                                    // On success an error text is only kept in msg; this branch
                                    // shows the provider's success toast, not msg.
                                    if (GameUtils.hasValue(object, "error")) {
                                        String error = object.getString("error");
                                        msg = error.toString();
                                    }

                                    if (status.equals("true")) {
                                        if (third.equals("qq")) {
                                            ToastUtil.show(PlayGameApplication.getContext(), "QQ登录成功!");
                                        } else if (third.equals("xl")) {
                                            ToastUtil.show(PlayGameApplication.getContext(), "新浪登录成功!");
                                        }
                                        // Reports success and finishes whatever the userfrom value
                                        // is; only the toast depends on it.
                                        sendMsgToUpdateHomePage();
                                    }
                                } else {
                                    // On failure a toast appears only when the response carries an
                                    // "error" key.
                                    if (GameUtils.hasValue(object, "error")) {
                                        String error = object.getString("error");
                                        msg = error.toString();
                                        ToastUtil.show(PlayGameApplication.getContext(), msg.trim());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtil.show(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
        }
    }

    //获取新浪微博授权拿到的用户信息
    private void getSinaUserInfo(final String access_token, final String uid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String nickname = "";
                String headImgUrl = "";
                String mUid = Base64.encodeToString(uid.getBytes(), Base64.DEFAULT);
                String path = "https://api.weibo.com/2/users/show.json?uid=" + mUid + "&access_token=" + access_token;
                String data = PlayUtil.getInstance(LoginByTelOrThirdActivity.this).loginByGet(path);
                if (EmptyUtils.isNotEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (GameUtils.hasValue(object, "name")) {
                            nickname = object.getString("name");
                        }
                        if (GameUtils.hasValue(object, "profile_image_url")) {
                            headImgUrl = object.getString("profile_image_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                submitThirdLogin(access_token, uid, nickname, headImgUrl, "xl");
            }
        });
        thread.start();
    }

    /**
     * 通知首页登录成功并关闭当前页面
     */
    private void sendMsgToUpdateHomePage() {
        if (pageType != -1) {//-1时不发送登录成功消息
            BaseEventMsg msg = new BaseEventMsg();
            msg.setMsgType(EventMsgType.LOGIN_SUCCESS);
            EventBus.getDefault().post(msg);
        }
        // The screen closes whether or not the event was posted.
        finish();
    }

    /**
     * 点击系统Back键监听
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called: subscribers first get LOGIN_PRESS_BACK, then
        // finish() closes the screen, whatever pageType is.
        BaseEventMsg msg = new BaseEventMsg();
        msg.setMsgType(EventMsgType.LOGIN_PRESS_BACK);
        EventBus.getDefault().post(msg);
        finish();
    }

    /**
     * Receives the Weibo authorization result; the UI actions in onSuccess are run on the UI
     * thread.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            LoginByTelOrThirdActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // Only a valid session is saved and announced; the token and uid below are
                    // read and sent to getSinaUserInfo even when it is not valid.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginByTelOrThirdActivity.this, mAccessToken);
                        ToastUtil.show(PlayGameApplication.getContext(),
                                LoginByTelOrThirdActivity.this.getResources().getString(R.string.weibosdk_demo_toast_auth_success));
                    }
                    String access_token = mAccessToken.getToken();//获取access_token
                    String uid = mAccessToken.getUid();//获取uid
                    //获取头像和用户名（网络请求）
                    getSinaUserInfo(access_token, uid);
                }
            });

        }

        @Override
        public void cancel() {
            ToastUtil.show(PlayGameApplication.getContext(),
                    LoginByTelOrThirdActivity.this.getResources().getString(R.string.weibosdk_demo_toast_auth_canceled));
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtil.show(PlayGameApplication.getContext(), errorMessage.getErrorMessage());
        }
    }

    /**
     * QQ 及微博 SSO 授权 Activity 返回时，该函数被调用。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result to QQ with the same mListener used for login, then to the Weibo
        // handler, so both SDKs see every result.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending countdown tick and queued toast, so none of them
        // touch the views after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
