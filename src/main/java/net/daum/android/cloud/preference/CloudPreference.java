/*
 * Singleton store for app settings. Each typed getter looks in an in-memory HashMap first; on a
 * miss it reads the default SharedPreferences of the context given to setContext and caches the
 * result. Each setter writes the map and then commits to SharedPreferences synchronously.
 * setContext must run before any write, and before any read of a key not yet cached. Missing
 * values read as null, false, -1 or -1L by type; several getters turn that -1 into a default and
 * save it. The auto-upload target folder is worked out lazily from the external-storage DCIM
 * directory.
 */
package net.daum.android.cloud.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;

import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.VersionManager;
import net.daum.mf.ex.login.LoginExManager;

public class CloudPreference {

	/**
	 * Keys under which values are stored in the default SharedPreferences. The stored string need
	 * not match the constant name: ROOT_ID is stored as "diskId".
	 */
	public final static String ROOT_ID = "diskId";
	public final static String LOCK = "lock";
	public final static String ID = "id";
	public final static String PW = "pw";
	public final static String LOCK_PW = "lock_pw";
	public final static String AUTO_LOGIN = "auto_login";
	public final static String USERID = "userid";
	public final static String IMAGE_UPLOAD_SIZE = "image_upload_size";
	public final static String SORT_TYPE = "sort_type";
	public final static String SORT_ORDER = "sort_order";
	public final static String USE_3G_NETWORK = "use_3g_network";
	public final static String IS_NOT_FIRST_LAUNCH = "is_not_first_launch";
	public final static String IS_NOT_FIRST_FILEBOX_USE = "is_not_first_filebox_use";
	public final static String IS_NOT_FIRST_3GNETWORK_USE = "is_not_first_3gnetwork_use";
	public final static String FILE_CACHING_SIZE = "file_caching_size";
	public final static String AUTO_UPLOAD_TARGET_FOLDER_NAME = "auto_upload_target_folder";
	public final static String AUTO_UPLOAD_TARGET_FOLDER_FULLPATH = "auto_upload_target_folder_fullpath";
	public final static String AUTO_UPLOAD_BASIC_DATE = "auto_upload_basic_date";
	public final static String LAST_AUTO_UPLOAD_IMAGE_ID = "last_auto_upload_image_id";
	public final static String LAST_AUTO_UPLOAD_VIDEO_ID = "last_auto_upload_video_id";
	public final static String IS_USE_TWITTER = "is_use_twitter";
	public final static String IS_USE_YOZM = "is_use_yozm";
	public final static String IS_USE_FACEBOOK = "is_use_facebook";
	public final static String TWITTER_NICKNAME = "twitter_nickname";
	public final static String YOZM_NICKNAME = "yozm_nickname";
	public final static String FACEBOOK_NICKNAME = "facebook_nickname";
	public final static String SHOW_EXPORT_NEW_FEATURE_POPUP = "show_export_new_feature_popup";
	public final static String SHOW_AUTO_UPLOAD_NEW_FEATURE_POPUP = "show_auto_upload_new_feature_popup";
	public final static String IS_FIRST_USE_MYPEOPLE_EXPORT = "is_first_use_mypeople_export";
	public final static String INTENT_FROM_EXT_APP = "intent_from_ext_app";
	public final static String INTENT_DATA_FROM_EXT_APP = "intent_data_from_ext_app";
	public final static String NEW_ICON_CONFIG_TAB = "new_icon_config_tab";
	public final static String NEW_ICON_CONFIG_AUTO_UPLOAD = "new_icon_config_auto_upload";
	public final static String NEW_ICON_CONFIG_JOIN_FACEBOOK = "new_icon_config_join_facebook";
	public final static String NEW_ICON_CONFIG_JOIN_TWITTER = "new_icon_config_join_twitter";
	public final static String NOTE_ROOT_FOLDER_ID = "note_root_folder_id";
	public final static String HAS_SHOWN_AUTO_UPLOAD_PR_POPUP = "has_shown_auto_upload_pr_popup";
	public final static String USE_AUTO_UPLOAD = "use_auto_upload";
	public final static String SHOWN_UPDATE_ALERT_FOR = "shown_update_alert_for";
	public final static String CONFIRM_BEFORE_UPLOAD = "confirm_before_upload";

