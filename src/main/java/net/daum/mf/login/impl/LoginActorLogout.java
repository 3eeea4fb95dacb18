/*
 * Sends a logout POST with the caller's cookie to a fixed HTTPS endpoint and turns the outcome
 * into a LoginClientResult. doLogout switches the global http.keepAlive property off and builds a
 * fresh WebClient with the user agent and any positive timeouts. It posts once, retries once with
 * keep-alive on if that fails, and then restores the property. A 200 or 302 reply yields a success
 * result with any Set-Cookie headers; anything else yields an error result. The client is kept in
 * a field so that cancel() on another thread can stop the request.
 */
package net.daum.mf.login.impl;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;

import javax.net.ssl.SSLException;

import net.daum.mf.common.net.HttpProtocolUtils;
import net.daum.mf.common.net.WebClient;
import net.daum.mf.login.LoginClientResult;

import org.apache.http.Header;

/**
 * 로그아웃 작업을 수행함. <br>
 * 응답 코드가 200 또는 302 이면 응답의 Set-Cookie 헤더를 결과에 담는다.
 */
class LoginActorLogout extends LoginActor {
	private static final String LOGOUT_URL = "https://logins.daum.net/accounts/logout.do";
	private static final String HTTP_HEADER_NAME_COOKIES = "Set-Cookie";
	private WebClient _webClient;
	
	public LoginClientResult doLogout(Context context, String serviceName, String cookie) {
		// Defaults used when the request completes but the status is neither 200 nor 302.
		int errorCode = 2;
		String errorMessage = "다시 시도해 주시기 바랍니다.";
		// Saved before it is overwritten, so restoreKeepAlive can put it back, or clear it if it
		// was null.
		final String keepAlive = System.getProperty("http.keepAlive");
        boolean connErr = false;
		System.setProperty("http.keepAlive", "false");
		// A new client is made on every call, so cancel() only reaches the most recent one.
		_webClient = new WebClient();
		LoginActorUtil.setKeepAliveIfNeeded(_webClient,  false);
		_webClient.setUserAgent(HttpProtocolUtils.getUserAgent(context, serviceName));
		// A zero or negative timeout leaves the WebClient's own default in place.
		if (getConnectionTimeout() > 0) {
			_webClient.setConnectionTimeout(getConnectionTimeout());
		}
		if (getSocketTimeout() > 0) {
			_webClient.setSocketTimeout(getSocketTimeout());
		}
		try {
			// The post carries no parameters, only the cookie; a false return means the request
			// did not go through.
			connErr = !_webClient.requestPost(LOGOUT_URL, null, cookie);
            if (connErr) {
            	// 실패하면 keep-alive 를 켜고 한 번 더 시도한다.
    			LoginActorUtil.setKeepAliveIfNeeded(_webClient,  true);
                connErr = !_webClient.requestPost(LOGOUT_URL, null, cookie);
                if (connErr) {
    				errorCode = 5;
    				errorMessage = "네트워크 연결이 불안정합니다. 잠시 후 다시 시도해 주세요.";
                }
            }
		} catch (SSLException e) {
			errorCode = 6;
			errorMessage = "잘못된 요청입니다. 시스템 시간을 확인하세요.";
			connErr = true;
		}
        
		LoginActorUtil.restoreKeepAlive(keepAlive);
        LoginClientResultImpl result = null;
        if (connErr) {
    		result = LoginClientResultImpl.getErrorResult(getLoginActionType(), errorCode, errorMessage);
        } else {
			// A 302 redirect counts as a successful logout, the same as 200.
			if (_webClient.getStatusCode() == HttpURLConnection.HTTP_OK || _webClient.getStatusCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
				result = new LoginClientResultImpl();
	    		ArrayList<Header> loginCookies = new ArrayList<Header>();
	            Header[] headers = _webClient.getHeaders(HTTP_HEADER_NAME_COOKIES);
	            // With no Set-Cookie headers the result's cookie list stays null rather than
	            // empty.
	            if (headers != null && headers.length > 0) {
	            	Collections.addAll(loginCookies, headers);
	            	result.setLoginCookies(loginCookies);
	            }
	            result.setLoginAction(getLoginActionType());
			} else {
				result = LoginClientResultImpl.getErrorResult(getLoginActionType(), errorCode, errorMessage);
			}
        }
		// Runs only after the status and headers have been read, because they come from this
		// client.
		_webClient.cancel();
		return result;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.impl.LoginActor#cancel()
	 */
	@Override
	public void cancel() {
		if (_webClient != null) {
			_webClient.cancel();
		}
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.impl.LoginActor#getLoginActionType()
	 */
	@Override
	public int getLoginActionType() {
		return 1;
	}

}
