/*
 * Builds the query URL for an update web page from values given through fluent setters. Both build
 * methods require appName and updateWebUrl, then append URL-encoded app and device details. They
 * also add a stores value listing which known app store packages have a launcher activity on the
 * device. The static helpers use the same package table to tell whether any store, or only the
 * first listed one, is installed.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UpdateParameterBuilder {

	/**
	 * Each row pairs a store package name with the short code sent in the stores parameter; row
	 * order sets the order of the codes, and row 0 is the package that hasOnlyAndroidMarket
	 * requires.
	 */
	private static final String[][] APP_STORE_PACKAGE_NAME_AND_VALUE = new String[][] { 
		{ "com.android.vending", "am" }, // Google Play
		{ "com.skt.skaf.A000Z00040", "ts" }, // T store 
		{ "com.kt.olleh.storefront", "om" }, // KT O store
		{ "com.kt.olleh.istore", "om" }, // KT olleh OQ 
		{ "android.lgt.appstore", "la" }, // LG app store
		{ "com.sec.android.app.samsungapps", "ss" }, // 삼성 app store
		};
	
	private String appName; // 실행 중인 애플리케이션의 이름
	private String latestVersion; // 최신 애플리케이션의 버전
	private String installedVersion; // 기기에 설치된 애플리케이션의 버전
	private String updateWebUrl; // 다음 Update Server의 Web url (required)

	public UpdateParameterBuilder() {
	}

	public UpdateParameterBuilder setAppName(String appName) {
		this.appName = appName;
		return this;
	}
	
	public UpdateParameterBuilder setInstalledVersion(String installedVersion) {
		this.installedVersion = installedVersion;
		return this;
	}
	
	public UpdateParameterBuilder setLatestVersionVersion(String latestVersion) {
		this.latestVersion = latestVersion;
		return this;
	}	
	
	public UpdateParameterBuilder setUpdateWebUrl(String updateWebUrl) {
		this.updateWebUrl = updateWebUrl;
		return this;
	}

	/**
	 * A package counts as installed only if it has an activity for ACTION_MAIN with
	 * CATEGORY_LAUNCHER; a package without one is reported as absent.
	 */
	private static boolean isInstalledApplication(Context context, String packageName) {
		Intent tempIntent = new Intent(Intent.ACTION_MAIN);
		tempIntent.setPackage(packageName);
		tempIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		ResolveInfo info = context.getPackageManager().resolveActivity(tempIntent, 0);

		return info != null;
	}
	
	/**
	 * buildUpdateWebUrl 업데이트 모드의 웹페이지 경로를 만들어 반환.
	 * @param context
	 * @return updateUrl
	 */
	public String buildUpdateWebUrl(Context context) {
		// Only appName and updateWebUrl are checked; installedVersion and latestVersion are
		// appended as they are, so an unset one appears as the text null.
		if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(updateWebUrl)) {
			throw new IllegalArgumentException("The value of required parameters(appName, updateWebUrl) is empty.");
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(updateWebUrl);

		try {

			// URLEncoder turns spaces into '+', and each '+' is rewritten to %20, so "My App"
			// becomes My%20App.
			String encodedAppName = URLEncoder.encode(appName, "UTF-8").replaceAll("\\+", "%20");
			String encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20");
			TelephonyManager telManager   = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String encodedNetworkOperator = URLEncoder.encode(telManager.getNetworkOperatorName(), "UTF-8").replaceAll("\\+", "%20");

			urlBuilder.append("?appName=").append(encodedAppName);
			urlBuilder.append("&installedVersion=").append(installedVersion);
			urlBuilder.append("&latestVersion=").append(latestVersion);
			urlBuilder.append("&platform=android");
			urlBuilder.append("&sdkVersion=").append(Build.VERSION.SDK_INT);
			// The platform and language values are fixed and are not read from the device.
			urlBuilder.append("&lang=ko");
			urlBuilder.append("&deviceModelName=").append(encodedModel);
			urlBuilder.append("&networkOperator=").append(encodedNetworkOperator);
			urlBuilder.append("&stores=").append(buildStoresParameterValue(context));
			urlBuilder.append("&mode=update");
		} catch (UnsupportedEncodingException e) {
			// 보정값.
		} catch (Exception e) {
			// 보정값.
		}
		// If any step above throws, the exception is swallowed and the URL built so far is
		// returned, which may be just updateWebUrl.
		String updateUrl = urlBuilder.toString();
		return updateUrl;
	}
	
	/**
	 * buildDownloadWebUrl 다운로드 모드의 웹페이지 경로를 만들어 반환.
	 * @param context
	 * @return downloadUrl
	 */
	public String buildDownloadWebUrl(Context context) {
		// Same checks and parameters as buildUpdateWebUrl, but without the two version fields and
		// with mode=download.
		if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(updateWebUrl)) {
			throw new IllegalArgumentException("The value of required parameters(appName, updateWebUrl, lastestVersion,  installedVersion) is empty.");
		}

		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(updateWebUrl);

		try {

			String encodedAppName = URLEncoder.encode(appName, "UTF-8").replaceAll("\\+", "%20");
			String encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20");
			TelephonyManager telManager   = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String encodedNetworkOperator = URLEncoder.encode(telManager.getNetworkOperatorName(), "UTF-8").replaceAll("\\+", "%20");

			urlBuilder.append("?appName=").append(encodedAppName);
			urlBuilder.append("&platform=android");
			urlBuilder.append("&sdkVersion=").append(Build.VERSION.SDK_INT);
			urlBuilder.append("&lang=ko");
			urlBuilder.append("&deviceModelName=").append(encodedModel);
			urlBuilder.append("&networkOperator=").append(encodedNetworkOperator);
			urlBuilder.append("&stores=").append(buildStoresParameterValue(context));
			urlBuilder.append("&mode=download");
		} catch (UnsupportedEncodingException e) {
			// 보정값.
		} catch (Exception e) {
			// 보정값.
		}
		String downloadUrl = urlBuilder.toString();
		return downloadUrl;
	}

	/**
	 * buildStoresParameterValue 기기에 설치된 앱 스토어 이름을 만들어 반환.
	 * @param context
	 */
	public String buildStoresParameterValue(Context context) {
		// Stays empty when no listed store is found or when a lookup throws.
		String value = "";
		try {
			boolean foundAppStore = false;
			StringBuilder builder = new StringBuilder();
			for (String[] nameAndValue : APP_STORE_PACKAGE_NAME_AND_VALUE) {
				if (isInstalledApplication(context, nameAndValue[0])) {
					// Codes are joined with commas before the whole value is encoded, so with rows
					// 0 and 5 installed the result is am%2Css.
					if (foundAppStore) {
						builder.append(",");
					}
					builder.append(nameAndValue[1]);
					foundAppStore = true;
				}
			}
			value = URLEncoder.encode(builder.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// 보정값.
		} catch (Exception e) {
			// 보정값.
		}
		return value;
	}

	/**
	 * 기기에 앱 스토어가 하나라도 설치되어 있는가 여부를 반환함.
	 * @param context
	 * @return true if 앱 스토어가 하나라도 설치되어 있으면
	 */
	public static boolean hasAppStore(Context context) {
		boolean appstoreInstalled = false;
		// Stops at the first listed package that is installed.
		for (String[] nameAndValue : APP_STORE_PACKAGE_NAME_AND_VALUE) {
			if (isInstalledApplication(context, nameAndValue[0])) {
			    appstoreInstalled = true;
				break;
			}
		}
		return appstoreInstalled;
	}
	
	/**
	 * 안드로이드 마켓만 설치되어있는지 여부를 반환함.
	 * @param context
	 */
	public static boolean hasOnlyAndroidMarket(Context context) {
		// Returns true only when exactly one listed package is installed and it is row 0; the loop
		// returns false as soon as a second match is found.
		boolean onlyOneAppstoreInstalled = false;

		int count = 0;
		for (String[] nameAndValue : APP_STORE_PACKAGE_NAME_AND_VALUE) {
			if (isInstalledApplication(context, nameAndValue[0])) {
				if (++count >= 2) {
					return onlyOneAppstoreInstalled;
				}
			}
		}
		// A count of one does not say which store matched, so row 0 is checked again here.
		if (count == 1 && isInstalledApplication(context, APP_STORE_PACKAGE_NAME_AND_VALUE[0][0])) {
			onlyOneAppstoreInstalled = true;
		}

		return onlyOneAppstoreInstalled;
	}
}
