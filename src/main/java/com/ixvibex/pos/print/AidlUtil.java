/*
 * Access to the built-in printer of the Sunmi V1/V1s (PrinterV1, Login). On the device the
 * printer is driven through the Sunmi print service (woyou.aidlservice.jiuiv5) and its AIDL
 * interface; neither is part of this build, so this class stands in for the connection to that
 * service: connectPrinterService finds no service and leaves the printer disconnected, isConnect
 * says so, and the print calls reach no printer: each one is written to the log (tag AidlUtil),
 * which is where a run shows what the built-in printer would have printed.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.util.Log;

public class AidlUtil {
	private static final String TAG = "AidlUtil";
	private static final AidlUtil instance = new AidlUtil();

	private boolean connected = false;

	private AidlUtil() {
	}

	public static AidlUtil getInstance() {
		return instance;
	}

	public boolean isConnect() {
		return connected;
	}

	public void connectPrinterService(Context context) {
		Log.w(TAG, "no Sunmi print service in this build: built-in printer not connected");
	}

	public void initPrinter() {
		Log.i(TAG, "init");
	}

	public void printText(String text, int size, boolean bold, boolean underline) {
		Log.i(TAG, "text size=" + size + " bold=" + bold + " underline=" + underline + ": " + text);
	}

	/** 0 left, 1 centre, 2 right */
	public void setAlignment(int alignment) {
		Log.i(TAG, "alignment " + alignment);
	}

	public void printQr(String data, int moduleSize, int errorLevel) {
		Log.i(TAG, "qr size=" + moduleSize + " level=" + errorLevel + ": " + data);
	}

	/** feeds three lines, so that the last printed line clears the tear bar */
	public void print3Line() {
		Log.i(TAG, "feed 3 lines");
	}
}
