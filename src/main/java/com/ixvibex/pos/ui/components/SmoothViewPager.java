/*
 * A pager whose swipe handling stays off until it is enabled. It records the selected page index
 * before passing page events on to a listener the caller supplies. The listener given to
 * setOnPageChangeListener is kept in a field; the one registered with the base pager is the
 * forwarding wrapper built in init, which each constructor calls. Exceptions thrown by the base
 * touch handling are swallowed.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class SmoothViewPager extends ViewPager {
	
	float startX, deltaX;
	public float threshold = 0;
	public boolean enabled = false;
	InnerPager innerPager = new InnerPager();
	
	@Override
	public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
		// Not passed to super, so replacing this listener never unhooks the wrapper that keeps
		// currentPage up to date.
		this.onPageListener = onPageChangeListener; 
	}

	OnPageChangeListener onPageListener;
	public int currentPage = 0;
	
	public SmoothViewPager(Context context) {
		super(context);
		init();
	}

	public SmoothViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	void findInnerPager(int index) {
		View v = getChildAt(index);
		if (v == null)
			return;
		// Looks in the child at the given index for a descendant tagged "inner_pager" and caches
		// its size. When that descendant is exactly as large as the child, innerPager is set to
		// null.
		innerPager.view = v.findViewWithTag("inner_pager");
		if (innerPager.view != null) {
			innerPager.width = innerPager.view.getWidth();
			innerPager.height = innerPager.view.getHeight();
			if (v.getWidth() == innerPager.width && v.getHeight() == innerPager.height)
				// it's fullscreen
				innerPager = null;
		}
	}
	
	void init() {
		super.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Set before forwarding, so the caller's listener already sees the new value in
				// currentPage.
				currentPage = position; 
				if (onPageListener != null)
					onPageListener.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (onPageListener != null)
					onPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}


			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageListener != null)
					onPageListener.onPageScrollStateChanged(state);
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// enabled starts as false, so a new pager ignores swipes until setPagingEnabled(true) or
		// togglePagingEnabled is called.
		if (!enabled)
				return false; // do not handle it!

		try {
			return super.onTouchEvent(event);
		} catch (Exception ex) {
			return true;
		}

		
	}

	public void togglePagingEnabled() {
		if(enabled)
			enabled = false;
		else
			enabled = true;
	}
	
	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	private class InnerPager {
		int width, height;
		View view = null; 
		
		/**
		 * Hit-tests screen coordinates against the cached size, edges included. Example: a view at
		 * screen (100, 200) sized 300 by 50 matches x from 100 to 400 and y from 200 to 250.
		 */
		boolean isMine(int x, int y) {
			if (view == null)
				return false;
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			int left = loc[0]- 0;
			int rigth = left + width + 0;
			int top = loc[1] - 0;
			int bottom = top + height + 0; 
			if (x < left || x > rigth)
				return false;
			if (y < top || y > bottom)
				return false;
			return true;
		}
	}
	
}
