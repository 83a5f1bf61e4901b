/*
 * Holds the layout settings for printed order tickets: field initializers give defaults, the
 * constructor overwrites them from the first row of the config_comanda table, and save() writes
 * them back with Static.updateDB. Flags are stored as 1 or 0 integers, and the five additional
 * lines are kept in matching columns.
 */
package com.ixvibex.pos.print;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

public class ComandaLayout {
	public boolean invia_comanda_completa = false;
	public int numero_spazi_header = 4;
	public boolean stampa_dati_intestazione = true;
	public int dimensione_data_ora = 0;
	public int dimensione_stampante_destinazione = 4;
	public int dimensione_progressivo = 0;
	public int dimensione_tavolo = 2;
	public int dimensione_operatore = 4;
	public int dimensione_coperti = 0;
	public int dimensione_descrizione = 4;
	public int dimensione_descrizione_secondaria = 0;
	public int dimensione_nota = 0;
	public int separatore_item = 0;	//none
	public boolean stampa_prezzi = true;
	public int allineamento_header = 0;
	public int separatore_header_1 = 2; //space
	public int separatore_header_2 = 1; //dash
	public boolean separa_item = false;
	public boolean stampa_vendite_reparto = false;
	/**
	 * Both loops index additionalColumns by i up to this value, so the two must stay equal in
	 * length.
	 */
	public final int ADDITIONAL_LINES_NUM = 5;
	/**
	 * Entries remain null unless the matching column holds a non-empty string.
	 */
	public String[] righe_addizionali = new String[ADDITIONAL_LINES_NUM];
	public static final int ALIGNMENT_LEFT = 0;
	public static final int ALIGNMENT_CENTER = 1;
	public static final int ALIGNMENT_RIGHT = 2;
	public static final int ITEM_SEPARATOR_NONE = 0;
	public static final int ITEM_SEPARATOR_DASH = 1;
	public static final int ITEM_SEPARATOR_SPACE = 2;

	String [] additionalColumns = new String[] {
			"config_comanda_additional_line_1",
			"config_comanda_additional_line_2",
			"config_comanda_additional_line_3",
			"config_comanda_additional_line_4",
			"config_comanda_additional_line_5"};

	public int numero_spazi_footer = 3;
	public boolean stampa_numero_pezzi = true;
	public int dimensione_numero_pezzi = 3;

	public ComandaLayout() {
		// An empty column array makes the Android query select all columns.
		Cursor c = Static.dataBase.query("config_comanda", new String[]{}, null, null, null, null, null);
		try {
			// Only the first row is read; with no row the initializer defaults stay in place.
			if(c.moveToFirst()) {
				// Every column named here must exist, because getColumnIndex returns -1 for an
				// unknown name and getInt would then fail.
				invia_comanda_completa = c.getInt(c.getColumnIndex("config_comanda_print_whole")) == 1 ? true : false;
				stampa_dati_intestazione = c.getInt(c.getColumnIndex("config_comanda_print_header")) == 1 ? true : false;
				stampa_prezzi = c.getInt(c.getColumnIndex("config_comanda_print_prices")) == 1 ? true : false;
				stampa_numero_pezzi = c.getInt(c.getColumnIndex("config_comanda_print_num_items")) == 1 ? true : false;
				numero_spazi_header = c.getInt(c.getColumnIndex("config_comanda_header_spaces"));
				allineamento_header = c.getInt(c.getColumnIndex("config_comanda_header_alignment"));
				dimensione_data_ora = c.getInt(c.getColumnIndex("config_comanda_date_time_size"));
				dimensione_tavolo = c.getInt(c.getColumnIndex("config_font_table_size"));
				dimensione_descrizione = c.getInt(c.getColumnIndex("config_comanda_description_size"));
				dimensione_progressivo = c.getInt(c.getColumnIndex("config_progressive_number_size"));
				dimensione_descrizione_secondaria = c.getInt(c.getColumnIndex("config_comanda_secondary_description_size"));
				dimensione_nota = c.getInt(c.getColumnIndex("config_comanda_note_size"));
				separatore_item = c.getInt(c.getColumnIndex("config_comanda_item_separator"));
				numero_spazi_footer = c.getInt(c.getColumnIndex("config_comanda_footer_spaces"));
				separa_item = c.getInt(c.getColumnIndex("config_comanda_item_separati")) == 1 ? true : false;
				stampa_vendite_reparto = c.getInt(c.getColumnIndex("config_comanda_print_dept_sales")) == 1 ? true : false;
				// additional lines
				for(int i=0; i < ADDITIONAL_LINES_NUM; i++) {
					String v = c.getString(c.getColumnIndex(additionalColumns[i]));
					// Empty strings are treated as absent, which matches save() writing an empty
					// string for null, so a null line survives a save and reload.
					if(v != null && v.length() > 0)
					righe_addizionali[i] = v;
				}
			}
		} finally {
			if(c != null)
				c.close();
		}
	}
	
	/**
	 * Only the fields listed below are persisted; the other sizes and header separators take their
	 * initializer values on every construction.
	 */
	public boolean save() {
		ContentValues cv = new ContentValues();
		cv.put("config_comanda_print_whole", invia_comanda_completa ? 1 : 0);
		cv.put("config_comanda_header_spaces", numero_spazi_header);
		cv.put("config_comanda_print_header", stampa_dati_intestazione ? 1 : 0);
		cv.put("config_comanda_header_alignment", allineamento_header);
		cv.put("config_comanda_date_time_size", dimensione_data_ora);
		cv.put("config_font_table_size", dimensione_tavolo);
		cv.put("config_comanda_description_size", dimensione_descrizione);
		cv.put("config_comanda_secondary_description_size", dimensione_descrizione_secondaria);
		cv.put("config_comanda_note_size", dimensione_nota);
		cv.put("config_progressive_number_size", dimensione_progressivo);
		cv.put("config_comanda_item_separator", separatore_item);
		cv.put("config_comanda_print_prices", stampa_prezzi ? 1 : 0);
		cv.put("config_comanda_print_dept_sales", stampa_vendite_reparto ? 1 : 0);
		cv.put("config_comanda_print_num_items", stampa_numero_pezzi ? 1 : 0);
		cv.put("config_comanda_footer_spaces", numero_spazi_footer);
		cv.put("config_comanda_item_separati", separa_item ? 1 : 0);
		// additional lines
		for(int i=0; i < ADDITIONAL_LINES_NUM; i++) {
			if(righe_addizionali[i] != null)
				cv.put(additionalColumns[i], righe_addizionali[i]);
			else
				cv.put(additionalColumns[i], "");
		}

		// Returns true only when updateDB reports a positive row count.
		if(Static.updateDB("config_comanda", cv, null) > 0)
			return true;
		return false;
	}
}
