/*
 * Builds a custom alert and shows it from the constructor, so the setters change views on a dialog
 * that is already showing. Both buttons dismiss the dialog first unless setButtonsReact() was
 * called, then call their listener if one is set. Optional parts such as the messages, the edit
 * text, the negative button and the generic view are made visible by their setters. The dialog is
 * not cancelable unless setCancelable(true) is called.
 */
package com.ixvibex.pos.ui.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

public class CustomAlertDialog extends Dialog {

	int iconResId;
	String title;
	String message;
	String positiveButtonLabel;
	String negativeButtonLabel;
	Button positiveButton;
	Button negativeButton;
	String code;
	Context context;

	/**
	 * Stays false during init(), since the constructor calls init() before any setter can run.
	 */
	boolean cancelable = false;

	private OnNegativeButtonPressedListener mOnNegativeButtonPressedListener;
	private OnPositiveButtonPressedListener mOnPositiveButtonPressedListener;
	/**
	 * When false, the buttons only call their listeners and the caller must dismiss the dialog
	 * itself.
	 */
	boolean dismiss = true;

	public CustomAlertDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
		this.context = context;
		init();
	}

	private void init() {
		setContentView(R.layout.custom_alert);
		FontUtils.setCustomFont(findViewById(R.id.custom_alert_root));
		super.setCancelable(cancelable);

		positiveButton = (Button) findViewById(R.id.custom_alert_positive_button);

		negativeButton = (Button) findViewById(R.id.custom_alert_negative_button);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dismiss)
					dismiss();
				if (mOnNegativeButtonPressedListener != null)
					mOnNegativeButtonPressedListener.onNegativeButtonPressed();
			}
		});

		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (dismiss)
					dismiss();
				if (mOnPositiveButtonPressedListener != null)
					mOnPositiveButtonPressedListener.onPositiveButtonPressed();
			}
		});

		// Showing here means callers need not call show() after configuring the dialog.
		show();
	}

	public void setIcon(int resid) {
		ImageView i = (ImageView) findViewById(R.id.custom_alert_icon);
		i.setImageResource(resid);
	}

	public void setTitle(String str) {
		title = str;
		TextView t = (TextView) findViewById(R.id.custom_alert_title);
		t.setText(title);
	}

	@Override
	public void setTitle(int resid) {
		// Overrides Dialog's title so the text goes into the custom title view instead of the
		// window title.
		title = context.getString(resid);
		TextView t = (TextView) findViewById(R.id.custom_alert_title);
		t.setText(title);
	}

	/**
	 * Unlike setMessage(int), this does not store the text in the message field.
	 */
	public void setMessage(String str) {
		TextView t = (TextView) findViewById(R.id.custom_alert_message);
		t.setVisibility(View.VISIBLE);
		t.setText(str);
	}

	public void setMessage(int resid) {
		message = context.getString(resid);
		TextView t = (TextView) findViewById(R.id.custom_alert_message);
		t.setVisibility(View.VISIBLE);
		t.setText(message);
	}

	public void setMessage2(String str) {
		TextView t = (TextView) findViewById(R.id.custom_alert_message2);
		t.setVisibility(View.VISIBLE);
		t.setText(str);
	}

	public void setEditText(int title_resid) {
		EditText e = (EditText) findViewById(R.id.custom_edit_text);
		e.setVisibility(View.VISIBLE);
		e.setHint(title_resid);
	}

	/**
	 * The text is read at call time and also kept in the code field.
	 */
	public String getEditText() {
		EditText e = (EditText) findViewById(R.id.custom_edit_text);
		code = e.getText().toString();
		return code;
	}

	@Override
	public void setCancelable(boolean flag) {
		cancelable = flag;
		super.setCancelable(flag);
	}

	@Override
	public void show() {
		super.show();
	}

	public void setOnNegativeButtonPressedListener(OnNegativeButtonPressedListener l) {
		mOnNegativeButtonPressedListener = l;
	}

	/**
	 * Makes the negative button visible; setOnNegativeButtonPressedListener() only replaces the
	 * listener.
	 */
	public void setNegativeButton(String str, OnNegativeButtonPressedListener l) {
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(str);
		this.mOnNegativeButtonPressedListener = l;
	}

	/**
	 * Leaves the positive button's visibility as the layout sets it.
	 */
	public void setPositiveButton(String str, OnPositiveButtonPressedListener l) {
		positiveButton.setText(str);
		this.mOnPositiveButtonPressedListener = l;
	}

	public void setButtonsReact() {
		dismiss = false;

	}

	/**
	 * Makes the container visible; appendGenericView() does not, so it relies on this call or the
	 * layout.
	 */
	public void setGenericView(ViewGroup ll) {
		ViewGroup g = (ViewGroup) findViewById(R.id.custom_alert_generic_view);
		g.setVisibility(View.VISIBLE);
		g.addView(ll);
		
	}

	public void appendGenericView(View v) {
		ViewGroup g = (ViewGroup) findViewById(R.id.custom_alert_generic_view);
		g.addView(v);
	}

	public void setOnPositiveButtonPressedListener(OnPositiveButtonPressedListener l) {
		mOnPositiveButtonPressedListener = l;
	}

	public interface OnNegativeButtonPressedListener {
		void onNegativeButtonPressed();
	}

	public interface OnPositiveButtonPressedListener {
		void onPositiveButtonPressed();
	}
}
