/*
 * Translates numeric ids into LoginExListener calls: getCallbackId maps a result action id to a
 * listener id, and deliverCallback invokes the matching listener method.
 */
package net.daum.mf.ex.login.impl;

import net.daum.mf.ex.login.LoginExListener;
import net.daum.mf.ex.login.LoginStatus;

public final class LoginExListenerHelper {
	
	private LoginExListenerHelper() {
	}
	
	public static final int LISTENER_ID_ONLOGINSUCCESS = 0;
	public static final int LISTENER_ID_ONLOGOUTSTART = 1;
	public static final int LISTENER_ID_ONLOGOUTSUCCESS = 2;
		
	public static final int LISTENER_ID_NOID = -1;
	
	// LoginClientResult의 액션 ID를 콜백 ID로 변환한다.
	public static int getCallbackId(int resultActionId) {  
		// Defaults to LISTENER_ID_NOID, so an unknown action id maps to -1.
		int listenerId = LISTENER_ID_NOID; 
		// Example: action 0 gives 0 (login success), action 1 gives 2 (logout success); no action
		// maps to 1, the logout-start id.
		switch (resultActionId) {
		case 0:
			listenerId = LISTENER_ID_ONLOGINSUCCESS;
			break;
		case 1:
			listenerId = LISTENER_ID_ONLOGOUTSUCCESS;
			break;
		}
		return listenerId;
	}
	
	public static void deliverCallback(int listenerId, LoginExListener listener,
	        LoginStatus status) {
	    // An id outside 0..2, including LISTENER_ID_NOID, calls nothing.
	    if (listenerId == LISTENER_ID_ONLOGINSUCCESS) {
	    	listener.onLoginSuccess(status);
	    }
	    else if (listenerId == LISTENER_ID_ONLOGOUTSTART) {
	    	listener.onLogoutStart(status);
	    }
	    else if (listenerId == LISTENER_ID_ONLOGOUTSUCCESS) {
	    	listener.onLogoutSuccess(status);
	    }
	}

}
