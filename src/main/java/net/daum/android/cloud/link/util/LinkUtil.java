/*
 * Holds one lazily created shared instance that keeps a DaoManager set by callers, returned
 * unchanged by the getter until it is set again.
 */
package net.daum.android.cloud.link.util;

import net.daum.android.cloud.dao.DaoManager;

public class LinkUtil {
	private static LinkUtil instance = null;
	private DaoManager daoManager;

	public static LinkUtil getInstance() {
		if (instance == null) {
			instance = new LinkUtil();
		}
		return instance;
	}

	private LinkUtil() {}

	public void setDaoManager(DaoManager daoManager)
	{
		this.daoManager = daoManager;
	}
	
	public DaoManager getDaoManager()
	{
		return this.daoManager;
	}

}
