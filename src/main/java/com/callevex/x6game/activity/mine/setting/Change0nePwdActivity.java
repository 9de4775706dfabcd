/*
 * Lets a signed-in user change their password. initData reads the stored user id, initEvent wires
 * the back arrow and two buttons to onClick, and onClick checks the three fields before
 * postModifyInfo posts them to the account endpoint. The stored id gates the whole flow, so a
 * blank id stops at a toast before any field is read. A reply with status "true" closes the
 * screen, and any other reply shows the server's error text. A transport failure swaps the form
 * for the no-data view, whose button opens Wi-Fi settings, and the shared Handler carries the
 * toast posts until onDestroy clears it.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.json.GameUtils;
import com.callevex.playgame.rxjavaretrofit.exception.ExceptionHandle;
import com.callevex.playgame.rxjavaretrofit.http.BaseSubscriber;
import com.callevex.playgame.rxjavaretrofit.http.HttpRequestClient;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.KeyBoardUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.account.LoginByTelOrThirdActivity;
import com.callevex.x6game.base.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Change0nePwdActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView mTopBarView;
    private EditText mOldPwd, mNewPwd, mNewPwdConfirm;
    private TextView mOldPwdText, mNewPwdConfirmText;
    private TextView mChangePwdBtn;
    private LinearLayout mChangePwdLinear;
    private View mNoDataView;
    private TextView mNoDataBtn;
    /**
     * Set only in initData; an empty value means no id is stored and blocks every submission.
     */
    private String mUserId;
    /**
     * Bound to the thread that creates the activity, so posted runnables run there; onDestroy
     * drops any still pending.
     */
    private Handler mHandler=new Handler();

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_one_pwd;
    }

    @Override
    protected void initView() {
        mTopBarView = findViewById(R.id.change_one_pwd_top_bar);
        mOldPwd = findViewById(R.id.old_pwd);
        mOldPwdText = findViewById(R.id.old_pwd_text);
        mNewPwd = findViewById(R.id.new_pwd);
        mNewPwdConfirm = findViewById(R.id.new_pwd_confirm);
        mNewPwdConfirmText = findViewById(R.id.new_pwd_confirm_text);
        mChangePwdBtn = findViewById(R.id.change_pwd_btn);
        mChangePwdLinear = findViewById(R.id.change_pwd_linear);
        mNoDataView = findViewById(R.id.no_data_view);
        mNoDataBtn = findViewById(R.id.no_data_btn);
    }

    @Override
    protected void initData() {
       // Defaults to "" so the later TextUtils.isEmpty check covers both a missing and an empty
       // stored id.
       mUserId= (String) SPUtils.get(this,"userid","");
    }

    @Override
    protected void initEvent() {
        mTopBarView.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChangePwdBtn.setOnClickListener(this);
        mNoDataBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_pwd_btn:
                if(TextUtils.isEmpty(mUserId)){
                    ToastUtil.show(this, "请先登录！");
                    return;
                }
                // Brings the form back in case an earlier network error swapped it for the no-data
                // view.
                mChangePwdLinear.setVisibility(View.VISIBLE);
                mNoDataView.setVisibility(View.GONE);

                // The trimmed values are what get checked and sent, so a password made only of
                // spaces counts as empty.
                String oldPwd=mOldPwd.getText().toString().trim();
                String newPwd=mNewPwd.getText().toString().trim();
                String newPwdCfrm=mNewPwdConfirm.getText().toString().trim();
                // Checks run in order and only the first failure is shown; e.g. old and new filled
                // but confirm empty gives only the confirm prompt.
                if(TextUtils.isEmpty(oldPwd)){
                    ToastUtil.show(this, "请输入旧密码");
                }else if(TextUtils.isEmpty(newPwd)){
                    ToastUtil.show(this, "请输入新密码！");
                }else if(TextUtils.isEmpty(newPwdCfrm)){
                    ToastUtil.show(this, "请输入确认密码！");
                }else if(!newPwd.equals(newPwdCfrm)){
                    ToastUtil.show(this, "两次密码不一致，请重新输入！");
                    // On a mismatch both new fields are cleared, so the user retypes the pair; the
                    // old password is kept.
                    mNewPwdConfirm.setText("");
                    mNewPwd.setText("");
                }else{
                    KeyBoardUtils.hideSoftKeyboard(this);  // 收起键盘
                    postModifyInfo(this,oldPwd,newPwd);
                }
                break;
            case R.id.no_data_btn:
                Intent intent = new Intent();
                // Explicit component in the system settings package. If the device has no activity
                // under that name the tap does nothing.
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                intent.setComponent(cn);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException | SecurityException e) {
                    e.printStackTrace();
                }
                break;
                default:
        }
    }

    /**写入到服务器*/
    private void postModifyInfo(Context context,String oldPwd,String newPwd){

        // When offline no dialog opens and no request is made; only a toast is shown.
        if(NetworkUtil.isNetworkAvailable(context)){ // 网络状态
            GameDialog.showProgressDialog(context,"正在提交数据...");
            Map<String,String> maps=new HashMap<>();
            // The form carries the user id, the fixed noold value and both passwords as plain
            // fields.
            maps.put("id",mUserId);
            maps.put("noold","1");
            maps.put("oldpasswd",oldPwd);
            maps.put("passwd",newPwd);
            HttpRequestClient.getInstance(context).createBaseApi().post("Account/updatePassword",maps,new BaseSubscriber<ResponseBody>(context){
                @Override
                public void onError(ExceptionHandle.ResponseThrowable e) {
                    // The progress dialog is removed first on both the error and reply paths; on
                    // error the form is hidden and the no-data view shown.
                    GameDialog.deleteProgressDialog();
                    mChangePwdLinear.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    GameDialog.deleteProgressDialog();
                    try {
                         String data=responseBody.string();
                         JSONObject object=new JSONObject(data);
                         String status = object.getString("status");
                        // Only the exact string "true" counts as success; e.g. "false" or "1" goes
                        // to the else branch.
                        if ("true".equals(status)&&EmptyUtils.isNotEmpty(status)) { // 如果为真,关闭当前页面
                            finish();
                        }else{
                            // A failure reply with no error key shows nothing and leaves the form
                            // as it was.
                            if(GameUtils.hasValue(object,"error")){
                                final String error=object.getString("error");
                                // The toast is posted through mHandler so it runs on the handler's
                                // thread and is dropped if the activity is destroyed first.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showLong(context, error);
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        // An unreadable body or malformed JSON, including a missing status key, is
                        // only logged; the dialog is already gone and the user sees no message.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            ToastUtil.show(context,"网络不可用，请检查网络连接！");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

}
