/*
 * Runs the login dialog, where a user signs in by phone and SMS code, by phone and password, or
 * through QQ, WeChat or Weibo. Two panels share the dialog, fast login and account login, and
 * clicks swap between them. Each server call is posted through HttpRequestClient with the shared
 * params map. The reply is parsed into the shared msg field, then a Runnable posted on mHandler
 * reads msg to decide, on the main thread, whether to toast an error or finish. Success posts an
 * EventBus message and closes the dialog. A phone login whose "nopassword" value is empty or "0"
 * opens FirstSetPwdDialogActivity instead.
 */
package com.callevex.x6game.activity.account.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.callevex.x6game.activity.PlayBaseActivity;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.AppManager;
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
 * 功能描述： 快速登录
 */
public class LoginDialogActivity extends PlayBaseActivity implements View.OnClickListener {
    private TextView mTvTitle;
    private LinearLayout mLlFastLogin;//快速登录
    private Button mBtnLoginAccount;//账号登录按钮
    private EditText mEtTel;
    private EditText mEtCode;
    private TextView mTvSendCode;//发送验证码
    private TextView mTvHasAccount;//已有账号
    private Button mBtnLogin;
    private ImageView mIvWechat;
    private ImageView mIvQQ;
    private ImageView mIvSina;
    /**
     * Created while the activity is built, so it posts to the main thread. It carries the SMS
     * countdown ticks and the Runnables that act on each server reply. onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * One map is reused by every request. Each request method clears it before filling it, so keys
     * from an earlier call are never sent again.
     */
    private Map<String, String> params = new HashMap<>();//接口参数
    /**
     * Holds the text of the last reply. onNext sets it to null, fills it while parsing, and the
     * Runnable it then posts reads it. The success checks compare against the exact success
     * string.
     */
    private String msg;//提示信息
    private EditText mEtTelAccount;
    private EditText mEtPwd;
    private LinearLayout mLlAccountLogin;//账号登录
    /**
     * Rebuilt in each onStart. The QQ click, getQQUserInfo and initOpenidAndToken all use the
     * current instance.
     */
    private Tencent mTencent;
    /**
     * One listener serves both mTencent.login and Tencent.onActivityResultData, so both report to
     * the same onComplete.
     */
    private LogInListener mListener;//qq授权
    private SsoHandler mSsoHandler;//新浪登入
    /**
     * Set in SelfWbAuthListener.onSuccess. Only that callback reads it.
     */
    private Oauth2AccessToken mAccessToken;//新浪授权码
    private TextView mTvLoginTel;
    /**
     * Starts empty and is only overwritten when a verify-code login reply holds "nopassword". A
     * reply without that key keeps the previous value, and on a first login that is the empty
     * string, which leads to the set-password page.
     */
    private String isSetPwd = "";//空或 0 跳转第一次设置密码页面    其他 跳转 上一界面

