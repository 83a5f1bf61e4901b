/*
 * Moves part of an order, the items of the first phase of comandaPart, from bill src to bill dest
 * in the background, using the dialog handling that DialogAsynkTask provides. It fetches the
 * destination's current state, stops if another device holds its lock, points the local comanda
 * rows at dest, then builds a SerialComanda for dest and calls move with src. onPostExecute shows
 * a lock alert, an I/O warning with abort or retry, or on success returns the view to the global
 * page and exits the Comanda activity, so ctx must be that activity.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;

public class MoveComandaTask extends DialogAsynkTask {

	Context ctx;
	Conto src = null;
	Conto dest = null;
	OperatorList.Operator operator;
	ComandaStruct comandaPart = null;
	/**
	 * Set when another device holds the destination lock; onPostExecute checks it before status.
	 */
	boolean destinationTableLocked = false;
	int status = 0;	// 0 -> ok, 1 -> IOException or ClassNotFoundException
	Comanda.LeftViewPage2 view;
	
	public MoveComandaTask(Context ctx, String title, String message, ComandaStruct part, Conto srcComanda, Conto dstComanda, OperatorList.Operator operator, Comanda.LeftViewPage2 v) {
		super();
		src = srcComanda;
		dest = dstComanda;
		comandaPart = part;
		this.ctx = ctx;
		view = v;
        this.operator = operator;
		init((Activity) ctx, title, message);
	}

	void transferPart() {
		try {
			SerialComanda dstComanda = SerialComanda.receive(dest.getTableId(), dest.nickname, operator.id);
			// The lock is compared with this device's Android id, so a lock held by this same
			// device does not block the move.
			if(dstComanda.isLocked() && 
					! dstComanda.conto.lockedBy.equals(Utils.getAndroidId())) {
				destinationTableLocked = true;
				return;
			}
			// The destination bill id is saved before toDB and put back on the new SerialComanda
			// below, so move runs with the id of the bill just received.
			long contoid = dstComanda.conto.contoId;
			dstComanda.toDB();
			
			// move every comanda row of the first phase to the destination bill
			ComandaPhase fase = comandaPart.phases.get(0);
			String[] comanda_id;
			ContentValues values = new ContentValues();
			try {
				Static.dataBase.beginTransaction();
				for( int j=0 ; j<fase.comandaItem.size(); j++ ) {
					// comandaIds is a comma-separated list of row ids: "12,15" updates rows 12 and
					// 15, and each one is moved to dest.contoId, flagged as transferred and marked
					// unpaid.
					comanda_id = fase.comandaItem.get(j).item.comandaIds.split(",");
					for(int k=0; k<comanda_id.length; k++) {
						values.put("comanda_conto", dest.contoId);
						values.put("comanda_transfer_table", 1);
						values.put("comanda_payed", 0);
						Static.dataBase.update("comanda",
								values,	"_id = "+comanda_id[k], null);
					}
				}
		    	// If this is not reached, endTransaction rolls back every update in the loop, so
		    	// an exception there leaves no rows half moved.
		    	Static.dataBase.setTransactionSuccessful();
		    	} finally {
		    		Static.dataBase.endTransaction();
		    	}
			
			dstComanda = new SerialComanda(dest, operator.id);
			dstComanda.conto.contoId = contoid;
			dstComanda.move(src);
		} catch (IOException e) {
			// Both exception types set the same status, and onPostExecute then shows doWarning
			// unless the lock flag is set.
			status = 1;
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			status = 1;
			e.printStackTrace();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// With no part to move, nothing is done and onPostExecute takes the success path.
		if( comandaPart != null )
			transferPart();
		return null;
	}

	void doWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(ctx.getString(R.string.io_error))
		    .setPositiveButton(ctx.getString(R.string.abort_division), new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int id) {
		            		dialog.cancel();
		            		view.backToGlobal();
		            	}
		    })
		    .setNegativeButton(ctx.getString(R.string.retry), new DialogInterface.OnClickListener() {
		            	public void onClick(DialogInterface dialog, int id) {
		            		dialog.cancel();
		            	}
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// terminate runs before any alert is built, whatever the outcome.
		terminate();
		if( destinationTableLocked ) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(ctx.getString(R.string.table_locked))
			    .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
			            	public void onClick(DialogInterface dialog, int id) {
			            		dialog.cancel();
			            	}
			    });
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if( status != 0 )
			doWarning();
		else {
			view.backToGlobal();
			( (Comanda) ctx).comandaExit(true);
		}
	}	
}
