/*
 * Handles the login lifecycle: sending users back to the main tab activity in logout or refresh
 * mode, silent auto-login when the cookie has expired, and the LoginEx login screen. After any
 * successful login, setAsLoggedIn copies the login cookies into DaoManager and fetches account
 * info, storing the result in CloudPreference and DaumCloudApplication. Failures of that fetch go
 * to real-name or ID-chain activities, a corporate-account dialog that restarts login, or
 * finishing the calling activity. logout wipes local state in a fixed order.
 */
package net.daum.android.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import net.daum.android.cloud.R;
import net.daum.android.cloud.activity.DaumCloudMainTabActivity;
import net.daum.android.cloud.activity.IDChainActivity;
import net.daum.android.cloud.activity.RealnameConfirmActivity;
import net.daum.android.cloud.application.DaumCloudApplication;
import net.daum.android.cloud.command.AccountInfoCommand;
import net.daum.android.cloud.command.BaseCommand;
import net.daum.android.cloud.constants.C;
import net.daum.android.cloud.dao.DaoManager;
import net.daum.android.cloud.dao.exception.CorpAccountException;
import net.daum.android.cloud.dao.exception.ForbiddenException;
import net.daum.android.cloud.dao.exception.OtherAccountExistException;
import net.daum.android.cloud.dao.exception.UnauthorizedUserException;
import net.daum.android.cloud.model.AccountInfo;
import net.daum.android.cloud.preference.CloudPreference;
import net.daum.android.cloud.util.cache.ImageCache;
import net.daum.android.cloud.widget.SimpleDialogBuilder;
import net.daum.mf.ex.login.AutoLoginListener;
import net.daum.mf.ex.login.LoginEx;
import net.daum.mf.ex.login.LoginExListener;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginStatus;
import net.daum.mf.ex.login.impl.LoginCookieUtils;

public class CloudLoginUtil {
	public static final int REQUEST_ATTACH_FROM_CLOUD = 0;

    /**
     * Request codes that setAsLoggedIn's failure handling passes to startActivityForResult; the
     * calling activity's onActivityResult must recognise 100 and 101.
     */
    public static final int REQUEST_REALNAME_CONFIRM_CLOUD = 100;
    public static final int REQUEST_IDCHAIN_CONFIRM_CLOUD = 101;
    public static final int REQUEST_LOGIN_ERROR = 102;

