/*
 * CP936 (Microsoft's GBK) extension for GBK: the final code CP936 gives a code point beyond ASCII
 * (two bytes, or 0x80 for the euro sign); null otherwise. Mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP936EXT extends CP {
	CP936EXT() {
		cpId = -1;
		name = "CP936EXT";
		charset = Charset.forName("x-mswin-936");
	}

	@Override
	int[] uni2cp(int uni) {
		int[] cp = charsetBytes(uni);
		if (cp == null || cp[0] < 0x80)
			return null;
		return cp;
	}
}
