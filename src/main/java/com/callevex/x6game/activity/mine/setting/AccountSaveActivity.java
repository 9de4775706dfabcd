/*
 * Shows the account-security screen: the bound phone number, masked, plus rows that open the
 * phone-binding and password-change screens. initData reads the stored "mobile" preference and
 * shows it masked if it passes isMobile; otherwise isBindMobile asks the server
 * "Account/isbindmobile" using the stored username and shows the number it returns. onCreate
 * registers a local receiver for "android.intent.action.account.save" that reruns initData;
 * BindMobileActivity sends that broadcast after a successful bind, so this screen refreshes.
 * onDestroy unregisters the receiver.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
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
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户安全
 */
public class AccountSaveActivity extends BaseActivity {

    private TopBarView mTopBarView;
    private LinearLayout mMobileLinear;
    private LinearLayout mSecretLinear;
    private LinearLayout mStatusLinear;
    private TextView mMobile;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mItemViewListClickReceiver;
    private PlayUtil mPlayUtil;
    /**
     * Stored preference value, passed to BindMobileActivity as the "mobile" extra. isBindMobile
     * parses into a local of the same name, so a server lookup updates only the TextView, not this
     * field.
     */
    private String mobile;//手机号码
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity. Network
     * callbacks post their view updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Error text from the latest isBindMobile response. Each onNext resets it to null, and a
     * non-empty value shows a toast instead of the number.
     */
    private String msg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_save;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册信息广播
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the Intent that BindMobileActivity sends after a bind, or
        // the refresh never arrives.
        intentFilter.addAction("android.intent.action.account.save");
        mItemViewListClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the "mobile" preference, which BindMobileActivity has just overwritten,
                // so the masked number shows the new binding.
                initData();
            }
        };
        //注册广播
        broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager is a process-wide instance, so the receiver, and through it this
        // activity, stays referenced until it is unregistered here.
        broadcastManager.unregisterReceiver(mItemViewListClickReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mTopBarView = (TopBarView) findViewById(R.id.account_save_top_bar);
        mMobileLinear = (LinearLayout) findViewById(R.id.account_save_mobile_linear);
        mSecretLinear = (LinearLayout) findViewById(R.id.account_save_secret_linear);
        mStatusLinear = (LinearLayout) findViewById(R.id.account_save_status_linear);
        mMobile = (TextView) findViewById(R.id.mobile);
    }

    @Override
    protected void initData() {
        mPlayUtil = PlayUtil.getInstance(this);
        // The default is "" when nothing is stored. An empty value fails the isNotEmpty check and
        // goes to the server branch.
        mobile = (String) SPUtils.get(this, "mobile", "");
        // A stored value that passes isMobile is shown masked; otherwise the server is asked.
        if (mPlayUtil.isMobile(mobile) && EmptyUtils.isNotEmpty(mobile)) {
            // Indices 3 to 6 are replaced with '*'; for example, "13812345678" becomes
            // "138****5678" and "1234567" becomes "123****". A value of six characters or fewer
            // leaves the TextView unchanged.
            if (!TextUtils.isEmpty(mobile) && mobile.length() > 6) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mobile.length(); i++) {
                    char c = mobile.charAt(i);
                    if (i >= 3 && i <= 6) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                mMobile.setText(sb.toString());
            }
        } else {//从服务器获取绑定信息
            // Runs when the local value is missing or fails isMobile, so the server decides what
            // is shown.
            isBindMobile(this);
        }
    }

    @Override
    protected void initEvent() {
        mTopBarView.setReturnViewListener(new View.OnClickListener() {//左边返回键
            @Override
            public void onClick(View v) {
                AccountSaveActivity.this.finish();
            }
        });
        mMobileLinear.setOnClickListener(new View.OnClickListener() {//手机绑定
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("mobile", mobile);
                skipActivity(BindMobileActivity.class, bundle);
            }
        });

        mSecretLinear.setOnClickListener(new View.OnClickListener() {//修改密码
            @Override
            public void onClick(View v) {
                skipActivity(Change0nePwdActivity.class);
            }
        });

        mStatusLinear.setOnClickListener(new View.OnClickListener() {//账号状态
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * 判断是否绑定手机号码
     *
     * @param context
     */
    private void isBindMobile(final Context context) {
        // With no network the request is skipped and only a toast appears.
        if (NetworkUtil.isNetworkAvailable(context)) {
            final Map<String, String> maps = new HashMap<>();
            // The username defaults to "" if none is stored, and it is still sent.
            String username = (String) SPUtils.get(context, "username", "");
            maps.put("username", username);

            HttpRequestClient.getInstance(context).createBaseApi().post("Account/isbindmobile", maps, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showLong(context, e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Clears any earlier error so that it cannot suppress the number from this
                    // response.
                    msg = null;
                    String result = "";
                    try {
                        // If reading the body fails, result stays "", the JSONObject constructor
                        // throws, and bindmobile, mobile and msg all stay null.
                        result = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String status;
                    JSONObject jb = null;
                    String bindmobile = null;
                    String mobile = null;
                    try {
                        jb = new JSONObject(result);
                        status = jb.getString("status");
                        // Only the exact string "true" counts as success. Otherwise the "error"
                        // key is read, and if that key is missing the JSONException leaves msg
                        // null.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject data = jb.getJSONObject("data");
                            // Each optional field is read only when present, so a missing key
                            // leaves its local null.
                            if (GameUtils.hasValue(data, "bindmobile"))
                                bindmobile = data.getString("bindmobile");

                            if (GameUtils.hasValue(data, "mobile"))
                                mobile = data.getString("mobile");
                        } else {
                            String error = jb.getString("error");
                            msg = error;//显示错误信息
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Final copies are needed because the anonymous Runnable can only capture
                    // final locals.
                    final String finalBindmobile = bindmobile;
                    final String finalMobile = mobile;
                    // View updates go through mHandler so they run on the Handler's thread rather
                    // than the subscriber's callback thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isEmpty(msg)) {
                                // bindmobile must be the string "true". Any other value, including
                                // null, clears the number. A true binding with a number of six
                                // characters or fewer leaves the old text in place.
                                if ("true".equals(finalBindmobile)) {//显示服务器上一传递来的手机号码、
                                    if (!TextUtils.isEmpty(finalMobile) && finalMobile.length() > 6) {
                                        StringBuilder sb = new StringBuilder();
                                        for (int i = 0; i < finalMobile.length(); i++) {
                                            char c = finalMobile.charAt(i);
                                            if (i >= 3 && i <= 6) {
                                                sb.append('*');
                                            } else {
                                                sb.append(c);
                                            }
                                        }
                                        mMobile.setText(sb.toString());
                                    }
                                } else {
                                    mMobile.setText("");
                                }
                            } else {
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


}
