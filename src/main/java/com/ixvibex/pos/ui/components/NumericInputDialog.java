package com.ixvibex.pos.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class NumericInputDialog extends Dialog {
	
	public static final int NUMERIC_DECIMAL = 0;
	public static final int NUMERIC = 1;
	
	String pin = "";

	int mode = NUMERIC;  // NUMERIC or NUMERIC_DECIMAL

	View.OnClickListener keyListener;

	Context mContext;

	/**
	 * Result data
	 */


	private boolean validValue = false;

	private int initialIntegerValue = 0;
	private float initialFloatValue = 0;

	ImageView incrementButton;
	ImageView decrementButton;

	/**
	 * Input keyboard
	 */

	private boolean firstDigit = true;

	DecimalFormat df;

	/**
	 * UI elements
	 */

	TextView ptv;
	private TextView titleView;
	private String pendingTitle;

	// when true, the increment/decrement quantity buttons are hidden
	boolean noQuantitySelector = false;


	// Constructor

	/**
	 * Creates a new numeric input dialog. Use default number of decimals.
	 * @param context the context
	 * @param mode the input dialog mode. Must be one of [NUMERIC_DECIMAL, NUMERIC].
	 */
	public NumericInputDialog(Context context, int mode) {
		super(context, R.style.RoundDialogTheme);
		mContext = context;
		this.mode = mode;
		String format = "0.00";
		if (Static.Configs.numero_decimali == 3)
		{
			format = "0.000";
		}
		df = new DecimalFormat(format);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
	}

	/**
	 * Creates a new numeric dialog. Forces a specific number of decimals for float input.
	 * @param context the context
	 * @param mode the input dialog mode. Must be one of [NUMERIC_DECIMAL, NUMERIC].
	 * @param decimals number of decimals
	 */
	public NumericInputDialog(Context context, int mode, int decimals) {
		super(context, R.style.RoundDialogTheme);
		mContext = context;
		this.mode = mode;
		String format = "0.00";
		if (decimals == 3)
		{
			format = "0.000";
		}
		df = new DecimalFormat(format);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
	}

	/**
	 * Creates a new numeric input dialog, optionally hiding the quantity selector.
	 * @param context the context
	 * @param mode the input dialog mode. Must be one of [NUMERIC_DECIMAL, NUMERIC].
	 * @param noQuantitySelector true to hide the increment/decrement buttons
	 */
	public NumericInputDialog(Context context, int mode, boolean noQuantitySelector) {
		super(context, R.style.RoundDialogTheme);
		mContext = context;
		this.mode = mode;
		this.noQuantitySelector = noQuantitySelector;
		String format = "0.00";
		if (Static.Configs.numero_decimali == 3)
		{
			format = "0.000";
		}
		df = new DecimalFormat(format);
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		symbols.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(symbols);
	}

	public boolean isValid() {
		return validValue;
	}

	void initKeypad() {
		/**
		 * Keypad
		 */
		keyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyPressed(v);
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
		if (mode == NUMERIC_DECIMAL)
		{
			findViewById(R.id.keyDot).setOnClickListener(keyListener);
		}

		findViewById(R.id.keyOk).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v){
				changeValue();
			}

		});
	}

	public void setTitle(String title) {
		pendingTitle = title;
		if (titleView!=null)
		{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  


		LinearLayout inputView = null;
		if (mode == NUMERIC)
		{
			inputView=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.pos_quantity_input_dialog, null);
		}

		else // NUMERIC_DECIMAL
		{
			inputView=(LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.pos_price_input_dialog, null);
		}
		setContentView(inputView);

		// hide the quantity selector if requested
		if (noQuantitySelector)
		{
			ImageButton incr = (ImageButton) findViewById(R.id.numericinput_increment);
			if(incr != null)
				incr.setVisibility(View.GONE);
			ImageButton dec = (ImageButton) findViewById(R.id.numericinput_decrement);
			if(dec != null)
				dec.setVisibility(View.GONE);
		}

		ptv=(TextView)findViewById(R.id.pin_input);
		ptv.setText("");

		if (mode == NUMERIC)
		{
			incrementButton = (ImageView) findViewById(R.id.numericinput_increment);
			decrementButton = (ImageView) findViewById(R.id.numericinput_decrement);
			if (incrementButton != null) {
				incrementButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						incrementValue();
					}
				});
			}
			if (decrementButton != null) {
				decrementButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						decrementValue();
					}
				});
			}
		}

		titleView = (TextView) findViewById(R.id.input_title);
		if (pendingTitle != null)
		{
			setTitle(pendingTitle);
		}

		this.setCancelable(true);

	    // init values
		if (mode == NUMERIC)
		{
			if (initialIntegerValue > 0)
			{
		    	pin = Integer.toString(initialIntegerValue);
		    	ptv.setText(pin);
			}
		}
		else // NUMERIC_DECIMAL
		{
			if (initialFloatValue > 0)
			{
				pin = df.format(initialFloatValue);
				ptv.setText(pin);
			}
		}
		
		FontUtils.setCustomFont(findViewById(R.id.numeric_input_root));

		initKeypad();
	}

	protected void decrementValue() {
		String str_int = ptv.getText().toString();
		int qty = 0;
		try {
			qty = Integer.parseInt(str_int);
		} catch (NumberFormatException e) {
			return;
		}
		qty--;
		if (qty == 0) qty = 1;
		pin = Integer.toString(qty);
    	ptv.setText(pin);
	}

	protected void incrementValue() {
		String str_int = ptv.getText().toString();
		int qty = 0;
		try {
			qty = Integer.parseInt(str_int);
		} catch (NumberFormatException e) {
			return;
		}
		qty++;
		pin = Integer.toString(qty);
    	ptv.setText(pin);
	}
	
	private int integerValue = 0;
	private float floatValue = 0;
	
	public int getIntValue() {
		return integerValue;
	}
	public float getFloatValue() {
		return floatValue;
	}

	/**
	 * Press a virtual keypad digit
	 * @param view
	 */
	public void keyPressed(View view)
	{
		int viewId = view.getId();
		numericKeyPressed(viewId);
	}

	/**
	 * Press a virtual keypad digit
	 * @param id
	 */
	public void numericKeyPressed(int id)
	{
		// clear?
		if (firstDigit)
		{
			pin = "";
			firstDigit = false;
		}

		if (id == R.id.key0)
			pin += "0";
		else if (id == R.id.key1)
			pin += "1";
		else if (id == R.id.key2)
			pin += "2";
		else if (id == R.id.key3)
			pin += "3";
		else if (id == R.id.key4)
			pin += "4";
		else if (id == R.id.key5)
			pin += "5";
		else if (id == R.id.key6)
			pin += "6";
		else if (id == R.id.key7)
			pin += "7";
		else if (id == R.id.key8)
			pin += "8";
		else if (id == R.id.key9)
			pin += "9";
		else if (id == R.id.keyCanc)
		{
			if (pin.length() > 0)
				pin = pin.substring(0, pin.length() - 1);
		}
		else if (id == R.id.keyDot)
		{
			// dot
			if (pin.length() == 0)
				pin = "0";
			pin += ".";
		}

		if (this.isShowing())
		{
			updateValue();
		}
	}

	/**
	 * Apply the entered value
	 */
	void changeValue() {
		try {
			if (mode == NUMERIC)
			{
				integerValue = Integer.parseInt(pin);
				validValue = true;
			}
			else // NUMERIC_DECIMAL
			{
				floatValue = Float.parseFloat(pin);
				validValue = true;
			}
		} catch (NumberFormatException e) {
			validValue = false;
		}

		dismiss();
	}

	void updateValue() {
		ptv.setText(pin);
	}

	/**
	 * Set the initial integer value
	 * @param value the integer value
     */
	public void setInitialIntValue(int value) {
		initialIntegerValue = value;
	}

	/**
	 * Set the initial float value
	 * @param initialFloatValue the float value
     */
	public void setInitialFloatValue(float initialFloatValue) {
		this.initialFloatValue = initialFloatValue;
	}
}
