/*
 * Singleton that runs login, logout, account and migration tasks one at a time and fans their
 * results out to registered listeners. Every start method except the auto-login ones cancels the
 * running task first. NativeManager is the listener of every task it starts. On success it updates
 * the held cookie list, notifies listeners, and then starts or stops LoginSessionExtender.
 * initialize must run first because _context and _accountManager are set only there.
 */
package net.daum.mf.ex.login.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.AutoLoginListener;
import net.daum.mf.ex.login.impl.tasks.GetTokenAsyncTask;
import net.daum.mf.ex.login.impl.tasks.LoginAsyncTask;
import net.daum.mf.ex.login.impl.tasks.LoginByPwdAsyncTask;
import net.daum.mf.ex.login.impl.tasks.LogoutAsyncTask;
import net.daum.mf.ex.login.impl.tasks.MigrationAsyncTask;
import net.daum.mf.ex.login.impl.tasks.RemoveAccountAsyncTask;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientManager;
import net.daum.mf.login.LoginClientResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;

public final class NativeManager implements LoginClientListener {
	/** Commons logger */
	private static final Log log = LogFactory.getLog(NativeManager.class);
	
	private static final NativeManager _instance = new NativeManager();
	
	private Context _context = null;
	/**
	 * One client shared by every task started here.
	 */
	private LoginClient _loginClient = LoginClientManager.getInstance().newLoginClient();
	private HashSet<LoginClientListener> _listeners = new HashSet<LoginClientListener>();
	private ArrayList<String> _cookieList;
	
	private LoginAccountManager _accountManager;
	/**
	 * The task most recently started; cancelTask and the auto-login guard inspect it.
	 */
	private AsyncTask<String, Void, LoginClientResult> _currentTask;
	/**
	 * Used to clear the cookie store when a success carries an action other than 0 or 1.
	 */
	private String _currentDaumId;
	
	/**
	 * Retry delay for auto-login token failures. It doubles after each retry and is reset once it
	 * exceeds UPDATE_PERIOD.
	 */
	private long _backofftime = FIVE_SECONDS;
	private static final long FIVE_SECONDS = 5 * 1000L;
	
	private NativeManager() {
	}

	//5 hours
	public final static long UPDATE_PERIOD = 1000L * 60  * 60 * 5;


	public static long getUpdatePeriod() {
		return UPDATE_PERIOD;
	}
	
	public static NativeManager getInstance() {
		return _instance;
	}
	
	public void initialize(Context context) {
		_context = context.getApplicationContext();
		_accountManager = LoginAccountManager.getInstance();
		DaumCookieStore.setApplicationContext(_context);
	}
	
	/**
	 * Only stops session renewal; listeners, cookies and the current task are left as they are.
	 */
	public void uninitialize() {
		LoginSessionExtender.getInstance().stopLoginSessionExtender();
	}
	
	public boolean startAutoLogin(AutoLoginListener autoLoginListener) {
		// Can I call LoginClient without waiting for Cancel??
		if (_currentTask != null && _currentTask.getStatus() != AsyncTask.Status.FINISHED && (_currentTask instanceof LoginAsyncTask)) {
			log.debug("There is LoginAsyncTask already, therefore just skip this request.");
		} else {
			LoginAccount info = _accountManager.getLastLoginAccount();
			boolean bRet = true;

			if (info == null){
				// Returns false when there is no last account, or when it is not auto-login and a
				// listener was told. It returns true in other cases, including a skipped request.
				bRet = false;
			}else{

				log.debug("info == " + info);
				log.debug("info.isAutoLogin() == " + info.isAutoLogin());
				log.debug("info.isSimpleAccount() == " + info.isSimpleAccount());

				if (info.isAutoLogin()) {
					_currentDaumId = info.daumId;
					_currentTask = LoginAsyncTask.newLoginAsyncTaskWithLoginAccount(_loginClient, this, info, true, null);
					_currentTask.execute();
					bRet = true;
				} else if (autoLoginListener != null) {
					// 2: no auto login info
					autoLoginListener.onAutoLoginFail(2, "no info");
					bRet = false;
				}
			}
			return bRet;
		}
		return true;
	}

	public boolean startAutoLogin(AutoLoginListener autoLoginListener, LoginAccount loginAccount) {
		// Can I call LoginClient without waiting for Cancel??
		if (_currentTask != null && _currentTask.getStatus() != AsyncTask.Status.FINISHED && (_currentTask instanceof LoginAsyncTask)) {
			log.debug("There is LoginAsyncTask already, therefore just skip this request.");
		} else {
			// loginAccount is dereferenced here, so it must not be null.
			_currentDaumId = loginAccount.daumId;
			_currentTask = LoginAsyncTask.newLoginAsyncTaskWithLoginAccount(_loginClient, this, loginAccount, true, null);
			_currentTask.execute();
		}
		return true;
	}

