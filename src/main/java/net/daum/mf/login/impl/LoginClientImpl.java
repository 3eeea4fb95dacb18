/*
 * Runs each login-related request synchronously on the calling thread, using a new LoginActor
 * subclass for every call. Each operation creates its actor and hands it the stored timeouts. It
 * then publishes the actor in _currentActor, runs the blocking request and clears the reference,
 * so cancel() from another thread can reach whatever actor is running. The context and service
 * name are fixed at construction and are sent with every request. Timeouts changed through
 * setNetworkTimeout apply only to operations started afterwards.
 */
package net.daum.mf.login.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientResult;
import net.daum.mf.login.LoginCookieUtils;

/**
 * 로그인, 토큰 요청, 토큰 삭제, 자동 로그인 로그아웃 클라이언트.
 *
 */
public class LoginClientImpl implements LoginClient {
    
	@SuppressWarnings("unused")
	private static final String TAG = "LoginClientImpl";
	
	Context _context;
	String _serviceName;
	/**
	 * Holds the actor whose request is in flight and null when idle; it is atomic because cancel()
	 * may run on another thread.
	 */
	AtomicReference<LoginActor> _currentActor = new AtomicReference<LoginActor>();
	/**
	 * Both default to 0, which LoginActorLogout treats as leaving the client's own timeouts
	 * unchanged.
	 */
	private int _connectionTimeout;
	private int _socketTimeout;
	/**
	 * Written only by startLogin, before its request runs, so it holds the id even when that login
	 * fails.
	 */
	String _currentDaumId;
	
	/**
	 * 로그인 클라이언트.
	 * 
	 * @param context {@link Context} 객체.
	 * @param serviceName 서비스 이름.
	 */
	public LoginClientImpl(Context context, String serviceName) {
		_context = context;
		_serviceName = serviceName;
	}
	
	/* 
	 * 진행 중인 작업을 중지한다.
	 * @see net.daum.mf.login.LoginClient#cancel()
	 */
	@Override
	public void cancel() {
		// getAndSet takes and clears the reference in one step, so of two racing cancel calls only
		// one gets the actor.
		LoginActor currentActor = _currentActor.getAndSet(null);
		if (currentActor != null) {
			currentActor.cancel();
		}
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClient#getCurrentDaumId()
	 */
	@Override
	public String getCurrentDaumId() {
		return _currentDaumId;
	}
	
	/**
	 * 로그인 작업을 수행한다.<br>
	 * 
	 * 해당 작업은 블러킹 동작에 의해서, 다른 스레드에서 작업을 수행해야 한다.
	 * 
	 * @param daumId 로그인 시도할 계정 정보.
	 * @param token 계정의 토큰 정보.
	 * @return 로그인 작업 결과.
	 */
	public LoginClientResult startLogin(String daumId, String token) throws IOException {
		// Rejects an empty or null id or token before any network work, with action 0 and code 3,
		// and leaves the stored id unchanged.
		if (TextUtils.isEmpty(daumId) || TextUtils.isEmpty(token)) {
			return LoginClientResultImpl.getErrorResult(0, 3, "아이디 혹은 패스워드가 정확하지 않습니다. 확인 후 다시 로그인 해주세요.");
		}
		
		_currentDaumId = daumId;
		
		Map<String, String> loginParameterMap = new HashMap<String, String>();
		loginParameterMap.put("id", daumId);
		loginParameterMap.put("authtoken", token);
		loginParameterMap.put("service", _serviceName);
		LoginActorLogin actor = new LoginActorLogin();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		LoginClientResult result = actor.doLogin(_context, loginParameterMap);
		_currentActor.set(null);
		return result;
	}
	
	/**
	 * 저장된 로그인 쿠키로 로그아웃 작업을 수행한다.
	 * 
	 * 해당 작업은 블러킹 동작에 의해서, 다른 스레드에서 작업을 수행해야 한다.
	 * @return 로그아웃 작업 결과.
	 */
	public LoginClientResult startLogout() throws IOException {
		LoginActorLogout actor = new LoginActorLogout();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		// Unlike logout(cookie), the cookie here comes from LoginCookieUtils rather than from the
		// caller.
		String cookie = LoginCookieUtils.getLoginCookies();
		LoginClientResult result = actor.doLogout(_context, _serviceName, cookie);
		_currentActor.set(null);
		return result;
	}
	
	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClient#requestToken(java.lang.String, java.lang.String, boolean)
	 */
	@Override
	public LoginClientResult requestToken(String daumId, String password, boolean simpleLogin) throws IOException {
		LoginActorGetToken actor = new LoginActorGetToken();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		Map<String, String> loginParameterMap = new HashMap<String, String>();
		loginParameterMap.put("id", daumId);
		loginParameterMap.put("pw", password);
		loginParameterMap.put("service", _serviceName);
		// The flag is sent as the literal strings "true" or "false".
		loginParameterMap.put("simplelogin", simpleLogin ? "true" : "false");
		LoginClientResult result = actor.doGetToken(_context, loginParameterMap);
		_currentActor.set(null);
		return result;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClient#deleteToken(java.lang.String, java.lang.String)
	 */
	@Override
	public LoginClientResult deleteToken(String daumId, String miniapp_authtoken) throws IOException {
		LoginActorDeleteToken actor = new LoginActorDeleteToken();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		Map<String, String> loginParameterMap = new HashMap<String, String>();
		loginParameterMap.put("service", _serviceName);
		loginParameterMap.put("id", daumId);
		loginParameterMap.put("authtoken", miniapp_authtoken);
		LoginClientResult result = actor.doDeleteToken(_context, loginParameterMap);
		_currentActor.set(null);
		return result;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClient#login(java.lang.String, java.lang.String)
	 */
	@Override
	public LoginClientResult login(String daumId, String token) throws IOException {
		// Same request as startLogin, but without the empty-input check and without recording the
		// id.
		LoginActorLogin actor = new LoginActorLogin();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		Map<String, String> loginParameterMap = new HashMap<String, String>();
		loginParameterMap.put("service", _serviceName);
		loginParameterMap.put("id", daumId);
		loginParameterMap.put("authtoken", token);
		LoginClientResult result = actor.doLogin(_context, loginParameterMap);
		_currentActor.set(null);
		return result;
	}

	/* (non-Javadoc)
	 * @see net.daum.mf.login.LoginClient#logout(java.lang.String)
	 */
	@Override
	public LoginClientResult logout(String cookie) throws IOException {
		LoginActorLogout actor = new LoginActorLogout();
		actor.setNetworkTimeout(_connectionTimeout, _socketTimeout);
		_currentActor.set(actor);
		LoginClientResult result = actor.doLogout(_context, _serviceName, cookie);
		_currentActor.set(null);
		return result;
	}

	/**
	 * Only stored here; each operation reads these values when it creates its actor, so a request
	 * already running keeps its old timeouts.
	 */
	public void setNetworkTimeout(int connectionTimeout, int socketTimeout) {
		_connectionTimeout = connectionTimeout;
		_socketTimeout = socketTimeout;
	}
}
