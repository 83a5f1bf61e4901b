/*
 * Loads operator records from the `operator` table through the shared Static.dataBase handle into
 * Operator objects, and writes them back. OperatorList.populate rebuilds its whole list in _id
 * order, and the indexed getters read from that list. A single Operator can instead be filled from
 * one row, found by id, login code, or iButton/NFC id; those paths go through init, while populate
 * copies the columns itself. Permission and display settings are int fields, and admin and
 * reserved are derived from the id rather than read from a column. saveUserOptions updates a
 * subset of columns for an existing row, and insertNew inserts a full row.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder for all operators, filled by populate; its contents reflect the table only
 * as of the last populate call.
 */
public class OperatorList implements Serializable {

	private static final long serialVersionUID = -3401512187498425781L;
	
	/**
	 * Order is the insertion order of populate, which is ascending _id, so a position is a list
	 * index and not an operator id.
	 */
	public ArrayList<Operator> oplist = new ArrayList<Operator>();
		
	void add(Operator operator)
	{
		oplist.add(operator);
	}
	
	void clear()
	{
		oplist.clear();
	}
	
	public int size() {
		return oplist.size();
	}
	
	/**
	 * Positions come from the list, not the table; a position outside 0..size()-1 makes ArrayList
	 * throw IndexOutOfBoundsException, and so does each getter below.
	 */
	public int getId(int pos) {
		return oplist.get(pos).id;
	}
	
	public String getName(int pos) {
		return oplist.get(pos).name;
	}

	public String getCode(int pos) {
		return oplist.get(pos).code;
	}

	/**
	 * Can return null when the column is NULL, because populate copies getString unchanged;
	 * getNFCID below maps that case to "" instead.
	 */
	public CharSequence getIButtonID(int pos) {
		return oplist.get(pos).iButtonID;
	}

	public CharSequence getNFCID(int pos) {
		CharSequence id = oplist.get(pos).nfcID;
		return id == null ? "" : id;
	}

	public Operator get(int pos) {
		return oplist.get(pos);
	}
	
