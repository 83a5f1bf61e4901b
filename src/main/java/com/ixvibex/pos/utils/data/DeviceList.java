/*
 * Loads rows of the device table from the shared database in Static into Device objects. Rows go
 * either into an instance list, filtered by type and by the enabled flag, or through static
 * lookups that return a single device. Every full-row query goes through getDeviceEntry, which
 * maps one cursor row to a Device, and each cursor is closed before its method returns. Instance
 * getters read fields by list position, while the ByIndex lookups match the device_index column.
 * ComandaPrinterSet and ComandaPrinter carry only the index and name of comanda printers for
 * selection lists.
 */
package com.ixvibex.pos.utils.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.print.PrintUtils;
import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

public class DeviceList {
	
	/**
	 * Rebuilt by each populate call, which clears it first; list positions follow the query's sort
	 * order.
	 */
	public ArrayList<Device> dlist;
		
	/**
	 * Loads every non-server device regardless of its enabled state.
	 */
	public DeviceList() {
		dlist = new ArrayList<>();
		populate();
	}
	
	/**
	 * type may be a single device type or DEVICE_TYPE_ALL_PRINTERS to load the four printer types.
	 */
	public DeviceList(int type) {
		dlist = new ArrayList<>();
		populate(type);
	}
	
	public void add(Device p) {
		dlist.add(p);
	}
	
	public void clear(){
		dlist.clear();
	}
	
	public int populate()
	{		
		return populate(false);
	}
	
	/**
	 * Returns the number of rows loaded, which equals size() afterwards because the list is
	 * cleared first; rows are ordered by device_index.
	 */
	public int populate(boolean onlyEnabled)
	{		
		clear();
		int count =0;
		String where = "device_type!=" + Device.DEVICE_TYPE_SERVER;
		if(onlyEnabled)
			where += " and device_enabled=1";
		// An empty column array selects all columns, which getDeviceEntry needs.
		Cursor c= Static.dataBase.query("device", new String[]{}, where,null,null,null, "device_index");
		// moveToFirst guards the do-while, so an empty result adds nothing and returns 0.
		if(c.moveToFirst()){
			do{
				Device d = getDeviceEntry(c);			
				add(d);
				count++;
			}
			while(c.moveToNext());
		}
		c.close();
		return count;
	}

	/**
	 * Reads the row the cursor currently points at, so the cursor must already be positioned and
	 * must include every column named here. Integer flags become true only when stored as exactly
	 * 1.
	 */
	private static Device getDeviceEntry(Cursor c) {
		Device d = new Device();
		d.id = c.getInt(c.getColumnIndex("_id"));
		d.index = c.getInt(c.getColumnIndex("device_index"));
		d.enabled = c.getInt(c.getColumnIndex("device_enabled")) ==  1;
		d.type = c.getInt(c.getColumnIndex("device_type"));
		d.name = c.getString(c.getColumnIndex("device_name"));
		d.address = c.getString(c.getColumnIndex("device_address"));
		d.port = c.getInt(c.getColumnIndex("device_port"));
		d.beep = c.getInt(c.getColumnIndex("device_beep")) ==  1;
		d.printerWidth = c.getInt(c.getColumnIndex("device_printer_width"));
		d.printerChar = c.getInt(c.getColumnIndex("device_printer_char"));
		d.connectionType = c.getInt(c.getColumnIndex("device_connection_type"));
		d.secondaryAddress = c.getString(c.getColumnIndex("device_secondary_address"));
		return d;
	}
	
	public int populate(int type)
	{
		return populate(type, false);
	}
	
