/*
 * Snapshots the preference rows of the POS group into a serializable list, and toDB replaces just
 * that group's rows with the list. Each item carries a name, a type, integer, float and string
 * values, the range limits for both number kinds, and a modifiable flag. After the transaction,
 * toDB asks Static to reload preferences using the given Context.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialPreferences implements Serializable {

	class SerialPreferenceItem implements Serializable {

		private static final long serialVersionUID = 1L;
		SerialPreferenceItem(Cursor cursor) {
			_id = cursor.getInt(cursor.getColumnIndex("_id"));
			preference_type = cursor.getInt(cursor.getColumnIndex("preference_type"));
			preference_integer = cursor.getInt(cursor.getColumnIndex("preference_integer"));
			preference_integer_range_min = cursor.getInt(cursor.getColumnIndex("preference_integer_range_min"));
			preference_integer_range_max = cursor.getInt(cursor.getColumnIndex("preference_integer_range_max"));
			preference_float = cursor.getFloat(cursor.getColumnIndex("preference_float"));
			preference_float_range_min = cursor.getFloat(cursor.getColumnIndex("preference_float_range_min"));
			preference_float_range_max = cursor.getFloat(cursor.getColumnIndex("preference_float_range_max"));
			preference_group = cursor.getString(cursor.getColumnIndex("preference_group"));
			preference_string = cursor.getString(cursor.getColumnIndex("preference_string"));
			preference_modifiable = cursor.getInt(cursor.getColumnIndex("preference_modifiable"));
			preference_name = cursor.getString(cursor.getColumnIndex("preference_name"));		
		}
		int 	_id = 0;
		int 	preference_type = 1;
		int 	preference_integer = 0;
		int 	preference_integer_range_min = 0;
		int 	preference_integer_range_max = 0;
		float 	preference_float = 0;
		float 	preference_float_range_min = 0;
		float 	preference_float_range_max = 0;
		String	preference_group = "pos";
		String 	preference_string = "";
		int		preference_modifiable = 1;
		String	preference_name = "";
	}

	private static final long serialVersionUID = 1L;
	ArrayList<SerialPreferenceItem> items = new ArrayList<SerialPreferenceItem>();
	
	public SerialPreferences() {
		
		// Only rows of the POS group are loaded, so every item's preference_group holds that
		// group.
		Cursor cursor = Static.dataBase.query("preference", new String[]{},
				"preference_group='" + PosPreferences.PREFERENCE_GROUP_POS + "'", null, null, null, null);

		// The cursor starts before the first row, so moveToNext visits every row, and an empty
		// result adds nothing.
		while(cursor.moveToNext()) {
			SerialPreferenceItem item = new SerialPreferenceItem(cursor);
			items.add(item);
		}
		cursor.close();
	}
	
	public void toDB(Context context) {
		
		ContentValues values = new ContentValues();
		try {
			Static.dataBase.beginTransaction();
			// Rows of other groups stay untouched; because every item came from the POS group, the
			// rows deleted here and the rows inserted belong to the same group.
			Static.dataBase.execSQL("DELETE FROM preference where preference_group='" + PosPreferences.PREFERENCE_GROUP_POS  + "'");
			for (int i = 0; i < items.size(); i++) {
				SerialPreferenceItem item = items.get(i);
				// _id is not put, so the inserted row's id is left to the table instead of being
				// copied from the item.
				values.put("preference_name",						item.preference_name);				
				values.put("preference_type",						item.preference_type);
				values.put("preference_integer",					item.preference_integer);
				values.put("preference_string",						item.preference_string);
				values.put("preference_float",						item.preference_float);
				values.put("preference_group",						item.preference_group);
				values.put("preference_integer_range_min",			item.preference_integer_range_min);
				values.put("preference_integer_range_max",			item.preference_integer_range_max);
				values.put("preference_float_range_min",			item.preference_float_range_min);
				values.put("preference_float_range_max",			item.preference_float_range_max);				
				values.put("preference_modifiable",					item.preference_modifiable);			
				Static.dataBase.insertOrThrow("preference", null, values);
				values.clear();
			}
			Static.dataBase.setTransactionSuccessful();
		} finally {
			Static.dataBase.endTransaction();
		}
		// Outside the finally block, so it runs only when the transaction finished without an
		// exception.
		Static.loadPreferences(context);
		
	}


}
