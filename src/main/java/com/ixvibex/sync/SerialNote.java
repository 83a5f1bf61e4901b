/*
 * Snapshots the note table's ids and texts into a serializable list, and toDB replaces that
 * table's contents with the list in one transaction.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialNote implements Serializable {

	class SerialNoteItem implements Serializable {

		private static final long serialVersionUID = 1L;
		SerialNoteItem(int id, String text) {
			this.id = id;
			this.text = text;
		}
		int id;
		String text;
	}


	private static final long serialVersionUID = 1L;
	ArrayList<SerialNoteItem> items = new ArrayList<SerialNoteItem>();
	
	public SerialNote() {
		
		Cursor cursor = Static.dataBase.query("note", new String[]{"_id", "note_text"},
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				SerialNoteItem item = new SerialNoteItem(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("note_text")));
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
			Static.dataBase.execSQL("DELETE FROM note");

			for (int i = 0; i < items.size(); i++) {
				SerialNoteItem item = items.get(i);

				// The stored id is written back as it was read.
				values.put("_id",			item.id);
				values.put("note_text",		item.text);
				Static.dataBase.insertOrThrow("note", null, values);
				values.clear();
			}
			Static.dataBase.setTransactionSuccessful();

		} finally {
			Static.dataBase.endTransaction();
		}
	}


}
