/*
 * Keeps one process-wide manager for the database of recently played games and stores, lists and
 * deletes PlayFragBean rows in it. Like the installed-app manager, it opens the file through a
 * DaoMaster.DevOpenHelper and builds a new DaoMaster and DaoSession for each call, so nothing is
 * cached between calls. insertPlayList replaces the whole stored list, while insertPlay adds or
 * overwrites a single game.
 */
package com.callevex.x6game.greendao.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callevex.playgame.rxjavaretrofit.util.EmptyUtils;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.greendao.DaoMaster;
import com.callevex.x6game.greendao.DaoSession;
import com.callevex.x6game.greendao.PlayFragBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * description : 数据库管理 如从玩游戏
 */
public class PlayDbManager {
    private static PlayDbManager mInstance;//单例实例化
    private static final String dbName = "play_h5_game.db";//默认数据库名称
    private DaoMaster.DevOpenHelper openHelper;
    private Context context;

    public PlayDbManager(Context context) {
        this.context = context;
        /**
         * 通过DevOpenHelper（来自DaoMaster） 来创建数据库
         * dbName:表示 你要创建的数据库名称
         */
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * 获取单例
     * @param context
     * @return
     */
    public static PlayDbManager getInstance(Context context) {
        // The outer test avoids the lock once the instance exists, and the inner one keeps racing
        // threads from building two managers. The first caller's context is the one kept.
        if (mInstance == null) {
            synchronized (PlayDbManager.class) {
                if (mInstance == null) {
                    mInstance = new PlayDbManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 判断是否存在数据库，如果没有则创建
     *
     * @return
     */
    public SQLiteDatabase getReadableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        return  openHelper.getReadableDatabase();
    }

    /**
     * 判断是否存在数据库，如果没有则创建
     *
     * @return
     */
    public SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }

        return  openHelper.getWritableDatabase();
    }

    /**
     * 插入游戏
     * @param bean
     */
    public  void insertPlay(Context context, PlayFragBean bean) {
        PlayDbManager playDbManager = PlayDbManager.getInstance(context);
        DaoMaster daoMaster = new DaoMaster(playDbManager.getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        PlayFragBeanDao playDao = dao.getPlayFragBeanDao();
        playDao.insertOrReplace(bean);
    }
    /**
     * 批量插入
     * @param context
     * @param beanList
     */
    public  void insertPlayList(Context context, List<PlayFragBean> beanList) {
        // When EmptyUtils.isEmpty reports the list empty, nothing is written and the stored list
        // stays as it was.
        if(!EmptyUtils.isEmpty(beanList)){
            PlayDbManager playDbManager = PlayDbManager.getInstance(context);
            DaoMaster daoMaster = new DaoMaster(playDbManager.getWritableDatabase());
            DaoSession dao = daoMaster.newSession();

            // Every existing row is removed first, so afterwards the table holds only beanList's
            // rows. When beanList has duplicate keys, insertOrReplaceInTx keeps the last of them.
            dao.deleteAll(PlayFragBean.class);

            PlayFragBeanDao playDao = dao.getPlayFragBeanDao();
            playDao.insertOrReplaceInTx(beanList);
        }
    }

    /**
     * 查询最近玩列表
     * @param context
     * @return
     */
    public List<PlayFragBean> queryPlayList(Context context) {
        PlayDbManager playDbManager = PlayDbManager.getInstance(context);
        DaoMaster daoMaster = new DaoMaster(playDbManager.getReadableDatabase());
        DaoSession dao = daoMaster.newSession();

        PlayFragBeanDao playDao = dao.getPlayFragBeanDao();
        QueryBuilder<PlayFragBean> qb = playDao.queryBuilder();

        // Returns all rows in no set order, since the query builder has no orderBy.
        return qb.list();
    }

    /**
     * 删除游戏
     * @param bean
     */
    public  void deletePlayList(PlayFragBean bean) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        PlayFragBeanDao playDao = dao.getPlayFragBeanDao();
        // Deletion is by key, so bean must carry the key of the stored row.
        playDao.delete(bean);
    }

}
