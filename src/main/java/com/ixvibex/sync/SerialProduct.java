/*
 * Snapshots every product row, with each product's tag ids and whether it has a daily-availability
 * row, into a serializable list, and can later rebuild those three tables from it. The public
 * constructor reads through the shared handle Static.dataBase. It builds one inner item per
 * product row and then queries the tag and availability tables by that product's id. toDB reverses
 * the path in one transaction. It empties all three tables, then reinserts each item's product
 * row, its tags and at most one availability row. No cursor is kept, so the object can be
 * serialized between the two calls.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class SerialProduct implements Serializable {

	private static final long serialVersionUID = 1L;
	ArrayList<SerialProductItem> items = new ArrayList<>();

	/**
	 * Being a non-static inner class, each item holds a reference to its enclosing SerialProduct,
	 * which is itself Serializable, so items travel with their list.
	 */
	class SerialProductItem implements Serializable {

		private static final long serialVersionUID = 1L;
		int id;
		int code;
		int category_id;
		int color;
		float cost1;
		float cost2;
		float cost3;
		float cost4;
		String name;
		String altName;
		String secondaryName;
		String descr;
		String long_descr;
		String imgUrl;
		int enabled;
		int visible;
		int openVariant;
		int openSize;
		int[] printers;
		int[] secondaryPrinters;
		int saleMeasure;
		/**
		 * The lengths matter. The constructor and toDB index size_names 0 to 5 and each sizeN_cost
		 * array 0 to 3, and the constructor always replaces these initial values.
		 */
		String[] size_names = { "", "", "", "", "", "" };
		float[] size1_cost = { 0, 0, 0, 0 };
		float[] size2_cost = { 0, 0, 0, 0 };
		float[] size3_cost = { 0, 0, 0, 0 };
		float[] size4_cost = { 0, 0, 0, 0 };
		float[] size5_cost = { 0, 0, 0, 0 };
		float[] size6_cost = { 0, 0, 0, 0 };
		int immediate;
		int closureItem;
		int priceAtClosure;
		/**
		 * Stays null, not an empty array, when the product has no tag rows; toDB skips null.
		 */
		int[] tags;
		boolean hasDailyStock = false;

		/**
		 * Reads the cursor's current row by column name without moving the cursor. The outer
		 * constructor fills tags and hasDailyStock afterwards.
		 */
		SerialProductItem(Cursor c) {	
			id = c.getInt(c.getColumnIndex("_id"));
			code = c.getInt(c.getColumnIndex("product_code"));
			name = c.getString(c.getColumnIndex("product_name"));
			altName = c.getString(c.getColumnIndex("product_alternative_name"));
			secondaryName = c.getString(c.getColumnIndex("product_secondary_name"));
			descr = c.getString(c.getColumnIndex("product_descr"));
			long_descr = c.getString(c.getColumnIndex("product_long_desc"));
			category_id = c.getInt(c.getColumnIndex("product_category"));
			cost1 = c.getFloat(c.getColumnIndex("product_cost1"));
			cost2 = c.getFloat(c.getColumnIndex("product_cost2"));
			cost3 = c.getFloat(c.getColumnIndex("product_cost3"));
			cost4 = c.getFloat(c.getColumnIndex("product_cost4"));
			color = c.getInt(c.getColumnIndex("product_color"));
			imgUrl = c.getString(c.getColumnIndex("product_img_url"));
			enabled = c.getInt(c.getColumnIndex("product_enabled"));
			visible = c.getInt(c.getColumnIndex("product_visible"));
			openVariant = c.getInt(c.getColumnIndex("product_open_variant"));
			openSize = c.getInt(c.getColumnIndex("product_open_size"));
			// Printer lists are stored as text and turned into int arrays by Utils; toDB writes
			// them back with Utils.getTextFieldFromPrinterList.
			printers = Utils.getPrinterListFromTextField(c.getString(c.getColumnIndex("product_printers")));
			secondaryPrinters = Utils.getPrinterListFromTextField(c
					.getString(c.getColumnIndex("product_secondary_printers")));
			saleMeasure = c.getInt(c.getColumnIndex("product_quantity_sale"));
			// Column tN_name fills index N-1, and product_costK_tN fills sizeN_cost[K-1]; for
			// example, product_cost3_t2 lands in size2_cost[2].
			size_names[0] = c.getString(c.getColumnIndex("product_t1_name"));
			size_names[1] = c.getString(c.getColumnIndex("product_t2_name"));
			size_names[2] = c.getString(c.getColumnIndex("product_t3_name"));
			size_names[3] = c.getString(c.getColumnIndex("product_t4_name"));
			size_names[4] = c.getString(c.getColumnIndex("product_t5_name"));
			size_names[5] = c.getString(c.getColumnIndex("product_t6_name"));
			size1_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t1"));
			size1_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t1"));
			size1_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t1"));
			size1_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t1"));
			size2_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t2"));
			size2_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t2"));
			size2_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t2"));
			size2_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t2"));
			size3_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t3"));
			size3_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t3"));
			size3_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t3"));
			size3_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t3"));
			size4_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t4"));
			size4_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t4"));
			size4_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t4"));
			size4_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t4"));
			size5_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t5"));
			size5_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t5"));
			size5_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t5"));
			size5_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t5"));
			size6_cost[0] = c.getFloat(c.getColumnIndex("product_cost1_t6"));
			size6_cost[1] = c.getFloat(c.getColumnIndex("product_cost2_t6"));
			size6_cost[2] = c.getFloat(c.getColumnIndex("product_cost3_t6"));
			size6_cost[3] = c.getFloat(c.getColumnIndex("product_cost4_t6"));
			immediate = c.getInt(c.getColumnIndex("product_immediate_item"));
			closureItem = c.getInt(c.getColumnIndex("product_closure_item"));
			priceAtClosure = c.getInt(c.getColumnIndex("product_price_at_closure"));

		}

	}

	public SerialProduct() {

		// An empty column array returns every column. No filter or order is given, so rows come in
		// whatever order the database returns them.
		Cursor c = Static.dataBase.query("product", new String[] {}, null, null, null, null, null);
		// On an empty table moveToFirst is false and items stays empty.
		if (c.moveToFirst()) {
			do {
				SerialProductItem item = this.new SerialProductItem(c);

				// get product tags
				Cursor tagsCursor = Static.dataBase.query("product_tags", new String[] {},
						"product_tags_product_id" + " = " + item.id, null, null, null, null);

				if (tagsCursor.moveToFirst()) {
					// The array is sized from getCount before the loop, so each tag row fills one
					// slot: three rows fill tags[0] to tags[2].
					item.tags = new int[tagsCursor.getCount()];
					int i = 0;
					do {
						int tagId = tagsCursor.getInt(tagsCursor.getColumnIndex("product_tags_tag_id"));
						item.tags[i++] = tagId;
					} while (tagsCursor.moveToNext());
				}
				tagsCursor.close();

				// get product daily stock
				Cursor dailyStock = Static.dataBase.query("product_daily_availability",
						new String[] {},
						"daily_availability_product_id" + " = " + item.id, null, null, null,
						null);

				// Reaching here means at least one availability row exists, so the flag becomes
				// true. With none it stays false, and several rows still give one flag.
				if (dailyStock.moveToFirst()) {
					item.hasDailyStock = dailyStock.getCount() > 0;
				}
				dailyStock.close();

				items.add(item);
			} while (c.moveToNext());
		}
		c.close();
	}

	public void toDB() {
		// One ContentValues is reused for every insert, so each insert is followed by clear.
		// Without that, product columns would leak into the tag and availability rows.
		ContentValues cv = new ContentValues();
		// If any insertOrThrow throws, setTransactionSuccessful is skipped and endTransaction
		// rolls back the deletes too, leaving the old rows.
		Static.dataBase.beginTransaction();
		try {
		Static.dataBase.execSQL("DELETE FROM " + "product");
		Static.dataBase.execSQL("DELETE FROM " + "product_tags");
		Static.dataBase.execSQL("DELETE FROM " + "product_daily_availability");
		for (int i = 0; i < items.size(); i++) {
			SerialProductItem item = items.get(i);
			cv.put("_id", item.id);
			cv.put("product_code", item.code);
			cv.put("product_name", item.name);
			cv.put("product_alternative_name", item.altName);
			cv.put("product_secondary_name", item.secondaryName);
			cv.put("product_descr", item.descr);
			cv.put("product_long_desc", item.long_descr);
			cv.put("product_cost1", item.cost1);
			cv.put("product_cost2", item.cost2);
			cv.put("product_cost3", item.cost3);
			cv.put("product_cost4", item.cost4);
			cv.put("product_category", item.category_id);
			cv.put("product_color", item.color);
			cv.put("product_img_url", item.imgUrl);
			cv.put("product_enabled", item.enabled);
			cv.put("product_visible", item.visible);
			cv.put("product_open_variant", item.openVariant);
			cv.put("product_open_size", item.openSize);
			cv.put("product_printers", Utils.getTextFieldFromPrinterList(item.printers));
			cv.put("product_secondary_printers", Utils.getTextFieldFromPrinterList(item.secondaryPrinters));
			cv.put("product_quantity_sale", item.saleMeasure);
			cv.put("product_t1_name", item.size_names[0]);
			cv.put("product_t2_name", item.size_names[1]);
			cv.put("product_t3_name", item.size_names[2]);
			cv.put("product_t4_name", item.size_names[3]);
			cv.put("product_t5_name", item.size_names[4]);
			cv.put("product_t6_name", item.size_names[5]);
			cv.put("product_cost1_t1", item.size1_cost[0]);
			cv.put("product_cost2_t1", item.size1_cost[1]);
			cv.put("product_cost3_t1", item.size1_cost[2]);
			cv.put("product_cost4_t1", item.size1_cost[3]);
			cv.put("product_cost1_t2", item.size2_cost[0]);
			cv.put("product_cost2_t2", item.size2_cost[1]);
			cv.put("product_cost3_t2", item.size2_cost[2]);
			cv.put("product_cost4_t2", item.size2_cost[3]);
			cv.put("product_cost1_t3", item.size3_cost[0]);
			cv.put("product_cost2_t3", item.size3_cost[1]);
			cv.put("product_cost3_t3", item.size3_cost[2]);
			cv.put("product_cost4_t3", item.size3_cost[3]);
			cv.put("product_cost1_t4", item.size4_cost[0]);
			cv.put("product_cost2_t4", item.size4_cost[1]);
			cv.put("product_cost3_t4", item.size4_cost[2]);
			cv.put("product_cost4_t4", item.size4_cost[3]);
			cv.put("product_cost1_t5", item.size5_cost[0]);
			cv.put("product_cost2_t5", item.size5_cost[1]);
			cv.put("product_cost3_t5", item.size5_cost[2]);
			cv.put("product_cost4_t5", item.size5_cost[3]);
			cv.put("product_cost1_t6", item.size6_cost[0]);
			cv.put("product_cost2_t6", item.size6_cost[1]);
			cv.put("product_cost3_t6", item.size6_cost[2]);
			cv.put("product_cost4_t6", item.size6_cost[3]);
			cv.put("product_immediate_item", item.immediate);
			cv.put("product_closure_item", item.closureItem);
			cv.put("product_price_at_closure", item.priceAtClosure);
			// The product row keeps its original _id and goes in before its tags and availability
			// row, which refer to it by item.id.
			Static.dataBase.insertOrThrow("product", null, cv);
			cv.clear();

			// insert tags
			if (item.tags != null)
				for (int tagId : item.tags) {
					cv.put("product_tags_product_id", item.id);
					cv.put("product_tags_tag_id", tagId);
					// Each tag row gets a fresh random UUID string as _id, so tag row ids differ
					// from those present at snapshot time.
					cv.put("_id", UUID.randomUUID().toString());
					Static.dataBase.insertOrThrow("product_tags", null, cv);
					cv.clear();
				}

			// add daily stock
			if (item.hasDailyStock) {
				// Only the product id and a zero timestamp are written, and only one row per
				// flagged product.
				cv.put("daily_availability_product_id", item.id);
				cv.put("daily_availability_last_modified_at_timestamp", 0);
				Static.dataBase.insertOrThrow("product_daily_availability", null, cv);
				cv.clear();
			}
		}
		Static.dataBase.setTransactionSuccessful();
		} finally {
		Static.dataBase.endTransaction();
		}
	}
}