    /* push registration */
    public final static String PUSH_LAST_DAUMID = "push_last_daumid";
    public final static String PUSH_LAST_TOKEN  = "push_last_token";
    public final static String PUSH_LAST_APP_VER= "push_last_app_ver";

	/**
	 * Cache of values by key, holding a String, Boolean, Integer or Long depending on the typed
	 * accessor used. Each key must always be read and written through the same type, or the cast
	 * in its getter fails.
	 */
	private HashMap<String, Object> mPref;
	private static CloudPreference instance = null;

	static {
		// Created eagerly in the static initializer, so getInstance needs no locking and always
		// returns this one object.
		instance = new CloudPreference();
	}

	private CloudPreference() {
		mPref = new HashMap<String, Object>();
	}

	public static CloudPreference getInstance() {
		return instance;
	}
	
	/**
	 * Context used by every SharedPreferences call below; it stays null until setContext is
	 * called.
	 */
	private Context mContext;
	
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	public String getID() {
		// The Daum ID from the current login status wins; the stored ID is read only when that
		// status has none.
		String id = LoginExManager.getInstance().getLoginStatus().getDaumId();
             if ( id == null)
                id = (String) getStringPreference(ID);
                
                return id;
	}

	public String getPW() {
		return (String) getStringPreference(PW);
	}
	
	public String getRootID() {
		return (String) getStringPreference(ROOT_ID);
	}
	
	public boolean isLock() {
		return getBooleanPreference(LOCK);
	}
	
	public String getLockPW() {
		return (String) getStringPreference(LOCK_PW);
	}
	
	public boolean isAutoLogin() {
		return getBooleanPreference(AUTO_LOGIN);
	}
	
	public String getUserID() {
		return (String) getStringPreference(USERID);
	}
	
	public int getImageUploadSize() {
		int rval = (Integer) getIntPreference(IMAGE_UPLOAD_SIZE);
		// -1 is the default from getIntSharedPreference, meaning the key was never stored. It is
		// replaced by 3 and saved, so later reads get 3 from the cache.
		if( rval == -1 ) {
			rval = 3;
			setIntPreference(IMAGE_UPLOAD_SIZE, rval);
		}
		return rval;
	}

	public String getSortType() {
		return (String) getStringPreference(SORT_TYPE);
	}

	public int getSortOrder() {
		int rval = (Integer) getIntPreference(SORT_ORDER);
		// Same default pattern as getImageUploadSize: a missing sort order becomes 1 and is saved.
		if( rval == -1 ) {
			rval = 1;
			setIntPreference(SORT_ORDER, rval);
		}
		return rval;
	}
	
	public boolean use3GNetwork() {
		return getBooleanPreference(USE_3G_NETWORK);
	}
	
	public boolean isFirstLaunch() {
		// The stored key records "not first launch". An absent key reads as false, so the method
		// reports a first launch until setFirstLaunch(false) has run.
		boolean rval = getBooleanPreference(IS_NOT_FIRST_LAUNCH);
		return !rval;

	}
	
	public void setRootID(String rootID) {
		setStringPreference(ROOT_ID, rootID);
	}
	
	public void setLock(boolean isLock) {
		setBooleanPreference(LOCK, isLock);
	}
	
	public void setLockPW(String lockPW) {
		setStringPreference(LOCK_PW, lockPW);
	}
	
	public void setAutoLogin(boolean isAutoLogin) {
		Debug2.d("CloudPreference : isAutoLogin %B", isAutoLogin);
		setBooleanPreference(AUTO_LOGIN, isAutoLogin);
	}
	
	public void setUserID(String userid) {
		setStringPreference(USERID, userid);
	}
	
	public void setImageUploadSize(int size) {
		setIntPreference(IMAGE_UPLOAD_SIZE, size);
	}

	public void setSortType(String sortType) {
		setStringPreference(SORT_TYPE, sortType);
	}

	public void setSortOrder(int sortOrder) {
		setIntPreference(SORT_ORDER, sortOrder);
	}
	
