package com.zenvira.tellalix.greenrobot;

import android.database.sqlite.SQLiteDatabase;

import i.a.a.c;
import i.a.a.h.d;
import i.a.a.i.a;

import java.util.Map;

public class DaoSession extends c {

	private final a gRApplicationDaoConfig;

	private final GRApplicationDao gRApplicationDao;

	public DaoSession(SQLiteDatabase db, d identityScopeType,
			Map<Class<? extends i.a.a.a<?, ?>>, a> daoConfigMap) {
		super(db);
		
		// The config is cloned per session so the identity scope set below stays out of the
		// master's shared map. This line throws NullPointerException if GRApplicationDao was never
		// registered.
		gRApplicationDaoConfig = daoConfigMap.get(GRApplicationDao.class).clone();
		gRApplicationDaoConfig.c(identityScopeType);

		gRApplicationDao = new GRApplicationDao(gRApplicationDaoConfig, this);

		registerDao(GRApplication.class, gRApplicationDao);
	}
	
	public void clear() {
		gRApplicationDaoConfig.b().clear();
	}

	public GRApplicationDao getGRApplicationDao() {
		return gRApplicationDao;
	}

}
