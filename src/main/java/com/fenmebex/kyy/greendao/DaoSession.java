/*
 * Holds one session's BLEData DAO. It clones the master's config for BLEDataDao, gives the clone
 * the requested identity scope, and registers the DAO so the session's generic entity methods can
 * find it by entity class.
 */
package com.fenmebex.kyy.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.fenmebex.kyy.greenDaoBean.BLEData;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bLEDataDaoConfig;

    private final BLEDataDao bLEDataDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps this session's identity cache apart from other sessions built from the
        // same map.
        bLEDataDaoConfig = daoConfigMap.get(BLEDataDao.class).clone();
        bLEDataDaoConfig.initIdentityScope(type);

        bLEDataDao = new BLEDataDao(bLEDataDaoConfig, this);

        // Maps the entity class to its DAO for AbstractDaoSession's insert, load and delete
        // methods.
        registerDao(BLEData.class, bLEDataDao);
    }

    public BLEDataDao getBLEDataDao() {
        return bLEDataDao;
    }

}
