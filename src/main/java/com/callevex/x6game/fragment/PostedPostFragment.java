/*
 * Lists one user's forum posts in a pull-to-refresh list that loads further pages when pulled from
 * the bottom. newInstance and onCreate pass in a HotFragBean whose user id keys every request, and
 * onCreateView runs initView, initData and initEvent. initData resets the list, adapter and page
 * counter, then fetches page 1. Each pull-up fetches the next page and appends its posts to
 * mPostList; the adapter is bound to that list once and then only notified. Replies are parsed on
 * the subscriber callback, the view update goes through mHandler, and msg carries an empty-page
 * notice to that step.
 */
package com.callevex.x6game.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.PostedPostAdapter;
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

public class PostedPostFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    private View view ;
    private PostedPostAdapter mPostAdapter ;
    private PullToRefreshListView mList ;
    /**
     * Grows across pages. getPostedPostData only appends to it, and initData is the only place it
     * is replaced.
     */
    private List<HotFragBean> mPostList ;
    private TopBarView mPostTopbar ;
    private HotFragBean hotFragBean ;
    private String mUserId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.posted_post_frag, container, false) ;
        initView() ;
        initData() ;
        initEvent() ;
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments() ;
        // hotFragBean comes only from the arguments. getPostedPostData calls getUserId on it, so
        // the fragment needs the argument that newInstance sets.
        if (bundle != null) {
            hotFragBean = bundle.getParcelable("hotFragBean") ;
        }
    }

    public static PostedPostFragment newInstance(HotFragBean hotFragBean) {
        Bundle bundle = new Bundle() ;
        bundle.putParcelable("hotFragBean",hotFragBean);
        PostedPostFragment postedPostFragment = new PostedPostFragment() ;
        postedPostFragment.setArguments(bundle);
        return postedPostFragment ;
    }

    private View mNoDataView ;
    private View mLoadImgView ;
    private TextView mNoDataBtn ;
    private TextView mLoadImgBtn ;
    /**
     * Queues the view update after each reply; onDestroy removes anything still pending.
     */
    private Handler mHandler = new Handler() ;
    /**
     * Static, so every instance of this fragment shares one page counter. initData resets it to 1,
     * and each pull-up adds 1 before requesting, giving pages 1, 2, 3 and so on.
     */
    private static int mIndex = 1 ;
    /**
     * Reassigned once per post during parsing. Each HotFragBean keeps the list it was given, so
     * after a page this field holds the last post's images.
     */
    private List<HotImgBean> mImgList ;

    private void initView() {
        mList = view.findViewById(R.id.posted_post_list) ;
        mNoDataView = view.findViewById(R.id.no_data_view) ;
        mLoadImgView = view.findViewById(R.id.load_img_view) ;
        mNoDataBtn = view.findViewById(R.id.no_data_btn) ;
        mLoadImgBtn = view.findViewById(R.id.load_img_btn) ;
        // Only a pull from the end of the list triggers a refresh, which onPullUpToRefresh turns
        // into a next-page load.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mList.setOnRefreshListener(this);
    }

    private void initData() {
        mPostList = new ArrayList<>() ;
        // A null adapter makes the next non-empty reply create and bind a new adapter instead of
        // notifying the old one.
        mPostAdapter = null ;
        mIndex = 1 ;
        mImgList = new ArrayList<>() ;
        getPostedPostData("1");
    }

    private void getPostedPostData(String page) {
        // Every call, including a pull-up for page 2 or later, hides the list behind the loading
        // view until the reply arrives.
        mList.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.GONE);
        mLoadImgView.setVisibility(View.VISIBLE);
        // Offline, no request is sent and the no-data view replaces the loading view.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            Map<String, String> maps = new HashMap<>();
            maps.put("userid", hotFragBean.getUserId());
            maps.put("page", page);
            // Sends userid and page to BbsTopic/getMyBbs. The page is "1" from initData or the
            // counter's string form from a pull-up.
            HttpRequestClient.getInstance(getActivity()).createBaseApi().post("BbsTopic/getMyBbs", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // onRefreshComplete ends the pull indicator on failure here, and on success in
                    // the posted Runnable.
                    mList.onRefreshComplete();
                    mList.setVisibility(View.GONE);
                    mLoadImgView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        try {
                            String data = responseBody.string();
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            // Only a "true" status is parsed. Any other status leaves mPostList
                            // and msg as they were, so the list reappears unchanged.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONArray jsonDateArray = object.getJSONArray("data");
                                int jsonDateLenth = jsonDateArray.length();
                                // A success reply with an empty data array reads its "error"
                                // string into msg. If that key is missing, getString throws and
                                // msg stays null.
                                if (jsonDateLenth != 0) {
                                    for (int i = 0; i < jsonDateLenth; i++) {
                                        JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                        // Each post becomes a HotFragBean. A key that fails
                                        // GameUtils.hasValue leaves that setter uncalled.
                                        HotFragBean bean = new HotFragBean();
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
                                        // image is read with getJSONArray, so a post without that
                                        // array throws JSONException, which ends parsing of this
                                        // page. Posts already appended stay in mPostList.
                                        JSONArray jsonArray = dataObj.getJSONArray("image");
                                        int jsonLenth = jsonArray.length();
                                        // each post gets its own image list
                                        mImgList = new ArrayList<>();
                                        // Each image entry becomes a HotImgBean that carries its
                                        // image_url.
                                        for (int j = 0; j < jsonLenth; j++) {
                                            JSONObject dataOneObj = jsonArray.getJSONObject(j);
                                            HotImgBean imgBean = new HotImgBean();
                                            if (GameUtils.hasValue(dataOneObj, "id")) {
                                                dataOneObj.getString("id");
                                            }
                                            if (GameUtils.hasValue(dataOneObj, "image_url")) {
                                                String image_url = dataOneObj.getString("image_url");
                                                imgBean.setmUrl(image_url);
                                            }
                                            if (GameUtils.hasValue(dataOneObj, "width")) {
                                                dataOneObj.getString("width");
                                            }
                                            if (GameUtils.hasValue(dataOneObj, "height")) {
                                                dataOneObj.getString("height");
                                            }
                                            mImgList.add(imgBean);
                                        }
                                        bean.setImgList(mImgList);
                                        mPostList.add(bean);
                                    }
                                } else {
                                    String error = object.getString("error");
                                    msg = error ;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Posted after every reply, parsed or not, so the refresh indicator and
                    // loading view are always cleared on success.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mList.onRefreshComplete();
                            // msg is a field; only the empty-page branch above sets it, and it is
                            // cleared once shown.
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(getActivity(),msg) ;
                                msg = null ;
                            } else {
                                // With posts present, the first reply binds a new adapter on
                                // mPostList and later pages only notify it. That works because the
                                // adapter holds the same list object that parsing appends to.
                                if (EmptyUtils.isNotEmpty(mPostList) && mPostList.size() > 0) {
                                    if (mPostAdapter == null) {
                                        mPostAdapter = new PostedPostAdapter(getActivity(), mPostList);
                                        mList.setAdapter(mPostAdapter);
                                    } else {
                                        mPostAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            // The list is shown after every reply, including one that only
                            // produced a toast, so pages loaded earlier stay visible.
                            mList.setVisibility(View.VISIBLE);
                            mLoadImgView.setVisibility(View.GONE);
                            mNoDataView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } else {
            mList.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    private String msg ;

    private void init() {
        HotFragBean bean = new HotFragBean() ;
        bean.setVistes("100");
        bean.setReplies("200");
        bean.setZan("50");
        bean.setSmallImg("");
        bean.setTitle("zhujia");
        mPostList.add(bean) ;
        HotFragBean bean1 = new HotFragBean() ;
        bean1.setVistes("10");
        bean1.setReplies("20");
        bean1.setZan("20");
        bean1.setSmallImg("");
        bean1.setTitle("zhu");
        mPostList.add(bean1) ;
        HotFragBean bean2 = new HotFragBean() ;
        bean2.setVistes("1");
        bean2.setReplies("2");
        bean2.setZan("2");
        bean2.setSmallImg("");
        bean2.setTitle("jia");
        mPostList.add(bean2) ;
        mPostAdapter = new PostedPostAdapter(getActivity(), mPostList);
        mList.setAdapter(mPostAdapter);
    }

    private void initEvent() {
        // Both buttons route to onClick by view id.
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The counter is advanced before the request and is not changed by the result. After a
        // failed page, the next pull requests the page after it.
        mIndex ++ ;
        getPostedPostData(String.valueOf(mIndex));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_data_btn:
                Intent intent =  new Intent();
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                // Retry resets the counter, list and adapter, and starts again from page 1.
                initData() ;
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any queued view update so that it cannot run against this fragment's views after
        // destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
