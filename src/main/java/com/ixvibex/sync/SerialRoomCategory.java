/*
 * Snapshots the room_category table, whose rows pair a room id with a category id, into a
 * serializable list. toDB clears the table and reinserts the pairs with their original _id in one
 * transaction. The constructor reads through the shared Static.dataBase handle, and each item
 * reads only the cursor's current row.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialRoomCategory implements Serializable {

    private static final long serialVersionUID = 1L;
    ArrayList<SerialRoomCategoryItem> items = new ArrayList<>();

    class SerialRoomCategoryItem implements Serializable {

        private static final long serialVersionUID = 1L;
        int id;
        int room_category_room_id;
        int room_category_category_id;

        SerialRoomCategoryItem(Cursor c) {
            id = c.getInt(c.getColumnIndex("_id"));
            room_category_room_id = c.getInt(c.getColumnIndex("room_category_room_id"));
            room_category_category_id = c.getInt(c.getColumnIndex("room_category_category_id"));
        }
    }

    public SerialRoomCategory() {
        // An empty column array returns all columns. On an empty table moveToFirst is false and
        // items stays empty.
        Cursor c = Static.dataBase.query("room_category", new String[]{},
                null, null, null,
                null, null);

        if (c.moveToFirst()) {
            do {
                SerialRoomCategoryItem item = this.new SerialRoomCategoryItem(c);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
    }

    public void toDB() {
        ContentValues cv = new ContentValues();
        // If any insert throws, setTransactionSuccessful is skipped and endTransaction rolls back
        // the delete as well, keeping the previous pairs.
        try {
            Static.dataBase.beginTransaction();
            Static.dataBase.execSQL("DELETE FROM " + "room_category");
            for (SerialRoomCategoryItem item : items) {
                cv.put("_id", item.id);
                cv.put("room_category_room_id", item.room_category_room_id);
                cv.put("room_category_category_id", item.room_category_category_id);
                Static.dataBase.insertOrThrow("room_category", null, cv);
                cv.clear();
            }
            Static.dataBase.setTransactionSuccessful();
        } finally {
            Static.dataBase.endTransaction();
        }
    }
}
