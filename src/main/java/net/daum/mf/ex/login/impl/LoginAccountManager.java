/*
 * Tracks login accounts in two places. The last-login id and type live in SharedPreferences, with
 * tokens and passwords for types 0 and 1 kept through LoginKeychainManager, while type-2
 * simple-login accounts are held by a separate service reached through LoginAccountServiceClient.
 * initialize must run once with the application context before other calls; it binds to that
 * service and registers a receiver for package changes. Every service call first goes through
 * waitConnected, which may block the caller until the connection callbacks wake it. Package events
 * feed two throttles that rebind the service and, after a removal, clear a simple-login last
 * account.
 */
package net.daum.mf.ex.login.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.ex.login.LoginUtil;
import net.daum.mf.ex.login.util.SharedPreferenceUtil;
import net.daum.mf.ex.login.util.Throttle;

/**
 * 로그인된 계정의 목록을 제공하는 클래스
 *
 */
public final class LoginAccountManager implements LoginAccountServiceClient.Callbacks {

	public static final String ACCOUNT_TYPE = "net.daum.android.account";

	private static final String PREFERENCES_LOGIN = "net.daum.mf.ex.login";
	private static final String KEY_LOGIN_LAST_LOGIN_TYPE = "net.daum.mf.ex.login.lastLoginType";
	private static final String KEY_LOGIN_LAST_LOGIN_DAUM_ID = "net.daum.mf.ex.login.lastLoginDaumId";

	/**
	 * Shared empty result returned by both account-list methods when the service has nothing or
	 * can't be reached.
	 */
	public static final ArrayList<LoginAccount> EMPTY_ACCOUNTS = new ArrayList<LoginAccount>();

	static LoginAccountManager sInstance;

	/**
	 * Number of bind attempts the reconnect thread makes, one second apart.
	 */
	protected static final int SERVICE_STARTUP_MAX_TRY = 5;

	private Context _context;
	private Handler _serviceHandler;
	private Throttle _throttlePackageRemoval;
	private Throttle _throttleServiceReconnect;
	private PackageChangedBroadcastReceiver _authPackageChangeReceiver;
	/**
	 * _waitingToBind means a bind request is outstanding and _connected that onConnected has
	 * fired. The callbacks and the wait loop change both under _waitServiceLock, and waiters are
	 * woken through that lock's notifyAll.
	 */
	private volatile boolean _waitingToBind = false;
	private volatile boolean _connected = false;
	private final Object _waitServiceLock = new Object();

	private boolean _initialized = false;
	/**
	 * While false, debug() logs nothing.
	 */
	private boolean DEBUG = false;

