/*
 * Holds printer settings as mutable static fields that every part of the program reads and writes
 * directly, with no instance and no checks. The fields cover printable area, page mode, sensor
 * mode, connection type, test flags and cut/tear spacing.
 */
package com.ixvibex.pos.print;

public class PrinterProperty {
	/**
	 * Starts empty; nothing in this class assigns it.
	 */
	public static String Barcode = "";
	// Dimesnsione (larghezza in pixel) dell'area stampabile
	public static int PrintableWidth = 0;
	// Modalità pagina dell'area stampabile
	public static boolean Pagemode = false;
	// Coordinate dell'area stampabile
	public static String PagemodeArea = "";
	// Mode of the status-sensor installed in printer
	public static int StatusMode;
	// Printer connection method
	public static int ConnectType;
	// Flag di test
	public static boolean GetRemainingPower = false;
	// Flag di test
	public static boolean Cashdrawer;
	// Flag di test
	public static boolean Buzzer = false;
	// Flag di test
	public static boolean Cut = false;
	// Cutting spacing
	public static int CutSpacing = 0;
	// Tearing spacing
	public static int TearSpacing = 50;
	// Stampa scontrino di prova
	public static boolean SampleReceipt = true;
}
