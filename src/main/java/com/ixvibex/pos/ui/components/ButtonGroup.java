/*
 * Builds a single-choice row of buttons from captions and ids, keeps the id of the selected one
 * and, when a different button is clicked, moves the selected state and icon tint to it before
 * passing its index to the external listener. Selector resources are read as each button is
 * created, so setSelector and setTextSelector must precede addButtons; clearButtons empties the
 * group for a rebuild.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

import java.util.ArrayList;

public class ButtonGroup extends LinearLayout {
	
    private Context context;
    /**
     * Pixel size from a dimension resource, hence COMPLEX_UNIT_PX when applied to each button.
     */
    private float labelSize;

    public interface OnClickListenerGroupButton {
        /**
         * 
         * @param groupButtonIndex the index of the clicked button
         */
        void onClick(int groupButtonIndex);
    }
    private OnClickListenerGroupButton mOnClickListenerExternal;

    /**
     * Id of the selected button, compared by every click handler; the starting value 1 holds only
     * until addButtons sets it to ids[0].
     */
    private int mSelectedButtonId = 1;
    /**
     * Buttons in creation order; getId reads by position here, and findButtonById searches it on
     * selection changes.
     */
    private ArrayList<Button> btns = null;

    private int buttonSelector = R.drawable.default_button_group_selector;
    private int textSelector = R.color.table_grid_button_text_selector;

    public ButtonGroup(Context context) {
        super(context);
        this.context = context;
        btns = new ArrayList<Button>();
        init(null);
    }

    public ButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        btns = new ArrayList<Button>();
        init(attrs);
    }
    
    private void init(AttributeSet attrs) {
    	// big_text is the default only without attrs; with attrs, a missing styleable value falls
    	// back to 20 px instead.
    	labelSize = context.getResources().getDimension(R.dimen.big_text);
    	if (attrs != null) {
    		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonGroup, 0, 0);
    		labelSize = a.getDimension(0, 20f);
    		a.recycle();
    	}
    }
    
    /**
     * Both the list and the child views are emptied so lookups and indices start afresh; the
     * selected id is left for the next addButtons to replace.
     */
    public void clearButtons() {
    	btns.clear();
    	removeAllViews();
    }
    
    /**
     * ids needs at least as many entries as captions, and at least one; this variant records the
     * first id as selected without marking that button selected.
     */
    public void addButtons(String[] captions, Integer[] ids, Typeface font) {
    	for(int i=0; i< captions.length; i++) {
            final Button button = new Button(context);
            button.setText(captions[i]);
            button.setTypeface(font);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            button.setTextColor(getResources().getColorStateList(textSelector));
            button.setBackgroundDrawable(context.getResources().getDrawable(buttonSelector));
            // Ids should be distinct, since selection lookups return the first button with a
            // matching id.
            button.setId(ids[i]);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setSingleLine(true);
            LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            button.setLayoutParams(lParams);
            this.addView(button);
            // The listener reports the position within this call, not within btns, so a second
            // addButtons without clearButtons restarts at 0.
            final int btnIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // Clicking the already selected button does nothing: no state change
                            // and no callback.
                            if(id == mSelectedButtonId)
                                return;
                            
                            // Selection moves before the callback, so the listener sees the new
                            // button as selected.
                            handleStateChange(mSelectedButtonId, id);
                            if(mOnClickListenerExternal != null)
                                mOnClickListenerExternal.onClick(btnIndex);
                            
                        }
                    });
            
            btns.add(button);
    	}
        mSelectedButtonId = ids[0];
    }

    /**
     *
     * @param captions the button captions
     * @param icons optional left icon resources, 0 for none
     * @param ids The IDs used for the button corresponding to the captions[index]
     */
    public void addButtons(String [] captions, Integer [] icons, Integer [] ids) {
        for(int i=0; i< captions.length; i++) {
            final Button button = new Button(context);
            button.setText(captions[i]);
            button.setTypeface(FontUtils.light);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            button.setTextColor(getResources().getColorStateList(textSelector));
            button.setBackgroundDrawable(context.getResources().getDrawable(buttonSelector));
            button.setId(ids[i]);
            
            // When non-null, icons needs an entry for every caption.
            if (icons != null && icons[i] != 0) {
                // mutate keeps the grey and blue tints from spreading to other users of the same
                // drawable resource.
                button.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(icons[i]).mutate(), null, null, null);

                button.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
            }
            
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setSingleLine(true);
            LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
            button.setLayoutParams(lParams);
            this.addView(button);
            final int btnIndex = i;
            button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if(id == mSelectedButtonId)
                                return;
                            
                            handleStateChange(mSelectedButtonId, id);
                            if(mOnClickListenerExternal != null)
                                mOnClickListenerExternal.onClick(btnIndex);
                            
                        }
                    });
            
            btns.add(button);
        }
        // Unlike the Typeface variant, this marks the first button selected with a blue icon; it
        // throws if the group holds no buttons.
        setSelected(btns.get(0), true);
        mSelectedButtonId = ids[0];
    }

    private Button findButtonById(int id) {
        for(int i=0; i< btns.size(); i++) {
            if(btns.get(i).getId() == id)
                return btns.get(i);
        }
        return null;
    }

    /**
     * Both ids must belong to current buttons; a missing one hands setSelected null, which throws
     * NullPointerException.
     */
    protected void handleStateChange(int oldId, int newId) {
        Button oldBtn = findButtonById(oldId);
        Button newBtn = findButtonById(newId);
        setSelected(oldBtn, false);
        setSelected(newBtn, true);
        mSelectedButtonId = newId;

    }
    
    /**
     * The selected flag drives the selector drawables; only the left compound drawable, index 0,
     * is tinted blue when selected and light grey otherwise.
     */
    private void setSelected(Button btn, boolean selected) {
        btn.setSelected(selected);
        if(selected) {

            if( btn.getCompoundDrawables()[0]!= null) {
                btn.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            }

        } else {
            if( btn.getCompoundDrawables()[0]!= null) {
                btn.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.light_grey), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setOnClickListener(OnClickListenerGroupButton el) {
        mOnClickListenerExternal = el;
    }

    /**
     * Index into btns across all added buttons; out of range throws IndexOutOfBoundsException.
     */
    public int getId(int index) {
        return  btns.get(index).getId();
    }  

    public void setPushedButtonIndex(int index) {
        handleStateChange(mSelectedButtonId, btns.get(index).getId());
    }
    
    public void setSelector(int selector) {
    	this.buttonSelector = selector;
    }
    
    public void setTextSelector(int selector) {
    	this.textSelector = selector;
    }

}
