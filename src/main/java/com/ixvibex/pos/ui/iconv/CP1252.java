/*
 * Windows-1252 (Western European), ESC t 16 (WPC1252); mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP1252 extends CP {
	CP1252() {
		cpId = 16;
		name = "CP1252";
		charset = Charset.forName("windows-1252");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
