/*
 * Sends one request about a bill's table to the POS server over a socket on a background thread.
 * Back on the UI thread it either finishes the calling `Comanda` screen and refreshes tables, or
 * shows an I/O error alert. The `status` field carries the outcome from `doInBackground` to
 * `onPostExecute`.
 */
package com.ixvibex.pos.bills;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.order.Comanda;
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

public class CloseBillTask extends AsyncTask<Void, Void, Void> {
	Conto conto = null;
	Context ctx = null;
	/**
	 * 0 means success. It is set to 1 only when an `IOException` occurs in `doInBackground`, and
	 * `onPostExecute` reads it afterwards.
	 */
	int status = 0;
    OperatorList.Operator operator;
    public CloseBillTask(Conto conto, Context ctx, OperatorList.Operator operator) {
        this.conto = conto;
        this.ctx = ctx;
        this.operator = operator;
    }

	@Override
	protected Void doInBackground(Void... params) {
		Socket socket = null;
		try {
			// Connect to the server via socket.
			socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
			
			BufferedReader inFromServer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            // The `SJ?` prefix is followed by table id, nickname, operator id and Android id
            // joined by `&`, ending in `\r` plus the line separator from `println`. Autoflush
            // sends it at once.
            pw.println("SJ?" + conto.getTableId() + "&" + conto.nickname +  "&" + operator.id + "&" + MainClient.getInstance().getAndroidId() + "\r" );

            // Blocks for one reply line and discards its content, so success only means no
            // `IOException` occurred.
            inFromServer.readLine();
            inFromServer.close();
            pw.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            status = 1;
        } finally {
            // Runs on both paths, so the socket is also closed when an exception stops the
            // exchange midway.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

	void doWarning(Context ctx) {
		Utils.IOErrorAlert(ctx);
	}
	

	@Override
	protected void onPostExecute(Void result) {
		System.out.println("onPostExecute");
		if (status == 0)
		{
			System.out.println("onPostExecute 1");
			// Only a `Comanda` activity is finished; other contexts stay open, but the table
			// refresh still happens.
			if (ctx instanceof Comanda) {
					System.out.println("onPostExecute 2");
					((Activity)ctx).finish();
			}
			
			MainClient.getInstance().updateTavoloFromServer();
		}
		else
		{
			System.out.println("onPostExecute 3");
			// Reached only when `status` is 1, i.e. after an `IOException`.
			doWarning(ctx);
		}
	}

}
