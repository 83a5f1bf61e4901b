/*
 * Packs every `comanda` row that belongs to one Conto, with each row's variant rows, into one
 * serializable snapshot that can be sent to the POS server or written back to the local database.
 * Both constructors fill the snapshot right away through initComanda, which also copies the
 * preconto flag and the lock holder from the matching `conti` row. send and move open a socket,
 * write one text command line, wait for a reply line, Java-serialize the whole object, then wait
 * for a second line. The static receive methods send a command line and read back one serialized
 * object. toDB replaces the conto row and its item rows inside a single transaction.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class SerialComanda  implements Serializable
{
	private static final long serialVersionUID = 1L;	

	/**
	 * One `comanda` row with its variants. As a non-static inner class, each item holds a
	 * reference to its enclosing SerialComanda, and Java serialization writes that reference along
	 * with the item.
	 */
	public class SerialComandaItem implements Serializable
	{
		private static final long serialVersionUID = 1L;	
		public int _id;
		public int progressivo;
		public String progressivo_text;
		public int phase;
		public long phase_time;
		public int conto_id;
		public int product_id;
		public int sent;
		public int saved;
		public float cost;
		public int payed;
		public String descr;
		public int type;
		public String note;
		public String fractionalSale=null;
		public int storno_type=0;
		public int storno_reason=0;
		public String storno_note="";
		public int size;
		public int listino;
		public String idMenu=null;
		public String menuType="";
		public ArrayList<SerialComandaVariant> variants = new ArrayList<SerialComandaVariant>();
		public int operatorId;
		
		/**
		 * Column 0 is taken as the row id, so the cursor must return `_id` first. Every other
		 * field is looked up by column name, so the cursor must contain all of those columns.
		 */
		SerialComandaItem(android.database.Cursor cursor)
		{
			_id = cursor.getInt(0);
			progressivo = cursor.getInt(cursor.getColumnIndex("comanda_progressivo"));
			progressivo_text = cursor.getString(cursor.getColumnIndex("comanda_progressivo_text"));
			sent = cursor.getInt(cursor.getColumnIndex("comanda_sent"));
			saved = cursor.getInt(cursor.getColumnIndex("comanda_saved"));
			conto_id = cursor.getInt(cursor.getColumnIndex("comanda_conto"));
			product_id = cursor.getInt(cursor.getColumnIndex("comanda_product"));
			phase = cursor.getInt(cursor.getColumnIndex("comanda_phase"));
			phase_time = cursor.getLong(cursor.getColumnIndex("comanda_phase_time"));
			cost = cursor.getFloat(cursor.getColumnIndex("comanda_cost"));
			payed = cursor.getInt(cursor.getColumnIndex("comanda_payed"));
			descr = cursor.getString(cursor.getColumnIndex("comanda_descr"));
			type = cursor.getInt(cursor.getColumnIndex("comanda_type"));
			note = cursor.getString(cursor.getColumnIndex("comanda_note"));
			fractionalSale = cursor.getString(cursor.getColumnIndex("comanda_fractional_sale"));
			storno_type = cursor.getInt(cursor.getColumnIndex("comanda_storno_type"));
			storno_reason = cursor.getInt(cursor.getColumnIndex("comanda_storno_reason"));
			storno_note = cursor.getString(cursor.getColumnIndex("comanda_storno_note"));
			size = cursor.getInt(cursor.getColumnIndex("comanda_size_id"));
			idMenu = cursor.getString(cursor.getColumnIndex("comanda_menu_id"));
			menuType = cursor.getString(cursor.getColumnIndex("comanda_menu_type"));
			listino = cursor.getInt(cursor.getColumnIndex("comanda_listino"));
			operatorId = cursor.getInt(cursor.getColumnIndex("comanda_operator"));
		}
		
		/**
		 * Returns the number before the first '|' in fractionalSale: "1.5|kg" gives 1.5. Null,
		 * empty text, or text without '|' gives 0. The string "|" splits to an empty array, which
		 * the length check also turns into 0. A non-numeric first part such as "|kg" makes
		 * parseFloat throw NumberFormatException.
		 */
		public float getQuantitySold()
		{
			if(fractionalSale!=null && fractionalSale.length()>0 && fractionalSale.contains("|"))
			{
				String[] strings = fractionalSale.split("\\|");
				if(strings.length > 0)
				{
					return Float.parseFloat(strings[0]);
				}
			}
			return 0;
		}
	}
	
	public class SerialComandaVariant implements Serializable
	{
		private static final long serialVersionUID = 1L;	
		public int id, type, quantity;
		public float cost;
	
		/**
		 * The cursor must contain the four comanda_variant columns read here, as initComanda's
		 * variant query supplies.
		 */
		SerialComandaVariant(android.database.Cursor cursor)
		{
			id = cursor.getInt(cursor.getColumnIndex("comanda_variant_variant"));
			type = cursor.getInt(cursor.getColumnIndex("comanda_variant_type"));
			cost = cursor.getFloat(cursor.getColumnIndex("comanda_variant_cost"));
			quantity = cursor.getInt(cursor.getColumnIndex("comanda_variant_quantity"));
		}
	}

	public Conto conto;	
	
	/**
	 * Filled only by initComanda, in the order the `comanda` query returns rows. Each item's
	 * position is the index used by getItem and getItemId.
	 */
	ArrayList<SerialComandaItem> items = new ArrayList<SerialComandaItem>();
	public boolean preconto=false;	
	int operatorId=0;
	long progressivoComanda = -1;

	/**
	 * Items are loaded during construction, so the local database must already hold the rows for
	 * c.contoId when this runs.
	 */
	public SerialComanda(Conto c, int operatorId)
	{
		conto = c;
		this.operatorId = operatorId;
		initComanda();
	}
	
	public SerialComanda(Conto c, int operatorId, long progressivoComanda)
	{
		conto = c;
		this.operatorId = operatorId;
		this.progressivoComanda = progressivoComanda;
		initComanda();
	}
	
	public int getItemId(int i)
	{
		return (items.get(i))._id;
	}
	
	public SerialComandaItem getItem(int i)
	{
		return (items.get(i));
	}
	
	public int size()
	{
		return items.size();
	}
	
	/**
	 * Sends the "SP" command carrying the source table id, nickname, operator, destination conto
	 * name and device id, then this serialized snapshot. The first readLine blocks until the
	 * server answers the text line, and only then is the object stream opened, so the server
	 * receives the line and the object in that order. The socket is closed in finally even when a
	 * read or write throws.
	 */
	public void move(Conto dest_conto) throws IOException
	{
		Socket skt = PosSocket.build(com.ixvibex.pos.utils.Static.Configs.serverIP, com.ixvibex.pos.utils.Static.SERVERPORT);  
		try {
        BufferedReader in = new BufferedReader(new InputStreamReader(skt.getInputStream()));//RICEVI  
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(skt.getOutputStream())),true);//INOLTRA  
        String commString = "SP?" + this.conto.getTableId() + "&" + this.conto.nickname + "&" + operatorId;
        commString = commString + "&" + dest_conto.getNomeConto();
        commString = commString + "&" + MainClient.getInstance().getAndroidId() + "\r";
        out.println(commString);
        in.readLine();
        ObjectOutputStream outs = new ObjectOutputStream(skt.getOutputStream());
        outs.writeObject(this);
		outs.flush();
        in.readLine(); //dummy, attendo che tutto sia andato ok
        in.close();
        out.close();
        outs.close();
		} finally {
			skt.close();
		}
	}
	
	public void send(String operation) throws IOException {
		send(operation, true);
	}
	/**
	 * The command line has the form operation?table&nickname&operator&lock or unlock, then
	 * optional card id, optional extraLines JSON, then &deviceId. After that comes the same reply,
	 * object, reply exchange as move. The one-argument overload passes unlock=true.
	 */
	public void send(String operation, boolean unlock) throws IOException
	{
		Socket skt = PosSocket.build(com.ixvibex.pos.utils.Static.Configs.serverIP, com.ixvibex.pos.utils.Static.SERVERPORT);  
		try {
        BufferedReader in = new BufferedReader(new InputStreamReader(skt.getInputStream()));//RICEVI  
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(skt.getOutputStream())),true);//INOLTRA  
        String commString = operation + "?" + conto.getTableId() + "&" + conto.nickname + "&" + operatorId;
		if(unlock){
			commString = commString + "&unlock"; 
		}else{
			commString = commString + "&lock"; 
		}
		// -1 means no card. The card id is cleared right after it is appended, so it goes out with
		// this one send only.
		if (MainClient.getInstance().cardId != -1){
			commString = commString + "&" + MainClient.getInstance().cardId;
			MainClient.getInstance().cardId = -1; //default value
		}
		// Gson writes the list as a JSON array, for example ["a","b"], inserted as a single
		// '&'-separated field.
		if(extraLines != null && extraLines.size() > 0){
			commString = commString + "&" + new Gson().toJson(extraLines);
		}
        commString = commString + "&" + MainClient.getInstance().getAndroidId() + "\r";
        out.println(commString);
        in.readLine();
        ObjectOutputStream outs = new ObjectOutputStream(skt.getOutputStream());
        outs.writeObject(this);
		outs.flush();
        in.readLine(); //dummy, attendo che tutto sia andato ok
        in.close();
        out.close();
        outs.close();
		} finally {
			skt.close();
		}
	}
	
	/**
	 * Sends "GC" with table, nickname, operator and device id, then reads one serialized
	 * SerialComanda. Unlike send, no text reply is awaited before the object stream is read. If
	 * the server sends a different type, the cast throws ClassCastException.
	 */
	public static SerialComanda receive(int table_id, String nickname, int operatorId) throws IOException, ClassNotFoundException
	{
		SerialComanda scomanda;
		Socket skt = PosSocket.build(com.ixvibex.pos.utils.Static.Configs.serverIP, com.ixvibex.pos.utils.Static.SERVERPORT);  
		try {
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(skt.getOutputStream())),true);//INOLTRA  
        String commString = "GC?" + table_id + "&" + nickname + "&" + operatorId + "&" + MainClient.getInstance().getAndroidId() + "\r";
        out.println(commString);
        ObjectInputStream ins = new PosObjectInputStream(skt.getInputStream());
        scomanda = (SerialComanda) ins.readObject();
        // The operatorId that arrived in the stream is replaced with the caller's, so later send
        // calls identify this operator.
        scomanda.operatorId = operatorId;
        out.close();
        ins.close();
		} finally {
			skt.close();
		}
        return scomanda;
	}

	/**
	 * Same exchange as receive, but with the "G8" command.
	 */
	public static SerialComanda receiveOnlyComanda(int table_id, String nickname, int operatorId) throws IOException, ClassNotFoundException
	{
		SerialComanda scomanda;
		Socket skt = PosSocket.build(com.ixvibex.pos.utils.Static.Configs.serverIP, com.ixvibex.pos.utils.Static.SERVERPORT);
		try {
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(skt.getOutputStream())),true);//INOLTRA
		String commString = "G8?" + table_id + "&" + nickname + "&" + operatorId + "&" + MainClient.getInstance().getAndroidId() + "\r";
		out.println(commString);
		ObjectInputStream ins = new PosObjectInputStream(skt.getInputStream());
		scomanda = (SerialComanda) ins.readObject();
		scomanda.operatorId = operatorId;
		out.close();
		ins.close();
		} finally {
			skt.close();
		}
		return scomanda;
	}
	
	/**
	 * Same request shape as receive with the "G9" command. The server must answer with a
	 * serialized Double, or the cast throws ClassCastException.
	 */
	public static Double receiveTotal(int table_id, String nickname, int operatorId) throws IOException, ClassNotFoundException
	{
		Double total;
		Socket skt = PosSocket.build(com.ixvibex.pos.utils.Static.Configs.serverIP, com.ixvibex.pos.utils.Static.SERVERPORT);  
		try {
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(skt.getOutputStream())),true);//INOLTRA  
        String commString = "G9?" + table_id + "&" + nickname + "&" + operatorId + "&" + MainClient.getInstance().getAndroidId() + "\r";
        out.println(commString);
        ObjectInputStream ins = new PosObjectInputStream(skt.getInputStream());
        total = (Double) ins.readObject();
        out.close();
        ins.close();
		} finally {
			skt.close();
		}
        return total;
	}

	public boolean isLocked(){
		return conto.isLocked();
	}

	public int getOperatorLockerId(){
		return conto.getLockerOperatorId();
	}

	/**
	 * initComanda uses this to copy the stored conto_lock value into the Conto.
	 */
	public void setLockerOperatorId(int id){
		conto.setLockerOperatorId(id);
	}

	/**
	 * Appends to items rather than replacing them, so a second call would duplicate every item.
	 * The constructors call it once each.
	 */
	void initComanda()
	{
		String where = "comanda_conto = " + conto.contoId;

		android.database.Cursor comandaCursor = com.ixvibex.pos.utils.Static.dataBase.query("comanda", new String[]{},
				where , null, null, null, null);


		if (comandaCursor.moveToFirst()) {
			do {
				int id = comandaCursor.getInt(0);	/*ID della comanda*/
				SerialComandaItem item = new SerialComandaItem(comandaCursor);
				// One variant query per item, keyed on the row id read from column 0.
				android.database.Cursor variantCursor = com.ixvibex.pos.utils.Static.dataBase.query("comanda_variant",
						new String[]{
								"comanda_variant_type",
								"comanda_variant_variant",
								"comanda_variant_cost",
								"comanda_variant_quantity"},
						"comanda_variant_comanda =" + id, null, null, null, null);
				if (variantCursor.moveToFirst()) {
					do {
						SerialComandaVariant var = new SerialComandaVariant(variantCursor);
						item.variants.add(var);
					} while (variantCursor.moveToNext());
				}
				variantCursor.close();
				items.add(item);
			} while (comandaCursor.moveToNext());
		}
		comandaCursor.close();

		// If no `conti` row exists, preconto stays false and the Conto's lock holder is left
		// unchanged.
		android.database.Cursor cursor = com.ixvibex.pos.utils.Static.dataBase.query
				("conti",
						 new String[] {	"conto_preconto", 
								"conto_lock"},
								"_id=" + conto.contoId,
								null, null, null, null);
		
		
		if (cursor.moveToFirst())
		{
			// Any nonzero stored value counts as preconto.
			preconto = cursor.getInt(cursor.getColumnIndex("conto_preconto")) !=0;
			int locked = cursor.getInt(cursor.getColumnIndex("conto_lock"));
			setLockerOperatorId(locked);
		}
		
		cursor.close();
	}
	
	/**
	 * Deletes and reinserts the `conti` row and every `comanda` row of this conto. Any exception
	 * skips setTransactionSuccessful, so endTransaction rolls back and the previous rows stay.
	 * Items keep the _id they were loaded or received with.
	 */
	public void toDB()
	{
		ContentValues insert = new ContentValues();
		try 
		{
			com.ixvibex.pos.utils.Static.dataBase.beginTransaction();
			com.ixvibex.pos.utils.Static.dataBase.execSQL("DELETE FROM conti WHERE _id = " + conto.contoId);
			insert.put("_id", conto.contoId);
			insert.put("conto_togo", conto.togo);
			insert.put("conto_comanda_time", conto.comanda_time);
			insert.put("conto_comanda_phase", conto.comanda_phase);
			insert.put("conto_comanda_phase_time", conto.comanda_phase_time);
			insert.put("conto_preconto", conto.preconto);
			insert.put("conto_table_id", conto.getTableId());
			insert.put("conto_table_id", conto.getTableId());
			insert.put("conto_nickname", conto.nickname);
			insert.put("conto_npersone", conto.nPersone);
			insert.put("conto_operator", conto.operatorId);
			insert.put("conto_in_chiusura", conto.inChiusura);
			insert.put("conto_lock", conto.getLockerOperatorId());
			// Records this device's id, not a value taken from the Conto.
			insert.put("conto_locked_by", Utils.getAndroidId());
			com.ixvibex.pos.utils.Static.dataBase.insertOrThrow("conti", null, insert);
			// The same ContentValues is reused, so it is cleared to keep `conti` columns out of
			// the `comanda` insert. The same applies after each later insert.
			insert.clear();
			com.ixvibex.pos.utils.Static.dataBase.execSQL("DELETE FROM comanda WHERE comanda_conto = " + conto.contoId);
			for (int i = 0; i < items.size(); i++)
			{
				SerialComandaItem item = items.get(i);
				insert.put("_id", item._id);
				insert.put("comanda_progressivo", item.progressivo);
				insert.put("comanda_progressivo_text", item.progressivo_text);
				insert.put("comanda_phase", item.phase);
				insert.put("comanda_phase_time", item.phase_time);
				insert.put("comanda_conto", item.conto_id);
				insert.put("comanda_product", item.product_id);
				insert.put("comanda_sent", item.sent);
				insert.put("comanda_saved", item.saved);
				insert.put("comanda_cost", item.cost);
				insert.put("comanda_payed", item.payed);
				insert.put("comanda_descr", item.descr);
				insert.put("comanda_type", item.type);
				insert.put("comanda_note", item.note);
				insert.put("comanda_fractional_sale", item.fractionalSale);
				insert.put("comanda_storno_type", item.storno_type);
				insert.put("comanda_storno_reason", item.storno_reason);
				insert.put("comanda_storno_note", item.storno_note);
				insert.put("comanda_size_id", item.size);
				insert.put("comanda_menu_id", item.idMenu);
				insert.put("comanda_menu_type", item.menuType);
				insert.put("comanda_listino", item.listino);
				insert.put("comanda_operator", item.operatorId);
				com.ixvibex.pos.utils.Static.dataBase.insertOrThrow("comanda", null, insert);
				insert.clear();
				/*
				 finding last inserted record
				 */
				Cursor c = com.ixvibex.pos.utils.Static.dataBase.rawQuery("select last_insert_rowid();", null);
				c.moveToFirst();
				int last_rowid =  c.getInt(0);
				c.close();
				
				for (int k = 0; k < item.variants.size(); k++)
				{
					SerialComandaVariant var = item.variants.get(k);
					insert.put("comanda_variant_variant", var.id);
					insert.put("comanda_variant_comanda", last_rowid);
					insert.put("comanda_variant_type", var.type);
					insert.put("comanda_variant_cost", var.cost);
					insert.put("comanda_variant_quantity", var.quantity);
					com.ixvibex.pos.utils.Static.dataBase.insertOrThrow("comanda_variant", null, insert);
					insert.clear();
				}
			}
			com.ixvibex.pos.utils.Static.dataBase.setTransactionSuccessful();	
		} 
		finally 
		{
			com.ixvibex.pos.utils.Static.dataBase.endTransaction();
		}
	}

	/**
	 * Returns an empty list when conto_id names a different conto. Otherwise there is one entry
	 * per item with duplicates kept, so two items of product 7 give [7, 7].
	 */
	public List<Integer> getProductIds(long conto_id)
	{
		List<Integer> ret = new ArrayList<>();
		if(conto_id != conto.contoId)
			return ret;
		for (SerialComandaItem item : items ) {
			ret.add(item.product_id);
		}
		return ret;
	}

	/**
	 * Null by default. send appends it only when it holds at least one line.
	 */
	public ArrayList<String> extraLines = null;
}
