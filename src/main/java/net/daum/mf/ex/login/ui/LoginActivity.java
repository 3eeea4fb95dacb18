package net.daum.mf.ex.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import net.daum.mf.ex.R;

/**
 * The ID/password sign-in screen: hosts LoginFormFragment in R.id.root_container under the tag
 * "single_pane", with the launching intent's extras as the fragment's arguments. The fragment
 * reports to the result receiver and finishes this activity itself.
 */
public class LoginActivity extends FragmentActivity implements LoginStatusChangedCallbacks {

    private Fragment _fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_singlepane_empty);

        // On recreation the fragment manager has already restored the form.
        if (savedInstanceState == null) {
            showLoginForm();
        } else {
            _fragment = getSupportFragmentManager().findFragmentByTag("single_pane");
        }
    }

    /**
     * Replaces the form shown (if any) with a fresh one.
     */
    private void showLoginForm() {
        Fragment oldFragment = _fragment;
        _fragment = new LoginFormFragment();
        _fragment.setArguments(SimpleLoginActivity.intentToFragmentArguments(getIntent()));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (oldFragment != null) {
            ft.remove(oldFragment);
        }
        ft.add(R.id.root_container, _fragment, "single_pane");
        ft.commitAllowingStateLoss();
    }

    /**
     * The accounts changed under the form (e.g. the host app's old accounts went away), so the
     * form is built again for the new state.
     */
    @Override
    public void onLoginStatusChanged() {
        if (!isFinishing()) {
            showLoginForm();
        }
    }

    @Override
    public void onBackPressed() {
        // The original intent is returned so the caller gets its extras back with the cancel.
        setResult(Activity.RESULT_CANCELED, getIntent());
        super.onBackPressed();
    }
}
