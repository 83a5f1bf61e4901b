/*
 * A LinearLayout that inflates the side-menu layout into itself and applies the app's custom font
 * to it. Both constructors share the same init step.
 */
package com.ixvibex.pos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

public class SideMenu extends LinearLayout {

	Context ctx;

	public SideMenu(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		init();
	}

	public SideMenu(Context ctx, int attr) {
		super(ctx, null, attr);
		this.ctx = ctx;
		init();
	}

	private void init() {
		// Inflating with this as the parent attaches the layout's views directly as children of
		// the menu.
		ViewGroup root = (ViewGroup) ((LayoutInflater) ctx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
			R.layout.sidemenu, this);
		FontUtils.setCustomFont(root.findViewById(R.id.side_menu));
	}
}
