/*
 * Opens play_download.db through OrmLite at version 1. The framework calls onCreate when the file
 * is first made and onUpgrade when DB_VERSION is above the version stored on the device, and both
 * paths end in the same createTable call.
 */
package com.callevex.x6game.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 下载游戏数据库：建 PlayBusinessInfLocal 表，DAO 由 getDao 取得
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "play_download.db";
    /**
     * Raising this number is what makes existing installs run onUpgrade, which here empties the
     * table.
     */
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, PlayBusinessInfLocal.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The table is rebuilt on a new version; the saved rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, PlayBusinessInfLocal.class, true);
            // Reusing onCreate gives the rebuilt table exactly the columns a fresh install gets;
            // the true passed to dropTable ignores errors, so a table that is already gone does
            // not stop the rebuild.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
