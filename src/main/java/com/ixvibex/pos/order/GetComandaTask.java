/*
 * Downloads a table's order in the background, saves it locally and opens the Comanda screen once
 * this device holds the conto's lock. It enters at once if lockedBy equals this device's Android
 * id. If no operator holds the lock, it runs LockContoTask first and enters from its callback;
 * otherwise it shows a busy alert. The context is cast to both Activity and MainClient, and the
 * failure path and the alert's button call its unlockGrid.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;

public class GetComandaTask extends DialogAsynkTask {
	Context ctx;
	SerialComanda serialComanda;
	/**
	 * Set to 0 after a successful receive and to 1 after an IOException or ClassNotFoundException;
	 * onPostExecute branches on it.
	 */
	int status = 0;
	int tableId;
	OperatorList.Operator operator;
	String nickname;
	/**
	 * When true, the lock is still taken but enterTable opens nothing.
	 */
	boolean isQuickAction = false;

	public GetComandaTask(int tableId, String nickname, Context ctx, OperatorList.Operator operator) {
		this.tableId = tableId;
		this.nickname = nickname;
		this.ctx = ctx;
		this.operator = operator;
		// Because init runs here, the dialog shows and the orientation is pinned as soon as the
		// task is constructed, before execute.
		this.init((Activity)ctx, ctx.getString(R.string.wait), this.ctx.getString(R.string.getting_data_from_server));
	}

	public GetComandaTask(int tableId, String tag, Context ctx, OperatorList.Operator operator, boolean quickAction) {
		this(tableId, tag, ctx, operator);
		isQuickAction = quickAction;
	}

	protected Void doInBackground(Void... params) {
		try {
			// chiamata al socket
			serialComanda = SerialComanda.receive(tableId, nickname, operator.id);
			status = 0;
		} catch (IOException e) {
			status = 1;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			status = 1;
		}
		// inizio inserimento nel db
		if(status == 0){
			// Reached only after a successful receive; after a failure serialComanda is still
			// null.
			serialComanda.toDB();
		}
		// fine inserimento nel db
		return null;
	}

	void doWarning(Context ctx) {
		Utils.IOErrorAlert(ctx);
		((MainClient)this.ctx).unlockGrid();
	}

	protected void onPostExecute(Void param) {

		if (status == 0) {
			if (isLockedBy(Utils.getAndroidId())) {
				enterTable();
			} else if (isNotLocked()) {
				// enterTable runs only if the lock request ends without an IOException; otherwise
				// LockContoTask shows the I/O error alert.
				LockContoTask listener = new LockContoTask(this.ctx, serialComanda.conto.getTableId(), serialComanda.conto.contoId, operator);
				listener.setOnResponseListener(new LockContoTask.OnResponseListener() {
					@Override
					public void onResponse() {
						enterTable();
					}
				});
				listener.execute();
			} else {	// è stato già lockato da qualcun altro
				AlertDialog.Builder builder = new AlertDialog.Builder(this.ctx);
				builder.setMessage(this.ctx.getString(R.string.table_busy))
						.setNeutralButton(this.ctx.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										((MainClient) ctx).unlockGrid();
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			doWarning(this.ctx);
		}
		// Runs right after the lock task starts, so this task's dialog closes while LockContoTask
		// shows its own.
		terminate();
	}

	private void enterTable() {
		if (!isQuickAction) {
            // Comanda gets the conto id under "conto" and the operator id under "operatore"; its
            // result comes back to MainClient with COMANDA_CODE.
            Intent intent = new Intent(this.ctx, Comanda.class);
            intent.putExtra("conto", serialComanda.conto.contoId);
            intent.putExtra("operatore", operator.id);
			((MainClient) this.ctx).startActivityForResult(intent, MainClient.COMANDA_CODE);
        }
	}

	private boolean isNotLocked() {
		return serialComanda.getOperatorLockerId() == Lockable.NO_OPERATOR_LOCK;
	}

	/**
	 * A null lockedBy counts as not locked by this device.
	 */
	private boolean isLockedBy(String deviceId) {
		return (serialComanda.conto.lockedBy != null && serialComanda.conto.lockedBy.equals(deviceId));
	}
}
