/*
 * Static helpers that lay out receipt text for a fixed column width, 48 by default. They either
 * pad with spaces or prefix alignment tags from PrintableDocument. parseFormat links the two: it
 * takes a line already marked with a right or center tag and rewrites it as space-padded text of a
 * given width. The separator helpers return placeholder tags rather than drawn lines.
 */
package com.ixvibex.pos.print;

import com.ixvibex.pos.platform.custom.Customization;

public class PrintUtils {


	private static final int LARGHEZZA_PRINT = 48;
	private static final int LARGHEZZA_MINI_PRINT = 32;

	public static final String SEPARATOR_LINE1 = "<SEPARATOR_LINE1>";
	public static final String SEPARATOR_LINE2 = "<SEPARATOR_LINE2>";
	public static final String SEPARATOR_LINE3 = "<SEPARATOR_LINE3>";

	public static final char CARATTERE_CORNICE_1 = '*';
	public static final char CARATTERE_CORNICE_2 = '-';
	public static final char CARATTERE_CORNICE_3 = '=';



	/**
	 * A width of zero or less counts back from 48, e.g. -8 gives 40 and 0 gives 48. Since i rises
	 * by two per pass, an odd width yields one extra column: width 5 gives "* * * ", six
	 * characters.
	 */
	public static String getSeparatorLineAsSpaces(char carattere, int larghAcapo){
		
		if(larghAcapo <= 0) larghAcapo = LARGHEZZA_PRINT + larghAcapo;
		
		String temp = "";
		// each "char + space" pair takes two columns
		for (int i = 0; i< larghAcapo; i++){
			temp = temp + carattere;
			i++;
			temp = temp + " ";
		}
		return temp;
		
	}


		/**
		 * Joins the two parts around a right-align tag, swapping them first when right-to-left
		 * writing is on; a null part is left out but the tag is always added.
		 */
		public static String getTwoInOneLinePrintable(String sx, String dx){
		if(Customization.write_right_to_left){
			String temp = dx;
			dx = sx;
			sx = temp;
		}
		PrintableDocument printable = new PrintableDocument();
		String stampa = "";
		if(sx != null) {
			stampa += sx;
		}
		stampa += printable.findEscSeqTag(PosPrinter.StAlignRight);
		if(dx != null) {
			stampa += dx;
		}
		return stampa;
	}


	/**
	 * The first argument goes on the left and is truncated; the second goes on the right whole.
	 * Code points at or above 0x4e00 count as two columns. Example ("Pizza", "12.50", 20): the
	 * right part is 5 wide, the left limit is 20-5-2 = 13, Pizza fits, and 10 spaces give a
	 * 20-column line. Truncation stops once the width reaches the limit, so a two-column character
	 * can pass it by one. If the right part is wider than maxCar, no spaces are added. Both
	 * strings must be non-null.
	 */
	public static String getTwoInOneLinePrintableSpacesFormatted(String right, String left, int maxCar){
		String rightTruncated = "";
		int leftLen = 0;
		while(rightTruncated.length() < left.length()){
			char next = left.charAt(rightTruncated.length());
			if(Character.codePointAt(left,rightTruncated.length()) >= 0x4e00){
				leftLen = leftLen + 2;
			}else{
				leftLen = leftLen + 1;
			}
			rightTruncated = rightTruncated + next;
		}
		int maxLenForItemDesc = maxCar - leftLen - 2;
		String leftTruncated = "";
		int leftTruncLen = 0;
		while(leftTruncated.length() < right.length() && leftTruncLen < maxLenForItemDesc){
			char next = right.charAt(leftTruncated.length());
			if(Character.codePointAt(right,leftTruncated.length()) >= 0x4e00){
				leftTruncLen = leftTruncLen + 2;
			}else{
				leftTruncLen = leftTruncLen + 1;
			}
			leftTruncated = leftTruncated + next;
		}
		int spacesNeeded = maxCar - leftTruncLen - leftLen;
		int spaces = 0;
		String out = leftTruncated;

		while(spaces < spacesNeeded){
			out += " ";
			spaces++;
		}


		out += rightTruncated;
		return out;
	}

