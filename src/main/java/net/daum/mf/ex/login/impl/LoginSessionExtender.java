package net.daum.mf.ex.login.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import net.daum.mf.ex.login.impl.tasks.LoginAsyncTask;
import net.daum.mf.login.LoginClient;
import net.daum.mf.login.LoginClientListener;
import net.daum.mf.login.LoginClientManager;
import net.daum.mf.login.LoginClientResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Process-wide singleton that keeps the login session alive by firing an alarm broadcast. Each
 * broadcast starts a token login, and the result reschedules the next alarm.
 */
public final class LoginSessionExtender implements LoginClientListener {
	/** Commons logger */
	private static final Log _log = LogFactory.getLog(LoginSessionExtender.class);
	
	private static final LoginSessionExtender _instance = new LoginSessionExtender();
	
	private LoginAlarmReceiver _receiver;
	private long _interval;
	private Context _context;
	private static final String ACTION_LOGIN_ALARM = "net.daum.mf.ex.intent.action.LOGIN_ALARM";
	/**
	 * Retry delay after a failed renewal, starting at 5 minutes and doubling on each failure. It
	 * is reset after a successful renewal, so after three failures in a row the wait is 40 minutes.
	 */
	private long backoffTimeMs = 300000L;
	
	private LoginSessionExtender() {
		
	}
	
	public static LoginSessionExtender getInstance() {
		return _instance;
	}
	
	/**
	 * 인증정보 갱신을 위한 백그라운드 작업을 시작한다.
	 * @param context
	 * @param daumId 갱신을 위한 계정 id
	 * @param nextRemainInMS 다음 인증정보 갱신을 위해 남은 시간
	 * @param interval 주기적인 인증정보 갱신을 위한 시간
	 * @param initialToken 최초의 인증정보 갱신에 사용할 token
	 */
	public void startLoginSessionExtender(Context context, String daumId, long nextRemainInMS, long interval, String initialToken) {
		_log.debug("startLoginSessionExtender");
		_context = context;
		_interval = interval;
		// A new receiver is registered on every start. Callers must stop the previous one first,
		// or earlier receivers stay registered and also respond to the alarm.
		_receiver = new LoginAlarmReceiver(this, initialToken);
		IntentFilter intentFilter = new IntentFilter(ACTION_LOGIN_ALARM);
		context.registerReceiver(_receiver, intentFilter);
		
		setLoginAlaramAfter(context, nextRemainInMS);
	}

	private void setLoginAlaramAfter(Context context, long nextRemainInMS) {
		AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		// The alarm uses elapsed realtime, so wall-clock changes do not shift it. ELAPSED_REALTIME
		// does not wake the device, so a sleeping device fires the alarm late. A negative delay
		// makes the alarm due at once.
		long nextAttempt = SystemClock.elapsedRealtime() + nextRemainInMS; 
		PendingIntent pi = getAlarmIntent(_context);
		// Only one pending alarm exists at a time, because each schedule cancels the previous one
		// first.
		alarmMgr.cancel(pi);
		_log.debug("next login session start at " + nextAttempt +" "+ nextRemainInMS + " left.");
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME, nextAttempt, pi);
	}
	
	/**
	 * 인증정보 갱신을 위한 백그라운드 작업을 중단한다.
	 */
	public void stopLoginSessionExtender() {
		_log.debug("stopLoginSessionExtender");
		if (_context != null) {
			AlarmManager alarmMgr = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
		    alarmMgr.cancel(getAlarmIntent(_context));
		    
		    if (_receiver != null) {
		    	_context.unregisterReceiver(_receiver);
		    	_receiver = null;
		    }
		}
	}
	
	private static PendingIntent getAlarmIntent(Context context) {
		Intent intent = new Intent(ACTION_LOGIN_ALARM);
		// Request code 0 with the same action gives an equal PendingIntent, so this call and
		// cancel() always refer to the same alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		return pendingIntent;
	}
	
	// below is LoginClientListener methods
	@Override
	public void authenticationSucceeded(LoginClientResult result) {
		// the extender may have been stopped while the renewal was running
		if (_receiver != null && _context != null) {
			_receiver.setToken(result.getToken());
			backoffTimeMs = 300000L;
			// After a success the new token is kept for the next renewal, and the normal interval
			// applies again.
			setLoginAlaramAfter(_context, _interval);
		}
	}
	
	@Override
	public void authenticationFailed(LoginClientResult result) {
		if (_receiver != null && _context != null) {
			setLoginAlaramAfter(_context, backoffTimeMs);
			backoffTimeMs *= 2;
		}
	}
	
	/**
	 * 가장 최근에 발급받은 인증정보 토큰을 반환한다.
	 * @return 인증정보 토큰
	 */
	public String getToken() {
		// Returns the token held by the receiver, or null once the extender has been stopped.
		return _receiver != null ? _receiver._token : null;
	}
	
	static final class LoginAlarmReceiver extends BroadcastReceiver {
		private static final int THIRTY_SECONDS = 30000;
		
	    private final LoginClientListener _listener;
	    private String _token;
	    private long   _interval;

	    public LoginAlarmReceiver(LoginClientListener listener, String initialToken) {
	    	_listener = listener;
	    	_token = initialToken;
	    }
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	_log.debug("try to extend login state");
	        if (ACTION_LOGIN_ALARM.equals(intent.getAction())) {
	        	LoginAccountManager lam = LoginAccountManager.getInstance();
	            LoginAccount lastLoginAccount = lam.getLastLoginAccount();
	            
	            // Sets the network timeouts on the shared client manager before creating the
	            // client, which also affects other users of that manager.
	            LoginClientManager.getInstance().setNetworkTimeout(THIRTY_SECONDS, THIRTY_SECONDS);
	            LoginClient loginClient = LoginClientManager.getInstance().newLoginClient();
	            // Renews with the last login account and the most recent token. The result goes
	            // back to the extender through the listener.
	            LoginAsyncTask loginTask = LoginAsyncTask.newLoginAsyncTaskWithLoginAccount(loginClient, _listener, lastLoginAccount, true, _token);
	            loginTask.execute();
	        }
	    }
	    
	    public void setToken(String token) {
	    	_token = token;
	    }
	    
	    public void setInterval(long interval) {
	    	_interval = interval;
	    }
	}
}
