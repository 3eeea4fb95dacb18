/*
 * Shows the logged-in account screen: the current login id with a login or logout button, a list
 * of stored simple-login accounts the user can switch to or remove, and, when simple login is
 * available, a footer to add an account and a link to convert the current one. A loader reads the
 * account list in the background; buildUiFromResult fills the adapter and relabels the screen,
 * then setupLogoutBtn checks the token off the main thread and decides whether the button logs in
 * or logs out. Login, logout, switch and remove actions go through a LoginUiHelperImpl that
 * reports back through onSuccess and onFailure, while LoginActivity screens started for a result
 * report back through onActivityResult. Both paths notify the hosting activity through its
 * callbacks and forward a callback id to an optional ResultReceiver taken from the arguments. The
 * host activity must implement LoginStatusChangedCallbacks, and onCreateView binds the views that
 * the loader callbacks later use.
 */
package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.daum.mf.ex.R;
import net.daum.mf.ex.login.LoginExManager;
import net.daum.mf.ex.login.LoginStatus;
import net.daum.mf.ex.login.LoginUiHelperListener;
import net.daum.mf.ex.login.LoginUtil;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;
import net.daum.mf.ex.login.impl.LoginExListenerHelper;
import net.daum.mf.ex.login.impl.LoginUiHelperImpl;

/**
 * Acts as its own loader callback for the account list and as the LoginUiHelperListener that every
 * LoginUiHelperImpl created here reports to.
 */
