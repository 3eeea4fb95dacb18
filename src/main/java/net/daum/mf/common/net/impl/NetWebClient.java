package net.daum.mf.common.net.impl;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import net.daum.mf.common.io.InputStreamUtils;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;

/**
 * The WebClient on HttpURLConnection. Like ApacheWebClient it keeps the last request so later
 * calls can read status, headers and body; one instance handles one request at a time. The
 * response headers are copied when the response arrives, so they stay readable after cancel.
 */
public class NetWebClient extends AbstractWebClient {
	private HttpURLConnection _connection;
	private int _statusCode = -1;
	private List<Header> _responseHeaders = new ArrayList<Header>();

	public NetWebClient() {
		super();
	}

	/**
	 * Opens the connection with the timeouts, the Connection header of setKeepAlive and, when
	 * given, the cookie and user agent. Nothing is sent yet.
	 */
	private HttpURLConnection _openConnection(String urlString, String method, String cookieString) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(getConnectionTimeout());
		connection.setReadTimeout(getSocketTimeout());
		connection.setUseCaches(false);
		connection.setRequestProperty("Connection", _keepAlive ? "Keep-Alive" : "Close");

		if (!TextUtils.isEmpty(cookieString)) {
			connection.setRequestProperty(HEADER_NAME_COOKIE, cookieString);
		}

		if (!TextUtils.isEmpty(userAgent)) {
			connection.setRequestProperty(HEADER_NAME_USER_AGENT, userAgent);
		}

		// Stored before anything is sent so cancel can disconnect the request while it blocks.
		_connection = connection;
		_statusCode = -1;
		_responseHeaders = new ArrayList<Header>();
		return connection;
	}

	/**
	 * Waits for the status line and copies the headers in the order they arrived.
	 */
	private void _readResponse(HttpURLConnection connection) throws IOException {
		int statusCode = connection.getResponseCode();

		List<Header> headers = new ArrayList<Header>();
		for (int i = 0;; i++) {
			String value = connection.getHeaderField(i);
			if (value == null) {
				break;
			}
			String name = connection.getHeaderFieldKey(i);
			// Index 0 is the status line, which has no name.
			if (name != null) {
				headers.add(new BasicHeader(name, value));
			}
		}
		_responseHeaders = headers;
		_statusCode = statusCode;
	}

	public boolean requestGetWithCookie(String urlString, String cookieString) throws SSLException {
		boolean success = false;

		try {
			HttpURLConnection connection = _openConnection(urlString, "GET", cookieString);
			_readResponse(connection);
			success = true;
		} catch (SSLException e) {
			// SSL errors are rethrown so callers can tell them apart; other I/O errors only make
			// the method return false.
			throw e;
		} catch (IOException e) {
			log.error(null, e);
		}

		return success;
	}

	/**
	 * As in ApacheWebClient, success here depends on the status code, and only 200 yields true.
	 */
	public boolean requestHead(String urlString) throws SSLException {
		boolean success = false;

		try {
			HttpURLConnection connection = _openConnection(urlString, "HEAD", null);
			_readResponse(connection);
			if (_statusCode == HttpURLConnection.HTTP_OK) {
				success = true;
			}
		} catch (SSLException e) {
			throw e;
		} catch (IOException e) {
			log.error(null, e);
		}

		return success;
	}

	/**
	 * Sends params as an url-encoded UTF-8 form. Redirects are not followed, as with the Apache
	 * client, so the Set-Cookie headers of the answer itself stay readable.
	 */
	public boolean requestPost(String urlString, ArrayList<NameValuePair> params, String cookieString)
			throws SSLException {
		boolean success = false;

		try {
			HttpURLConnection connection = _openConnection(urlString, "POST", cookieString);
			connection.setInstanceFollowRedirects(false);

			if (params != null) {
				byte[] body = URLEncodedUtils.format(params, REQUEST_ENCODING).getBytes(REQUEST_ENCODING);
				connection.setRequestProperty("Content-Type", URLEncodedUtils.CONTENT_TYPE + "; charset=" + REQUEST_ENCODING);
				connection.setDoOutput(true);
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			_readResponse(connection);
			success = true;
		} catch (SSLException e) {
			throw e;
		} catch (IOException e) {
			log.error(null, e);
		}

		return success;
	}

	/**
	 * Disconnects the current request, if any; logs even when nothing was running.
	 */
	public void cancel() {
		HttpURLConnection connection = _connection;
		if (connection != null) {
			connection.disconnect();
		}

		log.debug("NetworkCanceled");
	}

	/**
	 * The body of the last response, or of its error page for a 4xx/5xx status. The stream
	 * belongs to the caller, who must close it; it can be read only once. Null without a response.
	 */
	public InputStream openContentStream() throws IllegalStateException, IOException {
		if (_connection == null || _statusCode < 0) {
			return null;
		}

		if (_statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
			return _connection.getErrorStream();
		}
		return _connection.getInputStream();
	}

	public String getContentString(String encoding) {
		InputStream is = null;
		try {
			is = openContentStream();
		} catch (Exception e) {
			log.error(null, e);
		}

		if (is == null) {
			return null;
		}
		return InputStreamUtils.toString(is, encoding, (int) getContentLength());
	}

	@Override
	public Header[] getHeaders(String str) {
		if (_statusCode < 0) {
			return null;
		}

		List<Header> found = new ArrayList<Header>();
		for (Header header : _responseHeaders) {
			if (header.getName().equalsIgnoreCase(str)) {
				found.add(header);
			}
		}
		return found.toArray(new Header[found.size()]);
	}

	/**
	 * -1 means no response has been received.
	 */
	public int getStatusCode() {
		return _statusCode;
	}

	/**
	 * -1 when there is no response or its length is unknown.
	 */
	public long getContentLength() {
		Header[] lengths = getHeaders("Content-Length");
		if (lengths == null || lengths.length == 0) {
			return -1;
		}

		try {
			return Long.parseLong(lengths[0].getValue().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
