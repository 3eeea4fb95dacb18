package net.daum.mf.ex.login;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import net.daum.mf.common.PermissionUtils;
import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;
import net.daum.mf.ex.login.impl.LoginExImpl;
import net.daum.mf.ex.login.impl.LoginUiHelperImpl;
import net.daum.mf.ex.login.impl.NativeManager;
import net.daum.mf.login.LoginClientManager;

/**
 * Entry point: initialization, login status and creation of LoginEx objects.
 *
 */
public final class LoginExManager {

    /**
     * Eagerly created singleton; the private constructor keeps it the only instance.
     */
    private static final LoginExManager sInstance = new LoginExManager();
    /**
     * Shared instance handed to every caller when no account exists, so callers must not modify
     * it.
     */
    private static final LoginStatus EMPTY_LOGIN_STATUS = new LoginStatus();

    private LoginExManager() {
    }

    public static LoginExManager getInstance() {
        return sInstance;
    }

    /**
     * Initializes the login components. Must be called before using them.
     *
     * @param context Context
     * @param apiKey service name
     * @throws IllegalArgumentException if a parameter is null or empty
     */
    public void initialize(Context context, String apiKey) throws IllegalArgumentException {
        // Checked before any component is touched, so a bad argument leaves nothing
        // half-initialized.
        if (context == null || TextUtils.isEmpty(apiKey)) {
            throw new IllegalArgumentException("Null or empty parameter is not allowed.");
        }

        // Checks the INTERNET permission before initializing the network-backed managers.
        PermissionUtils.checkMandatoryPermission(context, "android.permission.INTERNET");

        LoginAccountManager.getInstance().initialize(context);
        LoginClientManager.getInstance().initialize(context, apiKey);
        NativeManager.getInstance().initialize(context);
        // Expired and session cookies are cleared on every initialize, so a session from a
        // previous process does not count as logged in.
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * Releases the login components.
     */
    public void uninitialize() {
        // Components are released in the reverse of their initialize order.
        NativeManager.getInstance().uninitialize();
        LoginClientManager.getInstance().uninitialize();
        LoginAccountManager.getInstance().uninitialize();
    }

    public boolean isWaitingServiceConnected() {
        return LoginAccountManager.getInstance().isWaitingService();
    }

    /**
     * Returns the status of the last login account, or an empty status if there is none.
     */
    public LoginStatus getLoginStatus() {
        // Status reflects the last used account only; logged-in state comes from cookies, not the
        // account record.
        LoginAccount daumAccount = LoginAccountManager.getInstance().getLastLoginAccount();
        LoginStatus loginInfo = null;
        if (daumAccount != null) {
            loginInfo = new LoginStatus();
            Boolean isAutoLogin = daumAccount.isAutoLogin();
            Boolean isLoggedIn = LoginCookieUtils.isLoggedIn();
            String daumId = daumAccount.daumId;
            loginInfo.setAutoLogin(isAutoLogin);
            loginInfo.setSimpleAccount(daumAccount.isSimpleAccount());
            loginInfo.setLoggedIn(isLoggedIn);
            loginInfo.setLoginId(daumId);
        } else {
            // With no stored account every flag is false and the id is null.
            loginInfo = EMPTY_LOGIN_STATUS;
        }
        return loginInfo;
    }

    /**
     * Creates a LoginEx object.
     *
     * @return LoginEx object
     */
    public LoginEx newLoginEx() {
        // Each call returns a new instance; no LoginEx state is shared between callers.
        return new LoginExImpl();
    }

    /**
     * Creates a LoginUiHelper object.
     *
     * @param callback listener for the helper
     * @return LoginUiHelper object
     * @throws IllegalArgumentException if callback is null
     */
    public LoginUiHelper newLoginUiHelper(LoginUiHelperListener callback) throws IllegalArgumentException {
        // Rejected here so the helper never holds a null listener.
        if (callback == null) {
            throw new IllegalArgumentException("Null or empty parameter is not allowed.");
        }
        return new LoginUiHelperImpl(callback);
    }

}
