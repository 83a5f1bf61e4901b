/*
 * Prints a table-move slip on every enabled printer with a valid address, then lists printer
 * failures in dialogs; the slip says which table was moved into which. The constructor sets up the
 * progress dialog through init, and doInBackground hands the printing to the inner
 * SpostamentoPrinter. onPostExecute dismisses the progress dialog, then shows one AlertDialog per
 * recorded warning. SpostamentoPrinter fills the outer printerSet field in its own init, so the
 * task and the printer share that list.
 */
package com.ixvibex.pos.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class PrintSpostamentoTask extends DialogAsynkTask {

    Context 				context 				;
    DeviceList printerSet;
	SpostamentoPrinter spostamentoPrinter		    ;
	OperatorList.Operator user;

	String tableFrom = null;
	String tableTo = null;

	/**
	 * from and to are stored before SpostamentoPrinter is built because it copies them at
	 * construction; user is read only when print runs.
	 */
	public PrintSpostamentoTask(String processName, String msg, String from, String to, Activity ctx, OperatorList.Operator user) {

		tableFrom = from;
		tableTo = to;
		context = ctx;
		init(ctx, processName, msg);

		spostamentoPrinter = new SpostamentoPrinter(ctx, tableFrom, tableTo);
		this.user = user;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		spostamentoPrinter.print();
		return null;
	}
	/**
	 * Returns the number of dialogs shown, one per distinct warning; must run on the UI thread.
	 */
	int doWarning(){
		int status = 0;
		int cont = 0;
		for (int i = 0; i<spostamentoPrinter.warnings.size();i++) {
			status = spostamentoPrinter.warnings.get(i).status;
			String name = spostamentoPrinter.warnings.get(i).name;
			cont++;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			String state = "";
			// Status 3 also covers I/O failures; unknown codes leave state empty, so only the
			// printer name is shown.
			switch (status){
				case 3: state = context.getString(R.string.not_connected);
					break;
				case 1: state = context.getString(R.string.open);
					break;
				case 2: state = context.getString(R.string.without_paper);
					break;
				default:
					break;
			}
			alertDialogBuilder
					.setMessage(context.getString(R.string.printer) + " "+name+" "+state)
					.setNeutralButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
													int id) {
									dialog.cancel();
								}
							});
			alertDialogBuilder.create().show();
		}
		return cont;
	}
	@Override
	protected void onPostExecute(Void unused) {
		// The progress dialog is dismissed first, then each warning appears in its own dialog.
		progressDialog.dismiss();
		doWarning();
	}




    private class SpostamentoPrinter {
        
        ArrayList<PrintWarning> warnings;
        String from = null;
		String to = null;
        Context ctx = null;
        
        SpostamentoPrinter(Context ctx, String fr, String to) {
            this.from = fr;
            this.to = to;
            this.ctx = ctx;
            init();
        }
        
        /**
         * Assigns the outer task's printerSet, not a field of this class.
         */
        void init() {
            printerSet = new DeviceList(3);
            warnings = new ArrayList<>();
        }
        
        boolean isNewAddress(String add, ArrayList<String> addList) {
            // Matches by exact string equality, so the same address written differently counts as
            // new.
            return (addList.indexOf(add) == -1);
        }

        void print() {
            if (printerSet.size() < 1)
                return;
            
            ArrayList<String> addressesPrinted = new ArrayList<>();
            
            for (int i=0; i<printerSet.size(); i++) {
                DeviceList.Device device = printerSet.get(i);
                // This is the placeholder tag for a '-' separator line, not the drawn line; it is
                // added to the document as an ordinary line.
                String stampa = PrintUtils.getSeparatorLine(PrintUtils.CARATTERE_CORNICE_2);

                if (device.enabled && Utils.isAddressValid(device.address) && isNewAddress(device.address, addressesPrinted)) {
                    PrinterGP090 printer = null;
                    try {
                        printer = new PrinterGP090(ctx, device);
                        PrintableDocument ph = new PrintableDocument();
                        ph.addLine(ctx.getString(R.string.message) + " "+ Utils.getDateTimeString(false), new int[]{4,6});
                        ph.appendFormat(7);

                        ph.appendFormat(0);
                        ph.addLine(stampa);
                        int max_len = 20;

                        // The operator name is capped at 20 characters, as on the cancellation
                        // slip.
                        int len = user.name.length();
                        if(len > max_len)
                            len = max_len;
                        String operatore = ctx.getString(R.string.operator) + ": "+ user.name.substring(0,len);
                        ph.addLine(operatore);
                        ph.addBlankLines(1);
                        ph.addLine(from + " "+ctx.getString(R.string.spostato), 2);
                        ph.addLine("in " + to, 2);

                        printer.print(ph);
                        printer.cut();
                        if (device.beep)
                            printer.beep();
                        
                        addressesPrinted.add(device.address);
                    } catch (PrinterEscPos.PrinterStatusException pe) {
                        addWarning(new PrintWarning(pe.printerStatus, device.name));
                    } catch (IOException ex) {
                        // I/O failures are stored as status 3, which doWarning shows as not
                        // connected.
                        addWarning(new PrintWarning(3, device.name));
                    } finally {
                        // Closing runs even after a failure; its own errors add a warning unless
                        // an identical one is already stored.
                        if(printer != null)
							try {
								printer.close();
							} catch (IOException ex) {
								addWarning(new PrintWarning(3, device.name));
							} catch (PrinterEscPos.PrinterStatusException pe) {
								addWarning(new PrintWarning(pe.printerStatus, device.name));
							}
                    }
                }
            }
        }
        


        /**
         * Equal status and equal name make a duplicate, with a null name matching only null.
         */
        PrintWarning findWarning(PrintWarning warn) {
            for (PrintWarning w : warnings)
                if ((w.status == warn.status) && (w.name == null ? warn.name == null : w.name.equals(warn.name)))
                    return w;
            return null;
        }

        void addWarning(PrintWarning warn) {
            if (findWarning(warn) == null)
                warnings.add(warn);
        }
        
        class PrintWarning {
            String name;
            int status;

            PrintWarning(int stat, String nam) {
                name = nam;
                status = stat;
            }
        }
    }

}
