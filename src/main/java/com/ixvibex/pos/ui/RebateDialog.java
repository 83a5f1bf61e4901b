/*
 * A keypad dialog for entering an amount after a rebate, either for the whole bill or per person.
 * It shows the starting sum, which the caller sets with setInitialValue before the first show,
 * formatted to the configured number of decimals. It echoes the typed digits as the amount after
 * the rebate. OK parses the buffer into an int or a float, depending on the input mode, records
 * whether parsing worked, and cancels the dialog. The caller then reads isValid and the matching
 * getter.
 */
package com.ixvibex.pos.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class RebateDialog extends Dialog {

	/**
	 * scontoMode only changes the two label texts; it does not affect parsing.
	 */
	public static final int GLOBAL = 1;
	public static final int PRO_CAPITE = 0;

	/**
	 * inputMode selects the layout, whether the dot key is wired, and which of intValue or
	 * floatValue OK fills.
	 */
	public static final int NUMERIC = 1;
	public static final int NUMERIC_DECIMAL = 0;

	int scontoMode = GLOBAL;
	int inputMode = NUMERIC;
	
	Context mContext;
	
	View.OnClickListener keyListener;
	String inputValue="";
	
	TextView sum, sumAfterRebate, sumAfterRebateLabel, sumLabel;
	private float floatValue = 0;
	private int intValue = 0;
	private float initialValue = 0;
	private boolean validValue = false;
	private DecimalFormat df;
	
	public RebateDialog(Context context, int scontoMode, int inputMode) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.scontoMode = scontoMode;
		this.inputMode = inputMode;
		this.mContext = context;
		// When numero_decimali is 3 the pattern is "0.000"; any other value gives "0.00". With the
		// separator forced to '.', 12.5 formats as "12.50" whatever the device locale is.
		String decFormat =  Static.Configs.numero_decimali == 3 ? "0.000" : "0.00";
		df = new DecimalFormat(decFormat);
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(otherSymbols);
	}
	
	public boolean isValid() {
		return validValue;
	}
	
	
	/**
	 * Must run after setContentView; the dot key is wired only in decimal mode.
	 */
	void initKeypad() {
		keyListener = new View.OnClickListener(){
			public void onClick(View arg0) {
				keyPressed(arg0);	
			}
		};

		findViewById(R.id.key0).setOnClickListener(keyListener);
		findViewById(R.id.key1).setOnClickListener(keyListener);
		findViewById(R.id.key2).setOnClickListener(keyListener);
		findViewById(R.id.key3).setOnClickListener(keyListener);
		findViewById(R.id.key4).setOnClickListener(keyListener);
		findViewById(R.id.key5).setOnClickListener(keyListener);
		findViewById(R.id.key6).setOnClickListener(keyListener);
		findViewById(R.id.key7).setOnClickListener(keyListener);
		findViewById(R.id.key8).setOnClickListener(keyListener);
		findViewById(R.id.key9).setOnClickListener(keyListener);
		findViewById(R.id.keyCanc).setOnClickListener(keyListener);
		if(inputMode == NUMERIC_DECIMAL)
			findViewById(R.id.keyDot).setOnClickListener(keyListener);
		
		findViewById(R.id.keyOk).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				changeValue();			
			}
		});
		
	}	
	
	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout view;

		// This branch tests NUMERIC_DECIMAL, so any inputMode other than 0 gets the cent layout.
		if(inputMode == NUMERIC_DECIMAL) {
			view = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.pos_rebate_decimal_dialog, null);
		}
		else {
			view = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.pos_rebate_cent_dialog, null);
		}

		setContentView(view);

		sum = (TextView) findViewById(R.id.sum);
		sumAfterRebate = (TextView) findViewById(R.id.sum_after_rebate);
		sumAfterRebateLabel = (TextView) findViewById(R.id.sum_after_rebate_label);
		// The default label texts in the layout are replaced only in per-person mode.
		if(scontoMode == PRO_CAPITE){
			sumAfterRebateLabel.setText(R.string.pro_capite_scontato);
		}
		sumLabel = (TextView) findViewById(R.id.sum_label);
		if(scontoMode == PRO_CAPITE){
			sumLabel.setText(R.string.pro_capite);
		}
		// The initial value is formatted once here, so setInitialValue must be called before the
		// first show.
		sum.setText(df.format(initialValue));
		setCancelable(true);	
		FontUtils.setCustomFont(findViewById(R.id.rebate_dialog_root));
		initKeypad();
	}

	
	public float getFloatValue() {
		return floatValue;
	}
	
	public int getIntValue() {
		return intValue;
	}

	public void keyPressed(View view) {
		numericKeyPressed(view.getId());
	}

	public void numericKeyPressed(int key) {
		switch (key) {
		case R.id.key0:
			inputValue += "0";
			break;
		case R.id.key1:
			inputValue += "1";
			break;
		case R.id.key2:
			inputValue += "2";
			break;
		case R.id.key3:
			inputValue += "3";
			break;
		case R.id.key4:
			inputValue += "4";
			break;
		case R.id.key5:
			inputValue += "5";
			break;
		case R.id.key6:
			inputValue += "6";
			break;
		case R.id.key7:
			inputValue += "7";
			break;
		case R.id.key8:
			inputValue += "8";
			break;
		case R.id.key9:
			inputValue += "9";
			break;
		case R.id.keyDot:
			// Pressing dot on an empty buffer gives "0.". A second dot is not blocked here, but
			// parsing rejects it.
			if (inputValue.length() == 0)
				inputValue = "0";
			inputValue += ".";
			break;
		case R.id.keyCanc:
			if (inputValue.length() > 0)
				inputValue = inputValue.substring(0, inputValue.length() - 1);
			break;
		}
		// Before the dialog is shown, only the buffer changes.
		if (isShowing())
			updateValue();
	}
	
	/**
	 * For example, in NUMERIC mode "150" gives intValue 150, and in decimal mode "12.5" gives
	 * floatValue 12.5. An empty or unparsable buffer sets validValue false and keeps the previous
	 * numbers.
	 */
	void changeValue() {
		try {
			if(inputMode == NUMERIC) {
				intValue = Integer.parseInt(inputValue);
				validValue = true;
			}
			else {
				floatValue = Float.parseFloat(inputValue);
				validValue = true;
			}
		}
		catch (NumberFormatException e) {
			validValue = false;			
		}
		// cancel runs whether parsing succeeded or not, so callers must check isValid before using
		// the getters.
		cancel();
	}

	void updateValue() {
		// Shows the raw buffer, without df formatting.
		sumAfterRebate.setText(inputValue);
	}	
	
	public void setInitialValue(float value) {
		initialValue=value;
	}
}
