/*
 * Holds an id, token, numeric result code and message, and exposes them through LoginClientResult.
 * The tasks in this package build it to pass their own outcomes to listeners.
 */
package net.daum.mf.ex.login.impl.tasks;

import java.util.List;

import net.daum.mf.login.LoginClientResult;

import org.apache.http.Header;

class CustomLoginResult implements LoginClientResult {
	String _id, _token;
	int _result;
	private String _resultMsg;
	public CustomLoginResult(String id, String token, int result, String resultMsg){
		_id = id; _token = token; _result = result;
		_resultMsg = resultMsg;
	}
	public String getToken() {
		return _token;
	}

	/**
	 * Cookies are always null and the login action is always 0, so a listener that receives this
	 * result gets no cookies to install.
	 */
	public List<Header> getLoginCookies() {
		return null;
	}

	public int getLoginAction() {
		return 0;
	}

	public String getErrorMessage() {
		return _resultMsg;
	}

	public int getErrorCode() {
		return _result;
	}

	public String getDaumId() {
		return _id;
	}

}
