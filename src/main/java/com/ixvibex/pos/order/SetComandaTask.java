/*
 * Sends a bill to the server in the background while a wait dialog is shown, choosing the command
 * by payment mode. Fidelity payment attaches the card's receipt lines and sends "SF", cash sends
 * "SB", and no payment sends "SC" with the exit flag. On success the UI thread prints any deleted
 * items, logs them, resets the price list, optionally finishes the order activity with a result
 * code and calls the optional callback. An IOException instead sets status to 1 and shows an I/O
 * error alert.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.print.PrintCancellazioneTask;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;
import java.util.ArrayList;

public class SetComandaTask extends DialogAsynkTask {

	/**
	 * Payment modes that select the command in doInBackground; any other value sends nothing and
	 * still counts as success.
	 */
	public static final int PAYMENT_NO = 0;
	public static final int PAYMENT_CASH = 1;
	public static final int PAYMENT_FIDELITY = 2;
	
	Conto conto = null;
	Comanda comanda = null;
	Activity ctx = null;
	/**
	 * 0 means success and 1 means the send threw an IOException; it is written in the background
	 * and read in onPostExecute.
	 */
	int status = 0;
	DeletedItemList deletedItemList = null;
	OperatorList.Operator operator;
	int payment = PAYMENT_NO;
	boolean printDeletedItems = true;
	String sala = null;
	boolean exitFromComanda = false;
	private long progressivoComanda = -1;
	ReturnCallback returnCallback = null;
	
	/**
	 * One activity serves both as the Comanda for the card, price list and logging and as the
	 * Activity used for dialogs and the result. The wait dialog is set up here, at construction.
	 */
	SetComandaTask(Conto conto, Comanda ctx, DeletedItemList deletedItemList, 
			boolean printDeletedItems, OperatorList.Operator operator, int payment,
			boolean exitFromComanda, long progressivoComanda) {
		this.conto = conto;
		this.comanda = ctx;
		this.ctx = ctx;
		this.deletedItemList = deletedItemList;
		this.operator = operator;
		this.payment = payment;
		this.printDeletedItems = printDeletedItems;
		this.exitFromComanda = exitFromComanda;
		this.progressivoComanda = progressivoComanda;
		RoomList roomList = new RoomList();
		sala = roomList.getNameByTableId(conto.getTableId());

		/* SHOW WAIT DIALOG */
		init(this.ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));

		// an empty order is logged together with the current stack trace
		if(conto.calcNumItems() == 0) {
			StringBuilder stackTraceBuilder = new StringBuilder();
			stackTraceBuilder.append("\nStackTrace:\n");
			for (StackTraceElement el : Thread.currentThread().getStackTrace()) {
				stackTraceBuilder.append("Classe : "+ el.getClassName()+"\n");
				stackTraceBuilder.append("File : "+ el.getFileName()+"\n");
				stackTraceBuilder.append("Metodo : "+ el.getMethodName()+"\n");
				stackTraceBuilder.append("Riga : "+ el.getLineNumber()+"\n");
			}
			LogEntry entry = new LogEntry();
			// Recorded as a delete-order event with a DEBUG description, so an empty send appears
			// in the POS log with the call path that produced it.
			entry.event = LogEntry.LogEvent.EVENT_DELETE_COMANDA;
			entry.operatorId = operator.id;
			entry.tavolo= conto.getTavoloLogString(comanda);
			entry.description = "DEBUG " + stackTraceBuilder;
			new POSLog(entry, 1);
		}
	}

	SetComandaTask(Conto conto, Comanda ctx, DeletedItemList deletedItemList,
				   boolean printDeletedItems, OperatorList.Operator operator, int payment,
				   boolean exitFromComanda, long progressivoComanda, ReturnCallback returnCallback) {
		this(conto, ctx, deletedItemList, printDeletedItems, operator, payment, exitFromComanda, progressivoComanda);
		// Same as the main constructor, plus a callback that runs after a successful send.
		this.returnCallback = returnCallback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// This local SerialComanda shadows the comanda field, which is why the card is reached
		// through this.comanda below.
		SerialComanda comanda = new SerialComanda(conto, operator.id,progressivoComanda);
		try {
			// A payment value outside the three constants matches no case, so no command is sent
			// and status stays 0.
			switch(payment) {
			case PAYMENT_FIDELITY:
				comanda.extraLines = this.comanda.card.getRecepitLines(ctx);
				comanda.send("SF");
				break;
			case PAYMENT_CASH:
				comanda.send("SB");
				break;
			case PAYMENT_NO:
				comanda.send("SC",exitFromComanda);
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			status = 1;
		}
		return null;
	}

	ArrayList<String> getLinesForLog() {
		ArrayList<String> list = new ArrayList<String>();
		// Joins each deleted item's quantity and description with a space, e.g. quantity 2 and
		// "Water" give "2 Water".
		for (int i=0; i<deletedItemList.size(); i++) {
			list.add(deletedItemList.getQuantity(i) + " " + deletedItemList.getDescription(i));
		}
		return list;
	}

	void doWarning(Context ctx) {
		Utils.IOErrorAlert(ctx);
	}

	@Override
	protected void onPostExecute(final Void result) {
		// The wait dialog is closed first in both branches.
		terminate();
		if (status == 0) {
			String tavolo = conto.getTavoloLogString(ctx);
			// Deleted items are printed only when printing was requested and the list is
			// non-empty; the print runs as its own task.
			if(printDeletedItems && deletedItemList != null && deletedItemList.size() > 0) {
				PrintCancellazioneTask pt = new PrintCancellazioneTask(ctx, tavolo, deletedItemList, operator);
				pt.execute();
			}
			comanda.logCancellazioneItem(deletedItemList);
			comanda.resetListino();
			if (exitFromComanda) {
				if (ctx instanceof Comanda) {
					// Finishing with COMANDA_CODE and an empty intent returns a result to the
					// activity that started the order screen.
					Intent intent = new Intent();
					ctx.setResult(MainClient.COMANDA_CODE, intent);
					ctx.finish();
				}
			}
			// The callback runs only on success and after the exit handling, so it may run while
			// the activity is already finishing.
			if (returnCallback != null)
				returnCallback.onReturn();
		} else {
			doWarning(ctx);
		}
	}

	public interface ReturnCallback {
		void onReturn();
	}
}
