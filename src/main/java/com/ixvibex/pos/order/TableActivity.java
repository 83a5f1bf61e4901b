/*
 * Abstract ActivityWithTableGrid that adds only a public GridView field.
 */
package com.ixvibex.pos.order;

import android.widget.GridView;

public abstract class TableActivity extends ActivityWithTableGrid {

    public GridView gridView;

}
