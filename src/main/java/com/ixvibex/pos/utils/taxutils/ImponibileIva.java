/*
 * Splits a price into net and tax parts for the VAT rate looked up by index, treating the price as
 * net or gross depending on configuration.
 */
package com.ixvibex.pos.utils.taxutils;

import com.ixvibex.pos.fiscalprinter.VatTable;
import com.ixvibex.pos.utils.Static;

import java.math.BigDecimal;

public class ImponibileIva {
	public int vatIndex = 0;
	public double vatPercent = 0;
	public double netValue = 0, taxValue = 0;
	transient VatTable vatTable = new VatTable();

	public ImponibileIva(int vatIndex, double price) {
		this.vatIndex = vatIndex;
		vatPercent = vatTable.getVatValue(vatIndex);
		if (Static.Configs.vat_exclusive) {
			double val = price * vatPercent / 100;
			BigDecimal dv = new BigDecimal(Double.toString(val));
			// Tax is added on top of the price and rounded half up to cents, e.g. 10.05 at 22%
			// gives 2.211, stored as 2.21.
			dv = dv.setScale(2, BigDecimal.ROUND_HALF_UP);
			double vatVal = dv.doubleValue();
			netValue = price;
			taxValue = vatVal;
		}
		else {
			// Tax is taken out of the gross price without rounding, e.g. 122 at 22% gives 22 and a
			// net of 100.
			double vatVal = vatPercent / (100 + vatPercent) * price;
			netValue = price - vatVal;
			taxValue = vatVal;
		}
	}

	public double getTotal() {
		return netValue + taxValue;
	}
}
