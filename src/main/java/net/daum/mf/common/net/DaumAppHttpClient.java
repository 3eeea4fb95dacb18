/*
 * Builds a DefaultHttpClient whose connections come from a thread-safe pool, so one instance can
 * serve requests from several threads; one HTTP/1.1, UTF-8 params object configures both the pool
 * and the client.
 */
package net.daum.mf.common.net;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The library's HttpClient: a thread-safe connection pool over http (80) and https (443),
 * HTTP/1.1 with UTF-8 content. Timeouts and the user agent are set per request by the caller.
 */
public class DaumAppHttpClient extends DefaultHttpClient {

	public DaumAppHttpClient() {
		// The params are created in this call so the private constructor can hand the same object
		// to both the connection manager and super, which a single constructor cannot do before
		// calling super.
		this(createParams());
	}

	private DaumAppHttpClient(HttpParams params) {
		super(createConnectionManager(params), params);
	}

	private static HttpParams createParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		return params;
	}

	private static ClientConnectionManager createConnectionManager(HttpParams params) {
		SchemeRegistry registry = new SchemeRegistry();
		// Only http and https are registered, on their default ports 80 and 443, so a URL with any
		// other scheme has no socket factory.
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		return new ThreadSafeClientConnManager(params, registry);
	}
}
