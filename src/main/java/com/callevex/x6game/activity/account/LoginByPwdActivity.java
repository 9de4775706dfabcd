/*
 * Signs a user in with a phone number and password. Stored account data pre-fills the fields, and
 * the login click validates the input, then posts the credentials to the Account/login endpoint.
 * On a "true" status, profile fields from the response are copied into a User and partly into
 * UserInfoHelper storage. The save checkbox decides whether the typed account and password are
 * stored or blanked. A LOGIN_SUCCESS event may then be posted, and both this screen and
 * LoginByTelOrThirdActivity are closed; read, parse or network failures end in a toast with the
 * screen left open.
 */
package com.callevex.x6game.activity.account;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.AppManager;
import com.callevex.x6game.util.UserInfoHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号密码登陆
 */

public class LoginByPwdActivity extends BaseActivity implements View.OnClickListener {
    //手机号
    private EditText mEtTel;
    //密码
    private EditText mEtPwd;
    //忘记密码
    private TextView mTvForgetPwd;
    //登陆按钮
    private Button mBtnLogin;
    //保存账号密码按钮
    private CheckBox mChbSavePwd;
    private Handler mHandler=new Handler();
    private Map<String,String> params=new HashMap<>();
    /**
     * Set in either branch of the response handler and shown once after it: the fixed success
     * text, or the server's "error" string.
     */
    private String msg;//返回的提示信息
    //登陆成功后跳转的页面类型，为-1时不通知主页更新
    private int pageType=0;
    @Override
    public int getLayoutId() {
        return R.layout.activity_login_pwd;
    }

    @Override
    protected void initView() {
        // initData and initEvent dereference these fields, so they must run after this binding or
        // they throw a NullPointerException.
        mEtTel=(EditText)findViewById(R.id.et_login_tel);
        mEtPwd=(EditText)findViewById(R.id.et_login_pwd);
        mTvForgetPwd=(TextView)findViewById(R.id.tv_forget_pwd);
        mBtnLogin=(Button)findViewById(R.id.btn_login);
        mChbSavePwd=(CheckBox)findViewById(R.id.cb_login_save);
    }

    @Override
    protected void initData() {
        // Defaults to 0 when the intent carries no "pageType" extra; only the value -1 changes
        // behaviour, in sendMsgToUpdateHomePage.
        pageType=getIntent().getIntExtra("pageType",0);

        String mPwd=UserInfoHelper.getUserPwd(mActivity);
        String account=UserInfoHelper.getAccount(mActivity);
        // Both else branches set empty text explicitly, so a null or empty stored value leaves the
        // field blank.
        if (!TextUtils.isEmpty(mPwd)){
            mEtPwd.setText(mPwd);
        }else {
            mEtPwd.setText("");
        }
        //设置账号
        if (!TextUtils.isEmpty(account)){
            mEtTel.setText(account);
            // Puts the cursor after the last character, e.g. at index 11 for an 11-digit number,
            // so typing continues at the end.
            mEtTel.setSelection(account.length());
        }else {
            mEtTel.setText("");
        }
    }

