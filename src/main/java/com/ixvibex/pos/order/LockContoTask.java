/*
 * Asks the server over a socket to lock a conto for this device, then tells an optional listener.
 * doInBackground sends one command line and reads one reply line. An IOException sets status to 1,
 * and onPostExecute then shows the I/O error alert instead of notifying the listener.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class LockContoTask extends DialogAsynkTask {
	Context ctx = null;

	OperatorList.Operator operator;
	int tableId = 0;
	long billId = 0;
	int status = 0;
	private OnResponseListener mOnResponseListenerExternal;

	LockContoTask(Context ctx, int tableId, long contoId, OperatorList.Operator operator) {
		this.ctx = ctx;
		this.tableId = tableId;
		this.billId = contoId;
		this.operator = operator;
		this.init((Activity)ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));
	}
	
	protected Void doInBackground(Void... params) {

		try {
			sendLockCmd();
		} catch (IOException e) {
			e.printStackTrace();
			status = 1;
		}
		return null;
	}
	
	public void sendLockCmd() throws IOException {

		// Opens a new connection for each request; the finally block closes it even when writing
		// or reading throws.
		Socket clientRequest = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
		try {
			BufferedReader input = new BufferedReader(new InputStreamReader(clientRequest.getInputStream()));
			PrintWriter output = new PrintWriter(new BufferedWriter(new OutputStreamWriter(clientRequest.getOutputStream())), true);

			// Without an operator, the command carries id 0.
			int operatorId = (operator != null) ? operator.id : 0;
			// For table 12, bill 345 and operator 7 the line is SK?12&345&7& followed by the
			// device's Android id and a carriage return, then println's own line separator.
			output.println("SK?" + tableId + '&'
					+ billId + '&' + operatorId + '&' + MainClient.getInstance().getAndroidId() + "\r");
			// Blocks until the server sends a line or closes the connection; the reply itself is
			// discarded.
			input.readLine();
			
			input.close();
			output.close();
		} finally {
			clientRequest.close();
		}
	}


	void doWarning(Context ctx) {
		Utils.IOErrorAlert(ctx);
	}
	
	/**
	 * Listener notified when the lock request has succeeded
	 */
	public interface OnResponseListener {
		void onResponse();
	}
	
	/**
	 * Set the OnResponseListener to get notified of lock responses
	 *
	 * @param listener - the OnResponseListener to be notified
	 */
	public void setOnResponseListener(OnResponseListener listener) {
		// The listener is read only in onPostExecute, so it can be set any time before the task
		// finishes; with none set, success is silent.
		mOnResponseListenerExternal = listener;   
	}
	
	/**
	 * terminate runs first, so the dialog is gone before the listener starts its next step.
	 */
	protected void onPostExecute(Void param) {
		terminate();
		if (status == 0) {
			if (mOnResponseListenerExternal != null) {
				mOnResponseListenerExternal.onResponse();
			}
		} else {
			doWarning(this.ctx);
		}
	}

}
