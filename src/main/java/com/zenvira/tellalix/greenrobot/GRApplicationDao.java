/*
 * Maps GRApplication to the GRAPPLICATION table: it creates and drops the table, reads entities
 * from cursor columns 0 to 3, and binds statement parameters 1 to 4. After an insert it copies the
 * new row id back into the entity. attachEntity gives every loaded or inserted entity the session
 * its active methods need.
 */
package com.zenvira.tellalix.greenrobot;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table GRAPPLICATION.
 */
public class GRApplicationDao extends AbstractDao<GRApplication, Long> {

	public static final String TABLENAME = "GRAPPLICATION";
	
	private DaoSession daoSession;

	/**
	 * Properties of entity GRApplication.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Each ordinal must match the column order in createTable, the cursor offsets in
		 * readEntity, and the bind index minus one in bindValues.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property AppName = new Property(1, String.class, "appName", false, "APP_NAME");
		public final static Property PkgName = new Property(2, String.class, "pkgName", false, "PKG_NAME");
		public final static Property Installed = new Property(3, boolean.class, "installed", false, "INSTALLED");
	};

	public GRApplicationDao(DaoConfig config) {
		super(config);
	}
	
	public GRApplicationDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// '_id' INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no bound id gets a
		// new key assigned.
		db.execSQL("CREATE TABLE " + constraint + "'GRAPPLICATION' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'APP_NAME' TEXT NOT NULL ," + // 1: appName
				"'PKG_NAME' TEXT NOT NULL ," + // 2: pkgName
				"'INSTALLED' INTEGER NOT NULL );"); // 3: installed
	}

	/** Drops the underlying database table. */
	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GRAPPLICATION'";
		db.execSQL(sql);
	}

	@Override
	public void attachEntity(GRApplication entity) {
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}	

	/** @inheritdoc */
	@Override
	public Long getKey(GRApplication entity) {
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	@Override
	public boolean isEntityUpdateable() {
		return true;
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Reading at an offset lets this entity's columns start later in a wider cursor.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, GRApplication entity, int offset) {
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setAppName(cursor.getString(offset + 1));
		entity.setPkgName(cursor.getString(offset + 2));
		// The boolean is stored as INTEGER 0 or 1, and any non-zero value reads back as true.
		entity.setInstalled(cursor.getShort(offset + 3) != 0);
	}

	/** @inheritdoc */
	@Override
	public GRApplication readEntity(Cursor cursor, int offset) {
		GRApplication entity = new GRApplication( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // appName
				cursor.getString(offset + 2), // pkgName
				cursor.getShort(offset + 3) != 0 // installed
		);
		return entity;
	}
	
	@Override
	public void bindValues(SQLiteStatement stmt, GRApplication entity) {
		// The statement is reused, so clearing is needed; otherwise a previous entity's id would
		// stay bound at index 1 when this entity's id is null, and the insert would reuse the old
		// key.
		stmt.clearBindings();
 
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// The name columns are NOT NULL, and Android's bindString rejects a null value with
		// IllegalArgumentException.
		stmt.bindString(2, entity.getAppName());
		stmt.bindString(3, entity.getPkgName());
		stmt.bindLong(4, entity.getInstalled() ? 1l: 0l);
	}

	/** @inheritdoc */
	@Override
	public Long updateKeyAfterInsert(GRApplication entity, long rowId) {
		// After an insert with a null id, the assigned row id (for example 7) becomes the entity's
		// id, so later update or delete calls target that row.
		entity.setId(rowId);
		return rowId;
	}
}
