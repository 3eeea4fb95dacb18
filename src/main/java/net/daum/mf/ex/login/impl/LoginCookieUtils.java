package net.daum.mf.ex.login.impl;

import android.webkit.CookieManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.mf.common.net.impl.Cookie;

import org.apache.http.Header;

/**
 * 로그인쿠기에 대한 유틸리티 클래스
 *
 */
public final class LoginCookieUtils {
    /* 기본 쿠키 로딩 도메인 */
    private static final String DEFAULT_COOKIE_DOMAIN = "https://logins.daum.net";
    /**
     * 19800000 ms is 5.5 hours. isLoggedIn() treats the session as expired once this much time has
     * passed since lastLoginTimestamp.
     */
    private static final long LOGIN_TIMEOUT_IN_MSEC = 19800000L;

    /**
     * 로그인에 성공한 시각
     */
    private static long lastLoginTimestamp = 0L;

    /**
     * WebView에 등록된 쿠키가 저장될 도메인 지정
     */
    private static String cookieDomain = DEFAULT_COOKIE_DOMAIN;

    /* 로그인쿠키의 세션쿠키 */
    private static final String SESSION_COOKIE_NAME_FOR_LOGIN = "HM_CU";

    /**
     * Static Utility
     */
    private LoginCookieUtils() {
    }

    /**
     * @return 마지막으로 성공한 로그인 시각(로그인쿠키가 설정된 시각)
     */
    public static long getLastLoginTimestamp() {
        return lastLoginTimestamp;
    }

    /**
     * HttpClient를 이용해서 로그인에 성공했을 때 로그인쿠키를 적용하면서 저장한다.
     *
     * @param loginCookies 응답헤더에서 로그인쿠키의 정보가 담긴 헤더
     */
    public static synchronized void setLoginCookies(List<Header> loginCookies) {
        // A null list changes nothing, including the login timestamp and the cookie domain.
        if (loginCookies == null) {
            return;
        }

        // 쿠키를 등록할 도메인 리스트를 가져온다.
        Set<String> domains = new HashSet<String>();

        // 쿠키 설정
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        for (Header header : loginCookies) {
            String cookieForOrigin = header.getValue();
            Cookie parsedCookie = Cookie.parseCookie(cookieForOrigin);
            if (parsedCookie == null) {
                continue;
            }
            String domain = parsedCookie.getDomain();

            if (domain == null || domain.length() <= 0) {
                continue;
            }

            // 도메인명이 .으로 시작하는 경우 .을 제거한다.
            if (domain.startsWith(".")) {
                // A leading dot is removed, so ".daum.net" becomes "daum.net" and can be used as
                // the URL for CookieManager.setCookie.
                domain = domain.substring(1);
            }

            // secure 쿠키로 설정된 경우는 https 프로토콜을 적용하면서 쿠키 설정한다.
            if (parsedCookie.isSecure()) {
                domain = "https://" + domain;
            }

            domains.add(domain);

            // 로그인쿠키가 설정된 시간을 저장 (만료시간이 없는 쿠키는 웹브라우저를 종료할때 까지 유효하다.)
            if (parsedCookie.getName().equals(SESSION_COOKIE_NAME_FOR_LOGIN)) {
                // Only a session-only HM_CU cookie (expires <= 0) counts as a fresh login. An
                // HM_CU cookie that carries an expiry resets the timestamp to 0, which leaves
                // cookieDomain unchanged.
                if (parsedCookie.getExpires() <= 0L) {
                    lastLoginTimestamp = System.currentTimeMillis();
                } else {
                    // 로그인쿠키가 만료된 쿠키였다면 로그인 시각을 초기화한다.
                    lastLoginTimestamp = 0L;
                }
            }

            cookieManager.setCookie(domain, cookieForOrigin);
        }

        // 로그인쿠키가 정상적으로 설정되었다면 쿠키를 조회할 도메인을 저장한다.
        if (lastLoginTimestamp > 0L && !domains.isEmpty()) {
            /* 쿠키를 적용할 도메인을 선택한다. (가장 긴 도메인) */
            String bestDomain = "";
            for (String domain : domains) {
                if (domain.length() > bestDomain.length()) {
                    bestDomain = domain;
                }
            }

            cookieDomain = bestDomain;
        }
    }

