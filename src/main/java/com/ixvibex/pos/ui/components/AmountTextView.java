/*
 * Shows a monetary amount, limits typing to digits, comma, dot and minus, writes doubles with the
 * configured decimal count and reads the text back as a double. Formatting and the first parse
 * path use the default locale, so written and read values match under one locale.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvibex.pos.utils.Static;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class AmountTextView extends TextView {
	
	
	
	public AmountTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AmountTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AmountTextView(Context context) {
		super(context);
		init(context);
	}

	void init (Context context) {

		DecimalFormatSymbols df = new DecimalFormatSymbols();
		setKeyListener(DigitsKeyListener.getInstance("0123456789,.-"));
	}
	
	public boolean isEqual(double valore) {
		// Compares the text with the formatted value, so with two decimals the text 5 does not
		// equal 5.0, which formats as 5.00 or 5,00.
		return format(valore).equals(getText().toString());
	}
	
	public double getValue() {
		double valore = 0.0;
		NumberFormat format = DecimalFormat.getInstance(Locale.getDefault());
		String money = getText().toString();
		if (money.length() == 0) return 0.0;
		try {
			// parse reads the longest valid prefix in the default locale; only when nothing parses
			// does Double.parseDouble try, and if that fails too the result stays 0.0.
			valore = format.parse(money).doubleValue();
	        }
	        catch (ParseException e) {
		        e.printStackTrace();
				try {
					valore = Double.parseDouble(money);
				}
				catch(NumberFormatException nfex) {
					nfex.printStackTrace();
				}
	        }
	        return valore;
	}
	
	/**
	 * Tries Double.parseDouble first, then a default-locale DecimalFormat; the argument is
	 * returned when both fail, while empty text still gives 0.0.
	 */
	public double getValue(double valore) {
		DecimalFormat format = new DecimalFormat();
		String money = getText().toString();
		if (money.length() == 0) return 0.0;
        try {
            valore = Double.parseDouble(money);
        }
        catch(NumberFormatException nfex) {
            nfex.printStackTrace();
            try {
                valore = format.parse(money).doubleValue();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return valore;
	}
	
	String format (double d) {
		DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance();
		formatter.setMinimumFractionDigits(Static.Configs.numero_decimali);
		formatter.setMaximumFractionDigits(Static.Configs.numero_decimali);
		return formatter.format(d);
	}


	public void setFormattedText(double value) {
		setText(format(value));
	}
}
