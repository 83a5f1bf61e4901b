/*
 * Holds the single coperti_config row, made of an enabled flag, a description, four prices and a
 * VAT index, and writes it back through Static.updateDB with no selection.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;

public class SerialCoperti implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public boolean enabled = false;
	/**
	 * Indexed 0 to 3, matching coperti_config_price1 to coperti_config_price4; all four start at
	 * 0.0 and keep that value if the table has no row.
	 */
	public double cost[] = new double[4];
	/**
	 * Stays null if coperti_config is empty.
	 */
	public String name;
	public int vatIndex = 1;
	
	public SerialCoperti(){
		// CONFIG
		for(int i=0; i<4; i++)
			cost[i] = 0.0;
	    
		Cursor c = Static.dataBase.query("coperti_config", new String[]{}, null, null, null, null, null);
	    if(c.moveToFirst()){
	    	// Only an exact 1 enables; toDB writes the flag back as 1 or 0, so the mapping
	    	// survives a round trip.
	    	enabled = c.getInt(c.getColumnIndex("coperti_config_enabled")) == 1;
	    	name = c.getString(c.getColumnIndex("coperti_config_description"));
	    	cost[0] = c.getDouble(c.getColumnIndex("coperti_config_price1"));
	    	cost[1] = c.getDouble(c.getColumnIndex("coperti_config_price2"));
	    	cost[2] = c.getDouble(c.getColumnIndex("coperti_config_price3"));
	    	cost[3] = c.getDouble(c.getColumnIndex("coperti_config_price4"));	    	
	    	vatIndex  = c.getInt(c.getColumnIndex("coperti_config_vat_index"));
	    }
	    c.close();
	}
	
	public void toDB(){
		ContentValues values = new ContentValues();
		values.put("coperti_config_price1", cost[0]);
		values.put("coperti_config_price2", cost[1]);
		values.put("coperti_config_price3", cost[2]);				
		values.put("coperti_config_price4", cost[3]);	
		values.put("coperti_config_enabled", enabled ? 1 : 0);
		values.put("coperti_config_description", name);
		values.put("coperti_config_vat_index", vatIndex);
		Static.updateDB("coperti_config", values, null);
	}
}
