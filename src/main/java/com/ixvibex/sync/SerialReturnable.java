/*
 * Carries the whole returnable table as a Serializable object so it can be written on one device
 * and restored on another. The constructor reads every row into a list of items, one per row, and
 * toDB later replaces the local table with exactly those rows, keeping each row's _id. Both sides
 * use the same column names, so a column added to the table must be added to the item, its
 * constructor and toDB together.
 */
package com.ixvibex.sync;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialReturnable implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One row's values; it must stay Serializable because the outer object's list is serialized
     * with it.
     */
    class SerialReturnableItem implements Serializable {

        private static final long serialVersionUID = 1L;

        int id;
        int code;
        String name;
        String secondaryName;
        double cost1;
        double cost2;
        double cost3;
        double cost4;
        int type;
        int color;

        /**
         * The cursor must already be positioned on a row; this reads that row only and does not
         * move the cursor.
         */
        SerialReturnableItem(Cursor c) {
            super();
            this.id = c.getInt(c.getColumnIndex("_id"));
            this.code = c.getInt(c.getColumnIndex("returnable_code"));
            this.name = c.getString(c.getColumnIndexOrThrow("returnable_name"));
            this.secondaryName = c.getString(c.getColumnIndex("returnable_secondary_name"));
            this.cost1 = c.getDouble(c.getColumnIndex("returnable_cost_1"));
            this.cost2 = c.getDouble(c.getColumnIndex("returnable_cost_2"));
            this.cost3 = c.getDouble(c.getColumnIndex("returnable_cost_3"));
            this.cost4 = c.getDouble(c.getColumnIndex("returnable_cost_4"));
            this.type = c.getInt(c.getColumnIndex("returnable_type"));
            this.color = c.getInt(c.getColumnIndex("returnable_color"));
        }

    }

    private ArrayList<SerialReturnableItem> list;

    public SerialReturnable() {
        super();

        list = new ArrayList<SerialReturnableItem>();

        // Reads the rows in the order the query returns them, with no selection, so every row of
        // the table is captured.
        Cursor c = Static.dataBase.query("returnable", new String[]{}, null, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                list.add(new SerialReturnableItem(c));
            } while (c.moveToNext());

        }
        c.close();
    }

    /**
     * Deletes all existing rows and inserts the captured ones inside one transaction; if any
     * insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so the old
     * rows stay in place.
     */
    public void toDB() {
        //truncate table first
        ContentValues kv = new ContentValues();
        Static.dataBase.beginTransaction();
        try {
        Static.dataBase.execSQL("DELETE FROM " + "returnable");

        for (int i = 0; i < list.size(); i++) {
            SerialReturnableItem r = list.get(i);
            kv.put("_id", r.id);
            kv.put("returnable_code", r.code);
            kv.put("returnable_name", r.name);
            kv.put("returnable_secondary_name", r.secondaryName);
            kv.put("returnable_cost_1", r.cost1);
            kv.put("returnable_cost_2", r.cost2);
            kv.put("returnable_cost_3", r.cost3);
            kv.put("returnable_cost_4", r.cost4);
            kv.put("returnable_type", r.type);
            kv.put("returnable_color", r.color);


            // insertOrThrow throws instead of returning -1, which is what lets a failed row abort
            // the whole replacement.
            Static.dataBase.insertOrThrow("returnable", null, kv);
            // The ContentValues object is reused across rows, so clearing it keeps one row's
            // values from leaking into the next.
            kv.clear();

        }
        Static.dataBase.setTransactionSuccessful();
        } finally {
        Static.dataBase.endTransaction();
        }
    }

}
