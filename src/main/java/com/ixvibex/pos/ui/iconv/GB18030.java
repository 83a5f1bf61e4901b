/*
 * GB18030 (Chinese): one byte for ASCII, two for GBK, four for the rest. Not an ESC t page
 * (cpId -1): Iconv switches the printer to Chinese mode for the page of this name. Mapped by
 * java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class GB18030 extends CP {
	GB18030() {
		cpId = -1;
		name = "GB18030";
		charset = Charset.forName("GB18030");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
