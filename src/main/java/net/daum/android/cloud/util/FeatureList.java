/*
 * Tags features with the app version they belong to; isAvailable reports whether the running
 * version matches that tag.
 */
package net.daum.android.cloud.util;

public enum FeatureList {
	POPUP_EXPORT("1.2"),
	NEW_ICON_CONFIG_TAB("1.2"),
	NEW_ICON_CONFIG_AUTO_UPLOAD("1.2"),
	NEW_ICON_CONFIG_JOIN_FACEBOOK("1.2"),
	NEW_ICON_CONFIG_JOIN_TWITTER("1.2"),
	POPUP_AUTO_UPLOAD("1.5"),
	POPUP_NEW_AUTO_UPLOAD("1.6");
	
	private FeatureList(String version) {
		this.version = version;
	}
	public String getVersion() {
		return version;
	}
	public boolean isAvailable() {
		Debug2.d("Current : " + VersionManager.getInstance().getCurrentVersion() + ", version: " + version);
		// Prefix match: a current version of "1.5.2" enables POPUP_AUTO_UPLOAD but none of the
		// "1.2" features.
		boolean result = VersionManager.getInstance().getCurrentVersion().startsWith(version);
		Debug2.d("Result : " + result);
		return result;
	}
	private String version;
}