    @Override
    protected void initEvent() {
        mBtnLogin.setOnClickListener(this);
        mTvForgetPwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String tel;
        String pwd;
        switch (view.getId()){
            case R.id.btn_login:
                // The phone is trimmed but the password is read as typed, so a password of one
                // space passes the emptiness check and is sent unchanged.
                tel=mEtTel.getText().toString().trim();
                pwd=mEtPwd.getText().toString();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtil.showShort(this,"请输入手机号！");
                    return;
                }

                // Checks run in the order empty phone, phone format, empty password, and stop at
                // the first failure; only a bad format also clears the phone field.
                if (!CheckPhone.isPhone(tel)) {
                    ToastUtil.showShort(this,"手机号不正确，请重新登录！");
                    mEtTel.setText("");
                    return;
                }
                if (TextUtils.isEmpty(pwd)){
                    ToastUtil.showShort(this,"请输入密码！");
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(this);
                login(tel,pwd);
                break;
            case R.id.tv_forget_pwd:
                KeyBoardUtils.hideSoftKeyboard(this);
                skipActivity(FindPwdActivity.class);
                break;
        }
    }
    /**
     * When no network is available no request is made. params is a shared field, cleared first so
     * only username and passwd are posted.
     */
    private void login(final String tel, final String pwd) {
        if (NetworkUtil.isNetworkAvailable(this)){
            params.clear();
            params.put("username",tel);
            params.put("passwd",pwd);
            // The post completes asynchronously; the result arrives in onNext or onError of this
            // subscriber, not as a return value.
            HttpRequestClient.getInstance(this).createBaseApi().post("Account/login", params, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onNext( ResponseBody responseBody) {
                    String data=null;
                    try {
                        // string() reads the whole body into memory; a read failure returns early
                        // with the generic failure toast.
                        data=responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(PlayGameApplication.getContext(),"登陆失败!");
                        return;
                    }
                    try {
                        JSONObject object=new JSONObject(data);
                        // getString and getJSONObject throw when a key is absent, so a missing
                        // "status", "data" or "error" falls into the JSONException catch and shows
                        // the generic failure toast.
                        String status=object.getString("status");
                        if ("true".equals(status)&& EmptyUtils.isNotEmpty(status)){
                            JSONObject dataObject=object.getJSONObject("data");
                            // Each field is copied only when GameUtils.hasValue accepts it.
                            // Nickname, mobile, head image and id are also persisted through
                            // UserInfoHelper, while sex, birthday and address go only into the
                            // User object.
                            User user=new User();
                            if (GameUtils.hasValue(dataObject,"nickname")){
                                String nickName=dataObject.getString("nickname");
                                UserInfoHelper.saveUserName(mActivity,nickName);
                                user.setmNickName(nickName);
                            }
                            if (GameUtils.hasValue(dataObject,"sex")){
                                String userSex=dataObject.getString("sex");
                                user.setmSex(userSex);
                            }
                            if (GameUtils.hasValue(dataObject,"mobile")){
                                String mobile=dataObject.getString("mobile");
                                UserInfoHelper.saveMobile(mActivity,mobile);
                                user.setmMobile(mobile);
                            }
                            if (GameUtils.hasValue(dataObject,"birthday")){
                                String userBirth=dataObject.getString("birthday");
                                user.setmBirthday(userBirth);
                            }
                            if (GameUtils.hasValue(dataObject,"address")){
                                String address=dataObject.getString("address");
                                user.setmAddress(address);
                            }
                            //头像
                            if (GameUtils.hasValue(dataObject,"head_img")){
                                String imgUrl=dataObject.getString("head_img");
                                UserInfoHelper.saveHeadImgUrl(mActivity,imgUrl);
                                user.setmHeadImg(imgUrl);
                            }
                            //用户id
                            if (GameUtils.hasValue(dataObject,"id")){
                                String userId=dataObject.getString("id");
                                user.setmId(userId);
                                UserInfoHelper.saveUserId(mActivity,userId);
                            }
                            msg="登陆成功!";
                            // The checkbox is read when the response arrives, not when the button
                            // was clicked.
                            if (mChbSavePwd.isChecked()){
                                //保存手机号
                                UserInfoHelper.saveAccount(mActivity,tel);
                                //保存密码
                                UserInfoHelper.saveUserPwd(mActivity,pwd);
                            }else {
                                // Overwrites earlier saved values with empty strings, so the next
                                // initData shows blank fields.
                                UserInfoHelper.saveAccount(mActivity,"");
                                UserInfoHelper.saveUserPwd(mActivity, "");
                            }
                            // Runs before the toast below; finish() does not end this method, so
                            // the success toast still shows, using the application context rather
                            // than this activity.
                            sendMsgToUpdateHomePage();
                        }else {
                            // On any status other than "true", the server's error text is shown
                            // verbatim as the toast.
                            String err=object.getString("error");
                            msg=err;
                        }
                        ToastUtil.showLong(PlayGameApplication.getContext(),msg);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showLong(PlayGameApplication.getContext(),"登陆失败!");
                    }
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // Transport and HTTP failures delivered to this subscriber end here with the
                    // same generic message, and the screen stays open for another attempt.
                    ToastUtil.showLong(PlayGameApplication.getContext(),"登陆失败!");
                }
            });
        } else {
            ToastUtil.showShort(this,"请检查您的网络设置！");
        }
    }

    /**
     * 更新主页UI
     */
    private void sendMsgToUpdateHomePage() {
        // A pageType of -1 suppresses the home-page update event, but the screens below are still
        // closed.
        if (pageType!=-1){
            BaseEventMsg eventMsg=new BaseEventMsg();
            eventMsg.setMsgType(EventMsgType.LOGIN_SUCCESS);
            EventBus.getDefault().post(eventMsg);
        }
        //关闭选择登陆方式页面
        AppManager.getInstance().finishActivity(LoginByTelOrThirdActivity.class);
        // Closes this activity after the login-method chooser, so neither remains after a
        // successful login.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message queued on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }
}
