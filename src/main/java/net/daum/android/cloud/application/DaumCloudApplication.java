/*
 * Holds process-wide state for the app as a single Application instance, reachable statically
 * through getInstance once onCreate has run. onCreate hands the context to several preference and
 * helper singletons, builds the account-info command, binds five services and then starts the
 * external libraries. Each bound service object reaches its field only later, through its
 * ServiceConnection. Account data is fetched by a reusable AsyncTask-based command and pushed to
 * listeners through a DataSetObservable. onStart, onResume and onClose are not Application
 * lifecycle callbacks, so they run only when other code calls them.
 */
package net.daum.android.cloud.application;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Pair;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import net.daum.android.cloud.command.AccountInfoCommand;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.constants.DeviceIDs;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.FolderModel;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.service.DownloadService;
import net.daum.android.cloud.service.ImageFileCacheService;
import net.daum.android.cloud.service.MusicPlayService;
import net.daum.android.cloud.service.UserUploadService;
import net.daum.android.cloud.util.AutoUploadMediaWatcher;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.util.cache.CacheManager;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.util.cache.LargeImageCache;
import net.daum.android.cloud.widget.PushNotification;
import net.daum.android.cloud.widget.UploadBrowser;
import net.daum.mf.MobileLibrary;
import net.daum.mf.ex.MobileLibraryEx;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.report.MobileReportLibrary;
import net.daum.mf.report.ReportParams;
import net.daum.mf.tiara.TiaraManager;

public class DaumCloudApplication extends Application
{
	/**
	 * Values kept in bottomBalloonType next to bottomBalloonMessage; ELSE is the type restored
	 * when upload data is cleaned at logout.
	 */
	public static final int BALLOON_TYPE_STARTED = 0;
	public static final int BALLOON_TYPE_STOPPED = 1;
	public static final int BALLOON_TYPE_PREPARED = 2;
	public static final int BALLOON_TYPE_ELSE = 3;

	private static final String SERVICE_NAME = "DaumCloud";
	/**
	 * Created in init, so registering or unregistering observers works only after onCreate;
	 * notified after each non-null account result.
	 */
	private DataSetObservable mAccountInfoObserver;

	private AccountInfo mAccountInfo;
	/**
	 * Set only by callers through setLoginState and reset at logout; it is separate from the
	 * LoginExManager status that updateAccountInfo checks.
	 */
	private boolean mIsLogin;

	/**
	 * Folder IDs whose listings are due for reload; a set, so adding the same ID twice still needs
	 * only one query to consume it.
	 */
	private HashSet<String> mNeedRefreshFolderIDs;
	private boolean mNeedRefreshImageList;
	/**
	 * Hand-off of list arguments between screens, keyed by string; onStart empties it, so entries
	 * do not outlive a session start.
	 */
	private HashMap<String, ArrayList> mParamMap = new HashMap<String, ArrayList>();
	/**
	 * One command instance, created in initTask and reused by every updateAccountInfo call.
	 */
	private AccountInfoCommand mTask;

	/**
	 * Stays null until getDeviceID first runs, then caches that value.
	 */
	private Integer mDeviceID = null;
	private DownloadService mDownloadService;
	private ImageFileCacheService mImageFileCacheService;
	private MusicPlayService mMusicPlayService;
	private AutoUploadService mAutoUploadService;
	private UserUploadService mUserUploadService;

	private FolderModel defaultUserUploadFolder;
	private UploadBrowser uploadBrowser;

	private String bottomBalloonMessage;
	private int bottomBalloonType;

	private boolean needToGotoAutoUploadStatus = false;

