/*
 * Snapshots the message table's ids and texts into a serializable list, and toDB replaces that
 * table's contents with the list in one transaction.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialMessage implements Serializable {

	class SerialMessageItem implements Serializable {

		private static final long serialVersionUID = 1L;
		SerialMessageItem(int id, String text) {
			this.id = id;
			this.text = text;
		}
		int id;
		String text;
	}

	private static final long serialVersionUID = 1L;
	ArrayList<SerialMessageItem> items = new ArrayList<SerialMessageItem>();
	
	public SerialMessage() {
		
		Cursor cursor = Static.dataBase.query("message", new String[]{"_id", "message_text"},
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				SerialMessageItem item = new SerialMessageItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("message_text")));
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

	}
	
	
	public void toDB() {
		
		try {
			
			Static.dataBase.beginTransaction();
			ContentValues values = new ContentValues();
			// The DELETE and every insert share the transaction, so if an insert throws, the
			// skipped setTransactionSuccessful makes endTransaction restore the old rows; an empty
			// list leaves the table empty.
			Static.dataBase.execSQL("DELETE FROM message");

			for (int i = 0; i < items.size(); i++) {
				SerialMessageItem item = items.get(i);

				// The stored id is written back as it was read.
				values.put("_id",			item.id);
				values.put("message_text",	item.text);
				Static.dataBase.insertOrThrow("message", null, values);
				values.clear();
			}
			Static.dataBase.setTransactionSuccessful();

		} finally {
			Static.dataBase.endTransaction();
		}
	}


}
