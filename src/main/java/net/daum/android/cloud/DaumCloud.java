/*
 * Serves as the launch screen: it prepares storage folders and reads launch extras, then shows an
 * update dialog, logs in automatically or opens the login screen, and ends at the main tab
 * activity. onCreate starts InitTask, whose background work returns either the major-update action
 * or null after padding the splash to DELAY_TIME. onPostExecute then runs that action or whatever
 * autoLogin returns. The InitAction fields are the shared endpoints, each leading to the login
 * flow, the main activity or the update dialog, and intentToLogin and intentToMain do nothing once
 * the activity is finishing.
 */
package net.daum.android.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.CloudLoginUtil;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.FileUtils;
import net.daum.android.cloud.util.UpdateParameterBuilder;
import net.daum.android.cloud.util.VersionManager;
import net.daum.android.cloud.widget.PushNotification;
import net.daum.mf.ex.login.AutoLoginListener;
import net.daum.mf.ex.login.LoginEx;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginStatus;
import net.daum.mf.tiara.TiaraBaseActivity;

public class DaumCloud extends TiaraBaseActivity {

	public static final String NEED_TO_GOTO_AUTO_UPLOAD_STATUS = "need_to_goto_auto_upload_status";
	/**
	 * Minimum splash time in milliseconds: if InitTask's work takes 1200 ms it sleeps the
	 * remaining 1800 ms.
	 */
	private static final int DELAY_TIME = 3000;

	/**
	 * Kept so onDestroy can cancel it; cancel(true) interrupts a pending sleep, and a cancelled
	 * AsyncTask skips onPostExecute, so no navigation starts after destruction.
	 */
	private InitTask mInitTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug2.d("DaumCloud::onCreate");
		setContentView(R.layout.main);

		DaumCloudApplication.getInstance().initLoginEx();
		Debug2.d("onCreate");

		// On first launch only, the folder tree is created synchronously and the flag cleared;
		// InitTask repeats the same creation on every launch, and mkdir on an existing folder just
		// returns false.
		if (CloudPreference.getInstance().isFirstLaunch()) {
			initCloudFolder();
			CloudPreference.getInstance().setFirstLaunch(false);
		}

