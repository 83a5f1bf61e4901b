/*
 * Wraps an ESC/POS byte sequence and derives a text tag from its second and third bytes, so a
 * sequence can be matched by tag.
 */
package com.ixvibex.pos.print;

public class EscSeq {

	String tag;
	private byte[] byteSeq;
	
	EscSeq(byte[] b) {
		byteSeq = b;
		tag = getTag();
	}

	public byte[] getByteSeq() { return byteSeq; }
	
	/**
	 * Needs at least two bytes; for example {0x1B, 'a', 0x01} gives ESC_PREFIX + "97^1>".
	 */
	String getTag() {
		if(byteSeq.length > 2)
			return PrintableDocument.ESC_PREFIX + (int)byteSeq[1] + "^" + (int)byteSeq[2] + ">";
		else
			return PrintableDocument.ESC_PREFIX + (int)byteSeq[1] + ">";
	}
	
	boolean matchTag(String tag) {
		return this.tag.equals(tag);
	}
	
}