public class SimpleListLoggedInFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<LoginAccount>>,
LoginUiHelperListener {
    private static final String TAG = "SimpleListLoggedInFragment";
    
    /**
     * Request codes for the three LoginActivity flows; onActivityResult tells them apart by these
     * values, so they must stay distinct from one another.
     */
    protected static final int REQUEST_ADD_SIMPLE_ACCOUNT = 1123;
    protected static final int REQUEST_DIRECT_LOGIN = 1124;
    protected static final int REQUEST_CONVERT_TO_SIMPLE = 1125;
    
    /**
     * Starts as the shared no-op stub, and onDetach puts it back, so status notifications made
     * while no activity is attached do nothing instead of dereferencing null.
     */
    private LoginStatusChangedCallbacks _callbacks = sDummyCallbacks;
    
    private ListView _list;
    private TextView _lastLoginId;
    private Button _logoutBtn;
    private SimpleAccountAdapter _accountAdapter;
    private Button _addSimpleLoginAccountBtn;
    
    private TextView _loginLabel;
    private ViewGroup _bottomSection;
    private TextView _simpleLoginDesc;
    private Button _leftBtn;
    private TextView _titleView;
    /**
     * Set once in onCreateView; while false, _bottomSection, _simpleLoginDesc and
     * _addSimpleLoginAccountBtn stay null, so code that touches them checks this flag or null
     * first.
     */
    private boolean _simpleLoginAvailable;
    /**
     * Taken from the arguments and may be null; every send through it checks for that.
     */
    private ResultReceiver _loginResultReceiver;
    private TextView _simpleLoginAccoutLabel;
    /**
     * Read from the arguments, false when absent; when true, a successful action-0 login or direct
     * login finishes the host with RESULT_OK instead of notifying the callbacks.
     */
    private boolean _finishAfterLogin;
    private TextView _convertToSimple;
    /**
     * This flag and _lastTryingLoginId are recorded on each login attempt so onFailure can reopen
     * LoginActivity prefilled with that id and account kind.
     */
    private boolean _lastTryingAccountIsSimpleAccount;
    private String _lastTryingLoginId;
    
    View.OnClickListener _addSimpleLoginListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Opens LoginActivity in add-account mode; the result comes back to onActivityResult
            // as REQUEST_ADD_SIMPLE_ACCOUNT.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra.add_simple_account", true);
            intent.putExtra("extra.reason", getString(R.string.mf_mlex_add_simple_login_desc));
            startActivityForResult(intent, REQUEST_ADD_SIMPLE_ACCOUNT);
            // The button is disabled so a second tap cannot start another LoginActivity, and
            // onResume enables it again once this fragment is back in front.
            if (_addSimpleLoginAccountBtn != null) {
                _addSimpleLoginAccountBtn.setEnabled(false);
            }
        }
    };
    
    
    View.OnClickListener _convertToSimpleListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Opens LoginActivity in convert mode for the id that is logged in now; only an OK
            // result is acted on, under REQUEST_CONVERT_TO_SIMPLE.
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra.reason", getString(R.string.convert_to_simple_account));
            intent.putExtra("extra.convert_simple_account", true);
            LoginStatus status = LoginExManager.getInstance().getLoginStatus();
            intent.putExtra("extra.login_id", status.getLoginId());
            startActivityForResult(intent, REQUEST_CONVERT_TO_SIMPLE);
        }
    };
    
    /**
     * One stateless no-op instance shared by all fragments of this class.
     */
    private static LoginStatusChangedCallbacks sDummyCallbacks = new LoginStatusChangedCallbacks() {

        @Override
        public void onLoginStatusChanged() {
        }
        
    };
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here; onResume restarts it, so the list is loaded again
        // on every resume.
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at attach time if the host does not implement the callbacks, rather than later on
        // the first status change.
        if (!(activity instanceof LoginStatusChangedCallbacks)) {
            throw new ClassCastException("Activity must implement fragment's callbacks.");
        }
        _callbacks = (LoginStatusChangedCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _callbacks = sDummyCallbacks;
    }
    
    public void buildUiFromResult(List<LoginAccount> accounts) {
        // Loader results can arrive after detach, and the steps below need the activity for
        // resources and strings.
        if (getActivity() == null) {
            return;
        }
        String skipId = "";        
        //현재 로그인되어 있는 녀석은 전환 대상 list에서 뺌.
        LoginStatus loginStatus = LoginExManager.getInstance().getLoginStatus();
        if (loginStatus.isSimpleAccount()) {
            skipId = loginStatus.getLoginId();
        }
        _accountAdapter.clear();
        for (LoginAccount acc : accounts) {
            // Every account's daumId must be non-null for this comparison. Example: stored simple
            // accounts a, b and c with b logged in as a simple account leaves a and c in the
            // adapter.
            if (!acc.daumId.equals(skipId)) {
                _accountAdapter.add(acc);
            }
        }
        loginStatus = LoginExManager.getInstance().getLoginStatus();
        Log.d(TAG, "loginStatus.getLoginId " + loginStatus.getLoginId() + " loginStatus.isSimpleAccount " + loginStatus.isSimpleAccount());
        // hasSimpleAccount counts the unfiltered list, so a single stored simple account that is
        // also the current login still counts as one even though the adapter ends up empty.
        updateLabelByAccountType(loginStatus.isSimpleAccount(), accounts.size() > 0);
        // The section label and the extra top padding are shown only while at least one switchable
        // account remains; with none, the top padding goes back to 0.
        if (_accountAdapter.getCount() != 0) {
            _simpleLoginAccoutLabel.setVisibility(View.VISIBLE);
            _list.setPadding(_list.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.simpleaccount_list_padding_top), _list.getPaddingRight(), _list.getPaddingBottom());
        } else {
            _simpleLoginAccoutLabel.setVisibility(View.GONE);
            _list.setPadding(_list.getPaddingLeft(), 0, _list.getPaddingRight(), _list.getPaddingBottom());
        }
        _accountAdapter.notifyDataSetChanged();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_simple_login_with_logined, container, false);
        // getArguments() must be non-null, because both this receiver and the finish flag below
        // are read from it.
        _loginResultReceiver = (ResultReceiver) getArguments().getParcelable("login.result.receiver");
        
        _titleView = (TextView) rootView.findViewById(R.id.mf_mlex_custom_title_bar_title);
        _leftBtn = (Button) rootView.findViewById(R.id.mf_mlex_custom_title_bar_left);
        _leftBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        // The back listener stays attached, but the button is hidden, so it cannot be pressed.
        _leftBtn.setVisibility(View.GONE);
        _titleView.setText(getString(R.string.mf_mlex_login_info));
        
        _list = (ListView) rootView.findViewById(R.id.list);
        
        LoginStatus loginStatus = LoginExManager.getInstance().getLoginStatus();
        _lastLoginId = (TextView) rootView.findViewById(R.id.loginId);
        _loginLabel = (TextView) rootView.findViewById(R.id.loginLabel);
        _convertToSimple = (TextView) rootView.findViewById(R.id.convertToSimple);
        
        _lastLoginId.setText(loginStatus.getLoginId());
        _logoutBtn = (Button) rootView.findViewById(R.id.logout);
        // The button is styled for login right away when the status says logged out;
        // setupLogoutBtn later restyles it from the token and cookie check.
        if (!loginStatus.isLoggedIn()) {
            _logoutBtn.setText(R.string.mf_mlex_login);
            _logoutBtn.setTextColor(Color.WHITE);
            _logoutBtn.setBackgroundResource(R.drawable.mf_mlex_btn_login);
            _logoutBtn.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                    // getLastLoginAccount must return an account here, since its daumId is read
                    // straight away.
                    LoginAccount acc = LoginAccountManager.getInstance().getLastLoginAccount();
                    loginHelper.startLogin(acc);
                    _lastTryingLoginId = acc.daumId;
                    _lastTryingAccountIsSimpleAccount = acc.isSimpleAccount();
                }
            });
        }
        // Tapping a row asks for confirmation before switching to that account; the remove button
        // in each row is handled separately by mRemoveAccountItemClickListner.
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index,
                    long id) {
                LoginAccount acc = _accountAdapter.getItem(index);
                showLoginAccountChangeDialog(acc);
            }
        });
        
        _simpleLoginAccoutLabel = (TextView) rootView.findViewById(R.id.simpleLoginAccoutLabel);
        _simpleLoginAccoutLabel.setVisibility(View.GONE);
        // The add-account footer and the convert link are used only when
        // LoginUtil.isSimpleLoginAvailable returns 0.
        _simpleLoginAvailable = LoginUtil.isSimpleLoginAvailable(getActivity()) == 0;
        if (_simpleLoginAvailable) {
            // The footer is inflated with no parent and added before setAdapter, which older
            // ListView versions require for footers.
            _bottomSection = (ViewGroup) inflater.inflate(R.layout.footer_add_simple_login, null);
            _list.addFooterView(_bottomSection);
            _addSimpleLoginAccountBtn = (Button) _bottomSection.findViewById(R.id.add_simple_login_account);
            _addSimpleLoginAccountBtn.setOnClickListener(_addSimpleLoginListener);
            _simpleLoginDesc = (TextView) _bottomSection.findViewById(R.id.simplelogin_desc);
        }
        // The adapter inflates each row from this layout itself in getView.
        _accountAdapter = new SimpleAccountAdapter(getActivity(), R.layout.mf_mlex_login_item);
        _list.setAdapter(_accountAdapter);
        _finishAfterLogin = getArguments().getBoolean("extra.finish_after_login");
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than only initialising the loader makes changes made in LoginActivity
        // show up when this fragment returns to the front.
        getLoaderManager().restartLoader(0, null, this);
        // Re-enables the add button that _addSimpleLoginListener disabled when it launched
        // LoginActivity.
        if (_addSimpleLoginAccountBtn != null) {
            _addSimpleLoginAccountBtn.setEnabled(true);
        }
    }
    
    private void updateLabelByAccountType(boolean isCurrentSimpleAccount, boolean hasSimpleAccount) {
        // A simple current account hides the convert link. A normal account shows the link only
        // when simple login is available, with the footer text chosen by hasSimpleAccount.
        if (isCurrentSimpleAccount) {
            // _simpleLoginDesc exists only when the footer was inflated, hence the availability
            // check in both branches.
            if (_simpleLoginAvailable) {
                _simpleLoginDesc.setText(getString(R.string.mf_mlex_simplelogin_desc_has_simple));
            }
            _convertToSimple.setVisibility(View.GONE);
            _loginLabel.setText(getString(R.string.mf_mlex_login_label_simple));
        } else {
            if (_simpleLoginAvailable) {
                if (hasSimpleAccount) {
                    _simpleLoginDesc.setText(getString(R.string.mf_mlex_simplelogin_desc_has_simple));
                } else {
                    _simpleLoginDesc.setText(getString(R.string.mf_mlex_simplelogin_desc_when_normal_with_no_simple));
                }
                _convertToSimple.setVisibility(View.VISIBLE);
                _convertToSimple.setOnClickListener(_convertToSimpleListener);
            } else {
                _convertToSimple.setVisibility(View.GONE);    
            }
            _loginLabel.setText(getString(R.string.mf_mlex_login_label_normal));
        }
        // setupLogoutBtn finishes asynchronously and may overwrite the label set above with the
        // logged-in or connected-id text.
        setupLogoutBtn();
    }

    private void setupLogoutBtn() {
        // The token check runs in doInBackground and the button is updated in onPostExecute on the
        // UI thread; a true result means the last account is not auto-login or its token is valid.
        new AsyncTask<Void, Void, Boolean>() {

            // Stored during the background step so onPostExecute labels the same account that was
            // checked.
            private LoginAccount _currentAccount;

            @Override
            protected Boolean doInBackground(Void... params) {
                LoginAccountManager lam = LoginAccountManager.getInstance();
                _currentAccount = lam.getLastLoginAccount();
                // Only auto-login accounts have their token checked; any other account counts as
                // valid.
                if (_currentAccount.isAutoLogin()) {
                    if (!lam.isTokenValid(_currentAccount)) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean validToken) {
                // The button becomes a logout button only when the token check passed and the
                // login cookies also say logged in; otherwise it becomes a login button.
                if (validToken && LoginCookieUtils.isLoggedIn()) {
                    if (_currentAccount.isSimpleAccount()) {
                        _loginLabel.setText(R.string.mf_mlex_login_label_simple);
                    } else {
                        _loginLabel.setText(R.string.mf_mlex_login_label_normal);
                    }
                    _logoutBtn.setText(R.string.mf_mlex_logout);
                    _logoutBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // Disabling the button for 300 ms keeps a quick double tap from
                            // opening two logout dialogs.
                            v.setEnabled(false);
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 300);
                            LoginStatus loginStatus = LoginExManager.getInstance().getLoginStatus();
                            // The dialog is chosen from the status at click time, not from the
                            // account checked when the button was set up.
                            if (loginStatus.isSimpleAccount()) {
                                showSimpleAccountLogoutDialog();
                            } else {
                                showNormalAccountLogoutDialog();
                            }
                        }
                    });
                } else {
                    _logoutBtn.setText(R.string.mf_mlex_login);
                    _logoutBtn.setTextColor(Color.WHITE);
                    _logoutBtn.setBackgroundResource(R.drawable.mf_mlex_btn_login);
                    _loginLabel.setText(R.string.mf_mlex_current_connected_id);
                    _logoutBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Starts a login with the last account behind a loading indicator;
                            // cancelling the indicator cancels the helper's task, and the outcome
                            // arrives in onSuccess or onFailure.
                            LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    loginHelper.cancelTask();
                                }
                            };
                            LoadingIndicator indicator = LoadingIndicator.getInstance();
                            indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.mf_mlex_login_message), false, cancelListener);
                            LoginAccount acc = LoginAccountManager.getInstance().getLastLoginAccount();
                            loginHelper.startLogin(acc);
                            _lastTryingLoginId = acc.daumId;
                            _lastTryingAccountIsSimpleAccount = acc.isSimpleAccount();
                        }
                    });
                }
                super.onPostExecute(validToken);
            }

        }.execute();
    }

    /**
     * Does nothing once detached; otherwise the host finishes with RESULT_OK for true and
     * RESULT_CANCELED for false.
     */
    private void finishActivity(boolean result) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on for each request code; cancelled or failed results leave the
        // screen unchanged.
        if (requestCode == REQUEST_ADD_SIMPLE_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                _callbacks.onLoginStatusChanged();
            }
        } else if (requestCode == REQUEST_DIRECT_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                if (_finishAfterLogin) {
                    finishActivity(true);
                } else {
                    _callbacks.onLoginStatusChanged();
                }
                // Forwards action 0, the same value onSuccess gets for a login, so the receiver
                // sees one callback id for both login paths, even after the activity was finished
                // above.
                deliverActionToResultReceiver(0);    
            }
        } else if (requestCode == REQUEST_CONVERT_TO_SIMPLE) {
            if (resultCode == Activity.RESULT_OK) {
                _callbacks.onLoginStatusChanged();
                deliverActionToResultReceiver(0);    
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<List<LoginAccount>> onCreateLoader(int id, Bundle args) {
        // Returns the empty account list whenever any old login account exists, which hides the
        // switch list. Example: one old account and two simple accounts gives zero rows and
        // hasSimpleAccount false.
        return new AsyncLoader<List<LoginAccount>>(getActivity()) {

            @Override
            public List<LoginAccount> loadInBackground() {
                LoginAccountManager lam = LoginAccountManager.getInstance();
                if (lam.getOldLoginAccounts().size() > 0) {
                    return LoginAccountManager.EMPTY_ACCOUNTS;
                }
                return lam.getSimpleLoginAccounts();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<LoginAccount>> loader,
            List<LoginAccount> data) {
        buildUiFromResult(data);
    }

    /**
     * There is nothing to release; the adapter keeps its items until the next buildUiFromResult
     * clears it.
     */
    @Override
    public void onLoaderReset(Loader<List<LoginAccount>> loader) {
    }

    
    /**
     * Binds each LoginAccount row through a ViewHolder and tags the row's remove button with its
     * position, which the remove listener uses to find the account.
     */
    private class SimpleAccountAdapter extends ArrayAdapter<LoginAccount> {
        private LayoutInflater mInflater;
        private int mResource;

        public SimpleAccountAdapter(Context context, int rsc) {
            // Passes 0 as the layout because getView inflates mResource itself and never relies on
            // ArrayAdapter's own view creation.
            super(context, 0);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mResource = rsc;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                v = mInflater.inflate(mResource, parent, false);
                viewHolder = new ViewHolder();
                viewHolder._name = (TextView) v.findViewById(R.id.id);
                viewHolder._remove = (ImageButton) v.findViewById(R.id.remove);
                v.setTag(viewHolder);
            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }
            updateView(viewHolder, position);
            return v;
        }

        private void updateView(ViewHolder viewHolder,  int position) {
            LoginAccount acc = getItem(position);
            viewHolder._name.setText(acc.daumId);
            // Rebinding the tag on every getView keeps a recycled row's remove button pointing at
            // the position it now shows.
            viewHolder._remove.setTag(Integer.valueOf(position));
            viewHolder._remove.setOnClickListener(mRemoveAccountItemClickListner);
            // A non-focusable child button lets the row itself still receive the list's item
            // clicks.
            viewHolder._remove.setFocusable(false);
        }

        class ViewHolder {
            TextView _name;
            ImageButton _remove;
        }
    }

    @Override
    public Activity getLoginActivity() {
        // LoginUiHelperImpl reaches the host activity through this, so it is null while detached.
        return getActivity();
    }

    @Override
    public void onSuccess(int action) {
        // Results that arrive after the activity is gone or finishing are dropped, and in that
        // case nothing is forwarded to the receiver either.
        Log.d(TAG, "onSuccess action = " + action);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingIndicator indicator = LoadingIndicator.getInstance();
        indicator.stopLoadingIndicator(getActivity());
        // Action 0 finishes or notifies depending on _finishAfterLogin, 1 always finishes with
        // RESULT_OK, 2 only forwards, and 3 notifies; any other value is only forwarded.
        if (action == 0) {
            if (_finishAfterLogin) {
                finishActivity(true);
            } else {
                _callbacks.onLoginStatusChanged();
            }
        } else if (action == 1) {
            finishActivity(true);
        } else if (action == 2) {
        } else if (action == 3) {
            _callbacks.onLoginStatusChanged();
        }
        deliverActionToResultReceiver(action);
    }
    
    private void deliverActionToResultReceiver(int action) {
        // A RuntimeException from send is logged and swallowed, so a failing receiver cannot break
        // the success or result handling.
        try {
            if (_loginResultReceiver != null) {
                // Actions are mapped to callback ids by LoginExListenerHelper.getCallbackId before
                // they are sent.
                _loginResultReceiver.send(LoginExListenerHelper.getCallbackId(action), null);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, "Can't deliver action to result receiver");
        }
    }

    //로그인 실패 시 계정 정보를 다시 입력받아 로그인을 재시도함.
    @Override
    public void onFailure(int action, int code, String msg) {
        // Like onSuccess, a failure is dropped when the activity is gone or finishing; otherwise
        // the loading indicator is stopped first.
        Log.d(TAG, "onFailure action = " + action);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        LoadingIndicator indicator = LoadingIndicator.getInstance();
        indicator.stopLoadingIndicator(getActivity());
        // Codes 5 and 6 only show msg in an alert. Any other code reopens LoginActivity under
        // REQUEST_DIRECT_LOGIN, whose OK result onActivityResult handles like an action-0 success.
        if (code == 5 || code == 6) { 
            AlertDialogUtils.showSimpleAlertDialog(getActivity(), msg);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("extra.incorrect_account_retry", true);
            intent.putExtra("extra.login_id", _lastTryingLoginId);
            intent.putExtra("extra.is_simple_account", _lastTryingAccountIsSimpleAccount);
            intent.putExtra("extra.reason", getString(R.string.mf_mlex_incorrect_account_desc));
            startActivityForResult(intent, REQUEST_DIRECT_LOGIN);
        }
    }

    private void showSimpleAccountLogoutDialog() {
        // After a Yes, a cancellable indicator is shown, RESULT_FIRST_USER is sent raw to the
        // receiver rather than through getCallbackId, and the logout starts; its result arrives in
        // onSuccess or onFailure.
        AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_logout_title, R.string.mf_mlex_logout_question_simple, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loginHelper.cancelTask();
                        }
                    };
                    LoadingIndicator indicator = LoadingIndicator.getInstance();
                    indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.mf_mlex_logout_message), false, cancelListener);
                    if (_loginResultReceiver != null) {
                        _loginResultReceiver.send(Activity.RESULT_FIRST_USER, null);
                    }
                    loginHelper.startLogout();
                }
            }
        });
    }

    private void showNormalAccountLogoutDialog() {
        // Same flow as the simple-account logout, differing only in the question text shown.
        AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_logout_title, R.string.mf_mlex_logout_question_normal, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            loginHelper.cancelTask();
                        }
                    };
                    LoadingIndicator indicator = LoadingIndicator.getInstance();
                    indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.mf_mlex_logout_message), false, cancelListener);
                    if (_loginResultReceiver != null) {
                        _loginResultReceiver.send(Activity.RESULT_FIRST_USER, null);
                    }
                    loginHelper.startLogout();
                }
            }
        });
    }
    
    /**
     * 간편로그인계정에 등록된 삭제버튼을 클릭시에 Action을 정의함.
     */
    public View.OnClickListener mRemoveAccountItemClickListner = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Disabling the button for 300 ms keeps a double tap from opening two removal dialogs.
            v.setEnabled(false);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {

                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300);
            // The position comes from the tag that updateView sets on each getView.
            int position = (Integer) v.getTag();
            final LoginAccount acc = _accountAdapter.getItem(position);
            showRemoveSimpleLoginAccountDialog(acc);
        }
    };
    
    protected void showRemoveSimpleLoginAccountDialog(final LoginAccount account) {
        // After a Yes, removal starts behind an indicator with no cancel listener; the result
        // arrives in onSuccess or onFailure like any other helper action.
        AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_remove_simple_login_account_title, R.string.mf_mlex_remove_simple_login_account_question, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoadingIndicator indicator = LoadingIndicator.getInstance();
                    indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.mf_mlex_remove_simpmle_login_account_progress), false, null);
                    LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                    loginHelper.startRemoveSimpleAccount(account.daumId);
                }
            }
        });
    }

    private void showLoginAccountChangeDialog(final LoginAccount account) {
        // The question text is formatted with the account's daumId, so the user sees which account
        // they would switch to.
        AlertDialogUtils.showSimpleAlertDialog(getActivity(), getString(R.string.mf_mlex_change_account_title), getString(R.string.mf_mlex_login_question_simple, account.daumId), android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    LoadingIndicator indicator = LoadingIndicator.getInstance();
                    indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.mf_mlex_login_change_message), false, null);
                    LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListLoggedInFragment.this);
                    loginHelper.startLogin(account); 
                    _lastTryingLoginId = account.daumId;
                    // Rows come only from getSimpleLoginAccounts, so a switch attempt is always
                    // recorded as a simple account for onFailure's retry screen.
                    _lastTryingAccountIsSimpleAccount = true;
                }
            }
        });
        
    }

}
