/*
 * Builds the HTTP User-Agent string from the Android release, the default locale as
 * language-country and a client token.
 */
package net.daum.mf.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import net.daum.mf.misc.AppVersion;

public final class HttpProtocolUtils {

	private static String userAgent = null;

	private HttpProtocolUtils() {
		// empty
	}

	public static String getUserAgent(Context context, String clientHeader) {
		// After the first call the cached value is returned, so later clientHeader or context
		// arguments are ignored.
		if (TextUtils.isEmpty(userAgent)) {
			userAgent = String.format(
					"DaumMobileApp (Linux; U; Android %s; %s-%s) %s/%s",
					Build.VERSION.RELEASE, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), clientHeader,
					AppVersion.getVersion(context));
		}

		return userAgent;
	}

}
