/*
 * Models desk_client rows as ClienteBanco objects, each optionally holding the Conto found by
 * joining conti on conto_table_id. Amounts and item counts are delegated to that Conto and fall
 * back to zero without one. The static helpers look up names and ids in desk_client and delete
 * rows through Static.dataBase.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

public class DeskClientList {
	public final static int FILTER_CONTI_APERTI = 0;
	public final static int FILTER_ALL = 1;
	public final static int ORDER_BY_NAME = 0;
	public final static int ORDER_BY_TIME = 1;
	
	ClienteBanco parks[];
	
	public ArrayList<ClienteBanco> clist = new ArrayList<ClienteBanco>();

    public static class ClienteBanco {
        public int id 		= 0;
        public long insertTime          = 0;
        public long comandaTime = 0;
        public boolean preconto = false; 
	    public String name 	= null;
	    public String imgUrl;
	    public Conto conto;
	    public ClienteBanco() {
	    }

	    /**
	     * Loads the row with this _id and, through the left join, the first matching bill; cid
	     * reads as 0 when there is none, so no Conto is created. A missing row leaves every field
	     * at its default.
	     */
	    public ClienteBanco(int id) {
    	  	Cursor c = Static.dataBase.query("desk_client p LEFT JOIN conti c ON p._ID=c.conto_table_id",
    				new String[] { "p.*", "c._id as cid" }, "p._id="+id, null, null, null, null);
	    	if (c.moveToFirst()) {
				this.id = c.getInt(c.getColumnIndex("_id"));
				this.name = c.getString(c.getColumnIndex("desk_client_name"));

				long contoId = c.getLong(c.getColumnIndex("cid"));

				this.imgUrl = c.getString(c.getColumnIndex("desk_client_imgurl"));
				this.comandaTime = c.getLong(c.getColumnIndex("desk_client_comanda_time"));
				this.insertTime = c.getLong(c.getColumnIndex("desk_client_insert_time"));

				if (contoId > 0) {
					conto = new Conto(contoId);
				}
	    	}
	    	c.close();
	    }

		/**
		 * Adds each comanda_cost times the text left after stripping trailing digits and then '|'
		 * from comanda_fractional_sale (for example "0.5|2" becomes "0.5"). Types 7, 8 and 10 are
		 * negated, and so are variant costs of variant type 0. Returns 0 without a bill.
		 */
		private double getBillAmount() {
			if (conto == null || conto.contoId == 0) {
				return 0.0d;
			}
			double amount = 0.0;
			SQLiteDatabase db = Static.dataBase;
			long contoId = conto.contoId;
			Cursor c = db.rawQuery("SELECT SUM(CASE WHEN comanda_type=7 or comanda_type=10 "
							+ "or comanda_type=8 then comanda_cost * -1 else comanda_cost END "
							+ "* (SELECT rtrim(rtrim(comanda_fractional_sale, '1234567890'), '|'))) + "
							+ "SUM(IFNULL(CASE WHEN comanda_variant_type=0 THEN comanda_variant_cost * -1 "
							+ "ELSE comanda_variant_cost END, 0)) AS amount FROM comanda_ c"
							+ " LEFT JOIN comanda_variant cv ON cv.comanda_variant_comanda=c._id"
							+ " WHERE comanda_conto="+contoId,
					null);
			if (c.moveToFirst())
				amount = c.getDouble(c.getColumnIndex("amount"));

			c.close();
			return amount;
		}

	    /**
	     * Delegates to Conto.getBillAmount; 0 when no bill is attached.
	     */
	    public double getTotalAmount() {
	    	return (conto != null ? conto.getBillAmount() : 0.0f);
	    }

	    public int getNumItems() { return conto != null ? conto.getNumItems() : 0; }

		public long getContoId() {
			return (conto == null) ? 0 : conto.contoId;
		}
    }
    
    /**
     * Positional shortcuts; they throw for n outside clist.
     */
    public double getTotalAmount(int n) { return clist.get(n).getTotalAmount(); }
    public int getNumItems(int n) { return clist.get(n).getNumItems(); }
	
	public static String getNameById(long id) {
		String ret = null;
		Cursor c = Static.dataBase.query("desk_client", new String[] { "desk_client_name" }, "_id="+id, null, null, null, null);
		if (c.moveToFirst()) {
			ret = c.getString(0);
		}
		c.close();
		return ret;
	}

	/**
	 * Returns the first matching _id, or -1 when no desk client has that exact name.
	 */
	public static int searchByName(String name) {
		int ret = -1;
		Cursor c = Static.dataBase.query("desk_client", new String[] { "_id" }, "desk_client_name=?", new String[] { String.valueOf(name) }, null, null, null);
		if (c.moveToFirst()) {
			ret = c.getInt(0);
		}
		c.close();
		return ret;
	}
	
	/**
	 * Returns the number of deleted rows. endTransaction in finally rolls back when the delete
	 * throws, because setTransactionSuccessful was never reached.
	 */
	public static int deletePark(long id) {
		int ret = 0;
		Static.dataBase.beginTransaction();
		try {
		ret = Static.dataBase.delete("desk_client", "_id="+id, null);
		
		Static.dataBase.setTransactionSuccessful();
		} finally	{
		Static.dataBase.endTransaction();
		}
		return ret;
	}
}