	public void setUse3GNetwork(boolean use3GNetwork) {
		setBooleanPreference(USE_3G_NETWORK, use3GNetwork);
	}
	
	public void setFirstLaunch(boolean isFirstLaunch) {
		// Stored inverted to match the key, so setFirstLaunch(false) writes true under
		// IS_NOT_FIRST_LAUNCH.
		setBooleanPreference(IS_NOT_FIRST_LAUNCH, !isFirstLaunch);
	}

	public void removePreferce(String name) {
		// Removing the key from both stores makes the next read fall back to the SharedPreferences
		// default again.
		removeSharedPreference(name);
		mPref.remove(name);
	}
	
	private String getStringPreference(String key) {
		Object o = mPref.get(key);
		// On a miss the value comes from SharedPreferences and is cached. A missing string comes
		// back as null and is cached as null, which still counts as a miss, so it is read again on
		// every call.
		if( o == null ) {
			o = getSharedPreference(key);
			mPref.put(key, o);
		}
		return (String) o;
	}
	
	private boolean getBooleanPreference(String key) {
		Object o = mPref.get(key);
		// A missing boolean is cached as false, so later reads of an unset key skip
		// SharedPreferences.
		if( o == null ) {
			o = getBooleanSharedPreference(key);
			mPref.put(key, o);
		}
		return (Boolean) o;
	}
	
	private int getIntPreference(String key) {
		Object o = mPref.get(key);
		// A missing int is cached as -1; callers such as getImageUploadSize check for that value.
		if( o == null ) {
			o = getIntSharedPreference(key);
			mPref.put(key, o);
		}
		return (Integer) o;
	}
	
	private long getLongPreference(String key) {
		Object o = mPref.get(key);
		if( o == null ) {
			// A missing long is cached as -1L, which getAutoUploadBasicDate treats as unset.
			o = getLongSharedPreference(key);
			mPref.put(key, o);
		}
		return (Long) o;
	}
	
	private void setStringPreference(String key, Object obj) {
		// The map is updated before the commit, so readers see the new value even while it is
		// still being written to disk.
		mPref.put(key, obj);
		putSharedPreference(key, (String) obj);
	}
	
	private void setBooleanPreference(String key, Object obj) {
		mPref.put(key, obj);
		putSharedPreference(key, (Boolean) obj);
	}
	
	private void setIntPreference(String key, Object obj) {
		mPref.put(key, obj);
		putSharedPreference(key, (Integer) obj);
	}
	private void setLongPreference(String key, Object obj) {
		mPref.put(key, obj);
		putSharedPreference(key, (Long) obj);
	}
	
