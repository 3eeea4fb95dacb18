/*
 * Logs out on a background thread using the login cookies held by LoginCookieUtils. On code 0 it
 * clears the last-login record, the native cookie list and the cookie store of the last-login
 * account. onPostExecute reports code 0 as success and other codes as failure. A null result,
 * produced when anything throws, reaches no listener.
 */
package net.daum.mf.ex.login.impl.tasks;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.impl.DaumCookieStore;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;
import net.daum.mf.ex.login.impl.NativeManager;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogoutAsyncTask extends AsyncTask<String, Void, LoginClientResult>{
  private final static Log log = LogFactory.getLog(LogoutAsyncTask.class);
  LoginClient _loginClient;
  LoginClientListener _listener;
  private String _cookies;

  public LogoutAsyncTask(LoginClient loginClient, LoginClientListener listener, String cookies) {
    this._loginClient = loginClient;
    this._listener = listener;
    _cookies = cookies;
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    LoginAccountManager lam = LoginAccountManager.getInstance();
    // This is read before logout clears the last-login info, so its id is still available for
    // clearing the cookie store afterwards.
    LoginAccount lastLogin = lam.getLastLoginAccount();
    LoginClientResult result;

    
    try {
      result = _loginClient.logout(LoginCookieUtils.getLoginCookies());
      if(result.getErrorCode() == 0) {
        lam.clearLastLoginInfo();

        log.debug("doInBackground result.getLoginCookies()" + result.getLoginCookies());
        // Replaces the held login cookies with whatever the logout response returns.
        LoginCookieUtils.setLoginCookies(result.getLoginCookies());

        NativeManager.getInstance().clearCookieList();
        
        // Only expired cookies are removed from the WebView store before the sync.
        CookieManager.getInstance().removeExpiredCookie();
        CookieSyncManager.getInstance().sync();
        
        if (lastLogin != null) {
          DaumCookieStore.clearDaumCookieStore(lastLogin.daumId);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // With a null result, onPostExecute calls no listener method.
      result = null;
    }

    return result;
  }

  @Override
  protected void onPostExecute(LoginClientResult loginResult)
  {
    if (loginResult != null) {
      if (loginResult.getErrorCode() == 0)
      {
        _listener.authenticationSucceeded(loginResult);
      }
      else 
      {
        _listener.authenticationFailed(loginResult);
      }
    }
    
    super.onPostExecute(loginResult);
  }
}
