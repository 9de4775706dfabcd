/*
 * Lists the logged-in user's posts one page at a time, in a list that only pulls from the end. The
 * user id comes from shared preferences; without it the screen opens login instead of calling the
 * server. initData resets the post list and the page counter and requests page 1. Each pull-up
 * raises the counter and requests the next page. Every successful reply appends its posts to the
 * same list, and a new adapter is then built from the whole list. A loading view, an empty view
 * and a network-failure view share the screen with the list, switched by each callback.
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
import com.callevex.x6game.adapter.PostedPostAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.HotImgBean;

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
 * 我的帖子
 */
public class CardFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    /**
     * The loading view's button reruns initData; the network-failure view's button opens Wi-Fi
     * settings.
     */
    private View mNoDataView, mLoadImgView, mNoCardView;
    private TextView mNoDataBtn, mLoadImgBtn;
    private PullToRefreshListView mCardList;
    private String mUserId;
    /**
     * Posts to the looper of the thread that built the fragment; view updates after a reply go
     * through it, and onDestroy clears it.
     */
    private Handler mHandler = new Handler();
    /**
     * Cleared when each reply arrives; when non-empty, the posted runnable shows it as a toast and
     * leaves the list alone.
     */
    private String msg;
    private PostedPostAdapter mAdapter;
    /**
     * Posts of every page loaded so far. Only initData replaces it, so each successful page adds
     * to it instead of replacing it.
     */
    private List<HotFragBean> mList;
    /**
     * The page counter of this instance. initData always asks for page "1" and resets this counter
     * to 1.
     */
    private int mIndex = 1;
    /**
     * Reassigned to a new list for each post while parsing, so after a reply it holds only the
     * last post's images.
     */
    private List<HotImgBean> mImgList;

    @Override
    public int getLayoutId() {
        return R.layout.card_frag;
    }

    @Override
    protected void initView() {
        mCardList = (PullToRefreshListView) rootView.findViewById(R.id.card_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoCardView = rootView.findViewById(R.id.no_card_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
        // Only pull-up is enabled, which is why onPullDownToRefresh has no body.
        mCardList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mCardList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Both lists start empty on each initData, so a retry does not repeat posts already shown.
        mList = new ArrayList<HotFragBean>();
        mImgList = new ArrayList<HotImgBean>();
        // Counter and page sent agree at 1, so a later pull-up asks for page 2.
        mIndex = 1;
        getCardData("1");
    }

    /**
     * page is sent as a string. The loading view stays visible until a callback, the offline
     * branch or the not-logged-in branch replaces it.
     */
    private void getCardData(String page) {
        mCardList.setVisibility(View.GONE);
        mLoadImgView.setVisibility(View.VISIBLE);
        mNoCardView.setVisibility(View.GONE);
        // Read on every call, so a login made after the fragment opened is picked up by the next
        // request; an empty id takes the login branch.
        mUserId = (String) SPUtils.get(getActivity(), "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                Map<String, String> maps = new HashMap<>();
                maps.put("userid", mUserId);
                maps.put("page", page);
                HttpRequestClient.getInstance(getActivity())
                        .createBaseApi()
                        .post("BbsTopic/getMyBbs", maps,
                                new BaseSubscriber<ResponseBody>(getActivity()) {
                                    @Override
                                    public void onError(ExceptionHandle.ResponseThrowable e) {
                                        // Ends the pull indicator, steps the counter back unless
                                        // it is already at 1, and shows the network-failure view.
                                        mCardList.onRefreshComplete();
                                        if (mIndex > 1) {
                                            mIndex--;
                                        }
                                        mCardList.setVisibility(View.GONE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoCardView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        msg = null;
                                        // The list is shown as soon as a reply arrives; the
                                        // runnable below decides which view stays.
                                        mCardList.setVisibility(View.VISIBLE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        try {
                                            String data = responseBody.string();
                                            JSONObject object = new JSONObject(data);
                                            String status = object.getString("status");
                                            // Only the literal status "true" counts as success;
                                            // anything else takes the server's error text.
                                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                                JSONArray jsonDateArray = object.getJSONArray("data");
                                                int jsonDateLenth = jsonDateArray.length();
                                                // An empty data array adds nothing, so mList keeps
                                                // the earlier pages. On page 1 it stays empty and
                                                // the runnable shows the empty view.
                                                if (jsonDateLenth != 0) {
                                                    for (int i = 0; i < jsonDateLenth; i++) {
                                                        JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                                        HotFragBean bean = new HotFragBean();
                                                        if(GameUtils.hasValue(dataObj, "id")){
                                                            String id = dataObj.getString("id");
                                                            bean.setId(id);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "title")){
                                                            String title = dataObj.getString("title");
                                                            bean.setTitle(title);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "content")){
                                                            String content = dataObj.getString("content");
                                                            bean.setContent(content);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "replies_count")){
                                                            String replies_count = dataObj.getString("replies_count");
                                                            bean.setReplies(replies_count);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "read_count")){
                                                            String read_count = dataObj.getString("read_count");
                                                            bean.setVistes(read_count);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "like_count")){
                                                            String like_count = dataObj.getString("like_count");
                                                            bean.setZan(like_count);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "collect_count")){
                                                            String collect_count = dataObj.getString("collect_count");
                                                            bean.setCollectCount(collect_count);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "create_time")){
                                                            String create_time = dataObj.getString("create_time");
                                                            bean.setCreateTime(create_time);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "update_time")){
                                                            String update_time = dataObj.getString("update_time");
                                                            bean.setUpdateTime(update_time);
                                                        }
                                                        if(GameUtils.hasValue(dataObj, "delete_time")){
                                                            String delete_time = dataObj.getString("delete_time");
                                                            bean.setDeleteTime(delete_time);
                                                        }
                                                        // 每个帖子使用自己的图片列表
                                                        mImgList = new ArrayList<HotImgBean>();
                                                        // Each post must carry an image array; without one,
                                                        // getJSONArray throws and parsing of the rest of the
                                                        // page stops, keeping the posts already added.
                                                        JSONArray jsonArray = dataObj.getJSONArray("image");
                                                        int jsonLenth = jsonArray.length();
                                                        for(int j = 0; j < jsonLenth; j++){
                                                            JSONObject dataOneObj = jsonArray.getJSONObject(j);
                                                            HotImgBean imgBean = new HotImgBean();
                                                            if(GameUtils.hasValue(dataOneObj, "id")){
                                                                dataOneObj.getString("id");
                                                            }
                                                            if(GameUtils.hasValue(dataOneObj, "image_url")){
                                                                String image_url = dataOneObj.getString("image_url");
                                                                imgBean.setmUrl(image_url);
                                                            }
                                                            if(GameUtils.hasValue(dataOneObj, "width")){
                                                                dataOneObj.getString("width");
                                                            }
                                                            if(GameUtils.hasValue(dataOneObj, "height")){
                                                                dataOneObj.getString("height");
                                                            }
                                                            mImgList.add(imgBean);
                                                        }
                                                        bean.setImgList(mImgList);
                                                        // Appended after the posts of earlier pages, so list
                                                        // order follows page order.
                                                        mList.add(bean);
                                                    }
                                                }
                                            } else {
                                                String error = object.getString("error");
                                                msg = error;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Posted after the try, so it runs even when reading or
                                        // parsing failed, showing whatever mList already held.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mCardList.onRefreshComplete();
                                                if (EmptyUtils.isNotEmpty(msg)) {
                                                    // With an error, the views stay as set when the
                                                    // reply arrived: list visible, loading hidden.
                                                    ToastUtil.showLong(getActivity(), msg);
                                                } else if (EmptyUtils.isNotEmpty(mList) && mList.size() > 0) {
                                                    // On a later page, the first visible row is read
                                                    // before the adapter is replaced and restored after
                                                    // it, so the user keeps their place. For example, a
                                                    // user viewing row 14 when page 2 arrives sees the
                                                    // rebuilt list of both pages open again at row 14.
                                                    // On page 1 the list starts at the top.
                                                    int position = mIndex > 1 ? mCardList.getRefreshableView().getFirstVisiblePosition() : 0;
                                                    mAdapter = new PostedPostAdapter(getActivity(), mList);
                                                    mCardList.setAdapter(mAdapter);
                                                    mCardList.getRefreshableView().setSelection(position);

                                                    // Set again explicitly because an earlier empty or
                                                    // failure state may have hidden the list.
                                                    mCardList.setVisibility(View.VISIBLE);
                                                    mNoCardView.setVisibility(View.GONE);
                                                    mLoadImgView.setVisibility(View.GONE);
                                                    mNoDataView.setVisibility(View.GONE);
                                                } else {
                                                    // No posts at all, across every page loaded, shows
                                                    // the empty view.
                                                    mNoCardView.setVisibility(View.VISIBLE);
                                                    mCardList.setVisibility(View.GONE);
                                                    mLoadImgView.setVisibility(View.GONE);
                                                    mNoDataView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                });
            } else {
                // Offline, no request is made; the network-failure view replaces the loading view
                // and the pull indicator is released.
                mCardList.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
                mNoCardView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mCardList.onRefreshComplete();
            }
        } else {
            // When not logged in, a prompt is shown and the login screen opens with isUserIdFlag
            // set to true. The loading view is hidden.
            mLoadImgView.setVisibility(View.GONE);
            mCardList.onRefreshComplete();
            ToastUtil.showLong(getActivity(), "请您先登录!");
            Intent intent = new Intent(getActivity(), LoginByTelOrThirdActivity.class);
            intent.putExtra("isUserIdFlag", true);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    /**
     * Left empty; initView allows pulling from the end only.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter goes up before the request and is rolled back on a request error, so the next
        // pull asks for the same page again.
        mIndex++;
        getCardData(String.valueOf(mIndex));
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Opens Wi-Fi settings by component name, and falls back to the generic Wi-Fi settings
        // action if that activity is missing.
        if (i == R.id.no_data_btn) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }

        } else if (i == R.id.load_img_btn) {
            // Retry from the loading view: a full restart from page 1 with fresh lists.
            initData();
        }
    }

    @Override
    public void onDestroy() {
        // Pending view updates are removed before the fragment is torn down, so none runs against
        // its views afterwards.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }
}