	public boolean startAutoLogin(AutoLoginListener autoLoginListener, String id) {
		if (_currentTask != null && _currentTask.getStatus() != AsyncTask.Status.FINISHED && (_currentTask instanceof LoginAsyncTask)) {
			log.debug("There is LoginAsyncTask already, therefore just skip this request.");
		} else {
			_currentDaumId = id;
			_currentTask = LoginAsyncTask.newLoginAsyncTaskWithDaumId(_loginClient, this, id, true, null);
			_currentTask.execute();
		}
		return true;
	}	

	/**
	 * 다음 계정으로 로그인한다.
	 * @param daumId 로그인 할 DAUM 계정 ID.
	 * @param pwd 로그인 할 DAUM 계정 비밀번호.
	 * @param isAutoLogin 다음 실행시 자동 로그인 설정 포함 여부.
	 * @param isSimpleLogin 추후 로그인 계정 설정 포함 여부.
	 */
	public void startLogin(String daumId, String pwd, boolean isAutoLogin, boolean isSimpleLogin) {
		cancelTask();

		LoginAccount account = new LoginAccount();
		account.daumId = daumId;
		// account types: 2 = simple, 1 = auto, 0 = none
		if (isSimpleLogin) {
			// If both flags are true, the simple type wins.
			account.accountType = 2;
		} else if (isAutoLogin) {
			account.accountType = 1;
		} else {
			account.accountType = 0;
		}
		
		_currentDaumId = account.daumId;
		_currentTask = new LoginByPwdAsyncTask(_loginClient, account, pwd, this);
		_currentTask.execute();
	}

	/**
	 * 다음 계정으로 로그인한다.
	 * @param account 로그인할 계정 정보.
	 */
	public void startLogin(LoginAccount account) {
		cancelTask();
		
		_currentDaumId = account.daumId;
		// Passes false for the flag that the auto-login paths set to true.
		_currentTask = LoginAsyncTask.newLoginAsyncTaskWithLoginAccount(_loginClient, this, account, false, null);

		_currentTask.execute();
	}

	/**
	 * 추후 로그인 계정을 추가한다.
	 * @param daumId 추가할 계정의 DAUM ID
	 * @param password 추가할 계정의 password
	 */
	public void startAddSimpleAccount(String daumId, String password) {
		cancelTask();

		LoginAccount account = new LoginAccount();
		account.daumId = daumId;
		account.accountType = 2;
		_currentTask = new GetTokenAsyncTask(_loginClient, account, password, this);
		_currentTask.execute();
	}

	/**
	 * 다음 Application 실행시 자동 로그인할 계정을 추가한다.
	 * @param daumId
	 * @param password
	 */
	public void startAddAutoAccount(String daumId, String password) {
		cancelTask();

		LoginAccount account = new LoginAccount();
		account.daumId = daumId;
		account.accountType = 1;
		_currentTask = new GetTokenAsyncTask(_loginClient, account, password, this);
		_currentTask.execute();
	}

	/**
	 * 로그아웃하고 마지막 로그인 정보를 제거한다.
	 * 추후 로그인과 자동로그인 설정 정보들은 남아있다.
	 */
	public void startLogout() {
		cancelTask();
		// Cookies are read when the request starts, not when the task runs.
		_currentTask = new LogoutAsyncTask(_loginClient, this, LoginCookieUtils.getLoginCookies());
		_currentTask.execute();
	}
	
	/**
	 * 로그아웃하고 해당 id의 계정을 삭제한다.
	 */
	public void startLogoutAndRemoveSimpleAccount(String id) {
		cancelTask();
		_currentTask = new LogoutAndRemoveAccountAsyncTask(_loginClient, this, LoginCookieUtils.getLoginCookies(), id);
		_currentTask.execute();
	}

	/**
	 * 해당 id의 계정을 삭제한다.
	 */
	public void startRemoveSimpleAccount(String daumId) {
		cancelTask();
		_currentTask = new RemoveAccountAsyncTask(_loginClient, this, daumId);
		_currentTask.execute();
	}
	
	/**
	 * 기존에 여러계정(추후로그인계정 또는 자동로그인계정)이 로그인되어 있을경우 해당 정보를   
	 * 마지막 로그인된 정보(LastLoginInfo) 이외에는 모두 로그아웃 처리합니다.
	 * 
	 * @param daumIds : 기존에 로그인되어 있던 계정들 List<String>
	 */
	public void startMigration(List<String> daumIds) {
		cancelTask();
		_currentTask = new MigrationAsyncTask(_loginClient, this, daumIds);
		_currentTask.execute();
	}

