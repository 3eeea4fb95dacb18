/*
 * Requests a token for an account and password on a background thread. On result code 0 it
 * registers the account with that token in the shared LoginAccountManager. doInBackground returns
 * the client's result, or null if anything throws. onPostExecute then reports code 0 as success,
 * and any other code or a null result as failure. Unlike LoginByPwdAsyncTask, it sets no
 * last-login account and installs no cookies.
 */
package net.daum.mf.ex.login.impl.tasks;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetTokenAsyncTask extends AsyncTask<String, Void, LoginClientResult>{
  private final static Log log = LogFactory.getLog(GetTokenAsyncTask.class);
  LoginClient _loginClient;
  LoginClientListener _listener;
  private LoginAccount _account;
  private String _pwd;
  
  public GetTokenAsyncTask(LoginClient loginClient, LoginAccount account, String pwd, LoginClientListener listener) {
    this._loginClient = loginClient;
    this._listener = listener;
    _account = account;
    _pwd = pwd;
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    log.debug("GetTokenAsyncTask doInBackground");
    LoginClientResult result;
    
    try {
      // The third argument is true only when the account's type is 2.
      result = _loginClient.requestToken(_account.daumId, _pwd, _account.accountType == 2);
      
      if(result.getErrorCode() == 0) {
        String authToken =result.getToken();
        LoginAccountManager.getInstance().addAccount(_account, authToken);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Null marks an exception, and onPostExecute turns it into authenticationFailed(null).
      result = null;
    }

    return result;
  }

  @Override
  protected void onPostExecute(LoginClientResult loginResult)
  {
    log.debug("GetTokenAsyncTask onPostExecute loginResult = " + loginResult);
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
