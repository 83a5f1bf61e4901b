/*
 * Drives a networked ESC/POS receipt printer over the socket opened by the parent class, turning a
 * PrintableDocument into either an encoded text byte stream or raster images.
 * print(PrintableDocument) picks the path from Static.Configs.printBillAsBitmap. The text path
 * collects every line's alignment and modifier sequences plus encoded text into one buffer and
 * sends it in a single write. The bitmap path renders the document in chunks of up to 50 lines and
 * sends each chunk with the init and image commands. Cut, beep and logo each write one fixed
 * command.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.DeviceList;

import java.io.IOException;
import java.util.ArrayList;

public class PrinterGP090 extends PrinterEscPos {

	/**
	 * Bits tested in the status byte returned by the printer; either one set makes checkStatus
	 * report failure.
	 */
	static final int STATUS_BIT_OPEN = 0x20;
	static final int STATUS_BIT_NO_PAPER = 0x04;
	/**
	 * Number of status requests checkStatus makes before giving up when reads keep failing.
	 */
	static final int GET_STATUS_RETRY = 2;

	/**
	 * Passed to getDialectSeq for every alignment and modifier sequence; nothing in this class
	 * assigns it, so it stays null unless set from elsewhere in the package.
	 */
	EscPosDialect dialect = null;
	
	Context context;
	/**
	 * Starts at the default printer width and is replaced by the device's configured width in the
	 * constructor; the text path pads, centres and draws separators to this many columns.
	 */
	int lineWidth = PrintUtils.getDefaultPrinterWidth();
	
	
	public PrinterGP090(Context mContext, DeviceList.Device targetPrinter) throws IOException {
		// The parent constructor opens the socket and its streams, so a failed connection setup
		// propagates as IOException before the context and width are stored.
		super(mContext, targetPrinter);
		this.context = mContext;
		lineWidth = targetPrinter.printerWidth;
	}
	
	public void sendCmd(byte[] cmd) throws IOException {
		 write(cmd);
	}

	// Requests the printer status, retrying on timeout
	boolean checkStatus() {
		// Each attempt sends the status request and reads one byte; attempts repeat only while the
		// read fails, and a write failure returns false at once.
		int tryCount = 0;
		int status;
		do {
			try {
				write(StGetStatus);
			} catch (IOException e) {
				return false;
			}
			timeout = false;
			status = read();
			tryCount++;
		} while (timeout && tryCount < GET_STATUS_RETRY);
		// Fails if the last read errored, or if a positive status byte has the open or no-paper
		// bit; e.g. 0x24 fails on both bits, while 0x00 passes. A read of -1 is not positive, so
		// it counts as OK.
		if (timeout || status > 0 && (status & (STATUS_BIT_OPEN | STATUS_BIT_NO_PAPER)) != 0)
			return false;
		return true;
	}

	private void print(byte[] data) throws IOException, PrinterStatusException {
		write(data);
	}
	

	
	@Override
	public int getLineWidth() {
		return lineWidth;
	}
	
	@Override
	public void setLineWidth(int width) {
		lineWidth = width;
	}
	
	

	@Override
	public void print(PrintableDocument doc) throws IOException, PrinterStatusException {
		if (Static.Configs.printBillAsBitmap)
			printAsBitmap(doc);
		else
			printAsText(doc);
	}


	public void print(String nullToPrintTextAsBitmapText) throws IOException,PrinterStatusException {
			printAsBitmap(nullToPrintTextAsBitmapText);
	}

	/**
	 * print a Text/Html PrintableDocument
	 * @param doc
	 * @throws IOException
	 * @throws PrinterStatusException
	 */
	public void printAsText(PrintableDocument doc) throws IOException,PrinterStatusException{
		iconv.resetCurrentCp();
		int align = 0;
		byte[] stream = new byte[0];
		for (int i = 0; i < doc.lines.size(); i++) {
			DocumentLine parsedLine = doc.parseLine(i);
			int prectype = parsedLine.getLayoutType();
			// Dual line: forces left alignment, applies the first modifier, then pads left and
			// right text to fill the line. Modifiers 2 and 3 halve the width used for padding,
			// e.g. lineWidth 48 pads to 24 columns. The second modifier is appended after the line
			// break, so it affects what follows.
			if (prectype == 1) { // dual line
				stream = PrintableDocument.cat(stream,doc.getDialectSeq(dialect,9)); // left alignment
				int firstAlign = parsedLine.getFirstModifierForDualAlignement();
				if (firstAlign != -1) {
					stream = PrintableDocument.cat(stream,doc.getDialectSeq(dialect,firstAlign));
					align = firstAlign;
				}
				String left = parsedLine.getLeft();
				String right = parsedLine.getRight();
				if (firstAlign == 2 || firstAlign == 3)
					stream = PrintableDocument.cat(iconv,stream,PrintUtils.getTwoInOneLinePrintableSpacesFormatted(left, right, lineWidth / 2));
				else
					stream = PrintableDocument.cat(iconv,stream,PrintUtils.getTwoInOneLinePrintableSpacesFormatted(left, right, lineWidth));
				stream = PrintableDocument.cat(iconv,stream, "\r\n");
				int secondAlign = parsedLine.getSecondModifierForDualAlignement();
				if (secondAlign != -1) {
					stream = PrintableDocument.cat(stream,doc.getDialectSeq(dialect,secondAlign));
					align = secondAlign;
				}
			} else if (prectype == 0) { // single line
				if (!parsedLine.anyAlignement()) // not already set
						stream = PrintableDocument.cat(stream,doc.getDialectSeq(dialect,9)); // left alignment
				boolean center = false;
				boolean right = false;
				for (LineToken token : parsedLine.tokens) {
					// Code 10 is never sent to the printer; it only makes later text tokens of
					// this line padded with spaces to the middle. Codes below 9 update align, and
					// once align is 2 or 3, right stays true for the rest of the line.
					if (token.modifierCode == 10) // center alignment
						center = true;
					else if (token.modifierCode != -1) {
						stream = PrintableDocument.cat(stream,doc.getDialectSeq(dialect,token.modifierCode));
						if (token.modifierCode < 9) 
							align = token.modifierCode;
						if (align == 2 || align == 3)
							right = true;
					}
					// QR tokens append their own sequence and skip the text handling.
					if (token.type == LineToken.QRCODE_TYPE) {
						stream = PrintableDocument.cat(stream,PrintableDocument.getQRCodeSet(token.s));
						continue;
					}
					if (token.s.length() > 0) { // only if not empty
						String l = checkLine(token.s);
						if (center)
							stream = PrintableDocument.cat(iconv,stream,PrintUtils.getMiddlePrintableSpacesFormatted(l, lineWidth,right));
						else
							stream = PrintableDocument.cat(iconv,stream, l);
					} 
				}
				stream = PrintableDocument.cat(iconv,stream, "\r\n");
			}
		}	
		// Nothing reaches the printer until every line has been built into the stream.
		print(stream);
	}
    private String checkLine(String l){
        // Replaces the three separator markers with a line of the matching character sized to
        // lineWidth; any other text passes through unchanged.
        if (l.equals("<SEPARATOR_LINE1>"))
            l = PrintUtils.getSeparatorLineAsSpaces('*', lineWidth);
        else if (l.equals("<SEPARATOR_LINE2>"))
            l = PrintUtils.getSeparatorLineAsSpaces('-', lineWidth);
        else if (l.equals("<SEPARATOR_LINE3>"))
            l = PrintUtils.getSeparatorLineAsSpaces('=', lineWidth);
        return l;
    }

	/**
	 * stampa un Html PrintableDocument (Bitmap!)
	 * @param doc
	 * @throws IOException
	 * @throws PrinterStatusException
	 */	
	public void printAsBitmap(PrintableDocument doc) throws IOException,PrinterStatusException{
		ArrayList<String> lines = doc.getLines();
		// Renders at most 50 raw lines per bitmap, so each image stays bounded; e.g. 120 lines
		// give images of 50, 50 and 20 lines.
		int done = 0, capacity = 50;

		while (done < lines.size()) {
			
			// doc is reused to hold each chunk; lines was taken beforehand, so the source lines
			// stay available.
			doc = new PrintableDocument();
			int n = 0;
			
			while (n < capacity && done < lines.size()) {
				doc.addRawLine(lines.get(done));
				n++;
				done++;
			};
							
			BitmapPrinter r = new BitmapPrinter(context, doc, lineWidth);
			r.textAsBitmap();        
			byte[] print = r.getPixels();
			int width = r.getWidth() / 8;
			int height = r.getHeight();
			// The pixel array is taken before reset releases the renderer's memory.
			r.reset(); // free memory!
		
		
			byte[] data = cat(StInitPrinter, StPrintImage);
		  	data = cat(data, new byte[] {  } ); // gp090 does not require params!!

		  	data = cat(data, print);
			print(data);
		
		}
	
	}
	
	/**
	 * Unlike the document path, sends the init and image commands in their own write, then a
	 * four-byte header with width in bytes and height, each low byte first, followed by the
	 * pixels; e.g. 384 by 100 pixels gives 48, 0, 100, 0.
	 */
	public void printAsBitmap(String text) throws IOException,PrinterStatusException {
		// create a bitmap from the text
		BitmapPrinter r = new BitmapPrinter(context, text, lineWidth);
		byte[] print = r.getPixels();

		int width = r.getWidth() / 8;
		int height = r.getHeight();

		// initialize printer
		byte[] data = cat(StInitPrinter, StPrintImage);
		print(data);

		// For the aditech customization, waits 500 ms between the command and the image data.
		if (Customization.aditech) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// image size followed by the bitmap
		data = cat(new byte[] { (byte) (width & 0xFF), (byte) ((width & 0xFF00) >> 8), // width in bytes (8 pixels each)
						(byte) (height & 0xFF),
						(byte) ((height & 0xFF00) >> 8), // height
				}, print);
		
		print(data);
	}

	/** Print a bitmap given in an android Bitmap */
	public void printBitmap(Bitmap b) throws IOException, PrinterStatusException {
		// convert the bitmap to 1-bit pixels
		byte[] print = getPixels(b);
		int width = b.getWidth() / 8;
		int height = b.getHeight();

		// initialize printer and print bitmap
		byte[] data = cat(StInitPrinter, StPrintImage);
		data = cat(data, new byte[] {} ); 
		data = cat(data, print);
		print(data);
	}

	/** Transform a bitmap in  a 1-bit pixels stream.. */
	public byte[] getPixels(Bitmap bitmap) {
			

			// A null bitmap yields an empty array.
			if (bitmap == null)
				return new byte[0];

			int h = bitmap.getHeight();
			int w = bitmap.getWidth();

			int[] pix = new int[w * h];
			bitmap.getPixels(pix, 0, w, 0, 0, w, h);

			// Packs pixels in row order, eight per byte, most significant bit first, rounding the
			// byte count up; e.g. 10 pixels give 2 bytes. Only pixels exactly equal to opaque
			// black become 1, and every other colour stays 0.
			byte[] res = new byte[(int) Math.ceil(pix.length / 8.0)];

			for (int i = 0; i < pix.length; i++) {

				byte bit = (byte) ((pix[i] == 0xff000000) ? 1 : 0);
				res[i / 8] |= (bit << (7 - (i % 8)));
			}

			return res;
		}

	
	/**
	 * Cut, beep and logo each send one fixed command through print.
	 */
	@Override
	public void cut() throws IOException, PrinterStatusException {
		print(StCut);	
	}

	@Override
	public void beep() throws IOException, PrinterStatusException {
		print(StBeep);
	}

	@Override
	public void logo() throws IOException, PrinterStatusException {
		print(StPrintLogo);
	}
	
}
