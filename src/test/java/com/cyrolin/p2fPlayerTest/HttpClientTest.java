package com.cyrolin.p2fPlayerTest;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The test player's own HTTP client reading a response from a server on this machine. */
public class HttpClientTest {

	/** A response whose headers come in a read of their own, the body after them. */
	@Test
	public void bodyAloneReachesTheCallbackWhenTheHeadersArriveFirst() throws Exception {
		String body = "{\"header\":{\"pageNum\":1},\"page\":[]}";
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread answer = new Thread(() -> {
				try (Socket s = server.accept()) {
					InputStream in = s.getInputStream();
					String request = "";
					while (!request.contains("\r\n\r\n")) {
						request += (char) in.read();
					}
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread.sleep(300);
					out.write(body.getBytes(StandardCharsets.US_ASCII));
					out.flush();
					Thread.sleep(2000);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			answer.start();

			assertEquals(body, get(server));
		}
	}

	/** Headers and the whole body in one write, no length given: the body ends where the server closes. */
	@Test
	public void bodyWithoutLengthEndsWhereTheServerCloses() throws Exception {
		String body = "{\"header\":{\"pageNum\":1},\"page\":[]}";
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					while (s.getInputStream().available() == 0) {
						Thread.sleep(10);
					}
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			assertEquals(body, get(server));
		}
	}

	/** A server that has gone away: the failed connect reaches the callback. */
	@Test
	public void aRefusedConnectionReachesTheCallbackAsAnError() throws Exception {
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		gone.close();
		assertEquals("error -1", get(gone));
	}

	/** Asks the server for a chapter config and returns the body, or the error, the callback is handed. */
	static String get(ServerSocket server) throws InterruptedException {
		BlockingQueue<String> got = new ArrayBlockingQueue<>(1);
		HttpCallback callback = new HttpCallback() {
			public void onComplete() {
			}

			public void onError(int responseCode) {
				got.add("error " + responseCode);
			}

			public void onRedirect(String newUrl) {
			}

			public void onData(byte[] data, String contentType) {
				got.add(new String(data, StandardCharsets.US_ASCII));
			}

			public void onHostUnresolved() {
			}
		};
		new HttpClient(callback, 2).startRequest("http://127.0.0.1:" + server.getLocalPort() + "/book/test2.json", 0, 0,
				new HashMap(), HttpClient.modeGet);
		return got.poll(5, TimeUnit.SECONDS);
	}
}
