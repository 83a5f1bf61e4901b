/*
 * Represents a bill tied to a table, desk client, take-away or virtual table, backed by a row in
 * the conti table and reached through Static's database helpers. One constructor inserts a new
 * row; the other loads an existing row and then fills the table and room descriptions, item count,
 * total and split flag from related tables. Lock state is kept both in lockerOperatorId and in the
 * conto_lock column, and setContoLocked changes the field only after the row update succeeds.
 * updateContoStatus recomputes the derived columns (togo, phase, closing, split) from the comanda_
 * items, and the static helpers run it, or unlock, on each bill that ListaConti returns for a
 * table. The PENDING_BILL id marks a placeholder bill that the loading constructor never reads
 * from the database.
 */
package com.ixvibex.pos.bills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.order.Lockable;
import com.ixvibex.pos.utils.Splitter;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeskClientList;
import com.ixvibex.pos.utils.data.TableList;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * classe per la gestione della transazione
 * contiene metodi e campi per la gestione del
 * conto e per identificare il tavolo ad
 * esso associato
 */
public class Conto implements Cloneable, Serializable, Lockable
{
    /**
     * Type codes stored in conto_type; isRealTable, isCustomer, isTakeAway and isVirtualTable
     * compare against them.
     */
    public static final int CONTO_TYPE_TABLE = 0;
    public static final int CONTO_TYPE_DESK = 1;
    public static final int CONTO_TYPE_TAKEAWAY = 2;
    public static final int CONTO_TYPE_VIRTUAL_TABLE = 3;
    /**
     * Sentinel contoId for the pending bill: the loading constructor resets instead of querying,
     * isPending tests for it and cleanPending deletes its items.
     */
    public static final Integer PENDING_BILL = 999999;
	private static final long serialVersionUID = -765519011255698643L;
    /**
     * Primary key of the conti row; 0 until a row is inserted or loaded, PENDING_BILL after reset.
     */
    public long contoId = 0;
    // static class to hold room & table information
    public static class ContoTable implements Serializable, Cloneable {
        private static final long serialVersionUID = 1L;
        public int tableId = 0;
        public String tableDescr = null;
        public int roomId = 0;
        public String roomDescr = null;
        /**
         * Set when more than one open bill of the same type shares this table; getTableDescription
         * then appends the nickname.
         */
        public boolean split = false;
    }
    public ContoTable tableData = new ContoTable();
    public String nickname = null;
	public int  nPersone = 0;
	/**
	 * nItems and totalAmount are cached values filled by the loading constructor through
	 * calcNumItems and calcBillAmount; the getters return them without querying again.
	 */
	public int  nItems = 0;
	public double totalAmount = 0;
    public boolean togo = false; // conto da asporto
    public boolean preconto = false;
    public int comanda_phase = 0; //fase di preparazione della comanda
	public int comanda_time = 0; //orario di presa comanda importato
	public int comanda_phase_time = 0; //orario di ultimo aggiornamento importato
	public boolean partiallyPaid = false;
	public boolean inChiusura = false;
    public String lockedBy = null;
    public long contoDocId = 0;
    public int operatorId = 0;
    public int type = CONTO_TYPE_TABLE;
    /**
     * Starts at NO_OPERATOR_LOCK from Lockable, so a new object counts as unlocked until it is
     * set.
     */
    private int lockerOperatorId = NO_OPERATOR_LOCK; //operatore che detiene mutex sul tavolo
    public String session_id;

