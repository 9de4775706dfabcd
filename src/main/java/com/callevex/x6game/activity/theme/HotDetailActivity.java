/*
 * Shows one forum topic, identified by the tid taken from the HotFragBean passed in the launch
 * intent, together with its comment list, and lets the viewer collect it, comment on it, share it,
 * complain about it, and edit or delete it if they wrote it. Detail and comments are fetched with
 * BbsTopic requests when the screen refreshes and when a modify-theme local broadcast arrives.
 * Each response is parsed from JSON into fields such as bean, user, user_id, isCollection and
 * mCommentList, and the view updates are posted through mHandler. The title-bar menu exists only
 * after a detail response has been rendered, and its entries depend on whether the viewer's id
 * matches the author's. Every request clears and refills the shared params map just before it is
 * posted.
 */
package com.callevex.x6game.activity.theme;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.popupwindow.ActionItem;
import com.callevex.playgame.popupwindow.TitlePopup;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.circleimageview.CircleImageView;
import com.callevex.playgame.view.scrollview.PlayScrollView;
import com.callevex.playgame.view.selectpopup.SelectSharedPopupWindow;
import com.callevex.x6game.R;
import com.callevex.x6game.WBShareActivity;
import com.callevex.x6game.activity.WebActivity;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.activity.account.MyInfoActivity;
import com.callevex.x6game.adapter.HotDetailCommentAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotDetailCommentBean;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.eventmsg.BaseEventMsg;
import com.callevex.x6game.eventmsg.EventMsgType;
import com.callevex.x6game.util.EmojiUtils;
import com.callevex.x6game.util.UserInfoHelper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IWXAPIEventHandler lets initData hand the launch intent to wxApi.handleIntent with
 * this activity as the handler, so onReq and onResp are the callbacks it reaches.
 */
