/*
 * Prints a test page on the pre-bill printer returned by DeviceList and reports printer problems
 * as dialogs. doInBackground runs printOnInternal, which collects failures as status codes in the
 * warnings list. onPostExecute then shows one alert per collected warning. Only Sunmi V1 and V1s
 * platforms get a printer driver; on any other platform the test ends at once with a not-connected
 * warning. addWarning drops entries whose status and name match an existing one, so a print
 * failure followed by the same close failure gives a single dialog.
 */
package com.ixvibex.pos.bills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.print.PrintUtils;
import com.ixvibex.pos.print.PrintableDocument;
import com.ixvibex.pos.print.PrinterEscPos;
import com.ixvibex.pos.print.PrinterV1;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;

import java.io.IOException;
import java.util.ArrayList;

public class PrinterTestTask extends DialogAsynkTask {

	/**
	 * One printer problem: the printer's name and a status code, where 1 shows as open, 2 as
	 * without paper and 3 as not connected.
	 */
	public class PrintWarning {
		public String name;
		public int status;
		PrintWarning (int t, String n) {
			this.name = n;
			this.status = t;
		}
	}
	
	Context context;	
	
	public ArrayList<PrintWarning> warnings = new ArrayList<PrintWarning>();
	
	public PrinterTestTask(Context context) {
		super();
		this.context = context;
		// The context must be an Activity, since it is cast here for the progress dialog.
		init((Activity) context, context.getString(R.string.wait), "test....");
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		printOnInternal();
		return null;
	}
	
	
	public void printOnInternal() {
		DeviceList.Device printer = DeviceList.getStampantePreconti(context);
		int printerWidth = printer.printerWidth;
		String separator = PrintUtils.getSeparatorLine('-');
		
		PrinterEscPos p = null;
		
		try {
			if(Platform.isSunmiV1() ||
					Platform.isSunmiV1s() )
			{
				p = new PrinterV1(context, printer);
			}
			// p stays null unless a Sunmi V1 or V1s was detected.
			if (p == null) {
				// status 3: printer not connected
				addWarning(new PrintWarning(3, printer.name));
				return;
			}
			PrintableDocument document = new PrintableDocument();
			document.addLine("RCH GROUP SPA", new int[] {10, 4});
			document.addBlankLines(1);
			document.addLine("V1 PRINT TEST", 9);
			document.addLine(PrintUtils.getTwoInOneLinePrintable("Hw ID: ", MainClient.getInstance().getAndroidId()));
			document.addBlankLines(1);
			document.addLine(Utils.getDateTimeString(false));			
			document.addBlankLines(2);
			// Printing, cutting and the optional beep run in that order. An exception at any step
			// skips the rest, but the finally block still closes the printer.
			p.print(document);
			p.cut();
			if (printer.beep) {
				p.beep();
			}
		}  catch (IOException e) {
			// status 3: printer not connected
			addWarning(new PrintWarning(3, printer.name));
		}
		catch (PrinterEscPos.PrinterStatusException e) {
			addWarning(new PrintWarning(e.printerStatus, printer.name));
		} finally {
			// Close errors are recorded too, so a printer that printed correctly can still produce
			// a warning.
			if (p != null) {
				try {
					p.close();
				}  catch (IOException e) {
					addWarning(new PrintWarning(3, printer.name));
				}
				catch (PrinterEscPos.PrinterStatusException e) {
					addWarning(new PrintWarning(e.printerStatus, printer.name));
				}
			}
		}
	}

	int doWarning() {
		int numErrors = 0;
		
		for (int i = 0; i < warnings.size(); i++) {
			int status = warnings.get(i).status;
			String displayName = warnings.get(i).name;
			numErrors++;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			 
        	String statusString = "";
        	// Status codes other than 1, 2 and 3 leave the text empty, so the dialog shows only
        	// the printer name.
        	if (status == 3)
        		statusString = context.getString(R.string.not_connected);
        	else if (status == 1)
        		statusString = context.getString(R.string.open);
        	else if (status == 2)
        		statusString = context.getString(R.string.without_paper);
        	
            builder.setMessage(context.getString(R.string.printer) + " " + displayName + " " + statusString)
                   .setNeutralButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
     					@Override
     					public void onClick(DialogInterface dialog, int which) {
     						dialog.cancel();
     						// Each dialog's OK button unlocks the screen on its own, so with
     						// several warnings the first dismissal already unlocks it.
     						unlockScreen();
     					}
     				});
     		   
     		AlertDialog alert = builder.create();
            alert.show();           
		}
		return numErrors;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.terminate();
		
		doWarning();
				
	}
	
	PrintWarning findWarning(PrintWarning warning) {
		for (PrintWarning warn : warnings) {
			// Names are compared with equals and may be null on both sides.
			if (warn.status == warning.status && (warn.name == null ? warning.name == null : warn.name.equals(warning.name)))
				return warn;
		}
		return null;
	}
	
	void addWarning(PrintWarning warning) {
		if (findWarning(warning) == null) {
			warnings.add(warning);
		}	
	}

}