	/**
	 * Returns the number of rows read, which equals the new list size; the cursor is not closed if
	 * reading a column throws.
	 */
	public Integer populate() {
    	Cursor cursor = Static.dataBase.rawQuery(
    			"select * from operator order by _id",
    			null);
    	Operator operator;
    	
    	// Clearing first makes a repeated call replace the list instead of appending duplicates.
    	clear();
    	
    	// On an empty table moveToFirst is false, so the list stays empty and 0 is returned.
    	if(cursor.moveToFirst()) {
    		do {
    			// Built with the no-arg constructor, so any field not assigned below keeps its
    			// declared default.
    			operator = new Operator();
        		
        		// Each named column must exist; getColumnIndex returns -1 for an unknown name, and
        		// reading index -1 fails.
        		operator.id = cursor.getInt(cursor.getColumnIndex("_id"));
    			operator.name = cursor.getString(cursor.getColumnIndex("operator_name"));
    			operator.code = cursor.getString(cursor.getColumnIndex("operator_code"));
    			operator.iButtonID = cursor.getString(cursor.getColumnIndex("operator_ibutton_id"));
				// Left null when the column is NULL; unlike init, no replacement with "" happens
				// here.
				operator.nfcID = cursor.getString(cursor.getColumnIndex("operator_nfc_id"));
				operator.annulla_conto = cursor.getInt(cursor.getColumnIndex("operator_annulla_conto"));
    			operator.cambio_prezzo = cursor.getInt(cursor.getColumnIndex("operator_cambio_prezzo"));
    			operator.cambio_quantita = cursor.getInt(cursor.getColumnIndex("operator_cambio_quantita"));
    			operator.sconti_maggiorazioni = cursor.getInt(cursor.getColumnIndex("operator_sconti_maggiorazioni"));
				operator.resi = cursor.getInt(cursor.getColumnIndex("operator_resi"));
    			operator.statistiche = cursor.getInt(cursor.getColumnIndex("operator_statistiche"));
    			operator.chiusura_cassa = cursor.getInt(cursor.getColumnIndex("operator_chiusura_cassa"));
    			operator.chiusura_conti = cursor.getInt(cursor.getColumnIndex("operator_chiusura_conti"));
    			operator.modifica_archivi = cursor.getInt(cursor.getColumnIndex("operator_modifica_archivi"));
    			operator.estratto_conto = cursor.getInt(cursor.getColumnIndex("operator_estratto_conto"));
    			operator.funzioni_cassa = cursor.getInt(cursor.getColumnIndex("operator_funzioni_cassa"));
    			operator.pagine_categorie = cursor.getInt(cursor.getColumnIndex("operator_pagine_categorie"));
				operator.ordinamento_categorie = cursor.getInt(cursor.getColumnIndex("operator_ordinamento_categorie"));
    			operator.ordinamento_prodotti = cursor.getInt(cursor.getColumnIndex("operator_ordinamento_prodotti"));
    			operator.orientamento_tablet = cursor.getInt(cursor.getColumnIndex("operator_orientamento_tablet"));
    			operator.selezione_tavoli = cursor.getInt(cursor.getColumnIndex("operator_selezione_tavoli"));
				operator.preconto_esci = cursor.getInt(cursor.getColumnIndex("operator_preconto_esci"));
				operator.stampa_spostamento_tavolo = cursor.getInt(cursor.getColumnIndex("operator_stampa_spostamento_tavolo"));
				operator.permetti_invio_senza_stampa = cursor.getInt(cursor.getColumnIndex("operator_permetti_invio_senza_stampa"));
    			operator.mostra_tavoli_da_servire = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_da_servire"));
    			operator.mostra_tavoli_serviti = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_serviti"));
    			operator.mostra_tavoli_preconto = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_con_preconto"));
    			operator.mostra_tempo_tavoli = cursor.getInt(cursor.getColumnIndex("operator_mostra_tempo_tavoli"));
    			operator.mostra_portata_tavoli = cursor.getInt(cursor.getColumnIndex("operator_mostra_portta_tavoli"));
    			operator.permetti_ordinamento_tavoli = cursor.getInt(cursor.getColumnIndex("operator_permetti_ordinamento_tavoli"));
				operator.permetti_ordinamento_tempi = cursor.getInt(cursor.getColumnIndex("operator_permetti_ordinamento_tempi"));
    			operator.eliminazione_articoli = cursor.getInt(cursor.getColumnIndex("operator_eliminazione_articoli"));
				operator.storno_gift = cursor.getInt(cursor.getColumnIndex("operator_storno_gift"));
				operator.storno_personal = cursor.getInt(cursor.getColumnIndex("operator_storno_personal"));
				operator.storno_broken = cursor.getInt(cursor.getColumnIndex("operator_storno_broken"));
				operator.storno_reklamation = cursor.getInt(cursor.getColumnIndex("operator_storno_reklamation"));
				operator.cambio_listino = cursor.getInt(cursor.getColumnIndex("operator_permetti_cambio_listino"));
				operator.open_turn_operator = cursor.getInt(cursor.getColumnIndex("operator_open_turn_operator"));
    			operator.open_turn_everyone = cursor.getInt(cursor.getColumnIndex("operator_open_turn_everyone"));
    			operator.close_turn_operator = cursor.getInt(cursor.getColumnIndex("operator_close_turn_operator"));
				operator.close_turn_everyone = cursor.getInt(cursor.getColumnIndex("operator_close_turn_everyone"));
				operator.withdraw_from_pos_operator = cursor.getInt(cursor.getColumnIndex("operator_withdraw_from_pos_operator"));
				operator.withdraw_from_pos_everyone = cursor.getInt(cursor.getColumnIndex("operator_withdraw_from_pos_everyone"));
				operator.deposit_in_pos_operator = cursor.getInt(cursor.getColumnIndex("operator_deposit_in_pos_operator"));
				operator.deposit_in_pos_everyone = cursor.getInt(cursor.getColumnIndex("operator_deposit_in_pos_everyone"));
				operator.transfer_wallet_operator = cursor.getInt(cursor.getColumnIndex("operator_transfer_wallet_operator"));
				operator.transfer_wallet_everyone = cursor.getInt(cursor.getColumnIndex("operator_transfer_wallet_everyone"));
				operator.transfer_bills_operator = cursor.getInt(cursor.getColumnIndex("operator_transfer_bills_operator"));
				// This loop does not read operator_prelievo, operator_deposito, the voucher, daily
				// report, riapertura and ristampa columns, so those fields stay at their defaults
				// in list entries; Operator(int) or reloadUserOptions read them.
				operator.transfer_bills_everyone = cursor.getInt(cursor.getColumnIndex("operator_transfer_bills_everyone"));

				// the first ids are reserved for administrative operators
				if(operator.id <= 2)
    				operator.admin = true;
    			
    			// reserved is never set on list entries, so it stays 0 even for id 2.
    			add( operator );    			
	        }while(cursor.moveToNext());
    	}
    	// Taken after the loop and before close, since a closed cursor can no longer be queried.
    	int count = cursor.getCount();
    	cursor.close();
    	return count;
    }
	