	/**
	 * Lazily created and synchronized on the class, so concurrent first calls share one instance.
	 */
	public synchronized static LoginAccountManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginAccountManager();
		}

		return sInstance;
	}

	private LoginAccountServiceClient _loginServiceClient;

	private LoginAccountManager() {

	}

	public boolean isWaitingService() {
		synchronized (this) {
			return _waitingToBind;
		}
	}

	public void debug(String message) {
		if (DEBUG) {
			Log.d("SimpleLogin", message);
		}
	}

	public void initialize(Context context) {
		// Repeat calls are ignored until uninitialize resets the flag.
		if (!_initialized) {

			if (context == null) {
				throw new IllegalArgumentException("context should not be null");
			}

			// Only the application context is accepted, since the singleton keeps it for as long
			// as it lives.
			if (context != context.getApplicationContext()) {
				throw new IllegalArgumentException("context must be application context");
			}

			_context = context.getApplicationContext();
			_authPackageChangeReceiver = new PackageChangedBroadcastReceiver();
			IntentFilter packageFilter = new IntentFilter();
			packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			packageFilter.addDataScheme("package");
			context.registerReceiver(_authPackageChangeReceiver, packageFilter);

			// The client survives uninitialize, so a later initialize reuses it.
			if (_loginServiceClient == null) {
				_loginServiceClient = new LoginAccountServiceClient(_context, this);
			}
			// Records whether a bind started, so waitConnected knows a connection is pending.
			_waitingToBind = _loginServiceClient.bindToLoginAccountService();
			this.loadLastLoginInfo();

			// Throttled tasks run on the looper of the thread that calls initialize.
			_serviceHandler = new Handler(Looper.myLooper());

			_throttlePackageRemoval = new Throttle(_serviceHandler, mCleanLastLoginInfoTask);

			_throttleServiceReconnect = new Throttle(_serviceHandler, mServiceReconnectTask);

			_initialized = true;
		}
	}

	public void uninitialize() {

		// Assumes initialize ran, since the client is created there.
		_loginServiceClient.unbindService();
		_initialized = false;

		if (_authPackageChangeReceiver != null) {
			_context.unregisterReceiver(_authPackageChangeReceiver);
			_authPackageChangeReceiver = null;
		}
	}

	private synchronized LoginAccount loadLastLoginInfo() {
		SharedPreferences prefs = SharedPreferenceUtil.getSharedPref(_context, PREFERENCES_LOGIN);
		// Missing keys give type 0 and an empty id, which maps to a null account.
		int lastLoginType = prefs.getInt(KEY_LOGIN_LAST_LOGIN_TYPE, 0);
		String lastLoginDaumId = prefs.getString(KEY_LOGIN_LAST_LOGIN_DAUM_ID, "");
		debug("loadLastLoginInfo lastLoginDaumId = " + lastLoginDaumId);
		LoginAccount info = null;
		if (TextUtils.isEmpty(lastLoginDaumId)) {
			info = null;
		} else {
			info = new LoginAccount();
			info.daumId = lastLoginDaumId;
			info.accountType = lastLoginType;
		}
		return info;
	}

	public LoginAccount getLastLoginAccount() {
		return this.loadLastLoginInfo();
	}

	public void clearLastLoginInfo() {

		// 마지막 로그인 정보 중 daumid 저장 토큰 삭제
		debug("clearLastLoginInfo");
		// For non-simple accounts the keychain token is removed as well. The type is reset to 0
		// but the id is written back, so getLastLoginAccount still returns this id afterwards, now
		// as type 0.
		LoginAccount loginInfo = this.loadLastLoginInfo();
		if (loginInfo != null) {
			if (!loginInfo.isSimpleAccount()) {
				// 자체계정일 경우는 토큰을 삭제 한다.
				LoginKeychainManager keyChain = new LoginKeychainManager(_context, loginInfo.daumId);
				keyChain.removeToken();
			}
			debug("clearLastLoginInfo 1");
			SharedPreferences prefs = SharedPreferenceUtil.getSharedPref(_context, PREFERENCES_LOGIN);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(KEY_LOGIN_LAST_LOGIN_TYPE, 0);
			editor.putString(KEY_LOGIN_LAST_LOGIN_DAUM_ID, loginInfo.daumId);
			editor.commit();

			LoginCookieUtils.removeAuthCookie();
		}
	}

	/**
	 * 다음계정의 마지막 로그인 정보를 저장하고 추가한다.
	 * 
	 * @param info
	 *            추가될 계정 정보
	 * @return 성공여부
	 */
	public boolean setLastLoginAccount(LoginAccount info, String token) {

		SharedPreferences prefs = SharedPreferenceUtil.getSharedPref(_context, PREFERENCES_LOGIN);
		SharedPreferences.Editor editor = prefs.edit();
		// Every type stores the last-login entry; only non-simple accounts also store the token in
		// the keychain. The method always returns true.
		editor.putInt(KEY_LOGIN_LAST_LOGIN_TYPE, info.accountType);
		editor.putString(KEY_LOGIN_LAST_LOGIN_DAUM_ID, info.daumId);

		if (!info.isSimpleAccount()) {
			// IDPASSWORD 저장시

			// 계정이 이미 있으면 토큰을 업데이트
			// 계정이 없으면 추가
			LoginKeychainManager keyChain = new LoginKeychainManager(_context, info.daumId);
			keyChain.setToken(token);

		}
		editor.commit();
		return true;
	}

	/**
	 * 다음계정의 토큰을 얻어온다.
	 * 
	 * @param info
	 * @return
	 */
	public String getTokenFromAccount(LoginAccount info) {
		String authToken = null;

		// A null account gives an empty token and types 0 and 1 read the keychain. Type 2 asks the
		// service and gets null if it can't be reached; any other type gives null.
		if (info == null) {
			authToken = "";
		} else if (info.accountType == 1 || info.accountType == 0) {
			LoginKeychainManager keyChain = new LoginKeychainManager(_context, info.daumId);
			authToken = keyChain.getToken();
			
		} else if (info.accountType == 2) {
			authToken = getTokenFromSimpleAccount(info);
		}

		return authToken;
	}

	/**
	 * 토큰의 유효성을 검사한다. 토큰이 있으면 true, 없으면 false 리턴한다.
	 * 
	 * @return 토큰의 유효성
	 */
	public boolean isTokenValid(LoginAccount info) {

		// Both null and empty count as invalid.
		return !TextUtils.isEmpty(getTokenFromAccount(info));
	}

	/**
	 * 간편로그인 계정의 경우 별도의 서비스를 통해 토큰을 얻어온다.
	 * 
	 * @param info
	 *            토큰을 얻어올 계정
	 * @return 토큰값
	 */
	private String getTokenFromSimpleAccount(LoginAccount info) {
		return waitConnected() ? _loginServiceClient.getToken(info.daumId) : null;
	}

	/**
	 * 다음계정의 패스워드를 가져온다.
	 * 
	 * @param account
	 *            패스워드를 얻어올 계정 정보
	 * @return 패스워드 값
	 */
	public String getPasswordFromAccount(LoginAccount account) {
		String pwd = null;
		// Same routing as getTokenFromAccount, but an unreachable service gives an empty string
		// for type 2, and any other type gives null.
		if (account.accountType == 1 || account.accountType == 0) {
			LoginKeychainManager keyChain = new LoginKeychainManager(_context, account.daumId);
			pwd = keyChain.getPassword();
	
		} else if (account.accountType == 2) {
			pwd = getSimpleAccountPassword(account);
		}

		return pwd;
	}
	
	/**
	 * 계정의 자동로그인 여부를 수정한다.
	 */
	public void updateAccount(LoginAccount account, boolean isAutoLogin){
		// The token is read under the old type, so it comes from that type's store. With the new
		// type 0 or 1, addAccount then saves it through setLastLoginAccount into the keychain.
		String token = getTokenFromAccount(account);
		if(isAutoLogin){
			account.accountType = 1;
		}else{
			account.accountType = 0;
		}
		LoginAccountManager.getInstance().addAccount(account, token);		
	}

	/**
	 * 간편로그인 계정의 경우 프로세스간 별도의 서비스를 통해 비밀번호를 얻어온다.
	 * 
	 * @return 비밀번호
	 */
	private String getSimpleAccountPassword(LoginAccount account) {
		return waitConnected() ? _loginServiceClient.getPassword(account.daumId) : "";
	}

	/**
	 * 다음계정을 추가한다.
	 * 
	 * @param info
	 *            추가될 계정 정보
	 * @return 성공여부
	 */
	public boolean addAccount(LoginAccount info, String token) {
		// addAccount and updateToken route the same way: type 2 goes to the service, and every
		// other type is saved as the last login.
		if (info.accountType == 2) {
			return addSimpleAccount(info, token);
		} else {
			return this.setLastLoginAccount(info, token);
		}

	}

	/**
	 * 다음계정의 토큰을 수정한다.
	 * 
	 * @param info
	 *            수정할 계정
	 * @param token
	 *            토큰값
	 * @return 성공여부
	 */
	public boolean updateToken(LoginAccount info, String token) {
		if (info.accountType == 2) {
			return updateSimpleAccountToken(info, token);
		} else {
			return this.setLastLoginAccount(info, token);
		}
	}

	/**
	 * 간편로그인 계정의 경우 별도의 서비스를 통해 토큰을 수정한다.
	 * 
	 * @param info
	 * @param token
	 * @return
	 */
	private boolean updateSimpleAccountToken(LoginAccount info, String token) {

		return waitConnected() && _loginServiceClient.updateToken(info.daumId, token);
	}

	/**
	 * 간편로그인 계정의 경우 별도의 서비스를 통해 추가한다.
	 * 
	 * @param info
	 * @param token
	 * @return
	 */
	private boolean addSimpleAccount(LoginAccount info, String token) {
		return waitConnected() && _loginServiceClient.addAccount(info.daumId, token);
	}

	/**
	 * 해당하는 다음 계정을 가져온다.
	 * 
	 * @param loginId
	 *            계정의 daumId
	 * @return 해당 계정 정보 값, 계정이 없다면 null
	 */
	public LoginAccount getAccount(String loginId) {
		// The last-login entry wins when its id matches, whatever its type. Otherwise the service
		// is asked, which may block in waitConnected.
		LoginAccount lastLoginAccount = this.getLastLoginAccount();
		if (lastLoginAccount != null && loginId.equals(lastLoginAccount.daumId)) {
			return lastLoginAccount;
		}

		return getSimpleAccount(loginId);
	}

	/**
	 * 입력된 daumid에 해당하는 간편로그인계정을 가져온다
	 * 
	 * @param loginId
	 *            계정의 daumid
	 * @return 입력된 daumid에 해당하는 간편로그인계정 객체
	 */
	public LoginAccount getSimpleAccount(String loginId) {
		LoginAccount result = null;
		if (waitConnected() && _loginServiceClient.hasAccount(loginId)) {
			result = new LoginAccount();
			result.accountType = 2;
			result.daumId = loginId;
		}

		return result;
	}

	/**
	 * 입력된 daumid에 해당하는 간편로그인계정이 있는지 확인
	 * 
	 * @param loginId
	 *            계정의 daumid
	 * @return 존재 여부값
	 */
	public boolean hasSimpleAccount(String loginId) {
		boolean result = false;
		result = (waitConnected() && _loginServiceClient.hasAccount(loginId));

		return result;
	}

	/**
	 * 입력된 회원의 간편로그인 계정을 삭제한다.
	 * 
	 * @param info
	 *            삭제할 계정
	 * @return
	 */
	public boolean removeSimpleAccount(LoginAccount info) {
		return waitConnected() && _loginServiceClient.removeAccount(info.daumId);
	}

	/**
	 * 저장되어 있는 간편로그인 계정들을 가져온다.
	 * 
	 * @return
	 */
	public List<LoginAccount> getSimpleLoginAccounts() {
		ArrayList<LoginAccount> list = null;
		// An unreachable service also yields EMPTY_ACCOUNTS, so callers can't tell it from an
		// empty list. Every entry built here gets type 2.
		if (waitConnected()) {
			List<String> loginAccountList = _loginServiceClient.getAccounts();
			if (loginAccountList.isEmpty()) {
				list = EMPTY_ACCOUNTS;
			} else {
				list = new ArrayList<LoginAccount>();
				for (String loginAccount : loginAccountList) {

					LoginAccount info = new LoginAccount();
					info.daumId = loginAccount;
					info.accountType = 2;
					list.add(info);
				}
			}
		} else {
			list = EMPTY_ACCOUNTS;
		}
		return list;
	}


	
	/**
	 * 저장되어 있던  예전계정을 가져온다.
	 * 다음 계정이 적용되기 전 로그인 계정 리스트를 가져온다.
	 * @return
	 */
	public List<LoginAccount> getOldLoginAccounts() {
		ArrayList<LoginAccount> list = null;
		if (waitConnected()) {
			// Same conversion as getSimpleLoginAccounts, applied to the service's older account
			// list.
			List<String> loginAccountList = _loginServiceClient.getOldAccounts();
			if (loginAccountList.isEmpty()) {
				list = EMPTY_ACCOUNTS;
			} else {
				list = new ArrayList<LoginAccount>();
				for (String loginAccount : loginAccountList) {
					LoginAccount info = new LoginAccount();
					info.daumId = loginAccount;
					info.accountType = 2;
					list.add(info);
				}
			}
		} else {
			list = EMPTY_ACCOUNTS;
		}
		return list;
	}

	public boolean waitConnected() {
		if (!_loginServiceClient.isConnected()) {

			// Waiting happens only when this check returns 0; any other value returns false at
			// once.
			int ret = LoginUtil.isSimpleLoginAvailable(_context);

			if (ret == 0) {
				debug("not connected to service. wait....");

				synchronized (_waitServiceLock) {
					// Starts a bind only if none is pending and none has connected, so concurrent
					// callers don't bind twice.
					if (!_connected && !_waitingToBind) {
						_waitingToBind = _loginServiceClient.bindToLoginAccountService();
					}
					// Waits in 100 ms steps while a bind is pending; it ends when the service
					// connects, when no bind is pending any more, or when the thread is interrupted.
					while (!_loginServiceClient.isConnected() && (_waitingToBind || _connected)) {
						try {
							_waitServiceLock.wait(100);
							debug("not connected to service. wait.... thread id = " + Thread.currentThread().getId());
						} catch (InterruptedException e) {
							debug("_waitServiceLock.wait is interrupted!");
							Thread.currentThread().interrupt();
							break;
						}
					}
					// Returns the client's own state, which is false when the loop ended through a
					// disconnect or an interrupt.
					return _loginServiceClient.isConnected();
				}
			}

		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onConnected() {
		synchronized (_waitServiceLock) {
			debug("LoginServiceClient onConnected");
			// Clearing _waitingToBind and notifying lets every waitConnected loop re-check and
			// leave once the client reports connected.
			_connected = true;
			_waitingToBind = false;
			_waitServiceLock.notifyAll();
		}
	}

	@Override
	public void onDisconnected() {
		debug("LoginServiceClient onDisconnected");
		synchronized (_waitServiceLock) {
			// Waiters wake, find neither flag set, leave the loop and report not connected.
			_connected = false;
			_waitingToBind = false;
			_waitServiceLock.notifyAll();
		}
	}

	private void startBindLoginAccountService() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				int count = 0;
				// At most five passes; the thread stops early once a bind is pending or the
				// service is connected. An interrupted sleep is only printed, and the loop goes
				// on.
				while (count++ < SERVICE_STARTUP_MAX_TRY) {

					synchronized (_waitServiceLock) {
						if (_waitingToBind || _connected) {
							break;
						}

						debug("trying to bind to service again!");
						_waitingToBind = _loginServiceClient.bindToLoginAccountService();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();
	}

	class PackageChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			debug("PackageChangedBroadcastReceiver onReceive " + action);

			if (Intent.ACTION_PACKAGE_CHANGED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action) || Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				// Only events for one specific package count. Any of the three actions schedules a
				// reconnect. A removal feeds the cleanup throttle and an add calls its cancel,
				// which lets a reinstall stop a cleanup queued by the removal before it.
				if (intent.getData() != null && "net.daum.android.daum".equals(intent.getData().getSchemeSpecificPart())) {
					_throttleServiceReconnect.onEvent();

					if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
						_throttlePackageRemoval.onEvent();
					} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						_throttlePackageRemoval.cancel();
					}
				}
			}
		}
	}

	Runnable mCleanLastLoginInfoTask = new Runnable() {
		public void run() {
			// Reconnecting is dropped first; the last login is then cleared only if it is a
			// simple-login account.
			_throttleServiceReconnect.cancel();
			debug("CleanLastLoginInfoTask");

			LoginAccount lastLoginAccount = getLastLoginAccount();
			if (lastLoginAccount != null && lastLoginAccount.isSimpleAccount()) {
				// 간편로그인 계정의 경우만 정리
				clearLastLoginInfo();
				LoginCookieUtils.removeAuthCookie();
			}
		}
	};

	Runnable mServiceReconnectTask = new Runnable() {
		public void run() {

			debug("ServiceReconnectTask");
			// Binding runs on its own thread, so the throttle's looper is not held by the
			// one-second sleeps.
			startBindLoginAccountService();
		}
	};
}
