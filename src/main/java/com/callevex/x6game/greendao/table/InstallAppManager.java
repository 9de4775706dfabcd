/*
 * Keeps one process-wide manager for a database file of installed-app records and offers insert,
 * delete and lookup calls on it. The manager holds a DaoMaster.DevOpenHelper that opens the file
 * when asked. Each data method wraps the opened database in a new DaoMaster, starts a new
 * DaoSession and works through its InstallAppBeanDao, so no session or identity cache is kept
 * between calls. Lookups can filter by package name, app name or id.
 */
package com.callevex.x6game.greendao.table;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.greendao.DaoMaster;
import com.callevex.x6game.greendao.DaoSession;
import com.callevex.x6game.greendao.InstallAppBeanDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * description : 安装应用管理
 */
public class InstallAppManager {
    /**
     * Shared instance created by getInstance. The context passed on that first call is the one
     * kept for the life of the process.
     */
    private static InstallAppManager mInstance;//单例实例化
    private static final String dbName = "install_app.db";//默认数据库名称
    private DaoMaster.DevOpenHelper openHelper;
    private Context context;

    public InstallAppManager(Context context) {
        this.context = context;
        /**
         * 通过DevOpenHelper（来自DaoMaster） 来创建数据库
         * dbName:表示 你要创建的数据库名称
         */
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * 获取单例
     *
     * @param context
     * @return
     */
    public static InstallAppManager getInstance(Context context) {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating a manager. Later calls ignore their
        // context argument.
        if (mInstance == null) {
            synchronized (InstallAppManager.class) {
                if (mInstance == null) {
                    mInstance = new InstallAppManager(context);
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
        // Recreates the helper if it is null. The helper opens the database file and creates it if
        // it is absent.
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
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
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    /**
     * 插入应用
     *
     * @param bean
     */
    public void insertIntallApp(Context context, InstallAppBean bean) {
        // Goes through the shared instance rather than this object, so the write lands in
        // whichever manager getInstance holds. insertOrReplace overwrites a row with the same key
        // instead of failing.
        InstallAppManager playDbManager = InstallAppManager.getInstance(context);
        DaoMaster daoMaster = new DaoMaster(playDbManager.getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        installAppDao.insertOrReplace(bean);
    }

    /**
     * 删除app
     *
     * @param bean
     */
    public void deleteIntallApp(InstallAppBean bean) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        // greenDAO deletes by the entity's key, so bean needs its key set; other fields are not
        // compared.
        installAppDao.delete(bean);
    }

    /**
     * 查询安装App列表
     *
     * @param context
     * @return
     */
    public List<InstallAppBean> queryIntallAppList(Context context) {
        InstallAppManager playDbManager = InstallAppManager.getInstance(context);
        DaoMaster daoMaster = new DaoMaster(playDbManager.getReadableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        QueryBuilder<InstallAppBean> qb = installAppDao.queryBuilder();
        List<InstallAppBean> list = qb.list();
        return list;
    }

    /**
     * 根据条件查询 packageName
     *
     * @param packageName
     * @return
     */
    public List<InstallAppBean> getIntallWhereApp(String packageName) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        QueryBuilder<InstallAppBean> qb = installAppDao.queryBuilder();
        // Returns every row whose package name equals packageName, or an empty list when none
        // match. getIntallWhereName and getIntallWhereId follow the same pattern on the app name
        // and id columns.
        List<InstallAppBean> list = qb.where(InstallAppBeanDao.Properties.PackageName.eq(packageName)).list();
        return list;
    }

    public List<InstallAppBean> getIntallWhereName(String name) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        QueryBuilder<InstallAppBean> qb = installAppDao.queryBuilder();
        List<InstallAppBean> list = qb.where(InstallAppBeanDao.Properties.AppName.eq(name)).list();
        return list;
    }

    public List<InstallAppBean> getIntallWhereId(String id) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        QueryBuilder<InstallAppBean> qb = installAppDao.queryBuilder();
        List<InstallAppBean> list = qb.where(InstallAppBeanDao.Properties.MId.eq(id)).list();
        return list;
    }

    /**
     * 根据包名删除应用
     *
     * @param packageName
     */
    public void deleteIntallWhereApp(String packageName) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession dao = daoMaster.newSession();
        InstallAppBeanDao installAppDao = dao.getInstallAppBeanDao();
        QueryBuilder<InstallAppBean> qb = installAppDao.queryBuilder();
        // Deletes the matching rows with one SQL statement. The session was just created, so it
        // holds no cached entities to detach.
        qb.where(InstallAppBeanDao.Properties.PackageName.eq(packageName))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }


}
