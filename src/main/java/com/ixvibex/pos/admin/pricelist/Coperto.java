/*
 * Holds the cover-charge settings stored in the coperti_config table. The constructor loads the
 * first row into the public fields, and the update methods write columns back through
 * Static.updateDB without a selection. The four price levels live in cost, where indices 0 to 3
 * match price1 to price4. getVat joins the config to vat_group and returns the VAT entry that its
 * stored VAT index points to.
 */
package com.ixvibex.pos.admin.pricelist;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.fiscalprinter.VatItem;
import com.ixvibex.pos.utils.Static;

public class Coperto {
	/**
	 * These defaults remain when the table has no row: disabled, no name, VAT index 1 and all
	 * prices zero.
	 */
	public boolean enabled = false;		
    public String name;
    public int vatIndex = 1;
    public double cost[] = {0, 0, 0, 0};

    public Coperto() {
        Cursor cursor = Static.dataBase.query("coperti_config", new String[0],
           null, null, null, null, null);
        // Only the first row is read; any further rows are ignored.
        if (cursor.moveToFirst()) {
        	// The flag is stored as an integer; only 1 reads as true.
        	enabled = (cursor.getInt(cursor.getColumnIndex("coperti_config_enabled")) == 1);
       		name = cursor.getString(cursor.getColumnIndex("coperti_config_description"));
       		vatIndex = cursor.getInt(cursor.getColumnIndex("coperti_config_vat_index"));
       		cost[0] = cursor.getDouble(cursor.getColumnIndex("coperti_config_price1"));
       		cost[1] = cursor.getDouble(cursor.getColumnIndex("coperti_config_price2"));
       		cost[2] = cursor.getDouble(cursor.getColumnIndex("coperti_config_price3"));
       		cost[3] = cursor.getDouble(cursor.getColumnIndex("coperti_config_price4"));
        }
        cursor.close();
    }

    /**
     * Side effect: this also overwrites cost with the four prices, but leaves the enabled, name
     * and vatIndex fields unchanged. The enabled parameter shadows the field.
     */
    public ContentValues getContentValues(String description,
    		boolean enabled,
    		double price1, double price2, double price3, double price4, int vatIndex) {    	
        // Set the cost
        cost[0] = price1;
        cost[1] = price2;
        cost[2] = price3;
        cost[3] = price4;                
 
        // Create data row to save
        ContentValues values = new ContentValues();
        values.put("coperti_config_price1", cost[0]);
        values.put("coperti_config_price2", cost[1]);
        values.put("coperti_config_price3", cost[2]);
        values.put("coperti_config_price4", cost[3]);
        values.put("coperti_config_enabled", enabled ? 1:0);
        values.put("coperti_config_description", description);
        values.put("coperti_config_vat_index", vatIndex);
        return values;        
    }

    public int update( String description,
    		boolean enabled,
    		double price1, double price2, double price3, double price4, int vatIndex) {    	
        // Create data row to save
        ContentValues values = getContentValues(description, enabled, price1, price2, price3, price4, vatIndex);
                

        // Returns Static.updateDB's result unchanged.
        return Static.updateDB("coperti_config", values, null);
    }
    
    /**
     * Writes only the enabled column; the in-memory enabled field keeps its old value.
     */
    public void setEnabled(boolean enable) {

    	ContentValues values = new ContentValues();
        values.put("coperti_config_enabled", enable ? 1:0);
                

        Static.updateDB("coperti_config", values, null);
    }
    
    
    public static VatItem getVat() {
    	VatItem iva = new VatItem();
    	
    			Cursor cursor = Static.dataBase.rawQuery("select v.* from vat_group v, coperti_config c " + 
 		                " where c.coperti_config_vat_index=v.vat_group_index", null);
                // With no matching VAT group, the returned VatItem keeps its default values.
                if (cursor.moveToFirst()) {
                    	iva.vatIndex = cursor.getInt(cursor.getColumnIndex("vat_group_index"));
                    	// The stored integer is divided by 100, so 2200 gives 22.0f.
                    	iva.vatValue = (float)cursor.getInt(cursor.getColumnIndex("vat_group_vatvalue")) / 100f;
                        iva.vatDescriptor = cursor.getString(cursor.getColumnIndex("vat_group_vatdescriptor"));
                        // vatPercentage keeps the raw column text, so for 2200 it is "2200" rather
                        // than the divided value.
                        iva.vatPercentage = cursor.getString(cursor.getColumnIndex("vat_group_vatvalue"));
                	} 
                cursor.close();
    	return iva;
    }
}
