/*
 * Shows a game search screen: on open it fetches a set of featured games into a grid, and a search
 * action posts the typed keyword and fills a list with matching games. Both requests parse the
 * JSON body into beans inside the network callback, then post adapter binding and view visibility
 * changes to mHandler. The grid, result list, no-result view, no-network view and change row are
 * shown or hidden on each path, and clearing the input returns to the grid. The change button
 * repeats the featured fetch, and onDestroy drops any pending posts.
 */
package com.callevex.x6game.activity.game;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.edittext.IconCenterEditText;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.HotSearchFragAdapter;
import com.callevex.x6game.adapter.HotSearchGridAdapter;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotSearchBean;
import com.callevex.x6game.bean.SearchBean;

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
 * 热门游戏
 */

public class HotSearchActivity extends BaseActivity implements View.OnClickListener {


    public ImageView mBackBtn;
    private IconCenterEditText mSearchEdit;
    private HotSearchFragAdapter mAdapter;
    private ListView mList;
    private TextView mChange;
    /**
     * Featured games backing mSearchAdapter; getHotSearchData clears and refills it in place, so
     * the same list object stays bound to the grid adapter.
     */
    private List<SearchBean> mHotSearchList;
    private GridView mGridView;
    private HotSearchGridAdapter mSearchAdapter;
    private View mNoSearchView;
    private View mNoDataView;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and can touch views and adapters.
     */
    private Handler mHandler = new Handler();
    /**
     * Search results backing mAdapter; cleared in place on each response so the adapter, created
     * once, keeps seeing the same list.
     */
    private List<HotSearchBean> mSearchList;
    private LinearLayout mChangeLinear;

    @Override
    public int getLayoutId() {
        return R.layout.hot_search_frag;
    }


    @Override
    protected void initView() {
        mNoDataView = findViewById(R.id.no_data_view);
        mNoSearchView = findViewById(R.id.no_search_view);
        mBackBtn = findViewById(R.id.topbar_back_btn);
        mSearchEdit = findViewById(R.id.search_edit);
        mList = findViewById(R.id.hot_search_list);
        mGridView = findViewById(R.id.grid_view);
        mChange = findViewById(R.id.change);
        mChangeLinear = findViewById(R.id.change_linear);
    }

    @Override
    protected void initData() {
        //热门搜索list
        //初始化所有需要的list
        mHotSearchList = new ArrayList<>();

        // Both lists must exist before the fetch below, because its callback clears mHotSearchList
        // and mSearchList.
        mSearchList = new ArrayList<>();

        //热门搜索
        getHotSearchData();
    }





