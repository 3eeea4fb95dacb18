/*
 * Abstract base for the login actors: it holds the request parameter names, the JSON response
 * keys, the response encoding and the result-code substrings that each subclass posts with and
 * matches against, plus connection and read timeouts stored by setNetworkTimeout.
 */
package net.daum.mf.login.impl;

abstract class LoginActor {
	// 요청 관련 공통 항목
	public static final String LOGIN_PARAM_SERVICE_NAME = "service"; // 서비스명

	// 로그인 요청
	public static final String LOGIN_PARAM_DAUM_ID = "id"; // 아이디
	public static final String LOGIN_PARAM_PASSWORD = "pw"; // 패스워드
	public static final String LOGIN_PARAM_AUTH_TOKEN = "authtoken"; // 인증 토큰

	// 로그인 Optional 요청
	public static final String LOGIN_PARAM_URL = "url";
	public static final String LOGIN_PARAM_SIMPLE_LOGIN = "simplelogin";

	public String KEY_AUTH_TOKEN = "authToken"; // authToken 관련 key
	public String KEY_RESULT_CODE = "result"; // result 관련 key

	public String DEFAULT_ENCODING = "utf-8";

	/**
	 * Subclasses test the server's result string with contains, so these values match as
	 * substrings anywhere in it.
	 */
	public static final String LOGIN_STATUS_SUCCESS = "200 OK";
	public static final String LOGIN_STATUS_PWD_MISMATCH = "405";
	public static final String LOGIN_STATUS_LOGIN_RESTRICT = "410";
	public static final String LOGIN_STATUS_CAPTCHA = "406";
	public static final String LOGIN_STATUS_NEWLY_BLOCKED = "407";
	public static final String LOGIN_STATUS_TEMPORARILY_BLOCKED = "408";
	public static final String LOGIN_STATUS_BAD_REQUEST = "400";

	/**
	 * Subclasses stop their current WebClient here; getLoginActionType gives the code put into
	 * each result they return.
	 */
	abstract public void cancel();
	abstract public int getLoginActionType();

	private int _connectionTimeout; //Connection timeout
	/**
	 * Both timeouts stay 0 until setNetworkTimeout is called.
	 */
	private int _socketTimeout;     //Read timeout

	public void setNetworkTimeout(int connectionTimeout, int socketTimeout) {
		_connectionTimeout = connectionTimeout;
		_socketTimeout = socketTimeout;
	}
	public int getConnectionTimeout() {
		return _connectionTimeout;
	}
	public int getSocketTimeout() {
		return _socketTimeout;
	}
}
