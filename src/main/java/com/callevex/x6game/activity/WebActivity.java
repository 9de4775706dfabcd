/*
 * Runs a web game page inside a WebView and surrounds it with a full-screen side panel of
 * fragments (account, gifts, feedback, menu) and a share popup for WeChat, QQ, QQ Zone and Weibo.
 * onCreate reads the "url" and "appid" extras, starts the game-detail request, copies the stored
 * session cookie into the WebView cookie store, loads the page, and moves the WebView into
 * frameLayout once loading reaches 100. Menu callbacks from the base class, the fragments and
 * EventBus switch between the page (frameLayout) and the panel (mRigthLinear), and replace
 * whatever fragment sits in frag_layout. Server replies fill the shared fields msg and user in
 * onNext, then a Runnable posted to mHandler reads them to show a toast or save "userid" through
 * SPUtils. clearWebViewCache is guarded by isWebViewCleared so it does its work once, whether it
 * is first reached from the back key or from onDestroy, and it ends by destroying the WebView.
 */
package com.callevex.x6game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.callevex.playgame.dialog.AccountDialog;
import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.manager.HttpCookieManager;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.selectpopup.SelectSharedPopupWindow;
import com.callevex.x6game.MainActivity;
import com.callevex.x6game.R;
import com.callevex.x6game.WBShareActivity;
import com.callevex.x6game.activity.account.sdk.LoginDialogActivity;
import com.callevex.x6game.activity.game.ChoiceDetailActivity;
import com.callevex.x6game.activity.game.MoreGameActivity;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.activity.type.H5GameActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.fragment.FloatAboveFragment;
import com.callevex.x6game.fragment.FloatAcountFragment;
import com.callevex.x6game.fragment.FloatClickPreFragment;
import com.callevex.x6game.fragment.FloatFeedFragment;
import com.callevex.x6game.fragment.FloatFragment;
import com.callevex.x6game.fragment.FloatPresentFragment;
import com.callevex.x6game.util.AppManager;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for several fragments, for the WeChat API event callbacks and for the share
 * popup's dismiss callback, so each of those sources calls straight back into this activity.
 */
