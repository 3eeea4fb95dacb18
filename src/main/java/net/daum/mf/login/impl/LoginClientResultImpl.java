/*
 * A mutable result of one login operation: an error code and message, an action code, and
 * optionally cookies, a token and an id. getErrorResult fills in only the action, code and message
 * and leaves the rest null. A success result built with the constructor keeps error code 0 and a
 * null message until its setters are called.
 */
package net.daum.mf.login.impl;

import java.util.ArrayList;
import java.util.List;

import net.daum.mf.login.LoginClientResult;

import org.apache.http.Header;

/**
 * 로그인 클라이언트 결과 구현.
 */
class LoginClientResultImpl implements LoginClientResult {
	private int _errorCode;
	private String _errorMessage;
	private int _loginAction;
	private ArrayList<Header> _loginCookies;
	private String _token;
	private String _daumId;
	
	/**
	 * Example: getErrorResult(1, 5, msg) gives action 1, code 5, that message, and null cookies,
	 * token and id.
	 */
	public static LoginClientResultImpl getErrorResult(int loginAction, int errorCode, String errorMessage) {
		LoginClientResultImpl ret = new LoginClientResultImpl();
		ret._loginAction = loginAction;
		ret._errorCode = errorCode;
		ret._errorMessage = errorMessage;
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getErrorCode()
	 */
	@Override
	public int getErrorCode() {
		return _errorCode;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getErrorMessage()
	 */
	@Override
	public String getErrorMessage() {
		return _errorMessage;
	}
	
	void setLoginAction(int loginAction) {
		this._loginAction = loginAction;
	}
 
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getLoginAction()
	 */
	@Override
	public int getLoginAction() {
		return _loginAction;
	}

	/**
	 * The list itself is stored, not a copy, so getLoginCookies returns this same list, or null if
	 * it was never set.
	 */
	void setLoginCookies(ArrayList<Header> loginCookies) {
		_loginCookies = loginCookies;
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getLoginCookies()
	 */
	@Override
	public List<Header> getLoginCookies() {
		return _loginCookies;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getToken()
	 */
	@Override
	public String getToken() {
		return _token;
	}
	
	/**
	 * 토큰을 설정한다.
	 * @param token 토큰 문자열.
	 */
	public void setToken(String token) {
		this._token = token;
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClientResult#getDaumId()
	 */
	@Override
	public String getDaumId() {
		return _daumId;
	}
	
	/**
	 * 다음 아이디를 설정한다.
	 * @param daumId 다음 아이디.
	 */
	public void setDaumId(String daumId) {
		this._daumId = daumId;
	}
}
