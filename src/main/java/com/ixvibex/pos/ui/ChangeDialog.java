/*
 * A keypad dialog that works out the change owed to a customer. The caller sets the bill total
 * with setInitialValue before the dialog is first shown, because onCreate displays it. Key presses
 * append characters to inputValue, and the display echoes that string. The OK key parses it into
 * the cash amount and shows the cash minus the total. isValid reports whether the last OK press
 * parsed successfully.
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
import com.ixvibex.pos.utils.Utils;

public class ChangeDialog extends Dialog {

	/**
	 * Mode selects both the layout and how the typed string is parsed: NUMERIC takes whole minor
	 * units, and NUMERIC_DECIMAL takes a decimal number typed with the dot key.
	 */
	public static final int NUMERIC = 1;
	public static final int NUMERIC_DECIMAL = 0;

	
	Context mContext;
	
	View.OnClickListener keyListener;
	/**
	 * Raw keypad buffer; it is only converted to a number when OK is pressed.
	 */
	String inputValue="";
	
	TextView sumTotale, sumContante, sumResto;
	
	private float contante=0;
	private float totale=0;
	private float resto=0;
	
	int mode = NUMERIC;
	private boolean validValue = false;
	
	public ChangeDialog(Context context, int mode) {
		super(context, R.style.RoundDialogTheme);
		mContext = context;
		this.mode = mode;
	}
	
	public boolean isValid() {
		return validValue;
	}
	
	/**
	 * Must run after setContentView, because findViewById looks up the inflated keys. The dot key
	 * gets a listener only in decimal mode, so in NUMERIC mode the buffer never gets a dot.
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
		if(mode == NUMERIC_DECIMAL)
			findViewById(R.id.keyDot).setOnClickListener(keyListener);
		
		findViewById(R.id.keyOk).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				calcolaResto();			
			}
		});
		
	}	
	
	/** Called when the dialog is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout view;

		if(mode == NUMERIC) {
			view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pos_change_cent_dialog, null);
		}
		else {
			view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.pos_change_dialog, null);
		}

		setContentView(view);

		sumTotale = (TextView) findViewById(R.id.change_total);
		sumContante = (TextView) findViewById(R.id.change_cash);
		sumResto = (TextView) findViewById(R.id.change_calculated);
		setCancelable(true);	
		// The total is shown once here, so a setInitialValue call after the first show does not
		// update this text.
		sumTotale.setText(Utils.formatPrice(totale));
		FontUtils.setCustomFont(findViewById(R.id.change_dialog_root));
		initKeypad();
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
			// Pressing dot on an empty buffer gives "0.". A second dot is not blocked here;
			// Float.parseFloat then rejects such a string in calcolaResto.
			if (inputValue.length() == 0)
				inputValue = "0";
			inputValue += ".";
			break;
		case R.id.keyCanc:
			// Deleting from an empty buffer is a no-op.
			if (inputValue.length() > 0)
				inputValue = inputValue.substring(0, inputValue.length() - 1);
			break;
		}
		// Before the dialog is shown, key presses only change the buffer and the view is not
		// touched.
		if (isShowing())
			updateValue();
	}
	
	
	/**
	 * Example with numero_decimali 2: input "1250" gives 1250 / 100 = 12.5; with a total of 10 the
	 * change is 2.5. An empty buffer, or digits beyond int range, throws NumberFormatException,
	 * which clears the change text and marks the value invalid. The dialog stays open in both
	 * cases.
	 */
	protected void calcolaResto() {
		
		try {
			if(mode == NUMERIC) {
				// input is in cents: scale by the configured number of decimals
				contante = Integer.parseInt(inputValue) / (float) Math.pow(10, Static.Configs.numero_decimali);		
				validValue = true;
			}
			else {
				contante = Float.parseFloat(inputValue);
				validValue = true;
			}
		}
		catch (NumberFormatException e) {
			validValue = false;
			sumResto.setText("");
			return;
		}
		
		// The result is negative when the cash is less than the total, and it is displayed as is.
		resto = contante - totale;

		sumResto.setText(Utils.formatPrice(resto));
	}

	/**
	 * Both modes show the unformatted buffer.
	 */
	void updateValue() {
		if(mode == NUMERIC) {
			sumContante.setText(inputValue);			
		}
		else {
			sumContante.setText(inputValue);			
		}
	}	
	
	public void setInitialValue(float value) {
		totale=value;
	}
}
