/*
 * Builds the app's four-tab main screen (cloud list, photos, file box, settings) and ties its life
 * cycle to the auto-upload service held by the application object. onCreate builds the tabs,
 * registers three broadcast receivers, marks the app as running, schedules upload-status balloons
 * and requests a push token when needed. onDestroy unregisters the receivers and clears the
 * running flag. The isShown flag, set in onResume and cleared in onPause, decides whether a
 * balloon broadcast is shown at once; otherwise onResume shows whatever message the application
 * holds. Connectivity and media events stop or retry auto-upload, and the selected tab survives
 * through the instance state bundle.
 */
package net.daum.android.cloud.activity;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import java.util.ArrayList;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.base.BaseTabActivity;
import net.daum.android.cloud.activity.setting.SettingActivity;
import net.daum.android.cloud.activity.setting.SettingAutoUploadActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.event.CloudListEvent;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.model.content.MediaModel;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.service.AutoUploadService;
import net.daum.android.cloud.service.BaseUploadService;
import net.daum.android.cloud.util.BRMessage;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FeatureList;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.UploadConnectionBroadcastReceiver;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.android.cloud.widget.popup.NewFeaturePopupAutoUpload;
import net.daum.android.cloud.widget.popup.NewFeaturePopupNewAutoUpload;

public class DaumCloudMainTabActivity extends BaseTabActivity {

	/**
	 * Boolean intent extra read in onNewIntent; when true the login screen is started and the
	 * other two flags are not checked.
	 */
	public static final String PARAM_INTENT_TO_LOGIN = "P_LOGOUT";
	/**
	 * Boolean extra; when true and no login redirect was requested, onNewIntent posts a
	 * list-refresh event.
	 */
	public static final String PARAM_REFRESH = "P_REFRESH";
	/**
	 * Boolean extra; when true onNewIntent calls the application's onClose and finishes this
	 * activity.
	 */
	public static final String PARAM_APPLICATION_CLOSE = "P_CLOSE";

	/**
	 * Bundle key under which onSaveInstanceState stores the current tab index for
	 * onRestoreInstanceState to read back.
	 */
	private static final String KEY_TAB_SELECTION = "tab_selection";

	/**
	 * Static field, so it holds the file box tab's badge icon from whichever instance last ran
	 * initLayout; the newicon broadcast toggles it.
	 */
	private static ImageView mNewIconFileBox;

	/**
	 * Badge icon on the settings tab, shown in onResume when any of three preference flags is set,
	 * or toggled by the newicon broadcast with target settingtab.
	 */
	private ImageView mNewIconConfig;
	/**
	 * Indicator view of the first (cloud) tab; both the upload balloon and the feature popup are
	 * anchored to it.
	 */
	private View mView;

	/**
	 * Current upload-status balloon, or null when none is shown; showBalloonPopup calls
	 * hideBalloonPopup before creating a new one, so only one is kept here.
	 */
	private NewFeaturePopupNewAutoUpload balloonPopupForUploadStatus;

	/**
	 * Static tab bar captured in initLayout so showTab and hideTab can be called without an
	 * instance.
	 */
	private static TabWidget mTabview;

	private boolean isShown = false; // true while the activity is resumed

	/**
	 * One Toast reused by the toast broadcast; each message replaces the previous text on this
	 * same object.
	 */
	private Toast mToast;

	// /////////////////////////
	// Activity implementation
	// /////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug2.d("onCreate");

		isMainActivity = true;

		initLayout();
		initBroadcastReceiver();

		// Cleared again in onDestroy.
		DaumCloudApplication.getInstance().setAppRunning(true);

