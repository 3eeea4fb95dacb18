package net.daum.mf.ex.login;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.daum.mf.ex.login.impl.LoginAccount;
import net.daum.mf.ex.login.impl.LoginAccountManager;
import net.daum.mf.ex.login.impl.LoginCookieUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WebView helpers for handling login and logout URLs.
 *
 */
public final class LoginExWebViewUtils {
    private static Log log = LogFactory.getLog(LoginExWebViewUtils.class);

    private LoginExWebViewUtils() {
    };

    /**
     * Handles login form and logout URLs loaded in a WebView.
     *
     * @param activity calling activity
     * @param autoLoginListener automatic login callback
     * @param loginListener login/logout callback
     * @param url URL being loaded
     * @param wv WebView loading the URL, may be null
     * @return true if the URL was handled, false otherwise
     */
    public static boolean handleLoginUrl(final Activity activity, final AutoLoginListener autoLoginListener, final LoginExListener loginListener, String url,
            final WebView wv) {

        // Logs the full URL, including any query parameters.
        log.debug("handleLoginUrl" + " = " + url);
        boolean isDaumUrl = true;

        // A login form is matched on both the https host and the http host; only the prefix is
        // compared, so any query is accepted.
        if (url.startsWith("https://logins.daum.net/accounts/loginform.do") || url.startsWith("http://login.daum.net/accounts/loginform.do")) {
            if (wv != null) {
                // Loading stops so the web login form is replaced by the native flow.
                wv.stopLoading();
            }
            // The redirect target is only logged here; nothing below uses it.
            String redirectUrl = getUrlParamFromQuery(url);
            log.debug(">> redirectUrl = " + redirectUrl);
            LoginAccountManager lam = LoginAccountManager.getInstance();
            LoginAccount lastLogin = lam.getLastLoginAccount();

            // Auth cookies are removed before login starts, so a stale session cannot survive a
            // failed attempt.
            LoginCookieUtils.removeAuthCookie();
            // Forwards to the caller and falls back to the simple login screen on failure
            AutoLoginListener callbackHook = new AutoLoginListener() {

                @Override
                public void onAutoLoginSuccess(LoginStatus status) {
                    autoLoginListener.onAutoLoginSuccess(status);
                }

                @Override
                public void onAutoLoginStart(LoginStatus status) {
                    autoLoginListener.onAutoLoginStart(status);
                }

                @Override
                public void onAutoLoginFail(int errorCode, String msg) {
                    autoLoginListener.onAutoLoginFail(errorCode, msg);

                    // The fallback screen opens only when a WebView was passed; with no WebView, a
                    // failure ends at the caller's callback.
                    if (wv != null) {
                        LoginExManager.getInstance().newLoginEx().startSimpleLoginActivity(activity, loginListener, true);
                    }

                }
            };

            // Automatic login is tried only for a stored account that enabled it; otherwise the
            // simple login screen opens at once.
            if (lastLogin != null && lastLogin.isAutoLogin()) {
                LoginExManager.getInstance().newLoginEx().startAutoLogin(callbackHook, lastLogin.daumId);
            } else {
                LoginExManager.getInstance().newLoginEx().startSimpleLoginActivity(activity, loginListener, true);
            }

        } else if (url.startsWith("https://logins.daum.net/accounts/logout.do") || url.startsWith("http://logins.daum.net/accounts/logout.do")) {
            // The caller sees the status from before logout.
            loginListener.onLogoutStart(LoginExManager.getInstance().getLoginStatus());
            LoginExManager.getInstance().newLoginEx().startLogout(activity, loginListener);
        } else {
            // Any other URL is left for the WebView to load.
            isDaumUrl = false;
        }
        return isDaumUrl;
    }

    /**
     * Returns the decoded "url" query parameter.
     *
     * @param url Request URL
     * @return the parameter value, or null if it is missing
     */
    private static String getUrlParamFromQuery(String url) {
        // Null when the URL has no "url" parameter.
        String redirectUrl = null;
        Uri uri = Uri.parse(url);
        try {
            redirectUrl = uri.getQueryParameter("url");
            if (redirectUrl != null) {
                try {
                    // Malformed percent escapes throw IllegalArgumentException; the value as
                    // returned by Uri is kept then.
                    redirectUrl = URLDecoder.decode(redirectUrl, "utf-8");
                } catch (IllegalArgumentException e) {
                    // ignore. returns original redirectUrl
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            redirectUrl = null;
        }
        return redirectUrl;
    }
}
