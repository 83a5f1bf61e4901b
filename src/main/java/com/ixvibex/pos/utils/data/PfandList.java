/*
 * Loads the rows of the returnable table into an in-memory list of Pfand objects and answers
 * lookups on that list by id, name or code. A caller fills or refills the list with populate(),
 * which clears it first, so getNames, getNameById and checkExistingCode only see rows loaded by
 * the most recent populate call. getReturnableById works apart from the list and reads one row
 * straight from the database. Every Pfand built here gets a vatIndex of -1.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;

import java.util.ArrayList;
import java.util.List;

public class PfandList {

    /**
     * Filled only by populate; the order of entries follows the ORDER BY chosen there, and
     * getNames returns names in this same order.
     */
    public ArrayList<Pfand> pfands = new ArrayList<Pfand>();

    void add(Pfand p) {
        pfands.add(p);
    }

    void clear() {
        pfands.clear();
    }

    public int size() {
        return pfands.size();
    }

    //search item by ID: return position on pfands list
    private int findItemById(int id) {
        for (int i = 0; i < pfands.size(); i++) {
            if (pfands.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public int populate() {
        // Defaults to ordering by name, since ORDER_BY_NAME is 0.
        return populate(0);
    }

    public static final int ORDER_BY_NAME = 0;
    public static final int ORDER_BY_ID = 1;

    public int populate(int orderBy) {
        Cursor c;
        // Clearing first makes repeated calls replace the list rather than append to it.
        clear();
        String qry;
        // Only 0 orders by name; any other value, not just ORDER_BY_ID, orders by returnable_code.
        if (orderBy == ORDER_BY_NAME)
            qry = "select * from returnable" + " order by returnable_name";
        else
            qry = "select * from returnable" + " order by returnable_code";
        c = Static.dataBase.rawQuery(qry, null);
        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                int code = c.getInt(c.getColumnIndex("returnable_code"));
                // A row whose _id is already in the list is skipped, so the list keeps one entry
                // per id.
                int onBase = findItemById(id);
                if (onBase == -1) {
                    // The name column is required: getColumnIndexOrThrow throws
                    // IllegalArgumentException if it is absent, while the other columns use
                    // getColumnIndex.
                    String name = c.getString(c.getColumnIndexOrThrow("returnable_name"));
                    String secondaryName = c.getString(c.getColumnIndex("returnable_secondary_name"));
                    double cost1 = c.getDouble(c.getColumnIndex("returnable_cost_1"));
                    double cost2 = c.getDouble(c.getColumnIndex("returnable_cost_2"));
                    double cost3 = c.getDouble(c.getColumnIndex("returnable_cost_3"));
                    double cost4 = c.getDouble(c.getColumnIndex("returnable_cost_4"));
                    int type = c.getInt(c.getColumnIndex("returnable_type"));
                    int color = c.getInt(c.getColumnIndex("returnable_color"));

                    Pfand pfand= new Pfand();
                    pfand.id = id;
                    pfand.name = name;
                    pfand.secondaryName = secondaryName;
                    pfand.code = code;
                    pfand.cost1 = cost1;
                    pfand.cost2 = cost2;
                    pfand.cost3 = cost3;
                    pfand.cost4 = cost4;
                    pfand.vatIndex = -1;
                    pfand.type = type;
                    pfand.color = color;

                    add(pfand);
                }


            } while (c.moveToNext());
        }
        // Returns the cursor's row count, not the list size; the two differ only if rows were
        // skipped as duplicate ids, e.g. 5 rows with two sharing an _id give 5 here but 4 entries.
        int nAtt = c.getCount();
        c.close();
        return nAtt;
    }

    /**
     * The array index matches the pfands index, so a position picked from these names can be used
     * to get the Pfand.
     */
    public String[] getNames() {
        String[] tmp = new String[pfands.size()];
        for (int i = 0; i < tmp.length; i++)
            tmp[i] = pfands.get(i).name;
        return tmp;
    }

    public String getNameById(int id) {
        // Returns an empty string when no entry matches; the loop does not stop early, so if
        // several entries shared an id the last one's name would win.
        String tmp = "";
        for (int i = 0; i < pfands.size(); i++) {
            if (pfands.get(i).id == id) {
                tmp = pfands.get(i).name;
            }
        }
        return tmp;
    }

    /**
     * True if any loaded entry has this code; it only checks the list, so call populate first.
     */
    public boolean checkExistingCode(int code) {
        boolean tmp = false;
        for (int i = 0; i < pfands.size(); i++) {
            if (pfands.get(i).code == code) {
                tmp = true;
            }
        }
        return tmp;
    }

    /**
     * Plain holder for one returnable row; fields are public and set directly by the code above.
     */
    public static class Pfand {
        public int id = 0;
        public String name = null;
        public int code = 0;
        public String secondaryName = null;
        public double cost1 = 0;
        public double cost2 = 0;
        public double cost3 = 0;
        public double cost4 = 0;
        public int vatIndex = 0;
        public int type;
        public int color;

        /**
         * Not filled anywhere in this class; entries come only through addPfandProduct.
         */
        List<Integer> prodAssociation = new ArrayList<Integer>();

        public void addPfandProduct(int id) {
            prodAssociation.add(id);
        }

        Pfand() {

        }

        // vatIndex is accepted but not stored
        Pfand(int id, String name, int code, String secondaryName, double cost1, double cost2, double cost3, double cost4, int vatIndex, int type, int color) {
            super();

            this.id = id;
            this.name = name;
            this.code = code;
            this.secondaryName = secondaryName;
            this.cost1 = cost1;
            this.cost2 = cost2;
            this.cost3 = cost3;
            this.cost4 = cost4;
            this.type = type;
            this.color = color;
        }
    }

    /**
     * Queries the database directly, so it works without populate and does not touch the list;
     * returns null when no row has this _id.
     */
    public static Pfand getReturnableById(int contoItemRetId) {
        Pfand pfand = null;
        String qry = "select * from returnable where _id=" + contoItemRetId;
        Cursor c = Static.dataBase.rawQuery(qry, null);
        if (c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            int code = c.getInt(c.getColumnIndex("returnable_code"));
            String name = c.getString(c.getColumnIndexOrThrow("returnable_name"));
            String secondaryName = c.getString(c.getColumnIndex("returnable_secondary_name"));
            double cost1 = c.getDouble(c.getColumnIndex("returnable_cost_1"));
            double cost2 = c.getDouble(c.getColumnIndex("returnable_cost_2"));
            double cost3 = c.getDouble(c.getColumnIndex("returnable_cost_3"));
            double cost4 = c.getDouble(c.getColumnIndex("returnable_cost_4"));
            int type = c.getInt(c.getColumnIndex("returnable_type"));
            int color = c.getInt(c.getColumnIndex("returnable_color"));

            pfand = new Pfand();

            pfand.id = id;
            pfand.name = name;
            pfand.secondaryName = secondaryName;
            pfand.code = code;
            pfand.cost1 = cost1;
            pfand.cost2 = cost2;
            pfand.cost3 = cost3;
            pfand.cost4 = cost4;
            // Matches populate, which also sets -1 rather than reading a VAT column.
            pfand.vatIndex = -1;
            pfand.type = type;
            pfand.color = color;
        }
        c.close();
        return pfand;
    }
}
