/*
 * Windows-1255 (Hebrew), ESC t 49 (WPC1255); mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP1255 extends CP {
	CP1255() {
		cpId = 49;
		name = "CP1255";
		charset = Charset.forName("windows-1255");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
