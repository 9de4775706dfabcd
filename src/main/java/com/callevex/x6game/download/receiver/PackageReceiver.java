/*
 * Handles the system's package added and removed broadcasts. The package name from the intent data
 * selects saved install records, each record's path selects download tasks, and their status is
 * changed and saved. One local broadcast then asks the screens to refresh. Both stores are
 * singletons fetched from the context on every call, so the receiver keeps no state of its own.
 */
package com.callevex.x6game.download.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.callevex.playgame.download.DownloadService;
import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.domain.DownloadInfo;
import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.greendao.table.InstallAppManager;

/**
 * 安装、卸载广播：系统装上或卸掉一个应用后，把下载了它的安装包的下载任务记为已安装（状态 9）
 * 或回到已下载，卸载时删去安装记录，再以本地广播 android.intent.action.package.added /
 * android.intent.action.package.remove 通知各界面刷新状态
 */
public class PackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
        // 更新应用时先收到卸载，再收到安装：只看安装的那次
        if (!added && intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare name;
        // package:com.example.game gives com.example.game.
        String packageName = intent.getData().getSchemeSpecificPart();
        InstallAppManager installAppManager = InstallAppManager.getInstance(context);
        DownloadManager downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
        // 安装记录的 mId 是安装包的路径
        for (InstallAppBean app : installAppManager.getIntallWhereApp(packageName)) {
            for (DownloadInfo info : downloadManager.findByPath(app.getMId())) {
                // An install marks every matching task installed, whatever its status was. An
                // uninstall moves only installed tasks back to completed, but every task found is
                // still saved.
                if (added) {
                    info.setStatus(DownloadInfo.STATUS_INSTALLED);
                } else if (info.getStatus() == DownloadInfo.STATUS_INSTALLED) {
                    info.setStatus(DownloadInfo.STATUS_COMPLETED);
                }
                downloadManager.update(info);
            }
        }
        if (!added) {
            // This runs after the loop because the loop reads these records to find the downloads;
            // deleting them first would leave nothing to update.
            installAppManager.deleteIntallWhereApp(packageName);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(added
                ? "android.intent.action.package.added" : "android.intent.action.package.remove"));
    }
}
