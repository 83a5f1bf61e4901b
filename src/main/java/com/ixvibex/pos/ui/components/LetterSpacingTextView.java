/*
 * TextView with spaced-out letters, for headers. The spacing is android:letterSpacing when the
 * layout gives one, otherwise a tenth of the text size.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView {
	static final float DEFAULT_LETTER_SPACING = 0.1f;

	public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LetterSpacingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LetterSpacingTextView(Context context) {
		super(context);
		init();
	}

	void init() {
		if (getLetterSpacing() == 0)
			setLetterSpacing(DEFAULT_LETTER_SPACING);
	}
}
