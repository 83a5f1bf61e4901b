/*
 * Loads the bills (conti) of one table or customer desk from the local SQLite database into
 * contiList and answers questions about that set. getContiByTable clears the list, runs a join
 * query and turns each row into a Conto through contoFromCursor. For table bills contoFromCursor
 * also reads the room, and it computes the item count and total. The constructors call
 * getContiByTable first, so the other checks and both addNewConto methods work on the bills
 * already loaded. They also reuse the tableId and operatorId stored by the constructor.
 */
package com.ixvibex.pos.bills;

import android.database.Cursor;

import com.ixvibex.pos.order.Lockable;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.util.ArrayList;

public class ListaConti {
	
	/**
	 * Holds the bills loaded by the last getContiByTable call; the addNewConto methods build bills
	 * but do not put them here.
	 */
	public ArrayList<Conto> contiList = new ArrayList<Conto>();
	/**
	 * Zero means no table is set; both addNewConto methods return null in that case.
	 */
	int tableId = 0;
	/**
	 * Operator given to new bills; it stays 0 when the list is made through a constructor that
	 * does not take it.
	 */
	int operatorId;

	public ListaConti() {
	}
	
	public ListaConti(int tableId) {	
		this.tableId = tableId;
		getContiByTable(0, tableId);
	}
	
	/**
	 * Loads bills of the given type. Only if none are found and crea_vuoto is true does it add one
	 * new bill nicknamed "a" with the same table, operator and device id, so the list is not empty
	 * afterwards.
	 */
	public ListaConti(int bill_type, int tableId, boolean crea_vuoto, int operatorId) {
	    this.tableId = tableId;
	    this.operatorId = operatorId;
	    if ((getContiByTable(bill_type, tableId) == 0) && crea_vuoto) {
	        Conto cnt = new Conto(bill_type, tableId, "a", operatorId, Utils.getAndroidId());
	        contiList.add(cnt);
	    }
	}
	
	/**
	 * Same as the four-argument constructor with bill type 0.
	 */
	public ListaConti(int tableId, boolean crea_vuoto, int operatorId) {			
		this.tableId = tableId;
		this.operatorId = operatorId;
		if ((getContiByTable(0, tableId) == 0) && crea_vuoto) {
			Conto cnt = new Conto(0, tableId,"a", operatorId, Utils.getAndroidId());
			contiList.add(cnt);
		}
	}
	
	/**
	 * Counts conti rows of that type and table directly, without the join used by getContiByTable,
	 * so it also counts bills whose table or desk row no longer exists.
	 */
	public static int getNumOfContiByTable(int bill_type, int tId) {
		String q = "select _id from conti where conto_type="+bill_type+" and conto_table_id=" + tId;
	    Cursor res = Static.dataBase.rawQuery(q, null);
		int count = res.getCount();
		res.close();
		return count;
	}

	public int getContiByTable(int tId) {
		return getContiByTable(0, tId);
	}
	
	/**
	 * Create a list of bills (conti) associated to a table
	 * @param bill_type 1 for customer bills, otherwise table bills
	 * @param tId table id
	 * @return number of bills found
	 */
	public int getContiByTable(int bill_type, int tId) {
	    tableId = tId;
	    String q;
	    // Clearing first makes the list reflect only this query; any bill kept only in memory is
	    // dropped.
	    contiList.clear();
	    // Any bill_type other than 1 reads type 0 bills joined to tavolo; the inner join leaves
	    // out bills with no matching table or desk row.
	    if(bill_type==1)
            q = "select c.*, d.desk_client_name as table_descr" +
                " from conti c, desk_client d"+
                " where c.conto_type=1 and c.conto_table_id=" + tId
                + " and c.conto_table_id=d._id";
	    else
	        q = "select c.*, t.table_descr as table_descr" +
                " from conti c, tavolo t"+
                " where c.conto_type=0 and c.conto_table_id=" + tId
                + " and c.conto_table_id=t._id";
	    Cursor res = Static.dataBase.rawQuery(q, null);
		int contoListSize = 0;
        while (res.moveToNext()) {
        	Conto tmp = contoFromCursor(res, bill_type);
			contiList.add(tmp);
			contoListSize++;
        }
        res.close();
        return contoListSize;
	}

