package net.daum.mf.ex.login;

import android.app.Activity;

/**
 * Login operations: automatic login, login screens, logout.
 */
public interface LoginEx {

    /**
     * Starts automatic login; the result is delivered to the callback.
     * @param callback receives the login result
     */
    void startAutoLogin(AutoLoginListener callback);

    /**
     * Starts automatic login for the given account.
     * @param callback receives the login result
     * @param daumId account to log in with
     * @see LoginExListener
     */
    void startAutoLogin(AutoLoginListener callback, String daumId);

    /**
     * Starts automatic login for the given account.
     * @param callback receives the login result
     * @param daumId account to log in with
     * @param language language option
     * @see LoginExListener
     */
    void startAutoLogin(AutoLoginListener callback, String daumId, String language);

    /**
     * Starts the simple login screen.
     * @param activity calling activity
     * @param callback receives the login result
     * @param startAutoLogin whether to try automatic login
     */
    void startSimpleLoginActivity(Activity activity, LoginExListener callback, boolean startAutoLogin);

    /**
     * Starts the login screen.
     * @param activity calling activity
     * @param callback receives the login result
     * @see LoginExListener
     */
    void startLoginActivity(Activity activity, LoginExListener callback, String src);

    /**
     * Starts logout; the result is delivered to the callback.
     * @param callback receives the logout result
     * @see LoginExListener
     */
    void startLogout(Activity activity, LoginExListener callback);

    /**
     * Changes the automatic login setting.
     * @param on true to enable automatic login, false to disable it
     */
    boolean changeAutoLoginMode(boolean on);

}
