/*
 * Checks in the background whether the printers that have pending items for a bill's order are
 * ready, and reports any that are not. The constructor finds the bill's room, loads the order's
 * phases and items, and builds the printer list and an empty warning list. doInBackground runs
 * check(), which probes the printers one by one, opening each, reading its status and closing it,
 * and adds de-duplicated warnings to the shared list. onPostExecute reads that list afterwards and
 * either shows an alert with one line per warning or, only when the list is empty, hands it to the
 * response callback.
 */
package com.ixvibex.pos.print;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.order.Comanda;
import com.ixvibex.pos.order.ComandaData;
import com.ixvibex.pos.order.ComandaPhase;
import com.ixvibex.pos.order.ComandaStruct;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class CheckPrinter extends DialogAsynkTask {
    private int roomId = -1;
    private int phaseId;
    Context ctx;
    private ComandaStruct comandaStruct;
    private ComandaLayout comandaLayout = new ComandaLayout();

    private OperatorList.Operator user;

    private void check() {
        // Counts are computed first, one per printerSet position, so numbersOfDoc.get(i) below
        // belongs to printerSet.get(i).
        ArrayList<Integer> numbersOfDoc = new ArrayList<>();
        for(int j=0; j<printerSet.size(); j++)
            numbersOfDoc.add(getNumberOfPrimaryPrints(printerSet.get(j).index));

        for (int i = 0; i < printerSet.size(); i++) {
            DeviceList.Device d = printerSet.get(i);
            // This test also accepts secondary assignments, but the count only covers primary
            // ones, so a device listed only as a secondary printer passes here and is then skipped
            // by the zero-count test below.
            if(anyToPrintForPhase(d.index)) {
                // se c'è qualcosa da stampare
               if(numbersOfDoc.get(i) > 0) {
                    // se c'è qualche scontrino oltre all'intestazione da stampare
                    DeviceList.Device prnt = d;
                    // With a resolved room, the room's mapped device is probed instead;
                    // getPrinterRoom falls back to the main device when no mapping row exists.
                    if(roomId != -1)
                        prnt = getPrinterRoom(roomId, d.id);


                    // Disabled printers are skipped without any warning.
                    if(prnt.enabled) {
                        PrinterGP090 printer = null;
                        try {
                            printer = new PrinterGP090(ctx, prnt);
                            // A false status gets the same code 3 as a failed connection, which
                            // the dialog shows as not connected.
                            if(!printer.checkStatus())
                                addWarning(new PrintWarning(3, prnt.name));
                        } catch(IOException e) {
                            addWarning(new PrintWarning(3, prnt.name));
                        } finally {
                            // Closing happens in finally so the connection is released even when
                            // checkStatus throws; close may report a printer state through
                            // PrinterStatusException, and that status becomes the warning code.
                            try {
                                if(printer != null)
                                    printer.close();
                            } catch(IOException e) {
                                addWarning(new PrintWarning(3, prnt.name));
                            } catch (PrinterEscPos.PrinterStatusException e) {
                                PrintWarning warn = new PrintWarning(e.printerStatus, prnt.name);
                                addWarning(warn);
                            }
                        }
                    }
                }
            }
            // Scanning stops at the first printer that produced a warning, so the list holds
            // warnings for that printer only and later printers stay unchecked.
            if(warnings.size() > 0)
                break;

        }
    }

	/**
	 * Returns true as soon as any item whose print is requested, in the selected phase or in every
	 * phase when phaseId is -1, lists deviceId as primary or secondary printer.
	 */
	private boolean anyToPrintForPhase(int deviceId) {
	    for (int j = 0; j < comandaStruct.phases.size(); j++) {
	        ComandaPhase comandaPhase = comandaStruct.phases.get(j);
            for (int i = 0; i < comandaPhase.comandaItem.size(); i++) {
                ComandaData.ComandaDataItem comandaItem = comandaPhase.comandaItem.get(i).item;
                if(phaseId != -1 && comandaItem.phaseId != phaseId)
                    continue;
                if(isPrintRequested(comandaItem)) {
                    if(Utils.arrayIndexOf(comandaItem.printerId, deviceId) != -1 ||
                            Utils.arrayIndexOf(comandaItem.secondaryPrinterId, deviceId) != -1)
                        return true;
                }
            }
        }
	    return false;
	}

    /**
     * Same filters as anyToPrintForPhase, counting primary assignments only; for example three
     * requested items, two naming the device as primary and one only as secondary, give 2.
     */
    private int getNumberOfPrimaryPrints(int deviceId) {
        int numberOfDoc = 0;
        for (int j = 0; j < comandaStruct.phases.size(); j++) {
            ComandaPhase comandaPhase = comandaStruct.phases.get(j);
            for (int i = 0; i < comandaPhase.comandaItem.size(); i++) {
                ComandaData.ComandaDataItem comandaItem = comandaPhase.comandaItem.get(i).item;
                if(phaseId != -1 && comandaItem.phaseId != phaseId)
                    continue;
                if(isPrintRequested(comandaItem)) {
                    if(Utils.arrayIndexOf(comandaItem.printerId, deviceId) != -1)
                        numberOfDoc++;
                }
            }
        }
        return numberOfDoc;
    }

    /**
     * stampa_vendite_reparto comes from the layout read from the database when this object is
     * built.
     */
    private boolean isPrintRequested(ComandaData.ComandaDataItem item) {
        // type 3: department sale
        if (item.type == 3) {
            if(comandaLayout.stampa_vendite_reparto == true && item.printerSendStatus == 1)
                return true;
        } else {
            if(item.printerSendStatus == 1)
                return true;
        }
        return false;
    }

    /**
     * Takes the first device_room row for this room and main device; when there is none, the main
     * device itself is returned.
     */
    private DeviceList.Device getPrinterRoom(int roomId, int printerMainId) {
        DeviceList.Device pr = null;
        String sql = "select device_room_device_id from device_room " +
                "where device_room_room_id = " + roomId + " " +
                "AND device_room_main_device = " + printerMainId;
        Cursor cursor = Static.dataBase.rawQuery(sql, null);
        if (cursor.moveToFirst())
            pr = DeviceList.getStampanteById(cursor.getInt(0));
        else
            pr = DeviceList.getStampanteById(printerMainId);
        cursor.close();
        return pr;
    }

    /**
     * Two warnings match when both status and name agree, with null names matching each other.
     */
    private PrintWarning findWarning(PrintWarning w) {
        for (PrintWarning print_w : warnings) {
            if(print_w.status == w.status && (print_w.name == null ? w.name == null : print_w.name.equals(w.name)))
                return print_w;
        }
        return null;
    }

    /**
     * Keeps each status and printer pair once, since one printer can fail both the status check
     * and the close.
     */
    private void addWarning(PrintWarning w) {
        if(findWarning(w) == null)
            warnings.add(w);
    }

    private DeviceList printerSet;
    /**
     * Filled during doInBackground and read in onPostExecute and by the callback.
     */
    public ArrayList<PrintWarning> warnings;
    public interface CheckStatusResponse {
        void onPostExecute(ArrayList<PrintWarning> warnings);
    }

    /**
     * May be null; it is invoked only when no warnings were collected.
     */
    private final CheckStatusResponse response;
    public CheckPrinter(Context callerCtx, Conto conto, Comanda comanda , OperatorList.Operator user, CheckStatusResponse response) {
        ctx = callerCtx;
        phaseId = -1;
        this.user = user;

        RoomList roomList = new RoomList();
        // Room matching runs only with more than one room: the table's room name is compared with
        // each room description, the last match wins, and with no match roomId stays -1 so main
        // printers are used.
        if(roomList.size() > 1) {
            String tab_name = roomList.getNameByTableId(conto.getTableId());
            for (RoomList.Room room : roomList.getList()) {
                if (room.descrizione.equals(tab_name)) {
                    roomId = room.id;
                }
            }
        }
        this.response = response;
        super.init(comanda, ctx.getString(R.string.wait), ctx.getString(R.string.checking_printer_status));
        ComandaStruct data = new ComandaStruct(ctx, conto);
        data.requery(0);
        comandaStruct = data;
        this.printerSet = new DeviceList(3);
        warnings = new ArrayList<PrintWarning>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        check();
        return null;
    };

    @Override
    protected void onPostExecute(final Void object) {
        // The wait state is ended before any alert is shown.
        super.terminate();
        // controlla errori
        if(warnings.size() != 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
            String messages = "";

            for (int i = 0; i < warnings.size(); i++) {
                int status = warnings.get(i).status;
                String name = warnings.get(i).name;
                String strStatus = "";
                // Codes: 3 not connected, 1 open, 2 without paper; any other code leaves strStatus
                // empty, so the line shows only the printer name.
                switch (status) {
                    case 3:
                        strStatus = ctx.getString(R.string.not_connected);
                        break;

                    case 1:
                        strStatus = ctx.getString(R.string.open);
                        break;

                    case 2:
                        strStatus = ctx.getString(R.string.without_paper);
                        break;
                }

                messages += ctx.getString(R.string.printer) + " " + name +
                        " " + strStatus + "\n";

            }
            // The OK button only closes the alert; the response callback is not called on this
            // path.
            dialog.setMessage(messages).setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.create().show();
        }
        else {
            if(response != null)
                response.onPostExecute(warnings);
        }
    }

    public class PrintWarning {
        PrintWarning(int status, String name) {
            this.name = name;
            this.status = status;
        }
        public int status;
        public String name;
    }
}
