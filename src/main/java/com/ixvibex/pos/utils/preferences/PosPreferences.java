/*
 * Keeps typed settings in a `preference` table reached through `Static.dataBase`, and mirrors
 * selected rows in memory as `POSPreference` entries. `getFromDB` empties the list, then refills
 * it from rows filtered by group, name and the modifiable flag. The `find` lookups serve the
 * instance getters and setters: setters change the cached entry, then write through to the table
 * with the static upsert helpers, while `saveToDB` pushes every cached entry back at once. The
 * nested `Pref` helpers load one row into a fresh instance for each call, so they need no earlier
 * load.
 */
package com.ixvibex.pos.utils.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

/**
 * An instance is only as complete as its last `getFromDB` call: every getter and non-static setter
 * looks only at the in-memory list, never at the table.
 */
public class PosPreferences {
		
	/**
	 * Values for the `preference_group` column; lookups need both group and name to match exactly.
	 */
	public static String PREFERENCE_GROUP_POS 				= "pos";
	public static String PREFERENCE_GROUP_LOCAL 				= "local";
	public static String PREFERENCE_GROUP_SATISPAY 			= "satispay";

	/**
	 * Values for the `preference_name` column, matched by exact string comparison against stored
	 * rows.
	 */
	public static String PREF_LICENSE_CHECK_URL 				= "license_check_url";
	public static String PREF_LICENSE_CHECK_CERT 				= "license_check_cert";
	public static String PREF_INTERNET_CHECK_ADDRESS 			= "internet_check_address";
	
	public static String PREF_FRONTEND_BILL_VAT 				= "frontend_bill_vat";
	public static String PREF_TAKEAWAY_BILL_VAT 				= "takeaway_bill_vat";
	public static String PREF_TABLE_BILL_VAT 					= "table_bill_vat";
	
	public static String PREF_INSERT_AFTER_SEARCH 			= "insert_after_search";
	
	public static String PREF_SYSTEM_TAD_STATUS 				= "tad_status";

	public static String PREF_PRICES_ON_ORDER 				= "prices_on_order";
	public static String PREF_HEADER_ON_ORDER 				= "header_on_order";
	public static String PREF_STORNO_CODE 					= "storno_code";
	public static String PREF_NUM_DECIMALI 					= "numero_decimali";
	public static String PREF_MOSTRA_PREZZI 					= "mostra_prezzi";
	public static String PREF_MOSTRA_DESCRIZIONI_SECONDARIE	= "mostra_descrizioni_secondarie";
	public static String PREF_ORDINAMENTO_COMANDA 			= "ordinamento_comanda";
	public static String PREF_INVIO_DIRETTO_COMANDA 			= "invio_diretto_comanda";
	public static String PREF_PRINT_ALT_DESC 					= "print_alternative_desc";
	public static String PREF_UI_STYLE 						= "ui_style";
	public static String PREF_BLUETOOTH_PRINTER_ADDRESS 		= "bluetooth_printer_address";
	public static String PREF_BLUETOOTH_PRINTER_NAME 			= "bluetooth_printer_name";
	public static String PREF_PRECONTO_CHIUDI 				= "preconto_chiudi";
	public static String PREF_NICKNAME 						= "nickname";
	public static String PREF_ANDROID_ID 						= "android_id";
	public static String PREF_LOGOUT_TIMER 					= "logout_timer";
	public static String PREF_SHIFTS 							= "shifts";
	public static String PREF_SHIFTS_WALLET 					= "shifts_wallet";
	public static String PREF_TABLE_GRID_COLUMNS_HORIZONTAL 	= "table_grid_columns_horizontal";
	public static String PREF_TABLE_GRID_COLUMNS_VERTICAL 	= "table_grid_columns_vertical";
	public static String PREF_COMANDA_GRID_COLUMNS 			= "comanda_grid_columns";
	public static String PREF_SATISPAY_DHVALUES 				= "satispay_dhvalues";
	public static String PREF_FIDELITY_TYPE 					= "fidelity_type";
	public static String PREF_SA_FIDELITY_KEY 				= "sa_fidelity_key";

	public static final String PREF_SHIFTS_CHANGE_SHIFT_ID 			= "shifts_change_shift_id";

	/**
	 * Static, so it is shared by every instance, and each call to the Context constructor replaces
	 * it; the no-argument constructor leaves it as it was.
	 */
	static Context context;
	
