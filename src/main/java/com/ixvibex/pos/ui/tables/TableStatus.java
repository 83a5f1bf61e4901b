/*
 * Maps a table status code to its icon, using typed-array resources picked by the global
 * Static.applLayout setting. The constructor loads three drawable arrays, but the getters read
 * only two: the rch array when applLayout is 0, the bar array otherwise. The restaurant array is
 * only loaded and recycled. recycle() must be the last call on an instance, because the arrays
 * cannot be read after it.
 */
package com.ixvibex.pos.ui.tables;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.Static;

public class TableStatus {
	
	private final Context context; 
	
	TypedArray drawables_ristorante;
	TypedArray drawables_bar;
	TypedArray drawables_rch;
	
	/**
	 * Status codes double as indices into the drawable arrays, so STATUS_PREBILL (4) reads the
	 * fifth entry and each array needs at least seven entries.
	 */
	public static final int STATUS_FREE = 0;
	public static final int STATUS_SERVED = 1;
	public static final int STATUS_BUSY = 2;
	public static final int STATUS_TOGO = 3;
	public static final int STATUS_PREBILL = 4;
	public static final int STATUS_SPLIT = 5;
	public static final int STATUS_IN_CHIUSURA = 6;
	
	public TableStatus(Context ctx) {
		this.context = ctx;
		drawables_ristorante = ctx.getResources().obtainTypedArray(R.array.status_drawables_hs_restaurant);
		drawables_bar = ctx.getResources().obtainTypedArray(R.array.status_drawables_hs_bar);
		drawables_rch = ctx.getResources().obtainTypedArray(R.array.status_drawables_rch);
	}
	
	public Drawable getStatusResourceDrawable(int table_status) {
		if(Static.applLayout==0)
			return drawables_rch.getDrawable(table_status);
		return drawables_bar.getDrawable(table_status);
	}
	
	/**
	 * Returns the resource id instead of a drawable, and 0 when the entry at that index holds no
	 * resource.
	 */
	public int getStatusResource(int table_status) {
		if(Static.applLayout==0)
			return drawables_rch.getResourceId(table_status, 0);
		return drawables_bar.getResourceId(table_status, 0);
	}
	
	/**
	 * Releases all three arrays, including the one the getters never read.
	 */
	public void recycle() {
		drawables_ristorante.recycle();
		drawables_bar.recycle();
		drawables_rch.recycle();
	}
}
