package com.rentevan.text;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Serves a PNG the test makes at /image.png on loopback, and counts the requests for it; await waits
 * for work that a background thread posts to the main looper.
 */
public class ImageServer implements AutoCloseable {

	public static final int WIDTH = 7;
	public static final int HEIGHT = 5;

	public final AtomicInteger requests = new AtomicInteger();
	private final HttpServer server;

	public ImageServer() throws IOException {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, and url reads it back. Backlog 0 takes the
		// system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/image.png", exchange -> {
			requests.incrementAndGet();
			// Paths such as /missing.png match no context, so they get a 404 and are not counted.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until done answers true, for up to five seconds. */
	public static boolean await(Callable<Boolean> done) throws Exception {
		// 100 rounds with a 50 ms sleep make the five seconds. Idling first runs any posted work
		// before each check.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	@Override
	public void close() {
		// Delay 0 stops the server at once, without waiting for exchanges still in progress.
		server.stop(0);
	}
}
