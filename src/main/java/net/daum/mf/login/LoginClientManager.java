/*
 * Process-wide holder of the context, service name and network timeouts used to build login
 * clients. initialize must run first: it checks the INTERNET permission, rejects a null context or
 * an empty service name, keeps the application context and makes sure a CookieSyncManager exists.
 * setNetworkTimeout may be called before newLoginClient, which hands the stored values to each new
 * LoginClientImpl. uninitialize clears the context and name but keeps the timeouts.
 */
package net.daum.mf.login;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import net.daum.mf.common.PermissionUtils;
import net.daum.mf.login.impl.LoginClientImpl;

/**
 * Simple login을 관리한다.
 * 싱글톤 객체이다.
 */
public final class LoginClientManager {
    /**
     * 한 번 로그인 후 만료시간은 6시간. (초단위)
     */
    public static final int LOGIN_TIMEOUT_IN_SEC = 6 * 60 * 60;    // 6시간. seconds.

    private static final LoginClientManager _instance = new LoginClientManager();
    private Context _context;
    private String _serviceName;

    /**
     * Both stay zero until setNetworkTimeout is called, and newLoginClient passes on whatever is
     * stored.
     */
    private int _connectionTimeout;
    private int _socketTimeout;

    private LoginClientManager() {
    }

    public static LoginClientManager getInstance() {
        return _instance;
    }

    public void initialize(Context context, String serviceName) throws IllegalArgumentException {
        PermissionUtils.checkMandatoryPermission(context, "android.permission.INTERNET");
        if (context == null || TextUtils.isEmpty(serviceName)) {
            throw new IllegalArgumentException("Null or empty parameter is not allowed.");
        }
        // Keeping the application context avoids holding a short-lived caller context, such as an
        // Activity, for the singleton's lifetime.
        _context = context.getApplicationContext();
        _serviceName = serviceName;

        //CookieManager는 CookieSyncManager 의 sync 이용.
        createCookieSyncManagerIfNeeded(_context);
    }

    /**
     * CookieManager는 CookieSyncManager 의 sync 이용.
     *
     * @param context application context.
     */
    private void createCookieSyncManagerIfNeeded(Context context) {
        try {
            // getInstance throws IllegalStateException while no instance exists, which is the
            // signal to create one; an existing instance is reused.
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            CookieSyncManager.createInstance(context);
        }
    }

    /**
     * 통신을 위한 시간 설정.
     *
     * @param connectionTimeout
     * @param socketTimeout
     */
    public void setNetworkTimeout(int connectionTimeout, int socketTimeout) {
        _connectionTimeout = connectionTimeout;
        _socketTimeout = socketTimeout;
    }

    public void uninitialize() {
        _context = null;
        _serviceName = null;
    }

    public LoginClient newLoginClient() throws IllegalArgumentException {
        // Before initialize or after uninitialize, the client gets a null context and a null
        // service name.
        LoginClientImpl client = new LoginClientImpl(_context, _serviceName);
        client.setNetworkTimeout(_connectionTimeout, _socketTimeout);
        return client;
    }
}
