package com.ixvibex.pos.print;

public class LineToken {

	public int type = 0;	// i tipi predefiniti dei pezzi di riga
	public static int DEFAULT_TYPE = 0;
	public static int QRCODE_TYPE = 1;
	public int modifierCode = -1; 	// per il tipo ModifierLineToken
	public String s = null;			// per il tipo StringLineToken
}
