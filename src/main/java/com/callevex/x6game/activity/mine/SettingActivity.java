/*
 * Settings screen for the signed-in user: it shows the avatar and the cache size, keeps five
 * on/off preferences in SPUtils, checks the server for a newer app version, opens sub-screens and
 * logs the user out. initView finds the views, and initData fills them (cache size, avatar, saved
 * toggles) and starts the update request. initEvent routes toggle changes to onCheckedChanged and
 * row clicks to onClick. The fields version and packageurl are filled by the update response and
 * later passed to the update screen. A static avatar view lets HeadReceiver refresh the picture,
 * and onDestroy releases it together with any pending UI work.
 */
package com.callevex.x6game.activity.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.DataCleanManager;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.mine.setting.AccountSaveActivity;
import com.callevex.x6game.activity.mine.setting.FeedBackActivity;
import com.callevex.x6game.activity.mine.setting.MyDocActivity;
import com.callevex.x6game.activity.mine.setting.StorePathActivity;
import com.callevex.x6game.activity.mine.setting.UpdateActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.UserInfoHelper;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    private TopBarView mSetTopBar;
    private LinearLayout mMyDocLinear, mAcountSaveLinear, mStorePathLinear,mSetOutLinear;
    private LinearLayout mSetUpdateLinear, mSeedBackLinear, mSetCleanCacheLinear;
    /**
     * Static so the static HeadReceiver can reach it. It holds the view of whichever instance last
     * ran initView, until that instance is destroyed.
     */
    private static CircleImageView mSetHeadIcon;
    private TextView mSetCleanCache, mSetUpdateNew;
    //开关按钮
    private ToggleButton mAutoWifiBtn, mAutoWifiUpdateBtn, mInfoPromptBtn, mDownPromptBtn, mInstallPromptBtn;
    /**
     * version and packageurl come from the Server/getUpdate response and stay null until it
     * succeeds. msg holds that request's error text from the server, agent is read from the logout
     * response, and currentVersion is the local version name with its dots removed.
     */
    private String headImgUrl, currentVersion, version, packageurl, msg, agent;
    /**
     * Created while the activity is constructed, so it posts to the main thread. getUpdateUrl uses
     * it to apply the update result to views, and onDestroy drops anything still queued.
     */
    private Handler mHandler = new Handler();

    private Tencent mTencent;
    private PlayUtil mPlayUtil;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initData() {
        // The avatar URL comes from the starting Intent and is handed to GlideUtils together with
        // the default_avater resource.
        headImgUrl = getIntent().getStringExtra("headImgUrl");
        String currentCacheSize = null;
        try {
            // If measuring throws, currentCacheSize stays null, and setText(null) then leaves the
            // label empty.
            currentCacheSize = DataCleanManager.getTotalCacheSize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses views found in initView, so those fields must already be assigned when initData
        // runs.
        mSetCleanCache.setText(currentCacheSize);
        mPlayUtil = PlayUtil.getInstance(this);
        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), headImgUrl, mSetHeadIcon, 0, R.mipmap.default_avater);
        //获取当前版本号
        currentVersion = String.valueOf(mPlayUtil.getVerName(this)).replace(".", "");
        // The result arrives later through the subscriber, so version and packageurl are not yet
        // set when initData returns.
        getUpdateUrl();
        //First参数，填写在开放平台申请的APP_ID，可在"我的应用"中获取。
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        initCheck();
    }

    @Override
    protected void initView() {
        mSetTopBar = (TopBarView) findViewById(R.id.set_top_bar);
        mMyDocLinear = (LinearLayout) findViewById(R.id.my_doc_linear);
        mAcountSaveLinear = (LinearLayout) findViewById(R.id.account_save_linear);
        mAutoWifiBtn = (ToggleButton) findViewById(R.id.auto_wifi_btn);
        mAutoWifiUpdateBtn = (ToggleButton) findViewById(R.id.auto_wifi_update_btn);
        mInfoPromptBtn = (ToggleButton) findViewById(R.id.info_prompt_btn);
        mDownPromptBtn = (ToggleButton) findViewById(R.id.down_prompt_btn);
        mInstallPromptBtn = (ToggleButton) findViewById(R.id.install_prompt_btn);
        mSetUpdateLinear = (LinearLayout) findViewById(R.id.set_update_linear);
        mStorePathLinear = (LinearLayout) findViewById(R.id.set_store_path_linear);
        mSeedBackLinear = (LinearLayout) findViewById(R.id.set_feed_back_linear);
        mSetHeadIcon = (CircleImageView) findViewById(R.id.set_head_icon);
        mSetOutLinear = (LinearLayout) findViewById(R.id.set_out_linear);
        mSetCleanCacheLinear = (LinearLayout) findViewById(R.id.set_clean_cache_linear);
        mSetCleanCache = (TextView) findViewById(R.id.set_clean_cache);
        mSetUpdateNew = (TextView) findViewById(R.id.set_update_new);

    }

    /**
     * 初始化设置的数据
     */
    private void initCheck() {
        // Each toggle mirrors one stored flag, read under the same key that onCheckedChanged
        // writes. Every flag defaults to false except InstallPrompt, which defaults to true, so on
        // a fresh install only the install-prompt switch starts on.
        boolean isWifiDown = (boolean) SPUtils.get(PlayGameApplication.getContext(), "isWifiDown", false);
        if (isWifiDown) {
            mAutoWifiBtn.setChecked(true);
        } else {
            mAutoWifiBtn.setChecked(false);
        }
        boolean isWifiUpdate = (boolean) SPUtils.get(getApplicationContext(), "isWifiUpdate", false);
        if (isWifiUpdate) {
            mAutoWifiUpdateBtn.setChecked(true);
        } else {
            mAutoWifiUpdateBtn.setChecked(false);
        }
        boolean isInfoPrompt = (boolean) SPUtils.get(getApplicationContext(), "isInfoPrompt", false);
        if (isInfoPrompt) {
            mInfoPromptBtn.setChecked(true);
        } else {
            mInfoPromptBtn.setChecked(false);
        }
        boolean DownPrompt = (boolean) SPUtils.get(getApplicationContext(), "DownPrompt", false);
        if (DownPrompt) {
            mDownPromptBtn.setChecked(true);
        } else {
            mDownPromptBtn.setChecked(false);
        }
        boolean InstallPrompt = (boolean) SPUtils.get(getApplicationContext(), "InstallPrompt", true);
        if (InstallPrompt) {
            mInstallPromptBtn.setChecked(true);
        } else {
            mInstallPromptBtn.setChecked(false);
        }
    }

    @Override
    protected void initEvent() {
        mSetTopBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The activity itself handles all five toggles and all seven clickable rows, telling them
        // apart by view id.
        mAutoWifiBtn.setOnCheckedChangeListener(this);
        mAutoWifiUpdateBtn.setOnCheckedChangeListener(this);
        mInfoPromptBtn.setOnCheckedChangeListener(this);
        mDownPromptBtn.setOnCheckedChangeListener(this);
        mInstallPromptBtn.setOnCheckedChangeListener(this);
        mMyDocLinear.setOnClickListener(this);
        mAcountSaveLinear.setOnClickListener(this);
        mStorePathLinear.setOnClickListener(this);
        mSeedBackLinear.setOnClickListener(this);
        mSetUpdateLinear.setOnClickListener(this);
        mSetOutLinear.setOnClickListener(this);
        mSetCleanCacheLinear.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_update_linear:
                // version and packageurl are still null here if the update response has not
                // arrived, failed, or lacked those fields.
                Bundle bundle = new Bundle();
                bundle.putString("version", version);
                bundle.putString("packageurl", packageurl);
                skipActivity(UpdateActivity.class, bundle);
                break;
            case R.id.account_save_linear:
                skipActivity(AccountSaveActivity.class);
                break;
            case R.id.my_doc_linear:
                skipActivity(MyDocActivity.class);
                break;
            case R.id.set_clean_cache_linear:
                // After confirmation the cache is cleared and "0M" is written straight into the
                // label, without measuring the size again.
                AlertDialog.showtitledUneditableDialog(this, "确定清空缓存?", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(int result, String content) {
                        DataCleanManager.clearAllCache(SettingActivity.this);
                        mSetCleanCache.setText("0M");
                    }
                }, "确定", "取消");
                break;
            case R.id.set_feed_back_linear:
                skipActivity(FeedBackActivity.class);
                break;
            case R.id.set_out_linear://退出登录
                logout(this);
                break;
            case R.id.set_store_path_linear:
                skipActivity(StorePathActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle updates its own label and its stored flag. For example, switching
        // install_prompt_btn off sets its text to 已关闭 and stores InstallPrompt=false, which
        // initCheck restores the next time the screen opens.
        int i = buttonView.getId();
        if (i == R.id.auto_wifi_btn) {
            if (isChecked) {
                mAutoWifiBtn.setText("已开启");
                SPUtils.put(getApplicationContext(), "isWifiDown", true);
            } else {
                mAutoWifiBtn.setText("已关闭");
                SPUtils.put(getApplicationContext(), "isWifiDown", false);
            }
        } else if (i == R.id.auto_wifi_update_btn) {
            if (isChecked) {
                mAutoWifiUpdateBtn.setText("已开启");
                SPUtils.put(getApplicationContext(), "isWifiUpdate", true);
            } else {
                mAutoWifiUpdateBtn.setText("已关闭");
                SPUtils.put(getApplicationContext(), "isWifiUpdate", false);
            }
        } else if (i == R.id.info_prompt_btn) {
            if (isChecked) {
                mInfoPromptBtn.setText("已开启");
                SPUtils.put(getApplicationContext(), "isInfoPrompt", true);
            } else {
                mInfoPromptBtn.setText("已关闭");
                SPUtils.put(getApplicationContext(), "isInfoPrompt", false);
            }
        } else if (i == R.id.down_prompt_btn) {
            if (isChecked) {
                mDownPromptBtn.setText("已开启");
                SPUtils.put(getApplicationContext(), "DownPrompt", true);
            } else {
                mDownPromptBtn.setText("已关闭");
                SPUtils.put(getApplicationContext(), "DownPrompt", false);
            }
        } else if (i == R.id.install_prompt_btn) {
            if (isChecked) {
                mInstallPromptBtn.setText("已开启");
                SPUtils.put(getApplicationContext(), "InstallPrompt", true);
            } else {
                mInstallPromptBtn.setText("已关闭");
                SPUtils.put(getApplicationContext(), "InstallPrompt", false);
            }
        }
    }

    /**
     * Clears the local session first, whatever the network state: the stored user keys, the QQ
     * session when mTencent exists, and the saved Weibo token. Only with a connection does it call
     * Account/logout; both response paths then show a toast, post a LOGOUT event on the default
     * EventBus and close the screen. Offline it only shows a toast, so the local data is gone but
     * no LOGOUT event is posted and the screen stays open.
     */
    private void logout(final Context context) {
        SPUtils.remove(context, "userid");
        SPUtils.remove(context, "headName");
        SPUtils.remove(context, "headPath");
        SPUtils.remove(context, "homeFileName");
        SPUtils.remove(context, "headImgUrl");
        SPUtils.remove(context, "username");
        SPUtils.remove(context, "mobile");
        SPUtils.remove(context, "ResponseCode");
        if (EmptyUtils.isNotEmpty(mTencent)) {
            mTencent.logout(context);
        }
        AccessTokenKeeper.clear(getApplicationContext());
        if (NetworkUtil.isNetworkAvailable(context)) {
            // The request has no parameters. onError still shows the toast, posts LOGOUT and
            // closes the screen, since the local session is already gone.
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/logout", null, new BaseSubscriber<ResponseBody>(context) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(context, "您已经退出账号!");
                    BaseEventMsg msg = new BaseEventMsg();
                    msg.setMsgType(EventMsgType.LOGOUT);
                    EventBus.getDefault().post(msg);
                    finish();
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // agent is picked up only when status is "true". Read or JSON failures are
                    // printed, and the logout still completes below.
                    GameDialog.deleteProgressDialog();
                    try {
                        try {
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObj = object.getJSONObject("data");
                                if (GameUtils.hasValue(dataObj, "agent")) {
                                    agent = dataObj.getString("agent");
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(context, "您已经退出账号!");
                    BaseEventMsg msg = new BaseEventMsg();
                    msg.setMsgType(EventMsgType.LOGOUT);
                    EventBus.getDefault().post(msg);
                    finish();
                }
            });
        } else {
            ToastUtil.showLong(context, "您的网络未连接，请连接网络!");
        }

    }

    /**
     * 获取更新的地址
     */
    private void getUpdateUrl() {
        //如果网络可用就使用网络
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("version",version);
            HttpRequestClient.getInstance(this).createBaseApi().post("Server/getUpdate",maps,new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                }
                @Override
                public void onNext(ResponseBody responseBody) {
                    // Reset on every response so that an earlier error text is not shown again.
                    msg = null;
                    String data = null;
                    try {
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A body that cannot be read ends the callback before anything is
                            // posted to the UI.
                            return;
                        }
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            JSONObject dataObject = object.getJSONObject("data");
                            if (GameUtils.hasValue(dataObject, "version")) {
                                version = dataObject.getString("version");
                            }
                            if (GameUtils.hasValue(dataObject, "packageurl")) {
                                packageurl = dataObject.getString("packageurl");
                            }
                        }else {
                            // A status other than "true" stores the server's error text, which the
                            // Runnable shows instead of comparing versions. If error is absent,
                            // getString throws, the JSONException is printed and msg stays null.
                            String error = object.getString("error");
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // View changes go through mHandler so they run on the main thread; onDestroy
                    // removes this Runnable if it is still queued.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(SettingActivity.this, msg);
                            } else if (EmptyUtils.isNotEmpty(version)) {
                                // Example: a server version of "1.3.0" becomes "130". Against a
                                // local "120" the strings differ and 130 > 120, so the new-version
                                // marker is shown; equal strings or a lower server number hide it.
                                // The row is enabled in every branch.
                                String number = version.replace(".", "");
                                if (currentVersion.equals(number)) {
                                    mSetUpdateLinear.setEnabled(true);
                                    mSetUpdateNew.setVisibility(View.GONE);
                                } else {
                                    if (Integer.valueOf(number) > Integer.valueOf(currentVersion)) {//如果服务器版本号大于本地版本号
                                        mSetUpdateNew.setVisibility(View.VISIBLE);
                                        mSetUpdateLinear.setEnabled(true);
                                    } else {
                                        mSetUpdateLinear.setEnabled(true);
                                        mSetUpdateNew.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }else {
            ToastUtil.showLong(SettingActivity.this, "您的网络未连接，请连接网络!");
        }
    }

    /**
     * Reloads the avatar from the locally saved file whose name UserInfoHelper reports. The bitmap
     * is set on the static mSetHeadIcon only when a settings screen currently holds one; otherwise
     * the broadcast loads the bitmap and drops it.
     */
    public static class HeadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String fileName = UserInfoHelper.getHeadName(PlayGameApplication.getContext());
            //拿到本地保存到手机中的头像
            Bitmap bitmapFromFile = PlayUtil.getInstance(PlayGameApplication.getContext()).getBitmapFromFile(fileName);
            if (mSetHeadIcon != null) {
                mSetHeadIcon.setImageBitmap(bitmapFromFile);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared view only if it still belongs to this instance, so a newer settings
        // screen keeps its reference.
        if (mSetHeadIcon == findViewById(R.id.set_head_icon)) {
            mSetHeadIcon = null;
        }
        super.onDestroy();
        // Drops any queued update Runnable so it does not touch this destroyed screen's views.
        mHandler.removeCallbacksAndMessages(null);
    }
}
