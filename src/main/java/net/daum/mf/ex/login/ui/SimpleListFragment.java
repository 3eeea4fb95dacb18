/*
 * A fragment that lists saved simple-login accounts, with a footer button for direct login. A
 * loader fetches the accounts from LoginAccountManager each time the fragment resumes, and the
 * results refill the adapter. Tapping an account starts a login; a row's remove button, after
 * confirmation, starts removing that account. Both actions use a new LoginUiHelperImpl, show a
 * cancelable loading indicator and report back through onSuccess or onFailure. Each outcome goes
 * to an optional ResultReceiver from the arguments, and the fragment then either finishes the host
 * activity or tells it through LoginStatusChangedCallbacks that the login state changed.
 */
package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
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
import net.daum.mf.ex.login.LoginUiHelperListener;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginExListenerHelper;
import net.daum.mf.ex.login.impl.LoginUiHelperImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleListFragment extends Fragment  implements LoaderManager.LoaderCallbacks<List<LoginAccount>>, LoginUiHelperListener {

    private static final Log log = LogFactory.getLog(SimpleListFragment.class);

    private ResultReceiver _loginResultReceiver;

    private TextView _titleView;
    private Button _leftBtn;
    private ListView _list;
    private TextView _simpleLoginDesc;
    private Button _directLoginBtn;
    private SimpleAccountAdapter _accountAdapter;
    /**
     * Id of the last account whose login or removal was started; onFailure passes it to the
     * direct-login screen when it retries an incorrect account.
     */
    private String _lastTryingDaumId;

    /**
     * One request code is shared by the footer's direct login and the incorrect-account retry, so
     * onActivityResult handles both the same way.
     */
    protected static final int REQUEST_DIRECT_LOGIN = 1234;
    /**
     * Read from the extra.finish_after_login argument; when true, a successful login finishes the
     * host activity with RESULT_OK instead of notifying it.
     */
    boolean _finishAfterLogin = false;

    /**
     * No-op callbacks used while no activity is attached, so calls made during that time do
     * nothing instead of failing on null.
     */
    private static LoginStatusChangedCallbacks sDummyCallbacks = new LoginStatusChangedCallbacks() {
        @Override
        public void onLoginStatusChanged() {
        }
    };

    private LoginStatusChangedCallbacks _callbacks = sDummyCallbacks;



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement LoginStatusChangedCallbacks; attaching to any other
        // activity throws.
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


    /**
     * Replaces the adapter's contents with the loaded accounts and tells the host when none
     * remain. Does nothing once the fragment has lost its activity.
     */
    public void buildUiFromResult(List<LoginAccount> simpleLoginAccounts) {
        if (getActivity() != null) {
            _accountAdapter.clear();
            for (LoginAccount account : simpleLoginAccounts) {
                _accountAdapter.add(account);
            }

            _accountAdapter.notifyDataSetChanged();

            if (_accountAdapter.getCount() == 0) {
                _callbacks.onLoginStatusChanged();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_simple_login, container, false);

        // The receiver is optional; if there are no arguments or no value under this key, results
        // are not forwarded.
        _loginResultReceiver = getArguments() != null
                ? (ResultReceiver) getArguments().getParcelable("login.result.receiver") : null;

        _titleView = (TextView) rootView.findViewById(R.id.mf_mlex_custom_title_bar_title);
        _leftBtn = (Button) rootView.findViewById(R.id.mf_mlex_custom_title_bar_left);
        _leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity(false);
            }
        });
        // The left button is hidden, so its finish-with-cancel handler runs only if other code
        // shows the button.
        _leftBtn.setVisibility(View.GONE);
        _titleView.setText(getString(R.string.mf_mlex_login));
        _titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.mf_mlex_img_login_ci), null, null, null);

        _list = (ListView) rootView.findViewById(R.id.list);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A fresh helper is built for each tap, with this fragment as its listener;
                // canceling the loading dialog cancels that helper's task.
                final LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(SimpleListFragment.this);

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        loginHelper.cancelTask();
                    }
                };
                LoadingIndicator indicator = LoadingIndicator.getInstance();
                indicator.startLoadingIndicator(
                        getActivity(),
                        null,
                        getResources().getString(R.string.mf_mlex_login_message),
                        true,
                        cancelListener);

                LoginAccount account = _accountAdapter.getItem(position);
                loginHelper.startLogin(account);

                _lastTryingDaumId = account.daumId;
            }

        });

        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.footer_direct_login, null);
        _directLoginBtn = (Button) footer.findViewById(R.id.login_direct);
        _directLoginBtn.setOnClickListener(_directLoginBtnListener);
        _list.addFooterView(footer);

        // Starts empty; buildUiFromResult fills it when the loader finishes.
        _accountAdapter = new SimpleAccountAdapter(getActivity(), R.layout.mf_mlex_login_item);
        _list.setAdapter(_accountAdapter);

        _simpleLoginDesc = (TextView) rootView.findViewById(R.id.simplelogin_desc);
        // The description string is parsed as HTML so its markup shows as styled text.
        _simpleLoginDesc.setText(
                Html.fromHtml(
                        getString(R.string.easy_login_desc)), TextView.BufferType.SPANNABLE);

        Bundle args = getArguments();
        if (args != null) {
            _finishAfterLogin = args.getBoolean("extra.finish_after_login");
        }
        log.debug("_finishAfterLogin = " + _finishAfterLogin);

        return rootView;
    }

    @Override
    public void onResume() {
        // Restarting the loader reloads the accounts each time the fragment resumes, for example
        // on return from the direct-login screen.
        getLoaderManager().restartLoader(0, null, this);
        super.onResume();
    }

    View.OnClickListener _directLoginBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent directLogin = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(directLogin, REQUEST_DIRECT_LOGIN);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK from the direct-login screen counts. Action 0 is forwarded as the login
        // result, and then the host is finished or notified as in onSuccess.
        if (requestCode == REQUEST_DIRECT_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                deliverActionToResultReceiver(0);
                if (_finishAfterLogin) {
                    finishActivity(true);
                } else {
                    _callbacks.onLoginStatusChanged();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private class SimpleAccountAdapter extends ArrayAdapter<LoginAccount> {

        private LayoutInflater mInflater;

        private int mResource;

        public SimpleAccountAdapter(Context context, int rsc) {
            // Resource id 0 is passed because getView inflates mResource itself.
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
            View view;
            ViewHolder holder;

            // Recycled rows reuse the holder stored in their view tag, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                view = mInflater.inflate(mResource, parent, false);

                holder = new ViewHolder();
                holder._name = (TextView) view.findViewById(R.id.id);
                holder._remove = (ImageButton) view.findViewById(R.id.remove);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            updateView(holder, position);
            return view;
        }

        private void updateView(ViewHolder holder, int position) {
            LoginAccount account = getItem(position);
            holder._name.setText(account.daumId);

            // The position is written into the button's tag on every bind, because recycled rows
            // move between positions; the remove listener reads it back.
            holder._remove.setTag(position);
            holder._remove.setOnClickListener(mRemoveAccountItemClickListner);
            // A focusable button inside a row stops the ListView from delivering row clicks, so
            // the button is made non-focusable.
            holder._remove.setFocusable(false);
        }

        class ViewHolder {
            TextView _name;
            ImageButton _remove;
        }
    }

    public View.OnClickListener mRemoveAccountItemClickListner = new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
            // The button is disabled for 300 ms so that a quick double tap does not open two
            // confirmation dialogs.
            v.setEnabled(false);
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300L);
            int position = (Integer) v.getTag();
            LoginAccount account = _accountAdapter.getItem(position);
            showRemoveSimpleLoginAccountDialog(account);
        }
    };


    /**
     * Each load asks LoginAccountManager for the saved simple-login accounts; the id and bundle
     * arguments are ignored.
     */
    public Loader<List<LoginAccount>> onCreateLoader(int id, Bundle bundle) {
        return new AsyncLoader<List<LoginAccount>>(getActivity()) {
            @Override
            public List<LoginAccount> loadInBackground() {
                LoginAccountManager lam = LoginAccountManager.getInstance();
                return lam.getSimpleLoginAccounts();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<LoginAccount>> loader, List<LoginAccount> data) {
        buildUiFromResult(data);
    }

    @Override
    public void onLoaderReset(Loader<List<LoginAccount>> loader) {
    }

    protected void showRemoveSimpleLoginAccountDialog(final LoginAccount account) {
        AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_remove_simple_login_account_title,
                R.string.mf_mlex_remove_simple_login_account_question, android.R.string.yes, android.R.string.no,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button starts the removal.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    doStartRemoveSimpleAccount(account);
                }
            }
        });
    }

    private void doStartRemoveSimpleAccount(LoginAccount account) {

        final LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(this);

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                loginHelper.cancelTask();
            }
        };
        LoadingIndicator indicator = LoadingIndicator.getInstance();
        indicator.startLoadingIndicator(
                getActivity(),
                null,
                getResources().getString(R.string.mf_mlex_remove_simpmle_login_account_progress),
                true,
                cancelListener);

        loginHelper.startRemoveSimpleAccount(account.daumId);
        // Recorded so that an incorrect-account failure during removal can still prefill the
        // direct-login screen.
        _lastTryingDaumId = account.daumId;

    }

    @Override
    public Activity getLoginActivity() {
        return getActivity();
    }

    /**
     * Sets RESULT_OK or RESULT_CANCELED on the host and finishes it; skipped when the fragment is
     * detached.
     */
    private void finishActivity(boolean isSuccess) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(isSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onSuccess(int action) {
        Activity activity = getActivity();
        // Callbacks that arrive after the activity is gone or finishing are ignored, so no
        // indicator or result work runs on a closing screen.
        if (activity != null && !activity.isFinishing()) {
            LoadingIndicator indicator = LoadingIndicator.getInstance();
            indicator.stopLoadingIndicator(getActivity());

            deliverActionToResultReceiver(action);

            // Only action 0, the same code a direct-login result forwards, finishes the host;
            // every other action leaves the list up and notifies the host.
            if (_finishAfterLogin && action == 0) {
                finishActivity(true);
            } else {
                _callbacks.onLoginStatusChanged();
            }
        }
    }


    /**
     * Maps the action through LoginExListenerHelper.getCallbackId and sends it with no data. A
     * RuntimeException from the receiver is logged and swallowed, so the caller still goes on to
     * finish or notify the host.
     */
    private void deliverActionToResultReceiver(int action) {
        try {
            if (_loginResultReceiver != null) {
                _loginResultReceiver.send(LoginExListenerHelper.getCallbackId(action), null);
            }
        } catch (RuntimeException e) {
            log.debug("Can't deliver action to result receiver");
        }
    }
    @Override
    public void onFailure(int action, int errCode, String errorMsg) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            LoadingIndicator indicator = LoadingIndicator.getInstance();
            indicator.stopLoadingIndicator(getActivity());

            // incorrect account: retry with a direct login for the same id
            if (errCode == 3) {
                // Started under REQUEST_DIRECT_LOGIN, so a successful retry goes through
                // onActivityResult the same way as a footer login.
                Intent addSimpleLogin = new Intent(getActivity(), LoginActivity.class);
                addSimpleLogin.putExtra("extra.login_id", _lastTryingDaumId);
                addSimpleLogin.putExtra("extra.reason",
                        getString(R.string.mf_mlex_incorrect_account_desc));
                addSimpleLogin.putExtra("extra.direct_login", true);
                addSimpleLogin.putExtra("extra.incorrect_account_retry", true);
                startActivityForResult(addSimpleLogin, REQUEST_DIRECT_LOGIN);
            } else {
                // Any other error code just shows the helper's message in an alert.
                AlertDialogUtils.showSimpleAlertDialog(getActivity(), errorMsg);
            }
        }
    }

}
