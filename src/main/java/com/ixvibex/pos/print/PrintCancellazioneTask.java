/*
 * Prints a cancellation slip for deleted order items on each configured printer, then reports
 * printer problems in dialogs. An item goes to a printer when its list of printer indices holds
 * that printer's index. doInBackground, or execute_ on the caller's thread, hands the work to the
 * inner RemovePrinter. It walks its DeviceList, builds one PrintableDocument per printer and
 * records print or close failures as deduplicated warnings. The warning list lives in
 * RemovePrinter and is read afterwards by haveWarnings and doWarning, which onPostExecute calls on
 * the UI thread.
 */
package com.ixvibex.pos.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.DeletedItemList;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class PrintCancellazioneTask extends AsyncTask<String, Void, String> {

    private String tableName;
    DeviceList printerSet ;
    DeletedItemList  entries ;
    Context         context                 ;
    RemovePrinter removePrinter             ;
    OperatorList.Operator user ;

    /**
     * RemovePrinter is built here, so its printer list is created on the calling thread before
     * execution; entries and user are only read when print runs, so they must stay valid until
     * then.
     */
    public PrintCancellazioneTask(Context ctx, String tableName,  DeletedItemList entries, OperatorList.Operator user) {
        context = ctx;
        this.tableName = 	tableName;
        this.entries = entries;
        removePrinter = new RemovePrinter(ctx);
        this.user = user;

    }
    /**
     * True once at least one print or close failure has been recorded; meaningful only after print
     * has run.
     */
    public boolean haveWarnings(){
        if(removePrinter.warnings.size() > 0)
            return true;
        return false;
    }
    /**
     * Shows one dialog per distinct warning and returns how many were shown, which equals the size
     * of the warning list; it must run on the UI thread since it builds dialogs.
     */
    public int doWarning(){
        int status = 0;
        int cont = 0;
        for (int i = 0; i<removePrinter.warnings.size();i++) {
            status = removePrinter.warnings.get(i).status;
            String name = removePrinter.warnings.get(i).name;
            cont++;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    context);
            String desc = "";
            // Status 3 is also the code I/O failures are recorded with; any other code leaves desc
            // empty, so the message holds only the printer name.
            switch (status){
                case 3: 
                    desc = context.getString(R.string.not_connected);
                    break;
                case 1: 
                    desc = context.getString(R.string.open);
                    break;
                case 2: 
                    desc = context.getString(R.string.without_paper);
                    break;
            }
            alertDialogBuilder
                    .setMessage(context.getString(R.string.printer) + " "+name +" "+ desc)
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
    protected void onPostExecute(String result) {
        // The cast requires the context passed in to be an Activity; dialogs are skipped when that
        // Activity is finishing, so none are attached to a closing window.
        if (!((Activity) context).isFinishing())
            doWarning();
    }

    /**
     * Runs the same printing as doInBackground but on the caller's thread and shows no warnings;
     * the caller can check haveWarnings and call doWarning itself.
     */
    public void execute_(){
        removePrinter.print();
    }

    @Override
    protected String doInBackground(String... params) {
        removePrinter.print();
        return null;
    }




    /**
     * Holds the printer list and the warnings collected while printing; the warnings list is the
     * state the outer task reads afterwards.
     */
    private class RemovePrinter {

        DeviceList printerSet ;
        ArrayList<PrintWarning> warnings ;

        Context ctx = null;

        RemovePrinter(Context ctx) {
            this.ctx = ctx;
            init();
        }

        void init() {
            printerSet = new DeviceList(3);
            warnings = new ArrayList<>();
        }

        boolean isAddressValid(DeviceList.Device dev) {
            return (dev.address != null) && (dev.address.split("\\.").length == 4);
        }

        //estrae tutti gli item con una determinata stampante associata
        DeletedItemList getItemsForPrinter(int printer) {
            // An item lands here when its printer index array holds this printer, e.g. printer 2
            // and array {1,2}; an item listing several printers is copied into each of their
            // lists.
            DeletedItemList printerEntries = new DeletedItemList();
            for (int i = 0; i < entries.size(); i++) {
                int[] intarray = entries.getPrinter(i);

                if (Utils.arrayIndexOf(intarray, printer) != -1)
                    printerEntries.add(entries.get(i));
            }
            return printerEntries;
        }

        void print() {
            // With no configured printers nothing is printed and no warning is added.
            if (printerSet.size() < 1)
                return;

            ArrayList<String> addressesPrinted = new ArrayList<>();

            for (int i=0; i<printerSet.size(); i++) {
                DeviceList.Device device = printerSet.get(i);
                DeletedItemList deviceEntries = getItemsForPrinter(device.index);

                // Printers with an invalid address or no matching items are skipped without a
                // warning.
                if (isAddressValid(device)  && (deviceEntries.size() > 0)) {
                    PrinterGP090 printer = null;
                    try {
                        // The connection is opened before anything is known to be printable, so a
                        // connection failure raises a warning even when all of this printer's
                        // items turn out unsent.
                        printer = new PrinterGP090(context, device);
                        PrintableDocument ph = new PrintableDocument();
                        ph.addLine(ctx.getString(R.string.message) + " "+ Utils.getDateTimeString(false), new int[]{4,6});
                        ph.appendFormat(7);
                        ph.addBlankLines(1);

                        ph.addLine(ctx.getString(R.string.table)+" "+ tableName + " - " + device.name, 2);

                        ph.addBlankLines(1);

                        // The operator name is cut to at most 20 characters, e.g. a 25-character
                        // name keeps its first 20; shorter names are used whole.
                        int max_len = 20;
                        int len = user.name.length();

                        if(len > max_len)
                            len = max_len;
                        String op = ctx.getString(R.string.operator) + ": "+ user.name.substring(0,len);
                        ph.addLine(op);
                        ph.addBlankLines(1);
                        ph.addLine(ctx.getString(R.string.cancellazione).toUpperCase(), 2);

                        // This flag turns true once any sent item is found; unsent items are
                        // skipped entirely, and if none of this printer's items were sent nothing
                        // is printed.
                        boolean m_onlySent = false;
                        for (int j = 0; j < deviceEntries.size(); j++) {
                            if(!deviceEntries.get(j).comandaDataItem.sent){
                                continue;
                            }else{
                                m_onlySent = true;
                            }

                            ph.addLine(deviceEntries.getQuantity(j)+" "+deviceEntries.getDescription(j), 4);

                            String sd = deviceEntries.getSecondaryDescription(j);
                            // Empty values and the literal text "null" in any case are treated as
                            // missing.
                            if (sd != null && sd.length()>0 && !sd.equalsIgnoreCase("null")) {
                                ph.addLine(sd, 4);
                            }

                            // Aggiungo eventuali modificatori
                            ArrayList<String> mods = deviceEntries.getVariants(j);
                            if (mods != null)
                                for (int k = 0; k < mods.size(); k++)
                                    ph.addLine(mods.get(k), 4);

                            String nota = deviceEntries.getNota(j);
                            if(nota != null && nota.length()>0 && !nota.equalsIgnoreCase("null")) {
                                ph.addLine(nota, 4);
                            }

                            ph.addBlankLines(1);
                        }
                        // Cut and beep follow only a successful print; an exception at any step
                        // skips the rest and records a warning instead.
                        if(m_onlySent) {
                            printer.print(ph);
                            printer.cut();
                            if (device.beep)
                                printer.beep();
                            addressesPrinted.add(device.address);
                        }
                    } catch (PrinterEscPos.PrinterStatusException pe) {
                        addWarning(new PrintWarning(pe.printerStatus, device.name));
                    } catch (IOException ex) {
                        // Connection and I/O failures are recorded with status 3, the code
                        // doWarning shows as not connected.
                        addWarning(new PrintWarning(3, device.name));
                    } finally {
                        // Closing runs whether or not printing succeeded; a failure here adds a
                        // warning, which addWarning drops if this printer already has one with the
                        // same status.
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
         * Two warnings match when status and printer name are equal, with a null name matching
         * only another null.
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

        /**
         * One printer problem: the printer's name and a status code that doWarning turns into
         * text.
         */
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
