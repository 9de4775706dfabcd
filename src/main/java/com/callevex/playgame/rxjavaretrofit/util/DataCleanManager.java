/*
 * Measures and empties the app's cache folders. getTotalCacheSize sums file lengths through
 * getFolderSize and formats the total, while clearAllCache empties the same folders through
 * deleteDir. Both check the storage state before touching the external cache folder, so an
 * unmounted card is skipped.
 */
package com.callevex.playgame.rxjavaretrofit.util;

import android.content.Context;
import android.os.Environment;

import com.callevex.x6game.download.util.FileUtil;

import java.io.File;

/**
 * The cache is the app's internal cache folder and, when external storage is mounted, its
 * external cache folder.
 */
public class DataCleanManager {

    private DataCleanManager() {
    }

    public static String getTotalCacheSize(Context context) throws Exception {
        long cacheSize = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, and getFolderSize counts null as 0.
            cacheSize += getFolderSize(context.getExternalCacheDir());
        }
        return FileUtil.formatFileSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteDir(context.getExternalCacheDir());
        }
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void deleteDir(File dir) {
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // there.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The child's contents go first because File.delete fails on a folder that is not
            // empty.
            deleteDir(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file has no children, so its length is its size: a folder holding files of
            // 100 and 200 bytes totals 300.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
