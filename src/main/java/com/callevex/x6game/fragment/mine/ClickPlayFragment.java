/*
 * Shows the signed-in user's list of played games. It loads them five at a time from the
 * Index/MyGame endpoint and appends each new page when the user pulls up from the end of the list.
 * initData resets the list, the adapter and the page counter, then requests page 1.
 * onPullUpToRefresh requests the page after mIndex through the same getClickData path. Each
 * response is parsed in the callback into mPlayList, and the view changes are posted through
 * mHandler, whose queue onDestroy clears. Loading, no-network, no-games and list views share the
 * screen, and each outcome picks which of them is visible.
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
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.ClickPlayAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.util.UserInfoHelper;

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
 * 点玩记录
 */

public class ClickPlayFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView mList;
    /**
     * Created when the fragment is constructed, so it posts to the Looper of the constructing
     * thread. Response handling runs its view work through it.
     */
    private Handler mHandler=new Handler();
    /**
     * Accumulates every page loaded since the last initData; onClickPlayClick empties it.
     */
    private List<PlayFragBean> mPlayList;
    /**
     * Stays null until the first non-empty result arrives. That first load creates and attaches
     * the adapter, and later loads only notify it.
     */
    private ClickPlayAdapter mAdapter;
    /**
     * msg holds the error text of the latest response; null or empty means the response succeeded.
     */
    private String mUserId,msg;
    /**
     * The page counter of this instance. Each pull-up asks for the page after it, and it is
     * advanced only when that page loads, so the first pull-up asks for page 2.
     */
    private int mIndex=1;

    /**
     * Together with mList, these are switched so that one of loading, no network or no games is
     * shown for each outcome.
     */
    private View mLoadImgView,mNoDataView,mNoGameView;
    private TextView mNoDataBtn,mLoadImgBtn;

    @Override
    public int getLayoutId() {
        return R.layout.click_play_frag;
    }

    @Override
    protected void initView() {
        mList = rootView.findViewById(R.id.click_play_list);
        mNoDataView=rootView.findViewById(R.id.no_data_view);
        mLoadImgView=rootView.findViewById(R.id.load_img_view);
        mNoDataBtn=rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn=rootView.findViewById(R.id.load_img_btn);
        mNoGameView=rootView.findViewById(R.id.no_game_view);

        // Only pull-up from the end is enabled, because onPullUpToRefresh does the paging and
        // onPullDownToRefresh is empty.
        mList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mList.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {
        // Resets to a fresh state so the next successful response creates a new adapter over the
        // new list instead of notifying the old one. The reload button also runs this.
        mPlayList=new ArrayList<>();
        mAdapter=null;
        mIndex=1;
        getClickPlayData();
    }

    //获取点玩记录数据
    private void getClickPlayData() {
        // The user id is read again on every load. If it is empty, getClickData sends nothing and
        // leaves every view as it is.
        mUserId= UserInfoHelper.getUserId(mActivity);
        getClickData("1");
    }

    @Override
    protected void initEvent() {
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_data_btn:
                //链接网络
                Intent intent = new Intent();
                // Tries the Wi-Fi settings screen by its explicit component first. Where that
                // component does not exist, ActivityNotFoundException is thrown and the generic
                // Wi-Fi settings action is used instead.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
            case R.id.load_img_btn:
                //重新加载页面
                initData();
                break;
        }
    }

    //获取点玩数据
    private void getClickData(final String p) {
        // p is the page number as a string. The request asks for five records of type 1 on that
        // page for mUserId.
        if (EmptyUtils.isNotEmpty(mUserId)){
            boolean b = NetworkUtil.isNetworkAvailable(getContext());
            if (b) {
                Map<String, String> maps = new HashMap<>();
                maps.put("page", p);
                maps.put("page_num", "5");
                maps.put("type", "1");
                maps.put("userid", mUserId);

                // The list is hidden and the loading view shown for every request, pull-up pages
                // included, until the posted runnable decides what to show.
                mLoadImgView.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);
                mList.setVisibility(View.GONE);
                mNoGameView.setVisibility(View.GONE);

                HttpRequestClient.getInstance(getActivity())
                        .createBaseApi().post("Index/MyGame", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Cleared first so that an error from an earlier response can't decide how
                        // this one is shown.
                        msg = null;
                        String data="";
                        try {
                            JSONObject obj;
                            try {
                                // If reading the body fails, data stays empty, the JSONObject
                                // constructor below throws JSONException, and the generic
                                // network-failure message is used.
                                data=responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            obj=new JSONObject(data);
                            String status = obj.getString("status");

                            // Any status other than the string true takes the error branch, whose
                            // text comes from the error field.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONArray jsonDateArray = obj.getJSONArray("data");
                                int jsonDateLenth = jsonDateArray.length();

                                for (int i = 0; i < jsonDateLenth; i++) {
                                    JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                    PlayFragBean bean = new PlayFragBean();

                                    //游戏类型
                                    JSONArray array = dataObj.getJSONArray("type");
                                    // Joins the type array with commas and drops the trailing one,
                                    // so ["A","B"] builds "A,B," and becomes "A,B". An empty array
                                    // leaves the type unset. A missing type key throws into the
                                    // catch below, and beans added before it stay in mPlayList.
                                    int lenth = array.length();
                                    if (lenth>0){
                                        StringBuilder builder = new StringBuilder();
                                        for (int j=0; j<lenth; j++){
                                            builder.append(array.getString(j)+",");
                                        }
                                        String str = builder.toString();
                                        str=str.substring(0,str.length()-1);
                                        bean.setMType(str);
                                    }

                                    //游戏id
                                    if (GameUtils.hasValue(dataObj,"id")){
                                        String id = dataObj.getString("id");
                                        bean.setMId(id);
                                    }

                                    //游戏缩略图Url
                                    if (GameUtils.hasValue(dataObj,"icon")){
                                        String icon = dataObj.getString("icon");
                                        bean.setMSmallImgUrl(icon);
                                    }

                                    //游戏名称
                                    if (GameUtils.hasValue(dataObj,"gamename")){
                                        String gamename = dataObj.getString("gamename");
                                        bean.setMGameName(gamename);
                                    }

                                    //游戏简介
                                    if (GameUtils.hasValue(dataObj,"desc")){
                                        String desc = dataObj.getString("desc");
                                        bean.setMContent(desc);
                                    }

                                    //游戏的标志
                                    if (GameUtils.hasValue(dataObj,"remark")){
                                        String remark = dataObj.getString("remark");
                                        bean.setMAppType(remark);
                                    }

                                    //游戏app_type
                                    if (GameUtils.hasValue(dataObj,"app_type")){
                                        // remark and app_type both go through setMAppType, so when
                                        // both are present the value kept is app_type, which is
                                        // set second.
                                        String app_type = dataObj.getString("app_type");
                                        bean.setMAppType(app_type);
                                    }

                                    mPlayList.add(bean);
                                }
                                // The counter moves only after a successful status, so a failed
                                // pull-up asks for the same page again next time. For example,
                                // page 3 succeeding sets mIndex to 3, and the following pull-up
                                // sends 4.
                                mIndex = Integer.parseInt(p);
                            } else {
                                String error = obj.getString("error");
                                msg = error;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Covers malformed JSON, a missing status, data or type key, and an
                            // unreadable body.
                            msg = "获取数据失败,请检查您的网络!";
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Error path: only a toast is shown. Visibility stays as it was
                                // set before the request, with the loading view showing.
                                if (EmptyUtils.isNotEmpty(msg)) {
                                    ToastUtil.showLong(getActivity(),msg);
                                    mList.onRefreshComplete();
                                } else {
                                    // Ends the pull-up footer animation started in
                                    // onPullUpToRefresh. It is also called on the error paths.
                                    mList.onRefreshComplete();

                                    // The list holds every page loaded so far, so a later page
                                    // with no records still shows the earlier ones. Only an empty
                                    // total shows the no-games view.
                                    if (EmptyUtils.isNotEmpty(mPlayList) && mPlayList.size()>0){
                                        if (mAdapter == null) {
                                            mAdapter = new ClickPlayAdapter(getActivity(), mPlayList);
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mNoGameView.setVisibility(View.GONE);
                                        mList.setVisibility(View.VISIBLE);
                                    }else {
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mList.setVisibility(View.GONE);
                                        mNoGameView.setVisibility(View.VISIBLE);//没有数据
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // A network or HTTP failure shows the no-network view with its Wi-Fi and
                        // reload buttons.
                        mList.onRefreshComplete();
                        mList.setVisibility(View.GONE);
                        mLoadImgView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Offline: nothing is sent, so the pull-up animation is ended here because no
                // response will arrive.
                ToastUtil.showLong(getActivity(), "网络已断开，请检查您的网络!");
                mList.onRefreshComplete();
                mList.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Requests the page after the last one loaded; see mIndex.
        getClickData(String.valueOf(mIndex + 1));
    }

    //点玩记录
    public void onClickPlayClick() {
        // Empties the accumulated records and refreshes the list. mIndex is not reset here, so the
        // next pull-up continues from the same page number.
        mPlayList.clear();

        if (mAdapter == null) {
            mAdapter = new ClickPlayAdapter(getActivity(), mPlayList);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any response runnables still queued so they don't touch views after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }
}
