/*
 * Copies the variant table into memory and back. The constructor loads every row, with all its
 * columns, into items. toDB empties the table and reinserts the list within one transaction.
 * Unlike the VAT copy, _id is written back explicitly, so each row keeps the id it was read with.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialVariant implements Serializable {
	private static final long serialVersionUID = 1L;
	
	ArrayList<SerialVariantItem> items = new ArrayList<SerialVariantItem>();
	public SerialVariant() {
		// An empty column list selects every column, which the item constructor needs since it
		// reads thirteen of them by name.
		String columns[] = {};
		Cursor cursor = Static.dataBase.query("variant", columns, null, null, null, null, null);
		if (cursor.moveToFirst()) { 
			do { 
				SerialVariantItem item = new SerialVariantItem(cursor);
				items.add(item);
			} while (cursor.moveToNext()); 
		} 
		cursor.close();
	}
	
	class SerialVariantItem implements Serializable {
		private static final long serialVersionUID = 1L;
		int id;
		/**
		 * The columns variant_cost_plus1 to variant_cost_plus4 and variant_cost_minus1 to
		 * variant_cost_minus4 map one-to-one onto these fields. They are read with getFloat and
		 * written back as floats.
		 */
		float cost_plus1, cost_plus2,cost_plus3,cost_plus4;
		float cost_minus1,cost_minus2,cost_minus3,cost_minus4;
		int type;
		String name;
		int code;
		String secondary_name;
		
		/**
		 * id is taken from _id; every other field comes from the column of the same name with the
		 * variant_ prefix.
		 */
		SerialVariantItem(Cursor cursor) {
			id = cursor.getInt(cursor.getColumnIndex("_id"));
			cost_plus1 = cursor.getFloat(cursor.getColumnIndex("variant_cost_plus1"));
			cost_plus2 = cursor.getFloat(cursor.getColumnIndex("variant_cost_plus2"));
			cost_plus3 = cursor.getFloat(cursor.getColumnIndex("variant_cost_plus3"));
			cost_plus4 = cursor.getFloat(cursor.getColumnIndex("variant_cost_plus4"));
			cost_minus1 = cursor.getFloat(cursor.getColumnIndex("variant_cost_minus1"));
			cost_minus2 = cursor.getFloat(cursor.getColumnIndex("variant_cost_minus2"));
			cost_minus3 = cursor.getFloat(cursor.getColumnIndex("variant_cost_minus3"));
			cost_minus4 = cursor.getFloat(cursor.getColumnIndex("variant_cost_minus4"));
			type = cursor.getInt(cursor.getColumnIndex("variant_type"));		
			name = cursor.getString(cursor.getColumnIndex("variant_name"));
			code = cursor.getInt(cursor.getColumnIndex("variant_code"));		
			secondary_name = cursor.getString(cursor.getColumnIndex("variant_secondary_name"));
		}
	}
	
	public void toDB() {

		ContentValues values = new ContentValues();        
		Static.dataBase.beginTransaction();    	
		try {
		// The rows are cleared first because toDB reinserts each _id explicitly. The delete is
		// part of the transaction, so if an insert throws, endTransaction restores the original
		// rows.
		Static.dataBase.execSQL("DELETE FROM variant");    	
		for (int i=0; i<items.size(); i++) {
			SerialVariantItem item = items.get(i);
			// Writing _id keeps each variant's stored id instead of letting the table pick a new
			// one.
			values.put("_id", item.id);
			values.put("variant_cost_plus1", item.cost_plus1);
			values.put("variant_cost_plus2", item.cost_plus2);
			values.put("variant_cost_plus3", item.cost_plus3);
			values.put("variant_cost_plus4", item.cost_plus4);
			values.put("variant_cost_minus1", item.cost_minus1);
			values.put("variant_cost_minus2", item.cost_minus2);
			values.put("variant_cost_minus3", item.cost_minus3);
			values.put("variant_cost_minus4", item.cost_minus4);
			values.put("variant_name", item.name);
			values.put("variant_code", item.code);
			values.put("variant_secondary_name", item.secondary_name);
			values.put("variant_type", item.type);
			Static.dataBase.insertOrThrow("variant", null, values);    
			// values is reused for every row, so it is reset after each insert.
			values.clear();
		}
		// Reached only when all inserts succeeded; without it the finally block discards the
		// delete and all inserts.
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}
	}
		
}
