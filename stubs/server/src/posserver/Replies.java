/*
 * Stand-in for: the POS server's answers to the device's synchronisation and bill commands (part of the
 * POS-server replacement). Each method builds, from the server's state, the object of the app's own class that
 * the device reads (com.ixvibex.sync.Serial*, com.ixvibex.pos.happy_hour.HappyHours), filled the way the
 * device's toDB() uses it.
 */
package posserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Replies {

	private final PosState state;

	Replies(PosState state) {
		this.state = state;
	}

	private static String[] strings(JsonArray a) {
		String[] s = new String[a == null ? 0 : a.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = a.get(i).getAsString();
		return s;
	}

	// ---------------------------------------------------------------- bills

	/** com.ixvibex.pos.bills.Conto of a bill (or of a table without bill when b is null) */
	Object conto(PosState.Bill b, int table) {
		Object c = Ser.make("com.ixvibex.pos.bills.Conto");
		Object t = Ser.get(c, "tableData");
		int tableId = b != null ? b.table : table;
		int room = state.tableRoom(tableId);
		Ser.set(t, "tableId", tableId);
		Ser.set(t, "tableDescr", state.tableDescr(tableId));
		Ser.set(t, "roomId", room);
		Ser.set(t, "roomDescr", state.roomDescr(room));
		if (b == null) {
			Ser.set(t, "split", false);
			Ser.set(c, "lockerOperatorId", PosState.NO_LOCK);
			return c;
		}
		Ser.set(t, "split", state.billsOfTable(b.table).size() > 1);
		Ser.set(c, "contoId", b.id);
		Ser.set(c, "nickname", b.nickname);
		Ser.set(c, "nPersone", b.nPersone);
		Ser.set(c, "nItems", b.items.size());
		Ser.set(c, "totalAmount", state.total(b));
		Ser.set(c, "togo", b.togo);
		Ser.set(c, "preconto", b.preconto);
		Ser.set(c, "comanda_phase", b.phase);
		Ser.set(c, "comanda_time", b.time);
		Ser.set(c, "comanda_phase_time", b.phaseTime);
		Ser.set(c, "inChiusura", b.inChiusura);
		Ser.set(c, "lockedBy", b.lockedBy);
		Ser.set(c, "operatorId", b.operatorId);
		Ser.set(c, "type", b.type);
		Ser.set(c, "lockerOperatorId", b.lockOp);
		Ser.set(c, "session_id", b.sessionId);
		return c;
	}

	/**
	 * com.ixvibex.sync.SerialComanda: the bill and all its order lines. No bill: an empty one of the table,
	 * refused (held by nobody the device can be) when refuse is set, so that the device does not enter it.
	 */
	Object comanda(PosState.Bill b, int table, int op, boolean refuse) {
		synchronized (state) {
			Object sc = Ser.alloc(Ser.SYNC + "SerialComanda");
			Object c = conto(b, table);
			if (b == null && refuse) {
				Ser.set(c, "lockedBy", "");
				Ser.set(c, "lockerOperatorId", -2);
			}
			Ser.set(sc, "conto", c);
			Ser.set(sc, "items", b == null ? new ArrayList<>() : new ArrayList<>(b.items));
			Ser.set(sc, "preconto", b != null && b.preconto);
			Ser.set(sc, "operatorId", op);
			Ser.set(sc, "progressivoComanda", b == null ? -1L : b.progressivo);
			return sc;
		}
	}

	/** SerialConti of the given bills */
	Object conti(List<PosState.Bill> bills) {
		List<JsonObject> rows = new ArrayList<>();
		for (PosState.Bill b : bills) {
			JsonObject o = new JsonObject();
			o.addProperty("id", b.id);
			o.addProperty("tavoloId", b.table);
			o.addProperty("togo", b.togo ? 1 : 0);
			o.addProperty("time", b.time);
			o.addProperty("phase", b.phase);
			o.addProperty("phase_time", b.phaseTime);
			o.addProperty("preconto", b.preconto ? 1 : 0);
			o.addProperty("nickname", b.nickname);
			o.addProperty("nPersone", b.nPersone);
			o.addProperty("operatorId", b.operatorId);
			o.addProperty("session_id", b.sessionId);
			o.addProperty("inChiusura", b.inChiusura ? 1 : 0);
			o.addProperty("lockerOperatorId", b.lockOp);
			o.addProperty("lockedBy", b.lockedBy);
			rows.add(o);
		}
		return Ser.list("SerialConti", "SerialContiItem", rows);
	}

	Object allConti() {
		List<PosState.Bill> l = new ArrayList<>();
		for (PosState.Bill b : state.openBills())
			if (b.type == 0)
				l.add(b);
		return conti(l);
	}

	// ---------------------------------------------------------------- catalogue

	/** GT: tables, with the lock of their first bill and whether they hold more bills */
	Object tables() {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject t : state.rows("tables")) {
			JsonObject o = t.deepCopy();
			List<PosState.Bill> bills = state.billsOfTable(t.get("id").getAsInt());
			int lock = bills.isEmpty() ? PosState.NO_LOCK : bills.get(0).lockOp;
			o.addProperty("locked", lock);
			o.addProperty("lockedBy", lock);
			o.addProperty("split", bills.size() > 1 ? 1 : 0);
			rows.add(o);
		}
		return Ser.list("SerialTable", "SerialTableItem", rows, "seats", 0, "room_id", 1);
	}

	/** GA: categories; colNames = the 8 fixed columns plus one name column per extra language */
	Object categories() {
		String[] langs = strings(state.data.has("category_languages") ? state.data.getAsJsonArray("category_languages") : null);
		Object outer = Ser.alloc(Ser.SYNC + "SerialCategory");
		ArrayList<String> colNames = new ArrayList<>();
		for (String c : new String[]{"_id", "category_name", "category_secondary_name", "category_father_id",
				"category_index", "category_enabled", "category_visible", "category_default_price"})
			colNames.add(c);
		String[] lingue = new String[langs.length + 1];
		lingue[0] = "italiano";
		for (int i = 0; i < langs.length; i++) {
			colNames.add("category_name_" + langs[i].toLowerCase());
			lingue[i + 1] = langs[i];
		}
		ArrayList<Object> items = new ArrayList<>();
		for (JsonObject row : state.rows("categories")) {
			String[] tr = new String[langs.length];
			JsonObject t = row.has("translations") ? row.getAsJsonObject("translations") : new JsonObject();
			for (int i = 0; i < langs.length; i++)
				tr[i] = t.has(langs[i]) ? t.get(langs[i]).getAsString() : null;
			items.add(Ser.item(outer, Ser.SYNC + "SerialCategory$SerialCategoryItem", row,
					"enabled", 1, "visible", 1, "index", 1, "name_translation", tr));
		}
		Ser.set(outer, "items", items);
		Ser.set(outer, "lingue", lingue);
		Ser.set(outer, "colNames", colNames);
		return outer;
	}

	Object roomCategories() {
		return Ser.list("SerialRoomCategory", "SerialRoomCategoryItem", state.rows("room_categories"));
	}

	Object rooms() {
		return Ser.list("SerialRoom", "SerialRoomItem", state.rows("rooms"));
	}

	/** GP: products; hasDailyStock for those with a daily availability */
	Object products() {
		Object outer = Ser.alloc(Ser.SYNC + "SerialProduct");
		ArrayList<Object> items = new ArrayList<>();
		for (JsonObject row : state.rows("products")) {
			Object it = Ser.item(outer, Ser.SYNC + "SerialProduct$SerialProductItem", row,
					"enabled", 1, "visible", 1,
					"size_names", new String[]{"", "", "", "", "", ""},
					"size1_cost", new float[4], "size2_cost", new float[4], "size3_cost", new float[4],
					"size4_cost", new float[4], "size5_cost", new float[4], "size6_cost", new float[4]);
			Ser.set(it, "hasDailyStock", state.hasDailyStock(row.get("id").getAsLong()));
			items.add(it);
		}
		Ser.set(outer, "items", items);
		return outer;
	}

	/** G3: menus; every product group with its "optional" flag */
	Object menus() {
		Object outer = Ser.alloc(Ser.SYNC + "SerialMenu");
		ArrayList<Object> items = new ArrayList<>();
		for (JsonObject row : state.rows("menus")) {
			Object it = Ser.item(outer, Ser.SYNC + "SerialMenu$SerialMenuItem", row,
					"productGroups", new int[0][], "optionalGroups", new boolean[0]);
			int[][] groups = (int[][]) Ser.get(it, "productGroups");
			boolean[] opt = (boolean[]) Ser.get(it, "optionalGroups");
			if (opt.length != groups.length) {
				boolean[] o2 = new boolean[groups.length];
				System.arraycopy(opt, 0, o2, 0, Math.min(opt.length, o2.length));
				Ser.set(it, "optionalGroups", o2);
			}
			items.add(it);
		}
		Ser.set(outer, "items", items);
		return outer;
	}

	Object phases() {
		return Ser.list("SerialPhase", "SerialPhaseItem", state.rows("phases"));
	}

	Object messages() {
		return Ser.list("SerialMessage", "SerialMessageItem", state.rows("messages"));
	}

	Object notes() {
		return Ser.list("SerialNote", "SerialNoteItem", state.rows("notes"));
	}

	Object devices() {
		return Ser.list("SerialDevice", "SerialDeviceItem", state.rows("devices"), "enabled", true, "port", 9100);
	}

	Object variants() {
		return Ser.list("SerialVariant", "SerialVariantItem", state.rows("variants"));
	}

	Object varCat() {
		return Ser.list("SerialVarCat", "SerialVarCatItem", state.rows("var_cat"));
	}

	Object varProd() {
		return Ser.list("SerialVarProd", "SerialVarProdItem", state.rows("var_prod"));
	}

	/** GO: operators (OperatorList.Operator built by its own constructor, then the data file's fields) */
	Object operators() {
		Object outer = Ser.alloc(Ser.SYNC + "SerialOperatorList");
		ArrayList<Object> ops = new ArrayList<>();
		for (JsonObject row : state.rows("operators")) {
			Object op = Ser.make(Ser.SYNC + "OperatorList$Operator");
			Ser.fill(op, row);
			if (!row.has("admin"))
				Ser.set(op, "admin", Ser.getInt(op, "id") <= 2);
			ops.add(op);
		}
		Ser.set(outer, "operators", ops);
		return outer;
	}

	/** GS: settings, with the defaults of SerialConfigs' own constructor */
	Object settings() {
		Object c = Ser.alloc(Ser.SYNC + "SerialConfigs");
		Object[] defaults = {"currency", "EUR", "second_currency", "", "commercialTaxName", "", "serviceChargeName", "",
				"stampa_intestazione_scontrino", 1, "ripristina_listino_tavolo", 1, "printfIpAddress", "", "printfIpPort", 0,
				"printfIntestazioneRiga1", "", "printfIntestazioneRiga2", "", "printfIntestazioneRiga3", "",
				"printfIntestazioneRiga4", "", "printfIntestazioneRiga5", "", "printfIntestazioneRiga6", ""};
		for (int i = 0; i < defaults.length; i += 2)
			Ser.set(c, (String) defaults[i], defaults[i + 1]);
		Ser.fill(c, state.object("settings"));
		return c;
	}

	/** G1: kitchen-ticket options */
	Object comandaConfigs() {
		Object c = Ser.alloc(Ser.SYNC + "SerialComandaConfigs");
		Ser.set(c, "ADDITIONAL_LINES_NUM", 5);
		Ser.set(c, "righe_addizionali", new String[5]);
		Ser.set(c, "additionalColumns", new String[]{"config_comanda_additional_line_1", "config_comanda_additional_line_2",
				"config_comanda_additional_line_3", "config_comanda_additional_line_4", "config_comanda_additional_line_5"});
		Ser.fill(c, state.object("comanda_configs"));
		String[] r = (String[]) Ser.get(c, "righe_addizionali");
		if (r != null && r.length < 5) {
			String[] r2 = new String[5];
			System.arraycopy(r, 0, r2, 0, r.length);
			Ser.set(c, "righe_addizionali", r2);
		}
		return c;
	}

	Object preferences() {
		return Ser.list("SerialPreferences", "SerialPreferenceItem", state.rows("preferences"),
				"preference_type", 1, "preference_group", "pos", "preference_string", "", "preference_modifiable", 1,
				"preference_name", "");
	}

	Object vats() {
		return Ser.list("SerialVATs", "SerialVATItem", state.rows("vats"), "vat_group_vatdescriptor", "");
	}

	Object coverCharge() {
		Object c = Ser.alloc(Ser.SYNC + "SerialCoperti");
		Ser.set(c, "cost", new double[4]);
		Ser.set(c, "name", "");
		Ser.set(c, "vatIndex", 1);
		Ser.fill(c, state.object("coperti"));
		double[] cost = (double[]) Ser.get(c, "cost");
		if (cost.length < 4) {
			double[] c2 = new double[4];
			System.arraycopy(cost, 0, c2, 0, cost.length);
			Ser.set(c, "cost", c2);
		}
		return c;
	}

	Object tenders() {
		return Ser.list("SerialTender", "SerialTenderItem", state.rows("tenders"), "active", true);
	}

	/** G2: com.ixvibex.pos.happy_hour.HappyHours with its happy hours and their campaigns */
	Object happyHours() {
		String hhc = "com.ixvibex.pos.happy_hour.HappyHours";
		Object hhs = Ser.make(hhc);
		ArrayList<Object> list = new ArrayList<>();
		for (JsonObject row : state.rows("happy_hours")) {
			ArrayList<Object> campaigns = new ArrayList<>();
			JsonArray ca = row.has("campaigns") ? row.getAsJsonArray("campaigns") : new JsonArray();
			for (JsonElement e : ca) {
				Object c = Ser.item(hhs, hhc + "$HHCampaign", e.getAsJsonObject(), "description", "",
						"price_t", new double[6], "productList", new ArrayList<Long>(), "categoryList", new ArrayList<Long>());
				double[] pt = (double[]) Ser.get(c, "price_t");
				if (pt.length < 6) {
					double[] p2 = new double[6];
					System.arraycopy(pt, 0, p2, 0, pt.length);
					Ser.set(c, "price_t", p2);
				}
				campaigns.add(c);
			}
			JsonObject fields = row.deepCopy();
			fields.remove("campaigns");
			Object hh = Ser.item(hhs, hhc + "$HappyHour", fields, "name", "", "campaignList", campaigns);
			list.add(hh);
		}
		Ser.set(hhs, "happyHourlist", list);
		return hhs;
	}
}
