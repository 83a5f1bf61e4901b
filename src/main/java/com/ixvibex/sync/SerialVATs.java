/*
 * Copies the vat_group table into a list and back. The constructor reads every row into items, and
 * toDB deletes the table's rows and reinserts the list inside one transaction.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialVATs implements Serializable {
	private static final long serialVersionUID = 1L;	
	
	ArrayList<SerialVATItem> items = new ArrayList<SerialVATItem>();
	public SerialVATs() {
		String columns[] = {};
		Cursor cursor = Static.dataBase.query("vat_group", columns, null, null, null, null, null);
		// A new cursor sits before the first row, so moveToNext alone visits every row and does
		// nothing on an empty table.
		while (cursor.moveToNext()) {
			SerialVATItem item = new SerialVATItem(cursor);
			items.add(item);
		}
		cursor.close();
	}
		
	class SerialVATItem implements Serializable {
		private static final long serialVersionUID = 1L;
		int _id = 0;
		int vat_group_index = 0;
		double vat_group_value = 0;
		String vat_group_vatdescriptor = "";		
		
		SerialVATItem(Cursor cursor) {			
			// _id is read here but toDB does not write it, so reinserted rows take whatever _id
			// the table assigns.
			_id = cursor.getInt(cursor.getColumnIndex("_id"));
			vat_group_index = cursor.getInt(cursor.getColumnIndex("vat_group_index"));
			// The column is vat_group_vatvalue, but the field is named vat_group_value.
			vat_group_value = cursor.getDouble(cursor.getColumnIndex("vat_group_vatvalue"));
			vat_group_vatdescriptor = cursor.getString(cursor.getColumnIndex("vat_group_vatdescriptor"));
		}

	}
	
	public void toDB(Context context) {
		ContentValues values = new ContentValues();
		try {
			Static.dataBase.beginTransaction();    	
			Static.dataBase.execSQL("DELETE FROM vat_group");    	
			for (int i=0; i<items.size(); i++) {
				SerialVATItem item = items.get(i);
				values.put("vat_group_index", item.vat_group_index);
				values.put("vat_group_vatvalue", item.vat_group_value);
				values.put("vat_group_vatdescriptor", item.vat_group_vatdescriptor);
				Static.dataBase.insertOrThrow("vat_group", null, values);
				values.clear();
			}
			// Reached only if every insert succeeded; otherwise endTransaction discards both the
			// delete and the inserts.
			Static.dataBase.setTransactionSuccessful();
		} finally {
			Static.dataBase.endTransaction();
		}
	}	
	
}
