/*
 * Renders printer output as styled text in two Android TextViews instead of a device: tv receives
 * normal and left text, tvr the right-aligned text, appended to what each already shows. Both
 * print methods post their work to the Handler built in the constructor, so the views change on
 * the thread whose looper was current then. The doubleH, doubleW and negative flags hold the
 * current style; doEsc sets them from format codes, getTextAppearence turns the double-size flags
 * into a span style, and each print_ call resets all three first. Device operations such as cut,
 * beep and logo do nothing.
 */
package com.ixvibex.pos.print;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.iconv.Iconv;
import com.ixvibex.pos.utils.FontUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class PrinterEditText extends PosPrinter {

	TextView tv, tvr;
	Handler handler;
	Context ctx;
	Iconv iconv;
	
	Boolean doubleH = false;
	Boolean doubleW = false;
	Boolean negative = false;
	
	ArrayList<byte[]> escSeqs;
	
	int lineWidth;
	public PrinterEditText(Context ctx, TextView tv, TextView tvr)
			throws IOException {
		super();
		this.ctx = ctx;
		this.iconv = new Iconv();
		handler = new Handler();
		
		// The order matches FORMAT_NORMAL through FORMAT_POSITIVE, so the index parseEsc finds is
		// passed to doEsc as a format code.
		escSeqs = new ArrayList<byte[]>();
		escSeqs.add(StNormal);
		escSeqs.add(StNormal2);
		escSeqs.add(StDblHW);
		escSeqs.add(StDblW);
		escSeqs.add(StDblH);
		escSeqs.add(StDblH2);
		escSeqs.add(SetNegativo);
		escSeqs.add(UnsetNegativo);
		escSeqs.add(StPositivo);
		this.tv = tv;
		this.tvr = tvr;
	}

	@Override
	public void close() throws IOException, PrinterEscPos.PrinterStatusException {
	}

	@Override
	public void logo() throws IOException, PrinterEscPos.PrinterStatusException {
	}

	@Override
	public void beep() throws IOException, PrinterEscPos.PrinterStatusException {
	}
	
	@Override
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}
	@Override
	public int getLineWidth() {
		return lineWidth;
	}

	
	@Override
	public void cut() throws IOException, PrinterEscPos.PrinterStatusException {
	}

	/**
	 * Codes with no case, such as alignment or FORMAT_UNSET_NEGATIVE, leave the flags as they are;
	 * double height and double width replace each other rather than combine.
	 */
	void doEsc(int seq) {
		switch(seq) {
        case PrintableDocument.FORMAT_NORMAL:
        case PrintableDocument.FORMAT_NORMAL2:
        	doubleH = false;
        	doubleW = false;
            break;
        case PrintableDocument.FORMAT_DOUBLE_HW:
            doubleW = true;
            doubleH = true;
            break;
        case PrintableDocument.FORMAT_DOUBLE_W:
            doubleW = true;
            doubleH = false;
            break;
        case PrintableDocument.FORMAT_DOUBLE_H:
        case PrintableDocument.FORMAT_DOUBLE_H2:
            doubleH = true;
            doubleW = false;
            break;
        case PrintableDocument.FORMAT_NEGATIVE:
            negative = true;
            break;
        case PrintableDocument.FORMAT_POSITIVE:
            negative = false;
            break;
		}
	}
	
	/**
	 * Byte sequences equal to none of the listed ones are ignored.
	 */
	void parseEsc(byte[] b) {
		int i = 0;
		for(byte[] e : escSeqs)
			if(Arrays.equals(e, b)) {
				doEsc(i);
				return;
			}
			else
				++i;
	}
	
	TextAppearanceSpan getTextAppearence() {
		TextAppearanceSpan tas;
		if(doubleW && doubleH)
			tas = new TextAppearanceSpan(ctx, R.style.PrintTextAppearance_doubleHW);
		else if(doubleW)
			tas = new TextAppearanceSpan(ctx, R.style.PrintTextAppearance_doubleW);
		else if(doubleH)
			tas = new TextAppearanceSpan(ctx, R.style.PrintTextAppearance_doubleH);
		else
			tas = new TextAppearanceSpan(ctx, R.style.PrintTextAppearance_normal);
		return tas;
	}
	
	/**
	 * Decodes with GB2312 when Customization.cinese is set, with Iconv when Customization.birmana
	 * is set, otherwise ISO-8859-1, and styles the new text from the current flags; an empty token
	 * adds nothing.
	 */
	void addTok(SpannableStringBuilder ssb, byte[] tok) {
		if(tok.length == 0)
			return;
    	String s = null; 
		try {
			if(Customization.cinese)
				s = new String(tok, "GB2312");
			else if(Customization.birmana)
				s = iconv.getString(tok);
			else
				s = new String(tok, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	int start = ssb.length();
    	ssb.append(s);
    	ssb.setSpan(getTextAppearence(), start, ssb.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
	}

	void addTok(SpannableStringBuilder ssb, String tok) {
    	int start = ssb.length();
    	ssb.append(tok);
    	ssb.setSpan(getTextAppearence(), start, ssb.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
	}
	
	public void clear() {
		if(tv != null)
			tv.setText("");
		tvr.setText("");
	}
	
	public void print(final byte[] b) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				print_(b);
			}
		});
		
	}
	/**
	 * Each esc or gs byte starts a three-byte sequence: text collected so far is flushed in the
	 * old style, the sequence is applied, and scanning resumes after it. A sequence starting in
	 * the last two bytes makes arraycopy throw. Only tv is updated.
	 */
	public void print_(byte[] b) {
		doubleH = false;
		doubleW = false;
		negative = false;
		byte[] tok = new byte[0];
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(tv.getText());
		for(int i=0; i<b.length; ) {
			if(b[i] == esc || b[i] == gs) {
				addTok(ssb, tok);
				tok = new byte[0];
				byte[] seq = new byte[3];
				System.arraycopy(b, i, seq, 0, 3);
				parseEsc(seq);
				i += 3;
			} else {
				tok = cat(tok,b[i]);
				++i;
			}
		}
		addTok(ssb, tok);		
		if(Customization.birmana) {
			tv.setTypeface(FontUtils.light);
			tvr.setTypeface(FontUtils.light);
		} else {
			tv.setTypeface(Typeface.MONOSPACE);
			tvr.setTypeface(Typeface.MONOSPACE);
		}
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
	}

	@Override
	public void print(final PrintableDocument doc) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				print_(doc);
			}
		});		
	}
	
	/**
	 * For each line, every token's code is applied in order, then the last token not coded
	 * ALIGN_RIGHT becomes the tv row and the last one coded ALIGN_RIGHT the tvr row; earlier left
	 * tokens on that line are not shown. A missing side gets a bare line break so both views keep
	 * the same row count, and style flags carry over between lines. Example: normal tag, "Total",
	 * right tag, "9,00" puts "Total" in tv and "9,00" in tvr.
	 */
	public void print_(PrintableDocument doc) {
		doubleH = false;
		doubleW = false;
		negative = false;
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableStringBuilder ssb_ = new SpannableStringBuilder();
    	ssb.append(tv.getText());
    	ssb_.append(tvr.getText());

		for(int i=0; i<doc.lines.size(); ) {
			DocumentLine dl = doc.parseLine(i);
			LineToken ltLeft = null;
			LineToken ltRight = null;
			for(LineToken lt : dl.tokens) {
				if(lt.modifierCode != -1)					
					doEsc(lt.modifierCode);
				if(lt.s != null && lt.modifierCode != PrintableDocument.FORMAT_ALIGN_RIGHT)
					ltLeft = lt;
				if(lt.s != null && lt.modifierCode == PrintableDocument.FORMAT_ALIGN_RIGHT)
					ltRight = lt;
			}
			
			
			if(ltLeft!=null || ltRight!=null){
				if(ltLeft != null)
					addTok(ssb, ltLeft.s+"\r\n");
				else
					addTok(ssb, "\r\n");
				
				if(ltRight != null)
					addTok(ssb_, ltRight.s+"\r\n");
				else
					addTok(ssb_, "\r\n");
			}
			
			++i;
		}
		if(Customization.birmana) {
			tv.setTypeface(FontUtils.light);
			tvr.setTypeface(FontUtils.light);
		} else {
			tv.setTypeface(Typeface.MONOSPACE);
			tvr.setTypeface(Typeface.MONOSPACE);
		}
		
		tv.setText(ssb, TextView.BufferType.SPANNABLE);
		tvr.setText(ssb_, TextView.BufferType.SPANNABLE);
	}

}
