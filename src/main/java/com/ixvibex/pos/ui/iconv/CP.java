/*
 * A printer code page: maps Unicode code points to the bytes the printer prints them with, one
 * int per byte (uni2cp), or null when the page has no byte sequence for the code point. cpId is
 * the page's number in the ESC t table (-1 for pages not selected that way) and the key Iconv
 * finds pages by; name tells pages apart by name (GB18030 switches the printer to Chinese mode).
 * The pages java.nio.charset knows set charset and map through it with charsetBytes.
 */
package com.ixvibex.pos.ui.iconv;

import java.nio.charset.Charset;

public abstract class CP {
	int cpId;
	String name;
	Charset charset = null;

	abstract int[] uni2cp(int uni);

	/**
	 * How many of the string's chars the page maps, so that Iconv.findCP takes a rank equal to
	 * the length as "maps them all".
	 */
	int rank(String uni) {
		int n = 0;
		for (int i = 0; i < uni.length(); i++)
			if (uni2cp(uni.codePointAt(i)) != null)
				++n;
		return n;
	}

	/**
	 * The code point a single byte of this page stands for; pages without a charset give the byte
	 * back as it is.
	 */
	int cp2uni(int c) {
		if (charset == null)
			return c;
		return new String(new byte[] { (byte) c }, charset).codePointAt(0);
	}

	/**
	 * The bytes charset writes the code point with, or null when it has none for it (the bytes
	 * do not read back as the code point).
	 */
	int[] charsetBytes(int uni) {
		String s = new String(Character.toChars(uni));
		byte[] b = s.getBytes(charset);
		if (!new String(b, charset).equals(s))
			return null;
		int[] out = new int[b.length];
		for (int i = 0; i < b.length; i++)
			out[i] = b[i] & 0xFF;
		return out;
	}
}
