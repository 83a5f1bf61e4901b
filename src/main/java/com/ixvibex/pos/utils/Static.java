/*
 * Holds process-wide state for the POS app as static members: a shared SQLiteDatabase handle,
 * fixed constants, and the nested Configs settings holder. loadConfigs fills Configs from the
 * device, config and config_taxes tables and then from PosPreferences through loadPreferences. The
 * remaining methods are small query and update helpers over the same handle; the insert, update
 * and delete helpers run inside a transaction. Every database method dereferences dataBase, so
 * that field must be assigned before any of them is called.
 */
package com.ixvibex.pos.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.util.Locale;

public class Static {
	public static final int CONNECT_TIMEOUT = 3500;
	public static final int READ_TIMEOUT = 30000;
	public static final int LINGER_TIMEOUT = 5000;
	public static final int IO_STATUS_OK = 0;
	public static final int IO_STATUS_KO = 1;
	
	public static final int ORDER_DO_NOT_PRINT = 0;
	public static final int ORDER_PRINT = 1;
	public static final int ORDER_PRINT_DONE = 2;

	public static final int CLIENTPORT = 8091;
	public static final int SERVERPORT = 8098;
	
	public static final Integer CLIENTI_START_ID = 10000;
	public static final Integer VIRTUAL_TABLE_START_ID = 20000;
	
	// gift voucher table id
	public static final Integer BILANCIO_BUONI_ID = 99999;
	
	/**
	 * Looks up phase_descr for the given phase_index and returns the first row's value. If no row
	 * matches, it returns the localized waiting string; the context is used only for that
	 * fallback. The finally block closes the cursor on both return paths.
	 */
	public static String getPhaseName(Context context, int phase_id) {
		Cursor mPhaseCursor = dataBase.query("phase", new String[] {"phase_descr"}, "phase_index = " + phase_id, null, null, null, null);
		try {
			if(mPhaseCursor.moveToFirst())
				return mPhaseCursor.getString(0);
			else
				return context.getString(R.string.waiting);
		} finally {
			mPhaseCursor.close();
		}
	}
	
	/**
	 * Builds a centred banner line for printing. For example, phaseIndex 3 with no phase row
	 * yields "  ---- P 3 ----". A 30-character description is cut to its first 28 characters and
	 * then uppercased with the default locale.
	 */
	public static String getPrintablePhaseName(int phaseIndex) {
		String phaseReturnString;
		String t = null;
		int max_string_lenght = 28;
		
		// The numeric label is set before the query, so it is what prints when no row exists or
		// the description is empty.
		phaseReturnString = "P "+Integer.toString(phaseIndex);
		try {
			Cursor mServersCursor = dataBase.query("phase", new String[] {"phase_descr"}, "phase_index = "+ phaseIndex, null, null, null, null);
			if(mServersCursor.moveToFirst())
				t = mServersCursor.getString(0);
			mServersCursor.close();
			
			// A null or empty description keeps the numeric label instead of printing a blank
			// banner.
			if(t != null && t.length() != 0) {
				if(t.length() > max_string_lenght)
					phaseReturnString = t.substring(0, max_string_lenght);
				else
					phaseReturnString = t;
			}
		}
		catch(Exception ex) {
			Log.d("EX_PrintablePhaseName", ex.getMessage());
			// If an exception occurs after the description was read, t is used as read, without
			// the 28-character cut.
			if(t != null && t.length() != 0) {
				phaseReturnString = t;
			}
		}
		return "  ---- "+phaseReturnString.toUpperCase()+" ----";
	}

	/**
	 * Returns null when no tavolo row has this _id, so callers must handle a missing table.
	 */
	public static String getTableDescr(int table_id) {
		String descr = null;
		Cursor c = dataBase.query("tavolo", new String[]{"table_descr"}, "_id="+table_id, null, null, null, null);
		if( c.moveToFirst() )
			descr = c.getString( c.getColumnIndex("table_descr") );
		c.close();
		return descr;
	}

	/**
	 * A null where clause removes every row of comanda; unlike the helpers below, this runs
	 * outside an explicit transaction.
	 */
	public static void purgeComanda() {
		dataBase.delete("comanda", null, null);
	}
	
