/*
 * Lists entries fetched page by page from the "BbsTopic/getMyCommentList" endpoint in a
 * pull-up-to-load list, swapping a loading view, a no-data view and an empty view by visibility.
 * initData starts over with a fresh list and no adapter and loads page 1; each pull-up advances
 * mIndex and loads the next page, whose entries are appended to the same mList. getReturnCardData
 * checks the stored user id and the network, then posts the request. Its onNext parses each reply
 * into HotFragBean objects with a nested User, then posts a Runnable through mHandler that picks
 * the view and creates or refreshes the adapter. onDestroy clears that Handler's queue.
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
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.adapter.ReturnPostedAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnCardFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2, View.OnClickListener {
    /**
     * Null until the first non-empty reply; initData sets it back to null so the next reply builds
     * a new adapter over the new mList.
     */
    private ReturnPostedAdapter mAdapter;
    /**
     * Accumulates entries across pages; only initData replaces it, and each successful reply
     * appends to it during parsing, before the view update is posted.
     */
    private List<HotFragBean> mList;
    private PullToRefreshListView mRetrurnCardList;
    private View mNoDataView;
    private View mLoadImgView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    private String mUserId;
    /**
     * Error text from a reply whose "data" array was empty; cleared only after it has been shown
     * as a toast.
     */
    private String msg;
    private View mNoReturnView;
    private HotFragBean hotFragBean;
    private Handler mHandler = new Handler();
    /**
     * The page counter of this instance. initData requests page 1 without resetting it. Example:
     * after two pull-ups it is 3; a retry sets it back to 1, so the next pull-up asks for page 2.
     */
    private int mIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.return_card_frag;
    }

    @Override
    protected void initView() {
        mRetrurnCardList = (PullToRefreshListView) rootView.findViewById(R.id.return_card_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
        mNoReturnView = rootView.findViewById(R.id.no_return_view);
        // Only the pull-from-end gesture is enabled, so onPullUpToRefresh is the refresh callback
        // in use and onPullDownToRefresh stays empty.
        mRetrurnCardList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRetrurnCardList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // A new list and a null adapter make the next reply create a fresh ReturnPostedAdapter,
        // dropping all earlier pages.
        mList = new ArrayList<>();
        mAdapter = null;
        getReturnCardData("1");
    }

    /**
     * Requests one page and routes the outcome to the views. page is the page number as a string;
     * only "1" gets the loading view up front and keeps mIndex unchanged on failure, while any
     * other page rolls mIndex back in onError.
     */
    private void getReturnCardData(final String page) {
        // For page 1 the list is hidden and the loading view shown before the login and network
        // checks. The logged-out branch below does not hide the loading view again.
        if ("1".equals(page)) {
            mRetrurnCardList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mNoReturnView.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.VISIBLE);
        }
        // An empty stored user id skips the request, shows a login toast and opens the login
        // screen.
        mUserId = (String) SPUtils.get(mActivity, "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                // 网络连接成功发起网络请求
                Map<String, String> maps = new HashMap<>();
                maps.put("page", page);
                maps.put("user_id", mUserId);
                HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/getMyCommentList", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // Example: a failed pull-up for page 3 sets mIndex back to 2, so the next
                        // pull-up asks for page 3 again; the no-data view then replaces the list
                        // even if earlier pages were loaded.
                        mRetrurnCardList.onRefreshComplete();
                        if (!"1".equals(page)) {
                            mIndex--;
                        }
                        mRetrurnCardList.setVisibility(View.GONE);
                        mLoadImgView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            try {
                                // An IOException from reading the body is caught by the inner try
                                // and a JSONException by the outer one; both are only logged, and
                                // the view update below is posted either way with whatever was
                                // appended before the failure.
                                String data = responseBody.string();
                                JSONObject object = new JSONObject(data);
                                String status = object.getString("status");
                                // Only the exact status "true" is parsed; any other status leaves
                                // mList and msg unchanged, so the view then shows only what
                                // earlier pages loaded.
                                if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                    JSONArray jsonDateArray = object.getJSONArray("data");
                                    int jsonDateLenth = jsonDateArray.length();
                                    // An empty "data" array is handled as an error reply: its
                                    // "error" text goes to msg and is toasted, and mIndex is left
                                    // as it is. Example: if page 4 comes back empty, mList keeps
                                    // pages 1 to 3 and the next pull-up asks for page 5.
                                    if (jsonDateLenth != 0) {
                                        for (int i = 0; i < jsonDateLenth; i++) {
                                            JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                            HotFragBean bean = new HotFragBean();
                                            // Each item's "content" array is walked in order and
                                            // every entry with a "text" value overwrites the
                                            // bean's return content, so the last such entry wins.
                                            // Example: texts "a" and then "b" leave "b". A missing
                                            // "content" key throws and stops parsing at this item.
                                            JSONArray jsonArray = dataObj.getJSONArray("content");
                                            int jsonLenth = jsonArray.length();
                                            for (int j = 0; j < jsonLenth; j++) {
                                                JSONObject obj = jsonArray.getJSONObject(j);
                                                if (GameUtils.hasValue(obj, "text")) {
                                                    String text = obj.getString("text");
                                                    bean.setReturnContent(text);
                                                }
                                                if (GameUtils.hasValue(obj, "type")) {
                                                    String type = obj.getString("type");
                                                }
                                            }
                                            if (GameUtils.hasValue(dataObj, "id")) {
                                                String id = dataObj.getString("id");
                                                bean.setId(id);
                                            }
                                            if (GameUtils.hasValue(dataObj, "create_time")) {
                                                String create_time = dataObj.getString("create_time");
                                                bean.setCreateTime(create_time);
                                            }
                                            if (GameUtils.hasValue(dataObj, "title")) {
                                                String title = dataObj.getString("title");
                                                bean.setTitle(title);
                                            }
                                            if (GameUtils.hasValue(dataObj, "tid")) {
                                                String tid = dataObj.getString("tid");
                                            }
                                            // The nested "user" object becomes a User bean; keys
                                            // missing there leave the matching setter uncalled.
                                            if (GameUtils.hasValue(dataObj, "user")) {
                                                User userBean = new User();
                                                JSONObject user = dataObj.getJSONObject("user");
                                                if (GameUtils.hasValue(user, "head_img")) {
                                                    String head_img = user.getString("head_img");
                                                    userBean.setmHeadImg(head_img);
                                                }
                                                if (GameUtils.hasValue(user, "id")) {
                                                    String id = user.getString("id");
                                                    userBean.setmId(id);
                                                }
                                                if (GameUtils.hasValue(user, "nickname")) {
                                                    String nickname = user.getString("nickname");
                                                    userBean.setmNickName(nickname);
                                                }
                                                if (GameUtils.hasValue(user, "username")) {
                                                    String username = user.getString("username");
                                                    userBean.setmUsername(username);
                                                }
                                                bean.setUser(userBean);
                                            }
                                            // Appended after earlier pages, so page 2's entries
                                            // follow page 1's in mList.
                                            mList.add(bean);
                                        }
                                    } else {
                                        String error = object.getString("error");
                                        msg = error;
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs through mHandler after parsing; a pending toast takes precedence
                        // over updating the list.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRetrurnCardList.onRefreshComplete();
                                // When msg is shown, the list and loading views keep their current
                                // visibility.
                                if (EmptyUtils.isNotEmpty(msg)) {
                                    // 服务器返回错误
                                    ToastUtil.showLong(getActivity(), msg);
                                    // Cleared after the toast so the same message is not repeated
                                    // on the next reply.
                                    msg = null;
                                } else {
                                    // 服务器返回有数据
                                    if (EmptyUtils.isNotEmpty(mList) && mList.size() > 0) {
                                        if (mAdapter == null) {
                                            mAdapter = new ReturnPostedAdapter(mActivity, mList);
                                            mRetrurnCardList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        mRetrurnCardList.setVisibility(View.VISIBLE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoReturnView.setVisibility(View.GONE);
                                    } else {
                                        mRetrurnCardList.setVisibility(View.GONE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoReturnView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                // Offline, the no-data view is shown whatever the page; mIndex is not rolled back
                // here, so a pull-up while offline still advances it.
                mRetrurnCardList.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        } else {
            // Not logged in: a toast and the login screen, and no request is made.
            ToastUtil.showLong(getActivity(), "请您先登录!");
            Intent intent = new Intent(getActivity(), LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        // Only button clicks are wired here; the refresh listener was already set in initView.
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the Wi-Fi settings screen by explicit component and, if no such activity
            // exists, falls back to the generic Wi-Fi settings action.
            ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        } else if (id == R.id.load_img_btn) {
            // A retry rebuilds the list from page 1 and resets mIndex.
            mIndex = 1;
            initData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Incremented before the request, so the first pull-up asks for page 2. The counter is
        // rolled back if that request fails with a network error.
        mIndex++;
        getReturnCardData(String.valueOf(mIndex));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops Runnables still queued from earlier replies so they do not touch this fragment's
        // views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

}
