/*
 * Stand-in for: the restaurant's POS server (the cash-register server the pocket-waiter app is a client of),
 * which cannot be had here. A small working replacement that speaks the app's own protocol
 * (../shared/protocol.md): TCP 8098 line commands answered by a line or by Java-serialised objects of the
 * app's own classes, HTTP 8081 JSON endpoints (HttpApi), and the UDP push bitmask the app listens for on 46578.
 * Its catalogue comes from a data file (stubs/server/posserver.json); its live state is in PosState.
 * Licence queries (GQ, GU) always refuse.
 *
 * Start alone: java posserver.PosServer [dataFile] [host] [tcpPort] [httpPort] [pushPort]
 * In-process: PosServer s = new PosServer(dataFile, "127.0.0.1"); s.start(); ... s.stop();
 */
package posserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PosServer {

	public static final int TCP_PORT = 8098;
	public static final int HTTP_PORT = 8081;
	public static final int PUSH_PORT = 46578;

	/** push bits (the app's admin/push_notifications/CommandType) */
	public static final long REFRESH_TABLES = 0x1;
	public static final long REFRESH_BILLS = 0x2;

	public final PosState state;
	final Replies replies;
	private final String host;
	private final int tcpPort;
	private final int httpPort;
	private final int pushPort;
	private ServerSocket serverSocket;
	private HttpApi http;
	private Thread acceptThread;
	private volatile boolean running;
	private volatile boolean pushEnabled = true;
	/** the devices that talked to the server: android id -> address, for the push */
	private final Map<String, InetAddress> devices = new LinkedHashMap<>();
	/** every command line received, in order (for checks) */
	private final List<String> received = new ArrayList<>();
	private final List<Long> pushed = new ArrayList<>();

	public PosServer(File dataFile, String host) throws IOException {
		this(dataFile, host, TCP_PORT, HTTP_PORT, PUSH_PORT);
	}

	public PosServer(File dataFile, String host, int tcpPort, int httpPort, int pushPort) throws IOException {
		this.state = new PosState(dataFile);
		this.replies = new Replies(state);
		this.host = host;
		this.tcpPort = tcpPort;
		this.httpPort = httpPort;
		this.pushPort = pushPort;
	}

	/** the data file shipped with the replacement, relative to the project root */
	public static File defaultDataFile() {
		return new File("stubs/server/posserver.json");
	}

	public synchronized void start() throws IOException {
		if (running)
			return;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(host, tcpPort));
		try {
			http = new HttpApi(this, host, httpPort);
		} catch (IOException e) {
			serverSocket.close();
			throw e;
		}
		http.start();
		running = true;
		acceptThread = new Thread(this::acceptLoop, "posserver-tcp");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public synchronized void stop() {
		running = false;
		try {
			if (serverSocket != null)
				serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		if (http != null)
			http.stop();
		try {
			if (acceptThread != null)
				acceptThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public int getTcpPort() {
		return serverSocket != null ? serverSocket.getLocalPort() : tcpPort;
	}

	public int getHttpPort() {
		return http != null ? http.port() : httpPort;
	}

	public void setPushEnabled(boolean enabled) {
		pushEnabled = enabled;
	}

	public synchronized List<String> received() {
		return new ArrayList<>(received);
	}

	public synchronized List<Long> pushed() {
		return new ArrayList<>(pushed);
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				Thread t = new Thread(() -> serve(s), "posserver-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	// ---------------------------------------------------------------- TCP 8098

	/** the request line, read byte by byte up to '\n' (no read-ahead: an object stream may follow) */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			b.write(c);
		if (c == -1 && b.size() == 0)
			return null;
		String s = b.toString(StandardCharsets.UTF_8.name());
		while (s.endsWith("\r"))
			s = s.substring(0, s.length() - 1);
		return s;
	}

	/** a parsed command line: code, the arguments split by '&', and the device id (the last argument) */
	static final class Request {
		final String line;
		final String code;
		final String args;
		final String[] f;
		final String aid;

		Request(String line) {
			this.line = line;
			code = line.length() >= 2 ? line.substring(0, 2) : line;
			int q = line.indexOf('?');
			if (code.equals("SU") || q < 0)
				args = line.length() > 3 ? line.substring(3) : "";
			else
				args = line.substring(q + 1);
			f = args.split("&", -1);
			int amp = args.lastIndexOf('&');
			aid = amp >= 0 ? args.substring(amp + 1) : args;
		}

		/** the arguments before the device id, joined back (JSON may hold '&') */
		String body() {
			int amp = args.lastIndexOf('&');
			return amp >= 0 ? args.substring(0, amp) : "";
		}

		int i(int n) {
			return Integer.parseInt(f[n].trim());
		}

		long l(int n) {
			return Long.parseLong(f[n].trim());
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			String line = readLine(in);
			if (line == null)
				return;
			Request r = new Request(line);
			synchronized (this) {
				received.add(line);
				if (!r.aid.isEmpty())
					devices.put(r.aid, sock.getInetAddress());
			}
			handle(r, in, out);
			out.flush();
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			System.err.println("posserver: " + e);
		}
	}

	private static void sendObject(OutputStream out, Object o) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(o);
		oos.flush();
	}

	private static void sendLine(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** LINE-OBJ-LINE: ack, read the object the device sends */
	private static Object receiveObject(InputStream in, OutputStream out) throws IOException, ClassNotFoundException {
		sendLine(out, "OK");
		return new ObjectInputStream(in).readObject();
	}

	void handle(Request r, InputStream in, OutputStream out) throws IOException, ClassNotFoundException {
		PosState st = state;
		switch (r.code) {
		// ---- synchronisation
		case "SN":
			st.setNickname(r.aid, r.body());
			return;
		case "GX":
			sendObject(out, replies.allConti());
			return;
		case "GT":
			sendObject(out, replies.tables());
			return;
		case "GA":
			sendObject(out, replies.categories());
			return;
		case "G6":
			sendObject(out, replies.roomCategories());
			return;
		case "GP":
			sendObject(out, replies.products());
			return;
		case "GR":
			sendObject(out, replies.rooms());
			return;
		case "G3":
			sendObject(out, replies.menus());
			return;
		case "GH":
			sendObject(out, replies.phases());
			return;
		case "GM":
			sendObject(out, replies.messages());
			return;
		case "GD":
			sendObject(out, replies.devices());
			return;
		case "GI":
			sendObject(out, replies.variants());
			return;
		case "GV":
			sendObject(out, replies.varCat());
			return;
		case "GY":
			sendObject(out, replies.varProd());
			return;
		case "GO":
			sendObject(out, replies.operators());
			return;
		case "GS":
			sendObject(out, replies.settings());
			return;
		case "G4":
			sendObject(out, replies.notes());
			return;
		case "G1":
			sendObject(out, replies.comandaConfigs());
			return;
		case "GK":
			sendObject(out, replies.preferences());
			return;
		case "GG":
			sendObject(out, replies.vats());
			return;
		case "GJ":
			sendObject(out, replies.coverCharge());
			return;
		case "G5":
			sendObject(out, replies.tenders());
			return;
		case "G2":
			sendObject(out, replies.happyHours());
			return;
		// ---- licences: always refused
		case "GQ":
			sendObject(out, "false");
			return;
		case "GU":
			sendLine(out, "GU-KO:false");
			return;
		// ---- bills
		case "GC": {
			PosState.Bill b = st.getBill(r.i(0), r.f[1], r.i(2), r.aid, true, true);
			sendObject(out, replies.comanda(b, r.i(0), r.i(2), true));
			changed(b != null);
			return;
		}
		case "G8": {
			PosState.Bill b = st.getBill(r.i(0), r.f[1], r.i(2), r.aid, false, false);
			sendObject(out, replies.comanda(b, r.i(0), r.i(2), false));
			return;
		}
		case "G9": {
			PosState.Bill b = st.findBill(r.i(0), r.f[1]);
			sendObject(out, Double.valueOf(b == null ? 0 : st.total(b)));
			return;
		}
		case "SK": {
			boolean ok;
			if (r.f.length >= 4 && r.f[2].equals("1") && st.bill(r.l(1)) == null)
				ok = st.lockTable(r.i(0), r.i(1), r.aid);		// SK?table&op&1&aid
			else
				ok = st.lock(r.l(1), r.i(2), r.aid);			// SK?table&bill&op&aid
			sendLine(out, ok ? "OK" : "KO");
			changed(ok);
			return;
		}
		case "ST": {
			if (r.f.length == 5 && r.f[3].equals("1") && st.bill(r.l(1)) == null) {
				// ST?table&op&nick&1&aid: the device sends its Conto when it has one; the line may come first
				st.unlockTable(r.i(0));
				sendLine(out, "OK");
				changed(true);
				return;
			}
			Object conto = receiveObject(in, out);
			long id = conto != null ? ((Number) Ser.get(conto, "contoId")).longValue() : r.l(1);
			st.unlock(id);
			sendLine(out, "OK");
			changed(true);
			return;
		}
		case "GN": {
			int table = r.i(0);
			st.newBillOnTable(table, r.i(1));
			sendObject(out, replies.conti(st.billsOfTable(table)));
			changed(true);
			return;
		}
		case "SC":
		case "SO":
		case "SB":
		case "SF": {
			Object sc = receiveObject(in, out);
			boolean unlock = r.f.length > 3 && r.f[3].equals("unlock");
			PosState.Bill b = st.store(sc, r.i(0), r.f[1], r.i(2), r.aid);
			if (b != null) {
				if (r.code.equals("SB") || r.code.equals("SF")) {
					st.pay(b.id, r.code.equals("SF") ? 2 : 1, r.i(2));
				} else {
					st.afterStore(b, unlock, r.i(2), r.aid);
					if (r.code.equals("SO"))
						st.orderPrinted(b);
				}
			}
			sendLine(out, b != null ? "OK" : "KO");
			changed(true);
			return;
		}
		case "SP": {
			Object sc = receiveObject(in, out);
			PosState.Bill b = st.store(sc, r.i(0), r.f[1], r.i(2), r.aid);
			if (b != null) {
				st.moved("bill " + b.id + " <- " + r.f[3]);
				// the device locked the destination (GC) only to move the lines into it: the move releases it
				if (r.aid.equals(b.lockedBy))
					st.afterStore(b, true, r.i(2), r.aid);
			}
			sendLine(out, b != null ? "OK" : "KO");
			changed(true);
			return;
		}
		case "DM": {
			Object sc = receiveObject(in, out);
			Object conto = Ser.get(sc, "conto");
			if (conto != null)
				st.cancel(((Number) Ser.get(conto, "contoId")).longValue(), r.i(0));
			sendLine(out, "OK");
			changed(true);
			return;
		}
		case "DC": {
			Object conto = receiveObject(in, out);
			if (conto != null)
				st.cancel(((Number) Ser.get(conto, "contoId")).longValue(), r.i(0));
			sendLine(out, "OK");
			changed(true);
			return;
		}
		case "SU": {
			Object so = receiveObject(in, out);
			Object op = so == null ? null : Ser.get(so, "operator");
			if (op != null)
				st.updateOperator(op);
			sendLine(out, "OK");
			return;
		}
		case "SJ": {
			PosState.Bill b = st.closeRequest(r.i(0), r.f[1]);
			sendLine(out, b != null ? "OK" : "KO");
			changed(b != null);
			return;
		}
		case "SX": {
			PosState.Bill b = st.findBill(r.i(0), r.f[1]);
			if (b != null)
				st.pay(b.id, 1, r.i(2));
			sendLine(out, b != null ? "OK" : "KO");
			changed(b != null);
			return;
		}
		case "SR": {
			PosState.Bill b = st.bill(r.l(0));
			if (b != null)
				st.printed("REPRINT bill " + b.id + " table " + st.tableDescr(b.table) + " operator " + r.f[1]);
			sendLine(out, b != null ? "OK" : "KO");
			return;
		}
		case "GE": {
			int n = st.nextOrderNumber();
			ArrayList<String> l = new ArrayList<>(Arrays.asList(String.valueOf(n), st.setting("order_number_prefix", "N. ") + n));
			sendObject(out, l);
			return;
		}
		case "SL":
		case "SM": {
			JsonObject o;
			try {
				o = JsonParser.parseString(r.body()).getAsJsonObject();
			} catch (RuntimeException e) {
				o = new JsonObject();
				o.addProperty("text", r.body());
			}
			o.addProperty("device", r.aid);
			if (r.code.equals("SL"))
				st.log(o);
			else
				st.message(o);
			sendLine(out, "OK");
			return;
		}
		default:
			sendLine(out, "KO");
		}
	}

	// ---------------------------------------------------------------- UDP push

	/** tables and bills changed: tell the devices */
	void changed(boolean really) {
		if (really)
			push(REFRESH_TABLES | REFRESH_BILLS);
	}

	/** sends the 8-byte big-endian bitmask from port pushPort to every device's pushPort */
	public void push(long mask) {
		Set<InetAddress> targets;
		synchronized (this) {
			pushed.add(mask);
			targets = new LinkedHashSet<>(devices.values());
		}
		if (!pushEnabled || targets.isEmpty())
			return;
		byte[] data = ByteBuffer.allocate(8).putLong(mask).array();
		try (DatagramSocket ds = new DatagramSocket(null)) {
			ds.setReuseAddress(true);
			ds.bind(new InetSocketAddress(host, pushPort));
			for (InetAddress a : targets)
				ds.send(new DatagramPacket(data, data.length, a, pushPort));
		} catch (SocketException e) {
			System.err.println("posserver: push not sent: " + e);
		} catch (IOException e) {
			System.err.println("posserver: push not sent: " + e);
		}
	}

	// ---------------------------------------------------------------- main

	public static void main(String[] args) throws Exception {
		File data = args.length > 0 ? new File(args[0]) : defaultDataFile();
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		int tcp = args.length > 2 ? Integer.parseInt(args[2]) : TCP_PORT;
		int httpPort = args.length > 3 ? Integer.parseInt(args[3]) : HTTP_PORT;
		int push = args.length > 4 ? Integer.parseInt(args[4]) : PUSH_PORT;
		PosServer s = new PosServer(data, host, tcp, httpPort, push);
		s.start();
		System.out.println("POS server replacement on " + host + ": TCP " + s.getTcpPort() + ", HTTP " + s.getHttpPort()
				+ ", push UDP " + push + " (data " + data + "); Ctrl-C to stop");
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}
}
