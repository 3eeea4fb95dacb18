/*
 * Requests new tokens for a list of ids using each account's stored password, then removes the old
 * accounts whose ids are not in that list. Each id's token is set to the new token on code 0, or
 * to an empty string otherwise. doInBackground always returns the shared EMPTY_LOGIN_RESULT, so
 * the listener is always told of success, even if an exception stopped the work partway.
 */
package net.daum.mf.ex.login.impl.tasks;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;

public class MigrationAsyncTask extends AsyncTask<String, Void, LoginClientResult>{
  private final static Log log = LogFactory.getLog(MigrationAsyncTask.class);
  LoginClient _loginClient;
  LoginClientListener _listener;
  List<String> _daumIds;
  /**
   * A single shared result with code 0, empty strings, null cookies and login action 2, returned
   * by every run of this task.
   */
  static LoginClientResult EMPTY_LOGIN_RESULT = new LoginClientResult() {

    @Override
    public String getToken() {
      return "";
    }

    @Override
    public List<Header> getLoginCookies() {
      return null;
    }

    @Override
    public int getLoginAction() {
      return 2;
    }

    @Override
    public String getErrorMessage() {
      return "";
    }

    @Override
    public int getErrorCode() {
      return 0;
    }

    @Override
    public String getDaumId() {
      return "";
    }
    
  };
  
  public MigrationAsyncTask(LoginClient loginClient, LoginClientListener listener, List<String> daumIds) {
    this._loginClient = loginClient;
    this._listener = listener;
    this._daumIds = daumIds;
  }

  @Override
  protected LoginClientResult doInBackground(String... params) {
    log.debug("GetTokenAsyncTask doInBackground");
    try {
      LoginAccountManager lam = LoginAccountManager.getInstance();
      List<LoginAccount> removeAccounts = new ArrayList<LoginAccount>();
      // The old-account list is fetched before any token is updated.
      List<LoginAccount> oldAccounts = lam.getOldLoginAccounts();
      for (String id : _daumIds) {
        
        LoginAccount account = lam.getSimpleAccount(id);
        
        LoginClientResult result = EMPTY_LOGIN_RESULT;
        String pwd = lam.getPasswordFromAccount(account);
        // 저장된 계정과 비밀번호로 토큰을 다시 받는다
        LoginClientResult loginResult = _loginClient.requestToken(account.daumId, pwd, account.accountType == 2);
        if(loginResult.getErrorCode() == 0) {
          String authToken = loginResult.getToken();
          lam.updateToken(account, authToken);
        } else {
          // A failed request still overwrites the stored token, so a later token login for this
          // account has none to send.
          lam.updateToken(account, "");
        }
        
      }
      // For example, with ids [a, b] and old accounts a and c, only c is collected for removal.
      for (LoginAccount _account : oldAccounts) {
        boolean found = false;
        for (String id : _daumIds) {
          if (id.equals(_account.daumId))
            found = true;
          
        }
        if (!found)
          removeAccounts.add(_account);
      }
      

      for (LoginAccount _account : removeAccounts) {
        lam.removeSimpleAccount(_account); 
      }
      
    } catch (Exception e) {
      // An exception ends the loops where it happened, leaving tokens already updated and accounts
      // already removed as they are.
      e.printStackTrace();
    }

    
    return EMPTY_LOGIN_RESULT;
  }

  @Override
  protected void onPostExecute(LoginClientResult loginResult)
  {
    log.debug("MigrationAsyncTask onPostExecute loginResult = " + loginResult);
    
    // Success is reported unconditionally, because doInBackground never returns anything else.
    _listener.authenticationSucceeded(loginResult);
    
    super.onPostExecute(loginResult);
  }
}
