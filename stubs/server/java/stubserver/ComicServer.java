package stubserver;

import static stubserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubserver.Store.Comic;
import stubserver.Store.User;

/**
 * Stand-in for the comic app's servers (a test fixture, not part of the app). It answers every
 * endpoint the app calls, routed by path whatever the host, from the data set in
 * stubs/server/data, over HTTP and HTTPS (a certificate made at start), behind a SOCKS listener
 * that the app's connections are sent to.
 * <p>
 * In the app's JVM, {@link #startForApp()} starts it and applies the settings: a ProxySelector
 * that sends the app's host names, its fixed addresses (192.168.0.208, 10.0.0.172) and loopback
 * ports 80/443 to the SOCKS listener; the certificate trusted beside the JDK's own CAs; the host
 * names mapped to 127.0.0.1 through jdk.net.hosts.file (where the JVM has not resolved a name
 * yet). Run alone, {@link #main} prints the JVM options that point another JVM at it.
 */
public final class ComicServer {
	static final String PASSWORD = "changeit";
	static final List<String> FIXED_IPS = List.of("192.168.0.208", "10.0.0.172");
	private static ComicServer running;

	final Store store;
	private final ComicApi comic;
	private final WeiboApi weibo;
	private final Media media;
	private final Path dir;
	private final Path hosts;
	private final boolean passThrough;
	private HttpServer http;
	private HttpsServer https;
	private SocksProxy socks;
	private ExecutorService pool;
	private SSLContext clientContext;

	/**
	 * passThrough: SOCKS connections for other hosts go on to them (when a whole JVM is pointed
	 * at the listener); otherwise every SOCKS connection is answered here.
	 */
	public ComicServer(Path dataDir, Path workDir, boolean passThrough) throws IOException {
		this.store = new Store(dataDir);
		this.comic = new ComicApi(store);
		this.weibo = new WeiboApi(store);
		this.media = new Media(store);
		this.dir = workDir;
		this.hosts = dataDir.resolve("hosts");
		this.passThrough = passThrough;
	}

	// ---------------------------------------------------------------- start, stop, settings

	/**
	 * Starts the server once per JVM on free ports and applies the settings. A later call (from
	 * any class loader) finds it running through the system property stubserver.http and
	 * returns; the result is the server when this class loader started it, else null.
	 */
	public static synchronized ComicServer startForApp() {
		if (running != null) return running;
		if (System.getProperty("stubserver.http") != null) return null;
		// Read once, when the JVM first resolves a name: set before anything here resolves one.
		if (System.getProperty("jdk.net.hosts.file") == null)
			System.setProperty("jdk.net.hosts.file", dataDir().resolve("hosts").toString());
		try {
			ComicServer s = new ComicServer(dataDir(), workDir(), false);
			s.start(0, 0, 0);
			s.applySettings();
			running = s;
			Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("stand-in comic server did not start", e);
		}
	}