    /**
     * initView runs before initAccountView. The fast-login panel is made visible and the account
     * panel hidden, so the dialog opens on fast login.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_dialog);
        initView();
        initAccountView();
    }

    /**
     * A new QQ instance is made each time the activity starts. Since onStart always runs before
     * the user can click, mTencent is set by the time the QQ icon is handled.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    /**
     * Binds the fast-login views and routes their clicks to onClick. It also builds the QQ and
     * Weibo auth helpers that onClick and onActivityResult rely on.
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_dialog_login_title);
        mLlFastLogin = (LinearLayout) findViewById(R.id.ll_dialog_fast_login);
        mEtTel = (EditText) findViewById(R.id.et_login_tel);
        mEtCode = (EditText) findViewById(R.id.et_login_code);
        mTvSendCode = (TextView) findViewById(R.id.tv_login_verify_code);
        mTvHasAccount = (TextView) findViewById(R.id.tv_login_has_account);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mIvWechat = (ImageView) findViewById(R.id.iv_login_wechat);//微信
        mIvQQ = (ImageView) findViewById(R.id.iv_login_qq);//qq
        mIvSina = (ImageView) findViewById(R.id.iv_login_sina);//新浪微博
        mTvSendCode.setOnClickListener(this);
        mTvHasAccount.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvQQ.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself rather than the Editable, trimmed, so leading or trailing
                // spaces do not count toward the 11 characters.
                String tel = mEtTel.getText().toString().trim();
                if(!TextUtils.isEmpty(tel)&&tel.length()== 11){
                    if(CheckPhone.isPhone(tel)){
                        // An 11-digit valid number enables the send button only when no countdown
                        // is running. The tag holds the seconds left, so with the tag at 42 typing
                        // keeps the button disabled, and with the tag null or 0 the button is
                        // enabled again.
                        mTvSendCode.setEnabled(mTvSendCode.getTag() == null || (int) mTvSendCode.getTag() <= 0);
                    }else{
                        // An invalid 11-digit number leaves the button in whatever state it
                        // already had and only shows a toast.
                        ToastUtil.showShort(LoginDialogActivity.this,"手机号错误，请重修输入!");
                    }
                }else{
                    // Any length other than 11, including empty, disables sending.
                    mTvSendCode.setEnabled(false);
                }
            }
        });
        // Both helpers must exist before onActivityResult, which passes results to them.
        mListener = new LogInListener();//qq授权
        mSsoHandler = new SsoHandler(LoginDialogActivity.this);//新浪登入
        mLlFastLogin.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化登陆界面
     */
    private void initAccountView() {
        mEtTelAccount = (EditText) findViewById(R.id.et_login_tel_account);//手机号
        mEtPwd = (EditText) findViewById(R.id.et_login_pwd);//密码
        mBtnLoginAccount = (Button) findViewById(R.id.btn_login_account);//登录按钮
        mLlAccountLogin = (LinearLayout) findViewById(R.id.ll_dialog_account_login);//账号登录
        mTvLoginTel = (TextView) findViewById(R.id.tv_login_tel);
        // Prefills the account panel from stored "pwd" and "account" values. Missing values read
        // back as the empty default, so the fields are set to empty text.
        String pwd = (String) SPUtils.get(this,"pwd","");
        String account = (String) SPUtils.get(this,"account","");
        if(!TextUtils.isEmpty(pwd)){
            mEtPwd.setText(pwd);
        }else{
            mEtPwd.setText("");
        }
        if(!TextUtils.isEmpty(account)){
            mEtTelAccount.setText(account);
            // Puts the cursor after the prefilled account so typing appends to it.
            mEtTelAccount.setSelection(account.length());
        }else{
            mEtTelAccount.setText("");
        }

        mBtnLoginAccount.setOnClickListener(this);
        mTvLoginTel.setOnClickListener(this);
        // Hidden at start; the tv_login_tel and tv_login_has_account clicks swap the two panels
        // and the title.
        mLlAccountLogin.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_tel://启动 快速登陆
                KeyBoardUtils.hideSoftKeyboard(LoginDialogActivity.this);
                mLlFastLogin.setVisibility(View.VISIBLE);
                mLlAccountLogin.setVisibility(View.GONE);
                mTvTitle.setText("快速登录");
                break;
            case R.id.tv_login_has_account://启动 账号登录
                KeyBoardUtils.hideSoftKeyboard(LoginDialogActivity.this);
                mLlFastLogin.setVisibility(View.GONE);
                mLlAccountLogin.setVisibility(View.VISIBLE);
                mTvTitle.setText("账号登录");
                break;
            case R.id.tv_login_verify_code://获取验证码
                String tel = mEtTel.getText().toString().trim();
                // No check on the number here. The button can only be clicked while enabled, and
                // the text watcher enables it only for a valid 11-digit number with no countdown
                // running.
                getVerifyCode(tel, this);
                break;
            case R.id.btn_login://验证码登陆
                tel = mEtTel.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // The phone is checked for emptiness only. The code field is then checked, and the
                // keyboard is hidden before the request.
                if(TextUtils.isEmpty(tel)){
                    ToastUtil.showShort(this,"请输入手机号！");
                    return;
                }
                if(TextUtils.isEmpty(code)){
                    ToastUtil.showShort(this,"请输入验证码！");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(LoginDialogActivity.this);
                loginByVerifyCode(this, tel, code);
                break;
            case R.id.iv_login_wechat:
                loginToWeiXin();
                break;
            case R.id.iv_login_qq:
                // If the stored QQ session is still valid, the click does nothing. Otherwise the
                // login result comes back through mListener.
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", mListener);
                }
                break;
            case R.id.iv_login_sina:
                // A new listener is made per click. Its callbacks run once authorization ends,
                // including when the result arrives through onActivityResult.
                mSsoHandler.authorize(new SelfWbAuthListener());
                break;
            case R.id.btn_login_account://账号登录
                tel = mEtTelAccount.getText().toString().trim();
                // The password is not trimmed, so spaces inside it are sent as typed.
                String pwd = mEtPwd.getText().toString();
                if(TextUtils.isEmpty(tel)){
                    ToastUtil.showShort(this,"请输入手机号！");
                    return;
                }
                // Unlike the fast-login path, the account number is checked against CheckPhone
                // here. A bad number clears the field before returning.
                if(!CheckPhone.isPhone(tel)){
                    ToastUtil.showShort(this,"手机号不正确，请重新登录！");
                    mEtTelAccount.setText("");
                    return;
                }
                if(TextUtils.isEmpty(pwd)){
                    ToastUtil.showShort(this,"请输入密码！");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(LoginDialogActivity.this);
                loginWithAccount(LoginDialogActivity.this,tel,pwd);

                break;
        }
    }

