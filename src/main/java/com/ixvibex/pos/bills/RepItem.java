/*
 * Accumulates an integer sum and an adjustment (variazione) for one department and VAT index;
 * RipartizioneReparti creates, merges and sorts these entries.
 */
package com.ixvibex.pos.bills;

public class RepItem {
	public long repId;
	public int somma=0;
	public float vatValue;
	public int vatIndex;
	public int variazione=0;
	public boolean vatFree = false;
	public RepItem(long repId, int vatIndex, float vatValue, int somma, boolean vatFree) {
		this.repId = repId;
		this.somma = somma;
		this.vatValue = vatValue;
		this.vatIndex = vatIndex;
		this.vatFree = vatFree;
		
	}

	public void incrementRep(int somma) {		
		this.somma += somma;			
	}

}
