/*
 * Holds one library instance created when the class loads. Initializing it only logs the version
 * string from the generated metadata class, and finalizing it does nothing.
 */
package net.daum.mf;

import net.daum.mf.gen.MobileLibraryAndroidMeta;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class MobileLibrary {
	
	/**
	 * Created during class loading, so getInstance never returns null.
	 */
	private static final MobileLibrary instance = new MobileLibrary();
	private static final Log log = LogFactory.getLog(MobileLibrary.class);
	
	public static MobileLibrary getInstance() {
		return instance;
	}
	
	private MobileLibrary() {
		
	}

	public void initializeLibrary() {
		log.info("[MobileLibrary] Version : " + getVersion());
	}

	public void finalizeLibrary() {
		
	}

	public String getVersion() {
        return MobileLibraryAndroidMeta.getVersion();
    }

}
