/*
 * Static database helpers for the point-of-sale screens, each running its own query through
 * Static.dataBase and closing its cursor before returning. They read configuration flags from
 * config_comanda, check whether a table still has open accounts, sum an account's order costs, and
 * set or clear the table_moving flag on tavolo rows. updateCategoryVatIndex copies a VAT index
 * into the category table, and replaceSomeCharacters swaps listed accented vowels for their plain
 * letters.
 */
package com.ixvibex.pos.utils.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

public class DBUtils {

    /**
     * Each array holds the accented forms replaced by the plain vowel named in its comment.
     */
    private static final String arrChar1[] = {"\u00E1", "\u00E0"}; // a
    private static final String arrChar2[] = {"\u00F3", "\u00F2"}; // o
    private static final String arrChar3[] = {"\u00FA", "\u00F9"}; // u
    private static final String arrChar4[] = {"\u00E9", "\u00E8"}; // e
    private static final String arrChar5[] = {"\u00ED", "\u00EC"}; // i

    /**
     * Acts only when vat_group has exactly one row and category has at least one; then that
     * group's vat_group_index is written to every category row, since the update has no where
     * clause.
     */
    public static void updateCategoryVatIndex() {
        Cursor c = Static.dataBase.rawQuery("select * from vat_group", null);

        if (c.getCount() == 1) {
            if (c.moveToFirst()) {
                Cursor c2 = Static.dataBase.rawQuery("select * from category", null);
                if (c2.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("category_vat_index", c.getInt(c.getColumnIndex("vat_group_index")));
                    Static.dataBase.update("category", cv, null, null);
                }
                c2.close();
            }
        }

        c.close();
    }

    /**
     * Replaces each listed accented vowel with the plain letter in the order a, o, u, e, i;
     * characters not listed, including uppercase ones, pass through unchanged, and a string with
     * none of them comes back equal to the input.
     */
    public static String replaceSomeCharacters(String strCompare) {

        String str = strCompare;

        for (int i = 0, len = arrChar1.length; i < len; i++)
            if (str.contains(arrChar1[i])) {
                str = str.replace(arrChar1[i], "a");
            }

        for (int i = 0, len = arrChar2.length; i < len; i++)
            if (str.contains(arrChar2[i]))
                str = str.replace(arrChar2[i], "o");

        for (int i = 0, len = arrChar3.length; i < len; i++)
            if (str.contains(arrChar3[i]))
                str = str.replace(arrChar3[i], "u");

        for (int i = 0, len = arrChar4.length; i < len; i++)
            if (str.contains(arrChar4[i]))
                str = str.replace(arrChar4[i], "e");

        for (int i = 0, len = arrChar5.length; i < len; i++)
            if (str.contains(arrChar5[i]))
                str = str.replace(arrChar5[i], "i");

        return str;
    }

    /**
     * Only the first config_comanda row is read; the result is true only when its column equals
     * exactly 1, and false when the table is empty.
     */
    public static boolean isPrintItemSeparate() {
        Cursor c = Static.dataBase.rawQuery("select * from config_comanda", null);

        boolean tmp = false;
        if (c.moveToFirst())
            tmp = c.getInt(c.getColumnIndex("config_comanda_item_separati")) == 1 ?
                    true : false;
        c.close();
        return tmp;
    }

    /**
     * Same rule as isPrintItemSeparate, for the table-move column.
     */
    public static boolean isPrintTableMove() {
        Cursor c = Static.dataBase.rawQuery("select * from config_comanda", null);

        boolean tmp = false;
        if (c.moveToFirst())
            tmp = c.getInt(c.getColumnIndex("config_comanda_table_move")) == 1 ?
                    true : false;
        c.close();
        return tmp;
    }

    /**
     * A table counts as closed when no conti row of the matching kind remains for it: conto_type 1
     * for a customer account, 0 or 2 otherwise. When closed, it both logs with tableClosedCode and
     * shows a dialog before returning true.
     */
    public static boolean isTableClosed(Conto conto, Context context, int tableClosedCode, Activity activity) {
        // closed table check:
        boolean isTableClosed = false;
        if (conto.isCustomer()) {
            String contoQry = "SELECT _id FROM conti WHERE conto_type = 1 AND conto_table_id = " + conto.getTableId();
            Cursor cConto = Static.dataBase.rawQuery(contoQry, null);
            isTableClosed = cConto.getCount() == 0 ? true : false;
            cConto.close();
        } else {
            String contoQry = "SELECT _id FROM conti WHERE ( conto_type = 0 OR conto_type = 2 ) AND conto_table_id = " + conto.getTableId();
            Cursor cConto = Static.dataBase.rawQuery(contoQry, null);
            isTableClosed = cConto.getCount() == 0 ? true : false;
            cConto.close();
        }
        if (isTableClosed) {
            //show message to user
            Utils.logTableAlreadyClosed(tableClosedCode, context, conto);
            Utils.tableAlreadyClosedDialog(context, activity);
        }
        return isTableClosed;
    }

    /**
     * Sums comanda_cost over rows of this account, leaving out comanda types 4 and 7 and any row
     * with a nonzero storno reason; e.g. rows costing 3.0 (type 1), 2.0 (type 4) and 5.0 (storno
     * reason 2) give 3.0.
     */
    public static double getTotaleByContoID(long contoID) {
        double Total = 0;
        String query = "SELECT SUM(comanda_cost) FROM comanda WHERE comanda_type != 4" +
                " AND comanda_type != 7" +
                " AND comanda_conto = " +
                contoID + " AND comanda_storno_reason = 0";

        Cursor cursor = Static.dataBase.rawQuery(query, null);
        if (cursor.moveToNext()) {
            Total = cursor.getDouble(0);
        }
        cursor.close();

        return Total;
    }

    /**
     * isMoving is stored as given into table_moving of the single tavolo row with this _id.
     */
    public static void setContoMoving(int tableId, int isMoving) {
        ContentValues values = new ContentValues();
        values.put("table_moving", isMoving);

        String table = "tavolo";
        String where = "_id = " + tableId;
        Static.updateDB(table, values, where);
    }

    /**
     * Clears the flag on every tavolo row at once, as the update has no where clause.
     */
    public static void resetALLContoMoving() {
        ContentValues values = new ContentValues();
        values.put("table_moving", 0);
        Static.dataBase.update("tavolo", values, null, null);
    }


}
