/*
 * Shows the signed-in user's favourited forum topics in a list that loads more on pull-up.
 * initView binds the views and sets pull-from-end paging. initData starts a fresh row list at page
 * 1, and each pull-up advances mIndex and fetches the next page, both through getCollectData. That
 * method posts the user id and page to BbsTopic/getMyFavBbs and appends each JSON item to the
 * shared mList as a HotFragBean. It then picks which of four views to show: the list, the loading
 * view, mNoDataView or the empty-favourites view. The status-view buttons open Wi-Fi settings or
 * rerun initData.
 */
package com.callevex.x6game.fragment.mine;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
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
import com.callevex.x6game.adapter.CollectAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.HotImgBean;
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

/**
 * Implementing OnRefreshListener2 lets the list's pull gestures drive paging; only the pull-up
 * callback does any work.
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView mCollectList;
    /**
     * Holds every row fetched since the last initData; each page is appended to it, and only
     * initData starts a new list.
     */
    private List<HotFragBean> mList;
    private CollectAdapter mAdapter;
    private List<HotImgBean> mImgList;
    private View mNoDataView;
    private View mLoadImgView;
    private View mNoCollectView;
    private TextView mNoDataBtn;
    private TextView mLoadImgBtn;
    private String mUserId;
    /**
     * Holds the error text from the last response; a non-empty value makes the posted update show
     * a toast instead of switching the list and status views.
     */
    private String msg;
    /**
     * The no-argument constructor binds this handler to the looper of the thread that constructs
     * the fragment; response handling posts its view updates through it so onDestroy can drop any
     * still pending.
     */
    private Handler mHandler = new Handler();
    /**
     * The page counter of this instance; initData resets it to 1. Page 1 is requested
     * directly, so the first pull-up asks for page 2.
     */
    private int mIndex = 1;//第几页

    @Override
    public int getLayoutId() {
        return R.layout.collect_frag;
    }

    @Override
    protected void initView() {
        mCollectList = (PullToRefreshListView) rootView.findViewById(R.id.collect_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoCollectView = rootView.findViewById(R.id.no_collect_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
        //设置上拉加载更多
        mCollectList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mCollectList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // New lists and mIndex 1 discard rows and paging from earlier loads, which is how the
        // retry button reloads from scratch.
        mList = new ArrayList<>();
        mImgList = new ArrayList<>();
        mIndex = 1;
        getCollectData("1");
    }

    /**
     * Shows the loading view, then either sends the request, shows mNoDataView when there is no
     * network, or toasts and opens the login screen when no user id is stored; in that last case
     * the loading view set here stays visible. page is the page number as a string, starting at
     * "1".
     */
    private void getCollectData(String page) {
        mCollectList.setVisibility(View.GONE);
        mNoCollectView.setVisibility(View.GONE);
        mLoadImgView.setVisibility(View.VISIBLE);
        // The user id is re-read from shared preferences with an empty default on every call, so a
        // login completed in between takes effect on the next request.
        mUserId = (String) SPUtils.get(getActivity(), "userid", "");
        if(EmptyUtils.isNotEmpty(mUserId)){
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                Map<String, String> maps = new HashMap<>();
                maps.put("userid", mUserId);
                maps.put("page", page);
                HttpRequestClient.getInstance(getActivity()).createBaseApi()
                        .post("BbsTopic/getMyFavBbs", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                            @Override
                            public void onError(ExceptionHandle.ResponseThrowable e) {
                                // 请求数据失败回调
                                mCollectList.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                                mNoCollectView.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                // The list is shown straight away; the posted update below may
                                // hide it again once the rows are counted.
                                mCollectList.setVisibility(View.VISIBLE);
                                mLoadImgView.setVisibility(View.GONE);
                                mNoCollectView.setVisibility(View.GONE);
                                msg = null;
                                try {
                                    // responseBody.string() consumes the body, so it is read once
                                    // into data. An IOException here or a JSONException anywhere
                                    // while parsing is only logged: msg stays null and rows added
                                    // so far remain, so the posted update falls back to the list
                                    // or the empty view.
                                    String data = responseBody.string();
                                    JSONObject object = new JSONObject(data);
                                    String status = object.getString("status");
                                    //判断状态
                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                        JSONArray jsonDateArray = object.getJSONArray("data");
                                        int jsonDateLenth = jsonDateArray.length();
                                        // A successful status with an empty data array is handled
                                        // as an error: the server's "error" text becomes msg and
                                        // is toasted. If that key is absent, getString throws, msg
                                        // stays null and the list or empty view follows.
                                        if (jsonDateLenth != 0) {
                                            for (int i = 0; i < jsonDateLenth; i++) {
                                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                                HotFragBean bean = new HotFragBean();
                                                // Each field is copied only when GameUtils.hasValue
                                                // accepts its key, so a rejected key skips just that
                                                // setter instead of failing the whole item.
                                                if (GameUtils.hasValue(dataObj, "id")) {
                                                    String id = dataObj.getString("id");
                                                    bean.setId(id);
                                                }
                                                if (GameUtils.hasValue(dataObj, "title")) {
                                                    String title = dataObj.getString("title");
                                                    bean.setTitle(title);
                                                }
                                                if (GameUtils.hasValue(dataObj, "content")) {
                                                    String content = dataObj.getString("content");
                                                    bean.setContent(content);
                                                }
                                                if (GameUtils.hasValue(dataObj, "replies_count")) {
                                                    String replies_count = dataObj.getString("replies_count");
                                                    bean.setReplies(replies_count);
                                                }
                                                // read_count feeds setVistes and like_count feeds
                                                // setZan.
                                                if (GameUtils.hasValue(dataObj, "read_count")) {
                                                    String read_count = dataObj.getString("read_count");
                                                    bean.setVistes(read_count);
                                                }
                                                if (GameUtils.hasValue(dataObj, "like_count")) {
                                                    String like_count = dataObj.getString("like_count");
                                                    bean.setZan(like_count);
                                                }
                                                if (GameUtils.hasValue(dataObj, "collect_count")) {
                                                    String collect_count = dataObj.getString("collect_count");
                                                    bean.setCollectCount(collect_count);
                                                }
                                                if (GameUtils.hasValue(dataObj, "create_time")) {
                                                    String create_time = dataObj.getString("create_time");
                                                    bean.setCreateTime(create_time);
                                                }
                                                if (GameUtils.hasValue(dataObj, "update_time")) {
                                                    String update_time = dataObj.getString("update_time");
                                                    bean.setUpdateTime(update_time);
                                                }
                                                if (GameUtils.hasValue(dataObj, "delete_time")) {
                                                    String delete_time = dataObj.getString("delete_time");
                                                    bean.setDeleteTime(delete_time);
                                                }
                                                // The nested user object becomes a User bean built
                                                // field by field the same way; when the user key is
                                                // not accepted the topic gets no user set.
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
                                                // Appending to the shared list means that after
                                                // pull-ups for pages 2 and 3, mList holds the rows
                                                // of pages 1 to 3 together.
                                                mList.add(bean);
                                            }
                                        } else {
                                            String error = object.getString("error");
                                            msg = error;
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Posting through mHandler instead of running inline lets
                                // onDestroy's removeCallbacksAndMessages(null) drop this update if
                                // the fragment is destroyed before it runs.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // onRefreshComplete runs before the branch, so the pull-up
                                        // indicator is reset on both the error and the data paths.
                                        mCollectList.onRefreshComplete();
                                        if (EmptyUtils.isNotEmpty(msg)) {
                                            ToastUtil.showLong(getActivity(), msg);
                                        } else {
                                            //判断集合不为空时
                                            if (EmptyUtils.isNotEmpty(mList) && mList.size() > 0) {
                                                // A new adapter is built over the whole accumulated
                                                // list on every successful response, so after a
                                                // pull-up the list is rebound with all pages so far.
                                                mAdapter = new CollectAdapter(getActivity(), mList);
                                                mCollectList.setAdapter(mAdapter);

                                                mCollectList.setVisibility(View.VISIBLE);
                                                mLoadImgView.setVisibility(View.GONE);
                                                mNoDataView.setVisibility(View.GONE);
                                                mNoCollectView.setVisibility(View.GONE);
                                            } else {
                                                // Reached when mList is still empty, for example
                                                // when page 1 came back with a status other than
                                                // "true".
                                                mCollectList.setVisibility(View.GONE);
                                                mLoadImgView.setVisibility(View.GONE);
                                                mNoDataView.setVisibility(View.GONE);
                                                mNoCollectView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });
                            }

                        });

            } else {
                // No request is sent without a network; mNoDataView replaces the loading view
                // shown at the top of the method.
                mCollectList.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
                mNoCollectView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }else{
            ToastUtil.showLong(getActivity(),"请您先登录!");
            Intent intent = new Intent(getActivity(), LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the view id; clicks from any other view are ignored.
        int id = view.getId();
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings screen by explicit component name; without that
            // activity on the device the tap does nothing.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.load_img_btn) {
            // Retry goes through initData, so it reloads from page 1 with an empty list rather
            // than repeating the last page.
            initData();
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter advances before the request is sent and is not rolled back if that request
        // fails.
        mIndex++;
        getCollectData(String.valueOf(mIndex));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any posted view update still queued, so it cannot run against the views of a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
}
