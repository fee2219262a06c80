/*
 * Runs a local proxy HTTP server in front of a SaleServer and points both service properties at
 * it, so the app's calls pass through it. Each request body is read first. A body holding the held
 * text blocks until release or for ten seconds. Every request is then forwarded with the same
 * path, method, content type and body, and its status and reply are sent back. inFlight counts
 * requests between arrival and reply so that release can wait for them. crashes collects uncaught
 * exceptions from any thread until stop.
 */
package com.dalbelia.prontotour;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.SaleServer;

/**
 * Stands between the app and the stand-in server, with both service settings pointed at it. A
 * request whose body holds the given text waits until release, then goes on to the stand-in like
 * every other; a stopped stand-in gives 502. It keeps what the app's other threads throw.
 */
public class HeldReplies {

	final HttpServer server;
	final CountDownLatch released = new CountDownLatch(1);
	final AtomicInteger inFlight = new AtomicInteger();
	public final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	public HeldReplies(SaleServer target, String held) throws IOException {
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets held requests block without keeping the other requests waiting; on
		// the server's single default thread, one held request would stall all the rest.
		server.setExecutor(Executors.newCachedThreadPool());
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		server.createContext("/", exchange -> {
			inFlight.incrementAndGet();
			byte[] body = exchange.getRequestBody().readAllBytes();
			try {
				// The wait times out after ten seconds, so a test that never calls release still
				// gets its replies.
				if (new String(body, "UTF-8").contains(held)) released.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			int status = 502;
			byte[] reply = new byte[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(target.serviceUrl() + exchange.getRequestURI().getPath().substring(1)).openConnection();
				conn.setRequestMethod(exchange.getRequestMethod());
				conn.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
				if (body.length > 0) {
					conn.setDoOutput(true);
					try (OutputStream out = conn.getOutputStream()) { out.write(body); }
				}
				status = conn.getResponseCode();
				// A status of 400 or more has its body on the error stream. Either stream may be
				// null, which leaves the reply empty.
				try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
					reply = in == null ? reply : in.readAllBytes();
				}
			} catch (IOException e) {
				// Any IOException while forwarding sends 502 with an empty body.
				status = 502;
			}
			// A length of -1 tells HttpServer there is no body; 0 would instead mean a chunked
			// body of unknown length.
			exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
			// The count drops only after the reply is written, so release keeps waiting until the
			// bytes have been sent.
			inFlight.decrementAndGet();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("prontotour.saleService", url);
		System.setProperty("prontotour.offerService", url);
	}

	/** Lets the held requests go on, and waits for their replies to reach the app. */
	public void release() {
		released.countDown();
		Host.await(() -> inFlight.get() == 0);
		// Then waits until no live thread's class name starts with com.dorsabex; each wait gives
		// up after Host.await's ten seconds.
		Host.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.dorsabex")));
	}

	public void stop() {
		server.stop(0);
		// Clears the handler set in the constructor, so crashes are no longer collected after
		// stop.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}
}