	/**
	 * One table row. It is an inner class, so each entry needs an enclosing `PosPreferences`, and
	 * only `getFromDB` creates them; `type` decides which one of the value fields carries the real
	 * value.
	 */
	public class POSPreference {
		int stringId;
		public String name;
		int id;
		public String group;	//group is a category with similar preferences
		public int type;	//1: string, 2: integer, 3: float

		/**
		 * Returns the field that matches `type` as text: for example type 3 with `floatVal` 0.5
		 * gives "0.5", and type 2 with 7 gives "7". Any other type gives "".
		 */
		public String getValAsString() {
			switch (type) {
			case 1:
				return stringVal;
			case 2:
				return Integer.toString(integerVal);
			case 3:
				return Float.toString(floatVal);
			}	
			return "";
		}
		/**
		 * Parses into the field that matches `type`; for example "1.5" on a type 2 entry throws
		 * `NumberFormatException` and leaves `integerVal` unchanged. For an unknown type it does
		 * nothing, and it changes memory only, never the table.
		 */
		public void setValAsString(String v) throws NumberFormatException {
			switch (type) {
			case 1:
				stringVal = v;
				break;
			case 2:
				integerVal = Integer.parseInt(v);
				break;
			case 3:
				floatVal = Float.parseFloat(v);
				break;
			}
		}
		/**
		 * Each constructor sets only the value field for its own type, so the others keep Java
		 * defaults (0 or null); the range fields are stored here but are not checked by `setInt`,
		 * `setFloat` or `setValAsString`.
		 */
		public	int integerVal;
		public	float floatVal;
		String stringVal;
		public	float floatRangeMin;
		public	float floatRangeMax;
		public	int integerRangeMin;
		public	int integerRangeMax;
		
		/**
		 * String entries get no range; all four range fields stay 0.
		 */
		POSPreference(int id, String group, String name, String val) {
			this.name = name;
			stringVal = val;
			this.id = id;
			this.group = group;
			this.type = 1;
		}
		
		POSPreference(int id, String group, String name, float val, float rangeMin, float rangeMax) {
			this.name = name;
			this.floatVal = val;
			this.id = id;
			this.group = group;
			this.floatRangeMin = rangeMin;
			this.floatRangeMax = rangeMax;
			this.type = 3;
		}
		
		POSPreference(int id, String group, String name, int val, int rangeMin, int rangeMax) {
			this.name = name;
			this.integerVal = val;
			this.id = id;
			this.group = group;
			this.integerRangeMin = rangeMin;
			this.integerRangeMax = rangeMax;
			
			this.type = 2;
		}
		
		public int getInt() {
			return integerVal;
		}
		float getFloat() {
			return floatVal;
		}
		String getString() {
			return stringVal;
		}
		/**
		 * These setters change only the cached entry; to persist it, call `saveToDB` or go through
		 * the outer setters.
		 */
		public void setInt(int val) {
			this.integerVal = val;
		}
		public void setFloat(float val) {
			this.floatVal = val;
		}
		void setString(String val) {
			this.stringVal = val;
		}
				
	}
	
		
	/**
	 * Emptied and refilled by each `getFromDB` call; it can hold entries with the same name from
	 * different groups, in the order the cursor returned them.
	 */
	public ArrayList <POSPreference> preferences;
	

	
	/**
	 * Used by the `Pref` helpers, which need only a list to fill and leave the static context
	 * untouched.
	 */
	public PosPreferences() {
		
		preferences = new ArrayList<POSPreference>();
		
	}
	
	public PosPreferences(Context context) {
		
		preferences = new ArrayList<POSPreference>();
		PosPreferences.context = context;
		
	}
	
	public void getFromDB() {	//retrieve all preferences
		getFromDB(null, null, false);
	}
	
	public void getFromDB(String group) {	//retrieve every preference of a group
		getFromDB(group, null, false);
	}
	
	/**
	 * Reads every row flagged `preference_modifiable = 1`, whatever its group.
	 */
	public void getModifiableFromDB() {
		getFromDB(null, null, true);
	}
	
	/**
	 * Checks only the entries already loaded, not the table.
	 */
	boolean contains(String group) { //vero se esiste una preferenza del gruppo dato
		for (POSPreference p : preferences) {
			if (p.group.equals(group)) 
				return true;
		}
		return false;
	}
	
