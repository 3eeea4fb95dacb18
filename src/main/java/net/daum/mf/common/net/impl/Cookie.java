package net.daum.mf.common.net.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

/**
 * One cookie as read from a Set-Cookie header value, e.g.
 * "HM_CU=abc; Domain=.daum.net; Path=/; Expires=Thu, 01-Jan-2037 00:00:00 GMT; Secure".
 */
public class Cookie {
	private static final Log log = LogFactory.getLog(Cookie.class);

	/**
	 * The Netscape form first, then RFC 1123, RFC 1036 and asctime.
	 */
	private static final String[] EXPIRES_FORMATS = new String[] {
			"EEE, dd-MMM-yyyy HH:mm:ss z",
			DateUtils.PATTERN_RFC1123,
			DateUtils.PATTERN_RFC1036,
			DateUtils.PATTERN_ASCTIME };

	private String name;
	private String value;
	private String domain = "";
	private long expires;
	private boolean secure;

	private Cookie() {
	}

	/**
	 * Returns null when the value is empty or does not start with a "name=value" pair. Unknown
	 * attributes are skipped; Max-Age wins over Expires.
	 */
	public static Cookie parseCookie(String setCookieValue) {
		if (setCookieValue == null) {
			return null;
		}

		String[] parts = setCookieValue.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0 || parts[0].substring(0, eq).trim().length() == 0) {
			return null;
		}

		Cookie cookie = new Cookie();
		cookie.name = parts[0].substring(0, eq).trim();
		cookie.value = parts[0].substring(eq + 1).trim();

		long maxAgeExpires = -1;
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int sep = part.indexOf('=');
			String attr = (sep < 0 ? part : part.substring(0, sep)).trim();
			String attrValue = (sep < 0) ? "" : part.substring(sep + 1).trim();

			if (attr.equalsIgnoreCase("domain")) {
				cookie.domain = attrValue;
			} else if (attr.equalsIgnoreCase("secure")) {
				cookie.secure = true;
			} else if (attr.equalsIgnoreCase("expires")) {
				try {
					cookie.expires = DateUtils.parseDate(attrValue, EXPIRES_FORMATS).getTime();
				} catch (DateParseException e) {
					log.debug("invalid expires: " + attrValue);
				}
			} else if (attr.equalsIgnoreCase("max-age")) {
				try {
					maxAgeExpires = System.currentTimeMillis() + Math.max(0L, Long.parseLong(attrValue)) * 1000L;
				} catch (NumberFormatException e) {
					log.debug("invalid max-age: " + attrValue);
				}
			}
		}
		if (maxAgeExpires >= 0) {
			cookie.expires = maxAgeExpires;
		}

		return cookie;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The Domain attribute as sent, possibly with a leading "."; "" when there was none.
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * Expiry in milliseconds since the epoch; 0 for a session cookie.
	 */
	public long getExpires() {
		return expires;
	}

	public boolean isSecure() {
		return secure;
	}
}
