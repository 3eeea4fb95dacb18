/*
 * Lazily created singleton that holds one cookie store and builds HTTP clients and requests for
 * the DAO implementations. getClient creates a new DefaultHttpClient on every call and attaches
 * the shared store, so session cookies go with each request; callers shut that client down after
 * use. The request builders add cd, appVer and isWifi: on GET as an encoded query string, on POST
 * both in the URL and in a UTF-8 form body. The cookie helpers load the store from, or dump it to,
 * a "name=value; " string and judge expiry from a TS cookie.
 */
package net.daum.android.cloud.dao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.daum.android.cloud.dao.helper.CustomSSLSocketFactory;
import net.daum.android.cloud.util.Debug2;
import net.daum.android.cloud.util.NetworkStatus;
import net.daum.android.cloud.util.StringUtils;
import net.daum.android.cloud.util.VersionManager;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class DaoManager {
	private static DaoManager instance = null;
	/**
	 * Shared by every client from getClient; null until setCookie, setCookieString or
	 * setCookieStore runs, and isLogin treats its presence as logged in.
	 */
	private CookieStore cookies;
	public static final int CONNECTION_TIMEOUT = 30 * 1000;
	public static final int SO_TIMEOUT = 30 * 1000;


	private DaoManager() {
	}

	public static DaoManager getInstance() {
		if (instance == null) {
			instance = new DaoManager();
		}

		return instance;
	}

	public HttpClient getClient() {
		return getClient(false);
	}
	public HttpClient getClient(boolean useSSL) {
		return getClientWithCookieStore(useSSL, cookies);
	}
	
	private ClientConnectionManager getClientConnectionManager(HttpParams params)
			throws Exception {

		SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		registry.register(new Scheme("https", sf, 443));

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				registry);

		return ccm;
	}

	/**
	 * Returns a new mutable list on each call, so callers can append pairs. isWifi is "0" when
	 * NetworkStatus reports a 3G connection and "1" otherwise.
	 */
	public List<NameValuePair> getDefaultRequestParameterList() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cd", "MOA"));
		params.add(new BasicNameValuePair("appVer",
				VersionManager.getInstance().getCurrentVersion()));
		params.add(new BasicNameValuePair("isWifi",
				NetworkStatus.is3GConnected() ? "0" : "1"));

		return params;
	}

	/**
	 * Defaults come first, then the caller's pairs matched by index; paramsValues must be at least
	 * as long as paramsName or the loop throws ArrayIndexOutOfBoundsException. A null name array
	 * gives just the defaults.
	 */
	public List<NameValuePair> getRequestParameterList(String[] paramsName,
			String[] paramsValues) {
		List<NameValuePair> params = getDefaultRequestParameterList();

		if (paramsName != null) {
			for (int i = 0; i < paramsName.length; i++) {
				params.add(new BasicNameValuePair(paramsName[i],
						paramsValues[i]));
			}
		} else {
			return params;
		}

		return params;
	}

	public HttpPost getHttpPostRequest(String url) {
		List<NameValuePair> params = getDefaultRequestParameterList();

		return getHttpPostRequest(url, params);
	}

	public HttpPost getHttpPostRequest(String url, String[] paramsName,
			String[] paramsValues) {
		List<NameValuePair> params = getRequestParameterList(paramsName,
				paramsValues);

		return getHttpPostRequest(url, params);
	}

	/**
	 * The defaults are written into the URL as well as the body: "host/a.json" on a non-3G link
	 * becomes "host/a.json?cd=MOA&appVer=<current version>&isWifi=1", and a URL that already has
	 * "?" gets "&" instead. With the keys/values overload, the defaults therefore appear in both
	 * places.
	 */
	public HttpPost getHttpPostRequest(String url, List<NameValuePair> params) {
		char delim = (url.indexOf('?') == -1) ? '?' : '&';
		String appVer = VersionManager.getInstance().getCurrentVersion();
		int isWifi = NetworkStatus.is3GConnected() ? 0 : 1;
		String tmp = String.format(
				"%s%ccd=%s&appVer=%s&isWifi=%d", url, delim,
				"MOA", appVer, isWifi);

		Debug2.d(tmp);

		HttpPost request = new HttpPost(tmp);

		if (params == null) {
			params = getDefaultRequestParameterList();
		}

		request.setEntity(getHttpEntityWithUTF8Encoding(params));

		return request;
	}

	public HttpGet makeHttpGetRequest(String url) {
		List<NameValuePair> params = getDefaultRequestParameterList();

		return makeHttpGetRequest(url, params);
	}

	public HttpGet makeHttpGetRequest(String url, String[] paramsName,
			String[] paramsValues) {
		List<NameValuePair> params = getRequestParameterList(paramsName,
				paramsValues);

		return makeHttpGetRequest(url, params);
	}

	public HttpGet makeHttpGetRequest(String url, List<NameValuePair> params) {
		if (params == null) {
			params = getDefaultRequestParameterList();
		}

		// Only the given list is encoded (UTF-8) and joined with "?" or "&", so a list built
		// without the defaults sends none of them.
		url += (url.indexOf('?') == -1 ? "?" : "&") + URLEncodedUtils.format(params, "UTF-8");
		HttpGet request = new HttpGet(url);
		Debug2.d(url);

		return request;
	}

	public HttpEntity getHttpEntityWithUTF8Encoding(
			List<NameValuePair> paramsList) {
		HttpEntity entity = null;

		try {
			entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return entity;
	}

	public CookieStore getCookie() {
		return cookies;
	}

	public void printCookie() {
		List<Cookie> cookieList = cookies.getCookies();

		for (Cookie c : cookieList) {
			Debug2.d(c.getName());
		}
	}

	/**
	 * Returns the value of the first cookie whose name equals the key. It returns null when there
	 * is no store, when StringUtils.isNullStr rejects the key, or when nothing matches.
	 */
	public String getCookie(String cookieKey) {
		String cookieValue = null;

		if (cookies != null && !StringUtils.isNullStr(cookieKey)) {
			List<Cookie> cookieList = cookies.getCookies();

			for (Cookie c : cookieList) {
				String name = c.getName();

				if (cookieKey.equals(name)) {
					cookieValue = c.getValue();
					break;
				}
			}
		}

		return cookieValue;
	}

	public void setCookie(CookieStore cookies) {
		this.cookies = cookies;
		printCookie();
	}

	/**
	 * 쿠키를 문자열 형태로 리턴한다.
	 */
	public String getCookieString() {
		// Writes "name=value; " for each non-null cookie, trailing separator included: cookies A=1
		// and B=2 give "A=1; B=2; ". With no store the result is null, and with an empty store it
		// is "". setCookieString splits on this same format.
		String result = null;

		if (cookies == null) {
			result = null;
		} else {
			List<Cookie> cookieList = cookies.getCookies();
			result = "";
			
			if (!cookieList.isEmpty()) {
				int size = cookieList.size();
				for (int i = 0; i < size; i++) {
					Cookie cookie = cookieList.get(i);
					if (cookie != null) {
						result += cookieList.get(i).getName() + "=" + cookie.getValue() + "; ";
					}
				}
			}
			
		}

		return result;
	}

	/**
	 * 쿠키를 문자열 형태로 전달받아 쿠키 스토어에 설정한다.
	 */
	public void setCookieString(String cookieStr) {
		// Adds to the existing store rather than replacing it, and creates an empty store first if
		// there is none.
		try {
			if (getCookie() == null) {
				CookieStore cookieStore = new BasicCookieStore();
				setCookie(cookieStore);
			}

			// A null string throws here and the exception is swallowed, leaving any newly created
			// store empty.
			String[] ret = cookieStr.split("; ");
			for (String str : ret) {
				// Split limit 2 keeps "=" inside values: "k=a=b" gives key "k" and value "a=b". A
				// piece without "=" is skipped.
				String[] value = str.split("=", 2);
				if (value.length < 2)
					continue;
				String key = value[0];
				String val = value[1];
				// These cookies get no domain or path, unlike those from makeCookieStoreFrom.
				getCookie().addCookie(new BasicClientCookie(key, val));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any existing store counts as logged in, even an empty or cleared one.
	 */
	public boolean isLogin() {
		if (cookies == null)
			return false;

		return true;
	}

	/**
	 * With no store the result is true. Otherwise the first TS cookie is read as seconds since the
	 * epoch, and a non-numeric value throws NumberFormatException.
	 */
	public boolean isCookieExpired() {
		boolean expired = true;

		if (cookies != null) {
			// without a "TS" cookie the session counts as not expired
			expired = false;
			ListIterator<Cookie> iterator = cookies.getCookies()
					.listIterator();

			while (iterator.hasNext()) {
				Cookie cookie = iterator.next();
				String key = cookie.getName();

				if ("TS".equals(key)) {
					long tsValue = Long.parseLong(cookie.getValue());
					long now = System.currentTimeMillis() / 1000;

					// Expired once an hour has passed: TS=1000 is expired at now=4600 (difference
					// 3600) but not at now=4599.
					expired = now - tsValue >= 3600;

					break;
				}
			}
		}

		return expired;
	}

	/**
	 * Empties the store but keeps the object, so isLogin still returns true afterwards.
	 */
	public void clearCookie(){
		if(cookies != null)
			cookies.clear();
	}
	
	/**
	 * Replaces the https scheme in this client's registry with a CustomSSLSocketFactory on port
	 * 443. A failure is only printed, and the previous scheme stays.
	 */
	public void registerSSLScheme(HttpClient client) {
		try {
			CustomSSLSocketFactory tasslf = new CustomSSLSocketFactory();
			Scheme sch = new Scheme("https", tasslf, 443);
			client.getConnectionManager().getSchemeRegistry().register(sch);
			Debug2.d("register https");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Builds a new client on every call, with 30-second connect and read timeouts, a fixed user
	 * agent and UTF-8 content charset. With useSSL it uses the thread-safe manager from
	 * getClientConnectionManager, falling back to a default client if that setup throws.
	 */
	public HttpClient getClientWithCookieStore(boolean useSSL, CookieStore cookieStore) {
		HttpParams param = new BasicHttpParams();

		param.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				CONNECTION_TIMEOUT);
		param.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
		param.setParameter(CoreProtocolPNames.USER_AGENT, "daumcloud/android");
		param.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);

		DefaultHttpClient client = null;

		if (useSSL) {
			try {
				client = new DefaultHttpClient(getClientConnectionManager(param), param);
			} catch (Exception e) {
				client = new DefaultHttpClient(param);
			}
		} else {
			client = new DefaultHttpClient(param);
		}

		// Cookies from responses land in the passed store, which later clients reuse.
		client.setCookieStore(cookieStore);

		return client;
	}
	
	/**
	 * Same parsing as setCookieString, but every cookie gets domain .daum.net and path /. A
	 * pair without an equals sign is skipped.
	 */
	public CookieStore makeCookieStoreFrom(String cookieStr) {
		// Any exception, a null string included, is swallowed, and the cookies parsed so far are
		// returned.
		CookieStore retVal = new BasicCookieStore();
		
		try {
			String[] ret = cookieStr.split("; ");
			for (String str : ret) {
				String[] value = str.split("=", 2);
				if (value.length < 2)
					continue;
				String key = value[0];
				String val = value[1];
				BasicClientCookie cookie = new BasicClientCookie(key, val) ;
				cookie.setDomain(".daum.net");
				cookie.setPath("/");
				retVal.addCookie(cookie);
			}
		} catch (Exception e) {
		}
		
		return retVal;
	}
	
	/**
	 * Replaces the shared store instead of merging into it as setCookieString does.
	 */
	public void setCookieStore(String cookieStr) {
		this.cookies = makeCookieStoreFrom(cookieStr);
	}
}
