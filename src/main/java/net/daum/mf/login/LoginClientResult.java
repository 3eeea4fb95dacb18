package net.daum.mf.login;

import java.util.List;

import org.apache.http.Header;

/**
 * Action values 0 to 3 tell which LoginClient call the result belongs to.
 */
public interface LoginClientResult {
    public static final int LOGIN_ACTION_LOGIN = 0;
    public static final int LOGIN_ACTION_LOGOUT = 1;
    public static final int LOGIN_ACTION_GET_TOKEN = 2;
    public static final int LOGIN_ACTION_DELETE_TOKEN = 3;

    /**
     * get login daumId
     */
    String getDaumId();

    /**
     * get login cookie
     */
    List<Header> getLoginCookies();

    /**
     * 에러코드를 리턴한다.
     */
    int getErrorCode();

    /**
     * 에러 메시지를 리턴한다.
     */
    String getErrorMessage();

    /**
     * 로그인 액션을 리턴한다.
     */
    int getLoginAction();

    /**
     * 토큰을 리턴한다.
     */
    String getToken();
}
