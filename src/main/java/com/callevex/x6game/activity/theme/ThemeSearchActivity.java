/*
 * Searches topics: tapping the search icon posts the trimmed keyword with page 1 to
 * Search/searchBbsTopic, then parses the JSON reply into HotFragBean items with optional user
 * details. They are shown in a pull-to-refresh list with refreshing turned off. mThemeList is
 * shared by the reply parser and a ThemeSearchAdapter, which is made on the first non-empty result
 * and only notified after that. Three views swap visibility: the list for results, a no-search
 * view for an empty result and a no-data view when there is no network, and emptying the field
 * hides the no-search view and shows the list again.
 */
package com.callevex.x6game.activity.theme;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.edittext.IconCenterEditText;
import com.callevex.x6game.R;
import com.callevex.x6game.adapter.ThemeSearchAdapter;
import com.callevex.x6game.base.BaseActivity;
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

/******
 * 主题搜索页
 */
public class ThemeSearchActivity extends BaseActivity {

    private PullToRefreshListView mList;
    private IconCenterEditText mSearchEdit;
    private static int mIndex = 1;
    public ImageView mBackBtn;
    public static final String ARGUMENT = "argument";
    private String mArgument;
    private Handler mHandler = new Handler();
    /**
     * Each successful search clears and refills this same instance, so the adapter only needs
     * notifyDataSetChanged.
     */
    private List<HotFragBean> mThemeList;
    private ThemeSearchAdapter mAdapter;
    /**
     * The no-data view covers a missing network and the no-search view covers a search with no
     * results.
     */
    private View mNoDataView, mNoSearchView;


    @Override
    public int getLayoutId() {
        return R.layout.theme_search_frag;
    }

    @Override
    protected void initView() {
        mNoDataView = (View)findViewById(R.id.no_data_view);
        mNoSearchView = (View)findViewById(R.id.no_search_view);
        mBackBtn = (ImageView) findViewById(R.id.topbar_back_btn);
        mSearchEdit = (IconCenterEditText) findViewById(R.id.search_edit);
        mList = (PullToRefreshListView) findViewById(R.id.theme_search_list);
        // DISABLED turns off both pull directions, so the list shows only the one fetched page.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    protected void initData() {
        mThemeList = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            // Holds the latest text from onTextChanged, which runs before afterTextChanged, so
            // afterTextChanged sees the current content.
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied field is handled here; typing never searches, since a search
                // waits for the icon tap.
                if (temp.length() == 0) {
                    mNoSearchView.setVisibility(View.GONE);
                    mList.setVisibility(View.GONE);
                    mList.setVisibility(View.VISIBLE);

                }
            }
        });
        mSearchEdit.setOnSearchClickListener(new IconCenterEditText.OnSearchClickListener() {
            @Override
            public void onSearchClick(View view) {
                // Every tap sends a new request, and its result replaces the previous list.
                getThemeData();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getThemeData() {
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            Map<String, String> maps = new HashMap<>();
            // The keyword is trimmed and page is fixed at 1, so only the first page is fetched.
            maps.put("keyword", mSearchEdit.getText().toString().trim());
            maps.put("page", "1");
            HttpRequestClient.getInstance(mActivity).createBaseApi().post(
                    "Search/searchBbsTopic", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                        @Override
                        public void onError(ExceptionHandle.ResponseThrowable e) {
                            // A failed request only shows a toast, leaving the list and views as
                            // they were.
                            ToastUtil.showLong(ThemeSearchActivity.this.mActivity, "搜索失败!");
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // If reading the body fails, data stays empty and new JSONObject("")
                            // throws JSONException, which is caught below; the list is left
                            // unchanged, yet the posted view update still runs.
                            String data = "";
                            try {
                                try {
                                    data = responseBody.string();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                JSONObject jsonObject = new JSONObject(data);
                                String status = jsonObject.getString("status");
                                // Only the text "true" counts as success, and getString also turns
                                // a JSON boolean true into "true".
                                if (status.toString().equals("true")) {
                                    // 新的搜索结果替换旧的结果
                                    mThemeList.clear();
                                    JSONArray jsonDateArray = jsonObject.getJSONArray("data");
                                    int jsonDateLenth = jsonDateArray.length();
                                    for (int i = 0; i < jsonDateLenth; i++) {
                                        JSONObject dataObj = jsonDateArray.getJSONObject(i);
                                        HotFragBean testBean = new HotFragBean();
                                        // Each field is set only when GameUtils.hasValue accepts
                                        // the key; otherwise the bean keeps its defaults.
                                        if (GameUtils.hasValue(dataObj, "id")) {
                                            String id = dataObj.getString("id");
                                            testBean.setId(id);
                                        }
                                        if (GameUtils.hasValue(dataObj, "title")) {
                                            String title = dataObj.getString("title");
                                            testBean.setTitle(title);
                                        }
                                        // The user object is optional, and without it no User is
                                        // attached to the bean.
                                        if (GameUtils.hasValue(dataObj, "user")) {
                                            User userBean = new User();
                                            JSONObject userObject = dataObj.getJSONObject("user");

                                            if (GameUtils.hasValue(userObject, "head_img")) {
                                                String headImg = userObject.getString("head_img");
                                                userBean.setmHeadImg(headImg);
                                            }
                                            if (GameUtils.hasValue(userObject, "id")) {
                                                String userId = userObject.getString("id");
                                                userBean.setmId(userId);
                                            }
                                            if (GameUtils.hasValue(userObject, "nickname")) {
                                                String nickName = userObject.getString("nickname");
                                                userBean.setmNickName(nickName);
                                            }
                                            if (GameUtils.hasValue(userObject, "username")) {
                                                String userName = userObject.getString("username");
                                                userBean.setmUsername(userName);
                                            }
                                            testBean.setUser(userBean);
                                        }
                                        mThemeList.add(testBean);
                                    }
                                } else {
                                    // On failure the error object is shown as its JSON text; a
                                    // reply with no error object makes getJSONObject throw, and
                                    // that is caught below.
                                    JSONObject errorObject = jsonObject.getJSONObject("error");
                                    ToastUtil.showLong(ThemeSearchActivity.this.mActivity, errorObject.toString().trim());
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The update runs through the Handler made with the activity and picks
                            // the list or the no-search view from whatever mThemeList now holds.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty result, such as data [] with status true, clears
                                    // the list and shows the no-search view.
                                    if (EmptyUtils.isNotEmpty(mThemeList) && mThemeList.size() > 0) {
                                        // The adapter is built on the first non-empty result, and
                                        // later results reuse it because they refill the same
                                        // list.
                                        if (mAdapter == null) {
                                            mAdapter = new ThemeSearchAdapter(mActivity, mThemeList);
                                            mList.setAdapter(mAdapter);
                                        } else {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        mNoSearchView.setVisibility(View.GONE);
                                        mList.setVisibility(View.VISIBLE);
                                        mNoDataView.setVisibility(View.GONE);
                                    } else {
                                        mNoSearchView.setVisibility(View.VISIBLE);
                                        mList.setVisibility(View.GONE);
                                        mNoDataView.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    });
        } else {
            // With no network the request is skipped and only the no-data view is turned on, while
            // the other two views keep their state.
            ToastUtil.showLong(mActivity, "网络已断开，请检查您的网络!");
            mNoDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending posts so the result view update cannot run after destroy.
        mHandler.removeCallbacksAndMessages(null);
    }
}
