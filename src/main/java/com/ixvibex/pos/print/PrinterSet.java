/*
 * Loads the enabled printer devices from the local database once, at construction, into a list of
 * Printer records. The constructor queries the device table for rows with device_type 3 and
 * device_enabled 1, ordered by device_index. It maps each row's columns into a Printer, turning
 * the 0/1 integer flags into booleans.
 */
package com.ixvibex.pos.print;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

public class PrinterSet {
	
	public ArrayList<Printer> printers;
	
	public class Printer {
		public String address;
		public int port;
		public int index;
		public String name;
		public boolean enabled;
		public boolean beep;
		public int printerWidth;
		public int printerChar;
		Printer (String _address, int _port, int _index, String _name, int _enabled, int _beep, int _printerWidth, int _printerChar) {
			address = _address;
			port = _port;
			index = _index;
			name = _name;
			// Only exactly 1 counts as true; any other stored value, such as 2, gives false.
			enabled = (_enabled == 1);
			beep = (_beep == 1);
			printerWidth = _printerWidth;
			printerChar = _printerChar;
		}
	}
	
	public PrinterSet() {
		Cursor cur = Static.dataBase.query("device", new String[] {} , "device_type = 3 AND device_enabled=1", null, null, null, "device_index");
		printers = new ArrayList<Printer>();
		// An empty result leaves printers as an empty list, never null.
		if (cur.moveToFirst()) {
			do {
				printers.add(new Printer(cur.getString(cur.getColumnIndex("device_address")),
										cur.getInt(cur.getColumnIndex("device_port")),
										cur.getInt(cur.getColumnIndex("device_index")),
										cur.getString(cur.getColumnIndex("device_name")),
										cur.getInt(cur.getColumnIndex("device_enabled")),
										cur.getInt(cur.getColumnIndex("device_beep")),
										cur.getInt(cur.getColumnIndex("device_printer_width")),
										cur.getInt(cur.getColumnIndex("device_printer_char"))));
			} while (cur.moveToNext());
		}
		cur.close();
	}
}
