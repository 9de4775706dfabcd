/*
 * Shows one category of games as a paged list, loaded from the game/getTypeGames endpoint with
 * type fixed to 1 and the typeid taken from the launching intent. The refresh layout's
 * pull-to-refresh and load-more listeners set mPage and call getH5GameData, which shows the
 * loading view, posts the request and parses each reply into MobileChatsFragBean items. Items
 * gather in mH5ChatsList, the same list object the adapter is built around, so later pages only
 * need a notify. mPage is shared state that is advanced before a request and wound back on
 * failure, and mHandler carries the view update that onDestroy cancels.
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

public class H5GameActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mGameTopBar;
    private ListView mList;
    private PlayChatsFragAdapter mAdapter;
    private List<MobileChatsFragBean> mH5ChatsList;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Page number of the most recent request, starting at 1; refresh sets it back to 1, load-more
     * raises it before asking, and each failure path lowers it so the same page is asked for next
     * time.
     */
    private int mPage = 1;
    /**
     * Built without a looper argument, so it posts to the thread that created the activity; the
     * response callback queues all list and view changes through it.
     */
    private Handler mHandler =new Handler();
    /**
     * Written by onNext and read by the Runnable it posts; it stays null on success or on a parse
     * failure, and holds the server's error text otherwise.
     */
    private String msg;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Sent as the typeid parameter; mType, by contrast, is never sent and only reaches the
     * adapter.
     */
    private String mTypeId;
    private View mNoDataView;
    private String mTitle;
    private String mType;

    @Override
    public int getLayoutId() {
        return R.layout.h5_game_frag;
    }

    @Override
    protected void initView() {
        mGameTopBar = findViewById(R.id.game_top_bar);
        mNoDataView = findViewById(R.id.no_data_view);
        mLoadImgView= findViewById(R.id.load_img_view);
        mNoDataBtn= findViewById(R.id.no_data_btn);
        mLoadImgBtn= findViewById(R.id.load_img_btn);
        mList = findViewById(R.id.h5_game_list);
        mNoDataView = findViewById(R.id.no_data_view);
        mRefreshLayout=findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        // initData also runs from the retry button, so each run starts a fresh list and drops the
        // old adapter, which still points at the previous list object.
        mH5ChatsList = new ArrayList<>();
        mAdapter = null;
        mTitle = getIntent().getStringExtra("title");
        mTypeId = getIntent().getStringExtra("typeid");
        mType = getIntent().getStringExtra("type");
        mGameTopBar.setTitle(mTitle);
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh always restarts from page 1, which makes the response handler clear
                // the list instead of appending.
                mPage=1;
                getH5GameData(mPage);
                // Ends the refresh animation after a fixed 1000 ms delay, whether or not the
                // request has finished.
                refreshlayout.finishRefresh(1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advanced before the request so getH5GameData receives the next page; if that
                // load fails, mPage is set back to page - 1.
                mPage++;
                getH5GameData(mPage);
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


    /**
     * Requests one page of games and updates the screen from the result. page is final because the
     * anonymous callbacks use it to roll mPage back; page 1 replaces the list, any higher page
     * appends.
     */
    public void getH5GameData(final int page) {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.VISIBLE);
            Map<String,String> maps=new HashMap<>();
            maps.put("page",String.valueOf(page));
            maps.put("typeid",mTypeId);
            // Type 1 is fixed for this screen; the mType extra is not used here.
            maps.put("type","1");
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("game/getTypeGames",maps,new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // A failed load-more gives back the page it claimed: if mPage went from 2 to 3
                    // and page 3 fails, mPage becomes 2, so the next load-more asks for 3 again.
                    // Page 1 is never lowered.
                    if (page > 1) mPage = page - 1;
                    mList.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mLoadImgView.setVisibility(View.GONE);
                }
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    try {
                        try {
                            // Reading the body can throw IOException, caught by the inner catch;
                            // malformed JSON or a missing key throws JSONException to the outer
                            // one.
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            List<MobileChatsFragBean> datas=new ArrayList<>();
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                // Games sit at data.gametype.games; if any of these keys is
                                // missing, a JSONException abandons the whole page.
                                JSONObject dataObj = object.getJSONObject("data");
                                JSONObject dataObject = dataObj.getJSONObject("gametype");
                                JSONArray jsonGameTypeArray = dataObject.getJSONArray("games");
                                int jsonGameTypeLength = jsonGameTypeArray.length();
                                for (int i = 0; i < jsonGameTypeLength; i++) {
                                    JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(i);
                                    MobileChatsFragBean bean = new MobileChatsFragBean();
                                    // Each optional field is copied only when GameUtils.hasValue
                                    // accepts it; otherwise that bean property is left unset.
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
                                    // Unlike the fields above, the type array is required: a game
                                    // without it throws JSONException and no item of this page is
                                    // kept, since datas is only merged after the loop.
                                    JSONArray array = dataOneObj.getJSONArray("type");
                                    int lenth = array.length();
                                    StringBuilder builder = new StringBuilder();
                                    // Joins the tags with commas, e.g. ["RPG","Card"] builds
                                    // "RPG,Card," and the trim below makes it "RPG,Card"; an empty
                                    // array stays the empty string.
                                    for (int j = 0; j < lenth; j++) {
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
                                // Page 1 replaces the contents in place, so the adapter's list
                                // reference stays valid, and turns load-more back on in case an
                                // earlier short page disabled it.
                                if (page==1){
                                    mH5ChatsList.clear();
                                    mH5ChatsList.addAll(datas);
                                    mRefreshLayout.setEnableLoadmore(true);
                                }else {
                                    mH5ChatsList.addAll(datas);
                                }
                                // A page shorter than 20 items is treated as the last one: 20
                                // items keep load-more enabled, 7 disable it.
                                if (datas.size()<20){
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                            } else {
                                // The server's error text becomes msg; if the error key is absent,
                                // the JSONException leaves msg null and no toast is shown.
                                String error = object.getString("error");
                                msg = error;
                            }
                        } catch (IOException e) {
                            if (page > 1) mPage = page - 1;
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        if (page > 1) mPage = page - 1;
                        e.printStackTrace();
                    }
                    // The view update goes through mHandler, so it is dropped if onDestroy has
                    // already cleared the queue.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(mActivity, msg);
                            } else {
                                if (mAdapter==null){
                                    // The adapter is built once per list initData starts. Later loads
                                    // only notify it, since it already holds mH5ChatsList.
                                    mAdapter = new PlayChatsFragAdapter(mActivity, mH5ChatsList,"1",mType);
                                    mList.setAdapter(mAdapter);
                                }else {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                            // The list is made visible in every case, including after an error
                            // toast or a parse failure, showing whatever mH5ChatsList already
                            // held.
                            mList.setVisibility(View.VISIBLE);
                            mNoDataView.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }else {
            ToastUtil.showLong(mActivity,"网络已断开，请检查您的网络!");
            if (page > 1) mPage = page - 1;
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_img_btn:
                // Retry re-runs initData: new list, adapter reset, listeners set again and a new
                // refresh started.
                initData();
                break;
            case R.id.no_data_btn:
                Intent intent=new Intent();
                // Targets the system Wi-Fi settings screen by explicit component; if no such
                // activity exists, the generic ACTION_WIFI_SETTINGS intent opens instead.
                ComponentName cn=new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending Runnable posted by the response callback, so none touches the
        // views after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
