/*
 * Moves the whole content of bill src to another table or bill in the background. The destination
 * is either a table id, whose current bill is fetched, or a given Conto. Both bills are fetched
 * and written to the local database. The move stops if another device holds the destination lock,
 * or holds the source lock, unless the source shares the destination's table and moveAnyway is
 * set. Next it copies the preconto value, points every comanda row at dest, purges the source,
 * sends both bills with "SC", logs the move and purges dest. onPostExecute reports a lock or I/O
 * error, or prints and completes the move, and casts activity to MainClient.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.print.PrintSpostamentoTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;

public class MoveTavoloTask extends DialogAsynkTask {

	Context context;
	Conto src;
	Conto dest = null;
	/**
	 * Read only when dest is null, that is, when the table-id constructor was used.
	 */
	int destTableId = 0;
	OperatorList.Operator operator;
	ComandaStruct comandaPart = null;
	boolean destinationTableLocked = false;
	int status = 0;	// 0 -> ok, 1 -> IOException o ClassNotFoundException
	SQLiteDatabase dataBase;
	Activity activity;
	/**
	 * Only matters when the source is locked by another device and both bills are on the same
	 * table.
	 */
	boolean moveAnyway = false;
	
	public MoveTavoloTask(Context ctx, Conto src, int dest, Activity a, OperatorList.Operator op) {
		super();
		context = ctx;
		destTableId = dest;
		this.src = src;
	    dataBase = Static.dataBase;
	    activity = a;
	    operator = op;
		init(activity, activity.getString(R.string.wait), activity.getString(R.string.sending_data_to_server));
	}
	
	
	public MoveTavoloTask(Context ctx, Conto comanda, Conto nuovoConto, Activity a, OperatorList.Operator op, boolean moveAnyway) {
		super();
		context = ctx;
		dest = nuovoConto;
		src = comanda;
	    dataBase = Static.dataBase;
	    activity = a;
	    operator = op;
	    this.moveAnyway = moveAnyway;
		init(activity, activity.getString(R.string.wait), activity.getString(R.string.sending_data_to_server));
	}
	
	void transferTable() {
		try {
			SerialComanda dstComanda;
			if( dest == null ) {
				dstComanda = SerialComanda.receive(destTableId, null, operator.id);
				// With only a table id, dest becomes the bill received for that table.
				dest = dstComanda.conto;
			} else {
				dstComanda = SerialComanda.receive(dest.getTableId(), dest.nickname, operator.id);
			}
			if(dstComanda.isLocked() && 
					! dstComanda.conto.lockedBy.equals(Utils.getAndroidId())) {
				destinationTableLocked = true;
				return;
			}
			SerialComanda srcComanda = SerialComanda.receive(src.getTableId(), src.nickname, operator.id);
			if(srcComanda.isLocked() && 
					! srcComanda.conto.lockedBy.equals(Utils.getAndroidId())) {
				// A source locked by another device stops the move when it is on another table,
				// and on the same table unless moveAnyway is set. Both paths unlock src and reuse
				// destinationTableLocked, so the user sees the same table_locked alert.
				if(src.getTableId() != dest.getTableId() ){
					destinationTableLocked = true;
					src.unlock();
					return;
				} else if(!moveAnyway) {
					destinationTableLocked = true;
					src.unlock();
					return;
				}
			}
			dstComanda.toDB();
			// dest is taken again from the received bill after toDB, so the contoId used below
			// matches the stored destination.
			dest = dstComanda.conto;
			srcComanda.toDB();
			
			ContentValues values = new ContentValues();
			
			// Copies conto_preconto from the source bill row to the destination; nothing is copied
			// if the source row is missing. values is cleared so the field is not carried into the
			// comanda update.
			Cursor mCursor = Static.dataBase.query("conti", new String[] {"conto_preconto"}, "_id" + " = " + src.contoId, null, null, null, null);
			if (mCursor.moveToFirst()) {  
			        values.put("conto_preconto",	mCursor.getInt(0));
			        Static.updateDB("conti", values, "_id" + " = " + dest.contoId);
			        values.clear();
			}
			mCursor.close();
			
			values.put("comanda_conto", dest.contoId);
			// Points every comanda row of the source bill at the destination in one update, before
			// the source is purged.
			Static.updateDB("comanda", values, "comanda_conto" + " = " + src.contoId);
			
			src.purgeTable();
			
			// Both SerialComanda objects are rebuilt after the database changes and then sent with
			// "SC".
			dstComanda = new SerialComanda(dest, operator.id);
			srcComanda = new SerialComanda(src, operator.id);
			
			dstComanda.send("SC");
			srcComanda.send("SC");
			
			// effettuo il log del movimento
	    	LogEntry log_entry = new LogEntry();
	    	log_entry.event = LogEntry.LogEvent.EVENT_MOVE_CONTO;
			log_entry.operatorId = operator.id;
			log_entry.tavolo = src.getTavoloLogString(context);
			// Amount and item count are read from dest before dest.purgeTable runs below.
			log_entry.amount = dest.calcBillAmount();
			log_entry.itemsNum = dest.calcNumItems();
			log_entry.description =  context.getString(R.string.spostamento)+" "+src.getNomeConto()+" -> "+dest.getNomeConto();
			new POSLog(log_entry, 1);
			
			dest.purgeTable();
			
		} catch (IOException e) {
			status = 1;
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			status = 1;
			e.printStackTrace();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		transferTable();
		return null;
	}

	void doWarning() {
		// Shows the I/O error alert, then unlocks the grid of the MainClient activity.
		Utils.IOErrorAlert(activity);
		((MainClient)activity).unlockGrid();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		terminate();
		if( destinationTableLocked ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(activity.getString(R.string.table_locked))
			    .setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int id) {
			            		((MainClient) activity).unlockGrid();
			            		dialog.cancel();
			            	}
			    });
			AlertDialog alert = builder.create();
			alert.show();
		} else if( status != 0 )
			doWarning();
		else {
			// stampo lo spostamento
			if( operator.stampa_spostamento_tavolo == 1 ) {
				RoomList roomList = new RoomList();
				String fromTableStr = src.getTableDescription();
				String toTableStr = dest.getTableDescription();
				// Labels get "/nickname" for split bills and " (room)" when there is more than one
				// room: table "12", split as "B", with two rooms gives "12/B (RoomName)".
				if( src.isSplitted() )
					fromTableStr += "/"+src.nickname;
				if( dest.isSplitted() )
					toTableStr += "/"+dest.nickname;		
				if( roomList.size() > 1 ) {
					fromTableStr += " ("+roomList.getNameByTableId(src.getTableId())+")";
					toTableStr += " ("+roomList.getNameByTableId(dest.getTableId())+")";				
				}				
				// The print runs as its own task; completaSpostamento is called right after
				// execute and does not wait for it.
				PrintSpostamentoTask task = new PrintSpostamentoTask(activity.getString(R.string.wait), activity.getString(R.string.printing),
						fromTableStr, toTableStr, activity, operator);
				task.execute();
			}
			((MainClient) activity).completaSpostamento(src, dest);	
		}
    	
	}	
}
