/*
 * A small JDK HttpServer on the loopback address at a free port, with one context on "/" that
 * dispatches on the request path. Tests build it, use url to address it and stop it through the
 * server field.
 */
package com.dorsabex.httpmanager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A server of the tests' own on this machine: /echo answers with the request's content type on
 * the first line and then its body; /big and the paths below it answer with 64 KiB, slowly; anything
 * else is not found.
 */
class EchoServer {

	static final int BIG = 64 * 1024;
	final HttpServer server;

	EchoServer() {
		try {
			// Port 0 lets the system choose a free port, and url reads the chosen port back.
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/echo")) {
				// If the request has no Content-Type, the concatenation writes "null" on the first
				// line.
				body.write((exchange.getRequestHeaders().getFirst("Content-Type") + "\n").getBytes("UTF-8"));
				body.write(exchange.getRequestBody().readAllBytes());
			} else if (path.startsWith("/big")) {
				// Two halves 200 ms apart, so that the client reports its progress between them.
				exchange.sendResponseHeaders(200, BIG);
				exchange.getResponseBody().write(new byte[BIG / 2]);
				exchange.getResponseBody().flush();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				exchange.getResponseBody().write(new byte[BIG / 2]);
				exchange.close();
				return;
			}
			// /echo always writes at least the newline, so it gets 200. Every other path leaves
			// the body empty and gets 404 with -1, meaning no body.
			exchange.sendResponseHeaders(body.size() > 0 ? 200 : 404, body.size() > 0 ? body.size() : -1);
			exchange.getResponseBody().write(body.toByteArray());
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
}