		// Created with empty text; the toast broadcast sets the message before each show.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		// ALWAYS_FINISH_ACTIVITIES is 1 when the system destroys each activity as soon as the user
		// leaves it; in that case a dialog with the dialog_finish_activity text is shown.
		if (Settings.System.getInt(getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
			new SimpleDialogBuilder(this, R.string.dialog_finish_activity).show();
		}

		// Both balloon checks read the service's current task and pending list; the first one
		// posts its message two seconds later.
		showBalloonIfAlreayDoingAutoUpload();
		showBalloonIfCannotAutoUploadDueTo3G();

		// Only opens the service's gate; the actual start is attempted in onResume through
		// tryStartAutoUpload.
		allowAutoUploadStart();
		
		requestPushTokenIfNeed();
	}

	
	/**
	 * Requests a new push token when the signed-in user id differs from the one stored with the
	 * last token, no token is stored, or the app version differs from the stored one. With no
	 * account or no user id it returns at once. Example: same user, same version and a stored
	 * token only log that token.
	 */
	private void requestPushTokenIfNeed() {
		String lastDaumId = CloudPreference.getInstance().getPushLastDaumId();
		AccountInfo accountInfo = DaumCloudApplication.getInstance().getAccountInfo(this);
		
		if ( accountInfo == null || accountInfo.getUserId() == null ) return;
		
		// equals is called on the current id, so a null stored id counts as changed, e.g. on the
		// first run.
		boolean isDaumIdChanged = !accountInfo.getUserId().equals(lastDaumId) ? true : false;
		boolean isTokenWasNotRegistered = CloudPreference.getInstance().getPushLastToken() == null ? true : false;
		boolean isAppVerChanged = !VersionManager.getInstance().getCurrentVersion().equals(CloudPreference.getInstance().getPushLastAppVer()) ? true : false;
		
		
		if ( isDaumIdChanged || isTokenWasNotRegistered || isAppVerChanged ) {
			requestPushToken();
		} else {
			String currentToken = CloudPreference.getInstance().getPushLastToken();
			Debug2.d("Current Token : %s", currentToken);
		}
	}
	
	
	
	/**
	 * Sends the C2DM registration request as a service intent; the PendingIntent identifies this
	 * app, and the token is not returned by this call.
	 */
	private void requestPushToken() {
		// Request C2DM Token
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", "YOUR_C2DM_SENDER_ID");
		startService(registrationIntent);
		
	}
	


	/**
	 * Marks the service as allowed to start uploads; with no service nothing happens.
	 */
	private void allowAutoUploadStart() {
		AutoUploadService uploadService = DaumCloudApplication.getInstance().getAutoUploadService();
		if (uploadService != null) {
			uploadService.setAllowedToTryStartUpload(true);
		}

	}

