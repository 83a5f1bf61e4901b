/*
 * Reads set menus from the local database and checks an order against them. A menu row gives the
 * name, four prices, VAT and coperto. Its menu_tags rows give, for each position, a group of tag
 * ids and whether that group is optional. The static helpers list the products a position allows,
 * the products ordered under one menu instance and the menu instances in a conto, and check
 * whether ordered items fill every required group.
 */
package com.ixvibex.pos.order;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.ProductList;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class Menu {
	
	private int phase;
	/**
	 * menuId is the menu row's _id; id is set only by getMenuListFromConto, to the comanda_menu_id
	 * of an ordered instance, and is what equals compares.
	 */
	public String id, menuId, menuName;
	/**
	 * productGroups[p] holds position p's tag ids and optionalGroups[p] its optional flag; both
	 * stay null for a menu with no menu_tags rows.
	 */
	public int[][] productGroups;
	public boolean[] optionalGroups;
	public float menuPrice1, menuPrice2, menuPrice3, menuPrice4; // prezzi a scaglioni
	public int menuVat; // iva da applicare
	public int menuCoperto; // coperto applicato
	public String notes = "";
	
	public static Menu getMenuById(String id) {
		String query = "SELECT * FROM menu WHERE _id = ?";
		Cursor c = Static.dataBase.rawQuery(query, new String[]{String.valueOf(id)});
		Cursor c_tag;
		Menu menu = null;

	    if (c.moveToFirst()) {
	    	menu = new Menu();
	    	menu.menuId = c.getString(c.getColumnIndex("_id"));
	    	menu.menuName = c.getString(c.getColumnIndex("menu_name"));
	    	menu.menuPrice1 = c.getFloat(c.getColumnIndex("menu_price_1"));
	    	menu.menuPrice2 = c.getFloat(c.getColumnIndex("menu_price_2"));
	    	menu.menuPrice3 = c.getFloat(c.getColumnIndex("menu_price_3"));
	    	menu.menuPrice4 = c.getFloat(c.getColumnIndex("menu_price_4"));
	    	menu.menuVat = c.getInt(c.getColumnIndex("menu_vat"));
	    	menu.menuCoperto = c.getInt(c.getColumnIndex("menu_coperto"));
	        // ottengo la lista di tag del menu
	        query = "SELECT * FROM menu_tags WHERE menu_tags_menu_id = ?";
	        c_tag = Static.dataBase.rawQuery(query, new String[]{String.valueOf(menu.menuId)});
	        if (c_tag.moveToFirst()) {
	        	// Both arrays are sized by the row count and filled by menu_tags_position, so
	        	// positions are expected to run 0 to count-1; three rows with a position of 3
	        	// throw ArrayIndexOutOfBoundsException.
	        	menu.productGroups = new int[c_tag.getCount()][];
	        	menu.optionalGroups = new boolean[c_tag.getCount()];
		        do {
		        	int p = c_tag.getInt(c_tag.getColumnIndex("menu_tags_position"));
		        	menu.productGroups[p] =  Utils.getTagListFromTextField(c_tag.getString(c_tag.getColumnIndex("menu_tags_tag_id")));
		        	menu.optionalGroups[p] =  c_tag.getInt(c_tag.getColumnIndex("menu_tags_optional")) == 1 ? true : false;
		        } while(c_tag.moveToNext());
	        }
	        c_tag.close();
	    }

	    c.close();
	    // Null when no menu row has this id.
	    return menu;
	}
	
	public static ArrayList<ProductList.Product> getMenuProductList(int contoId, String menuId) {
		ArrayList<ProductList.Product> prodList = new ArrayList<ProductList.Product>();
		// Adds one product per comanda_ row, so a product on two rows appears twice.
		String query = "SELECT * FROM comanda_ WHERE comanda_conto = " + contoId + " AND comanda_menu_id = ?";
		Cursor c = Static.dataBase.rawQuery(query, new String[]{String.valueOf(menuId)});

	    if (c.moveToFirst()) {
			do {
		    	prodList.add(ProductList.getProductById(c.getInt(c.getColumnIndex("comanda_product"))));
		    } while(c.moveToNext());
	    }
	    c.close();
	    return prodList;
	}
	
	/**
	 * Only the first matching menu_tags row is read. Each tag in its group is looked up in
	 * product_tags, so a product carrying two of the group's tags is added twice, and an unknown
	 * position gives an empty list.
	 */
	public static ArrayList<ProductList.Product> getProductList(String menuId, int position) {
		String query = "SELECT * FROM menu_tags WHERE menu_tags_menu_id = ? AND menu_tags_position = "+ position;
		Cursor c = Static.dataBase.rawQuery(query, new String[]{String.valueOf(menuId)});
		Cursor p_tag;

		ArrayList<ProductList.Product> prodList = new ArrayList<ProductList.Product>();
	    if (c.moveToFirst()) {
	    	int tagId[] = Utils.getTagListFromTextField(c.getString(c.getColumnIndex("menu_tags_tag_id")));
            for(int i : tagId){
            	query = "SELECT product_tags_product_id FROM product_tags WHERE product_tags_tag_id = "+i;
                p_tag = Static.dataBase.rawQuery(query, null);
                if (p_tag.moveToFirst()) {
                    do {
                    	prodList.add(ProductList.getProductById(p_tag.getInt(p_tag.getColumnIndex("product_tags_product_id"))));
                    }while(p_tag.moveToNext());
                }
                p_tag.close();
            }
	    }
	    c.close();
		return prodList;
	}
	
	
	public static ArrayList<Menu> getMenuListFromConto(int contoId) {
		ArrayList<Menu> menuList = new ArrayList<Menu>();
		String id;
		// DISTINCT gives one row per type and instance pair. Rows whose menu type is null, the
		// text "null" or empty are skipped, as are types with no menu row.
		String query = "SELECT DISTINCT comanda_menu_type, comanda_menu_id FROM comanda_ WHERE comanda_conto = " + contoId;
		Cursor c = Static.dataBase.rawQuery(query, null);

	    if (c.moveToFirst()) {
			do {
				id = c.getString(c.getColumnIndex("comanda_menu_type"));
				if (id != null && !"null".equals(id) && !id.isEmpty()) {
					Menu menu = Menu.getMenuById(id);
					if (menu != null) {
						menu.id = c.getString ( c.getColumnIndex ( "comanda_menu_id" ) );
						menuList.add(menu);
					}
				}
		    } while(c.moveToNext());
	    }
	    c.close();
	    return menuList;
	}
	
	/**
	 * For each required group in position order, takes the first remaining item id carrying any of
	 * the group's tags and removes it from the caller's list, so one item never fills two groups.
	 * For example, with groups {5} required, {8} optional and {9} required, and items A (tag 5)
	 * and B (tag 9), A is removed, group 1 is skipped, B is removed and the result is true. A null
	 * or empty list, or a menu without groups, gives false.
	 */
	public static boolean isMenuCompleted(String id, ArrayList<Long> itemList) {
		
		if (itemList != null && itemList.size() > 0) {
			Menu menu = Menu.getMenuById(id);
			
			if (menu == null || menu.productGroups == null || menu.productGroups.length <= 0)
				return false;
			
			int i = 0;
			for (int prodArray[] : menu.productGroups) {
				if (! menu.optionalGroups[i]) {
					long found = -1;
					for (long itemId : itemList) {
						int itemTagList[] = ProductList.Product.getTags(itemId);
						for (int tag : prodArray) {
							if (ArrayUtils.contains(itemTagList, tag)) {
								found = itemId;
								break;
							}
						}
						if (found != -1)
							break;
					}
					
					if (found != -1)
						itemList.remove(Long.valueOf(found));
					else
						return false;
				}
				i++;
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Takes a Menu, so it overloads rather than overrides equals(Object); other.id must be
	 * non-null.
	 */
	public boolean equals(Menu other) {
		return other.id.equals(id);
	}
}
