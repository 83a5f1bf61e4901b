/*
 * Loads up to MAX_VAT rows of the vat_group table, ordered by vat_group_index, into an array of
 * VatItem and answers lookups by array position or by stored index. loadVatTable runs from the
 * constructor and can be called again to reload. The array is sized to the number of rows kept, so
 * size can be less than seven.
 */
package com.ixvibex.pos.fiscalprinter;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pos.utils.Static;

public class VatTable {

    private static final int MAX_VAT = 7;

    public VatTable() {
        loadVatTable();
    }

    VatItem[] vats = null;

    public int size() {
        return vats.length;
    }

    public int getVatIndex(int index) {
        // A negative position yields -1 instead of indexing the array.
        if (index < 0)
            return -1;
        return vats[index].vatIndex;
    }
    
    public String getVatPercentage(int index) {
        return vats[index].vatPercentage;
    }

    public float getVatValue(int index) {
        // Positions at or past the end give 0.0f instead of failing.
        if (vats.length > index)
            return vats[index].vatValue;
        else
            return 0.0f;
    }

    /**
     * Return the vat index for a given percentage
     *
     * @param value vat percentage
     * @return int vat index, 0 if not found
     */
    public int findVATIndexByValue(float value) {
        // Values are compared exactly, so the argument only matches when computed as VatItem does
        // (percentage / 100f); the result is an array position, and 0 comes back both for a match
        // on the first entry and for no match.
        for (int i = 0; i < size(); i++) {
            if (getVatValue(i) == value)
                return i;
        }
        return 0; //if not found, return the first entry
    }

    public String getVatDescriptorByIndex(int index) {
        // Searches by stored vat_group_index, not by position; a null descriptor, an empty one or
        // the literal text "null" all come back as "".
        for (int i = 0; i < size(); i++) {
            if (getVatIndex(i) == index) {
                String descriptor = getVatDescriptor(i);
                if (descriptor == null || descriptor.length() <= 0 || descriptor.equalsIgnoreCase("null"))
                    return "";
                return descriptor;
            }
        }
        return "";
    }

    public void loadVatTable() {

        vats = null;

        int i = 0;

        SQLiteDatabase db = Static.dataBase;
        Cursor c = db.query("vat_group", new String[0], null, null, null, null,
                "vat_group_index");
        vats = new VatItem[Math.min(c.getCount(), MAX_VAT)];

        while (c.moveToNext() && i < MAX_VAT) {
            int VatindexInt = c.getInt(c.getColumnIndex("vat_group_index"));
            String VatvalueString = c.getString(c.getColumnIndex("vat_group_vatvalue"));
            String descriptor = c.getString(c.getColumnIndex("vat_group_vatdescriptor"));

            vats[i++] = new VatItem(VatindexInt, VatvalueString, descriptor);
            // The row whose vat_group_index is 0 is flagged as exempt.
            if(VatindexInt == 0)
                vats[i-1].vatFree = true;
        }
        c.close();
    }
    
    public String getVatDescriptor(int index){
        return vats[index].vatDescriptor;
    }
    
    public VatItem getVatItem(int index){
        return vats[index];
    }
}
