/*
 * Shows download tasks as RecyclerView rows and turns each task's numeric status into the row's
 * labels, progress, buttons and click actions. onBindViewHolder first loads stored game details
 * keyed by the hash of the task URI. It then calls bindData, which attaches a listener whose
 * callbacks call refresh to redraw the row. The main button resumes, pauses or removes the task
 * through the shared DownloadService manager, and a second button installs or launches the
 * downloaded app. Installing also records the app in the installed-app table, and two statuses
 * post a DownloadStatusChanged event on the default EventBus.
 */
package com.callevex.x6game.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.playgame.rxjavaretrofit.util.GlideUtils;
import com.callevex.playgame.rxjavaretrofit.util.ImageUtils;
import com.callevex.playgame.rxjavaretrofit.util.SDCardUtils;
import com.callevex.playgame.rxjavaretrofit.util.ToastUtil;
import com.callevex.x6game.R;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.callevex.x6game.download.callback.PlayDownloadListener;
import com.callevex.x6game.download.db.DBController;
import com.callevex.x6game.download.event.DownloadStatusChanged;
import com.callevex.x6game.download.util.FileUtil;
import com.callevex.x6game.greendao.table.InstallAppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownManagerAdapter extends RecyclerView.Adapter<DownManagerAdapter.DownViewHolder> {

    /**
     * The adapter owns this list: setData copies into it rather than keeping the caller's list,
     * and getData() returns this same live list.
     */
    private List<DownloadInfo> data;
    private Context context;
    protected OnItemClickListener onItemClickListener;
    /**
     * Receives the app record written by insertAppInfo just before the system installer is opened.
     */
    private InstallAppManager installAppManager;
    /**
     * Read in onBindViewHolder and written in notifyDownloadStatus; both calls key the stored game
     * record by the task URI's hashCode.
     */
    private DBController dbController;

    /**
     * Both helpers are fetched once here and shared by every row holder; if
     * DBController.getInstance throws SQLException, the trace is printed and dbController stays
     * unassigned.
     */
    public DownManagerAdapter(Context context) {
        this.data = new ArrayList<>();
        this.context = context;
        installAppManager= InstallAppManager.getInstance(context);
        try {
            dbController = DBController.getInstance(context.getApplicationContext());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so each holder can use the adapter's context, dbController and
     * installAppManager. It caches the row's views and remembers the task it last bound.
     */
    public class DownViewHolder extends RecyclerView.ViewHolder {
        private TextView mDownbtn;
        private TextView mPlayGameTotalSize;
        private ProgressBar mProgressBar;
        private TextView mName;
        private DownloadInfo downloadInfo;
        private TextView mSpeed;
        private TextView mPlaySize;
        private ImageView mIvIcon;
        private TextView mInstallBtn;
        private LinearLayout mPlayGameLinear;
        private LinearLayout mPlayVersionLinear;
        private TextView mPlayVersion;
        private TextView mPlayVersionTotalSize;

        public DownViewHolder(View view) {
            super(view);
            mIvIcon = view.findViewById(R.id.iv_game_icon);
            mPlayGameTotalSize = view.findViewById(R.id.play_game_total_size);
            mPlaySize = view.findViewById(R.id.play_game_size);
            mProgressBar = view.findViewById(R.id.progressBar);
            mName = view.findViewById(R.id.play_game_name);
            mSpeed = view.findViewById(R.id.play_net_speed);
            mDownbtn = view.findViewById(R.id.btn_download);
            mInstallBtn = view.findViewById(R.id.install_btn);
            mPlayGameLinear = view.findViewById(R.id.play_game_linear);
            mPlayVersionLinear = view.findViewById(R.id.play_version_linear);
            mPlayVersion = view.findViewById(R.id.play_version);
            mPlayVersionTotalSize = view.findViewById(R.id.play_total_size);
        }

        /**
         * Called before bindData, so the name set here may be replaced by the installed app's
         * label in refresh when the status is 5 or 9. If the name is empty, the previous text
         * stays, which on a recycled row is the previous item's name.
         */
        public void bindBaseInfo(PlayBusinessInfLocal myBusinessInfLocal) {
            GlideUtils.loadImageViewLoding(context, myBusinessInfLocal.getIcon(), mIvIcon, 0, R.mipmap.logo_icon);
            if (!TextUtils.isEmpty(myBusinessInfLocal.getName())) {
                mName.setText(myBusinessInfLocal.getName());//设置游戏名字
            }
        }

        /**
         * Stores the task, replaces its download listener with one tied to this holder, draws the
         * row once, then sets the main button's click handler; position is not read.
         */
        public void bindData(final DownloadInfo data, final int position, final Context context) {
            this.downloadInfo = data;

            if (downloadInfo != null) {
                // The listener holds the holder through a SoftReference, so it refreshes only
                // while the holder is still reachable; each bind overwrites the task's previous
                // listener.
                downloadInfo.setDownloadListener(new PlayDownloadListener(new SoftReference<Object>(this)) {

                    @Override
                    public void onRefresh() {
                        // Runs before the reference check, so the stored record of a task at
                        // status 7 is deleted even after the holder is gone.
                        DownViewHolder.this.notifyDownloadStatus();
                        if (getUserTag() == null || getUserTag().get() == null) return;

                        DownViewHolder viewHolder = (DownViewHolder) getUserTag().get();
                        viewHolder.refresh();
                    }
                });
            }

            // Draws the current state right away instead of waiting for the first listener
            // callback.
            refresh();

            mDownbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloadInfo != null) {

                        // Statuses 0, 4 and 6 resume (start or continue), 1, 2 and 3 pause, and 5
                        // and 9 remove the task; for any other status the click does nothing.
                        switch (downloadInfo.getStatus()) {
                            case 0:
                            case 4:
                            case 6:
                                DownloadService.downloadManager.resume(downloadInfo);//启动下载（开始下载和继续下载）
                                break;
                            case 1:
                            case 2:
                            case 3:
                                DownloadService.downloadManager.pause(downloadInfo);//暂停下载
                                break;
                            case 5:
                                DownloadService.downloadManager.remove(downloadInfo);//删除下载
                                break;
                            case 9:
                                DownloadService.downloadManager.remove(downloadInfo);//删除下载
                                break;

                        }
                    }
                }
            });

        }

        /**
         * Maps the task status onto the row. A null task shows an empty size, zero progress and
         * the download label, and a status with no case below leaves the views as the previous
         * bind left them.
         */
        private void refresh() {
            if (downloadInfo == null) {
                mPlaySize.setText("");
                mProgressBar.setProgress(0);
                mDownbtn.setText("下载");
            } else {

                switch (downloadInfo.getStatus()) {
                    case 0:
                        mDownbtn.setText("下载");
                        break;
                    // Statuses 1 and 2 share the active layout: pause label, speed, byte counts
                    // and the grey button. Statuses 4 and 6 below draw the same layout with the
                    // continue label.
                    case 1:
                    case 2:
                        mDownbtn.setText("暂停");
                        try {
                            mSpeed.setText(String.valueOf(downloadInfo.getSpeed() + "kb/s"));
                            // The 100.0 makes this a floating-point division, so a size of 0 does
                            // not throw: 0/0 gives NaN, cast to 0, and a positive progress gives
                            // Infinity, cast to Integer.MAX_VALUE, which ProgressBar clamps to its
                            // max. Example: progress 512 of size 2048 gives 25.
                            mProgressBar.setProgress((int) ((downloadInfo.getProgress() * 100.0 / downloadInfo.getSize())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPlayGameTotalSize.setText(FileUtil.formatFileSize(downloadInfo.getProgress()));
                        mPlaySize.setText("/" + FileUtil.formatFileSize(downloadInfo.getSize()));
                        mSpeed.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mInstallBtn.setVisibility(View.GONE);
                        mPlayGameLinear.setVisibility(View.VISIBLE);
                        mPlayVersionLinear.setVisibility(View.GONE);
                        // setBackground exists only from API 16. On older devices the button keeps
                        // its previous background, while its text color still changes.
                        if (Build.VERSION.SDK_INT >= 16) {
                            mDownbtn.setBackground(context.getResources().getDrawable(R.drawable.down_manager_btn_bg));
                        }
                        mDownbtn.setTextColor(Color.parseColor("#666666"));

                        break;
                    case 4:
                    case 6:
                        mDownbtn.setText("继续");
                        try {
                            mSpeed.setText(String.valueOf(downloadInfo.getSpeed() + "kb/s"));
                            mProgressBar.setProgress((int) ((downloadInfo.getProgress() * 100.0 / downloadInfo.getSize())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPlayGameTotalSize.setText(FileUtil.formatFileSize(downloadInfo.getProgress()));
                        mPlaySize.setText("/" + FileUtil.formatFileSize(downloadInfo.getSize()));
                        mSpeed.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        mInstallBtn.setVisibility(View.GONE);
                        mPlayGameLinear.setVisibility(View.VISIBLE);
                        mPlayVersionLinear.setVisibility(View.GONE);
                        if (Build.VERSION.SDK_INT >= 16) {
                            mDownbtn.setBackground(context.getResources().getDrawable(R.drawable.down_manager_btn_bg));
                        }
                        mDownbtn.setTextColor(Color.parseColor("#666666"));
                        break;

                    // Status 5 hides speed and progress, shows the install button and the
                    // version/size block, and turns the main button into a red delete button.
                    case 5:
                        mDownbtn.setText("删除");
                        mInstallBtn.setText("安装");
                        mSpeed.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mInstallBtn.setVisibility(View.VISIBLE);
                        mPlayGameLinear.setVisibility(View.GONE);
                        mPlayVersionLinear.setVisibility(View.VISIBLE);
                        mPlayVersion.setVisibility(View.GONE);

                        // An empty path or a missing file keeps the version label hidden, so a
                        // version appears only when the archive is on disk.
                        String apkPath = downloadInfo.getPath();
                        if (!TextUtils.isEmpty(apkPath)) {//避免b本地无该游戏却也安装
                            File file = new File(apkPath);
                            if (file.exists()) {
                                PackageManager pm = context.getPackageManager();
                                // Parses the archive without installing it; a null result, such as
                                // for a file that is not a readable APK, skips the version and
                                // label.
                                PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                                if (info != null) {
                                    mPlayVersion.setVisibility(View.VISIBLE);
                                    mPlayVersion.setVisibility(View.VISIBLE);
                                    mPlayVersion.setText("v" + info.versionName);
                                    try {
                                        // getApplicationInfo succeeds only when that package is
                                        // already installed; otherwise the exception is printed
                                        // and the name from bindBaseInfo stays.
                                        mName.setText(pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        mPlayVersionTotalSize.setText(FileUtil.formatFileSize(downloadInfo.getSize()));
                        // A new listener is set on each refresh. It reads downloadInfo when
                        // clicked, so it uses the task bound to the holder at that moment.
                        mInstallBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String fileName = null;
                                // Without external storage, only a toast is shown and nothing is
                                // installed or recorded.
                                boolean isExist = SDCardUtils.isSDCardEnable();
                                if (isExist) {
                                    fileName = downloadInfo.getPath();
                                } else {
                                    ToastUtil.showLong(context, "sdcard不存在,请插入sd内存卡");
                                    return;
                                }
                                // The installed-app record is written before the installer opens,
                                // so it exists even if the user then cancels the install.
                                insertAppInfo(fileName);
                                // Opens the system package installer for the archive through a
                                // file URI with the APK MIME type.
                                Uri uri = Uri.fromFile(new File(fileName));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                context.startActivity(intent);
                            }
                        });

                        mDownbtn.setTextColor(Color.parseColor("#ffffff"));
                        if (Build.VERSION.SDK_INT >= 16) {
                            mDownbtn.setBackground(context.getResources().getDrawable(R.drawable.down_manager_red_btn_bg));
                        }
                        try {
                            // Unlike the active states, the speed is shown here without a unit.
                            mSpeed.setText(String.valueOf(downloadInfo.getSpeed()));
                            mProgressBar.setProgress((int) ((downloadInfo.getProgress() * 100.0 / downloadInfo.getSize())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mPlayGameTotalSize.setText(FileUtil.formatFileSize(downloadInfo.getProgress()));
                        mPlaySize.setText("/" + FileUtil.formatFileSize(downloadInfo.getSize()));

                        // Posted on every refresh while the status stays 5, so subscribers can
                        // receive the same task several times.
                        publishDownloadSuccessStatus();
                        break;
                    // Status 7 resets the row and posts the status event, then runs the status 3
                    // steps, which replace the download label with the pause label.
                    case 7:
                        mPlaySize.setText("");
                        mProgressBar.setProgress(0);
                        mDownbtn.setText("下载");
                        publishDownloadSuccessStatus();
                        // falls through to the reset below
                    case 3:
                        mPlaySize.setText("");
                        mProgressBar.setProgress(0);
                        mDownbtn.setText("暂停");
                        break;
                    // Status 9 turns the second button into a run button that launches the package
                    // read from the downloaded archive.
                    case 9:
                        mDownbtn.setText("删除");
                        mDownbtn.setTextColor(Color.parseColor("#ffffff"));
                        if (Build.VERSION.SDK_INT >= 16) {
                            mDownbtn.setBackground(context.getResources().getDrawable(R.drawable.down_manager_red_btn_bg));
                        }
                        mInstallBtn.setText("运行");
                        mSpeed.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mInstallBtn.setVisibility(View.VISIBLE);
                        mPlayGameLinear.setVisibility(View.GONE);
                        mPlayVersionLinear.setVisibility(View.VISIBLE);
                        mPlayVersionTotalSize.setText(FileUtil.formatFileSize(downloadInfo.getSize()));
                        mPlayVersion.setVisibility(View.GONE);

                        // Stays empty when the archive is missing or cannot be parsed, and in that
                        // case no run listener is set.
                        String pkName = "";
                        String apkPath1 = downloadInfo.getPath();
                        if (!TextUtils.isEmpty(apkPath1)) {
                            File file = new File(apkPath1);
                            if (file.exists()) {
                                PackageManager pm = context.getPackageManager();
                                PackageInfo info = pm.getPackageArchiveInfo(apkPath1, PackageManager.GET_ACTIVITIES);
                                if (info != null) {
                                    mPlayVersion.setVisibility(View.VISIBLE);
                                    mPlayVersion.setVisibility(View.VISIBLE);
                                    mPlayVersion.setText("v" + info.versionName);
                                    pkName = info.packageName;
                                    try {
                                        mName.setText(pm.getApplicationLabel(pm.getApplicationInfo(info.packageName, 0)));
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(pkName)) {
                            final String finalPkName = pkName;
                            mInstallBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // getLaunchIntentForPackage returns null for a package
                                        // that is not installed or has no launcher activity; any
                                        // exception from starting the activity ends in the
                                        // not-installed toast.
                                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(finalPkName);
                                        context.startActivity(intent);
                                    } catch (Exception e) {
                                        ToastUtil.showLong(context, "没有安装");
                                    }
                                }
                            });
                        } else {
                            // Shown on each refresh of the row while no package name can be read.
                            ToastUtil.show(context, "打开失败，请从手机应用中打开或卸载重装！");
                        }
                        break;
                }
            }
        }

        /**
         * 添加已安装的游戏方法，将本地游戏添加到已安装的游戏库
         */
        private void insertAppInfo(String fileName) {
            Log.v("fileName", fileName);
            PackageManager pm = context.getPackageManager();
            // Reads the archive itself, so the record describes the downloaded APK before it is
            // installed; if the archive cannot be parsed, nothing is stored.
            PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                InstallAppBean installAppBean = new InstallAppBean();
                ApplicationInfo appInfo = info.applicationInfo;
                // The archive path is the record's id, so installing the same file again reuses
                // the same id.
                installAppBean.setMId(fileName);
                String packageName = appInfo.packageName;//获取包名
                installAppBean.setPackageName(packageName);
                String versionName = info.versionName;
                installAppBean.setVersionName(versionName);
                int versionCode = info.versionCode;
                // The version code is stored as text, for example 12 becomes "12".
                installAppBean.setVersionCode(String.valueOf(versionCode));
                Drawable icon = appInfo.loadIcon(pm);
                Bitmap bmp = ImageUtils.drawableToBitmap(icon);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The icon is drawn into a Bitmap and stored as PNG bytes; PNG is lossless, so the
                // quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                installAppBean.setAppImage(os.toByteArray());
                installAppManager.insertIntallApp(context, installAppBean);
            }
        }

        /**
         * Only status 7 deletes the stored game record; with any other status, onBindViewHolder
         * can still read it. This runs on every listener refresh.
         */
        private void notifyDownloadStatus() {
            if (downloadInfo.getStatus() == 7) {
                try {
                    // Uses the same hashCode key as the lookup in onBindViewHolder, so different
                    // URIs with equal hash codes share one record.
                    dbController.deleteMyDownloadInfo(downloadInfo.getUri().hashCode());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Wraps the bound task in a DownloadStatusChanged event and posts it to the default
         * EventBus for any registered subscriber.
         */
        private void publishDownloadSuccessStatus() {
            DownloadStatusChanged event = new DownloadStatusChanged(downloadInfo);
            EventBus.getDefault().post(event);
        }

    }

    @Override
    public DownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent for layout parameters with attachToRoot false, because RecyclerView
        // attaches the row view itself.
        return new DownViewHolder(LayoutInflater.from(context).inflate(R.layout.download_manager_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DownViewHolder holder, int position) {
        // The record lookup runs before bindData, so refresh can later overwrite the name. If
        // there is no record or a SQLException occurs, the icon and name are not set, and a
        // recycled row keeps its previous ones.
        final DownloadInfo downloadInfo = getData(position);
        try {
            PlayBusinessInfLocal myBusinessInfLocal = dbController.findMyDownloadInfoById(downloadInfo.getUri().hashCode());
            if (myBusinessInfLocal != null) {
                holder.bindBaseInfo(myBusinessInfLocal);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        holder.bindData(downloadInfo, position, context);
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    public DownloadInfo getData(int position) {
        return data.get(position);
    }

    /**
     * The incoming list is copied, so later changes to it do not reach the rows; passing null
     * throws from addAll after the list has been cleared.
     */
    public void setData(List<DownloadInfo> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes by equals and does not notify the RecyclerView, so the row stays on screen until a
     * later notify call.
     */
    public void remove(DownloadInfo downloadInfo) {
        if (data != null && data.size() > 0) {
            data.remove(downloadInfo);
        }
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<DownloadInfo> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(int view);
    }
}
