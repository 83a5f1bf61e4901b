/*
 * Sends the chosen operator's id through SerialOperator in the background while a wait dialog
 * shows. Afterwards, on the UI thread, it closes the dialog and either makes PocketConfigs exit
 * and reload or shows an I/O error alert.
 */
package com.ixvibex.pos.admin;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialOperator;

import java.io.IOException;

public class SetOperatorTask extends DialogAsynkTask {

	private OperatorList.Operator operator;
	Activity ctx = null;
	/**
	 * 0 means the send succeeded. doInBackground sets it to 1 on IOException, and onPostExecute
	 * reads it once the background work is done.
	 */
	int status = 0;
	
	SetOperatorTask(String title, String waitMsg, Activity p_ctx, OperatorList.Operator o) {
		super();
		operator = o;
		init(p_ctx, title, waitMsg);
		ctx = p_ctx;
	}

	@Override
	protected Void doInBackground(Void... params) {

		SerialOperator sr = new SerialOperator(operator.id);
		try {
			sr.send();
		} catch (IOException e) {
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
		terminate();
		// ctx is cast to PocketConfigs, so the task must be started from that activity or the cast
		// fails.
		if (status == 0) {
			((PocketConfigs) ctx).exitAndReload();
		} else {
			doWarning(ctx);
		}
	}
}
