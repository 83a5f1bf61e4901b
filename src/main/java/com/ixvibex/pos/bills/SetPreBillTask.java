/*
 * Prints the pre-bill for a comanda in the background. If printing produced no printer warnings,
 * it marks the bill as pre-billed and lets the comanda close itself. The constructor requeries the
 * comanda's structure and builds the BillPrinter up front, doInBackground only calls print with
 * the procapite string, and onPostExecute turns the printer's warnings into alert dialogs.
 * setProcapite must be called before the task runs for its value to reach the printer; otherwise
 * null is passed.
 */
package com.ixvibex.pos.bills;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.Comanda;
import com.ixvibex.pos.order.ComandaStruct;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.print.BillPrinter;
import com.ixvibex.pos.print.PrinterSet;
import com.ixvibex.sync.OperatorList;

public class SetPreBillTask extends DialogAsynkTask {

	private String procapite = null;
	Conto conto = null;
	Comanda comanda = null;
	ComandaStruct comandaStruct;
	BillPrinter billPrinter;

	float abbuono;
	boolean chiudiDopoPreconto = false;
	OperatorList.Operator operator;
	PrinterSet printerSet;
	

	public SetPreBillTask(String msg1, String msg2, 
			Conto conto, 
			Comanda comanda, 
			float abbuono, 
			OperatorList.Operator operator, 
			boolean chiudi) {
		super();
		this.conto = conto;
		this.comanda = comanda;
		comandaStruct = comanda.getStruct();
		comandaStruct.requery(0, false, true);
		this.abbuono = abbuono;
		this.operator = operator;
		this.chiudiDopoPreconto = chiudi;
		// The comanda serves as the Activity for the progress dialog and later for the warning
		// dialogs.
		init(comanda, msg1, msg2);
		
		billPrinter = new BillPrinter(comanda, conto, comandaStruct, abbuono, operator);
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		billPrinter.print(procapite);
		return null;
	}
	

	int doWarning() {
		int numErrors = 0;
		
		for (int i = 0 ; i < billPrinter.warnings.size(); i++) {		
			int status = billPrinter.warnings.get(i).status;
			String displayName = billPrinter.warnings.get(i).name;
			numErrors++;
			AlertDialog.Builder builder = new AlertDialog.Builder(comanda);
			 
        	String statusString = "";
        	if (status == 3)
        		statusString = comanda.getString(R.string.not_connected);
        	else if (status == 1)
        		statusString = comanda.getString(R.string.open);
        	else if (status == 2)
        		statusString = comanda.getString(R.string.without_paper);
        	
            builder.setMessage(comanda.getString(R.string.printer) + " " + displayName + " " + statusString)
                   .setNeutralButton(comanda.getString(R.string.ok), new DialogInterface.OnClickListener() {
     					@Override
     					public void onClick(DialogInterface dialog, int which) {
     						dialog.cancel();
     						unlockScreen();
     					}
     				});
     		   
     		AlertDialog alert = builder.create();
            alert.show();           
		}
		return numErrors;
	}


	/**
	 * funzione che setta il conto come preconto.
	 */
	public void setPreconto() {
		conto.setPreconto(true);
	}

	@Override
	protected void onPostExecute(Void result) {
		// With preconto_esci equal to 1, only the progress dialog is dismissed, instead of calling
		// terminate.
		if (this.operator.preconto_esci == 1) {
			super.progressDialog.dismiss();
		}
		else {
			super.terminate();
		}
		// Any warning shows its dialog and skips both marking the bill and closeAfterPreconto.
		if (doWarning() == 0) {
			setPreconto();
			comanda.closeAfterPreconto();
		}
	}

	public void setProcapite(String procapite) {
		this.procapite = procapite;
	}

}
