/*
 * Base for the HTTP client implementations. It holds per-instance settings that subclasses read
 * when sending requests: connection and socket timeouts, keep-alive and user agent. It also
 * declares the request and response-reading operations they supply. newInstance picks the subclass
 * by Android SDK level, and a thread pool shared by all instances runs tasks passed to execute.
 */
package net.daum.mf.common.net.impl;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.NameValuePair;

public abstract class AbstractWebClient {
	static Log log = LogFactory.getLog(AbstractWebClient.class);

	private static final int GINGERBREAD = 9;

	/**
	 * Nothing is queued and the maximum is Integer.MAX_VALUE, so bursts of tasks are never
	 * rejected; the two core threads stay alive while idle.
	 */
	protected static final ExecutorService executor = new ThreadPoolExecutor(
			2, 
			Integer.MAX_VALUE, 
			60, // 60초간 쉬고 있으면 스레드 중단
			TimeUnit.SECONDS,
			new SynchronousQueue<Runnable>()
			); // 쉬고 있는 애가 없으면 새 스레드 추가

	public void execute(Runnable command) {
		executor.execute(command);
	}

	static final String HEADER_NAME_USER_AGENT = "User-Agent";
	static final String HEADER_NAME_COOKIE = "Cookie";
	static final String REQUEST_ENCODING = "utf-8";

	protected String userAgent;

	/**
	 * The defaults are 30 000 ms to connect and 60 000 ms between socket reads, unless the setters
	 * change them.
	 */
	static final int DEFAULT_CONNECTION_TIMEOUT = 1000 * 30;
	static final int DEFAULT_SOCKET_TIMEOUT = 1000 * 60;

	private int _connectionTimeout;
	private int _socketTimeout;
	/**
	 * ApacheWebClient sends Connection: Keep-Alive when this is true and Connection: Close when it
	 * is false.
	 */
	boolean _keepAlive = true;

	protected AbstractWebClient() {
		_connectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
		_socketTimeout = DEFAULT_SOCKET_TIMEOUT;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public static boolean isSuccessStatusCode(int statusCode) {
		// Any 2xx counts; for example, 204 is true while 304 and 199 are false.
		return statusCode >= 200 && statusCode < 300;
	}

	public static AbstractWebClient newInstance() {

		// SDK level 9 and above gets NetWebClient, and older levels get ApacheWebClient.
		if (Build.VERSION.SDK_INT >= GINGERBREAD) {
			return new NetWebClient();
		} else {
			return new ApacheWebClient();
		}
	}

	public int getConnectionTimeout() {
		return _connectionTimeout;
	}

	public void setConnectionTimeout(int timeInMillis) {
		_connectionTimeout = timeInMillis;
	}

	public int getSocketTimeout() {
		return _socketTimeout;
	}

	public void setSocketTimeout(int timeInMillis) {
		_socketTimeout = timeInMillis;
	}

	public void setKeepAlive(boolean enable) {
		this._keepAlive = enable;
	}

	abstract public boolean requestGetWithCookie(String urlString, String cookieString) throws SSLException;

	abstract public boolean requestHead(String urlString) throws SSLException;

	abstract public boolean requestPost(String urlString, ArrayList<NameValuePair> params, String cookieString)
			throws SSLException;

	public abstract void cancel();

	public abstract InputStream openContentStream() throws IllegalStateException, IOException;

	public abstract String getContentString(String encoding);

	public abstract Header[] getHeaders(String str);

	public abstract int getStatusCode();

	public abstract long getContentLength();

}
