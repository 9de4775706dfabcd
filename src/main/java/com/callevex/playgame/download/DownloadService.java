package com.callevex.playgame.download;

import android.content.Context;

import com.callevex.playgame.download.callback.DownloadManager;
import com.callevex.playgame.download.config.Config;
import com.callevex.playgame.download.core.DownloadManagerImpl;

/**
 * Holds the app's one DownloadManager. The Application sets it up with its Config; later callers
 * get the same manager.
 */
public class DownloadService {

    public static DownloadManager downloadManager;

    public static DownloadManager getDownloadManager(Context context, Config config) {
        if (downloadManager != null) {
            downloadManager.onDestroy();
        }
        downloadManager = new DownloadManagerImpl(context, config);
        return downloadManager;
    }

    public static DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            getDownloadManager(context, new Config());
        }
        return downloadManager;
    }
}
