/*
 * Performs a password login on a background thread by requesting a token for the account. On code
 * 0 it stores the account with that token, marks it as the last login, installs any returned
 * cookies and saves the cookie store for the account. doInBackground returns a CustomLoginResult
 * copy of the response, or null if any step throws. onPostExecute logs the message, then reports
 * code 0 as success and anything else, including null, as failure.
 */
package net.daum.mf.ex.login.impl.tasks;

import android.util.Log;
import android.webkit.CookieSyncManager;

import java.util.List;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.impl.DaumCookieStore;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;
import net.daum.mf.ex.login.impl.NativeManager;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

import org.apache.http.Header;

public class LoginByPwdAsyncTask extends AsyncTask<String, Void, LoginClientResult>{
  private final static String TAG = "LoginByPwdAsyncTask";
  LoginClient _loginClient;
  LoginClientListener _listener;
  private LoginAccount _account;
  private String _pwd;
  
  public LoginByPwdAsyncTask(LoginClient loginClient, LoginAccount account, String pwd, LoginClientListener listener) {
    this._loginClient = loginClient;
    this._listener = listener;
    _account = account;
    _pwd = pwd;
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    Log.d(TAG, "LoginByPwdAsyncTask doInBackground");
    LoginClientResult result;
    
    try {
      LoginClientResult loginResult = _loginClient.requestToken(_account.daumId, _pwd, _account.accountType == 2);
      
      if(loginResult.getErrorCode() == 0) {
        String authToken = loginResult.getToken();
        LoginAccountManager lam = LoginAccountManager.getInstance();
        lam.addAccount(_account, authToken);
        // The same new token goes to both the account record and the last-login record.
        lam.setLastLoginAccount(_account, authToken);

        List<Header> loginCookies = loginResult.getLoginCookies();
        if (loginCookies != null) {
          LoginCookieUtils.setLoginCookies(loginCookies);
          NativeManager.getInstance().setCookieList(loginCookies);
          // The WebView sync runs only after both cookie setters, and only when cookies came back.
          CookieSyncManager.getInstance().sync();
        }
        // The store is written on every code-0 response, even one without cookies.
        DaumCookieStore.writeDaumCookieStore(_account.daumId);
      }
      // Copying into CustomLoginResult drops cookies and the login action, so even on success the
      // listener sees null cookies and action 0.
      result = new CustomLoginResult(loginResult.getDaumId(), loginResult.getToken(), loginResult.getErrorCode(), loginResult.getErrorMessage());
    } catch (Exception e) {
      e.printStackTrace();
      // An exception after addAccount leaves the account stored, while the listener still receives
      // authenticationFailed(null).
      result = null;
    }

    return result;
  }

  @Override
  protected void onPostExecute(LoginClientResult loginResult)
  {
    Log.d(TAG, "LoginByPwdAsyncTask onPostExecute loginResult = " + loginResult);
    if (loginResult != null)
      Log.d(TAG, "reason = " + loginResult.getErrorMessage());
    if (loginResult != null) {
      if (loginResult.getErrorCode() == 0) {
        _listener.authenticationSucceeded(loginResult);
      } else {
        _listener.authenticationFailed(loginResult);
      }
    } else {
      _listener.authenticationFailed(null);
    }
    
    super.onPostExecute(loginResult);
  }
}
