package net.daum.mf.ex.login;

/**
 * Callbacks for login and logout events.
 *
 */
public interface LoginExListener {
    /**
     * Result code used with startActivityForResult.
     *
     */
    int LOGIN_EX_RESULT	= 9029;
    /**
     * Called when login succeeds.
     * @param status login result
     */
    void onLoginSuccess(LoginStatus status);

    /**
     * Called when login fails.
     * @param errorCode failure code
     * @param msg failure message
     */
    void onLoginFail(int errorCode, String msg);

    /**
     * Called when logout starts.
     * @param status current login status
     */
    void onLogoutStart(LoginStatus status);

    /**
     * Called when logout succeeds.
     * @param status login status after logout
     */
    void onLogoutSuccess(LoginStatus status);

    /**
     * Called when logout fails.
     * @param errorCode failure code
     * @param msg failure message
     */
    void onLogoutFail(int errorCode, String msg);

}