	/**
	 * 현재 수행중인 LoginClient 작업이 있다면 취소한다.
	 * @return boolean
	 */
	public boolean cancelTask() {
		boolean canceled = false;
		// Can I call LoginClient without waiting for Cancel??
		if (_currentTask != null && _currentTask.getStatus() != AsyncTask.Status.FINISHED) {
			// Returns false when there is no task, when it has finished, or when cancel fails. The
			// field is cleared even if cancel returned false.
			canceled = _currentTask.cancel(true);
			_currentTask = null;
		}
		return canceled;
	}
	
	public ArrayList<String> getCookieList() {
		return _cookieList;
	}

	public void clearCookieList() {
		_cookieList = null;
	}
	
	public void setCookieList(ArrayList<String> cookieList) {
		_cookieList = cookieList;
	}
	
	/**
	 * Keeps only each header's value. An empty list gives an empty list, not null.
	 */
	public void setCookieList(List<Header> cookies) {
		ArrayList<String> cookieList = new ArrayList<String>();
		int size = cookies.size();
		for (int i = 0; i < size; i++) {
			Header header = cookies.get(i);
			cookieList.add(header.getValue());

		}
		setCookieList(cookieList);
	}

	public void addListener(LoginClientListener listener) {
		_listeners.add(listener);
	}
	
	public void removeListener(LoginClientListener listener) {
		_listeners.remove(listener);
	}
	
	// below is LoginClientListener methods
	// login actions: 0 = cookies issued (login), 1 = cookies deleted (logout)
	@Override
	public void authenticationSucceeded(LoginClientResult result) {
		log.debug("authenticationSucceeded result.getLoginAction() = " + result.getLoginAction());
		
		// Cookies are updated before listeners run so that they see the new list.
		if (result.getLoginAction() == 0) {
			List<Header> loginCookies = result.getLoginCookies();
			if (loginCookies != null) {
				setCookieList(loginCookies);
			}
		} else if (result.getLoginAction() == 1) {
			clearCookieList();
		} else {
			if (_currentDaumId != null) {
				DaumCookieStore.clearDaumCookieStore(_currentDaumId);
			}
		}
		
		// Iterates over a copy because listeners such as LoginUiHelperImpl remove themselves
		// inside the callback, which would break iteration over the live set.
		HashSet<LoginClientListener> clonedListeners = (HashSet<LoginClientListener>) _listeners.clone();
		for (LoginClientListener listener : clonedListeners) {
			log.debug("deliver result to listener : " + listener);
			listener.authenticationSucceeded(result);
		}
		
		if (result.getLoginAction() == 0) {
			// The first renewal is due UPDATE_PERIOD after the last login. For example, a login 2
			// hours ago leaves 18,000,000 − 7,200,000 = 10,800,000 ms. A login older than 5 hours
			// gives a negative delay, which places the alarm time in the past.
			LoginSessionExtender.getInstance().startLoginSessionExtender(_context, result.getDaumId(), UPDATE_PERIOD - (System.currentTimeMillis() - LoginCookieUtils.getLastLoginTimestamp()), UPDATE_PERIOD, result.getToken());
		} else if (result.getLoginAction() == 1) {
			LoginSessionExtender.getInstance().stopLoginSessionExtender();
		}
	}

	@Override
	public void authenticationFailed(LoginClientResult result) {
		log.debug("authenticationFailed result.getLoginAction() = " + result.getLoginAction());
		
		HashSet<LoginClientListener> clonedListeners = (HashSet<LoginClientListener>) _listeners.clone();
		for (LoginClientListener listener : clonedListeners) {
			listener.authenticationFailed(result);
		}
		
		if (result.getLoginAction() == 0) {
			
			LoginAccount lastAccount = _accountManager.getLastLoginAccount();
			// error code 5: token not found
			if (lastAccount != null && lastAccount.isAutoLogin() && result.getErrorCode() == 5){
				// Retry delays go 5,000, 10,000 and so on up to 10,240,000 ms. The next value,
				// 20,480,000, exceeds 18,000,000, so the delay starts again at 5,000.
				if(_backofftime>UPDATE_PERIOD){
					//reset back off
					_backofftime = FIVE_SECONDS;
				}
				
				// Stopping first unregisters the old receiver, because each start registers a new
				// one.
				LoginSessionExtender.getInstance().stopLoginSessionExtender();
				//retry
				LoginSessionExtender.getInstance().startLoginSessionExtender(_context, result.getDaumId(), _backofftime, UPDATE_PERIOD, result.getToken());
				_backofftime = (long) _backofftime*2;
			}else{
				// Any other login failure ends periodic renewal.
				LoginSessionExtender.getInstance().stopLoginSessionExtender();
			}
		}
	}
}
