/*
 * Reads the running app's versionName from PackageManager and returns null if the lookup throws,
 * after logging it.
 */
package net.daum.mf.misc;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AppVersion {
	private static final Log log = LogFactory.getLog(AppVersion.class);
	
	private AppVersion() {
		super();
	}
	
	public static String getVersion(Context context) {
		String result = null;
		
		// The cast expects the application context to be an Application instance.
		Application app = (Application) context.getApplicationContext();
		PackageManager pm = app.getPackageManager();
		
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(app.getPackageName(), 0);
			result = pi.versionName;
		} catch (Exception e) {
			log.error(null, e);
		}
		
		return result;
	}
}
