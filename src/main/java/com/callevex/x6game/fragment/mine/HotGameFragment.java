/*
 * Shows the signed-in user's games from the Index/MyGame endpoint in a list that loads further
 * pages on pull-up. initData creates mGameList and requests page 1. getHotGame sends the page, a
 * page size of 10, type 2 and the stored user id, appends each parsed HotGameBean to mGameList,
 * and posts a view update that creates the adapter once and afterwards only notifies it. Status
 * views cover loading, no network and no games; the retry button clears the list and restarts from
 * page 1, and onHotGameClick empties the list on request.
 */
package com.callevex.x6game.fragment.mine;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.HotGameAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotGameBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotGameFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {


    private PullToRefreshListView mList;
    /**
     * Shared by all page requests. initData replaces it, while the retry button and onHotGameClick
     * clear it in place, so an existing adapter keeps the same list object.
     */
    private List<HotGameBean> mGameList;
    private HotGameAdapter mAdapter;
    private View mNoDataView;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    /**
     * Holds the page last requested; pull-up increments it before requesting, and retry resets it
     * to 1.
     */
    private int mIndex = 1;
    private String mUserId;
    /**
     * Holds the error text from the last response; onNext clears it first, and a non-empty value
     * turns the posted update into a toast only.
     */
    private String msg;
    private View mNoGameView;
    /**
     * Bound to the looper of the thread that constructs the fragment; view updates are posted
     * through it so onDestroy can remove any still pending.
     */
    private Handler mHandler = new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.hot_game_frag;
    }

    @Override
    protected void initView() {
        mList = (PullToRefreshListView) rootView.findViewById(R.id.hot_game_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoGameView = rootView.findViewById(R.id.no_game_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
    }

    @Override
    protected void initData() {
        // mGameList is created only here, and the retry button and onHotGameClick both rely on it
        // already existing.
        mGameList = new ArrayList<>();
        getHotGame("1");
    }

    public static HotGameFragment newInstance() {
        HotGameFragment hotGameFragment = new HotGameFragment();
        return hotGameFragment;
    }

    private void getHotGame(final String page) {
        mUserId = (String) SPUtils.get(getActivity(), "userid", "");
        // With no stored user id the method returns without changing any view or sending a
        // request.
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                mLoadImgView.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mNoGameView.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                Map<String, String> maps = new HashMap<>();
                maps.put("page", page);
                // Every request asks for 10 items per page with type 2, alongside the page number
                // and user id.
                maps.put("page_num", "10");
                maps.put("type", "2");
                maps.put("userid", mUserId);
                HttpRequestClient.getInstance(getActivity()).createBaseApi()
                        .post("Index/MyGame", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                            @Override
                            public void onNext(ResponseBody responseBody) {
                                msg = null;
                                try {
                                    // If reading the body fails, the IOException is only logged
                                    // and parsing goes on with data's initial value. Any
                                    // JSONException is logged below, msg then stays null, and the
                                    // update shows the rows already gathered or the no-game view.
                                    String data = "";
                                    try {
                                        data = responseBody.string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject object = new JSONObject(data);
                                    String status = object.getString("status");
                                    //判断状态
                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                        JSONArray jsonDateArray = object.getJSONArray("data");
                                        int jsonDateLenth = jsonDateArray.length();
                                        for (int i = 0; i < jsonDateLenth; i++) {
                                            JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                            HotGameBean bean = new HotGameBean();
                                            // A field is copied only when GameUtils.hasValue
                                            // accepts its key, so a rejected key skips just that
                                            // setter.
                                            if (GameUtils.hasValue(dataObj, "id")) {
                                                String id = dataObj.getString("id");
                                                bean.setmId(id);
                                            }
                                            if (GameUtils.hasValue(dataObj, "androidurl")) {
                                                String androidurl = dataObj.getString("androidurl");
                                                bean.setmUrl(androidurl);
                                            }
                                            if (GameUtils.hasValue(dataObj, "icon")) {
                                                String icon = dataObj.getString("icon");
                                                bean.setmImg(icon);
                                            }
                                            // name goes to setmTitle and description goes to
                                            // setmContent.
                                            if (GameUtils.hasValue(dataObj, "name")) {
                                                String name = dataObj.getString("name");
                                                bean.setmTitle(name);
                                            }
                                            if (GameUtils.hasValue(dataObj, "description")) {
                                                String description = dataObj.getString("description");
                                                bean.setmContent(description);
                                            }
                                            if (GameUtils.hasValue(dataObj, "size")) {
                                                String size = dataObj.getString("size");
                                                bean.setmSize(size);
                                            }
                                            mGameList.add(bean);
                                        }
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
                                        // With msg set, only the toast runs, and onRefreshComplete
                                        // and the view switches below are skipped. The views stay
                                        // as getHotGame set them before the request.
                                        if (EmptyUtils.isNotEmpty(msg)) {
                                            ToastUtil.showLong(getActivity(), msg);
                                        } else {
                                            mList.onRefreshComplete();
                                            if (EmptyUtils.isNotEmpty(mGameList) && mGameList.size() > 0) {
                                                // The adapter is created once over mGameList itself,
                                                // so rows appended by later pages appear through
                                                // notifyDataSetChanged.
                                                if (mAdapter == null) {
                                                    mAdapter = new HotGameAdapter(getActivity(), mGameList);
                                                    mList.setAdapter(mAdapter);
                                                } else {
                                                    mAdapter.notifyDataSetChanged();
                                                }
                                                mLoadImgView.setVisibility(View.GONE);
                                                mNoDataView.setVisibility(View.GONE);
                                                mNoGameView.setVisibility(View.GONE);
                                                mList.setVisibility(View.VISIBLE);
                                            } else {
                                                // Shown when mGameList is still empty after this
                                                // response, for example when page 1 returns an empty
                                                // array.
                                                mLoadImgView.setVisibility(View.GONE);
                                                mNoDataView.setVisibility(View.GONE);
                                                mNoGameView.setVisibility(View.VISIBLE);
                                                mList.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(ExceptionHandle.ResponseThrowable e) {
                                // Any request failure shows mNoDataView, whose button opens Wi-Fi
                                // settings.
                                mNoDataView.setVisibility(View.VISIBLE);
                                mNoGameView.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                                mList.setVisibility(View.GONE);
                            }
                        });
            } else {
                // Without a network nothing is sent; a toast is shown and mNoDataView replaces the
                // list and the loading view.
                ToastUtil.showLong(getActivity(), "网络已断开，请检查您的网络!");
                mList.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
                mNoGameView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initEvent() {
        //开启上拉加载更多
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Paging is wired here in initEvent, so the pull-up listener exists only after initView
        // has bound mList.
        mList.setOnRefreshListener(this);

        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Falls back to the standard Settings.ACTION_WIFI_SETTINGS screen when the
                // explicit WifiSettings component cannot be started.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.load_img_btn) {
            // Retry clears mGameList and resets mIndex, then requests page 1 again.
            mGameList.clear();
            mIndex = 1;
            getHotGame("1");
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the request, so from mIndex 1 successive pull-ups send "2", then "3".
        // It is not reset when a request fails.
        mIndex++;
        getHotGame(String.valueOf(mIndex));
    }

    //外部调用：清空列表并刷新listview
    public void onHotGameClick() {

        // Requires initData to have run, since mGameList is created there. Clearing in place
        // leaves an existing adapter on the same list, so notifyDataSetChanged empties the screen;
        // mIndex is left unchanged.
        mGameList.clear();
        if (mAdapter == null) {
            mAdapter = new HotGameAdapter(getActivity(), mGameList);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued view updates so none runs against a destroyed fragment's views.
        mHandler.removeCallbacksAndMessages(null);
    }
}