	/**
	 * Changes operator_code only on the operator row with _id 0. If that row does not exist, zero
	 * rows are updated and nothing is inserted. endTransaction in finally rolls back when update
	 * throws.
	 */
	public static void setAdminPassword(String newPassword) {
		ContentValues cv = new ContentValues(); 
		cv.put("operator_code", newPassword); 
		try {
			dataBase.beginTransaction(); 
			dataBase.update("operator", cv, "_id=0", null);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
	}
	
	/**
	 * Reads operator_code from the operator row with _id 0. If that row is absent, it returns a
	 * fixed fallback code rather than null.
	 */
	public static String getAdminPassword() {
		Cursor adminCursor = dataBase.query("operator", new String[]{"operator_code"}, "_id = 0", null, null, null, null);
		try {
			if(adminCursor.moveToFirst()) return adminCursor.getString(adminCursor.getColumnIndex("operator_code"));
			else return "9999";
		} finally {
			adminCursor.close();
		}
	}
		
	/**
	 * Stores the address on every device row with device_type 0. Configs.serverIP is changed only
	 * when at least one row was updated, which keeps the in-memory value in step with the stored
	 * one. The method returns false and leaves serverIP untouched when no such row exists.
	 */
	public static boolean setServerAddress(String address) {
		ContentValues cv = new ContentValues();
	    cv.put("device_address", address);
	    if( dataBase.update("device", cv, "device_type=0", null) > 0 ) {
	    	Configs.serverIP = address;
	    	return true;
	    }
	    return false;
	}

    /**
     * Configs.serverIP copies this value once, when Configs is initialized; reassigning it
     * afterwards does not change serverIP.
     */
    public static String defaultServerIPAddress = "192.168.1.50";
    public static String defaultAdminPassword = "admin";
    public static String defaultPrinterPort = "9100";

	/**
	 * Shared handle used by every method in this class with no null check. It must be opened and
	 * assigned before first use.
	 */
	public static SQLiteDatabase dataBase;
	
	public static Locale locale = Locale.ITALY;
	
	public static final String RCH_DIR = "rch";
	public static final String RAL_DIR = "ral";
	public static final String HS_DIR = "hs";
	public static final String MCT_DIR = "mct";
	
	public static final int FLAT_PRICE_LIST = 5;

	public static final int APPL_LAYOUT_RCH = 0;
	public static final int APPL_LAYOUT_IXVIBEX = 1;
	public static final int APPL_LAYOUT_MCT_WAITERS = 2;
	public static final int APPL_LAYOUT_RAL_WAITERS = 3;
	
	public static final int APPL_LAYOUT_RCH_GARCON = 0;
	public static final int APPL_LAYOUT_RCH_WAITERS = 1;
	
	/**
	 * Both start at 0, which selects APPL_LAYOUT_RCH and APPL_LAYOUT_RCH_GARCON. The sub-layout
	 * values reuse 0 and 1, so they only mean something alongside applLayout.
	 */
	public static int applLayout = 0;
	public static int applSubLayout = 0;

    // price lists
    public static int listino_frontend = 1;
	public static int listino_tavoli = 1;
	
	// number of phases
	public static Integer numFasi = 4;
	
	/**
	 * Mutable static settings that start from the compiled defaults below. loadConfigs and
	 * loadPreferences overwrite a subset of them. Any field they do not read, or that is missing
	 * because its source table has no row, keeps its default or last value.
	 */
	public static class Configs {
		public static final int PRODUCT_ORDER_ALPHA		=	0;
		public static final int PRODUCT_ORDER_CODE		=	1;
		public static final int PRODUCT_ORDER_COLOR		=	2;
		
		// table selection can be done by keyboard or non capacitive screen
		public static final int TABLE_SELECTION_KEYBOARD_ONLY	=	0;
		// only with capacitive screen
		public static final int TABLE_SELECTION_GRID_ONLY		=	1;
		// by keyboard and with capacitive screens
		public static final int TABLE_SELECTION_BOTH			=	2;
		
		// modalità di selezione tavoli
		// visualizzazione lista per repartis
		public static final int SELECTION_LIST_REPARTI	= 0; 
		// visualizzazione lista per pagine/tasti
		public static final int SELECTION_LIST_PAGINE	= 1; // lista lunga
		
		// table selection on capacitive screen
		public static boolean capacitive = true;

        // orientation settings
		public static final int DEVICE_ORIENTATION_NONE 		= 0;
		public static final int DEVICE_ORIENTATION_VERTICAL 	= 1;
		public static final int DEVICE_ORIENTATION_HORIZONTAL 	= 2;
		/**
		 * Starts at DEVICE_ORIENTATION_NONE, one of the three orientation constants above.
		 */
		public static int orientation = DEVICE_ORIENTATION_NONE;

        // frontend and server IP address
        public static String serverIP = defaultServerIPAddress;
		
		// configurable menu layout parameters
		public static Integer defaultNumberOfTables = 100;
		/**
		 * Copied from defaultNumberOfTables once, when the class is initialized; later changes to
		 * the default do not propagate.
		 */
		public static Integer numberOfTables = defaultNumberOfTables;
		public static Integer defaultNumeroReparti = 20;
	
		// Display product background color
		public static boolean mostra_colori_prodotti = true;
		
		// product sorting order: 0 = alphabetic / 1 = code 
		public static int ordinamento_categorie = 0;
		
		// Currency
		public static String currency = "EUR";
		
		// fiscal version
		public static boolean versione_fiscale = true;
		
		// Check box to print secondary descriptions
		public static boolean stampa_descrizione_secondaria = false;
		
		// Configuration check box to define print taxes description mode
		public static boolean stampa_descrittore_iva = true;
		
		/**
		 * Loaded from config_stampa_note_scontrino by loadConfigs.
		 */
		public static boolean stampa_note_scontrino = false;
		
		// demo version
		public static boolean demo = false;
		
		// demo limit
		public static float demoLimit = 10.0F;
		
		// Direct print comanda on physical printer
		public static boolean stampaDirettaComanda = true;
		
		// print warning before receipt if not fiscal
		public static boolean stampa_warning_non_fiscale = false;
		
		// Chinese language localization
		public static boolean versione_cinese = false;
		
		// Burmese language localization
		public static boolean versione_birmana = false;
				
		// print receipt as an image
		public static boolean printBillAsBitmap = false;
		// number of decimals
		public static int numero_decimali = 2;
				
		// flat pricelist
		public static float flatPrice = 0.0F;
		
		// product selection parameters
		public static int modo_tastierini_numerici = 0;
		/**
		 * These two flags come from the POS preference group in loadPreferences, not from the
		 * config table.
		 */
		public static boolean print_prices_on_order = false;
		public static boolean print_order_info_header = true;
		// Currency information for each item in order
		public static boolean print_currency_per_item = false;
		/**
		 * Loaded from config_restrict_tables.
		 */
		public static boolean restrict_table = false;
		public static boolean varianti_cumulative = false;
		
		/**
		 * Set from the PREF_PRECONTO_CHIUDI preference.
		 */
		public static boolean preconto_chiudi = false;
		
		public static boolean mostra_descrizioni_secondarie = false;
		public static boolean allowOrderSingleCLick = false;
		public static boolean print_alternative_descriptions = false;		
		
		// Magazzino support
		public static boolean magazzinoSupport = true;
		public static int defaultBillVAT = 1;
		
		// taxes and service charge
		public static String commercial_taxable_name;
		/**
		 * The tax label comes from config_taxes, whereas commercial_taxable_name comes from a
		 * string resource in loadConfigs.
		 */
		public static String commercial_tax_name;
		public static String service_charge_name;
		/**
		 * Declared double but filled through Cursor.getFloat, so the stored rate carries only
		 * float precision.
		 */
		public static double service_charge_rate = 0;
		public static boolean service_charge_taxable = true;
		public static boolean service_charge_automatic = false;
		public static boolean service_charge_include_vat_free = false;
		public static boolean vat_exclusive = false;
		public static boolean stampa_calcolo_mancia = false;
		public static boolean stampa_scorporo_preconto = false;
		public static boolean stampa_intestazione_preconto = true;
		public static boolean stampa_prezzo_unitario = true;
		public static boolean send_first_print_all = false;
		public static boolean ripristina_listino_tavolo = true;
		
		// receipt printing mode
		public static boolean stampa_divisione_per_coperto = false;
	}
	
	/**
	 * Runs in a fixed order: the taxable label from resources, customization, the server address
	 * from the device table, the first config row, the first config_taxes row, and finally
	 * preferences. Integer flag columns count as true only when exactly 1, so a stored 2 becomes
	 * false. If a table has no rows, the fields it would set keep their current values.
	 */
	public static void loadConfigs(Context context) {
		Configs.commercial_taxable_name = context.getString(R.string.imponibile);
		
		// Runs before the database reads, so any Configs field it sets that is also read below is
		// overwritten by the stored value.
		Customization.setCustomParameters();
		
		// The device row with device_type 0 holds the server address, the same row that
		// setServerAddress writes.
		Cursor mDeviceCursor = dataBase.query("device", new String[]{"device_address"}, "device_type = 0", null, null, null, null);
		if(mDeviceCursor.moveToFirst())
			Configs.serverIP = mDeviceCursor.getString(mDeviceCursor.getColumnIndex("device_address"));
		mDeviceCursor.close();
				
		Cursor mConfigCursor = dataBase.rawQuery("select * from config",null);		
		if(mConfigCursor.moveToFirst()) {
			Configs.mostra_colori_prodotti = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_mostra_colori_prodotti")) == 1;
			Configs.ordinamento_categorie = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_ordine_categorie"));
			Configs.currency = mConfigCursor.getString(mConfigCursor.getColumnIndex("config_currency"));
			Configs.stampa_warning_non_fiscale = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_ritiro_scontrino")) == 1;
			Configs.stampa_calcolo_mancia = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_calcolo_mancia")) == 1;
			Configs.stampa_scorporo_preconto = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_scorporo")) == 1;
			// Read as a float; a NULL column yields 0 through getFloat.
			Configs.flatPrice = mConfigCursor.getFloat(mConfigCursor.getColumnIndex("config_flat_pricelist"));
			Configs.stampa_intestazione_preconto = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_intest_preconto")) == 1;
			Configs.modo_tastierini_numerici = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_modo_tastiera"));
			Configs.restrict_table = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_restrict_tables")) == 1;
			Configs.printBillAsBitmap = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_bitmap_print")) == 1;
			Configs.stampa_descrittore_iva = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_descrittore_iva")) == 1;
			Configs.stampa_prezzo_unitario = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_prezzo_unitario")) == 1;
			Configs.stampa_note_scontrino = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_note_scontrino")) == 1;
			Configs.send_first_print_all = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_send_first_print_all")) == 1;
			Configs.ripristina_listino_tavolo = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_ripristina_listino_tavolo")) == 1;
			Configs.stampa_divisione_per_coperto = mConfigCursor.getInt(mConfigCursor.getColumnIndex("config_stampa_divisione_per_coperto")) == 1;
		}
		mConfigCursor.close();
		
		Cursor mConfigTaxCursor = dataBase.rawQuery("select * from config_taxes",null);
		if(mConfigTaxCursor.moveToFirst()) {
			Configs.service_charge_name = mConfigTaxCursor.getString(mConfigTaxCursor.getColumnIndex("config_taxes_service_charge_label"));
			Configs.service_charge_rate = mConfigTaxCursor.getFloat(mConfigTaxCursor.getColumnIndex("config_taxes_service_charge_rate"));
			Configs.service_charge_taxable = mConfigTaxCursor.getInt(mConfigTaxCursor.getColumnIndex("config_taxes_service_charge_taxable")) == 1;
			Configs.service_charge_automatic = mConfigTaxCursor.getInt(mConfigTaxCursor.getColumnIndex("config_taxes_service_charge_automatic")) == 1;
			Configs.service_charge_include_vat_free = mConfigTaxCursor.getInt(mConfigTaxCursor.getColumnIndex("config_taxes_service_charge_include_vat_free")) == 1;
			Configs.commercial_tax_name = mConfigTaxCursor.getString(mConfigTaxCursor.getColumnIndex("config_taxes_excluded_tax_label"));
			Configs.vat_exclusive = mConfigTaxCursor.getInt(mConfigTaxCursor.getColumnIndex("config_taxes_vat_exclusive")) == 1;
		}
		mConfigTaxCursor.close();

        loadPreferences(context);
	}

    /**
     * Refreshes only the preference-backed fields. It reads from both the POS and LOCAL groups and
     * can be called on its own after preferences change. numero_decimali takes the raw integer,
     * while the others become true only when the stored value equals 1.
     */
    public static void loadPreferences(Context context) {
        Configs.print_order_info_header = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_HEADER_ON_ORDER) == 1;
		Configs.print_prices_on_order = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_PRICES_ON_ORDER) == 1;
		Configs.numero_decimali = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_NUM_DECIMALI);
		Configs.preconto_chiudi = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_PRECONTO_CHIUDI) == 1;
		Configs.mostra_descrizioni_secondarie = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_MOSTRA_DESCRIZIONI_SECONDARIE) == 1;
		Configs.allowOrderSingleCLick = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INVIO_DIRETTO_COMANDA) == 1;
		Configs.print_alternative_descriptions = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_PRINT_ALT_DESC) == 1;
		Configs.preconto_chiudi = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_PRECONTO_CHIUDI) == 1;
    }
	
	/**
	 * Returns 0 without touching the database when cv is empty. Otherwise it returns the count of
	 * updated rows; a null condition updates every row. On an exception the transaction is rolled
	 * back and the exception propagates to the caller.
	 */
	public static int updateDB(String tableName, ContentValues cv, String condition) {
		if( cv.size() == 0 )
			return 0;
		int n = 0;
		try {
			dataBase.beginTransaction();
			n = dataBase.update(tableName, cv, condition, null);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
		return n;
	}
	
	/**
	 * Returns the number of deleted rows; a null condition empties the table. A failure rolls back
	 * and propagates.
	 */
	public static int deleteDBEntry(String tableName, String condition) {
		int n = 0;
		try {
			dataBase.beginTransaction();
			n = dataBase.delete(tableName, condition, null);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
		return n;
	}
	
	/**
	 * insertOrThrow makes a constraint failure raise SQLException instead of returning -1. The
	 * transaction then rolls back and the exception reaches the caller, so a returned rowId is
	 * always a real insert.
	 */
	public static long insertDB(String tableName, ContentValues cv) {
		long rowId;
		try {
			dataBase.beginTransaction(); 
			rowId =  dataBase.insertOrThrow(tableName, null, cv);
			dataBase.setTransactionSuccessful();
		} finally {
			dataBase.endTransaction();
		}
		return rowId;
	}
	
	/**
	 * SQLite refuses VACUUM inside an open transaction, so this must not be called between
	 * beginTransaction and endTransaction.
	 */
	public static void vacuumDB() {
		dataBase.execSQL("vacuum");
	}
	
	/**
	 * Returns the requested column of the first result row as a string, or null when nothing
	 * matches. orderBy therefore decides which row is returned when several match. groupBy and
	 * having pass straight to the query.
	 */
	public static String selectDB(String tableName, String field, String condition,String groupBy,String having,String orderBy) {
		String returnValue = null;
		Cursor returnCursor = dataBase.query(tableName, new String[]{field}, condition, null, groupBy, having, orderBy);
		if(returnCursor.moveToFirst()) {
			returnValue = returnCursor.getString(returnCursor.getColumnIndex(field));
		}
		returnCursor.close();
		return returnValue;
	}
	
	/**
	 * True when the query returns at least one row. With a null condition, that means the table is
	 * not empty.
	 */
	public static boolean isExistData(String tableName, String condition) {
		boolean isExist = false;
		Cursor returnCursor = dataBase.query(tableName, new String[]{"*"}, condition, null, null, null, null);
		if(returnCursor.getCount()!= 0) {
			isExist = true;
		}
		returnCursor.close();
		return isExist;
	}
}
