/*
 * Hosts a single login fragment in R.id.root_container under the tag "single_pane", choosing a
 * logged-in list, a simple-login account list or a login form from the current LoginStatus.
 * onCreate reads the result receiver and the caller's logged-in flag from the intent, and builds
 * the UI only on a fresh start; after recreation it only looks up the fragment the manager
 * restored. onLoginStatusChanged rebuilds the UI without the cookie sync check. Every fragment
 * gets the intent's data and extras as arguments, and pressing back returns RESULT_CANCELED with
 * the original intent.
 */
package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import java.util.List;

import net.daum.mf.common.task.AsyncTask;
import net.daum.mf.ex.R;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginStatus;
import net.daum.mf.ex.login.LoginUtil;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;

public class SimpleLoginActivity extends FragmentActivity implements LoginStatusChangedCallbacks {
    
    /**
     * The caller's view of whether a user is logged in; when it is false but the manager reports
     * logged in, updateUI removes the auth cookie.
     */
    public static final String EXTRA_CURRENT_LOGGED_IN = "extra.current_logged_in";
    public static final String EXTRA_FINISH_AFTER_LOGIN = "extra.finish_after_login";

    private Fragment _fragment;
    private ResultReceiver _loginResultReceiver;
    private boolean _currentLoggedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_singlepane_empty);
        
        _loginResultReceiver = (ResultReceiver) getIntent().getParcelableExtra("login.result.receiver");
        _currentLoggedIn = getIntent().getBooleanExtra(EXTRA_CURRENT_LOGGED_IN, false);

        // After recreation the FragmentManager restores the fragment itself, so adding another
        // here would stack a second one; only the reference is recovered by tag.
        if (savedInstanceState == null) {
            updateUI(true);
        } else {
            _fragment = getSupportFragmentManager().findFragmentByTag("single_pane");
        }
    }

    /**
     * A null intent gives an empty bundle; otherwise the data Uri goes under "_uri" and every
     * extra is copied alongside it.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }

    /**
     * Reverses intentToFragmentArguments: for arguments {"_uri": u, "a": 1} the result has data u
     * and extras {"a": 1}, because "_uri" is removed after all keys are copied.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }
        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }
        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }
    
    /**
     * 로그인 UI 결정 : ListFragment 일지 or Form Fragment 일지
     */
    private boolean updateUI(Boolean loginSyncCheck) {
        // Captured before _fragment is replaced so the transaction can remove the fragment
        // currently shown. The method returns true on every path.
        Fragment oldFragment = _fragment;
        LoginStatus status = LoginExManager.getInstance().getLoginStatus();
        debug("SimpleLoginActivity loginId = " + status.getLoginId() + " isAutoLogin = " + status.isAutoLogin() + " isLoggedIn = " + status.isLoggedIn());
        
        // loginid를 날렸는데, isLoggedIn true 일 수 있기 때문 그럴때는 auth cookie 삭제
        if (loginSyncCheck == true && status.isLoggedIn() == true && _currentLoggedIn == false) {
            debug("SimpleLoginActivity isLoggedIn() && = !_currentLoggedIn");
            // With the cookie removed and the flag cleared, the check below falls to the
            // not-logged-in branch unless auto login is set.
            LoginCookieUtils.removeAuthCookie();
            status.setLoggedIn(false);
        }

        // Auto login alone selects the logged-in list, even when isLoggedIn was just reset above.
        if (status.isAutoLogin() || status.isLoggedIn()) {
            // 이미 로그인 된 상태 이므로 정보 리스트
            _fragment = new SimpleListLoggedInFragment();
        } else {
            // 로그인 되지 않은 상태
            if (LoginUtil.isSimpleLoginAvailable(this) == 0) {
                // 간편로그인 가능한 계정 있음 
                new AsyncTask<Void, Void, Boolean>() {
                    // Runs off the main thread and decides between list and form: the list needs
                    // at least one simple-login account and a non-null, empty old-account list.
                    // For example, two simple accounts with one old account gives the form.
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        
                        boolean showList = true;
                        LoginAccountManager lam = LoginAccountManager.getInstance();
                        List<LoginAccount> accounts = lam.getSimpleLoginAccounts();
                        List<LoginAccount> oldAccounts = lam.getOldLoginAccounts();
                        
                        if (accounts == null || accounts.size() <= 0 || oldAccounts == null || oldAccounts.size() > 0) {
                            showList = false; // 계정 없음 또는 이전 계정 남아 있음
                        }
                        return showList;
                    }

                    @Override
                    protected void onPostExecute(Boolean available) {
                        // The transaction is skipped if the activity began finishing while the
                        // background work ran.
                        if (!isFinishing()) {
                            if(available){
                                _fragment = new SimpleListFragment();
                            } else {
                                _fragment = new LoginFormFragment();
                            }
                            
                            _fragment.setArguments(intentToFragmentArguments(getIntent()));
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            if (oldFragment != null) {
                                ft.remove(oldFragment);
                            }
                            ft.add(R.id.root_container, _fragment, "single_pane");
                            // Allowing state loss lets the commit go through even after the state
                            // was saved, at the cost of the change possibly being missing after a
                            // restore.
                            ft.commitAllowingStateLoss();
                        }
                    }
                }.execute();
                // Returns before the shared code below; the fragment is added in onPostExecute,
                // and until then _fragment keeps its previous value.
                return true;

            } else {
                _fragment = new LoginFormFragment();
            }
        }

        _fragment.setArguments(intentToFragmentArguments(getIntent()));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.add(R.id.root_container, _fragment, "single_pane");
        ft.commitAllowingStateLoss();
        return true;
       
    }

    private void debug(String msg) {
    }

    @Override
    public void onLoginStatusChanged() {
        // Passing false skips the cookie check, so a login completed inside this activity is not
        // undone while _currentLoggedIn is still false.
        updateUI(false);
    }
    
    @Override
    public void onBackPressed() {
        // The original intent goes back as result data together with RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }
}
