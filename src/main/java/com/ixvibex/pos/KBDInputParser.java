/*
 * Turns keypad text into a quantity n and/or an amount, and sets flags that tell the caller which
 * parts were typed. Callers fill inputString, call parseKbdInput, then read the public fields.
 * Each parse starts from the init() defaults (n 1, amount 0) and clears inputString at the end.
 * Text without 'X' is a single number; text with 'X' is read as quantity X amount.
 */
package com.ixvibex.pos;

import android.util.Log;

import com.ixvibex.pos.utils.Static;

import org.apache.commons.lang3.StringUtils;

public class KBDInputParser {

	public String inputString = "";

	public static final char KBD_MULTIPLIER = 'X';
	public static final String COMMA = ".";
	
	public boolean	multiply	= false;
	public boolean	hasAmount	= false;
	public double amount		= 0;
	public boolean	hasN		= false;
	public int n				= 1;
	public boolean	hasDot		= false;

	public void parseKbdInput() {
		parseKbdInput(Static.Configs.modo_tastierini_numerici);
	}

	public void parseKbdInput(int modo_tastierini_numerici) {
		init();

		if (inputString.length() == 0)
			return;
		if (inputString.indexOf(KBD_MULTIPLIER) == -1) {
			multiply = false;
			if (inputString.indexOf(COMMA) == -1) {
				hasAmount = true;
				hasN = true;
				hasDot = false;
				try {
					// A value beyond int range, such as "9999999999", fails here and leaves n at
					// 1, while amount is still parsed below.
					n = Integer.parseInt(inputString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					amount = Double.parseDouble(inputString);
					
					// In mode 1 an entry without a dot is read in minor units: with
					// numero_decimali 2, "250" gives n 250 and amount 2.5.
					if(modo_tastierini_numerici==1)
						if(inputString.contains(COMMA)==false)
							amount/=Math.pow(10.0,Static.Configs.numero_decimali);
					
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// With a dot the amount is taken as typed, e.g. "2.5" gives 2.5, and no quantity
				// is reported.
				hasAmount = true;
				hasN = false;
				hasDot = true;
				try {
					amount = Double.parseDouble(inputString);
					if(modo_tastierini_numerici==1)
						if(inputString.contains(COMMA)==false)
						amount/=Math.pow(10.0,Static.Configs.numero_decimali);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else {
			multiply = true;
			// Spaces are removed before splitting on 'X', and empty pieces are dropped, so "3X"
			// yields one token and "3X2" yields two.
			String[] tokens = StringUtils.split(inputString.trim().replace(" ", ""),
					"" + KBD_MULTIPLIER);
			if (tokens.length == 1) {
				// A lone token with a dot, as in "0.5X", sets n to 0 and reports neither part.
				if (inputString.indexOf(COMMA) != -1) {
					n = 0;
					amount = 0;
					hasAmount = false;
					hasN = false;
					hasDot = true;
				} else {
					amount = 0;
					hasAmount = false;
					hasN = true;
					hasDot = false;
					try {
						n = Integer.parseInt(tokens[0].trim());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			} else if (tokens.length == 2) {
				hasAmount = true;
				hasN = true;
				try {
					// "3X250" in mode 1 with 2 decimals gives n 3 and amount 2.5; a dot anywhere
					// in the input skips that division.
					n = Integer.parseInt(tokens[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					amount = Double.parseDouble(tokens[1]);
					if(modo_tastierini_numerici==1)
						if(inputString.contains(COMMA)==false)
						amount/=Math.pow(10.0,Static.Configs.numero_decimali);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// Three or more tokens keep the init() defaults, with multiply still true.
				Log.d("KBDInputParser", "failed input parse condition");
			}
			
		}
		
		inputString = "";
	}
	
	public void reset() {
		inputString = "";
		init();
	}
	
	/**
	 * Unlike reset, init leaves inputString as it is, so parseKbdInput can call it before reading
	 * the text.
	 */
	public void init() {
		multiply	= false;
		hasAmount	= false;
		amount		= 0;
		hasN 		= false;
		n 			= 1;
		hasDot		= false;
	}
}
