/*
 * Drives login, logout and auto-login and routes their outcomes to two listeners. Login screens
 * are launched as activities that report back through a LoginResultReceiver on the main thread.
 * Logout and auto-login register this object with NativeManager, whose authenticationSucceeded and
 * authenticationFailed callbacks unregister it and dispatch by the result's login action (0 login,
 * 1 logout, and 2 handled as an auto-login success). _listener holds the login/logout listener and
 * _autoLoginListener holds the auto-login listener; only the auto-login one is cleared after a
 * result. A static timestamp shared by all instances throttles repeated screen launches.
 */
package net.daum.mf.ex.login.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import net.daum.mf.ex.R;
import net.daum.mf.ex.login.AutoLoginListener;
import net.daum.mf.ex.login.LoginEx;
import net.daum.mf.ex.login.LoginExListener;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginFormOptions;
import net.daum.mf.ex.login.LoginStatus;
import net.daum.mf.ex.login.ui.AlertDialogUtils;
import net.daum.mf.ex.login.ui.LoadingIndicator;
import net.daum.mf.ex.login.ui.LoginActivity;
import net.daum.mf.ex.login.ui.SimpleLoginActivity;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

/**
 * Framework performs external login or logout by launching a pre-defined Activity - LoginActivity 
 *
 */
public class LoginExImpl implements LoginEx, LoginClientListener {
	
	/**
	 * A second login screen launched within this many milliseconds of the previous one is skipped.
	 */
	private static final int LOGIN_UI_THROTTLE_IN_MILLIS = 1000;
	
	// 인증.로그인 URL
	public static final String WEB_LOGINVIEW_NEW_URL = "https://logins.daum.net/accounts/loginform.do";
	public static final String WEB_LOGINVIEW_NEW_NOSSL_URL = "http://login.daum.net/accounts/loginform.do";
	public static final String WEB_LOGOUT_NEW_URL = "https://logins.daum.net/accounts/logout.do";
	public static final String WEB_LOGOUT_NEW_NOSSL_URL = "http://logins.daum.net/accounts/logout.do";

		
	private LoginExListener _listener;
	private AutoLoginListener _autoLoginListener;
	/**
	 * Bound to the main looper, so LoginResultReceiver callbacks run on the UI thread whatever
	 * thread sends the result.
	 */
	Handler _handler = new Handler(Looper.getMainLooper());

	/**
	 * Static, so the throttle applies across all instances, not per object.
	 */
	private static long sLastLoginUiShowTimeInMillis = 0L; 
	
	private LoginFormOptions _options;
	
	@Override
	public void startLoginActivity(Activity activity, LoginExListener listener, String daumId) {
		debug("startLoginActivity  daumId = " + daumId 
				+ " activity = " + activity
				+ " listener = " + listener);
		
		// When throttled, nothing is launched and the listener is not replaced or notified, so the
		// earlier caller's listener keeps receiving results.
		if(isInLoginUiThrottleTime()){
			debug("throttleTime cancel");
		}else{
			_listener = listener;

	        _options = new LoginFormOptions();
	        Intent intent = new Intent(activity, _options.getLoginActivityClass());
	        // 실행시켰을 때 전달된 로그인 계정정보를 설정한다.
	        // 하위 Activity 에서는  getIntent().getExtras() 로 콜러가 전달한 로그인 계정정보를 얻을 수 있음
	        Bundle args = new Bundle();
	        
	        // Only the default login activity gets a LoginFormOptions extra; a different activity
	        // class gets just the id and the receiver.
	        if (_options.getLoginActivityClass().equals(LoginActivity.class)) {
	        	Log.i("LoginExImpl", "Default Login");
	        	LoginFormOptions options = new LoginFormOptions();
	        	args.putParcelable("LoginExOptions", options);
            }
	        
	        args.putString("extra.login_id", daumId); // 계정명 전달.
	        // The launched activity reports its outcome through this receiver rather than only
	        // through onActivityResult; see LoginResultReceiver.
	        args.putParcelable("login.result.receiver", new LoginResultReceiver(_handler)); 
	        
	        intent.putExtras(args);
	        activity.startActivityForResult(intent, 9029);
	        // Recorded after the launch, so the throttle window starts from this call.
	        updateUiShowTime();
		}
		
	}

