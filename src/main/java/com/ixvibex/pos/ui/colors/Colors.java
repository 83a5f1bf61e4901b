/*
 * Loads the ext_product_colors integer array as a product colour palette, kept whole per instance
 * or reread on each static lookup by index.
 */
package com.ixvibex.pos.ui.colors;

import android.content.Context;

import com.ixvibex.pocketwaiter.R;

public class Colors {

    int[] colors;
    Context context;
    public Colors(Context context) {
        this.colors = context.getResources().getIntArray(R.array.ext_product_colors);
    }

    public int[] getColorArray() {
        return this.colors;
    }

    public static int getColor(Context context, int index) {
        int[] colors = context.getResources().getIntArray(R.array.ext_product_colors);
        // An index outside the array throws ArrayIndexOutOfBoundsException.
        return colors[index];
    }

}