	/**
	 * Only updates rows, never inserts, so entries with no row are skipped silently. All three
	 * value columns are written whatever the type, so an integer entry also writes `floatVal` 0
	 * and a null string.
	 */
	public void saveToDB() {	//saves in database all preferences
		ContentValues contentValues = new ContentValues();

		for (POSPreference p : preferences) {
			contentValues.put("preference_integer", p.integerVal);
			contentValues.put("preference_float", p.floatVal);
			contentValues.put("preference_string", p.stringVal);
			Static.dataBase.update("preference", contentValues, 
					"preference_group = ?" +
							" AND preference_name = ?", 
					new String [] {String.valueOf(p.group), String.valueOf(p.name)});
			// One `ContentValues` is reused, so it is cleared to keep each row's values apart from
			// the next.
			contentValues.clear();
		}
	}
	
	/**
	 * Builds the WHERE clause to match the arguments: group "pos", name "x" and modifiable true
	 * give "preference_group = ? AND preference_name = ? AND preference_modifiable = 1" with
	 * arguments ["pos","x"]. With both null and modifiable false, the clause is empty and no rows
	 * are filtered out.
	 */
	public void getFromDB(String group, String name, boolean modifiable) {		//retrieve preferences filtered by group, name and modifiable flag

		// Clearing first means repeated loads replace the list and do not add to it.
		preferences.clear();
		// Arguments go in the same order as their placeholders: group first, then name.
		ArrayList<String> args = new ArrayList<String>();
		if (group != null)
			args.add(group);
		if (name != null)
			args.add(name);
		Cursor cursor = Static.dataBase.query("preference", 
				new String [] {"_id", "preference_name", "preference_type", "preference_integer",
						"preference_float", "preference_string", "preference_group", 
										"preference_float_range_min","preference_float_range_max",
										"preference_integer_range_min","preference_integer_range_max"},
				(group != null ? "preference_group = ?" : "")
				+ (name != null ? " AND preference_name = ?" : "")
				+ (modifiable ? (group != null || name != null ? " AND " : "") 
						+ "preference_modifiable" +  " = 1" : ""),
				args.toArray(new String[0]), null, null, null);
		
		// `moveToFirst` is false on an empty result, so the list stays empty and every lookup then
		// takes its missing-entry path.
		if (cursor.moveToFirst()) {
			do {
				// Rows whose type is not 1, 2 or 3 match no case and are left out of the list.
				switch(cursor.getInt(cursor.getColumnIndex("preference_type"))) {
				case 1:
					preferences.add(new POSPreference(
							cursor.getInt(cursor.getColumnIndex("_id")), 
							cursor.getString(cursor.getColumnIndex("preference_group")), 
							cursor.getString(cursor.getColumnIndex("preference_name")), 
							cursor.getString(cursor.getColumnIndex("preference_string"))
							));
					break;
				case 2:
					preferences.add(new POSPreference(
							cursor.getInt(cursor.getColumnIndex("_id")), 
							cursor.getString(cursor.getColumnIndex("preference_group")), 
							cursor.getString(cursor.getColumnIndex("preference_name")), 
							cursor.getInt(cursor.getColumnIndex("preference_integer")),
							cursor.getInt(cursor.getColumnIndex("preference_integer_range_min")),
							cursor.getInt(cursor.getColumnIndex("preference_integer_range_max"))
							));
					break;
				case 3:
					preferences.add(new POSPreference(
							cursor.getInt(cursor.getColumnIndex("_id")), 
							cursor.getString(cursor.getColumnIndex("preference_group")), 
							cursor.getString(cursor.getColumnIndex("preference_name")), 
							cursor.getFloat(cursor.getColumnIndex("preference_float")),
							cursor.getFloat(cursor.getColumnIndex("preference_float_range_min")),
							cursor.getFloat(cursor.getColumnIndex("preference_float_range_max"))
							));
					break;
				}			
		    } while (cursor.moveToNext());
		}
		cursor.close();
	}
	

	/**
	 * Linear scan that returns the first entry matching both group and name, or null if no loaded
	 * entry matches.
	 */
	POSPreference find(String group, String name) {
		 
		for (POSPreference p : preferences) {
			if (p.group.equals(group) && p.name.equals(name)) 
				return p;
		}
		return null;
	}
	
	/**
	 * Ignores group, so if two loaded groups share a name, the entry first in cursor order wins.
	 */
	POSPreference find(String name) {
		 
		for (POSPreference p : preferences) {
			if (p.name.equals(name)) 
				return p;
		}
		return null;
	}
	
