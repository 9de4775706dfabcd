/*
 * Lets a logged-in user publish a forum topic with a title and body, or rewrite an existing one
 * when a tid extra is supplied. With a tid, initData calls getHotDetailData to fetch the topic and
 * fill both fields, and the title field is cut to 30 characters as the user types. Tapping the
 * right top-bar button checks the text, encodes emoji and posts to BbsTopic/publishTopic. Both
 * network callbacks parse the JSON reply and hand UI updates to mHandler. A successful publish
 * sends local broadcasts and then closes the screen.
 */
package com.callevex.x6game.activity.theme;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.HotFragBean;
import com.callevex.x6game.util.EmojiUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑自己的评论
 */

public class PubGameEvalActivity extends BaseActivity {
    private TopBarView mPubGameEvalTopbar;
    private EditText mEdit, mEvalText;
    private Handler mHandler = new Handler();
    /**
     * Id of the topic being edited; empty for a new post, in which case no detail is loaded and
     * none is sent when publishing.
     */
    private String tid;
    /**
     * Filled by getHotDetailData and read by its posted runnable to populate the fields.
     */
    private HotFragBean bean;
    /**
     * msg carries the server's error text from the detail request to the runnable that shows it;
     * mUserId is re-read from preferences before each request.
     */
    private String msg, mUserId;

    @Override
    public int getLayoutId() {
        return R.layout.pub_game_eval_frag;
    }

    @Override
    protected void initView() {
        mPubGameEvalTopbar = (TopBarView) findViewById(R.id.pub_game_eval_top_bar);
        mEdit = (EditText) findViewById(R.id.pub_game_edit_text);
        mEvalText = (EditText) findViewById(R.id.pub_game_eval_text);
    }

    @Override
    protected void initData() {
        tid = getIntent().getStringExtra("tid");

        if (EmptyUtils.isNotEmpty(tid)) {
            getHotDetailData(tid);
        }

    }

