package net.daum.mf.ex.login;

/**
 * Helper for custom login screens.
 *
 */
public interface LoginUiHelper {
	/**
	 * Starts login with the given credentials.
	 * @param daumId login id
	 * @param password password
	 * @param isSaveFlag whether to save the id
	 * @param isAutoFlag whether to use automatic login
	 */
	void startLogin(final String daumId, final String password, final boolean isSaveFlag, final boolean isAutoFlag);
	
	/**
	 * Adds a simple login account.
	 * @param daumId login id
	 * @param paddword password
	 */
	void startAddSimpleLoginAccount(String daumId, String password);

    /**
     * Cancels the running task.
     */
    boolean cancelTask();

    /**
     * @return the last login id
     */
    String getLastLoginId();
}
