package net.daum.mf.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class InputStreamUtils {
	private static final Log log = LogFactory.getLog(InputStreamUtils.class);

	private static final int BUFFER_SIZE = 4096;

	private InputStreamUtils() {
		// empty
	}

	/**
	 * Reads the stream to its end and decodes it, then closes it. Returns null for a null stream or
	 * when reading fails. lengthHint only sizes the buffer; a negative value means unknown.
	 */
	public static String toString(InputStream in, String encoding, int lengthHint) {
		if (in == null) {
			return null;
		}

		String result = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream(lengthHint > 0 ? lengthHint : BUFFER_SIZE);
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			result = (encoding == null) ? out.toString() : out.toString(encoding);
		} catch (IOException e) {
			log.error(null, e);
		} finally {
			CloseableUtils.closeQuietly(in);
		}
		return result;
	}
}
