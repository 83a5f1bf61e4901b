/*
 * A Button that, on non-capacitive screens inside a container that must not scroll, delivers the
 * release at the press position, so a finger that drifts off the button during a tap still
 * produces a click.
 */
package com.ixvibex.pos.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ixvibex.pos.utils.Static;

public class PosButton extends Button {
	View container;
	float downX = 0;
	float downY = 0;
	private boolean enabled = true;

	public PosButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setContainer(View view) {
		container = view;
	}
	
	/**
	 * With no container, or a container other than PosGrid or PosList, this reports that scrolling
	 * is allowed and touch handling stays unchanged.
	 */
	boolean containerShouldScroll() {
		if (container == null) return true;
		if (container instanceof PosGrid) {
			return ((PosGrid)container).shouldScroll;
		}
		if (container instanceof PosList) {
			return ((PosList)container).shouldScroll;
		}
		return true;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!Static.Configs.capacitive && enabled) {
			if (containerShouldScroll()) {
				return super.onTouchEvent(event);
			}
			else {
				// resistive screens: deliver the release at the press position
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downX = event.getAxisValue(MotionEvent.AXIS_X);
					downY = event.getAxisValue(MotionEvent.AXIS_Y);
					return super.onTouchEvent(event);
				case MotionEvent.ACTION_UP:
					event.setLocation(downX, downY);
					return super.onTouchEvent(event);
				}
				// Moves and other actions are consumed without reaching Button, so drift cannot
				// cancel the press.
				return true;
			}
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * This flag only switches the touch remapping on or off and does not change View enabled
	 * state.
	 */
	public void setCustomControlEnabled(boolean isEnabled){
		enabled = isEnabled;
	}
}
