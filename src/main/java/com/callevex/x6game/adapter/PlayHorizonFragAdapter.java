/*
 * Binds a horizontal list of downloadable games to rows that show an icon, a name, and either a
 * text button or a wave progress view. Each row's tap handlers drive its download, install and
 * launch actions. bind looks up an existing download by the URL's hash and checks the local
 * install table for a record keyed by the file path in the "d" folder. It then calls refresh to
 * set the button state and downBtnClick to wire the listeners. The adapter-level isAvilable and
 * packageName fields carry the install check from bind into those two calls, so the calls must run
 * in that order within one bind.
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
import android.widget.ImageView;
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

public class PlayHorizonFragAdapter extends RecyclerView.Adapter<PlayHorizonFragAdapter.PlayHorizonHolder> {

    /**
     * Never null: the constructor swaps a null list for an empty one, so getItemCount returns 0
     * instead of throwing.
     */
    private List<PlayBusinessInfLocal> data;
    private Context context;
    /**
     * Stays null if DBController.getInstance throws SQLException, because the constructor only
     * logs that exception.
     */
    private DBController dbController;
    private InstallAppManager intallAppManager;
    private List<InstallAppBean> list;
    private PlayUtil mPlayUtil;

    public PlayHorizonFragAdapter(Context context, List<PlayBusinessInfLocal> precentList) {
        this.data = precentList == null ? new ArrayList<PlayBusinessInfLocal>() : precentList;
        this.context = context;
        intallAppManager = InstallAppManager.getInstance(context);
        // The downloadManager field is declared further down with the other shared fields; it is
        // assigned here, from the application context, before any holder reads it.
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        try {
            dbController = DBController.getInstance(context.getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        mPlayUtil=PlayUtil.getInstance(context);
    }

    @Override
    public PlayHorizonFragAdapter.PlayHorizonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.play_horizon_bar, parent, false);
        PlayHorizonFragAdapter.PlayHorizonHolder effectMainPageHolder = new PlayHorizonFragAdapter.PlayHorizonHolder(v);


        return effectMainPageHolder;
    }

    @Override
    public void onBindViewHolder(PlayHorizonFragAdapter.PlayHorizonHolder holder, int position) {
        PlayBusinessInfLocal pa = data.get(position);
        // The row's model is stored as the tag of the container view, while bind wires the
        // listeners from the same object.
        holder.mPlayLinear.setTag(pa);
        holder.bind(pa);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds one row's views and the DownloadInfo it currently shows. A listener left on an earlier
     * item's DownloadInfo still points at this holder, but its refresh call reads whatever
     * downloadInfo is current.
     */
    class PlayHorizonHolder extends RecyclerView.ViewHolder {

        private ImageView mPlayDownImg;
        private TextView mPlayDownTitle;
        private LinearLayout mPlayLinear;
        private TextView mPlayDownBtn;
        private WaveProgressView mWaveProgressbar;
        private DownloadInfo downloadInfo;


        public PlayHorizonHolder(View view) {
            super(view);
            mPlayLinear = (LinearLayout) view.findViewById(R.id.play_linear);
            mPlayDownImg = (ImageView) view.findViewById(R.id.play_down_img);
            mPlayDownTitle = (TextView) view.findViewById(R.id.play_down_title);
            mPlayDownBtn = (TextView) view.findViewById(R.id.play_down_btn);
            mWaveProgressbar = (WaveProgressView) view.findViewById(R.id.wave_progress_bar);

            // The holder itself is the root view's tag, whereas onBindViewHolder puts the row
            // model on mPlayLinear.
            view.setTag(this);
        }

        public void bind(final PlayBusinessInfLocal data) {

            if (!TextUtils.isEmpty(data.getUrl())) {
                Log.v("url", data.getUrl());

                // Download ids are the URL's hash, the same value downLoadMethod uses as the id of
                // the record it saves; null means no download has been started for this URL.
                downloadInfo = downloadManager.getDownloadById(data.getUrl().hashCode());
                File d = new File(SDCardUtils.getSDCardPath(), "d");
                if (!d.exists()) {
                    d.mkdirs();
                }
                // The install table is keyed by the full archive path, since insertAppInfo stores
                // the path as the id, so the lookup joins the folder and the item name.
                List<InstallAppBean> installAppBeans = intallAppManager.getIntallWhereId(d.getAbsolutePath() + File.separator + data.getName());
                // Only the first record is used. With no record, isAvilable keeps the false value
                // that downBtnClick left on the previous bind.
                if (installAppBeans.size() > 0) {
                     packageName = installAppBeans.get(0).getPackageName();
                    isAvilable=mPlayUtil.isAvilible(context,installAppBeans.get(0).getPackageName());
                }
                if (downloadInfo != null) {

                    // The listener reaches the holder only through a SoftReference and returns
                    // early once it is cleared, so a running download holds no strong reference to
                    // the row.
                    downloadInfo.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {
                        @Override
                        public void onRefresh() {
                            if (getUserTag() == null || getUserTag().get() == null)
                                return;
                            PlayHorizonHolder viewHolder = (PlayHorizonHolder) getUserTag().get();

                            viewHolder.refresh();
                        }
                    });
                }
                // refresh must run before downBtnClick, because downBtnClick clears isAvilable
                // after reading it and refresh needs it to pick the run label.
                refresh();
                downBtnClick(data);
            } else {
                // Without a URL there is nothing to download: listeners left by a recycled row are
                // removed and the text button is made unclickable.
                downloadInfo = null;
                mPlayDownImg.setOnClickListener(null);
                mWaveProgressbar.setOnClickListener(null);
                mPlayDownBtn.setClickable(false);

            }


            if (data != null) {

                mPlayDownTitle.setText(data.getName());
                GlideUtils.loadImageViewLoding(context, data.getIcon(), mPlayDownImg, 0, R.mipmap.logo_icon);
            } else {
                mPlayDownTitle.setText(null);
                GlideUtils.loadImageViewLoding(context, null, mPlayDownImg, 0, R.mipmap.logo_icon);
            }

        }

        /**
         * Wires the row's taps. The icon opens the detail screen, the wave view pauses or
         * installs, and the text button either launches the installed app or runs the download
         * state machine.
         */
        private void downBtnClick(final PlayBusinessInfLocal data) {
            mPlayDownImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The detail screen opens only when a network is available; the bean carries
                    // the item id as a string, the type "2" and the game name.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        PlayFragBean playFragBean = new PlayFragBean();
                        playFragBean.setMId(String.valueOf(data.getId()));
                        playFragBean.setMType("2");
                        playFragBean.setMGameName(data.getName());

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("playBean", playFragBean);

                        ((BaseActivity) context).skipActivity(PlayGameDetailActivity.class, bundle);
                    } else {
                        ToastUtil.show(context, "请检查您的网络连接！");

                    }
                }
            });
            mWaveProgressbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.show(context, "请检查您的网络连接！");
                        return;
                    }
                    // The change broadcast goes out on every tap that passes the network check,
                    // before the status is examined; notifyDownloadStatus sends the same action.
                    Intent intent = new Intent("android.intent.action.change");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    // Statuses 1 to 3 pause the download, and status 5 opens the package
                    // installer; every other status does nothing here.
                    if (downloadInfo != null) {
                        // download status codes as reported by the DownloadManager
                        switch (downloadInfo.getStatus()) {
                            case 1:
                            case 2:
                            case 3:
                                downloadManager.pause(downloadInfo);
                                break;
                            case 5:
                                // download finished: open the package installer
                                String path = null;
                                // Without an SD card the break leaves the switch, and no installer
                                // intent is started.
                                if (SDCardUtils.isSDCardEnable()) {
                                    path = downloadInfo.getPath();
                                } else {
                                    ToastUtil.showLong(context, "sdcard不存在,请插入sd内存卡");
                                    break;
                                }
                                Uri uri = Uri.fromFile(new File(path));
                                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                                context.startActivity(intent1);
                                break;
                            default:
                                break;
                        }
                    }

                }
            });
            // isAvilable came from bind's install-table lookup; when it is true, the button
            // launches that package instead of downloading.
            if(isAvilable){
                // 本行的包名：字段里是最后绑定的那一行的
                final String packageName = PlayHorizonFragAdapter.this.packageName;
                mPlayDownBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception from resolving or starting the launch intent, such as a
                        // package removed since bind, is reported with the not-installed toast.
                        try {
                            PackageManager manager1 = context.getPackageManager();
                            Intent intent1 = manager1.getLaunchIntentForPackage(packageName);
                            context.startActivity(intent1);
                        } catch (Exception e) {
                            ToastUtil.showLong(PlayGameApplication.getContext(), "没有安装");
                        }
                        
                    }
                });
                
                // Reset so that the next bind starts from false; refresh has already read the
                // value for this row.
                isAvilable=false;
            }else {
                mPlayDownBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("android.intent.action.change");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // With an existing download the status decides the action; without one a
                        // new download starts, after an optional confirmation.
                        if (downloadInfo != null) {
                            switch (downloadInfo.getStatus()) {
                                // Statuses 0, 4 and 6 resume. The wave view is shown with the
                                // stored progress first: for example, 512 of 2048 bytes gives
                                // (int)(512*100.0/2048) = 25, shown as "25%".
                                case 0:
                                case 4:
                                case 6:
                                    mWaveProgressbar.setVisibility(View.VISIBLE);
                                    mPlayDownBtn.setVisibility(View.GONE);
                                    try {
                                        int newProgress = (int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize());
                                        mWaveProgressbar.setCurrent(newProgress,newProgress+ "%");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    downloadManager.resume(downloadInfo);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                    downloadManager.pause(downloadInfo);
                                    // Pausing resets the wave to 0%; refresh later swaps back to
                                    // the continue button for statuses 4 and 6 and writes the
                                    // stored percentage.
                                    mWaveProgressbar.setCurrent(0, 0 + "%");
                                    break;
                                case 5:
                                    // download finished: record the app and open the package installer
                                    String path = null;
                                    if (SDCardUtils.isSDCardEnable()) {
                                        path = downloadInfo.getPath();
                                    } else {
                                        ToastUtil.showLong(context, "sdcard不存在,请插入sd内存卡");
                                        break;
                                    }
                                    // The archive is recorded in the install table before the
                                    // installer opens, under the same path key that bind later
                                    // looks up.
                                    insertAppInfo(path);
                                    File file = new File(path);
                                    Intent intent1 = new Intent(Intent.ACTION_VIEW);
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        uri = FileProvider.getUriForFile(context, "com.callevex.x6game.fileprovider", file);
                                        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        uri = Uri.fromFile(file);
                                    }

                                    intent1.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent1);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // The DownPrompt preference, false by default, adds a confirmation
                            // dialog before the Wi-Fi check and the download.
                            boolean downPrompt = (boolean) SPUtils.get(PlayGameApplication.getContext(), "DownPrompt", false);
                            if (downPrompt) {
                                AlertDialog.showtitledUneditableDialog(context, "确认下载？", new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(int position, String content) {
                                        downLoadWifi(data);
                                    }
                                }, "确定", "取消");
                            } else {
                                downLoadWifi(data);
                            }
                        }
                    }
                });
            }
        }

        /**
         * When the isWifiDown preference is on and the device is not on Wi-Fi, the download waits
         * for confirmation in a dialog; in every other case it starts at once.
         */
        private void downLoadWifi(final PlayBusinessInfLocal data) {
            boolean isWifiDown = (boolean) SPUtils.get(PlayGameApplication.getContext(), "isWifiDown", false);
            if (isWifiDown) {
                if (!NetworkUtil.isWifi(context)) {
                    AlertDialog.showtitledUneditableDialog(context, "我不差钱，没wifi也要任性下载!", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(int position, String content) {
                            downLoadMethod(data);

                        }
                    }, "确定", "取消");
                } else {
                    downLoadMethod(data);
                }
            } else {
                downLoadMethod(data);
            }
        }

        /**
         * Builds a DownloadInfo for the item's URL, targeting the "d" folder on external storage.
         * It registers a listener, starts the download and saves a PlayBusinessInfLocal record
         * through dbController.
         */
        private void downLoadMethod(PlayBusinessInfLocal data) {
            File d = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "d");
            if (!d.exists()) {
                d.mkdirs();
            }
            String path = d.getAbsolutePath().concat("/").concat(data.getName());
            // A name containing segments such as ../ could resolve outside the folder. In that
            // case nothing is downloaded and no record is saved.
            if (!isInsideFolder(d, path)) {
                return;
            }
            downloadInfo = new DownloadInfo.Builder(context).setUrl(data.getUrl()).setPath(path).build();
            downloadInfo.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {
                @Override
                public void onRefresh() {
                    // The status is handled before the holder check, so the record cleanup and the
                    // broadcast still happen after the holder has been collected.
                    notifyDownloadStatus();
                    if (getUserTag() == null || getUserTag().get() == null)
                        return;

                    PlayHorizonHolder viewHolder = (PlayHorizonHolder) getUserTag().get();
                    viewHolder.refresh();
                }
            });
            downloadManager.download(downloadInfo);

            // The URL's hash is the record id, the same value bind passes to getDownloadById.
            PlayBusinessInfLocal myBusinessInfLocal = new PlayBusinessInfLocal(data.getUrl().hashCode(), data.getName(), data.getIcon(), data.getUrl());
            try {
                dbController.createOrUpdateMyDownloadInfo(myBusinessInfLocal);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * On status 7, the saved record is deleted using the hash of the download's URI; the
         * change broadcast is sent on every call.
         */
        private void notifyDownloadStatus() {

            if (downloadInfo.getStatus() == 7) {
                try {
                    dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent("android.intent.action.change");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        /**
         * Sets the button and the wave view from isAvilable and the current download status. When
         * the app is available only the label changes, to the run text, and visibility is left as
         * it is.
         */
        private void refresh() {
            if(isAvilable){
                mPlayDownBtn.setText("运行");
            }else {

            if(EmptyUtils.isNotEmpty(list)&&list.size()>0) {
                intallAppManager.deleteIntallWhereApp(list.get(0).getPackageName());
            }
            // No download yet: the download button is shown, and the wave view is reset to 0% and
            // hidden.
            if (downloadInfo == null) {
                mPlayDownBtn.setText("下载");
                mPlayDownBtn.setVisibility(View.VISIBLE);
                mWaveProgressbar.setCurrent(0, 0 + "%");
                mWaveProgressbar.setVisibility(View.GONE);
            } else {
                switch (downloadInfo.getStatus()) {
                    case 0:
                        mPlayDownBtn.setText("下载");
                        break;
                    // Statuses 1 and 2 swap in the wave view with the current percentage; status 3
                    // only resets the wave to 0% and leaves visibility unchanged.
                    case 1:
                    case 2:
                        mWaveProgressbar.setVisibility(View.VISIBLE);
                        mPlayDownBtn.setVisibility(View.GONE);
                        try {
                            int newProgress = (int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize());
                            mWaveProgressbar.setCurrent(newProgress,newProgress+ "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 3:
                        mWaveProgressbar.setCurrent(0, 0 + "%");
                        break;
                    // Statuses 4 and 6 show the continue button; the percentage is still written
                    // into the hidden wave view, so it is already right when a resume tap shows
                    // it.
                    case 4:
                    case 6:
                        mWaveProgressbar.setVisibility(View.GONE);
                        mPlayDownBtn.setVisibility(View.VISIBLE);
                        mPlayDownBtn.setText("继续");
                        try {
                            int newProgress = (int) (downloadInfo.getProgress() * 100d / downloadInfo.getSize());
                            mWaveProgressbar.setCurrent(newProgress,newProgress+ "%");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Status 5 offers install, which the text button's status-5 branch carries
                    // out.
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
     * Shared by all holders: set in bind, read by refresh and downBtnClick, then reset to false in
     * downBtnClick.
     */
    private boolean isAvilable=false;
    private DownloadManager downloadManager;
    /**
     * Set in bind from the first install record found; it stays set across later binds that find
     * none.
     */
    private String packageName=null;

    /**
     * Compares canonical paths, so .. segments are resolved before the check. The trailing
     * separator keeps a sibling such as "d2" from matching "d". Example: folder /sdcard/d and path
     * /sdcard/d/../x become /sdcard/d/ and /sdcard/x, so the result is false; an IOException also
     * yields false.
     */
    private boolean isInsideFolder(File folder, String path) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the package name, version and icon from the archive at path without installing it, and
     * stores them in the install table with the path as id. When the archive cannot be parsed,
     * getPackageArchiveInfo returns null and nothing is stored.
     */
    private void insertAppInfo(String path) {
        Log.v("fileName", path);
        PackageManager pm = context.getPackageManager();
        PackageInfo packInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (packInfo != null) {
            InstallAppBean installAppBean = new InstallAppBean();
            ApplicationInfo appInfo = packInfo.applicationInfo;
            installAppBean.setMId(path);
            String packageName = appInfo.packageName;
            installAppBean.setPackageName(packageName);
            String versionName = packInfo.versionName;
            installAppBean.setVersionName(versionName);
            int versionCode = packInfo.versionCode;
            installAppBean.setVersionCode(String.valueOf(versionCode));
            Drawable icon = appInfo.loadIcon(pm);
            Bitmap bitmap = ImageUtils.drawableToBitmap(icon);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The icon is kept as PNG bytes; PNG is lossless, so the quality value 100 has no
            // effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] appImage = baos.toByteArray();
            installAppBean.setAppImage(appImage);
            intallAppManager.insertIntallApp(context, installAppBean);
        }
    }

}