	/**
	 * Clear-top plus single-top brings an existing DaumCloudMainTabActivity to the front instead
	 * of stacking a new one, so the P_LOGOUT extra may arrive through onNewIntent.
	 */
	public static void openLoginIntent(Context context) {
		Intent intent = new Intent(context, DaumCloudMainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("P_LOGOUT", true);
		context.startActivity(intent);
	}

	/**
	 * Same routing as openLoginIntent, but with the P_REFRESH flag.
	 */
	public static void openMainIntent(Context context) {
		Intent intent = new Intent(context, DaumCloudMainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("P_REFRESH", true);
		context.startActivity(intent);
	}
	
	/**
	 * Runs only when DaoManager reports an expired cookie and the network is up. Success stores
	 * state through setAsLoggedIn with no callback, and failure falls back to openLoginIntent.
	 * setAsLoggedIn casts context to Activity when the account fetch fails, so pass an Activity.
	 */
	public static void reLoginIfExpired(final Context context) {
		final boolean needRelogin = DaoManager.getInstance().isCookieExpired() && !NetworkStatus.notConnected();
		if (needRelogin) {
			LoginEx autoLogin = LoginExManager.getInstance().newLoginEx();
			autoLogin.startAutoLogin(new AutoLoginListener() {
				
				@Override
				public void onAutoLoginSuccess(LoginStatus loginStatus) {
					setAsLoggedIn(loginStatus, context, null);
				}
				
				@Override
				public void onAutoLoginStart(LoginStatus loginStatus) {
				}
				
				@Override
				public void onAutoLoginFail(int errorCode, String msg) {
					CloudLoginUtil.openLoginIntent(context);
				}
			});
		}
	}
	
	/**
	 * Overloads fill the missing callbacks with null; every callback is null-checked before it
	 * runs.
	 */
	public static void startLoginActivity(Activity activity, Runnable successCallback) {
		startLoginActivity(activity, successCallback, null);
	}
	
	public static void startLoginActivity(final Activity activity, final Runnable successCallback, final Runnable logoutCallback) {
		startLoginActivity(activity, successCallback, logoutCallback, null);
	}
	
	public static void startLoginActivity(final Activity activity, final Runnable successCallback, final Runnable logoutCallback,
			final Runnable preLoginCallback) {
		LoginEx loginEx = LoginExManager.getInstance().newLoginEx();
		// Simple accounts keep the library's own auto-login mode; other accounts take the saved
		// CloudPreference setting.
		if (!LoginExManager.getInstance().getLoginStatus().isSimpleAccount()) {
		    loginEx.changeAutoLoginMode(CloudPreference.getInstance().isAutoLogin());
		}
	    loginEx.startSimpleLoginActivity(activity, new LoginExListener() {
			@Override
			public void onLogoutSuccess(LoginStatus loginStatus) {
				// The DAO cookie is cleared before logoutCallback runs, so the callback sees a
				// logged-out DaoManager.
				DaoManager.getInstance().clearCookie();
				if (logoutCallback != null) {
					logoutCallback.run();
				}
			}
			
			@Override
			public void onLogoutStart(LoginStatus loginStatus) { }
			
			@Override
			public void onLogoutFail(int code, String msg) { }
			
			@Override
			public void onLoginSuccess(LoginStatus loginStatus) {
				// Runs before cookies are copied or account info is fetched; successCallback runs
				// only after setAsLoggedIn finishes its fetch.
				if (preLoginCallback != null) {
					preLoginCallback.run();
				}
				CloudLoginUtil.setAsLoggedIn(loginStatus, activity, new Runnable() { 
					@Override
					public void run() {
						if (successCallback != null) {
							successCallback.run();
						}
					}});
			}
			
			@Override
			public void onLoginFail(int code, String msg) { }
		}, true);
	}
	
	/**
	 * The cookie store is set before the command is built and executed, so the fetch runs with the
	 * fresh login cookies.
	 */
	public static void setAsLoggedIn(final LoginStatus loginStatus, final Context context, final Runnable callback) {
		final String cookieString = LoginCookieUtils.getLoginCookies();
		DaoManager.getInstance().setCookieStore(cookieString);
		AccountInfoCommand cmd = new AccountInfoCommand(context);
		cmd.setCallback(new BaseCommand.CommandCallback<AccountInfo>() {
			@Override
			public void onSuccess(AccountInfo response) {
				// A null response leaves preferences and application state untouched but still
				// runs the callback.
				if (response != null) {
					CloudPreference.getInstance().setAutoLogin(loginStatus.isAutoLogin());
					CloudPreference.getInstance().setRootID(response.getRootId());
					DaumCloudApplication.getInstance().setAccountInfo(response);
					DaumCloudApplication.getInstance().setDefaultUserUploadFolder(null);
					DaumCloudApplication.getInstance().setLoginState(true);
				}
				
				if (callback != null) {
					callback.run();
				}
			}
			
			@Override
			public boolean onFailed(Exception e) {
				// Every branch casts context to Activity, so a non-Activity context here throws
				// ClassCastException.
				if (e instanceof UnauthorizedUserException) {
					((Activity)context).startActivityForResult(new Intent(context, RealnameConfirmActivity.class), REQUEST_REALNAME_CONFIRM_CLOUD);
				} else if (e instanceof OtherAccountExistException) {
					((Activity)context).startActivityForResult(new Intent(context, IDChainActivity.class), REQUEST_IDCHAIN_CONFIRM_CLOUD);
                } else if (e instanceof ForbiddenException || e instanceof CorpAccountException) {
                    // The dialog cannot be dismissed, so OK is the only way on. It reopens login,
                    // and if the user logs out there, login opens again without a logout callback.
                    new SimpleDialogBuilder(context, R.string.dialog_corp_account_err_msg)
                        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startLoginActivity((Activity)context, callback, new Runnable() {
                                    @Override
                                    public void run() {
                                        startLoginActivity((Activity)context, callback);
                                    }});
                            }})
                        .setCancelable(false)
                        .show();
				} else {
					// Any other error shows a network toast and finishes the activity with
					// RESULT_CANCELED, handing back its own intent.
					Toast.makeText(context, R.string.exception_network_error, Toast.LENGTH_LONG).show();
					((Activity)context).setResult(Activity.RESULT_CANCELED, ((Activity)context).getIntent());
					((Activity)context).finish();
				}
				// Whatever branch ran, the base class's return value decides whether the error
				// counts as handled.
				return super.onFailed(e);
			}
		});
		cmd.execute();
	}
	
	/**
	 * True only for request code 9029 paired with result code 0, the value of
	 * Activity.RESULT_CANCELED.
	 */
	public static boolean isLoginCanceled(int requestCode, int resultCode) {
		return requestCode == 9029 && resultCode == 0;
	}
	
	/**
	 * Clears only local state: preferences, upload data, image cache, running services, the DAO
	 * cookie, then temp folders and the cache path. It makes no LoginEx call.
	 */
	public static void logout(Context context) {
		Debug2.d("delete config");
		CloudPreference.getInstance().clearAlmostAllPrefs();
		DaumCloudApplication.getInstance().cleanUploadDataWhenLoggingOut();
		
		Debug2.d("delete caches");
		ImageCache.getInstance().clear();
		((DaumCloudApplication)context.getApplicationContext()).forceStopAllService();
		
		Debug2.d("delete cookie");
		DaoManager.getInstance().clearCookie();
		
		Debug2.d("delete files");
		FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp/");
		FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp_a/");
		FileUtils.deleteFolder("/sdcard/DaumCloud/.tmp_u/");
		FileUtils.deleteFolder(C.PATH_CACHE);
	}
}
