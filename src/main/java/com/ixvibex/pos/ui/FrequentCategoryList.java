/*
 * A ListView that can be inflated from XML and carries a public lastSelected index, starting at 0,
 * for callers to track.
 */
package com.ixvibex.pos.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FrequentCategoryList extends ListView {
	public int lastSelected=0;

	public FrequentCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