	/**
	 * Binding is asynchronous, so the field stays null until the system delivers the binder here;
	 * a disconnect leaves the field unchanged. The four connections below follow the same pattern.
	 */
	private ServiceConnection mDownloadServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			DownloadService.DownloadServiceBinder servieceBinder = (DownloadService.DownloadServiceBinder) service;
			mDownloadService = servieceBinder.getService();
		}
	};
	private ServiceConnection mImageFileCacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			ImageFileCacheService.ImageFileCacheServiceBinder servieceBinder = (ImageFileCacheService.ImageFileCacheServiceBinder) service;
			mImageFileCacheService = servieceBinder.getService();
		}
	};
	private ServiceConnection mMusicPlayServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName className)
		{
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			MusicPlayService.MusicPlayServiceBinder servieceBinder = (MusicPlayService.MusicPlayServiceBinder) service;
			mMusicPlayService = servieceBinder.getService();
		}
	};

	private ServiceConnection mAutoUploadServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			AutoUploadService.AutoUploadServiceBinder serviceBinder = (AutoUploadService.AutoUploadServiceBinder) service;
			mAutoUploadService = serviceBinder.getService();
		}
	};

	private ServiceConnection mUserUploadServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			UserUploadService.UserUploadServiceBinder serviceBinder = (UserUploadService.UserUploadServiceBinder) service;
			mUserUploadService = serviceBinder.getService();
		}
	};

	public void onCreate()
	{
		super.onCreate();
		// Assigned before anything else so that code reached from the rest of onCreate can already
		// use getInstance.
		singletonInstance = this;
		Debug2.d("START Application");
		// Preferences must have a context before initTask and init run, because later steps read
		// CloudPreference.
		updateContext();
		initTask();
		init();

		// 모바일 라이브러리 초기화
		MobileLibrary.getInstance().initializeLibrary();

		// 티아라솔루션 초기화
		TiaraManager.getInstance().initializeTiara(getApplicationContext(), "daumcloud", true);

		// 크래쉬 리포트 라이브러리 초기화
		initCrashReportLibrary();

		// LoginEx 라이브러리 초기화
		initLoginEx();
	}

	/**
	 * Re-run from onStart and onResume, always passing this Application rather than an Activity.
	 */
	private void updateContext()
	{
		CloudPreference.getInstance().setContext(this);
		AutoUploadMediaWatcher.getInstance().setContext(this);
		VersionManager.getInstance().setContext(this);
	}

	public void initLoginEx()
	{
		try
		{
			// MobileLibraryEx is initialised before LoginExManager; any exception from either is
			// printed and swallowed, so startup continues without the login library.
			MobileLibraryEx.getInstance().initializeLibrary(getApplicationContext());

			LoginExManager.getInstance().initialize(getApplicationContext(), SERVICE_NAME);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initCrashReportLibrary()
	{
		// Initialises with default parameters and debug output off, then sends any crash reports
		// queued from earlier runs; sending needs the library to be initialised first.
		ReportParams reportParams = new ReportParams();

		MobileReportLibrary.getInstance().initializeLibrary(this, "ma_daumcloud", reportParams);
		MobileReportLibrary.getInstance().setDebugEnabled(false);
		MobileReportLibrary.getInstance().sendPendingCrashReport();
	}

	public void onTerminate()
	{
		// Shuts down the libraries in roughly the reverse order of onCreate, then stops services
		// and clears both image caches and the stored cookies.
		Debug2.d("onTerminate");
		TiaraManager.getInstance().uninitializeTiara(this);
		MobileLibrary.getInstance().finalizeLibrary();
		MobileReportLibrary.getInstance().finalizeLibrary();
		MobileLibraryEx.getInstance().finalizeLibrary();
		forceStopAllService();
		ImageCache.getInstance().clear();
		LargeImageCache.getInstance().clear();
		DaoManager.getInstance().clearCookie();
		super.onTerminate();
	}

	public void onLowMemory()
	{
		// Frees memory by emptying both in-memory image caches; they are refilled on later use.
		ImageCache.getInstance().clear();
		LargeImageCache.getInstance().clear();
		super.onLowMemory();
	}

	private void init()
	{
		// Both containers are built before any service is bound.
		mAccountInfoObserver = new DataSetObservable();
		mNeedRefreshFolderIDs = new HashSet<String>();
		bindService();
	}

	private void bindService()
	{
		// Each call uses BIND_AUTO_CREATE, so a service that is not running is created. The
		// getters below call this method again when their field is still null, which repeats all
		// five binds with the same connections.
		bindService(new Intent(this, DownloadService.class), mDownloadServiceConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, ImageFileCacheService.class), mImageFileCacheServiceConnection,
				BIND_AUTO_CREATE);
		bindService(new Intent(this, MusicPlayService.class), mMusicPlayServiceConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AutoUploadService.class), mAutoUploadServiceConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, UserUploadService.class), mUserUploadServiceConnection, BIND_AUTO_CREATE);
	}

	private void unbindService()
	{
		unbindService(mDownloadServiceConnection);
		unbindService(mImageFileCacheServiceConnection);
		unbindService(mMusicPlayServiceConnection);
		unbindService(mAutoUploadServiceConnection);
		unbindService(mUserUploadServiceConnection);
	}

	public void onStart()
	{
		updateContext();
		// Without auto-login, settings kept from the previous session are wiped before this
		// session's flags are set.
		if (!CloudPreference.getInstance().isAutoLogin())
		{
			CloudPreference.getInstance().clearAlmostAllPrefs();
		}

		// Per-session values are reset on each start: the external-app intent state, the
		// image-list refresh flag and the hand-off map.
		CloudPreference.getInstance().setFirst3GNetworkUse(true);
		CloudPreference.getInstance().setIntentFromExtApp(false);
		CloudPreference.getInstance().setIntentDataFromExtApp(null);
		VersionManager.getInstance().init();
		mNeedRefreshImageList = false;
		mParamMap.clear();

	}

	public void onResume()
	{
		updateContext();
	}

	public void onClose()
	{
		// Same preference wipe as onStart, followed by clearing pending folder refreshes and both
		// caches.
		if (!CloudPreference.getInstance().isAutoLogin())
		{
			CloudPreference.getInstance().clearAlmostAllPrefs();
		}
		mNeedRefreshFolderIDs.clear();

		// 캐시 클리어
		ImageCache.getInstance().clear();
		LargeImageCache.getInstance().clear();

		// Service 강제 중지
		forceStopAllService();

		// 데이터베이스 캐시 sync 맞추어줌
		CacheManager.getInstance().sync();
	}

	/**
	 * 로그인 계정 정보 가져오는 Task 로그인이후 계정정보 업데이트
	 */
	private void initTask()
	{
		mTask = new AccountInfoCommand(this);
		mTask.setCallback(new BaseCommand.CommandCallback<AccountInfo>()
		{
			@Override
			public void onSuccess(AccountInfo result)
			{
				// A null result leaves the current account (possibly the empty placeholder) in
				// place and notifies no one; otherwise observers hear of the change before the
				// root ID is saved to preferences.
				if (result != null)
				{
					mAccountInfo = result;
					mAccountInfoObserver.notifyChanged();
					CloudPreference.getInstance().setRootID(mAccountInfo.getRootId());
				}
			}

			@Override
			public boolean onFailed(Exception e)
			{
				// Returns false for every failure; mAccountInfo keeps whatever value it already
				// had.
				return false;
			}
		});
	}

	/**
	 * 계정정보를 가져오는 메소드
	 */
	public AccountInfo getAccountInfo()
	{
		return getAccountInfo(null);
	}

	public AccountInfo getAccountInfo(Activity activity)
	{
		// The first call installs an empty AccountInfo and starts a fetch, then returns that
		// placeholder at once. From then on hasAccountInfo is true even before real data arrives
		// through the observer.
		if (mAccountInfo == null)
		{
			mAccountInfo = new AccountInfo();
			updateAccountInfo(activity);
		}
		return mAccountInfo;
	}

	public void setAccountInfo(AccountInfo accountInfo)
	{
		mAccountInfo = accountInfo;
	}

	public boolean hasAccountInfo()
	{
		return mAccountInfo != null;
	}

	/**
	 * 계정정보 업데이트 하는 메소드
	 */
	public void updateAccountInfo(Activity activity)
	{
		// Does nothing unless LoginExManager reports a logged-in user.
		if (LoginExManager.getInstance().getLoginStatus().isLoggedIn())
		{
			// Starts the command unless it is currently running and not cancelled; it runs with
			// the given Activity as its context, or with the application when none is given.
			if (mTask.getStatus() != AsyncTask.Status.RUNNING || mTask.isCancelled())
			{
				if (activity == null)
				{
					mTask.setContext(this);
				} else
				{
					mTask.setContext(activity);
				}
				mTask.execute();
			}
		}
	}

	public int getDisplayWidth()
	{
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Width and height come from the default display, in pixels.
		return wm.getDefaultDisplay().getWidth();
	}

	public int getDisplayHeight()
	{
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public void registerAccountInfoObserver(DataSetObserver observer)
	{
		// DataSetObservable throws if the same observer is registered twice or if it is null.
		mAccountInfoObserver.registerObserver(observer);
	}

	public void unregisterObserver(DataSetObserver observer)
	{
		mAccountInfoObserver.unregisterObserver(observer);
	}

	public void setNeedImageListRefresh(boolean need)
	{
		mNeedRefreshImageList = need;
	}

	public boolean needImageListRefresh()
	{
		return mNeedRefreshImageList;
	}

	public void addFutureRefreshFolderID(String uploadFolderId)
	{
		mNeedRefreshFolderIDs.add(uploadFolderId);
	}
	
	public void removeFutureRefreshFolderIDs(String folderid){
		mNeedRefreshFolderIDs.remove(folderid);
	}

	public boolean needRefreshFolderIDs(String folderid)
	{
		// Reads and consumes in one step: after addFutureRefreshFolderID("A"), the first
		// needRefreshFolderIDs("A") returns true and a second one returns false.
		boolean rval = mNeedRefreshFolderIDs.contains(folderid);
		mNeedRefreshFolderIDs.remove(folderid);
		return rval;
	}

	public void setLoginState(boolean isLogin)
	{
		mIsLogin = isLogin;
	}

	public boolean isLoginState()
	{
		return mIsLogin;
	}

	public DownloadService getDownloadService()
	{
		// Binding is asynchronous, so a call that finds the field null starts a rebind but still
		// returns null; a later call gets the service once onServiceConnected has run. The other
		// four getters behave the same way.
		if (mDownloadService == null)
		{
			bindService();
		}
		return mDownloadService;
	}

	public ImageFileCacheService getFileCacheService()
	{
		if (mImageFileCacheService == null)
		{
			bindService();
		}
		return mImageFileCacheService;
	}

	public MusicPlayService getMusicPlayService()
	{
		if (mMusicPlayService == null)
		{
			bindService();
		}
		return mMusicPlayService;
	}

	public AutoUploadService getAutoUploadService()
	{
		if (mAutoUploadService == null)
		{
			bindService();
		}
		return mAutoUploadService;
	}

	public UserUploadService getUserUploadService()
	{
		if (mUserUploadService == null)
		{
			bindService();
		}
		return mUserUploadService;
	}

	public void forceStopAllService()
	{
		// Stops only the download and image file cache services, and needs both connections to
		// have been delivered first.
		mDownloadService.forceStop();
		mImageFileCacheService.forceStop();
	}

	public void putPassArgument(String key, ArrayList argument)
	{
		// Replaces any list already stored under the key.
		mParamMap.put(key, argument);
	}

	public ArrayList popPassArgument(String key)
	{
		// Returns the list and drops it, or returns null when the key is absent.
		return mParamMap.remove(key);
	}

	public boolean hasPassArgument(String key)
	{
		// False both for a missing key and for a stored empty list.
		return mParamMap.containsKey(key) && mParamMap.get(key).size() > 0;
	}

	public int getDeviceID()
	{
		if (mDeviceID == null)
		{
			// Computed once per process; later calls return the cached value.
			mDeviceID = DeviceIDs.getDeviceID();
		}
		return mDeviceID;
	}

	/**
	 * Null until onCreate assigns it.
	 */
	private static DaumCloudApplication singletonInstance;

	public static DaumCloudApplication getInstance()
	{
		return singletonInstance;
	};

	public void setDefaultUserUploadFolder(FolderModel metaInfo)
	{
		// A null folder, or one whose ID StringUtils.isNullStr rejects, is replaced by a root
		// folder built from the saved root ID and a fixed display name.
		if (metaInfo == null || StringUtils.isNullStr(metaInfo.getId()))
		{
			metaInfo = new FolderModel();
			metaInfo.setId(CloudPreference.getInstance().getRootID());
			metaInfo.setName("클라우드 홈");
		}

		this.defaultUserUploadFolder = metaInfo;

	}

	public FolderModel getDefaultUserUploadFolder()
	{
		// Built lazily from the root ID saved at that moment; if this runs before an account
		// result stores the root ID, the older value stays until a setter call or logout clears
		// it.
		if (defaultUserUploadFolder == null)
		{
			FolderModel metaInfo = new FolderModel();
			metaInfo.setId(CloudPreference.getInstance().getRootID());
			metaInfo.setName("클라우드 홈");

			this.defaultUserUploadFolder = metaInfo;
		}
		return defaultUserUploadFolder;
	}

	public UploadBrowser getUploadBrowser(Context context)
	{
		if (uploadBrowser == null)
		{
			// Created with the first context passed in; later contexts are ignored until logout
			// clears the field.
			uploadBrowser = new UploadBrowser(context);
		}

		return uploadBrowser;
	}

	public void setBottomBalloonMessage(String message, int type)
	{
		this.bottomBalloonMessage = message;
		this.bottomBalloonType = type;
	}

	public void setBottomBalloonMessage(int resourceId, int type)
	{
		// The resource string is resolved now, so changes in locale made later do not affect the
		// stored message.
		this.bottomBalloonMessage = getResources().getString(resourceId);
		this.bottomBalloonType = type;
	}

	public String getBottomBalloonMessage()
	{
		return bottomBalloonMessage;
	}

	public int getBottomBalloonType()
	{
		return bottomBalloonType;
	}

	public void setNeedToGotoAutoUploadStatus(boolean flag)
	{
		needToGotoAutoUploadStatus = flag;
	}

	public boolean needToGotoAutoUploadStatus()
	{
		return needToGotoAutoUploadStatus;
	}

	/**
	 * AutoUpload와 UserUpload에 대한 설정 등을 Clean up한다;
	 */
	public void cleanUploadDataWhenLoggingOut()
	{
		// Upload targets and balloon state go back to their defaults, and the login flag is
		// cleared.
		defaultUserUploadFolder = null;
		uploadBrowser = null;

		needToGotoAutoUploadStatus = false;

		// 말풍선 정보 날려버린다.
		bottomBalloonMessage = null;
		bottomBalloonType = BALLOON_TYPE_ELSE;

		// 로그아웃시, 로그인 여부를 나타내는 flag도 날려버린다;
		mIsLogin = false;

		// UBS 초기화 중.
		AutoUploadService autoUploadService = getAutoUploadService();
		if (autoUploadService != null)
		{
			autoUploadService.stopUpload();
			autoUploadService.cleanUpAllData();
			autoUploadService.resetTargetFolderHelper();
		}
		
		// 사용자 업로드 초기화 중.
		UserUploadService userUploadService = getUserUploadService();
		// Only the user upload service is stopped and its data cleared here; no folder helper
		// reset happens as it does for auto upload.
		if (userUploadService != null)
		{
			userUploadService.stopUpload();
			userUploadService.cleanUpAllData();
		}
	}

	private boolean isAppRunning;

	/**
	 * Flag set by callers; nothing in this class reads it itself.
	 */
	public void setAppRunning(boolean isAppRunning)
	{
		this.isAppRunning = isAppRunning;
	}

	public boolean isAppRunning()
	{
		return this.isAppRunning;
	}

	public void stopAutoUploadService()
	{
		// The getter runs twice, and each call may start a rebind while the service is still
		// unconnected.
		if (getAutoUploadService() != null)
		{
			getAutoUploadService().stopUpload();
		}
	}

	public void stopUserUploadService()
	{
		if (getUserUploadService() != null)
		{
			getUserUploadService().stopUpload();
		}
	}

	/**
	 * 현재 진행 중인 업로드 파일정보와 업로드 파일이 저장된 폴더 정보를 담고 있다.
	 */
	private Pair<MediaModel, FolderModel> pendingUploadInfoToPreview;

	public void setPendingUploadInfoToPreview(MediaModel fileInfo, FolderModel folderInfo)
	{
		// Stores the file and folder together as one pair that getPendingUploadInfoToPreview
		// returns as-is.
		pendingUploadInfoToPreview = new Pair<MediaModel, FolderModel>(fileInfo, folderInfo);
	}

	public void setPendingUploadInfoToPreview(String filePath, FolderModel folderInfo)
	{
		// The file model is built from the path and also has its path set explicitly.
		MediaModel fileInfo = new MediaModel(filePath);
		fileInfo.setPath(filePath);

		pendingUploadInfoToPreview = new Pair<MediaModel, FolderModel>(fileInfo, folderInfo);
	}

	public Pair<MediaModel, FolderModel> getPendingUploadInfoToPreview()
	{
		return pendingUploadInfoToPreview;
	}

	public void clearPendingUploadInfoToPreview()
	{
		// Debug2.dump runs before the pair is dropped.
		Debug2.dump();
		pendingUploadInfoToPreview = null;
	}

	private PushNotification pushNotification;

	/**
	 * Plain holder; the class stores the notification widget but does not use it.
	 */
	public void setPushNotification(PushNotification pushNotification)
	{
		this.pushNotification = pushNotification;
	}

	public PushNotification getPushNotification()
	{
		return pushNotification;
	}

	private boolean isLinkActivityRunning = false;

	/**
	 * Flag set by callers so that other code can check whether the link screen is open.
	 */
	public void setLinkActivityRunning(boolean isRunning)
	{
		this.isLinkActivityRunning = isRunning;
	}
	public boolean isLinkActivityRunning()
	{
		return this.isLinkActivityRunning;
	}
}
