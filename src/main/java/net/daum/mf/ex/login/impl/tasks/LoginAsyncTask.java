/*
 * Logs in with a saved token on a background thread and records the outcome in
 * LoginAccountManager. One of two factory methods decides whether the account is passed in
 * directly or looked up by id. doInBackground prefers the token stored for the account and falls
 * back to the token given at creation. It then logs in, and on code 0 it replaces the stored
 * token, marks the account as the last login and installs the returned cookies. onPostExecute
 * routes code 0 to authenticationSucceeded and every other code to authenticationFailed.
 */
package net.daum.mf.ex.login.impl.tasks;

import android.text.TextUtils;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;

public final class LoginAsyncTask extends AsyncTask<String, Void, LoginClientResult> {
  private final static Log log = LogFactory.getLog(LoginAsyncTask.class);
  private LoginClient _loginClient;
  private LoginClientListener _listener;
  private boolean _autoLogin;
  private String _token;
  private LoginAccount _account;
  private String _daumId;
  
  private LoginAsyncTask(LoginClient loginClient, LoginClientListener listener, String daumId, LoginAccount account, boolean requestedAutoLogin, String token) {
    this._loginClient = loginClient;
    this._listener = listener;
    this._autoLogin = requestedAutoLogin;
    this._token = token;
    _daumId = daumId;
    _account = account;
  }
  
  /**
   * The account is looked up by this id in doInBackground, and the same id is placed in any
   * failure result this task builds.
   */
  public static LoginAsyncTask newLoginAsyncTaskWithDaumId(LoginClient loginClient, LoginClientListener listener, String daumId, boolean requestedAutoLogin, String token) {
    return new LoginAsyncTask(loginClient, listener, daumId, null, requestedAutoLogin, token);
  }
  
  /**
   * The given account is used directly, so failure results built by this task carry a null id.
   */
  public static LoginAsyncTask newLoginAsyncTaskWithLoginAccount(LoginClient loginClient, LoginClientListener listener, LoginAccount loginAccount, boolean requestedAutoLogin, String token) {
    return new LoginAsyncTask(loginClient, listener, null, loginAccount, requestedAutoLogin, token);
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    LoginClientResult result;
    LoginAccountManager lam = LoginAccountManager.getInstance();
    
    LoginAccount loginAccount;
    if(_account != null)
      loginAccount = _account;
    else
      loginAccount = lam.getAccount(_daumId);
    
    // This is read before the null check below, so with auto login off getTokenFromAccount can
    // receive a null account.
    String token = lam.getTokenFromAccount(loginAccount);

    // Auto login needs a stored account. Without one the task stops here with result code 2 and a
    // fixed message, and makes no network call.
    if (_autoLogin && loginAccount == null) {
      result = new CustomLoginResult(_daumId, "", 2, "다시 시도해 주시기 바랍니다.");
      return result;
    }
    
    // A stored token always wins. For example, with no stored token and "abc" given at creation,
    // "abc" is sent.
    if (TextUtils.isEmpty(token)) {
      token = _token;
    }

    LoginAccount lastAccount = lam.getLastLoginAccount();
    // A manual login clears the cookie store kept for the previous last-login account before
    // logging in, while auto login keeps it.
    if (_autoLogin == false && lastAccount != null) {
      DaumCookieStore.clearDaumCookieStore(lastAccount.daumId);
    }
    
    try {
      // With auto login off and no account found, this throws and the task returns a failure result.
      result = _loginClient.login(loginAccount.daumId, token);

      int resultCode = result.getErrorCode();
      if (resultCode == 0) {
        log.info("LOGIN_ERROR_CODE_OK new token received");
        //계정 token을 새로구한 token으로 교체해 준다. 
        
        lam.updateToken(loginAccount, result.getToken());
        // Both the stored token and the last-login record take the token from this response, not
        // the one that was sent.
        lam.setLastLoginAccount(loginAccount, result.getToken());

        List<Header> loginCookies = result.getLoginCookies();
        // Cookies are pushed to both LoginCookieUtils and NativeManager only when the response
        // carries a list.
        if (loginCookies != null) {
          LoginCookieUtils.setLoginCookies(loginCookies);
          NativeManager.getInstance().setCookieList(loginCookies);
        }
      } else {
        // Codes 3, 4 and 7 take this branch, while other nonzero codes are only logged.
        if (isErrorNeedToBeResetToken(resultCode)) {
          log.info("error result = " + resultCode);
          
          // The stored token is set to an empty string only for an auto login that sent a
          // non-empty token for an account flagged for auto login.
          if (_autoLogin && !TextUtils.isEmpty(token) && loginAccount.isAutoLogin()) {
            //자동로그인 에러라면 첨 로그인처럼 여기서 기존 스택은 초기화 해준다. 
            log.info("autologin failed errorCode = " + resultCode + " user id == " + loginAccount.daumId + " " 
                + "accountType = " + loginAccount.accountType);
            lam.updateToken(loginAccount, "");  
          }
        } else {
          
          log.info("autologin failed errorCode = " + resultCode + " user id == " + loginAccount.daumId + " " 
              + "accountType = " + loginAccount.accountType);
        }
      }
    } catch (Exception e) {
      log.error("Unknown exception while login", e);
      // Any exception becomes the same code-2 result as the early return above, so the listener is
      // told of failure.
      result = new CustomLoginResult(_daumId, "", 2, "다시 시도해 주시기 바랍니다.");
    }

    return result;
  }

  private boolean isErrorNeedToBeResetToken(int resultCode) {
    return resultCode == 3 || 
        resultCode == 4
      || resultCode == 7; 
  }

  @Override
  protected void onPostExecute(LoginClientResult loginResult)
  {
    // A null result reaches no listener.
    if (loginResult != null) {
      if (loginResult.getErrorCode() == 0) {
        _listener.authenticationSucceeded(loginResult);
      } else {
        _listener.authenticationFailed(loginResult);
      }
    }
    
    super.onPostExecute(loginResult);
  }
}
