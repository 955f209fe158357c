/*
 * Holds the DAOs for one session. The constructor clones the master's CdMsgDao config so that this
 * session's identity scope stays its own. It then builds the DAO and registers it with the base
 * session, so generic entity calls on CdMsg reach it.
 */
package com.valvotix.lianxin.common.sqllite;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.valvotix.lianxin.bean.coredata.CdMsg;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cdMsgDaoConfig;

    private final CdMsgDao cdMsgDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        cdMsgDaoConfig = daoConfigMap.get(CdMsgDao.class).clone();
        cdMsgDaoConfig.initIdentityScope(type);

        cdMsgDao = new CdMsgDao(cdMsgDaoConfig, this);

        registerDao(CdMsg.class, cdMsgDao);
    }

    public CdMsgDao getCdMsgDao() {
        return cdMsgDao;
    }

}