	/**
	 * Null or empty text gives "", and width 0 means 48. Example: "TOTAL" at 48 gets (48-5)/2 = 21
	 * spaces each side, 47 columns. With largh_alt each character counts double, so (48-10)/4 = 9
	 * spaces each side. A negative count adds no padding.
	 */
	public static String getMiddlePrintableSpacesFormatted(String stampa, int larghAcapo, boolean largh_alt){
		String out = "";
		if(stampa != null && stampa.length() != 0) {

			out = "";

			if(larghAcapo == 0)
				larghAcapo = LARGHEZZA_PRINT;
			int nRs = (larghAcapo - stampa.length()) / 2;
			if(largh_alt)
				nRs = (larghAcapo - (stampa.length() * 2)) / 4;
			for (int i = 0; i< nRs; i++)
				out += " ";
			out += stampa;
			for (int i = 0; i< nRs; i++)
				out += " ";

		}
		return out;
	}
	public static String getMiddlePrintable(String stampa){
		return (PrintableDocument.getTag(PosPrinter.StAlignCenter) + stampa);
	}
	/**
	 * Pads on the left to push text to the right edge, e.g. "12.50" at width 48 gets 43 spaces.
	 * largh_alt subtracts the length again for double-width text. Unlike the centering helper,
	 * width 0 has no default here.
	 */
	public static String getRightPrintableSpacesFormatted(String stampa, int larghAcapo, boolean largh_alt){
		int nRs = larghAcapo - stampa.length();
		if(largh_alt)
			nRs = nRs - stampa.length();
		String out = "";
		for (int i = 0; i< nRs; i++)
			out += " ";
		out += stampa;
		return out;
	}
	public static String getRightPrintable(String stampa){
		
		return (PrintableDocument.getTag(PosPrinter.StAlignRight) + stampa);
	}
	/**
	 * Only the first right tag is looked at, and it wins over a center tag. A leading tag gives
	 * right-padded text. A tag inside the line splits it into a left and a right part joined by
	 * getTwoInOneLinePrintableSpacesFormatted. Lines with neither tag come back unchanged.
	 */
	public static String parseFormat(String stampa, int larghAcapo){
		
		String aRight = PrintableDocument.getTag(PosPrinter.StAlignRight);
		String aCenter = PrintableDocument.getTag(PosPrinter.StAlignCenter);
		int i = stampa.indexOf(aRight);
		if(i != -1){
			String bridg = stampa;
			if(i == 0){
				bridg = PrintUtils.getRightPrintableSpacesFormatted(stampa.substring(aRight.length()), larghAcapo, false);
			}else{
				bridg = PrintUtils.getTwoInOneLinePrintableSpacesFormatted(stampa.substring(0, i), stampa.substring(i + aRight.length(), stampa.length()), larghAcapo);
			}
			stampa = bridg;
		}else{
			int c = stampa.indexOf(aCenter);
			if(c != -1){
				// i is -1 in this branch, so the start index works out to aCenter.length(); for a
				// line that begins with the center tag, that is the text right after it.
				String bridg = PrintUtils.getMiddlePrintableSpacesFormatted(stampa.substring(i + aCenter.length() + 1, stampa.length()), larghAcapo, false);
				stampa = bridg;
			}
		}
		return stampa;
	}
	
	public static int getDefaultPrinterWidth() {
		return LARGHEZZA_PRINT;
	}
	
	/**
	 * Any character other than '*' or '-' maps to the third separator tag.
	 */
	public static String getSeparatorLine(char carattere) {
		
		if(carattere == '*')
			return SEPARATOR_LINE1;
		else if(carattere == '-')
			return SEPARATOR_LINE2;
		else
			return SEPARATOR_LINE3;
	}
	


}
