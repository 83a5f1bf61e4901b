/*
 * Keeps an in-memory list of rooms read from the room table, each with its number of tables
 * counted in the tavolo table. The constructor loads at once, so Static.dataBase must already be
 * open. The update methods and the single-table insert write only to the database. insertNewRoom
 * also appends to the list. Call loadRooms to bring the list back in line with the database.
 */
package com.ixvibex.pos.admin;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;

public class RoomList {

	public class Room {
		public int id = 0;
		public String descrizione = null;
		public int numOfTables = 0;
		public int color = 0;
	}

	private ArrayList<Room> list;

	public RoomList() {
		list = new ArrayList<Room>();
		loadRooms();
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Clears and refills the list in _id order, running one count query per room, and returns the
	 * number of rooms loaded.
	 */
	public int loadRooms() {
		Cursor cursor = Static.dataBase.query("room", new String[] {}, null,
				null, null, null, "_id");
		clear();
		while (cursor.moveToNext()) {
			Room room = new Room();
			room.id = cursor.getInt(cursor.getColumnIndex("_id"));
			room.numOfTables = getNumOfTables(room.id);
			room.descrizione = cursor.getString(cursor.getColumnIndex("room_descr"));
			room.color = cursor.getInt(cursor.getColumnIndex("room_color"));
			addRoom(room);
		}
		cursor.close();
		return list.size();
	}
	
	public int getNumOfTables(int id) {
		int result = 0;
		// The id is joined straight into the SQL text. A room with no tables gives a count of 0.
		String queryStatement = "select count(*) from tavolo where table_room="+id;
		Cursor cursor = Static.dataBase.rawQuery(queryStatement, null);
		if (cursor.moveToFirst()) {
			result = cursor.getInt(0);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Everything runs in one transaction: the room row, then tables named "1" up to the given
	 * number, each linked to the new room id. If setTransactionSuccessful is not reached,
	 * endTransaction rolls back every row.
	 */
	public void insertNewRoom (String name, int tables) {
		ContentValues cv = new ContentValues();
		cv.put("room_descr", name);
		try {
			Static.dataBase.beginTransaction();
			long id = Static.dataBase.insertOrThrow("room", null, cv);
			Room room = new Room();
			room.id = (int) id;
			room.numOfTables = tables;
			room.descrizione = name;
			addRoom(room);
			cv.clear();
			for (int i=0; i<tables; i++) {
				cv.put("table_descr", (i+1)+"");
				cv.put("table_room", id);
				Static.dataBase.insertOrThrow("tavolo", null, cv);
				// The same ContentValues object is reused for each table row, so it must be
				// cleared after every insert.
				cv.clear();
			}			
			Static.dataBase.setTransactionSuccessful();
		} finally {
			Static.dataBase.endTransaction();
		}
	}
	
	public void updateRoom (int id, String name) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("room_descr", name);
		Static.updateDB("room", contentValues, "_id="+id);
	}
	
	public void updateRoomColor (int id, int color) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("room_color", color);
		Static.updateDB("room", contentValues, "_id="+id);		
	}
	
	public void insertNewRoomTable (String name, int seats, int room) {
		ContentValues cv = new ContentValues();
		cv.put("table_descr", name);
		cv.put("table_seats", seats);
		cv.put("table_room", room);
		Static.insertDB("tavolo", cv);
	}

	public void addRoom(Room room) {
		list.add(room);
	}

	public ArrayList<Room> getList() {
		return list;
	}

	/**
	 * pos is a position in the list, not a room id. getName below works the same way.
	 */
	public int getId(int pos) {
		return list.get(pos).id;
	}

	public String getName(int pos) {
		return list.get(pos).descrizione;
	}
	
	public int size() {
		return list.size();
	}
	
	/**
	 * This lookup and the two that follow scan the list by room id. They return null or 0 when no
	 * room matches.
	 */
	public String getNameById(int id) {
		String ret = null;
		for (int i=0; i<size(); i++) {
			if (list.get(i).id == id) {
				ret = list.get(i).descrizione;
				break;
			}
		}
		return ret;
	}
	
	public int getColorById(int id) {
		int ret = 0;
		for (int i=0; i<size(); i++) {
			if (list.get(i).id == id) {
				ret = list.get(i).color;
				break;
			}
		}
		return ret;
	}
	
	public int getTablesById(int id) {
		int ret = 0;
		for (int i=0; i<size(); i++) {
			if (list.get(i).id == id) {
				ret = list.get(i).numOfTables;
				break;
			}
		}
		return ret;
	}	
	
	/**
	 * Returns the list position of the first room whose description matches exactly, or -1 if none
	 * does.
	 */
	public int searchByName(String name) {
		for (int i=0; i<size(); i++) {
			if (list.get(i).descrizione.equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Reads the database, not the list: the subquery finds the room that holds the table. Returns
	 * null when the table or its room is missing.
	 */
	public String getNameByTableId(int tableId) {
		String ret = null;
		String queryStatement = "select room_descr from room where _id=(select table_room from tavolo where _id="+tableId+")";
		Cursor cursor = Static.dataBase.rawQuery(queryStatement, null);
		if (cursor.moveToFirst()) {
			ret = cursor.getString(cursor.getColumnIndex("room_descr"));
		}
		cursor.close();
		return ret;
	}
}
