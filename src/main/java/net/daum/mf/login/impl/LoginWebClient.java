/*
 * Wraps a WebClient that is created anew on every post, so cancel, getHeaders and getStatusCode
 * always act on the latest request.
 */
package net.daum.mf.login.impl;

import android.text.TextUtils;

import java.util.ArrayList;

import javax.net.ssl.SSLException;

import net.daum.mf.common.net.WebClient;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

class LoginWebClient {
	private WebClient client;
	
	protected boolean requestPost(String url, String userAgent, String cookie, ArrayList<NameValuePair> parameters) throws SSLException {
		boolean result = false;
		// A null or empty url returns false without creating a client, so the getters still see
		// the previous client, if there was one.
		if (!TextUtils.isEmpty(url)) {
			client = new WebClient();
			client.setUserAgent(userAgent);
			
			if (client.requestPost(url, parameters, cookie)) {
				result = true;
			}
		}
		
		return result;
	}
	
	public void cancel() {
		if (client != null) {
			client.cancel();
		}
	}
	
	public Header[] getHeaders(String name) {
		if (client != null) {
			return client.getHeaders(name);
		}
		// Before any request it returns an empty array instead of null, and getStatusCode below
		// returns -1.
		return new Header[] {};
	}
	
	public int getStatusCode() {
		int result = -1;
		if (client != null) {
			result = client.getStatusCode();
		}
		return result;
	}
}
