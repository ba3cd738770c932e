package com.zalvonex.zuoz.inprocess.zbrowser;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Serves the test pages under src/test/resources/pages on a loopback port.
 */
final class PageServer {

	private static HttpServer server;

	private PageServer() {
	}

	/**
	 * Starts the server once for the test JVM and returns the URL of the named page.
	 */
	static synchronized String url(String page) throws Exception {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				InputStream resource = PageServer.class.getResourceAsStream("/pages" + exchange.getRequestURI().getPath());
				if (resource == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = resource.readAllBytes();
					String path = exchange.getRequestURI().getPath();
					exchange.getResponseHeaders().add("Content-Type", path.endsWith(".png") ? "image/png" : "text/html");
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			});
			server.start();
		}
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + page;
	}
}
