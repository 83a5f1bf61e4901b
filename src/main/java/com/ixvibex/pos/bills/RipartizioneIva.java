/*
 * Keeps one tax total per distinct VAT rate, matched by exact float equality. A new rate stores
 * the passed object itself, so later merges change that object's tax.
 */
package com.ixvibex.pos.bills;

import java.util.ArrayList;

public class RipartizioneIva {
	
	ArrayList<ItemTaxAndVatValue> ripartizione = new ArrayList<ItemTaxAndVatValue>();
	
	public int size() {
		return ripartizione.size();
	}
	
	public void addOrDecrease(ItemTaxAndVatValue itemTax) {
		for (int i=0; i < size(); i++) {
			if (ripartizione.get(i).vat == itemTax.vat) {
				ripartizione.get(i).tax -= itemTax.tax;
				return;
			}
		}
		// refund() is called only when the rate is new; an existing entry just has the tax
		// subtracted.
		itemTax.refund();
		ripartizione.add(itemTax);
	}
	
	public void addOrIncrement(ItemTaxAndVatValue itemTax) {
		for (int i=0; i < size(); i++) {
			if (ripartizione.get(i).vat == itemTax.vat) {
				ripartizione.get(i).tax += itemTax.tax;
				return;
			}
		}
		ripartizione.add(itemTax);
	}
	
	public float getVAT(int i) {
		return ripartizione.get(i).vat;
	}

	public float getTax(int i) {
		return ripartizione.get(i).tax;
	}
	
	public float getTotalTax() {
		float totalTax = 0;
		for (int i=0; i < size(); i++) {
			totalTax += getTax(i);
		}
		return totalTax;
	}
}
