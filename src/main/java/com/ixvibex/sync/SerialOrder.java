/*
 * Holds a table id and a list of item ids; add appends, keeping order and duplicates.
 */
package com.ixvibex.sync;

import java.io.Serializable;
import java.util.ArrayList;

/*
 * serializable order
 */

public class SerialOrder implements Serializable {	

	private static final long serialVersionUID = 1L;
	int tableId;
	ArrayList<Integer> items = new ArrayList<Integer>();
	
	void add(int itemId) {
		items.add(itemId);
	}
	
}
