/*
 * Deletes an order on the server in the background. It opens a socket, sends a DM? text command
 * with the operator and device ids, waits for one reply line, then serializes the SerialComanda on
 * the same socket and waits for a second line. DialogAsynkTask init and terminate bracket the
 * work. On success an owning Comanda activity is finished; any IO failure sets status and shows an
 * IO error alert instead.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pos.MainClient;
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

public class DeleteComandaTask extends DialogAsynkTask {

	SerialComanda serialComanda = null;
	Context ctx = null;
	int status = 0;
	OperatorList.Operator operator;
	
	DeleteComandaTask(String _title, String _message, SerialComanda _serialComanda, Context _ctx, OperatorList.Operator _operator) {
		serialComanda = _serialComanda;
		ctx = _ctx;
		operator = _operator;
		// ctx is cast to Activity here, so any other Context throws ClassCastException.
		init(((Activity) ctx), _title, _message);
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		Socket deleteComandaSocket = null;
		BufferedReader in;
		PrintWriter out;
		ObjectOutputStream oos;
		try {
			deleteComandaSocket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);

			in = new BufferedReader(new InputStreamReader(deleteComandaSocket.getInputStream()));
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(deleteComandaSocket.getOutputStream())), true);
			// delete requested command
			out.println("DM?" + operator.id + "&" + MainClient.getInstance().getAndroidId() + "\r");
			// The reply's content is ignored; reading it only waits for the server before the
			// object is sent.
			in.readLine();

			// Created after the handshake because an ObjectOutputStream writes its stream header
			// as soon as it is built.
			oos = new ObjectOutputStream( deleteComandaSocket.getOutputStream() );
			oos.writeObject( serialComanda );
			oos.flush();
			in.readLine();

			in.close();
			out.close();
			oos.close();
			deleteComandaSocket.close();

		} catch (IOException e) {
			e.printStackTrace();
			// A failure at connect or mid-exchange ends here and makes onPostExecute show the IO
			// alert instead of closing the activity.
			status = 1;
		} finally {
			// Also closes the socket on the failure path; on success it is already closed, and a
			// second close has no effect.
			if (deleteComandaSocket != null) {
				try {
					deleteComandaSocket.close();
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
		terminate();
		if ( status == 0 ) {
			if ( ctx instanceof Comanda ) {
				((Activity) ctx).finish();
			}
		} else
			doWarning();

	}
}
