package net.daum.mf.common.io;

import java.io.Closeable;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class CloseableUtils {
	private static final Log log = LogFactory.getLog(CloseableUtils.class);

	private CloseableUtils() {
		// empty
	}

	/**
	 * Closes the given stream or reader; null is ignored and a failure to close is only logged.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			log.debug("close failed", e);
		}
	}
}
