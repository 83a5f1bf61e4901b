/*
 * Sends an SX? request for the bill's table to the server in the background, but only after
 * SerialComanda reports that the table is not locked. The outcome is left in tableLocked and
 * status. onPostExecute reads these on the UI thread and then shows a locked-table dialog,
 * refreshes the table from the server, or shows an I/O error alert.
 */
package com.ixvibex.pos.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;
import com.ixvibex.sync.SerialComanda;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class PayBillTask extends DialogAsynkTask {

	Conto conto = null;
	Activity ctx = null;	
	int status = 0;
	OperatorList.Operator operator;
	boolean tableLocked = false;
	
	public PayBillTask(String msg1, String msg2, 
			Conto conto, 
			Context ctx, 
			ArrayList<String> list,
			OperatorList.Operator operator)
	{
		super();
		this.conto = conto;
		// The context must be an Activity, otherwise this cast throws; it is also cast to
		// MainClient when the table is locked.
		this.ctx = (Activity) ctx;		
		this.operator = operator;
		init(this.ctx, msg1, msg2);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
		 	// If the table is reported locked, the task stops here without opening a socket, and
		 	// status stays 0.
		 	if (SerialComanda.receive(
			        		conto.getTableId(),
			        		conto.nickname,
			        		operator.id).isLocked()) {
		 		tableLocked = true;
			 	return null;
		 	}
		 	
			Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
			try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));			
			PrintWriter out = new PrintWriter(
					new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
			
			// The message is SX? followed by the table id, nickname, operator id and device
			// Android id, separated by &. It ends with \r before println's own line terminator.
			String sxMsg = "SX?";
			sxMsg += conto.getTableId() + "&";
			sxMsg += conto.nickname + "&";
			sxMsg += operator.id + "&";
			String id = MainClient.getInstance().getAndroidId();
			sxMsg += id;
			
			out.println(sxMsg + "\r");
				
			// Waits for one reply line before closing; the content of that line is not examined.
			in.readLine();
			in.close();
			out.close();
			} finally {
			socket.close();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			// status 1 marks any I/O or class-loading failure, and onPostExecute turns it into the
			// I/O error alert.
			status = 1;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			status = 1;
		} 		
		return null;
	}
			
	void doWarning(Context ctx) {		
		Utils.IOErrorAlert(ctx);	
	}

	@Override
	protected void onPostExecute(Void result) {
		super.terminate();
		if (tableLocked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			
	        builder.setMessage(ctx.getString(R.string.table_locked))    
	        	.setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((MainClient)ctx).unlockGrid();
						dialog.cancel();
					}
				});
			   
				AlertDialog alert = builder.create();
				alert.show();
			return;
		}
		if (status == 0) {
			if(ctx instanceof MainClient)
				((MainClient)ctx).updateTavoloFromServer();
		}
		else
			doWarning(ctx);
	}
}
