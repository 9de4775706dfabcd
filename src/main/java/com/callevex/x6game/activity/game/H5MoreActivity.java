/*
 * Shows a pull-to-refresh list of game categories built from two POST requests to "Game/gametype",
 * one with type "1" and one with type "2", both with jingxuan "1". A refresh calls getMoreData,
 * which empties the shared mList, bumps mRequestGen and sends both requests. Each response that
 * still matches the current generation parses its categories into PlayFragOneBean entries and
 * appends them to mList. It then posts mShowList through mHandler, which binds or refreshes the
 * adapter and toggles the views. Without a network the no-data view appears; its button opens
 * Wi-Fi settings, and the load button reruns initData.
 */
package com.callevex.x6game.activity.game;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.H5MoreAdapter;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragOneBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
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
 *  游戏更多界面
 */
public class H5MoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-down refresh container; its refresh listener is the only caller of getMoreData.
     */
    private SmartRefreshLayout mRefreshLayout;
    private TopBarView mMoreTopbar;
    private ListView mMoreList;
    private H5MoreAdapter mAdapter;
    /**
     * Shared by both responses and read by mShowList; getMoreData empties it before each request
     * pair, and initData replaces it with a new empty list.
     */
    private List<PlayFragOneBean> mList;
    /**
     * Made visible only by the offline branch of getMoreData and hidden again by mShowList once
     * entries exist.
     */
    private View mNoDataView;
    private TextView mNoDataBtn;
    /**
     * Hidden as soon as a current response arrives, even before its body is parsed.
     */
    private View mLoadImgView;
    private TextView mLoadImgBtn;
    /**
     * Created as a field while the activity is constructed on the main thread, so mShowList runs
     * there; onDestroy drops any posts still pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts calls to getMoreData; responses from an earlier call are ignored.
     */
    private int mRequestGen;
    /**
     * 通过 Handler 刷新列表界面
     */
    private final Runnable mShowList = new Runnable() {
        @Override
        public void run() {
            // Does nothing when mList is empty, so the views keep what onNext set. For example, if
            // both responses parse 0 categories, the list stays visible but empty and the no-data
            // view stays hidden.
            if (EmptyUtils.isNotEmpty(mList)) {
                if (mList.size() > 0) {
                    // The adapter is built from mList on the first run that has entries; later
                    // runs only notify it of changes.
                    if (mAdapter == null) {
                        mAdapter = new H5MoreAdapter(mActivity, mList);
                        mMoreList.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    mNoDataView.setVisibility(View.GONE);
                    mLoadImgView.setVisibility(View.GONE);
                    mMoreList.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.h5_more_frag;
    }

    @Override
    protected void initView() {
        mMoreTopbar = findViewById(R.id.more_top_bar);
        mMoreList = findViewById(R.id.more_list);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
        mLoadImgView = findViewById(R.id.load_img_view);
        mLoadImgBtn = findViewById(R.id.load_img_btn);
        mRefreshLayout = findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        // A fresh list on every call, including calls made from the load button.
        mList = new ArrayList<>();
        // Starts a refresh so the first load happens without a pull gesture.
        mRefreshLayout.autoRefresh();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getMoreData();
                // Closes the refresh header after a 1000 ms delay, whether or not either request
                // has answered by then.
                refreshlayout.finishRefresh(1000);
            }
        });
        // Only pull-down refresh is used; pull-up load-more is turned off.
        mRefreshLayout.setEnableLoadmore(false);
    }

    @Override
    protected void initEvent() {
        // The top bar's back control just closes this activity.
        mMoreTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler and are told apart by view id.
        int i = view.getId();
        if (i == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Targets the system Wi-Fi settings screen by explicit component name.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

        } else if (i == R.id.load_img_btn) {
            // Reruns setup, which swaps in an empty list and starts a new automatic refresh.
            initData();

        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null token removes every pending post, so mShowList cannot touch views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
   private void getMoreData() {
       // Both requests are sent only when a network is available; otherwise no generation is
       // consumed and mList is left as it was.
       if (NetworkUtil.isNetworkAvailable(mActivity)) {
           // both responses append to the emptied list
           final int gen = ++mRequestGen;
           mList.clear();
           if (mAdapter != null) {
               mAdapter.notifyDataSetChanged();
           }
           Map<String, String> maps = new HashMap<>();
           maps.put("jingxuan", "1");
           maps.put("type", "1");
           // Type "1" request; its parsed categories are tagged "1".
           HttpRequestClient.getInstance(mActivity).createBaseApi().post("Game/gametype", maps, new BaseSubscriber<ResponseBody>(mActivity) {
               // Failures are ignored, so the views stay as they were and the refresh header still
               // closes on its timer.
               @Override
               public void onError(ExceptionHandle.ResponseThrowable e) {
               }

               @Override
               public void onNext(ResponseBody responseBody) {
                   // Stale-response guard. For example, two refreshes give gen 1 and then gen 2. A
                   // late reply from the first finds 1 != 2 and returns, so it cannot append to
                   // the list the second refresh emptied.
                   if (gen != mRequestGen) {
                       return;
                   }
                   // The list is shown and the loading view hidden before parsing, so they remain
                   // so even if parsing fails.
                   mLoadImgView.setVisibility(View.GONE);
                   mMoreList.setVisibility(View.VISIBLE);
                   try {
                       String data = responseBody.string();
                       // Appended to the list getMoreData emptied. If parsing throws partway
                       // through, it keeps only the entries added before the failure.
                       JSONObject object = new JSONObject(data);
                       // getString throws when "status" is absent, which sends control to the
                       // JSONException branch.
                       String status = object.getString("status");
                       // Only a status that reads exactly as the text "true" leads to parsing.
                       if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                           JSONObject dataObj = object.getJSONObject("data");
                           JSONArray gameTypeArray = dataObj.getJSONArray("gametype");
                           int gameTypeLength = gameTypeArray.length();
                           for (int i = 0; i < gameTypeLength; i++) {
                               JSONObject dataObject = gameTypeArray.getJSONObject(i);
                               PlayFragOneBean bean = new PlayFragOneBean();
                               if (GameUtils.hasValue(dataObject, "id")) {
                                   String id = dataObject.getString("id");
                                   bean.setMId(id);
                               }
                               if (GameUtils.hasValue(dataObject, "name")) {
                                   String name = dataObject.getString("name");
                                   bean.setMName(name);
                               }
                               if (GameUtils.hasValue(dataObject, "image")) {
                                   String image = dataObject.getString("image");
                                   bean.setMImage(image);
                               }
                               if (GameUtils.hasValue(dataObject, "status")) {
                                   String statu = dataObject.getString("status");
                                   bean.setMStatus(statu);
                               }
                               if (GameUtils.hasValue(dataObject, "gameinfo")) {
                                   String gameinfo = dataObject.getString("gameinfo");
                                   bean.setMGameInfo(gameinfo);
                               }
                               // Tags each entry with its request type so categories from both
                               // responses can be told apart in the shared list.
                               bean.setMGameType("1");
                               // A category without a "games" array throws here before its bean is
                               // added, which ends parsing for this response.
                               JSONArray jsonGameTypeArray = dataObject.getJSONArray("games");
                               int jsonGameTypeLength = jsonGameTypeArray.length();
                               for (int j = 0; j < jsonGameTypeLength; j++) {
                                   JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(j);
                                   if (GameUtils.hasValue(dataOneObj, "id")) {
                                       String id = dataOneObj.getString("id");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "icon")) {
                                       String icon = dataOneObj.getString("icon");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "bg_image")) {
                                       String bg_image = dataOneObj.getString("bg_image");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "desc")) {
                                       String desc = dataOneObj.getString("desc");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "name")) {
                                       String name = dataOneObj.getString("name");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "type")) {
                                       String types = dataOneObj.getString("type");
                                   }
                               }
                               // Appended to the shared list, so categories from both requests end
                               // up in the order their responses arrive.
                               mList.add(bean);
                           }

                       } else {
                           // A missing "error" key throws here, so the JSONException branch posts
                           // mShowList instead.
                           String error = object.getString("error");
                       }
                       // UI update is posted through the handler rather than done inline.
                       mHandler.post(mShowList);
                   } catch (IOException e) {
                       // Read failures are only logged. The views keep the state set at
                       // the top of onNext; parse failures also show the entries added so far.
                       e.printStackTrace();
                   } catch (JSONException e) {
                       e.printStackTrace();
                       mHandler.post(mShowList);
                   }
               }
           });


           // Same as the type "1" request except for the type value; either response may arrive
           // first.
           Map<String, String> map = new HashMap<>();
           map.put("jingxuan", "1");
           map.put("type", "2");
           HttpRequestClient.getInstance(mActivity).createBaseApi().post("Game/gametype", map, new BaseSubscriber<ResponseBody>(mActivity) {
               // Failures are ignored here as well; entries the other request added stay in the
               // list.
               @Override
               public void onError(ExceptionHandle.ResponseThrowable e) {
               }

               @Override
               public void onNext(ResponseBody responseBody) {
                   // Same generation check as the type "1" response, against the same captured
                   // gen.
                   if (gen != mRequestGen) {
                       return;
                   }
                   mLoadImgView.setVisibility(View.GONE);
                   mMoreList.setVisibility(View.VISIBLE);
                   try {
                       String data = responseBody.string();
                       JSONObject object = new JSONObject(data);
                       String status = object.getString("status");
                       if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                           JSONObject dataObj = object.getJSONObject("data");
                           JSONArray gameTypeArray = dataObj.getJSONArray("gametype");
                           int gameTypeLength = gameTypeArray.length();
                           for (int i = 0; i < gameTypeLength; i++) {
                               JSONObject dataObject = gameTypeArray.getJSONObject(i);
                               PlayFragOneBean bean = new PlayFragOneBean();
                               if (GameUtils.hasValue(dataObject, "id")) {
                                   String id = dataObject.getString("id");
                                   bean.setMId(id);
                               }
                               if (GameUtils.hasValue(dataObject, "name")) {
                                   String name = dataObject.getString("name");
                                   bean.setMName(name);
                               }
                               if (GameUtils.hasValue(dataObject, "image")) {
                                   String image = dataObject.getString("image");
                                   bean.setMImage(image);
                               }
                               if (GameUtils.hasValue(dataObject, "status")) {
                                   String statu = dataObject.getString("status");
                                   bean.setMStatus(statu);
                               }
                               if (GameUtils.hasValue(dataObject, "gameinfo")) {
                                   String gameinfo = dataObject.getString("gameinfo");
                                   bean.setMGameInfo(gameinfo);
                               }
                               // Entries from this response carry type "2".
                               bean.setMGameType("2");
                               JSONArray jsonGameTypeArray = dataObject.getJSONArray("games");
                               int jsonGameTypeLength = jsonGameTypeArray.length();
                               for (int j = 0; j < jsonGameTypeLength; j++) {
                                   JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(j);
                                   if (GameUtils.hasValue(dataOneObj, "id")) {
                                       String id = dataOneObj.getString("id");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "icon")) {
                                       String icon = dataOneObj.getString("icon");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "bg_image")) {
                                       String bg_image = dataOneObj.getString("bg_image");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "desc")) {
                                       String desc = dataOneObj.getString("desc");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "name")) {
                                       String name = dataOneObj.getString("name");
                                   }
                                   if (GameUtils.hasValue(dataOneObj, "type")) {
                                       String types = dataOneObj.getString("type");
                                   }
                               }
                               // Appended after any entries the other response has already added.
                               mList.add(bean);
                           }

                       } else {
                           String error = object.getString("error");
                       }
                       // Posts the same mShowList runnable, which only notifies the adapter if the
                       // other response has already created it.
                       mHandler.post(mShowList);
                   } catch (IOException e) {
                       // Read failures are only logged, and no UI update is posted.
                       e.printStackTrace();
                   } catch (JSONException e) {
                       e.printStackTrace();
                       mHandler.post(mShowList);
                   }
               }
           });

       } else {
           // Offline state: only the no-data view is shown, and its button leads to Wi-Fi
           // settings.
           mNoDataView.setVisibility(View.VISIBLE);
           mLoadImgView.setVisibility(View.GONE);
           mMoreList.setVisibility(View.GONE);

       }
    }
}