	/**
	 * One operator row held in memory; static so it can be created and serialized without an
	 * OperatorList.
	 */
	public static class Operator implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Marks an object not backed by a row; lookup constructors that find no match leave id at
		 * this value.
		 */
		public static Integer ID_NOUSER = -1;
		public static String DEFAULT_CODE = "0000";
		public final static String ADMINISTRATOR_CODE = "9999"; //superuser
		public static String RESERVED_CODE_1 = "159753";
		public final static String TECNICO_CODE = "1234"; 		//tecnico
		
		/**
		 * Only init and populate change id from -1; saveUserOptions and reloadUserOptions use it
		 * as the row key.
		 */
		public int id = ID_NOUSER;
		public String name = null;
		/**
		 * A code found by no lookup leaves this default in place.
		 */
		public String code = DEFAULT_CODE;
		public CharSequence iButtonID = "";
		public CharSequence nfcID = "";

		
		/**
		 * Raised only by populate and init and never cleared there, so it relies on starting false
		 * in a new object.
		 */
		public boolean admin = false;			// true for ids 0..2
		public int annulla_conto = 0;
		public int cambio_prezzo = 0;
		public int cambio_quantita = 0;
		public int sconti_maggiorazioni = 1;
		public int resi = 1;
		public int statistiche = 0;
		public int chiusura_cassa = 0;
		public int chiusura_conti = 0;
		public int modifica_archivi = 0;
		public int estratto_conto = 0;
		public int funzioni_cassa = 0;
		public int configurazioni = 0;
		public int log = 1;
		/**
		 * Set to 1 only by init, for id 2.
		 */
		public int reserved = 0;

		public int cambio_listino = 1;
		//turn open/close offices
		public int open_turn_everyone = 0;
		public int open_turn_operator = 0;
		public int close_turn_everyone = 0;
		public int close_turn_operator = 0;
		//cash maneuvering: deposits
		public int deposit_in_pos_operator = 0;
		public int deposit_in_pos_everyone = 0;
		//cash maneuvering: withdrawals
		public int withdraw_from_pos_everyone = 0;
		public int withdraw_from_pos_operator = 0;
		//cash maneuvering: wallet transfers
		public int transfer_wallet_everyone = 0;
		public int transfer_wallet_operator = 0;
		//cash maneuvering: bill transfers
		public int transfer_bills_operator = 0;
		public int transfer_bills_everyone = 0;

		public int pagine_categorie = 0;
    	public int ordinamento_categorie = 0;
    	public int ordinamento_prodotti = 0;
    	
    	public int orientamento_tablet = 0;
    	public int selezione_tavoli = 2;
    	public int preconto_esci = 1;
		public int mostra_tavoli_da_servire = 1;
    	public int mostra_tavoli_serviti = 1;
    	public int mostra_tavoli_preconto = 1;
    	public int mostra_tempo_tavoli = 1;
    	public int mostra_portata_tavoli = 1;
    	public int permetti_ordinamento_tavoli = 1;
		public int permetti_ordinamento_tempi = 1;
    	
    	public int stampa_spostamento_tavolo = 1;
		public int permetti_invio_senza_stampa = 0;

    	public int eliminazione_articoli = 1;

		public int storno_gift = 0;
		public int storno_personal = 0;
		public int storno_broken = 0;
		public int storno_reklamation = 0;

