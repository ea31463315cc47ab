/*
 * Runs a local HTTP server on a free port that logs each request's path and body. It answers every
 * request with the same status, content type, body and optional cookie. Tests set these fields, or
 * the body through reply, before the app sends its request, and point the app at address.
 */
package com.garrebex.voip.android.smartpbx.wpb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP server on 127.0.0.1 that gives every request the reply the test set, for odd replies. */
final class Replies implements AutoCloseable {
	private final HttpServer server;
	final List<String> requests = new CopyOnWriteArrayList<>();
	volatile int status = 200;
	volatile String type = "text/xml; charset=UTF-8";
	volatile String body = "";
	volatile boolean cookie = true;

	Replies() throws IOException {
		// Port 0 takes any free port, and a backlog of 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			if (cookie) {
				exchange.getResponseHeaders().set("Set-Cookie", "S=1; Path=/");
			}
			// A length of -1 sends no body at all when the body is empty.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	/**
	 * Returns this so that calls can be chained.
	 */
	Replies reply(String xml) {
		body = xml;
		return this;
	}

	String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
