package com.ixvibex.pos.utils.taxutils;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.print.PrintUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.util.ArrayList;

public class TaxUtils {

	public static String getVATDescription() {
		return Static.Configs.commercial_tax_name;
	}

	public static String getTaxableDescription() {
		return Static.Configs.commercial_taxable_name;
	}

	public static String getVATFreeDescription(Context ctx) {
		return ctx.getResources().getString(R.string.vat_free);
	}

	/** returns the number of cents to be added to the total amount to obtain a rounded value
	 * (results always between -5 and +5)*/
	public static int getRounding(float amount) {
		int val2 = (int)amount;
		double val = amount - val2;
		int cents = (int) Math.round(val*100);
		int roundedCents;
		if (Customization.isAdytech()) // rounds to the nearest 0.10, a last digit of 5 rounds down
		{
			int last_digit = cents%10;
			if (last_digit<=5) { //check 0...5 first to avoid 5 to round up
				roundedCents = -last_digit;
			} else {
				roundedCents = 10-last_digit;
			}
		} else {
			int mod5;
			mod5 = cents % 5;
			roundedCents = (((cents / 5) * 5) + (mod5 > 2 ? 5 : 0)) - cents;
		}
		return roundedCents;
	}

	/** applies the cents returned by getRounding to the amount */
	public static float applyRounding(float amount) {
		return amount + getRounding(amount)/100.0f;
	}
	
	/** if a rounding is needed, subtracts the complement to one unit of the rounding cents */
	public static float applyComplementaryRounding(float amount) {
		int roundingCents = getRounding(amount);
		amount -= roundingCents == 0 ? 0 : (100-roundingCents)/100.0f;
		return amount;
	}
	
	public static double getCoefficienteScorporo(double totalprice) {
		return 0;
	}
	public static float getCoefficienteScorporo(float totalprice) 
	{
		return 0;
	}

	public static ArrayList<String> getRoundingLines(Context ctx, double amount, double rounding, int longest_price) {
		ArrayList<String> printList = new ArrayList<String>();
		String cons = "";
		for (int i = 0; i < longest_price; i++) cons += " ";
		if (Customization.isMalaysia()) {
			printList.add(PrintUtils.getTwoInOneLinePrintable("Rounding Adj.", Utils.formatPrice(rounding)+cons));
		}
		return printList;
	}
}
