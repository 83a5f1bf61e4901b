/*
 * Looks up a table by its id together with the room it belongs to, through a left join on the room
 * table. It returns a TableAndRoom holding both ids and descriptions, or null when no table has
 * that id.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

public class TableList  {

    public static TableAndRoom getTableAndRoom(int table_id) {

        TableAndRoom table_room = null;

        // A left join keeps a table whose room is missing or unset; the aliases tid and rid tell
        // the two _id columns apart.
        Cursor cursor = Static.dataBase.query(
                "tavolo t left join room r on t.table_room = r._id",
                new String[]{"t._id as tid", "r._id as rid", "table_descr", "room_descr"},
                "t._id="+table_id,
                null,
                null,
                null,
                null);

        if (cursor.moveToFirst()) {
            table_room = new TableAndRoom(cursor.getInt(cursor.getColumnIndex("tid")),
                                cursor.getString(cursor.getColumnIndex("table_descr")),
                                cursor.getInt(cursor.getColumnIndex("rid")),
                                cursor.getString(cursor.getColumnIndex("room_descr")));
        }

        cursor.close();
        return table_room;
    }

    /**
     * Plain holder for the result of getTableAndRoom: the ids and descriptions of a table and its
     * room.
     */
    public static class TableAndRoom {

        public int tableId;
        public String tableDesc = "";
        public int roomId;
        public String roomDesc = "";

        public TableAndRoom(int tableId, String tableDesc, int roomId, String roomDesc) {
            this.tableId = tableId;
            this.tableDesc = tableDesc;
            this.roomId = roomId;
            this.roomDesc = roomDesc;
        }
    }
}
