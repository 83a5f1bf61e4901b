/*
 * Copies the whole pagamenti table into memory and back again. The constructor reads every row
 * through the shared Static.dataBase handle into a list of SerialTenderItem objects. Because the
 * class and its items are Serializable, that list can be serialized and restored between the two
 * steps. toDB then replaces the table's contents with the list inside one transaction, so the
 * table ends up holding either its old rows or the full new set.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialTender implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Filled only by the constructor; toDB writes exactly these rows, in list order.
	 */
	ArrayList<SerialTenderItem> items = new ArrayList<SerialTenderItem>();
	public SerialTender() {
		// An empty column list makes the query return every column, which the item constructor
		// needs because it looks each one up by name.
		String columns[] = {};
		Cursor cursor = Static.dataBase.query("pagamenti", columns, null, null, null, null, null);
		// moveToFirst is false on an empty table, so the list stays empty and a later toDB only
		// clears the table.
		if (cursor.moveToFirst()) { 
			do { 
				SerialTenderItem item = new SerialTenderItem(cursor);
				items.add(item);
			} while (cursor.moveToNext()); 
		} 
		cursor.close();
	}
	
	/**
	 * Being a non-static inner class, each item keeps a reference to its enclosing SerialTender,
	 * so serializing an item also serializes the outer object.
	 */
	private class SerialTenderItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public int paymentIndex = 0;
		public String paymentDescription = null;
		public boolean apri_cassetto = false;
		public int non_riscosso = 0;
		public boolean credito = false;
		public boolean buoni_pasto = false;
		public boolean abilita_resto = false;
		public boolean somma_cassa = false;
		public boolean importo_obbligatorio = false;
		public boolean non_fiscale = false;
		public String electronicPaymentCode = null;
		public boolean active = true;
		public String type = null;
		public int paymentProcedure = 0;
		
		public SerialTenderItem(Cursor cursor) {
			paymentIndex = cursor.getInt(cursor.getColumnIndex("pagamento_id"));
			paymentDescription = cursor.getString(cursor.getColumnIndex("pagamento_descrizione"));
			// These flags are true only for a stored 1, so a stored 2 reads as false;
			// ContentValues stores a Boolean as 1 or 0, so values written by toDB read back
			// unchanged.
			apri_cassetto = cursor.getInt(cursor.getColumnIndex("pagamento_apri_cassetto"))==1 ? true : false;
			abilita_resto = cursor.getInt(cursor.getColumnIndex("pagamento_abilita_resto"))==1 ? true : false;
			somma_cassa = cursor.getInt(cursor.getColumnIndex("pagamento_somma_cassa"))==1 ? true : false;
			credito = cursor.getInt(cursor.getColumnIndex("pagamento_credito"))==1 ? true : false;
			buoni_pasto = cursor.getInt(cursor.getColumnIndex("pagamento_buoni_pasto"))==1 ? true : false;
			importo_obbligatorio = cursor.getInt(cursor.getColumnIndex("pagamento_importo_obbligatorio"))==1 ? true : false;
			non_riscosso = cursor.getInt(cursor.getColumnIndex("pagamento_non_riscosso"));		
			paymentProcedure = cursor.getInt(cursor.getColumnIndex("pagamento_procedura"));
			// Unlike the other flags, active is true for any non-zero value, so a stored 2 reads
			// as true.
			active = cursor.getInt(cursor.getColumnIndex("pagamento_active")) != 0 ? true : false;
			electronicPaymentCode = cursor.getString(cursor.getColumnIndex("pagamento_codice_autorizzativo"));
			type = cursor.getString(cursor.getColumnIndex("pagamento_type"));		
		}						
	}			

	public void toDB() {

		ContentValues values = new ContentValues();        
		Static.dataBase.beginTransaction();
		try {
		// The delete and the inserts share the transaction: if an insertOrThrow fails,
		// setTransactionSuccessful is skipped and endTransaction in the finally block rolls back
		// the delete as well.
		Static.dataBase.execSQL("DELETE FROM pagamenti");    	
		for (int i=0; i<items.size(); i++) {
			SerialTenderItem item = items.get(i);
			values.put("pagamento_id", item.paymentIndex);
			values.put("pagamento_descrizione", item.paymentDescription);
			values.put("pagamento_abilita_resto", item.abilita_resto);
			values.put("pagamento_somma_cassa", item.somma_cassa);
			values.put("pagamento_credito", item.credito);
			values.put("pagamento_non_riscosso", item.non_riscosso);
			values.put("pagamento_apri_cassetto", item.apri_cassetto);
			values.put("pagamento_buoni_pasto", item.buoni_pasto);
			values.put("pagamento_procedura", item.paymentProcedure);
			values.put("pagamento_importo_obbligatorio", item.importo_obbligatorio);
			values.put("pagamento_active", item.active);
			values.put("pagamento_codice_autorizzativo", item.electronicPaymentCode);
			values.put("pagamento_type", item.type);
			Static.dataBase.insertOrThrow("pagamenti", null, values);    
			// values is reused for the next row, so it is emptied after each insert.
			values.clear();
		}
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}
	}	
	
}