    public Conto() {}
    /**
     * costruttore classe per la transazione
     * in caso di nuovo conto
     *
     * @param tavolo
     * @param operator
     */
    public Conto(int type, int tavolo, String nickname, int operator, String lockedBy) {
        this.nickname = nickname;
        setTableId(tavolo);
        operatorId = operator;
        setLockerOperatorId(operator);
        setType(type);
        // Only table and desk types look up a description; take-away and virtual tables keep a
        // null tableDescr here.
        if (type == CONTO_TYPE_TABLE)
            setTableAndRoomDescription(TableList.getTableAndRoom(tavolo));
        else if (type == CONTO_TYPE_DESK)
            setTableDescription(DeskClientList.getNameById(tavolo));
        this.lockedBy = lockedBy;
        // insert into DB...
        ContentValues values = new ContentValues();
        values.put("conto_type", type);
        values.put("conto_table_id", tavolo);
        values.put("conto_nickname", nickname);
        values.put("conto_operator", operatorId);
        // The lock column is written from lockerOperatorId, which was set to the creating operator
        // above, so a new bill starts locked by its creator.
        values.put("conto_lock", lockerOperatorId);
        // The device column is filled from Utils.getAndroidId(), while the lockedBy field keeps
        // the constructor argument.
        values.put("conto_locked_by", Utils.getAndroidId());
        // The returned row id becomes contoId; every later update and query on this bill is keyed
        // on it.
        contoId = Static.insertDB("conti", values);
    }

	/**
	 * costruttore che carica un conto esistente dal database
	 * 
	 * @param contoId
	 */
	public Conto(long contoId) {
		// The pending placeholder is not looked up; reset sets its id and clears the table data.
		if (contoId == PENDING_BILL){
			reset();
			return;
		}
		String theQuery = "select * from conti where _id="+contoId;
		Cursor pCursor = Static.dataBase.rawQuery(theQuery, null);
		// If no row matches, the fields keep their defaults and contoId stays 0, yet the
		// description, count, total and split lookups below still run with table id 0.
		if (pCursor.moveToFirst()) {
			this.contoId=contoId;
			setTableId(pCursor.getInt(pCursor
					.getColumnIndex("conto_table_id")));
			setType(pCursor.getInt(pCursor
					.getColumnIndex("conto_type")));
			nickname = pCursor.getString(pCursor
					.getColumnIndex("conto_nickname"));
			nPersone = pCursor.getInt(pCursor
					.getColumnIndex("conto_npersone"));
            togo = (pCursor.getInt(pCursor.getColumnIndex("conto_togo")) == 1);
            preconto = (pCursor.getInt(pCursor.getColumnIndex("conto_preconto")) == 1);
			comanda_phase = pCursor.getInt(pCursor.getColumnIndex("conto_comanda_phase"));
			comanda_time = pCursor.getInt(pCursor.getColumnIndex("conto_comanda_time"));
			comanda_phase_time = pCursor.getInt(pCursor.getColumnIndex("conto_comanda_phase_time"));
			operatorId = pCursor.getInt(pCursor
					.getColumnIndex("conto_operator"));
			session_id = pCursor.getString(pCursor
					.getColumnIndex("conto_session_id"));
			contoDocId = pCursor.getLong(pCursor
					.getColumnIndex("conto_doc_id"));
            inChiusura = (pCursor.getInt(pCursor
                    .getColumnIndex("conto_in_chiusura")) == 1);
            lockerOperatorId = pCursor.getInt(pCursor
                    .getColumnIndex("conto_lock"));
            lockedBy = pCursor.getString(pCursor
                    .getColumnIndex("conto_locked_by"));
		}
		pCursor.close();

		// Desk bills take their description from desk_client; every other type, take-away
		// included, looks up the tavolo and room join.
		if(isCustomer())
        {
            setTableDescription(Static.selectDB("desk_client","desk_client_name","_id="+getTableId(), null, null, null));
        }
		else
		{
			Cursor c = Static.dataBase.query("tavolo t left join room r on t.table_room=r._id",
                    new String[] { "r._id as room", "table_descr", "room_descr" , "table_locked"},
					"t._id="+getTableId(), null, null, null, null);
			if (c.moveToFirst())
            {
                setTableDescription(c.getString(c.getColumnIndex("table_descr")));
                // Column 0 is r._id aliased as room, the first of the requested columns.
                setRoomId(c.getInt(0));
                setRoomDescription(c.getString(c.getColumnIndex("room_descr")));
            }
			c.close();
		}
        nItems = calcNumItems();
        totalAmount = calcBillAmount();
		//controllo sul tavolo se risulta come diviso
		String qry = "select * from conti where conto_table_id=" + getTableId() + " and conto_closed=0 and conto_type="+getType();
		Cursor c = Static.dataBase.rawQuery(qry, null);
		if (c.getCount() > 1)
			setSplitted(true);
		c.close();
	}
    
