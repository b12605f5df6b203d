/*
 * Gives each session its own copy of the GRApplicationDao config, with an identity scope of the
 * requested type, and exposes the DAO built on that copy.
 */
package com.zenvira.tellalix.greenrobot;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig gRApplicationDaoConfig;

	private final GRApplicationDao gRApplicationDao;

	public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		
		// Cloning keeps this session's identity scope separate from the master's config and from
		// other sessions.
		gRApplicationDaoConfig = daoConfigMap.get(GRApplicationDao.class).clone();
		gRApplicationDaoConfig.initIdentityScope(identityScopeType);

		gRApplicationDao = new GRApplicationDao(gRApplicationDaoConfig, this);

		registerDao(GRApplication.class, gRApplicationDao);
	}
	
	public void clear() {
		// Empties only the entity cache; later loads read rows from the database again.
		gRApplicationDaoConfig.getIdentityScope().clear();
	}

	public GRApplicationDao getGRApplicationDao() {
		return gRApplicationDao;
	}

}
