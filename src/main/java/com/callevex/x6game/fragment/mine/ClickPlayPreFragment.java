/*
 * Shows the signed-in user's card box from the Ucenter/cardbox endpoint as a list with no paging,
 * using only the first page. initData reads the user id from shared preferences and sends one
 * request. It parses the data.cardbox array into mGameList and posts the view changes through
 * mHandler. With no user id, it opens the login screen instead. initData runs again on reload
 * clicks and on any String event from EventBus, which the fragment registers for in initView and
 * unregisters from in onDestroy.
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
import com.callevex.x6game.adapter.HotGamePreAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.HotPresentBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点玩预告
 */

public class ClickPlayPreFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private PullToRefreshListView mList;
    /**
     * Replaced by a new list on every initData and filled by the response. Each successful
     * non-empty load builds a new adapter over it.
     */
    private List<HotPresentBean> mGameList;
    /**
     * msg holds the server's error text for the latest response; null or empty means success.
     */
    private String mUserId,msg;
    /**
     * Created with the fragment, so it posts to the constructing thread's Looper. Response views
     * are updated through it, and onDestroy clears its queue.
     */
    private Handler mHandler=new Handler();
    private HotGamePreAdapter mAdapter;

    /**
     * Together with mList, these are switched so that one of loading, no network or no card box is
     * shown for each outcome.
     */
    private View mLoadImgView,mNoDataView,mNoPresentView;
    private TextView mNoDataBtn,mLoadImgBtn;

    @Override
    public int getLayoutId() {
        return R.layout.hot_game_pre_frag;
    }

    @Override
    protected void initView() {
        mList = rootView.findViewById(R.id.hot_game_list);
        mNoDataView=rootView.findViewById(R.id.no_data_view);
        mLoadImgView=rootView.findViewById(R.id.load_img_view);
        mNoDataBtn=rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn=rootView.findViewById(R.id.load_img_btn);
        mNoPresentView=rootView.findViewById(R.id.no_present_view);

        // Paired with the unregister in onDestroy, so events stop reaching the fragment once it is
        // destroyed.
        EventBus.getDefault().register(this);//注册EventBus
    }

    //收到String事件后重新加载数据
    @Subscribe
    public void onEvent(String data){
        // The event's content is ignored, and any posted String reloads. With no thread mode
        // given, EventBus delivers on the posting thread, so initData's view changes run on that
        // thread.
        initData();
    }

    @Override
    protected void initData() {
        mGameList=new ArrayList<>();
        // A missing key yields the default empty string, which takes the login branch below.
        mUserId= (String) SPUtils.get(getActivity(),"userid","");

        //获取预告数据
        if (EmptyUtils.isNotEmpty(mUserId)){
            boolean b = NetworkUtil.isNetworkAvailable(getContext());
            if (b) {
                mList.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.VISIBLE);

                Map<String,String> maps=new HashMap<>();
                maps.put("userid",mUserId);
                // Only page 1 is ever requested, and pull paging is disabled in initEvent.
                maps.put("page","1");
                maps.put("type", "1");
                HttpRequestClient.getInstance(getActivity())
                        .createBaseApi().post("Ucenter/cardbox", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        // A network or HTTP failure shows the no-network view with its Wi-Fi and
                        // reload buttons.
                        mList.setVisibility(View.GONE);
                        mLoadImgView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                        mNoPresentView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Clears the list created by initData so only this response's records are
                        // shown.
                        mGameList.clear();
                        msg = null;
                        String data=null;
                        try {
                            JSONObject obj;
                            try {
                                data=responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Rethrown as a JSONException so an unreadable body takes the same
                                // catch path as malformed JSON.
                                throw new JSONException(e.toString());
                            }
                            obj=new JSONObject(data);
                            String status = obj.getString("status");

                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObject = obj.getJSONObject("data");
                                // Records sit under data.cardbox. A missing data object or cardbox
                                // array throws and takes the catch path.
                                JSONArray jsonDateArray = dataObject.getJSONArray("cardbox");
                                int jsonDateLenth = jsonDateArray.length();

                                for (int i = 0; i <jsonDateLenth; i++) {
                                    JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                    HotPresentBean bean=new HotPresentBean();

                                    // Each field is copied only when GameUtils.hasValue accepts
                                    // it, so an absent field leaves that setter uncalled on the
                                    // bean.
                                    if (GameUtils.hasValue(dataObj,"code")){
                                        String code = dataObj.getString("code");
                                        bean.setCode(code);
                                    }

                                    if (GameUtils.hasValue(dataObj,"code_id")){
                                        String code_id = dataObj.getString("code_id");
                                        bean.setCodeId(code_id);
                                    }

                                    if (GameUtils.hasValue(dataObj,"code")){
                                        String code = dataObj.getString("code");
                                        bean.setCode(code);
                                    }

                                    if (GameUtils.hasValue(dataObj,"content")){
                                        String content = dataObj.getString("content");
                                        bean.setContent(content);
                                    }

                                    if (GameUtils.hasValue(dataObj,"game_icon")){
                                        String game_icon = dataObj.getString("game_icon");
                                        bean.setGameIcon(game_icon);
                                    }

                                    if (GameUtils.hasValue(dataObj,"name")){
                                        String name = dataObj.getString("name");
                                        bean.setName(name);
                                    }

                                    if (GameUtils.hasValue(dataObj,"remain")){
                                        String remain = dataObj.getString("remain");
                                        bean.setRemain(remain);
                                    }

                                    if (GameUtils.hasValue(dataObj,"title")){
                                        String title = dataObj.getString("title");
                                        bean.setTitle(title);
                                    }

                                    if (GameUtils.hasValue(dataObj,"update_time")){
                                        String update_time = dataObj.getString("update_time");
                                        bean.setUpdateTime(update_time);
                                    }

                                    mGameList.add(bean);
                                }
                            } else {
                                String error = obj.getString("error");
                                msg = error;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mList.setVisibility(View.GONE);
                                    mLoadImgView.setVisibility(View.GONE);
                                    mNoDataView.setVisibility(View.VISIBLE);
                                    mNoPresentView.setVisibility(View.GONE);
                                }
                            });
                            // Returning skips the success runnable below, so only the no-network
                            // view is posted.
                            return;
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A server error only shows its text. The views keep the state set
                                // before the request, with the loading view visible.
                                if (EmptyUtils.isNotEmpty(msg)){
                                    ToastUtil.showLong(getActivity(),msg);
                                }else {
                                    if (EmptyUtils.isNotEmpty(mGameList) && mGameList.size()>0){
                                        // A new adapter is built and attached for every non-empty
                                        // load, rather than notifying the previous one.
                                        mAdapter=new HotGamePreAdapter(getActivity(),mGameList);
                                        mList.setAdapter(mAdapter);

                                        mList.setVisibility(View.VISIBLE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                        mNoPresentView.setVisibility(View.GONE);
                                    }else {
                                        mList.setVisibility(View.GONE);
                                        mLoadImgView.setVisibility(View.GONE);
                                        mNoPresentView.setVisibility(View.VISIBLE);
                                        mNoDataView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {
                // Offline: nothing is sent, and the no-network view offers the Wi-Fi settings and
                // reload buttons.
                mList.setVisibility(View.GONE);
                mLoadImgView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mNoPresentView.setVisibility(View.GONE);
            }
        }else {
            // Without a stored user id, no request is made and the login screen is opened.
            ToastUtil.showLong(getActivity(),"请您先登录!");
            Intent intent=new Intent(getActivity(), LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void initEvent() {
        // Pull gestures are disabled while the listener is still set. onPullUpToRefresh only ends
        // the refresh.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnRefreshListener(this);

        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

        // Unregisters from the default EventBus, matching the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.no_data_btn:
                //链接网络
                Intent intent = new Intent();
                // Tries the Wi-Fi settings screen by its explicit component first, and falls back
                // to the generic Wi-Fi settings action when that component throws
                // ActivityNotFoundException.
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Only ends the refresh animation; no further pages are loaded.
        mList.onRefreshComplete();
    }

    //点玩预告
    public void onPlayPreClick() {
        // Empties the records and refreshes or creates the adapter, which leaves the list blank
        // without sending a request.
        mGameList.clear();

        if (mAdapter == null) {
            mAdapter = new HotGamePreAdapter(getActivity(), mGameList);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
}
