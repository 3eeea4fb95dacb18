/*
 * Binds to a login account service in another app and forwards account calls to it through the
 * ILoginAccountService proxy. The order of use is: construct, call bindToLoginAccountService, wait
 * for Callbacks.onConnected, then call the account methods. The connection callbacks set or clear
 * the shared _ILoginAccountService field, and isConnected reads only that field. Each account
 * method first requires a connection, then turns a SecurityException or RemoteException into a
 * logged failure and a false or null result. Call unbindService to release the binding.
 */
package net.daum.mf.ex.login.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

import net.daum.android.login.host.ILoginAccountService;
import net.daum.mf.ex.login.LoginUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoginAccountServiceClient {
	private static final String ACTION_LOGIN_SERVICE_START = "net.daum.android.login.service.START";
	private static final Log log = LogFactory.getLog(LoginAccountServiceClient.class);
	/**
	 * Remote proxy, non-null only between onServiceConnected and onServiceDisconnected; every
	 * account method depends on it through checkConnected.
	 */
	ILoginAccountService _ILoginAccountService;
	Context _context;
	LoginServiceConnection _loginServiceConnection;
	private Callbacks _connectionListener;
	
	public interface Callbacks {
        public void onConnected();
        public void onDisconnected();
	}

	public LoginAccountServiceClient(Context context, Callbacks callback) {
		_context = (Context) Preconditions.checkNotNull(context);
		_connectionListener = (Callbacks) Preconditions.checkNotNull(callback);
		_loginServiceConnection = new LoginServiceConnection();
	}

	/**
	 * Guards each remote call, so using the client before onConnected throws IllegalStateException
	 * instead of a NullPointerException on the proxy.
	 */
	protected final void checkConnected() {
		if (isConnected() != true) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
		}
	}
	
	

	protected boolean bindToLoginAccountService() {
		log.debug("bindToLoginAccountService thread id = " + Thread.currentThread().getId());

		// A non-zero result is treated as a failure reason; in that case no bind is attempted.
		int ret = LoginUtil.isSimpleLoginAvailable(_context);

		if (ret != 0) {
			log.debug("isSimpleLoginAvailable has failed reason = " + ret);
			return false;
		}
		// The intent names both an action and an explicit component, so only that one package's
		// service is targeted.
		Intent intent = new Intent();
		intent.setAction(ACTION_LOGIN_SERVICE_START);
		// 매니페스트에 등록한 서비스명
		intent.setClassName("net.daum.android.daum", "net.daum.android.daum.accountmanage.LoginAccountService");
		return bindLoginService(intent);
	}

	/**
	 * Returns true only when the bind request was accepted; the proxy arrives later through
	 * LoginServiceConnection, so true does not yet mean isConnected.
	 */
	private boolean bindLoginService(Intent intent) {
		try {
			// BIND_AUTO_CREATE makes the platform create the service if it is not running; a false
			// return and a SecurityException both end as false.
			if (_context.bindService(intent, _loginServiceConnection, Context.BIND_AUTO_CREATE) == false) {
				log.error("bindService to " + "net.daum.android.daum.accountmanage.LoginAccountService failed");
				return false;
			}
		} catch (SecurityException e) {
			log.error("bindService to " + "net.daum.android.daum.accountmanage.LoginAccountService failed");
			return false;
		}

		return true;
	}
	
	class LoginServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			log.error("Service has connected thread id = " + Thread.currentThread().getId());
			// The proxy is stored before onConnected is fired, so the listener can call account
			// methods right away without checkConnected throwing.
			_ILoginAccountService = ILoginAccountService.Stub.asInterface(service);
            _connectionListener.onConnected();        		
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
					log.error("Service has unexpectedly disconnected");
            // Cleared before onDisconnected so isConnected already reports false inside that
            // callback.
            _ILoginAccountService = null;
            _connectionListener.onDisconnected();        		
		}
	}
	
	public boolean unbindService() {
		try {
			// Any exception, such as unbinding a connection that was never bound, is only logged;
			// the method returns true either way.
			_context.unbindService(_loginServiceConnection);
		} catch (Exception e) {
			log.error("unbindService to " + "net.daum.android.daum.accountmanage.LoginAccountService failed :" + e.getMessage());
		}
		return true;
	}

	public boolean addAccount(String loginId, String token) {
		checkConnected();
		try {
			// On SecurityException or RemoteException the caller gets false, the same value as a
			// remote "no".
			return _ILoginAccountService.addAccount(loginId, token);
		} catch (SecurityException e) {
			log.error("addSimpleLoginAccount failed", e);
		} catch (RemoteException e) {
			log.error("addSimpleLoginAccount failed", e);
		}
		return false;
	}

	public boolean updateToken(String loginId, String token) {
		checkConnected();
		try {
			return _ILoginAccountService.updateToken(loginId, token);
		} catch (SecurityException e) {
			log.error("updateToken failed", e);
		} catch (RemoteException e) {
			log.error("updateToken failed", e);
		}
		return false;
	}

	public String getToken(String loginId) {
		checkConnected();
		try {
			// Null is returned both for a failed call and for a remote null, so callers cannot
			// tell the two apart.
			return _ILoginAccountService.getToken(loginId);
		} catch (SecurityException e) {
			log.error("getToken failed", e);
		} catch (RemoteException e) {
			log.error("getToken failed", e);
		}
		return null;
	}

	public String getPassword(String loginId) {
		checkConnected();
		try {
			return _ILoginAccountService.getPassword(loginId);
		} catch (SecurityException e) {
			log.error("getPassword failed", e);
		} catch (RemoteException e) {
			log.error("getPassword failed", e);
		}
		return null;
	}
	
	public boolean isConnected() {
		// Connection state is derived only from the proxy field; there is no separate flag.
		return _ILoginAccountService == null ? false : true;
	}
	
	
	public boolean removeAccount(String loginId) {
		checkConnected();
		try {
			return _ILoginAccountService.removeAccount(loginId);
		} catch (SecurityException e) {
			log.error("removeAccount failed", e);
		} catch (RemoteException e) {
			log.error("removeAccount failed", e);
		}
		return false;
	}
	
	public List<String> getAccounts() {
		checkConnected();
		try {
			return _ILoginAccountService.getAccounts();
		} catch (SecurityException e) {
			log.error("getAccounts failed", e);
		} catch (RemoteException e) {
			log.error("getAccounts failed", e);
		}
		return null;
	}

	public List<String> getOldAccounts() {
		checkConnected();
		try {
			return _ILoginAccountService.getOldAccounts();
		} catch (SecurityException e) {
			log.error("getOldAccounts failed", e);
		} catch (RemoteException e) {
			log.error("getOldAccounts failed", e);
		}
		return null;
	}

	public boolean hasAccount(String loginId) {
		checkConnected();
		try {
			return _ILoginAccountService.hasAccount(loginId);
		} catch (SecurityException e) {
			log.error("hasAccount failed", e);
		} catch (RemoteException e) {
			log.error("hasAccount failed", e);
		}
		return false;
	}


}
