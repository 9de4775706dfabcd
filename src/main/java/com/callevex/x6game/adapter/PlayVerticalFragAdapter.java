/*
 * Binds game entries to vertical RecyclerView rows, each showing the name, description, type and
 * size, an icon, and a button plus a wave progress view that drive downloading, installing or
 * launching the game. Each bind looks up an existing DownloadInfo by the hashCode of the game's
 * URL, and an installed-app record by the path <SD card>/d/<game name>. It writes the results into
 * the adapter fields list, isAvilable and packageName, which that same bind then reads in refresh
 * and downBtnClick, so those steps must run in that order. Tapping the row opens the detail
 * screen. Tapping the button launches the installed package, or resumes, pauses or installs a
 * download, or starts a new download that is also recorded in the download database.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevex.playgame.dialog.AlertDialog;
import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;
import com.callevex.playgame.rxjavaretrofit.util.NetworkUtil;
import com.callevex.playgame.rxjavaretrofit.util.PlayUtil;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.SPUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.playgame.view.roundimageview.RoundedImageView;
import com.callevex.playgame.view.wave.WaveProgressView;
import com.callevex.x6game.R;
import com.callevex.x6game.activity.game.PlayGameDetailActivity;
import com.callevex.x6game.application.PlayGameApplication;
import com.callevex.x6game.base.BaseActivity;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.callback.PlayDownloadListener;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.greendao.table.InstallAppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：垂直滚动条 全部游戏
 */
public class PlayVerticalFragAdapter extends RecyclerView.Adapter<PlayVerticalFragAdapter.PlayHorizonHolder> {

    /**
     * Stores installed-app records keyed by APK path; queried in bind, pruned in refresh and
     * written by insertAppInfo just before an install starts.
     */
    private InstallAppManager intallAppManager;
    private PlayUtil mPlayUtil;
    /**
     * Installed-app records found by the row being bound; refresh uses it to delete a record whose
     * package is no longer installed.
     */
    private List<InstallAppBean> list;
    /**
     * Set true in bind only when the recorded package is installed; downBtnClick resets it to
     * false, so it carries state only from one bind into that same bind's refresh and listener
     * setup.
     */
    private boolean isAvilable = false;
    /**
     * Package name from the last bound row that had an installed-app record; a later row without a
     * record does not clear it.
     */
    private String packageName = null;
    private DownloadManager downloadManager;
    private Context context;
    private DBController dbController;
    /**
     * Rows shown; a null list from the caller becomes an empty list, so getItemCount returns 0
     * instead of throwing.
     */
    private List<PlayFragBean> data;

