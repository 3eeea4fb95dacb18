package net.daum.mf.ex.login;

/**
 * Callbacks for automatic login.
 * @see LoginEx
 *
 */
public interface AutoLoginListener {

    /**
     * Called when automatic login starts.
     * @param status current login status
     */
    void onAutoLoginStart(LoginStatus status);

    /**
     * Called when automatic login succeeds.
     * @param status login result
     */
    void onAutoLoginSuccess(LoginStatus status);

    /**
     * Called when automatic login fails.
     * @param errorCode failure code
     * @param msg failure message
     */
    void onAutoLoginFail(int errorCode, String msg);

}
