/*
 * A phone-number login panel hosted inside FloatLoginActivity, offering SMS-code login plus QQ,
 * WeChat and Weibo authorization. setupUI inflates the layout and routes every tappable child to
 * onClick. switchUI must run before the QQ or Weibo icons are tapped, because it creates mTencent,
 * mListener and mSsoHandler. Each server request clears and refills the shared params map and
 * posts it through HttpRequestClient. The reply is parsed into the shared msg field, and a
 * Runnable posted to mHandler shows the result. A successful login stores the user id through
 * SPUtils, then either broadcasts a BaseEventMsg and finishes the activity or opens
 * FirstSetPwdActivity.
 */
package com.callevex.x6game.alertdialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.callevex.x6game.activity.account.FirstSetPwdActivity;
import com.callevex.x6game.activity.account.LoginByPwdActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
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
 * Acts as its own click listener, so one switch in onClick dispatches every button, label and icon
 * registered in setupUI.
 */
public class MobileLoginView extends FrameLayout implements View.OnClickListener{
    private static final String TAG = MobileLoginView.class.getSimpleName();
    private Context context;
    private EditText mEtTel;
    private EditText mEtCode;
    private TextView mTvSendCode;
    /**
     * Created with no Looper argument, so it binds to the thread that constructs the view; posted
     * Runnables and the countdown ticks run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared result text for the three server replies: each onNext resets it to null, fills it
     * while parsing, and a Runnable posted afterwards reads it to choose the toast.
     */
    private String msg;
    /**
     * One map reused by every request; each request method clears it before putting its own keys,
     * so keys from an earlier request never leak into the next.
     */
    private Map<String, String> params = new HashMap<>();
    private ImageView mIvWechat;
    private ImageView mIvQQ;
    private ImageView mIvSina;
    private String isSetPwd = "";
    /*新浪*/
    private Oauth2AccessToken mAccessToken;
    /**
     * Created in switchUI; the Weibo icon click calls authorize on it, so it is null until
     * switchUI has run.
     */
    private SsoHandler mSsoHandler;
    private TextView mTokenText;
    /*qq*/
    private Tencent mTencent;
    private LogInListener mListener;
    private Button mBtnLogin;
    private TextView mTvHasAccount;
    /**
     * Obtained by casting getContext(), so this view can only be built with a FloatLoginActivity
     * context; any other context throws ClassCastException in setupUI.
     */
    private FloatLoginActivity loginActivity;
    private ViewStackManager viewStackManager;

    /**
     * Every constructor stores the context and calls setupUI, so the view is fully wired whichever
     * way it is created.
     */
    public MobileLoginView(Context context) {
        super(context);
        this.context=context;
        setupUI();
    }

