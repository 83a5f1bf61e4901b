/*
 * Encodes a code point as one JIS X 0201 byte. ASCII passes through except 0x5C and 0x7E, which
 * are refused; the yen sign and overline take those two bytes; halfwidth katakana map to
 * 0xA1..0xDF; anything else gives null.
 */
package com.ixvibex.pos.ui.iconv;

/**
 * <b>JISX0201</b> is an 8-bit character set supporting ASCII (with yen sign
 * and overline in place of backslash and tilde) and halfwidth katakana.
 */
public class JISX0201 extends CP {
    JISX0201() {
	cpId = 1;
	name = "JISX0201";
    }

    @Override
    int[] uni2cp(int unicode) {
	int[] rv = new int[]{0};
	
	if(unicode>=128 || unicode == 0x5C || unicode == 0x7E) {
	    if(unicode == 0xA5) {
		rv[0] = 0x5C;
	    } else if(unicode == 0x203E) {
		rv[0] = 0x7E;
	    } else if(unicode>=0xFF61 && unicode<0xFFA0) {
		// Example: 0xFF61 gives 0xA1 and 0xFF9F gives 0xDF.
		rv[0] = unicode-0xFF61+0xA1;
	    } else {
		return null;
	    }
	} else {
	    rv[0] = unicode;
	}
	
	return rv;
    }
}