	/**
	 * Upsert in two steps: a query outside the transaction checks whether group and name exist,
	 * then the transaction either inserts or updates. An update touches only `preference_integer`
	 * and leaves the row's type as it was.
	 */
	static void setInteger_(String group, String name, int val) {
		boolean isInDb = false;
		Cursor cursor = Static.dataBase.query("preference", 
				new String [] {"preference_name"},
				("preference_name = ? AND preference_group = ?"), 
				new String [] {String.valueOf(name), String.valueOf(group)}, null, null, null);
		if (cursor.moveToFirst())
			isInDb = true;
		cursor.close();		
		
		ContentValues cv = new ContentValues();
		cv.put("preference_integer", val);
    	try {
			Static.dataBase.beginTransaction();
    		if (!isInDb) {
    			cv.put("preference_group", group);
    			cv.put("preference_name", name);
    			// New rows get type 2 and `preference_modifiable` 0, so `getModifiableFromDB`
    			// never returns them.
    			cv.put("preference_type", 2);
    			cv.put("preference_modifiable", 0);
    			// `insertOrThrow` throws on failure; `setTransactionSuccessful` is then skipped,
    			// and the `endTransaction` in finally rolls the insert back.
    			Static.dataBase.insertOrThrow("preference", null, cv);
    		} else 
    			Static.dataBase.update("preference", cv, 
    					"preference_group = ?" +
    					" AND preference_name = ?", 
    					new String [] {String.valueOf(group), String.valueOf(name)});
    		Static.dataBase.setTransactionSuccessful();
		} finally {
		    Static.dataBase.endTransaction();
		}
	}
	