		mInitTask = new InitTask();
		mInitTask.execute(this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Debug2.d("onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A stored push notification is hidden and the reference cleared once this screen is in
		// front, so the next resume finds null and does nothing.
		PushNotification pushNotification = DaumCloudApplication.getInstance().getPushNotification();
		if (pushNotification != null) {
			pushNotification.hide();
			DaumCloudApplication.getInstance().setPushNotification(null);
		}
	}

	@Override
	protected void onDestroy() {
		Debug2.d("onDestroy");
		mInitTask.cancel(true);
		super.onDestroy();
	}

	/**
	 * Returns the action to run now, or null when an asynchronous auto-login was started; then the
	 * listener below runs the success, network-failure or failure action itself when the result
	 * arrives. Example: auto-login enabled and already logged in returns initActionLoginSuccess
	 * without starting a new login.
	 */
	public InitAction autoLogin() {
		InitAction action = null;
		boolean isAutoLogin = CloudPreference.getInstance().isAutoLogin();

		if (!isAutoLogin) {
			action = initActionLogin;
		} else {

			if (LoginExManager.getInstance().getLoginStatus().isLoggedIn()) {
				action = initActionLoginSuccess;
			} else {
				LoginEx loginEx = LoginExManager.getInstance().newLoginEx();
				AutoLoginListener autologinListener = new AutoLoginListener() {
					@Override
					public void onAutoLoginStart(LoginStatus status) {

					}

					@Override
					public void onAutoLoginSuccess(LoginStatus status) {
						// The success action runs from the Runnable handed to setAsLoggedIn, after
						// the logged-in status has been passed along.
						CloudLoginUtil.setAsLoggedIn(status, DaumCloud.this, new Runnable() {
							@Override
							public void run() {
								initActionLoginSuccess.exec();
							}
						});
					}

					@Override
					public void onAutoLoginFail(int resultCode, String msg) {
						// Codes 5 and 6 go to the main screen without a login; every other code
						// shows a Toast and reopens the login screen. Both paths are posted with
						// runOnUiThread because they start activities or show a Toast.
						switch (resultCode) {
							// network failures
							case 5:
							case 6:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initActionNetworkConnectFailed.exec();
									}
								});
								break;
							default:
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										initActionLoginFailed.exec();
									}
								});
								break;
						}

					}
				};

				String id = CloudPreference.getInstance().getID();
				String pw = CloudPreference.getInstance().getPW();
				// A stored password selects the overload taking id and password; with a null
				// password the listener-only overload is called.
				if (pw != null) {
					loginEx.startAutoLogin(autologinListener, id, pw);
				} else {
					loginEx.startAutoLogin(autologinListener);
				}
			}
		}
		return action;

	}

	public void checkIfNeedToGotoAutoUploadStatus() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra reads as false, so every launch overwrites the application flag
			// instead of leaving an earlier true in place.
			boolean needToGotoAutoUploadStatus = intent.getBooleanExtra(NEED_TO_GOTO_AUTO_UPLOAD_STATUS, false);
			DaumCloudApplication.getInstance().setNeedToGotoAutoUploadStatus(needToGotoAutoUploadStatus);
		}

	}

	/**
	 * Called from InitTask's background thread. An upload_list string list from another app is
	 * passed to the application under the same key and marked in preferences; intents without it
	 * change nothing.
	 */
	public void getIntentDataFromExtApp() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundleData = intent.getExtras();
			if (bundleData != null) {
				ArrayList<String> data = bundleData.getStringArrayList("upload_list");
				if (data != null) {
					CloudPreference.getInstance().setIntentFromExtApp(true);
					((DaumCloudApplication) getApplicationContext()).putPassArgument("upload_list", data);
					Debug2.d("intent from ext app, data size : %d", data.size());
				}
			}
		}

	}

	/**
	 * The fail Runnable calls this method again, so the login screen keeps reopening until login
	 * succeeds or the activity is finishing.
	 */
	protected void intentToLogin() {
		if (!isFinishing()) {
			Runnable successRunnable = new Runnable() {
				@Override
				public void run() {
					intentToMain();
				}
			};
			Runnable failRunnable = new Runnable() {
				@Override
				public void run() {
					intentToLogin();
				}
			};
			CloudLoginUtil.startLoginActivity(this, successRunnable, failRunnable);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Canceling login closes the app; canceling the real-name, ID-chain or login-error screens
		// restarts login instead. All other results go to the base class.
		if (CloudLoginUtil.isLoginCanceled(requestCode, resultCode)) {
			finish();
		} else if (requestCode == CloudLoginUtil.REQUEST_REALNAME_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
			intentToLogin();
		} else if (requestCode == CloudLoginUtil.REQUEST_IDCHAIN_CONFIRM_CLOUD && resultCode == RESULT_CANCELED) {
			intentToLogin();
		} else if (requestCode == CloudLoginUtil.REQUEST_LOGIN_ERROR && resultCode == RESULT_CANCELED) {
			intentToLogin();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void intentToMain() {
		if (!isFinishing()) {
			// finish() removes the launch screen so Back from the main tabs does not return here.
			startActivity(new Intent(this, DaumCloudMainTabActivity.class));
			finish();
		}
	}

	private void openUpdateDialog() {

		// The update button opens the update page in a browser and finishes; Cancel calls
		// dialog.cancel(), which fires the OnCancelListener, so both Cancel and the Back key
		// continue into autoLogin.
		new AlertDialog.Builder(this).setMessage(R.string.dialog_msg_update).setPositiveButton(R.string.alert_dialog_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				UpdateParameterBuilder builder = new UpdateParameterBuilder();
				builder.setAppName("cloudApp");
				builder.setInstalledVersion(VersionManager.getInstance().getCurrentVersion());
				builder.setLatestVersionVersion(VersionManager.getInstance().getLatestVersion());
				builder.setUpdateWebUrl("http://intro.mobile.daum.net/mobile/daumApps/androidDown.daum");
				String url = builder.buildUpdateWebUrl(DaumCloud.this);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);

				finish();

			}
		}).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				InitAction action = autoLogin();
				if (action != null) {
					action.exec();
				}
			}
		}).show();

		// Runs right after show(), not on a button press, so this latest version counts as alerted
		// however the dialog is left.
		CloudPreference.getInstance().setShownUpdateAlertFor(VersionManager.getInstance().getLatestVersion());

	}

	private void initCloudFolder() {
		String cloudPath = "/sdcard/DaumCloud/";
		createFolder(cloudPath);

		String tmpPath = "/sdcard/DaumCloud/.tmp/";
		createFolder(tmpPath);

		createFolder("/sdcard/DaumCloud/.tmp_a/");
		createFolder("/sdcard/DaumCloud/.tmp_u/");

		prepareNewCachePath();
	}

	/**
	 * mkdirs creates any missing parents of C.PATH_CACHE; the old cache folder is then emptied and
	 * removed.
	 */
	private void prepareNewCachePath() {
		Debug2.d("Preparing new cache path...");
		String newPath = C.PATH_CACHE;
		createFolderRecursively(newPath);

		String oldPath = "/sdcard/DaumCloud/.cache/";
		removeFolder(oldPath);

	}

	/**
	 * removeFiles empties the top level first because File.delete removes a directory only when it
	 * is empty; subdirectories are not descended into, and a folder still holding one stays in
	 * place.
	 */
	private void removeFolder(String folderpath) {
		Debug2.d("Deleting folder : %s", folderpath);
		removeFiles(folderpath);
		File folder = new File(folderpath);
		folder.delete(); // delete folder
	}

	/**
	 * mkdir makes only the last path segment and its result is ignored, so an existing folder is
	 * not an error.
	 */
	private void createFolder(String folderpath) {
		File folder = new File(folderpath);
		folder.mkdir();
	}

	private void createFolderRecursively(String folderpath) {
		File folder = new File(folderpath);
		folder.mkdirs();
	}

	private void removeFiles(String folderpath) {
		File folder = new File(folderpath);
		if (folder.exists()) {
			File[] files = folder.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete(); // delete file
				}
			}
		}
	}

	/**
	 * Each navigation outcome is one of these; autoLogin, InitTask and the update dialog produce
	 * them and they are run on the UI thread.
	 */
	private interface InitAction {
		public void exec();
	}

	/**
	 * A network failure still opens the main screen rather than the login screen.
	 */
	InitAction initActionNetworkConnectFailed = new InitAction() {
		@Override
		public void exec() {
			Debug2.d("Login Failed due to netwrok connection");
			intentToMain();
		}
	};

	InitAction initActionLoginFailed = new InitAction() {
		@Override
		public void exec() {
			Debug2.d("Login Failed");
			Toast.makeText(DaumCloud.this, R.string.dialog_msg_login_failed_when_autologin, Toast.LENGTH_LONG).show();
			intentToLogin();
		}
	};

	InitAction initActionLoginSuccess = new InitAction() {
		@Override
		public void exec() {
			Debug2.d("Login Success");
			intentToMain();
		}
	};

	InitAction initActionLogin = new InitAction() {
		@Override
		public void exec() {
			Debug2.d("Login");
			intentToLogin();
		}
	};

	InitAction initActionMajorUpdate = new InitAction() {
		@Override
		public void exec() {
			Debug2.d("There is a major update");
			openUpdateDialog();
		}
	};

	/**
	 * Runs setup off the UI thread; onPostExecute runs its resulting action, or autoLogin() when
	 * there is none.
	 */
	private class InitTask extends AsyncTask<Context, Integer, InitAction> {
		@Override
		protected InitAction doInBackground(Context... params) {
			long startTime = System.currentTimeMillis();

			((DaumCloudApplication) getApplicationContext()).onStart();
			getIntentDataFromExtApp();
			checkIfNeedToGotoAutoUploadStatus();

			createFolder("/sdcard/DaumCloud/");

			createFolder("/sdcard/DaumCloud/.tmp/");
			createFolder("/sdcard/DaumCloud/.tmp_a/");
			createFolder("/sdcard/DaumCloud/.tmp_u/");
			prepareNewCachePath();
			refreshCacheSize();
			removeFiles(C.PATH_CACHE);
			removeFiles("/sdcard/DaumCloud/.tmp/");

			// The update dialog appears only when a major update exists and no alert has been
			// recorded yet.
			if (VersionManager.getInstance().needMajorUpdate() && !CloudPreference.getInstance().hasShownUpdateAlert()) {
				// Skips the splash delay; onPostExecute shows the update dialog.
				return initActionMajorUpdate;
			} else {
				// elapsed time over DELAY_TIME, no sleep
				// elapsed time under DELAY_TIME, sleep for the rest of DELAY_TIME
				long endTime = System.currentTimeMillis();
				long duringTime = endTime - startTime;
				if (duringTime < DELAY_TIME) {
					try
					{
						Thread.sleep(DELAY_TIME - duringTime);
					} catch (Exception e) {
					}
				}

				return null;
			}
		}

		@Override
		protected void onPostExecute(InitAction initAction) {
			// Runs on the UI thread; a null result means no update dialog is pending, so the login
			// decision is made here, and autoLogin may itself return null after starting
			// asynchronous login.
			InitAction action = initAction != null ? initAction : autoLogin();
			if (action != null) {
				action.exec();
			}
		}
	}

	private void refreshCacheSize() {
		RefreshCacheSizeTask task = new RefreshCacheSizeTask();
		task.execute();
	}

	private class RefreshCacheSizeTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs as its own AsyncTask and stores the byte total of C.PATH_CACHE in preferences.
			long size = FileUtils.getFolderSize(C.PATH_CACHE);
			CloudPreference.getInstance().setFileCachingSize(size);
			Debug2.d("Cache Size is : %d bytes", size);
			return null;
		}
	}

}