    public boolean isRealTable()
    {
    	// Pending bills keep the TABLE type after reset, so the id check is what excludes them.
    	return !isPending() && getType()==CONTO_TYPE_TABLE;
    }
    
    public boolean isCustomer()
    {
    	return getType()==CONTO_TYPE_DESK;
    }

	public boolean isTakeAway() {
		return getType()==CONTO_TYPE_TAKEAWAY;
	}

	public boolean isVirtualTable() {
		return getType()==CONTO_TYPE_VIRTUAL_TABLE;
	}

	public boolean isPending() {
		return contoId==PENDING_BILL;
	}
    /**
     * rescrive il conto allo stato iniziale (vuoto)
     */
    public void reset() {
    	// Turns the object into the pending placeholder; nickname, nPersone and the lock fields
    	// are left as they were.
    	contoId = PENDING_BILL;
    	setType(CONTO_TYPE_TABLE);
    	setTableDescription(null);
		setTableId(0);
        contoDocId = 0;
	}

	public Conto clone()
     {
         try 
         { 
             // Shallow copy: the clone shares the same ContoTable instance, so setTableId or
             // setSplitted on one also changes the other.
             return (Conto)super.clone(); 
         }
         catch(Exception e)
         { 
             return null; // should never happen
         }
     }
  
    public int getNumItems(){
    	return nItems;
    }

    public int calcNumItems(){
    	// Counts only item rows of this bill whose comanda_type is 0, 3, 10 or 15; the phase
    	// ordering does not affect the count.
    	Cursor c = Static.dataBase.query("comanda_",
                new String[] {"_id"}, 
                "comanda_conto="+contoId+" AND (comanda_type=0 OR comanda_type=3 OR comanda_type=15 OR comanda_type=10)",
                null,null,null,"comanda_phase");
    	int objectNum = c.getCount();
    	c.close();
    	return objectNum;
    }
    
	public void updateCoperti(){
        ContentValues values = new ContentValues();
        values.put("conto_npersone", nPersone);
		// Persists only the in-memory nPersone, so set the field before calling.
		Static.updateDB("conti", values, "_id = "+contoId);
	}
	
	//elimina il conto
    public void purgeTable(){
        // Deletes only the bill row identified by contoId.
        Static.deleteDBEntry("conti", "_id = "+contoId);
        setPreconto(false);
    }

    public boolean lock(int operator_id, String device_id) {
        return setContoLocked(operator_id, device_id);
    }

    @Override
    public int getLockerOperatorId() {
        return lockerOperatorId;
    }

    @Override
    public boolean unlock() {
        // Clears both the lock column and the device column, then resets the field to
        // NO_OPERATOR_LOCK.
        return setContoLocked(NO_OPERATOR_LOCK, null);
    }

    @Override
    public boolean isLocked() {
        return (lockerOperatorId!=NO_OPERATOR_LOCK);
    }

    /**
     * Changes only the in-memory lock owner; unlike lock() and unlock(), it writes nothing to the
     * database.
     */
    public void setLockerOperatorId(int lockerOperatorId) {
        this.lockerOperatorId = lockerOperatorId;
    }

    private boolean setContoLocked(int operator_id, String device_id) {
		//update on database
		ContentValues updateTable = new ContentValues();
		updateTable.put("conto_lock",operator_id);
        updateTable.put("conto_locked_by",device_id);
		// If no row matches contoId, for example after purgeTable, the update count is 0, the
		// field is left unchanged and false is returned.
		int id_updated = Static.updateDB("conti", updateTable, "_id="+contoId);
		if (id_updated == 0) {
			return false;
		}
        lockerOperatorId = operator_id;
		return true;
	}
	
	public void setPreconto(boolean hasPreconto){
        ContentValues values = new ContentValues();
        // Writes the flag straight to the row without touching the preconto field.
        values.put("conto_preconto", hasPreconto?1:0);
		Static.updateDB("conti", values, "_id = "+contoId);
	}