	/**
	 * Persists only entries that are already loaded; if `find` misses, nothing is written to
	 * memory or to the table.
	 */
	void setInteger(String group, String name, int val) {
		POSPreference p = find (group, name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setInt(val);
		setInteger_(group, name, val);
	}
	
	/**
	 * Takes the group from the first loaded entry with this name, so the row written belongs to
	 * that group.
	 */
	void setInteger(String name, int val) {
		POSPreference p = find (name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setInt(val);
		setInteger_(p.group, name, val);
	}
	
	/**
	 * Same upsert as `setInteger_`, but on `preference_float`, and new rows get type 3.
	 */
	static void setFloat_(String group, String name, float val) {
		boolean isInDb = false;
		Cursor cursor = Static.dataBase.query("preference", 
				new String [] {"preference_name"},
				"preference_name = ? AND preference_group = ?",
				new String [] {String.valueOf(name), String.valueOf(group)}, null, null, null);
		if (cursor.moveToFirst())
			isInDb = true;
		cursor.close();		
		
		ContentValues cv = new ContentValues();
		cv.put("preference_float", val);
    	try {
			Static.dataBase.beginTransaction();
    		if (!isInDb) {
    			cv.put("preference_group", group);
    			cv.put("preference_name", name);
    			cv.put("preference_type", 3);
    			cv.put("preference_modifiable", 0);
    			Static.dataBase.insertOrThrow("preference", null, cv);
    		} else 
    			Static.dataBase.update("preference", cv, 
    					"preference_group = ?" +
    					" AND preference_name = ?", 
    					new String [] {String.valueOf(group), String.valueOf(name)});
    		Static.dataBase.setTransactionSuccessful();
		} finally {
		    Static.dataBase.endTransaction();
		}
	}
	
	/**
	 * Updates the cached float first, then writes it through; a missing entry makes this a no-op.
	 */
	void setFloat(String group, String name, float val) {
		POSPreference p = find (group, name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setFloat(val);
		setFloat_(group, name, val);
	}
	
	void setFloat(String name, float val) {
		POSPreference p = find (name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setFloat(val);
		setFloat_(p.group, name, val);
	}
	
	/**
	 * Same upsert on `preference_string`, and new rows get type 1; an update leaves the other
	 * value columns as they were.
	 */
	static void setString_(String group, String name, String val) {
		boolean isInDb = false;
		Cursor cursor = Static.dataBase.query("preference", 
				new String [] {"preference_name"},
				"preference_name = ? AND preference_group = ?",
				new String [] {String.valueOf(name), String.valueOf(group)}, null, null, null);
		if (cursor.moveToFirst())
			isInDb = true;
		cursor.close();		
		
		ContentValues cv = new ContentValues();
		cv.put("preference_string", val);
    	try {
			Static.dataBase.beginTransaction();
    		if (!isInDb) {
    			cv.put("preference_group", group);
    			cv.put("preference_name", name);
    			cv.put("preference_type", 1);
    			cv.put("preference_modifiable", 0);
    			Static.dataBase.insertOrThrow("preference", null, cv);
    		} else 
    			Static.dataBase.update("preference", cv, 
    					"preference_group = ?" +
    					" AND preference_name = ?", 
    					new String [] {String.valueOf(group), String.valueOf(name)});
    		Static.dataBase.setTransactionSuccessful();
		} finally {
		    Static.dataBase.endTransaction();
		}
		
	}
	
	/**
	 * Writes nothing unless the group and name pair is loaded.
	 */
	void setString(String group, String name, String val) {
		POSPreference p = find (group, name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setString(val);
		setString_(group, name, val);
	}
	
	void setString(String name, String val) {
		POSPreference p = find (name);
		if (p == null) {
			return;	//la preferenza non esiste
		}
		p.setString(val);
		setString_(p.group, name, val);
	}
	
	/**
	 * A missing entry returns 0, which looks the same as a stored 0; the overload with a default
	 * tells them apart.
	 */
	int getInteger(String group, String name) {
		POSPreference p = find (group, name);
		if (p == null) {
			return 0;	//la preferenza non esiste
		}
		return p.getInt();
	}
	
	int getInteger(String name) {
		POSPreference p = find (name);
		if (p == null) {
			return 0;	//la preferenza non esiste
		}
		return p.getInt();
	}
	
	/**
	 * Returns `integerVal` whatever the entry's type, so a string or float entry gives 0, not
	 * `def`.
	 */
	int getInteger(String name, int def) {
		POSPreference p = find (name);
		if (p == null) {
			return def;	//la preferenza non esiste
		}
		return p.getInt();
	}
	
	/**
	 * Like the integer getter, it falls back to 0 when no loaded entry matches.
	 */
	float getFloat(String group, String name) {
		POSPreference p = find (group, name);
		if (p == null) {
			return 0;	//la preferenza non esiste
		}
		return p.getFloat();
	}
	
	float getFloat(String name, float def) {
		POSPreference p = find (name);
		if (p == null) {
			return def;	//la preferenza non esiste
		}
		return p.getFloat();
	}
	
	float getFloat(String name) {
		POSPreference p = find (name);
		if (p == null) {
			return 0;	//la preferenza non esiste
		}
		return p.getFloat();
	}

	String getString(String name, String def) {
		POSPreference p = find (name);
		if (p == null) {
			return def;	//la preferenza non esiste
		}
		return p.getString();
	}
	
	/**
	 * Returns null for a missing entry, and also for integer or float entries, whose `stringVal`
	 * is never set.
	 */
	String getString(String name) {
		POSPreference p = find (name);
		if (p == null) {
			return null;	//la preferenza non esiste
		}
		return p.getString();
	}
	
	/**
	 * Each helper builds a throwaway instance and loads only the row matching group and name, so
	 * every call costs one query and no value is cached between calls.
	 */
	public static class Pref { //static version
		/**
		 * `def` is returned only when no row matches the group and name.
		 */
		public static int getInteger(String group, String name, int def) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getInteger(name, def);
		}		
		public static int getInteger(String group, String name) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getInteger(name);
		}
		
		public static float getFloat(String group, String name, float def) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getFloat(name, def);
		}		
		public static float getFloat(String group, String name) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getFloat(name);
		}
		
		public static String getString(String group, String name) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getString(name);
		}
		
		/**
		 * Goes straight to `setInteger_`, so unlike the instance setters it creates the row when
		 * it is missing.
		 */
		public static void setInteger(String group, String name, int value) {
			setInteger_(group, name, value);
			new PosPreferences().getFromDB(group, name, false);
		}

		public static void setFloat(String group, String name, float value) {
			setFloat_(group, name, value);
			new PosPreferences().getFromDB(group, name, false);
		}
		
		/**
		 * Creates a missing row as type 1 with modifiable 0, as `setString_` does.
		 */
		public static void setString(String group, String name, String value) {
			setString_(group, name, value);
			new PosPreferences().getFromDB(group, name, false);
		}

		/**
		 * Returns `def` only when no row matches; a matching non-string row still gives null.
		 */
		public static String getString(String group, String name, String def) {
			PosPreferences p = new PosPreferences();
			p.getFromDB(group, name, false);
			return p.getString(name, def);
		}
		
	}

	public void setConf() {
	}
	
}