    /**
     * Obtains the install-record manager, download manager, download database and PlayUtil once
     * for all rows; the given context is kept as is because row clicks cast it to BaseActivity.
     */
    public PlayVerticalFragAdapter(Context context, List<PlayFragBean> datas) {
        data = datas == null ? new ArrayList<PlayFragBean>() : datas;
        this.context = context;
        intallAppManager = InstallAppManager.getInstance(context);
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        // If the database controller cannot be obtained, the SQLException is only logged and
        // dbController stays null.
        try {
            dbController = DBController.getInstance(context.getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mPlayUtil = PlayUtil.getInstance(context);
    }

    @Override
    public PlayHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.play_vertical_frag_item, parent, false);
        PlayHorizonHolder viewHolder = new PlayHorizonHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PlayHorizonHolder holder, int position) {
        PlayFragBean mfragBean = data.get(position);
        // The row's item is attached as the tag of its root layout before the holder binds it.
        holder.mPlayLinear.setTag(mfragBean);
        holder.bind(mfragBean);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one row's views and the DownloadInfo currently tied to that row; download listeners
     * reach the holder only through a SoftReference, and they skip refreshing once that reference
     * has been cleared.
     */
    class PlayHorizonHolder extends RecyclerView.ViewHolder {
        private RoundedImageView mPlayDownImg;
        private WaveProgressView mWaveProgressbar;
        private TextView mContent;
        private TextView mPlayDownTitle;
        private TextView mPlayDownBtn;
        private LinearLayout mPlayLinear;
        private TextView tvGameTypeSize;
        private DownloadInfo downloadInfo;

        public PlayHorizonHolder(View view) {
            super(view);
            mPlayLinear = (LinearLayout) view.findViewById(R.id.ll_play_vertical_frag_item);
            mPlayDownImg = (RoundedImageView) view.findViewById(R.id.small_icon);
            mPlayDownTitle = (TextView) view.findViewById(R.id.title);
            mContent = (TextView) view.findViewById(R.id.content);
            mPlayDownBtn = (TextView) view.findViewById(R.id.play_down_btn);
            mWaveProgressbar = (WaveProgressView) view.findViewById(R.id.wave_progress_bar);
            mPlayDownBtn = (TextView) view.findViewById(R.id.play_down_btn);
            tvGameTypeSize = (TextView) view.findViewById(R.id.tv_game_type_size);
            view.setTag(this);
        }

        /**
         * Rows with a URL get a download lookup, an installed-app check, a refresh and click
         * listeners, while rows without one only make the button unclickable; the text fields and
         * icon are filled in either way.
         */
        public void bind(final PlayFragBean data) {
            if (!TextUtils.isEmpty(data.getMUrl())) {
                Log.v("url", data.getMUrl());
                // 获取下载对象
                downloadInfo = downloadManager.getDownloadById(data.getMUrl().hashCode());
                // The directory d under the SD card path is created if it is missing, and the
                // install record is looked up by <dir>/<game name>, the same form of id that
                // insertAppInfo stores.
                File file = new File(SDCardUtils.getSDCardPath(), "d");
                if (!file.exists()) {
                    file.mkdirs();
                }
                list = intallAppManager.getIntallWhereId(file.getAbsolutePath() + File.separator + data.getMGameName());
                // With a record present, its package name and whether that package is installed on
                // the device go into the adapter fields.
                if (list.size() > 0) {
                    packageName = list.get(0).getPackageName();
                    isAvilable = mPlayUtil.isAvilible(context, list.get(0).getPackageName());
                }
                if (downloadInfo != null) {
                    // 设置状态，防止状态错乱，刷新view的状态
                    downloadInfo.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() != null && getUserTag().get() != null) {
                                PlayHorizonHolder viewHolder = (PlayHorizonHolder) getUserTag().get();
                                viewHolder.refresh();
                            }
                        }
                    });
                }
                // refresh reads isAvilable, list and downloadInfo, so it must follow the lookups
                // above; downBtnClick must come after refresh because it clears isAvilable.
                refresh();
                downBtnClick(data);
            } else {
                mPlayDownBtn.setClickable(false);
            }
            if (data != null) {
                mPlayDownTitle.setText(data.getMGameName());
                mContent.setText(data.getMContent());
                // Type and size are joined with a space: type "RPG" and size "120M" give "RPG
                // 120M", while an empty type gives just "120M".
                String typeAndSize = "";
                if (!TextUtils.isEmpty(data.getMAppType())) {
                    typeAndSize = typeAndSize + data.getMAppType() + " ";
                }
                if (!TextUtils.isEmpty(data.getSize())) {
                    typeAndSize = typeAndSize + data.getSize();
                }
                tvGameTypeSize.setText(typeAndSize);
                GlideUtils.loadImageViewLoding(context, data.getMSmallImgUrl(), mPlayDownImg, 0, R.mipmap.logo_icon);
            } else {
                mPlayDownTitle.setText(null);
                GlideUtils.loadImageViewLoding(context, null, mPlayDownImg, 0, R.mipmap.logo_icon);
            }

        }

        /**
         * Wires three listeners. The row opens the detail screen, and the wave view pauses or
         * installs. The button launches the app when isAvilable was set by the preceding bind, and
         * otherwise drives the download.
         */
        private void downBtnClick(final PlayFragBean data) {
            mPlayLinear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The detail screen receives a new bean carrying only the id, the name and
                    // type "2", passed as a Parcelable under "playBean".
                    PlayFragBean playFragBean = new PlayFragBean();
                    playFragBean.setMId(String.valueOf(data.getMId()));
                    playFragBean.setMType("2");
                    playFragBean.setMGameName(data.getMGameName());
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("playBean", playFragBean);
                    ((BaseActivity) context).skipActivity(PlayGameDetailActivity.class, bundle);
                }
            });
            mWaveProgressbar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The change broadcast goes out on every tap, before the status is checked,
                    // even when no download exists.
                    Intent intent2 = new Intent("android.intent.action.change");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                    if (downloadInfo != null) {
                        // Statuses 1 to 3 pause the download, status 5 opens the APK at the
                        // download's path through a file Uri, and any other status does nothing.
                        switch (downloadInfo.getStatus()) {
                            case 1:
                            case 2:
                            case 3:
                                downloadManager.pause(downloadInfo);
                                break;
                            case 5:
                                String path = null;
                                if (SDCardUtils.isSDCardEnable()) { //判断sdcard是否可用
                                    path = downloadInfo.getPath();
                                } else {
                                    ToastUtil.showLong(context, "sdcard不存在,请插入sd内存卡");
                                    // Without an SD card, only the toast is shown, and break
                                    // leaves the switch before a Uri is built from the null path.
                                    break;
                                }
                                Uri uri = Uri.fromFile(new File(path));
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(uri, "application/vnd.android.package-archive");
                                context.startActivity(install);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
            if (isAvilable) {
                // 本行的包名：字段里是最后绑定的那一行的
                final String packageName = PlayVerticalFragAdapter.this.packageName;
                mPlayDownBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // getLaunchIntentForPackage returns null when the package has no
                            // launchable activity; startActivity then throws, and any exception
                            // ends in the "not installed" toast.
                            Intent intent = context.getPackageManager()
                                    .getLaunchIntentForPackage(packageName);//启动
                            context.startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "没有安装");
                        }
                    }
                });
                // Cleared here so that the next bound row starts from false unless its own lookup
                // sets it.
                isAvilable = false;
            } else {
                mPlayDownBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Without a network only a toast is shown; otherwise the change broadcast
                        // is sent before the download is acted on.
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            ToastUtil.show(context, "请检查您的网络连接！");
                        } else {
                            Intent intent2 = new Intent("android.intent.action.change");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                            if (downloadInfo != null) {
                                switch (downloadInfo.getStatus()) {
                                    // Statuses 0, 4 and 6 swap the button for the wave view, show
                                    // the current progress and resume the download.
                                    case 0:
                                    case 4:
                                    case 6:
                                        mWaveProgressbar.setVisibility(View.VISIBLE);
                                        mPlayDownBtn.setVisibility(View.GONE);
                                        try {
                                            // Progress in percent: 3,000,000 of 12,000,000 bytes
                                            // gives 3000000 * 100.0 / 12000000 = 25.0, which the
                                            // cast turns into 25, shown as "25%".
                                            int progress = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                                            mWaveProgressbar.setCurrent(progress, progress + "%");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        downloadManager.resume(downloadInfo);
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                        // Statuses 1 to 3 pause the download and reset the wave
                                        // view to 0%.
                                        downloadManager.pause(downloadInfo);
                                        mWaveProgressbar.setCurrent(0, "0%");
                                        break;
                                    case 5:
                                        String path = null;
                                        if (SDCardUtils.isSDCardEnable()) {
                                            path = downloadInfo.getPath();
                                        } else {
                                            ToastUtil.showLong(context, "sdcard不存在,请插入sd内存卡");
                                            break;
                                        }
                                        //保存下载的app信息到数据库
                                        insertAppInfo(path);
                                        File apkFile = new File(path);
                                        Intent install = new Intent(Intent.ACTION_VIEW);
                                        Uri apkURI = null;
                                        // From API 24 on, a file Uri handed to another app throws
                                        // FileUriExposedException, so a content Uri from the app's
                                        // FileProvider is used and read permission is granted;
                                        // older versions pass the file Uri directly.
                                        if (Build.VERSION.SDK_INT >= 24) {
                                            apkURI = FileProvider.getUriForFile(context, "com.callevex.x6game.fileprovider", apkFile);
                                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        } else {
                                            apkURI = Uri.fromFile(apkFile);
                                        }
                                        install.setDataAndType(apkURI,
                                                "application/vnd.android.package-archive");
                                        context.startActivity(install);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                // With no download yet, the "DownPrompt" preference (default
                                // false) decides whether a confirmation dialog comes before the
                                // Wi-Fi check and the download.
                                Boolean downPrompt = (Boolean) SPUtils.get(PlayGameApplication.getContext(), "DownPrompt", false);
                                if (downPrompt) {
                                    AlertDialog.showtitledUneditableDialog(context, "确认下载？", new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(int action, String inputs) {
                                            downLoadWifi(data);
                                        }
                                    }, "确定", "取消");
                                } else {
                                    downLoadWifi(data);
                                }
                            }
                        }
                    }
                });
            }
        }

        //判断是否是wifi
        private void downLoadWifi(final PlayFragBean data) {
            // With the "isWifiDown" preference on and the device off Wi-Fi, a dialog asks first;
            // in every other case the download starts at once.
            Boolean isWifiDown = (Boolean) SPUtils.get(PlayGameApplication.getContext(), "isWifiDown", false);
            if (isWifiDown) {
                if (NetworkUtil.isWifi(context)) {
                    downLoadMethod(data);
                } else {
                    AlertDialog.showtitledUneditableDialog(context, "我不差钱，没wifi也要任性下载!", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(int action, String inputs) {
                            downLoadMethod(data);
                        }
                    }, "确定", "取消");
                }
            } else {
                downLoadMethod(data);
            }
        }

        /**
         * Builds a new DownloadInfo saved to d/<game name> under external storage, attaches a
         * listener, queues the download, and then records the URL hash, name, icon URL and URL in
         * the download database.
         */
        private void downLoadMethod(final PlayFragBean data) {
            String path = null;
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "d");
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getAbsolutePath().concat("/").concat(data.getMGameName());
            // A game name such as "../x.apk" resolves outside d, fails the check, and the tap then
            // starts nothing.
            if (!isInsideFolder(file, path)) {
                return;
            }
            // 新建一个下载
            downloadInfo = new DownloadInfo.Builder(context).setUrl(data.getMUrl())
                    .setPath(path).build();
            // 加入到下载队列并开始下载
            downloadInfo.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {

                @Override
                public void onRefresh() {
                    // Unlike the listener attached in bind, this one also updates the database and
                    // sends the broadcast before it refreshes the row.
                    notifyDownloadStatus();
                    if (getUserTag() != null && getUserTag().get() != null) {
                        PlayHorizonHolder viewHolder = (PlayHorizonHolder) getUserTag().get();
                        viewHolder.refresh();
                    }
                }
            });
            downloadManager.download(downloadInfo);
            // Keyed by the URL's hashCode, the same key bind uses to find the download again.
            PlayBusinessInfLocal myBusinessInfLocal = new PlayBusinessInfLocal(data.getMUrl().hashCode(),
                    data.getMGameName(), data.getMSmallImgUrl(), data.getMUrl());
            try {
                // A failed write is only logged; the download has already been queued by then.
                dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * 下载状态发生变化的时候
         */
        private void notifyDownloadStatus() {
            // Status 7 removes the database record keyed by the hash of the download's Uri; every
            // status change, whatever its value, then sends the change broadcast.
            if (downloadInfo.getStatus() == 7) {
                //如果是下载的删除依然可以发送一个消息，然后处理
                try {
                    dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            Intent intent2 = new Intent("android.intent.action.change");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        }

        /**
         * Decides the button label and whether the button or the wave view is visible, from
         * isAvilable first and otherwise from the download status.
         */
        private void refresh() {
            if (isAvilable) {
                mPlayDownBtn.setText("运行");
            } else {
                // Reached only when the recorded package is not installed, so the stale record is
                // removed and later binds stop finding it.
                if (EmptyUtils.isNotEmpty(list)) {
                    if (list.size() > 0) {
                        //如果存在先删除之前的
                        intallAppManager.deleteIntallWhereApp(list.get(0).getPackageName());
                    }
                }
                if (downloadInfo == null) {
                    mPlayDownBtn.setText("下载");
                    mPlayDownBtn.setVisibility(View.VISIBLE);
                    mWaveProgressbar.setCurrent(0, "0%");
                    mWaveProgressbar.setVisibility(View.GONE);
                } else {
                    switch (downloadInfo.getStatus()) {
                        case 0:
                            mWaveProgressbar.setVisibility(View.GONE);
                            mPlayDownBtn.setVisibility(View.VISIBLE);
                            mPlayDownBtn.setText("下载");
                            break;
                        case 1:
                        case 2:
                            mWaveProgressbar.setVisibility(View.VISIBLE);
                            mPlayDownBtn.setVisibility(View.GONE);
                            try {
                                // A size of 0 does not throw here, because the division is done in
                                // double: 0 / 0 gives NaN, which casts to 0, and a positive
                                // progress over 0 gives Infinity, which casts to
                                // Integer.MAX_VALUE.
                                int progress = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                                mWaveProgressbar.setCurrent(progress, progress + "%");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // Status 3 only resets the wave view to 0% and leaves visibility as it
                        // was.
                        case 3:
                            mWaveProgressbar.setCurrent(0, "0%");
                            break;
                        // Statuses 4 and 6 show the continue label and still store the progress in
                        // the hidden wave view, so that resuming shows it.
                        case 4:
                        case 6:
                            mWaveProgressbar.setVisibility(View.GONE);
                            mPlayDownBtn.setVisibility(View.VISIBLE);
                            mPlayDownBtn.setText("继续");
                            try {
                                int progress = (int) (downloadInfo.getProgress() * 100.0 / downloadInfo.getSize());
                                mWaveProgressbar.setCurrent(progress, progress + "%");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            mWaveProgressbar.setVisibility(View.GONE);
                            mPlayDownBtn.setVisibility(View.VISIBLE);
                            mPlayDownBtn.setText("安装");
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Canonical paths resolve "." and "..", and the separator added to the base keeps a sibling
     * from matching: "/sdcard/d2/x" does not start with "/sdcard/d/". Any IOException counts as
     * outside.
     */
    private boolean isInsideFolder(File base, String path) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the package name, version name, version code and icon from the APK archive itself and
     * stores them under the APK path as id; an archive the PackageManager cannot parse yields null
     * info, and then nothing is stored.
     */
    private void insertAppInfo(String path) {
        Log.v("fileName", path);
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            InstallAppBean addApp = new InstallAppBean();
            ApplicationInfo appInfo = info.applicationInfo;
            addApp.setMId(path);
            String packageName = appInfo.packageName; // 得到安装包名称
            addApp.setPackageName(packageName);
            String version = info.versionName; // 得到版本信息
            addApp.setVersionName(version);
            int versioncode = info.versionCode; // 得到版本信息
            addApp.setVersionCode(String.valueOf(versioncode));
            Drawable apkIcon = appInfo.loadIcon(pm);// 得到图标信息
            Bitmap bmp = ImageUtils.drawableToBitmap(apkIcon);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the stored icon bytes.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            addApp.setAppImage(os.toByteArray());
            //插入数据库中
            intallAppManager.insertIntallApp(context, addApp);
        }
    }

}