	public int populate(int type, boolean onlyEnabled)
	{
		clear();
		int count =0;
		String where = "device_type="+type;
		// With DEVICE_TYPE_ALL_PRINTERS (100) the single-type filter is replaced by an OR over
		// types 3, 4, 6 and 5.
		if(type == Device.DEVICE_TYPE_ALL_PRINTERS)//all printer types
			where = "device_type="+ Device.DEVICE_TYPE_COMANDA_PRINTER+" or "
					+ "device_type="+ Device.DEVICE_TYPE_DOCS_PRINTER+" or "
					+ "device_type="+ Device.DEVICE_TYPE_PRECONTI_PRINTER+" or "
					+ "device_type="+ Device.DEVICE_TYPE_RIEPILOGO_PRINTER;				

		// The parentheses keep the enabled test applied to the whole OR chain; without them the
		// and would bind only to the last type.
		if(onlyEnabled)
			where = "(" + where + ") and device_enabled=1";
		// Sorting by type first means that, with all printers, the result groups comanda,
		// preconti, riepilogo and then docs printers (types 3 to 6), each group ordered by
		// device_index.
		Cursor c= Static.dataBase.query("device", new String[]{}, where,null,null,null, "device_type,device_index");
		if(c.moveToFirst()){
			do{
				Device d = getDeviceEntry(c);			
				add(d);
				count++; 
			}
			while(c.moveToNext());
		}
		c.close();
		return count;
	}
	
	public int getId(int i){
		return dlist.get(i).id;
	}
	
	public int getIndex(int i){
		return dlist.get(i).index;
	}
	
	public String getName(int i){
		return dlist.get(i).name;
	}
	
	public String getAddress(int i){
		return dlist.get(i).address;
	}
	
	public String getSecondaryAddress(int i){
		return dlist.get(i).secondaryAddress;
	}
	
	public int getPort(int i){
		return dlist.get(i).port;
	}

	public int getType(int i){
		return dlist.get(i).type;
	}
	
	public boolean isBeepEnabled(int i){
		return dlist.get(i).beep;
	}
	
	public int getPrinterWidth(int i){
		return dlist.get(i).printerWidth;
	}
	
	public int getPrinterChar(int i){
		return dlist.get(i).printerChar;
	}
	
	public int getPrinterConnectionType(int i){
		return dlist.get(i).connectionType;
	}
	
	public boolean isEnabled(int i){
		return dlist.get(i).enabled;
	}

	/**
	 * Searches by device_index rather than list position and returns the first match; index 0
	 * returns null at once, as does an index not in the list.
	 */
	public String getNameByIndex(int i){
		
		if(i==0) 
			return null;
		for(int j=0;j<size();j++){
			if(getIndex(j)==i)
				return getName(j);
		}
		return null;
	}
	
	public int size(){
		return dlist.size();
	}
	
	public Device get(int i){
		return dlist.get(i);
	}

	/**
	 * Same search as getNameByIndex but returns the whole Device; 0 or an unknown index gives
	 * null.
	 */
	public Device getPrinterByIndex(int i) {
        if(i==0)
            return null;
        for(int j=0;j<size();j++){
        if(getIndex(j)==i)
            return get(j);
    }
    return null;
    }
	
	/**
	 * Matches the _id column despite the parameter name; returns null when no row exists.
	 */
	public static Device getStampanteById(int index) {
		Device result=null;
		Cursor c=Static.dataBase.query("device", new String[]{}, "_id="+index, null, null, null, "device_index");
        if(c.moveToFirst()){
        	result=getDeviceEntry(c);
        }
        c.close();
        return result;
	}
	
	/**
	 * Looks up a comanda printer by device_index; returns null when there is none.
	 */
	public static Device getStampanteComandaByIndex(int index) {
		Device result=null;
		Cursor c=Static.dataBase.query("device", new String[]{}, 
				"device_type="+Device.DEVICE_TYPE_COMANDA_PRINTER+" AND device_index="+index, null, null, null, "device_index");
        if(c.moveToFirst()){
        	result=getDeviceEntry(c);
        }
        c.close();
        return result;
	}
	
	/**
	 * The first docs printer by device_index wins. When there is none, this falls back to the
	 * preconti printer, which may itself be null.
	 */
	public static Device getStampanteDocumenti(Context ctx) {
		Device result=null;
		Cursor c=Static.dataBase.query("device", new String[]{}, 
				"device_type="+Device.DEVICE_TYPE_DOCS_PRINTER, null, null, null, "device_index");
        if(c.moveToFirst()){
        	result=getDeviceEntry(c);
        	// The cursor is closed on both branches before the fallback runs its own query.
        	c.close();
        } else {
        	//try to get preconti printer
        	c.close();
        	result = getStampantePreconti(ctx);
        }
        return result;
	}
	
