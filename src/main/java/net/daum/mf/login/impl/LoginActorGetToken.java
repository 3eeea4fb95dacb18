/*
 * Posts an id with a password or an existing token and the simple-login flag to the token-creation
 * endpoint, with the service name placed in the URL. doGetToken checks its input, sets
 * http.keepAlive to false, posts with one retry, hands the saved value to restoreKeepAlive, parses
 * the JSON reply and maps its result code to an error type; on success it returns the id, the
 * reply's authToken value and any Set-Cookie headers. cancel stops the request held in _webClient.
 */
package net.daum.mf.login.impl;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLException;

import net.daum.mf.common.net.HttpProtocolUtils;
import net.daum.mf.common.net.WebClient;
import net.daum.mf.login.LoginClientResult;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActorGetToken extends LoginActor {
	private static final String BASE_URL = "https://login.portal.example";
	/**
	 * %s is filled with the service name by String.format at both request calls, so a service
	 * "cafe" ends the URL with "(*)cafe".
	 */
	private static final String AUTH_URI = BASE_URL + "/accounts/createauthtoken.do?url=http://(*)%s";
	private WebClient _webClient = null;

	private static final String TAG = "LoginActorGetToken";
	private static final String HTTP_HEADER_NAME_COOKIES = "Set-Cookie";

	public LoginClientResult doGetToken(Context appContext, Map<String, String> loginParameterMap) {
		LoginClientResultImpl result;
		int errorType = 2;
		String errorMessage = "\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";

		String daumId = loginParameterMap.get(LOGIN_PARAM_DAUM_ID);
		String password = loginParameterMap.get(LOGIN_PARAM_PASSWORD);
		String authToken = loginParameterMap.get(LOGIN_PARAM_AUTH_TOKEN);
		String serviceName = loginParameterMap.get(LOGIN_PARAM_SERVICE_NAME);
		String isSimpleLogin = loginParameterMap.get(LOGIN_PARAM_SIMPLE_LOGIN);

		// id가 없거나 password와 authToken이 모두 있으면 에러 처리
		if ((TextUtils.isEmpty(daumId)) || (!((TextUtils.isEmpty(password)) || (TextUtils.isEmpty(authToken))))) {
			// Rejects an empty id, or a password and a token given together; with only one of
			// them, or neither, the check passes, so id "a" with password "p" and no token goes
			// on.
			result = LoginClientResultImpl.getErrorResult(getLoginActionType(),
					3,
					"\uc544\uc774\ub514 \ud639\uc740 \ud328\uc2a4\uc6cc\ub4dc\uac00 \uc815\ud655\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ud655\uc778 \ud6c4 \ub2e4\uc2dc \ub85c\uadf8\uc778 \ud574\uc8fc\uc138\uc694.");
			return result;
		}

		// All four values are added to the request as given, even when one is null or empty.
		ArrayList<NameValuePair> requestParameters = new ArrayList<NameValuePair>();
		requestParameters.add(new BasicNameValuePair(LOGIN_PARAM_DAUM_ID, daumId));
		requestParameters.add(new BasicNameValuePair(LOGIN_PARAM_PASSWORD, password));
		requestParameters.add(new BasicNameValuePair(LOGIN_PARAM_AUTH_TOKEN, authToken));
		requestParameters.add(new BasicNameValuePair(LOGIN_PARAM_SIMPLE_LOGIN, isSimpleLogin));

		// The global keep-alive property is restored once the request completes, before any
		// return.
		String httpKeepAliveOldValue = System.getProperty("http.keepAlive");
		System.setProperty("http.keepAlive", "false");

		// Timeouts stored through setNetworkTimeout are not applied to this client.
		_webClient = new WebClient();
		LoginActorUtil.setKeepAliveIfNeeded(_webClient, false);
		_webClient.setUserAgent(HttpProtocolUtils.getUserAgent(appContext, serviceName));

		boolean isNetworkError = false;
		try {
			boolean requestResult = _webClient.requestPost(String.format(AUTH_URI, serviceName), requestParameters, null);
			if (requestResult == false) { // network error인 경우 한번만 더 request
				// Before the single retry setKeepAliveIfNeeded is called with true on the same
				// client; a second false result gives type 5.
				LoginActorUtil.setKeepAliveIfNeeded(_webClient, true);
				requestResult = _webClient.requestPost(String.format(AUTH_URI, serviceName), requestParameters, null);
				if (requestResult == false) {
					errorType = 5;
					errorMessage = "\ub124\ud2b8\uc6cc\ud06c \uc5f0\uacb0\uc774 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc138\uc694.";
					isNetworkError = true;
				}
			}
		} catch (SSLException e) {
			// An SSLException from either attempt gives type 6 and joins the network-error return
			// below.
			errorType = 6;
			errorMessage = "\uc798\ubabb\ub41c \uc694\uccad\uc785\ub2c8\ub2e4. \uc2dc\uc2a4\ud15c \uc2dc\uac04\uc744 \ud655\uc778\ud558\uc138\uc694.";
			isNetworkError = true;
		}

		// restoreKeepAlive runs here, before the body is read, and this one call serves both the
		// error return and the normal path.
		LoginActorUtil.restoreKeepAlive(httpKeepAliveOldValue);

		if (isNetworkError) {
			_webClient.cancel();
			result = LoginClientResultImpl.getErrorResult(getLoginActionType(), errorType, errorMessage);
			return result;
		}

		// A null body becomes an empty string and bad JSON an empty object, so the code read below
		// is empty and ends in type 2.
		String res = _webClient.getContentString(DEFAULT_ENCODING);
		JSONObject jsonResult;
		try {
			if (res == null) { res = ""; }
			jsonResult = new JSONObject(res);
		} catch (JSONException jsonException) {
			jsonResult = new JSONObject();
		}

		String responseResultCode = jsonResult.optString(KEY_RESULT_CODE);

		// First substring match wins: "406", "407" or "408" give type 4, "410" type 7, "400" or
		// "405" type 3, anything else type 2.
		if (responseResultCode.contains(LoginActor.LOGIN_STATUS_SUCCESS)) { // 성공
			errorType = 0;
			errorMessage = null;
		} else if (responseResultCode.contains(LoginActor.LOGIN_STATUS_CAPTCHA) ||
				responseResultCode.contains(LoginActor.LOGIN_STATUS_NEWLY_BLOCKED) ||
				responseResultCode.contains(LoginActor.LOGIN_STATUS_TEMPORARILY_BLOCKED)) { // 로그인 여러번 실패로 차단
			errorType = 4;
			errorMessage = "\ub85c\uadf8\uc778\uc774 \uc5ec\ub7ec\ubc88 \uc2e4\ud328\ud558\uc5ec, \ub85c\uadf8\uc778\uc744 \uc784\uc2dc \ucc28\ub2e8\ud569\ub2c8\ub2e4.";
		} else if (responseResultCode.contains(LoginActor.LOGIN_STATUS_LOGIN_RESTRICT)) { // 보안조치 된 아이디
			errorType = 7;
			errorMessage = "\uc544\uc774\ub514\uac00 \ubcf4\uc548\uc870\uce58 \ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc6f9\uc5d0\uc11c \ub85c\uadf8\uc778 \ud574\uc8fc\uc138\uc694.";
		} else if (responseResultCode.contains(LoginActor.LOGIN_STATUS_BAD_REQUEST) ||
				responseResultCode.contains(LoginActor.LOGIN_STATUS_PWD_MISMATCH)) { // ID/Password mismatch
			errorType = 3;
			errorMessage = "\uc544\uc774\ub514 \ud639\uc740 \ud328\uc2a4\uc6cc\ub4dc\uac00 \uc815\ud655\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4. \ud655\uc778 \ud6c4 \ub2e4\uc2dc \ub85c\uadf8\uc778 \ud574\uc8fc\uc138\uc694.";
		} else { // 기타 reason
			errorType = 2;
			errorMessage = "\ub2e4\uc2dc \uc2dc\ub3c4\ud574 \uc8fc\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.";
		}

		if (errorType != 0) {
			_webClient.cancel();
			result = LoginClientResultImpl.getErrorResult(getLoginActionType(), errorType, errorMessage);
			return result;
		}

		// The success result is built directly so it can carry the id, token and cookies.
		result = new LoginClientResultImpl();
		result.setLoginAction(getLoginActionType());

		ArrayList<Header> loginCookies = new ArrayList<Header>();

		// Every Set-Cookie header is copied; setLoginCookies runs only when at least one is
		// present.
		Header[] cookies = _webClient.getHeaders(HTTP_HEADER_NAME_COOKIES);
		if (cookies != null && cookies.length > 0) {
			Collections.addAll(loginCookies, cookies);
			result.setLoginCookies(loginCookies);
		}

		result.setDaumId(daumId);
		// optString yields an empty string if the reply has no authToken key, so a success can
		// carry an empty token.
		result.setToken(jsonResult.optString(KEY_AUTH_TOKEN));

		_webClient.cancel();
		return result;
	}

	@Override
	public void cancel() {
		// Stops the request of the most recent doGetToken; it does nothing before the first call.
		if (_webClient != null) { _webClient.cancel(); }
	}

	@Override
	public int getLoginActionType() {
		// Action code 2 goes into every result this actor returns.
		return 2;
	}
}