    /**
     * aggiornamento accorpamenti e preparazione dei tavoli tramitte orario ultimo aggiornamento
     *
     * @param tableId
     */
    public static void updateContiTavolo(int tableId){
        // Runs the full status refresh, including the empty-bill check, on every bill that
        // ListaConti returns for the table.
        ListaConti lista_conti = new ListaConti(tableId);
        for(int i=0; i<lista_conti.size(); i++)
            lista_conti.get(i).updateContoStatus(false);
    }

    public static boolean unlockContiTavolo(int tableId) {
        // locked_some turns true as soon as one unlock call updates its row, so the result tells
        // whether any bill was unlocked.
        boolean locked_some = false;
        ListaConti lista_conti = new ListaConti(tableId);
        for(int i=0; i<lista_conti.size(); i++)
            if (lista_conti.get(i).unlock())
                locked_some = true;

        return locked_some;
    }
	/**
	 * aggiornamento fase o elimina tavoli se non ci sono prodotti
	 *
	 * @param is_from_desk
	 */
	public void updateContoStatus(boolean is_from_desk)
	{
        // Unless called from the desk, a bill with no item rows is deleted and the table's split
        // flag recomputed, and nothing else is updated.
        if(!is_from_desk)
        {
            // interrompi se non ci sono prodotti
            String sql = "SELECT count(_id) FROM comanda_ WHERE comanda_conto = " + contoId;
            Cursor c = Static.dataBase.rawQuery(sql, null);
            if (c.moveToFirst() && c.getInt(0)==0) {
                purgeTable();
                c.close();
                // checkSplit runs after the deletion, so the removed bill no longer counts toward
                // the table's open bills.
                checkSplit(); // need to disable split here
                return;
            }
            c.close();
        }

		// imposta take away
		String sql2 = "SELECT comanda_conto FROM comanda_ WHERE comanda_conto = " + contoId +" AND comanda_sent != 2";
		Cursor c2 = Static.dataBase.rawQuery(sql2, null);
		boolean togo = c2.getCount() > 0;
		c2.close();

		// imposta fase avanzamento comanda, orario avanzamento comanda e togo
		String qry = "SELECT  max(comanda_phase), max(comanda_phase_time) FROM comanda_ WHERE comanda_conto = " + contoId + " AND comanda_sent = 2 ORDER BY comanda_phase";
		Cursor c = Static.dataBase.rawQuery(qry, null);
		int phase = 0;
		int phase_time = 0;
		if(c.getCount() > 0)
		{
			c.moveToLast();
			phase = c.getInt(0);
			phase_time = c.getInt(1);
		}
		c.close();
		// imposta accorpamenti
		checkSplit();

		// consegna
		ContentValues cv = new ContentValues();
		cv.put("conto_togo", (togo == true ? 1: 0));
		cv.put("conto_comanda_phase", phase);
		cv.put("conto_comanda_phase_time", phase_time);
		cv.put("conto_in_chiusura", isTavoloInChiusura());
		Static.updateDB("conti", cv, "_id = "+contoId);
		cv.clear();
	}

	/**
	 * True once any sent item of this bill refers to a product flagged product_closure_item = 1.
	 */
	private boolean isTavoloInChiusura(){
		// conta i prodotti di chiusura già inviati
		String qry = "SELECT count(*) FROM comanda_, product as p WHERE comanda_conto = " + contoId + " AND comanda_product = p._id AND  p.product_closure_item = 1 AND comanda_sent = 2";
		Cursor c = Static.dataBase.rawQuery(qry, null);
		boolean inchiusura = false;
		if (c.moveToFirst() && c.getInt(0)>0)
			inchiusura = true;
		c.close();
		return inchiusura;
	}
	
