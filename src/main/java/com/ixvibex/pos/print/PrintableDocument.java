/*
 * Builds a print job as a list of text lines whose formatting is carried by inline tags: <ESC^n^m>
 * for escape sequences and <QRCODE^size>text</QRCODE> for QR codes. A static table, filled once by
 * initStatic, maps each tag to its byte sequence, and a tag's index in it serves as the format
 * code, so indices 0 to 13 match the FORMAT_* constants. A static pending-format array, shared by
 * all instances, becomes the tag prefix of the next line added by a method that calls
 * getPendigTag, and is then cleared. parseLine splits a tagged line back into tokens for a
 * printer, and getQRCodeSet turns a QR tag into printer bytes.
 */
package com.ixvibex.pos.print;

import android.util.Log;

import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.iconv.Iconv;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public class PrintableDocument {

	public static final int LINE_LAYOUT_DUAL_ALIGNEMENT = 1;
	public static final int LINE_LAYOUT_ILLEGAL_ALIGNEMENT = 2;
	public static final int LINE_LAYOUT_SINGLE_ALIGNEMENT = 0;
	public static final int LINE_LAYOUT_MAX_CHARS = 40;
	
	
	public boolean cut = true;
	
	/**
	 * Shared by all instances and built only while null; the add order fixes each tag's code, so
	 * inserting an entry shifts every later code.
	 */
	static ArrayList<EscSeq> EscSeqs;
	
	// formato per la stampa del documento
	public static final int FORMAT_UNDEFINED = -1;
	public static final int FORMAT_NORMAL = 0;
	public static final int FORMAT_NORMAL2 = 1;
	public static final int FORMAT_DOUBLE_HW = 2;
	public static final int FORMAT_DOUBLE_W = 3;
	public static final int FORMAT_DOUBLE_H = 4;
	public static final int FORMAT_DOUBLE_H2 = 5;
	public static final int FORMAT_NEGATIVE = 6;
	public static final int FORMAT_UNSET_NEGATIVE = 7;
	public static final int FORMAT_POSITIVE = 8;
	public static final int FORMAT_ALIGN_LEFT = 9;
	public static final int FORMAT_ALIGN_CENTER = 10;
	public static final int FORMAT_ALIGN_RIGHT = 11;
	public static final int FORMAT_BIG_TEXT = 12;
	public static final int FORMAT_HUGE_TEXT = 13;
	
	/**
	 * Static, so a preset made on one document is consumed by whichever document adds next.
	 * getPendigTag sets it to null, and initStatic refills NORMAL plus ALIGN_LEFT only when it is
	 * null.
	 */
	static int[] pendingFormatCodes;
	
	// viene usato <ESC^n^m> dove n e m sono il secondo e il terzo byte della sequenza di escape
	static final String ESC_PREFIX = "<ESC^";
	
	// viene usato per <QRCODE^size>Testo</QRCODE> dove size è un intervallo da 1 a 16 e Testo è il testo da codificare
	static final String QRCODE_PREFIX = "<QRCODE^";
	static final String QRCODE_POSTFIX = "</QRCODE>";
	
	ArrayList<String> lines;
	
	/**
	 * Needs at least three bytes; bytes 1 and 2 are written as signed decimals, so 33 and 0 give
	 * <ESC^33^0> and a byte above 127 shows as negative.
	 */
	static public String getTag(byte[] seq) {
		return ESC_PREFIX + seq[1] + "^" + seq[2] + ">";
	}
	
	public PrintableDocument() {
		initStatic();
		lines = new ArrayList<String>();
	}
	
	public void presetFormat(int code) {
		pendingFormatCodes = new int[1];
		pendingFormatCodes[0] = code;
	}
	
	public void presetFormat(int... codes) {
		pendingFormatCodes = codes;
	}
	
	/**
	 * Replaces the last line with itself plus s; an empty list makes get(-1) throw
	 * IndexOutOfBoundsException.
	 */
	String addString(String s) {
		String ret = lines.get(lines.size() - 1 ) + s;
		this.lines.remove(lines.size() - 1);
		this.lines.add(ret);
		return ret;
	}
	
	/**
	 * The pending check runs on every call, so a new document or a static parseLine call after a
	 * consumption restores NORMAL and ALIGN_LEFT as the next prefix.
	 */
	static void initStatic() {
		if(EscSeqs == null) {
			EscSeqs = new ArrayList<EscSeq>();
			EscSeqs.add(new EscSeq(PosPrinter.StNormal));
			EscSeqs.add(new EscSeq(PosPrinter.StNormal2));
			EscSeqs.add(new EscSeq(PosPrinter.StDblHW));
			EscSeqs.add(new EscSeq(PosPrinter.StDblW));
			EscSeqs.add(new EscSeq(PosPrinter.StDblH));
			EscSeqs.add(new EscSeq(PosPrinter.StDblH2));
			EscSeqs.add(new EscSeq(PosPrinter.SetNegativo));
			EscSeqs.add(new EscSeq(PosPrinter.UnsetNegativo));
			EscSeqs.add(new EscSeq(PosPrinter.StPositivo));
			EscSeqs.add(new EscSeq(PosPrinter.StAlignLeft));
			EscSeqs.add(new EscSeq(PosPrinter.StAlignCenter));
			EscSeqs.add(new EscSeq(PosPrinter.StAlignRight));
			EscSeqs.add(new EscSeq(PosPrinter.StBIGChar));
			EscSeqs.add(new EscSeq(PosPrinter.StHugeChar));
			EscSeqs.add(new EscSeq(PosPrinter.StCut));
			EscSeqs.add(new EscSeq(PosPrinter.StLineFeed));
			EscSeqs.add(new EscSeq(PosPrinter.StBeep));
			EscSeqs.add(new EscSeq(PosPrinter.StPrintLogo));			
			EscSeqs.add(new EscSeq(PosPrinter.StDrawer));
			EscSeqs.add(new EscSeq(PosPrinter.StSetDoubleCineseChar));
			EscSeqs.add(new EscSeq(PosPrinter.StUnsetDoubleCineseChar));
			EscSeqs.add(new EscSeq(PosPrinter.StCancelCineseMode));
			EscSeqs.add(new EscSeq(PosPrinter.StSpecifyCineseMode));
		}
		if(pendingFormatCodes == null) {
			pendingFormatCodes = new int[2];
			pendingFormatCodes[0] = PrintableDocument.FORMAT_NORMAL;
			pendingFormatCodes[1] = PrintableDocument.FORMAT_ALIGN_LEFT;
		}
	}
	
	int findEscSeq(String s) {
		int i = 0;
		for(EscSeq e : EscSeqs) {
			if(e.matchTag(s))
				return i;
			++i;
		}
		return -1;
	}
	String findEscSeqTag(byte[] seq) {
		EscSeq e = findEscSeq(seq);
		if(e == null)
			return null;
		return e.tag;
	}
	/**
	 * The same code indexes both the default table and the dialect's formatItems, so both have to
	 * follow one code order.
	 */
	public byte[] getDialectSeq(EscPosDialect dialect, int code) {
		if(dialect == null)
			return EscSeqs.get(code).getByteSeq();
		else
			return dialect.formatItems.get(code);
	}	
	EscSeq findEscSeq(byte[] seq) {
		for(EscSeq e : EscSeqs)
			if(Arrays.equals(e.getByteSeq(), seq)) {
				return e;
			}
		return null;
	}
	public EscSeq findEscSeq(int code) {
		return EscSeqs.get(code);
	}
	/**
	 * Joins the pending codes' tags in array order, then clears them so the prefix is used at most
	 * once; with nothing pending it returns an empty string.
	 */
	String getPendigTag() {
		String s = "";
		if(pendingFormatCodes != null) {
			for(int i=0; i< pendingFormatCodes.length; ++i)
				s += findEscSeq(pendingFormatCodes[i]).tag;
		}
		pendingFormatCodes = null;
		return s;
	}
	
	public void addRawLine(String line) {
		lines.add(line);
	}
	public void addLine(String line) {
		lines.add(getPendigTag() + line);
	}
	
	public void addLeftOrRightOnlyLine(String line, int formattingCode) {
		if(Customization.write_right_to_left)
			addLine(line, new int[]{
					PrintableDocument.FORMAT_ALIGN_RIGHT,
					formattingCode
			});
		else
			addLine(line, formattingCode);
	}

	/**
	 * In right-to-left mode only the right-align tag is added and the pending format stays
	 * pending; otherwise addLine(String) consumes it.
	 */
	public void addLeftOrRightOnlyLine(String line) {
		if(Customization.write_right_to_left)
			addLine(line, PrintableDocument.FORMAT_ALIGN_RIGHT);
		else
			addLine(line);
	}
	
	public void addLine(String line, int formattingCode) {
		lines.add(findEscSeq(formattingCode).tag + line);
	}
	
	public void addLine(String line, int... formattingCode) {
		String o = "";
		for(int i=0; i<formattingCode.length; ++i)
			o += findEscSeq(formattingCode[i]).tag;
		
		lines.add(o + line);
	}

	/**
	 * Aggiunge QRCode al documento
	 * @param data Testo da codificare
	 * @param qrcodeSize Dimensione da 1 a 16
	 * @param formattingCode Formattazione
	 */
	public void addQrCode(String data, int qrcodeSize, int formattingCode) {
		// Only center and right pass through; any other code falls back to left. Example: ("abc",
		// 8, FORMAT_ALIGN_CENTER) adds the center tag followed by <QRCODE^8>abc</QRCODE>.
		String format = "";
		switch (formattingCode) {
		case PrintableDocument.FORMAT_ALIGN_CENTER:
			format += findEscSeq(PrintableDocument.FORMAT_ALIGN_CENTER).tag;
			break;
		case PrintableDocument.FORMAT_ALIGN_RIGHT:
			format += findEscSeq(PrintableDocument.FORMAT_ALIGN_RIGHT).tag;
			break;
		default:
			format += findEscSeq(PrintableDocument.FORMAT_ALIGN_LEFT).tag;
			break;
		}
		lines.add(format + QRCODE_PREFIX + qrcodeSize + ">" + data + QRCODE_POSTFIX);
	}

	
	/**
	 * Only the first string receives the pending prefix; an empty list leaves the pending format
	 * in place.
	 */
	public void addLines(ArrayList<String> arrayList) {
		int i = 0;
		for(String s : arrayList) {
			if(i == 0)
				lines.add(getPendigTag() + s);
			else
				lines.add(s);
			++i;
		}
	}
	
	public void addLines(ArrayList<String> arrayList, int[] formatCodes) {
		for(String s : arrayList) {
			addLine(s, formatCodes);
		}
	}

	public void addLines(ArrayList<String> arrayList, int formatCode) {
		for(String s : arrayList) {
			addLine(s, formatCode);
		}
	}

	
	void catLine(String line) {
		addString(getPendigTag() + line);
	}
	
	/**
	 * Starts a format mid-line, after any pending prefix; parseLine later yields an empty-text
	 * token carrying this code.
	 */
	public void appendFormat(int formattingCode) {
		catLine(findEscSeq(formattingCode).tag);
	}
	
	/**
	 * The pending prefix is taken in the argument expression before catLine runs, so catLine's own
	 * getPendigTag call finds nothing and the prefix appears once; later strings become new lines.
	 */
	public void catLines(ArrayList<String> arrayList) {
		int i = 0;
		for(String s : arrayList) {
			if(i == 0)
				catLine(getPendigTag() + s);
			else
				lines.add(s);
			++i;
		}
	}
	
	public void addSeparator(char ch) {
		lines.add(getTag(PosPrinter.StNormal) + PrintUtils.getSeparatorLine(ch));
	}
	public void addSeparator() {
		lines.add(getTag(PosPrinter.StNormal) + PrintUtils.getSeparatorLine('-'));
	}
	/**
	 * No format tag is added and blank rows are one space. Example: line_num 2 with both flags
	 * true adds six lines: blank, rule, blank, blank, rule, blank.
	 */
	public void addCustomLines(int line_num, char separator, boolean insert_blank_line_above, boolean insert_blank_line_below) {
		for ( int i = 0; i < line_num; i++ ) {
			if ( insert_blank_line_above )
				lines.add(" ");
			String s = "";
			for ( int j = 0; j < PrintUtils.getDefaultPrinterWidth(); j++ )
				s += separator;
			lines.add(s);
			if ( insert_blank_line_below )
				lines.add(" ");
		}
	}
	public void addEntryField(String text, int width) {
		lines.add(getTag(PosPrinter.StNormal) + text + ": " + PrintUtils.getSeparatorLineAsSpaces('_', width - text.length() -2 ));
	}
	/**
	 * Each "label:" is padded to separatorWidth, then gets one space and lineWidth underscores,
	 * with fields joined by three spaces whose last copy is cut off. Example: {"Tel"}, 8, 5 gives
	 * "Tel:", four spaces, one space and five underscores, 14 characters. An empty array makes
	 * substring(0, -3) throw.
	 */
	public void addEntryFields(String[] labels, int separatorWidth, int lineWidth) {
		String s = "";
		for(String l: labels) {
			String t = l + ":";
			while ( t.length() < separatorWidth )
				t = t + " ";
			t = t + " ";
			for ( int i = 0; i < lineWidth; i++ )
				t += "_";
			s += t;
			s += "   ";
		}
		s = s.substring( 0, s.length() - 3);
		lines.add(getTag(PosPrinter.StNormal) + s);
	}

	public void addBlankLines(int n) {
		if(n < 1)
			return;
		lines.add(findEscSeq(PrintableDocument.FORMAT_NORMAL).tag + " ");
		for(int i=1; i<n; ++i)
			lines.add(" ");

	}
	
	/**
	 * The first match in table order wins, so order decides which tag applies when one tag is a
	 * prefix of another.
	 */
	static int startsWithEscTag(String s) {
		int i = 0;
		for(EscSeq e : EscSeqs) {
			if(s.startsWith(e.tag))
				return i;
			++i;
		}
		return -1;
	}
	
	public static byte[] cat(byte[] b1, byte b2) {
		if(b1 == null)
			return new byte[]{b2};
		byte[] b = new byte[b1.length + 1];
		System.arraycopy(b1, 0, b, 0, b1.length);
		b[b1.length] = b2;
		return b;
	}
	
	/**
	 * A null b1 returns b2 itself, not a copy.
	 */
	public static byte[] cat(byte[] b1, byte[] b2) {
		if(b1 == null)
			return b2;
		byte[] b = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, b, 0, b1.length);
		System.arraycopy(b2, 0, b, b1.length, b2.length);
		return b;
	}
	
	public static byte[] cat(Iconv iconv, byte[] b1, String s2) {
		if(s2.length() == 0)
			return b1;
		return iconv.cat(b1,s2);
	}

	public DocumentLine parseLine(int i) {
		if(i < 0 || i >= lines.size())
			return null;
		else
			return parseLine(lines.get(i));
	}
	
	/**
	 * Scans left to right: text before each known <ESC^ tag becomes a token with the previous
	 * tag's code, then that tag's code becomes current. Example: tagA "Hi" tagB "X" gives "Hi"
	 * coded A and "X" coded B; the empty text before tagA, coded -1, is dropped.
	 */
	public static DocumentLine parseLine(String line) {
		initStatic();
		DocumentLine docLine = new DocumentLine();
		
		if(line == null || line.length() == 0) {
			// creo un token vuoto
			LineToken newTk = new LineToken();
			newTk.s = "";
			docLine.tokens.add(newTk);
			return docLine;
		}

		int i = 0;
		
		int currentModifier = -1; // FORMAT_UNDEFINED
		boolean break2 = false;
		while(!break2) {
			int k;
			LineToken newTk = new LineToken();
			int j = line.substring(i).indexOf(ESC_PREFIX);
			// An <ESC^ that matches no table tag fails this test, and the rest of the line, tag
			// text included, ends up as one final token.
			if(j >= 0 && (k = startsWithEscTag( line.substring(i + j) )) >= 0) {
				newTk.s = line.substring(i, i + j);
				newTk.modifierCode = currentModifier;
				currentModifier = k;
				i = i + j + EscSeqs.get(k).tag.length();
			} else if(line.substring(i).indexOf(QRCODE_PREFIX) >= 0) {
				int indexQRCode = i + QRCODE_PREFIX.length();
				if(line.substring(indexQRCode).indexOf(">") >= 0
					&& line.substring(indexQRCode).indexOf(QRCODE_POSTFIX) >= 0) {
					// E' un QRCode
					newTk.type = LineToken.QRCODE_TYPE;
					newTk.s = line.substring(i);
					newTk.modifierCode = currentModifier;
				} else {
					newTk.s = line.substring(i);
					newTk.modifierCode = currentModifier;
				}
				break2 = true;
			} else {
				newTk.s = line.substring(i);
				newTk.modifierCode = currentModifier;
				break2 = true; 
			}
			// Tokens with text or a code are kept, so a trailing tag with no text, as appendFormat
			// leaves, still passes its code on.
			if(newTk.s.length() > 0 || newTk.modifierCode != -1)
				docLine.tokens.add(newTk);
		}
		return docLine;
	}

	/**
	 * Restituisce un array di byte corrispondente a una sequenza di stampa del QRCode.
	 * 
	 * Esempio di sequenza corretta:
	 * "<QRCODE^8>Qrcode</QRCODE>"
	 * Si ritornerà la sequeza della stampa del QRCode "Qrcode"
	 * 
	 * @param rawData stringa da validare
	 * @return Array di byte corrispondente al QRCode oppure null nella stringa non ha i requisiti
	 */
	public static byte[] getQRCodeSet(String rawData) {
		int indexQr, endQr;
		indexQr = rawData.indexOf(QRCODE_PREFIX);
		// Verifica se nella stringa esiste il tag QRCode
		if(indexQr < 0
			|| (endQr = rawData.indexOf(">")) < 0
			|| rawData.indexOf(QRCODE_POSTFIX) < 0) {
			// Non rispetta la formattazione del QRCode
			return null;
		}
		// For "<QRCODE^8>abc</QRCODE>" the size is read from index 8 up to the first ">" at 9, and
		// the text from 10 up to the closing tag at 13, giving "abc" at size 8. Any exception,
		// such as a non-numeric size, is logged and null is returned.
		try {
			int qrSize = Integer.parseInt(rawData.substring(indexQr + QRCODE_PREFIX.length(), endQr));
			int qrTextEnd = rawData.indexOf(QRCODE_POSTFIX);
			String qrText = rawData.substring(endQr + 1, qrTextEnd);
			return getQrCode(qrText, qrSize);
		} catch (Exception e) {
			Log.e("getQRCodeSet", "Non è stato possibile recuperare la dimensione del QRCode");
		}
		return null;
	}
	
	/**
	 * Restituisce un array di byte corrispondente a una sequenza di stampa del QRCode
	 * @param qrText Contenuto testuale del QRCode
	 * @param qrSize Dimensione del QRCode (1 -> 16, altrimenti 8)
	 * @return Array di byte corrispondente al QRCode
	 */
	private static byte[] getQrCode(String qrText, int qrSize) {
		if(qrSize < 1 || qrSize > 16)
			qrSize = 8;
		// The stored length counts the text plus the three bytes after pH in function180, split
		// into low and high bytes: 300 characters give 303, so pL = 47 and pH = 1.
		int qrCodeDataSize = qrText.length() + 3;
		byte pL = (byte) (qrCodeDataSize % 256);
		byte pH = (byte) (qrCodeDataSize / 256);
		// Functon 167: Set the size of module of QR code - Set the size of module
		byte[] function167 = new byte[]{(byte) 29, (byte) 40, (byte) 107, 3, 0, 49, 67, (byte) qrSize};
		// Function 180: Store the QR code data in the symbol storage area - Store data in the symbol storage area
		byte[] function180 = new byte[]{(byte) 29, (byte) 40, (byte) 107, pL, pH, 49, 80, 48};
		Iconv iconv = new Iconv();
		iconv.supportDoubleChineseChar = false;
		
		// Functon 165: Set the QR code model - Set the selection of QR code models
		byte[] qrCodeBytes = ArrayUtils.addAll(new byte[]{}, (byte) 29, (byte) 40, (byte) 107, (byte)4, (byte)0, (byte)49, (byte)65, (byte)50, (byte)0);
		qrCodeBytes = ArrayUtils.addAll(qrCodeBytes, function167);
		// Function 169: Select the error correction level
		qrCodeBytes = ArrayUtils.addAll(qrCodeBytes, (byte) 29, (byte) 40, (byte) 107, (byte)3, (byte)0, (byte)49, (byte)69, (byte)49);
		qrCodeBytes = ArrayUtils.addAll(qrCodeBytes, function180);
		qrCodeBytes = cat(iconv, qrCodeBytes, qrText);
		// Function 181: Print the symbol data in the symbol storage area - Print symbol data in the symbol storage area
		qrCodeBytes = ArrayUtils.addAll(qrCodeBytes, (byte) 29, (byte) 40, (byte) 107, (byte)3, (byte)0, (byte)49, (byte)81, (byte)48);

		return qrCodeBytes;
	}

	/**
	 * Returns the live list, so changes a caller makes alter this document.
	 */
	public ArrayList<String> getLines() {
		return lines;
	}
	
	public int size() {
		return lines.size();
	}

	public void clear() {
		lines.clear();
	}
	
	public void addDoc(PrintableDocument doc) {
		lines.addAll(doc.getLines());
	}

}
