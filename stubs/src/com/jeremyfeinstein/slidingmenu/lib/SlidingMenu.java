/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (the SlidingMenu library, which no
 * registry here serves), with only the members MainClient calls. attachToActivity puts it in the
 * activity's window in place of the window's content (SLIDING_WINDOW, as the library does); it
 * shows the content view (setContent) and, over its left edge, the menu view (setMenu), behind
 * width wide with the shadow drawable along its right side, while the rest of the content is
 * dimmed by the fade degree. showMenu shows the menu, showContent hides it again, and so does a
 * tap on the dimmed content; with TOUCHMODE_FULLSCREEN a swipe to the right anywhere on the
 * content shows it too. The menu appears at once (no sliding animation).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	private final FrameLayout content;
	private final View fade;
	private final LinearLayout behind;
	private final FrameLayout menuFrame;
	private final View shadow;
	private int touchModeAbove = -1;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		fade.setAlpha(0);
		fade.setVisibility(View.GONE);
		fade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(fade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		behind = new LinearLayout(context);
		behind.setOrientation(LinearLayout.HORIZONTAL);
		behind.setVisibility(View.GONE);
		menuFrame = new FrameLayout(context);
		behind.addView(menuFrame, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		shadow = new View(context);
		behind.addView(shadow, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** only LEFT: the menu is on the left */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		shadow.requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindWidthRes(int resId) {
		menuFrame.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		menuFrame.requestLayout();
	}

	public void setFadeDegree(float degree) {
		fade.setAlpha(degree);
	}

	/** SLIDING_WINDOW: takes the place of the window's content, which becomes its content */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		decor.removeView(decorChild);
		decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(decorChild);
	}

	public void setMenu(View view) {
		menuFrame.removeAllViews();
		menuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void showMenu() {
		fade.setVisibility(View.VISIBLE);
		behind.setVisibility(View.VISIBLE);
	}

	public void showContent() {
		fade.setVisibility(View.GONE);
		behind.setVisibility(View.GONE);
	}

	/** without animation either way */
	public void showContent(boolean animate) {
		showContent();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchModeAbove != TOUCHMODE_FULLSCREEN || behind.getVisibility() == View.VISIBLE)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dx = ev.getX() - downX;
			if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4
					&& dx > 2 * Math.abs(ev.getY() - downY)) {
				showMenu();
				return true;
			}
		}
		return false;
	}
}
