/*
 * Sends one tracking GET request to requestUrl and stores the cookies the server sets, for reuse
 * by later requests. The request carries the cookies saved in the "net.daum.android.tiara"
 * preferences under the app name plus "Cookies", with the current login cookies put in front of
 * them. On HTTP 200, and only while no ruid has been set, each Set-Cookie header is saved in two
 * forms: the joined name=value pairs for the next request, and the raw header values for web
 * transfer. A cookie named RUID is also handed to the WebView cookie store. Any exception is
 * logged and does not leave run().
 */
package net.daum.mf.tiara;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import net.daum.mf.common.net.WebClient;
import net.daum.mf.common.net.impl.Cookie;
import net.daum.mf.login.LoginCookieUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;

/**
 * Tiara 이벤트 트랙킹 Runnable 클래스
 */
class TiaraEventTrackRunnable implements Runnable {
    /**
     * Appended after every raw Set-Cookie value in the web-transfer string, so a non-empty stored
     * string ends with it. The Java literal holds two backslash characters.
     */
    static final String WEB_TRANSFER_DELIMITER = "\\\\";
    private static Log log = LogFactory.getLog(TiaraEventTrackRunnable.class);
    private String requestUrl;
    /**
     * Only stored and returned by this class.
     */
    private int priority;
    /**
     * When non-empty, run() sends the request but keeps the stored cookies as they were.
     */
    private String ruid;

    /**
     * Set to true by run() and never reset, so a reused instance keeps skipping the cookie store.
     */
    private boolean hasRuid;

    //--------------------------------------------------------------------------------------
    //  Initialize
    //--------------------------------------------------------------------------------------
    public TiaraEventTrackRunnable() {
    }

    public TiaraEventTrackRunnable(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    @SuppressWarnings("deprecation")
    public void run() {
        try {
            log.debug(requestUrl);

            WebClient client = new WebClient();
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences preference = TiaraManager.getInstance().getApplicationContext().getSharedPreferences("net.daum.android.tiara", 0);

            final String cookieName = TiaraManager.getInstance().getAppName() + "Cookies";
            final String webTransferCookieName = TiaraManager.getInstance().getAppName() + "WebTransferCookies";
            String preCookie = preference.getString(cookieName, "");
            String loginCookie = LoginCookieUtils.getLoginCookies();
            // Login cookies are prepended to stored cookies when both exist. With no stored
            // cookies the login cookies alone are sent.
            if (!TextUtils.isEmpty(loginCookie)) {
                preCookie = TextUtils.isEmpty(preCookie) ? loginCookie : String.format("%s; %s", loginCookie, preCookie);
            }

            if (!TiaraParams.isEmptyString(ruid)) {
                log.debug("RUID : " + ruid);
                hasRuid = true;
            }

            // A false return and a non-200 status are both only logged, and the stored cookies
            // stay untouched.
            if (client.requestGetWithCookie(requestUrl, preCookie)) {
                if (client.getStatusCode() == 200) {

                    log.debug("Success to request a event track");

                    if (!hasRuid) {
                        Header[] allHeaders = client.getHeaders("Set-Cookie");

                        StringBuilder sbWebTransferCookies = new StringBuilder();
                        StringBuilder sbCookies = new StringBuilder();
                        for (Header header : allHeaders) {
                            Cookie cookie = Cookie.parseCookie(header.getValue());
                            final String cookieValue = cookie.getValue();
                            // A cookie with an empty value is left out of the name=value string,
                            // but its raw header still goes into the web-transfer string below.
                            if (!TiaraParams.isEmptyString(cookieValue)) {
                                sbCookies.append(cookie.getName() + "=" + cookie.getValue() + "; ");
                                setRuidCookie(cookie, header.getValue());
                            }
                            sbWebTransferCookies.append(header.getValue());
                            sbWebTransferCookies.append(WEB_TRANSFER_DELIMITER);
                        }

                        String cookiesStr = sbCookies.toString();
                        String webTransferCookiesStr = sbWebTransferCookies.toString();
                        // Drops the trailing "; " left by the loop, e.g. "a=1; b=2; " becomes
                        // "a=1; b=2". With no usable cookies the string stays empty.
                        if (cookiesStr.length() > 2) {
                            cookiesStr = cookiesStr.substring(0, cookiesStr.length() - 2);
                        }

                        // Both keys are overwritten even with empty strings, so a 200 response
                        // without Set-Cookie clears the stored cookies and later requests send
                        // only the login cookies. commit() writes synchronously on this worker
                        // thread.
                        SharedPreferences.Editor edit = preference.edit();
                        edit.putString(cookieName, cookiesStr);
                        edit.putString(webTransferCookieName, webTransferCookiesStr);
                        edit.commit();
                    }
                } else {
                    log.debug("Failed to request a event track");
                }
            } else {
                log.debug("Failed to request a event track");
            }
        } catch (IllegalStateException e) {
            log.error(null, e);
        } catch (Exception e) {
            log.error(null, e);
        }
    }

    @SuppressWarnings("deprecation")
    private void setRuidCookie(Cookie cookie, String cookieStr) {
        if (cookie != null) {
            String name = cookie.getName();

            String domain = cookie.getDomain();

            if (domain != null && name != null && name.equalsIgnoreCase("RUID")) {
                if (domain.startsWith(".")) {
                    domain = domain.substring(1);
                }
                if (cookie.isSecure()) {
                    domain = "https://" + domain;
                }
                android.webkit.CookieManager.getInstance().setCookie(domain, cookieStr);
            }
        }
    }

    //--------------------------------------------------------------------------------------
    //  Setter / Getter Methods
    //--------------------------------------------------------------------------------------
    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRuid() {
        return ruid;
    }

    public void setRuid(String ruid) {
        this.ruid = ruid;
    }
}
