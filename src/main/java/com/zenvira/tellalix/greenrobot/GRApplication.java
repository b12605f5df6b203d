/*
 * Entity for one row of GRAPPLICATION. It holds plain fields plus delete, refresh and update
 * methods that go through myDao, which is set by __setDaoSession when the DAO attaches the entity.
 * JSON import and export cover only appName and pkgName.
 */
package com.zenvira.tellalix.greenrobot;

import de.greenrobot.dao.DaoException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table GRAPPLICATION.
 */
public class GRApplication {

	private Long id;
	private String appName;
	private String pkgName;
	private boolean installed;

	/**
	 * Transient, so Java serialization skips the session links.
	 */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient GRApplicationDao myDao;

	public GRApplication() {
	}

	public GRApplication(Long id) {
		this.id = id;
	}

	public GRApplication(Long id, String appName, String pkgName, boolean installed) {
		this.id = id;
		this.appName = appName;
		this.pkgName = pkgName;
		this.installed = installed;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// A null session detaches the entity, and later calls to delete, refresh or update then
		// throw DaoException.
		myDao = daoSession != null ? daoSession.getGRApplicationDao() : null;
	}

	public void delete() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}
	
	public String getAppName() {
		return appName;
	}

	public Long getId() {
		return id;
	}

	public boolean getInstalled() {
		return installed;
	}

	public String getPkgName() {
		return pkgName;
	}
	
	/**
	 * Leaves id and installed out of the JSON, so only the two name fields travel.
	 */
	public String jsonString() {

		int capacity = 5;
		Map<String, String> map1 = new HashMap<String, String>(capacity);
		map1.put("appName", appName);
		map1.put("pkgName", pkgName);

		JSONObject customData = new JSONObject(map1);
		return customData.toString();
	}

	public static long getInstalledCount(DaoSession daoSession) {
		// Counts every row in the table, whatever each row's installed flag is.
		return daoSession.getGRApplicationDao().queryBuilder().count();
	}

	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}	
	
	/**
	 * Returns false when the text is not valid JSON or when either key is missing. appName is set
	 * first, so {"appName":"A"} changes appName to "A" but leaves pkgName unchanged and returns
	 * false. Non-string values are stored as text, so 5 becomes "5".
	 */
	public boolean setValuesWithJson(String json) { 
	   	try {
	   		JSONObject UserObject = new JSONObject(json);
	    	
	    	setAppName(String.valueOf(UserObject.get("appName")));	    	
	    	setPkgName(String.valueOf(UserObject.get("pkgName")));
	    	
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return false;
	    }	

	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

}
