/*
 * Stand-in for every server the app talks to, on one port of 127.0.0.1 (18080 by default):
 * the app's own server (qt_server/*.do, protocols.html, help.html, qingting.jsp), carrier billing and
 * sign-in (answered by the own-server endpoints), the China Mobile SDK server (/wapServer/..., reached
 * through the JVM proxy), the song recognition service (the path of UrlUtils.getDistinguishMusicUrl,
 * also through the proxy) and the stand-in-only endpoints under stub/ (see StubHandler).
 * State lives in memory (Store); the catalogue comes from catalog.json beside this class.
 * Run alone: java qtstub.StubServer [port]; in tests: StubServer.start(port) / reset() / stop().
 */
package qtstub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer implements HttpHandler {

	public static final int DEFAULT_PORT = 18080;

	private static HttpServer server;
	private static ExecutorService pool;
	private static int port = DEFAULT_PORT;
	static Store store;
	static boolean echo = false;

	public static void main(String[] args) {
		echo = true;
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
	}

	public static synchronized void start(int p) {
		if (server != null) {
			return;
		}
		try {
			port = p;
			if (store == null) {
				store = new Store();
			}
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
			server.createContext("/", new StubServer());
			pool = Executors.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "qtstub");
					t.setDaemon(true);
					return t;
				}
			});
			server.setExecutor(pool);
			server.start();
		} catch (IOException e) {
			server = null;
			throw new IllegalStateException("stand-in server can't listen on " + p, e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			pool = null;
		}
	}

	/** Clears users, logs, codes and queues, and reloads the preset users of the data file. */
	public static synchronized void reset() {
		store = new Store();
	}

	/** Absolute URL on this server for a path of the data file. */
	static String url(String rel) {
		return rel == null ? "" : "http://127.0.0.1:" + port + "/" + rel;
	}

	/** One request: the path, the form and query fields, and for own-server requests head and body. */
	static class Req {
		String method, path, raw;
		Map<String, String> form = new HashMap<String, String>();
		JSONObject head = new JSONObject(), body = new JSONObject();

		String imsi() {
			String s = head.getString("imsi");
			return s == null ? "" : s;
		}

		String s(String k) {
			return body.getString(k);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			parseForm(ex.getRequestURI().getRawQuery(), r.form);
			if (!r.raw.startsWith("zc:") && !r.raw.startsWith("<")) {
				parseForm(r.raw, r.form);
			}
			if (echo) {
				System.out.println(r.method + " " + ex.getRequestURI() + " " + (r.form.isEmpty() ? r.raw : r.form));
			}
			Object out;
			synchronized (StubServer.class) {
				out = route(r, ex);
			}
			if (out == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (out instanceof byte[]) {
				String p = r.path;
				send(ex, 200, p.endsWith(".png") ? "image/png" : "audio/wav", (byte[]) out);
			} else if (out instanceof String) {
				String type = r.path.startsWith("/wapServer/") ? "text/xml; charset=UTF-8" : "text/html; charset=UTF-8";
				send(ex, 200, type, ((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				// Non-ASCII characters go out escaped (BrowserCompatible), so any client charset reads the answer alike.
				String s = JSON.toJSONString(out, SerializerFeature.BrowserCompatible);
				if (echo) {
					System.out.println("  -> " + JSON.toJSONString(out));
				}
				send(ex, 200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Object route(Req r, HttpExchange ex) {
		String p = r.path;
		if (p.startsWith("/qt_server/")) {
			String name = p.substring("/qt_server/".length());
			String msg = r.form.get("msg");
			JSONObject m = msg == null || msg.isEmpty() ? null : JSON.parseObject(msg);
			if (m != null) {
				if (m.get("head") instanceof JSONObject) {
					r.head = m.getJSONObject("head");
				}
				if (m.get("body") instanceof JSONObject) {
					r.body = m.getJSONObject("body");
				}
			}
			Object out = OwnHandler.handle(name, r);
			if (out == null) {
				out = RingHandler.handle(name, r);
			}
			if (out == null) {
				out = MallHandler.handle(name, r);
			}
			return out;
		}
		if (p.startsWith("/stub/")) {
			return StubHandler.handle(p.substring("/stub/".length()), r);
		}
		if (p.startsWith("/wapServer/")) {
			return StubHandler.wapServer(p.substring("/wapServer/".length()), r, ex.getRequestHeaders().getFirst("Authorization"));
		}
		if (p.equals(StubHandler.RECOGNITION_PATH)) {
			return StubHandler.recognize(r);
		}
		return StubHandler.page(p.substring(1));
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				into.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	// --- small helpers shared by the handlers ---

	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONArray phones(JSONObject body, String key) {
		JSONArray out = new JSONArray();
		JSONArray a = body.getJSONArray("phones");
		for (int i = 0; a != null && i < a.size(); i++) {
			JSONObject o = a.getJSONObject(i);
			if (o != null && o.getString(key) != null) {
				out.add(o.getString(key));
			}
		}
		return out;
	}

	static int intOf(Object o, int def) {
		try {
			return o == null ? def : Integer.parseInt(o.toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
