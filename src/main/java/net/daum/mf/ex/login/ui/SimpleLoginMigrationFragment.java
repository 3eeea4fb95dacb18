/*
 * Lists the old login accounts from LoginAccountManager in a multi-choice list, all checked by
 * default, and migrates the checked ids through LoginUiHelperImpl. A loader fetches the accounts
 * off the main thread; onLoadFinished fills the adapter, checks every row and sets the button
 * state, and each row's own click listener toggles its check. The migration button requires a
 * network, asks for confirmation when not every account is checked, then shows a loading indicator
 * and starts the helper. The helper reports back through onSuccess or onFailure, both of which
 * stop the indicator; success also finishes the activity.
 */
package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.ex.R;
import net.daum.mf.ex.login.LoginUiHelperListener;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginUiHelperImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimpleLoginMigrationFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<LoginAccount>>,
        LoginUiHelperListener {
    /**
     * Identifies this fragment's loader so an existing one can be found with getLoader.
     */
    private static final int LOADER_ID = 5511;

    private ListView _list;
    /**
     * Set by startMigration; when true, onSuccess finishes with RESULT_CANCELED instead of
     * RESULT_OK.
     */
    private boolean _ignoreAll;

    private Button _migrationBtn;
    private SimpleAccountAdapter _accountAdapter;
    /**
     * Bundle key for the ArrayList of daumId strings of the checked rows.
     */
    private final static String STATE_CHECKED_IDS = "state.checked_ids";

    private Log log = LogFactory.getLog(SimpleLoginMigrationFragment.class);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retained so the accounts and _ignoreAll survive rotation; onCreateView copies the accounts
        // into a new adapter if one exists.
        setRetainInstance(true);

        LoaderManager lm = getLoaderManager();
        // A loader already registered under LOADER_ID is left as is; a new one is created only
        // when none exists.
        Loader<?> loader = lm.getLoader(LOADER_ID);
        if (loader == null)
            lm.initLoader(LOADER_ID, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_simple_login_migration, container, false);

        _list = (ListView) rootView.findViewById(R.id.list);
        // Checking is handled by the click listener each row gets in
        // SimpleAccountAdapter.updateView, which also refreshes the button.
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The new adapter uses the current activity's context; items from the previous adapter are
        // copied over in the same order.
        SimpleAccountAdapter oldAdapter = _accountAdapter;
        _accountAdapter = new SimpleAccountAdapter(getActivity(), R.layout.mf_mlex_legacy_login_item);
        if (oldAdapter != null) {
            for (int i = 0; i < oldAdapter.getCount(); i++)
                _accountAdapter.add(oldAdapter.getItem(i));
        }

        // Multiple choice is needed because the count and collect methods read
        // getCheckedItemPositions.
        _list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        _list.setAdapter(_accountAdapter);

        _migrationBtn = (Button) rootView.findViewById(R.id.migration_btn);
        _migrationBtn.setOnClickListener(mMigrationBtnListener);

        ImageButton migrationHelp = (ImageButton) rootView.findViewById(R.id.migration_help);
        migrationHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogUtils.showAlertDialog(getActivity(), R.string.mf_mlex_migration_help_title,
                        R.string.mf_mlex_migration_help);
            }
        });

        // Only a warning; the view is still built and the migration button checks the network
        // again.
        if (!isOnline()) {
            Toast.makeText(getActivity(), R.string.mf_mlex_no_network, Toast.LENGTH_LONG).show();
        }
        
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(STATE_CHECKED_IDS, getCheckedAccounts());
    }

    View.OnClickListener mMigrationBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialogOrStartMigratoin();
        }
    };

    private void showDialogOrStartMigratoin() {
        if (!isOnline()) {
            Toast.makeText(getActivity(), R.string.mf_mlex_no_network, Toast.LENGTH_LONG).show();
        } else {
            int checkedItemCount = getCheckedItemCount();
            log.debug("checkedItemCount = " + checkedItemCount);
            // With three accounts and two checked, a yes/no dialog appears and migration starts
            // only on the positive button; with three of three it starts at once.
            if (checkedItemCount < _accountAdapter.getCount()) {
                AlertDialogUtils.showSimpleAlertDialog(getActivity(), R.string.mf_mlex_simple_login,
                        R.string.migration_question_not_all_item_selected, android.R.string.yes, android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    startMigration(false);
                                }
                            }
                        });
            } else {
                startMigration(false);
            }
        }
    }

    /**
     * Collects the daumIds of checked rows in list order; with ignoreAll true the list passed to
     * the helper stays empty and the logout message is shown instead.
     */
    private void startMigration(boolean ignoreAll) {
        // Positions are read up to the adapter count, so stale checked positions past the current
        // list are ignored.
        SparseBooleanArray items = _list.getCheckedItemPositions();
        ArrayList<String> daumIds = new ArrayList<String>();
        if (ignoreAll == false) {
            for (int i = 0; i < _accountAdapter.getCount(); i++) {
                if (items.get(i)) {
                    LoginAccount acc = _accountAdapter.getItem(i);
                    daumIds.add(acc.daumId);
                }
            }
        }
        _ignoreAll = ignoreAll;

        if (ignoreAll == false) {
            LoadingIndicator indicator = LoadingIndicator.getInstance();
            indicator.startLoadingIndicator(getActivity(), null, getResources().getString(R.string.migration_progress),
                    false, null);
        } else {

            LoadingIndicator indicator = LoadingIndicator.getInstance();
            indicator.startLoadingIndicator(getActivity(), null, getResources()
                    .getString(R.string.mf_mlex_logout_message), false, null);
        }
        // The helper gets this fragment as its listener, so the result arrives in onSuccess or
        // onFailure.
        LoginUiHelperImpl loginHelper = new LoginUiHelperImpl(this);
        loginHelper.startMigratoin(daumIds);
    }

    @Override
    public Loader<List<LoginAccount>> onCreateLoader(int id, Bundle data) {
        // The loader result is the old-account list as returned by LoginAccountManager.
        return new AsyncLoader<List<LoginAccount>>(getActivity()) {
            @Override
            public List<LoginAccount> loadInBackground() {
                LoginAccountManager lam = LoginAccountManager.getInstance();
                return lam.getOldLoginAccounts();
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<List<LoginAccount>> loader) {
    }

    /**
     * True only when there is an active network that is connected; a null NetworkInfo counts as
     * offline.
     */
    private Boolean isOnline() {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onLoadFinished(Loader<List<LoginAccount>> loader, List<LoginAccount> result) {
        buildUiFromResult(result);
    }

    private void buildUiFromResult(List<LoginAccount> result) {
        // The adapter and list need an attached activity, so a result delivered after detaching is
        // dropped.
        if (getActivity() == null)
            return;

        log.debug("buildUiFromResult");

        _accountAdapter.clear();
        // The result must be non-null; the loop dereferences it directly.
        for (LoginAccount account : result) {
            _accountAdapter.add(account);
        }
        _accountAdapter.notifyDataSetChanged();

        // Every row starts checked, so all loaded accounts migrate unless the user unchecks some.
        for (int i = 0; i < result.size(); i++) {
            _list.setItemChecked(i, true);
        }
        _accountAdapter.notifyDataSetChanged();

        updateMigrationBtnState();
    }

    /**
     * Counts true entries only for positions 0 to count minus one, so positions outside the
     * current list are ignored.
     */
    private int getCheckedItemCount() {
        SparseBooleanArray items = _list.getCheckedItemPositions();
        int checkedItemCount = 0;
        for (int i = 0; i < _accountAdapter.getCount(); i++) {
            if (items.get(i)) {
                checkedItemCount++;
            }
        }
        return checkedItemCount;
    }

    /**
     * Returns the daumIds of the checked rows in list order; these are saved with the instance
     * state.
     */
    private ArrayList<String> getCheckedAccounts() {
        ArrayList<String> accounts = new ArrayList<String>();
        SparseBooleanArray items = _list.getCheckedItemPositions();
        for (int i = 0; i < _accountAdapter.getCount(); i++) {
            if (items.get(i)) {
                LoginAccount account = (LoginAccount) _list.getItemAtPosition(i);
                accounts.add(account.daumId);
            }
        }
        return accounts;
    }


    private void updateMigrationBtnState() {
        int checkedItemCount = getCheckedItemCount();

        log.debug("checkedItemCount  = " + checkedItemCount);

        // The button is disabled with nothing checked and enabled for one or more.
        if (checkedItemCount == 0)
            _migrationBtn.setEnabled(false);
        else
            _migrationBtn.setEnabled(true);
    }

    @Override
    public Activity getLoginActivity() {
        return getActivity();
    }

    private void finishActivity(boolean success) {
        Activity activity = getActivity();
        if (activity != null) {
            // Success gives RESULT_OK and anything else RESULT_CANCELED; with no attached activity
            // nothing happens.
            activity.setResult(success ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            activity.finish();
        }
    }

    @Override
    public void onSuccess(int action) {
        Activity activity = getActivity();
        // Helper callbacks can arrive after the fragment is detached or the activity is finishing;
        // they are ignored then.
        if (activity == null || activity.isFinishing())
            return;

        LoadingIndicator indicator = LoadingIndicator.getInstance();
        indicator.stopLoadingIndicator(getActivity());

        // RESULT_OK unless the run was started with ignoreAll set.
        finishActivity(_ignoreAll ? false : true);
    }

    @Override
    public void onFailure(int action, int errCode, String errMsg) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
            return;

        // On failure only the indicator is stopped; the activity stays open so the user can try
        // again.
        LoadingIndicator indicator = LoadingIndicator.getInstance();
        indicator.stopLoadingIndicator(getActivity());
    }

    /**
     * Passes resource id 0 to the superclass because getView inflates mResource itself.
     */
    private class SimpleAccountAdapter extends ArrayAdapter<LoginAccount> {

        private LayoutInflater mInflater;
        private int mResource;

        public SimpleAccountAdapter(Context context, int rsc) {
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
            ViewHolder holder;
            View view;
            if (convertView == null) {
                view = mInflater.inflate(mResource, parent, false);
                holder = new ViewHolder();
                // The inflated layout's root must be a CheckedTextView, or this cast fails.
                holder._name = (CheckedTextView) view;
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
            // Views are recycled, so the row position is rewritten under tag1 on every bind for
            // the shared click listener to read.
            holder._name.setTag(R.id.tag1, position);
            holder._name.setOnClickListener(_onOnClickListener);
        }

        private View.OnClickListener _onOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckedTextView check = (CheckedTextView) v;
                Integer position = (Integer) v.getTag(R.id.tag1);

                // Toggles the list's own check state, which the ListView reflects on the checkable
                // row, then re-evaluates whether the button is enabled.
                _list.setItemChecked(position, !check.isChecked());
                updateMigrationBtnState();
            }
        };

        class ViewHolder {
            CheckedTextView _name;
        }
    }
}
