/*
 * Lets a user set a password for the first time, or skip that step. The user id is read through
 * SPUtils in initData. Confirming posts the id with the new password to Account/updatePassword. A
 * successful reply, the skip button and the back key all end in sendMsgToUpdateHomePage, which
 * posts a LOGIN_SUCCESS event on EventBus, closes LoginByTelOrThirdActivity through AppManager and
 * finishes this screen.
 */
package com.callevex.x6game.activity.account;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.AppManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstSetPwdActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvJump;
    private EditText mEtPwd;
    private TextView mTvConfirm;

    private Handler mHandler = new Handler();
    private Map<String, String> params = new HashMap<>();
    /**
     * Empty means no id was stored under "userid". Confirming then asks the user to log in again
     * and closes the screen without sending a request.
     */
    private String userId = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_first_set_pwd;
    }

    @Override
    protected void initView() {
        mTvJump = (TextView) findViewById(R.id.tv_first_set_pwd_jump);
        mEtPwd = (EditText) findViewById(R.id.et_first_set_pwd);
        mTvConfirm = (TextView) findViewById(R.id.tv_first_set_pwd_confirm);
    }

    @Override
    protected void initData() {
        userId = (String) SPUtils.get(this, "userid", "");
    }

    @Override
    protected void initEvent() {
        mTvJump.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The password is checked before the user id, so an empty password only shows a toast
            // and the screen stays open.
            case R.id.tv_first_set_pwd_confirm:
                String pwd = mEtPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(this, "请输入密码！");
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.show(this, "请重新登录！");
                    finish();
                    return;
                }
                KeyBoardUtils.hideSoftKeyboard(this);
                postPwd(this, pwd);
                break;
            case R.id.tv_first_set_pwd_jump:
                sendMsgToUpdateHomePage();
                break;
            default:
                break;
        }
    }

    /**
     * 设置密码
     */
    private void postPwd(Context context, String pwd) {
        // The request is sent only when the network is available; the fields id, noold and passwd
        // go in the reused map.
        if (NetworkUtil.isNetworkAvailable(this)) {
            params.clear();
            params.put("id", userId);
            params.put("noold", "1");
            params.put("passwd", pwd);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/updatePassword", params, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(context, "操作失败，请稍后重试！");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // A read failure (IOException) or bad JSON, including a missing status,
                        // ends in the catch blocks below with a generic toast.
                        String data = responseBody.string();
                        final JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // On success the same path as skipping is taken, so the home page is
                        // refreshed and this screen closes.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // status 为true, 成功
                            sendMsgToUpdateHomePage();
                        } else {
                            // The error toast and the clearing of the field are posted to mHandler
                            // so they run on the main thread. A failure reply without an error
                            // field shows nothing and keeps the typed password.
                            if (GameUtils.hasValue(object, "error")) {
                                final String error = object.getString("error");
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showLong(context, error);
                                        mEtPwd.setText("");
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "操作失败，请稍后重试！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, "操作失败，请稍后重试！");
                    }
                }
            });
        } else {
            ToastUtil.showShort(this, "请检查您的网络设置！");
        }
    }

    /**
     * 更新首页
     */
    private void sendMsgToUpdateHomePage() {
        // Any subscriber to LOGIN_SUCCESS on the default EventBus receives this; closing the login
        // screen first means finish() here leaves neither screen open.
        BaseEventMsg msg = new BaseEventMsg();
        msg.setMsgType(EventMsgType.LOGIN_SUCCESS);
        EventBus.getDefault().post(msg);
        AppManager.getInstance().finishActivity(LoginByTelOrThirdActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the screen, and the event and the login-screen close still
        // follow, so backing out counts the same as skipping.
        super.onBackPressed();
        sendMsgToUpdateHomePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any error toast still queued on the handler after the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