    @Override
    protected void initEvent() {

        // The return button just closes the screen without sending anything.
        mPubGameEvalTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 限制最多30个字 ，也就是TextWatch类,监听EditText的变化
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {//变化后，做出一些操作
                // Reads the trimmed text, so surrounding spaces don't count toward the limit.
                // Typing a 35th character gives a 35-character string, which is cut to its first
                // 30 with the cursor moved to the end. The setText call re-enters this listener,
                // but the text is now 30 long, so it stops there.
                String trim = mEdit.getText().toString().trim();

                if (trim.length() > 30) {
                    ToastUtil.show(mActivity, "标题不超过30字哦！");

                    trim = trim.substring(0, 30);
                    mEdit.setText(trim.substring(0, 30));
                    mEdit.setSelection(trim.length());
                }
            }
        });

        mPubGameEvalTopbar.setRightViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Defaults to empty so that if emoji encoding fails, the matching enter-title or
                // enter-content prompt fires instead of a request.
                String titleEdt = "";
                String ContentEvalText = "";
                try {
                    // 传到网络进行访问，否则后台显示的是编码字符
                    titleEdt = EmojiUtils.emojiConvert(mEdit.getText().toString().trim());
                    ContentEvalText = EmojiUtils.emojiConvert(mEvalText.getText().toString().trim());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // Checks run in order: title, content, login, then network; only when all pass is
                // the progress dialog shown and the request sent.
                if (TextUtils.isEmpty(titleEdt)) {
                    ToastUtil.show(mActivity, "请输入帖子标题！");
                } else if (TextUtils.isEmpty(ContentEvalText)) {
                    ToastUtil.show(mActivity, "请输入帖子内容！");
                } else {
                    mUserId = (String) SPUtils.get(mActivity, "userid", "");
                    if (EmptyUtils.isNotEmpty(mUserId)) {
                        if (NetworkUtil.isNetworkAvailable(mActivity)) {
                            GameDialog.showProgressDialog(mActivity, "正在发表评论...");

                            Map<String, String> maps = new HashMap<>();
                            // Only an edit carries tid; a new post sends user_id, title and
                            // content alone.
                            if (EmptyUtils.isNotEmpty(tid)) {
                                maps.put("tid", tid);
                            }
                            maps.put("user_id", mUserId);
                            maps.put("title", titleEdt);
                            maps.put("content", ContentEvalText);

                            // Publishing and editing use the same endpoint; the subscriber handles
                            // transport errors and server replies in separate callbacks.
                            HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/publishTopic", maps,
                                    new BaseSubscriber<ResponseBody>(mActivity) {
                                        @Override
                                        public void onError(ExceptionHandle.ResponseThrowable e) {
                                            GameDialog.deleteProgressDialog();
                                            ToastUtil.show(mActivity, "发表失败，请检查网络!");
                                        }

                                        @Override
                                        public void onNext(ResponseBody responseBody) {
                                            // The dialog is dismissed before parsing, so every
                                            // reply, good or bad, clears it.
                                            GameDialog.deleteProgressDialog();
                                            String body = "";
                                            String msg = null;
                                            String error = null;
                                            try {

                                                // If the body can't be read, it stays empty and new
                                                // JSONObject throws. msg then stays null, which ends
                                                // in the generic failure toast.
                                                try {
                                                    body = responseBody.string();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                final JSONObject object = new JSONObject(body);
                                                // getString throws when status is absent, again
                                                // leaving msg null; optString returns an empty
                                                // string for a missing error, which selects the
                                                // fallback text below.
                                                msg = object.getString("status");
                                                error = object.optString("error");

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            final String finalMsg = msg;
                                            final String finalError = error;

                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Success needs the exact string "true" in status;
                                                    // any other value, including null, shows the
                                                    // server's error text if there is one.
                                                    if (!"true".equals(finalMsg)) {
                                                        ToastUtil.show(mActivity, EmptyUtils.isNotEmpty(finalError) ? finalError : "发表失败，请重试!");
                                                        return;
                                                    }
                                                    //发表帖子需要调用本地的广播更新帖子列表
                                                    Intent intentNew = new Intent("android.intent.action.add.theme");
                                                    // The add-theme broadcast goes out on every
                                                    // successful publish; the modify-theme broadcast
                                                    // goes out only when tid was set.
                                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intentNew);

                                                    if (EmptyUtils.isNotEmpty(tid)) {
                                                        //修改帖子需要调用本地的广播更新详情
                                                        Intent intent = new Intent("android.intent.action.modify.theme");
                                                        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                                    }
                                                    // The toast uses the application context because the
                                                    // activity is finishing.
                                                    finish();
                                                    ToastUtil.show(PlayGameApplication.getContext(), "发表成功!");
                                                }
                                            });
                                        }
                                    });
                        } else {
                            ToastUtil.show(mActivity, "您的网络未连接，请连接网络!");
                        }
                    } else {
                        ToastUtil.show(mActivity, "请先登录您的账号!");
                    }
                }
            }

        });


    }

    /**
     * Needs a stored user id: without one it shows a prompt and opens the login screen instead of
     * loading, and without a network it only shows a toast.
     */
    private void getHotDetailData(String tid) {

        mUserId = (String) SPUtils.get(mActivity, "userid", "");
        if (EmptyUtils.isNotEmpty(mUserId)) {
            if (NetworkUtil.isNetworkAvailable(mActivity)) {
                GameDialog.showProgressDialog(mActivity, "正在获取数据...");
                Map<String, String> map = new HashMap<>();
                map.put("tid", tid);
                map.put("userid", mUserId);
                HttpRequestClient.getInstance(mActivity).createBaseApi().post("BbsTopic/getDetail", map, new BaseSubscriber<ResponseBody>(mActivity) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {
                        GameDialog.deleteProgressDialog();
                        // Any request error here is reported as a missing network, whatever its
                        // cause.
                        ToastUtil.showLong(mActivity, "您的网络未连接，请连接网络!");
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // Reset so the runnable below only sees an error from this reply.
                        msg = null;
                        GameDialog.deleteProgressDialog();
                        String body = "";
                        try {
                            try {
                                body = responseBody.string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            JSONObject object = new JSONObject(body);
                            String status = object.getString("status");

                            // Only a status of exactly "true" reads data; otherwise the error
                            // field goes to msg, and if that field is missing, getString throws
                            // and msg stays null.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                JSONObject dataObject = object.getJSONObject("data");
                                // A new bean is made for each successful reply. Each setter runs
                                // only when hasValue reports the key present, so absent keys leave
                                // the bean's own defaults.
                                bean = new HotFragBean();
                                if (GameUtils.hasValue(dataObject, "id")) {
                                    String id = dataObject.getString("id");
                                    bean.setId(id);
                                }

                                if (GameUtils.hasValue(dataObject, "title")) {
                                    String title = dataObject.getString("title");
                                    bean.setTitle(title);
                                }
                                if (GameUtils.hasValue(dataObject, "content_text")) {
                                    String content_text = dataObject.getString("content_text");
                                    bean.setContent(content_text);
                                }
                            } else {
                                String error = object.getString("error");
                                msg = error;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // An error message takes precedence; otherwise both fields are
                                // filled from the bean if one was built. A parse failure with no
                                // bean leaves the fields as they are.
                                if (EmptyUtils.isNotEmpty(msg)) {
                                    ToastUtil.showLong(mActivity, msg);
                                } else if (bean != null) {
                                    mEdit.setText(bean.getTitle());
                                    mEvalText.setText(bean.getContent());
                                }
                            }
                        });
                    }
                });
            } else {
                ToastUtil.showLong(mActivity, "您的网络未连接，请连接网络!");
            }
        } else {
            ToastUtil.showLong(mActivity, "请您先登录!");
            Intent intent = new Intent(mActivity, LoginByTelOrThirdActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Dropping all pending runnables keeps a late reply from setting text, showing toasts or
     * finishing after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空延时任务
        mHandler.removeCallbacksAndMessages(null);
    }
}
