/*
 * Stand-in for: the POS server's data and live state (part of the POS-server replacement).
 * The catalogue (rooms, tables, categories, products, variants, menus, operators, devices, settings ...)
 * is read from the data file; the live state (bills with their orders and locks, order numbers, shifts and
 * wallet moves, daily stock, logs and messages received, device nicknames) changes with the commands.
 */
package posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvibex.pos.shifts.Shifts.Shift;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PosState {

	/** the device-side meaning of "no operator holds the lock" (Lockable.NO_OPERATOR_LOCK) */
	public static final int NO_LOCK = -1;

	/** one bill (conto) as the server keeps it */
	public static class Bill {
		public long id;
		public int table;
		public String nickname;
		public int type;
		public int nPersone;
		public int operatorId;
		public boolean preconto;
		public boolean inChiusura;
		public boolean togo;
		public int time;
		public int phase = 1;
		public int phaseTime;
		public String sessionId;
		public int lockOp = NO_LOCK;
		public String lockedBy;
		public long progressivo = -1;
		/** the order lines: objects of com.ixvibex.sync.SerialComanda$SerialComandaItem */
		public List<Object> items = new ArrayList<>();
		/** closed: paid or cancelled; how */
		public boolean closed;
		public String closedAs;
		public int payment = -1;
		public double paidAmount;
		public long closedAt;
		public int closedBy;
	}

	public static class WalletOperation {
		public int id;
		public int type;
		public double value;
		public int shiftOperator;
		public int operator;
		public long time;
		public int shift;
	}

	public final File dataFile;
	public final JsonObject data;

	final Map<Long, Bill> bills = new LinkedHashMap<>();
	final List<Bill> closedBills = new ArrayList<>();
	long nextBillId = 1;
	int nextItemId = 1;
	int orderNumber;
	final Map<String, String> nicknames = new LinkedHashMap<>();
	final List<JsonObject> logs = new ArrayList<>();
	final List<JsonObject> messages = new ArrayList<>();
	final List<String> reprints = new ArrayList<>();
	final List<String> moves = new ArrayList<>();
	final List<String> printed = new ArrayList<>();
	final Map<Integer, Shift> shifts = new LinkedHashMap<>();
	final Map<Integer, WalletOperation> walletOperations = new LinkedHashMap<>();
	int nextShiftId = 1;
	int nextWalletId = 1;
	final Map<Long, Integer> dailyAvailability = new LinkedHashMap<>();
	final Map<Long, Long> dailyAvailabilityModified = new LinkedHashMap<>();

	public PosState(File dataFile) throws IOException {
		this.dataFile = dataFile;
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonObject p : rows("products")) {
			if (p.has("dailyAvailability")) {
				JsonElement e = p.get("dailyAvailability");
				dailyAvailability.put(p.get("id").getAsLong(), e.isJsonNull() ? null : e.getAsInt());
			}
		}
		if (data.has("orderNumber"))
			orderNumber = data.get("orderNumber").getAsInt();
	}

	// ---------------------------------------------------------------- catalogue

	public List<JsonObject> rows(String section) {
		List<JsonObject> l = new ArrayList<>();
		JsonElement e = data.get(section);
		if (e != null && e.isJsonArray())
			for (JsonElement x : (JsonArray) e)
				l.add(x.getAsJsonObject());
		return l;
	}

	public JsonObject object(String section) {
		JsonElement e = data.get(section);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	public String setting(String name, String def) {
		JsonElement e = object("server").get(name);
		return e == null || e.isJsonNull() ? def : e.getAsString();
	}

	public JsonObject find(String section, String key, long id) {
		for (JsonObject o : rows(section))
			if (o.has(key) && o.get(key).getAsLong() == id)
				return o;
		return null;
	}

	public JsonObject table(int id) {
		return find("tables", "id", id);
	}

	public JsonObject product(long id) {
		return find("products", "id", id);
	}

	public JsonObject operator(int id) {
		return find("operators", "id", id);
	}

	public String tableDescr(int table) {
		JsonObject t = table(table);
		return t != null && t.has("descr") ? t.get("descr").getAsString() : String.valueOf(table);
	}

	public int tableRoom(int table) {
		JsonObject t = table(table);
		return t != null && t.has("room_id") ? t.get("room_id").getAsInt() : 0;
	}

	public String roomDescr(int room) {
		JsonObject r = find("rooms", "id", room);
		return r != null && r.has("descr") ? r.get("descr").getAsString() : null;
	}

	public String operatorName(int op) {
		JsonObject o = operator(op);
		return o != null && o.has("name") ? o.get("name").getAsString() : String.valueOf(op);
	}

	// ---------------------------------------------------------------- devices

	public synchronized void setNickname(String aid, String nickname) {
		nicknames.put(aid, nickname);
	}

	public synchronized Map<String, String> nicknames() {
		return new LinkedHashMap<>(nicknames);
	}

	// ---------------------------------------------------------------- bills

	public synchronized List<Bill> openBills() {
		return new ArrayList<>(bills.values());
	}

	public synchronized List<Bill> closedBills() {
		return new ArrayList<>(closedBills);
	}

	public synchronized List<Bill> billsOfTable(int table) {
		List<Bill> l = new ArrayList<>();
		for (Bill b : bills.values())
			if (b.table == table && b.type == 0)
				l.add(b);
		return l;
	}

	public synchronized Bill bill(long id) {
		return bills.get(id);
	}

	/** the open bill of the table with that nickname; "null"/null: the table's first bill */
	public synchronized Bill findBill(int table, String nickname) {
		List<Bill> l = billsOfTable(table);
		if (nickname == null || nickname.equals("null")) {
			return l.isEmpty() ? null : l.get(0);
		}
		for (Bill b : l)
			if (nickname.equals(b.nickname))
				return b;
		return null;
	}

	public synchronized Bill newBill(int table, int op) {
		Bill b = new Bill();
		b.id = nextBillId++;
		b.table = table;
		b.operatorId = op;
		b.time = (int) (System.currentTimeMillis() / 1000);
		b.phaseTime = b.time;
		int n = 1;
		while (findNick(table, String.valueOf(n)))
			n++;
		b.nickname = String.valueOf(n);
		bills.put(b.id, b);
		return b;
	}

	private boolean findNick(int table, String nick) {
		for (Bill b : bills.values())
			if (b.table == table && nick.equals(b.nickname))
				return true;
		return false;
	}

	/**
	 * GC/G8: the bill of table/nickname; a new one when the table has none and create is set;
	 * when lock is set and the bill is free (or already held by this device) it is locked to (op, aid).
	 */
	public synchronized Bill getBill(int table, String nickname, int op, String aid, boolean lock, boolean create) {
		Bill b = findBill(table, nickname);
		if (b == null && create && table(table) != null) {
			b = newBill(table, op);
			if (nickname != null && !nickname.equals("null") && !findNick(table, nickname))
				b.nickname = nickname;
		}
		if (b != null && lock && (b.lockOp == NO_LOCK || aid.equals(b.lockedBy))) {
			b.lockOp = op;
			b.lockedBy = aid;
		}
		return b;
	}

	public synchronized boolean lock(long billId, int op, String aid) {
		Bill b = bills.get(billId);
		if (b == null || (b.lockOp != NO_LOCK && !aid.equals(b.lockedBy)))
			return false;
		b.lockOp = op;
		b.lockedBy = aid;
		return true;
	}

	/** locks every open bill of the table (SK, table form) */
	public synchronized boolean lockTable(int table, int op, String aid) {
		for (Bill b : billsOfTable(table))
			if (b.lockOp != NO_LOCK && !aid.equals(b.lockedBy))
				return false;
		for (Bill b : billsOfTable(table)) {
			b.lockOp = op;
			b.lockedBy = aid;
		}
		return true;
	}

	/** releases the bill; an empty bill is dropped */
	public synchronized void unlock(long billId) {
		Bill b = bills.get(billId);
		if (b == null)
			return;
		b.lockOp = NO_LOCK;
		b.lockedBy = null;
		if (b.items.isEmpty())
			bills.remove(billId);
	}

	public synchronized void unlockTable(int table) {
		for (Bill b : billsOfTable(table))
			unlock(b.id);
	}

	/** item ids unique among the bills the server holds: a colliding id of a new item gets a fresh one */
	private void setItems(Bill b, List<?> items) {
		List<Integer> taken = new ArrayList<>();
		for (Bill o : bills.values())
			if (o != b)
				for (Object it : o.items)
					taken.add(Ser.getInt(it, "_id"));
		b.items = new ArrayList<>();
		for (Object it : items) {
			int id = Ser.getInt(it, "_id");
			if (id <= 0 || taken.contains(id))
				id = Math.max(nextItemId, maxItemId() + 1);
			nextItemId = Math.max(nextItemId, id + 1);
			Ser.set(it, "_id", id);
			Ser.set(it, "conto_id", (int) b.id);
			Ser.setOuter(it, null);
			taken.add(id);
			if (Ser.get(it, "variants") == null)
				Ser.set(it, "variants", new ArrayList<>());
			b.items.add(it);
		}
	}

	private int maxItemId() {
		int m = 0;
		for (Bill o : bills.values())
			for (Object it : o.items)
				m = Math.max(m, Ser.getInt(it, "_id"));
		return m;
	}

	/** copies the bill data the device sends (com.ixvibex.pos.bills.Conto) */
	private void setFromConto(Bill b, Object conto) {
		if (conto == null)
			return;
		b.nPersone = Ser.getInt(conto, "nPersone");
		b.preconto = Ser.getBool(conto, "preconto");
		b.togo = Ser.getBool(conto, "togo");
		// "in chiusura" is the server's (SJ): the device's copy may be older (its SC runs along with the SJ)
		b.inChiusura = b.inChiusura || Ser.getBool(conto, "inChiusura");
		b.phase = Ser.getInt(conto, "comanda_phase");
		if (Ser.getInt(conto, "comanda_time") != 0)
			b.time = Ser.getInt(conto, "comanda_time");
		if (Ser.getInt(conto, "comanda_phase_time") != 0)
			b.phaseTime = Ser.getInt(conto, "comanda_phase_time");
		if (Ser.getInt(conto, "operatorId") != 0)
			b.operatorId = Ser.getInt(conto, "operatorId");
		if (Ser.get(conto, "session_id") != null)
			b.sessionId = Ser.getStr(conto, "session_id");
	}

	/**
	 * SC/SO/SB/SF/SP, setBill: stores the whole bill the device sends (com.ixvibex.sync.SerialComanda).
	 * The bill is the one of conto.contoId, else the one of table/nickname, else a new one.
	 * Returns the stored bill, or null when another device holds it.
	 */
	public synchronized Bill store(Object serialComanda, int table, String nickname, int op, String aid) {
		Object conto = Ser.get(serialComanda, "conto");
		Bill b = null;
		if (conto != null)
			b = bills.get(((Number) Ser.get(conto, "contoId")).longValue());
		if (b == null)
			b = findBill(table, nickname);
		if (b == null) {
			b = newBill(table, op);
			if (nickname != null && !nickname.equals("null") && !findNick(table, nickname))
				b.nickname = nickname;
		}
		if (aid != null && b.lockOp != NO_LOCK && b.lockedBy != null && !b.lockedBy.equals(aid))
			return null;
		setFromConto(b, conto);
		@SuppressWarnings("unchecked")
		List<Object> items = (List<Object>) Ser.get(serialComanda, "items");
		setItems(b, items == null ? new ArrayList<>() : items);
		b.preconto = Ser.getBool(serialComanda, "preconto") || b.preconto;
		long prog = ((Number) Ser.get(serialComanda, "progressivoComanda")).longValue();
		if (prog > 0)
			b.progressivo = prog;
		return b;
	}

	/** after a store: unlock (and drop an empty bill) or keep the lock to (op, aid) */
	public synchronized void afterStore(Bill b, boolean unlock, int op, String aid) {
		if (unlock) {
			b.lockOp = NO_LOCK;
			b.lockedBy = null;
		} else {
			b.lockOp = op;
			b.lockedBy = aid;
		}
		if (b.items.isEmpty() && (unlock || b.lockOp == NO_LOCK))
			bills.remove(b.id);
	}

	/** DM/DC: the bill is cancelled */
	public synchronized Bill cancel(long billId, int op) {
		Bill b = bills.remove(billId);
		if (b != null)
			close(b, "cancelled", -1, 0, op);
		return b;
	}

	/** SX, payBill, setBill: the bill is paid with the tender and closed */
	public synchronized Bill pay(long billId, int payment, int op) {
		Bill b = bills.remove(billId);
		if (b != null)
			close(b, "paid", payment, total(b), op);
		return b;
	}

	private void close(Bill b, String how, int payment, double amount, int op) {
		b.closed = true;
		b.closedAs = how;
		b.payment = payment;
		b.paidAmount = amount;
		b.closedAt = System.currentTimeMillis();
		b.closedBy = op;
		b.lockOp = NO_LOCK;
		b.lockedBy = null;
		closedBills.add(b);
	}

	/** splitBill: the split part becomes a new bill of the table, paid at once */
	public synchronized Bill paySplit(int table, Object serialComanda, int payment, int op) {
		Bill b = new Bill();
		b.id = nextBillId++;
		b.table = table;
		b.type = 3;
		b.nickname = "a";
		b.operatorId = op;
		b.time = (int) (System.currentTimeMillis() / 1000);
		bills.put(b.id, b);
		setFromConto(b, Ser.get(serialComanda, "conto"));
		@SuppressWarnings("unchecked")
		List<Object> items = (List<Object>) Ser.get(serialComanda, "items");
		setItems(b, items == null ? new ArrayList<>() : items);
		return pay(b.id, payment, op);
	}

	/** SJ: the bill goes "in chiusura" (to be closed at the till) */
	public synchronized Bill closeRequest(int table, String nickname) {
		Bill b = findBill(table, nickname);
		if (b != null)
			b.inChiusura = true;
		return b;
	}

	public synchronized void setPreconto(long billId) {
		Bill b = bills.get(billId);
		if (b != null)
			b.preconto = true;
	}

	public synchronized Bill newBillOnTable(int table, int op) {
		return newBill(table, op);
	}

	/** an order line of the product, priced from the catalogue, added to the bill (as a device's SC would) */
	public synchronized Object addItem(Bill b, long product) {
		JsonObject p = product(product);
		JsonObject row = new JsonObject();
		row.addProperty("product_id", product);
		row.addProperty("descr", p.get("name").getAsString());
		row.addProperty("cost", p.get("cost1").getAsFloat());
		row.addProperty("operatorId", b.operatorId);
		Object it = Ser.item(null, Ser.SYNC + "SerialComanda$SerialComandaItem", row, "phase", 1, "sent", 1, "saved", 1,
				"storno_note", "", "menuType", "");
		List<Object> l = new ArrayList<>(b.items);
		l.add(it);
		setItems(b, l);
		return it;
	}

	/** the amount of a bill, computed as the device does (Conto.calcBillAmount over the view comanda_: reversed lines left out) */
	public synchronized double total(Bill b) {
		double total = 0;
		List<String> menus = new ArrayList<>();
		for (Object it : b.items) {
			if (Ser.getInt(it, "storno_type") != 0)
				continue;
			float cost = ((Number) Ser.get(it, "cost")).floatValue();
			String frac = Ser.getStr(it, "fractionalSale");
			if (frac != null) {
				String[] p = frac.split("\\|");
				float q = 1;
				int mode = 0;
				try {
					if (p.length > 0 && p[0].length() > 0)
						q = Float.parseFloat(p[0]);
					if (p.length > 1 && p[1].length() > 0)
						mode = Integer.parseInt(p[1]);
				} catch (NumberFormatException e) {
					// keep the defaults, as the device's Splitter does
				}
				if (mode != 0)
					cost = Math.round(cost * q * 100) / 100f;
			}
			String menuId = Ser.getStr(it, "idMenu");
			if (menuId == null || menuId.length() == 0) {
				switch (Ser.getInt(it, "type")) {
				case 0: case 3: case 12: case 14: case 5: case 11: case 17:
					total += cost;
					break;
				case 7: case 8: case 10:
					total -= cost;
					break;
				default:
					break;
				}
			} else if (!menus.contains(menuId)) {
				menus.add(menuId);
				JsonObject m = null;
				for (JsonObject x : rows("menus"))
					if (x.get("menuId").getAsString().equals(Ser.getStr(it, "menuType")))
						m = x;
				int listino = Ser.getInt(it, "listino");
				String key = "menuPrice" + (listino >= 1 && listino <= 4 ? listino : 1);
				if (m != null && m.has(key))
					total += m.get(key).getAsFloat();
			}
			@SuppressWarnings("unchecked")
			List<Object> vars = (List<Object>) Ser.get(it, "variants");
			if (vars != null)
				for (Object v : vars) {
					float vc = ((Number) Ser.get(v, "cost")).floatValue();
					int vt = Ser.getInt(v, "type");
					if (vt == 0)
						total -= vc;
					else if (vt == 1 || vt == 2)
						total += vc;
				}
		}
		return Math.round(total * 100) / 100.0;
	}

	/** the lines of the bill's pre-bill / receipt */
	public synchronized List<String> receipt(Bill b, String title) {
		List<String> l = new ArrayList<>();
		l.add(title);
		String room = roomDescr(tableRoom(b.table));
		l.add("Tavolo " + tableDescr(b.table) + (room != null ? " - " + room : "") + (b.nickname != null ? " / " + b.nickname : ""));
		for (Object it : b.items) {
			if (Ser.getInt(it, "storno_type") != 0)
				continue;
			String descr = Ser.getStr(it, "descr");
			l.add(String.format("%-30s%10.2f", descr == null ? "" : descr, ((Number) Ser.get(it, "cost")).floatValue()));
		}
		l.add(String.format("%-30s%10.2f", "TOTALE", total(b)));
		return l;
	}

	// ---------------------------------------------------------------- order numbers, logs

	public synchronized int nextOrderNumber() {
		return ++orderNumber;
	}

	public synchronized void log(JsonObject entry) {
		logs.add(entry);
	}

	public synchronized void message(JsonObject msg) {
		messages.add(msg);
	}

	public synchronized List<JsonObject> logs() {
		return new ArrayList<>(logs);
	}

	public synchronized List<JsonObject> messages() {
		return new ArrayList<>(messages);
	}

	/** SO: the server prints the lines to send (sent 1) and marks them sent (2), as the device does after printing */
	public synchronized void orderPrinted(Bill b) {
		printed("ORDER bill " + b.id + " table " + tableDescr(b.table));
		for (Object it : b.items)
			if (Ser.getInt(it, "sent") == 1)
				Ser.set(it, "sent", 2);
	}

	public synchronized void printed(String what) {
		printed.add(what);
	}

	public synchronized void moved(String what) {
		moves.add(what);
	}

	public synchronized List<String> moves() {
		return new ArrayList<>(moves);
	}

	public synchronized List<String> printed() {
		return new ArrayList<>(printed);
	}

	/** SU: the operator's own UI options (the columns SerialOperator.update writes) */
	public synchronized void updateOperator(Object op) {
		int id = Ser.getInt(op, "id");
		JsonObject o = operator(id);
		if (o == null)
			return;
		String[] fields = {"pagine_categorie", "ordinamento_categorie", "ordinamento_prodotti", "orientamento_tablet",
				"selezione_tavoli", "preconto_esci", "stampa_spostamento_tavolo", "permetti_invio_senza_stampa",
				"mostra_tavoli_da_servire", "mostra_tavoli_serviti", "mostra_tavoli_preconto", "mostra_tempo_tavoli",
				"mostra_portata_tavoli", "permetti_ordinamento_tavoli", "permetti_ordinamento_tempi", "eliminazione_articoli",
				"storno_gift", "storno_personal", "storno_broken", "storno_reklamation", "deposito_cassa", "prelievo_cassa",
				"voucher_incasso", "voucher_vendita", "lettura_giornaliera", "lettura_giornaliera_operatore", "cambio_listino"};
		for (String f : fields)
			o.addProperty(f, Ser.getInt(op, f));
	}

	// ---------------------------------------------------------------- shifts and wallet

	public synchronized Shift openShift(int shiftOperator, int opener, double startingValue) {
		Shift s = new Shift();
		s.id = nextShiftId++;
		s.shiftOperator = shiftOperator;
		s.openerOperator = opener;
		s.openValue = startingValue;
		s.startingTime = System.currentTimeMillis();
		shifts.put(s.id, s);
		return s;
	}

	public synchronized Shift closeShift(int shiftId, int closener, double endingValue) {
		Shift s = shifts.get(shiftId);
		if (s == null || s.endingTime != 0)
			return null;
		s.closenerOperator = closener;
		s.closeValue = endingValue;
		s.endingTime = System.currentTimeMillis();
		return s;
	}

	public synchronized Shift currentShift(int operator) {
		for (Shift s : shifts.values())
			if (s.shiftOperator == operator && s.endingTime == 0)
				return s;
		return null;
	}

	public synchronized Shift shift(int id) {
		return shifts.get(id);
	}

	public synchronized List<Integer> shiftOperators(boolean inShift) {
		List<Integer> l = new ArrayList<>();
		for (JsonObject o : rows("operators")) {
			int id = o.get("id").getAsInt();
			if ((currentShift(id) != null) == inShift)
				l.add(id);
		}
		return l;
	}

	/** wallet operation of the current shift of shiftOperator (or of shift shiftOperator when no such operator) */
	public synchronized WalletOperation addWalletOperation(int type, double value, int shiftOperator, int operator, long time) {
		WalletOperation w = new WalletOperation();
		w.id = nextWalletId++;
		w.type = type;
		w.value = value;
		w.shiftOperator = shiftOperator;
		w.operator = operator;
		w.time = time;
		Shift s = currentShift(shiftOperator);
		w.shift = s != null ? s.id : (shifts.containsKey(shiftOperator) ? shiftOperator : 0);
		walletOperations.put(w.id, w);
		return w;
	}

	public synchronized boolean updateWalletOperation(int shift, int id) {
		WalletOperation w = walletOperations.get(id);
		if (w == null)
			return false;
		w.shift = shift;
		return true;
	}

	public synchronized boolean deleteWalletOperation(int id) {
		return walletOperations.remove(id) != null;
	}

	public synchronized double walletTotal(int shift, int type) {
		double t = 0;
		for (WalletOperation w : walletOperations.values())
			if (w.shift == shift && w.type == type)
				t += w.value;
		return t;
	}

	/** cash taken in the shift: cash moves (type 3) plus the bills its operator got paid while it was open */
	public synchronized double paymentsTotal(int shiftId) {
		Shift s = shifts.get(shiftId);
		if (s == null)
			return 0;
		double t = walletTotal(shiftId, 3);
		for (Bill b : closedBills)
			if ("paid".equals(b.closedAs) && b.closedBy == s.shiftOperator && b.closedAt >= s.startingTime
					&& (s.endingTime == 0 || b.closedAt <= s.endingTime))
				t += b.paidAmount;
		return t;
	}

	/** the wallet the operator's last closed shift ended with */
	public synchronized double lastWallet(int operator) {
		Shift last = null;
		for (Shift s : shifts.values())
			if (s.shiftOperator == operator && s.endingTime != 0)
				last = s;
		return last == null ? 0 : last.closeValue;
	}

	public synchronized int transferBills(int from, int to) {
		int n = 0;
		for (Bill b : bills.values())
			if (b.operatorId == from) {
				b.operatorId = to;
				n++;
			}
		return n;
	}

	public synchronized boolean transferBill(long billId, int to) {
		Bill b = bills.get(billId);
		if (b == null)
			return false;
		b.operatorId = to;
		return true;
	}

	public synchronized List<String> openTablesOf(int operator) {
		List<String> l = new ArrayList<>();
		for (Bill b : bills.values())
			if (b.operatorId == operator)
				l.add(b.id + "_" + tableDescr(b.table) + (billsOfTable(b.table).size() > 1 ? "_" + b.nickname : ""));
		return l;
	}

	// ---------------------------------------------------------------- daily stock

	public synchronized boolean hasDailyStock(long product) {
		return dailyAvailability.containsKey(product);
	}

	/** null: unlimited */
	public synchronized Integer dailyAvailability(long product) {
		return dailyAvailability.get(product);
	}

	public synchronized Integer defaultDailyAvailability(long product) {
		JsonObject p = product(product);
		return p != null && p.has("dailyAvailability") && !p.get("dailyAvailability").isJsonNull()
				? p.get("dailyAvailability").getAsInt() : null;
	}

	public synchronized long dailyAvailabilityModified(long product) {
		Long t = dailyAvailabilityModified.get(product);
		return t == null ? -1 : t;
	}

	public synchronized Integer changeDailyAvailability(long product, int diff) {
		Integer v = dailyAvailability.get(product);
		if (v == null)
			return null;
		v = v + diff;
		dailyAvailability.put(product, v);
		dailyAvailabilityModified.put(product, System.currentTimeMillis());
		return v;
	}
}
