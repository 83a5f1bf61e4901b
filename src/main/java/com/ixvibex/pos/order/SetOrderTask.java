/*
 * Sends a completed order in the background behind a wait dialog, along one of two paths chosen by
 * the direct-print setting. With direct printing, the device prints an optional summary and then
 * the kitchen order through an OrderSender. It then resets sent flags in the local database and,
 * only if no printer warned, prints deleted items and sends "SC". Otherwise it sends "SO" to the
 * server and flags pending rows with 2. On the UI thread, a clean result logs deletions, resets
 * the price list and finishes the order screen. An I/O failure or any printer warning logs a
 * failure and re-enables the send button for a retry.
 */
package com.ixvibex.pos.order;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.print.OrderPrinter;
import com.ixvibex.pos.print.OrderRiepilogo;
import com.ixvibex.pos.print.PrintCancellazioneTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import java.io.IOException;
import java.util.ArrayList;

public class SetOrderTask extends DialogAsynkTask {

	Conto conto;
	Comanda comanda = null;
	/**
	 * 0 for success, 1 when sending to the server threw an IOException.
	 */
	int status = 0;
	DeletedItemList deletedItemList = null;
	OperatorList.Operator operator;
	boolean printDeletedItems = true;
	String sala = null;
	boolean sendFirstPrintAll = false;
	/**
	 * Stays null unless deleted items were printed on the direct-print path; onPostExecute reads
	 * its warnings to choose between finishing and retrying.
	 */
	PrintCancellazioneTask delPrint;
	OrderSender orderSender;
	private RoomList roomList;

	/**
	 * Set through the setters before execute, since doInBackground reads them on the worker
	 * thread.
	 */
	private boolean printPreOrderRemainingPhases = false, printSummary = true;
	private long progressivoComanda = -1;
	int phaseId = -1;

	SetOrderTask(String title, String descr, Conto conto, Comanda c, OperatorList.Operator operator,
				 DeletedItemList deletedItemList, boolean printDeletedItems, long progressivoComanda,
				 boolean sendFirstPrintAll) {
		this.conto = conto;
		this.comanda = c;
		this.operator = operator;
		this.deletedItemList = deletedItemList;
		this.printDeletedItems = printDeletedItems;
		sala = conto.getRoomDescription();
		this.progressivoComanda = progressivoComanda;
		this.sendFirstPrintAll = sendFirstPrintAll;

		//init wait dialog
		init(comanda, title, descr);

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
			entry.event = LogEntry.LogEvent.EVENT_DELETE_COMANDA;
			entry.operatorId = operator.id;
			entry.tavolo= conto.getTavoloLogString(c);
			entry.description = "DEBUG " + stackTraceBuilder;
			new POSLog(entry, 1);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (Static.Configs.stampaDirettaComanda) { //direct print from device
			DeviceList.Device d = DeviceList.getStampanteRiepiloghi();
			// The summary prints only when a summary printer exists and is enabled, and
			// printSummary has not been turned off. When remaining phases are requested, the
			// summary is switched to print-all mode.
			if (d != null && d.enabled && printSummary) {
				//PRINT RIEPILOGO
				OrderRiepilogo riepilogo = new OrderRiepilogo(comanda, conto, operator, d);
				if (printPreOrderRemainingPhases)
					riepilogo.setPrintAll(true);
				riepilogo.print();
			}

			//SEND COMANDE
			orderSender = new OrderSender(comanda, operator, sendFirstPrintAll);
			if (printPreOrderRemainingPhases)
				orderSender.setPrintPreOrderRemainingPhases(true);
			orderSender.send(conto, false);

			// Rows still flagged 1 go back to 0 once the direct print has run, whatever its
			// outcome.
			ContentValues updateValues = new ContentValues();
			updateValues.put("comanda_sent", 0);
			Static.updateDB("comanda", updateValues, "comanda_sent = 1");
			updateValues.clear();

			// Any printer warning skips the server send while status stays 0. onPostExecute then
			// shows the warnings and takes the failure path.
			if (orderSender.orderPrinter.warnings.size() == 0) {
				SerialComanda comanda = new SerialComanda(conto, operator.id, progressivoComanda);
				try {
					String tavolo = conto.getNomeConto();
					delPrint = null;
					if (printDeletedItems && deletedItemList != null && deletedItemList.size() > 0) {
						delPrint = new PrintCancellazioneTask(this.comanda, tavolo, deletedItemList, operator);
						delPrint.execute_();
					}
					// "SC" is sent only when there were no deleted items to print or their print
					// raised no warning; otherwise the order screen stays open for a retry.
					if (delPrint == null || !delPrint.haveWarnings()) {
						comanda.send("SC");
					}
				} catch (IOException ex) {
					status = 1; //FAIL
				}
			}
		} else { //send job to the server
			// This path does no local printing, so orderSender stays null and onPostExecute counts
			// zero printer warnings.
			SerialComanda comanda = new SerialComanda(conto, operator.id, progressivoComanda);
			try {
				comanda.send("SO");//Send Order
			} catch (IOException ex) {
				status = 1; //FAIL
			}
			//comanda_sent = 2 all'invio del comando
			ContentValues cv = new ContentValues();
			// This update runs after the try/catch, so flags 1 become 2 even when the send failed
			// and status is 1.
			try {
				Static.dataBase.beginTransaction();
				cv.put("comanda_sent", 2);
				this.comanda.dataBase.update("comanda", cv, "comanda_sent = 1", null);
				Static.dataBase.setTransactionSuccessful();
			} finally {
				Static.dataBase.endTransaction();
			}
			cv.clear();
		}

		return null;
	}

