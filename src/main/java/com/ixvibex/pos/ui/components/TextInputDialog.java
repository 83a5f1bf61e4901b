/*
 * A rounded dialog that collects note text. Its layout is built in onCreate, where Cancel hides
 * the keyboard and dismisses, Reset empties the field, and OK copies the text into note before
 * closing. getNote returns null until OK has been pressed at least once, so a caller can tell a
 * saved note, possibly empty, from a cancelled dialog.
 */
package com.ixvibex.pos.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

public class TextInputDialog extends Dialog {

	Context mContext;
	EditText edt;
	String note = null;

	public TextInputDialog(Context context) {
		super(context, R.style.RoundDialogTheme);
		mContext = context;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(mContext).inflate(
                R.layout.pos_note_input_dialog, null);
        
		setContentView(dialogView);
		
		FontUtils.setCustomFont(dialogView);

		edt = (EditText) findViewById(R.id.note_input);

		dialogView.findViewById(R.id.noteCancel).setOnClickListener(new View.OnClickListener() {
			// The keyboard is hidden before dismissing, using the text field's window token.
			public void onClick(View v) {
				((InputMethodManager) mContext.getSystemService(
					      Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt.getWindowToken(), 0);
			    dismiss();
			}
		});
		
		dialogView.findViewById(R.id.resetNote).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				edt.setText("");
			}
		});
		
		dialogView.findViewById(R.id.noteOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveNote();
			}
		});
		
		setCancelable(true);
	}

	protected void saveNote() {
		Editable edtbl = edt.getEditableText();
		// An empty field stores an empty string, not null.
		note = edtbl.toString();
		((InputMethodManager) mContext.getSystemService(
			      Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt.getWindowToken(), 0);
		// cancel() rather than dismiss(), so any cancel listener set on the dialog also runs after
		// a save.
		cancel();
	}
	
	public String getNote() {
		return note;
	}
}
