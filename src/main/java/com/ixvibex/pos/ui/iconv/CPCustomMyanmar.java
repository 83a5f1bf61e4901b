/*
 * The custom Myanmar code page of the Myanmar setup, the printer's user-defined page (ESC t 255)
 * with a Myanmar font loaded: ASCII as it is, and the Myanmar block U+1000..U+107F in Unicode
 * order on 0x80..0xFF. No charset has this page; anything else is unmapped (and Iconv drops it
 * in the Myanmar setup).
 */
package com.ixvibex.pos.ui.iconv;

public class CPCustomMyanmar extends CP {
	static final int MYANMAR_FIRST = 0x1000;

	CPCustomMyanmar() {
		cpId = 255;
		name = "CPCustomMyanmar";
	}

	@Override
	int[] uni2cp(int uni) {
		if (uni < 0x80)
			return new int[] { uni };
		if (uni >= MYANMAR_FIRST && uni < MYANMAR_FIRST + 0x80)
			return new int[] { uni - MYANMAR_FIRST + 0x80 };
		return null;
	}

	@Override
	int cp2uni(int c) {
		if (c < 0x80)
			return c;
		return c - 0x80 + MYANMAR_FIRST;
	}
}
