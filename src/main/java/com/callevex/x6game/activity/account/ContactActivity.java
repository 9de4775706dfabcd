/*
 * Contact screen with three rows. Each row reads its TextView's text and acts only when the
 * trimmed text is non-empty. The first and third rows open the dialer with that text through call.
 * The middle row asks PackageManager whether the com.tencent.mobileqq package is present; if it
 * is, it opens a chat deep link for the number, and if not it shows a toast. onCreate inflates the
 * layout before initView and initEvent, since both find and wire those views.
 */
package com.callevex.x6game.activity.account;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.rxjavaretrofit.util.TransitionView;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.PlayBaseActivity;
import com.callevex.x6game.util.AppManager;

public class ContactActivity extends PlayBaseActivity implements View.OnClickListener {
    private TopBarView mContactTopBar;
    private LinearLayout mWeixingLinear;
    private LinearLayout mQqLinear;
    private LinearLayout mTeleLinear;
    private TextView mWeixing;
    private TextView mQq;
    private TextView mTele;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionView.Fade(getWindow());
        super.setContentView(R.layout.contact_activity);
        initView();
        // initData is empty, so nothing here changes the contact text the layout supplies.
        initData();
        initEvent();
        // super.onCreate already registered this instance, so AppManager receives it a second
        // time.
        AppManager.getInstance().addActivity(this);
    }
    private void initView() {
        mContactTopBar= (TopBarView) findViewById(R.id.contact_top_bar);
        mWeixingLinear= (LinearLayout) findViewById(R.id.weixing_connect_linear);
        mQqLinear= (LinearLayout) findViewById(R.id.qq_connect_linear);
        mTeleLinear= (LinearLayout) findViewById(R.id.tele_connect_linear);
        mWeixing= (TextView) findViewById(R.id.weixing);
        mQq= (TextView) findViewById(R.id.qq);
        mTele= (TextView) findViewById(R.id.tele);

    }
    private void initData() {

    }

    private void initEvent() {
        mWeixingLinear.setOnClickListener(this);
        mQqLinear.setOnClickListener(this);
        mTeleLinear.setOnClickListener(this);
        mContactTopBar.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // All three rows share this listener, so the branch is chosen by view id.
        int id=v.getId();
        if(id==R.id.weixing_connect_linear){
            String weixing=mWeixing.getText().toString().trim();
            // The text is trimmed first, so whitespace-only text counts as empty and no dialer
            // opens.
            if(EmptyUtils.isNotEmpty(weixing)){
                call(weixing);
            }
        }else if(id==R.id.qq_connect_linear){
            String qq=mQq.getText().toString().trim();
            if(EmptyUtils.isNotEmpty(qq)){
                boolean isInstall = checkApkExist(this, "com.tencent.mobileqq");
                if (isInstall) {
                    // The number is pasted into the query as-is; for example, "12345" gives
                    // uin=12345 in the deep link.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq + "&version=1";
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    ToastUtil.showLong(ContactActivity.this, "本机未安装QQ应用!");
                }
            }
        }else if(id==R.id.tele_connect_linear){
            String tele=mTele.getText().toString().trim();
            if(EmptyUtils.isNotEmpty(tele)){
                call(tele);
            }
        }
    }
    public boolean checkApkExist(Context context, String packageName) {
        // Null or empty package names return false without querying PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for an unknown package, so reaching
            // the return means the package is known. GET_UNINSTALLED_PACKAGES also matches
            // packages that were uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void call(String phone) {
        Intent intent = new Intent(
                "android.intent.action.DIAL", Uri.parse("tel:" + (phone)));
        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
