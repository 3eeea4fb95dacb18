/*
 * Percent-encodes and decodes URL components, defaulting to UTF-8. Null input returns null, and an
 * unsupported charset yields an empty string after logging.
 */
package net.daum.mf.common.net;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class UrlUtils {
	private static Log log = LogFactory.getLog(UrlUtils.class);

	private UrlUtils() {
		// empty
	}

	public static String encode(String source) {
		return encode(source, "UTF-8");
	}

	public static String encode(String source, String enc) {
		if (source == null) {
			return null;
		}

		String ret = "";
		try {
			ret = URLEncoder.encode(source, enc);
			// URLEncoder writes spaces as + and a literal + as %2B, so this turns only spaces into
			// %20; for example, "a b+c" becomes "a%20b%2Bc".
			ret = ret.replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			log.error(null, e);
		}

		return ret;
	}

	public static String decode(String source) {
		if (source == null) {
			return null;
		}

		String ret = "";
		try {
			ret = URLDecoder.decode(source, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			log.error(null, e);
		}

		return ret;
	}
}