	//controllo se devo disabilitare ora lo split
	private void checkSplit(){
		// Counts open TABLE-type bills on this table whatever this bill's own type, and writes the
		// result to tavolo.table_split rather than to the in-memory split flag.
		String sql = "SELECT count(conto_table_id) as count FROM conti WHERE conto_type="+ CONTO_TYPE_TABLE+" AND conto_table_id="+getTableId()+" AND conto_closed=0";
		Cursor c = Static.dataBase.rawQuery(sql, null);
		boolean split = false;
		if (c.moveToFirst()) {
			int count = c.getInt(c.getColumnIndex("count"));
			if(count > 1)
				split = true;
		}
		c.close();
        ContentValues cv = new ContentValues();
		cv.put("table_split", (split ? 1 : 0));
		Static.updateDB("tavolo", cv, "_id = "+getTableId());
	}

    public int getTableId() {
        return tableData.tableId;
    }

    public int getRoomId() {
        return tableData.roomId;
    }

    public void setTableId(int tableId) {
        tableData.tableId = tableId;
    }

    public void setRoomId(int roomId){
        tableData.roomId = roomId;
    }
    
    public void setType(int type){
    	this.type = type;
    }
    
    public int getType(){
    	return type;
    }
  //rende ancora necessario il ritorno della description
  	public String getTableDescription() {
  		// Only split real tables get the nickname suffix, e.g. tableDescr "T5" and nickname "A"
  		// give "T5/A".
  		if(isSplitted() && isRealTable())
  			return tableData.tableDescr + "/" +nickname;
  		return tableData.tableDescr;
  	}
    
    
  // aggiorna solo la descriptionsenza effettivamente richiamare il tavolo
  	public void setTableDescription(String descr){
  		tableData.tableDescr = descr;
  	}
  	
	/**
	 * Copies the description, room id and room description from the TableList lookup; a null
	 * argument throws a NullPointerException.
	 */
	public void setTableAndRoomDescription(TableList.TableAndRoom roomName){
		tableData.tableDescr = roomName.tableDesc;
		tableData.roomId = roomName.roomId;
		tableData.roomDescr = roomName.roomDesc;
	}

    public String getRoomDescription(){
        return tableData.roomDescr;
    }

    public void setRoomDescription(String roomName){
        tableData.roomDescr = roomName;
    }
    
    public boolean isSplitted() {
		return tableData.split;
	}
    
	public void setSplitted(boolean split){
  		tableData.split = split;
  	}
	
	//elimina la lista dei prodotti associati al conto/tavolo
	public void cleanAccount(){
        // Removes every item row of this bill from the comanda table.
        Static.deleteDBEntry("comanda", "comanda_conto="+contoId);
	}

	public static void cleanPending() {
        // Clears the items attached to the PENDING_BILL placeholder id.
        Static.deleteDBEntry("comanda", "comanda_conto="+PENDING_BILL);
	}
	
	public void setItemsAsPrinted(){
        ContentValues values = new ContentValues();
        values.put("comanda_sent", 2);
        values.put("comanda_saved", 1);
        // Seconds since the epoch, cast to int to fit comanda_phase_time.
        long timeStamp = System.currentTimeMillis() / 1000;
        int time = (int) timeStamp;
        values.put("comanda_phase_time", time);
        // Only items still at state 0 or 1 are moved to 2 and marked saved, so items already sent
        // keep their original phase time.
        Static.updateDB("comanda", values, "comanda_conto = "+contoId+" AND (comanda_sent = 0 OR comanda_sent = 1)");
    }
	
    public double getBillAmount(){
    	// Returns the cached value; call calcBillAmount to recompute it from the database.
    	return totalAmount;
    }
    
    /**
     * Returns the total bill amount
     * 
     * @return
     */
    public double calcBillAmount() {
    	// The public entry computes the full total, counting the deposit-style types as well.
    	return calcBillAmount(false);
    }