    	public int voucher_vendita = 0;
    	public int voucher_incasso = 0;
    	public int deposito_cassa = 0;
    	public int prelievo_cassa = 0;
    	public int lettura_giornaliera = 0;
    	public int lettura_giornaliera_operatore = 0;
    	public int riapertura_conto = 0;
    	public int ristampa_ultimo_scontrino = 0;



		/**
		 * Package-private; used by populate, which assigns the columns afterwards.
		 */
		Operator() { }

		/**
		 * Resets most fields to their defaults, then overwrites them from the row whose _id equals
		 * _id when such a row exists.
		 */
		public Operator(int _id) {
			// The argument is not stored here; if no row matches, id stays -1 and name and code
			// stay "" (for example, asking for an absent _id 42 yields id -1).
			id = ID_NOUSER;
			name = "";
			code = "";
			iButtonID = "";
			nfcID = "";
			annulla_conto = 0;
			cambio_prezzo = 0;
			cambio_quantita = 0;
			sconti_maggiorazioni = 1;
			resi = 1;
			statistiche = 0;
			chiusura_cassa = 0;
			chiusura_conti = 0;
			pagine_categorie = 0;
			ordinamento_categorie = 0;
			ordinamento_prodotti = 0;
			selezione_tavoli = 2;
			preconto_esci = 1;
			stampa_spostamento_tavolo = 1;
			permetti_invio_senza_stampa = 0;
			mostra_tavoli_da_servire = 1;
			mostra_tavoli_serviti = 1;
			mostra_tavoli_preconto = 1;
			mostra_tempo_tavoli = 1;
			mostra_portata_tavoli = 1;
			permetti_ordinamento_tavoli = 1;
			permetti_ordinamento_tempi = 1;
			eliminazione_articoli = 1;
			storno_gift = 0;
			storno_personal = 0;
			storno_broken = 0;
			storno_reklamation = 0;
			cambio_listino = 1;

			// _id is passed as a bound argument, converted to text by String.valueOf.
			Cursor cursor = Static.dataBase.query("operator", null, "_id = ? ", new String[] {String.valueOf(_id)}, null, null, null);
			try
			{
				if(cursor.moveToFirst()) {
					init(cursor);
				}
			}
			catch (Throwable args) {
				if (cursor != null)  {
					try { cursor.close(); }
					catch (Throwable ignored) { }
				}
				throw args;
			}
			// Normal path: the cursor is closed exactly once, after init.
			if (cursor != null) {
				cursor.close();
			}

		}

    	/**
    	 * Looks up an operator by badge: type 1 matches operator_ibutton_id, and any other value
    	 * matches operator_nfc_id.
    	 */
    	public Operator(CharSequence code, int type) {
    		String query = "select * from operator WHERE operator_ibutton_id=?";
			if(type != 1)
				query = "select * from operator WHERE operator_nfc_id=?";

    		// String.valueOf turns a null code into the text "null", which is then matched
    		// literally.
    		Cursor cursor = Static.dataBase.rawQuery(query, new String[] {String.valueOf(code)});

    		// Only the first matching row is used if several share the id; with no match the
    		// fields keep their initializers (id -1, name null, code "0000").
    		if(cursor.moveToFirst()) {
                	init(cursor);
            }
            // Closed on the normal path only; an exception inside init skips this close.
            cursor.close();

    	}
    	
    	/**
    	 * Looks up by login code with the same close-on-failure handling as Operator(int); with no
    	 * match the object keeps its field initializers.
    	 */
    	public Operator(String code) {
			Cursor cursor = Static.dataBase.query("operator", null, "operator_code = ? ", new String[] {code}, null, null, null);
			try
			{
				if(cursor.moveToFirst()) {
					init(cursor);
				}
			}
			catch (Throwable args) {
				if (cursor != null)  {
					try { cursor.close(); }
					catch (Throwable ignored) { }
				}
				throw args;
			}
			if (cursor != null) {
				cursor.close();
			}
    	}
    	
