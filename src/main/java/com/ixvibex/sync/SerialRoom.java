/*
 * Copies every row of the room table into a serializable list. toDB replaces the table's contents
 * with that list in one transaction, keeping each row's original _id, description and color.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialRoom implements Serializable{
	
	private static final long serialVersionUID = 1L;
	ArrayList<SerialRoomItem> items = new ArrayList<>();
		
	
	class SerialRoomItem implements Serializable {

		private static final long serialVersionUID = 1L;
		int id;
		String descr;
		int color = 0;
	
		SerialRoomItem (Cursor c) {
			id = c.getInt(c.getColumnIndex("_id"));
			descr = c.getString(c.getColumnIndex("room_descr"));    							
			color = c.getInt(c.getColumnIndex("room_color"));    			
		}

	}
	
	public SerialRoom () {
    	
	    	Cursor c = Static.dataBase.query("room", new String[] {}, 
	    			null, null, null,
					 null, null);
	    			 
			if(c.moveToFirst()) {
				do {
					SerialRoomItem item = this.new SerialRoomItem(c);
					items.add(item);
				} while (c.moveToNext());
	    	}
			c.close();
	 }
	 
	 public void toDB() {
		 	ContentValues cv = new ContentValues();
		 	Static.dataBase.beginTransaction();
		 	try {
		 	// The delete and the inserts share the transaction. A failing insertOrThrow skips
		 	// setTransactionSuccessful, so endTransaction restores the old rows.
		 	Static.dataBase.execSQL("DELETE FROM " + "room");
		 	for (int i = 0; i < items.size(); i++) {
		 		SerialRoomItem item = items.get(i);
		 		cv.put("_id", item.id);
		 		cv.put("room_descr", item.descr);
		 		cv.put("room_color", item.color);		 		
		 		Static.dataBase.insertOrThrow("room", null, cv );
		 		cv.clear();	            
		 	}
		 	Static.dataBase.setTransactionSuccessful();
		 	} finally {
		 	Static.dataBase.endTransaction();
		 	}
	 }
}
