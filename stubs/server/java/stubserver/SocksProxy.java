package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BiFunction;

/**
 * Stand-in server: a small SOCKS 4/4a/5 listener (CONNECT only, no authentication). The route
 * function picks where each connection goes by the host (a name or an address) and port the
 * client asked for; the bytes are then copied both ways.
 */
final class SocksProxy {
	private final ServerSocket server;
	private final BiFunction<String, Integer, InetSocketAddress> route;

	SocksProxy(int port, BiFunction<String, Integer, InetSocketAddress> route) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.route = route;
		Thread t = new Thread(this::accept, "stubserver-socks");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket c = server.accept();
				Thread t = new Thread(() -> serve(c), "stubserver-socks-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket c) {
		try {
			DataInputStream in = new DataInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			int ver = in.read();
			String host;
			int port;
			if (ver == 5) {
				in.skipNBytes(in.read());
				// Picks method 0 (no authentication) without checking the offered list, where RFC
				// 1928 has the server choose from that list and send 0xFF if none fits.
				out.write(new byte[] { 5, 0 });
				in.read();
				int cmd = in.read();
				in.read();
				int atyp = in.read();
				if (atyp == 1) {
					host = InetAddress.getByAddress(in.readNBytes(4)).getHostAddress();
				} else if (atyp == 3) {
					host = new String(in.readNBytes(in.read()), StandardCharsets.US_ASCII);
				} else {
					host = InetAddress.getByAddress(in.readNBytes(16)).getHostAddress();
				}
				port = in.readUnsignedShort();
				if (cmd != 1) {
					out.write(new byte[] { 5, 7, 0, 1, 0, 0, 0, 0, 0, 0 });
					c.close();
					return;
				}
			} else if (ver == 4) {
				// The SOCKS 4 command byte is read and dropped, so a BIND request is handled as a
				// CONNECT.
				in.read();
				port = in.readUnsignedShort();
				byte[] ip = in.readNBytes(4);
				readZ(in);
				host = InetAddress.getByAddress(ip).getHostAddress();
				if (ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0) host = readZ(in);
			} else {
				c.close();
				return;
			}
			Socket t = new Socket(Proxy.NO_PROXY);
			try {
				t.connect(route.apply(host, port), 10000);
			} catch (IOException e) {
				out.write(ver == 5 ? new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 } : new byte[] { 0, 0x5b, 0, 0, 0, 0, 0, 0 });
				c.close();
				return;
			}
			// The reply's bound address and port are all zero, not the outgoing socket's own.
			out.write(ver == 5 ? new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 } : new byte[] { 0, 0x5a, 0, 0, 0, 0, 0, 0 });
			out.flush();
			Thread back = new Thread(() -> copy(t, c), "stubserver-socks-pipe");
			back.setDaemon(true);
			back.start();
			copy(c, t);
			back.join();
			t.close();
			c.close();
		} catch (IOException | InterruptedException e) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static String readZ(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int ch = in.read(); ch > 0; ch = in.read()) b.append((char) ch);
		return b.toString();
	}

	private static void copy(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			try {
				to.close();
				from.close();
			} catch (IOException ignored) {
			}
		}
	}
}
