/*
 * Fetches the first page of topics for the stored user id from the "BbsTopic/getMyBbs" endpoint
 * and shows them in a pull-to-refresh list. getDataList switches to the loading view and posts the
 * request. The subscriber's onNext then parses the JSON into HotFragBean items in the shared
 * mThemeList and posts a view update through mHandler. The same list object is handed to
 * ThemeSheetAdapter once and refilled in place on later fetches. initData, onResume,
 * pull-to-refresh and the retry button all lead to getDataList, and nothing is fetched while the
 * user id is empty.
 */
package com.callevex.x6game.fragment.mine;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.ThemeSheetAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.bean.User;
import com.callevex.x6game.util.UserInfoHelper;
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

public class ThemeSheetFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created once in initData and never reassigned, so the adapter built from it keeps seeing
     * later updates; onNext clears and refills it on each fetch.
     */
    private List<HotFragBean> mThemeList;
    private ListView mList;
    private ThemeSheetAdapter mAdapter;
    /**
     * mNoDataView covers offline and request errors, mLoadImgView is the loading state, and
     * mNoReplyView is shown when the request succeeds but yields no topics.
     */
    private View mNoDataView, mLoadImgView, mNoReplyView;
    private TextView mNoDataBtn, mLoadImgBtn;
    /**
     * Error text from a response whose data array was empty; reset to null at the start of each
     * onNext so a message from an earlier fetch cannot hide a later list.
     */
    private String msg;
    /**
     * Created with the no-argument constructor at field initialisation, so it is bound to the
     * looper of the thread that constructs the fragment, and posted runnables run there.
     */
    private Handler mHandler = new Handler() ;
    private SmartRefreshLayout mRefreshLayout;

    @Override
    public int getLayoutId() {
        return R.layout.home_theme_sheet_frag;
    }

    @Override
    protected void initView() {
        // These lookups must happen before initData and initEvent, which use the fields without
        // null checks.
        mList = rootView.findViewById(R.id.home_theme_sheet_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoDataBtn = rootView.findViewById(R.id.no_data_btn);
        mNoReplyView = rootView.findViewById(R.id.no_reply_view) ;
        mLoadImgBtn = rootView.findViewById(R.id.load_img_btn);
        mRefreshLayout = rootView.findViewById(R.id.smart_ref_layout) ;
    }

    @Override
    protected void initData() {
        // The null check keeps one list instance across repeated calls from onResume and the retry
        // button, which the adapter depends on.
        if (mThemeList == null) {
            mThemeList = new ArrayList<>();
        }
        getDataList();
        // Only pull-to-refresh is enabled; the request always asks for page 1, so there is no
        // further page to load.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getDataList();
                // Ends the refresh animation after 800 ms whether or not the request has finished.
                refreshlayout.finishRefresh(800);
            }
        });
    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    private void getDataList() {
        // With no stored user id nothing happens at all, and every view keeps its current
        // visibility.
        if (EmptyUtils.isNotEmpty(UserInfoHelper.getUserId(mActivity))) {
            // 2.判断网络
            if (NetworkUtil.isNetworkAvailable(getContext())) {
                // 2.1有网络
                mLoadImgView.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);

                // Page is fixed at "1"; the user id is read again here rather than cached.
                Map<String, String> maps = new HashMap<>();
                maps.put("page", "1");
                maps.put("userid", UserInfoHelper.getUserId(mActivity));
                HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/getMyBbs", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // Request failures reuse the no-network view, whose button opens Wi-Fi
                        // settings; mNoReplyView is not touched here.
                        mLoadImgView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // Any JSONException, including a missing "status" or "error" key,
                            // jumps to the catch blocks, but the view update below still runs with
                            // whatever beans were added before the failure.
                            String data = responseBody.string();
                            mThemeList.clear();
                            msg = null;
                            JSONObject object = new JSONObject(data);
                            String status = object.getString("status");
                            // Only the exact string "true" proceeds; any other status leaves msg
                            // null and the list empty, which ends in the no-reply view.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {

                                JSONArray jsonDateArray = object.getJSONArray("data");
                                int jsonDateLenth = jsonDateArray.length();
                                // An empty data array is treated as an error: the server's "error"
                                // field becomes msg and is shown as a toast instead of a list.
                                if (jsonDateLenth != 0) {
                                    for (int i = 0; i < jsonDateLenth; i++) {
                                        JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                        HotFragBean bean = new HotFragBean();

                                        // Each field is copied only when GameUtils.hasValue
                                        // reports it, so absent keys leave the bean's defaults.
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

                                        if (GameUtils.hasValue(dataObj, "create_time")) {
                                            String create_time = dataObj.getString("create_time");
                                            bean.setCreateTime(create_time);
                                        }

                                        // Every topic gets the same small image, the value stored
                                        // under "headImgUrl", or "" when nothing is stored.
                                        bean.setSmallImg((String) SPUtils.get(mActivity,"headImgUrl",""));
                                        if (GameUtils.hasValue(dataObj, "comment")) {
                                            JSONObject comment = dataObj.getJSONObject("comment");
                                            JSONArray jsonArray = comment.getJSONArray("list");
                                            int jsonLenth = jsonArray.length();
                                            if (jsonLenth != 0) {
                                                List<String> list = new ArrayList<>();
                                                // text is declared outside the comment loop and is
                                                // cleared at the start of each comment.
                                                String text = "";
                                                // Each comment becomes one "username:text" string.
                                                // Example: a comment from user "u1" whose content is
                                                // [{"text":"a"},{"text":"b"}] yields "u1:b", because
                                                // text is overwritten by each content element and
                                                // only the last one counts.
                                                for (int j = 0; j < jsonLenth; j++) {
                                                    JSONObject obj = jsonArray.getJSONObject(j);
                                                    text = "";
                                                    JSONArray contentArray = obj.getJSONArray("content");
                                                    int contentLength = contentArray.length();
                                                    for (int k = 0; k < contentLength; k++) {
                                                        JSONObject contentObj = contentArray.getJSONObject(k);
                                                        if (GameUtils.hasValue(contentObj, "text")) {
                                                            text = contentObj.getString("text");
                                                        }
                                                    }

                                                    // Stores the same list object on every pass; the
                                                    // final setContentList after the loop points at it
                                                    // too, so the bean ends up with every accepted
                                                    // entry.
                                                    bean.setContentList(list);

                                                    User userBean = null;
                                                    if (GameUtils.hasValue(obj, "user")) {
                                                        userBean = new User();
                                                        JSONObject user = obj.getJSONObject("user");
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

                                                    }
                                                    // Comments without a user, with an empty username or
                                                    // with no text are dropped, so the list can be
                                                    // shorter than the comment array, even empty.
                                                    if (userBean != null && EmptyUtils.isNotEmpty(userBean.getmUsername()) && EmptyUtils.isNotEmpty(text)) {
                                                        list.add(userBean.getmUsername() + ":" + text);
                                                    }
                                                }
                                                // When the comment array is empty this is skipped
                                                // and the bean's content list is never set.
                                                bean.setContentList(list);
                                            }
                                        }
                                        // Topics are appended in server order; if a JSON error
                                        // occurs mid-loop, the beans already added stay in the
                                        // list and are shown.
                                        mThemeList.add(bean);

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
                        // The visibility changes run through mHandler on its looper thread, and
                        // onDestroy drops any that are still queued.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // 2.4根据获取数据结果设置显示视图
                                if (EmptyUtils.isNotEmpty(msg)) {//无数据
                                    // A server error message takes precedence over the list; only
                                    // the toast is shown in this branch.
                                    ToastUtil.showLong(mActivity, msg);
                                } else {
                                    // Reached with msg null, so either topics were parsed or the
                                    // response had none usable.
                                    if (EmptyUtils.isNotEmpty(mThemeList) && mThemeList.size() > 0) {

                                        //给列表适配器
                                        if (mAdapter == null) {
                                            mAdapter = new ThemeSheetAdapter(mActivity,mThemeList);
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        // 显示列表
                                        mList.setVisibility(View.VISIBLE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mNoReplyView.setVisibility(View.GONE) ;
                                    } else {//无数据
                                        // Reached when status was not "true", or parsing failed
                                        // before any bean was added; the no-reply view tells the
                                        // user there is nothing to show.
                                        mList.setVisibility(View.GONE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mNoReplyView.setVisibility(View.VISIBLE) ;
                                    }
                                }
                            }
                        });

                    }
                });

            } else {
                //显示没网的布局
                ToastUtil.showLong(mActivity, "网络已断开，请检查您的网络!");
                // Offline shows a toast and the no-data view, and no request is made.
                mLoadImgView.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume with a stored user id calls initData, which refetches and sets a new refresh
        // listener in place of the previous one.
        if (!TextUtils.isEmpty(UserInfoHelper.getUserId(mActivity))) {
            initData();
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.no_data_btn) {
            Intent intent = new Intent();
            // Opens the system Wi-Fi settings by explicit component; where that activity is absent
            // or not exported, startActivity throws and the exception is only logged.
            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            intent.setComponent(cn);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException | SecurityException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.load_img_btn) {
            // Retry goes through initData, which reuses the existing list and refetches.
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable and message, so view updates already queued
        // do not run after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
