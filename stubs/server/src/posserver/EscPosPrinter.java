/*
 * Stand-in for: a network ESC/POS receipt printer (the kitchen, summary and pre-bill printers the app
 * reaches at a device's address and port, raw TCP as on port 9100), which this machine does not have.
 * A TCP listener on 127.0.0.1 that reads each connection to its end, answers a real-time status request
 * (DLE EOT n) at once with one status byte (status, by default 0x12: online, cover closed, paper
 * present), closes the connection when the app has shut its output, and keeps the bytes of each
 * connection as one job.
 * A job is read back as a printer would print it: text decoded through the code page selected by
 * ESC t n (or GB18030/GBK in Chinese mode, FS &), lines ended by LF, and every command as its mnemonic.
 *
 * Start: EscPosPrinter p = new EscPosPrinter(port); p.start(); ... p.jobs(); p.stop();  (port 0: any free port)
 */
package posserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EscPosPrinter {

	public static final int STATUS_OK = 0x12;
	public volatile int status = STATUS_OK;

	/** one connection: the bytes received, the printed text and the commands, in order */
	public static class Job {
		public final byte[] bytes;
		public final String text;
		public final List<String> commands = new ArrayList<>();

		public Job(byte[] bytes) {
			this.bytes = bytes;
			this.text = decode(bytes, commands);
		}

		public List<String> lines() {
			List<String> l = new ArrayList<>();
			for (String s : text.split("\n", -1))
				l.add(s);
			return l;
		}

		/** true when the bytes hold seq, at any place */
		public boolean has(int... seq) {
			outer:
			for (int i = 0; i + seq.length <= bytes.length; i++) {
				for (int j = 0; j < seq.length; j++)
					if ((bytes[i + j] & 0xFF) != seq[j])
						continue outer;
				return true;
			}
			return false;
		}
	}

	private final ServerSocket server;
	private final List<Job> jobs = new ArrayList<>();
	private Thread acceptThread;
	private volatile boolean running;

	public EscPosPrinter(int port) throws IOException {
		server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
	}

	public int port() {
		return server.getLocalPort();
	}

	public void start() {
		running = true;
		acceptThread = new Thread(() -> {
			while (running) {
				try {
					Socket s = server.accept();
					Thread t = new Thread(() -> serve(s), "escpos-" + port());
					t.setDaemon(true);
					t.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "escpos-accept-" + port());
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void stop() throws IOException {
		running = false;
		server.close();
	}

	public synchronized List<Job> jobs() {
		return new ArrayList<>(jobs);
	}

	/** the jobs that printed something (not a bare status request) */
	public synchronized List<Job> printed() {
		List<Job> l = new ArrayList<>();
		for (Job j : jobs)
			if (j.text.trim().length() > 0)
				l.add(j);
		return l;
	}

	private void serve(Socket s) {
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			int b;
			int prev1 = -1, prev2 = -1;
			while ((b = in.read()) != -1) {
				got.write(b);
				if (prev2 == 0x10 && prev1 == 0x04 && b >= 1 && b <= 4) {
					sock.getOutputStream().write(status);
					sock.getOutputStream().flush();
					prev1 = prev2 = -1;
					continue;
				}
				prev2 = prev1;
				prev1 = b;
			}
			synchronized (this) {
				jobs.add(new Job(got.toByteArray()));
			}
		} catch (IOException e) {
			synchronized (this) {
				jobs.add(new Job(got.toByteArray()));
			}
		}
	}

	// ------------------------------------------------------------------ what the printer prints

	/** the ESC t n table of the usual ESC/POS printers, for the pages a charset exists for */
	static Charset page(int n) {
		String name;
		switch (n) {
			case 0: name = "IBM437"; break;
			case 1: name = "JIS_X0201"; break;
			case 2: name = "IBM850"; break;
			case 3: name = "IBM860"; break;
			case 4: name = "IBM863"; break;
			case 5: name = "IBM865"; break;
			case 14: name = "x-IBM737"; break;
			case 16: name = "windows-1252"; break;
			case 17: name = "IBM866"; break;
			case 18: name = "IBM852"; break;
			case 19: name = "IBM00858"; break;
			case 49: name = "windows-1255"; break;
			default: name = "IBM437"; break;
		}
		return Charset.forName(name);
	}

	/** arguments after ESC/GS/FS/DLE and the command byte; -1: counted from the data */
	static int args(int prefix, int cmd) {
		switch (prefix) {
			case 0x1B:
				switch (cmd) {
					case '@': case 'm': case 'i': case '2': return 0;
					case 'B': case 'c': return 2;
					case 'p': return 3;
					case '*': return -1;
					default: return 1;
				}
			case 0x1D:
				switch (cmd) {
					case 'V': case 'v': case '(': case 'k': return -1;
					case 'L': case 'W': case 'P': return 2;
					default: return 1;
				}
			case 0x1C:
				switch (cmd) {
					case '&': case '.': return 0;
					case 'p': return 2;
					default: return 1;
				}
			default:
				return 1;
		}
	}

	static String decode(byte[] b, List<String> commands) {
		StringBuilder text = new StringBuilder();
		ByteArrayOutputStream run = new ByteArrayOutputStream();
		Charset cs = page(0);
		boolean chinese = false;
		int i = 0;
		while (i < b.length) {
			int c = b[i] & 0xFF;
			if (c == 0x1B || c == 0x1D || c == 0x1C || c == 0x10) {
				flush(text, run, chinese ? Charset.forName("GB18030") : cs);
				if (i + 1 >= b.length)
					break;
				int cmd = b[i + 1] & 0xFF;
				int n = args(c, cmd);
				int start = i + 2;
				if (n < 0)
					n = dataLength(c, cmd, b, start);
				StringBuilder m = new StringBuilder(c == 0x1B ? "ESC" : c == 0x1D ? "GS" : c == 0x1C ? "FS" : "DLE");
				m.append(' ').append(cmd >= 0x20 && cmd < 0x7F ? String.valueOf((char) cmd) : String.valueOf(cmd));
				for (int k = start; k < start + n && k < b.length && k < start + 4; k++)
					m.append(' ').append(b[k] & 0xFF);
				commands.add(m.toString());
				if (c == 0x1B && cmd == 't' && start < b.length)
					cs = page(b[start] & 0xFF);
				else if (c == 0x1C && cmd == '&')
					chinese = true;
				else if (c == 0x1C && cmd == '.')
					chinese = false;
				i = start + n;
			} else if (c == 0x0A) {
				flush(text, run, chinese ? Charset.forName("GB18030") : cs);
				text.append('\n');
				i++;
			} else if (c < 0x20) {
				i++;
			} else {
				run.write(c);
				i++;
			}
		}
		flush(text, run, chinese ? Charset.forName("GB18030") : cs);
		return text.toString();
	}

	private static void flush(StringBuilder text, ByteArrayOutputStream run, Charset cs) {
		if (run.size() > 0)
			text.append(new String(run.toByteArray(), cs));
		run.reset();
	}

	private static int u(byte[] b, int i) {
		return i < b.length ? b[i] & 0xFF : 0;
	}

	/** the argument length of the commands that carry data */
	private static int dataLength(int prefix, int cmd, byte[] b, int p) {
		if (prefix == 0x1B) // ESC * m nL nH d...
			return 3 + (u(b, p + 1) + 256 * u(b, p + 2)) * (u(b, p) >= 32 ? 3 : 1);
		switch (cmd) {
			case 'V': // GS V m [n]
				return u(b, p) >= 65 ? 2 : 1;
			case 'v': // GS v 0 m xL xH yL yH d...
				return 6 + (u(b, p + 2) + 256 * u(b, p + 3)) * (u(b, p + 4) + 256 * u(b, p + 5));
			case '(': // GS ( k pL pH d...
				return 3 + u(b, p + 1) + 256 * u(b, p + 2);
			default: // GS k m d... NUL
				int n = 1;
				while (p + n < b.length && b[p + n] != 0)
					n++;
				return n + 1;
		}
	}
}
