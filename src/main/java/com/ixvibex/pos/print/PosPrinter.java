/*
 * Abstract base for ESC/POS printers: subclasses implement printing a PrintableDocument, cutting,
 * beeping, logo printing, line width and closing, and each of these can throw IOException or
 * PrinterEscPos.PrinterStatusException. It also supplies shared static command byte arrays for
 * subclasses to send, plus cat helpers that append a byte or an array to build outgoing byte
 * buffers. The class holds no state of its own beyond an Iconv instance for character conversion.
 */
package com.ixvibex.pos.print;

import com.ixvibex.pos.ui.iconv.Iconv;

import java.io.IOException;

public abstract class PosPrinter {

	public static String BIG5 = "";
	/**
	 * Standard Java charset name for Latin-1 encoding.
	 */
	public static String ISO = "ISO-8859-1"; 
	
	public abstract void  close()  throws IOException, PrinterEscPos.PrinterStatusException;
	public abstract int getLineWidth();
	public abstract void setLineWidth(int value);
	public abstract void cut()  throws IOException, PrinterEscPos.PrinterStatusException;
	public abstract void logo() throws IOException, PrinterEscPos.PrinterStatusException;
	public abstract void print(PrintableDocument doc) throws IOException, PrinterEscPos.PrinterStatusException;
	public abstract void beep() throws IOException, PrinterEscPos.PrinterStatusException;
	
	
	// ===== protocollo per la gestione delle stampanti ESC/POS ================================
	
	// caratteri/simboli di protocollo
	static byte fs = 0x1C;
	/**
	 * These single bytes must stay declared above the arrays that use them, since Java rejects a
	 * forward reference to a static field by simple name inside an initializer.
	 */
	static byte gs = 0x1D;
	static byte esc = 0x1B; 
	static byte init = 0x40;
	static byte Newline = 0x0A;
	static byte alignement_left = 0x00;
	static byte alignement_center = 0x01;
	static byte alignement_right = 0x02;
					
	// sequenze di stampa
	public static byte[] StGetStatus = {0x10, 0x04, 0x01};
	public static byte[] StNormal = {esc, (byte)'!', 0x00};					// stampa nani bold inverso dobbè
	public static byte[] StNormal2 = {esc, (byte)'!', 0x08};
	public static byte[] StDblHW = {esc, (byte)'!', 0x30};					// stampa double-height + double-width
	public static byte[] StDblW = {esc, (byte)'!', 0x20};					// stampa double-width
	public static byte[] StDblH = {esc, (byte)'!', 0x10};					// stampa double-height 
	public static byte[] StDblH2 = {esc, (byte)'!', 0x18};
	public static byte[] StBIGChar = {gs, (byte)'!', 0x11};				// stampa BIG
	public static byte[] StHugeChar = {gs, (byte)'!', 0x22};				// stampa HUGE
	public static byte[] SetNegativo = {gs, (byte)'B', 0x01};				// stampa negativo bianco su fondo nero 
	public static byte[] UnsetNegativo = {gs, (byte)'B', 0x00};
	public static byte[] StPositivo = {gs, (byte)'B', (byte)'0'};			// stampa positiva nero su fondo bianco
	public static byte[] StAlignLeft = {esc, (byte)'a', alignement_left};			// allineamento a sinistra
	public static byte[] StAlignCenter = {esc, (byte)'a', alignement_center};		// allineamento a centro
	public static byte[] StAlignRight = {esc, (byte)'a', alignement_right};			// allineamento a destra
	public static byte[] StBeep = {esc, (byte)'B', 0x03, 0x02};
	public static byte[] StCut = {gs, (byte)'V', 0x41, 0x00};
	public static byte[] StCut2 = {esc, (byte)'m'};
	public static byte[] StPrintLogo = {fs, (byte)'p', 0x01, 0x00};
	public static byte[] StPrintImage = {gs, (byte)'v', 0x30, 0x00}; 		// print image rapida (24 dotX)
	public static byte[] StDrawer = {esc, (byte)'p', 0x00, 0x19, 0x78};
	public static byte[] StLineFeed = {esc, (byte)'d', 0x01};
	public static byte[] StInitPrinter = {esc, (byte)'@'};
	public static byte[] StSpecifyCineseMode = {fs, (byte)'&'};
	public static byte[] StCancelCineseMode = {fs, (byte)'.'};
	public static byte[] StSetDoubleCineseChar = {fs, (byte)'W', 0x01};
	public static byte[] StUnsetDoubleCineseChar = {fs, (byte)'W', 0x00};
	
	// variabili di formattazione da incapsulare 
	static byte alignement = 'a';
	/**
	 * Each repeats the letter used as the second byte of a sequence above, such as 'a' in
	 * StAlignLeft and '!' in StNormal; openDrawer and printNVBitImage are both 'p'.
	 */
	static byte printMode = '!';
	static byte invertMode = 'B';
	static byte changePage = 't';
	static byte LineFeedAmount = '3';
	static byte openDrawer = 'p';
	static byte setInternationalChars = 'R';
	static byte bmpMode = '*';
	static byte printRasterBitImage = (byte)'v';
	static byte printNVBitImage = 'p';
	
	// questo serve per convertire i caratteri per la stampa di ideogrammi
	Iconv iconv = new Iconv();

	/**
	 * Package-private, so only classes in this package can extend PosPrinter.
	 */
	PosPrinter() {}

	// ----- done with properties and definitions -----
	
	public byte[] cat(byte[] vec, byte c) {
		// A null vec starts a new one-byte array, so callers can build a buffer from null; for
		// example cat({0x1B}, 0x40) returns {0x1B, 0x40}.
		if(vec == null)
			return new byte[] {c};
		// Every call allocates and copies the whole array, so appending n bytes one at a time
		// costs about n squared byte copies.
		byte[] ret = new byte[vec.length + 1];
		System.arraycopy(vec, 0, ret, 0, vec.length);
		ret[vec.length] = c;
		return ret;
	}
	
	protected byte[] cat(byte[] vec1, byte[] vec2) {
		// When vec1 is null, vec2 itself is returned rather than a copy, so the result and vec2
		// share storage.
		if(vec1 == null)
			return vec2;
		byte[] ret = new byte[vec1.length + vec2.length];
		System.arraycopy(vec1, 0, ret, 0, vec1.length);
		// vec2 is copied starting at index vec1.length; {1,2} and {3} give {1,2,3}.
		System.arraycopy(vec2, 0, ret, vec1.length, vec2.length);
		return ret;
	}

}
