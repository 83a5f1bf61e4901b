/*
 * Deletes a bill (Conto) on the server in the background. It first fetches the table's current
 * SerialComanda and stops without sending anything if the lock isn't held by this device.
 * Otherwise it sends a DC? command with the operator and device ids, waits for a reply line,
 * serializes the Conto and waits for a second line. onPostExecute then shows a lock alert,
 * restores stock and reloads the table, or shows an IO error alert, and it relies on ctx being
 * MainClient for the first two.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;
import com.ixvibex.sync.SerialComanda;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class DeleteContoTask extends DialogAsynkTask {

	Conto conto = null;
	Context ctx = null;
	int status = 0;
	SerialComanda srcSerialComanda;
	boolean tableLocked = false;
	OperatorList.Operator operator;

	public DeleteContoTask(String _title, String _message, Conto _conto, Context _ctx, OperatorList.Operator _operator ) {
		conto = _conto;
		ctx = _ctx;
		operator = _operator;
		// ctx is cast to Activity here, so any other Context throws ClassCastException.
		init( (Activity) ctx, _title, _message );
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		Socket deleteConotoSocket = null;
		BufferedReader in;
		PrintWriter out;
		ObjectOutputStream oos;
		try {
			// fetch the table and check that it is locked by this device
			srcSerialComanda = SerialComanda.receive( conto.getTableId(), conto.nickname, operator.id);
			// A lock held by another device ends the task before any delete command, leaving
			// status at 0.
			if ( !srcSerialComanda.conto.lockedBy.equals(Utils.getAndroidId()) ) {
				tableLocked = true;
				return null;
			}

			deleteConotoSocket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);

			in = new BufferedReader(new InputStreamReader(deleteConotoSocket.getInputStream()));
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(deleteConotoSocket.getOutputStream())), true);
			// delete requested command
			out.println("DC?" + operator.id + "&" + MainClient.getInstance().getAndroidId() + "\r");
			// Reply content is ignored; only its arrival gates the object write.
			in.readLine();

			// Built only after the handshake, since its stream header goes out on construction.
			oos = new ObjectOutputStream( deleteConotoSocket.getOutputStream() );
			oos.writeObject( conto );
			oos.flush();
			in.readLine();

			in.close();
			out.close();
			oos.close();
			deleteConotoSocket.close();

		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			// ClassNotFoundException comes from deserializing the fetched comanda; either failure
			// sets status to 1.
			status = 1;
		} finally {
			if ( deleteConotoSocket != null ) {
				try {
					deleteConotoSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	void doWarning() {
		Utils.IOErrorAlert( ctx );
	}

	@Override
    protected void onPostExecute(Void result) {
		// Dismisses the progress dialog before any alert or refresh. On success the daily stock is
		// restored from the product ids that the pre-delete copy lists for this bill, and then the
		// table is reloaded from the server.
		terminate();
		// Checked before status because the early return leaves status at 0, which would otherwise
		// read as success.
		if (tableLocked){
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(ctx.getString(R.string.table_locked))
					.setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
						// OK releases the grid on MainClient before closing the alert.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							((MainClient) ctx).unlockGrid();
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if ( status == 0 ) {
			((MainClient)ctx).restoreDailyStock(srcSerialComanda.getProductIds(conto.contoId));
			((MainClient)ctx).updateTavoloFromServer();
		} else
			doWarning();
	}
}
