/*
 * Wraps the base MobileLibrary singleton. One eagerly created instance passes initialize and
 * finalize calls on to it, and logs its own fixed version string once initialization succeeds.
 */
package net.daum.mf.ex;

import android.content.Context;

import net.daum.mf.MobileLibrary;
import net.daum.mf.ex.login.LoginResException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MobileLibraryEx {
	private static final MobileLibraryEx _instance = new MobileLibraryEx();
	private static final Log _log = LogFactory.getLog(MobileLibraryEx.class);

	public static MobileLibraryEx getInstance() {
		return _instance;
	}

	private MobileLibraryEx() {
	}

	public void initializeLibrary(Context context) throws LoginResException {

		MobileLibrary.getInstance().initializeLibrary();

		// This is reached only after the base library's initialization returns without throwing.
		_log.info("[MobileLibraryEx] Version : " + getVersion());
	}

	public void finalizeLibrary() {
		MobileLibrary.getInstance().finalizeLibrary();
	}

	public String getVersion() {
		return "1.0.5";
	}
}