    public MobileLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setupUI();
    }

    public MobileLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;
        setupUI();
    }


    /**
     * Must run before any field below is touched, because it resolves loginActivity and
     * viewStackManager and binds every child view.
     */
    private void setupUI() {
        loginActivity= (FloatLoginActivity) getContext();
        viewStackManager=ViewStackManager.getInstance(loginActivity);
        // Inflates with this view as the root, so the layout's children become children of this
        // FrameLayout and findViewById finds them directly.
        LayoutInflater.from(getContext()).inflate(R.layout.activity_login_dialog,this);
        mEtTel =  findViewById(R.id.et_login_tel);
        mEtCode = findViewById(R.id.et_login_code);
        mTvSendCode = findViewById(R.id.tv_login_verify_code);
        mTvHasAccount = findViewById(R.id.tv_login_has_account);
        mBtnLogin = findViewById(R.id.btn_login);
        mIvWechat = findViewById(R.id.iv_login_wechat);
        mIvQQ = findViewById(R.id.iv_login_qq);
        mIvSina = findViewById(R.id.iv_login_sina);
        mTvSendCode.setOnClickListener(this);
        mTvHasAccount.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvQQ.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mTvSendCode.setOnClickListener(this);
        // Shows the username-login label, which is hidden in the layout by default, and routes its
        // taps to the UserLoginView case in onClick.
        findViewById(R.id.tv_login_user).setVisibility(VISIBLE);
        findViewById(R.id.tv_login_user).setOnClickListener(this);

        // Keeps the send-code label's enabled state in step with the phone field; only
        // afterTextChanged does any work.
        mEtTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String tel = mEtTel.getText().toString().trim();

                // Only an 11-character trimmed entry is checked. For example, 10 digits disables
                // the label, while 11 digits that pass CheckPhone enable it.
                if (!TextUtils.isEmpty(tel) && tel.length() == 11) {
                    if (CheckPhone.isPhone(tel)) {
                        // The tag holds the countdown's remaining seconds. It is null before the
                        // first send, and a tag of 35 keeps the label disabled until the countdown
                        // reaches 0.
                        mTvSendCode.setEnabled(mTvSendCode.getTag() == null || (int) mTvSendCode.getTag() <= 0);
                    } else {
                        // An 11-character entry that fails CheckPhone only shows a toast; the
                        // label keeps whatever enabled state it had.
                        ToastUtil.showShort(loginActivity,"手机号错误，请重修输入!");
                    }
                } else {
                    mTvSendCode.setEnabled(false);
                }
            }
        });


    }


    /**
     * Resets both input fields and builds new QQ and Weibo SDK objects on every call, replacing
     * any earlier listener and handler.
     */
    public void switchUI() {
        mEtCode.setText("");
        mEtTel.setText("");
        /*初始化qq*/
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
        mListener = new LogInListener();
        /*初始化新浪*/
        mSsoHandler = new SsoHandler(loginActivity);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Sends the trimmed phone text as-is; the format check lives in the TextWatcher that
            // controls whether this label is enabled.
            case R.id.tv_login_verify_code:
                String tel = mEtTel.getText().toString().trim();
                getVerifyCode(tel, loginActivity);
                break;
            case R.id.btn_login:
                String tel1 = mEtTel.getText().toString().trim();
                String code = mEtCode.getText().toString().trim();
                // Only emptiness is checked here, not phone format or code length; the server
                // reply decides whether the pair is valid.
                if (TextUtils.isEmpty(tel1)) {
                    ToastUtil.showShort(loginActivity,"请输入手机号！");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShort(loginActivity,"请输入验证码！");
                } else {
                    KeyBoardUtils.hideSoftKeyboard(loginActivity);
                    loginByVerifyCode(loginActivity, tel1, code);
                }
                break;
            case R.id.tv_login_has_account:/*进入密码登录页*/
                KeyBoardUtils.hideSoftKeyboard(loginActivity);
                loginActivity.startActivity(new Intent(loginActivity, LoginByPwdActivity.class));
                break;
            case R.id.iv_login_wechat:
                //授权登录请求
                loginToWeiXin();
                break;
            case R.id.iv_login_qq:
                //授权登录请求
                if (!mTencent.isSessionValid()) {
                    mTencent.login(loginActivity, "all", mListener);
                }
                break;
            case R.id.iv_login_sina:
                //授权登录请求
                mSsoHandler.authorize(new SelfWbAuthListener());

                break;
            case R.id.tv_login_user:/*进入用户名登录页*/
                // Pushes the username-login view onto the shared view stack instead of starting a
                // new activity.
                viewStackManager.addView(viewStackManager.getViewByClass(UserLoginView.class));
                break;
            default:
                break;
        }
    }

    /**
     * Requests an SMS code for the number. On success it starts the 60-second countdown and shows
     * the server's data.msg text. On failure it shows the top-level error. When the network is
     * unavailable, nothing is sent and only the offline toast appears.
     */
    private void getVerifyCode(String tel, final Context context) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            HttpRequestClient.getInstance(context).createBaseApi()
                    .post("Account/sendPhoneMessage", params, new BaseSubscriber<ResponseBody>(context) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(context, e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Cleared first so a parse failure leaves msg null, and the posted
                            // Runnable then shows no toast.
                            msg = null;
                            try {
                                String s = "";
                                try {
                                    s = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject jsonObject = new JSONObject(s);
                                String status = jsonObject.getString("status");
                                // Success requires the status string to be exactly "true"; any
                                // other value takes the error branch.
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    // The countdown starts before "data" is read, so it still runs
                                    // if a missing "data" object throws below.
                                    countDownTime(60);
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String error = null;
                                    if (GameUtils.hasValue(data, "error")) {
                                        error = data.getString("error");
                                    }
                                    if (GameUtils.hasValue(data, "msg")) {
                                        msg = data.getString("msg");
                                    }
                                    if (GameUtils.hasValue(data, "status")) {
                                        status = data.getString("status");
                                    }
                                } else {
                                    // On failure the top-level "error" string becomes the toast; a
                                    // missing key throws JSONException and leaves msg null.
                                    String error = jsonObject.getString("error");
                                    msg = error;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Toasts are posted through mHandler so they run on the thread that
                            // owns this view.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if ( EmptyUtils.isNotEmpty(msg)) {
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
     * Logs in with phone plus SMS code against Account/loginMobile. A success builds a User from
     * whichever fields the reply carries and saves the id under "userid". It also records
     * "nopassword" into isSetPwd and sets msg to a fixed success text that the posted Runnable
     * compares against.
     */
    private void loginByVerifyCode(final Context context, String tel, String code) {
        if (NetworkUtil.isNetworkAvailable(context)) {
            params.clear();
            params.put("mobile", tel);
            params.put("phone_verify_code", code);
            HttpRequestClient.getInstance(context).createBaseApi()
                    .post("Account/loginMobile", params, new BaseSubscriber<ResponseBody>(context) {
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            msg = null;
                            String s = "";
                            try {
                                s = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String status = jsonObject.getString("status");
                                if("true".equals(status)&&EmptyUtils.isNotEmpty(status)){
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String nickname = null;
                                    String sex = null;
                                    String mobile = null;
                                    String birthday = null;
                                    String address = null;
                                    String head_img = null;
                                    String id = null;
                                    User user=new User();
                                    if (GameUtils.hasValue(data, "nickname")) {
                                        nickname = data.getString("nickname");
                                        user.setmNickName(nickname);
                                    }
                                    if (GameUtils.hasValue(data, "sex")) {
                                        sex = data.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(data, "mobile")) {
                                        mobile = data.getString("mobile");
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(data, "birthday")) {
                                        birthday = data.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(data, "address")) {
                                        address = data.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(data, "head_img")) {
                                        head_img = data.getString("head_img");
                                        user.setmHeadImg(head_img);
                                    }
                                    if (GameUtils.hasValue(data, "id")) {
                                        id = data.getString("id");
                                        user.setmId(id);
                                        // The id is the only value persisted here; the User object
                                        // and the other locals are not used after this block.
                                        SPUtils.put(context,"userid",id);
                                    }
                                    if (GameUtils.hasValue(data, "nopassword")) {
                                        isSetPwd = data.getString("nopassword");
                                    }
                                    // This exact string is the success signal checked in the
                                    // Runnable below, so the two literals must stay identical.
                                    msg="登陆成功!";
                                }else {
                                    // A missing "error" key throws and leaves msg null, which the
                                    // else branch below then passes to the toast.
                                    String error = jsonObject.getString("error");
                                    msg=error;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs after parsing, on mHandler's thread, because it starts
                            // activities and shows toasts.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(("登陆成功!").equals(msg)&&EmptyUtils.isNotEmpty(msg)){
                                        ToastUtil.show(PlayGameApplication.getContext(),"登录成功!");
                                        // A set password ("nopassword" neither empty nor "0")
                                        // takes the home-page path; otherwise FirstSetPwdActivity
                                        // opens. isSetPwd is written only when the response
                                        // carries "nopassword", so an earlier login's value stays
                                        // in place otherwise.
                                        if (!TextUtils.isEmpty(isSetPwd) && !isSetPwd.equals("0")) {
                                            /*发送消息通知首页更新*/
                                            sendMsgToUpdateHomePage();
                                        } else {
                                            Intent intent = new Intent(loginActivity, FirstSetPwdActivity.class);
                                            loginActivity.startActivity(intent);
                                            loginActivity.finish();
                                        }
                                    }else {
                                        ToastUtil.show(PlayGameApplication.getContext(),msg);
                                    }
                                }
                            });
                        }

                        // Transport or HTTP errors show a fixed failure text rather than the
                        // exception message used by the other requests.
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(context, "登陆失败!");
                        }
                    });
        } else {
            ToastUtil.show(context, "网络已断开，请检查您的网络!");
        }
    }

    /*验证码倒计时，剩余秒数保存在按钮的tag中*/
    private void countDownTime(final int time) {
        // Stores the remaining seconds in the tag so the TextWatcher and the next tick can read
        // them. For countDownTime(60), the label shows 60秒, then 59秒 and so on one second apart.
        // At 0 the text resets and the label is re-enabled: 61 calls in all.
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
                    // Reads the count back from the tag instead of using the captured time, so
                    // setting the tag elsewhere changes where the next tick continues.
                    int delayTime = (int) mTvSendCode.getTag();
                    countDownTime(--delayTime);
                }
            }, 1000);
        }
    }

    /**
     * Builds and registers a new WeChat API object on each tap, then sends an auth request only if
     * the WeChat app is installed. This method only sends the request; no response callback is
     * registered in this class.
     */
    private void loginToWeiXin() {
        IWXAPI mApi;
        mApi = WXAPIFactory.createWXAPI(loginActivity, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");
        //判断是否安装了微信客户端
        if (mApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test_neng";
            mApi.sendReq(req);
        } else {
            Toast.makeText(loginActivity, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * QQ login callback. On completion it loads the returned openid and token into mTencent, then
     * fetches the user's profile with them.
     */
    private class LogInListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToastUtil.show(PlayGameApplication.getContext(), "授权成功!");
            // The SDK result is cast straight to JSONObject. If either key is missing, the
            // matching local stays null and is still passed on to getQQUserInfo.
            JSONObject jsonObject = (JSONObject) o;
            initOpenidAndToken(jsonObject);
            String openid = null;
            String token = null;
            try {
                openid = jsonObject.getString("openid");
                token = jsonObject.getString("access_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
     * All three keys are read before either setter runs, so one missing key skips both
     * setAccessToken and setOpenId.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String openid = jsonObject.getString("openid");
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            mTencent.setAccessToken(token, expires);
            mTencent.setOpenId(openid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the token already loaded into mTencent to request the QQ profile. It then submits the
     * openid, token, nickname and the figureurl_qq_2 avatar to the server under the source tag
     * "qq".
     */
    private void getQQUserInfo(final String openid, final String token) {
        final QQToken mQQToken = mTencent.getQQToken();
        final UserInfo userInfo = new UserInfo(loginActivity, mQQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                String nickname = "";
                String headimgurl = "";
                JSONObject userInfoJson = (JSONObject) o;
                try {
                    nickname = userInfoJson.getString("nickname");
                    // If "nickname" is missing, the exception skips this line too and both values
                    // stay empty strings.
                    headimgurl = userInfoJson.getString("figureurl_qq_2");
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
     * Sends a third-party login to Account/loginOauth. It is called from the QQ profile callback
     * and from the Weibo worker thread, so its UI work is posted through mHandler. The server's
     * top-level "error" field carries the result text even on success. For example, status "true",
     * data.id "7" and error "注册成功!" store id 7, show the provider toast and broadcast the
     * home-page event.
     */
    private void submitThirdLogin(String access_token, String openid, String nickname, String headImgUrl, final String third) {
        if (NetworkUtil.isNetworkAvailable(loginActivity)) {
            params.clear();
            params.put("access_token", access_token);
            params.put("openid", openid);
            // "qq" or "xl" tells the server which provider issued the token, and the Runnable
            // below uses it to pick the success toast.
            params.put("userfrom", third);
            params.put("nickname", nickname);
            params.put("head_img", headImgUrl);
            HttpRequestClient.getInstance(loginActivity).createBaseApi()
                    .post("Account/loginOauth", params, new BaseSubscriber<ResponseBody>(loginActivity) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(loginActivity, e.getMessage());
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            msg = null;
                            try {
                                String s = "";
                                try {
                                    s = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject jsonObject = new JSONObject(s);
                                String status = jsonObject.getString("status");
                                if (status.equals("true")&&EmptyUtils.isNotEmpty(status)) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    String nickname = null;
                                    String sex = null;
                                    String mobile = null;
                                    String birthday = null;
                                    String address = null;
                                    String head_img = null;
                                    String id = null;
                                    User user=new User();
                                    if (GameUtils.hasValue(data, "nickname")) {
                                        nickname = data.getString("nickname");
                                        user.setmNickName(nickname);
                                    }
                                    if (GameUtils.hasValue(data, "sex")) {
                                        sex = data.getString("sex");
                                        user.setmSex(sex);
                                    }
                                    if (GameUtils.hasValue(data, "mobile")) {
                                        mobile = data.getString("mobile");
                                        user.setmMobile(mobile);
                                    }
                                    if (GameUtils.hasValue(data, "birthday")) {
                                        birthday = data.getString("birthday");
                                        user.setmBirthday(birthday);
                                    }
                                    if (GameUtils.hasValue(data, "address")) {
                                        address = data.getString("address");
                                        user.setmAddress(address);
                                    }
                                    if (GameUtils.hasValue(data, "head_img")) {
                                        head_img = data.getString("head_img");
                                        user.setmHeadImg(head_img);
                                    }
                                    if (GameUtils.hasValue(data, "id")) {
                                        id = data.getString("id");
                                        user.setmId(id);
                                        SPUtils.put(loginActivity,"userid",id);
                                    }
                                    // The success branch still takes msg from the top-level
                                    // "error" field; a success reply without it leaves msg null,
                                    // which ends in the failure toast.
                                    if (GameUtils.hasValue(jsonObject, "error")) {
                                        String error = jsonObject.getString("error");
                                        msg = error.toString();
                                    }
                                } else {
                                    if (GameUtils.hasValue(jsonObject, "error")) {
                                        String error = jsonObject.getString("error");
                                        msg = error.toString();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Success is recognized only by this exact text in msg; any
                                    // other value, including a success status with different text,
                                    // shows msg or the fallback.
                                    if ("注册成功!".equals(msg)) {
                                        if (third.equals("qq")) {
                                            ToastUtil.show(PlayGameApplication.getContext(), "QQ登录成功!");
                                        } else if (third.equals("xl")) {
                                            ToastUtil.show(PlayGameApplication.getContext(), "新浪登录成功!");
                                        }
                                        sendMsgToUpdateHomePage();
                                    } else {
                                        // Falls back to a generic failure text when msg is null or
                                        // empty, for example after a JSON parse failure.
                                        ToastUtil.show(PlayGameApplication.getContext(), EmptyUtils.isNotEmpty(msg) ? msg.trim() : "登陆失败!");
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
     * Weibo authorization callback. On success it stores the token and continues to the profile
     * fetch on the UI thread.
     */
    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            loginActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // The token is persisted only when its session is valid, but the profile fetch
                    // below runs either way with whatever token and uid it holds.
                    if (mAccessToken.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(loginActivity, mAccessToken);
                        ToastUtil.show(PlayGameApplication.getContext(), getResources().getString(R.string.weibosdk_demo_toast_auth_success));
                    }
                    String access_token = mAccessToken.getToken();
                    String uid = mAccessToken.getUid();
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
     * Fetches the Weibo profile on a new thread, because loginByGet returns its response directly
     * as a string. It then submits the raw uid as the openid, with the name and profile image when
     * the reply has them.
     */
    private void getSinaUserInfo(final String access_token, final String uid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String nickanme = "";
                String imgUrl = "";
                // Only the query parameter is Base64-encoded; the plain uid is what
                // submitThirdLogin receives below.
                String mUid = Base64.encodeToString(uid.getBytes(), Base64.DEFAULT);
                String path = "https://api.weibo.com/2/users/show.json?uid=" + mUid + "&access_token=" + access_token;

                String data = PlayUtil.getInstance(loginActivity).loginByGet(path);
                // An empty or unparsable reply leaves the nickname and image as empty strings, and
                // the login is still submitted.
                if (EmptyUtils.isNotEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String name = "";
                        String profile_image_url = "";
                        if (GameUtils.hasValue(jsonObject, "name")) {
                            name = jsonObject.getString("name");
                        }
                        if (GameUtils.hasValue(jsonObject, "profile_image_url")) {
                            profile_image_url = jsonObject.getString("profile_image_url");
                        }
                        nickanme = name;
                        imgUrl = profile_image_url;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the worker thread, so submitThirdLogin's network check and params update
                // happen off the main thread.
                submitThirdLogin(access_token, uid, nickanme, imgUrl, "xl");
            }
        });
        thread.start();
    }

    /**
     * Posts a page-to-page message on the default EventBus so subscribers can refresh, then closes
     * the login activity.
     */
    private void sendMsgToUpdateHomePage() {
        BaseEventMsg baseEventMsg = new BaseEventMsg();
        baseEventMsg.setSendPage("LoginByTelOrThirdActivity");/*发送者*/
        baseEventMsg.setReceivePage("PlayGameActivity");/*接收者*/
        EventBus.getDefault()
                .post(baseEventMsg);
        loginActivity.finish();
    }
}
