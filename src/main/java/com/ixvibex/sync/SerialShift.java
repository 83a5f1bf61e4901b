/*
 * Snapshots every row of the turni table into a serializable list and, through toDB, replaces that
 * table's rows with the list in a single transaction. Each item keeps the row's _id and its
 * operator ids. It reads start and end times as long and opening and closing values as double, so
 * they keep their full width in both directions.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialShift implements Serializable {
	
	private static final long serialVersionUID = 1L;
    ArrayList<SerialShiftItem> items = new ArrayList<>();

    /**
     * Private, so only this class creates and reads items, one per turni row, even though the
     * fields are public.
     */
    private class SerialShiftItem implements Serializable {

		private static final long serialVersionUID = 1L;
		public int id;
		public int shiftOperator;
        public long startingTime;
        public long endingTime;
        public int openerOperator;
        public int closenerOperator;
        public double openValue;
        public double closeValue;

        /**
         * Reads the cursor's current row by column name and leaves the cursor where it is; the
         * outer constructor advances it.
         */
        public SerialShiftItem(Cursor c) {
			id = c.getInt(c.getColumnIndex("_id"));
			shiftOperator = c.getInt(c.getColumnIndex("turni_operatore"));
			startingTime = c.getLong(c.getColumnIndex("turni_data_inizio"));
			endingTime = c.getLong(c.getColumnIndex("turni_data_fine"));
			openerOperator = c.getInt(c.getColumnIndex("turni_apertura_turno"));
			closenerOperator = c.getInt(c.getColumnIndex("turni_chiusura_turno"));
			openValue = c.getDouble(c.getColumnIndex("turni_valore_inizio"));
			closeValue = c.getDouble(c.getColumnIndex("turni_valore_fine"));
		}		
	}
	
	public SerialShift() {

	    	Cursor c = Static.dataBase.query("turni", new String[] {}, 
	    			null, null, null,
					 null, null);
	    			 
			if(c.moveToFirst()) {
				do {
					SerialShiftItem item = this.new SerialShiftItem(c);
					items.add(item);
				} while (c.moveToNext());
	    	}
			c.close();
	 }
	 
	 public void toDB() {
		 	ContentValues cv = new ContentValues();
		 	Static.dataBase.beginTransaction();
		 	try {
		 	// Deleting first means rows added after the snapshot are dropped. A failed insert
		 	// rolls back to the old rows because setTransactionSuccessful is then skipped.
		 	Static.dataBase.execSQL("DELETE FROM " + "turni");
		 	for (int i = 0; i < items.size(); i++) {
		 		SerialShiftItem item = items.get(i);
		 		cv.put("_id", item.id);
		 		cv.put("turni_operatore", item.shiftOperator);
		 		cv.put("turni_data_inizio", item.startingTime);
		 		cv.put("turni_data_fine", item.endingTime);
		 		cv.put("turni_apertura_turno", item.openerOperator);
		 		cv.put("turni_chiusura_turno", item.closenerOperator);
		 		cv.put("turni_valore_inizio", item.openValue);
		 		cv.put("turni_valore_fine", item.closeValue);
		 		Static.dataBase.insertOrThrow("turni", null, cv );
		 		cv.clear();	            
		 	}
		 	Static.dataBase.setTransactionSuccessful();
		 	} finally {
		 	Static.dataBase.endTransaction();
		 	}
	 }
}
