/*
 * GB2312 (the 94x94 Simplified Chinese set) for GBK: a code point of the set gives a fresh pair
 * {row, column}, each 0x21..0x7E (GBK adds 0x80 to both); anything else, ASCII included, gives
 * null. Mapped by java.nio.charset (EUC-CN less 0x80 on each byte).
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class GB2312 extends CP {
	GB2312() {
		cpId = -1;
		name = "GB2312";
		charset = Charset.forName("GB2312");
	}

	@Override
	int[] uni2cp(int uni) {
		int[] euc = charsetBytes(uni);
		if (euc == null || euc.length != 2 || euc[0] < 0xA1 || euc[1] < 0xA1)
			return null;
		return new int[] { euc[0] - 0x80, euc[1] - 0x80 };
	}
}
