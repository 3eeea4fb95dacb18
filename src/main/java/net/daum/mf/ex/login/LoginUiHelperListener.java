package net.daum.mf.ex.login;

import android.app.Activity;

/**
 * Callbacks for {@link LoginUiHelper}.
 */

public interface LoginUiHelperListener {

	/**
	 * Called on success.
	 * @param resultCode result code
	 */
	void onSuccess(int resultCode);
	
	/**
	 * Called on failure.
	 * @param callerId caller id
	 * @param resultCode result code
	 * @param EXCEPTION error message
	 */
	void onFailure(int callerId, int resultCode, String EXCEPTION);
	
	/**
	 * @return the activity showing the login screen
	 */
	public Activity getLoginActivity();
}