	@Override
	public void startSimpleLoginActivity(Activity activity, LoginExListener listener, boolean finishAfterLogin){
		debug("startSimpleLoginActivity  finishAfterLogin = " + finishAfterLogin
				+ " activity = " + activity
				+ " listener = " + listener);
		if(isInLoginUiThrottleTime()){
			debug("throttleTime cancel");
			
		}else{
			_listener = listener;
			
	        _options = new LoginFormOptions();
	        Intent intent = new Intent(activity, SimpleLoginActivity.class);

	        Bundle args = new Bundle(); 
	        args.putParcelable("login.result.receiver", new LoginResultReceiver(_handler)); 
	        // The activity is told whether login cookies already indicate a logged-in session.
	        args.putBoolean("extra.current_logged_in", LoginCookieUtils.isLoggedIn()); 
	        args.putBoolean("extra.finish_after_login", finishAfterLogin); 
	        
	        intent.putExtras(args);
	        activity.startActivityForResult(intent, 9029);
	        updateUiShowTime();
		}
	}
	
	
	/**
	 * Example: last launch at 10,000 ms and now 10,500 gives 11,000 > 10,500, so it is throttled;
	 * at 11,000 the sum is no longer greater, so a launch proceeds.
	 */
	private static boolean isInLoginUiThrottleTime() {
		return sLastLoginUiShowTimeInMillis + LOGIN_UI_THROTTLE_IN_MILLIS > System.currentTimeMillis();
	}
	
	private static synchronized void updateUiShowTime() {
		sLastLoginUiShowTimeInMillis = System.currentTimeMillis();
	}



	@Override
	public void startLogout(Activity activity, LoginExListener listener) {
		_listener = listener;

		LoginStatus loginStatus = LoginExManager.getInstance().getLoginStatus();
		// If not logged in, onLogoutSuccess is called synchronously and NativeManager is never
		// involved, so no indicator is shown.
		if (loginStatus.isLoggedIn() == false) {
			/*
			 * notify immediately that this user is not logged-in
			 */
			_listener.onLogoutSuccess(loginStatus);
		} else {
			/*
			 * 간편계정의 경우와 기존의 계정의 경우로 나눈다.
			 *  
			 */
			if (loginStatus.isSimpleAccount()) {
				// Both logout helpers show the loading indicator, fire onLogoutStart and start a
				// NativeManager logout; the indicator is stopped in authenticationSucceeded or
				// authenticationFailed when the action is 1.
				doSimpleAccountLogout(activity);
			} else {
				doNormalLogout(activity);
			}
		}
	}
	
	private void doNormalLogout(Activity activity) {
		LoadingIndicator loading = LoadingIndicator.getInstance();
		loading.startLoadingIndicator(activity, null, activity.getResources().getString(R.string.mf_mlex_logout_message), false, null);
		_listener.onLogoutStart(LoginExManager.getInstance().getLoginStatus());

		// Registering before startLogout makes sure the result callback reaches this object.
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogout();
	}
	
