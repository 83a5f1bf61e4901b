/*
 * Shows a storno dialog for one item, where the operator picks a reason, optionally a quantity and
 * a note, and may have to enter a storno code. The reason starts at 0 and is set by the radio
 * group or by setReason(). Each change calls requireStornoCodeIfNecessary(), which recomputes
 * requireStornoCode and shows or hides the code field. The confirm button and both delete buttons
 * run validate(), then pass reason, note and a quantity to the registered listener and dismiss.
 * show() skips the dialog and calls the listener directly when no input view is visible.
 */
package com.ixvibex.pos.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.components.NumberSelector;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

public class StornoDlg extends Dialog {
	protected Context context;
	protected NumberSelector itemNumberSelector;
	protected LinearLayout delBtnsLayout;
	protected OnModificationListener mOnModificationListener;
	protected OperatorList.Operator operator;
	/**
	 * 0 means no reason chosen yet, which validate() rejects; 1 to 5 map to the five radio buttons
	 * in initReasonSelector().
	 */
	protected int reason = 0;
	/**
	 * The initial true does not last: show() and every reason change recompute it, and with reason
	 * 0 it becomes false.
	 */
	protected boolean requireStornoCode = true;

	/**
	 * The quantity decides the controls. With more than 1, either the number selector (when
	 * Customization.manageStorni is set) or the delete-one/delete-group buttons are shown. A null
	 * text leaves the item label at its layout visibility.
	 */
	public StornoDlg(Context context, OperatorList.Operator op, String text, int quantity) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.context = context;
		this.operator = op;
		setContentView(R.layout.storno_dialog);
		FontUtils.setCustomFont(getWindow().getDecorView().getRootView());
		super.setCancelable(true); // back key cancels the action
		
