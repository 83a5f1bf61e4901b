/*
 * Keeps, for one room, which categories of the category tree are selected, and saves that
 * selection to the room_category table. One constructor loads the saved selection as a list of
 * ids. The other fills categoryList from the category table through populate, using the room's own
 * links when it has any. addSelectedCategory and removeSelectedCategory edit only the in-memory
 * list, keeping ancestors and descendants consistent. createOrUpdateCategories then writes the
 * difference from the last loaded selection in one transaction and reloads it.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RoomCategoryList {

	/**
	 * The category tree used to expand a selection to ancestors and descendants, and to turn ids
	 * back into Category objects in getSelectedCategories.
	 */
	public CategoryList categoryList;
	private static String COLUMN_SELECTED_CATEGORY_IDS = "selected_category_ids";
	/**
	 * Used both as the GROUP_CONCAT separator in SQL and as the split pattern when parsing, so the
	 * two always match.
	 */
	private static Character ITEMS_SEPARATOR = ',';
	/**
	 * In-memory selection; the add and remove methods check before adding, so an id appears at
	 * most once. It is also the baseline that createOrUpdateCategories diffs against.
	 */
	private List<CategoryId> selectedCategories = new ArrayList<>();
	private int roomId;


	/**
	 * Loads the saved selection for roomId into selectedCategories, without filling the tree
	 * through populate.
	 */
	public RoomCategoryList(int roomId) {
		this.roomId = roomId;
		categoryList = new CategoryList();
		loadSelectedRoomCategories();
	}

	/**
	 * Builds the category tree for this room through populate, which orders it by name when order
	 * is 0 and by category_index otherwise; the saved selection is not loaded.
	 */
	public RoomCategoryList(int roomId, int order, boolean onlyEnabled, boolean onlyVisible) {
		this.roomId = roomId;
		categoryList = new CategoryList(new ArrayList<CategoryList.Category>());
		populate(order, onlyEnabled, onlyVisible);
	}

	private String getRoomId() {
		return String.valueOf(roomId);
	}

	/**
	 * The query aggregates without GROUP BY, so SQLite returns exactly one row even when nothing
	 * matches. GROUP_CONCAT is then null, which sends control to the else branch. Only links to
	 * categories with category_active = 1 count. Returns the number of ids left in
	 * selectedCategories.
	 */
	private int loadSelectedRoomCategories() {
		String sql = "SELECT\n" +
				"  DISTINCT(room_category_room_id),\n" +
				"  GROUP_CONCAT(room_category_category_id,'"+ITEMS_SEPARATOR+"') AS "+COLUMN_SELECTED_CATEGORY_IDS+" \n" +
				"FROM\n" +
				"        (SELECT * FROM \n" +
				"                room_category\n" +
				"                    ORDER BY \n" +
				"                room_category_room_id, room_category_category_id) AS rc\n" +
				"INNER JOIN category c ON c._id = rc.room_category_category_id \n" +
				"WHERE room_category_room_id = ? AND c.category_active = 1;";

		Cursor cursor = Static.dataBase.rawQuery(sql, new String[]{getRoomId()});

		// Clears the previous selection so a reload, including the one inside
		// createOrUpdateCategories, replaces it rather than appending to it.
		clear();

		if (cursor.moveToNext()) {
			String categoryIds = cursor.getString(cursor.getColumnIndex(COLUMN_SELECTED_CATEGORY_IDS));
			if (categoryIds != null && !categoryIds.isEmpty()) {
				// For example, "3,7,12" gives three CategoryId entries; a piece that is not a
				// number is skipped and the rest are kept.
				String[] categoryIdsArray = categoryIds.split(ITEMS_SEPARATOR.toString());
				for (String categoryId : categoryIdsArray) {
					try {
						long id = Long.parseLong(categoryId);
						selectedCategories.add(new CategoryId(id));
					} catch (Exception e) {
						// se la stringa non è interpretabile come numero, ignora l'elemento
					}
				}
			} else {
				// nessuna categoria associata alla stanza: le seleziona e le salva tutte
				selectedCategories.clear();
				// Selects every category currently in categoryList and inserts a link row for
				// each, so the room starts with the full set stored.
				for (int i = 0; i < categoryList.size(); i++) {
                    long id = categoryList.get(i).id;
                    selectedCategories.add(new CategoryId(id));
                }
				// getSqlMultipleInsertRoomCategories returns null when the set is empty, which the
				// null check below relies on.
				String sqlInsert = getSqlMultipleInsertRoomCategories(new HashSet<>(selectedCategories));
                if (sqlInsert != null) {
                    SQLiteStatement insertStatement = Static.dataBase.compileStatement(sqlInsert);
                    insertStatement.execute();
                    insertStatement.close();
                }
			}
		}
		cursor.close();

		return selectedCategories.size();
	}

	private void clear() {
		selectedCategories.clear();
	}

    /**
     * Builds a new list on each call by looking up each selected id in categoryList, keeping the
     * order of selectedCategories.
     */
    public List<CategoryList.Category> getSelectedCategories() {
		return new ArrayList<CategoryList.Category>() {{
			for (CategoryId category : selectedCategories) {
				add(categoryList.getCategory(category.getCategoryId()));
			}
		}};
    }

	/**
	 * Linear search by id; returns null when the id is not selected, which callers use as the "not
	 * yet present" test.
	 */
	public CategoryId getSelectedItem(long categoryId) {
		for (CategoryId item : selectedCategories) {
			if (item.getCategoryId() == categoryId) {
				return item;
			}
		}

		return null;
    }

    public ArrayList<Long> getDescendents(long nodeId, ArrayList<Long> ids, boolean onlyVisible) {
		return categoryList.getDescendents(nodeId, ids, onlyVisible);
    }

    public ArrayList<Long> getAncestors(long nodeId, ArrayList<Long> ids, boolean onlyVisible) {
		return categoryList.getAncestors(nodeId, ids, onlyVisible);
	}

    /**
     * Selecting a category also selects its whole subtree and its chain of ancestors. Each id is
     * added only when getSelectedItem finds no existing entry, so repeated calls do not create
     * duplicates.
     */
    public void addSelectedCategory(long category_id) {
		//aggiungi i discendenti
		ArrayList<Long> descendents = new ArrayList<>();
		categoryList.getDescendents(category_id, descendents, false);
		for (final long descendent_id : descendents) {
			CategoryId selectedItem = getSelectedItem(descendent_id);
			if (selectedItem == null) {
				selectedCategories.add(new CategoryId(descendent_id));
			}
		}
		//aggiungi gli antenati
		ArrayList<Long> ancestors = new ArrayList<>();
		categoryList.getAncestors(category_id, ancestors, false);
		for (final long ancestor_id : ancestors) {
			CategoryId selectedItem = getSelectedItem(ancestor_id);
			if (selectedItem == null) {
				selectedCategories.add(new CategoryId(ancestor_id));
			}
		}
		//aggiungi se stesso
		if (getSelectedItem(category_id) == null) {
			selectedCategories.add(new CategoryId(category_id));
		}
	}

	/**
	 * Deselects the category and its subtree. Each ancestor is then dropped only if none of its
	 * other descendants is still selected, so a parent stays selected while a sibling branch
	 * remains chosen.
	 */
	public void removeSelectedCategory(long category_id) {
		//rimuovi i discendenti
		ArrayList<Long> descendents = new ArrayList<>();
		categoryList.getDescendents(category_id, descendents, false);
		for (final long descendent_id : descendents) {
			CategoryId selectedItem = getSelectedItem(descendent_id);
			selectedCategories.remove(selectedItem);
		}
		//rimuovi tutti gli antenati che non hanno discendenti selezionati
		ArrayList<Long> ancestors = new ArrayList<>();
		categoryList.getAncestors(category_id, ancestors, false);
		for (final long ancestor_id : ancestors) {
			categoryList.getDescendents(ancestor_id, descendents, false);
			boolean hasSelectedDescendent = false;
			for (final long descendent_id : descendents) {
				// The category being removed is skipped here, because it is still in the list
				// until the final step below.
				if (descendent_id == category_id) continue;
				CategoryId selectedItem = getSelectedItem(descendent_id);
				if (selectedCategories.contains(selectedItem)) {
					hasSelectedDescendent = true;
					break;
				}
			}
			if (!hasSelectedDescendent) {
				CategoryId selectedItem = getSelectedItem(ancestor_id);
				selectedCategories.remove(selectedItem);
			}
		}
		//rimuovi se stesso
		CategoryId selectedItem = getSelectedItem(category_id);
		selectedCategories.remove(selectedItem);
	}

	/**
	 * Writes the difference between allSelectedCategories and the last loaded selection. For
	 * example, saved {1,2,3} and new {2,3,4} insert 4 and delete 1. An empty input returns false
	 * and touches nothing; no difference returns true without opening a transaction.
	 */
	public boolean createOrUpdateCategories(List<CategoryList.Category> allSelectedCategories) {

		if (allSelectedCategories.isEmpty()) {
			return false;
		}

		// CategoryId equality and hash are by numeric id, so the set operations below compare ids.
		final Set<CategoryId> setOfAllSelectedCategories = new HashSet<CategoryId>() {{
			for (CategoryList.Category category : allSelectedCategories) {
				add(new CategoryId(category.id));
			}
		}};

		Set<CategoryId> preSaveCategories = new HashSet<>(selectedCategories);

		String sqlMultipleInsertRoomCategories = null;
		Set<CategoryId> categoriesToAdd = new HashSet<CategoryId>(setOfAllSelectedCategories) {{
			removeAll(preSaveCategories);
		}};

		if (!categoriesToAdd.isEmpty()) {
			sqlMultipleInsertRoomCategories = getSqlMultipleInsertRoomCategories(categoriesToAdd);
		}

		String sqlMultipleDeleteRoomCategories = null;
		Set<CategoryId> categoriesToRemove = new HashSet<CategoryId>(preSaveCategories) {{
			removeAll(setOfAllSelectedCategories);
		}};

		if (!categoriesToRemove.isEmpty()) {
			StringBuilder deleteRoomCategoriesStringBuilder = new StringBuilder();

			deleteRoomCategoriesStringBuilder.append("DELETE FROM room_category WHERE ");
			deleteRoomCategoriesStringBuilder.append("room_category_room_id").append(" ");
			deleteRoomCategoriesStringBuilder.append("= ").append(getRoomId()).append(" ");
			deleteRoomCategoriesStringBuilder.append("AND ").append("room_category_category_id").append(" ");
			deleteRoomCategoriesStringBuilder.append("IN ");
			// Produces, for room 5 and ids {1,9}, the statement DELETE ... WHERE
			// room_category_room_id = 5 AND room_category_category_id IN (1, 9); the order follows
			// the HashSet iteration.
			Iterator<CategoryId> iterator = categoriesToRemove.iterator();

			deleteRoomCategoriesStringBuilder.append("(");
			while (iterator.hasNext()) {
				String categoryId = String.valueOf(iterator.next().getCategoryId());
				deleteRoomCategoriesStringBuilder.append(categoryId);

				if (iterator.hasNext()) deleteRoomCategoriesStringBuilder.append(", ");
				else deleteRoomCategoriesStringBuilder.append(");");
			}

			sqlMultipleDeleteRoomCategories = deleteRoomCategoriesStringBuilder.toString();
		}

		if (sqlMultipleDeleteRoomCategories == null && sqlMultipleInsertRoomCategories == null) {
			return true;
		}

		// The delete, the insert and the reload run in one transaction. Any exception returns
		// false, and endTransaction in finally then rolls back, because setTransactionSuccessful
		// was not reached.
		try {
			Static.dataBase.beginTransaction();

			if (sqlMultipleDeleteRoomCategories != null) {
				Static.dataBase.execSQL(sqlMultipleDeleteRoomCategories);
			}
			if (sqlMultipleInsertRoomCategories != null) {
				SQLiteStatement statement = Static.dataBase.compileStatement(sqlMultipleInsertRoomCategories);
				statement.execute();
				statement.close();
			}

			// Reloads inside the transaction, so selectedCategories reflects the rows just written
			// and is the baseline for the next diff.
			loadSelectedRoomCategories();

			Static.dataBase.setTransactionSuccessful();
		} catch (Exception e) {
			return false;
		} finally {
			Static.dataBase.endTransaction();
		}

		return true;
	}

	/**
	 * Builds one multi-row INSERT. For room 5 and ids {4,7} it gives VALUES (5 , 4),(5 , 7); in
	 * HashSet order. Returns null for an empty set, so callers must check for null before
	 * compiling.
	 */
	private String getSqlMultipleInsertRoomCategories(Set<CategoryId> categoriesToAdd) {
		StringBuilder insertRoomCategoriesStringBuilder = new StringBuilder();

		insertRoomCategoriesStringBuilder
				.append("INSERT INTO ")
				.append("room_category")
				.append("(")
				.append("room_category_room_id")
				.append(", ")
				.append("room_category_category_id")
				.append(")");

		insertRoomCategoriesStringBuilder
				.append(" VALUES ");

		Iterator<CategoryId> iterator = categoriesToAdd.iterator();

		String sqlInsert = null;

		if(!categoriesToAdd.isEmpty()) {
			while (iterator.hasNext()) {
				String categoryId = String.valueOf(iterator.next().getCategoryId());

				insertRoomCategoriesStringBuilder.append("   (").append(getRoomId())
						.append(" , ").append(categoryId);

				if (iterator.hasNext())
					insertRoomCategoriesStringBuilder.append("),");
				else
					insertRoomCategoriesStringBuilder.append(");");
			}

			sqlInsert = insertRoomCategoriesStringBuilder.toString();
		}
		return sqlInsert;
	}

	/**
	 * Clears and refills categoryList with the same column mapping whichever query is chosen.
	 * Returns the number of rows read.
	 */
	public int populate(int order, boolean onlyEnabled, boolean onlyVisible) {
		categoryList.clear();
		String sql = "";

		// Uses only the room's linked categories when at least one link passes the same enabled
		// and visible filters; otherwise every category matching those filters is loaded.
		if (hasRoomCategoriesRelationship(onlyEnabled, onlyVisible)) {
			sql = getSqlWithCategoriesRelationship(order, onlyEnabled, onlyVisible);
		} else {
			sql = getSqlWithoutCategoriesRelationship(order, onlyEnabled, onlyVisible);
		}

		Cursor cursor = Static.dataBase.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(cursor.getColumnIndex("cid"));
				int ivat = cursor.getInt(cursor.getColumnIndex("category_vat_index"));
				// The VAT value is read as an integer and divided by 100, so a stored 2200 becomes
				// 22.0f.
				float vat = cursor.getInt(cursor.getColumnIndex("vat_group_vatvalue")) / 100.0f;
				float price = cursor.getFloat(cursor.getColumnIndex("category_default_price"));
				float maxPrice = cursor.getFloat(cursor.getColumnIndex("category_max_price"));
				String name = cursor.getString(cursor.getColumnIndex("category_name"));
				String secondaryName = cursor.getString(cursor.getColumnIndex("category_secondary_name"));
				long father_id = cursor.getLong(cursor.getColumnIndex("category_father_id"));
				String imgUrl = cursor.getString(cursor.getColumnIndex("category_img_url"));

				int[] defaultOutput = Utils.getPrinterListFromTextField(cursor.getString(cursor.getColumnIndex("category_default_printers")));
				int[] defaultSecondaryOutput = Utils.getPrinterListFromTextField(cursor.getString(cursor.getColumnIndex("category_secondary_default_printers")));

				int defaultColor = cursor.getInt(cursor.getColumnIndex("category_default_color"));
				boolean enabled = cursor.getInt(cursor.getColumnIndex("category_enabled")) == 1 ? true : false;
				boolean visible = cursor.getInt(cursor.getColumnIndex("category_visible")) == 1 ? true : false;
				boolean showVariants = (cursor.getInt(cursor.getColumnIndex("category_open_variant")) == 1);
				boolean ticketing = (cursor.getInt(cursor.getColumnIndex("category_ticketing")) == 1);
				int prodUnitId = cursor.getInt(cursor.getColumnIndex("category_prod_unit_id"));

				Bitmap icon = null;
				if (imgUrl != null && imgUrl.length() != 0) {
					try {
						// An image that runs out of memory while loading leaves the category
						// without an icon instead of aborting the whole load.
						icon = Utils.loadAndRescaleBitmapFile(imgUrl, 80);

					} catch (OutOfMemoryError e) {
						icon = null;
					}
				}

				CategoryList.Category cat = new CategoryList.Category();
				cat.id = id;
				cat.father_id = father_id;
				cat.index = cursor.getInt(cursor.getColumnIndex("category_index"));
				cat.vat_index = ivat;
				cat.vat_value = vat;
				cat.name = name;
				cat.secondary_name = secondaryName;
				cat.imgUrl = imgUrl;
				cat.defaultPrice = price;
				cat.maxPrice = maxPrice;
				cat.defaultOutput = defaultOutput;
				cat.defaultSecondaryOutput = defaultSecondaryOutput;
				cat.defaultColor = defaultColor;
				cat.icon = icon;
				cat.enabled = enabled;
				cat.visible = visible;
				cat.showVariants = showVariants;
				cat.ticketing = ticketing;
				cat.prodUnitId = prodUnitId;
				categoryList.add(cat);
			} while (cursor.moveToNext());
		}
		int count=cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Counts link rows for this room under the same filters as getSqlWithCategoriesRelationship,
	 * so populate never chooses the linked query when it would return nothing.
	 */
	private Boolean hasRoomCategoriesRelationship(boolean onlyEnabled, boolean onlyVisible) {
		String sql = ""
				.concat("SELECT rc._id FROM room_category as rc INNER JOIN category c ON c._id = rc.room_category_category_id ")
				.concat("\nWHERE room_category_room_id = ")
				.concat(String.valueOf(roomId));
		if(onlyEnabled) sql = sql.concat(" AND category_enabled=1");
		if(onlyVisible) sql = sql.concat(" AND category_visible=1");

		Cursor cursor = Static.dataBase.rawQuery(sql, null);

		Boolean hasRoomCategories = cursor.getCount() > 0;
		cursor.close();
		return hasRoomCategories;
	}

	/**
	 * An inner join on room_category limits the result to categories linked to this room; the left
	 * join keeps categories with no matching vat_group row.
	 */
	private String getSqlWithCategoriesRelationship(int order, boolean onlyEnabled, boolean onlyVisible) {
		String sql = "select c._id as cid, c.*, v.* from category as c left join vat_group as v on c.category_vat_index=v.vat_group_index";
		sql += " INNER JOIN room_category rc ON rc.room_category_category_id = c._id";
		sql += " WHERE rc.room_category_room_id = " + roomId;

		if(onlyEnabled) sql += " AND category_enabled=1";
		if(onlyVisible) sql += " AND category_visible=1";
		sql += " order by ";
		sql += (order == 0 ? "category_name collate nocase" : "category_index");
		return sql;
	}

	/**
	 * When onlyEnabled is set, visibility is added with AND; when only onlyVisible is set, it is
	 * the sole WHERE condition; with neither, every category is returned.
	 */
	private String getSqlWithoutCategoriesRelationship(int order, boolean onlyEnabled, boolean onlyVisible) {
		String sql = "select c._id as cid, c.*, v.* from category as c left join vat_group as v on c.category_vat_index=v.vat_group_index";

		if (onlyEnabled) {
			sql = "select c._id as cid, c.*, v.* from category as c left join vat_group as v on c.category_vat_index=v.vat_group_index";
			sql += " WHERE category_enabled=1";
			if(onlyVisible) sql += " AND category_visible=1";

		} else if (onlyVisible) {
			sql = "select c._id as cid, c.*, v.* from category as c left join vat_group as v on c.category_vat_index=v.vat_group_index";
			sql += " WHERE category_visible=1";
		}
		sql += " order by ";
		sql += (order == 0 ? "category_name collate nocase" : "category_index");
		return sql;
	}

	/**
	 * Wraps an id so it can be kept in lists and hash sets. Equality is by value, and the hash is
	 * taken from the decimal string of the id, which agrees with equals.
	 */
	private static class CategoryId {
		private long categoryId;

		public CategoryId(long categoryId) {
			this.categoryId = categoryId;
		}

		public long getCategoryId() {
			return categoryId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			CategoryId category = (CategoryId) o;
			return categoryId == category.categoryId;
		}

		@Override
		public int hashCode() {
			return String.valueOf(categoryId).hashCode();
		}
	}
}
