/*
 * Stand-in for: the POS server's HTTP 8081 endpoints (part of the POS-server replacement): time, account
 * server, bill locks, pre-bills, payments and splits, table moves, TAD sessions, shifts and wallet, warehouse
 * stock and product images, daily stock (api/products/...). Answers are computed from PosState.
 */
package posserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvibex.pos.shifts.Shifts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HttpApi {

	private static final Pattern DAILY_ONE = Pattern.compile("/api/products/(\\d+)/current-day-availability");
	private static final Pattern DAILY_CHANGE = Pattern.compile("/api/products/(\\d+)/current-day-availability/(add|subtract)/(-?\\d+)");

	private final PosServer server;
	private final PosState st;
	private final HttpServer http;
	private final java.util.concurrent.ExecutorService executor;
	private final Gson gson = new GsonBuilder().serializeNulls().create();

	/** an answer: HTTP status, content type, body */
	static final class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		static Reply text(int code, String s) {
			return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}

		static Reply json(String s) {
			return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	HttpApi(PosServer server, String host, int port) throws IOException {
		this.server = server;
		this.st = server.state;
		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "posserver-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::exchange);
	}

	void start() {
		http.start();
	}

	void stop() {
		http.stop(0);
		executor.shutdown();
	}

	int port() {
		return http.getAddress().getPort();
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply r;
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			String body = read(ex.getRequestBody());
			r = route(ex.getRequestMethod(), path, q, body);
		} catch (RuntimeException e) {
			r = Reply.text(400, "bad request: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0)
			b.write(buf, 0, n);
		return b.toString(StandardCharsets.UTF_8.name());
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null)
			return m;
		for (String kv : raw.split("&")) {
			int e = kv.indexOf('=');
			String k = e < 0 ? kv : kv.substring(0, e);
			String v = e < 0 ? "" : kv.substring(e + 1);
			try {
				m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | java.io.UnsupportedEncodingException ex) {
				m.put(k, v);
			}
		}
		return m;
	}

	private static int i(Map<String, String> q, String k) {
		return (int) Double.parseDouble(q.get(k));
	}

	private static long l(Map<String, String> q, String k) {
		return (long) Double.parseDouble(q.get(k));
	}

	private static double d(Map<String, String> q, String k) {
		return Double.parseDouble(q.get(k));
	}

	private static String num(double v) {
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	Reply route(String method, String path, Map<String, String> q, String body) throws IOException {
		switch (path) {
		case "/time": {
			long now = System.currentTimeMillis();
			TimeZone tz = TimeZone.getTimeZone(st.setting("timezone", TimeZone.getDefault().getID()));
			JsonObject o = new JsonObject();
			o.addProperty("timestamp", now / 1000);
			o.addProperty("timezone", tz.getOffset(now) / 3600000);
			o.addProperty("timezone_name", tz.getID());
			return Reply.json(o.toString());
		}
		case "/getaccountserver":
			return Reply.text(200, st.setting("account_server", "--"));
		case "/syncLock": {
			PosState.Bill b = st.bill(l(q, "bill"));
			// {"<lockerOperatorId>":"<aid>"}; a free or closed bill: {"-1":null}
			if (b == null || b.lockOp == PosState.NO_LOCK || b.lockedBy == null)
				return Reply.json("{\"" + PosState.NO_LOCK + "\":null}");
			JsonObject o = new JsonObject();
			o.addProperty(String.valueOf(b.lockOp), b.lockedBy);
			return Reply.json(o.toString());
		}
		case "/preconto": {
			PosState.Bill b = st.bill(l(q, "bill"));
			if (b == null)
				return Reply.text(404, "bill not found");
			st.setPreconto(b.id);
			st.printed(String.join("\n", st.receipt(b, "PRECONTO")));
			server.changed(true);
			return Reply.text(200, "ok");
		}
		case "/precontoRemote": {
			PosState.Bill b = st.bill(l(q, "bill"));
			if (b == null)
				return Reply.text(404, "bill not found");
			st.setPreconto(b.id);
			server.changed(true);
			return Reply.json(document(st.receipt(b, "PRECONTO")).toString());
		}
		case "/getBillRemote": {
			PosState.Bill b = st.bill(l(q, "bill"));
			if (b == null)
				return Reply.text(404, "bill not found");
			JsonArray a = new JsonArray();
			a.add(document(st.receipt(b, "CONTO")));
			return Reply.json(a.toString());
		}
		case "/payBill": {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			PosState.Bill b = st.bill(o.get("contoId").getAsLong());
			if (b == null)
				return Reply.text(404, "bill not found");
			String by = o.has("locked_by") ? o.get("locked_by").getAsString() : null;
			if (b.lockOp != PosState.NO_LOCK && b.lockedBy != null && !b.lockedBy.equals(by))
				return Reply.text(409, "bill locked by another device");
			st.pay(b.id, o.get("payment").getAsInt(), o.get("operator").getAsInt());
			server.changed(true);
			return Reply.text(200, "ok");
		}
		case "/setBill": {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			Object sc = serialComanda(o.get("serialComanda").getAsString());
			Object conto = Ser.get(sc, "conto");
			int op = o.get("operator").getAsInt();
			String by = conto == null ? null : Ser.getStr(conto, "lockedBy");
			int table = conto == null ? 0 : tableOf(conto);
			PosState.Bill b = st.store(sc, table, conto == null ? null : Ser.getStr(conto, "nickname"), op, by);
			if (b == null)
				return Reply.text(200, "Conto bloccato da un altro dispositivo");
			st.pay(b.id, o.get("payment").getAsInt(), op);
			server.changed(true);
			return Reply.text(200, "ok");
		}
		case "/splitBill": {
			JsonObject o = JsonParser.parseString(body).getAsJsonObject();
			Object rest = serialComanda(o.get("serialComandaConto").getAsString());
			Object split = serialComanda(o.get("serialComandaSplit").getAsString());
			int op = o.get("operator").getAsInt();
			Object conto = Ser.get(rest, "conto");
			String by = conto == null ? null : Ser.getStr(conto, "lockedBy");
			int table = conto == null ? 0 : tableOf(conto);
			PosState.Bill b = st.store(rest, table, conto == null ? null : Ser.getStr(conto, "nickname"), op, by);
			if (b == null)
				return Reply.text(200, "Conto bloccato da un altro dispositivo");
			st.paySplit(table, split, o.get("payment").getAsInt(), op);
			if ("true".equals(q.get("unlock")))
				st.afterStore(b, true, op, by);
			server.changed(true);
			return Reply.text(200, "ok");
		}
		case "/api/server/accounts/updateunlock": {
			PosState.Bill b = st.bill(l(q, "conto_id"));
			if (b != null)
				st.unlock(b.id);
			server.changed(true);
			return Reply.text(200, "ok");
		}
		case "/movement": {
			st.moved(q.get("src") + " -> " + q.get("dest") + (q.containsKey("msg") ? ": " + q.get("msg") : ""));
			return Reply.text(200, "ok");
		}
		case "/api/server/accounts/tadssessionstart": {
			int table = i(q, "table_id");
			if (st.table(table) == null)
				return Reply.text(404, "table not found");
			PosState.Bill b = st.findBill(table, null);
			if (b == null)
				b = st.newBillOnTable(table, 0);
			synchronized (st) {
				b.sessionId = UUID.randomUUID().toString();
			}
			server.changed(true);
			return Reply.text(200, b.sessionId);
		}
		case "/api/server/accounts/tadsessionstop": {
			String s = q.get("session_id");
			for (PosState.Bill b : st.openBills())
				if (s != null && s.equals(b.sessionId)) {
					synchronized (st) {
						b.sessionId = null;
					}
					server.changed(true);
					return Reply.text(200, "ok");
				}
			return Reply.text(404, "session not found");
		}
		case "/getscorta": {
			JsonObject p = st.product(l(q, "product"));
			if (p == null)
				return Reply.text(404, "product not found");
			JsonObject s = p.has("stock") ? p.getAsJsonObject("stock") : new JsonObject();
			JsonObject a = new JsonObject();
			a.addProperty("productId", p.get("id").getAsLong());
			a.addProperty("inStock", s.has("inStock") && s.get("inStock").getAsBoolean());
			a.addProperty("stocked", s.has("stocked") ? s.get("stocked").getAsInt() : 0);
			a.addProperty("stockId", s.has("stockId") ? s.get("stockId").getAsLong() : 0);
			a.addProperty("stockUnit", s.has("stockUnit") ? s.get("stockUnit").getAsInt() : 0);
			a.addProperty("stockName", s.has("stockName") ? s.get("stockName").getAsString() : null);
			return Reply.json(a.toString());
		}
		case "/getimage": {
			File base = st.dataFile.getAbsoluteFile().getParentFile().getCanonicalFile();
			String p = q.get("path");
			File f = p == null ? null : new File(base, p).getCanonicalFile();
			if (f == null || !f.toPath().startsWith(base.toPath()) || !f.isFile())
				return Reply.text(404, "image not found");
			String type = f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg") ? "image/jpeg" : "image/png";
			return new Reply(200, type, Files.readAllBytes(f.toPath()));
		}
		// ---- shifts and wallet
		case "/openShift": {
			int op = i(q, "shiftOperator");
			if (st.currentShift(op) != null)
				return Reply.text(409, "shift already open");
			return Reply.text(200, String.valueOf(st.openShift(op, i(q, "opener"), d(q, "startingValue")).id));
		}
		case "/closeShift": {
			Shifts.Shift s = st.closeShift(i(q, "shift"), i(q, "closener"), d(q, "endingValue"));
			if (s == null)
				return Reply.text(404, "no open shift");
			return Reply.text(200, String.valueOf(s.id));
		}
		case "/getShiftOperatorList":
			return Reply.json(idList(st.shiftOperators(true)));
		case "/getNotShiftOperatorList":
			return Reply.json(idList(st.shiftOperators(false)));
		case "/getCurrentShift": {
			Shifts.Shift s = st.currentShift(i(q, "operator"));
			return Reply.json(s == null ? "null" : gson.toJson(s));
		}
		case "/getShift": {
			Shifts.Shift s = st.shift(i(q, "shiftId"));
			return Reply.json(s == null ? "null" : gson.toJson(s));
		}
		case "/addWalletOperation":
			return Reply.text(200, String.valueOf(st.addWalletOperation(i(q, "type"), d(q, "value"),
					i(q, "shiftOperator"), i(q, "operator"), l(q, "time")).id));
		case "/getTotalWithdrawShift":
			return Reply.text(200, num(st.walletTotal(i(q, "shift"), 0)));
		case "/getTotalDepositShift":
			return Reply.text(200, num(st.walletTotal(i(q, "shift"), 1)));
		case "/getTotalWalletTransfertShift":
			return Reply.text(200, num(st.walletTotal(i(q, "shift"), 2)));
		case "/getTotalPaymentsShift":
			return Reply.text(200, num(st.paymentsTotal(i(q, "shift"))));
		case "/updateWalletOperation":
			return Reply.text(st.updateWalletOperation(i(q, "shift"), i(q, "idOperation")) ? 200 : 404, "ok");
		case "/deleteWalletOperation":
			return Reply.text(st.deleteWalletOperation(i(q, "idOperation")) ? 200 : 404, "ok");
		case "/getLastWallet":
			return Reply.text(200, num(st.lastWallet(i(q, "operator"))));
		case "/transferBills":
			st.transferBills(i(q, "operatorOrigin"), i(q, "operatorDestination"));
			server.changed(true);
			return Reply.text(200, "ok");
		case "/getOpenTablesGarcon":
			return Reply.json(gson.toJson(st.openTablesOf(i(q, "operatorId"))));
		case "/transferBill":
		case "/transferBillClient": {
			boolean ok = st.transferBill(l(q, "contoid"), i(q, "operator"));
			server.changed(ok);
			return Reply.text(ok ? 200 : 404, ok ? "ok" : "bill not found");
		}
		case "/api/products/current-day-availability": {
			JsonArray ids = JsonParser.parseString(q.get("productIds")).getAsJsonArray();
			JsonArray a = new JsonArray();
			for (JsonElement e : ids) {
				JsonObject dto = dailyDto(e.getAsLong());
				if (dto != null)
					a.add(dto);
			}
			return Reply.json(gson.toJson(a));
		}
		default:
			break;
		}
		Matcher m = DAILY_CHANGE.matcher(path);
		if (m.matches() && method.equals("PUT")) {
			long id = Long.parseLong(m.group(1));
			if (st.product(id) == null)
				return Reply.text(404, "product not found");
			int n = Integer.parseInt(m.group(3));
			st.changeDailyAvailability(id, m.group(2).equals("add") ? n : -n);
			return Reply.json(gson.toJson(dailyDto(id)));
		}
		m = DAILY_ONE.matcher(path);
		if (m.matches()) {
			JsonObject dto = dailyDto(Long.parseLong(m.group(1)));
			return dto == null ? Reply.text(404, "product not found") : Reply.json(gson.toJson(dto));
		}
		return Reply.text(404, "not found: " + path);
	}

	/** the daily-stock record of a product (currentDayAvailability null = unlimited) */
	private JsonObject dailyDto(long id) {
		if (st.product(id) == null)
			return null;
		JsonObject o = new JsonObject();
		o.addProperty("productId", id);
		o.addProperty("currentDayAvailability", st.dailyAvailability(id));
		o.addProperty("defaultDailyAvailability", st.defaultDailyAvailability(id));
		o.addProperty("availabilityLastModifiedAt", st.dailyAvailabilityModified(id));
		return o;
	}

	private String idList(List<Integer> ids) {
		List<String> l = new ArrayList<>();
		for (Integer i : ids)
			l.add(String.valueOf(i));
		return gson.toJson(l);
	}

	/** a print.PrintableDocument as JSON: {"cut":true,"lines":[...]} */
	private static JsonObject document(List<String> lines) {
		JsonObject o = new JsonObject();
		o.addProperty("cut", true);
		JsonArray a = new JsonArray();
		for (String s : lines)
			a.add(s);
		o.add("lines", a);
		return o;
	}

	/** the device's Gson JSON of a com.ixvibex.sync.SerialComanda, read back into that class */
	private static Object serialComanda(String json) {
		return new Gson().fromJson(json, Ser.cls(Ser.SYNC + "SerialComanda"));
	}

	private static int tableOf(Object conto) {
		Object t = Ser.get(conto, "tableData");
		return t == null ? 0 : Ser.getInt(t, "tableId");
	}
}
