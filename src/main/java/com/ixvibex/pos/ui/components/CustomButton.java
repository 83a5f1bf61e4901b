/*
 * Button that styles itself once, at construction, from boolean flags and an icon reference read
 * from the CustomButton styleable. One of three families applies. Transparent buttons keep a
 * transparent background and tint text and icon. Solid buttons, meaning not outlined, get a filled
 * background with white or dark grey text. Outlined buttons get a matching outlined background
 * with tinted text and icon. Within each family the first matching color flag wins, so setting
 * several flags picks the earliest branch, and any icon is sized to the display density and placed
 * left of the text.
 */
package com.ixvibex.pos.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvibex.pocketwaiter.R;

public class CustomButton  extends Button{

    /**
     * Kept for init and for finding the hosting Activity whose display metrics size the icon.
     */
    private Context context;

    int style = STYLE_DARK;
    private static final int STYLE_DARK = 1;
    private static final int STYLE_CLEAR = 2;

    private int buttonSelector;
    private int textSelector = R.color.table_grid_button_text_selector;

    String label;
    float labelSize;

    View rootView;
    AttributeSet attrs; // contains the list of xml attributes/values
    int orientation = 0;

    public CustomButton(Context context) {
        // With no attribute set every flag reads false, so the solid branch runs with no color
        // match: the inherited background is kept and only the text turns white.
        super(context);
        this.context = context;
        init();
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        init();
    }

