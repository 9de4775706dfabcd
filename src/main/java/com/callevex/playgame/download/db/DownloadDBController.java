/*
 * Stores each DownloadInfo as one row keyed by id, with the per-part progress array as
 * comma-separated text. save inserts or replaces, update rewrites only an existing row, delete
 * removes it, and findAll reads every row back into new infos. Speed, the batchDelete flag and the
 * listener are not stored, so infos from findAll carry none of them.
 */
package com.callevex.playgame.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.callevex.playgame.download.domain.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the downloads in the database "download.db", one row per download keyed by its id, so that
 * a new DownloadManager finds the downloads of earlier runs.
 */
public class DownloadDBController extends SQLiteOpenHelper {

    private static final String TABLE = "download_info";

    public DownloadDBController(Context context) {
        // Schema version 1; onUpgrade does nothing.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is what the indexes 0 to 6 in findAll rely on.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, uri TEXT, path TEXT,"
                + " size INTEGER, progress INTEGER, status INTEGER, thread_progress TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the download or replaces its row. */
    public void save(DownloadInfo info) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, toValues(info),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Writes the download into its row; a removed download stays removed. */
    public void update(DownloadInfo info) {
        // Matches by id only; used by the running task, while save is used when a download is
        // queued or updated.
        getWritableDatabase().update(TABLE, toValues(info), "_id = ?",
                new String[]{String.valueOf(info.getId())});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public List<DownloadInfo> findAll() {
        List<DownloadInfo> infos = new ArrayList<>();
        // Null columns select every column in table order, matching the indexes read below.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(cursor.getInt(0));
                info.setUri(cursor.getString(1));
                info.setPath(cursor.getString(2));
                info.setSize(cursor.getLong(3));
                info.setProgress(cursor.getLong(4));
                info.setStatus(cursor.getInt(5));
                String parts = cursor.getString(6);
                // A null or empty value leaves threadProgress null, so the task probes the server
                // again.
                if (!TextUtils.isEmpty(parts)) {
                    // For example "500,120" becomes {500, 120}.
                    String[] values = parts.split(",");
                    long[] threadProgress = new long[values.length];
                    for (int i = 0; i < values.length; i++) {
                        threadProgress[i] = Long.parseLong(values[i]);
                    }
                    info.setThreadProgress(threadProgress);
                }
                infos.add(info);
            }
        } finally {
            cursor.close();
        }
        return infos;
    }

    private ContentValues toValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("_id", info.getId());
        values.put("uri", info.getUri());
        values.put("path", info.getPath());
        values.put("size", info.getSize());
        values.put("progress", info.getProgress());
        values.put("status", info.getStatus());
        long[] threadProgress = info.getThreadProgress();
        if (threadProgress != null) {
            StringBuilder parts = new StringBuilder();
            for (long done : threadProgress) {
                // Puts a comma before every value but the first: {500, 120} becomes "500,120".
                parts.append(parts.length() == 0 ? "" : ",").append(done);
            }
            values.put("thread_progress", parts.toString());
        } else {
            // Written as an explicit null, so a row rewritten from an info without parts loses its
            // old counts.
            values.putNull("thread_progress");
        }
        return values;
    }
}