	private void showNormalLogoutCheckDialog(final Activity activity) {
		AlertDialogUtils.showSimpleAlertDialog(activity, R.string.mf_mlex_logout_title, R.string.mf_mlex_logout_question_normal, 
				android.R.string.yes, android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button starts the logout; any other button leaves the
						// login state alone.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							/*
							 * real logout action will be started 
							 */
							doNormalLogout(activity);
						}
					}
		});
	}
	
	private void doSimpleAccountLogout(Activity activity) {
		LoadingIndicator loading = LoadingIndicator.getInstance();
		loading.startLoadingIndicator(activity, null, activity.getResources().getString(R.string.mf_mlex_logout_message), false, null);
		_listener.onLogoutStart(LoginExManager.getInstance().getLoginStatus());

		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogout();
	}
	
	private void showSimpleAccountLogoutCheckDialog(final Activity activity) {
		AlertDialogUtils.showSimpleAlertDialog(activity, R.string.mf_mlex_logout_title, R.string.mf_mlex_logout_question_simple, 
				android.R.string.yes, android.R.string.no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							/*
							 * real logout action will be started 
							 */ 
							doSimpleAccountLogout(activity);
						}
					}
		});
	}
	
	@Override
	public void startAutoLogin(AutoLoginListener autoLoginListener) {
		debug("startAutoLogin autoLoginListener == autoLoginListener");
		_autoLoginListener = autoLoginListener;
		
		NativeManager nativeManager = NativeManager.getInstance();
		LoginAccountManager accountManager = LoginAccountManager.getInstance();

		// 마지막으로 로그인한 계정이 자동로그인 계정이면 자동로그인을 시도하고, 아니면 실패 처리한다.
        LoginAccount last = accountManager.getLastLoginAccount();

        if(last != null){
        	debug("autoLogin" 
        			+ " lastLogin.daumId = " + last.daumId 
        			+ " lastLogin.isAutoLogin() = " + last.isAutoLogin()
        			+ " autoLogin LoginCookieUtils.isLoggedIn() = " + LoginCookieUtils.isLoggedIn());
        }else{
        	debug("autoLogin lastLogin == null");
        }
        
        // Without a last account marked for auto-login, failure is reported synchronously with
        // code 2 and this object is never registered with NativeManager.
        if (last == null || !last.isAutoLogin()) {
            _autoLoginListener.onAutoLoginFail(2
                    , "다시 시도해 주시기 바랍니다.");
            return;
        }

        nativeManager.addListener(this);
        // onAutoLoginStart fires only when NativeManager accepts the request; otherwise the
        // listener gets no start callback from here.
        if (nativeManager.startAutoLogin(_autoLoginListener, last)) {
        	_autoLoginListener.onAutoLoginStart(LoginExManager.getInstance().getLoginStatus());
        }
	}

	@Override
	public void startAutoLogin(AutoLoginListener autoLoginListener, String id) {
		debug("startAutoLogin autoLoginListener == " + autoLoginListener + " id = " + id);
		_autoLoginListener = autoLoginListener;
		
		NativeManager nativeManager = NativeManager.getInstance();
		nativeManager.addListener(this);
	    if (nativeManager.startAutoLogin(_autoLoginListener, id)) {
	    	_autoLoginListener.onAutoLoginStart(LoginExManager.getInstance().getLoginStatus());
	    }
	}

	@Override
	public void startAutoLogin(AutoLoginListener autoLoginListener, String id, String pw) {
		debug("startAutoLogin  id = " + id + " pw = xxxx ");
		// An empty or null password falls back to the id-only auto-login path.
		if(TextUtils.isEmpty(pw)){
			startAutoLogin(autoLoginListener, id);
		}else{
			_autoLoginListener = autoLoginListener;
			
			NativeManager nativeManager = NativeManager.getInstance();
			nativeManager.addListener(this);
			// Unlike the id-only path, the start callback here is fired without checking whether
			// the login request was accepted.
			nativeManager.startLogin(id, pw, true, false);
			_autoLoginListener.onAutoLoginStart(LoginExManager.getInstance().getLoginStatus());
		}
	}
	
	@Override
	public boolean changeAutoLoginMode(boolean on) {
		boolean changed = false;
		LoginAccountManager lam = LoginAccountManager.getInstance();
		LoginAccount latest = lam.getLastLoginAccount();

		// A null last account counts as not generic, so the method returns false without changing
		// anything.
		final boolean isGenericAccount = ((latest != null) && (latest.isSimpleAccount() == false));
		/*
		 * 간편로그인 계정은 자동로그인/수동로그인 설정을 변경시키지 않는다. 
		 */
		if (isGenericAccount) {
			lam.updateAccount(latest, on);
			changed = true;
		}
		
		// True only means an update was requested for a non-simple last account; simple accounts
		// are never changed.
		return changed;
	}
	
	
	@Override
	public void authenticationSucceeded(LoginClientResult result) {
		debug("authenticationSucceeded result.getErrorCode() = " + result.getErrorCode());
		// Unregistered first, so each NativeManager result is handled once per start call.
		NativeManager.getInstance().removeListener(this);
		
		
		final int actionId = result.getLoginAction();
	    

		if (_autoLoginListener != null) {
	        // Example: a logout result (action 1) while an auto-login listener is set reports an
	        // auto-login failure with code 2 to it, and also onLogoutSuccess to _listener below.
	        if (result.getLoginAction() == 0 || result.getLoginAction() == 2) {
	        	_autoLoginListener.onAutoLoginSuccess(LoginExManager.getInstance().getLoginStatus());
	        } else if (result.getLoginAction() == 1) {
	        	_autoLoginListener.onAutoLoginFail(2
                        , "다시 시도해 주시기 바랍니다.");
	        }
			// Cleared so one auto-login request gets exactly one outcome callback.
			_autoLoginListener = null;
		}
		
		// Stops the indicator started by the logout helpers.
		if (result.getLoginAction() == 1) {
			LoadingIndicator loading = LoadingIndicator.getInstance();
			loading.stopLoadingIndicator(null);
		}
		
		// _listener is not cleared, so it stays for later results; actions other than 0 and 1
		// produce no call here.
		if (_listener != null) {
			if (actionId == 0) {
				_listener.onLoginSuccess(LoginExManager.getInstance().getLoginStatus());
			} else if (actionId == 1) {
				_listener.onLogoutSuccess(LoginExManager.getInstance().getLoginStatus());
			}
		}
		
	}

	@Override
	public void authenticationFailed(LoginClientResult result) {
		debug("authenticationFailed result.getErrorCode() = " + result.getErrorCode());
		
		NativeManager.getInstance().removeListener(this);

		// The same order as the success path: stop the logout indicator, notify _listener, then
		// the auto-login listener.
		if (result.getLoginAction() == 1) {
			LoadingIndicator loading = LoadingIndicator.getInstance();
			loading.stopLoadingIndicator(null);
		}

		if (_listener != null) {
			if (result.getLoginAction() == 0) {
				_listener.onLoginFail(result.getErrorCode(), result.getErrorMessage());
			} else if (result.getLoginAction() == 1) {
				_listener.onLogoutFail(result.getErrorCode(), result.getErrorMessage());
			}
		}

		if (_autoLoginListener != null) {
			// Receives the native error code and message unchanged, unlike the fixed code 2 used
			// on the success path.
			_autoLoginListener.onAutoLoginFail(result.getErrorCode(),  result.getErrorMessage());
			_autoLoginListener = null;
		}

	}

	
	/**
	 * Inner class so it reads _listener at delivery time; if a newer start call replaced the
	 * listener, the newer one receives this result.
	 */
	private final class LoginResultReceiver extends ResultReceiver {
		private LoginResultReceiver(Handler handler) {
			super(handler);
		}
	
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			debug("deliverCallback onReceiveResult resultCode = " + resultCode
					+ " _listener = " + _listener);
			
			if (_listener != null) {
				// resultCode is used directly as a LoginExListenerHelper listener id, so the
				// activity must send 0, 1 or 2; any other code delivers nothing.
				LoginExListenerHelper.deliverCallback(resultCode, _listener,
						LoginExManager.getInstance().getLoginStatus());
			}
		}
	}
	
	
	private void debug(String log){
	}
}
