package net.daum.mf.login;

import java.io.IOException;

/**
 * Each call returns a LoginClientResult whose getLoginAction() names which of these operations
 * produced it.
 */
public interface LoginClient {
    /**
     * 로그인을 한다.
     *
     * @param tokenType
     * @param clientId
     */
    LoginClientResult login(String tokenType, String clientId) throws IOException;

    /**
     * 로그아웃 한다.
     *
     * @param clientId
     */
    LoginClientResult logout(String clientId) throws IOException;

    /**
     * 토큰을 요청한다.
     *
     * @param tokenType
     * @param clientId
     * @param isCheckChanged
     * @throws IOException 
     */
    LoginClientResult requestToken(String tokenType, String clientId, boolean isCheckChanged) throws IOException;

    /**
     * 토큰을 삭제한다.
     *
     * @param tokenType
     * @param clientId
     */
    LoginClientResult deleteToken(String tokenType, String clientId) throws IOException;

    /**
     * 현재 다음 아이디를 얻는다.
     */
    String getCurrentDaumId();

    /**
     * 진행중인 작업을 취소한다.
     */
    void cancel();
}