	private Conto contoFromCursor(Cursor res, int bill_type) {
		int splitted_num;
		Conto tmp;
		tmp = new Conto();
		// getCount is the row count of the whole query, not of this bill, so when the table has
		// two or more bills every one of them is marked split.
		splitted_num = res.getCount();
		tmp.contoId = res.getInt(res.getColumnIndex("_id"));
		tmp.setTableId(res.getInt(res.getColumnIndex("conto_table_id")));
		tmp.setType(res.getInt(res.getColumnIndex("conto_type")));
		tmp.setTableDescription(res.getString(res.getColumnIndex("table_descr")));
		tmp.nickname = res.getString(res.getColumnIndex("conto_nickname"));
		tmp.togo = (res.getInt(res.getColumnIndex("conto_togo")) == 1);
		tmp.preconto = (res.getInt(res.getColumnIndex("conto_preconto")) == 1);
		tmp.comanda_phase = res.getInt(res.getColumnIndex("conto_comanda_phase"));
		tmp.comanda_time = res.getInt(res.getColumnIndex("conto_comanda_time"));
		tmp.comanda_phase_time = res.getInt(res.getColumnIndex("conto_comanda_phase_time"));
		tmp.operatorId = res.getInt(res.getColumnIndex("conto_operator"));
		tmp.nPersone = res.getInt(res.getColumnIndex("conto_npersone"));
		tmp.contoDocId = res.getLong(res.getColumnIndex("conto_doc_id"));
		tmp.session_id = res.getString(res.getColumnIndex("conto_session_id"));
		tmp.inChiusura = (res.getInt(res.getColumnIndex("conto_in_chiusura")) == 1);
		tmp.setLockerOperatorId(res.getInt(res.getColumnIndex("conto_lock")));
        if (bill_type == 0) {
            /** update room information **/
            String query2 = "tavolo t left join room r on t.table_room=r._id";
            // The left join keeps the table row even when it has no room; column 0 is the room id.
            Cursor resp = Static.dataBase.query(query2, new String[]{"r._id as room", "table_descr", "room_descr", "table_locked"}, "t._id=" + tmp.getTableId(), null, null, null, null);
            if (resp.moveToFirst()) {

                tmp.setRoomId(resp.getInt(0));
                tmp.setRoomDescription(resp.getString(resp.getColumnIndex("room_descr")));


            }
            resp.close();
        }
		tmp.nItems = tmp.calcNumItems();
		tmp.totalAmount = tmp.calcBillAmount();
		if(splitted_num > 1)
			tmp.setSplitted(true);
		return tmp;
	}
	
	public boolean anyPrebill() {
		for(int i=0; i<size(); i++)
			if(get(i).preconto)
				return true;
		return false;
	}
    
	public boolean anyInChiusura() {
		for(int i=0; i<size(); i++)
			if(get(i).inChiusura)
				return true;
		return false;
	}
	
	/**
	 * Unlike the other any* checks it does not stop early, but it still gives true when at least
	 * one bill is not to-go.
	 */
	public boolean anyServed() {
		boolean ans = false;
		for(int i=0; i<size(); i++)
			if(!get(i).togo)
				ans = true;
		return ans;		
	}

	public boolean anyToGO() {
		for(int i=0; i<size(); i++)
			if(get(i).togo)
				return true;
		return false;
	}
	
	public int size() {	
		return contiList.size();
	}
	
	public long getIndex(int pos) {	
		return contiList.get(pos).contoId;
	}
	
	public int getComandaPhaseTime(int pos) {	
		return contiList.get(pos).comanda_phase_time;
	}

	public int getComandaPhase(int pos) {	
		return contiList.get(pos).comanda_phase;
	}
	
	public String getNickName(int pos) {
		String ans = contiList.get(pos).nickname;
		if(ans == null)
			ans = "";
		return ans;
	}
	
	/**
	 * Picks the first letter from a onward that no loaded bill uses, ignoring case. With nicknames
	 * a and c it returns b, and with an empty list the loop does not run and it keeps a. The
	 * returned bill is built with this list's table and operator.
	 */
	public Conto addNewConto(int bill_type) {
		if(tableId == 0)
			return null;//impossibile aggiungere un conto ad un tavolo inesistente
		String nickname = "a";
		boolean tmp = true;
		int i = 0;
		for(i=0; i<size(); i++) {
			nickname = ""+(char)('a'+i);
			int j;
			tmp = true;
			for(j=0; j<size(); j++) {
				if(getNickName(j).compareToIgnoreCase(nickname)==0) {
					tmp = false;
					break;
				}
			}
			if(tmp == true) {//se tmp mi mantiene true per tutto il ciclo esco dal ciclo esterno
				break;
			}
		}
		// Reached only when the first size() letters are all taken, with i equal to size(); with
		// nicknames a and b the new bill gets c.
		if(tmp == false) {//se le lettere sono tutte occupate uso la successiva
			nickname=""+(char)('a'+i);
		}
		Conto ans = new Conto(bill_type, tableId, nickname, operatorId, Utils.getAndroidId());
		// A bill made beside existing ones is marked split; the first bill of an empty list is
		// not.
		if(size() > 0) {
			ans.setSplitted(true);
		}
		return ans;
	}
	
