/*
 * Lists the games of one category page by page, fetched from game/getTypeGames with type fixed to
 * 2 and the category id taken from the intent. Pull-to-refresh and load-more on the refresh layout
 * set mPage and call getMobileGameData, which shows the loading view, posts the request and parses
 * each reply into MobileChatsFragBean items gathered in mMobileChatsList. The adapter wraps that
 * same list object, so after its first creation each load only notifies it. The view update runs
 * through mHandler, whose pending work onDestroy discards.
 */
package com.callevex.x6game.activity.type;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.HotSearchActivity;
import com.callevex.x6game.adapter.PlayChatsFragAdapter;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.MobileChatsFragBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动游戏
 */
public class MobileGameActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mGameTopBar;
    private ListView mList;
    private PlayChatsFragAdapter mAdapter;
    private List<MobileChatsFragBean> mMobileChatsList;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Most recently requested page, 1-based. Refresh resets it, load-more raises it first, and a
     * failed request lowers it only if it still equals that request's page.
     */
    private int mPage = 1;
    /**
     * Posts to the thread that created the activity; the response handler queues its view changes
     * here.
     */
    private Handler mHandler =new Handler();
    /**
     * Cleared when a response arrives, then set only from the error field of a response whose
     * status is not "true". A non-empty value
     * makes the update show a toast rather than the list data.
     */
    private String msg;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Passed as the typeid parameter of every request.
     */
    private String mTypeId;
    private View mNoDataView;
    private String mTitle;
    /**
     * Never sent to the server; it only reaches the adapter's constructor.
     */
    private String mType;

    @Override
    public int getLayoutId() {
        return R.layout.mobile_game_frag;
    }

    @Override
    protected void initView() {
        mGameTopBar = findViewById(R.id.game_top_bar);
        mNoDataView = findViewById(R.id.no_data_view);
        mLoadImgView = findViewById(R.id.load_img_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
        mLoadImgBtn = findViewById(R.id.load_img_btn);
        mList = findViewById(R.id.mobile_game_list);
        mNoDataView = findViewById(R.id.no_data_view);
        mRefreshLayout = findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        mTitle = getIntent().getStringExtra("title");
        mTypeId = getIntent().getStringExtra("typeid");
        mType = getIntent().getStringExtra("type");
        mGameTopBar.setTitle(mTitle);
        // The retry button calls initData again, so a new list is created each time and the
        // adapter is reset, forcing a rebuild around the new list object.
        mMobileChatsList = new ArrayList<>();
        mAdapter = null;
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Page 1 tells the response handler to replace rather than append.
                mPage = 1;
                getMobileGameData(mPage);
                // Stops the refresh indicator after 1000 ms, without waiting for the request.
                refreshlayout.finishRefresh(1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Raised before the call so the request asks for the next page.
                mPage++;
                getMobileGameData(mPage);
                refreshlayout.finishLoadmore(1000);
            }
        });
    }

    @Override
    protected void initEvent() {
        mGameTopBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGameTopBar.setSearchMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipActivity(HotSearchActivity.class);
            }
        });
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_img_btn:
                initData();
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Explicit Wi-Fi settings component; when it cannot be launched, because it is
                // missing or refused with a SecurityException, the generic ACTION_WIFI_SETTINGS
                // screen opens instead.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
        }
    }

    /**
     * Fetches one page and shows it. The callbacks run later, so they compare the final page
     * argument with mPage to tell whether mPage has moved on; page 1 replaces the list, higher
     * pages append.
     */
    public void getMobileGameData(final int page) {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.VISIBLE);
            Map<String,String> maps=new HashMap<>();
            maps.put("page",String.valueOf(page));
            maps.put("typeid",mTypeId);
            // Type 2 is fixed for this screen.
            maps.put("type","2");
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("game/getTypeGames", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // Rolls back only if nothing newer changed mPage. Example: load-more moves
                    // mPage to 3 and page 3 fails, so mPage returns to 2; but if a refresh had
                    // already reset mPage to 1, the stale failure leaves it at 1.
                    if (page > 1 && page == mPage) {
                        mPage--;
                    }
                    mList.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mLoadImgView.setVisibility(View.GONE);
                }
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        try {
                            // IOException from reading the body goes to the inner catch,
                            // JSONException from parsing or missing keys to the outer; either way
                            // the list is not changed and the view update still runs.
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            List<MobileChatsFragBean> datas=new ArrayList<>();
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                // Path data.gametype.games; a missing level aborts the page with
                                // JSONException.
                                JSONObject dataObj = object.getJSONObject("data");
                                JSONObject dataObject = dataObj.getJSONObject("gametype");
                                JSONArray jsonGameTypeArray = dataObject.getJSONArray("games");
                                int jsonGameTypeLength = jsonGameTypeArray.length();
                                for (int i = 0; i < jsonGameTypeLength; i++) {
                                    JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(i);
                                    MobileChatsFragBean bean = new MobileChatsFragBean();
                                    // Fields are copied only when GameUtils.hasValue accepts them,
                                    // so missing ones leave the bean property unset.
                                    if (GameUtils.hasValue(dataOneObj, "id")) {
                                        String id = dataOneObj.getString("id");
                                        bean.setId(id);
                                    }
                                    if (GameUtils.hasValue(dataOneObj, "icon")) {
                                        String icon = dataOneObj.getString("icon");
                                        bean.setIcon(icon);
                                    }
                                    if (GameUtils.hasValue(dataOneObj, "bg_image")) {
                                        String bg_image = dataOneObj.getString("bg_image");
                                        bean.setBgImage(bg_image);
                                    }
                                    if (GameUtils.hasValue(dataOneObj, "desc")) {
                                        String desc = dataOneObj.getString("desc");
                                        bean.setDesc(desc);
                                    }
                                    if (GameUtils.hasValue(dataOneObj, "name")) {
                                        String name = dataOneObj.getString("name");
                                        bean.setGamename(name);
                                    }
                                    if (GameUtils.hasValue(dataOneObj,"ranking")) {
                                        dataOneObj.getString("ranking");
                                    }
                                    if (GameUtils.hasValue(dataOneObj, "clicknum")) {
                                        String clicknum = dataOneObj.getString("clicknum");
                                        bean.setClicknum(clicknum);
                                    }
                                    // The type array is mandatory; if a game lacks it the whole
                                    // page is discarded, because datas joins the list only after
                                    // the loop.
                                    JSONArray array = dataOneObj.getJSONArray("type");
                                    int typeLen = array.length();
                                    StringBuilder builder = new StringBuilder();
                                    // Example: ["Action"] gives "Action,", trimmed below to
                                    // "Action".
                                    for (int j = 0; j < typeLen; j++) {
                                        builder.append(array.getString(j)+",");
                                    }
                                    String str = builder.toString();
                                    // drop the trailing comma
                                    if (str.length() > 0) {
                                        str = str.substring(0, str.length() - 1);
                                    }
                                    bean.setType(str);
                                    datas.add(bean);
                                }
                                // Clearing in place keeps the adapter's reference valid; load-more
                                // is re-enabled in case a previous short page turned it off.
                                if (page==1){
                                    mMobileChatsList.clear();
                                    mMobileChatsList.addAll(datas);
                                    mRefreshLayout.setEnableLoadmore(true);
                                }else {
                                    mMobileChatsList.addAll(datas);
                                }
                                // Fewer than 20 items marks the last page, e.g. 12 items disable
                                // load-more while 20 keep it on.
                                if (datas.size()<20){
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // A missing error key throws JSONException and leaves msg null, so
                                // no toast appears.
                                String error = object.getString("error");
                                msg = error;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // View changes are queued on mHandler; onDestroy removes them if they have not
                    // run yet.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A server error gets a toast and leaves the adapter untouched;
                            // otherwise the adapter is bound the first time and notified
                            // afterwards.
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(mActivity, msg);
                            } else {
                                if (mAdapter==null){
                                    // Created on the first successful load of each list initData
                                    // starts. After that, notifying is enough because it shares
                                    // mMobileChatsList.
                                    mAdapter = new PlayChatsFragAdapter(mActivity, mMobileChatsList,"1",mType);
                                    mList.setAdapter(mAdapter);
                                }else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // Shown after every response, even when only a toast appeared, with
                            // whatever the list already holds.
                            mList.setVisibility(View.VISIBLE);
                            mNoDataView.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }else {
            ToastUtil.showLong(mActivity,"网络已断开，请检查您的网络!");
            // Offline, a claimed load-more page is given back under the same rule as onError.
            if (page > 1 && page == mPage) {
                mPage--;
            }
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued update Runnables so none reaches the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
