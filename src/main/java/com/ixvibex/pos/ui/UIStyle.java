/*
 * Holds the UI style choice: the constructor reads it from the POS preferences with MODERN passed
 * as the default, and saveStyle() updates both the field and the stored preference.
 */
package com.ixvibex.pos.ui;

import com.ixvibex.pos.utils.preferences.PosPreferences;

public class UIStyle {

	public final static int CLASSIC = 1;
	public final static int MODERN = 2;
	
	/**
	 * The CLASSIC initializer is always overwritten by the constructor.
	 */
	int style = CLASSIC;

	public UIStyle() {
		style = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_UI_STYLE, UIStyle.MODERN);
	}
	
	/**
	 * Any int is stored; a value other than 1 or 2 makes both isClassic() and isModern() return
	 * false.
	 */
	public void saveStyle(int style) {
		this.style = style;
		PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_UI_STYLE, this.style);
	}
	
	public boolean isClassic() {
		return (style == CLASSIC);
	}
	
	public boolean isModern() {
		return (style == MODERN);
	}

}
