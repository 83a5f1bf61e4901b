/*
 * Copies the var_cat link table, which holds pairs of var_cat_var and var_cat_cat integers, into
 * items and back. toDB clears the table and reinserts every pair in one transaction, rolling
 * everything back if any insert throws.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialVarCat implements Serializable {
	private static final long serialVersionUID = 1L;	
	
	ArrayList<SerialVarCatItem> items = new ArrayList<SerialVarCatItem>();
	public SerialVarCat() {
		// Only the two link columns are fetched, and they are the only ones the item reads.
		String columns[] = {"var_cat_var","var_cat_cat"};
		Cursor cursor = Static.dataBase.query("var_cat", columns, null, null, null, null, null);
		if (cursor.moveToFirst()) { 
			do { 
				SerialVarCatItem item = new SerialVarCatItem(cursor);
				items.add(item);
			} while (cursor.moveToNext()); 
		} 
		cursor.close();
	}
	
	class SerialVarCatItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Holds var_cat_var; cat_cat holds var_cat_cat.
		 */
		int cat_var = 0; 
		int cat_cat = 0;
		
		SerialVarCatItem(Cursor cursor) {			
			cat_var = cursor.getInt((cursor.getColumnIndex("var_cat_var")));
			cat_cat = cursor.getInt(cursor.getColumnIndex("var_cat_cat"));
		}
	}
	
	public void toDB() {

		ContentValues values = new ContentValues();
		
		Static.dataBase.beginTransaction();    	
		try {
		Static.dataBase.execSQL("DELETE FROM var_cat");    	
		for (int i=0; i<items.size(); i++) {
			SerialVarCatItem item = items.get(i);
			values.put("var_cat_var", item.cat_var);
			values.put("var_cat_cat", item.cat_cat);
			// On failure insertOrThrow throws, which skips setTransactionSuccessful, so the
			// finally block also rolls back the DELETE.
			Static.dataBase.insertOrThrow("var_cat", null, values);    
			values.clear();
		}
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}

	}	
	
}
