/*
 * Snapshots the terminal's settings from three tables into one serializable object and writes them
 * back. The constructor first assigns defaults, then overwrites them from the first row of config,
 * parametri_printf and config_taxes in that order, closing each cursor before the variable is
 * reused for the next query. A table with no rows leaves its fields at the defaults, and the
 * printf strings then stay null. toDB reverses the mapping into the same three tables with one
 * ContentValues object cleared between them, and only after all three updates asks Static to
 * reload its configuration from the context.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.utils.Static;

import java.io.Serializable;

public class SerialConfigs implements Serializable{	
	private static final long serialVersionUID = 1L;
	/**
	 * The int flags and modes below hold raw column values; no range is checked on read or write,
	 * so whatever the row contains is carried through unchanged.
	 */
	private int ordinamento_reparti;
    private String currency;
    private String second_currency;
    /**
     * Defaults to 0 when config has no row; it is stored and restored as-is, and nothing in this
     * class converts between currency and second_currency.
     */
    private float exchange_rate;	
    private float flat_price;
    private int stampa_ritiro_scontrino;
    private int stampa_intestazione_scontrino;
    private int stampa_grafica;        
	private int mostra_colori_prodotti;
	private int ordinamento_prodotti;
	private int ordinamento_varianti;
	private int modo_tastierini;
	private int restrict_tables;
	private int stampa_descrittore_iva;
	private int stampa_scorporo;
	private int stampa_prezzo_unitario;
	private int stampa_note_scontrino;
	private int ripristina_listino_tavolo;
	private int stampa_divisione_per_coperto;
	private int printfPreconti;
	private int printfDocumenti;
	private int allowOrderSingleCLick;
	/**
	 * Stays null if parametri_printf has no row, and that null is then written back by toDB.
	 */
	private String printfIpAddress;	
	private int printfIpPort;
	private String printfIntestazioneRiga1;
	private String printfIntestazioneRiga2;
	private String printfIntestazioneRiga3;
	private String printfIntestazioneRiga4;
	private String printfIntestazioneRiga5;
	private String printfIntestazioneRiga6;
	private float parametriPrintfLimit;
	
	/**
	 * Read from config_taxes; each boolean field below becomes true only when its integer column
	 * equals exactly 1, so a stored 2 or -1 reads as false.
	 */
	private float serviceChargeRate;
	private String serviceChargeName;
	private boolean serviceChargeIncludeVatFree;
	private boolean serviceChargeAutomatic;
	private boolean serviceChargeTaxable;
	private boolean vatExclusive;
	private String commercialTaxName;
	private boolean applyTaxInvoiceNumber = false;
	
	/**
	 * Static.dataBase must be open before construction, because all three queries run here
	 * directly.
	 */
	public SerialConfigs(){
		vatExclusive = false;
		commercialTaxName = "";
		serviceChargeAutomatic = false;
		serviceChargeIncludeVatFree = false;
		serviceChargeTaxable = false;
		serviceChargeRate = 0;
		serviceChargeName = "";
		mostra_colori_prodotti = 0;
		ordinamento_reparti = 0;
		ordinamento_prodotti = 0;
		ordinamento_varianti = 0;
		currency= "EUR";
		second_currency = "";
		exchange_rate = 0f;	
		stampa_ritiro_scontrino = 0;
		flat_price = 0.0f;
		// This one and ripristina_listino_tavolo default to 1; every other int flag set here
		// defaults to 0, so an empty config table gives that mix.
		stampa_intestazione_scontrino = 1;
		stampa_grafica = 0;
		modo_tastierini = 0;
		restrict_tables = 0;
		stampa_descrittore_iva = 0;
		stampa_scorporo = 0;
		stampa_prezzo_unitario = 0;
		stampa_note_scontrino = 0;
		ripristina_listino_tavolo = 1;
		stampa_divisione_per_coperto = 0;
		printfPreconti = 0;
		printfDocumenti = 0;
		parametriPrintfLimit = 0f;
		allowOrderSingleCLick = 0;
		
		// CONFIG
		Cursor c = Static.dataBase.rawQuery("select * from config", null);
	    if(c.moveToFirst()){
	    	currency = c.getString(c.getColumnIndex("config_currency"));
	    	second_currency = c.getString(c.getColumnIndex("config_second_currency"));
    	    exchange_rate = c.getFloat(c.getColumnIndex("config_exchange_rate"));
    	    ordinamento_reparti = c.getInt(c.getColumnIndex("config_ordine_categorie"));
    	    mostra_colori_prodotti = c.getInt(c.getColumnIndex("config_mostra_colori_prodotti"));
    	    ordinamento_prodotti = c.getInt(c.getColumnIndex("config_ordine_prodotti"));
    	    ordinamento_varianti = c.getInt(c.getColumnIndex("config_ordine_varianti")); 
    	    stampa_ritiro_scontrino = c.getInt(c.getColumnIndex("config_stampa_ritiro_scontrino"));
    	    flat_price = c.getFloat(c.getColumnIndex("config_flat_pricelist"));
    	    stampa_intestazione_scontrino = c.getInt(c.getColumnIndex("config_stampa_intest_preconto"));
    	    modo_tastierini = c.getInt(c.getColumnIndex("config_modo_tastiera"));
    	    restrict_tables = c.getInt(c.getColumnIndex("config_restrict_tables"));
    	    stampa_grafica = c.getInt(c.getColumnIndex("config_bitmap_print"));
    	    // The override comes after the database read, so the stored value is discarded, and
    	    // toDB will later write 1 back to config_bitmap_print.
    	    if(Customization.aditech)
    	    	stampa_grafica = 1; //for aditech stampa_grafica is permanently enabled
    	    allowOrderSingleCLick = c.getInt(c.getColumnIndex("config_order_single_click"));
    	    stampa_descrittore_iva = c.getInt(c.getColumnIndex("config_stampa_descrittore_iva"));
    	    stampa_scorporo = c.getInt(c.getColumnIndex("config_stampa_scorporo"));
    	    stampa_prezzo_unitario = c.getInt(c.getColumnIndex("config_stampa_prezzo_unitario"));
    	    stampa_note_scontrino = c.getInt(c.getColumnIndex("config_stampa_note_scontrino"));
    	    ripristina_listino_tavolo = c.getInt(c.getColumnIndex("config_ripristina_listino_tavolo"));
    	    stampa_divisione_per_coperto = c.getInt(c.getColumnIndex("config_stampa_divisione_per_coperto"));
	    }
	    c.close();
	    
	    // PARAMETRI PRINTF
	    c = Static.dataBase.rawQuery("select * from parametri_printf", null);
	    if(c.moveToFirst()){
	    	printfIpAddress = c.getString(c.getColumnIndex("printf_ip_address"));
	    	printfIpPort  = c.getInt(c.getColumnIndex("printf_ip_port"));
	    	printfPreconti  = c.getInt(c.getColumnIndex("printf_preconti"));
	    	printfDocumenti = c.getInt(c.getColumnIndex("printf_documenti"));
	    	printfIntestazioneRiga1  = c.getString(c.getColumnIndex("printf_intestazione_riga_1"));
	    	printfIntestazioneRiga2  = c.getString(c.getColumnIndex("printf_intestazione_riga_2"));
	    	printfIntestazioneRiga3  = c.getString(c.getColumnIndex("printf_intestazione_riga_3"));
	    	printfIntestazioneRiga4  = c.getString(c.getColumnIndex("printf_intestazione_riga_4"));
	    	printfIntestazioneRiga5  = c.getString(c.getColumnIndex("printf_intestazione_riga_5"));
	    	printfIntestazioneRiga6  = c.getString(c.getColumnIndex("printf_intestazione_riga_6"));  
	    	parametriPrintfLimit = c.getFloat(c.getColumnIndex("printf_limit"));
	    }
	    c.close();
	    
	    c = Static.dataBase.rawQuery("select * from config_taxes", null);
	    if(c.moveToFirst()){
	    	serviceChargeName = c.getString(c.getColumnIndex("config_taxes_service_charge_label"));
	    	serviceChargeRate = c.getFloat(c.getColumnIndex("config_taxes_service_charge_rate"));
	    	// Comparing with 1 turns the stored integer into the boolean, as for the other
	    	// config_taxes flags below.
	    	serviceChargeTaxable = c.getInt(c.getColumnIndex("config_taxes_service_charge_taxable"))==1;
    	    serviceChargeAutomatic = c.getInt(c.getColumnIndex("config_taxes_service_charge_automatic"))==1;
    	    serviceChargeIncludeVatFree = c.getInt(c.getColumnIndex("config_taxes_service_charge_include_vat_free"))==1;
    	    commercialTaxName = c.getString(c.getColumnIndex("config_taxes_excluded_tax_label"));
    	    vatExclusive = c.getInt(c.getColumnIndex("config_taxes_vat_exclusive"))==1;  
	    }
	    c.close();
	}	
	
	/**
	 * Copies every field back; the context is used only for the final reload, so the new values
	 * reach Static only at the end of this call.
	 */
	public void toDB(Context context){		
		ContentValues values = new ContentValues();
		values.put("config_currency", currency);
		values.put("config_second_currency", second_currency);
		values.put("config_exchange_rate", exchange_rate);
		values.put("config_mostra_colori_prodotti", mostra_colori_prodotti);
		values.put("config_ordine_categorie", ordinamento_reparti);
		values.put("config_ordine_prodotti", ordinamento_prodotti);
		values.put("config_ordine_varianti", ordinamento_varianti);
		values.put("config_stampa_ritiro_scontrino", stampa_ritiro_scontrino);
		values.put("config_flat_pricelist", flat_price);
		values.put("config_stampa_intest_preconto", stampa_intestazione_scontrino);
		values.put("config_modo_tastiera", modo_tastierini);
		values.put("config_restrict_tables", restrict_tables);
		values.put("config_bitmap_print", stampa_grafica);
		values.put("config_order_single_click", allowOrderSingleCLick);
		values.put("config_stampa_descrittore_iva", stampa_descrittore_iva);
		values.put("config_stampa_scorporo", stampa_scorporo);		
		values.put("config_stampa_prezzo_unitario", stampa_prezzo_unitario);
		values.put("config_stampa_note_scontrino", stampa_note_scontrino);
		values.put("config_ripristina_listino_tavolo", ripristina_listino_tavolo);
		values.put("config_stampa_divisione_per_coperto", stampa_divisione_per_coperto);		
		// Passes a null selection, so this update is not limited to one row, unlike the printf
		// update below.
		Static.updateDB("config", values, null);
		// The same ContentValues is reused, so without clearing it the config keys would be sent
		// along with the parametri_printf update.
		values.clear();		
		
		values.put("printf_ip_address", printfIpAddress);
		values.put("printf_ip_port", printfIpPort);
		values.put("printf_preconti", printfPreconti);
		values.put("printf_documenti", printfDocumenti);
		values.put("printf_intestazione_riga_1", printfIntestazioneRiga1);
		values.put("printf_intestazione_riga_2", printfIntestazioneRiga2);
		values.put("printf_intestazione_riga_3", printfIntestazioneRiga3);
		values.put("printf_intestazione_riga_4", printfIntestazioneRiga4);
		values.put("printf_intestazione_riga_5", printfIntestazioneRiga5);
		values.put("printf_intestazione_riga_6", printfIntestazioneRiga6);
		values.put("printf_limit", parametriPrintfLimit);
		// Restricted to the row with printf_id=1, whereas the config and config_taxes updates
		// carry no selection.
		Static.updateDB("parametri_printf", values, "printf_id=1");
		values.clear();
		
		values.put("config_taxes_service_charge_automatic", serviceChargeAutomatic);
		values.put("config_taxes_service_charge_include_vat_free", serviceChargeIncludeVatFree);
		values.put("config_taxes_service_charge_label", serviceChargeName);
		values.put("config_taxes_service_charge_rate", serviceChargeRate);
		values.put("config_taxes_service_charge_taxable", serviceChargeTaxable);
		values.put("config_taxes_vat_exclusive", vatExclusive);
		values.put("config_taxes_excluded_tax_label", commercialTaxName);
		Static.updateDB("config_taxes", values, null);
		
		// reload configuration
		Static.loadConfigs(context);
	}
}
