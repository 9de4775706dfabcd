/*
 * Shows a paged list of games of the kind named by the "type" intent extra, with pull-to-refresh
 * and load-more. Each page request sends the page number and type, parses "gameList" into
 * PlayFragBean items, replaces the list on page 1 or appends on later pages, and turns load-more
 * off when a page is short. Adapter binding and empty or error display are posted to mHandler. The
 * top bar opens HotSearchActivity or closes the screen, and the empty-state button opens Wi-Fi
 * settings.
 */
package com.callevex.x6game.activity.game;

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
import com.callevex.x6game.adapter.MoreGameAdapter;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragBean;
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

public class MoreGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Default "1" is replaced in initData by the intent extra; getStringExtra returns null when
     * the extra is absent, and that null is then sent as the type.
     */
    private  String type = "1";
    private ListView mList;
    private View mNoDataView;
    private Handler mHandler = new Handler();
    private List<PlayFragBean> mPlayList;
    /**
     * Error text from the latest response; when non-empty the posted runnable shows it as a toast
     * instead of updating the list.
     */
    private String msg;
    /**
     * Static, so the page counter is shared by every instance and survives between openings of the
     * screen; each refresh resets it to 1.
     */
    private static int mPage = 1;
    private TextView mNoDataBtn;
    private TopBarView mMoreTobBar;
    private MoreGameAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.more_game_frag;
    }


    @Override
    protected void initView() {
        mList = findViewById(R.id.more_game_list);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
        mMoreTobBar = findViewById(R.id.more_game_bar);
        mRefreshLayout = findViewById(R.id.smart_ref_layout);
    }


    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        mPlayList = new ArrayList<>();
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getMoreData(mPage);
                // The refresh animation ends after 800 ms regardless of whether the request has
                // returned.
                refreshlayout.finishRefresh(800);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Incremented before the request, so after pages 1 and 2 the next load-more asks
                // for page 3; a failed request does not step it back.
                mPage++;
                getMoreData(mPage);
                refreshlayout.finishLoadmore(800);
            }
        });

    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
        // Only "1" and "2" set a title; any other type keeps the title from the layout.
        if ("1".equals(type)) {
            mMoreTobBar.setTitle("H5游戏");
        } else if ("2".equals(type)) {
            mMoreTobBar.setTitle("热门手游");
        }


        mMoreTobBar.setSearchMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipActivity(HotSearchActivity.class);
            }
        });
        mMoreTobBar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }





    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.no_data_btn){
            Intent intent = new Intent();
            // Tries the system Wi-Fi settings screen by explicit component, then falls back to the
            // standard Wi-Fi settings action if that component does not exist.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }
    }

    private void getMoreData(int page) {

        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            mNoDataView.setVisibility(View.GONE);
            Map<String, String> maps = new HashMap<>();
            // The same page number is sent as both "gpage" and "page".
            maps.put("gpage", String.valueOf(page));
            maps.put("page", String.valueOf(page));
            maps.put("type", type);
            HttpRequestClient.getInstance(mActivity).createBaseApi().post("Index/mainpagedata", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Reset per response so an error text from an earlier page does not suppress
                    // this page's display.
                    msg = null;
                    try {
                        String string = "";
                        try {
                            string = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        List<PlayFragBean> datas = new ArrayList<>();

                        JSONObject object = new JSONObject(string);
                        String status = object.getString("status");
                        if ("true".equals(status)) {
                            if (EmptyUtils.isNotEmpty(status)) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                JSONArray jsonOneDateArray = jsonObject.getJSONArray("gameList");
                                int jsonOneDateLenth = jsonOneDateArray.length();

                                // An empty page turns load-more off at once.
                                if (jsonOneDateLenth < 1) {
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                                for (int i = 0; i < jsonOneDateLenth; i++) {
                                    JSONObject dataObj = jsonOneDateArray.getJSONObject(i);
                                    PlayFragBean bean = new PlayFragBean();

                                    if (GameUtils.hasValue(dataObj, "id")) {
                                        String id = dataObj.getString("id");
                                        bean.setMId(id);
                                    }

                                    if (GameUtils.hasValue(dataObj, "name")) {
                                        String name = dataObj.getString("name");
                                        bean.setMGameName(name);
                                    }

                                    if (GameUtils.hasValue(dataObj, "desc")) {
                                        String desc = dataObj.getString("desc");
                                        bean.setMContent(desc);
                                    }

                                    if (GameUtils.hasValue(dataObj, "icon")) {
                                        String icon = dataObj.getString("icon");
                                        bean.setMSmallImgUrl(icon);
                                    }
                                    if (GameUtils.hasValue(dataObj, "clicknum")) {
                                        String clickNum = dataObj.getString("clicknum");
                                        bean.setMClickNum(clickNum);
                                    }
                                    if (GameUtils.hasValue(dataObj, "type")) {
                                        String appType = dataObj.getString("type");
                                        bean.setMAppType(appType);
                                    }
                                    // "typename" is read after "type" and both go to setMAppType,
                                    // so typename wins when both are present.
                                    if (GameUtils.hasValue(dataObj, "typename")) {
                                        String appType = dataObj.getString("typename");
                                        bean.setMAppType(appType);
                                    }
                                    if (GameUtils.hasValue(dataObj, "size")) {
                                        String appType = dataObj.getString("size");
                                        bean.setSize(appType);
                                    }
                                    // Every bean is tagged with this screen's type, not with the
                                    // item's own "type" field.
                                    bean.setMType(type);
                                    datas.add(bean);

                                }
                                // Page 1 replaces the list and re-enables load-more; later pages
                                // append to it.
                                if (page == 1) {
                                    mPlayList.clear();
                                    mPlayList.addAll(datas);
                                    mRefreshLayout.setEnableLoadmore(true);
                                } else {
                                    mPlayList.addAll(datas);
                                }
                                // Fewer than 12 items marks the last page: page 2 returning 5
                                // items appends them and turns load-more off, while page 1
                                // returning 12 keeps it on.
                                if (datas.size() < 12) {
                                    mRefreshLayout.setEnableLoadmore(false);
                                }
                                if (mPlayList.size() == 0) {
                                    mNoDataView.setVisibility(View.VISIBLE);
                                }


                            }

                        }

                        // getString throws when "error" is absent. The exception is caught, and
                        // msg stays null.
                        String error = object.getString("error");
                        msg = error;

                    } catch (JSONException e) {
                        // On a parse failure mPlayList is left unchanged and msg stays null, so
                        // the runnable redisplays the existing list.
                        e.printStackTrace();
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A server error message takes precedence over showing the list or the
                            // empty view.
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(mActivity, msg);
                            } else {
                                if (EmptyUtils.isNotEmpty(mPlayList) && mPlayList.size() > 0) {
                                    mNoDataView.setVisibility(View.GONE);
                                    // The adapter is created on the first non-empty result and
                                    // later only notified, since mPlayList is changed in place.
                                    if (mAdapter == null) {
                                        mAdapter = new MoreGameAdapter(mActivity, mPlayList);
                                        mList.setAdapter(mAdapter);
                                    } else {

                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    mNoDataView.setVisibility(View.VISIBLE);
                                }


                            }

                        }
                    });

                }
            });
        } else {
            // Offline requests show the no-network view and leave the current list and page
            // counter as they are.
            mNoDataView.setVisibility(View.VISIBLE);
            ToastUtil.showLong(mActivity, "您的网络未连接，请连接网络!");
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending runnables so none run against the destroyed activity's views.
        mHandler.removeCallbacksAndMessages(null);
    }

}
