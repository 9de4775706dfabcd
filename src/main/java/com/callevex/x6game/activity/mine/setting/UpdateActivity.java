/*
 * Shows the version an update is available for and, on tap, downloads the APK at the URL passed in
 * the Intent and hands it to the system package installer. getNewApk uses a stored Wi-Fi
 * preference and the current network to decide whether to start at once or ask first, then runs
 * downFile on a new thread. downFile streams the file into the SD card's Download folder and posts
 * the outcome through mHandler. The posted main-thread runnable dismisses the progress dialog and,
 * on success, calls installApk.
 */
package com.callevex.x6game.activity.mine.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.dialog.GameDialog;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.tabtop.TopBarView;
import com.callevex.x6game.R;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UpdateActivity extends BaseActivity {
    private TopBarView mUpdateTopBar;
    private ScrollView mScrollView;
    private TextView mUpdateBtn;

    private PlayUtil mPlayUtil;
    /**
     * version and packageurl come from the launching Intent. fileName and pathName are written by
     * downFile on the worker thread, and installApk reads fileName later, so a download must
     * finish before an install can find its file.
     */
    private String version, msg, packageurl, fileName, pathName;
    private OutputStream output = null;
    /**
     * Created with the activity on the main thread; downFile posts its result here so dialog and
     * toast work never runs on the download thread.
     */
    private Handler mHandler = new Handler();
    private TextView mIntroduction;

    @Override
    public int getLayoutId() {
        return R.layout.activity_update;
    }

    @Override
    protected void initView() {
        mUpdateTopBar = (TopBarView) findViewById(R.id.update_top_bar);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mUpdateBtn = (TextView) findViewById(R.id.update_btn);
        mIntroduction = (TextView) findViewById(R.id.introduction);
    }

    @Override
    protected void initData() {
        //工具类
        mPlayUtil = PlayUtil.getInstance(UpdateActivity.this);
        //获取传递过来的信息
        version = getIntent().getStringExtra("version");
        packageurl = getIntent().getStringExtra("packageurl");
        mIntroduction.setText("可更新至:  " + version);
    }

    @Override
    protected void initEvent() {
        mUpdateTopBar.setLeftImgViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递安装包的地址
                getNewApk(packageurl);

            }
        });
    }


    /**
     * 下载最新APK版本
     */
    private void getNewApk(final String downUrl) {
       //true为wifi模式，false为流量模式
        boolean isWifiUpdate = (boolean) SPUtils.get(PlayGameApplication.getContext(), "isWifiUpdate", false);
        // A true preference means downloads start freely only on Wi-Fi and need a confirmation
        // dialog otherwise; a false or unset preference skips the network check entirely.
        if (isWifiUpdate) {
            if (NetworkUtil.isWifi(UpdateActivity.this)) {
                GameDialog.showProgressDialog(UpdateActivity.this, "正在下载当前版本");
                // Android forbids network I/O on the main thread, so the download runs on its own
                // thread; the progress dialog shown first stays up until downFile posts its
                // result.
                new Thread() {
                    public void run() {
                        downFile(downUrl);
                    }
                }.start();

            } else {
                // Confirming starts the same progress dialog and background download as the Wi-Fi
                // branch; the listener's arguments are not used.
                AlertDialog.showtitledUneditableDialog(UpdateActivity.this, "当前在非wifi环境下,确认下载？", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(int content, String string) {

                        GameDialog.showProgressDialog(UpdateActivity.this, "正在下载当前版本");
                        new Thread() {
                            public void run() {
                                downFile(downUrl);
                            }
                        }.start();

                    }
                }, "确定", "取消");

            }
        } else {

            GameDialog.showProgressDialog(UpdateActivity.this, "正在下载当前版本");

            new Thread() {
                public void run() {
                    downFile(downUrl);
                }
            }.start();
        }

    }

    /**
     * 下载的方法
     *
     * @param urlStr
     */
    private void downFile(String urlStr) {
        // 获取文件的名字
        int indexOf = urlStr.lastIndexOf("/");
        fileName = urlStr.substring(indexOf + 1, urlStr.length());

        boolean failed = false;
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            pathName = SDCardUtils.getSDCardPath() + "Download/" + fileName;
            File file = new File(pathName);
            // Opening the stream before touching the disk means a connection or HTTP error throws
            // here and leaves any earlier download in place.
            input = conn.getInputStream();
            // An older file with the same name is removed first; if it cannot be deleted, the copy
            // is abandoned through the IOException path.
            if (file.exists() && !file.delete()) {
                System.out.println("exits");
                throw new IOException("cannot replace " + pathName);
            } else {
                String dir = SDCardUtils.getSDCardPath() + "Download/";
                new File(dir).mkdir();
                file.createNewFile();
                output = new FileOutputStream(file);
                // 读取大文件
                byte[] buffer = new byte[4 * 1024];  // 每次存4K
                int len;
                // read returns -1 at end of stream, and only len bytes are written because the
                // final chunk is usually shorter than the 4 KB buffer.
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
                // 刷新缓冲区
                output.flush();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            failed = true;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        } finally {
            // Streams are closed before the result is posted, so the installer never sees a file
            // still being written; if a close throws, only the failure runnable is posted.
            try {
                // 不为空，就去关闭
                if (EmptyUtils.isNotEmpty(output)) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
                final boolean ok = !failed;
                // Runs on the main thread. The dialog is always dismissed, and a successful copy
                // goes straight to installApk before the success toast.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameDialog.deleteProgressDialog();
                        if (ok) {
                            installApk();
                            ToastUtil.showLong(UpdateActivity.this, "下载成功!");
                        } else {
                            ToastUtil.showLong(UpdateActivity.this, "下载失败!");
                        }
                    }
                });
                System.out.println("success");
            } catch (IOException e) {
                System.out.println("fail");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameDialog.deleteProgressDialog();
                        ToastUtil.showLong(UpdateActivity.this, "下载失败!");
                    }
                });
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 安装Apk
     */
    private void installApk() {
        if (SDCardUtils.isSDCardEnable()) {
            // Rebuilds from fileName the same path downFile wrote to, so the two path expressions
            // must stay identical.
            String filePath = SDCardUtils.getSDCardPath() + "Download/" + fileName;
            File file = new File(filePath);
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri apkUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(this, "com.callevex.x6game.fileprovider", file);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);        //授予临时权限
            } else {
                apkUri = Uri.fromFile(file);
            }
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(i);

        } else {
            ToastUtil.showLong(UpdateActivity.this, "sdcard不存在,请插入sd内存卡");
        }

    }


    /**
     * Removing every pending runnable stops a download that finishes after the screen closes from
     * touching dialogs or starting the installer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清空延时任务
        mHandler.removeCallbacksAndMessages(null);
    }
}
