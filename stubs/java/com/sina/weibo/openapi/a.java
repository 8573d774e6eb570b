// Stand-in for the Weibo open API runner the code calls as com.sina.weibo.openapi.a: sends the
// request over HTTP (HttpURLConnection) to the URL given (https://api.weibo.com/2/...), GET with a
// query string or POST with a form body (multipart when "pic" names a file), and hands the answer
// to the listener on a worker thread.
package com.sina.weibo.openapi;

import com.sina.weibo.sdk.a.c;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class a {

	/** Sends the request on a worker thread. */
	public static void a(final String url, final com.sina.weibo.sdk.auth.g params, final String httpMethod,
			final g listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = send(url, params, httpMethod);
					int status = connection.getResponseCode();
					if (status / 100 == 2) {
						listener.a(read(connection.getInputStream()));
					} else {
						listener.a(status);
					}
					connection.disconnect();
				} catch (IOException e) {
					listener.a(new c(e.toString()));
				}
			}
		}.start();
	}

	/** Sends the request on this thread and returns the response body; any failure throws c. */
	public static String request(String url, com.sina.weibo.sdk.auth.g params, String httpMethod) throws c {
		try {
			HttpURLConnection connection = send(url, params, httpMethod);
			int status = connection.getResponseCode();
			InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : read(in);
			connection.disconnect();
			if (status / 100 != 2) {
				throw new c("HTTP " + status + " " + body);
			}
			return body;
		} catch (IOException e) {
			throw new c(e.toString());
		}
	}

	private static HttpURLConnection send(String url, com.sina.weibo.sdk.auth.g params, String httpMethod)
			throws IOException {
		boolean post = "POST".equalsIgnoreCase(httpMethod);
		String pic = params == null ? null : params.b("pic");
		boolean multipart = post && pic != null && new File(pic).isFile();
		String query = encode(params, multipart ? "pic" : null);
		HttpURLConnection connection = (HttpURLConnection) new URL(post || query.length() == 0 ? url
				: url + (url.indexOf('?') < 0 ? "?" : "&") + query).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setRequestMethod(post ? "POST" : "GET");
		if (!post) {
			return connection;
		}
		connection.setDoOutput(true);
		DataOutputStream out;
		if (multipart) {
			String boundary = "----weibo" + System.currentTimeMillis();
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			out = new DataOutputStream(connection.getOutputStream());
			for (String key : params.keys()) {
				if (!key.equals("pic")) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
							+ params.b(key) + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
					+ new File(pic).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream file = new FileInputStream(pic);
			byte[] buffer = new byte[8192];
			for (int n; (n = file.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			file.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		} else {
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			out = new DataOutputStream(connection.getOutputStream());
			out.write(query.getBytes("UTF-8"));
		}
		out.close();
		return connection;
	}

	private static String encode(com.sina.weibo.sdk.auth.g params, String skip) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keys()) {
				String value = params.b(key);
				if (key.equals(skip) || value == null) {
					continue;
				}
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
			}
		}
		return query.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
