/*
 * Built by EventDaoMaster.newSession, which passes in the configs registered in the master.
 */
package com.zallerex.statistics.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The session of the event log database: its one DAO. */
public class EventDaoSession extends AbstractDaoSession {

    private final EventEntityDao eventEntityDao;

    public EventDaoSession(Database db, IdentityScopeType type,
                           Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that this session's identity scope leaves the master's shared
        // config untouched. If the DAO was never registered, get returns null and clone throws.
        DaoConfig config = daoConfigMap.get(EventEntityDao.class).clone();
        config.initIdentityScope(type);
        eventEntityDao = new EventEntityDao(config, this);
        // Lets the session's generic methods find this DAO by entity class.
        registerDao(EventEntity.class, eventEntityDao);
    }

    public EventEntityDao getEventEntityDao() {
        return eventEntityDao;
    }
}
