/*
 * Prints a free-text message for a table in the background behind a wait dialog. It prints either
 * on one printer chosen by id or on all printers, depending on which constructor was used. After
 * printing, each warning the MessagePrinter collected becomes its own alert naming the printer and
 * its status.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.print.MessagePrinter;
import com.ixvibex.sync.OperatorList;

public class SetMessageTask extends DialogAsynkTask {
	String tableDescr;
	Activity activity;
	String message;
	/**
	 * Set only by the single-printer constructor; the print-all constructor leaves it 0 and sets
	 * printAll instead.
	 */
	int printerId = 0;
	boolean printAll = false;
	MessagePrinter messagePrinter;

	public SetMessageTask(String title, String descr, String tableDescr, Activity activity, String message, int printerId, OperatorList.Operator op) {
		this.tableDescr = tableDescr;
		this.activity = activity;
		this.message = message;
		this.printerId = printerId;
		init(activity, title, descr);
		messagePrinter = new MessagePrinter(activity, this.tableDescr, message, printerId, op);
	}

	public SetMessageTask(String title, String descr, String tableDescr, Activity activity, String message, OperatorList.Operator op) {
		this.tableDescr = tableDescr;
		this.activity = activity;
		this.message = message;
		// Choosing this constructor fixes the mode, because printAll is what doInBackground
		// checks.
		printAll = true;
		init(activity, title, descr);
		messagePrinter = new MessagePrinter(activity, this.tableDescr, message, op);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (printAll)
			messagePrinter.printAll();
		else
			messagePrinter.printOne(printerId);
		return null;
	}

	/**
	 * Opens one alert per warning and returns how many were shown. Statuses 3, 1 and 2 map to not
	 * connected, open and out of paper; any other status leaves the status text empty. For
	 * example, status 5 on printer "Bar" shows only the printer label followed by " Bar ".
	 */
	int doWarning() {
		int count = 0;
		for (int i=0; i<messagePrinter.warnings.size(); i++) {
			int status = messagePrinter.warnings.get(i).status;
			String name = messagePrinter.warnings.get(i).name;
			count++;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			String status_string = "", message = "";
			if (status == 3)
				status_string = activity.getString(R.string.not_connected);
			else if (status == 1)
				status_string = activity.getString(R.string.open);
			else if (status == 2)
				status_string = activity.getString(R.string.without_paper);
			message = activity.getString(R.string.printer) + " " + name + " " + status_string;
			builder.setMessage(message)
			.setNeutralButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return count;
	}

	@Override
	protected void onPostExecute(final Void result) {
		terminate();		
		// With no warnings, nothing else is shown after the wait dialog closes.
		doWarning();
	}
}
