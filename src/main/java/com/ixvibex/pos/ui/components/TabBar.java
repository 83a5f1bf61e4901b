/*
 * A horizontal bar of tab buttons, each wrapped in its own row together with a hidden numeric
 * badge. addButtons builds the buttons from parallel label, id and colour arrays and makes the
 * first id the selected one. A click on a different button swaps the selected state through
 * handleStateChange and then reports the button's position, not its id, to the listener. An
 * unselected button shows a coloured stripe below its text and a selected one shows none.
 * setSelector and setTextSelector only affect buttons added after they are called.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

import java.util.ArrayList;

public class TabBar extends LinearLayout {

	/**
	 * Holds a button id, not an index; addButtons replaces it with ids[0] at its end.
	 */
	private int mSelectedTab = 1;
	private float labelSize;
	private OnTabChangeListener mOnTabChangeListener;
	private Context context;
	private ArrayList<Button> btns = null;
	/**
	 * Parallel to btns by position; findColorById relies on the two lining up.
	 */
	private Integer[] colors;
	private int buttonSelector = R.drawable.default_tab_selector;
	private int textSelector = R.color.default_tab_text_selector;
	
	public TabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		btns = new ArrayList<Button>();
		init(attrs);
	}

	public TabBar(Context context) {
		super(context);
		this.context = context;
		btns = new ArrayList<Button>();
		init(null);
	}

	private void init(AttributeSet attrs) {
		// Read once; addButtons applies it as pixels, so the dimension resource sets the final
		// label size.
		labelSize = context.getResources().getDimension(R.dimen.title_text);
		setPadding(20, 10, 20, 10);
		setBackgroundResource(android.R.color.transparent);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	public void clearButtons() 
	{
		btns.clear();
		removeAllViews();
	}
	
	public void addButtons(String[] labels, Integer[] ids, Integer[] colors) 
	{
		addButtons(labels,ids,colors,FontUtils.regular);
	}
	
	/**
	 * labels, ids and colors are read at the same index, so ids and colors need at least as many
	 * entries as labels. colors[0] is only reached later, through findColorById, once the first
	 * tab is deselected.
	 */
	public void addButtons(String[] labels, Integer[] ids, Integer[] colors, Typeface font)
	{
		Button b;
		this.colors = colors;
		for (int i = 0; i < labels.length; i++) 
		{
			b = new Button(context);
			b.setText(labels[i]);
			b.setTypeface(font);
			b.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
			b.setTextColor(getResources().getColorStateList(textSelector));
			b.setIncludeFontPadding(false);
			
			// The first button starts without a stripe because it becomes the selected tab at the
			// end of this method.
			if(i > 0)
			{
				GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.stripe);
				shape.setColor(colors[i]);
				b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, shape);
			}
			b.setBackgroundDrawable(context.getResources().getDrawable(buttonSelector));
			
			b.setId(ids[i]);
			
			b.setEllipsize(TextUtils.TruncateAt.END);
			b.setSingleLine(true);
			b.setMinWidth(180);
			b.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 40));
			
			// Each button sits in its own wrapper with the badge added after it, which gives the
			// child order setBadge expects: button at 0, badge at 1.
			LinearLayout tab = new LinearLayout(context);
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 10, 0);
			tab.setLayoutParams(lp);
			tab.setGravity(Gravity.TOP);
			tab.setOrientation(LinearLayout.HORIZONTAL);
			tab.addView(b);
			addBadge(tab);
			addView(tab);
			// A copy of the loop index, so the click handler reports this button's position.
			final int j = i;
			
			b.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final int newTabId = v.getId();
					// A click on the tab that is already selected does nothing and does not notify
					// the listener.
					if (newTabId == mSelectedTab)
						return;
					handleStateChange(mSelectedTab, newTabId);
					
					if (mOnTabChangeListener != null)
						mOnTabChangeListener.onClick(j);
				}
			});
			btns.add(b);			
		}
		// Marks the first button's id as selected without changing that button's view state.
		mSelectedTab = ids[0];
	}
	
	private Button findButtonById(int id)
	{
		for(int i = 0; i < btns.size(); i++)
		{
			if(btns.get(i).getId() == id)
				return btns.get(i);
		}
		return null;
	}

	private int findColorById(int id)
	{
		for(int i = 0; i < btns.size(); i++)
		{
			if(btns.get(i).getId() == id)
				return colors[i];
		}
		return 0;
	}

	/**
	 * Clears the old button before setting the new one. When both ids match, as from
	 * setPushedButtonIndex on the current tab, the button ends up selected.
	 */
	protected void handleStateChange(int oldSelectedState, int newState) {
		Button oldBt = findButtonById(oldSelectedState);
		Button newBt = findButtonById(newState);
		
		setSelected(oldBt, false);
		setSelected(newBt, true);		
		
		mSelectedTab = newState;
	}
	
	private void setSelected(Button b, boolean selected)
	{
		b.setSelected(selected);
    	if(selected)
    	{
    		b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    	}
    	else
    	{
    		// Example: for the button at position 2 this draws the stripe in colors[2]; an id that
    		// is not among the buttons gives colour 0.
    		int color = findColorById(b.getId());
    		
    		GradientDrawable shape = (GradientDrawable) getResources().getDrawable(R.drawable.stripe);
    		shape.setColor(color);
    		b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, shape);
    	}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	public void setBadge(int index, int quantity)
	{
		// index counts this bar's own children, so it must match the order in which the tabs were
		// added.
		ViewGroup parent = (ViewGroup) getChildAt(index);
		TextView badge = (TextView) parent.getChildAt(1); 
		badge.setText(Integer.toString(quantity));
		badge.setVisibility(View.VISIBLE);
	}
	
	public void addBadge(ViewGroup parent)
	{
		TextView badge = new TextView(context);
		badge.setText(Integer.toString(0));
		badge.setTypeface(FontUtils.bold);
		badge.setTextColor(Color.WHITE);
		badge.setGravity(Gravity.CENTER);
		badge.setBackgroundResource(R.drawable.badge_circle);
		// Hidden and showing 0 until setBadge gives it a count.
		badge.setVisibility(View.GONE);
		
		parent.addView(badge);
	}
	
	public int getId(int index)
	{
		return btns.get(index).getId();
	}
	
	public void setPushedButtonIndex(int index)
	{
		// Changes the selection without calling the tab listener, unlike a click.
		int id = btns.get(index).getId();
		handleStateChange(mSelectedTab, id);
	}

	public interface OnTabChangeListener { public abstract void onClick(int val); }
	
	public void setSelector(int resId)
	{
		this.buttonSelector = resId;
	}
	
	public void setTextSelector (int resourceId)
	{
		textSelector = resourceId;
	}
}
