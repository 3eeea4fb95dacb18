/*
 * Exposes a fixed HTTP client API by forwarding every call to an implementation chosen at
 * construction by AbstractWebClient.newInstance. A caller first configures timeouts, keep-alive
 * and user agent, then sends a request. Status, headers, length and body are then read from the
 * delegate and describe the response to the most recent request it sent. SSLException from a
 * request passes straight through to the caller.
 */
package net.daum.mf.common.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import net.daum.mf.common.net.impl.AbstractWebClient;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class WebClient {
	/**
	 * Each WebClient owns one delegate, which holds the request and response state of its last
	 * call.
	 */
	protected AbstractWebClient webClient;

	public WebClient() {
		webClient = AbstractWebClient.newInstance();
	}

	public int getConnectionTimeout() {
		return webClient.getConnectionTimeout();
	}

	public void setConnectionTimeout(int timeInMillis) {
		webClient.setConnectionTimeout(timeInMillis);
	}

	public int getSocketTimeout() {
		return webClient.getSocketTimeout();
	}

	public void setSocketTimeout(int timeInMillis) {
		webClient.setSocketTimeout(timeInMillis);
	}

	public void setKeepAlive(boolean enable) {
		this.webClient.setKeepAlive(enable);
	}

	public boolean requestGet(String urlString) throws SSLException {
		// A plain GET is the cookie variant called with a null cookie string.
		return webClient.requestGetWithCookie(urlString, null);
	}

	public boolean requestGetWithCookie(String urlString, String cookieString) throws SSLException {
		return webClient.requestGetWithCookie(urlString, cookieString);
	}

	public boolean requestHead(String urlString) throws SSLException {
		return webClient.requestHead(urlString);
	}

	public boolean requestPost(String urlString, ArrayList<NameValuePair> params, String cookieString)
			throws SSLException {
		return webClient.requestPost(urlString, params, cookieString);
	}

	public boolean requestPost(String urlString, ArrayList<NameValuePair> params) throws SSLException {
		// Same as the three-argument form, with a null cookie.
		return webClient.requestPost(urlString, params, null);
	}

	public void cancel() {
		webClient.cancel();
	}

	public InputStream openContentStream() throws IllegalStateException, IOException {
		return webClient.openContentStream();
	}

	public String getContentString(String encoding) {
		return webClient.getContentString(encoding);
	}

	public int getStatusCode() {
		return webClient.getStatusCode();
	}

	public long getContentLength() {
		return webClient.getContentLength();
	}

	public void setUserAgent(String userAgent) {
		webClient.setUserAgent(userAgent);
	}

	public Header[] getHeaders(String str) {
		return webClient.getHeaders(str);
	}
}
