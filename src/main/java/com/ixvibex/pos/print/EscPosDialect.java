/*
 * Groups the byte sequences for logo printing, feed, cut, beep, three alignments and drawer
 * opening as plain fields, with a list of format byte arrays.
 */
package com.ixvibex.pos.print;

import java.util.ArrayList;

public class  EscPosDialect {
	
	ArrayList<byte[]> formatItems;
	
    public byte[] printLogo;
    public byte[] feed;
    public byte[] cut;
    public byte[] beep;
    public byte[] alignLeft;
    public byte[] alignCenter;
    public byte[] alignRight;
    public byte[] openDrawer;
}