public class WebActivity extends BaseWebActivity implements View.OnClickListener,
        FloatAcountFragment.OnBackListener, IWXAPIEventHandler, SelectSharedPopupWindow.OnDismissListener,
        FloatAboveFragment.OnFloatAboveListener, FloatFeedFragment.OnBackListener,
        FloatClickPreFragment.OnClickPlayListener {

    /**
     * Built in code rather than inflated, and put into frameLayout only when page progress first
     * reaches 100.
     */
    private WebView webview;
    private FrameLayout frameLayout;
    private long exitTime = 0;
    private ImageView imageview;
    /**
     * Kept so the anonymous WebChromeClient can set the title and progress on this activity.
     */
    final Activity activity = this;
    /**
     * Reused by every fragment switch; each switch begins a new transaction and commits it at
     * once.
     */
    private FragmentTransaction transaction;
    private SelectSharedPopupWindow menuWindow;
    private LinearLayout mDrawLayout;
    private FrameLayout mFragLayout;
    private LinearLayout mRigthLinear;
    private FloatAcountFragment mAcountFrag;
    private FloatFeedFragment mFeedFrag;
    private FloatFragment mFloatFrag;
    private FloatPresentFragment mPresentFrament;
    private FloatClickPreFragment mFloatClickPreFragment;
    private ImageView mDeleteIcon;
    private ImageView mRefreshIcon;
    /**
     * True while the share popup may be opened; onSharedItem sets it false on show, and an item
     * click or onDismiss sets it back to true.
     */
    private boolean isMenuWindow = true;
    private IWXAPI wxApi;
    /**
     * Page address from the "url" extra; it is loaded in onCreate and is also the URL the session
     * cookie is set for.
     */
    private String mUrl;
    /**
     * Game id from the "appid" extra, sent to the detail API, passed to the panel fragments and
     * placed in the share URL.
     */
    private String mAppId;
    private PlayUtil mPlayUtil;
    private Tencent mTencent;
    private QqIUiListener shareIUiListener;
    /**
     * mGameContent, mGameName, mGameIcon and mGameImg stay null until getDetailData gets a "true"
     * reply, so a share made before then carries nulls.
     */
    private String mGameContent;
    private String mGameName;
    private String mGameIcon;
    /**
     * Filled asynchronously by Glide after the icon URL arrives; used only as the WeChat share
     * thumbnail.
     */
    private Bitmap mGameImg;
    private User user;
    /**
     * Shared between a reply's onNext and the Runnable it posts; each reply resets it to null
     * first, so a non-empty value means an error or notice from that reply.
     */
    private String msg;
    private AccountDialog dialog;
    private HttpCookieManager cookieManager;
    /**
     * Read once in initData; an empty value starts the login screen and makes the back key fetch
     * the user id before leaving.
     */
    private String mUserId;
    /**
     * Set to true only after a successful account switch in login; from then on, the back key with
     * no page history opens MainActivity instead of finishing.
     */
    private boolean isChangeAccount = false;
    /**
     * Created with the activity, so posted Runnables run on the thread that created this activity
     * and may touch views and toasts.
     */
    private Handler mHandler = new Handler();
    /**
     * True between onPause and onRestart; the audio focus listener re-requests focus only while it
     * is true.
     */
    private boolean isPause = false;
    private AudioManager mAudioManager;
    /**
     * Value of "onekey" from the last getUserData reply; it is never reset, so a reply without the
     * key keeps the earlier value.
     */
    private String Onekey = null;
    /**
     * Makes clearWebViewCache run its body once; the back-key path and onDestroy can both reach
     * it.
     */
    private boolean isWebViewCleared = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: initView needs the inflated layout, initData must set mUrl,
        // mAppId and cookieManager before setCookies, and setCookies needs webview to exist
        // because it passes it to setAcceptThirdPartyCookies.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.web_activity);
        initView();
        initData();
        initEvent();

        // Registering with AppManager lets other screens close this activity as a group, the same
        // way onTableItem closes the game screens.
        AppManager.getInstance().addActivity(this);

        imageview = (ImageView) findViewById(R.id.image);
        webview = new WebView(this);
        // On API 11 and above, the WebView's own layer is set to software rendering, which
        // overrides the window-level hardware flag for this view.
        if (Build.VERSION.SDK_INT >= 11) {
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        setCookies();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.loadUrl(mUrl);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setDomStorageEnabled(true);

        webview.setWebViewClient(new WebViewClient() {
            // Every link is loaded in this same WebView, and returning true stops the system from
            // offering it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                // Requests whose URL contains this fixed host string return null, meaning the
                // WebView fetches them itself; any other URL goes to the default handling.
                if (url.contains("203.0.113.37")) {
                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                activity.setTitle("Loading...");
                // Activity.setProgress expects 0 to 10000, so the 0 to 100 WebView value is scaled
                // by 100; for example, progress 45 becomes 4500.
                activity.setProgress(progress * 100);

                // removeAllViews comes before addView because later loads (onRestart reloads,
                // links) reach 100 again, and adding a view that already has a parent would throw
                // IllegalStateException.
                if (progress == 100) {
                    imageview.setVisibility(View.GONE);
                    frameLayout.removeAllViews();
                    frameLayout.addView(webview);
                }
            }
        });
        //注册事件
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isPause = false;
        webview.reload();
    }

    @Override
    protected void onPause() {
        // Audio focus is requested while leaving, and isPause is set so that a later permanent
        // loss of focus is re-requested by audioFocusChangeListener.
        requestAudioFocus();
        isPause = true;
        super.onPause();
    }

    private void requestAudioFocus() {
        // Asks for transient focus on the music stream; the result is only logged, and a refused
        // request has no further effect.
        int ret = mAudioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //获得焦点
            Log.e("WebActivity", "audio focus been granted");
        }
    }

    private void initView() {
        // Must run after setContentView, since every lookup here reads the inflated web_activity
        // layout.
        mDrawLayout = (LinearLayout) findViewById(R.id.drawer_layout);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        mDeleteIcon = (ImageView) findViewById(R.id.delete_icon);
        mRefreshIcon = (ImageView) findViewById(R.id.refresh_icon);
        mRigthLinear = (LinearLayout) findViewById(R.id.rigth_linear);
        mFragLayout = (FrameLayout) findViewById(R.id.frag_layout);
        setRightDrawFullScreen();
    }

    /**
     * 设置右侧弹出菜单尺寸
     */
    private void setRightDrawFullScreen() {
        // 获取屏幕尺寸，给RightFullLayout设置宽高，高度等于屏幕高，宽度等于屏幕宽度
        DisplayMetrics metric = new DisplayMetrics();
        // Width and height come from the default display in pixels; for example, a 1080 by 1920
        // screen gives the panel exactly 1080 by 1920.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int windowsWight = metric.widthPixels; // 屏幕宽度
        int windowsHeight = metric.heightPixels; // 屏幕高度
        View rightMenu = (View) findViewById(R.id.rigth_linear);
        ViewGroup.LayoutParams rightParams = rightMenu.getLayoutParams();
        rightParams.height = windowsHeight;
        rightParams.width = windowsWight;
        rightMenu.setLayoutParams(rightParams);
    }

    /**
     * Reads the launch extras, then creates the sharing clients, cookie helper and audio manager
     * that the rest of the activity relies on.
     */
    private void initData() {
        //获取游戏id
        Intent intent = getIntent();
        if (EmptyUtils.isNotEmpty(intent)) {
            mUrl = intent.getStringExtra("url");
            mAppId = intent.getStringExtra("appid");
            Log.v("url", mUrl);
        }

        //分享对象
        mPlayUtil = PlayUtil.getInstance(this);
        // The same id is used to create and register the WeChat API; handleIntent passes any
        // WeChat data in the launch intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);

        // One Tencent instance serves both QQ and QQ Zone sharing, and shareIUiListener receives
        // their results, also through onActivityResult.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        shareIUiListener = new QqIUiListener();
        cookieManager = new HttpCookieManager(this);
        // Called after mAppId is read because the request body carries it.
        getDetailData();

        // 注册微博分享
        final WbShareHandler shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // The default "" means no stored login; in that case the login screen is started, from a
        // new thread.
        mUserId = (String) SPUtils.get(this, "userid", "");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if (EmptyUtils.isEmpty(mUserId)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initAlertDialog();
                }
            }).start();
        }

    }

    private void initAlertDialog() {
        //登录
        Intent intent = new Intent(this, LoginDialogActivity.class);
        startActivity(intent);
    }

    /**
     * 获得游戏简介
     */
    private void getDetailData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("appid", mAppId);
            maps.put("type", "1");
            HttpRequestClient.getInstance(this).createBaseApi().post("Detail/index", maps, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.showLong(PlayGameApplication.getContext(), "获得游戏名和简介出错!");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // The inner catch handles failure while reading the body and the outer
                        // catch handles malformed JSON; both only print the trace, so the game
                        // fields keep their old values.
                        try {
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObj = object.getJSONObject("data");
                                if (GameUtils.hasValue(dataObj, "name")) {
                                    mGameName = dataObj.getString("name");
                                }

                                if (GameUtils.hasValue(dataObj, "desc")) {
                                    mGameContent = dataObj.getString("desc");
                                }

                                if (GameUtils.hasValue(dataObj, "icon")) {
                                    mGameIcon = dataObj.getString("icon");
                                    // The icon URL is also decoded to a Bitmap so WeChat sharing
                                    // has an image; mGameImg is set only when Glide delivers it.
                                    Glide.with(WebActivity.this).load(mGameIcon).asBitmap().into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            mGameImg = resource;
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //实现点击分享出来提示窗口时背景变暗
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole window while the share popup is open (0.5) and restores it on dismiss or
        // item click (1).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * QQ分享
     *
     * @param url
     * @param img
     * @param name
     */
    private void shareToQQ(String url, String img, String name) {
        // req_type 1 with title, summary, targetUrl and imageUrl; the title and summary come from
        // the detail fields, not from the name argument.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mGameName);
        params.putString("summary", mGameContent);
        params.putString("targetUrl", url);
        params.putString("imageUrl", img);
        params.putString("cflag", "");
        // The share call is posted to the Tencent SDK's main-thread handler rather than run on the
        // caller's thread.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(WebActivity.this, params, shareIUiListener);
            }
        });
    }

    /**
     * QQ空间
     *
     * @param url
     * @param img
     * @param name
     */
    private void shareToQZone(String url, String img, String name) {
        // Unlike shareToQQ, the title here is the name argument and the image goes in as a
        // one-item URL list.
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", name);
        params.putString("targetUrl", url);
        ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(img);
        params.putStringArrayList("imageUrl", imgUrlList);
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(WebActivity.this, params, shareIUiListener);
            }
        });
    }

    private void initEvent() {
        // Only the close and refresh icons are wired here; the menu items reach this activity
        // through the base class and fragment callbacks.
        mDeleteIcon.setOnClickListener(this);
        mRefreshIcon.setOnClickListener(this);
    }

    //拦截back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back has three outcomes, each consuming the key: step back in page history; after an
        // account switch, open MainActivity without finishing; otherwise fetch the user id if none
        // was stored, clear the WebView and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
            } else if (isChangeAccount) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            } else {
                if (EmptyUtils.isEmpty(mUserId)) {
                    // The request is asynchronous, so its reply may arrive after finish; it only
                    // posts to mHandler and writes preferences.
                    getUserIdData();
                }
                clearWebViewCache();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取用户数据
     */
    private void getUserIdData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            HttpRequestClient.getInstance(this).createBaseApi().post("Ucenter/getuser", null, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        String data = null;
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        JSONObject object = new JSONObject(data);
                        // "data" is read before "status", so a reply with no data object throws
                        // JSONException; the posted Runnable then sees msg null and uses whatever
                        // user already held.
                        JSONObject dataObj = object.getJSONObject("data");
                        String status = object.getString("status");
                        if (status.toString().equals("true")) {
                            user = new User();
                            if (GameUtils.hasValue(dataObj, "nickname")) {
                                String nickname = dataObj.getString("nickname");
                                user.setmNickName(nickname);
                            }
                            if (GameUtils.hasValue(dataObj, "sex")) {
                                String sex = dataObj.getString("sex");
                                user.setmSex(sex);
                            }
                            if (GameUtils.hasValue(dataObj, "email")) {
                                String email = dataObj.getString("email");
                                user.setmEmail(email);
                            }
                            if (GameUtils.hasValue(dataObj, "mobile")) {
                                String mobile = dataObj.getString("mobile");
                                user.setmMobile(mobile);
                            }
                            if (GameUtils.hasValue(dataObj, "birthday")) {
                                String birthday = dataObj.getString("birthday");
                                user.setmBirthday(birthday);
                            }
                            if (GameUtils.hasValue(dataObj, "intro")) {
                                String intro = dataObj.getString("intro");
                                user.setmIntro(intro);
                            }
                            if (GameUtils.hasValue(dataObj, "address")) {
                                String address = dataObj.getString("address");
                                user.setmAddress(address);
                            }
                            if (GameUtils.hasValue(dataObj, "username")) {
                                String username = dataObj.getString("username");
                                user.setmUsername(username);
                            }
                            if (GameUtils.hasValue(dataObj, "id")) {
                                String id = dataObj.getString("id");
                                user.setmId(id);
                            }
                            if (GameUtils.hasValue(dataObj, "head_img")) {
                                String head_img = dataObj.getString("head_img");
                                user.setmHeadImg(head_img);
                            }

                        } else {
                            msg = object.getString("error");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The result is handed to mHandler so the toast and the preference write
                    // happen on the activity's thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                            } else {
                                if (EmptyUtils.isNotEmpty(user)) {
                                    SPUtils.put(WebActivity.this, "userid", user.getmId());
                                }
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showLong(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
        }
    }

    /**
     * 将登录会话cookie同步到WebView
     */
    public void setCookies() {
        String strSub = null;
        List<Cookie> cookieList = cookieManager.getCookies();
        // A session value is taken only when exactly one cookie is stored; with zero or two
        // cookies strSub stays null and no session cookie is set.
        if (cookieList.size() == 1) {
            strSub = cookieList.get(0).value();
        }

        // This local CookieManager is the WebView's store and shadows the HttpCookieManager field
        // used just above.
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }

        if (Build.VERSION.SDK_INT >= 12) {
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        cookieManager.setAcceptCookie(true);
        // Old cookies are removed before the session is written, so the page starts with at most
        // the one session cookie.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        if (EmptyUtils.isNotEmpty(strSub)) {
            // The stored value is sent as PHPSESSID for mUrl's host; for example, a stored value
            // of abc becomes the cookie "PHPSESSID=abc".
            cookieManager.setCookie(mUrl, "PHPSESSID=" + strSub);
            cookieManager.setCookie(mUrl, "path=/");
        }

        CookieSyncManager.getInstance().sync();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data go on, and request code 1 is excluded; 258 goes
        // to the account fragment and any other code goes to the Tencent SDK.
        if (resultCode == RESULT_OK && data != null && requestCode != 1) {
            if (requestCode == 258) {
                // The result is forwarded only if the fragment now in frag_layout is the account
                // fragment; otherwise it is dropped.
                Fragment acount = getSupportFragmentManager().findFragmentById(R.id.frag_layout);
                if (acount instanceof FloatAcountFragment) {
                    acount.onActivityResult(requestCode, resultCode, data);
                }
            } else {
                if (mTencent != null)
                    Tencent.onActivityResultData(requestCode, resultCode, data, shareIUiListener);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The close icon shows the page and hides the panel without removing the fragment, so
        // reopening via onOneImg or similar shows the page again.
        if (i == R.id.delete_icon) {
            frameLayout.setVisibility(View.VISIBLE);
            mRigthLinear.setVisibility(View.GONE);

        } else if (i == R.id.refresh_icon) {
            // Refresh replaces the current fragment with itself in a new transaction, which reruns
            // its view lifecycle.
            Fragment mFrameLayout = getSupportFragmentManager().findFragmentById(R.id.frag_layout);
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_layout, mFrameLayout).commit();

        }
    }

    @Override
    protected void onAccountItem() {
        mDrawLayout.setVisibility(View.VISIBLE);
        mRigthLinear.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        transaction = getSupportFragmentManager().beginTransaction();
        mFloatFrag = FloatFragment.newInstance(mAppId);
        transaction.replace(R.id.frag_layout, mFloatFrag).commit();
        getUserData();
    }

    /**
     * 获取用户数据
     */
    private void getUserData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            HttpRequestClient.getInstance(this).createBaseApi().post("Ucenter/getuser", null, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        String data = null;
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        JSONObject object = new JSONObject(data);
                        JSONObject dataObj = object.getJSONObject("data");
                        String status = object.getString("status");
                        if (status.toString().equals("true")) {
                            user = new User();
                            if (GameUtils.hasValue(dataObj, "nickname")) {
                                String nickname = dataObj.getString("nickname");
                                user.setmNickName(nickname);
                            }
                            if (GameUtils.hasValue(dataObj, "sex")) {
                                String sex = dataObj.getString("sex");
                                user.setmSex(sex);
                            }
                            if (GameUtils.hasValue(dataObj, "email")) {
                                String email = dataObj.getString("email");
                                user.setmEmail(email);
                            }
                            if (GameUtils.hasValue(dataObj, "mobile")) {
                                String mobile = dataObj.getString("mobile");
                                user.setmMobile(mobile);
                            }
                            if (GameUtils.hasValue(dataObj, "birthday")) {
                                String birthday = dataObj.getString("birthday");
                                user.setmBirthday(birthday);
                            }
                            if (GameUtils.hasValue(dataObj, "intro")) {
                                String intro = dataObj.getString("intro");
                                user.setmIntro(intro);
                            }
                            if (GameUtils.hasValue(dataObj, "address")) {
                                String address = dataObj.getString("address");
                                user.setmAddress(address);
                            }
                            if (GameUtils.hasValue(dataObj, "username")) {
                                String username = dataObj.getString("username");
                                user.setmUsername(username);
                            }
                            if (GameUtils.hasValue(dataObj, "id")) {
                                String id = dataObj.getString("id");
                                user.setmId(id);
                            }
                            if (GameUtils.hasValue(dataObj, "head_img")) {
                                String head_img = dataObj.getString("head_img");
                                user.setmHeadImg(head_img);
                            }
                            if (GameUtils.hasValue(dataObj, "onekey")) {
                                Onekey = dataObj.getString("onekey");
                            }

                        } else {
                            msg = object.getString("error");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                            } else {
                                if (EmptyUtils.isNotEmpty(user)) {
                                    // The prompt appears only when the user has no mobile and
                                    // onekey is "1"; for example, mobile "" with onekey "1" shows
                                    // it, while onekey "0" or any mobile number skips it.
                                    if (EmptyUtils.isEmpty(user.getmMobile()) && "1".equals(Onekey)) {
                                        SPUtils.put(WebActivity.this, "userid", user.getmId());
                                        AlertDialog.showtitledUneditableDialog(WebActivity.this, "您当前是试玩账号，请先完善信息",
                                                new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(int which, String content) {
                                                // Cancel does nothing; "去完善" opens the account
                                                // dialog, and its submit button sends the form.
                                                dialog = new AccountDialog(WebActivity.this).builder()
                                                        .setCancelable(false)
                                                        .setCanceledOnTouchOutside(true)
                                                        .setSubmitButton(new AccountDialog.SubmitListener() {
                                                            @Override
                                                            public void onSubmitClick(String mobile, String pwd, String code, String sessionId) {
                                                                // With no network the submit does nothing and the
                                                                // dialog stays as it is.
                                                                if (NetworkUtil.isNetworkAvailable(WebActivity.this)) {
                                                                    GameDialog.showProgressDialog(WebActivity.this, "正在完善信息...");
                                                                    Map<String, String> maps = new HashMap<>();
                                                                    maps.put("mobile", mobile);
                                                                    maps.put("passwd", pwd);
                                                                    maps.put("id", user.getmId());
                                                                    maps.put("phone_verify_code", code);
                                                                    Map<String, String> headMaps = new HashMap<>();
                                                                    headMaps.put("session_id", sessionId);
                                                                    // mobile, passwd, the current user id and
                                                                    // phone_verify_code go in the body, and the dialog's
                                                                    // session id goes in the "session_id" header.
                                                                    HttpRequestClient.getInstance(WebActivity.this, null, headMaps)
                                                                            .createBaseApi().post("Account/editMobile", maps,
                                                                            new BaseSubscriber<ResponseBody>(WebActivity.this) {
                                                                                @Override
                                                                                public void onNext(ResponseBody responseBody) {
                                                                                    msg = null;
                                                                                    // The progress dialog is removed on every reply and
                                                                                    // on onError, so it never outlives the request.
                                                                                    GameDialog.deleteProgressDialog();
                                                                                    String data = null;
                                                                                    try {
                                                                                        try {
                                                                                            data = responseBody.string();
                                                                                        } catch (IOException e) {
                                                                                            e.printStackTrace();
                                                                                            return;
                                                                                        }
                                                                                        JSONObject object = new JSONObject(data);
                                                                                        String status = object.getString("status");
                                                                                        // With either status the server's "error" text
                                                                                        // becomes the toast message, so the user sees
                                                                                        // whatever the server reports.
                                                                                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                                                            String error = object.getString("error");
                                                                                            msg = error;
                                                                                        } else {
                                                                                            String error = object.getString("error");
                                                                                            msg = error;
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }

                                                                                    mHandler.post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (EmptyUtils.isNotEmpty(msg)) {
                                                                                                ToastUtil.showLong(PlayGameApplication.getContext(), msg);
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                }

                                                                                @Override
                                                                                public void onError(ExceptionHandle.ResponseThrowable e) {
                                                                                    GameDialog.deleteProgressDialog();
                                                                                    ToastUtil.showLong(PlayGameApplication.getContext(), "完善信息失败,请检查您的网络!");
                                                                                }
                                                                            });
                                                                }
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }, "去完善", "取消");
                                    }

                                }
                            }
                        }
                    });

                }
            });
        } else {
            ToastUtil.showLong(PlayGameApplication.getContext(), "网络已断开，请检查您的网络!");
        }
    }

    @Override
    protected void onSharedItem() {
        if (isMenuWindow) {
            menuWindow = new SelectSharedPopupWindow(this, itemsOnClick);
            menuWindow.showAtLocation(frameLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            menuWindow.setListener(this);
            backgroundAlpha(0.5f);
            isMenuWindow = false;

            // Restores full brightness however the popup closes, including a touch outside it.
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        } else {
            if (menuWindow != null) {
                menuWindow.dismiss();
            }
        }
    }

    /**
     * "分享"按钮监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            backgroundAlpha(1f);
            isMenuWindow = true;
            menuWindow.dismiss();
            int i = v.getId();
            // The share link carries mAppId as gameId and is the same for every target.
            String sharedUrl = "http://h5.playsite.example/playGame.html?gameId=" + mAppId + "&agent=0";
            if (i == R.id.weixing_shared_linear) {
                // The two WeChat items differ only in the first argument, 0 for the weixing item
                // and 1 for the friend item.
                mPlayUtil.wechatShare(0, wxApi, sharedUrl, mGameName, mGameContent, mGameImg);

            } else if (i == R.id.friend_shared_linear) {
                mPlayUtil.wechatShare(1, wxApi, sharedUrl, mGameName, mGameContent, mGameImg);

            } else if (i == R.id.qq_shared_linear) {
                shareToQQ(sharedUrl, mGameIcon, mGameName);

            } else if (i == R.id.room_shared_linear) {
                shareToQZone(sharedUrl, mGameIcon, mGameName);

            } else if (i == R.id.xinglang_shared_linear) {
                // Weibo sharing is handed to WBShareActivity with the URL, name, description and
                // icon URL as extras.
                Intent intent = new Intent(WebActivity.this, WBShareActivity.class);
                intent.putExtra("url", sharedUrl);
                intent.putExtra("name", mGameName);
                intent.putExtra("content", mGameContent);
                intent.putExtra("icon", mGameIcon);
                startActivity(intent);

            }
        }
    };

    @Override
    protected void onTableItem() {

        BaseEventMsg msg = new BaseEventMsg();
        msg.setMsgType(EventMsgType.H5_FLOAT_BACK_HOME);
        EventBus.getDefault().post(msg);

        AppManager.getInstance().finishActivity(ChoiceDetailActivity.class);
        AppManager.getInstance().finishActivity(H5GameActivity.class);
        AppManager.getInstance().finishActivity(MoreGameActivity.class);
        AppManager.getInstance().finishActivity(PlayGameDetailActivity.class);
        finish();
    }

    @Override
    protected void onPresentItem() {
        mDrawLayout.setVisibility(View.VISIBLE);
        mRigthLinear.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        transaction = getSupportFragmentManager().beginTransaction();
        mPresentFrament = FloatPresentFragment.newInstance(mAppId);
        transaction.replace(R.id.frag_layout, mPresentFrament).commit();
    }

    @Override
    public void onBackClick() {
        mDrawLayout.setVisibility(View.VISIBLE);
        mRigthLinear.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
        transaction = getSupportFragmentManager().beginTransaction();
        mFloatFrag = FloatFragment.newInstance(mAppId);
        transaction.replace(R.id.frag_layout, mFloatFrag).commit();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Every response code falls to the default branch, so WeChat results have no effect here.
        switch (resp.errCode) {
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        isMenuWindow = true;
    }

    @Override
    public void onFloatAcount() {
        // Replaces the panel content with the account fragment; panel visibility is left as it
        // already is.
        transaction = getSupportFragmentManager().beginTransaction();
        mAcountFrag = new FloatAcountFragment();
        transaction.replace(R.id.frag_layout, mAcountFrag).commit();
    }

    @Override
    public void onMyPresent() {
        // Shows the gift list fragment; its play choice comes back through playGame.
        transaction = getSupportFragmentManager().beginTransaction();
        mFloatClickPreFragment = new FloatClickPreFragment();
        transaction.replace(R.id.frag_layout, mFloatClickPreFragment).commit();
    }

    @Override
    public void onFeedBack() {
        // Shows the feedback fragment for this game; its back button comes back through
        // onBackClick.
        transaction = getSupportFragmentManager().beginTransaction();
        mFeedFrag = FloatFeedFragment.newInstance(mAppId);
        transaction.replace(R.id.frag_layout, mFeedFrag).commit();
    }

    @Override
    public void onOneImg(String url) {
        mDrawLayout.setVisibility(View.GONE);
        mRigthLinear.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        webview.loadUrl(url);
    }

    @Override
    public void onTwoImg(String url) {
        mDrawLayout.setVisibility(View.GONE);
        mRigthLinear.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        webview.loadUrl(url);
    }

    @Override
    public void onThreeImg(String url) {
        mDrawLayout.setVisibility(View.GONE);
        mRigthLinear.setVisibility(View.GONE);
        frameLayout.setVisibility(View.VISIBLE);
        webview.loadUrl(url);
    }

    @Override
    public void changeLogin(String account, String pwd) {
        frameLayout.setVisibility(View.VISIBLE);
        mRigthLinear.setVisibility(View.GONE);
        //切换账号
        login(account, pwd);
    }

    /**
     * Posts username and passwd to "Account/login"; on success it saves the new id under "userid",
     * and the posted Runnable sets isChangeAccount.
     */
    private void login(String account, String pwd) {
        Map<String, String> maps = new HashMap<>();
        maps.put("username", account);
        maps.put("passwd", pwd);
        HttpRequestClient.getInstance(this).createBaseApi().post("Account/login", maps, new BaseSubscriber<ResponseBody>(this) {
            @Override
            public void onNext(ResponseBody responseBody) {
                msg = null;
                String data = null;
                try {
                    data = responseBody.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                try {
                    JSONObject object = new JSONObject(data);
                    String status = object.getString("status");
                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                        JSONObject dataObject = object.getJSONObject("data");
                        // A local User shadows the field, so the field user is not changed by a
                        // switch.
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
                            // mUserId is not updated here; it keeps the value read in initData.
                            SPUtils.put(WebActivity.this, "userid", id);
                        }

                        // The Runnable tells success by comparing msg with this exact text; for
                        // example, a "true" reply with no "data" object throws JSONException
                        // before this line, msg stays null, and the failure toast is shown.
                        msg = "切换账号成功!";

                    } else {
                        String error = object.getString("error");
                        msg = error;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("切换账号成功!".equals(msg) && EmptyUtils.isNotEmpty(msg)) {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "切换账号成功!");
                            isChangeAccount = true;
                        } else {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "切换账号失败!");
                        }

                    }
                });
            }

            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                ToastUtil.showLong(PlayGameApplication.getContext(), "切换账号失败!");
            }
        });
    }

    @Override
    public void registGame(String account, String pwd) {

    }

    @Override
    public void playGame() {
        frameLayout.setVisibility(View.VISIBLE);
        mRigthLinear.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearWebViewCache();
        //反注册事件
        EventBus.getDefault().unregister(this);
    }



    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        // Returns at once after the first run, so webview.destroy is reached once even though both
        // the back key and onDestroy call this.
        if (isWebViewCleared) {
            return;
        }
        isWebViewCleared = true;
        //WebView 缓存文件
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Deletes the WebView's cache databases by these names from the app's database directory.
        deleteDatabase("webview.db.db");
        deleteDatabase("webviewCache.db");
        webview.clearHistory();
        webview.clearFormData();
        getCacheDir().delete();
        //清理Webview缓存
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        // Nothing may use webview after this; the audio focus from onPause is also released.
        webview.destroy();
        mAudioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    //焦点监听
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("WebActivity", "focusChange: " + focusChange);
            if (isPause && focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                //失去焦点
                requestAudioFocus();
            }
        }
    };

    /**
     * Static and using the application context for toasts, so it holds no reference to the
     * activity; it serves both QQ and QQ Zone shares.
     */
    public static class QqIUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToastUtil.showLong(PlayGameApplication.getContext(), "QQ分享成功!");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showLong(PlayGameApplication.getContext(), "QQ分享异常!");
        }

        @Override
        public void onCancel() {
            ToastUtil.showLong(PlayGameApplication.getContext(), "QQ分享取消!");
        }
    }

    /**
     * Accepts any posted object but acts only on a BaseEventMsg of type H5_CHECK_ACCOUNT_REF_INFO,
     * which reopens the account panel and refetches user data.
     */
    @Subscribe
    public void onEventMainThread(Object event) {
        //webaview H5回来处理事件
        if (event instanceof BaseEventMsg) {
            BaseEventMsg msg = (BaseEventMsg) event;
            if (msg.getMsgType() == EventMsgType.H5_CHECK_ACCOUNT_REF_INFO) {
                onAccountItem();
            }
        }
    }
}
