/*
 * Holds one piece of text with the byte sequence used to print it and an alignment, defaulting to
 * the normal style sequence and left alignment. The left-and-right constructor builds its text
 * through PrintUtils.getTwoInOneLinePrintable.
 */
package com.ixvibex.pos.print;

public class PrintableString {
	String printable;
	public static final int ALIGN_RIGHT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_LEFT = 2;
	/**
	 * ALIGN_LEFT is 2 here, so these values do not follow the FORMAT_* numbering in
	 * PrintableDocument.
	 */
	int alignment = ALIGN_LEFT;
	byte[] charset;
	
	public static final String VOIDLINE = "\r\n";
	
	public PrintableString(String printable) {
		this.printable = printable;
		this.charset = PosPrinter.StNormal;
	}
	
	public PrintableString(String printable, byte[] charset){
		this.printable = printable;
		this.charset = charset;
	}

	public PrintableString(String printable, byte[] charset, int alignment){
		this.printable = printable;
		this.charset = charset;
		this.alignment = alignment;
	}
	
	public PrintableString(String left, String right, byte[] charset, int maxChars){
		this.charset = charset;
		printable = composeString(left, right, maxChars);
	}
	
	private String composeString(String left, String right, int maxChars){
		String ret = PrintUtils.getTwoInOneLinePrintable(left, right);
		return ret;
	}
	
	public String getPrintable(){
		return this.printable;
	}
	
	public int getAlignment(){
		return this.alignment;
	}
	
	public byte[] getPrintableCharset(int p){
		return charset;
	}
	
	
}
