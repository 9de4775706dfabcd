/*
 * Shows gift-pack rows: each row has an icon, a title, a claim time and a content line that starts
 * collapsed to a single ellipsized line. Tapping the down image expands or collapses that row,
 * which also shows or hides a delete button. Tapping the copy button puts the pack's code on the
 * system clipboard. The delete button, for a logged-in user with a network, posts the code id and
 * user id to the server; a "true" status then shows a toast and broadcasts an empty String on
 * EventBus. UI work from these clicks goes through one Handler that the whole adapter shares.
 */
package com.callevex.x6game.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.bean.HotPresentBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class HotGamePreAdapter extends PlayBaseAdapter<HotPresentBean> {
    /**
     * Caches the seven views found once per inflated row; it is stored as the row view's tag so
     * recycled rows skip findViewById.
     */
    public class MyGameViewHolder {
        private ImageView mSmailImg;
        private ImageView mDownImg;
        private TextView mTitle;
        private TextView mTime;
        private TextView mContent;
        private TextView mHotPresentBtn;
        private TextView mBottomBtn;
    }
    private List<HotPresentBean> mInfo;
    /**
     * Set by each toggle to whether the row it toggled is collapsed; each row reads its own state
     * from its delete button, since there is one field for the whole adapter, not one per row.
     */
    private boolean flag = true;
    private String mUserId;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
     * every runnable posted here runs on that thread.
     */
    private Handler mHandler = new Handler();
    public HotGamePreAdapter(Context context, List<HotPresentBean> infos) {
        super(context, infos);
        mInfo = infos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final because the click listeners below capture it; each bind installs fresh listeners,
        // so a recycled row acts on its current item.
        final HotPresentBean item = getItem(position);
        // Final so the expand listener can read and change this row's own views later.
        final MyGameViewHolder holder;
        if (convertView == null) {
            holder = new MyGameViewHolder();
            convertView = mInflater.inflate(R.layout.hot_present_item, parent, false);
            holder.mSmailImg = (ImageView) convertView.findViewById(R.id.hot_present_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mTime = (TextView) convertView.findViewById(R.id.update_time);
            holder.mContent = (TextView) convertView.findViewById(R.id.content);
            holder.mHotPresentBtn = (TextView) convertView.findViewById(R.id.hot_present_btn);
            holder.mDownImg = (ImageView) convertView.findViewById(R.id.hot_present_img);
            holder.mBottomBtn = (TextView) convertView.findViewById(R.id.hot_present_bottom_btn);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }
        GlideUtils.loadImageViewLoding(mContext,item.getGameIcon(),holder.mSmailImg,0, R.mipmap.default_avater);
        holder.mTitle.setText(item.getTitle());
        holder.mTime.setText("领取时间:"+item.getUpdateTime());
        holder.mContent.setText("礼包内容:"+item.getContent());
        // Every bind resets the row to collapsed, single line with an ellipsis and the delete
        // button hidden, so a recycled view never keeps the expanded state of an earlier item.
        holder.mContent.setSingleLine(true);
        holder.mContent.setEllipsize(TextUtils.TruncateAt.END);
        holder.mBottomBtn.setVisibility(View.GONE);
        holder.mHotPresentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard copy and its toast are posted to mHandler and run on the handler's
                // thread, not inside the click callback itself.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("Label", item.getCode());
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        ToastUtil.showLong(mContext,"已复制");
                    }
                });
            }
        });
        holder.mBottomBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network available the click does nothing and shows no message.
                if (NetworkUtil.isNetworkAvailable(mContext)){
                    // The user id is read at click time, so a login that happens after the list
                    // was shown is picked up; the "" default means no one is logged in.
                    mUserId = (String) SPUtils.get(mContext, "userid", "");
                    if (EmptyUtils.isNotEmpty(mUserId)){
                        Map<String, String> maps = new HashMap<>();
                        maps.put("code_id",item.getCodeId());
                        maps.put("userid",mUserId);
                        // Sends the pack's code_id and the userid to "Ucenter/deletecardbox"; the
                        // reply arrives in onNext below.
                        HttpRequestClient.getInstance(mContext).createBaseApi().post("Ucenter/deletecardbox"
                                , maps, new BaseSubscriber<ResponseBody>(mContext) {
                                    @Override
                                    public void onError(ExceptionHandle.ResponseThrowable e) {
                                    }

                                    @Override
                                    public void onNext(ResponseBody responseBody) {
                                        try {
                                            // If reading the body fails, data stays "", so new
                                            // JSONObject("") throws a JSONException that is caught
                                            // below, and no toast or event follows.
                                            String data = "";
                                            try {
                                                data = responseBody.string();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // Android's org.json getString coerces non-string
                                            // values, so both a JSON true and the string "true"
                                            // pass the check below.
                                            String status = new JSONObject(data).getString("status");
                                            if ("true".equals(status)){
                                                if (EmptyUtils.isNotEmpty(status)){
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtil.showLong(mContext,"删除成功");
                                                            // Posts an empty String on the default EventBus; any
                                                            // subscriber to String events receives it after a
                                                            // successful delete.
                                                            EventBus.getDefault().post("");
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    } else {
                        // When no one is logged in, no request is sent; the user gets a prompt and
                        // the login screen opens instead.
                        ToastUtil.showLong(mContext,"请您先登录!");
                        Intent intent = new Intent(mContext, LoginByTelOrThirdActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        //下拉展开
        holder.mDownImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button's visibility is the row's expanded state: hidden means
                // collapsed, so this click expands the row, and a visible button means it
                // collapses.
                if (holder.mBottomBtn.getVisibility() != View.VISIBLE){
                    flag = false;
                    // The ellipsis is cleared and single-line mode is turned off so the full
                    // content wraps onto as many lines as it needs.
                    holder.mContent.setEllipsize(null);
                    holder.mContent.setSingleLine(false);
                    holder.mBottomBtn.setVisibility(View.VISIBLE);
                } else {
                    flag = true;
                    // Single-line mode and the end ellipsis are restored, as in the reset done on
                    // every bind.
                    holder.mContent.setSingleLine(true);
                    holder.mContent.setEllipsize(TextUtils.TruncateAt.END);
                    holder.mBottomBtn.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }
}
