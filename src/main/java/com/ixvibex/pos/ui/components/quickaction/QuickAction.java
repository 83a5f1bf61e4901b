/*
 * Popup of actions anchored to a view, built in code in a PopupWindow. Items are shown in the
 * order they were added: orientation 0 (horizontal) puts them in one scrolling row, icon above
 * the title; orientation 1 (vertical) in a scrolling list of the given number of columns, icon
 * left of the title, where an item added with a span takes that many columns (a span wider than
 * the list fills its row). A header, when set, has a row of its own above the items.
 * Choosing an item calls the click listener with the popup, the item's position (its index in
 * adding order, as getActionItem takes it) and its action id; a long press calls the long click
 * listener the same way. The popup closes on a choice unless the item is sticky, or on a touch
 * outside it, and then calls the dismiss listener. The item listeners are read when an item is
 * chosen, so they may be set after show.
 */
package com.ixvibex.pos.ui.components.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuickAction {
	private static final int HORIZONTAL = 0;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, long actionId);
	}

	public interface OnActionItemLongClickListener {
		void onItemLongClick(QuickAction source, int pos, long actionId);
	}

	private final Context context;
	private final int orientation;
	private final int columns;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private final ArrayList<Integer> spans = new ArrayList<Integer>();
	private String header = null;
	private PopupWindow window;
	private OnActionItemClickListener clickListener;
	private OnActionItemLongClickListener longClickListener;
	private PopupWindow.OnDismissListener dismissListener;

	public QuickAction(Context context, int orientation) {
		this(context, orientation, 1);
	}

	public QuickAction(Context context, int orientation, int columns) {
		this.context = context;
		this.orientation = orientation;
		this.columns = columns < 1 ? 1 : columns;
	}

	public void addActionItem(ActionItem item) {
		addActionItem(item, 1);
	}

	public void addActionItem(ActionItem item, int span) {
		items.add(item);
		spans.add(span);
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	/**
	 * The header always takes a whole row, whatever its span.
	 */
	public void setHeader(String title, int span) {
		header = title;
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		clickListener = listener;
	}

	public void setOnActionItemLongClickListener(OnActionItemLongClickListener listener) {
		longClickListener = listener;
	}

	/**
	 * Called whenever the popup closes, after a choice or not.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		dismissListener = listener;
		if (window != null)
			window.setOnDismissListener(listener);
	}

	public void show(View anchor) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int pad = (int) (8 * dm.density);
		boolean horizontal = orientation == HORIZONTAL;

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);
		if (header != null) {
			TextView title = new TextView(context);
			title.setText(header);
			title.setTextColor(Color.WHITE);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			title.setPadding(pad, pad, pad, pad);
			list.addView(title);
		}

		LinearLayout row = null;
		int used = 0;
		for (int i = 0; i < items.size(); i++) {
			int span = horizontal ? 1 : Math.min(Math.max(spans.get(i), 1), columns);
			if (row == null || (!horizontal && used + span > columns)) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				if (!horizontal)
					row.setWeightSum(columns);
				list.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				used = 0;
			}
			row.addView(itemView(i, horizontal, pad), horizontal
					? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, span));
			used += span;
		}

		FrameLayout scroll = horizontal ? new HorizontalScrollView(context) : new ScrollView(context);
		scroll.addView(list);

		// vertical lists get a fixed width, so that the columns share it; the height is the
		// list's own, up to two thirds of the screen (the rest scrolls)
		int width = horizontal ? LayoutParams.WRAP_CONTENT
				: Math.min(columns * (int) (180 * dm.density), dm.widthPixels);
		scroll.measure(View.MeasureSpec.makeMeasureSpec(horizontal ? dm.widthPixels : width,
				horizontal ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = Math.min(scroll.getMeasuredHeight(), dm.heightPixels * 2 / 3);

		window = new PopupWindow(scroll, width, height, true);
		window.setBackgroundDrawable(new ColorDrawable(0xEE303030));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(dismissListener);
		window.showAsDropDown(anchor);
	}

	private View itemView(final int pos, boolean horizontal, int pad) {
		final ActionItem item = items.get(pos);
		TextView view = new TextView(context);
		if (item.getTitle() != null)
			view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setGravity(horizontal ? Gravity.CENTER : Gravity.CENTER_VERTICAL);
		view.setPadding(pad, pad, pad, pad);
		Drawable icon = item.getIcon();
		if (icon != null) {
			int size = pad * 3;
			icon.setBounds(0, 0, size * icon.getIntrinsicWidth() / Math.max(1, icon.getIntrinsicHeight()), size);
			view.setCompoundDrawablePadding(pad);
			if (horizontal)
				view.setCompoundDrawables(null, icon, null, null);
			else
				view.setCompoundDrawables(icon, null, null, null);
		}
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF0277BD));
		view.setBackground(background);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!item.isSticky())
					window.dismiss();
				if (clickListener != null)
					clickListener.onItemClick(QuickAction.this, pos, item.getActionId());
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (longClickListener == null)
					return false;
				if (!item.isSticky())
					window.dismiss();
				longClickListener.onItemLongClick(QuickAction.this, pos, item.getActionId());
				return true;
			}
		});
		return view;
	}
}