		ImageButton b = (ImageButton) findViewById(R.id.storno_undo);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		final ImageButton confirmBtn = (ImageButton) findViewById(R.id.storno_confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validate()) {
					if (mOnModificationListener != null)
						mOnModificationListener.onModificationListener(reason, getNote(), getQuantity());
					dismiss();
				}
			}
		});

		// Reports the constructor quantity minus one, ignoring the selector; for example, quantity
		// 3 passes 2 to the listener.
		View.OnClickListener delListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validate()) {
					if (mOnModificationListener != null)
						mOnModificationListener.onModificationListener(reason, getNote(), quantity-1);
					dismiss();
				}
			}
		};
		
		// Unlike delListener this uses getQuantity(), which yields -1 unless the number selector
		// is visible.
		View.OnClickListener delGroupListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (validate()) {
					if (mOnModificationListener != null)
						mOnModificationListener.onModificationListener(reason, getNote(), getQuantity());
					dismiss();
				}
			}
		};
		
		Button bt = (Button)findViewById(R.id.storno_dialog_del_one_btn);
		bt.setOnClickListener(delListener);
		
		bt = (Button)findViewById(R.id.storno_dialog_del_group_btn);
		bt.setOnClickListener(delGroupListener);
		
		initReasonSelector();
		
		TextView tv = (TextView) findViewById(R.id.storno_dialog_item);
		
		if (text != null)
			tv.setVisibility(View.VISIBLE);
		tv.setText(text);
		
		itemNumberSelector = (NumberSelector) findViewById(R.id.storno_dialog_number_selector);
		delBtnsLayout = (LinearLayout) findViewById(R.id.storno_dialog_del_btns_layout);

		// With quantity 1 or less neither branch runs, so only the confirm button ends the dialog.
		if (quantity > 1) {
			if(Customization.manageStorni) {
				itemNumberSelector.setVisibility(View.VISIBLE);
				// The selector starts at the full quantity, which is also its upper bound.
				itemNumberSelector.setInitialValue(quantity);
				itemNumberSelector.setMaxValue(quantity);
			}
			else {
				// With the confirm button gone, only the delete-one and delete-group buttons can
				// report to the listener.
				confirmBtn.setVisibility(View.GONE);
				delBtnsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void show() {
		
		NumberSelector num = (NumberSelector) findViewById(R.id.storno_dialog_number_selector);
		LinearLayout del = (LinearLayout) findViewById(R.id.storno_dialog_del_btns_layout);
		RadioGroup radio = (RadioGroup) findViewById(R.id.storno_dialog_motivation_radio_group);
		TextView code = (TextView) findViewById(R.id.storno_dialog_code);
		EditText note = (EditText) findViewById(R.id.storno_dialog_note);
		//forza la nascosita del layout del codice prima dei settaggi successivi
		hideStornoCode(code);
		// Runs after the reset so the code field reflects the current reason; with reason 0 it
		// stays INVISIBLE.
		requireStornoCodeIfNecessary();
		
		// INVISIBLE and GONE both count as hidden. For example, after setReason(2) with
		// storno_broken == 1, hideNote(), and quantity 1 with no selector or delete buttons
		// visible, nothing is shown. The listener then gets reason 2, an empty note and quantity
		// -1 without validate() running.
		if (num.getVisibility() == View.VISIBLE ||
				del.getVisibility() == View.VISIBLE ||
				radio.getVisibility() == View.VISIBLE||
				code.getVisibility() == View.VISIBLE ||
				note.getVisibility() == View.VISIBLE) {
			super.show();
		} else
			// else skip the dialog
			if (mOnModificationListener != null)
				mOnModificationListener.onModificationListener(reason, getNote(), getQuantity());
	}
	

	private void hideStornoCode(TextView code) {
		//si nasconde il layout del codice se visibile
		if (code.getVisibility() == View.VISIBLE)
			code.setVisibility(View.INVISIBLE);
	}

	/**
	 * -1 signals that no quantity was chosen because the number selector is not visible.
	 */
	protected int getQuantity() {
		if (itemNumberSelector.getVisibility() == View.VISIBLE)
			return itemNumberSelector.getValue() ;
		else
			return -1;
	}

	/**
	 * Clearing the text makes getNote() return an empty string even when the dialog is skipped.
	 */
	public void hideNote(){
		EditText note = (EditText) findViewById(R.id.storno_dialog_note);
		note.setText("");
		note.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on every listener dispatch, so reading the note also hides the software keyboard before
	 * the dialog closes.
	 */
	protected String getNote() {
		String note;
		TextView text = (TextView) findViewById(R.id.storno_dialog_note);
		note = text.getEditableText().toString();
		
		// force software keyboard to disappear
		InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		
		return note;
	}

	/**
	 * Call before show() to fix the reason in advance; the hidden radio group no longer changes
	 * it, and the code requirement is recomputed for the new reason.
	 */
	public void setReason(int reason) {
		RadioGroup radio = (RadioGroup) findViewById(R.id.storno_dialog_motivation_radio_group);
		radio.setVisibility(View.GONE); // hide the selector but keep the state
		this.reason = reason;
		requireStornoCodeIfNecessary();
	}

	protected void initReasonSelector() {
		RadioGroup radio = (RadioGroup) findViewById(R.id.storno_dialog_motivation_radio_group);
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id outside these five leaves the previous reason in place, but the
				// code requirement is still recomputed.
				if (checkedId == R.id.storno_dialog_motivation_generic)
					reason = 1;
				else if (checkedId == R.id.storno_dialog_motivation_broken)
					reason = 2;
				else if (checkedId == R.id.storno_dialog_motivation_complaint)
					reason = 3;
				else if (checkedId == R.id.storno_dialog_motivation_gift)
					reason = 4;
				else if (checkedId == R.id.storno_dialog_motivation_personal)
					reason = 5;
				
				requireStornoCodeIfNecessary();
			}
		});
	}
	
	/**
	 * A permission flag equal to 1 lets the operator storno without a code; any other value
	 * requires one. For example, reason 2 with storno_broken 0 makes the code field visible and
	 * validate() then checks it. Reasons 1 to 5 read the operator, so it must be non-null.
	 */
	protected void requireStornoCodeIfNecessary() {
		switch (reason) {
		case 1: requireStornoCode = (operator.eliminazione_articoli == 1) ? false : true; break;
		case 2: requireStornoCode = (operator.storno_broken == 1) ? false : true; break;
		case 3: requireStornoCode = (operator.storno_reklamation == 1) ? false : true; break;
		case 4: requireStornoCode = (operator.storno_gift == 1) ? false : true; break;
		case 5: requireStornoCode = (operator.storno_personal == 1) ? false : true; break;
		default: requireStornoCode = false; // no reason has been chosen
		}
		
		TextView code = (TextView) findViewById(R.id.storno_dialog_code);
		// INVISIBLE rather than GONE keeps the field's space in the layout.
		code.setVisibility(requireStornoCode ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * An empty configured storno code never matches, so when a code is required and none is
	 * stored, every attempt fails.
	 */
	protected boolean checkStornoPermission() {
		String code = ((TextView) findViewById(R.id.storno_dialog_code)).getEditableText().toString();
		String storno_code = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_STORNO_CODE);
		return !storno_code.equals("") && code.equals(storno_code);
	}

	/**
	 * The reason check runs first, so a missing reason is reported before any code check.
	 */
	protected boolean validate() {
		if (reason == 0) {
			Utils.genericAlert(context, context.getString(R.string.select_reason));
			return false;
		}

		if (requireStornoCode) {
			if (!checkStornoPermission()) {
				Utils.notAuthorizedAlert(context);
				return false;
			}
		}

		return true;
	}

	public void setOnModificationListener(OnModificationListener listener) {
		this.mOnModificationListener = listener;
	}

	// parameters: reason, note text, quantity
	public interface OnModificationListener {
		void onModificationListener(int reason, String note, int quantity);
	}

}
