/*
 * Copies the category table into a serializable list and writes such a list back. The constructor
 * fixes the column order (base columns, one name column per language after the first, then
 * exempted) and reads every row with _id above zero. toDB replaces the whole table inside one
 * transaction, so a failed insert leaves the old rows in place. The context is transient, so a
 * deserialized object keeps its rows, language list and column names but not the context.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialCategory implements Serializable {
	private static final long serialVersionUID = 1L;
		
	ArrayList<SerialCategoryItem> items = new ArrayList<SerialCategoryItem>();
	transient Context ctx;
	String[] lingue;
	ArrayList<String> colNames; 
	
	public SerialCategory(Context ctx) {
		
		this.ctx = ctx;
	
		lingue = ctx.getResources().getStringArray(R.array.lingue_array);
		
		colNames = new ArrayList<String>();

		colNames.add("_id");
		colNames.add("category_name");
		colNames.add("category_secondary_name");
		colNames.add("category_father_id");
		colNames.add("category_index");
		colNames.add("category_enabled");
		colNames.add("category_visible");
		colNames.add("category_default_price");
		
		// Language 0 gets no column, e.g. with three languages the names for languages 1 and 2
		// come right after category_default_price at list positions 8 and 9.
		for (int i=1; i<lingue.length; i++)
			colNames.add("category_name_"+lingue[i].toLowerCase());
		
		colNames.add("category_exempted");
		
		// An empty column array asks for all columns, which is why the item constructor looks
		// columns up by name.
		Cursor cur = Static.dataBase.query("category", 
											new String[]{},
											"_id>0", 
											null, null, null, null);
		
		if(cur.moveToFirst()) {
			SerialCategoryItem val;
			do {
				// Each item gets one translation slot per language after the first.
				val = new SerialCategoryItem(cur, lingue.length-1);
				items.add(val);
			} while(cur.moveToNext());
		}
		cur.close();
	}

	
	public void toDB() {
		ContentValues cv = new ContentValues();
		
		try {
			// The delete and all inserts form one transaction; endTransaction in finally commits
			// only if setTransactionSuccessful was reached, otherwise it rolls everything back.
			Static.dataBase.beginTransaction();
			Static.dataBase.execSQL("DELETE FROM category");
			for (int i=0; i<items.size(); i++) {
				SerialCategoryItem val = items.get(i);
				cv.put("_id", val.id);
				cv.put("category_name", val.name);
				cv.put("category_secondary_name", val.secondary_name);
				cv.put("category_father_id",val.father_id);
				cv.put("category_index", val.index);
				cv.put("category_enabled", val.enabled);
				cv.put("category_visible", val.visible);
				cv.put("category_default_price", val.defaultPrice);
				
				
				int firstTranslationCol = cv.size();
				for(int j=firstTranslationCol; j<colNames.size(); j++){
					cv.put(colNames.get(j), val.name_translation[j-firstTranslationCol]);
				}
				
				cv.put("category_exempted", val.exempted);
				
				Static.dataBase.insertOrThrow("category", null, cv);
				// Cleared for each row so no value from the previous category carries into the
				// next insert.
				cv.clear();
			}
			Static.dataBase.setTransactionSuccessful();
		} finally {
			Static.dataBase.endTransaction();
		}
	}
	
	class SerialCategoryItem implements Serializable {
		private static final long serialVersionUID = 1L;
		long id;
		String name;
		String secondary_name;
		long father_id;
		int index;
		int enabled;
		int visible;
		float defaultPrice = 0.0f;
		String[] name_translation;
		int exempted;
		
		SerialCategoryItem(Cursor cur, int num_translation) {
			id = cur.getLong(cur.getColumnIndex("_id"));
			name = cur.getString(cur.getColumnIndex("category_name"));	
			secondary_name = cur.getString(cur.getColumnIndex("category_secondary_name"));
			father_id = cur.getLong(cur.getColumnIndex("category_father_id"));
			index = cur.getInt(cur.getColumnIndex("category_index"));
			enabled = cur.getInt(cur.getColumnIndex("category_enabled"));
			visible = cur.getInt(cur.getColumnIndex("category_visible"));
			defaultPrice = cur.getFloat(cur.getColumnIndex("category_default_price"));
			
			name_translation = new String[num_translation];
			for(int i=0; i< num_translation; i++){
				name_translation[i]=cur.getString(i+5);
			}
			exempted = cur.getInt(cur.getColumnIndex("category_exempted"));
		}
		
	}
}
