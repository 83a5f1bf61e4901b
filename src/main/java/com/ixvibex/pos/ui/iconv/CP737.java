/*
 * PC737 (Greek), ESC t 14; mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP737 extends CP {
	CP737() {
		cpId = 14;
		name = "CP737";
		charset = Charset.forName("x-IBM737");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
