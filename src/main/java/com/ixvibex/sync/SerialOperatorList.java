/*
 * Copies the operator list built by OperatorList.populate into a serializable list, and toDB
 * replaces the operator table with it.
 */
package com.ixvibex.sync;

import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pos.utils.Static;

import java.io.Serializable;
import java.util.ArrayList;

public class SerialOperatorList implements Serializable {

	private static final long serialVersionUID = 1L;
	ArrayList<OperatorList.Operator> operators = new ArrayList<OperatorList.Operator>();
	
	public SerialOperatorList() {
		
		OperatorList list = new OperatorList();
		list.populate();
		operators.addAll(list.oplist);
		
	}

	public void toDB() {
		SQLiteDatabase db = Static.dataBase;
		db.beginTransaction();
		try {
			// If any insertNew call throws, the transaction ends without success and this DELETE
			// is rolled back.
			db.execSQL("DELETE FROM operator");
			for(int i=0; i< operators.size(); i++) {
				OperatorList.Operator op = operators.get(i);
				op.insertNew();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
