package com.callevex.x6game.download.db;

import android.content.Context;

import com.callevex.x6game.download.bean.PlayBusinessInfLocal;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 下载游戏的增删查，id 为下载地址的 hashCode
 */
public class DBController {

    private static DBController instance;
    private Dao<PlayBusinessInfLocal, Integer> myDownloadInfoDao;

    private DBController(Context context) throws SQLException {
        DBHelper dbHelper = new DBHelper(context);
        myDownloadInfoDao = dbHelper.getDao(PlayBusinessInfLocal.class);
    }

    /**
     * Only the first caller's context is kept.
     */
    public static synchronized DBController getInstance(Context context) throws SQLException {
        if (instance == null) {
            instance = new DBController(context);
        }
        return instance;
    }

    /**
     * Inserts the row, or overwrites the row with the same id.
     */
    public void createOrUpdateMyDownloadInfo(PlayBusinessInfLocal info) throws SQLException {
        myDownloadInfoDao.createOrUpdate(info);
    }

    public void deleteMyDownloadInfo(int id) throws SQLException {
        myDownloadInfoDao.deleteById(id);
    }

    /**
     * Returns null when no row has this id.
     */
    public PlayBusinessInfLocal findMyDownloadInfoById(int id) throws SQLException {
        return myDownloadInfoDao.queryForId(id);
    }
}
