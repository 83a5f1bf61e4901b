/*
 * Creates and seeds the local SQLite database "pocket.db" through SQLiteOpenHelper. onCreate calls
 * the table builders in a fixed order, making each table, index or trigger target before anything
 * that refers to it. It then seeds defaults: VAT groups, devices, operators, configuration rows,
 * messages, counters, preferences, five categories, one room with 50 tables and four phases.
 * onUpgrade ignores the version numbers, drops a fixed list of tables plus the comanda_ view, and
 * reruns onCreate, so any version change discards the rows held in those tables. Most builders are
 * public static and need only the open database, but insert_operators and createTableCopertiConfig
 * also read the static context field, which only the constructor assigns.
 */
package com.ixvibex.pos.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

/**
 * An instance only carries the file name and version to SQLiteOpenHelper and stores the context;
 * the schema work is done by the builder methods below, each of which writes straight to the
 * SQLiteDatabase it is given.
 */
public class DBData extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "pocket.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which here
	 * rebuilds the schema and loses stored data. A file already stored at a higher version fails
	 * to open, because the helper's default downgrade handling throws.
	 */
	private static final int DATABASE_VERSION = 91; // DATABASE VERSION

	/**
	 * Shared by every instance and overwritten by each constructor call. The static seeders that
	 * read it for localized strings (insert_operators, createTableCopertiConfig) therefore need a
	 * DBData to have been built first, or they fail on a null context.
	 */
	static Context context;
	
	public DBData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Creates one room named from the localized room string plus " 1", then 50 tables that belong
	 * to it. It must run after createTableTable has made the room and tavolo tables.
	 */
	void insert_tables(SQLiteDatabase db) {

		// room
		ContentValues cv = new ContentValues();
		cv.put("room_descr", context.getString(R.string.sala) + " 1");
		db.insertOrThrow("room", null, cv);
		cv.clear();
		// last_insert_rowid is scoped to this connection, so it returns the id of the room
		// inserted just above; on a fresh database that id is 1.
		Cursor roomcursor = db.rawQuery("select last_insert_rowid();", null);
		roomcursor.moveToFirst();
		int room = roomcursor.getInt(0);
		roomcursor.close();

		// The 50 inserts share one transaction. Inside onCreate this nests in the helper's own
		// transaction, so an error here still rolls back the whole creation.
		db.beginTransaction();

		for (int i = 0; i < 50; i++) {
			// The integer is stored in the TEXT column table_descr, and SQLite's column affinity
			// turns it into text, so the loop yields the descriptions "1" through "50".
			cv.put("table_descr", i + 1);
			cv.put("table_room", room);
			cv.put("table_locked", -1);
			cv.put("table_locked_by", -1);
			cv.put("table_seats", 0);
			db.insertOrThrow("tavolo", null, cv);
			cv.clear();
		}
		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Seeds five categories: for i = 0 the row is "REPARTO 1" with index 1, and for i = 4 it is
	 * "REPARTO 5" with index 5. All five use VAT index 1, default price 1 and maximum price 1000.
	 */
	void insert_default_categories(SQLiteDatabase db) {
		try {
		db.beginTransaction();
		ContentValues cv = new ContentValues();
		for (int i = 0; i < 5; i++) {
			cv.put("category_name", "REPARTO " + (i + 1));
			cv.put("category_index", i + 1);
			cv.put("category_vat_index", 1);
			cv.put("category_default_price", 1);
			// Written as a float so that the REAL column gets a floating value;
			// category_default_price above is an int that REAL affinity converts.
			cv.put("category_max_price", (float) 1000);
			db.insertOrThrow("category", null, cv);
			cv.clear();
		}
		db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Inserts four phases with indexes 1 to 4 in a single transaction, so either all four rows
	 * exist or none does.
	 */
	void insert_phases(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		try {
			cv.put("phase_index", 1);
			cv.put("phase_descr", "prima portata");
			db.insertOrThrow("phase", null, cv);
			cv.clear();
			cv.put("phase_index", 2);
			cv.put("phase_descr", "seconda portata");
			db.insertOrThrow("phase", null, cv);
			cv.clear();
			cv.put("phase_index", 3);
			cv.put("phase_descr", "terza portata");
			db.insertOrThrow("phase", null, cv);
			cv.clear();
			cv.put("phase_index", 4);
			cv.put("phase_descr", "quarta portata");
			db.insertOrThrow("phase", null, cv);
			cv.clear();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The config table has no key column, so this single insert creates the only configuration
	 * row. Columns it does not name, such as config_currency ('EUR') or config_listino_tavoli (1),
	 * take the defaults declared in createTableConfigs.
	 */
	void init_config(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("config_listino", 1);
		cv.put("config_ordinamento_preferiti", 0);
		cv.put("config_mostra_immagini_preferiti", 1);
		cv.put("config_mostra_immagini_categorie", 0);
		cv.put("config_mostra_immagini_prodotti", 1);
		cv.put("config_mostra_colori_prodotti", 0);
		cv.put("config_ordine_categorie", 0);
		cv.put("config_ordine_prodotti", 0);
		cv.put("config_ordine_varianti", 0);
		db.insertOrThrow("config", null, cv);
		cv.clear();
	}

	/**
	 * Seeds three preset message texts in one transaction; _id comes from AUTOINCREMENT, so on a
	 * fresh table the ids run 1 to 3.
	 */
	void insert_messages(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		try {
			cv.put("message_text", "Vai con gli antipasti.");
			db.insertOrThrow("message", null, cv);
			cv.clear();
			cv.put("message_text", "Vai con i primi.");
			db.insertOrThrow("message", null, cv);
			cv.clear();
			cv.put("message_text", "Vai con i secondi.");
			db.insertOrThrow("message", null, cv);
			cv.clear();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Seeds three operators with fixed ids 0, 1 and 2, each with every permission column listed
	 * here set to 1. Permission columns not named here keep the DEFAULT values from
	 * createTableOperator, for example operator_configs 0 and operator_resi 1.
	 */
	public static void insert_operators(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		db.beginTransaction();
		try {
			// An explicit _id overrides AUTOINCREMENT, so the ids stay 0, 1 and 2 whatever the
			// counter holds. A second run on the same table fails on the primary key, and
			// insertOrThrow raises that error.
			cv.put("_id", 0);
			cv.put("operator_name", context.getString(R.string.tecnico));
			cv.put("operator_code", "1234");
			cv.put("operator_annulla_conto", 1);
			cv.put("operator_cambio_prezzo", 1);
			cv.put("operator_cambio_quantita", 1);
			cv.put("operator_statistiche", 1);
			cv.put("operator_chiusura_cassa", 1);
			cv.put("operator_chiusura_conti", 1);
			cv.put("operator_modifica_archivi", 1);
			cv.put("operator_estratto_conto", 1);
			cv.put("operator_funzioni_cassa", 1);
			cv.put("operator_selezione_tavoli", 1);
			db.insertOrThrow("operator", null, cv);
			cv.clear();
			
			cv.put("_id", 1);
			
			cv.put("operator_name", context.getString(R.string.administrator));
			cv.put("operator_code", "9999");
			cv.put("operator_annulla_conto", 1);
			cv.put("operator_cambio_prezzo", 1);
			cv.put("operator_cambio_quantita", 1);
			cv.put("operator_statistiche", 1);
			cv.put("operator_chiusura_cassa", 1);
			cv.put("operator_chiusura_conti", 1);
			cv.put("operator_modifica_archivi", 1);
			cv.put("operator_estratto_conto", 1);
			cv.put("operator_funzioni_cassa", 1);
			cv.put("operator_selezione_tavoli", 1);
			db.insertOrThrow("operator", null, cv);
			cv.clear();
			
			cv.put("_id", 2);
			cv.put("operator_name", context.getString(R.string.administrator) + " 2");
			// The third operator's code comes from OperatorList instead of a literal, so this row
			// always matches the value defined there.
			cv.put("operator_code", OperatorList.Operator.RESERVED_CODE_1);
			cv.put("operator_annulla_conto", 1);
			cv.put("operator_cambio_prezzo", 1);
			cv.put("operator_cambio_quantita", 1);
			cv.put("operator_statistiche", 1);
			cv.put("operator_chiusura_cassa", 1);
			cv.put("operator_chiusura_conti", 1);
			cv.put("operator_modifica_archivi", 1);
			cv.put("operator_estratto_conto", 1);
			cv.put("operator_funzioni_cassa", 1);
			cv.put("operator_selezione_tavoli", 1);
			db.insertOrThrow("operator", null, cv);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Seeds seven device rows: one of type 0, three of type 3 with indexes 1 to 3, and one each of
	 * types 4, 5 and 6. Device port values are passed as strings and stored as integers through
	 * the INTEGER affinity of device_port.
	 */
	void insert_devices(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("device_name", "server");
		cv.put("device_type", 0);
		cv.put("device_address", "192.168.1.50");
		db.insertOrThrow("device", null, cv);
		cv.clear();
		cv.put("device_name", "uscita 1");
		cv.put("device_type", 3);
		cv.put("device_address", "192.168.1.100");
		cv.put("device_index", 1);
		cv.put("device_port", "9100");
		cv.put("device_beep", 1);
		db.insertOrThrow("device", null, cv);
		cv.clear();
		cv.put("device_name", "uscita 2");
		cv.put("device_type", 3);
		cv.put("device_address", "192.168.1.100");
		cv.put("device_index", 2);
		cv.put("device_port", "9100");
		cv.put("device_beep", 1);
		db.insertOrThrow("device", null, cv);
		cv.clear();
		cv.put("device_name", "uscita 3");
		cv.put("device_type", 3);
		cv.put("device_address", "192.168.1.100");
		cv.put("device_index", 3);
		// device_beep is not put for this third row, and the column has no default, so it stays
		// NULL, while the two rows above store 1.
		cv.put("device_port", "9100");
		db.insertOrThrow("device", null, cv);
		cv.clear();

		// The type-4 device takes its label from one of two localized strings, chosen by the
		// fiscal-version flag that is in effect when the database is created.
		if (Static.Configs.versione_fiscale)
			cv.put("device_name", context.getString(R.string.preconti));
		else
			cv.put("device_name", context.getString(R.string.bills));
		cv.put("device_type", 4);
		cv.put("device_address", "192.168.1.100");
		// The type 4, 5 and 6 rows all use device_index 5, so the index alone does not identify a
		// single row among them.
		cv.put("device_index", 5);
		cv.put("device_port", "9100");
		cv.put("device_beep", 0);
		db.insertOrThrow("device", null, cv);
		cv.clear();
		cv.put("device_name", context.getString(R.string.riepilogo));
		cv.put("device_type", 5);
		cv.put("device_address", "192.168.1.100");
		cv.put("device_index", 5);
		// Only this row sets device_enabled; the other six take the column default of 1.
		cv.put("device_enabled", 0);
		cv.put("device_port", "9100");
		cv.put("device_beep", 0);
		db.insertOrThrow("device", null, cv);
		cv.clear();
		cv.put("device_name", context.getString(R.string.docs));
		cv.put("device_type", 6);
		cv.put("device_address", "192.168.1.100");
		cv.put("device_index", 5);
		cv.put("device_port", "9100");
		cv.put("device_beep", 0);
		db.insertOrThrow("device", null, cv);
		cv.clear();
	}

	/**
	 * Creates the counters table and its single row, with all three counters starting at 1. The
	 * table has no IF NOT EXISTS, so onUpgrade must drop it before onCreate runs again.
	 */
	void createTableContatori(SQLiteDatabase db) {

		final String DATABASE_CREATE_CONTATORI = "CREATE TABLE " + "contatori"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "progr_tallon"
				+ " INTEGER," + "progr_comanda_tavolo" + " INTEGER, "
				+ "progr_comanda_asporto" + " INTEGER);";

		db.execSQL(DATABASE_CREATE_CONTATORI);
		ContentValues cv = new ContentValues();
		cv.put("progr_tallon", 1);
		cv.put("progr_comanda_tavolo", 1);
		cv.put("progr_comanda_asporto", 1);
		db.insertOrThrow("contatori", null, cv);
	}

	/**
	 * Builds both the variant table and the var_cat link table, which pairs a variant id with a
	 * category id; onUpgrade drops both.
	 */
	public static void createTableVariant(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE variant (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"variant_name TEXT, "+
				"variant_code INTEGER, "+
				"variant_secondary_name TEXT, "+
				"variant_type INTEGER default 1, "+
				"variant_color INTEGER, "+
				"variant_cost_plus1 REAL, "+
				"variant_cost_plus2 REAL, "+
				"variant_cost_plus3 REAL, "+
				"variant_cost_plus4 REAL, "+
				"variant_cost_minus1 REAL, "+
				"variant_cost_minus2 REAL, "+
				"variant_cost_minus3 REAL, "+
				"variant_cost_minus4 REAL);");
		// autoIncr returns " INTEGER PRIMARY KEY AUTOINCREMENT, " with its trailing comma, so
		// "_id" + autoIncr() becomes a complete first column definition and another column must
		// follow.
		db.execSQL("CREATE TABLE var_cat (_id" + autoIncr() + "var_cat_var INTEGER, var_cat_cat INTEGER);");
	}
	public static void createTableVarProd(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE var_prod (_id" + autoIncr() + "var_prod_var INTEGER, var_prod_prod INTEGER);");
	}

	/**
	 * Its column defaults decide every value an insert leaves out. insert_default_categories, for
	 * instance, gets active, enabled and visible set to 1, category_father_id 0, and VAT indexes 2
	 * and 3 set to -1.
	 */
	public static void createTableCategory(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "category_active INTEGER default 1, "
						+ "category_index INTEGER default 1, "
						+ "category_name TEXT, "
						+ "category_secondary_name TEXT, "
						+ "category_father_id INTEGER default 0, "
						+ "category_vat_index INTEGER DEFAULT 1, "
						+ "category_vat_index_2 INTEGER DEFAULT -1, "
						+ "category_vat_index_3 INTEGER DEFAULT -1, "
						+ "category_default_price REAL, "
						+ "category_max_price REAL, " + "category_img_url TEXT, "
						+ "category_default_printers TEXT, "
						+ "category_secondary_default_printers TEXT, "
						+ "category_default_color INTEGER default 0, "
						+ "category_enabled INTEGER default 1, "
						+ "category_visible INTEGER default 1, "
						+ "category_open_variant INTEGER default 0, " +
						"category_ticketing INTEGER default 1, "+
						"category_prod_unit_id INTEGER default 0, " +
						"category_exempted INTEGER default 0, "

						+ "category_name_tedesco TEXT, "
						+ "category_name_inglese TEXT, "
						+ "category_name_francese TEXT, "
						+ "category_name_spagnolo TEXT, "
						+ "category_name_croato TEXT, "
						+ "category_name_ceco TEXT, "
						+ "category_name_giapponese TEXT, "
						+ "category_name_cinese TEXT, "
						+ "category_name_bulgaro TEXT, "
						+ "category_name_greco TEXT, "
						+ "category_name_polacco TEXT, "
						+ "category_name_russo TEXT);");
	}

	/**
	 * Link table between rooms and categories. IF NOT EXISTS lets the call run on a database that
	 * already has the table; onUpgrade drops and rebuilds it.
	 */
	public static void createTableRoomCategory(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS room_category (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"room_category_room_id INTEGER NOT NULL, " +
				"room_category_category_id INTEGER NOT NULL);");
	}

	/**
	 * Adds one index on each side of the room_category link, so lookups by room or by category
	 * avoid a full scan. It must follow createTableRoomCategory, because creating an index on a
	 * missing table fails.
	 */
	public static void createIndexRoomCategory(SQLiteDatabase db) {
		db.execSQL("CREATE INDEX IF NOT EXISTS room_category_room_index on room_category(room_category_room_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS room_category_category_index on room_category(room_category_category_id)");

	}

	/**
	 * Defaults fill every column an insert leaves out. A product inserted with only a name gets
	 * product_vat_index_1 = 1, product_vat_index_2 and _3 = -1, product_cost1 to product_cost4 =
	 * 0, and product_active, product_enabled and product_visible = 1.
	 */
	public static void createTableProduct(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE product (_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
				"product_active INTEGER default 1, "+
				"product_happy_hour_only INTEGER default 0, "+
				"product_code INTEGER, "+ 
				"product_name TEXT, "+ 
				"product_descr TEXT, "+ 
				"product_long_desc TEXT, "+
				"product_img_url TEXT, "+
				"product_category INTEGER, "+ 
				"product_vat_index_1 INTEGER default 1, "+ 
				"product_vat_index_2 INTEGER default -1, "+ 
				"product_vat_index_3 INTEGER default -1, "+ 
				"product_cost1 REAL default 0, "+ 
				"product_cost2 REAL default 0, "+
				"product_cost3 REAL default 0, "+
				"product_cost4 REAL default 0, "+
				"product_cost_takeaway REAL default 0, "+
				"product_availability INTEGER, "+
				"product_printers TEXT, "+
				"product_secondary_printers TEXT, "+
				"product_color INTEGER, "+
				"product_credits INTEGER default 0, "+
				"product_enabled INTEGER default 1, "+
				"product_visible INTEGER default 1, "+
				"product_open_variant INTEGER default 0, "+
				"product_open_size INTEGER default 0, "+
				"product_secondary_name TEXT, "+
				"product_alternative_name TEXT, "+
				"product_quantity_sale INTEGER default 0, "+
				"product_t1_name TEXT,  "+
				"product_cost1_t1 REAL, "+
				"product_cost2_t1 REAL, "+
				"product_cost3_t1 REAL, "+
				"product_cost4_t1 REAL, "+
				"product_t2_name TEXT, "+
				"product_cost1_t2 REAL, "+
				"product_cost2_t2 REAL, "+
				"product_cost3_t2 REAL, "+
				"product_cost4_t2 REAL, "+
				"product_t3_name TEXT, "+
				"product_cost1_t3 REAL, "+
				"product_cost2_t3 REAL, "+
				"product_cost3_t3 REAL, "+
				"product_cost4_t3 REAL, "+
				"product_t4_name TEXT, "+
				"product_cost1_t4 REAL, "+
				"product_cost2_t4 REAL, "+
				"product_cost3_t4 REAL, "+
				"product_cost4_t4 REAL, "+
				"product_t5_name TEXT, "+
				"product_cost1_t5 REAL, "+
				"product_cost2_t5 REAL, "+
				"product_cost3_t5 REAL, "+
				"product_cost4_t5 REAL, "+
				"product_t6_name TEXT, "+
				"product_cost1_t6 REAL, "+
				"product_cost2_t6 REAL, "+
				"product_cost3_t6 REAL, "+
				"product_cost4_t6 REAL, "+
				"product_returnable INTEGER default 0, "+
				"product_is_bundle INTEGER default 0, "+
				"product_closure_item INTEGER default 0, " +
				"product_immediate_item INTEGER default 0, " +
				"product_price_at_closure INTEGER default 0 " +
				"); ");
	}

	/**
	 * barcode uses INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite picks ids from the rowid
	 * and may reuse the id of a deleted highest row.
	 */
	public static void createTableBarCode(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE barcode (_id INTEGER PRIMARY KEY, barcode_product_id INTEGER, barcode_code TEXT);");
		// The trigger runs before each product row is deleted and removes every barcode pointing
		// at it. The trigger is declared ON product, so the product table must already exist.
		db.execSQL("CREATE TRIGGER cascade_delete_barcode BEFORE DELETE ON product FOR EACH ROW BEGIN DELETE from barcode WHERE barcode_product_id= OLD._id; END;");

	}

	/**
	 * Keeps the required order in one call: product first, then barcode and its trigger that
	 * refers to product.
	 */
	public static void createTableProductAndBarCode(SQLiteDatabase db) {
		createTableProduct(db);
		createTableBarCode(db);
	}

	/**
	 * Makes the favorites table and the favorite page table. Both use IF NOT EXISTS, and onUpgrade
	 * drops both before rebuilding.
	 */
	public static void createTableFavorites(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS product_favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "product_favorite_product_id INTEGER, " + "product_favorite_page INTEGER);");
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite_page (_id INTEGER PRIMARY KEY AUTOINCREMENT," + "favorite_page_name TEXT);");
	}

	/**
	 * conti must exist before createTableComanda runs, because that method adds a trigger declared
	 * ON conti; onCreate keeps this order.
	 */
	public static void createTableConti(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS conti (_id" + autoIncr()
				+ "conto_table_id INTEGER, conto_type INTEGER default 0, conto_status INTEGER default 0, " +
				"conto_lock INTEGER default 0, conto_nickname TEXT, "+
				"conto_npersone INTEGER default 0, "+
				"conto_togo INTEGER default 0, conto_comanda_phase INTEGER default 1, conto_preconto INTEGER default 0, "+
				"conto_comanda_time INTEGER default 0, conto_comanda_phase_time INTEGER default 0,"+
				"conto_closed INTEGER default 0,"+
				"conto_doc_id INTEGER default 0,"+
				"conto_session_id TEXT," +
				"conto_operator INTEGER default 0, conto_in_chiusura INTEGER default 0," +
			"conto_locked_by TEXT DEFAULT NULL);");
	}

	public static void createTableTable(SQLiteDatabase db) {
		// table_room defaults to 1, the id that the first room gets on a fresh database, which is
		// the room insert_tables creates.
		db.execSQL("CREATE TABLE room (_id" + autoIncr()
				+ "room_color INTEGER DEFAULT 0, room_descr TEXT);");
		
		db.execSQL("CREATE TABLE tavolo (_id" + autoIncr()
				+ "table_descr TEXT, table_locked INTEGER default -1, "
				+ "table_split INTEGER default 0, table_seats INTEGER default 0, table_room INTEGER default 1, table_locked_by INTEGER default -1 );");

	}

	public static void createTableDeskClient(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE desk_client (_id" + autoIncr()

				+ "desk_client_name TEXT, " +
				"desk_client_insert_time INTEGER DEFAULT 0, " +
				"desk_client_comanda_time INTEGER DEFAULT 0, "+
				"desk_client_imgurl TEXT, "+
				"desk_client_preconto INTEGER DEFAULT 0);");
	}

	/**
	 * Creates comanda, comanda_variant, their two indexes and the two delete triggers. It must run
	 * after createTableConti, since one of the triggers is declared on conti.
	 */
	public static void createTableComanda(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE comanda (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "comanda_progressivo INTEGER default 1, "
					+ "comanda_progressivo_text TEXT, "
					+ "comanda_phase_time INTEGER, comanda_sent INTEGER, "
					+ "comanda_conto INTEGER, "
					+ "comanda_product INTEGER, "
					+ "comanda_category INTEGER, "
					+ "comanda_phase INTEGER, "
					+ "comanda_payed INTEGER, "
					+ "comanda_transfer_table INTEGER, "
					+ "comanda_saved INTEGER DEFAULT 0, "
					+ "comanda_cost REAL, "
					+ "comanda_note TEXT, "
					+ "comanda_descr TEXT, "
					+ "comanda_type INTEGER, "
					+ "comanda_operator INTEGER, "
					+ "comanda_fractional_sale TEXT default '1|0', "
					+ "comanda_storno_type INTEGER DEFAULT 0, "
					+ "comanda_storno_reason INTEGER DEFAULT 0, "
					+ "comanda_size_id INTEGER DEFAULT -1, "
					+ "comanda_storno_note TEXT DEFAULT '', "
					+ "comanda_menu_id TEXT, "
					+ "comanda_menu_type TEXT DEFAULT NULL, "
					+ "comanda_listino INTEGER DEFAULT 1 );"
				);
			// The index is named comanda_product, the same as the column it covers, and it is
			// dropped together with the comanda table.
			db.execSQL("create index comanda_product on comanda (comanda_product)");
			db.execSQL("CREATE TABLE comanda_variant (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "comanda_variant_type INTEGER, "
					+ "comanda_variant_cost REAL, "
					+ "comanda_variant_variant INTEGER, " // id variante
					+ "comanda_variant_comanda INTEGER, "
					+ "comanda_variant_quantity INTEGER);");
			db.execSQL("create index variant_comanda_id on comanda_variant (comanda_variant_comanda)");
			// Trigger
			db.execSQL("CREATE TRIGGER IF NOT EXISTS cascade_delete_comanda BEFORE DELETE ON conti FOR EACH ROW BEGIN DELETE from comanda WHERE comanda_conto= OLD._id; END;");
			// Triggers chain in SQLite. Deleting a conto removes its comanda rows through the
			// trigger above, and each of those deletions fires this trigger, which removes that
			// row's comanda_variant rows. Nothing in the schema stops these triggers from also
			// firing when comanda or comanda_variant rows are deleted directly.
			db.execSQL("CREATE TRIGGER cascade_delete_variant BEFORE DELETE ON comanda FOR EACH ROW BEGIN DELETE from comanda_variant WHERE comanda_variant_comanda= OLD._id; END;");
	}

	/**
	 * Omitted printer settings take the defaults device_printer_width 48, device_printer_char 1
	 * and device_connection_type 0. insert_devices sets none of them.
	 */
	public static void createTableDevice(SQLiteDatabase db) {
		final String DATABASE_CREATE_DEVICE = "CREATE TABLE device ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "device_index"
				+ " INTEGER, " + "device_enabled" + " INTEGER default 1, "
				+ "device_name" + " TEXT, " + "device_type" + " INTEGER, "
				+ "device_connection_type" + " INTEGER default 0, "

				+ "device_port" + " INTEGER, " +

				// printer params
				"device_beep" + " INTEGER, " + "device_printer_width"
				+ " INTEGER DEFAULT 48, " + "device_printer_char"
				+ " INTEGER DEFAULT 1, " + "device_address" + " TEXT, "
				+ "device_secondary_address" + " TEXT);";

		db.execSQL(DATABASE_CREATE_DEVICE);
	}

	/**
	 * The key is TEXT with no AUTOINCREMENT, so every insert must supply its own _id. The table is
	 * created with IF NOT EXISTS and is not on onUpgrade's drop list, so its rows survive a
	 * version change.
	 */
	void createTableDeviceRoom(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS device_room (" +
				BaseColumns._ID + " TEXT PRIMARY KEY, " +
				"device_room_device_id INTEGER NOT NULL, " +
				"device_room_main_device INTEGER NOT NULL, " +
				"device_room_room_id INTEGER NOT NULL " +
				");");
	}

	/**
	 * Each permission is an INTEGER flag with its own default; a row that names only operator_name
	 * and operator_code gets, for example, operator_statistiche 0, operator_selezione_tavoli 1 and
	 * operator_commission 0.
	 */
	public static void createTableOperator(SQLiteDatabase db) {
		final String DATABASE_CREATE_OPERATOR = "CREATE TABLE operator ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "operator_name TEXT, "
				+ "operator_code TEXT, "
				+ "operator_ibutton_id TEXT, "
				+ "operator_nfc_id TEXT, "
				+ "operator_annulla_conto INTEGER DEFAULT 0, "
				+ "operator_cambio_prezzo INTEGER DEFAULT 0, "
				+ "operator_cambio_quantita INTEGER DEFAULT 0, "
				+ "operator_permetti_cambio_listino INTEGER DEFAULT 1, "
				+ "operator_sconti_maggiorazioni INTEGER DEFAULT 1, "
				+ "operator_resi INTEGER DEFAULT 1, "
				+ "operator_statistiche INTEGER DEFAULT 0, "
				+ "operator_chiusura_cassa INTEGER DEFAULT 0, "
				+ "operator_chiusura_conti INTEGER DEFAULT 0,"
				+ "operator_modifica_archivi INTEGER DEFAULT 0,"
				+ "operator_estratto_conto INTEGER DEFAULT 0,"
				+ "operator_funzioni_cassa INTEGER DEFAULT 0,"
				+ "operator_configs INTEGER DEFAULT 0,"
				+ "operator_pagine_categorie INTEGER default 0,"
				+ "operator_selezione_tavoli INTEGER DEFAULT 1,"
				+ "operator_numero_reparti INTEGER,"
				+ "operator_preconto_esci INTEGER DEFAULT 1,"
				+ "operator_stampa_spostamento_tavolo INTEGER DEFAULT 1,"
				+ "operator_permetti_invio_senza_stampa INTEGER DEFAULT 1,"
				+ "operator_mostra_tavoli_da_servire INTEGER DEFAULT 1,"
				+ "operator_mostra_tavoli_serviti INTEGER DEFAULT 1,"
				+ "operator_mostra_tavoli_con_preconto INTEGER DEFAULT 1,"
				+ "operator_mostra_tempo_tavoli INTEGER DEFAULT 1,"
				+ "operator_mostra_portta_tavoli INTEGER DEFAULT 1,"
				+ "operator_permetti_ordinamento_tavoli INTEGER DEFAULT 1,"
				+ "operator_permetti_ordinamento_tempi INTEGER DEFAULT 1,"
				+ "operator_orientamento_tablet INTEGER default 0,"
				+ "operator_eliminazione_articoli INTEGER default 1,"
				+ "operator_storno_gift INTEGER default 1,"
				+ "operator_storno_personal INTEGER default 1,"
				+ "operator_storno_broken INTEGER default 1,"
				+ "operator_storno_reklamation INTEGER default 1,"
				+ "operator_voucher_cash INTEGER default 1,"
				+ "operator_voucher_sell INTEGER default 1,"
				+ "operator_prelievo INTEGER default 1,"
				+ "operator_deposito INTEGER default 1,"
				+ "operator_daily_report INTEGER default 1,"
				+ "operator_ordinamento_prodotti INTEGER DEFAULT 0, "
				+ "operator_ordinamento_categorie INTEGER DEFAULT 0,"
				+ "operator_ristampa_ultimo_scontrino INTEGER DEFAULT 1, "
				+ "operator_riapertura_conto INTEGER DEFAULT 0,"
				+ "operator_open_turn_everyone INTEGER DEFAULT 0,"
				+ "operator_open_turn_operator INTEGER DEFAULT 0,"
				+ "operator_close_turn_everyone INTEGER DEFAULT 0,"
				+ "operator_close_turn_operator INTEGER DEFAULT 0,"
				+ "operator_deposit_in_pos_everyone INTEGER DEFAULT 0,"
				+ "operator_deposit_in_pos_operator INTEGER DEFAULT 0,"
				+ "operator_withdraw_from_pos_everyone INTEGER DEFAULT 0,"
				+ "operator_withdraw_from_pos_operator INTEGER DEFAULT 0,"
				+ "operator_transfer_wallet_everyone INTEGER DEFAULT 0,"
				+ "operator_transfer_wallet_operator INTEGER DEFAULT 0,"
				+ "operator_transfer_bills_everyone INTEGER DEFAULT 0,"
				+ "operator_transfer_bills_operator INTEGER DEFAULT 0,"
				+ "operator_own_daily_report INTEGER DEFAULT 0,"
				+ "operator_commission REAL DEFAULT 0);"
		;

		db.execSQL(DATABASE_CREATE_OPERATOR);
	}

	/**
	 * The config table has no key column; init_config adds its only row.
	 */
	public static void createTableConfigs(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE config ("
				+ "config_listino INTEGER DEFAULT 1, "
				+ "config_listino_tavoli INTEGER DEFAULT 1, "
				+ "config_ordinamento_preferiti INTEGER, "
				+ "config_mostra_immagini_preferiti INTEGER DEFAULT 1, "
				+ "config_mostra_immagini_categorie INTEGER DEFAULT 0, "
				+ "config_mostra_immagini_prodotti INTEGER DEFAULT 1, "
				+ "config_mostra_colori_prodotti INTEGER DEFAULT 0, "
				+ "config_ordine_categorie INTEGER DEFAULT 0, "
				+ "config_ordine_prodotti INTEGER DEFAULT 0, "
				+ "config_ordine_varianti INTEGER DEFAULT 0, "
				+ "config_currency TEXT DEFAULT 'EUR', "
				+ "config_second_currency TEXT, "
				+ "config_exchange_rate REAL default 0, "
				+ "config_stampa_ritiro_scontrino INTEGER DEFAULT 1, "
				+ "config_stampa_calcolo_mancia INTEGER DEFAULT 0, "
				+ "config_stampa_scorporo INTEGER DEFAULT 0, "
				+ "config_modo_tastiera INTEGER DEFAULT 0, "
				+ "config_flat_pricelist INTEGER DEFAULT 0, "
				+ "config_stampa_intest_preconto INTEGER DEFAULT 1, "
				+ "config_bitmap_print INTEGER DEFAULT 0, "
				+ "config_restrict_tables INTEGER DEFAULT 0, "
				+ "config_stampa_descrittore_iva INTEGER DEFAULT " + (Customization.isMalaysia() ? 1 : 0) + ", "
				+ "config_stampa_note_scontrino INTEGER DEFAULT 0, "
				+ "config_stampa_desc_secondaria INTEGER DEFAULT 0, "
				+ "config_stampa_prezzo_unitario INTEGER DEFAULT 0, "
				+ "config_send_first_print_all INTEGER DEFAULT 0, "
				+ "config_ripristina_listino_tavolo INTEGER DEFAULT 1, "
				+ "config_order_single_click INTEGER DEFAULT 0, "
				+ "config_stampa_divisione_per_coperto INTEGER DEFAULT 0 "
				+ ");");
	}

	public static void createTableComandaConfigs(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS config_comanda ("
				+ "config_comanda_print_whole INTEGER DEFAULT 0, "
				+ "config_comanda_header_spaces INTEGER DEFAULT 0, "
				+ "config_comanda_print_header INTEGER default 1, "
				+ "config_comanda_header_alignment INTEGER default 0, "
				+ "config_comanda_date_time_size INTEGER default 0, "
				+ "config_font_table_size INTEGER default 0, "
				+ "config_comanda_description_size INTEGER default 4, "
				+ "config_comanda_secondary_description_size INTEGER default 0, "
				+ "config_comanda_note_size INTEGER default 0, "
				+ "config_progressive_number_size INTEGER default 0, "
				+ "config_comanda_item_separator INTEGER default 0, "
				+ "config_comanda_print_prices  INTEGER default 0, "
				+ "config_comanda_print_num_items  INTEGER default 1, "
				+ "config_comanda_item_separati INTEGER DEFAULT 0, "
				+ "config_comanda_print_dept_sales  INTEGER default 0, "
				+ "config_comanda_additional_line_1 TEXT, "
				+ "config_comanda_additional_line_2 TEXT, "
				+ "config_comanda_additional_line_3 TEXT, "
				+ "config_comanda_additional_line_4 TEXT, "
				+ "config_comanda_additional_line_5 TEXT, "
				+ "config_comanda_footer_spaces INTEGER default 0);");

		// SQLiteDatabase.insert cannot add a row from empty ContentValues without a
		// nullColumnHack, so one column is named explicitly. Every other column of the single
		// config_comanda row takes its declared default.
		ContentValues cv = new ContentValues();
		cv.put("config_comanda_print_whole", 0);
		db.insertOrThrow("config_comanda", null, cv);
	}

	public static void createTableTaxesConfigs(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS config_taxes ("
				+ "config_taxes_service_charge_label TEXT default 'service charge', "
				+ "config_taxes_service_charge_rate REAL default 10, "
				+ "config_taxes_service_charge_taxable INTEGER DEFAULT 1, "
				+ "config_taxes_service_charge_automatic INTEGER DEFAULT 0, "
				+ "config_taxes_service_charge_include_vat_free INTEGER DEFAULT 0, "
				+ "config_taxes_apply_tax_invoice INTEGER DEFAULT 0, "
				+ "config_taxes_excluded_tax_label TEXT default 'TAXES', "
				+ "config_taxes_vat_exclusive INTEGER DEFAULT 0"
				+");");

		// Same single-row pattern as config_comanda: naming one column is enough to insert the
		// row, and all other tax settings, such as a service charge rate of 10, come from the
		// defaults.
		ContentValues cv = new ContentValues();
		cv.put("config_taxes_vat_exclusive", 0);
		db.insertOrThrow("config_taxes", null, cv);
	}

	/**
	 * Creates the print parameter table and inserts its only row in a transaction. That row's
	 * address, port and header lines depend on two flags read at creation time.
	 */
	public static void createPrintFTables(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE parametri_printf ("
				+"printf_id INTEGER,"
				+ "printf_description TEXT,"
				+ "printf_ip_address TEXT,"
				+ "printf_ip_port INTEGER,"
				+ "printf_limit REAL default 0,"
				+ "printf_preconti INTEGER default 0,"
				+ "printf_documenti INTEGER default 0,"
				+ "printf_intestazione_riga_1 TEXT,"
				+ "printf_intestazione_riga_2 TEXT," + "printf_intestazione_riga_3 TEXT,"
				+ "printf_intestazione_riga_4 TEXT,"
				+ "printf_intestazione_riga_5 TEXT,"
				+ "printf_intestazione_riga_6 TEXT,"
				+ "printf_riga_cortesia_1 TEXT,"
				+ "printf_riga_cortesia_2 TEXT,"
				+ "printf_riga_cortesia_3 TEXT,"
				+ "printf_riga_cortesia_4 TEXT,"
				+ "printf_riga_cortesia_5 TEXT,"
				+ "printf_riga_cortesia_6 TEXT,"
				+ "printf_riga_cortesia_7 TEXT,"
				+ "printf_riga_cortesia_8 TEXT,"
				+ "printf_riga_cortesia_9 TEXT,"
				+ "printf_riga_cortesia_10 TEXT"
				+ ");");

		ContentValues cv = new ContentValues();
		db.beginTransaction();

		try {
			cv.put("printf_id", 1);
			cv.put("printf_description", "Print!F");
			// The fiscal branch stores port 23 as an int, while the other branch stores "9100" as
			// a string that INTEGER affinity converts; both end up as integers.
			if (Static.Configs.versione_fiscale) {				
				cv.put("printf_ip_address", "192.168.1.10");
				cv.put("printf_ip_port", 23);
			} else {				
				cv.put("printf_ip_address", "192.168.1.12");
				cv.put("printf_ip_port", "9100");
			}
			cv.put("printf_preconti", 0);
			
			// Static.applLayout 0 selects the first set of six header lines, and any other value
			// selects the second set. Both sets end with the same demo-version line.
			if (Static.applLayout == 0) {
				cv.put("printf_intestazione_riga_1",
						"*      Acme Retail S.r.l.      *");
				cv.put("printf_intestazione_riga_2",
						"*        Via Esempio 1         *");
				cv.put("printf_intestazione_riga_3",
						"*    12345  Paese - Esempio    *");
				cv.put("printf_intestazione_riga_4",
						"*           Italia             *");
				cv.put("printf_intestazione_riga_5",
						"*     www.pos-demo.example     *");
				cv.put("printf_intestazione_riga_6",
						"*---- Versione Dimostrativa ---*");
			} else { 
				cv.put("printf_intestazione_riga_1",
						"*      HospitalityStudio       *");
				cv.put("printf_intestazione_riga_2",
						"*        ------------          *");
				cv.put("printf_intestazione_riga_3",
						"*       Ragione Sociale        *");
				cv.put("printf_intestazione_riga_4",
						"*          Ubicazione          *");
				cv.put("printf_intestazione_riga_5",
						"*         Partita  IVA         *");
				cv.put("printf_intestazione_riga_6",
						"*---- Versione Dimostrativa ---*");
			}
			cv.put("printf_riga_cortesia_1", "riga di cortesia 1");
			cv.put("printf_riga_cortesia_2", "riga di cortesia 2");
			cv.put("printf_riga_cortesia_3", "riga di cortesia 3");
			cv.put("printf_riga_cortesia_4", "riga di cortesia 4");
			cv.put("printf_riga_cortesia_5", "riga di cortesia 5");
			cv.put("printf_riga_cortesia_6", "riga di cortesia 6");
			cv.put("printf_riga_cortesia_7", "riga di cortesia 7");
			cv.put("printf_riga_cortesia_8", "riga di cortesia 8");
			cv.put("printf_riga_cortesia_9", "riga di cortesia 9");
			cv.put("printf_riga_cortesia_10", "riga di cortesia 10");

			db.insertOrThrow("parametri_printf", null, cv);

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Creates a single row that holds only the localized description; enabled stays 0 and all four
	 * prices stay 0.0 through the defaults. That row is inserted even if the table already
	 * existed, so a second call adds another row.
	 */
	public static void createTableCopertiConfig(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS coperti_config ("
				+ "coperti_config_description TEXT, "
				+ "coperti_config_enabled INTEGER DEFAULT 0, "
				+ "coperti_config_vat_index INTEGER default 1, "
				+ "coperti_config_price1 REAL default 0.0, "
				+ "coperti_config_price2 REAL default 0.0, "
				+ "coperti_config_price3 REAL default 0.0, "
				+ "coperti_config_price4 REAL default 0.0"
				+ ");");

		// bound parameter, the localized label may contain quotes
		db.execSQL("INSERT INTO coperti_config (coperti_config_description) VALUES (?);",
				new Object[] { context.getString(R.string.coperto) });
		}

	/**
	 * vat_group_vatvalue is an INTEGER. The 1800 value in insert_vats, noted as 18%, shows that
	 * these values are percentages multiplied by 100.
	 */
	public static void createTableVAT(SQLiteDatabase db) {
		final String DATABASE_CREATE_VAT_GROUP = "CREATE TABLE vat_group ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "vat_group_index"
				+ " INTEGER, " + "vat_group_vatdescriptor" + " TEXT, "
				+ "vat_group_vatvalue" + " INTEGER" + ");";
		db.execSQL(DATABASE_CREATE_VAT_GROUP);
	}

	/**
	 * The view shows only comanda rows whose comanda_storno_type is 0, the column default, so new
	 * rows appear in it until their storno type is changed. It must be created after
	 * createTableComanda.
	 */
	void createComandaView(SQLiteDatabase db) {
		db.execSQL("CREATE VIEW comanda_ AS SELECT * FROM comanda WHERE comanda_storno_type=0");
	}

	/**
	 * Inserts seven VAT groups with fixed _id 1 to 7 and vat_group_index 0 to 6, so each id is its
	 * index plus one. Rows with ids 2 and 3 depend on Customization.aditech; when
	 * Customization.malaysia is set, descriptors are added, ZR for id 1 and SR for the others
	 * outside the aditech branch.
	 */
	public static void insert_vats(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("_id", 1);
		cv.put("vat_group_index", 0);
		cv.put("vat_group_vatvalue", 0);
		if (Customization.malaysia)
			cv.put("vat_group_vatdescriptor", "ZR");
		// db.insert, unlike insertOrThrow in the other seeders, reports a failure by returning -1
		// instead of throwing, so a rejected VAT row is skipped without stopping onCreate.
		db.insert("vat_group", null, cv);
		cv.clear();
		// When aditech is set, id 2 gets 1800 and id 3 gets 0, and neither gets a descriptor even
		// if malaysia is set as well.
		if (com.ixvibex.pos.platform.custom.Customization.aditech) {
			cv.put("_id", 2);
			cv.put("vat_group_index", 1);
			cv.put("vat_group_vatvalue", 1800);//18%
			db.insert("vat_group", null, cv);
			cv.clear();
			cv.put("_id", 3);
			cv.put("vat_group_index", 2);
			cv.put("vat_group_vatvalue", 0);
			db.insert("vat_group", null, cv);
		
			cv.clear();
		}
		else {
			cv.put("_id", 2);
			cv.put("vat_group_index", 1);
			// On the scale shown by the 18% note, 1000 here is 10% and 2200 below is 22%.
			cv.put("vat_group_vatvalue", 1000);
			if (Customization.malaysia)
				cv.put("vat_group_vatdescriptor", "SR");
			db.insert("vat_group", null, cv);
			cv.clear();
			cv.put("_id", 3);
			cv.put("vat_group_index", 2);
			cv.put("vat_group_vatvalue", 2200);
			if (Customization.malaysia)
				cv.put("vat_group_vatdescriptor", "SR");
			db.insert("vat_group", null, cv);
			cv.clear();
			
		}
		
		cv.put("_id", 4);
		cv.put("vat_group_index", 3);
		cv.put("vat_group_vatvalue", 0);
		if (Customization.malaysia)
			cv.put("vat_group_vatdescriptor", "SR");
		db.insert("vat_group", null, cv);
		cv.clear();
		cv.put("_id", 5);
		cv.put("vat_group_index", 4);
		cv.put("vat_group_vatvalue", 0);
		if (Customization.malaysia)
			cv.put("vat_group_vatdescriptor", "SR");

		db.insert("vat_group", null, cv);
		cv.clear();
		cv.put("_id", 6);
		cv.put("vat_group_index", 5);
		cv.put("vat_group_vatvalue", 0);
		if (Customization.malaysia)
			cv.put("vat_group_vatdescriptor", "SR");

		db.insert("vat_group", null, cv);
		cv.clear();
		cv.put("_id", 7);
		cv.put("vat_group_index", 6);
		cv.put("vat_group_vatvalue", 0);
		if (Customization.malaysia)
			cv.put("vat_group_vatdescriptor", "SR");
		db.insert("vat_group", null, cv);
		cv.clear();
	}

	/**
	 * Creates the table and seeds it in one call. The seed runs even when the table already exists
	 * and preference_name has no unique constraint, so calling this twice on the same database
	 * leaves duplicate names.
	 */
	public static void createTablePreferences(SQLiteDatabase db) {
		final String query = "CREATE TABLE IF NOT EXISTS "
				+ "preference"
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "preference_type INTEGER, "
				+ "preference_integer INTEGER, "
				+ "preference_integer_range_min INTEGER, "
				+ "preference_integer_range_max INTEGER, "
				+ "preference_float FLOAT, "
				+ "preference_float_range_min FLOAT, "
				+ "preference_float_range_max FLOAT, "
				+ "preference_group TEXT, "
				+ "preference_string TEXT, "
				+ "preference_modifiable INTEGER, "
				+ "preference_name TEXT);";

		db.execSQL(query);
		insertPreferences(db);
	}

	/**
	 * Each row names its value type in preference_type: rows of type 2 carry preference_integer,
	 * and rows of type 1 (string, as the inline notes say) carry preference_string. Rows in the
	 * POS group are stored with modifiable 0, and most local-group rows with modifiable 1.
	 */
	static void insertPreferences(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		cv.put("preference_name", PosPreferences.PREF_PRICES_ON_ORDER);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 0);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_STORNO_CODE);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 1/*STRING*/);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_string", "");
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_HEADER_ON_ORDER);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 1);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_NUM_DECIMALI);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 2);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_MOSTRA_PREZZI);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 0);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_PRECONTO_CHIUDI);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 0);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_PRINT_ALT_DESC);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		cv.put("preference_integer", 0);
		db.insert("preference", null, cv);
		cv.clear();
		// This string-type row sets no preference_string, so its value starts as NULL, while the
		// Bluetooth rows below start as an empty string.
		cv.put("preference_name", PosPreferences.PREF_SA_FIDELITY_KEY);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 1/*String*/);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_POS);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_ORDINAMENTO_COMANDA);
		cv.put("preference_modifiable", 0);
		cv.put("preference_type", 2);
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		cv.put("preference_integer", 0);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_NICKNAME);
		cv.put("preference_modifiable", 1);
		cv.put("preference_type", 1/*STRING*/);
		// Math.random() lies in [0, 1), and after multiplying by 100 the int cast truncates to 0
		// to 99; a draw of 0.537 gives 53.7, then 53, and the nickname "Waiter_53".
		cv.put("preference_string", "Waiter" +"_"+((int)(Math.random()*100)));
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_LICENSE_CHECK_URL);
		cv.put("preference_modifiable", 1);
		cv.put("preference_type", 1/*STRING*/);
		cv.put("preference_string", "https://license-store.example/api/v1/garcon-licenses/");
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_LICENSE_CHECK_CERT);
		cv.put("preference_modifiable", 1);
		cv.put("preference_type", 1/*STRING*/);
		cv.put("preference_string", "rchbigstore.com.crt");
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		db.insert("preference", null, cv);
		cv.clear();
		cv.put("preference_name", PosPreferences.PREF_BLUETOOTH_PRINTER_NAME);
		cv.put("preference_modifiable", 1);
		cv.put("preference_type", 1/*STRING*/);
		cv.put("preference_string", "");
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		db.insert("preference", null, cv);
		cv.clear();

		cv.put("preference_name", PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS);
		cv.put("preference_modifiable", 1);
		cv.put("preference_type", 1/*STRING*/);
		cv.put("preference_string", "");
		cv.put("preference_group", PosPreferences.PREFERENCE_GROUP_LOCAL);
		db.insert("preference", null, cv);
		cv.clear();


	}

	/**
	 * The menu id is TEXT and has no AUTOINCREMENT, so callers supply it. Deletion is marked
	 * through menu_deleted, which defaults to 0, and the insert itself does not remove anything.
	 */
	void createTableMenu(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS menu (" +
				BaseColumns._ID + " TEXT PRIMARY KEY, " +
				"menu_name TEXT NOT NULL, " +
					"menu_price_1 REAL NOT NULL, "+
					"menu_price_2 REAL NOT NULL, "+
					"menu_price_3 REAL NOT NULL, "+
					"menu_price_4 REAL NOT NULL, "+
				"menu_vat INTERGER NOT NULL, " +
				"menu_coperto INTEGER DEFAULT 0, " +
				"menu_deleted INTEGER DEFAULT 0" +
				");");
	}

	void createTableTags(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tags (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY, " +
				"tags_name TEXT NOT NULL " +
				");");
	}

	/**
	 * Links products to tags, with one row per pairing. onUpgrade drops this table, so its rows
	 * are lost on a version change.
	 */
	void createTableProductTags(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS product_tags (" +
				BaseColumns._ID + " INTERGER PRIMARY KEY, " +
				"product_tags_product_id INTEGER NOT NULL," +
				"product_tags_tag_id TEXT NOT NULL " +
				");");
	}

	/**
	 * menu_tags_menu_id is TEXT like the menu key. Each link row carries a required position and
	 * an optional flag that defaults to 0.
	 */
	void createTableMenuTags(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS menu_tags (" +
				BaseColumns._ID + " INTEGER PRIMARY KEY, " +
				"menu_tags_menu_id TEXT NOT NULL," +
				"menu_tags_tag_id TEXT NOT NULL," +
				"menu_tags_position INTEGER NOT NULL," +
				"menu_tags_optional INTEGER DEFAULT 0" +
				");");
	}

	/**
	 * Created with IF NOT EXISTS and not dropped in onUpgrade, so its rows survive a version
	 * change. INTEGER PRIMARY KEY without AUTOINCREMENT lets SQLite reuse the id of a deleted
	 * highest row.
	 */
	public static void createTableTurni(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS turni (" +BaseColumns._ID +" INTEGER PRIMARY KEY, "+
				"turni_operatore INTEGER NOT NULL," +
				"turni_data_inizio INTEGER,"+
				"turni_data_fine INTEGER,"+
				"turni_apertura_turno INTEGER,"+
				"turni_chiusura_turno INTEGER,"+
				"turni_valore_inizio REAL,"+
				"turni_valore_fine REAL,"+
				"turni_idchiusura INTEGER " +
				");");
	}

	/**
	 * Same survival rule as turni: IF NOT EXISTS plus absence from the drop list keeps these rows
	 * across upgrades. Its id, turno and operator columns are plain INTEGERs with no foreign keys
	 * or triggers.
	 */
	public static void createTableOperazioniBorsellino(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS operazioni_borsellino (" +BaseColumns._ID +" INTEGER PRIMARY KEY, "+
				"operazioni_borsellino_tipo INTEGER NOT NULL," +
				"operazioni_borsellino_valore INTEGER,"+
				"operazioni_borsellino_data INTEGER,"+
				"operazioni_borsellino_idturno INTEGER,"+
				"operazioni_borsellino_idoperatore INTEGER,"+
				"operazioni_borsellino_idchiusura INTEGER " +
				");");
	}

	/**
	 * No rows are seeded, so the payments table starts empty. Omitted flags default to 0,
	 * pagamento_active to 1, and the two TEXT columns to NULL.
	 */
	public static void createTablePagamenti(SQLiteDatabase db) {
		final String DATABASE_CREATE_OPERATOR = "CREATE TABLE pagamenti ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pagamento_active INTEGER default 1,"
				+ "pagamento_id INTEGER,"
				+ "pagamento_descrizione TEXT,"
				+ "pagamento_abilita_resto INTEGER default 0,"
				+ "pagamento_somma_cassa INTEGER default 0,"
				+ "pagamento_credito INTEGER default 0,"
				+ "pagamento_non_riscosso INTEGER default 0,"
				+ "pagamento_apri_cassetto INTEGER default 0,"
				+ "pagamento_buoni_pasto INTEGER default 0,"

				+ "pagamento_procedura INTEGER default 0,"
				+ "pagamento_importo_obbligatorio INTEGER default 0,"
				+ "pagamento_codice_autorizzativo TEXT default null,"
				+ "pagamento_type TEXT default null"

				+");";

		db.execSQL(DATABASE_CREATE_OPERATOR);
	}
	/**
	 * Builds the happy_hour table, the hh_campaign table, its two link tables, and three triggers
	 * that delete child rows. The tables have no IF NOT EXISTS and are all dropped by onUpgrade.
	 */
	void createTableHappyHour(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE happy_hour (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "happy_hour_name TEXT, "
				+ "happy_hour_start INTEGER default 0,"
				+ "happy_hour_end INTEGER default 0,"
				+ "happy_week_mask INTEGER default 0);");
		db.execSQL("CREATE TABLE hh_campaign (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hh_campaign_hh_id INTEGER default 0,"
			+ "hh_campaign_description TEXT, "
			+ "hh_campaign_discount_on_list_price INTEGER default 1,"
			+ "hh_campaign_fixed_price INTEGER default 0,"
			+ "hh_campaign_price_list INTEGER default 0,"
			+ "hh_campaign_discount REAL default 0.0,"
			+ "hh_campaign_price REAL default 0.0,"
			+ "hh_campaign_price_t1 REAL default 0.0,"
			+ "hh_campaign_price_t2 REAL default 0.0,"
			+ "hh_campaign_price_t3 REAL default 0.0,"
			+ "hh_campaign_price_t4 REAL default 0.0,"
			+ "hh_campaign_price_t5 REAL default 0.0,"
			+ "hh_campaign_price_t6 REAL default 0.0);"
				);
		db.execSQL("CREATE TABLE hh_products (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hh_product_id INTEGER default 0,"
			+ "hh_product_campaign_id INTEGER default 0);"
				);
		db.execSQL("CREATE TABLE hh_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hh_category_id INTEGER default 0,"
			+ "hh_category_campaign_id INTEGER default 0);"
				);
		// These triggers chain. Deleting a happy_hour row deletes its campaigns, and each campaign
		// deletion fires the two triggers below, which clear that campaign's product and category
		// links.
		db.execSQL("CREATE TRIGGER  IF NOT EXISTS cascade_delete_happy_hour_campaign BEFORE DELETE ON happy_hour FOR EACH ROW BEGIN DELETE from hh_campaign WHERE hh_campaign_hh_id= OLD._id; END;");
		db.execSQL("CREATE TRIGGER  IF NOT EXISTS cascade_delete_happy_hour_campaign_products BEFORE DELETE ON hh_campaign FOR EACH ROW BEGIN DELETE from hh_products WHERE hh_product_campaign_id= OLD._id; END;");
		db.execSQL("CREATE TRIGGER  IF NOT EXISTS cascade_delete_happy_hour_campaign_categories BEFORE DELETE ON hh_campaign FOR EACH ROW BEGIN DELETE from hh_categories WHERE hh_category_campaign_id= OLD._id; END;");

 	}

	/**
	 * The product id is the primary key, so each product has at most one availability row, and
	 * inserting a second row for the same product fails on the constraint. The table is not
	 * dropped on upgrade and keeps its data.
	 */
	public static void setupDailyAvailability(SQLiteDatabase database) {
		final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS product_daily_availability (" +
				"daily_availability_product_id INTEGER PRIMARY KEY NOT NULL, " +
				"current_day_availability INTEGER, " +
				"default_daily_availability INTEGER, " +
				"daily_availability_last_modified_at_timestamp INTEGER NOT NULL" +
				");";
		database.execSQL(CREATE_TABLE_QUERY);
	}

	/**
	 * SQLiteOpenHelper runs this inside its own transaction, so the seeders' beginTransaction
	 * calls nest within it. Any exception rolls back every table and row and leaves the version
	 * unset, so the next open tries creation again.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		DBData.createTableProductAndBarCode(db);

		DBData.createTableFavorites(db);
		DBData.createTableCategory(db);
		DBData.createTableVariant(db);
		// The VAT table must exist before insert_vats fills it.
		DBData.createTableVAT(db);
		insert_vats(db);
		DBData.createTableTable(db);
		DBData.createTableRoomCategory(db);
		DBData.createIndexRoomCategory(db);
		// conti must come before createTableComanda, because the cascade_delete_comanda trigger
		// created there is declared on conti.
		DBData.createTableConti(db);

		// The phase table is defined inline, and insert_phases fills it at the end of this method.
		db.execSQL("CREATE TABLE phase (_id" + autoIncr()
				+ "phase_index INTEGER , phase_descr TEXT);");
		DBData.createTableComanda(db);

		DBData.createTableDevice(db);
		createTableDeviceRoom(db);
		insert_devices(db);
		DBData.createTableOperator(db);
		insert_operators(db);

		DBData.createTableConfigs(db);
		init_config(db);
		DBData.createTableTaxesConfigs(db);
		DBData.createTableComandaConfigs(db);
		
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "message_text TEXT);");

		insert_messages(db);
		createTableContatori(db);
		DBData.createPrintFTables(db);
		DBData.createTableCopertiConfig(db);
		DBData.createTablePreferences(db);
		// The comanda_ view is created only after the comanda table it reads from.
		createComandaView(db);
		createTableMenu(db);
		createTableTags(db);
		createTableProductTags(db);
		createTableMenuTags(db);
		DBData.createTableVarProd(db);
		DBData.createTableTurni(db);
		DBData.createTableOperazioniBorsellino(db);
		DBData.createTablePagamenti(db);
		createTableHappyHour(db);
		
		db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "note_text TEXT);");
		// The category, room, table and phase seeders run last; each needs only its own table, and
		// those were all created above.
		insert_default_categories(db);
		insert_tables(db);
		insert_phases(db);
		setupDailyAvailability(db);
	}

	/**
	 * Every upgrade path takes the same action. The drops remove the data, and onCreate rebuilds
	 * everything, so any table created without IF NOT EXISTS has to appear here or onCreate would
	 * fail on a table that already exists. Tables created with IF NOT EXISTS and left off this
	 * list, such as turni or device_room, keep their rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS config");
		db.execSQL("DROP TABLE IF EXISTS config_taxes");
		db.execSQL("DROP TABLE IF EXISTS coperti_config");
		db.execSQL("DROP TABLE IF EXISTS product");
		db.execSQL("DROP TABLE IF EXISTS product_favorite");
		db.execSQL("DROP TABLE IF EXISTS favorite_page");
		db.execSQL("DROP TABLE IF EXISTS category");
		db.execSQL("DROP TABLE IF EXISTS vat_group");
		db.execSQL("DROP TABLE IF EXISTS variant");
		db.execSQL("DROP TABLE IF EXISTS var_cat");
		db.execSQL("DROP TABLE IF EXISTS tavolo");
		db.execSQL("DROP TABLE IF EXISTS conti");
		db.execSQL("DROP TABLE IF EXISTS desk_client");
		db.execSQL("DROP TABLE IF EXISTS room");
		db.execSQL("DROP TABLE IF EXISTS room_category");
		db.execSQL("DROP TABLE IF EXISTS phase");
		db.execSQL("DROP TABLE IF EXISTS comanda");
		db.execSQL("DROP TABLE IF EXISTS comanda_variant");
		db.execSQL("DROP TABLE IF EXISTS device");
		db.execSQL("DROP TABLE IF EXISTS operator");
		db.execSQL("DROP TABLE IF EXISTS message");
		// DROP TABLE IF EXISTS passes without error for names that are absent from the database.
		db.execSQL("DROP TABLE IF EXISTS translation");
		db.execSQL("DROP TABLE IF EXISTS contatori");
		db.execSQL("DROP TABLE IF EXISTS parametri_printf");
		db.execSQL("DROP TABLE IF EXISTS barcode");
		db.execSQL("DROP TABLE IF EXISTS preference");
		// Dropping comanda does not remove a view that reads from it, so the view is dropped
		// separately; otherwise the CREATE VIEW in onCreate would fail.
		db.execSQL("DROP VIEW IF EXISTS comanda_");
		db.execSQL("DROP TABLE IF EXISTS menu");
		db.execSQL("DROP TABLE IF EXISTS menu_tags");
		db.execSQL("DROP TABLE IF EXISTS product_tags");
		db.execSQL("DROP TABLE IF EXISTS tags");
		db.execSQL("DROP TABLE IF EXISTS var_prod");
		db.execSQL("DROP TABLE IF EXISTS note");
		db.execSQL("DROP TABLE IF EXISTS config_comanda");
		db.execSQL("DROP TABLE IF EXISTS pagamenti");
		db.execSQL("DROP TABLE IF EXISTS happy_hour");
		db.execSQL("DROP TABLE IF EXISTS hh_campaign");
		db.execSQL("DROP TABLE IF EXISTS hh_categories");
		db.execSQL("DROP TABLE IF EXISTS hh_products");
		
		onCreate(db);
	}

	/**
	 * The returned fragment ends in ", ", so it has to be followed by another column definition
	 * and cannot be the last column in a CREATE TABLE.
	 */
	static String autoIncr() {
		return " INTEGER PRIMARY KEY AUTOINCREMENT, ";
	}
}