	ArrayList<String> getLinesForLog() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i=0; i<deletedItemList.size(); i++) {
			list.add(deletedItemList.getQuantity(i) + " " + deletedItemList.getDescription(i));
		}
		return list;
	}

	void doWarningClient(Context ctx) {
		Utils.IOErrorAlert(ctx);
	}

	/**
	 * Shows one alert per order-printer warning, with statuses 3, 1 and 2 mapped to not connected,
	 * open and out of paper. It returns the count so onPostExecute can treat any warning as a
	 * failure.
	 */
	int doWarningServer(OrderPrinter orderPrinter) {
		int count = 0;
		for (int i=0; i<orderPrinter.warnings.size(); i++) {
			int status = orderPrinter.warnings.get(i).status;
			String name = orderPrinter.warnings.get(i).name;
			count++;
			AlertDialog.Builder builder = new AlertDialog.Builder(comanda);
			
			String status_string = "", message = "";
			if (status == 3)
				status_string = comanda.getString(R.string.not_connected);
			else if (status == 1)
				status_string = comanda.getString(R.string.open);
			else if (status == 2)
				status_string = comanda.getString(R.string.without_paper);
			message = comanda.getString(R.string.printer) + " " + name + " " + status_string;
			builder.setMessage(message)
			.setNeutralButton(comanda.getString(R.string.ok), new DialogInterface.OnClickListener() {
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
		// The generic I/O alert and the deletion-print warnings are shown before the outcome is
		// decided below.
		if (status == 1) doWarningClient(comanda); // fail
		if(delPrint != null && delPrint.haveWarnings()){
			delPrint.doWarning();
		}

		if (comanda != null) {
			// Finishing needs no order-printer warning, status 0 and no deletion-print warning.
			// For example, one printer out of paper gives serverWarnings 1, so the failure is
			// logged and the send button is re-enabled.
			int serverWarnings = orderSender != null ? doWarningServer(orderSender.orderPrinter) : 0;
			if (serverWarnings == 0 && status == 0) {
				if(delPrint == null || !delPrint.haveWarnings()) {
					comanda.logCancellazioneItem(deletedItemList);
					comanda.resetListino();
					comanda.finish();
				} else {
					comanda.logComandaFailure(progressivoComanda, conto);
					comanda.comandaSendButtonEnable(true);
					comanda.updateList();
				}
			} else {
				comanda.logComandaFailure(progressivoComanda, conto);
				comanda.comandaSendButtonEnable(true);
				comanda.updateList();
			}
		}
	}

	/**
	 * Read in doInBackground, so call it before execute; true puts both the summary and the
	 * OrderSender into remaining-phases mode.
	 */
	public void setPrintPreOrderRemainingPhases(boolean printPreOrderRemainingPhases) {
		this.printPreOrderRemainingPhases = printPreOrderRemainingPhases;
	}

	public void setPhaseId(int phaseId) {
		this.phaseId = phaseId;
	}

	/**
	 * false skips the summary even when a summary printer is enabled.
	 */
	public void setPrintSummary(boolean print) {
		printSummary = print;
	}
}