public class HotDetailActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {
    private TopBarView mDetailTopbar;
    private PlayScrollView mScrollView;
    private CircleImageView mDetailIcon;
    private TextView mDetailName, mDetailTime;
    private TextView mDetailType;
    private TextView mDetailContent;
    private TextView mHotDetailText;
    private TextView mDetailRead;
    private ImageView mDetailThumbs;
    private RecyclerView mHotCommentList;
    private HotDetailCommentAdapter mCommentAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private ImageView mCollectShared, mCollectIcon;
    private EditText mHotDetailEdit;
    private LinearLayout mHotDetailLinear, mHotDetailParentFrag;
    private RelativeLayout mTouchLinear;
    private View mNoDataView;
    private TextView mNoDataBtn, mCommentBtn;
    private PlayUtil mPlayUtil;
    private Handler mHandler = new Handler();
    /**
     * Holds the form fields for whichever request is being built. Each request method clears it
     * and then puts only its own keys, so keys from a previous request never carry over into the
     * next post.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Holds the author id from the last detail response that carried user.user_id. initPopup and
     * onItemClick compare it with mUserId to decide which menu entries exist, and the avatar click
     * copies it into hotFragBean. It stays null until such a response arrives.
     */
    private String user_id;
    /**
     * Holds the single list instance behind the comment adapter. Each comment response clears it
     * before parsing, so a refresh replaces the comments instead of appending to them.
     */
    private List<HotDetailCommentBean> mCommentList;
    /**
     * Holds the topic id copied from the intent bean. It is the key of every request this screen
     * makes and the tail of the shared link.
     */
    private String tid;
    /**
     * Holds the author parsed from the "user" object of a detail response. A response without that
     * object leaves the previous value in place, and rendering skips the author block while it is
     * empty.
     */
    private User user;
    /**
     * Holds the bean received through the "detailBean" extra. Its id becomes tid, edit passes that
     * id on, and the avatar click writes user_id into it before forwarding it.
     */
    private HotFragBean hotFragBean;
    /**
     * Carries an error or notice text from a response callback to the runnable it posts on
     * mHandler. Most handlers reset it to null first, so a runnable toasts only text produced by
     * its own response.
     */
    private String msg;
    /**
     * Holds a fresh bean built from each successful detail response. Only its create time, title,
     * content and read count are read back when the view is filled.
     */
    private HotFragBean bean;
    /**
     * This holds the collect state as the server's string, "true" or otherwise. It is set only
     * when a detail response carries isCollect. The detail render and the star click both treat
     * a missing value as not collected.
     */
    private String isCollection;
    private IWXAPI wxApi;
    /**
     * Holds the share popup, which is rebuilt on every tap of the share icon. itemsOnClick
     * dismisses this same instance when an entry is chosen.
     */
    private SelectSharedPopupWindow menuWindow; //微信分享
    private TextView mTouSuText;
    /**
     * Holds the viewer's id, read once in initData. It is sent as userid or user_id and compared
     * with the author's id.
     */
    private String mUserId;
    /**
     * Stays null until the first successful detail render calls initPopup. Until then the menu
     * listener ignores taps.
     */
    private TitlePopup titlePopup;
    /**
     * Registered in initData for the local action "android.intent.action.modify.theme" and
     * unregistered in onDestroy. When it fires it reloads the detail, and getHotDetailData then
     * reloads the comments as well.
     */
    private BroadcastReceiver mModifyThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getHotDetailData(tid);
        }
    };
    /**
     * One listener instance is handed to both QQ share calls and to Tencent.onActivityResultData,
     * so a share result returned through onActivityResult reaches the same object.
     */
    private IUiListener shareIUiListener = new WebActivity.QqIUiListener();

    @Override
    public int getLayoutId() {
        // The same layout file is inflated for this activity even though its name ends in frag.
        return R.layout.hot_detail_frag;
    }

    @Override
    protected void initView() {
        // Only looks up views. initData and initEvent dereference these fields, so they must run
        // after this.
        mDetailTopbar = (TopBarView) findViewById(R.id.detail_top_bar);
        mScrollView = (PlayScrollView) findViewById(R.id.hot_detail_scroll);
        mDetailIcon = (CircleImageView) findViewById(R.id.hot_detail_icon);
        mDetailName = (TextView) findViewById(R.id.name);
        mDetailTime = (TextView) findViewById(R.id.time);
        mDetailType = (TextView) findViewById(R.id.type);
        mDetailContent = (TextView) findViewById(R.id.hot_detail_content);
        mHotDetailText = (TextView) findViewById(R.id.hot_detail_text);
        mDetailRead = (TextView) findViewById(R.id.hot_detail_read);
        mDetailThumbs = (ImageView) findViewById(R.id.hot_detail_thumbs);
        mHotCommentList = (RecyclerView) findViewById(R.id.hot_detail_comment_list);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_view);
        mCollectShared = findViewById(R.id.shared_icon);
        mCollectIcon = findViewById(R.id.collect_star_icon);
        mHotDetailEdit = findViewById(R.id.hot_details_edit);
        mHotDetailLinear = findViewById(R.id.hot_detail_linear);
        mTouchLinear = findViewById(R.id.hot_detail_frag_linear);
        mHotDetailParentFrag = findViewById(R.id.hot_detail_parent_frag);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
        mCommentBtn = findViewById(R.id.comment_btn);
        mTouSuText = findViewById(R.id.detail_tou_su_text);
    }

    @Override
    protected void initData() {
        // The caller must put a HotFragBean under "detailBean"; without it the getId call on the
        // next line throws a NullPointerException.
        hotFragBean = getIntent().getParcelableExtra("detailBean");
        mCommentList = new ArrayList<>();
        tid = hotFragBean.getId();
        mPlayUtil = PlayUtil.getInstance(this);
        // Creates and registers the WeChat API object that itemsOnClick later passes to
        // wechatShare, then offers it the launch intent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        // This layout manager reports that it cannot scroll vertically, so the comment
        // RecyclerView never scrolls on its own and lays out as a plain vertical list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHotCommentList.setLayoutManager(linearLayoutManager);
        // Read once here, so later comparisons use the id stored when the screen opened.
        mUserId = UserInfoHelper.getUserId(mActivity);
        // Starts a refresh as soon as the screen opens. The listener set next is what actually
        // fetches the detail and the comments, so the first load relies on that listener being in
        // place when the refresh fires.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // getHotDetailData also ends by calling getHotCommentList, so one refresh sends
                // the comment request from both places.
                getHotDetailData(tid);
                getHotCommentList();
                // Closes the refresh header after a 1000 ms delay whether or not the requests have
                // answered.
                refreshlayout.finishRefresh(1000);
            }
        });
        // Load-more is turned off because getHotCommentList always asks for page "1" only.
        mRefreshLayout.setEnableLoadmore(false);
        // 游戏资讯浏览量增加
        postNewsViewNum(tid);
        // 修改帖子后重新加载详情
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mModifyThemeReceiver,
                new IntentFilter("android.intent.action.modify.theme"));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        // All six views share this activity as listener, and onClick tells them apart by view id.
        mDetailIcon.setOnClickListener(this);
        mDetailThumbs.setOnClickListener(this);
        mCollectIcon.setOnClickListener(this);
        mCollectShared.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        //返回键
        mDetailTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen directly instead of going through the back-key handling.
                HotDetailActivity.this.finish();
            }
        });
        //菜单
        mDetailTopbar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap before the first detail render finds titlePopup null and does nothing.
                if (titlePopup != null) {
                    titlePopup.show(view);
                }
            }
        });
        // Hides the comment input bar while the page scrolls and shows it again once scrolling
        // stops. The position values in onScrollChanged are not used.
        mScrollView.setOnScrollListener(new PlayScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrollStopped() {
                mHotDetailLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolling() {
                //内容滚动中 隐藏文本输入框
                mHotDetailLinear.setVisibility(View.GONE);
            }
        });
        // Down hides the input bar and up shows it. Any other action, including ACTION_CANCEL,
        // leaves the visibility as it is.
        mTouchLinear.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下时，隐藏文本输入框
                        mHotDetailLinear.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指离开屏幕后，显示文本输入框
                        mHotDetailLinear.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Returning true consumes every touch on mTouchLinear, so the view's own touch
                // handling does not run for these events.
                return true;
            }
        });
    }

    /**
     * Posts BbsTopic/delBbstopic with tid and the viewer's id. mTouSuText is shown while the
     * request runs and hidden in both callbacks. On success the screen toasts, sends
     * "android.intent.action.add.theme" so listening lists reload, and closes itself. Offline, no
     * request is sent and only the no-data view and a toast appear.
     */
    private void deleteTheme() {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mNoDataView.setVisibility(View.GONE);
            mTouSuText.setVisibility(View.VISIBLE);
            params.clear();
            params.put("tid", tid);
            params.put("user_id", mUserId);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/delBbstopic", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mTouSuText.setVisibility(View.GONE);
                    ToastUtil.show(mActivity, "删除失败!");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Cleared first so that a text left over from an earlier response is not
                    // toasted by the runnable posted at the end.
                    msg = null;
                    mTouSuText.setVisibility(View.GONE);
                    try {
                        String data = responseBody.string();
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // Only the literal string "true" counts as success. Any other status, or a
                        // missing one, takes the error path.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(mActivity, "删除成功!");
                                    // 删除成功后刷新列表
                                    Intent localIntent = new Intent("android.intent.action.add.theme");
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                                            localIntent);
                                    finish();
                                }
                            });
                        } else {
                            // If the response has no "error" key, getString throws, the catch
                            // below swallows it, msg stays null and nothing is toasted.
                            String error = object.getString("error");
                            msg = error;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted on both paths. After a success msg is still null, so only the success
                    // toast and finish run.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.show(mActivity, msg);
                            }
                        }
                    });
                }

            });
        } else {
            ToastUtil.show(mActivity, "网络已断开，请检查您的网络!");
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts Contact/addUserMessages with tid and type "7". It has the same visibility, toast and
     * error handling as deleteTheme, but on success it only toasts and the screen stays open.
     */
    private void setComPlain() {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mNoDataView.setVisibility(View.GONE);
            mTouSuText.setVisibility(View.VISIBLE);
            params.clear();
            params.put("tid", tid);
            params.put("type", "7");
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("Contact/addUserMessages", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mTouSuText.setVisibility(View.GONE);
                    ToastUtil.show(mActivity, "投诉失败!");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    mTouSuText.setVisibility(View.GONE);
                    try {
                        String data = responseBody.string();
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // Success posts only a toast. No broadcast is sent and nothing is
                        // reloaded.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(mActivity, "投诉成功!");
                                }
                            });
                        } else {
                            String error = object.getString("error");
                            msg = error;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.show(mActivity, msg);
                            }
                        }
                    });
                }

            });
        } else {
            ToastUtil.show(mActivity, "网络已断开，请检查您的网络!");
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the content area while the detail request runs and shows it again as soon as a
     * response arrives. Each field is copied only when GameUtils.hasValue finds it. The view
     * update is posted to mHandler, and the menu is rebuilt at the end of it. The comment list is
     * requested afterwards in every case, offline included.
     */
    private void getHotDetailData(String tid) {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mTouchLinear.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            params.clear();
            params.put("tid", tid);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/getDetail", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    mTouchLinear.setVisibility(View.VISIBLE);
                    // Starts empty so that a failed body read still reaches the parser. JSONObject
                    // then throws, the outer catch swallows it, and the area made visible above is
                    // left without new content.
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
                            // A new bean is built per response, so a field missing from the
                            // response stays at the HotFragBean default instead of keeping the
                            // value from an earlier load.
                            bean = new HotFragBean();
                            if (GameUtils.hasValue(dataObject, "id")) {
                                String id = dataObject.getString("id");
                                bean.setId(id);
                            }
                            if (GameUtils.hasValue(dataObject, "create_time")) {
                                String create_time = dataObject.getString("create_time");
                                bean.setCreateTime(create_time);
                            }
                            if (GameUtils.hasValue(dataObject, "user")) {
                                JSONObject dataObj = dataObject.getJSONObject("user");
                                // The author object is replaced only when "user" is present.
                                // Inside it, a missing user_id leaves the field user_id holding
                                // its previous value.
                                user = new User();
                                if (GameUtils.hasValue(dataObj, "user_id")) {
                                    user_id = dataObj.getString("user_id");
                                    user.setmId(user_id);
                                }
                                if (GameUtils.hasValue(dataObj, "username")) {
                                    String username = dataObj.getString("username");
                                    user.setmUsername(username);
                                }
                                if (GameUtils.hasValue(dataObj, "nickname")) {
                                    String nickname = dataObj.getString("nickname");
                                    user.setmNickName(nickname);
                                }
                                if (GameUtils.hasValue(dataObj, "mobile")) {
                                    String mobile = dataObj.getString("mobile");
                                    user.setmMobile(mobile);
                                }
                                if (GameUtils.hasValue(dataObj, "head_img")) {
                                    String head_img = dataObj.getString("head_img");
                                    user.setmHeadImg(head_img);
                                }
                            }
                            if (GameUtils.hasValue(dataObject, "title")) {
                                String title = dataObject.getString("title");
                                bean.setTitle(title);
                            }
                            if (GameUtils.hasValue(dataObject, "content_text")) {
                                String content_text = dataObject.getString("content_text");
                                bean.setContent(content_text);
                            }
                            if (GameUtils.hasValue(dataObject, "read_count")) {
                                String readCount = dataObject.getString("read_count");
                                bean.setReadCount(readCount);
                            }
                            // isCollection changes only when the response carries isCollect, so a
                            // response without it keeps the state from the last load or the last
                            // star tap.
                            if (GameUtils.hasValue(dataObject, "isCollect")) {
                                String isCollect = dataObject.getString("isCollect");
                                isCollection = isCollect;
                            }
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the avatar and name when no author has been parsed.
                                    // The name shows the nickname first, then the username, which
                                    // is masked when isMobile accepts it.
                                    if (EmptyUtils.isNotEmpty(user)) {
                                        GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), user.getmHeadImg(), mDetailIcon, 0, R.mipmap.logo);
                                        if (!TextUtils.isEmpty(user.getmNickName())) {
                                            mDetailName.setText(user.getmNickName());
                                        } else if (!TextUtils.isEmpty(user.getmUsername())) {
                                            String tel = user.getmUsername();
                                            if (PlayUtil.getInstance(mActivity).isMobile(tel)) {
                                                // This masks the middle four characters of a
                                                // mobile-style username. For example, 13812345678
                                                // becomes 138****5678, because substring(3, 7)
                                                // covers indices 3 to 6. Only that position is
                                                // masked, so 12312341234 becomes 123****1234.
                                                mDetailName.setText(tel.substring(0, 3) + "****" + tel.substring(7));
                                            } else {
                                                mDetailName.setText(user.getmUsername());
                                            }
                                        }
                                    }
                                    // create_time is taken as seconds and scaled to milliseconds
                                    // before formatting. For example, 1500000000 becomes
                                    // 1500000000000 ms.
                                    String time = mPlayUtil.formatMsgTime(Long.valueOf(bean.getCreateTime()) * 1000);
                                    mDetailTime.setText(time);
                                    try {
                                        // Title and body pass through EmojiUtils.emojiRecovery
                                        // before display. Because the read count sits in the same
                                        // try, an UnsupportedEncodingException from either call
                                        // also leaves the read count unset.
                                        mDetailContent.setText(EmojiUtils.emojiRecovery(bean.getTitle()));
                                        mHotDetailText.setText(EmojiUtils.emojiRecovery(bean.getContent()));
                                        // An empty or missing read count shows "0" instead of an
                                        // empty label.
                                        if (!TextUtils.isEmpty(bean.getReadCount())) {
                                            mDetailRead.setText(bean.getReadCount());
                                        } else {
                                            mDetailRead.setText("0");
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    // Only the exact string "true" shows the filled star. null,
                                    // "false" or any other value shows the grey one.
                                    if ("true".equals(isCollection)) {
                                        mCollectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hot_detail_collect_star));
                                    } else {
                                        mCollectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.star_g_bar));
                                    }
                                    //菜单
                                    initPopup();
                                }
                            });
                        } else {
                            // A failure status with an "error" text is toasted straight from this
                            // callback. If the key is missing, getString throws and the catch
                            // below swallows it silently.
                            String error = object.getString("error");
                            msg = error;
                            ToastUtil.show(mActivity, msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // A failed request shows the no-data view and keeps the content area hidden.
                    mNoDataView.setVisibility(View.VISIBLE);
                    mTouchLinear.setVisibility(View.GONE);
                }
            });
        } else {
            // Offline, the detail is not requested, but the comment request still runs next and
            // shows the same no-data view.
            mNoDataView.setVisibility(View.VISIBLE);
            mTouchLinear.setVisibility(View.GONE);
        }
        //评论列表
        getHotCommentList();
    }

    //菜单
    private void initPopup() {
        // Builds a new popup each time it is called. When the viewer's id equals user_id,
        // positions 0, 1 and 2 are edit, delete and complain; otherwise position 0 alone is
        // complain. onItemClick repeats the same comparison to read positions in the same way. If
        // user_id is still null the comparison fails and only complain is offered.
        titlePopup = new TitlePopup(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlePopup.setItemOnClickListener(onItemClick);
        if (mUserId.equals(user_id)) {
            //自己创建的才显示
            titlePopup.addAction(new ActionItem(mActivity, "修改", 0));
            titlePopup.addAction(new ActionItem(mActivity, "删除", 0));
            titlePopup.addAction(new ActionItem(mActivity, "投诉", 0));
        } else {
            //正常显示
            titlePopup.addAction(new ActionItem(mActivity, "投诉", 0));
        }
    }
    //获取评论列表
    private void getHotCommentList() {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            // Always requests page "1", so at most the first page of comments is shown.
            mNoDataView.setVisibility(View.GONE);
            params.clear();
            params.put("tid", tid);
            params.put("page", "1");
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/getCommentList", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    //保证刷新数据不重复
                    mCommentList.clear();
                    // Reset so that a successful response posts no stale error toast and goes on
                    // to the adapter step.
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
                            if (GameUtils.hasValue(object, "data")) {
                                JSONArray jsonDateArray = object.getJSONArray("data");
                                // Builds one comment bean per element of data, keeping the create
                                // time, the text content, the nickname and the avatar.
                                int jsonDateLenth = jsonDateArray.length();
                                for (int i = 0; i < jsonDateLenth; i++) {
                                    JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                    HotDetailCommentBean bean = new HotDetailCommentBean();
                                    if (GameUtils.hasValue(dataObj, "id")) {
                                        dataObj.getString("id");
                                    }
                                    if (GameUtils.hasValue(dataObj, "tid")) {
                                        dataObj.getString("tid");
                                    }
                                    if (GameUtils.hasValue(dataObj, "user_id")) {
                                        dataObj.getString("user_id");
                                    }
                                    if (GameUtils.hasValue(dataObj, "create_time")) {
                                        String create_time = dataObj.getString("create_time");
                                        bean.setmCommentTime(create_time);
                                    }
                                    // The content array is read without a hasValue check. A
                                    // comment without it throws, and the catch ends parsing with
                                    // only the comments before it in mCommentList.
                                    JSONArray jsonArray = dataObj.getJSONArray("content");
                                    int jsonLenth = jsonArray.length();
                                    // Only parts whose type is "text" and that have both keys set
                                    // the content, and each one overwrites the last. For example,
                                    // parts "a", an image part, then "b" leave the content as "b".
                                    for (int j = 0; j < jsonLenth; j++) {
                                        JSONObject obj = jsonArray.getJSONObject(j);
                                        if (GameUtils.hasValue(obj, "text") && GameUtils.hasValue(obj, "type")) {
                                            String type = obj.getString("type");
                                            if (type.equals("text")) {
                                                String text = obj.getString("text");
                                                bean.setmCommentContent(text);
                                            }
                                        }
                                    }
                                    if (GameUtils.hasValue(dataObj, "user")) {
                                        JSONObject userObj = dataObj.getJSONObject("user");
                                        if (GameUtils.hasValue(userObj, "id")) {
                                            userObj.getString("id");
                                        }
                                        if (GameUtils.hasValue(userObj, "username")) {
                                            userObj.getString("username");
                                        }
                                        if (GameUtils.hasValue(userObj, "nickname")) {
                                            String nickname = userObj.getString("nickname");
                                            bean.setmCommentName(nickname);
                                        }
                                        if (GameUtils.hasValue(userObj, "head_img")) {
                                            String head_img = userObj.getString("head_img");
                                            bean.setmCommentImg(head_img);
                                        }
                                        if (GameUtils.hasValue(userObj, "mobile")) {
                                            userObj.getString("mobile");
                                        }
                                    }
                                    mCommentList.add(bean);
                                }
                            }
                        } else {
                            String error = object.getString("error");
                            msg = error;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // An error text from the response is toasted. Otherwise a non-empty list gets
                    // a new adapter built over mCommentList. An empty result keeps the adapter
                    // that is already set.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.show(mActivity, msg);
                            } else {
                                //赋值
                                if (EmptyUtils.isNotEmpty(mCommentList) && mCommentList.size() > 0) {
                                    mCommentAdapter = new HotDetailCommentAdapter(mActivity, mCommentList);
                                    mHotCommentList.setAdapter(mCommentAdapter);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // A failed comment request shows the no-data view but leaves the topic content
                    // visible.
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 监听点击事件
     */
    private TitlePopup.OnItemOnClickListener onItemClick = new TitlePopup.OnItemOnClickListener() {

        @Override
        public void onItemClick(ActionItem item, int position) {
            // Positions mean different actions depending on this comparison, which is the same one
            // initPopup uses to add the entries.
            if (mUserId.equals(user_id)) {
                switch (position) {
                    case 0://修改
                        // Edit and delete also require the viewer's id to equal the id stored in
                        // the parsed author object. A mismatch only toasts.
                        if (mUserId.equals(user.getmId())) {
                            Bundle bundle = new Bundle();
                            // The editor receives only the topic id, under "tid". A modify-theme
                            // broadcast is what makes this screen reload afterwards.
                            bundle.putString("tid", hotFragBean.getId());
                            skipActivity(PubGameEvalActivity.class, bundle);
                        } else {
                            ToastUtil.show(mActivity, "不可修改!");
                        }
                        break;
                    case 1://删除
                        if (mUserId.equals(user.getmId())) {
                            deleteTheme();
                        } else {
                            ToastUtil.show(mActivity, "不可删除!");
                        }
                        break;
                    case 2: // 投诉
                        // Complaint needs no ownership check, so it runs the same request from
                        // either menu layout.
                        setComPlain();
                        break;
                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0://投诉
                        setComPlain();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the star, the no-data button, the avatar, the share icon and
        // the comment button.
        int i = v.getId();
        if (i == R.id.collect_star_icon) {
            // The icon and isCollection flip before the request is sent. The request callbacks
            // only toast and broadcast, and they do not touch the icon again.
            if ("true".equals(isCollection)) {
                mCollectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.star_g_bar));
                isCollection = "false";
                deleteCollect();
            } else {
                mCollectIcon.setImageDrawable(getResources().getDrawable(R.mipmap.hot_detail_collect_star));
                isCollection = "true";
                startCollect();
            }
        } else if (i == R.id.no_data_btn) {
            Intent intent = new Intent();
            // This opens the system Wi-Fi settings through an explicit component. Devices that
            // lack that component get the generic Wi-Fi settings action.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // This fallback uses the public settings action when the explicit component cannot
                // be started.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

        } else if (i == R.id.hot_detail_icon) {
            // 主题详情，点击头像，进入个人中心页
            hotFragBean.setUserId(user_id);
            // Puts the author id parsed from the detail into the intent bean and passes the whole
            // bean as "hotFragBean". Before a detail has loaded, that id is null.
            Bundle bundle = new Bundle();
            bundle.putParcelable("hotFragBean", hotFragBean);
            skipActivity(MyInfoActivity.class, bundle);
        } else if (i == R.id.shared_icon) {
            //分享
            menuWindow = new SelectSharedPopupWindow(mActivity, itemsOnClick);
            // 显示窗口
            menuWindow.showAtLocation(mHotDetailParentFrag, Gravity.BOTTOM
                    | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            // 改变透明度
            backgroundAlpha(0.5f);
            //  PopupWindow中OnDismissListener在PopupWindow窗口被dimiss的时候调用
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                // Restores full window alpha however the popup closes. itemsOnClick also restores
                // it before dismissing.
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);  //0.0-1.0
                }

            });
        } else if (i == R.id.comment_btn) {
            // Reads the stored id fresh here, so a viewer without a login is sent to the login
            // screen instead of posting.
            if (TextUtils.isEmpty(UserInfoHelper.getUserId(mActivity))) {
                ToastUtil.show(mActivity, "请您先登录");
                skipActivity(LoginByTelOrThirdActivity.class);
            } else {
                // A comment that is empty after trimming toasts and returns before any conversion,
                // keyboard or network step.
                String comment = mHotDetailEdit.getText().toString().trim();
                try {
                    if (TextUtils.isEmpty(comment)) {
                        ToastUtil.show(mActivity, "品论内容不能为空！");
                        return;
                    } else {
                        // If emojiConvert throws UnsupportedEncodingException, the trimmed text is
                        // posted unconverted.
                        comment = EmojiUtils.emojiConvert(comment);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The keyboard closes before the network check, so it is hidden even when the post
                // is not sent.
                KeyBoardUtils.closeKeybord(mHotDetailEdit, mActivity);
                // 可以刷新前先判断是否有网络
                if (NetworkUtil.isNetworkAvailable(mActivity)) {
                    postComment(tid, comment);
                } else {
                    // Offline, the typed comment stays in the edit box and only the no-data view
                    // appears.
                    mNoDataView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Shows a progress dialog and posts BbsTopic/publishComment with userid, tid and the converted
     * content. On success it clears the input, reloads the comments and posts an EventBus message
     * that asks hot-theme lists to refresh. A failure status that carries "error" toasts that text
     * and also clears the input.
     */
    private void postComment(String tid, String content) {
        GameDialog.showProgressDialog(mActivity, "正在提交数据...");
        params.clear();
        params.put("userid", mUserId);
        params.put("tid", tid);
        params.put("content", content);
        HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/publishComment", params, new BaseSubscriber<ResponseBody>(mActivity) {
            @Override
            public void onError(ExceptionHandle.ResponseThrowable e) {
                GameDialog.deleteProgressDialog();
                ToastUtil.show(mActivity, "评价失败!");
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The dialog is removed first in both callbacks, so it is closed whatever the
                // parse does next.
                GameDialog.deleteProgressDialog();
                try {
                    String data = responseBody.string();
                    JSONObject object = new JSONObject(data);
                    String status = object.getString("status");
                    // A status other than "true" without an "error" key shows nothing beyond
                    // closing the dialog.
                    if ("true".equals(status)) {
                        ToastUtil.show(mActivity, "评论成功！");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mHotDetailEdit.setText("");
                                getHotCommentList();
                            }
                        });
                        //评论成功刷新列表
                        BaseEventMsg eventMsg = new BaseEventMsg();
                        // Posted right after the success toast, in parallel with the reload posted
                        // on mHandler, so other screens listening for this type can refresh their
                        // lists.
                        eventMsg.setMsgType(EventMsgType.PUB_EVA_REF_HOT_THEME_LIST);
                        EventBus.getDefault().post(eventMsg);
                    } else if (GameUtils.hasValue(object, "error")) {
                        final String error = object.getString("error");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(mActivity, error);
                                mHotDetailEdit.setText("");
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts BbsTopic/uncollect with userid and tid. Offline, nothing is sent and nothing is shown,
     * while the star changed by onClick stays as it is.
     */
    private void deleteCollect() {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            params.clear();
            params.put("userid", mUserId);
            params.put("tid", tid);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/uncollect", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        String data = "";
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // Only a "true" status fills msg. Any other status leaves it null, and
                        // then neither the broadcast nor the toast below runs.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // 成功时提示文字也在 error 字段中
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
                                // The "android.intent.action.add.theme" broadcast is sent only
                                // when a success text was received, and the toast follows it.
                                Intent localIntent = new Intent("android.intent.action.add.theme");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(localIntent);
                                //添加成功后刷新列表
                                ToastUtil.show(mActivity, msg);
                            }
                        }
                    });
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(mActivity, "取消收藏失败!");
                }
            });
        }
    }

    /**
     * Mirrors deleteCollect against BbsTopic/collect. The only other difference is that the
     * success toast uses the application context.
     */
    private void startCollect() {
        // 可以刷新前先判断是否有网络
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            params.clear();
            params.put("userid", mUserId);
            params.put("tid", tid);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/collect", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        String data = "";
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        // As in deleteCollect, the notice shown on success is taken from the
                        // "error" key.
                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                            // 成功时提示文字也在 error 字段中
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
                                Intent localIntent = new Intent("android.intent.action.add.theme");
                                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(
                                        localIntent);
                                //添加成功后刷新列表
                                ToastUtil.show(PlayGameApplication.getContext(), msg);
                            }
                        }
                    });
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    ToastUtil.show(mActivity, "收藏失败!");
                }
            });
        }
    }

    /**
     * Changes the alpha of the whole activity window. Share uses 0.5 to dim the screen behind the
     * popup and 1 to restore it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    //为弹出窗口分享实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backgroundAlpha(1f);
            menuWindow.dismiss();
            int i = v.getId();
            // Every channel shares the same link, built from the base_url string,
            // "BbsTopic/getDetail?tid=" and tid. For example, tid 42 yields base_url followed by
            // "BbsTopic/getDetail?tid=42". Title and summary come from the text currently
            // displayed on screen.
            String sharedUrl = getString(R.string.base_url) + "BbsTopic/getDetail?tid=" + tid;
            if (i == R.id.weixing_shared_linear) {
                // The two WeChat entries differ only in the first argument, 0 for
                // weixing_shared_linear and 1 for friend_shared_linear. Both pass the wxApi
                // registered in initData.
                mPlayUtil.wechatShare(0, wxApi, sharedUrl, mDetailContent.getText().toString(), mHotDetailText.getText().toString(), null);
            } else if (i == R.id.friend_shared_linear) {
                mPlayUtil.wechatShare(1, wxApi, sharedUrl, mDetailContent.getText().toString(), mHotDetailText.getText().toString(), null);
            } else if (i == R.id.qq_shared_linear || i == R.id.room_shared_linear) {
                // QQ and Qzone share the same bundle and differ only in the Tencent method called.
                // A Tencent instance is created on each tap.
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", mDetailContent.getText().toString());
                bundle.putString("summary", mHotDetailText.getText().toString());
                bundle.putString("targetUrl", sharedUrl);
                Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                if (i == R.id.qq_shared_linear) {
                    tencent.shareToQQ(mActivity, bundle, shareIUiListener);
                } else {
                    tencent.shareToQzone(mActivity, bundle, shareIUiListener);
                }
            } else if (i == R.id.xinglang_shared_linear) {
                // This entry passes the link, title and body to WBShareActivity as the extras
                // "url", "name" and "content".
                Intent intent = new Intent(mActivity, WBShareActivity.class);
                intent.putExtra("url", sharedUrl);
                intent.putExtra("name", mDetailContent.getText().toString());
                intent.putExtra("content", mHotDetailText.getText().toString());
                startActivity(intent);
            }
        }
    };

    /**
     * WeChat requests need no handling on this screen.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // The switch has only a default branch, so every response code is ignored.
        switch (resp.errCode) {
            default:
                break;
        }
    }

    /**
     * 游戏资讯浏览量增加
     *
     * @param tid
     */
    private void postNewsViewNum(final String tid) {
        // Posts BbsTopic/read with tid. A "true" status posts the same EventBus refresh message as
        // a successful comment. Errors are only logged, and offline the call does nothing.
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            params.clear();
            params.put("tid", tid);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/read", params, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    String data = "";
                    try {
                        data = responseBody.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");
                        if ("true".equals(status)) {
                            //添加成功后刷新列表
                            BaseEventMsg eventMsg = new BaseEventMsg();
                            eventMsg.setMsgType(EventMsgType.PUB_EVA_REF_HOT_THEME_LIST);
                            EventBus.getDefault().post(eventMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    Log.e("hotdetail_dev", "onError: ", e);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops runnables still queued on mHandler so that response callbacks arriving late do not
        // update views after destruction, then unregisters the modify receiver before the base
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mModifyThemeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result back to the Tencent SDK, which is how a QQ or Qzone share reports its
        // outcome to shareIUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, shareIUiListener);
    }
}