    /**
     * 获取短信验证码 并倒计时
     *
     * @param tel     手机号
     * @param context 上下文
     */
    private void getVerifyCode(String tel, final Context context) {
        // Sends the number to "Account/sendPhoneMessage". A reply with status "true" starts a
        // 60-second countdown and shows data.msg if present. Any other status shows the top-level
        // "error" text. With no network, only a toast is shown.
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/sendPhoneMessage", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(context, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    String data = "";
                    try {
                        // If reading the body fails, data stays empty and the JSONObject
                        // constructor throws JSONException. That is caught, msg stays null, and no
                        // toast is shown.
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // The countdown starts as soon as status is "true", before the data
                            // object is read. A missing "data" key then throws and skips the msg
                            // read, but the countdown still runs.
                            countDownTime(60);
                            JSONObject dataObject = object.getJSONObject("data");
                            // The "error" and "status" values in data are read but not kept; only
                            // "msg" reaches the user.
                            if (GameUtils.hasValue(dataObject, "error")) {
                                dataObject.getString("error");
                            }
                            if (GameUtils.hasValue(dataObject, "msg")) {
                                msg = dataObject.getString("msg");
                            }
                            if (GameUtils.hasValue(dataObject, "status")) {
                                dataObject.getString("status");
                            }

                        } else {
                            String error = object.getString("error");//错误内容
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The toast runs on the main thread through mHandler, and only when msg holds
                    // text.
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
     * 验证码登陆
     *
     * @param context 上下文
     * @param tel     手机号
     * @param code    验证码
     */
    private void loginByVerifyCode(final Context context, String tel, String code) {
        // Posts the number and code to "Account/loginMobile". A reply with status "true" stores
        // the returned id under "userid" and records "nopassword" in isSetPwd. The posted Runnable
        // then either refreshes the home page or opens the set-password dialog. Transport errors
        // show a fixed failure toast.
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            params.put("phone_verify_code", code);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/loginMobile", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    String data = "";
                    try {
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            User user = new User();
                            if (GameUtils.hasValue(dataObject, "nickname")) {
                                String nickname = dataObject.getString("nickname");
                                user.setmNickName(nickname);
                            }
                            if (GameUtils.hasValue(dataObject, "sex")) {
                                String sex = dataObject.getString("sex");
                                user.setmSex(sex);
                            }
                            if (GameUtils.hasValue(dataObject, "mobile")) {
                                String mobile = dataObject.getString("mobile");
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
                                user.setmHeadImg(head_img);
                            }
                            if (GameUtils.hasValue(dataObject, "id")) {
                                String id = dataObject.getString("id");
                                user.setmId(id);
                                // Only the id outlives this callback. The User object is local and
                                // is dropped when onNext returns.
                                SPUtils.put(context, "userid", id);
                            }
                            if (GameUtils.hasValue(dataObject, "nopassword")) {//空或 0 跳转设置密码页面     其他 上一页面
                                isSetPwd = dataObject.getString("nopassword");
                            }
                            // This exact string is what the posted Runnable tests for success. Any
                            // other value, including a server error, is shown as a toast.
                            msg = "登陆成功!";
                        } else {
                            String error = object.getString("error");//错误内容
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if ("登陆成功!".equals(msg) && EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.show(PlayGameApplication.getContext(), "登录成功!");
                                // For example, "nopassword" of "1" posts the refresh event and
                                // finishes. "0", empty or a missing key opens
                                // FirstSetPwdDialogActivity and finishes this dialog.
                                if(!TextUtils.isEmpty(isSetPwd)&&!isSetPwd.equals("0")){
                                    sendMsgToUpdateHomePage();
                                }else{
                                    Intent intent = new Intent(LoginDialogActivity.this,FirstSetPwdDialogActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                ToastUtil.show(PlayGameApplication.getContext(), msg);
                            }
                        }
                    });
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
     * 倒计时
     *
     * @param time 剩余秒数
     */
    private void countDownTime(int time) {
        // Stores the seconds left in the view's tag, which the text watcher also reads. Example:
        // countDownTime(60) shows "60秒" and disables the button. One second later the Runnable
        // reads 60 and calls countDownTime(59), and so on. The call with 0 restores the label and
        // re-enables the button.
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
                    // The tag is read again instead of captured, so the next tick always continues
                    // from the stored value.
                    int delayTime = (int) mTvSendCode.getTag();
                    countDownTime(--delayTime);
                }
            }, 1000);
        }
    }

    /**
     * 微信登陆
     */
    private void loginToWeiXin() {
        // Registers the app with the WeChat API and, when WeChat is installed, sends an auth
        // request with the user-info scope. Without WeChat it only shows a toast.
        IWXAPI mApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将应用的appId注册到微信
        mApi.registerApp("YOUR_WX_APP_ID");
        //调起微信登录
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
     * 获取 qq 授权用户信息
     *
     * @param jsonObject 用户信息
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        // Copies openid, access_token and expires_in from the QQ login reply into mTencent. If any
        // key is missing, JSONException stops the rest, so setOpenId is skipped when the token or
        // expiry is absent.
        String openid;
        String access_token;
        String expires_in;
        try {
            openid = jsonObject.getString("openid");
            access_token = jsonObject.getString("access_token");
            expires_in = jsonObject.getString("expires_in");
            mTencent.setAccessToken(access_token, expires_in);
            mTencent.setOpenId(openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //qq授权监听器
    private class LogInListener implements IUiListener {

        /**
         * Casts the QQ reply to JSONObject and stores its token in mTencent first. getQQUserInfo
         * builds its request from mTencent.getQQToken, so that order matters. It then reads openid
         * and token again to pass them to the server login.
         */
        @Override
        public void onComplete(Object response) {
            ToastUtil.show(PlayGameApplication.getContext(), "授权成功!");
            JSONObject jsonObject = (JSONObject) response;
            initOpenidAndToken(jsonObject);
            String openid = null;
            String token = null;
            try {
                openid = jsonObject.getString("openid");
                token = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If either key was missing, the matching value is still null and is passed on as
            // null.
            getQQUserInfo(openid, token);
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
     * 获取到qq用户信息
     *
     * @param openid 用户唯一标识
     * @param token  标记
     */
    private void getQQUserInfo(final String openid, final String token) {
        // Fetches the QQ profile with the token stored in mTencent. On success it sends nickname
        // and figureurl_qq_1 to submitThirdLogin tagged "qq".
        QQToken mQQToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(this, mQQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object response) {
                String nickname = "";
                String headimgurl = "";
                JSONObject userInfoJson = (JSONObject) response;
                try {
                    nickname = userInfoJson.getString("nickname");
                    // A missing nickname leaves both values empty, because the exception skips the
                    // avatar read too. The login is still submitted.
                    headimgurl = userInfoJson.getString("figureurl_qq_1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                submitThirdLogin(token, openid, nickname, headimgurl, "qq");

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

    /**
     * 提交第三方 token
     *
     * @param access_token : token 第三方验证成功后
     * @param openid       : openid 第三方的openid （有新浪的返回uid）
     * @param nickname     : 昵称（第三方名字）
     * @param headImgUrl   : 头像
     * @param third        : 第三方类型 ( qq xl)
     */
    private void submitThirdLogin(String access_token, String openid, String nickname, String headImgUrl, final String third) {
        // Posts the third-party token, openid, source ("qq" or "xl"), nickname and avatar to
        // "Account/loginOauth". In both branches msg is filled only from the top-level "error"
        // field. A status of "true" also stores the returned id under "userid". Transport errors
        // are ignored without a toast.
        if (NetworkUtil.isNetworkAvailable(this)) {
            params.clear();
            params.put("access_token", access_token);
            params.put("openid", openid);
            params.put("userfrom", third);
            params.put("nickname", nickname);
            params.put("head_img", headImgUrl);

            // Weibo calls this method from the worker thread in getSinaUserInfo, and QQ calls it
            // from the QQ callback. Either way the reply handling reaches the UI only through
            // mHandler.
            HttpRequestClient.getInstance(this).createBaseApi().post("Account/loginOauth", params, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {

                }

                @Override
                public void onNext(ResponseBody str) {

                    msg = null;
                    String data = "";
                    try {
                        data = str.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // status.equals is called on the parsed value, and getString has already
                        // thrown if the key was absent, so status is not null here.
                        if (status.equals("true") && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            User user = new User();
                            if (GameUtils.hasValue(dataObject, "nickname")) {
                                String nickname = dataObject.getString("nickname");
                                user.setmNickName(nickname);
                            }
                            if (GameUtils.hasValue(dataObject, "sex")) {
                                String sex = dataObject.getString("sex");
                                user.setmSex(sex);
                            }
                            if (GameUtils.hasValue(dataObject, "mobile")) {
                                String mobile = dataObject.getString("mobile");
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
                                user.setmHeadImg(head_img);
                            }
                            if (GameUtils.hasValue(dataObject, "id")) {
                                String id = dataObject.getString("id");
                                user.setmId(id);
                                SPUtils.put(LoginDialogActivity.this, "userid", id);
                            }
                            if (GameUtils.hasValue(object, "error")) {
                                String error = object.getString("error");//错误内容
                                msg = error.toString();
                            }
                        } else if (GameUtils.hasValue(object, "error")) {
                            String error = object.getString("error");//错误内容
                            msg = error.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only this exact text counts as success. It picks the toast by third
                            // and then posts the refresh event, which finishes the dialog. Any
                            // other non-null msg is shown trimmed, and a null msg shows nothing.
                            if ("注册成功!".equals(msg)) {
                                if (third.equals("qq")) {
                                    ToastUtil.show(PlayGameApplication.getContext(), "QQ登录成功!");
                                } else if (third.equals("xl")) {
                                    ToastUtil.show(PlayGameApplication.getContext(), "新浪登录成功!");
                                }
                                sendMsgToUpdateHomePage();
                            } else if (msg != null) {
                                ToastUtil.show(PlayGameApplication.getContext(), msg.trim());
                            }
                        }
                    });

                }
            });
        } else {
            ToastUtil.show(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
        }
    }


    /**
     * Receives the Weibo SSO result. Success moves to the UI thread, saves a valid token and
     * fetches the user's profile. Cancel and failure only show a toast.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            LoginDialogActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // The token is written to SharedPreferences only when its session is valid.
                    // The profile fetch below runs in either case.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token 到 SharedPreferences
                        AccessTokenKeeper.writeAccessToken(LoginDialogActivity.this, mAccessToken);
                        ToastUtil.show(PlayGameApplication.getContext(), getResources().getString(R.string.weibosdk_demo_toast_auth_success));
                    }
                    final String access_token = mAccessToken.getToken();
                    final String uid = mAccessToken.getUid();

                    getSinaUserInfo(access_token, uid);
                }
            });
        }

        @Override
        public void cancel() {
            ToastUtil.show(PlayGameApplication.getContext(), getResources().getString(R.string.weibosdk_demo_toast_auth_canceled));
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            ToastUtil.show(PlayGameApplication.getContext(), errorMessage.getErrorMessage());
        }
    }

    /**
     * 获取用户新浪信息
     *
     * @param access_token 验证字段
     * @param uid          uid
     */
    private void getSinaUserInfo(final String access_token, final String uid) {
        // The profile request blocks, so it runs on a new thread. Any failure leaves name and
        // avatar empty, and the server login is still submitted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String name = "";
                String profile_image_url = "";
                byte[] bytes = uid.getBytes();
                // The uid is Base64-encoded for the query string. The raw uid is still what
                // submitThirdLogin sends as openid.
                String mUid = Base64.encodeToString(bytes, Base64.DEFAULT);

                String path = "https://api.weibo.com/2/users/show.json" + "?uid=" + mUid + "&access_token=" + access_token;

                // The request goes to the Weibo users/show endpoint through PlayUtil. An empty
                // reply skips parsing.
                String data = PlayUtil.getInstance(LoginDialogActivity.this).loginByGet(path);
                if (EmptyUtils.isNotEmpty(data)) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (GameUtils.hasValue(object, "name")) {
                            name = object.getString("name");
                        }
                        if (GameUtils.hasValue(object, "profile_image_url")) {
                            profile_image_url = object.getString("profile_image_url");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                submitThirdLogin(access_token, uid, name, profile_image_url, "xl");
            }
        });
        thread.start();

    }

    /**
     * Tells listeners to refresh account info, then closes the dialog. Both the verify-code login
     * and the third-party login use this.
     */
    private void sendMsgToUpdateHomePage() {
        BaseEventMsg msg = new BaseEventMsg();
        msg.setMsgType(EventMsgType.H5_CHECK_ACCOUNT_REF_INFO);
        EventBus.getDefault().post(msg);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result goes to both the QQ handler and the Weibo handler. Each SDK reacts only to
        // its own request, and this dialog cannot finish a QQ or Weibo login unless results are
        // routed here.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的Activity必须重写onActivityResults
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    /**
     * 账号登录
     * @param context 上下文
     * @param tel 手机号码
     * @param pwd 密码
     */
    private void loginWithAccount(final Context context, String tel, String pwd) {
        // Posts username and passwd to "Account/login". On status "true" it stores the returned id
        // under "userid" and, on the main thread, posts the refresh event and finishes. Otherwise
        // it shows the server's "error" text. Unlike the verify-code path, it never checks
        // "nopassword".
        if(NetworkUtil.isNetworkAvailable(context)){
            params.clear();
            params.put("username",tel);
            params.put("passwd",pwd);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/login", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    String data = "";
                    try {
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // On any other status, getString("error") throws when the key is absent.
                        // msg then stays null and is passed to the long toast.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            User user = new User();
                            if (GameUtils.hasValue(dataObject, "nickname")) {
                                String nickname = dataObject.getString("nickname");
                                user.setmNickName(nickname);
                            }
                            if (GameUtils.hasValue(dataObject, "sex")) {
                                String sex = dataObject.getString("sex");
                                user.setmSex(sex);
                            }
                            if (GameUtils.hasValue(dataObject, "mobile")) {
                                String mobile = dataObject.getString("mobile");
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
                                user.setmHeadImg(head_img);
                            }
                            if (GameUtils.hasValue(dataObject, "id")) {
                                String id = dataObject.getString("id");
                                user.setmId(id);
                                SPUtils.put(context,"userid",id);
                            }
                            msg = "登陆成功!";
                        } else {
                            String error = object.getString("error");//错误内容
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The local msg here shadows the field only inside this branch, after
                            // the field has already been compared.
                            if ("登陆成功!".equals(msg) && EmptyUtils.isNotEmpty(msg)) {
                                BaseEventMsg msg = new BaseEventMsg();
                                msg.setMsgType(EventMsgType.H5_CHECK_ACCOUNT_REF_INFO);
                                EventBus.getDefault().post(msg);
                                finish();
                            } else {
                                ToastUtil.showLong(PlayGameApplication.getContext(),msg);
                            }
                        }
                    });
                }
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showLong(PlayGameApplication.getContext(),"登陆失败!");
                }
            });

        }else{
            ToastUtil.showShort(this,"请检查您的网络设置！");
        }
    }

    @Override
    public void onBackPressed() {
        // Going back closes every WebActivity known to AppManager as well as this dialog, instead
        // of only returning to the previous screen.
        AppManager.getInstance().finishActivity(WebActivity.class);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and reply Runnables, so none of them touch views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
