package com.ixvibex.pos.print;

import java.util.ArrayList;

public class DocumentLine {

	public ArrayList<LineToken> tokens = new ArrayList<LineToken>();

	/* Alignment modifier codes: 9 left, 10 center, 11 right.
	* Usual layouts are:
	* 0: no alignment keys
	* 1: alignment keys only on the left and on the right.
	* Two columns
	* 2: alignment keys on the center and on the left or on the right.
	* Three columns
	*/
	public int getLayoutType() {
		boolean isLeftAlignement = false;
		boolean isCenterAlignement = false;
		boolean isRightAlignement = false;
		int active_modifier = 9;

		for (LineToken token : tokens) {
			if(token.modifierCode >= 9 && token.modifierCode <= 11)
				active_modifier = token.modifierCode;
			if(token.s != null && token.s.length() > 0) {
				if(active_modifier == 9)
					isLeftAlignement = true;
				if(active_modifier == 10)
					isCenterAlignement = true;
				if(active_modifier == 11)
					isRightAlignement = true;
			}
		}
		if(isLeftAlignement && isRightAlignement && !isCenterAlignement) {
			return 1;
		} else if((isLeftAlignement || isRightAlignement) && isCenterAlignement) {
			return 2;
		} else
			return 0;
	}

	/**
	 * Get the first non-alignment modifier code of the line, or -1 if none.
	 */
	public int getFirstModifierForDualAlignement() {
		for (LineToken token : tokens) {
			if(token.modifierCode < 9 && token.modifierCode >= -1) {
				return token.modifierCode;
			}
		}
		return -1;
	}
	/**
	 * Get the second non-alignment modifier code of the line, or -1 if none.
	 */
	public int getSecondModifierForDualAlignement() {
		int cnt = 0;
		for (LineToken token : tokens) {
			if(token.modifierCode < 9 && token.modifierCode >= -1) {
				if(cnt == 1) {
					return token.modifierCode;
				}
				cnt++;
			}
		}
		return -1;
	}

	public boolean anyAlignement () {
		for (LineToken token : tokens) {
			if(token.modifierCode >= 9 && token.modifierCode <= 11)
				return true;
		}
		return false;
	}
	/**
	 * Return the content of the line which is aligned to the left.
	 */
	public String getLeft() {
		int active_modifier = 9;
		String str = "";
		for (LineToken token : tokens) {
			if(token.modifierCode >= 9 && token.modifierCode <= 11)
				active_modifier = token.modifierCode;
			if(token.s != null && active_modifier == 9) {
				str += token.s;
			}
		}
		return str;
	}

	/**
	 * Return the content of the line which is aligned to the right.
	 */
	public String getRight() {
		int active_modifier = 9;
		String str = "";
		for (LineToken token : tokens) {
			if(token.modifierCode >= 9 && token.modifierCode <= 11)
				active_modifier = token.modifierCode;
			if(token.s != null && active_modifier == 11) {
				str += token.s;
			}
		}
		return str;
	}

	DocumentLine() {}
}