    	/**
    	 * Reports whether another operator already uses this iButton id, so editing an operator
    	 * does not conflict with its own row; for example, with rows 5 and 7 where only 5 holds
    	 * code X, iButtonCodeExists(X, 5) is false and iButtonCodeExists(X, 7) is true.
    	 */
    	public static boolean iButtonCodeExists(String code, int _id) {
    		Cursor cursor = Static.dataBase.query(
                	"operator",
    			new String[] {"_id"}, 
    			"_id!=" + _id + " and operator_ibutton_id=?", 
    			new String[] {String.valueOf(code)}, 
    			null, 
                 null, 
                 null);
    		// True for one or more matches; duplicates count the same as a single match.
    		boolean exists = cursor.getCount() > 0;
    		cursor.close();
    		return exists;
    	}
    	
    	/**
    	 * Copies every known column of the cursor's current row into this object; the caller must
    	 * have positioned the cursor on a row first.
    	 */
    	void init(Cursor cursor)
    	{
			this.id = cursor.getInt(cursor.getColumnIndex("_id"));
			name = cursor.getString(cursor.getColumnIndex("operator_name"));
			code = cursor.getString(cursor.getColumnIndex("operator_code"));
			// Unlike nfcID below, a NULL iButton column stays null here.
			iButtonID = cursor.getString(cursor.getColumnIndex("operator_ibutton_id"));
			nfcID = cursor.getString(cursor.getColumnIndex("operator_nfc_id"));
			// Normalizes NULL to "" so callers can use nfcID without a null check.
			if(nfcID == null)
				nfcID = "";
			annulla_conto = cursor.getInt(cursor.getColumnIndex("operator_annulla_conto"));
			cambio_prezzo = cursor.getInt(cursor.getColumnIndex("operator_cambio_prezzo"));
			cambio_quantita = cursor.getInt(cursor.getColumnIndex("operator_cambio_quantita"));
			sconti_maggiorazioni = cursor.getInt(cursor.getColumnIndex("operator_sconti_maggiorazioni"));
		 	resi = cursor.getInt(cursor.getColumnIndex("operator_resi"));
    		statistiche = cursor.getInt(cursor.getColumnIndex("operator_statistiche")); 
    		chiusura_cassa = cursor.getInt(cursor.getColumnIndex("operator_chiusura_cassa")); 
		 	chiusura_conti = cursor.getInt(cursor.getColumnIndex("operator_chiusura_conti"));
    		modifica_archivi = cursor.getInt(cursor.getColumnIndex("operator_modifica_archivi"));
    		estratto_conto = cursor.getInt(cursor.getColumnIndex("operator_estratto_conto"));
    		funzioni_cassa = cursor.getInt(cursor.getColumnIndex("operator_funzioni_cassa")); 
		 	pagine_categorie = cursor.getInt(cursor.getColumnIndex("operator_pagine_categorie")); 
			ordinamento_categorie = cursor.getInt(cursor.getColumnIndex("operator_ordinamento_categorie"));
    		ordinamento_prodotti = cursor.getInt(cursor.getColumnIndex("operator_ordinamento_prodotti")); 
		 	orientamento_tablet = cursor.getInt(cursor.getColumnIndex("operator_orientamento_tablet")); 
		 	selezione_tavoli = cursor.getInt(cursor.getColumnIndex("operator_selezione_tavoli"));
    		preconto_esci = cursor.getInt(cursor.getColumnIndex("operator_preconto_esci"));
			stampa_spostamento_tavolo = cursor.getInt(cursor.getColumnIndex("operator_stampa_spostamento_tavolo"));
			permetti_invio_senza_stampa = cursor.getInt(cursor.getColumnIndex("operator_permetti_invio_senza_stampa"));
    		mostra_tavoli_da_servire = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_da_servire"));
		 	mostra_tavoli_serviti = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_serviti")); 
		 	mostra_tavoli_preconto = cursor.getInt(cursor.getColumnIndex("operator_mostra_tavoli_con_preconto")); 
    		mostra_tempo_tavoli = cursor.getInt(cursor.getColumnIndex("operator_mostra_tempo_tavoli")); 
    		mostra_portata_tavoli = cursor.getInt(cursor.getColumnIndex("operator_mostra_portta_tavoli"));
    		permetti_ordinamento_tavoli = cursor.getInt(cursor.getColumnIndex("operator_permetti_ordinamento_tavoli"));
			permetti_ordinamento_tempi = cursor.getInt(cursor.getColumnIndex("operator_permetti_ordinamento_tempi"));
			eliminazione_articoli = cursor.getInt(cursor.getColumnIndex("operator_eliminazione_articoli"));
			storno_gift = cursor.getInt(cursor.getColumnIndex("operator_storno_gift"));
			storno_personal = cursor.getInt(cursor.getColumnIndex("operator_storno_personal"));
			storno_broken = cursor.getInt(cursor.getColumnIndex("operator_storno_broken"));
			storno_reklamation = cursor.getInt(cursor.getColumnIndex("operator_storno_reklamation"));
			cambio_listino = cursor.getInt(cursor.getColumnIndex("operator_permetti_cambio_listino"));

			// These six columns are read here but not in populate, and saveUserOptions does not
			// write them.
			prelievo_cassa = cursor.getInt(cursor.getColumnIndex("operator_prelievo"));
			deposito_cassa = cursor.getInt(cursor.getColumnIndex("operator_deposito"));
			voucher_incasso = cursor.getInt(cursor.getColumnIndex("operator_voucher_cash"));
			voucher_vendita = cursor.getInt(cursor.getColumnIndex("operator_voucher_sell"));
			lettura_giornaliera = cursor.getInt(cursor.getColumnIndex("operator_daily_report"));
			lettura_giornaliera_operatore = cursor.getInt(cursor.getColumnIndex("operator_own_daily_report"));

			riapertura_conto = cursor.getInt(cursor.getColumnIndex("operator_riapertura_conto"));
			ristampa_ultimo_scontrino = cursor.getInt(cursor.getColumnIndex("operator_ristampa_ultimo_scontrino"));
			// turni e cassetto
			open_turn_operator = cursor.getInt(cursor.getColumnIndex("operator_open_turn_operator"));
			open_turn_everyone = cursor.getInt(cursor.getColumnIndex("operator_open_turn_everyone"));
			close_turn_operator = cursor.getInt(cursor.getColumnIndex("operator_close_turn_operator"));
			close_turn_everyone = cursor.getInt(cursor.getColumnIndex("operator_close_turn_everyone"));
			withdraw_from_pos_operator = cursor.getInt(cursor.getColumnIndex("operator_withdraw_from_pos_operator"));
			withdraw_from_pos_everyone = cursor.getInt(cursor.getColumnIndex("operator_withdraw_from_pos_everyone"));
			deposit_in_pos_operator = cursor.getInt(cursor.getColumnIndex("operator_deposit_in_pos_operator"));
			deposit_in_pos_everyone = cursor.getInt(cursor.getColumnIndex("operator_deposit_in_pos_everyone"));
			transfer_wallet_operator = cursor.getInt(cursor.getColumnIndex("operator_transfer_wallet_operator"));
			transfer_wallet_everyone = cursor.getInt(cursor.getColumnIndex("operator_transfer_wallet_everyone"));
			transfer_bills_operator = cursor.getInt(cursor.getColumnIndex("operator_transfer_bills_operator"));
			transfer_bills_everyone = cursor.getInt(cursor.getColumnIndex("operator_transfer_bills_everyone"));

			// Uses an exact match on 0, 1 and 2, while populate uses id <= 2; the two agree for
			// non-negative ids.
			if(id == 0 || id == 1 || id == 2)
    			admin = true;
			// Only id 2 is marked reserved; as with admin, the flag is only raised here, never
			// reset.
			if(id == 2)
				reserved = 1;
    	}

