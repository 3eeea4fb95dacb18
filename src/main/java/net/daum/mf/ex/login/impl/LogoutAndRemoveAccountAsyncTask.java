/*
 * Logs out and removes one simple-login account as a chain of steps on a background thread. It
 * first deletes the server token for the given id, using the token of the last login account. Only
 * if that succeeds does it log out with the given cookies. Only if logout succeeds does it change
 * local state. Each step runs only when the previous error code is 0.
 */
package net.daum.mf.ex.login.impl;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

public class LogoutAndRemoveAccountAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
	LoginClient _loginClient;
	LoginClientListener _listener;
	private String _cookies;
	private String _id;

	public LogoutAndRemoveAccountAsyncTask(LoginClient loginClient, LoginClientListener listener, String cookies, String id) {
		_loginClient = loginClient;
		_listener = listener;
		_cookies = cookies;
		_id = id;
	}

	@Override
	protected LoginClientResult doInBackground(String... params) {
		LoginAccountManager lam = LoginAccountManager.getInstance();
		LoginAccount lastLogin = lam.getLastLoginAccount();

		LoginClientResult result = null;
		try {
			String token = lam.getTokenFromAccount(lastLogin);
			// A non-zero error code here stops the chain and is reported as a failure with this
			// result.
			result = _loginClient.deleteToken(_id, token);

			if (result.getErrorCode() == 0) {
				result = _loginClient.logout(_cookies);

				if (result.getErrorCode() == 0) {
					LoginAccount account = lam.getSimpleAccount(_id);
					lam.removeSimpleAccount(account);
					lam.clearLastLoginInfo();
					LoginCookieUtils.setLoginCookies(result.getLoginCookies());
					// The cookie store cleared is the last login account's, while the account
					// removed is the one for _id.
					DaumCookieStore.clearDaumCookieStore(lastLogin.daumId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null, and onPostExecute then notifies no listener at all.
			result = null;
		}
		return result;
	}

	@Override
	protected void onPostExecute(LoginClientResult result) {
		if (result != null) {
			if (result.getErrorCode() == 0) {
				_listener.authenticationSucceeded(result);
			} else {
				_listener.authenticationFailed(result);
			}
		}
		super.onPostExecute(result);
	}
}
