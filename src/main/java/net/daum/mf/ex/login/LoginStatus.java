package net.daum.mf.ex.login;

/**
 * Login account status.
 * 
 */
public class LoginStatus {

    /**
     * Account type codes; LoginStatus itself stores separate booleans, not one of these codes.
     */
    public static final int LOGIN_ACCOUNT_TYPE_NORMAL = 0;
    public static final int LOGIN_ACCOUNT_TYPE_AUTO = 1;
    public static final int LOGIN_ACCOUNT_TYPE_SIMPLE = 2;

    private boolean _isAutoLogin;
    private boolean _isSimpleLogin;
    private boolean _isLoggedIn;
    private String _loginId;

    /**
     * @return true for an automatic login account, false otherwise
     */
    public boolean isAutoLogin() {
        return _isAutoLogin;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this._isAutoLogin = isAutoLogin;
    }

    /**
     * @return true for a simple login account, false otherwise
     */
    public boolean isSimpleAccount() {
        return _isSimpleLogin;
    }

    public void setSimpleAccount(boolean _isSimpleLogin) {
        this._isSimpleLogin = _isSimpleLogin;
    }

    /**
     * @return true if currently logged in
     */
    public boolean isLoggedIn() {
        return _isLoggedIn;
    }

    public void setLoggedIn(boolean _isLoggedIn) {
        this._isLoggedIn = _isLoggedIn;
    }

    /**
     * Use {@link #getLoginId()} instead.
     */
    @Deprecated
    public String getDaumId() {
        return _loginId;
    }

    /**
     * @return the login id
     */
    public String getLoginId() {
        return _loginId;
    }

    public void setLoginId(String _loginId) {
        this._loginId = _loginId;
    }
}