    @Override
    protected void initEvent() {
        mBackBtn.setOnClickListener(this);
        mChange.setOnClickListener(this);

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            // Set in onTextChanged, which runs before afterTextChanged for the same edit, so it is
            // filled when afterTextChanged reads it.
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input restores the featured grid and change row and hides results and the
                // no-result view; non-empty edits change nothing until a search is started.
                if (temp.length() == 0) {
                    mNoSearchView.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);
                    mChangeLinear.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.VISIBLE);
                }
            }
        });

        /**
         * 输入框回车确认搜索
         */

        mSearchEdit.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                // Hidden before the network check, so the change row stays hidden in the offline
                // branch too.
                mChangeLinear.setVisibility(View.GONE);
                if (NetworkUtil.isNetworkAvailable(mActivity)) {
                    final Map<String, String> maps = new HashMap<>();
                    // The keyword is trimmed; page is fixed at "1", so only the first page of
                    // results is ever requested.
                    maps.put("keyword", mSearchEdit.getText().toString().trim());
                    maps.put("page", "1");
                    maps.put("type", "3");
                    HttpRequestClient.getInstance(mActivity).createBaseApi().post("Search/searchGame", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            ToastUtil.show(mActivity, "搜索失败!");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // Cleared before parsing, so a parse failure or a false status leaves
                            // an empty list, which the posted runnable shows as the no-result
                            // view.
                            mSearchList.clear();
                            try {
                                String string = "";
                                try {
                                    // If reading the body fails the string stays empty, the
                                    // JSONObject constructor then throws, and the catch below
                                    // leaves the list empty.
                                    string = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                                //转换为json 解析
                                JSONObject object = new JSONObject(string);
                                String status = object.getString("status");
                                if (status.equals("true")) {
                                    JSONArray array = object.getJSONArray("data");
                                    int length = array.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        HotSearchBean bean = new HotSearchBean();
                                        setSearchInfo(jsonObject, bean);
                                        mSearchList.add(bean);
                                    }
                                } else {
                                    // getString throws when "error" is absent; the catch below
                                    // swallows it and no toast is shown.
                                    String error = object.getString("error");
                                    ToastUtil.show(mActivity, error);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            //数据适配
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mNoDataView.setVisibility(View.GONE);
                                    //判断搜索的内容是否存在
                                    if (EmptyUtils.isNotEmpty(mSearchList) && mSearchList.size() > 0) {
                                        mList.setVisibility(View.VISIBLE);
                                        mGridView.setVisibility(View.GONE);
                                        mNoSearchView.setVisibility(View.GONE);
                                        if (mAdapter == null) {
                                            mAdapter = new HotSearchFragAdapter(mActivity, mSearchList);
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        // No results: only the no-result view stays, and the grid
                                        // is hidden even though the change row was already hidden.
                                        mNoSearchView.setVisibility(View.VISIBLE);
                                        mList.setVisibility(View.GONE);
                                        mGridView.setVisibility(View.GONE);
                                    }

                                }
                            });
                        }
                    });

                } else {
                    // Offline search shows the no-network view; the grid is left as it was.
                    ToastUtil.show(mActivity, "网络已断开，请检查您的网络!");
                    mList.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Copies id, name into content, and icon into small image; a key that fails GameUtils.hasValue
     * leaves that field unset.
     */
    private void setHotSearchInfo(JSONObject jsonObject, SearchBean bean) throws JSONException {
        if (GameUtils.hasValue(jsonObject, "id")) {
            String id = jsonObject.getString("id");
            bean.setId(id);
        }
        if (GameUtils.hasValue(jsonObject, "name")) {
            String name = jsonObject.getString("name");
            bean.setContent(name);
        }
        if (GameUtils.hasValue(jsonObject, "icon")) {
            String icon = jsonObject.getString("icon");
            bean.setSmallImg(icon);
        }

    }

    /**
     * Hides grid, list and no-network view while loading; the posted runnable shows the grid again
     * only after a response arrives.
     */
    private void getHotSearchData() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            mGridView.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.GONE);

            // Sent with no parameters; each call, including each press of change, can return a
            // different set.
            HttpRequestClient.getInstance(this).createBaseApi().post("Game/changeGames", null, new BaseSubscriber<ResponseBody>(this) {
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // On request failure both content views stay hidden and the no-network view is
                    // shown.
                    mGridView.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    // Cleared first so a failed or false response leaves an empty grid rather than
                    // the previous set.
                    mHotSearchList.clear();
                    try {
                        String date = "";
                        try {
                            date = responseBody.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        JSONObject object = new JSONObject(date);
                        String status = object.getString("status");
                        if (status.equals("true")) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            // All "h5" entries are added first with type "1", then all "app"
                            // entries with type "2"; for example 3 h5 and 2 app items give 5
                            // beans, indices 0 to 2 of type "1". A missing "h5" array throws
                            // before any "app" item is read.
                            JSONArray jsonArray1 = jsonObject.getJSONArray("h5");
                            int length1 = jsonArray1.length();
                            for (int i = 0; i < length1; i++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                SearchBean bean = new SearchBean();
                                bean.setType("1");
                                setHotSearchInfo(jsonObject1, bean);
                                mHotSearchList.add(bean);
                            }
                            JSONArray jsonArray = jsonObject.getJSONArray("app");
                            int length = jsonArray.length();
                            for (int j = 0; j < length; j++) {
                                JSONObject jsonArray2 = jsonArray.getJSONObject(j);
                                SearchBean bean = new SearchBean();
                                bean.setType("2");
                                setHotSearchInfo(jsonArray2, bean);
                                mHotSearchList.add(bean);
                            }


                        } else {
                            String error = object.getString("error");
                            ToastUtil.show(HotSearchActivity.this, error);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //数据适配
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The grid adapter is created once and later only notified, because
                            // mHotSearchList is refilled in place.
                            if (mSearchAdapter == null) {
                                mSearchAdapter = new HotSearchGridAdapter(HotSearchActivity.this, mHotSearchList);
                                mGridView.setAdapter(mSearchAdapter);
                            } else {
                                mSearchAdapter.notifyDataSetChanged();
                            }
                            mList.setVisibility(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            // Showing the grid empties the search results list; mAdapter is not
                            // notified here and the list view stays hidden.
                            mSearchList.clear();

                        }
                    });
                }
            });

        } else {
            ToastUtil.show(this, "网络已断开，请检查您的网络!");
            mGridView.setVisibility(View.GONE);
            mList.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_back_btn:
                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                KeyBoardUtils.hideSoftKeyboard(this);
                finish();
                break;
            case R.id.change:
                getHotSearchData();
                break;
            default:
                break;
        }
    }


    /**
     * Copies the optional fields that pass GameUtils.hasValue into the bean, then joins the
     * "cates" strings into one comma-separated value.
     */
    private void setSearchInfo(JSONObject jsonObject, HotSearchBean bean) throws JSONException {
        if (GameUtils.hasValue(jsonObject, "id")) {
            String id = jsonObject.getString("id");
            bean.setId(id);

        }
        if (GameUtils.hasValue(jsonObject, "name")) {
            String name = jsonObject.getString("name");
            bean.setName(name);

        }

        if (GameUtils.hasValue(jsonObject, "desc")) {
            String desc = jsonObject.getString("desc");
            bean.setDesc(desc);

        }
        if (GameUtils.hasValue(jsonObject, "type")) {
            String mType = jsonObject.getString("type");
            bean.setmType(mType);

        }
        if (GameUtils.hasValue(jsonObject, "playurl")) {
            String playUrl = jsonObject.getString("playurl");
            bean.setPlayurl(playUrl);

        }
        // Both "playurl" and "androidurl" go to setPlayurl; androidurl is applied second, so when
        // both exist its value is kept.
        if (GameUtils.hasValue(jsonObject, "androidurl")) {
            String androidurl = jsonObject.getString("androidurl");
            bean.setPlayurl(androidurl);

        }
        if (GameUtils.hasValue(jsonObject, "remark")) {
            String remark = jsonObject.getString("remark");
            bean.setRemark(remark);

        }
        if (GameUtils.hasValue(jsonObject, "icon")) {
            String icon = jsonObject.getString("icon");
            bean.setIcon(icon);

        }
        // "cates" is read without a hasValue check, so when absent getJSONArray throws to onNext's
        // catch, this bean is not added and the loop stops there.
        JSONArray cates = jsonObject.getJSONArray("cates");
        int lenth = cates.length();
        if (lenth > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lenth; i++) {
                builder.append(cates.getString(i) + ",");
            }
            String s = builder.toString();
            // Drops the trailing comma: ["RPG","Puzzle"] builds "RPG,Puzzle," and becomes
            // "RPG,Puzzle"; an empty array leaves cates unset.
            s = s.substring(0, s.length() - 1);
            bean.setCates(s);
        }


    }

    @Override
    protected void onDestroy() {
        // Pending runnables would otherwise touch views and adapters after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
