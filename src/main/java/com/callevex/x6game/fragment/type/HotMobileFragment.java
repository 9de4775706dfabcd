/*
 * Fetches the game categories of type "2" from the Game/gametype endpoint and shows them in an
 * expandable list, with one group per category and its games as children. The screen switches
 * between three panels: a loading view, a no-data view and the list. initData parses the response
 * into ChatsGroupBean and ChatsChildBean objects on the subscriber's callback, then posts the view
 * update through mHandler. initData and initEvent use the views that initView looks up. The
 * loading button reruns initData, and the no-data button opens Wi-Fi settings.
 */
package com.callevex.x6game.fragment.type;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.ChartsExpandAdapter;
import com.callevex.x6game.base.BaseFragment;
import com.callevex.x6game.bean.ChatsChildBean;
import com.callevex.x6game.bean.ChatsGroupBean;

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
 * 热门手游的fragments
 */

public class HotMobileFragment extends BaseFragment implements View.OnClickListener{
    
    /**
     * Shows one group per category with that category's games as children. It is hidden while
     * loading and whenever there is nothing to show.
     */
    private ExpandableListView mExpandableListView;
    
    /**
     * Replaced by a new adapter each time a load yields at least one group.
     */
    private ChartsExpandAdapter mExpandAdapter;
    private List<ChatsGroupBean> mGroupList; //组元素数据
    /**
     * Scratch list used while parsing: each category gets a fresh list, which is then handed to
     * that category's group bean.
     */
    private List<ChatsChildBean> mChildList;
    @Override
    public int getLayoutId() {
        return R.layout.play_charts_frag_view_page;
    }

