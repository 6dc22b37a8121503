/*
 * Test-host shim: on a device, Android's HttpURLConnection reads a backslash in an http URL's path as "/", which the
 * app's image paths rely on (UnionApplication.getImgSize gives "P_180x180\"); the JVM's sends it as it is, and the
 * server stand-in's HttpServer refuses that request line. Installed once per JVM, it hands the JVM's own http handler
 * the URL with its backslashes read as slashes.
 */
package com.teltalio.shadows;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class BackslashUrls {
	private BackslashUrls() {
	}

	public static synchronized void install() throws MalformedURLException {
		// the classes of each Robolectric sandbox are loaded apart: a system property marks the JVM as done
		if (System.getProperty("backslashUrls.installed") != null) {
			return;
		}
		final URL plain = new URL("http://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// an absolute URL of the same protocol keeps the handler of the URL it is read against
				return new URL(plain, u.toString().replace('\\', '/')).openConnection();
			}
		});
		System.setProperty("backslashUrls.installed", "true");
	}
}