    private void init(){

        // Each index passed below must match the position of its attribute in
        // R.styleable.CustomButton.
        TypedArray readAttrs = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        final boolean outlinedButton = readAttrs.getBoolean(5, false);
        final boolean roundedButton = readAttrs.getBoolean(7, false);
        final boolean transparentButton = readAttrs.getBoolean(9, false);
        readAttrs.getBoolean(11, false);
        readAttrs.getBoolean(2, false);
        final boolean lightButton = readAttrs.getBoolean(6, false);
        final boolean grayButton = readAttrs.getBoolean(8, false);
        final boolean redButton = readAttrs.getBoolean(3, false);
        final boolean greenButton = readAttrs.getBoolean(1, false);
        final boolean yellowButton = readAttrs.getBoolean(10, false);
        final boolean darkButton = readAttrs.getBoolean(4, false);

        // -1 means no icon; only a positive resource id loads a bitmap.
        int icon = readAttrs.getResourceId(0, -1);
        readAttrs.recycle();

        Drawable iconDrawable = null;

        Bitmap bm;
        if (icon > 0) {
            // The cast requires the icon resource to be a bitmap drawable; any other drawable type
            // throws ClassCastException.
            bm = ((BitmapDrawable) context.getResources().getDrawable(icon)).getBitmap();
            DisplayMetrics metrics = new DisplayMetrics();
            // Display metrics come from the Activity found by unwrapping the context, so the
            // button must sit in an Activity-backed context.
            Activity activity = scanForActivity(context);
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int srcWidth = bm.getWidth();
            int srcHeight = bm.getHeight();
            // Dividing by scaledDensity turns the pixel size into its density-independent size,
            // e.g. 96 px at 1.5 gives 64; above density 2 the size is halved instead, e.g. 96 px
            // at 3.0 gives 48.
            float scaleInverseWidth = (float)srcWidth/(metrics.scaledDensity);
            float scaleInverseHeight = (float)srcHeight/(metrics.scaledDensity);
            int dstWidth = (int)scaleInverseWidth;
            int dstHeight = (int)scaleInverseHeight;
            if(metrics.scaledDensity>2){
                dstWidth = srcWidth/2;
                dstHeight = srcHeight/2;
            }
            // Transparent buttons use the bitmap at its decoded size; all others use the scaled
            // copy.
            if(transparentButton) {
                iconDrawable = new BitmapDrawable(getResources(), bm);
            } else {
                Bitmap b = Bitmap.createScaledBitmap(bm, dstWidth, dstHeight, true);
                iconDrawable = new BitmapDrawable(getResources(), b);
            }
        }

        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The icon goes on the left with its intrinsic bounds; a null drawable leaves that side
        // empty.
        this.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
        this.setIncludeFontPadding(false);

        // Transparent takes precedence over the outlined flag: its background is fixed and only
        // the color flags matter, checked red, blue (dark or light), green, yellow, then dark
        // grey.
        if(transparentButton) {
            this.setBackgroundResource(R.drawable.btn_transparent);
            if(redButton){
                // mutate() gives the drawable its own state so the color filter does not spread to
                // other drawables sharing that state.
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_red), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(getResources().getColor(R.color.soft_red));
            } else if (darkButton || lightButton){
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.md_blue_500), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(getResources().getColor(R.color.md_blue_500));
            } else if (lightButton){
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(Color.parseColor("#777"), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(Color.parseColor("#777"));
            } else if (greenButton){
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_green), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(getResources().getColor(R.color.soft_green));
            } else if (yellowButton){
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_yellow), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(getResources().getColor(R.color.soft_yellow));
            } else { // default to dark grey
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
                this.setTextColor(getResources().getColor(R.color.dark_grey));
            }
        }
        else if (!outlinedButton){
            if (redButton){
                if(roundedButton) this.setBackgroundResource(R.drawable.btn_red_solid_round);
                else this.setBackgroundResource(R.drawable.btn_red_solid_squared);
            }
            else if (darkButton || lightButton){
                if(roundedButton) this.setBackgroundResource(R.drawable.btn_blue_solid_round);
                else this.setBackgroundResource(R.drawable.btn_blue_solid_squared);
            }
            else if (greenButton){
                if(roundedButton) this.setBackgroundResource(R.drawable.btn_green_solid_round);
                else this.setBackgroundResource(R.drawable.btn_green_solid_squared);
            }
            else if (grayButton){
                if(roundedButton) this.setBackgroundResource(R.drawable.btn_gray_solid_round);
                else this.setBackgroundResource(R.drawable.btn_gray_solid_squared);
            }
            else if (yellowButton){
                if(roundedButton) this.setBackgroundResource(R.drawable.btn_yellow_solid_round);
                else this.setBackgroundResource(R.drawable.btn_yellow_solid_squared);
                // Among solid fills only yellow tints the icon, to dark grey; the others leave it
                // untinted.
                if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
            }
            // Text is dark grey on yellow and gray fills and white on all others, including when
            // no color flag is set.
            if(yellowButton || grayButton)
                this.setTextColor(getResources().getColor(R.color.dark_grey));
            else
                this.setTextColor(getResources().getColor(R.color.white));
        }else if(redButton) {
            if(roundedButton) this.setBackgroundResource(R.drawable.btn_red_outlined_round);
            else this.setBackgroundResource(R.drawable.btn_red_outlined_squared);
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_red), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(getResources().getColor(R.color.soft_red));
        }
        else if (darkButton){
            if(roundedButton) this.setBackgroundResource(R.drawable.btn_blue_outlined_round);
            else this.setBackgroundResource(R.drawable.btn_blue_outlined_squared);
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.md_blue_500), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(getResources().getColor(R.color.md_blue_500));
        }
        else if (lightButton){
            if(roundedButton) this.setBackgroundResource(R.drawable.btn_gray_outlined_round);
            else this.setBackgroundResource(R.drawable.btn_gray_outlined_squared);
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(Color.parseColor("#777"), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(Color.parseColor("#777"));
        }
        else if (greenButton){
            if(roundedButton) this.setBackgroundResource(R.drawable.btn_green_outlined_round);
            else this.setBackgroundResource(R.drawable.btn_green_outlined_squared);
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_green), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(getResources().getColor(R.color.soft_green));
        }
        else if (yellowButton){
            if(roundedButton) this.setBackgroundResource(R.drawable.btn_yellow_outlined_round);
            else this.setBackgroundResource(R.drawable.btn_yellow_outlined_squared);
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.soft_yellow), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(getResources().getColor(R.color.soft_yellow));
        }
        else{ // default to dark grey
            if(iconDrawable != null) iconDrawable.mutate().setColorFilter(getResources().getColor(R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);
            this.setTextColor(getResources().getColor(R.color.dark_grey));
        }
    }

    public void setSelector(int selector) {
        buttonSelector = selector;
    }

    public void setTextSelector(int selector) {
        textSelector = selector;
    }

    /**
     * Walks the ContextWrapper chain through getBaseContext until an Activity appears; returns
     * null for a null context or a chain that ends without one.
     */
    private static Activity scanForActivity(Context cont) {
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }
}
