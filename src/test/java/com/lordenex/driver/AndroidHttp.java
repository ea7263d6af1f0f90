package com.lordenex.driver;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;

/**
 * The host's part for HttpURLConnection: Android's (OkHttp inside) sends a URL's non-ASCII
 * characters percent-encoded as UTF-8; the JVM's sends them raw, which the stand-in's HTTP server
 * refuses (400). So http URLs are encoded the same way here before the JVM's handler connects.
 */
final class AndroidHttp {

	private AndroidHttp() {
	}

	/** Once a JVM (a later call, e.g. from another sandbox, finds it installed). */
	static void encodeUrls() {
		try {
			final URL jvm = new URL("http://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL u) throws IOException {
					return new URL(jvm, ascii(u.toString())).openConnection();
				}

				@Override
				protected URLConnection openConnection(URL u, Proxy p) throws IOException {
					return new URL(jvm, ascii(u.toString())).openConnection(p);
				}

				@Override
				protected int getDefaultPort() {
					return 80;
				}
			});
		} catch (Error | IOException e) {
			// installed already
		}
	}

	private static String ascii(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			sb.append(b < 0 ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
		}
		return sb.toString();
	}
}
