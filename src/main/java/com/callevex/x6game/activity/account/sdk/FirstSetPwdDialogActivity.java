/*
 * Shows a dialog-style screen where a signed-in user sets a password for the first time. The user
 * id is read from stored preferences when the views are set up. Tapping confirm sends the trimmed
 * password and that id to the account update endpoint. A literal "true" status closes the screen;
 * a server error message is shown and then closes it; unreadable replies and request failures only
 * show a toast. Error toasts and the error-path close are posted to a handler whose pending tasks
 * are dropped in onDestroy.
 */
package com.callevex.x6game.activity.account.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.callevex.x6game.activity.PlayBaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首次设置密码弹窗
 */

public class FirstSetPwdDialogActivity extends PlayBaseActivity implements View.OnClickListener {

    /**
     * Created with the activity, so posted tasks run on the looper of the thread that built it;
     * onDestroy empties its queue so no toast or finish runs after the activity is gone.
     */
    private Handler mHandler = new Handler();

    /**
     * Reused for every request; postPwd clears it first so values from an earlier attempt never
     * carry over.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Empty until initView reads the stored user id, and stays empty if none was saved, in which
     * case confirm asks the user to sign in again.
     */
    private String userId = "";

    private ImageView mIvClose;
    private EditText mEtPwd;
    private TextView mTvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_set_pwd_dialog);

        initView();
    }

    private void initView() {
        mIvClose = (ImageView) findViewById(R.id.tv_first_set_pwd_close);
        mEtPwd = (EditText) findViewById(R.id.et_first_set_pwd);
        mTvConfirm = (TextView) findViewById(R.id.tv_first_set_pwd_confirm);
        // Read once here, so a user id saved after this screen opened is not seen until the
        // activity is recreated.
        userId = (String) SPUtils.get(this, "userid", "");
        mIvClose.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_first_set_pwd_close:
                finish();
                break;
            case R.id.tv_first_set_pwd_confirm:
                // Trimmed, so a password of only spaces counts as empty and is rejected below.
                String pwd = mEtPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.show(this, "请输入密码！");
                } else if (TextUtils.isEmpty(userId)) {
                    ToastUtil.show(this, "请重新登录！");
                    // Without an id the request would have no account to update, so the dialog
                    // closes instead of sending it.
                    finish();
                } else {
                    // 软件盘隐藏
                    KeyBoardUtils.hideSoftKeyboard(this);
                    postPwd(this, pwd);
                }
                break;
            default:
                break;
        }
    }

    // 密码请求
    private void postPwd(Context context, String pwd) {
        if (NetworkUtil.isNetworkAvailable(this)) {

            params.clear();
            params.put("id", userId);
            // Sent as "1" alongside the new password; the request carries no old password.
            params.put("noold", "1");
            params.put("passwd", pwd);

            HttpRequestClient.getInstance(context).createBaseApi().post("Account/updatePassword",
                    params, new BaseSubscriber<ResponseBody>(context) {

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            try {
                                String data = responseBody.string();
                                JSONObject object = new JSONObject(data);

                                // getString throws JSONException when the key is missing, which
                                // leads to the retry toast below.
                                String status = object.getString("status");
                                // 密码设置成功
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    // Only the exact string "true" counts as success, and the
                                    // dialog then closes without a toast.
                                    finish();
                                } else {
                                    // 错误消息
                                    if (GameUtils.hasValue(object, "error")) {
                                        final String error = object.getString("error");
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.showLong(context, error);
                                                finish();
                                            }
                                        });
                                    }
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                showRetryHint();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showRetryHint();
                            }
                        }

                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            // Request-level failures keep the dialog open so the user can confirm
                            // again.
                            ToastUtil.show(context, "操作失败，请稍后重试！");
                        }
                    });

        } else {
            ToastUtil.showShort(this, "请检查您的网络设置！");
        }
    }

    private void showRetryHint() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(FirstSetPwdDialogActivity.this, "操作失败，请稍后重试！");
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued toasts and finish calls posted by responses that arrive after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
