/*
 * One entry of a QuickAction popup: the id handed back to the listeners, a title and an icon
 * (either may be missing). A sticky item leaves the popup open when it is chosen, so it can be
 * chosen again (the grid resize + and - buttons).
 */
package com.ixvibex.pos.ui.components.quickaction;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;
	private boolean sticky = false;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public ActionItem(int actionId, String title) {
		this(actionId, title, null);
	}

	public ActionItem(int actionId, Drawable icon) {
		this(actionId, null, icon);
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isSticky() {
		return sticky;
	}
}
