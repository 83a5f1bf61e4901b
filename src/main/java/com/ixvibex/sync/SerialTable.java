/*
 * Snapshots every row of the tavolo table into a serializable list and, with toDB, rewrites that
 * table from the list in one transaction, keeping each row's original _id. Each item carries the
 * description, room id, lock and split flags, seat count and locked_by id exactly as read. Lock
 * state captured at snapshot time is therefore restored with them.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialTable implements Serializable {

    private static final long serialVersionUID = 1L;
    ArrayList<SerialTableItem> items = new ArrayList<>();


    class SerialTableItem implements Serializable {

        private static final long serialVersionUID = 1L;
        int id;
        String descr;
        int locked;
        int split;
        int room_id;
        int seats;
        int lockedBy;

        SerialTableItem(Cursor c) {
            id = c.getInt(c.getColumnIndex("_id"));
            descr = c.getString(c.getColumnIndex("table_descr"));
            // The table_room column is held in room_id and written back to the same column by
            // toDB.
            room_id = c.getInt(c.getColumnIndex("table_room"));
            locked = c.getInt(c.getColumnIndex("table_locked"));
            split = c.getInt(c.getColumnIndex("table_split"));
            seats = c.getInt(c.getColumnIndex("table_seats"));
            lockedBy = c.getInt(c.getColumnIndex("table_locked_by"));
        }


    }

    public SerialTable() {

        Cursor c = Static.dataBase.query("tavolo", new String[]{},
                null, null, null,
                null, null);

        if (c.moveToFirst()) {
            do {
                SerialTableItem item = this.new SerialTableItem(c);
                items.add(item);
            } while (c.moveToNext());
        }
        c.close();
    }

    public void toDB() {
        ContentValues cv = new ContentValues();
        // endTransaction in finally rolls back the delete and any inserts unless every insert
        // succeeded and setTransactionSuccessful ran.
        try {
            Static.dataBase.beginTransaction();
            Static.dataBase.execSQL("DELETE FROM " + "tavolo");
            for (int i = 0; i < items.size(); i++) {
                SerialTableItem item = items.get(i);
                cv.put("_id", item.id);
                cv.put("table_descr", item.descr);
                cv.put("table_room", item.room_id);
                cv.put("table_locked", item.locked);
                cv.put("table_split", item.split);
                cv.put("table_seats", item.seats);
                cv.put("table_locked_by", item.lockedBy);

                Static.dataBase.insertOrThrow("tavolo", null, cv);
                // Clearing after each insert keeps one row's values from carrying into the next
                // insert.
                cv.clear();
            }
            Static.dataBase.setTransactionSuccessful();
        } finally {
            Static.dataBase.endTransaction();
        }
    }
}
