/*
 * Carries out GET, HEAD and POST requests through an Apache HttpClient that is built on the first
 * request and then reused. Each request stores its request object and its response in fields.
 * cancel aborts the latest request, and the status, header, length and content readers all look at
 * the latest response. SSLException is rethrown to the caller; other I/O errors and
 * NullPointerException are logged and reported as a false return.
 */
package net.daum.mf.common.net.impl;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import net.daum.mf.common.io.InputStreamUtils;
import net.daum.mf.common.net.DaumAppHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApacheWebClient extends AbstractWebClient {
	private HttpRequestBase _httpRequest;
	/**
	 * Assigned only when execute returns, so after a failed request the readers still see the
	 * previous response.
	 */
	private HttpResponse _httpResponse;
	private HttpClient _httpClient;

	public ApacheWebClient() {
		super();
	}

	private void _createHttpClientIfNeeded() {
		if (_httpClient == null) {
			_httpClient = new DaumAppHttpClient();

			HttpParams params = _httpClient.getParams();
			// Timeouts are copied only when the client is built, so changing them after the first
			// request does not affect this instance.
			HttpConnectionParams.setConnectionTimeout(params, getConnectionTimeout());
			HttpConnectionParams.setSoTimeout(params, getSocketTimeout());
			HttpConnectionParams.setStaleCheckingEnabled(params, true);

			// The connection timeout also bounds the wait for a pooled connection.
			ConnManagerParams.setTimeout(params, getConnectionTimeout());
		}
	}

	private boolean _requestGet(String urlString, String cookieString) throws SSLException {
		boolean success = false;

		try {
			_createHttpClientIfNeeded();

			HttpGet httpGet = new HttpGet(urlString);

			if (_keepAlive)
				httpGet.addHeader("Connection", "Keep-Alive");
			else
				httpGet.addHeader("Connection", "Close");

			if (!TextUtils.isEmpty(cookieString)) {
				// setHeader replaces any earlier Cookie header on this request; an empty or null
				// cookie sends none.
				httpGet.setHeader(HEADER_NAME_COOKIE, cookieString);
			}

			if (!TextUtils.isEmpty(userAgent)) {
				httpGet.setHeader(HEADER_NAME_USER_AGENT, userAgent);
			}

			// Stored before execute so that cancel, called from another thread, can abort the
			// request while it is in flight.
			_httpRequest = httpGet;
			_httpResponse = _httpClient.execute(httpGet);

			// True means a response arrived, whatever its status code; callers check getStatusCode
			// for the outcome.
			success = true;
		} catch (SSLException e) {
			throw e;
		} catch (IOException e) {
			log.error(null, e);
		} catch (NullPointerException e) {
			log.error(null, e);
		}

		return success;

	}

	public boolean requestGet(String urlString) throws SSLException {
		return _requestGet(urlString, null);
	}

	public boolean requestGetWithCookie(String urlString, String cookieString) throws SSLException {
		return _requestGet(urlString, cookieString);
	}

	/**
	 * Unlike the other requests, success here depends on the status code, and only 200 yields
	 * true.
	 */
	public boolean requestHead(String urlString) throws SSLException {
		boolean success = false;
		try {
			_createHttpClientIfNeeded();

			// Unlike GET and POST, no Connection or Cookie header is set here.
			HttpHead httpHead = new HttpHead(urlString);
			if (!TextUtils.isEmpty(userAgent))
				httpHead.setHeader(HEADER_NAME_USER_AGENT, userAgent);

			_httpRequest = httpHead;
			_httpResponse = _httpClient.execute(httpHead);

			int statusCode = _httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				success = true;
			}

		} catch (SSLException e) {
			throw e;
		} catch (IOException e) {
			log.error(null, e);
		} catch (NullPointerException e) {
			log.error(null, e);
		}

		return success;
	}

	public boolean requestPost(String urlString, ArrayList<NameValuePair> params, String cookieString)
			throws SSLException {
		boolean success = false;

		try {
			_createHttpClientIfNeeded();

			HttpPost httpPost = new HttpPost(urlString);

			if (_keepAlive)
				httpPost.addHeader("Connection", "Keep-Alive");
			else
				httpPost.addHeader("Connection", "Close");

			_httpRequest = httpPost;
			if (params != null) {
				// The form body is URL-encoded as UTF-8; for example, a=1 and b=x y become
				// a=1&b=x+y. With null params the POST has no body.
				HttpEntity e = new UrlEncodedFormEntity(params, REQUEST_ENCODING);
				httpPost.addHeader(e.getContentType());
				httpPost.setEntity(e);
			}

			if (!TextUtils.isEmpty(cookieString)) {
				httpPost.addHeader(HEADER_NAME_COOKIE, cookieString);
			}

			if (!TextUtils.isEmpty(userAgent))
				httpPost.setHeader(HEADER_NAME_USER_AGENT, userAgent);

			_httpResponse = _httpClient.execute(httpPost);

			success = true;
		} catch (SSLException e) {
			throw e;
		} catch (UnsupportedEncodingException e) {
			log.error(null, e);
		} catch (IOException e) {
			log.error(null, e);
		} catch (NullPointerException e) {
			log.error(null, e);
		}

		return success;
	}

	public boolean requestPost(String urlString, ArrayList<NameValuePair> params) throws SSLException {
		return requestPost(urlString, params, null);
	}

	public void cancel() {
		// Requests that are already aborted are skipped; the log line is written even when there
		// is nothing to abort.
		if ((_httpRequest != null) && (!_httpRequest.isAborted())) {
			_httpRequest.abort();
		}

		log.debug("NetworkCanceled");
	}

	public InputStream openContentStream() throws IllegalStateException, IOException {
		InputStream is = null;

		// Null until some request has produced a response.
		if (_httpResponse == null) {
			return is;
		}

		HttpEntity entity = _httpResponse.getEntity();
		is = entity.getContent();

		return is;
	}

	public String getContentString(String encoding) {
		String content = null;

		if (_httpResponse == null) {
			return content;
		}

		HttpEntity entity = _httpResponse.getEntity();
		// May be -1 when the length is unknown; it is cast to int and passed on as the size
		// argument of InputStreamUtils.toString.
		long contentLength = entity.getContentLength();

		InputStream is = null;
		try {
			is = entity.getContent();
		} catch (Exception e) {
			log.error(null, e);
		}

		content = InputStreamUtils.toString(is, encoding, (int) contentLength);

		return content;
	}

	public int getStatusCode() {
		// -1 signals that no response has been received yet.
		return (_httpResponse == null) ? -1 : _httpResponse.getStatusLine().getStatusCode();
	}

	public long getContentLength() {
		if (_httpResponse == null) {
			return -1;
		}

		HttpEntity entity = _httpResponse.getEntity();
		return entity.getContentLength();
	}

	@Override
	public Header[] getHeaders(String str) {
		if (_httpResponse == null) {
			return null;
		}

		// Returns every response header with that name, or an empty array if there are none.
		return _httpResponse.getHeaders(str);
	}

}
