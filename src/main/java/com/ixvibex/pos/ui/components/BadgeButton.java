/*
 * A compound view that inflates a badge layout into itself, shows a count from the BadgeButton
 * styleable in the badge text and puts the drawableTop attribute on the inner button. The custom
 * font is then applied to the assembled views.
 */
package com.ixvibex.pos.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.FontUtils;

public class BadgeButton extends LinearLayout {
    private Context context;
    AttributeSet attrs;
    int badgeCount = 0;
    Button badgeButton;
    TextView badgeCountText;
    View rootView;
    
    public interface OnClickListenerGroupButton {
        void onClick(int groupButtonIndex);
    }
    private OnClickListenerGroupButton mOnClickListenerExternal;

    public BadgeButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init() {
    	
        int[] textViewToId = {android.R.attr.drawableTop, android.R.attr.text, android.R.attr.textSize, android.R.attr.textColor};
        String buttonCaption;
        Drawable buttonDrawable;
        TypedArray a = context.obtainStyledAttributes(attrs, textViewToId);
        buttonDrawable = a.getDrawable(0);
        buttonCaption = a.getString(1);
        a.recycle();
        TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.BadgeButton, 0, 0);
        // Styleable index 1 is read as the count, defaulting to 0 when no value is supplied; index
        // 0 is read as the badge text.
        badgeCount = b.getInt(1, 0);
        String badgeText = b.getString(0);
        b.recycle();
        String currentCountText = Integer.toString(badgeCount);

        LayoutInflater layoutInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout's children to this LinearLayout and returns
        // this, so rootView is the view itself.
        rootView = layoutInflater.inflate(R.layout.badge_button_layout, this);
        
        badgeCountText = (TextView) rootView.findViewById(R.id.badge_text);
        badgeCountText.setText(currentCountText);
        
        // decorate button
        badgeButton = (Button)rootView.findViewById(R.id.myButton);
        badgeButton.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
        // Runs inside the constructor, before any parent is attached, so getRootView yields this
        // view and the font reaches only its subtree.
        FontUtils.setCustomFont(rootView.getRootView());
    }
    
    

    /**
     * An overload, not an override: its parameter type differs from View.setOnClickListener, so
     * ordinary View listeners still use the inherited method.
     */
    public void setOnClickListener(OnClickListenerGroupButton el) {
        mOnClickListenerExternal = el;
    }

}
