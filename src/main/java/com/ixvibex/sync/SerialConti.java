/*
 * Carries rows of the conti table between databases as a serializable list. Each constructor runs
 * one query and turns every matching row into a SerialContiItem that copies fourteen columns. toDB
 * then deletes a set of rows and reinserts the list inside one transaction, so a failed insert
 * rolls back the delete as well. getLastItemId reads the id of the final list entry, which for the
 * table-scoped constructor is the highest _id because that query orders by _id.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialConti implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Filled only by the constructors; toDB writes it as-is.
	 */
	ArrayList<SerialContiItem> items = new ArrayList<SerialContiItem>();
	
	public SerialConti(){
		// Selects only rows with conto_type=0, in no set order; the empty column array makes the
		// query return all columns.
		Cursor cursor = Static.dataBase.query("conti", new String[]{}, "conto_type=0", null, null, null, null);
		if(cursor.moveToFirst()){
	    	do{
	    		SerialContiItem item = new SerialContiItem(cursor);
	    		items.add(item);
	        }while(cursor.moveToNext());
	    }
		cursor.close();
	}
	
	public SerialConti(int tavoloId){
		// Selects rows of every conto_type for the given table, ordered by _id.
		Cursor cursor = Static.dataBase.query("conti", new String[]{}, "conto_table_id=" + tavoloId, null, null, null, "_id");
		if(cursor.moveToFirst()){
	    	do{
	    		SerialContiItem item = new SerialContiItem(cursor);
	    		items.add(item);
	        }while(cursor.moveToNext());
	    }
		cursor.close();
	}
			
	class SerialContiItem implements Serializable{
		private static final long serialVersionUID = 1L;
		long id;
		int tavoloId;
		int togo;
		int time;
		int phase;
		int phase_time;		
		int preconto;
		String nickname;
		int nPersone;
		int operatorId;
		String session_id;
		int inChiusura;
		int lockerOperatorId;
		String lockedBy;		
		
		/**
		 * Expects a cursor already positioned on a row; it reads that row and does not move the
		 * cursor.
		 */
		SerialContiItem(Cursor c){
			id = c.getLong(c.getColumnIndex("_id"));
			tavoloId = c.getInt(c.getColumnIndex("conto_table_id"));			
			togo = c.getInt(c.getColumnIndex("conto_togo"));
			time = c.getInt(c.getColumnIndex("conto_comanda_time"));
			phase = c.getInt(c.getColumnIndex("conto_comanda_phase"));
			phase_time = c.getInt(c.getColumnIndex("conto_comanda_phase_time"));
			preconto = c.getInt(c.getColumnIndex("conto_preconto"));
			nickname = c.getString(c.getColumnIndex("conto_nickname"));
			nPersone = c.getInt(c.getColumnIndex("conto_npersone"));
			operatorId = c.getInt(c.getColumnIndex("conto_operator"));
			session_id = c.getString(c.getColumnIndex("conto_session_id"));
			inChiusura = c.getInt(c.getColumnIndex("conto_in_chiusura"));
			lockerOperatorId = c.getInt(c.getColumnIndex("conto_lock"));
			lockedBy = c.getString(c.getColumnIndex("conto_locked_by"));
		}
	}

	/**
	 * Deletes only the rows of tavoloId, then inserts every item with its own stored
	 * conto_table_id, which may differ from tavoloId. An int argument, as in toDB(5), resolves
	 * here and builds DELETE FROM conti where conto_table_id=5.
	 */
	public void toDB(int tavoloId){
		ContentValues values = new ContentValues();
		try{
	        Static.dataBase.beginTransaction();
	        String whereClause = "DELETE FROM conti where conto_table_id=" + tavoloId;
	        Static.dataBase.execSQL(whereClause);
			
			for(int i=0; i<items.size(); i++){
				SerialContiItem item = items.get(i);
				// The stored _id is inserted explicitly, so an id that is still present outside
				// the deleted rows makes insertOrThrow throw and the whole transaction roll back.
				values.put("_id", item.id);
				values.put("conto_togo", item.togo);				
				values.put("conto_comanda_time", item.time);
				values.put("conto_comanda_phase", item.phase);
				values.put("conto_comanda_phase_time", item.phase_time);				
				values.put("conto_preconto", item.preconto);				
				values.put("conto_table_id", item.tavoloId);
				values.put("conto_nickname", item.nickname);
				values.put("conto_npersone", item.nPersone);
				values.put("conto_operator", item.operatorId);
				values.put("conto_session_id", item.session_id);
				values.put("conto_in_chiusura", item.inChiusura);
				values.put("conto_lock", item.lockerOperatorId);
				values.put("conto_locked_by", item.lockedBy);		
				Static.dataBase.insertOrThrow("conti", null, values);
				values.clear();				
			}
			// Reached only if every insert succeeded; otherwise endTransaction in the finally
			// block discards the delete too.
			Static.dataBase.setTransactionSuccessful();
		} finally {
	        Static.dataBase.endTransaction();
	    }	
	}
	
	/**
	 * The long literal selects toDB(long) rather than toDB(int), and -1 there means no table
	 * filter.
	 */
	public void toDB(){
		toDB(-1L);
	}
	
	public void toDB(long tavoloId){
		ContentValues values = new ContentValues();
		try{
	        Static.dataBase.beginTransaction();
	        String wherePreconti = "";
	        // With -1 the statement becomes DELETE FROM conti, removing every row regardless of
	        // conto_type or table, not only the rows the no-argument constructor loaded.
	        if(tavoloId != -1)
	        	wherePreconti = " WHERE conto_table_id=" + tavoloId;
	        String whereClause = "DELETE FROM conti" + wherePreconti;
	        Static.dataBase.execSQL(whereClause);
			
			for(int i=0; i<items.size(); i++){
				SerialContiItem item = items.get(i);				
				values.put("_id", item.id);
				values.put("conto_togo", item.togo);				
				values.put("conto_comanda_time", item.time);
				values.put("conto_comanda_phase", item.phase);
				values.put("conto_comanda_phase_time", item.phase_time);	
				values.put("conto_preconto", item.preconto);				
				values.put("conto_table_id", item.tavoloId);
				values.put("conto_nickname", item.nickname);
				values.put("conto_npersone", item.nPersone);
				values.put("conto_operator", item.operatorId);
				values.put("conto_session_id", item.session_id);
				values.put("conto_in_chiusura", item.inChiusura);
				values.put("conto_lock", item.lockerOperatorId);
				values.put("conto_locked_by", item.lockedBy);		
				Static.dataBase.insertOrThrow("conti", null, values);
				values.clear();				
			}
			Static.dataBase.setTransactionSuccessful();
		} finally {
	        Static.dataBase.endTransaction();
	    }		
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the list is empty.
	 */
	public long getLastItemId(){
		return items.get(items.size()-1).id;
	}
}
