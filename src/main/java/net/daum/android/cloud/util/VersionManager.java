/*
 * Singleton that holds the installed version, read from the package manager, and the latest
 * version and major flag, read from the MetadataDao JSON, for update checks. setContext must be
 * called before init or getCurrentVersion, since the package lookup uses the stored context. init
 * clears both cached versions and reloads them, and needUpdate compares them part by part through
 * compareVersions.
 */
package net.daum.android.cloud.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import net.daum.android.cloud.dao.MetadataDao;
import net.daum.android.cloud.dao.MetadataDaoImpl;

import org.json.JSONObject;

/**
 * Application의 버전과 관련된 사항을 관리하는 클래스
 */
public class VersionManager {
	private Context mContext;
	private static VersionManager instance = new VersionManager();
	
	private String mCurrentVersion = null;
	private String mLatestVersion = null;
	private boolean mMajorUpdate = false;

	private static final String BUILD = "";
	public static final String V1_2 = "1.2";
	public static final String V1_3 = "1.3";
	public static final String V1_4 = "1.4";
	public static final String V1_5 = "1.5";
	public static final String V1_6 = "1.6";

	private VersionManager() {
	}
	
	public static VersionManager getInstance() {
		return instance;
	}

	public void setContext(Context c) {
		mContext = c;
	}
	
	public void init() {
		mCurrentVersion = null;
		mLatestVersion = null;
		getCurrentVersion();
		getLatestVersion();
	}
	
	// 현재 설치된 애플리케이션 버전 조회
	public String getCurrentVersion() {
		// Cached after the first success; on failure "" is returned and the field stays null, so
		// the next call tries again.
		if(mCurrentVersion == null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				mCurrentVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return "";
			} catch (Exception e) {
				return "";
			}
		}
		return new StringBuilder().append(mCurrentVersion).toString();
	}

	// 최신 애플리케이션 버전 정보 조회
	public String getLatestVersion() {
		if(StringUtils.isNull(mLatestVersion)) {
			getVersionInfo();
		}
		return mLatestVersion;
	}
	
	public void getVersionInfo() {
		try {
			MetadataDao metadataDao = new MetadataDaoImpl();
			String jsonstr = metadataDao.getVersionInfo();
			JSONObject object = new JSONObject(jsonstr);
			JSONObject updateObject = object.optJSONObject("update");
			if (updateObject != null) {
				// Reads the lastestVersion key of the "update" object, spelled as it stands, and
				// falls back to "0.0.0"; without an "update" object both fields keep their earlier
				// values.
				mLatestVersion = updateObject.optString("lastestVersion", "0.0.0");
				mMajorUpdate = "major".equals(updateObject.optString("level", "")) ? true : false;
			}
		} catch (Exception e) {
			// Any failure, including unparsable JSON, sets an empty latest version and clears the
			// major flag.
			mLatestVersion = "";
			mMajorUpdate = false;
		}
		Debug2.d("LatestVersion : "+mLatestVersion+", major : "+mMajorUpdate);
	}
	
	public boolean needUpdate() {
		// Compares dot-separated numeric parts, so "1.10" sorts above "1.9"; mCurrentVersion must
		// be loaded first.
		if(mLatestVersion != null && compareVersions(mLatestVersion, mCurrentVersion) > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only when a newer version exists and the server marked that update as major.
	 */
	public boolean needMajorUpdate() {
		return needUpdate() && mMajorUpdate;
	}

	/**
	 * Each part keeps only its leading digits, and a missing or non-numeric part counts as 0:
	 * "1.10" against "1.9" gives 10 > 9 and returns 1, "2.0b" against "2.0" returns 0, and "1.2"
	 * against "1.2.0" returns 0.
	 */
	public static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "") : "";
			String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "") : "";
			long na = sa.length() == 0 ? 0 : Long.parseLong(sa);
			long nb = sb.length() == 0 ? 0 : Long.parseLong(sb);
			if (na != nb) {
				return na < nb ? -1 : 1;
			}
		}
		return 0;
	}
}
