/*
 * Collects the ComandaData lines of one phase, identified by index, descr and gP. sort reorders
 * comandaItem in place, using a key chosen by a preference that is read again on every call.
 */
package com.ixvibex.pos.order;

import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ComandaPhase {
	public final static int ORDER_BY_ID = 0;
	public final static int ORDER_BY_PROD_CODE = 1;
	public final static int ORDER_BY_CATEGORY_INDEX = 2;
	public final static int ORDER_BY_ALPHABET = 3;
	
	public int index;
	String descr;
	int gP;
	public ArrayList<ComandaData> comandaItem = new ArrayList<ComandaData>();
	
	ComandaPhase(int gP, String descr, int index) {
		this.gP = gP;
		this.index = index;
		this.descr = descr;
	}
	
	void add(ComandaData data) {
		comandaItem.add(data);
	}
	
	/**
	 * Inserts at position i and shifts later lines; i must lie between 0 and the list size.
	 */
	void add(int i, ComandaData data) {
		comandaItem.add(i,data);
	}
	
	public void sort() {
		// Unknown preference values fall back to ordering by comandaId. Collections.sort is
		// stable, so lines with equal keys keep their current relative order.
		int ordinamento_comanda = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_ORDINAMENTO_COMANDA, ORDER_BY_ID);
		Collections.sort(comandaItem,new Comparator<ComandaData>(){
			@Override
			public int compare(ComandaData d1, ComandaData d2) {
				if(ordinamento_comanda == ORDER_BY_PROD_CODE) { // by product id
					if(d2.item.productId > d1.item.productId) return -1;  
					else if(d2.item.productId == d1.item.productId) return 0; 
					else return 1; 
				} else if(ordinamento_comanda == ORDER_BY_CATEGORY_INDEX) { 
					int idx1 = CategoryList.Category.getDeptIndex(d1.item.categoryId);
					int idx2 = CategoryList.Category.getDeptIndex(d2.item.categoryId);
					if(idx2 >idx1) return -1;  
					else if(idx2 == idx1) return 0; 
					else return 1; 
				} else if(ordinamento_comanda == ORDER_BY_ALPHABET) { // by description
					// Case-sensitive comparison; a null descr throws a NullPointerException.
					return d1.item.descr.compareTo(d2.item.descr);
				} else { // standard - by order id // ORDER_BY_ID
					if(d2.item.comandaId > d1.item.comandaId) return -1;  
					else if(d2.item.comandaId == d1.item.comandaId) return 0; 
					else return 1; 
				}
				
			}
		});

	}
}
