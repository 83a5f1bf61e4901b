/*
 * Copies the menu table, together with each menu's rows in menu_tags, into a serializable list,
 * and can write such a list back. The constructor reads every menu row and then runs a second
 * query for that menu's tag rows. Those rows become per-position arrays of tag ids, each with an
 * optional flag. toDB empties menu and, for each item, replaces that menu's tag rows, all inside
 * one transaction on Static.dataBase.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialMenu implements Serializable {

	private class SerialMenuItem implements Serializable {

		private static final long serialVersionUID = 1L;
		
		public SerialMenuItem(Cursor cursor) {
			menuId = cursor.getString(cursor.getColumnIndex("_id"));
			menuName = cursor.getString(cursor.getColumnIndex("menu_name"));
			menuPrice1 = cursor.getFloat(cursor.getColumnIndex("menu_price_1"));
			menuPrice2 = cursor.getFloat(cursor.getColumnIndex("menu_price_2"));
			menuPrice3 = cursor.getFloat(cursor.getColumnIndex("menu_price_3"));
			menuPrice4 = cursor.getFloat(cursor.getColumnIndex("menu_price_4"));
			menuVat = cursor.getFloat(cursor.getColumnIndex("menu_vat"));
			deleted = (cursor.getInt(cursor.getColumnIndex("menu_deleted")) == 1);
			menuCoperto = cursor.getInt(cursor.getColumnIndex("menu_coperto"));

		}
		String 		menuId;
		String 		menuName;
		float 		menuPrice1;
		float 		menuPrice2;
		float 		menuPrice3;
		float 		menuPrice4;
		float 		menuVat;
		boolean		deleted;
		/**
		 * One array of tag ids per group, indexed by menu_tags_position; it stays null when the
		 * menu has no tag rows, and toDB then writes no tags for it.
		 */
		int[][]		productGroups;
		/**
		 * Parallel to productGroups: the same index tells whether that group is optional.
		 */
		boolean[]	optionalGroups;
                public int menuCoperto;
	}

	private static final long serialVersionUID = 1L;
	ArrayList<SerialMenuItem> items = new ArrayList<SerialMenuItem>();
	
	public SerialMenu() {
		
		// An empty column array selects every column, which SerialMenuItem's constructor needs.
		Cursor cursor = Static.dataBase.query("menu", new String[]{},
				null, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				
				SerialMenuItem item = new SerialMenuItem(cursor);
				Cursor curs = Static.dataBase.query(
						"menu_tags",
						new String[] {},
						"menu_tags_menu_id = ?",
						new String[] {String.valueOf(item.menuId)}, null, null,
						null);
				if (curs.moveToFirst()) {
					// Both arrays are sized to the tag row count, so positions must run
					// 0..count-1, each once: two rows at positions 0 and 2 throw
					// ArrayIndexOutOfBoundsException at position 2.
					item.productGroups = new int[curs.getCount()][];
					item.optionalGroups = new boolean[curs.getCount()];
					do {
						int position = curs.getInt(curs.getColumnIndex("menu_tags_position"));
						int[] tags = 
								Utils.getTagListFromTextField(curs.getString(curs.getColumnIndex("menu_tags_tag_id")));
						item.productGroups[position] = tags;
						item.optionalGroups[position] = (curs.getInt(curs.getColumnIndex("menu_tags_optional")) == 1);
					} while (curs.moveToNext());				
				}
				curs.close();
				
				items.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();

	}
	
	
	public void toDB() {
		
		ContentValues values = new ContentValues();

		Static.dataBase.beginTransaction();
		try {
		Static.dataBase.execSQL("DELETE FROM menu");

		for (int i = 0; i < items.size(); i++) {
			SerialMenuItem item = items.get(i);
			values.put("_id",			item.menuId);
			values.put("menu_name",		item.menuName);
			values.put("menu_price_1",	item.menuPrice1);
			values.put("menu_price_2",	item.menuPrice2);
			values.put("menu_price_3",	item.menuPrice3);
			values.put("menu_price_4",	item.menuPrice4);
			values.put("menu_vat",		item.menuVat);
			values.put("menu_deleted",	(item.deleted ? 1 : 0));
			values.put("menu_coperto",	item.menuCoperto);
			// values is reused for both tables, so it is cleared after every insert to keep one
			// row's columns out of the next.
			Static.dataBase.insertOrThrow("menu", null, values);
			values.clear();
			// inserimento dei prodotti relativi
			Static.dataBase.execSQL("DELETE FROM menu_tags WHERE menu_tags_menu_id = ?",
					new Object[] {String.valueOf(item.menuId)});
			// Positions are renumbered from loop order: groups [[3,7],[5]] become the rows ("3,7",
			// position 0) and ("5", position 1).
			if (item.productGroups != null && item.productGroups.length > 0) {
				int i2 = 0;
				for (int[] is : item.productGroups) {
					String tags = "";
					for (int i3 = 0; i3 < is.length; i3++) {
						if (i3 > 0)
							tags += ",";
						tags += is[i3];
					}
					values.put("menu_tags_menu_id",		item.menuId);
					values.put("menu_tags_tag_id",		tags);
					values.put("menu_tags_position",	i2);
					// Android binds the boolean as 1 or 0, which matches the == 1 test in the
					// constructor.
					values.put("menu_tags_optional",	item.optionalGroups[i2]);
					Static.dataBase.insertOrThrow("menu_tags", null, values);
					values.clear();
					i2++;
				}
			}
		}
		// Reached only if every insert succeeded; an exception skips it, and endTransaction then
		// rolls back the DELETE and the tag changes too.
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}
	}


}