	public static Device getStampanteRiepiloghi() {
		Device result=null;
		Cursor c=Static.dataBase.query("device", new String[]{}, 
				"device_type="+Device.DEVICE_TYPE_RIEPILOGO_PRINTER, null, null, null, "device_index");
        if(c.moveToFirst()){
        	result=getDeviceEntry(c);
        }
        c.close();
        return result;
	}
	
	/**
	 * Updates every device row of the given type. endTransaction in finally commits only if
	 * setTransactionSuccessful was reached and otherwise rolls back.
	 */
	public static void setEnabled(boolean enabled, int type){
		ContentValues cv = new ContentValues();
		cv.put("device_enabled", enabled ? 1 : 0);
		try{
			Static.dataBase.beginTransaction();
			Static.dataBase.update("device", cv, "device_type="+type, null);
			Static.dataBase.setTransactionSuccessful();
		}
		finally{
			Static.dataBase.endTransaction();
		}
	}
	
	/**
	 * When the configuration is not the fiscal version, the returned device's name is replaced
	 * with the localized bills string; the change is made only on the object, not in the database.
	 */
	public static Device getStampantePreconti(Context ctx){
		Device result=null;
		Cursor c=Static.dataBase.query("device", new String[]{}, 
				"device_type="+Device.DEVICE_TYPE_PRECONTI_PRINTER, null, null, null, "device_index");
        if(c.moveToFirst()){
        	result=getDeviceEntry(c);
        	if(!Static.Configs.versione_fiscale)
            	result.name=ctx.getString(R.string.bills);
        }
        c.close();
        if(result!=null && !Static.Configs.versione_fiscale)
        	result.name=ctx.getString(R.string.bills);
        return result;
	}

	/**
	 * Highest device_index over all rows of every type.
	 */
	public static int getMaxIndex() {
		int res=0;
		
		Cursor c=Static.dataBase.rawQuery("select max(device_index) from device" ,null);
		  
        if(c.moveToFirst()){
        	res=c.getInt(0);
        }
        
        c.close();
        
        return res;
		
	}

	/**
	 * Maps comanda printer indexes to names with one query per id. Ids of zero or below, and
	 * indexes with no comanda printer, are skipped, so the result can be shorter than ids: {2, 0,
	 * 7} with only index 2 present yields one name. A null array gives an empty array.
	 */
	public static String[] getNamesFromIds(int[] ids) {
		ArrayList<String> res = new ArrayList<>();
		
		if(ids!=null){
			for(int i=0;i<ids.length;i++){
				
				if(ids[i]>0){
				
					Device d=getStampanteComandaByIndex(ids[i]);
				
					if(d!=null)
						res.add(d.name);
				
				}
			}
	
		}
		
		String[] ret=new String[res.size()];

		for(int i=0;i<res.size();i++){
			ret[i]=res.get(i);
		}
		
		return ret;
	}

	/**
	 * Selects only device_index and device_name, since ComandaPrinter holds nothing else; rows are
	 * sorted by device_index and disabled printers are included.
	 */
	public static ComandaPrinterSet getComandaPrinterSet(Context ctx) {
		ComandaPrinterSet res;
		
		Cursor c=Static.dataBase.query("device", new String[]{
				"device_index",
				"device_name"
					}, 
				"device_type"
				+"="+Device.DEVICE_TYPE_COMANDA_PRINTER, 
				null, null, null, "device_index");
		
		res = new ComandaPrinterSet();
		
        if(c.moveToFirst()){
        	do{
        		
        		res.add(new ComandaPrinter(c.getInt(c.getColumnIndex("device_index")),c.getString(c.getColumnIndex("device_name"))));
        	
        	} while(c.moveToNext());
        	        	
        }
        
        c.close();		
		
		return res;
	}

