/*
 * Prints a free-text message, stamped with the date, table, printer name and operator, on one
 * chosen printer or on every printer in a device list. The private print method builds a
 * PrintableDocument and sends it through a PrinterGP090, then cuts, beeps if the device asks for
 * it, and closes. printOne and printAll catch each printer's failure and record it in the shared
 * warnings list, which addWarning keeps free of duplicates, so callers read warnings after
 * printing.
 */
package com.ixvibex.pos.print;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class MessagePrinter {

	Context ctx = null;
	String tableDescr;
	
	OperatorList.Operator user;
	
	Integer printerId = null;
	String message = null;
	
	public MessagePrinter(Context context, String table, String message, OperatorList.Operator user) {
		ctx = context;
		this.message = message;
		tableDescr = table;
		warnings = new ArrayList<MessagePrinter.PrintWarning>();
		this.user = user;
	}
	
	public MessagePrinter(Context context, String table, String message, Integer printerId, OperatorList.Operator user) {
		ctx = context;
		this.message = message;
		this.printerId = printerId;
		tableDescr = table;
		warnings = new ArrayList<MessagePrinter.PrintWarning>();
		this.user = user;
	}
	
	private void print(DeviceList.Device dev) throws IOException, PrinterEscPos.PrinterStatusException {
		PrinterGP090 print = new PrinterGP090(ctx, dev);
		PrintableDocument doc = new PrintableDocument();
		doc.addLine(ctx.getString(R.string.message) + " " + Utils.getDateTimeString(false), new int[]{4, 6});
		doc.appendFormat(7);
		doc.appendFormat(0);
		// Bitmap printing gets one extra blank line after the header.
		if(Static.Configs.printBillAsBitmap) {
			doc.addBlankLines(2);
		} else {
			doc.addBlankLines(1);
		}
		doc.addLine(ctx.getString(R.string.table) + " " + tableDescr + " - " + dev.name, 2);
		doc.addBlankLines(1);
		// Caps the printed operator name at 20 characters: a 25-character name keeps its first 20,
		// and a shorter one prints whole.
		int size = user.name.length();
		if (size > 20)
			size = 20;
		doc.addLine(user.name.substring(0, size));
		doc.addBlankLines(1);
		doc.addLine(message, 2);
		// Cut, beep and close run only if printing did not throw.
		print.print(doc);
		print.cut();
		if (dev.beep)
			print.beep();
		print.close();
	}
	
	/**
	 * id is passed to getPrinterByIndex; an IOException is recorded as status 3, and a status
	 * exception is recorded with the printer's own status.
	 */
	public void printOne(int id){
		DeviceList devices = new DeviceList(3);
		DeviceList.Device d = devices.getPrinterByIndex(id);
		try {
			print(d);
		} catch (IOException e) {
			addWarning(new PrintWarning(3, d.name));
			e.printStackTrace();
		} catch (PrinterEscPos.PrinterStatusException e) {
			addWarning(new PrintWarning(e.printerStatus, d.name));
			e.printStackTrace();
		}
	}
	
	public void printAll() {
		DeviceList devices = new DeviceList(3);
		// A failing printer does not stop the loop; unlike printOne, stack traces are not printed.
		for(int i=0; i<devices.size(); i++) {
			DeviceList.Device d = devices.get(i);
			try {
				print(d);
			} catch (IOException e) {
				addWarning(new PrintWarning(3, d.name));
			} catch (PrinterEscPos.PrinterStatusException e) {
				addWarning(new PrintWarning(e.printerStatus, d.name));
			}
		}
	}

	// rappresenta il warning: contiene il nome della stampante e lo stato del warning in tale stampante (un int)
	public class PrintWarning {
		public String name;	
		public int status;
		PrintWarning(int st, String n) { this.name = n; this.status = st; }
	}
	/**
	 * Created empty by both constructors; addWarning and findWarning need it non-null.
	 */
	public ArrayList<PrintWarning> warnings;
	/**
	 * Matches on equal status and equal name, treating two null names as equal.
	 */
	PrintWarning findWarning(PrintWarning p) {
		for(PrintWarning pw : warnings) 
			if(pw.status == p.status && (pw.name == null ? p.name == null : pw.name.equals(p.name))) 
			{ return pw; }
		return null;
	}
	void addWarning(PrintWarning w) {
		// non aggiungo warning uguali, controllo sulla stessa stampante (nome) e stesso stato di warning (status, tipo int)
		if(findWarning(w) == null)
			warnings.add(w);
	}
}
