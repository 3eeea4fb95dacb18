/*
 * Deletes an account's token on the server on a background thread, and removes the account locally
 * only if the server answers with code 0. onPostExecute reports code 0 as success and other codes
 * as failure. When an exception has made the result null, no listener is called.
 */
package net.daum.mf.ex.login.impl.tasks;

import android.text.TextUtils;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

public class RemoveAccountAsyncTask extends AsyncTask<String, Void, LoginClientResult>{
  LoginClient _loginClient;
  LoginClientListener _listener;
  private String _id;

  public RemoveAccountAsyncTask(LoginClient loginClient, LoginClientListener listener, String id) {
    this._loginClient = loginClient;
    this._listener = listener;
    _id = id;
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    LoginAccountManager lam = LoginAccountManager.getInstance();
    LoginClientResult result;

    try {
      LoginAccount account = lam.getSimpleAccount(_id);
      String token = lam.getTokenFromAccount(account);
      // 저장된 토큰이 없으면 대체 값을 보낸다
      if(TextUtils.isEmpty(token))
        token = "invalid token";
      
      // The server call is made even when no token is stored.
      result = _loginClient.deleteToken(_id, token);
      if(result.getErrorCode() == 0) {
        // Any nonzero code leaves the local account in place.
        lam.removeSimpleAccount(account);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Null here means onPostExecute calls neither listener method.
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
