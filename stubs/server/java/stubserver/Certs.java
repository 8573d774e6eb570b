package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in server: its TLS certificate, self-signed for the app's host names, made with the
 * JDK's keytool on first start and kept in the work directory; and a trust store holding it
 * beside the JDK's CA certificates.
 */
final class Certs {
	private Certs() {
	}

	/** Made again when the names change (they are kept beside the key as server.san). */
	static KeyStore serverKeys(Path dir, List<String> hosts) throws Exception {
		Path file = dir.resolve("server.p12"), names = dir.resolve("server.san");
		StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
		for (String h : hosts) san.append(",dns:").append(h);
		if (!Files.exists(file) || !Files.exists(names) || !Files.readString(names).equals(san.toString())) {
			Files.deleteIfExists(file);
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize",
					"2048", "-validity", "3650", "-dname", "CN=comic.example, O=Stand-in comic server", "-ext",
					san.toString(), "-keystore", file.toString(), "-storetype", "PKCS12", "-storepass",
					ComicServer.PASSWORD, "-keypass", ComicServer.PASSWORD).redirectErrorStream(true)
					.redirectOutput(new File(dir.toFile(), "keytool.log")).start();
			if (p.waitFor() != 0) throw new IOException("keytool failed, see " + dir.resolve("keytool.log"));
			Files.writeString(names, san.toString());
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(file)) {
			ks.load(in, ComicServer.PASSWORD.toCharArray());
		}
		return ks;
	}

	/** The JDK's CA certificates plus the server's own, written to file and returned. */
	static KeyStore trustStore(Path file, KeyStore server) throws Exception {
		KeyStore t = KeyStore.getInstance("PKCS12");
		t.load(null, null);
		Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
		try (InputStream in = Files.newInputStream(cacerts)) {
			KeyStore ca = KeyStore.getInstance(KeyStore.getDefaultType());
			ca.load(in, null);
			for (Enumeration<String> e = ca.aliases(); e.hasMoreElements();) {
				String a = e.nextElement();
				Certificate c = ca.getCertificate(a);
				if (c != null) t.setCertificateEntry(a, c);
			}
		} catch (IOException | RuntimeException e) {
			// without the JDK's list only the server's own certificate is trusted
		}
		t.setCertificateEntry("stubserver", server.getCertificate("stubserver"));
		try (OutputStream out = Files.newOutputStream(file)) {
			t.store(out, ComicServer.PASSWORD.toCharArray());
		}
		return t;
	}
}