	public void putSharedPreference(String key, String value) {
		// Each write fetches the default SharedPreferences and calls commit(), which blocks until
		// the value is written.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void putSharedPreference(String key, boolean value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public void putSharedPreference(String key, Integer value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		// The Integer is unboxed here, so a null value would throw.
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putSharedPreference(String key, Long value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public String getSharedPreference(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// These read defaults (null, false, -1, -1L) are the "unset" markers that the cached
		// getters and their callers rely on.
		String stringValue = prefs.getString(key, null);
		return stringValue; 
	}
	
	public boolean getBooleanSharedPreference(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean boolValue = prefs.getBoolean(key, false);
		return boolValue; 
	}
	
	public int getIntSharedPreference(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		int value = prefs.getInt(key, -1);
		return value;
	}
	
	public long getLongSharedPreference(String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		return prefs.getLong(key, -1L);
	}

	public void removeSharedPreference(String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public void clearSharedPreference() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
	
	public void clear() {
		// The cache is cleared along with SharedPreferences, so afterwards every key reads as its
		// default.
		mPref.clear();
		
		clearSharedPreference();
	}
	
	public void clearAlmostAllPrefs() {
		// save for persistent store
		boolean isFirstLaunch = isFirstLaunch();
		boolean hasShownAutoUploadPrPopup = hasShownAutoUploadPrPopup();
		
		clear();
		
		// restore for persistent store
		setFirstLaunch(isFirstLaunch);
		setShownAutoUploadPrPopup(hasShownAutoUploadPrPopup);
	}

	public boolean isFirstFileboxUse() {
		// Inverted like isFirstLaunch: an absent key means this is the first filebox use.
		boolean rval = getBooleanPreference(IS_NOT_FIRST_FILEBOX_USE);
		return !rval;
	}

	public void setFirstFileboxUse(boolean isFirstUse) {
		setBooleanPreference(IS_NOT_FIRST_FILEBOX_USE, !isFirstUse);
	}

	public boolean isFirst3GNetworkUse() {
		// Inverted like isFirstLaunch: an absent key means this is the first 3G network use.
		boolean rval = getBooleanPreference(IS_NOT_FIRST_3GNETWORK_USE);
		return !rval;
	}

	public void setFirst3GNetworkUse(boolean isFirstUse) {
		setBooleanPreference(IS_NOT_FIRST_3GNETWORK_USE, !isFirstUse);
	}

	public long getFileCachingSize() {
		return (Long) getLongPreference(FILE_CACHING_SIZE);
	}

	public void setFileCachingSize(long size) {
		setLongPreference(FILE_CACHING_SIZE, size);
	}
	
	/**
	 * Synchronized on the singleton, so concurrent increase and decrease calls do not interleave
	 * their read-modify-write. For example, a stored 500 increased by 200 saves and returns 700.
	 */
	public synchronized long increaseFileCachingSize(long size) {
		long cacheSize = getLongPreference(FILE_CACHING_SIZE);
		setLongPreference(FILE_CACHING_SIZE, cacheSize+size);
		return cacheSize+size;
	}
	
	public synchronized long decreaseFileCachingSize(long size) {
		// Reads through getFileCachingSize, which uses the same cached long as
		// increaseFileCachingSize.
		long cacheSize = getFileCachingSize();
		setLongPreference(FILE_CACHING_SIZE, cacheSize-size);
		return cacheSize-size;
	}
	
	public String getAutoUploadTargetFolderName() {
		String folderName = (String) getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_NAME);
		// When no name is stored yet, prepareAutoUploadTarget saves both name and path, and the
		// value is then read again from the cache.
		if(StringUtils.isNullStr(folderName)) 
			prepareAutoUploadTarget();
		return (String) getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_NAME);
	}
	
	public String getAutoUploadTargetFullPath() {
		String path = (String) getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_FULLPATH);
		// Same lazy fill as getAutoUploadTargetFolderName, so reading either value first sets up
		// both.
		if(StringUtils.isNullStr(path)) 
			prepareAutoUploadTarget();
		return (String) getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_FULLPATH);
	}
	
	private void prepareAutoUploadTarget() {
		// get values from sharedPreferences
		String folderName = getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_NAME);
		String fullPath = getStringPreference(AUTO_UPLOAD_TARGET_FOLDER_FULLPATH);
		
		boolean changed = false;
		
		// initialize folderName if there is no value in sharedPreferences
		if ( StringUtils.isNullStr(folderName) ) {
			folderName = findOutCameraFolderName();
			changed = true;
		}
		
		// initialize fullPath if there is no value in sharedPreferences
		if ( StringUtils.isNullStr(fullPath) ) {
			// The path is built from the folder name chosen above, which may be a stored one. For
			// example, DCIM at /sdcard/DCIM with name 100LGDSC gives /sdcard/DCIM/100LGDSC.
			fullPath = new StringBuilder().append(getDCIMFullPath()).append("/").append(folderName).toString();
			changed = true;
		}
		
		// save sharedPreferences if it's changed
		if ( changed )
			setAutoUploadTarget(folderName, fullPath);
	}
	
	public String findOutCameraFolderName() {
		// Candidates are checked in order, and the first that exists as a path under DCIM wins. If
		// none exists, the result is "Camera".
		String[] CANDIDATES = {"Camera", "100LGDSC"};
		
		String retVal = "Camera";
		for( String candidate : CANDIDATES ) {
			String candidateFullPath = new StringBuilder().append(getDCIMFullPath()).append("/").append(candidate).toString();
			if( new File(candidateFullPath).exists() ) {
				retVal = candidate;
				break;
			}
		}
		return retVal;
	}
	
	@SuppressLint("NewApi")
	private String getDCIMFullPath() {
	    String path;
	    
		String DIRECTORY_DCIM = "DCIM";
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		// API level 8 and up asks Environment for the public DCIM directory. Earlier levels append
		// "/DCIM" to the external storage root. The lint suppression covers the newer call.
		if(SDK_INT >= 8){
			File file = Environment.getExternalStoragePublicDirectory(DIRECTORY_DCIM);
			path = file.getAbsolutePath();
		} else {
			path = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(DIRECTORY_DCIM).toString();
		}
		return path;
	}
	
	public void setAutoUploadTarget(String folder, String fullpath) {
		// Name and path are saved independently; nothing here checks that the path ends with the
		// folder name.
		setStringPreference(AUTO_UPLOAD_TARGET_FOLDER_NAME, folder);
		setStringPreference(AUTO_UPLOAD_TARGET_FOLDER_FULLPATH, fullpath);
	}

	public long getAutoUploadBasicDate() {
		long rval = getLongPreference(AUTO_UPLOAD_BASIC_DATE);
		// A missing date (-1) becomes 0 and is saved, so the getter never returns -1.
		if( rval == -1) {
			rval = 0;
			setAutoUploadBasicDate(rval);
		}
		return rval;
	}

	public void setAutoUploadBasicDate(long date) {
		setLongPreference(AUTO_UPLOAD_BASIC_DATE, date);
	}

	public void setLastAutoUploadImageID(long id) {
		setLongPreference(LAST_AUTO_UPLOAD_IMAGE_ID, id);
	}

	public void setLastAutoUploadVideoID(long id) {
		setLongPreference(LAST_AUTO_UPLOAD_VIDEO_ID, id);
	}

	public long getLastAutoUploadImageID() {
		// Returns -1 until an ID has been saved, since there is no default step here.
		return getLongPreference(LAST_AUTO_UPLOAD_IMAGE_ID);
	}

	public long getLastAutoUploadVideoID() {
		return getLongPreference(LAST_AUTO_UPLOAD_VIDEO_ID);
	}
	
	public boolean useTwitter() {
		return getBooleanPreference(IS_USE_TWITTER);
	}
	
	public boolean useYozm() {
        // Returns true whatever is stored; setUseYozm still writes IS_USE_YOZM.
        return true;
	}
	
	public boolean useFacebook() {
		return getBooleanPreference(IS_USE_FACEBOOK);
	}
	
	public void setUseTwitter(boolean use) {
		setBooleanPreference(IS_USE_TWITTER, use);
	}
	
	public void setUseYozm(boolean use) {
		setBooleanPreference(IS_USE_YOZM, use);
	}

	public void setUseFacebook(boolean use) {
		setBooleanPreference(IS_USE_FACEBOOK, use);
	}
	
	public String getTwitterNickname() {
		return getStringPreference(TWITTER_NICKNAME);
	}
	
	public String getYozmNickname() {
		return getStringPreference(YOZM_NICKNAME);
	}
	
	public String getFacebookNickname() {
		return getStringPreference(FACEBOOK_NICKNAME);
	}
	
	public void setTwitterNickname(String nickname) {
		setStringPreference(TWITTER_NICKNAME, nickname);
	}
	
	public void setYozmNickname(String nickname) {
		setStringPreference(YOZM_NICKNAME, nickname);
	}
	
	public void setFacebookNickname(String nickname) {
		setStringPreference(FACEBOOK_NICKNAME, nickname);
	}
	
	public boolean useSNS(String snsName){
		// Only the exact lowercase names twitter, facebook and yozm are matched, and any other
		// name returns false. A null name throws NullPointerException from equals.
		if(snsName.equals("twitter")){
			return useTwitter();
		}else if(snsName.equals("facebook")){
			return useFacebook();
		}else if(snsName.equals("yozm")){
			return useYozm();
		}else{
			return false;
		}
	}
	
	public void setUseSNS(String snsName, boolean isUse){
		// Separate if checks with no else, so an unknown name changes nothing.
		if(snsName.equals("twitter")){
			setUseTwitter(isUse);
		}
		if(snsName.equals("facebook")){
			setUseFacebook(isUse);
		}
		if(snsName.equals("yozm")){
			setUseYozm(isUse);
		}
	}
	
	public void setSNSNickname(String snsName, String name){
		if(snsName.equals("twitter")){
			setTwitterNickname(name);
		}
		if(snsName.equals("facebook")){
			setFacebookNickname(name);
		}
		if(snsName.equals("yozm")){
			setYozmNickname(name);
		}
	}
	
	public String getSNSNickname(String snsName){
		// Returns "" for an unknown name, but null for a known one whose nickname was never saved.
		String snsNickname = "";
		if(snsName.equals("twitter")){
			snsNickname = getTwitterNickname();
		}else if(snsName.equals("facebook")){
			snsNickname = getFacebookNickname();
		}else if(snsName.equals("yozm")){
			snsNickname = getYozmNickname();
		}
		return snsNickname;
	}
	
	public boolean isShownExportNewFeaturePopup() {
		return getBooleanPreference(SHOW_EXPORT_NEW_FEATURE_POPUP);
	}
	
	public void setShownExportNewFeaturePopup(boolean show) {
		setBooleanPreference(SHOW_EXPORT_NEW_FEATURE_POPUP, show);
	}
	
	public boolean isShownAutoUploadNewFeaturePopup(){
		return getBooleanPreference(SHOW_AUTO_UPLOAD_NEW_FEATURE_POPUP);
	}
	
	public void setShownAutoUploadNewFeaturePopup(boolean show){
		setBooleanPreference(SHOW_AUTO_UPLOAD_NEW_FEATURE_POPUP, show);
	}
	
	public boolean isFirstUseMypeopleExport() {
		// Kept as an int 1/0 rather than a boolean. A missing value (-1) saves 1 and returns true;
		// any stored value other than 1 returns false.
		int rval = (Integer) getIntPreference(IS_FIRST_USE_MYPEOPLE_EXPORT);
		if(rval == -1) {
			rval = 1;
			setFirstUseMypeopleExport(true);
		}
		return (rval!=1)? false : true;
	}
	
	public void setFirstUseMypeopleExport(boolean use) {
		if(use)
			setIntPreference(IS_FIRST_USE_MYPEOPLE_EXPORT, 1);
		else
			setIntPreference(IS_FIRST_USE_MYPEOPLE_EXPORT, 0);
	}
	
	public void setIntentFromExtApp(boolean fromExtApp) {
		setBooleanPreference(INTENT_FROM_EXT_APP, fromExtApp);
	}
	
	public boolean isIntentFromExtApp() {
		return getBooleanPreference(INTENT_FROM_EXT_APP);
	}
	
	public void setIntentDataFromExtApp(String uri) {
		setStringPreference(INTENT_DATA_FROM_EXT_APP, uri);
	}
	
	public String getIntentDataFromExtApp() {
		return getStringPreference(INTENT_DATA_FROM_EXT_APP);
	}
	
	public boolean showNewIconConfigAutoUpload() {
		// Same int 1/0 pattern as isFirstUseMypeopleExport: the new-icon badge shows until it is
		// set to false.
		int rval = (Integer) getIntPreference(NEW_ICON_CONFIG_AUTO_UPLOAD);
		if(rval == -1) {
			rval = 1;
			setShowNewIconConfigAutoUpload(true);
		}
		return (rval!=1)? false : true;
	}
	
	public void setShowNewIconConfigAutoUpload(boolean show) {
		if(show)
			setIntPreference(NEW_ICON_CONFIG_AUTO_UPLOAD, 1);
		else
			setIntPreference(NEW_ICON_CONFIG_AUTO_UPLOAD, 0);
	}
	
	public boolean showNewIconConfigJoinFacebook() {
		// Same int 1/0 pattern: an unset key saves 1 and shows the badge.
		int rval = (Integer) getIntPreference(NEW_ICON_CONFIG_JOIN_FACEBOOK);
		if(rval == -1) {
			rval = 1;
			setShowNewIconConfigJoinFacebook(true);
		}
		return (rval!=1)? false : true;
	}
	
	public void setShowNewIconConfigJoinFacebook(boolean show) {
		if(show)
			setIntPreference(NEW_ICON_CONFIG_JOIN_FACEBOOK, 1);
		else
			setIntPreference(NEW_ICON_CONFIG_JOIN_FACEBOOK, 0);
	}
	
	public boolean showNewIconConfigJoinTwitter() {
		// Same int 1/0 pattern: an unset key saves 1 and shows the badge.
		int rval = (Integer) getIntPreference(NEW_ICON_CONFIG_JOIN_TWITTER);
		if(rval == -1) {
			rval = 1;
			setShowNewIconConfigJoinTwitter(true);
		}
		return (rval!=1)? false : true;
	}
	
	public void setShowNewIconConfigJoinTwitter(boolean show) {
		if(show)
			setIntPreference(NEW_ICON_CONFIG_JOIN_TWITTER, 1);
		else
			setIntPreference(NEW_ICON_CONFIG_JOIN_TWITTER, 0);
	}
	
	public void setNoteRootFolderID(String noteRootFolderID) {
		setStringPreference(NOTE_ROOT_FOLDER_ID, noteRootFolderID);
	}
	
	public String getNoteRootFolderID() {
		return getStringPreference(NOTE_ROOT_FOLDER_ID);
	}
	
	public boolean hasShownAutoUploadPrPopup() {
		// One of the two values that clearAlmostAllPrefs keeps across a reset.
		return getBooleanPreference(HAS_SHOWN_AUTO_UPLOAD_PR_POPUP);
	}
	
	public void setShownAutoUploadPrPopup(boolean shown) {
		setBooleanPreference(HAS_SHOWN_AUTO_UPLOAD_PR_POPUP, shown);
	}
	
	public boolean useAutoUpload() {
		return getBooleanPreference(USE_AUTO_UPLOAD);
	}
	
	public void setUseAutoUpload(boolean use) {
		setBooleanPreference(USE_AUTO_UPLOAD, use);
	}

	public boolean hasShownUpdateAlert() {
	    String lastVersionAlerted = getStringPreference(SHOWN_UPDATE_ALERT_FOR);
	    // The latest version is asked of VersionManager on every call; only the version already
	    // alerted for comes from this store.
	    String remoteLatestVersion = VersionManager.getInstance().getLatestVersion();

	    // Versions are ordered by their numeric parts, as in VersionManager. A null stored version
	    // gives false. A null latest version throws when a stored version exists.
	    return lastVersionAlerted != null &&
	    		VersionManager.compareVersions(lastVersionAlerted, remoteLatestVersion) >= 0;
	}
	
	public void setShownUpdateAlertFor(String version) {
		// Saves the version an update alert was shown for, which hasShownUpdateAlert compares with
		// the latest version.
		setStringPreference(SHOWN_UPDATE_ALERT_FOR, version);
	}

	public void setConfirmBeforeUpload(boolean flag) {
		Debug2.d("setConfirmBeforeUpload : %B", flag);
		setBooleanPreference(CONFIRM_BEFORE_UPLOAD, flag);
	}
	
	public boolean needConfirmBeforeUpload() {
		return getBooleanPreference(CONFIRM_BEFORE_UPLOAD);
	}
	
	public boolean canAutoUploadWithoutConfirm() {
		// Inverse of needConfirmBeforeUpload, so an unset key (false) allows auto-upload without
		// asking.
		return !needConfirmBeforeUpload();
	}

    /* push registration */
    public String getPushLastDaumId() {
        // Push registration values are plain strings; each reads null until its setter has run.
        return getStringPreference(PUSH_LAST_DAUMID);
    }

    public void setPushLastDaumId(String daumId) {
        setStringPreference(PUSH_LAST_DAUMID, daumId);
    }

    public String getPushLastToken() {
        return getStringPreference(PUSH_LAST_TOKEN);
    }

    public void setPushLastToken(String token) {
        setStringPreference(PUSH_LAST_TOKEN, token);
    }

    public String getPushLastAppVer() {
        return getStringPreference(PUSH_LAST_APP_VER);
    }

    public void setPushLastAppVer(String appVer) {
        setStringPreference(PUSH_LAST_APP_VER, appVer);
    }

}