    /**
     * The reload button also calls this, so mGroupList starts empty each time and old results
     * never mix with new ones. With network available it shows the loading view and posts the
     * request; without network it shows the no-data view at once.
     */
    @Override
    protected void initData() {
        mGroupList = new ArrayList<>();
        if(NetworkUtil.isNetworkAvailable(getContext())){
            mExpandableListView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);
            mLoadImgView.setVisibility(View.VISIBLE);
            Map<String,String> maps = new HashMap<>();
            // "type" selects which category set the server returns: this fragment asks for "2",
            // and PlayChartsFragment asks for "1".
            maps.put("type","2");
            HttpRequestClient.getInstance(getActivity())
                    .createBaseApi().post("Game/gametype", maps, new BaseSubscriber<ResponseBody>(getActivity()) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // If reading the body throws, data stays "". new JSONObject("") then
                        // throws JSONException, the outer catch swallows it, and the empty
                        // mGroupList leads to the no-data view.
                        String data = "";
                        try {
                            data = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(data);
                        // getString throws JSONException when "status" is absent, so parsing ends
                        // with no groups.
                        String status = object.getString("status");
                        // Only a status of "true" is parsed. Any other status leaves mGroupList
                        // empty, so the posted update shows the no-data view.
                        if("true".equals(status) && EmptyUtils.isNotEmpty(status)){
                            JSONObject dataObject = object.getJSONObject("data");
                            JSONArray jsonDateArray = dataObject.getJSONArray("gametype");
                            // Groups are added in the server's array order. Each optional field is
                            // read only when hasValue confirms it, so a category without an image
                            // simply keeps that field unset.
                            int jsonDateLenth = jsonDateArray.length();
                            for(int i = 0; i< jsonDateLenth; i++){
                                JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                ChatsGroupBean bean = new ChatsGroupBean();
                                if(GameUtils.hasValue(dataObj,"id")){
                                    String id = dataObj.getString("id");
                                    bean.setmId(id);
                                }
                                if(GameUtils.hasValue(dataObj,"name")){
                                    String name = dataObj.getString("name");
                                    bean.setmGroupTitle(name);
                                }
                                if(GameUtils.hasValue(dataObj,"image")){
                                    String image = dataObj.getString("image");
                                    bean.setmGroupImg(image);
                                }
                                mChildList = new ArrayList<>();
                                if(GameUtils.hasValue(dataObj,"games")){
                                    JSONArray jsonArray = dataObj.getJSONArray("games");
                                    int jsonLenth = jsonArray.length();
                                    // A category whose "games" array is missing or empty gets no
                                    // child list on its bean.
                                    if(jsonLenth > 0){
                                        for(int j=0; j< jsonLenth; j++){
                                            JSONObject obj = jsonArray.getJSONObject(j);
                                            ChatsChildBean childBean = new ChatsChildBean();
                                            if(GameUtils.hasValue(obj,"name")){
                                                String name = obj.getString("name");
                                                childBean.setmTitle(name);
                                            }
                                            if(GameUtils.hasValue(obj,"id")){
                                                String id = obj.getString("id");
                                                childBean.setmId(id);
                                            }
                                            if(GameUtils.hasValue(obj,"icon")){
                                                String icon = obj.getString("icon");
                                                childBean.setmChildImg(icon);
                                            }
                                            if(GameUtils.hasValue(obj,"desc")){
                                                String desc = obj.getString("desc");
                                                childBean.setmContent(desc);
                                            }
                                            mChildList.add(childBean);
                                        }
                                        // After the real games, a blank ChatsChildBean is
                                        // appended. A category with 3 games therefore carries 4
                                        // children, and the adapter receives the blank entry as
                                        // the last one.
                                        ChatsChildBean childBeanNull = new ChatsChildBean();
                                        mChildList.add(childBeanNull);
                                        bean.setmChildList(mChildList);
                                    }
                                }
                                mGroupList.add(bean);
                            }
                        }
                    } catch (JSONException e) {
                        // Groups added before the failing element stay in mGroupList. A response
                        // that breaks at its third category can still show the first two.
                        e.printStackTrace();
                    }
                    // Posting through mHandler runs the view update on the looper of the thread
                    // that built the fragment. onDestroy drops the update if it has not run yet.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(EmptyUtils.isNotEmpty(mGroupList) && mGroupList.size() > 0) {
                                // Each load gives the list an adapter on its new group list.
                                if (mExpandAdapter == null) {
                                    mExpandAdapter = new ChartsExpandAdapter(getActivity(), mGroupList, "2");
                                    mExpandableListView.setAdapter(mExpandAdapter);
                                    // Passing null removes the default expand arrow. Only the
                                    // first adapter set does this; the setting stays on the view
                                    // for the adapters set after it.
                                    mExpandableListView.setGroupIndicator(null);
                                } else {
                                    mExpandAdapter = new ChartsExpandAdapter(getActivity(), mGroupList, "2");
                                    mExpandableListView.setAdapter(mExpandAdapter);
                                }
                                mLoadImgView.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.GONE);
                                mExpandableListView.setVisibility(View.VISIBLE);
                            } else {
                                mLoadImgView.setVisibility(View.GONE);
                                mNoDataView.setVisibility(View.VISIBLE);
                                mExpandableListView.setVisibility(View.GONE);
                            }

                        }
                    });
                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    mLoadImgView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                    mExpandableListView.setVisibility(View.GONE);
                }
            });
        }else {
            mNoDataView.setVisibility(View.VISIBLE);
            mExpandableListView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the list, the two state panels and their buttons. initData and initEvent read these
     * fields, so they depend on this lookup.
     */
    @Override
    protected void initView() {
        mExpandableListView = rootView.findViewById(R.id.charts_expand_list);
        mNoDataView = rootView.findViewById(R.id.no_data_view);
        mLoadImgView = rootView.findViewById(R.id.load_img_view);
        mNoDataBtn = (TextView) rootView.findViewById(R.id.no_data_btn);
        mLoadImgBtn = (TextView) rootView.findViewById(R.id.load_img_btn);
    }

    @Override
    protected void initEvent() {
        // Both state buttons are handled by onClick, which tells them apart by view id.
        mNoDataBtn.setOnClickListener(this);
        mLoadImgBtn.setOnClickListener(this);
    }
    /**
     * Panels shown in place of the list while a load is running or after it found nothing.
     */
    private View mLoadImgView, mNoDataView;
    private TextView mLoadImgBtn,mNoDataBtn;

    /**
     * Created along with the fragment, so it is bound to the looper of the constructing thread.
     */
    private Handler mHandler = new Handler();


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.load_img_btn:
                // Reloads by running all of initData again, including the network check.
                initData();
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // The explicit component opens the system Wi-Fi settings screen. A device that has
                // no such activity gets the generic Wi-Fi settings action.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every queued callback, so a pending list update cannot touch views after the
        // fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