    	/**
    	 * Writes only display, table, storno and price-list settings back to this operator's row;
    	 * permission fields such as annulla_conto or the shift flags changed in memory are not
    	 * written by this method.
    	 */
    	public int saveUserOptions() {

    		ContentValues values = new ContentValues();
			values.put("operator_pagine_categorie", pagine_categorie); 
			values.put("operator_ordinamento_categorie", ordinamento_categorie);
			values.put("operator_ordinamento_prodotti", ordinamento_prodotti); 
			values.put("operator_orientamento_tablet", orientamento_tablet); 
			values.put("operator_selezione_tavoli", selezione_tavoli);
			values.put("operator_preconto_esci", preconto_esci);
			values.put("operator_stampa_spostamento_tavolo", stampa_spostamento_tavolo);
			values.put("operator_permetti_invio_senza_stampa", permetti_invio_senza_stampa);
			values.put("operator_mostra_tavoli_da_servire", mostra_tavoli_da_servire); 
			values.put("operator_mostra_tavoli_serviti", mostra_tavoli_serviti); 
			values.put("operator_mostra_tavoli_con_preconto", mostra_tavoli_preconto);
			values.put("operator_mostra_tempo_tavoli", mostra_tempo_tavoli);
			values.put("operator_mostra_portta_tavoli", mostra_portata_tavoli);
			values.put("operator_permetti_ordinamento_tavoli", permetti_ordinamento_tavoli);
			values.put("operator_permetti_ordinamento_tempi", permetti_ordinamento_tempi);
			values.put("operator_eliminazione_articoli", eliminazione_articoli);
			values.put("operator_storno_gift", storno_gift);
			values.put("operator_storno_personal", storno_personal);
			values.put("operator_storno_broken", storno_broken);
			values.put("operator_storno_reklamation", storno_reklamation);
			values.put("operator_permetti_cambio_listino", cambio_listino);

			// id is an int concatenated into the where clause, so it can only be digits and a
			// sign; with id -1 no row is expected to match. The value returned is whatever
			// Static.updateDB returns.
			return Static.updateDB("operator", values, "_id=" + id);

    	}

