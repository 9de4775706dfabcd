/*
 * Backs a ListView of gift packs, where each row shows an icon, a name, a progress bar scaled from
 * a fraction, and a claim button. A click checks the network and a stored user id, then posts the
 * app id, gift id and user id to the "Libao/getGift" endpoint. A successful reply stores the gift
 * code and server message in adapter fields and shows a dialog with the code, and its button
 * copies the code to the clipboard. Failures show toasts, and a missing user id opens a login
 * prompt instead.
 */
package com.callevex.x6game.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.numberprogressbar.NumberProgressBar;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.bean.FloatPresentBean;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatPresentAdapter extends PlayBaseAdapter<FloatPresentBean> {

    /**
     * Created when the adapter is constructed, so it posts to that thread's Looper; the success
     * dialog is shown through it.
     */
    private Handler mHandler=new Handler();
    /**
     * Shared by every row. The latest successful claim writes it, and the dialog button reads it
     * when clicked, so a later claim replaces the value an open dialog copies.
     */
    private String code;
    private String error;
    private String  mUserId;

    /**
     * The context and list go to PlayBaseAdapter, which supplies the getItem, mInflater and
     * mContext used below.
     */
    public FloatPresentAdapter(Context context, List<FloatPresentBean> infos) {
        super(context, infos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final FloatPresentBean item = getItem(position);
        FloatPresentHolder floatPresentHolder;
        // Holder reuse: views are looked up once per inflated row and cached in the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            floatPresentHolder = new FloatPresentHolder();
            convertView = mInflater.inflate(R.layout.float_present_item, viewGroup, false);
            floatPresentHolder.mSmailImg= (ImageView) convertView.findViewById(R.id.float_present_icon);
            floatPresentHolder.mName= (TextView) convertView.findViewById(R.id.name);
            floatPresentHolder.mPrecent= (NumberProgressBar) convertView.findViewById(R.id.progress_bar);
            floatPresentHolder.mPresentBtn= (TextView) convertView.findViewById(R.id.present_btn);

            convertView.setTag(floatPresentHolder);
        } else {
            floatPresentHolder = (FloatPresentHolder) convertView.getTag();
        }

        GlideUtils.loadImageViewLoding(mContext,item.getmSmallUrl(),floatPresentHolder.mSmailImg,0,R.mipmap.default_avater);
        floatPresentHolder.mName.setText(item.getmName());
        // The value is parsed from text as a fraction, for example "0.5" gives 50. Text that is
        // not a number makes Double.valueOf throw inside getView.
        double precent = (double) (Double.valueOf(item.getmPrecent()) * 100);
        floatPresentHolder.mPrecent.setProgress((int) precent);
        floatPresentHolder.mPresentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the bound item, so the click claims the gift shown in this row.
                getPresentDatailData(item.getmAppId(),item.getmId());
            }
        });

        return convertView;
    }

    private void getPresentDatailData(String appId, String giftId) {
        // Without a network connection, the click does nothing and shows no message.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // An empty stored user id is treated as not logged in and leads to the login prompt
            // below.
            mUserId = (String) SPUtils.get(mContext, "userid", "");
            if (EmptyUtils.isNotEmpty(mUserId)) {
                Map<String, String> maps = new HashMap<>();
                maps.put("appid", appId);
                maps.put("giftid", giftId);
                maps.put("userid", mUserId);
                HttpRequestClient.getInstance(mContext).createBaseApi().post("Libao/getGift", maps,
                        new BaseSubscriber<ResponseBody>(mContext) {
                            @Override
                            public void onError(ExceptionHandle.ResponseThrowable e) {
                                ToastUtil.showLong(mContext, "领取礼包失败!");
                            }

                            @Override
                            public void onNext(ResponseBody responseBody) {
                                String status = null;
                                JSONObject DataJSONObject = null;
                                try {
                                    String info = "";
                                    try {
                                        // If reading fails, info stays empty, the JSONObject
                                        // constructor then throws, and the failure toast is shown.
                                        info = responseBody.string();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    JSONObject object = new JSONObject(info);
                                    status = object.getString("status");

                                    // Only the exact text "true" counts as success; any other
                                    // status shows the server's error text and stops.
                                    if ("true".equals(status) && EmptyUtils.isNotEmpty(status)) {
                                        code = null;
                                        // A successful reply must contain both "error" and "data",
                                        // or a JSONException leads to the failure toast. code is
                                        // reset first, so a reply without a code leaves it null
                                        // rather than keeping the previous claim's code.
                                        error = object.getString("error");

                                        DataJSONObject = object.getJSONObject("data");
                                        if (GameUtils.hasValue(DataJSONObject, "code")) {
                                            code = DataJSONObject.getString("code");
                                        }

                                    } else {
                                        ToastUtil.showLong(mContext, object.getString("error"));
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.showLong(mContext, "领取礼包失败!");
                                    return;
                                }

                                // Shows the dialog through the handler, on the thread that created
                                // the adapter.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        AlertDialog.showPresentSingleDialog(mContext, "恭喜你领取成功", new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(int which, String content) {
                                                //剪切到系统剪贴板
                                                ClipboardManager cm = (ClipboardManager) mContext
                                                        .getSystemService(Context.CLIPBOARD_SERVICE);
                                                // Copies whatever code holds when the button is
                                                // pressed; after copying, a non-empty server message
                                                // is also shown.
                                                ClipData mClipData = ClipData.newPlainText("Label", code);
                                                cm.setPrimaryClip(mClipData);
                                                if (EmptyUtils.isNotEmpty(error)) {
                                                    ToastUtil.showLong(mContext,error );
                                                }
                                            }
                                        }, code, "复制");
                                    }
                                });
                            }
                        });
            } else {
                // Not logged in: the dialog's listener opens the login screen.
                AlertDialog.showtitledUneditableDialog(mContext, "您还未登陆，不能领取", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(int which, String content) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, LoginByTelOrThirdActivity.class);
                        mContext.startActivity(intent);
                    }
                }, "去登陆", "取消");
            }
        }
    }

    /**
     * Stored as the convertView tag; its view fields are read and set directly by the enclosing
     * adapter.
     */
    public class FloatPresentHolder {
        private TextView mName;
        private ImageView mSmailImg;
        private NumberProgressBar mPrecent;
        private TextView mPresentBtn;
    }
}
