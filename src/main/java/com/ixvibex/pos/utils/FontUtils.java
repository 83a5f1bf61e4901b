/*
 * Loads a set of application typefaces from assets into static fields and applies them down a view
 * tree. loadFonts must run before setCustomFont, because until then every field is null. With
 * Customization.birmana set, all seven fields use one fallback font file; otherwise each style has
 * its own file. setCustomFont recurses through ViewGroups and gives each TextView a face chosen
 * from its String tag.
 */
package com.ixvibex.pos.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvibex.pos.platform.custom.Customization;

public class FontUtils {
    /**
     * Shared by the whole process and overwritten on every loadFonts call.
     */
    public static Typeface light;
    public static Typeface condensed;
    public static Typeface condensedForPrinting;
    public static Typeface regular;
    public static Typeface medium;
    public static Typeface black;
    public static Typeface bold;

    public static void loadFonts(Context context) {
        if(Customization.birmana) {
            // The same file is loaded seven times, so each field holds a separate Typeface object
            // for identical glyphs.
            regular = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            bold = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            black = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            light = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            condensed = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            condensedForPrinting = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
            medium = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
        }
        else {
            regular = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
            bold = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Bold.ttf");
            black = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/NotoSerif-Black.ttf");
            light = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Light.ttf");
            condensed = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/RobotoCondensed-Light.ttf");
            condensedForPrinting = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/RobotoCondensed-Regular.ttf");
            medium = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
        }
    }

    //Method to set custom Typeface on all child views of ViewGroup
    private static void processsViewGroup(ViewGroup parent, int count) {
        View v;
        // Covers direct children only; nested groups recurse through setCustomFont(ViewGroup), so
        // every descendant is reached, and children that are neither TextView nor ViewGroup are
        // skipped.
        for (int i = 0; i < count; i++ ) {
            v = parent.getChildAt(i);

            if(v instanceof TextView) {
                setCustomFont((TextView) v);
            } else if(v instanceof ViewGroup) {
                setCustomFont((ViewGroup) v);
            }
        }
    }

    //Method to set the Typeface of a TextView according to its tag
    private static void setCustomFont(TextView tv) {
        Object tag = tv.getTag();
        String strTag = null;
        // Tags that are not Strings are treated the same as no tag.
        if(tag instanceof String)
            strTag = (String) tag;
        if(strTag != null){
            // Substring tests run in this fixed order and the first match wins, so
            // "bold_condensed" gets bold and "extralight" gets light; a tag matching none of them
            // also gets light.
            if(strTag.contains("bold"))
                tv.setTypeface(bold);
            else if(strTag.contains("regular"))
                tv.setTypeface(regular);
            else if(strTag.contains("condensed"))
                tv.setTypeface(condensed);
            else if(strTag.contains("light"))
                tv.setTypeface(light);
            else if(strTag.contains("medium"))
                tv.setTypeface(medium);
            else if(strTag.contains("black"))
                tv.setTypeface(black);
            else if(strTag.contains("monospace"))
                tv.setTypeface(Typeface.MONOSPACE);
            else
                tv.setTypeface(light);
        }
        else{
            // Untagged text views default to the light face.
            tv.setTypeface(light);
        }
    }

    private static void setCustomFont(ViewGroup viewTree) {
        int len = viewTree.getChildCount();
        processsViewGroup(viewTree, len);
    }

    /**
     * Public entry point; a view that is neither a ViewGroup nor a TextView is left unchanged.
     */
    public static void setCustomFont(View view) {
        if(view instanceof ViewGroup)
            setCustomFont((ViewGroup) view);
        else if (view instanceof TextView)
            setCustomFont((TextView) view);
    }
}
