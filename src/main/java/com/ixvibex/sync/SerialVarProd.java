/*
 * Runs the same copy cycle for the var_prod table. The constructor reads each var_prod_var and
 * var_prod_prod pair into items. toDB replaces the table's rows with them in a single transaction.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialVarProd implements Serializable {
	private static final long serialVersionUID = 1L;	
	
	ArrayList<SerialVarProdItem> items = new ArrayList<SerialVarProdItem>();
	public SerialVarProd() {
		// Only these two columns are selected, matching what SerialVarProdItem reads.
		String columns[] = {"var_prod_var","var_prod_prod"};
		Cursor cursor = Static.dataBase.query("var_prod", columns, null, null, null, null, null);
		if (cursor.moveToFirst()) { 
			do { 
				SerialVarProdItem item = new SerialVarProdItem(cursor);
				items.add(item);
			} while (cursor.moveToNext()); 
		} 
		cursor.close();
	}
	
	class SerialVarProdItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Holds var_prod_var; prod_prod holds var_prod_prod.
		 */
		int prod_var = 0; 
		int prod_prod = 0;
		
		SerialVarProdItem(Cursor cursor) {			
			prod_var = cursor.getInt((cursor.getColumnIndex("var_prod_var")));
			prod_prod = cursor.getInt(cursor.getColumnIndex("var_prod_prod"));
		}
	}
	
	public void toDB() {

		ContentValues values = new ContentValues();
		
		Static.dataBase.beginTransaction();    	
		try {
		// The delete sits inside the transaction, so a failed insert restores the rows it removed
		// instead of leaving the table partly filled.
		Static.dataBase.execSQL("DELETE FROM var_prod");    	
		for (int i=0; i<items.size(); i++) {
			SerialVarProdItem item = items.get(i);
			values.put("var_prod_var", item.prod_var);
			values.put("var_prod_prod", item.prod_prod);
			Static.dataBase.insertOrThrow("var_prod", null, values);    
			values.clear();
		}
		// Marks the transaction as committed only after every pair has been inserted.
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}

	}	
	
}