	/**
	 * Returns the loaded bill with the same nickname, ignoring case, instead of making a second
	 * one. A new bill also gets the table description read from tavolo. A match implies a
	 * non-empty list, so an existing bill returned here is always marked split.
	 */
	public Conto addNewConto(int bill_type, String nickname) {
		if(tableId == 0)
			return null;//impossibile aggiungere un conto ad un tavolo inesistente
		boolean tmp = true;//tmp serve a segnalare se il nick è nuovo
		int i;
		Conto ans = null;
		for(i=0; i<size(); i++) {
			if(getNickName(i).compareToIgnoreCase(nickname)==0) {
				tmp = false;
				break;
			}
		}
		if(tmp == true) {//se tmp mi mantiene true per tutto il ciclo vuol dire che il nick è nuovo
			ans = new Conto(bill_type, tableId, nickname, operatorId, Utils.getAndroidId());
			ans.setTableDescription(getTableDescr(tableId));
		} 
		else {//altrimenti restituisco il conto che ha quel nick
			ans = get(i);
		}
		if(size() > 0) {
			ans.setSplitted(true);
		}
		return ans;
	}
	
	public boolean isAnyContoLocked() {
		for (Conto conto : contiList) {
			if (conto.isLocked()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gives the locker of the first locked bill in list order, or Lockable.NO_OPERATOR_LOCK when
	 * no bill is locked or the list is empty.
	 */
	public int getFirstContoOperatorLockerId() {
		for (Conto conto : contiList) {
			if (conto.isLocked()) {
				return conto.getLockerOperatorId();
			}
		}
		return Lockable.NO_OPERATOR_LOCK;
	}
	
	/**
	 * Returns null when no tavolo row has that id.
	 */
	public String getTableDescr(int id) {
		String ans = null;
        Cursor res = Static.dataBase.query("tavolo", new String[]{"table_descr"}, "_id=" + id, null, null, null, null);
        if (res.moveToFirst()) {
        	ans = res.getString(res.getColumnIndex("table_descr"));
        }
        res.close();
        return ans;
	}
	
	/**
	 * Returns null only for an empty list; an out-of-range pos on a non-empty list still throws
	 * from ArrayList.get.
	 */
	public Conto get(int pos) {
		Conto ans = null;
		if(size() > 0) {
			ans = contiList.get(pos);
		}
		return ans;
	}

	/**
	 * Returns the position in the list, not the id, or -1 when absent.
	 */
	public int findContoById(long contoId) {
		for(int i=0;i<size();i++) {
			if(getIndex(i) == contoId) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * getNickName turns a null nickname into an empty string, so the list side of the comparison
	 * is never null.
	 */
	public Conto findContoByNick(String nickname) {
		for(int i=0;i<size();i++) {
			if(getNickName(i).compareToIgnoreCase(nickname) == 0) {
				return get(i);
			}
		}
		return null;
	}

	/**
	 * Starts from 0, so an empty list or only negative values give 0.
	 */
	public int getMaxComandaPhaseTime() {
		int ans = 0;
		for(int i=0;i<size();i++) {
			if (getComandaPhaseTime(i) > ans)
				ans = getComandaPhaseTime(i);
		}
		return ans;
	}
	public int getMaxComandaPhase() {
		int ans = 0;
		for(int i=0;i<size();i++) {
			if (getComandaPhase(i) > ans)
				ans = getComandaPhase(i);
		}
		return ans;
	}

	/**
	 * Deletes every conti row with conto_closed above zero across all tables, whatever this list
	 * holds, and passes on the result of Static.deleteDBEntry.
	 */
	public static int deleteClosedBills() {
		return Static.deleteDBEntry("conti", "conto_closed>0");
		
	}

 }