	/**
	 * Holds one device row. The defaults apply only to a Device built directly, because
	 * getDeviceEntry overwrites every field.
	 */
	public static class Device {
		public static final int DEVICE_TYPE_SERVER = 0;
		public static final int DEVICE_TYPE_CLIENT = 1;
		public static final int DEVICE_TYPE_PAPERLESS = 2;
		public static final int DEVICE_TYPE_COMANDA_PRINTER = 3;
		public static final int DEVICE_TYPE_PRECONTI_PRINTER = 4;
		public static final int DEVICE_TYPE_RIEPILOGO_PRINTER = 5;
		public static final int DEVICE_TYPE_DOCS_PRINTER = 6;
		/**
		 * A query selector that populate(int, boolean) expands to the four printer types.
		 */
		public static final int DEVICE_TYPE_ALL_PRINTERS = 100;
		
		public static final int DEVICE_CHAR_NORMAL = 0;
		public static final int DEVICE_CHAR_DBLH = 1;
		public static final int DEVICE_CHAR_DBLW = 2;
		public static final int DEVICE_CHAR_DBLHW = 3;
		
		public static final int DEVICE_CONNECTION_TYPE_ETHERNET = 0;
		public static final int DEVICE_CONNECTION_TYPE_RS232 = 1;
		public static final int DEVICE_CONNECTION_TYPE_USBSERIAL = 2;
		public static final int DEVICE_CONNECTION_TYPE_BLUETOOTH = 4;

		public static final String DEFAULT_NON_FISCAL_PRINTER_PORT = "9100";
		public static final int DEFAULT_NON_FISCAL_PRINTER_WIDTH = PrintUtils.getDefaultPrinterWidth();
		
		public int id=0; 
		public int index=0; 
		public boolean enabled=false;
		public String name=null;
		public int type=0;
		public String address=null;
		/**
		 * Parsed from the string constant, so a new Device defaults to port 9100.
		 */
		public int port=Integer.parseInt(DEFAULT_NON_FISCAL_PRINTER_PORT);
		public boolean beep; 
		public int printerWidth=DEFAULT_NON_FISCAL_PRINTER_WIDTH; 
		/**
		 * Defaults to 1, which is DEVICE_CHAR_DBLH, not DEVICE_CHAR_NORMAL.
		 */
		public int printerChar=1;
		public int connectionType=0;
		public String secondaryAddress=null;
		
		public Device() {
		}
	}

	/**
	 * Keeps insertion order, which getComandaPrinterSet makes device_index order; the name array
	 * and the index array share positions.
	 */
	public static class ComandaPrinterSet{
		ArrayList<ComandaPrinter> printerSet;
		
		public ComandaPrinterSet() {
			printerSet = new ArrayList<>();
		}
		
		public void add(ComandaPrinter cp) {
			printerSet.add(cp);
		}
		
		public String[] getPrinterNamesArray() {
			String[] ret = new String[size()];
			
			for(int i=0; i<size();i++){
			ret[i]=printerSet.get(i).printerName;
			}
			
			return ret;
		}

		public int[] getPrinterIndexArray() {
			int ret[]=new int[size()];
			
			for(int i=0; i<size();i++){
				ret[i]=printerSet.get(i).printerIndex;
			}
			
			return ret;
		}



		private int size() {
			return printerSet.size();
		}
		
		/**
		 * Returns the printer's device_index at that position, not a row _id.
		 */
		public int getId(int position) {
			return printerSet.get(position).printerIndex;
		}
		
		/**
		 * Returns the position of the first printer whose index equals id, and 0 for an unknown
		 * id, the same as the first position. Example: indexes {1, 4, 6} with id 4 give 1.
		 */
		public int getOrder(int id) {
			int ret=0;
			
			for(int i=0;i<size();i++){
				if(getId(i)==id){
					ret=i;
					break;
				}
			}
			
			return ret;
		}
		
	}
	
    public static class ComandaPrinter{
    	
    	public int printerIndex = 0;
    	public String printerName; 
		    	
        ComandaPrinter(int pid, String pname){
        	printerIndex=pid;
        	printerName=pname;
        }
   
	}
	
}
