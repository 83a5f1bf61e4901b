/*
 * Stand-in for print.PublicAction, the Bluetooth printer SDK's helper for a print job, with only
 * the members the app calls. It works on the in-memory port of the Print stand-in.
 */
package print;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.Locale;

public class PublicAction {
	Context context;

	public PublicAction(Context context) {
		this.context = context;
	}

	/**
	 * Chooses the text encoding Print.PrintText uses from the device language: GBK for Chinese,
	 * Windows-1252 otherwise; returns its name.
	 */
	public String LanguageEncode() {
		String encoding = Locale.getDefault().getLanguage().equals("zh") ? "GBK" : "windows-1252";
		Print.encoding = Charset.forName(encoding);
		return encoding;
	}

	/** text is the only print mode here: nothing to prepare */
	public void BeforePrintActionText() {
	}

	/** feeds three lines, so that the last printed line clears the tear bar */
	public void AfterPrintAction() {
		Print.PrintText("\n\n\n");
	}
}
