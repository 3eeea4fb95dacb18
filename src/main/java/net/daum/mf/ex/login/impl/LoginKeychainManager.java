/*
 * Keeps one account's encrypted token and password in a private preference group and holds
 * decrypted copies in memory. The constructor reads both once: the token under KEY_TOKEN and the
 * password under a key equal to the login id. The getters return only those cached fields.
 * setToken and removeToken change the cached token at once and queue the preference write on one
 * shared background thread.
 */
package net.daum.mf.ex.login.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.daum.mf.account.AccountEncryptionUtils;
import net.daum.mf.ex.login.util.SharedPreferenceUtil;

public class LoginKeychainManager {
	
	private Context _context; 
	private String _loginId; 
	private String _password; 
	private String _token; 
	
	public final static String KEY_CLIENT_ID = "client_id";
	private final static String PREF_LOGIN_ACCOUNTS = "net.daum.mf.ex.login";
	public final static String KEY_TOKEN = "key_token";
	/**
	 * Static, so every instance shares this single thread; writes run one at a time in the order
	 * they were queued, so setToken followed by removeToken always leaves the token removed.
	 */
	private final static ExecutorService PREF_WRITER = Executors.newSingleThreadExecutor();

	public LoginKeychainManager(Context context, String daumId) { 
		_context = context.getApplicationContext();
		_loginId = daumId; 
		_token = getDecryptedStringFromPref(KEY_TOKEN);
		_password = getDecryptedStringFromPref(_loginId);
	}
	
	/**
	 * Returns null both when the key is absent and when the stored string is empty, and decryption
	 * is skipped in those cases.
	 */
	private String getDecryptedStringFromPref(String key) {
		SharedPreferences prefs = SharedPreferenceUtil.getSharedPref(_context, PREF_LOGIN_ACCOUNTS);
		String encrypted = prefs.getString(key, null);
		if (!TextUtils.isEmpty(encrypted)) {
			return AccountEncryptionUtils.getDecryptedData(_context, encrypted);
		}
		return null;
	}
	
	public String getLoginId() { 
		return _loginId; 
	} 
	
	public String getToken() { 
		return _token; 
	}
	
	public String getPassword() { 
		return _password; 
	} 
	
    public void setToken(final String token) { 
    	// The field is set before the write is queued, so getToken returns the new value at once
    	// while the stored copy catches up later.
    	_token = token; 
    	PREF_WRITER.execute(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = SharedPreferenceUtil.getSharedPref(_context, PREF_LOGIN_ACCOUNTS);
		    	SharedPreferences.Editor editor = preferences.edit(); 
		    	String encryptedToken = AccountEncryptionUtils.getEncryptedData(_context, token);
		    	editor.putString(KEY_TOKEN, encryptedToken); 
		    	// Saving a token also deletes the password stored under the login id, but
		    	// _password keeps its cached value.
		    	editor.remove(_loginId);
				editor.commit();
			}
		});
    } 
    
    public void removeToken() { 
    	// Both the token and the password entry are removed from storage, yet getPassword still
    	// returns the value read by the constructor.
    	_token = null; 
    	PREF_WRITER.execute(new Runnable() {
			@Override
			public void run() {
				SharedPreferences preferences = SharedPreferenceUtil.getSharedPref(_context, PREF_LOGIN_ACCOUNTS);
		    	SharedPreferences.Editor editor = preferences.edit(); 
		    	editor.remove(KEY_TOKEN); 
		    	editor.remove(_loginId);
				editor.commit();
			}
		});
    } 
}
