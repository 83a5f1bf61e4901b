/*
 * Splits a bill's amounts across departments and VAT indices, holding them as integer hundredths.
 * incrementRep merges entries by department id and VAT index and keeps the list sorted by
 * department index. ripartizioneSconto and ripartizioneMaggiorazione spread a discount or
 * surcharge over the entries. The tax getters and getCollectedVats then derive VAT from the sums,
 * so taxes read after spreading reflect the adjusted amounts.
 */
package com.ixvibex.pos.bills;

import com.ixvibex.pos.fiscalprinter.VatTable;
import com.ixvibex.pos.utils.data.CategoryList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RipartizioneReparti {

	public class CustomComparator implements Comparator<RepItem> {
		@Override
		public int compare(RepItem o1, RepItem o2) {
			return CategoryList.Category.getDeptIndex(o1.repId) -
					CategoryList.Category.getDeptIndex(o2.repId);
		} 
	}
	
	ArrayList<RepItem> repList = new ArrayList<RepItem>();

	void incrementRep(long repId, int vatIndex, float vatValue, int somma, boolean vatFree) {
		boolean gia_rep=false;
		for(int i=0;i<repList.size();i++){
			// An existing entry with the same department and VAT index only has its sum increased;
			// the vatValue and vatFree passed in later calls are ignored.
			if ((repList.get(i).repId==repId) && (repList.get(i).vatIndex==vatIndex)){
				repList.get(i).incrementRep(somma);
				gia_rep=true;
				break;
			}
		}
		if(!gia_rep){			
			repList.add(new RepItem(repId, vatIndex, vatValue, somma, vatFree));
			// Re-sorting after each new entry keeps department order, which decides which entry
			// absorbs the rounding remainder when an amount is spread.
			Collections.sort(repList, new CustomComparator());
		}
	}
	public void setAmount(int i, float amount) {
		//variazione
		repList.get(i).variazione=Math.round(amount*100);
	}
	public long getReparto(int i) {
		return repList.get(i).repId;
	}
	public int getSum(int i) {
		return repList.get(i).somma;
	}
	public float getAmount(int i) {
		return repList.get(i).variazione/100f;
	}
	public int getVATIndex(int i) {
		return repList.get(i).vatIndex;
	}
	public float getVATValue(int i) {
		return repList.get(i).vatValue;
	}
	public float getTax(int i) {
		// Example: somma 1000 at 22 percent gives 1000*22/100 = 220, which is rounded and then
		// divided by 100 to give 2.20.
		return (long)Math.round((repList.get(i).somma*repList.get(i).vatValue/100.0f))/100.0f;
	}
	
	public boolean isVatFree(int i) {
		return repList.get(i).vatFree;
	}

	public float getTotalTax() {
		float totalTax = 0;
		for (int i=0; i < repList.size(); i++) {
			totalTax += Math.round((repList.get(i).somma*repList.get(i).vatValue/100.0f));
		}
		return (totalTax/100f);
	}

	public int size() {
		return repList.size();
	}

	public void ripartizioneSconto(int totaleSconto, int sommatot) {
		int totVarPar=0;
		int variazioneParziale=0;
		for(int i=0; i<repList.size(); i++) {
			
			// Each entry gets its rounded proportional share, and the last one takes the
			// remainder, so the shares add up to totaleSconto. For example, sums 1000 and 2000
			// with discount 100 and total 3000 give 33, then 100-33 = 67.
			variazioneParziale = Math.round((float)(
							repList.get(i).somma * totaleSconto) / 
							(float)(sommatot));
			if(i<repList.size()-1) {
				repList.get(i).variazione+=variazioneParziale;
				repList.get(i).somma-=variazioneParziale;
				totVarPar+=variazioneParziale;
			}
			else {				
				repList.get(i).variazione+=totaleSconto-totVarPar;
				repList.get(i).somma-=(totaleSconto-totVarPar);	
			}
		}
	}
	
	public void ripartizioneMaggiorazione(int totaleMgg, int sommatot) {
		int totVarPar=0;
		int variazioneParziale=0;
		for(int i=0; i<repList.size(); i++) {
			
			variazioneParziale=Math.round((float)(repList.get(i).somma*totaleMgg)/
					(float)(sommatot));
			if(i<repList.size()-1) {
				repList.get(i).variazione+=variazioneParziale;
				repList.get(i).somma+=variazioneParziale;
				totVarPar+=variazioneParziale;
			}
			else {				
				repList.get(i).variazione+=totaleMgg-totVarPar;
				repList.get(i).somma+=(totaleMgg-totVarPar);	
			}
		}
	}
	
	public class CollectedVat {
		public float vat;
		public float sum;
		
		CollectedVat(float vat, float sum) {
			this.vat = vat;
			this.sum = sum;
		}
	}
	
	/**
	 * Calculate collected Vats, O(n^2)
	 */
	public ArrayList<CollectedVat> getCollectedVats() {
		ArrayList<CollectedVat> vatList = new ArrayList<CollectedVat>();
		VatTable vTable = new VatTable();
		int vTableSize = vTable.size();
		float vatSums[] = new float[vTableSize];
		
		/* initialize Vat sums */
		for (int i=0; i < vTableSize; i++) {
			vatSums[i] = 0;
		}
		for (int i=0; i< size(); i++) {
			int vatIndex = getVATIndex(i);
			// Index 0 of the VAT table is skipped here and in the output loop. Each entry's tax is
			// added to every table row whose VAT index matches.
			for(int j=1; j < vTable.size(); j++) {
				if (vTable.getVatIndex(j) == vatIndex) {
					vatSums[j] += getTax(i);
				}
			}
		}
		for (int i=1; i < vTableSize; i++) {
			// Rows with a zero total are left out, so the result is empty when no entry matches a
			// table row.
			if (vatSums[i] != 0) {
				vatList.add(new CollectedVat(vTable.getVatValue(i), vatSums[i]));
			}
		}
		return vatList;
	}
}