	public void start(int httpPort, int httpsPort, int socksPort) throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver-http");
			t.setDaemon(true);
			return t;
		});
		InetAddress lo = InetAddress.getLoopbackAddress();
		Files.createDirectories(dir);
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(hosts))
			if (!line.startsWith("#") && !line.isBlank())
				for (String n : line.trim().split("\\s+"))
					if (!n.contains(".") || Character.isLetter(n.charAt(0))) names.add(n);
		KeyStore key = Certs.serverKeys(dir, names);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(key, PASSWORD.toCharArray());
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(Certs.trustStore(trustStore(), key));
		clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, tmf.getTrustManagers(), null);

		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
		http.createContext("/", this::serve);
		http.setExecutor(pool);
		https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		https.createContext("/", this::serve);
		https.setExecutor(pool);
		// The listeners' dispatcher threads take the daemon flag of the thread that starts them,
		// so the server never keeps the app's JVM alive.
		Thread starter = new Thread(() -> {
			http.start();
			https.start();
		});
		starter.setDaemon(true);
		starter.start();
		starter.join();
		socks = new SocksProxy(socksPort, this::route);
	}

	public void stop() {
		try {
			if (socks != null) socks.close();
		} catch (IOException ignored) {
		}
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https.getAddress().getPort();
	}

	public int socksPort() {
		return socks.port();
	}

	public Path trustStore() {
		return dir.resolve("truststore.p12");
	}

	public Path hostsFile() {
		return hosts;
	}

	/** The settings for this JVM; see the class comment. */
	public void applySettings() {
		System.setProperty("javax.net.ssl.trustStore", trustStore().toString());
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		SSLContext.setDefault(clientContext);
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
		ProxySelector.setDefault(new AppProxySelector(ProxySelector.getDefault(),
				new InetSocketAddress(InetAddress.getLoopbackAddress(), socksPort())));
		System.setProperty("stubserver.http", "127.0.0.1:" + httpPort());
		System.getProperties().put("stubserver.instance", this);
	}

	static boolean isAppHost(String host, int port) {
		if (host == null) return false;
		String h = host.toLowerCase(Locale.ROOT);
		if (h.endsWith(".example") || h.equals("weibo.com") || h.endsWith(".weibo.com") || h.equals("weibo.cn")
				|| h.endsWith(".weibo.cn") || FIXED_IPS.contains(h))
			return true;
		boolean loopback = h.equals("localhost") || h.startsWith("127.") || h.equals("::1") || h.equals("0:0:0:0:0:0:0:1");
		return loopback && (port == 80 || port == 443 || port == 8088);
	}

	/** Sends the app's hosts to the SOCKS listener; everything else goes where it went before. */
	static final class AppProxySelector extends ProxySelector {
		private final ProxySelector before;
		private final List<Proxy> socks;

		AppProxySelector(ProxySelector before, SocketAddress socks) {
			this.before = before;
			this.socks = List.of(new Proxy(Proxy.Type.SOCKS, socks));
		}

		@Override
		public List<Proxy> select(URI uri) {
			int port = uri.getPort();
			if (port < 0) port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
			if (isAppHost(uri.getHost(), port)) return socks;
			return before != null ? before.select(uri) : List.of(Proxy.NO_PROXY);
		}

		@Override
		public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			if (before != null && !isAppHost(uri.getHost(), uri.getPort())) before.connectFailed(uri, sa, e);
		}
	}

	/** Where a SOCKS connection goes: port 443 to the HTTPS listener, the rest to HTTP. */
	private InetSocketAddress route(String host, int port) {
		if (passThrough && !isAppHost(host, port)) return new InetSocketAddress(host, port);
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 443 ? httpsPort() : httpPort());
	}

	// ---------------------------------------------------------------- requests

	private void serve(HttpExchange ex) throws IOException {
		Res res;
		try {
			Req r = new Req(ex);
			synchronized (store) {
				if (!r.path.startsWith("/_stub/")) store.hits.add(r.method + " " + r.host + r.path);
				if (store.hits.size() > 5000) store.hits.remove(0);
				res = route(r);
			}
			if (Boolean.getBoolean("stubserver.log"))
				System.out.println("[stubserver] " + r.method + " " + r.host + r.path + " " + r.p.keySet() + " -> " + res.status);
		} catch (Exception e) {
			e.printStackTrace();
			res = Res.status(500, String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(res.body);
		}
	}

	private Res route(Req r) throws IOException {
		Res res = admin(r);
		if (res == null) res = comic.handle(r);
		if (res == null) res = weibo.handle(r);
		if (res == null) res = media.handle(r);
		if (res == null) res = page(r);
		return res != null ? res : Res.status(404, "not found: " + r.path);
	}

	/** /_stub/...: reset, request log and counters (for tests). */
	private Res admin(Req r) throws IOException {
		if (!"_stub".equals(r.seg(0))) return null;
		switch (String.valueOf(r.seg(1))) {
		case "reset":
			store.reset();
			return Res.json(obj("result", true));
		case "hits":
			return Res.json(new ArrayList<>(store.hits));
		case "stats":
			return Res.json(obj("stats", store.stats, "device_tokens", store.deviceTokens, "subscriptions",
					store.subscriptions, "searches", store.searches));
		default:
			return null;
		}
	}

	/** Plain web pages the app opens or shares: share pages, profiles, events, downloads. */
	private Res page(Req r) {
		if (!"GET".equals(r.method)) return null;
		String a = String.valueOf(r.seg(0));
		switch (a) {
		case "mb":
		case "c": {
			Comic c = store.comics.get(r.segInt(2, Req.num(r.get("comic_id"), -1)));
			if (c == null) return Res.html("分享", "微博分享 " + r.get("weiboid", ""));
			return Res.html(c.name, c.desc + " 作者：" + store.user(c.author).name);
		}
		case "u": {
			User u = store.users.get(r.seg(1));
			return u == null ? Res.status(404, "no such user") : Res.html(u.name, u.desc);
		}
		case "pub":
		case "d":
		case "event":
		case "page":
		case "null":
			return Res.html(r.host, "页面 " + r.path);
		default:
			return r.seg.isEmpty() ? Res.html(r.host, "首页") : null;
		}
	}

	// ---------------------------------------------------------------- for tests, from any class loader

	private static String call(String method, String path) {
		String at = System.getProperty("stubserver.http");
		if (at == null) throw new IllegalStateException("the stand-in comic server is not running");
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + at + path).openConnection(Proxy.NO_PROXY);
			c.setRequestMethod(method);
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets everything the app changed and reads the data set again. */
	public static void reset() {
		call("POST", "/_stub/reset");
	}

	/** The requests seen since the last reset, as "METHOD host/path". */
	@SuppressWarnings("unchecked")
	public static List<String> hits() {
		return (List<String>) Json.parse(call("GET", "/_stub/hits"));
	}

	// ---------------------------------------------------------------- alone

	static Path dataDir() {
		String p = System.getProperty("stubserver.data");
		if (p != null) return Paths.get(p);
		for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
			Path data = d.resolve("stubs/server/data");
			if (Files.isDirectory(data)) return data;
		}
		throw new IllegalStateException("stubs/server/data not found; set -Dstubserver.data");
	}

	static Path workDir() {
		String p = System.getProperty("stubserver.dir");
		if (p != null) return Paths.get(p);
		return dataDir().getParent().getParent().getParent().resolve("target/stub-server");
	}

	/**
	 * Runs the server alone: ports from -Dstubserver.httpPort (8480), httpsPort (8443) and
	 * socksPort (1080). Another JVM reaches it with the options printed at start.
	 */
	public static void main(String[] args) throws Exception {
		ComicServer s = new ComicServer(dataDir(), workDir(), true);
		s.start(Integer.getInteger("stubserver.httpPort", 8480), Integer.getInteger("stubserver.httpsPort", 8443),
				Integer.getInteger("stubserver.socksPort", 1080));
		System.out.println("Stand-in comic server: http 127.0.0.1:" + s.httpPort() + ", https 127.0.0.1:" + s.httpsPort()
				+ ", socks 127.0.0.1:" + s.socksPort());
		System.out.println("Options for the app's JVM:\n  -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=" + s.socksPort()
				+ " -Djdk.net.hosts.file=" + s.hostsFile() + " -Djavax.net.ssl.trustStore=" + s.trustStore()
				+ " -Djavax.net.ssl.trustStorePassword=" + PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
		Thread.currentThread().join();
	}
}
