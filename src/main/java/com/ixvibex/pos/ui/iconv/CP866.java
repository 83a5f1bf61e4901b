/*
 * PC866 (Cyrillic), ESC t 17; mapped by java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class CP866 extends CP {
	CP866() {
		cpId = 17;
		name = "CP866";
		charset = Charset.forName("IBM866");
	}

	@Override
	int[] uni2cp(int uni) {
		return charsetBytes(uni);
	}
}