    /**
     * Returns the total bill amount, proportional to splitted quantity 
     * 
     * @param isAcconto
     * @return
     */
    private double calcBillAmount(boolean isAcconto) {
    	//controllo numerico su scontrino
    	String sql = "select * from comanda_ where comanda_conto = "+contoId;
    	// Amounts are summed as float; rounding to cents happens only on fractional lines.
    	float total_cost = 0;
    	float cost;
    	float fractional_quantity;
    	int type;
        ArrayList<Integer> comandaIds = new ArrayList<Integer>();
        ArrayList<String> menuIds = new ArrayList<String>();
    	//conteggio effettivo al costo (per conto acconto o acconto su prodotto ... con quantità frazionaria
    	Cursor pCursor = Static.dataBase.rawQuery(sql, null);
    	while (pCursor.moveToNext()) {
            comandaIds.add(pCursor.getInt(pCursor.getColumnIndex("_id")));
    		cost = pCursor.getFloat(pCursor.getColumnIndex("comanda_cost"));
    		String fractional_sale = pCursor.getString(pCursor
					.getColumnIndex("comanda_fractional_sale"));
    		int fractional_or_quantity_sale = 0;
			fractional_quantity = 1;
			// comanda_fractional_sale is split on "|" into a quantity and a flag, e.g. "0.5|1"
			// with cost 3.99 gives 1.995, rounded to 2.0; a flag of 0 leaves the full cost.
			if (fractional_sale != null) {
				String[] fraz_quantities = fractional_sale.split("\\|");
				Splitter fraz_array = new Splitter(fraz_quantities);
				fractional_quantity = fraz_array.getFloat(0, 1);
				fractional_or_quantity_sale = fraz_array.getInt(1, 0);
			}
			// imposto prodotto unico a quantità a zero
			if (fractional_or_quantity_sale != 0) {
				cost *= fractional_quantity;
				// utilizzo una seconda precisione ... per errore di virgola mobile
				cost = Math.round(cost*100)/100f; 
			}

            // gestione menu
            String menuId = pCursor.getString(pCursor.getColumnIndex("comanda_menu_id"));
            if(menuId == null || menuId.length() == 0) {
                // USUAL CASE
                type = pCursor.getInt(pCursor.getColumnIndex("comanda_type"));
                // Types 0, 3, 12 and 14 add and types 8 and 10 subtract; types 5, 11 and 17 add
                // and type 7 subtracts unless isAcconto is true, in which case they are skipped;
                // any other type is ignored.
                switch (type) {
                    case 0:
                    case 3:
                    case 12:
                    case 14:
                        total_cost +=cost; break;
                    case 5:
                    case 11:
                    case 17:
                        if(isAcconto) break;
                        total_cost +=cost; break;
                    case 7:
                        if(isAcconto) break;
                        total_cost -=cost; break;
                    case 8:
                    case 10:
                        total_cost -=cost; break;
                }
            } else {
                // MENU CASE
                if(!menuIds.contains(menuId)) {
                    menuIds.add(menuId);
                    String menuType = pCursor.getString(pCursor.getColumnIndex("comanda_menu_type"));
                    int menuListino = pCursor.getInt(pCursor.getColumnIndex("comanda_listino"));
                    float menuPrice = 0;
                    String sqlMenu = "select * from menu where _id = '" + menuType + "'";
                    Cursor mCursor = Static.dataBase.rawQuery(sqlMenu, null);
                    while (mCursor.moveToNext()) {
                        // Listino 1 to 4 selects the matching price column and any other value
                        // falls back to menu_price_1; if several menu rows match the last one
                        // wins, and no match adds 0.
                        switch (menuListino) {
                            case 1:
                                menuPrice = mCursor.getFloat(mCursor.getColumnIndex("menu_price_1"));
                                break;
                            case 2:
                                menuPrice = mCursor.getFloat(mCursor.getColumnIndex("menu_price_2"));
                                break;
                            case 3:
                                menuPrice = mCursor.getFloat(mCursor.getColumnIndex("menu_price_3"));
                                break;
                            case 4:
                                menuPrice = mCursor.getFloat(mCursor.getColumnIndex("menu_price_4"));
                                break;
                            default:
                                menuPrice = mCursor.getFloat(mCursor.getColumnIndex("menu_price_1"));
                                break;
                        }
                    }
                    mCursor.close();
                    total_cost += menuPrice;
                }
            }
    	}
		pCursor.close();

        // varianti
        String sql2 = "select * from comanda_variant where comanda_variant_comanda in(";
        // Builds a comma-separated IN list of the item ids read above, e.g. "in(4,7)".
        for(int i=0; i<comandaIds.size(); i++) {
            if(i > 0) sql2 +=",";
            sql2 += comandaIds.get(i);
        }
        sql2 +=")";
        int vtype;
        float vcost;
        float variant_cost = 0;
        Cursor vCursor = Static.dataBase.rawQuery(sql2, null);
        while (vCursor.moveToNext()) {
            vtype = vCursor.getInt(vCursor.getColumnIndex("comanda_variant_type"));
            vcost = vCursor.getFloat(vCursor.getColumnIndex("comanda_variant_cost"));
            // Variant type 0 subtracts its cost, types 1 and 2 add it, and other types are
            // ignored.
            switch (vtype) {
                case 0:
                    variant_cost -= vcost; break;
                case 1:
                case 2:
                    variant_cost += vcost; break;
            }

        }
    	vCursor.close();
    	return total_cost + variant_cost;
    }
    
