/*
 * Shows one game category: a header image, an intro text and a paged list of its games. The
 * category type and id come from the PlayFragOneBean extra. Pull-to-refresh and the retry button
 * load page 1, and pull-up loads the next page. Each response is parsed into ChoiceBean items and
 * merged into the shared list. The header, any error toast, the adapter and view visibility are
 * then updated in one task posted to the handler. The screen switches between a loading view, the
 * list and a no-data view whose button opens Wi-Fi settings.
 */
package com.callevex.x6game.activity.game;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.ChoiceListAdapter;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.ChoiceBean;
import com.callevex.x6game.bean.PlayFragOneBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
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

public class ChoiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private Handler mHandler = new Handler();

    /**
     * Static, so the page number is shared by every instance of this screen and survives after one
     * is destroyed; refresh and the retry button reset it to 1.
     */
    private static int mPage = 1;

    private ImageView mChoiceImg;
    private TextView mGameInfo;
    private ListView mChoiceList;
    private TopBarView mChoiceTopbar;

    private PlayFragOneBean playFragOneBean;
    private String type;
    private String typeId;
    /**
     * These three hold header fields from the last successful response; a response lacking a key
     * leaves the previous value in place.
     */
    private String name;
    private String image;
    private String gameinfo;

    /**
     * The adapter is built on this same list object, and responses clear and add to it in place
     * rather than replacing it.
     */
    private List<ChoiceBean> mList;
    private ChoiceListAdapter mAdapter;

    // 无数据
    private View mNoDataView;
    private TextView mNoDataBtn;

    // 加载数据界面
    private View mLoadImgView;
    private TextView mLoadImgBtn;

    private SmartRefreshLayout mRefreshLayout;
    /**
     * Error text from a non-success status; reset at the start of each response so an old message
     * is not shown again.
     */
    private String msg;

    @Override
    public int getLayoutId() {
        return R.layout.choice_frag;
    }

    @Override
    protected void initView() {
        mChoiceTopbar = (TopBarView) findViewById(R.id.choice_top_bar);
        mChoiceImg = (ImageView) findViewById(R.id.choice_img);
        mChoiceList = (ListView) findViewById(R.id.choice_list);

        // 无数据
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = (TextView) findViewById(R.id.no_data_btn);

        // 加载数据
        mLoadImgView = findViewById(R.id.load_img_view);
        mLoadImgBtn = (TextView) findViewById(R.id.load_img_btn);

        // TextView：游戏简介抬头
        mGameInfo = (TextView) findViewById(R.id.game_info);

        // 刷新
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_ref_layout);
    }

    @Override
    protected void initData() {
        // Precondition: the intent must carry this extra, because its type and id are read on the
        // next lines without a null check.
        playFragOneBean = getIntent().getParcelableExtra("playFragOneBean");

        mList = new ArrayList<>();

        type = playFragOneBean.getMGameType();
        typeId = playFragOneBean.getMId();
        mRefreshLayout.autoRefresh();

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                mPage = 1;
                getChoiceData(mPage);
                // Ends the refresh indicator after 1000 ms whatever the state of the request, so
                // the indicator does not wait for the response.
                refreshlayout.finishRefresh(1000);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Advances before the request is sent and is restored only if its response cannot
                // be read or parsed.
                mPage++;
                getChoiceData(mPage);
                // Uses the same fixed 1000 ms close as refresh.
                refreshlayout.finishLoadmore(1000);
            }
        });
    }

    /**
     * 根据type 获取游戏列表数据
     *
     * @param page 页数
     */
    private void getChoiceData(final int page) {

        if (NetworkUtil.isNetworkAvailable(mActivity)) {

            // Only the loading view is visible while the request is in flight.
            mLoadImgView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
            mChoiceList.setVisibility(View.GONE);

            Map<String, String> maps = new HashMap<>();
            // The page is sent as text; for example, page 3 becomes "3".
            maps.put("page", page + "");
            maps.put("type", type);
            maps.put("typeid", typeId);

            HttpRequestClient.getInstance(mActivity).createBaseApi().post("game/getTypeGames", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                @Override
                public void onNext(ResponseBody responseBody) {
                    msg = null;
                    // Set by either catch block, then copied into a final local so the posted task
                    // can read it.
                    boolean parseFailed = false;
                    try {
                        String data = responseBody.string();
                        List<ChoiceBean> datas = new ArrayList<>();

                        JSONObject object = new JSONObject(data);
                        String status = object.getString("status");

                        if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {

                            JSONObject dataObj = object.getJSONObject("data");
                            JSONObject dataObject = dataObj.getJSONObject("gametype");

                            if (GameUtils.hasValue(dataObject, "id")) {
                                String id = dataObject.getString("id");
                            }

                            if (GameUtils.hasValue(dataObject, "name")) {
                                name = dataObject.getString("name");
                            }

                            if (GameUtils.hasValue(dataObject, "image")) {
                                image = dataObject.getString("image");
                            }

                            if (GameUtils.hasValue(dataObject, "gameinfo")) {
                                gameinfo = dataObject.getString("gameinfo");
                            }

                            if (GameUtils.hasValue(dataObject, "status")) {
                                String status1 = dataObject.getString("status");
                            }

                            // Required: a missing games array, or a missing type array in any
                            // game, throws JSONException. The whole page is then dropped, since
                            // items join mList only after the loop finishes.
                            JSONArray jsonGameTypeArray = dataObject.getJSONArray("games");
                            int jsonGameTypeLength = jsonGameTypeArray.length();

                            for (int i = 0; i < jsonGameTypeLength; i++) {

                                JSONObject dataOneObj = jsonGameTypeArray.getJSONObject(i);

                                ChoiceBean bean = new ChoiceBean();
                                String id;

                                if (GameUtils.hasValue(dataOneObj, "id")) {
                                    id = dataOneObj.getString("id");
                                    bean.setmId(id);
                                }

                                if (GameUtils.hasValue(dataOneObj, "icon")) {
                                    String icon = dataOneObj.getString("icon");
                                    bean.setmSmallImgUrl(icon);
                                }

                                if (GameUtils.hasValue(dataOneObj, "bg_image")) {
                                    String bg_image = dataOneObj.getString("bg_image");
                                    bean.setmBigImgUrl(bg_image);
                                }

                                if (GameUtils.hasValue(dataOneObj, "desc")) {
                                    String desc = dataOneObj.getString("desc");
                                    bean.setmContent(desc);
                                }

                                if (GameUtils.hasValue(dataOneObj, "name")) {
                                    String name = dataOneObj.getString("name");
                                    bean.setmName(name);
                                }

                                if (GameUtils.hasValue(dataOneObj, "ranking")) {
                                    String ranking = dataOneObj.getString("ranking");
                                }

                                if (GameUtils.hasValue(dataOneObj, "clicknum")) {
                                    String clicknum = dataOneObj.getString("clicknum");
                                    bean.setmNum(clicknum);
                                }

                                JSONArray array = dataOneObj.getJSONArray("type");

                                int lenth = array.length();

                                // Joins tag names with commas and then strips the last comma. For
                                // example, ["RPG","Card"] builds "RPG,Card," and becomes
                                // "RPG,Card", while an empty array stays an empty string.
                                StringBuilder builder = new StringBuilder();

                                for (int j = 0; j < lenth; j++) {
                                    builder.append(array.getString(j) + ",");
                                }

                                String str = builder.toString();

                                // 去掉末尾的逗号
                                if (str.length() > 0) {
                                    str = str.substring(0, str.length() - 1);
                                }

                                bean.setmType(str);
                                // Each item is tagged with the type this screen requested, not a
                                // value from the item.
                                bean.setType(type);

                                datas.add(bean);

                            }

                            // Page 1 replaces the list and re-enables load-more, which an earlier
                            // short page may have turned off.
                            if (page == 1) {
                                mList.clear();
                                mList.addAll(datas);
                                mRefreshLayout.setEnableLoadmore(true);
                            } else {
                                mList.addAll(datas);
                            }

                            // A page of fewer than 20 items is taken as the last: 20 items keep
                            // load-more on, 7 turn it off, and an empty first page turns it off as
                            // well.
                            if (datas.size() < 20) {
                                mRefreshLayout.setEnableLoadmore(false);
                            }

                        } else {

                            // A failure status without an error key throws JSONException and is
                            // handled as an unreadable response.
                            String error = object.getString("error");
                            msg = error;

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        parseFailed = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        parseFailed = true;
                    }
                    final boolean failed = parseFailed;

                    // All view work for this response happens in one posted task, in the order
                    // header, message, adapter, visibility.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // The header is redrawn from the stored fields, so on an error
                            // response it shows the values from the last success.
                            if (EmptyUtils.isNotEmpty(image)) {
                                GlideUtils.loadImageViewLoding(PlayGameApplication.getContext(), image, mChoiceImg, 0, R.mipmap.logo);
                            }

                            if (EmptyUtils.isNotEmpty(gameinfo)) {
                                // Four tab characters indent the intro text.
                                mGameInfo.setText("\t\t\t\t" + gameinfo);
                            }

                            // An error message replaces the adapter update; mList was not changed
                            // on that path.
                            if (EmptyUtils.isNotEmpty(msg)) {
                                ToastUtil.showLong(mActivity, msg);
                            } else {
                                if (EmptyUtils.isNotEmpty(mList) && mList.size() > 0) {
                                    // The adapter is created on the first non-empty result and
                                    // reused afterwards; an empty result with an existing adapter
                                    // still notifies it so cleared rows disappear.
                                    if (mAdapter == null) {
                                        mAdapter = new ChoiceListAdapter(mActivity, mList);
                                        mChoiceList.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            if (failed) {
                                // Rolls the page back only if no later load or refresh has changed
                                // mPage. For example, a failed load of page 3 sets it to 2, but if
                                // a refresh has already reset it to 1, that value is kept.
                                if (page > 1 && mPage == page) {
                                    mPage = page - 1;
                                }
                                mNoDataView.setVisibility(View.VISIBLE);
                                mChoiceList.setVisibility(View.GONE);
                                mLoadImgView.setVisibility(View.GONE);
                                return;
                            }

                            // The list is made visible even when it holds no items; the no-data
                            // view is shown only on request error, unreadable response or when offline.
                            mNoDataView.setVisibility(View.GONE);
                            mLoadImgView.setVisibility(View.GONE);
                            mChoiceList.setVisibility(View.VISIBLE);
                        }
                    });

                }

                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // Request failures show the no-data view but leave mPage as load-more advanced
                    // it.
                    mNoDataView.setVisibility(View.VISIBLE);
                    mChoiceList.setVisibility(View.GONE);
                    mLoadImgView.setVisibility(View.GONE);
                }
            });

        } else {
            // Offline: the loading view is left as it was.
            mNoDataView.setVisibility(View.VISIBLE);
            mChoiceList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {

        mChoiceTopbar.setReturnViewListener(new View.OnClickListener() {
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
        switch (view.getId()) {
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Opens the system Wi-Fi settings through an explicit component; devices that lack
                // it get the generic Wi-Fi settings action.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;

            case R.id.load_img_btn:
                // Retry reloads from page 1, which also replaces the list.
                mPage = 1;
                getChoiceData(mPage);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending UI tasks from responses that arrive after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