	/**
	 * Shows the 3G warning balloon when auto-upload is on, files are waiting, the user disallowed
	 * 3G and no non-3G network is usable. Example: 5 queued files, 3G off in settings,
	 * canUseNetworkExcept3G false gives size > 0 true and !false && !false true, so the balloon is
	 * sent.
	 */
	private void showBalloonIfCannotAutoUploadDueTo3G() {
		boolean isNotUsingAutoUpload = !CloudPreference.getInstance().useAutoUpload();

		if (isNotUsingAutoUpload) {
			return;
		}

		AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
		if (autoUploadService == null) {
			return;
		}

		// The result comes through the callback; the empty case needs no message.
		autoUploadService.prepareListToUpload(new BaseUploadService.PrepareListCallback() {

			@Override
			public void actionWhenListisEmpty() { }

			@Override
			public void actionWhenListExists(ArrayList<MediaModel> queryList) {

				boolean user3GNetwork = CloudPreference.getInstance().use3GNetwork();
				boolean isNetworkConnectedIsNot3G = NetworkStatus.canUseNetworkExcept3G();

				// Size is checked again, so an empty list never produces the balloon.
				boolean needToshowBottomBalloonMessage1 = queryList.size() > 0;
				boolean needToshowBottomBalloonMessage2 = !user3GNetwork && !isNetworkConnectedIsNot3G;
				boolean needToshowBottomBalloonMessage = needToshowBottomBalloonMessage1 && needToshowBottomBalloonMessage2;

				if (needToshowBottomBalloonMessage) {
					BRMessage.sendBottomBallonMessage(DaumCloudMainTabActivity.this, R.string.upload_fail_3g_noti, Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * When the service already has a running task with files queued, shows a count balloon two
	 * seconds later. The count is captured now, so 4 files formats upload_balloon_noti with 4 even
	 * if the list changes before the runnable runs.
	 */
	private void showBalloonIfAlreayDoingAutoUpload() {
		AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();

		Debug2.d("autoUploadService != null : %B", (autoUploadService != null));

		if (autoUploadService != null) {
			Debug2.d("autoUploadService.isTaskExecuting() : %B, autoUploadService.getListSize() : %d", autoUploadService.isTaskExecuting(),
					autoUploadService.getFileListSize());

		}

		if (autoUploadService != null && autoUploadService.isTaskExecuting() && autoUploadService.getFileListSize() > 0) {
			final int numToUpload = autoUploadService.getFileListSize();
			// The Handler is created on the main thread in onCreate, so the runnable runs on the
			// UI thread after 2000 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Debug2.d("notionstart] showBalloonIfAlreayDoingAutoUpload");
					String template = getResources().getString(R.string.upload_balloon_noti);
					BRMessage.sendBottomBallonMessage(DaumCloudMainTabActivity.this, String.format(template, numToUpload), Toast.LENGTH_SHORT);
				}
			}, 2000);
		}
	}

	/**
	 * Asks the service to start; any failure code other than -1 is only logged and nothing is
	 * retried here.
	 */
	private void tryStartAutoUpload() {
		AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();

		if (autoUploadService != null) {
			autoUploadService.tryStartUpload();
			int failedCode = autoUploadService.getUploadFailedCode();

			if (failedCode != -1) {
				Debug2.d("fail code : " + failedCode);
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debug2.d("onNewIntent");

		// setIntent makes later getIntent calls return this intent instead of the one that first
		// launched the activity.
		setIntent(intent);

		boolean redirectToLoginPage = intent.getBooleanExtra(PARAM_INTENT_TO_LOGIN, false);

		if (redirectToLoginPage) {
			Debug2.d("Redirect to logout");
			// The first Runnable switches to tab 0 and posts a refresh. The second opens login
			// once more, passing only that same tab-0-and-refresh handler.
			CloudLoginUtil.startLoginActivity(this, new Runnable() {

				@Override
				public void run() {
					getTabHost().setCurrentTab(0);
					CloudListEvent.requestToRefresh().post();
				}
			}, new Runnable() {

				@Override
				public void run() {
					CloudLoginUtil.startLoginActivity(DaumCloudMainTabActivity.this, new Runnable() {

						@Override
						public void run() {
							getTabHost().setCurrentTab(0);
							CloudListEvent.requestToRefresh().post();
						}
					});
				}
			});
		} else {
			boolean refresh = intent.getBooleanExtra(PARAM_REFRESH, false);
			if (refresh) {
				CloudListEvent.requestToRefresh().post();
			}

			// Checked independently of refresh, so one intent can both post a refresh and close
			// the app.
			boolean close = intent.getBooleanExtra(PARAM_APPLICATION_CLOSE, false);
			if (close) {
				((DaumCloudApplication) getApplicationContext()).onClose();
				Debug2.d("CLOSE");
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled login finishes the main screen; canceling the real-name or ID-chain
		// confirmation reopens login; any other result goes to the base class.
		if (CloudLoginUtil.isLoginCanceled(requestCode, resultCode)) {
			finish();
		} else if (requestCode == CloudLoginUtil.REQUEST_REALNAME_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
			CloudLoginUtil.openLoginIntent(this);
		} else if (requestCode == CloudLoginUtil.REQUEST_IDCHAIN_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
			CloudLoginUtil.openLoginIntent(this);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		Debug2.d("onRestoreInstanceState");

		// Any failure reading or applying the saved index is ignored, and the super call still
		// runs.
		try {
			int selection = savedInstanceState.getInt(KEY_TAB_SELECTION);
			getTabHost().setCurrentTab(selection);
		} catch (Exception e) {
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		Debug2.d("onSaveInstanceState");
		// Stored before super so the index is in the bundle the system keeps.
		savedInstanceState.putInt(KEY_TAB_SELECTION, getTabHost().getCurrentTab());

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Adds four tabs in fixed order: 0 cloud list, 1 photos, 2 file box, 3 settings.
	 * setCurrentTab(0) in onNewIntent and the saved index rely on this order. Only the last tab
	 * uses the background without the right bar.
	 */
	private void initLayout() {
		setContentView(R.layout.cloud_tab);

		mTabview = getTabWidget();

		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(0);

		// Cloud tab setting
		mView = createTabView(tabHost.getContext(), R.drawable.main_tab_bg_with_rightbar, R.drawable.main_tab_cloud);
		tabHost.addTab(tabHost.newTabSpec("CloudList").setIndicator(mView)
				.setContent(new Intent(this, CloudListActivity.class)));

		// Photo tab setting
		View view = createTabView(tabHost.getContext(), R.drawable.main_tab_bg_with_rightbar, R.drawable.main_tab_album);
		tabHost.addTab(tabHost.newTabSpec("PhotoList").setIndicator(view)
				.setContent(new Intent(this, PhotoListGroupActivity.class)));

		// File Box tab setting
		view = createTabView(tabHost.getContext(), R.drawable.main_tab_bg_with_rightbar, R.drawable.main_tab_filebox);
		// The badge view is taken from the indicator before the tab is added, for the newicon
		// broadcast to toggle later.
		mNewIconFileBox = (ImageView) view.findViewById(R.id.tab_new_icon);
		tabHost.addTab(tabHost.newTabSpec("FileBoxList").setIndicator(view)
				.setContent(new Intent(this, FileBoxListActivity.class)));

		// Setting tab setting
		view = createTabView(tabHost.getContext(), R.drawable.main_tab_bg, R.drawable.main_tab_setting);
		mNewIconConfig = (ImageView) view.findViewById(R.id.tab_new_icon);
		tabHost.addTab(tabHost.newTabSpec("Settings").setIndicator(view)
				.setContent(new Intent(this, SettingActivity.class)));
	}

	/**
	 * Three separate filters are needed: the media filter has the file data scheme, and a filter
	 * with a data scheme does not match the custom actions, which carry no data.
	 */
	private void initBroadcastReceiver() {
		IntentFilter filter = null;

		filter = new IntentFilter();
		filter.addAction("net.daum.android.cloud.br.action.toast");
		filter.addAction("net.daum.android.cloud.br.action.newicon.filebox");
		filter.addAction("net.daum.android.cloud.br.action.balloon");
		filter.addAction("net.daum.android.cloud.br.action.remove_balloon");
		registerReceiver(mBroadcastReceiver, filter);

		filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_MOUNTED");
		filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
		filter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		filter.addDataScheme("file");
		registerReceiver(mMediaMountReceiver, filter);

		filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mUploadConnectionBroadcastReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		isShown = true;
		Debug2.d("onResume");

		// The settings badge is recomputed on each resume while the feature is on, so clearing all
		// three preferences hides it.
		if (FeatureList.NEW_ICON_CONFIG_TAB.isAvailable()) {
			boolean visible = CloudPreference.getInstance().showNewIconConfigAutoUpload()
					|| CloudPreference.getInstance().showNewIconConfigJoinFacebook()
					|| CloudPreference.getInstance().showNewIconConfigJoinTwitter();
			mNewIconConfig.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		// Any old balloon is removed before the queued message is read.
		hideBalloonPopup();
		String bottomBalloonMessage = DaumCloudApplication.getInstance().getBottomBalloonMessage();
		int bottomBalloonType = DaumCloudApplication.getInstance().getBottomBalloonType();
				
		if (bottomBalloonMessage != null) {

			Debug2.d("BALLOON] - onResume => has message : " + bottomBalloonMessage);
			// The stored message is cleared before showing, so it appears once.
			DaumCloudApplication.getInstance().setBottomBalloonMessage(null, 3);

			AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
			// Type 0 messages are shown only while the service has a running task; any other type
			// is shown without that check.
			if (bottomBalloonType == 0) {
				if (autoUploadService == null || autoUploadService.isTaskExecuting() == false) {
					Debug2.d("BALLOON] didn't show the balloon.. because the task is not executing at service");
				} else {
					showBalloonPopup(bottomBalloonMessage);
				}
			} else {
				showBalloonPopup(bottomBalloonMessage);
			}
		}

		// An upload start is tried on each resume, after the balloon handling.
		tryStartAutoUpload();

		showBottomBalloonMessageIfAlreadyAutoUpload();

	}

	/**
	 * Delegates to the service only when it exists and has a running task.
	 */
	private void showBottomBalloonMessageIfAlreadyAutoUpload() {

		AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();

		if (autoUploadService == null || autoUploadService.isTaskExecuting() == false) {
			return;
		}
		autoUploadService.showBalloonMessageIfAutoUpload();
	}

	@Override
	public void onPause() {
		super.onPause();
		// While false, the balloon broadcast only logs and shows nothing.
		isShown = false;
		Debug2.d("onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Debug2.d("onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Debug2.d("onDestroy");
		// Receivers registered in onCreate stay active while paused or stopped and are removed
		// only here.
		unregisterReceiver(mBroadcastReceiver);
		unregisterReceiver(mMediaMountReceiver);
		unregisterReceiver(mUploadConnectionBroadcastReceiver);
		DaumCloudApplication.getInstance().setAppRunning(false);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Debug2.d("onWindowFocusChanged");

		// Shows the auto-upload feature popup once: on the first focus gain with the feature on
		// and the preference unset. The preference is set right after showing, so later focus
		// changes skip it. Tapping it hides it and opens auto-upload settings.
		if (FeatureList.POPUP_AUTO_UPLOAD.isAvailable() && hasFocus && !CloudPreference.getInstance().isShownAutoUploadNewFeaturePopup()) {
			final NewFeaturePopupAutoUpload popup = new NewFeaturePopupAutoUpload(this);
			popup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.hide();
					startActivity(new Intent(DaumCloudMainTabActivity.this, SettingAutoUploadActivity.class));
				}
			});
			popup.show(mView);
			CloudPreference.getInstance().setShownAutoUploadNewFeaturePopup(true);
		}
	}

	/**
	 * Handles the app's four custom actions: toast text, tab badge toggling, and showing or
	 * removing the bottom balloon.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("net.daum.android.cloud.br.action.toast".equals(action)) {
				String message = intent.getStringExtra("message");
				mToast.setText(message);
				mToast.show();
			} else if ("net.daum.android.cloud.br.action.newicon.filebox".equals(action)) {
				boolean show = intent.getBooleanExtra("show", false);
				String target = intent.getStringExtra("target");
				ImageView newIcon = null;

				// Any target other than fileboxtab or settingtab leaves newIcon null and changes
				// nothing; a missing show extra hides the badge.
				if ("fileboxtab".equals(target)) {
					newIcon = mNewIconFileBox;
				} else if ("settingtab".equals(target)) {
					newIcon = mNewIconConfig;
				}

				if (newIcon != null) {
					newIcon.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			} else if ("net.daum.android.cloud.br.action.balloon".equals(action)) {
				// 밑에 풍선 띄우기
				final String message = intent.getStringExtra("balloon_message");

				Debug2.d("BALLOON] request to show message : " + message);

				if (isShown) {

					// Clears the application's stored balloon message so onResume finds nothing to
					// show again.
					DaumCloudApplication.getInstance().setBottomBalloonMessage(null, 3);

					// The balloon is shown 20 ms later from a posted runnable, not inside
					// onReceive.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							showBalloonPopup(message);
						}
					}, 20);

				} else {
					Debug2.d("BALLOON] current activity is not shown. so queueing..");
				}
			} else if ("net.daum.android.cloud.br.action.remove_balloon".equals(action)) {
				// 밑에 풍선 숨기기
				Debug2.d("BALLOON] request to remove balloon");
				hideBalloonPopup();
			}
		}
		
		
		
	};

	/**
	 * Losing the network, or switching to 3G when the user disallowed 3G, stops uploads;
	 * reconnecting tries to start them again.
	 */
	BroadcastReceiver mUploadConnectionBroadcastReceiver = new UploadConnectionBroadcastReceiver() {

		@Override
		public void onBecomeDisconnected() {
			AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
			if (autoUploadService != null) {

				if (autoUploadService.isTaskExecuting()) {
					// The balloon is hidden only if a task was running, but the upload is stopped
					// either way.
					BRMessage.hideBottomBalloonMessage(DaumCloudMainTabActivity.this);
				}

				Debug2.d("onBecomeDisconnected from DaumCloudMainTabActivity -> autoUploadService.stopByNetwork()");

				autoUploadService.stopUpload();
			}

		}

		@Override
		public void onBecomeConnected() {
			tryStartAutoUpload();
		}

		@Override
		public void onBecome3GAndUserIsNotUsing3G() {

			AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
			if (autoUploadService != null) {

				if (autoUploadService.isTaskExecuting()) {
					// The 3G warning appears only when an upload was running; the stop happens
					// regardless.
					BRMessage.sendBottomBallonMessage(DaumCloudMainTabActivity.this, R.string.upload_fail_3g_noti, Toast.LENGTH_LONG);
				}

				Debug2.d("onBecome3GAndUserIsNotUsing3G from DaumCloudMainTabActivity -> autoUploadService.stopByNetwork()");

				autoUploadService.stopUpload();
			}

		}

	};

	BroadcastReceiver mMediaMountReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// TODO:이걸 UNMOUNT 때도 사용 가능한가??
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action) || Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				Debug2.d("mMediaMountReceiver : " + action);
				AutoUploadService autoUploadService = DaumCloudApplication.getInstance().getAutoUploadService();
				if (autoUploadService != null) {
					autoUploadService.tryStartUpload();
				}
			}
		}
	};

	/**
	 * Inflates tab_icon with no parent, then sets the background and icon; callers look up
	 * tab_new_icon in the returned view for badges.
	 */
	private View createTabView(Context context, int backgroundResid, int iconResid) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_icon, null);
		view.setBackgroundResource(backgroundResid);

		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageResource(iconResid);

		return view;
	}

	/**
	 * Static: works on the tab bar saved by the latest initLayout.
	 */
	public static void showTab() {
		mTabview.setVisibility(View.VISIBLE);
	}

	public static void hideTab() {
		mTabview.setVisibility(View.GONE);
	}

	/**
	 * Replaces any current balloon; a null message only hides it. The new balloon anchors to the
	 * cloud tab indicator and, when tapped, hides itself and opens NewUploadActivity.
	 */
	protected void showBalloonPopup(String message) {
		Debug2.d("BALLOON] showBalloonPopup");
		hideBalloonPopup();

		if (message == null) {
			return;
		}

		balloonPopupForUploadStatus = new NewFeaturePopupNewAutoUpload(DaumCloudMainTabActivity.this);
		balloonPopupForUploadStatus.setMessage(message);
		balloonPopupForUploadStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				balloonPopupForUploadStatus.hide();
				startActivity(new Intent(DaumCloudMainTabActivity.this, NewUploadActivity.class));

			}
		});
		balloonPopupForUploadStatus.show(mView);
	}

	/**
	 * Works with no balloon present; the field is nulled either way, so a later call only hides a
	 * balloon that is still current.
	 */
	private void hideBalloonPopup() {
		if (balloonPopupForUploadStatus != null) {
			balloonPopupForUploadStatus.hide();
		}
		balloonPopupForUploadStatus = null;
	}
}
