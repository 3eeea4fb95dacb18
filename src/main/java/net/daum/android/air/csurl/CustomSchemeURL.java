/*
 * Builds an ACTION_SEND intent whose data is a custom-scheme URI carrying a link, message, app ID
 * and app name, and checks whether it can be handled. getIntent is the only source of the intent,
 * and canOpenMypeopleURL resolves exactly that intent. existMypeopleApp instead looks the target
 * package up by name, so it can be true even when no activity resolves the URI.
 */
package net.daum.android.air.csurl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class CustomSchemeURL {
	public static final String MYPEOPLE_PACKAGE_NAME = "net.daum.android.air";
	public static final String SCHEME = "myp";
	public static final String AUTHORITY = "sendMessage";
	public static final String PARAM_MESSAGE = "message";
	public static final String PARAM_APPID = "appID";
	public static final String PARAM_APPNAME = "appName";
	public static final String PARAM_URL = "url";
	private final Context mContext;
	private final String mMessage;
	private final String mLinkUrl;
	private final String mAppID;
	private final String mAppName;
	private final String mEncode;

	public CustomSchemeURL(Context context, String message, String linkUrl, String appID, String appName, String encode) {
		mContext = context;
		mMessage = message;
		mLinkUrl = linkUrl;
		mAppID = appID;
		mAppName = appName;
		mEncode = encode;
	}

	public Intent getIntent() {
		return new Intent(Intent.ACTION_SEND).setData(new Uri.Builder()
				.scheme(SCHEME)
				.authority(AUTHORITY)
				.appendQueryParameter(PARAM_URL, mLinkUrl)
				.appendQueryParameter(PARAM_MESSAGE, mMessage)
				.appendQueryParameter(PARAM_APPID, mAppID)
				.appendQueryParameter(PARAM_APPNAME, mAppName)
				.build());
	}

	public boolean canOpenMypeopleURL() {
		PackageManager pm = mContext.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities accepting the default category, as
		// startActivity would; a null or empty list yields false.
		List<ResolveInfo> m = pm.queryIntentActivities(getIntent(), PackageManager.MATCH_DEFAULT_ONLY);
		return m != null && m.size() > 0;
	}

	public boolean existMypeopleApp() {

		PackageManager packageManager = mContext.getPackageManager();
		try {
			// Signatures are requested but only non-null is tested; an uninstalled package throws
			// NameNotFoundException and yields false.
			PackageInfo mypeopleInfo = packageManager.getPackageInfo(MYPEOPLE_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			return mypeopleInfo != null;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}

/* vim: set ts=4 sw=4: end tabstop & shiftwidth */
