package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Replacement servers for every host the app names (stubs/hosts points them at 127.0.0.1): one
 * handler on 127.0.0.1:443 (https, with the certificate of the keystore in system property
 * stubs.keystore) and 127.0.0.1:80 (http), dispatching on the Host header to the cloud store
 * (CloudStore), the sign-in stand-in (login.portal.example, logins.daum.net) and the plain
 * stand-ins for usage tracking (Tiara), crash reports, feedback mail (cs.daum.net), cafe and
 * profile. Every request is kept in {@link #received} for the tests.
 * Start once per JVM with {@link #start()}; the account is system properties stubs.id and
 * stubs.password (default cloudtester / secret).
 */
public final class StubServers implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final SecureRandom RANDOM = new SecureRandom();
	private static StubServers instance;

	public final String loginId, loginPassword;
	public final CloudStore store;
	public final Set<String> authTokens = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	public final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());
	/** While set, the device has no network: every connection is dropped unanswered. */
	public volatile boolean offline;
	/** What the cafe host lists (Cafe and CafeBoard keys), empty until a test adds some. */
	public final List<Map<String, Object>> cafes = new ArrayList<Map<String, Object>>(), boards = new ArrayList<Map<String, Object>>();
	/** The status the crash-report stand-in answers (200 unless a test makes it fail). */
	public volatile int crashReportStatus = 200;

	/** One request as the servers got it. */
	public static final class Req {
		public final String method, host, path;
		public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>(), headers = new LinkedHashMap<String, List<String>>();
		public final byte[] body;

		Req(HttpExchange x) throws IOException {
			method = x.getRequestMethod();
			String h = x.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			path = x.getRequestURI().getPath();
			for (Map.Entry<String, List<String>> e : x.getRequestHeaders().entrySet()) {
				headers.put(e.getKey().toLowerCase(Locale.US), e.getValue());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = x.getRequestBody();
			byte[] buf = new byte[65536];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			body = out.toByteArray();
			form(x.getRequestURI().getRawQuery());
			if (String.valueOf(header("Content-Type")).contains("x-www-form-urlencoded")) {
				form(new String(body, UTF8));
			}
		}

		private void form(String s) throws UnsupportedEncodingException {
			for (String kv : s == null ? new String[0] : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty()) {
					String key = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
					if (!params.containsKey(key)) {
						params.put(key, new ArrayList<String>());
					}
					params.get(key).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
			}
		}

		/** Every value of a query or form parameter. */
		public List<String> all(String key) {
			List<String> v = params.get(key);
			return v == null ? Collections.<String>emptyList() : v;
		}

		/** The first value of a query or form parameter, or "". */
		public String p(String key) {
			List<String> v = params.get(key);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(p(key));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		public String header(String name) {
			List<String> v = headers.get(name.toLowerCase(Locale.US));
			return v == null || v.isEmpty() ? null : v.get(0);
		}
	}

	/** One answer. */
	public static final class Res {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Res(int status, String type, String body) {
			this(status, type, body.getBytes(UTF8));
		}

		Res header(String name, String value) {
			if (!headers.containsKey(name)) {
				headers.put(name, new ArrayList<String>());
			}
			headers.get(name).add(value);
			return this;
		}
	}

	private StubServers(String loginId, String loginPassword) {
		this.loginId = loginId;
		this.loginPassword = loginPassword;
		this.store = new CloudStore(loginId);
	}

	/** Starts the servers once per JVM and returns them. */
	public static synchronized StubServers start() {
		if (instance != null) {
			return instance;
		}
		System.setProperty("java.awt.headless", "true");
		StubServers servers = new StubServers(System.getProperty("stubs.id", "cloudtester"), System.getProperty("stubs.password", "secret"));
		try {
			char[] password = "changeit".toCharArray();
			KeyStore keys = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
				keys.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}
			});
			final List<HttpServer> both = Arrays.asList(https, HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
			// started from a daemon thread, so that their dispatcher threads are daemons too and do not hold the JVM
			Thread starter = new Thread(new Runnable() {
				public void run() {
					for (HttpServer server : both) {
						server.start();
					}
				}
			});
			for (HttpServer server : both) {
				server.createContext("/", servers);
				server.setExecutor(pool);
			}
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("stub servers did not start (keystore " + System.getProperty("stubs.keystore") + ")", e);
		}
		instance = servers;
		return servers;
	}

	/** The requests one host got, oldest first. */
	public List<Req> received(String host) {
		List<Req> list = new ArrayList<Req>();
		synchronized (received) {
			for (Req r : received) {
				if (r.host.equals(host)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	@Override
	public void handle(HttpExchange x) throws IOException {
		if (offline) {
			x.close();
			return;
		}
		Res res;
		try {
			Req r = new Req(x);
			received.add(r);
			res = dispatch(r);
		} catch (Exception e) {
			e.printStackTrace();
			res = new Res(500, "text/plain", String.valueOf(e));
		}
		x.getResponseHeaders().set("Content-Type", res.type);
		x.getResponseHeaders().putAll(res.headers);
		x.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		x.getResponseBody().write(res.body);
		x.close();
	}

	private Res dispatch(Req r) throws IOException {
		String h = r.host;
		if (h.matches("(image\\.|download\\.)?cloud\\.(example|daum\\.net)|download\\.files\\.example")) {
			return store.handle(r);
		}
		if (h.equals("login.portal.example") || h.equals("logins.daum.net")) {
			return login(r);
		}
		if (h.endsWith("tiara.daum.net") || h.equals("track.mobileapp.daum.net")) {
			Res res = new Res(200, "text/plain", "OK");
			String cookie = String.valueOf(r.header("Cookie"));
			return cookie.contains("RUID=") ? res : res.header("Set-Cookie", "RUID=" + token() + "; Domain=.tiara.daum.net; Path=/");
		}
		if (h.equals("crash-report.example")) {
			return new Res(crashReportStatus, "text/plain", crashReportStatus == 200 ? "OK" : "failed");
		}
		if (h.equals("cs.daum.net")) {
			return new Res(200, "text/html; charset=UTF-8", "<html><body>sent</body></html>");
		}
		if (h.equals("m.cafe.daum.net")) {
			synchronized (cafes) {
				return json(map("cafes", cafes, "boards", boards));
			}
		}
		if (h.startsWith("m.profile.") && r.path.startsWith("/sns/RequestDisconnect")) {
			synchronized (store) {
				return CloudStore.code(store.sns.remove(r.p("service_name")) != null ? 200 : 404);
			}
		}
		if (h.startsWith("m.profile.")) {
			return new Res(200, "text/html; charset=UTF-8", "<html><body>profile</body></html>");
		}
		return new Res(404, "text/plain", "unknown host " + h);
	}

	// ---- sign-in ----

	private static String token() {
		return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
	}

	private Res login(Req r) {
		String path = r.path, id = r.p("id"), token = r.p("authtoken");
		boolean known = loginId.equals(id);
		if (path.endsWith("/createauthtoken.do")) {
			if (!known || !(loginPassword.equals(r.p("pw")) || r.p("pw").isEmpty() && authTokens.contains(token))) {
				return json(map("result", "405 id or password mismatch"));
			}
			token = token();
			authTokens.add(token);
		} else if (path.endsWith("/authtoken.do")) {
			if (!known || !authTokens.contains(token)) {
				return json(map("result", "400 invalid token"));
			}
		} else if (path.endsWith("/deleteauthtoken.do")) {
			return json(map("result", known && authTokens.remove(token) ? "200 OK" : "400 invalid token"));
		} else if (path.endsWith("/logout.do")) {
			Res res = json(map("result", "200 OK"));
			for (String name : new String[] {"HM_CU", "TS", "HTS", "PROF"}) {
				res.header("Set-Cookie", name + "=; Domain=.daum.net; Path=/; Max-Age=0");
			}
			return res;
		} else {
			return new Res(200, "text/html; charset=UTF-8", "<html><body>login</body></html>");
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		return json(map("result", "200 OK", "authToken", token))
				.header("Set-Cookie", "HM_CU=0" + loginId + "; Domain=.daum.net; Path=/")
				.header("Set-Cookie", "TS=" + now + "; Domain=.daum.net; Path=/")
				.header("Set-Cookie", "HTS=" + now + "; Domain=.daum.net; Path=/")
				.header("Set-Cookie", "PROF=" + token() + "; Domain=.daum.net; Path=/");
	}

	// ---- JSON and small helpers ----

	static LinkedHashMap<String, Object> map(Object... kv) {
		LinkedHashMap<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, String> strings(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static Res json(Object o) {
		return new Res(200, "application/json; charset=UTF-8", toJson(o));
	}

	static String toJson(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		String sep = "";
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				b.append(sep);
				write(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			for (Object e : (Collection<?>) o) {
				b.append(sep);
				write(b, e);
				sep = ",";
			}
			b.append(']');
		} else if (o instanceof Number || o instanceof Boolean || o == null) {
			b.append(o);
		} else {
			b.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					b.append('\\').append(c);
				} else if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
			b.append('"');
		}
	}

	static String mime(String name) {
		String type = URLConnection.getFileNameMap().getContentTypeFor(name.toLowerCase(Locale.US));
		return type != null ? type : "application/octet-stream";
	}
}
