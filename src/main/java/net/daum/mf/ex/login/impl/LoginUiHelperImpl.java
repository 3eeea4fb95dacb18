/*
 * Connects a UI listener to the NativeManager singleton. Each start method registers this object
 * as a NativeManager listener and then starts the matching task. The first success or failure
 * callback unregisters it and passes the login action, plus the error code and message on failure,
 * to the UI listener. Because of this, each request is reported at most once, and cancelTask
 * unregisters it before cancelling.
 */
package net.daum.mf.ex.login.impl;

import java.util.List;

import net.daum.mf.ex.login.LoginUiHelper;
import net.daum.mf.ex.login.LoginUiHelperListener;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

public class LoginUiHelperImpl implements LoginUiHelper, LoginClientListener {
	/**
	 * May be null; results still unregister this helper but are not forwarded.
	 */
	private LoginUiHelperListener _listener;

	public LoginUiHelperImpl(LoginUiHelperListener listener) {
		_listener = listener;
	}
	
	@Override
	public String getLastLoginId() {
		LoginAccountManager lam = LoginAccountManager.getInstance();
		LoginAccount account = lam.getLastLoginAccount();
		// Null when no last login account is recorded.
		return account != null ? account.daumId : null;
	}

	@Override
	public void startLogin(String daumId, String password, boolean isAutoLogin, boolean isSimpleLogin) {
		// NativeManager keeps listeners in a set, so registering again on a repeated start does
		// not duplicate callbacks.
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogin(daumId, password, isAutoLogin, isSimpleLogin);
	}

	@Override
	public void startAddSimpleLoginAccount(String daumId, String password) {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startAddSimpleAccount(daumId, password);
	}
	
	public void startLogin(LoginAccount account) {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogin(account);
	}
	
	public void startLogout() {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogout();
	}
	
	public void startLogoutAndRemoveSimpleAccount(String daumId) {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startLogoutAndRemoveSimpleAccount(daumId);
	}
	
	public void startRemoveSimpleAccount(String daumId) {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startRemoveSimpleAccount(daumId);
	}
	
	@Override
	public void authenticationSucceeded(LoginClientResult result) {
		// Unregistering before notifying means a UI callback that starts a new request registers
		// again cleanly.
		NativeManager.getInstance().removeListener(this);
		if (_listener != null) {
			_listener.onSuccess(result.getLoginAction());
		}
	}

	@Override
	public void authenticationFailed(LoginClientResult result) {
		NativeManager.getInstance().removeListener(this);
		if (_listener != null) {
			_listener.onFailure(result.getLoginAction(), result.getErrorCode(), result.getErrorMessage());
		}
	}
	
	public void startMigratoin(List<String> daumIds) {
		NativeManager.getInstance().addListener(this);
		NativeManager.getInstance().startMigration(daumIds);
	}
	
	@Override
	public boolean cancelTask() {
		// Removed before cancelling so that a result arriving late is not passed to the UI
		// listener.
		NativeManager.getInstance().removeListener(this);
		return NativeManager.getInstance().cancelTask();
	}
	
}
