/*
 * An embeddable keypad view. It reads its mode, style and button flag from XML attributes,
 * inflates an integer or decimal layout into itself, and builds a typed string from key presses.
 * That string is shown in an AmountTextView. Pressing OK reads the number back through that text
 * view and stores it in value. The listener is notified only when reading succeeds, and the typed
 * input is then cleared. The optional increment and decrement buttons change the displayed integer
 * directly. Both constructors run init, which binds every view before any key or button can be
 * handled.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

import java.text.DecimalFormat;

public class NumericInputLayout extends LinearLayout {
	
	private static final int STYLE_DARK = 1;
	private static final int STYLE_CLEAR = 2;

	public static final int DECIMAL = 0;
	public static final int INTEGER = 1;

	int style = STYLE_DARK;
	int mode = INTEGER;

	Context context;
	AttributeSet attrs;

	/**
	 * The view
	 */

	View rootView;

	/**
	 * UI elements
	 */

	private AmountTextView valueText;

	private ImageButton incrementButton;
	private ImageButton decrementButton;



	/**
	 * Input keyboard
	 */

	private boolean firstDigit = true;

	private float initialValue = 0;

	private char comma;

	/**
	 * Result data
	 */

	private double value = 0;
	private boolean validValue = false;

    private boolean showButtons = false;
	public NumericInputLayout(Context context) {
		super(context);

		this.context = context;

		init();
	}

	public NumericInputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.attrs = attrs;

		init();
    }

		private void init()
		{
		// recupero attributi
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumbericInput, 0, 0);

		// Attributes are read by position in the NumbericInput styleable: 1 is the starting value,
		// 3 the style, 2 the mode and 0 the button flag, so reordering the styleable changes what
		// each read returns.
		value = a.getFloat(1, 0);

		String style_str = a.getString(3);
		if (style_str != null) {
			// An absent attribute keeps STYLE_DARK; any string other than "dark" selects
			// STYLE_CLEAR.
			if (style_str.equals("dark"))
				style = STYLE_DARK;
			else
				style = STYLE_CLEAR;
		}

		String mode_str = a.getString(2);
		if (mode_str != null) {
			// An absent mode keeps INTEGER; any string other than "integer", such as "decimal",
			// selects DECIMAL.
			if (mode_str.equals("integer"))
				mode = INTEGER;
			else
				mode = DECIMAL;
		}

        String show_buttons = a.getString(0);  // yes, no
        if(show_buttons != null){
            // Only the exact string "yes" shows the buttons; anything else, or no attribute,
            // leaves them hidden.
            if(show_buttons.equals("yes"))
                showButtons = true;
            else
                showButtons = false;
        }
        // The TypedArray is recycled only after all four reads, since it cannot be read once
        // recycled.
        a.recycle();

		// make view
        LayoutInflater inflater =
            (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout depends only on mode, because both style branches inflate the same resource.
        if (mode == DECIMAL) {
	        if (style == STYLE_CLEAR)
	        	rootView = inflater.inflate(R.layout.numeric_input_decimal, this);
	        else
	        	rootView = inflater.inflate(R.layout.numeric_input_decimal, this);
        }
        else {
	        if (style == STYLE_CLEAR)
	        	rootView = inflater.inflate(R.layout.numeric_input_integer, this);
	        else
	        	rootView = inflater.inflate(R.layout.numeric_input_integer, this);
        }

        FontUtils.setCustomFont(rootView.getRootView());
        
        valueText = (AmountTextView) rootView.findViewById(R.id.numeric_input_value);
        
        // quantity selector
        ViewGroup selector = (ViewGroup) rootView.findViewById(R.id.number_selector);
        // The selector is only ever made visible here, so when showButtons is false its visibility
        // is whatever the inflated layout declares.
        if (showButtons)
        	selector.setVisibility(View.VISIBLE);
        
        /**
    	 * init values
    	 */
        setInitialValue(value);

        initKeypad();

        if (showButtons)
        {
	    	/**
	    	 * increment/decrement buttons
	    	 */
	    	initButtons();
        }
	}

	private void initButtons() {
		incrementButton = (ImageButton) findViewById(R.id.numericinput_increment);
		decrementButton = (ImageButton) findViewById(R.id.numericinput_decrement);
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

	/**
	 * The displayed text must parse as an integer, otherwise nothing changes (for example "2.5" or
	 * empty text). The result never drops below 1: "3" becomes "2", while "1" and "0" both become
	 * "1".
	 */
	protected void decrementValue() {
		String str_int = valueText.getText().toString();
		int qty = 0;
		try {
			qty = Integer.parseInt(str_int);
		} catch (NumberFormatException e) {
			return;
		}
		qty--;
		if (qty < 1) qty = 1;
		kbdInput = Integer.toString(qty);
		valueText.setText(kbdInput);
	}

	/**
	 * Unlike decrement, a parse failure falls through with qty still 0, so empty or non-integer
	 * text becomes "1".
	 */
	protected void incrementValue() {
		String str_int = valueText.getText().toString();
		int qty = 0;
		try {
			qty = Integer.parseInt(str_int);
		} catch (NumberFormatException e) {
		}
		qty++;
		kbdInput = Integer.toString(qty);
		valueText.setText(kbdInput);
	}

	/**
	 * init virtual keypad
	 */
	void initKeypad() {
		// The decimal key appends the default locale's separator, so an Italian locale produces
		// "," rather than ".".
		comma = ((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols().getDecimalSeparator();

		/**
		 * Keypad
		 */
		View.OnClickListener keyListener = new View.OnClickListener() {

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
		if (mode == DECIMAL)
		{
			findViewById(R.id.keyDot).setOnClickListener(keyListener);
		}

		findViewById(R.id.keyOk).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v){
				setValue();
			}

		});
	}

	/**
	 * apply virtual keypad digit
	 * @param view
	 */
	public void keyPressed(View view)
	{
		int viewId = view.getId();
		numericKeyPressed(viewId);
	}

	/**
	 * This holds the digits typed since the last reset and is shared with the increment and
	 * decrement buttons, which overwrite it.
	 */
	String kbdInput = "";

	/**
	 * press a virtual keypad digit
	 * @param id
	 */
	public void numericKeyPressed(int id)
	{
		// clear?
		if (firstDigit)
		{
			// The first key press discards any initial value: if the view shows "5" from
			// setInitialValue, pressing 3 shows "3", not "53".
			kbdInput = "";
			firstDigit = false;
		}

		if (id == R.id.key0)
			kbdInput += "0";
		else if (id == R.id.key1)
			kbdInput += "1";
		else if (id == R.id.key2)
			kbdInput += "2";
		else if (id == R.id.key3)
			kbdInput += "3";
		else if (id == R.id.key4)
			kbdInput += "4";
		else if (id == R.id.key5)
			kbdInput += "5";
		else if (id == R.id.key6)
			kbdInput += "6";
		else if (id == R.id.key7)
			kbdInput += "7";
		else if (id == R.id.key8)
			kbdInput += "8";
		else if (id == R.id.key9)
			kbdInput += "9";
		else if (id == R.id.keyCanc)
		{
			// Cancel on empty input leaves it empty.
			if (kbdInput.length() > 0)
				kbdInput = kbdInput.substring(0, kbdInput.length() - 1);
		}
		else if (id == R.id.keyDot)
		{
			// dot
			if (kbdInput.length() == 0)
				kbdInput = "0";
			// A separator typed first gets a leading zero, so pressing the dot key on empty input
			// gives "0" followed by the separator.
			kbdInput += comma;
		}

		valueText.setText(kbdInput);
	}

	/**
	 * Only the typed text is cleared; value keeps the last accepted number for getValue.
	 */
	void reset() {
		kbdInput = "";
		valueText.setText("");
	}

	/**
	 * Apply the entered value
	 */
	void setValue() {
		try {
			// The number comes from the text view rather than from kbdInput, so a value shown by
			// setInitialValue can be confirmed without typing anything.
			value = valueText.getValue();
			validValue = true;
		} catch (NumberFormatException e) {
			validValue = false;
		}

		if (validValue) {
			if (mOnValueSetListener != null)
				mOnValueSetListener.onComplete(value);
		}

		// Input is cleared whether or not the value was accepted.
		reset();
	}
	
	/**
	 * In integer mode the value is truncated toward zero, so 2.9 is shown as "2" while value keeps
	 * 2.9.
	 */
	public void setInitialValue(double value) {
		this.value = value;
		if (mode == DECIMAL)
			valueText.setFormattedText(value);
		else
			valueText.setText(Integer.toString((int) value));
	}

	/**
	 * Returns the last value confirmed with OK, or the initial value, not the text being typed.
	 */
	public double getValue() {
		return value;
	}

	private OnValueSetListener mOnValueSetListener;

	public void setOnValueSetListener(OnValueSetListener listener) {
		mOnValueSetListener = listener;
	}

	public interface OnValueSetListener {
	       void onComplete(double value);
	}
}
