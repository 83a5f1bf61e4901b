/*
 * Snapshots every row of operazioni_borsellino into a serializable list, one item per row holding
 * its id, type, value, timestamp-like long, shift id and operator id. toDB empties that table and
 * re-inserts each item, including its original _id, in one transaction on Static.dataBase.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialOperazioniBorsellino implements Serializable {

	private class SerialOperazioniBorsellinoItem implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public SerialOperazioniBorsellinoItem(Cursor cursor) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			tipo = cursor.getInt(cursor.getColumnIndex("operazioni_borsellino_tipo"));
			// valore is read as a double and data as a long, the same types toDB puts back.
			valore = cursor.getDouble(cursor.getColumnIndex("operazioni_borsellino_valore"));
			data = cursor.getLong(cursor.getColumnIndex("operazioni_borsellino_data"));
			idTurno = cursor.getInt(cursor.getColumnIndex("operazioni_borsellino_idturno"));
			idOperatore = cursor.getInt(cursor.getColumnIndex("operazioni_borsellino_idoperatore"));
		}
		public int id;
		public int tipo;
		public double valore;
		public long data;
		public int idTurno;
		public int idOperatore;
	}

	private static final long serialVersionUID = 1L;
	ArrayList<SerialOperazioniBorsellinoItem> items = new ArrayList<SerialOperazioniBorsellinoItem>();
	
	public SerialOperazioniBorsellino() {
		
		Cursor cursor = Static.dataBase.query("operazioni_borsellino", new String[]{},
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				items.add(new SerialOperazioniBorsellinoItem(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();

	}
	
	
	public void toDB() {
		
		ContentValues values = new ContentValues();

		Static.dataBase.beginTransaction();
		try {
		// The DELETE and the inserts share the transaction: if any insertOrThrow fails,
		// setTransactionSuccessful is skipped and endTransaction brings the old rows back.
		Static.dataBase.execSQL("DELETE FROM operazioni_borsellino");

		for (int i = 0; i < items.size(); i++) {
			SerialOperazioniBorsellinoItem item = items.get(i);
			// The original _id is written back, so the rows keep the ids they had when read.
			values.put("_id",							item.id);
			values.put("operazioni_borsellino_tipo",	item.tipo);
			values.put("operazioni_borsellino_valore",	item.valore);
			values.put("operazioni_borsellino_data",		item.data);
			values.put("operazioni_borsellino_idturno",	item.idTurno);
			values.put("operazioni_borsellino_idoperatore",item.idOperatore);
			Static.dataBase.insertOrThrow("operazioni_borsellino", null, values);
			values.clear();
		}
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}
	}


}
