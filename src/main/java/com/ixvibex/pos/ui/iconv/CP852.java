/*
 * PC852 (Latin 2, Central European), ESC t 18; mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP852 extends CP {
	CP852() {
		cpId = 18;
		name = "CP852";
		charset = Charset.forName("IBM852");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
