/*
 * Plain data holder for a client id, token type and daumId, with two account-type codes.
 */
package net.daum.mf.login;

public class LoginClientInfo {
    public static final int LOGIN_ACCOUNT_TYPE_NORMAL = 0;
    public static final int LOGIN_ACCOUNT_TYPE_SIMPLE = 1;

    public String clientId;
    public String tokenType;

    public String daumId;
}
