/*
 * Copies the device table and its device_room links into a serializable list and restores them.
 * The constructor reads every device row, then for each one runs a second query on device_room
 * filtered by that device's _id, storing the results as a map from device_room_room_id to
 * device_room_device_id. toDB replaces all devices whose type is not 0, along with their room
 * links, in one transaction, leaving type 0 rows in the target database untouched.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SerialDevice implements Serializable{

	private static final long serialVersionUID = 1L;
	ArrayList<SerialDeviceItem> items = new ArrayList<SerialDeviceItem>();	
	
	public SerialDevice(){
		Cursor c = Static.dataBase.query("device", new String[]{}, null, null, null, null, null);
		if(c.moveToFirst()){
	    	do{
	    		SerialDeviceItem item = new SerialDeviceItem(c);
	    		Cursor c2 = Static.dataBase.rawQuery("SELECT * FROM device_room WHERE device_room_main_device = " + item.id, null);
			    if(c2.moveToFirst()){
			    	// The map is created only when links exist, so a device without device_room
			    	// rows keeps deviceRoom null; toDB checks for both null and empty.
			    	item.deviceRoom = new HashMap<Integer, Integer> ();	
			    	do{
			    		item.deviceRoom.put(c2.getInt(c2.getColumnIndex("device_room_room_id")), c2.getInt(c2.getColumnIndex("device_room_device_id")));
			    	}while(c2.moveToNext());				    	
			    }
			    // Closed per device, so only one nested cursor is open at a time.
			    c2.close(); 
	    		items.add(item);
	        }while(c.moveToNext());
	    }
		c.close();
	}	
			
	class SerialDeviceItem implements Serializable{
		
		private static final long serialVersionUID = 1L;
		int id;
		int index;
		boolean enabled;
		int type;		
		String name;
		String address;
		int port;
		boolean beep;
		int printerWidth;
		public int printerChar;	
		String secondaryAddress;
		HashMap<Integer, Integer> deviceRoom; 
		
		SerialDeviceItem(Cursor c){
			id = c.getInt(c.getColumnIndex("_id"));			
			index = c.getInt(c.getColumnIndex("device_index"));
			enabled = c.getInt(c.getColumnIndex("device_enabled"))==1;
			type = c.getInt(c.getColumnIndex("device_type"));
			name = c.getString(c.getColumnIndex("device_name"));
			address = c.getString(c.getColumnIndex("device_address"));
			port = c.getInt(c.getColumnIndex("device_port"));
			beep = c.getInt(c.getColumnIndex("device_beep"))==1;
			printerWidth = c.getInt(c.getColumnIndex("device_printer_width"));
			printerChar = c.getInt(c.getColumnIndex("device_printer_char"));
			secondaryAddress = c.getString(c.getColumnIndex("device_secondary_address"));
		}
	}
		
	public void toDB(){
		ContentValues values = new ContentValues();
		try{
	        Static.dataBase.beginTransaction();	        
	        // Type 0 rows are kept here and skipped in the loop, so they are neither removed nor
	        // overwritten.
	        String whereClause = "DELETE FROM device where device_type!=0";
	        Static.dataBase.execSQL(whereClause);
			
			for(int i=0; i<items.size(); i++){
				SerialDeviceItem item = items.get(i);
				if(item.type != 0){	//devices of type 0 are not synced
					values.put("_id", item.id);
					values.put("device_index", item.index);					
					values.put("device_enabled", item.enabled ? 1 : 0);					
					values.put("device_type", item.type);					
					values.put("device_address", item.address);
					values.put("device_name", item.name);
					values.put("device_port", item.port);
					values.put("device_beep", item.beep ? 1 : 0);
					values.put("device_printer_width", item.printerWidth);
					values.put("device_printer_char", item.printerChar);
					values.put("device_secondary_address", item.secondaryAddress);
					Static.dataBase.insertOrThrow("device", null, values);
					values.clear();
					
					// The old links of this device are removed just before its map is inserted, so
					// repeating a sync does not duplicate its device_room rows.
					whereClause = "DELETE FROM device_room WHERE device_room_main_device = " + item.id;
			        Static.dataBase.execSQL(whereClause);
			        
			        if(item.deviceRoom != null && !item.deviceRoom.isEmpty()){
			        	// The key is written as device_room_room_id and the mapped value as
			        	// device_room_device_id, mirroring how the constructor filled the map.
			        	for(int deviceId : item.deviceRoom.keySet()){
			        		values.put("device_room_device_id", item.deviceRoom.get(deviceId));
			        		values.put("device_room_main_device", item.id);
			        		values.put("device_room_room_id", deviceId);
			        		Static.dataBase.insertOrThrow("device_room", null, values);
							values.clear();   
			        	}
			        }
					
				}
			}
			Static.dataBase.setTransactionSuccessful();
		} finally {
	        // If any insertOrThrow failed, setTransactionSuccessful was never reached, so ending
	        // the transaction here rolls back every delete and insert made above.
	        Static.dataBase.endTransaction();
	    }	
	}
}
