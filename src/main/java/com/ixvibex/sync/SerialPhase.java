/*
 * Snapshots the phase table's id, index and description columns into a serializable list, and toDB
 * replaces that table's contents with the list in one transaction on Static.dataBase.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialPhase implements Serializable {

	class SerialPhaseItem implements Serializable {

		private static final long serialVersionUID = 1L;
		SerialPhaseItem(Cursor cursor) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			index = cursor.getInt(cursor.getColumnIndex("phase_index"));
			descr = cursor.getString(cursor.getColumnIndex("phase_descr"));			
		}
		int id;
		int index;
		String descr;
	}


	private static final long serialVersionUID = 1L;
	ArrayList<SerialPhaseItem> items = new ArrayList<SerialPhaseItem>();
	
	public SerialPhase() {
		
		// These three columns are named explicitly and are the ones SerialPhaseItem reads.
		Cursor cursor = Static.dataBase.query("phase", new String[]{"_id", "phase_index", "phase_descr"},
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				SerialPhaseItem item = new SerialPhaseItem(cursor);
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

	}
	
	
	public void toDB() {
		
		ContentValues values = new ContentValues();

		try {
			
			Static.dataBase.beginTransaction();
			// The DELETE and every insert share the transaction, so a failing insert makes
			// endTransaction restore the old rows; an empty list leaves the table empty.
			Static.dataBase.execSQL("DELETE FROM phase");

			for (int i = 0; i < items.size(); i++) {
				SerialPhaseItem item = items.get(i);
				values.put("_id",			item.id);
				values.put("phase_index",	item.index);
				values.put("phase_descr",	item.descr);
				Static.dataBase.insertOrThrow("phase", null, values);
				values.clear();
			}
			Static.dataBase.setTransactionSuccessful();

		} finally {
			Static.dataBase.endTransaction();
		}
	}


}
