package net.daum.mf.common.lang;

import org.apache.commons.lang.StringUtils;

/**
 * The null-safe empty and blank checks of the data mappers, handed on to commons-lang.
 */
public final class CompactStringUtils {

	private CompactStringUtils() {
		// empty
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return StringUtils.isBlank(str);
	}

	public static boolean isNotBlank(String str) {
		return StringUtils.isNotBlank(str);
	}
}
