/*
 * Encodes Unicode to two-byte GBK by trying, in order, GB2312 shifted into the high byte range,
 * GBKEXT_INV, a fixed block at row 0xA2, CP936EXT, and two single special cases; it returns the
 * first hit or null.
 */
package com.ixvibex.pos.ui.iconv;

/**
 * GBK encoder for Simplified Chinese.
 * <p>
 * It uses {@link GB2312} together with the GBK and CP936 extension tables.
 */
public class GBK extends CP {
    
    CP gb2312;
    CP gbkext_inv;
    CP cp936ext;

	GBK() {
		cpId = -1;
		name = "GBK";
		
		gb2312 = new GB2312();
		gbkext_inv = new GBKEXT_INV();
		cp936ext = new CP936EXT();
	}

	@Override
	int[] uni2cp(int uni) {
	    /* try GBK/2 */
	    if(!(uni==12539 || uni==8213)) {
	        int gbk[];

		gbk = gb2312.uni2cp(uni);
		if(gbk!=null) {
		    // Both GB2312 bytes are shifted up by 0x80, so a 0x21 byte becomes 0xA1.
		    gbk[0] += 0x80;
		    gbk[1] += 0x80;
		    return gbk;
		}
	    }

    	    /* try GBKEXT/INV */
	    {
	        int cp[];
		cp = gbkext_inv.uni2cp(uni);
		if (cp!=null) return cp;
	    }

	    if(uni>=8560 && uni<=8569){
		// Code points 8560..8569 map to A2 A1..A2 AA; for example, 8562 gives A2 A3.
		return new int[]{0xA2, uni-8560+0xA1 };
	    }
	    
    	    /* try CP936/EXT */
	    {
	        int cp[];
		cp = cp936ext.uni2cp(uni);
		if (cp!=null) return cp;
	    }

	    /* special case */
	    if(uni==0xB7) return new int[]{0xA1, 0xA4};
	    if(uni==0x2014) return new int[]{0xA1, 0xAA};

	    return null;
	}
}