		/**
		 * Inserts this object as a new row and returns false instead of throwing when the insert
		 * fails; admin, reserved, configurazioni and log are not written.
		 */
		public boolean insertNew() {
			ContentValues data = new ContentValues();
			// _id is written explicitly, so the caller must set id first; an unset object would
			// insert with -1.
			data.put("_id", id);
			// name may be null, which stores NULL in the column.
			data.put("operator_name", name);
			data.put("operator_code", code); 
			// null badge ids are stored as "" rather than NULL, matching what init produces for
			// nfcID.
			data.put("operator_ibutton_id", iButtonID != null ? iButtonID.toString() : ""); 
			data.put("operator_nfc_id", nfcID != null ? nfcID.toString() : "");
			data.put("operator_annulla_conto", annulla_conto); 
			data.put("operator_cambio_prezzo", cambio_prezzo);
			data.put("operator_cambio_quantita", cambio_quantita); 
			data.put("operator_sconti_maggiorazioni", sconti_maggiorazioni); 
			data.put("operator_resi", resi); 
			data.put("operator_statistiche", statistiche); 
			data.put("operator_chiusura_cassa", chiusura_cassa); 
			data.put("operator_chiusura_conti", chiusura_conti); 
			data.put("operator_modifica_archivi", modifica_archivi); 
			data.put("operator_estratto_conto", estratto_conto); 
			data.put("operator_funzioni_cassa", funzioni_cassa);
			
			data.put("operator_pagine_categorie", pagine_categorie); 
			data.put("operator_ordinamento_categorie", ordinamento_categorie); 
			data.put("operator_ordinamento_prodotti", ordinamento_prodotti); 
			data.put("operator_orientamento_tablet", orientamento_tablet); 
			data.put("operator_selezione_tavoli", selezione_tavoli);
			data.put("operator_preconto_esci", preconto_esci);
			
			data.put("operator_stampa_spostamento_tavolo", stampa_spostamento_tavolo);
			data.put("operator_permetti_invio_senza_stampa", permetti_invio_senza_stampa);
	    	
			data.put("operator_mostra_tavoli_da_servire", mostra_tavoli_da_servire); 
			data.put("operator_mostra_tavoli_serviti", mostra_tavoli_serviti); 
			data.put("operator_mostra_tavoli_con_preconto", mostra_tavoli_preconto);
			data.put("operator_mostra_tempo_tavoli", mostra_tempo_tavoli);
			data.put("operator_mostra_portta_tavoli", mostra_portata_tavoli);
			data.put("operator_permetti_ordinamento_tavoli", permetti_ordinamento_tavoli);
			data.put("operator_permetti_ordinamento_tempi", permetti_ordinamento_tempi);
			data.put("operator_eliminazione_articoli", eliminazione_articoli);
			data.put("operator_storno_gift", storno_gift);
			data.put("operator_storno_personal", storno_personal);
			data.put("operator_storno_broken", storno_broken);
			data.put("operator_storno_reklamation", storno_reklamation);

			data.put("operator_deposito", deposito_cassa);
			data.put("operator_prelievo", prelievo_cassa);
			data.put("operator_voucher_cash", voucher_incasso);
			data.put("operator_voucher_sell", voucher_vendita);
			data.put("operator_daily_report", lettura_giornaliera);
			data.put("operator_own_daily_report", lettura_giornaliera_operatore);
			
			data.put("operator_permetti_cambio_listino", cambio_listino);
			
			data.put("operator_riapertura_conto", riapertura_conto);
			data.put("operator_ristampa_ultimo_scontrino", ristampa_ultimo_scontrino);

			//turni e cassetto
			data.put("operator_open_turn_operator", open_turn_operator);
			data.put("operator_open_turn_everyone", open_turn_everyone);
			data.put("operator_close_turn_operator", close_turn_operator);
			data.put("operator_close_turn_everyone", close_turn_everyone);
			data.put("operator_withdraw_from_pos_operator", withdraw_from_pos_operator);
			data.put("operator_withdraw_from_pos_everyone", withdraw_from_pos_everyone);
			data.put("operator_deposit_in_pos_operator", deposit_in_pos_operator);
			data.put("operator_deposit_in_pos_everyone", deposit_in_pos_everyone);
			data.put("operator_transfer_wallet_operator", transfer_wallet_operator);
			data.put("operator_transfer_wallet_everyone", transfer_wallet_everyone);
			data.put("operator_transfer_bills_operator", transfer_bills_operator);
			data.put("operator_transfer_bills_everyone", transfer_bills_everyone);

			try
			{
				// insertOrThrow raises SQLException when the row cannot be inserted, for example
				// when a constraint fails on an existing _id; that case becomes a false result
				// after the stack trace is printed.
				Static.dataBase.insertOrThrow("operator", null, data);
				return true;
			}
			catch (SQLException e) {
				e.printStackTrace();
				return false;
			}

    	}

