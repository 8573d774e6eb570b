package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server: one request. The path split into decoded segments, the query and a form (or
 * multipart) body merged into one parameter map, the headers and the raw body.
 */
final class Req {
	final String method;
	final String host;
	final String path;
	final List<String> seg = new ArrayList<>();
	final Map<String, String> p = new LinkedHashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final byte[] body;
	private final HttpExchange ex;

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.method = ex.getRequestMethod();
		String h = ex.getRequestHeaders().getFirst("Host");
		this.host = h == null ? "" : h.replaceAll(":\\d+$", "").toLowerCase();
		String raw = ex.getRequestURI().getRawPath();
		this.path = decode(raw);
		for (String s : raw.split("/"))
			if (!s.isEmpty()) seg.add(decode(s));
		form(ex.getRequestURI().getRawQuery());
		this.body = readAll(ex.getRequestBody());
		String type = header("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) multipart(type);
		else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		in.transferTo(o);
		return o.toByteArray();
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** k=v pairs split at the first "="; values are URL-decoded ("+" is a space in a form). */
	private void form(String q) {
		if (q == null || q.isEmpty()) return;
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				p.put(k, v);
			}
		}
	}

	private void multipart(String type) {
		int b = type.indexOf("boundary=");
		if (b < 0) return;
		String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0) continue;
			String head = part.substring(0, end);
			String data = part.substring(end + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			if (!m.find()) continue;
			byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) files.put(m.group(1), bytes);
			else p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
		}
	}

	String get(String k) {
		return p.get(k);
	}

	String get(String k, String def) {
		String v = p.get(k);
		return v == null || v.isEmpty() ? def : v;
	}

	int getInt(String k, int def) {
		return num(p.get(k), def);
	}

	String seg(int i) {
		return i < seg.size() ? seg.get(i) : null;
	}

	int segInt(int i, int def) {
		return num(seg(i), def);
	}

	static int num(String s, int def) {
		try {
			return s == null ? def : (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}
}
