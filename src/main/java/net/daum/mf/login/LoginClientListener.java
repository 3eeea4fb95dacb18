/*
 * Callback contract for login outcomes, with numeric error codes from 0 to 8 and the user-facing
 * messages that go with them. Implementers receive a LoginClientResult on success or on failure.
 */
package net.daum.mf.login;

public interface LoginClientListener {

    /**
     * Each code from 1 to 8 pairs with a message constant below; OK has none, and IN_PROGRESS has
     * two, one for login and one for logout.
     */
    final static int LOGIN_ERROR_CODE_OK = 0;
    final static int LOGIN_ERROR_CODE_IN_PROGRESS = 1;
    final static int LOGIN_ERROR_CODE_FAILED = 2;
    final static int LOGIN_ERROR_CODE_INCORRECT_ACCOUNT = 3;
    final static int LOGIN_ERROR_CODE_BLOCKED = 4;
    final static int LOGIN_ERROR_CODE_NETWORK_ERROR = 5;
    final static int LOGIN_ERROR_CODE_SSL_ERROR = 6;
    final static int LOGIN_ERROR_CODE_LOGIN_RESTRICT = 7;
    final static int LOGIN_ERROR_CODE_SERVER_ERROR = 8;

    final static String LOGIN_ERROR_MSG_IN_PROGRESS_LOGIN = "이미 로그인 시도 중입니다.";
    final static String LOGIN_ERROR_MSG_IN_PROGRESS_LOGOUT = "이미 로그아웃 시도 중입니다.";
    final static String LOGIN_ERROR_MSG_FAILED = "다시 시도해 주시기 바랍니다.";
    final static String LOGIN_ERROR_MSG_INCORRECT_ACCOUNT = "아이디 혹은 패스워드가 정확하지 않습니다. 확인 후 다시 로그인 해주세요.";
    final static String LOGIN_ERROR_MSG_BLOCKED = "로그인이 여러번 실패하여, 로그인을 임시 차단합니다.";
    final static String LOGIN_ERROR_MSG_NETWORK_ERROR = "네트워크 연결이 불안정합니다. 잠시 후 다시 시도해 주세요.";
    final static String LOGIN_ERROR_MSG_SSL_ERROR = "잘못된 요청입니다. 시스템 시간을 확인하세요.";
    final static String LOGIN_ERROR_MSG_LOGIN_RESTRICT = "아이디가 보안조치 되었습니다. 웹에서 로그인 해주세요.";
    /**
     * Same text as the network error, so from the message alone a user cannot tell a server error
     * from a network one.
     */
    final static String LOGIN_ERROR_MSG_SERVER_ERROR = "네트워크 연결이 불안정합니다. 잠시 후 다시 시도해 주세요.";

    void authenticationSucceeded(LoginClientResult result);

    void authenticationFailed(LoginClientResult result);
}
