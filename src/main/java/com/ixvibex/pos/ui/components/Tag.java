/*
 * A tag is an id with a label, stored in the "tags" table of the shared database held in Static.
 * addToDb updates the existing row when the id is non-zero and otherwise inserts a row under a
 * newly computed id. tagArray reads all rows in id order, and getNamesFromIds maps ids to labels
 * using that list.
 */
package com.ixvibex.pos.ui.components;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

public class Tag {
	public int id = 0;
	public String label = null;
	
	public Tag(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public static void addToDb(Tag tag) {
		ContentValues db = new ContentValues();
		int id = tag.id;
		Cursor cursor;
		String sql;
		// An id of 0 marks a tag that has not been stored yet.
		if (id != 0) {
			//update
			db.put("tags_name", tag.label);
			Static.dataBase.update("tags", db, "_id = " + id, null);
		}else {
			// get a new id for it
			sql = "SELECT _id FROM tags" + " ORDER BY _id DESC";
			cursor = Static.dataBase.rawQuery(sql, null);
			// The new id is the highest existing _id plus one, or 1 for an empty table; for ids 1,
			// 2 and 7 the next is 8. The tag object's own id field is not changed.
			if(cursor.moveToNext())
				id = cursor.getInt(cursor.getColumnIndex("_id")) + 1;
			else
				id = 1;
			cursor.close();
			db.put("_id", id);
			db.put("tags_name", tag.label);
			Static.dataBase.insertOrThrow("tags", null, db);
		}
	}
	
	public static Tag[] tagArray() {
		int i = 0;

		String sql = "SELECT * FROM tags ORDER BY _id ASC";
		Cursor cursor = Static.dataBase.rawQuery(sql, null);

		Tag tags[] = new Tag[cursor.getCount()];

		if (cursor.moveToFirst())
			do {
				tags[i++] = new Tag(cursor.getInt(cursor.getColumnIndex("_id")),
						cursor.getString(cursor
								.getColumnIndex("tags_name")));
			} while (cursor.moveToNext());

		cursor.close();
		return tags;
	}
	
	public static String[] getNamesFromIds(int []ids) {
		int i = 0;
		String names[] = new String[ids.length];
		Tag []tags = tagArray();
		for (int id : ids) {
			for(Tag t : tags) {
				// An id with no matching tag leaves null at its position in the result.
				if(t.id == id)
					names[i] = t.label;
			}
			i++;
		}
		return names;
	}
	
}
