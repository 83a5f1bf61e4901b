/*
 * GBK extension for GBK: the final two-byte GBK code of a code point (GBK asks GB2312 first, so
 * this serves what GB2312 lacks); null for code points GBK has no two-byte code for. Mapped by
 * java.nio.charset.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public class GBKEXT_INV extends CP {
	GBKEXT_INV() {
		cpId = -1;
		name = "GBKEXT_INV";
		charset = Charset.forName("GBK");
	}

	@Override
	int[] uni2cp(int uni) {
		int[] gbk = charsetBytes(uni);
		if (gbk == null || gbk.length != 2)
			return null;
		return gbk;
	}
}
