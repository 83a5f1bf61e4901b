/*
 * Holds the comanda printing settings: reads them from the first row of config_comanda when
 * constructed and writes them back with toDB. The constructor maps integer columns onto the
 * fields, turning flag columns into booleans. toDB maps the fields back to the same columns and
 * passes them to Static.updateDB. The five additional lines are kept in righe_addizionali, each
 * paired by index with a column name in additionalColumns.
 */
package com.ixvibex.sync;

import android.content.ContentValues;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;

public class SerialComandaConfigs implements Serializable 
{
	private static final long serialVersionUID = 1L;	
	
	public boolean invia_comanda_completa;
	public int numero_spazi_header;
	public boolean stampa_dati_intestazione;
	public boolean stampa_prezzi;
	public boolean stampa_numero_pezzi;
	public int allineamento_header;
	public int dimensione_data_ora;
	public int dimensione_tavolo;
	public int dimensione_descrizione;
	public int dimensione_descrizione_secondaria;
	public int dimensione_nota;
	public int dimensione_progressivo;
	public int separatore_item;
	public int numero_spazi_footer;
	public int dimensione_operatore;
	public int separatore_header_1;
	public int separatore_header_2;
	public int dimensione_stampante_destinazione;
	public int dimensione_numero_pezzi;
	public boolean separa_item;
	public boolean stampa_vendite_reparto=false;	
	public int dimensione_coperti;
	
	/**
	 * Sets both the length of righe_addizionali and the loop bound over additionalColumns, so
	 * additionalColumns needs at least this many names.
	 */
	public final int ADDITIONAL_LINES_NUM = 5; 
	public String[] righe_addizionali = new String[ADDITIONAL_LINES_NUM]; 
	String[] additionalColumns = new String[]{
			"config_comanda_additional_line_1",
			"config_comanda_additional_line_2",
			"config_comanda_additional_line_3",
			"config_comanda_additional_line_4",
			"config_comanda_additional_line_5",
	};
	
	/**
	 * Only the first row is read. If the table is empty, every field keeps its Java default and
	 * every additional line stays null. Fields with no column read here, such as
	 * dimensione_coperti, also keep their default of 0.
	 */
	public SerialComandaConfigs()
	{
		String sqlString = "select * from config_comanda";
		android.database.Cursor comanda_conf = Static.dataBase.rawQuery(sqlString, null);
		if (comanda_conf.moveToFirst()) {
			// A flag is true only when the stored value is exactly 1, so 2 reads as false.
			invia_comanda_completa = (comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_print_whole")) == 1);
			stampa_dati_intestazione = (comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_print_header")) == 1);
			stampa_prezzi = (comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_print_prices")) == 1);
			stampa_numero_pezzi = (comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_print_num_items")) == 1);
			numero_spazi_header = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_header_spaces"));
			allineamento_header = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_header_alignment"));
			dimensione_descrizione = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_description_size"));
			dimensione_descrizione_secondaria = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_secondary_description_size"));
			dimensione_nota = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_note_size"));
			dimensione_data_ora = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_date_time_size"));
			dimensione_tavolo = comanda_conf.getInt(comanda_conf.getColumnIndex("config_font_table_size"));
			dimensione_progressivo = comanda_conf.getInt(comanda_conf.getColumnIndex("config_progressive_number_size"));
			separatore_item = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_item_separator"));
			numero_spazi_footer = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_footer_spaces"));
			separa_item = comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_item_separati")) == 1;
			stampa_vendite_reparto = (comanda_conf.getInt(comanda_conf.getColumnIndex("config_comanda_print_dept_sales")) == 1);

			for (int i = 0 ; i <  ADDITIONAL_LINES_NUM; i++){
				String tmp = comanda_conf.getString(comanda_conf.getColumnIndex(additionalColumns[i]));
				// A null or empty column leaves that entry null.
				if(tmp != null && tmp.length()>0){
					righe_addizionali[i] = tmp;
				}
			}
		}
		comanda_conf.close();
	}
	
	/**
	 * Booleans are written as 1 or 0, which the constructor's ==1 test reads back unchanged.
	 */
	public void toDB()
	{
		ContentValues cv = new ContentValues();
		cv.put("config_comanda_print_whole", (invia_comanda_completa ? 1 : 0));
		cv.put("config_comanda_header_spaces", numero_spazi_header);
		cv.put("config_comanda_print_header", (stampa_dati_intestazione ? 1 : 0));
		cv.put("config_comanda_header_alignment", allineamento_header);		
		cv.put("config_comanda_date_time_size", dimensione_data_ora);
		cv.put("config_font_table_size", dimensione_tavolo);
		cv.put("config_comanda_description_size", dimensione_descrizione);
		cv.put("config_comanda_secondary_description_size", dimensione_descrizione_secondaria);
		cv.put("config_comanda_note_size", dimensione_nota);
		cv.put("config_progressive_number_size", dimensione_progressivo);
		cv.put("config_comanda_item_separator", separatore_item);
		cv.put("config_comanda_print_prices", (stampa_prezzi ? 1 : 0));
		cv.put("config_comanda_print_dept_sales", (stampa_vendite_reparto ? 1 : 0));
		cv.put("config_comanda_print_num_items", (stampa_numero_pezzi ? 1 : 0));
		cv.put("config_comanda_footer_spaces", numero_spazi_footer);
		cv.put("config_comanda_item_separati", (separa_item ? 1 : 0));
		if (righe_addizionali != null) {
			for (int i = 0; i < ADDITIONAL_LINES_NUM; i++) {
				// A null line is stored as "", which the constructor turns back into null, so an
				// unset line survives a save-and-load round trip.
				if (righe_addizionali[i] != null)
					cv.put(additionalColumns[i], righe_addizionali[i]);
				else
					cv.put(additionalColumns[i], "");
			}
		}
		Static.updateDB("config_comanda", cv, null);
	}
}