    	/**
    	 * Re-reads this operator's row through init, refreshing every column init knows, not only
    	 * the ones saveUserOptions writes; if the row is gone, the fields are left unchanged.
    	 */
    	public void reloadUserOptions() {
    		String query = "select * from operator WHERE _id=" + id;
    		Cursor cursor = Static.dataBase.rawQuery(query, null);
    		if(cursor.moveToFirst()) {
    			init(cursor);
         	}
    		cursor.close();
    	}

    	/**
    	 * Checks whether any operator row has this login code; it does not use this object's
    	 * fields, and duplicate codes still give true.
    	 */
    	public boolean validOperator(String code) {
    		
    		String[] columns = new String[1];
    		columns[0] = "_id";
    		
    		Cursor cursor = Static.dataBase.query(
                "operator",
    		columns, 
    		"operator_code=?", 
                 new String[] {String.valueOf(code)}, 
                 null, 
                 null,  
                 null);

    		// Only the count is used; no row data is read.
    		boolean exists = cursor.getCount() > 0;

            cursor.close();
			return exists;
    	}

		/**
		 * Combines the twelve shift and cash flags with bitwise OR and compares with 1, so it
		 * holds when the flags are 0 or 1: for example, with only open_turn_operator = 1 the OR is
		 * 1 and the result is true, and with all flags 0 it is false; a value such as 2 would make
		 * the OR differ from 1.
		 */
		public boolean hasShiftPermissions() {
			return (open_turn_everyone | open_turn_operator | close_turn_operator | close_turn_everyone
				| withdraw_from_pos_everyone | withdraw_from_pos_operator | deposit_in_pos_operator
				| deposit_in_pos_everyone | transfer_wallet_everyone | transfer_wallet_operator
				| transfer_bills_operator | transfer_bills_everyone) == 1;
		}

		/**
		 * Outside fiscal mode every operator may use shifts; in fiscal mode ids 0 and 2 may not,
		 * for example id 1 gives true and id 2 gives false.
		 */
		public boolean canUseShifts() {
			// The & operators on booleans evaluate every operand, but give the same result as &&.
			boolean allowedUser = (Static.Configs.versione_fiscale ?
					(Static.Configs.versione_fiscale & id != 2 & id != 0) :
					true);
			return allowedUser;
		}

    }
	
}