    /**
     * 간편로그인으로 로그인에 성공했을 때 로그인쿠키를 적용하면서 저장한다.
     * @param loginCookies 로그인쿠키 문자열 목록
     * @param loginTimestamp System.currentTimeInMillis() 값
     */
    public static synchronized void setLoginLocalCookies(List<String> loginCookies, long loginTimestamp) {
    	// For simple login, the caller's timestamp is applied once any cookie with a domain is
    	// stored, whatever that cookie's name.
    	if (loginCookies == null) {
            return;
        }

        // 쿠키를 등록할 도메인 리스트를 가져온다.
        Set<String> domains = new HashSet<String>();

        // 쿠키 설정
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
        for (String cookieForOrigin : loginCookies) {
        	Cookie parsedCookie = Cookie.parseCookie(cookieForOrigin);
            if (parsedCookie == null) {
                continue;
            }

            String domain = parsedCookie.getDomain();
            if (domain == null || domain.length() <= 0) {
                continue;
            }

            // 도메인명이 .으로 시작하는 경우 .을 제거한다.
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }

            // secure 쿠키로 설정된 경우는 https 프로토콜을 적용하면서 쿠키 설정한다.
            if (parsedCookie.isSecure()) {
                domain = "https://" + domain;
            }

            domains.add(domain);

            // 로그인쿠키가 설정된 시간을 저장
            lastLoginTimestamp = loginTimestamp;

            cookieManager.setCookie(domain, cookieForOrigin);
        }

        // 로그인쿠키가 정상적으로 설정되었다면 쿠키를 조회할 도메인을 저장한다.
        if (lastLoginTimestamp > 0L && !domains.isEmpty()) {
            /* 쿠키를 적용할 도메인을 선택한다. (가장 긴 도메인) */
            String bestDomain = "";
            for (String domain : domains) {
                if (domain.length() > bestDomain.length()) {
                    bestDomain = domain;
                }
            }

            cookieDomain = bestDomain;
        }
    }

    /**
     * 어플리케이션이 로그인 상태인지 여부를 반환한다.
     *
     * @return 로그인 상태이면 true, 로그인 상태가 아니면 false
     */
    public static boolean isLoggedIn() {
        String loginCookies = getLoginCookies();

        // This needs both an HM_CU cookie under cookieDomain and a login timestamp within the last
        // 5.5 hours. When the timestamp is 0, the difference is large, so this returns false.
        if ((loginCookies == null) || (loginCookies.contains(SESSION_COOKIE_NAME_FOR_LOGIN) == false)) {
            // 로그인쿠키 자체가 없다면 로그인 상태가 아니다.
            return false;
        }

        // 설정된 로그인쿠키가 유효시간 안에 있는지 확인한다.
        long now = System.currentTimeMillis();
        if (now - lastLoginTimestamp < LOGIN_TIMEOUT_IN_MSEC) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 등록된 쿠키를 얻어온다.
     *
     * @return 등록된 쿠키
     */
    public static synchronized String getLoginCookies() {
        // This reads cookies only for the domain chosen at the last successful login, or for the
        // default domain before any login.
        return CookieManager.getInstance().getCookie(cookieDomain);
    }

    /**
     * 쿠키에 있는 실제 웹세션 쿠키값 존재 여부 확인 즉 쿠키에서 HM_CU값
     *
     * @return 존재한다면 true, 그렇지 않다면 false
     */
    public static boolean hasLoginCookies() {
        String loginCookies = getLoginCookies();
        return loginCookies != null && loginCookies.contains(SESSION_COOKIE_NAME_FOR_LOGIN);
    }

    /**
     * LoginCookie 중 CookieManager를 통해 추가한 인증 쿠키를 강제로 쿠키에서 삭제
     */
    public static void removeAuthCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Each name is overwritten with an empty value dated in 1970 on .daum.net, which makes the
        // WebView drop it. lastLoginTimestamp is left unchanged.
        String[] authCookies = new String[]{"HIP", "HM_CU", "HTS", "NSID", "PMPROF", "PROF", "TS"};
        String exp = "Thu, 01-Jan-1970 00:00:10 GMT";
        int length = authCookies.length;
        for (int i = 0; i < length; i++) {
        	String domainCookie = String.format("%s=\"\"; Domain=.daum.net; Expires=%s; Path=/", authCookies[i],exp);
            cookieManager.setCookie("daum.net", domainCookie);
        }
    }
}
