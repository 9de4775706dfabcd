/*
 * Lets the user rate and review one game and submit it. initData reads the game's id, type and
 * title from the "playBean" parcelable extra and the saved user id, and it needs initView to have
 * already found the top bar. Tapping the top bar's right view posts the star rating, trimmed text,
 * ids and type to "Index/addComment". The reply's "error" field is stored in msg and shown as a
 * toast through mHandler. Only the exact success text also sends the local broadcast
 * "android.intent.action.refresh.h5eval" and closes the screen; onDestroy drops any toast still
 * queued.
 */
package com.callevex.x6game.activity.type;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.playgame.view.ratingstar.RatingStarView;
import com.callevex.x6game.R;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.PlayFragBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PubEvalActivity extends BaseActivity {
    public static final String ARGUMENT = "argument";
    /**
     * Public and static, so it is shared across instances and replaced each time initData runs.
     */
    public static PlayFragBean playFragBean = null;
    private String mAppId;
    private EditText mPubEvalText;
    private RatingStarView mRatingStarView;
    /**
     * Written by the network callback and read later by the Runnable posted to mHandler, so it
     * carries the reply text from one to the other.
     */
    private String msg;
    private String mUserId;
    private String mType;
    private TopBarView mPubEvalTopbar;
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper, where
     * the toast, broadcast and finish() must run.
     */
    private Handler mHandler=new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.pub_eval_frag;
    }

    @Override
    protected void initView() {
        mPubEvalTopbar = this.findViewById(R.id.pub_eval_top_bar);
        mRatingStarView = this.findViewById(R.id.rating_star_view);
        mPubEvalText = this.findViewById(R.id.pub_eval_text);

    }

    @Override
    protected void initData() {
        // The launching intent must carry a PlayFragBean under "playBean"; without it this returns
        // null and the next line throws.
        playFragBean = getIntent().getParcelableExtra("playBean");
        mAppId = playFragBean.getMId();
        mType = playFragBean.getMType();
        mPubEvalTopbar.setTitle(playFragBean.getMGameName());
        // Falls back to an empty string when no user id has been saved, and that empty value is
        // still sent as "userid".
        mUserId = (String) SPUtils.get(mActivity,"userid","");
    }

    @Override
    protected void initEvent() {
        mPubEvalTopbar.setReturnViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPubEvalTopbar.setRightViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float star = mRatingStarView.getRating();
                String content = mPubEvalText.getText().toString().trim();
                Map<String,String> maps = new HashMap<>();
                maps.put("appid", mAppId);
                // The rating float is sent in its Java text form, so a rating of 3.5 is sent as
                // "3.5" and 4 as "4.0".
                maps.put("star", String.valueOf(star));
                maps.put("content", content) ;
                maps.put("userid", mUserId);
                maps.put("type", mType);
                HttpRequestClient.getInstance(mActivity).createBaseApi().post("Index/addComment", maps, new BaseSubscriber<ResponseBody>(mActivity) {
                    @Override
                    public void onError(ExceptionHandle.ResponseThrowable e) {

                    }

                    @Override
                    public void onNext(ResponseBody stringBaseResponse) {
                        String result = null;
                        // The progress dialog is dismissed before the body is read, so it also
                        // closes when reading or parsing fails below.
                        GameDialog.deleteProgressDialog();
                        try {
                            // Reads the whole body as text; on an IOException the method returns
                            // without any toast.
                            result = stringBaseResponse.string();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            String status = jsonObject.getString("status");
                            // Both branches read the same "error" field, so the text shown comes
                            // from that field whatever "status" says; a reply missing either key
                            // goes to the JSONException path and shows nothing.
                            if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                msg = jsonObject.getString("error");
                            } else {
                                msg = jsonObject.getString("error");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Posted rather than run directly so the toast, broadcast and finish()
                        // happen on the handler's main-thread looper.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Success is recognised only by an exact match on the server's
                                // message text, not by the status field.
                                if (EmptyUtils.isNotEmpty(msg) && "添加成功".equals(msg)) {
                                    ToastUtil.showLong(mActivity, msg);
                                    Intent intent = new Intent("android.intent.action.refresh.h5eval");
                                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
                                    finish();
                                } else {
                                    ToastUtil.showLong(mActivity, msg);
                                }
                            }
                        });
                    }
                });

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending Runnable, so a reply that arrives after destroy does not toast or
        // call finish() on the dead activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
