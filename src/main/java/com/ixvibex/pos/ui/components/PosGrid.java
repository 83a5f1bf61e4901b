/*
 * A grid that, unless the capacitive-screen setting or its own switch says otherwise, passes a
 * touch-move to the base grid's intercept logic only after the finger has travelled more than 20
 * pixels from the last recorded point. Small jitters therefore reach the child items instead of
 * starting a scroll. checkScroll measures once, after the next layout, whether the content
 * overflows; if it does not, no touch is intercepted at all. Item listeners are kept in public
 * fields rather than handed to the base grid.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import com.ixvibex.pos.utils.Static;

/**
 * like a "gridview with a listview behaviour"
 *
 */
public class PosGrid extends GridView {

	public OnItemClickListener onItemClickListener;
	public OnItemLongClickListener onItemLongClickListener;

	double lastX = 0;
	double lastY = 0;

	boolean shouldScroll = true;
	/**
	 * Squared 20-pixel distance; the squared deltas are compared against it, so no square root is
	 * needed.
	 */
	static final double thres = 20 * 20;

	private boolean enabled = true;

	public PosGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When false, onInterceptTouchEvent falls back to the base grid behaviour, the same as on
	 * capacitive screens.
	 */
	public void setCustomControlEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	/**
	 * Sees to see if it is scrollable. If the user can scroll then return true,
	 * otherwise return false.
	 */
	boolean canScroll() {
		// Returns true when any content lies outside the view: an item above or below the visible
		// range, or the last or first child cut off by an edge. With no children nothing is laid
		// out yet, so the grid counts as not scrollable.
		if (getChildCount() == 0) {
			return false;
		}
		if (getFirstVisiblePosition() != 0) {
			return true;
		}
		if (getLastVisiblePosition() != (getCount() - 1)) {
			return true;
		}
		if (getChildAt(getChildCount() - 1).getBottom() > getHeight()) {
			return true;
		}
		if (getChildAt(0).getTop() < 0) {
			return true;
		}
		return false;
	}

	public void checkScroll() {
		// Runs canScroll once after the next full layout, when child positions are known, and then
		// removes itself, so it must be called again to re-check after the content changes.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						shouldScroll = canScroll();
						getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(Static.Configs.capacitive || !enabled) {
			return super.onInterceptTouchEvent(ev);
		}else if (!shouldScroll) {
			return false;
		}
		double currentX = ev.getAxisValue(MotionEvent.AXIS_X);
		double currentY = ev.getAxisValue(MotionEvent.AXIS_Y);
		boolean ret = false;

		// Example: from a last point of (0,0), a move to (12,15) gives 144 + 225 = 369, not over
		// 400, so it is not intercepted and the reference point stays. A move to (12,17) gives
		// 433, so the base grid decides and the point moves there.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				// only intercept moves longer than the threshold distance
				if ((currentX - lastX) * (currentX - lastX) + (currentY - lastY)
						* (currentY - lastY) > thres) {
					ret = super.onInterceptTouchEvent(ev);
					lastX = currentX;
					lastY = currentY;
				}
		} else {
			// Down, up and other actions always reach the base grid and reset the reference point,
			// so each gesture is measured from where it began.
			ret = super.onInterceptTouchEvent(ev);
			lastX = currentX;
			lastY = currentY;
		}
		return ret;
	}
}
