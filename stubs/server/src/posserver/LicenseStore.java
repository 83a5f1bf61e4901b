/*
 * Stand-in for: the licence store the app asks before a licence transfer (RemoteCheckLicenseTask: the
 * internet probe, pref internet_check_address, then an HTTPS POST to pref license_check_url), which is the
 * vendor's and cannot be had. It listens on 127.0.0.1 and refuses every licence: each connection is
 * accepted, counted and closed at once, without a byte, so no TLS session and no licence answer ever
 * comes from it. Point both settings at it: "127.0.0.1:<port>" and "https://127.0.0.1:<port>/...".
 *
 * In-process: LicenseStore ls = new LicenseStore(); ls.start(); ... ls.connections(); ls.stop();
 */
package posserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseStore {

	private final ServerSocket server;
	private final AtomicInteger connections = new AtomicInteger();
	private volatile boolean running;

	/** on a free port of 127.0.0.1 */
	public LicenseStore() throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress("127.0.0.1", 0));
	}

	public int port() {
		return server.getLocalPort();
	}

	/** the connections taken (and refused) so far */
	public int connections() {
		return connections.get();
	}

	public void start() {
		running = true;
		Thread t = new Thread(() -> {
			while (running) {
				try (Socket s = server.accept()) {
					connections.incrementAndGet();
				} catch (IOException e) {
					if (!running)
						return;
				}
			}
		}, "licence-store");
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		running = false;
		try {
			server.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
