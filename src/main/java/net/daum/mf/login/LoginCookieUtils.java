package net.daum.mf.login;

import android.webkit.CookieManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.daum.mf.common.net.impl.Cookie;

import org.apache.http.Header;

/**
 * 로그인에 필요한 쿠키를 WebView 쿠키 저장소에 설정하고 조회한다.
 */
public final class LoginCookieUtils {
    private static final String SESSION_COOKIE_NAME_FOR_LOGIN = "HM_CU";
    private static final String DEFAULT_COOKIE_DOMAIN = "https://logins.daum.net";
    /**
     * Only replaced when a session login cookie was found, so auto-login cookies keep the previous
     * domain.
     */
    private static String cookieDomain = DEFAULT_COOKIE_DOMAIN; // 수집된 도메인 중 가장 긴 것으로 갱신됨
    /**
     * 0 means no session login time is recorded; isLoggedIn() then compares against the epoch, so
     * the 6-hour window is already over.
     */
    private static long lastLoginTimestamp = 0;

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms; the long literal keeps the product in long arithmetic.
     */
    private static final long LOGIN_TIMEOUT_IN_MSEC = LoginClientManager.LOGIN_TIMEOUT_IN_SEC * 1000l; // 6시간.

    private LoginCookieUtils() {
    }

    /**
     * 로그인 쿠키를 설정하고 최근 로그인 시간 기억
     */
    public static synchronized void setLoginCookies(List<Header> loginCookies) {
        if (loginCookies != null) {
            Set<String> domains = new HashSet<String>();
            boolean sessionLoginFound = false;
            CookieManager cookieManager = CookieManager.getInstance();

            for (Header header : loginCookies) {
                String cookieValue = header.getValue();
                Cookie cookie = Cookie.parseCookie(cookieValue);
                if (cookie != null) {
                    String domainValue = cookie.getDomain();
                    if (domainValue != null && domainValue.length() > 0) {
                        if (domainValue.startsWith(".")) {
                            domainValue = domainValue.substring(1);
                        }
                        if (cookie.isSecure()) {
                            domainValue = "https://" + domainValue;
                        }
                        domains.add(domainValue);

                        if (cookie.getName().equals(SESSION_COOKIE_NAME_FOR_LOGIN)) { // 로그인 쿠키 발견.
                            // No expiry means a session login, which gets the 6-hour limit; an
                            // expiry means auto-login, which resets the timestamp to 0.
                            if (cookie.getExpires() <= 0) { // 로그인 쿠키가 expire가 없는 경우는 session 만료 로그인임.
                                // 섹션 로그인(CU) 쿠키만 로그인 시간 기록
                                lastLoginTimestamp = System.currentTimeMillis();
                                sessionLoginFound = true;
                            } else {
                                // 자동 로그인인 경우.
                                lastLoginTimestamp = 0;
                            }
                        }
                        synchronized (cookieManager) {
                            cookieManager.setCookie(domainValue, cookieValue);
                        }
                    } // else : have no domain. -> abort it.
                } // else : cannot create cookie object -> abort it.
            }
            // Only a session login cookie found in this call lets the domain update here.
            if (sessionLoginFound) {
                // Ties keep whichever domain the HashSet yields first; with an empty set the
                // domain becomes "".
                String longestDomain = "";
                for (String domain : domains) {
                    if (domain.length() > longestDomain.length()) {
                        longestDomain = domain;
                    }
                }
                // 세션 로그인 쿠키가 발견되었을 때만 domain 업데이트.
                cookieDomain = longestDomain;
            }
        }
    }

    /**
     * 로그인 상태인가?
     * <p/>
     * 로그인 상태의 검증 요건
     * <p/>
     * 1. 로그인 쿠키를 가지고 있으며, 2. 마지막 세션 로그인 후 6시간이 지나지 않아야 한다.
     *
     * @return true 반환되면 로그인이 되어 있음. false이면 로그인 안되어 있거나, 만료된 로그인
     */
    public static boolean isLoggedIn() {
        // 로그인 검증 룰 : 세션 쿠키가 남아있으며, 로그인 후 6시간 이내.
        String cookieString = getLoginCookies();

        boolean loggedIn = false;
        // A substring test, so any cookie whose name or value contains HM_CU also passes.
        if (cookieString != null && cookieString.contains(SESSION_COOKIE_NAME_FOR_LOGIN)) {
            long currentTime = System.currentTimeMillis();
            // Logged in only within 6 hours of the last session login; e.g. 5 hours later gives
            // 18,000,000 < 21,600,000.
            if ((currentTime - lastLoginTimestamp) < LoginCookieUtils.LOGIN_TIMEOUT_IN_MSEC) {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    /**
     * 현재 WebView 에서 제어하고 있는 쿠키 문자열을 반환한다.
     */
    public static String getLoginCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // Locks on the same CookieManager instance used when setting cookies, so reads do not
        // interleave with those writes.
        synchronized (cookieManager) {
            return cookieManager.getCookie(LoginCookieUtils.cookieDomain);
        }
    }

}
