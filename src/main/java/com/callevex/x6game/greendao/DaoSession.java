/*
 * Builds one database session that owns a private copy of the configuration for each of three
 * tables, and one DAO per table, all sharing the session's database. The constructor clones each
 * shared config, gives it an identity scope of the requested type, builds the DAO on that config
 * and registers the DAO under its entity class. clear() later empties those identity scopes.
 */
package com.callevex.x6game.greendao;

import com.callevex.x6game.bean.InstallAppBean;
import com.callevex.x6game.bean.PlayFragBean;
import com.callevex.x6game.bean.PlayFragOneBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig installAppBeanDaoConfig;
    private final DaoConfig playFragBeanDaoConfig;
    private final DaoConfig playFragOneBeanDaoConfig;

    private final InstallAppBeanDao installAppBeanDao;
    private final PlayFragBeanDao playFragBeanDao;
    private final PlayFragOneBeanDao playFragOneBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope and statements apart from other sessions
        // built from the same map. If the map lacks the DAO class, get returns null and the clone
        // call throws.
        installAppBeanDaoConfig = daoConfigMap.get(InstallAppBeanDao.class).clone();
        installAppBeanDaoConfig.initIdentityScope(type);

        playFragBeanDaoConfig = daoConfigMap.get(PlayFragBeanDao.class).clone();
        playFragBeanDaoConfig.initIdentityScope(type);

        playFragOneBeanDaoConfig = daoConfigMap.get(PlayFragOneBeanDao.class).clone();
        playFragOneBeanDaoConfig.initIdentityScope(type);

        // Each DAO takes its config's identity scope when it is built, so the scopes above have to
        // be set first.
        installAppBeanDao = new InstallAppBeanDao(installAppBeanDaoConfig, this);
        playFragBeanDao = new PlayFragBeanDao(playFragBeanDaoConfig, this);
        playFragOneBeanDao = new PlayFragOneBeanDao(playFragOneBeanDaoConfig, this);

        // Registering each DAO by its entity class lets class-keyed session calls reach the right
        // DAO, such as deleteAll(PlayFragBean.class) in PlayDbManager.
        registerDao(InstallAppBean.class, installAppBeanDao);
        registerDao(PlayFragBean.class, playFragBeanDao);
        registerDao(PlayFragOneBean.class, playFragOneBeanDao);
    }
    
    public void clear() {
        installAppBeanDaoConfig.clearIdentityScope();
        playFragBeanDaoConfig.clearIdentityScope();
        playFragOneBeanDaoConfig.clearIdentityScope();
    }

    public InstallAppBeanDao getInstallAppBeanDao() {
        return installAppBeanDao;
    }

    public PlayFragBeanDao getPlayFragBeanDao() {
        return playFragBeanDao;
    }

    public PlayFragOneBeanDao getPlayFragOneBeanDao() {
        return playFragOneBeanDao;
    }

}
