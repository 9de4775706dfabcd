/*
 * Hosts a login dialog whose four login and register views are handed to a shared
 * ViewStackManager, and which listens for local broadcasts that start WeChat or QQ sign-in.
 * onCreate runs setupUI, which registers the views, pushes them and creates the Tencent client,
 * and then receiveBroad, whose receivers depend on that client. QQ results come back through
 * onActivityResult into LogInListener, which stores the openid and token on the Tencent instance.
 * Back press and onDestroy both clear the view stack, and onDestroy also unregisters both
 * receivers.
 */
package com.callevex.x6game.alertdialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.callevex.x6game.R;
import com.callevex.x6game.activity.PlayBaseActivity;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatLoginActivity extends PlayBaseActivity {

	private Tencent mTencent;
	private LogInListener mListener;
	private QQToken mQQToken;
	private String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Static, so it is shared by every instance and replaced on each WXLogin call.
	 */
	private static IWXAPI WXapi;
	/**
	 * Reset to false in setupUI and set to true only in callBackFinish, just before finishing.
	 */
	private boolean callBacked;

	private MobileRegisterView mMobileRegisterView;
	private MobileLoginView mMobileLoginView;
	private UserLoginView mUserLoginView;
	private UserRegisterView mUserRegisterView;
	private ViewStackManager viewStackManager;
	private BroadcastReceiver mReceiver;
	private BroadcastReceiver mReceiver2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_login);

		setupUI();
		receiveBroad();
	}

	private void receiveBroad() {
		/** 微信登陆广播接收器 */
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter mIntentFilter = new IntentFilter();
		// Senders must broadcast this exact action through LocalBroadcastManager, since only
		// in-process local broadcasts reach these receivers.
		mIntentFilter.addAction("android.intent.action.weixing");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				WXLogin();
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver, mIntentFilter);

		/** QQ登陆广播接收器 */
		IntentFilter mIntenQQFilter = new IntentFilter();
		mIntenQQFilter.addAction("android.intent.action.qq");
		mReceiver2 = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// mTencent is non-null here because setupUI runs before receiveBroad; when there
				// is no valid session the receiver does nothing.
				if (mTencent.isSessionValid()) {
					Toast.makeText(FloatLoginActivity.this, "你已登录QQ,无需再登录!",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		mLocalBroadcastManager.registerReceiver(mReceiver2, mIntenQQFilter);

		/** 新浪登陆广播过滤器（未注册接收器） */
		IntentFilter mIntenSinaFilter = new IntentFilter();
		mIntenSinaFilter.addAction("android.intent.action.xinglang");

	}

	private void setupUI() {
		callBacked = false;

		viewStackManager = ViewStackManager.getInstance(this);
		mUserLoginView = (UserLoginView) findViewById(R.id.userLoginView);
		mMobileLoginView = (MobileLoginView) findViewById(R.id.mobileLoginView);
		mMobileRegisterView = (MobileRegisterView) findViewById(R.id.mobileRegisterView);
		mUserRegisterView = (UserRegisterView) findViewById(R.id.userRegisterView);

		// Each view is registered as a backup before switchUI pushes the same views in the same
		// order, leaving the mobile login view added last.
		viewStackManager.addBackupView(mUserRegisterView);
		viewStackManager.addBackupView(mMobileRegisterView);
		viewStackManager.addBackupView(mUserLoginView);
		viewStackManager.addBackupView(mMobileLoginView);
		switchUI();

		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mListener = new LogInListener();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the QQ SDK, which reports it to mListener through onComplete,
		// onError or onCancel.
		Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
	}

	/**
	 * Public, so it can run again later; the mobile login view switches first, then all four views
	 * are pushed.
	 */
	public void switchUI() {
		mMobileLoginView.switchUI();
		viewStackManager.addView(mUserRegisterView);
		viewStackManager.addView(mMobileRegisterView);
		viewStackManager.addView(mUserLoginView);
		viewStackManager.addView(mMobileLoginView);
	}

	private class LogInListener implements IUiListener {
		@Override
		public void onComplete(Object o) {
			Toast.makeText(FloatLoginActivity.this, "授权成功!", Toast.LENGTH_LONG)
					.show();
			// Assumes the QQ SDK delivers a JSONObject; any other type throws ClassCastException.
			JSONObject jsonObject = (JSONObject) o;
			initOpenidAndToken(jsonObject);

			getUserInfo();

		}

		@Override
		public void onError(UiError uiError) {
			Toast.makeText(FloatLoginActivity.this, "授权出错!", Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(FloatLoginActivity.this, "授权取消!", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// All three keys are read before anything is set, so a missing key throws
			// JSONException and leaves the Tencent session unchanged.
			String openid = jsonObject.getString("openid");
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			mTencent.setAccessToken(token, expires);
			mTencent.setOpenId(openid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getUserInfo() {
		// Only caches the token built from the openid and access token set above; no request is
		// made here.
		mQQToken = mTencent.getQQToken();

	}
	private void WXLogin() {

		WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true); // 填上我们申请得到的微信AppId
		WXapi.registerApp(WX_APP_ID); // 将应用的appId注册到微信
		// When WeChat is not installed, a toast is shown instead of sending the auth request.
		if (WXapi != null && WXapi.isWXAppInstalled()) {

			final SendAuth.Req req = new SendAuth.Req();

			req.scope = "snsapi_userinfo";
			// The WeChat SDK returns this state value with its auth response.
			req.state = "wechat_sdk_demo";

			WXapi.sendReq(req);

		} else {
			Toast.makeText(FloatLoginActivity.this, "用户未安装微信",
					Toast.LENGTH_SHORT).show();
		}

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, which finishes the activity, so the shared stack
		// is emptied before it is reused.
		viewStackManager.hiddenAllView();
		viewStackManager.clear();
	}

	public UserLoginView getUserLoginView() {
		return mUserLoginView;
	}

	public MobileLoginView getMobileLoginView() {
		return mMobileLoginView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver2);
		// Clears the stack again so it holds none of this activity's views after destroy.
		viewStackManager.clear();
	}

	public void callBackFinish() {
		callBacked = true;
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resources turn off the exit transition.
		overridePendingTransition(0, 0);
	}

	public static void start(Context context) {
		Intent starter = new Intent(context, FloatLoginActivity.class);
		// The flag disables the opening animation; the pending-transition override applies only
		// when the caller is an Activity.
		starter.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(0, 0);
		}
		context.startActivity(starter);
	}
}