    /**
     * Returns a formatted string showing the table description and the current customers
     * 
     */
    public String getTavoloLogString(Context ctx){

    	RoomList roomList = new RoomList();
    	String spot = getTableDescription();
    	// The room is appended only for table bills and only when RoomList holds more than one
    	// room, e.g. "T5 - Hall", followed by the nPersone count and the coperti string.
    	if (getType()==Conto.CONTO_TYPE_TABLE && roomList.size()>1) {
            String room = getRoomDescription();
            if (room != null)
                spot += " - " + room;
        }
    	//se il conto è frontend di comande qr
    	if (isPending())
    		spot = "frontend";
    	if(nPersone > 0) {
    		spot += " (" + nPersone + " " +
                        ctx.getString(R.string.coperti) + ")";
    	}
    	return spot;
    }
    
    public String getNomeConto() {
    	String result = getTableDescription();
    	
    	// Unlike getTavoloLogString, virtual tables also get the room suffix here, and no covers
    	// count is added.
    	if (getType()==Conto.CONTO_TYPE_TABLE||getType()==Conto.CONTO_TYPE_VIRTUAL_TABLE) {
	    	RoomList roomList = new RoomList();
	    	if (roomList.size()>1) {
	            String room = getRoomDescription();
	            if (room != null)
	                result += " - " + room;
	        }
    	}
    	
    	return result;
    }
    public void setPartiallyPaid(){
    	// Only sets the in-memory flag; nothing is written to the database.
    	partiallyPaid = true;
    }
    
    public void setDocId(long docId) {
        // Writes conto_doc_id only; the contoDocId field is not updated.
        ContentValues vals = new ContentValues();
        vals.put("conto_doc_id", docId);
        Static.updateDB("conti", vals, "_id=" + contoId);
    }

    public boolean setClosed(int type) {
        ContentValues vals = new ContentValues();
        vals.put("conto_closed", type);
        // Stores the given type in conto_closed, where 0 is the open value that reopen writes and
        // the open-bill queries match; returns true only when a row was updated.
        return (Static.updateDB("conti", vals, "_id=" + contoId) > 0);
    }

    public void reopen() {
        // Reopens the bill and clears its document id in a single update.
        ContentValues vals = new ContentValues();
        vals.put("conto_closed", 0);
        vals.put("conto_doc_id", 0);
        Static.updateDB("conti", vals, "_id=" + contoId);
    }

	/**
	 * Returns a string with the number of items and the total bill amount.
	 *
	 * @return string
	 */
	public String getQuantityAndAmount() {
		// Uses the cached nItems and totalAmount, e.g. 3 items give "3 PZ.", then CRLF, then the
		// formatted price.
		return nItems + " PZ." + "\r\n" + Utils.formatPriceWithCurrency( totalAmount);
	}

	public String getQuantity() {
		return nItems + " PZ.";
	}

	public String getAmount() {
		return Utils.formatPrice(totalAmount);
	}

	public String getSession_id() {
		return session_id;
	}

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }
}
