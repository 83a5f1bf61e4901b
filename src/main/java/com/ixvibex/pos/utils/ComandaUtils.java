/*
 * Inspects order (comanda) data to tell whether a bill holds nothing but the cover charge (item
 * type 14), and whether its first phase has any items. One check queries the database by bill id,
 * and the other two look only at the first phase of an in-memory ComandaStruct.
 */
package com.ixvibex.pos.utils;

import android.database.Cursor;

import com.ixvibex.pos.order.ComandaData;
import com.ixvibex.pos.order.ComandaPhase;
import com.ixvibex.pos.order.ComandaStruct;

import java.util.List;

public class ComandaUtils {
    /**
     * Sentinel id: an item of type 0 whose product and category ids both equal -1 is accepted
     * alongside cover-charge items.
     */
    private static final long TOTAL_ITEM_TYPE = -1;

    /**
     * Counts the non-cover rows for the bill and returns true only when that count is 0, so a bill
     * with no rows at all also returns true.
     */
    public static boolean isOnlyCoverCharge(long idConto) {
        boolean onlyCover = false;
        // type 14 is the cover charge
        Cursor cursor = Static.dataBase.rawQuery("SELECT COUNT(_id) "+
                "FROM comanda_ "+
                "WHERE comanda_conto = " + idConto +" "+
                "AND comanda_type != 14", null);
        // COUNT always yields exactly one row, so this loop runs once.
        while(cursor.moveToNext()){
            onlyCover = cursor.getInt(0) == 0;
        }
        cursor.close();
        return onlyCover;
    }

    public static boolean isOnlyCoverCharge(ComandaStruct comanda){
        List<ComandaPhase> comandaPhases = comanda.phases;
        // A null or empty phase list gives false, and so does an empty first phase.
        if (comandaPhases != null && comandaPhases.size() != 0) {
            ComandaPhase comandaPhase = comandaPhases.get(0);
            if(comandaPhase.comandaItem.size() == 0)
                return false;
            for(int i = 0; i < comandaPhase.comandaItem.size(); i++){
                ComandaData.ComandaDataItem item = comandaPhase.comandaItem.get(i).item;
                // An item passes only if it has type 14, or if it has type 0 with both ids equal
                // to -1; for example, type 0 with productId 12 returns false.
                if((item.type != 0 || item.productId != TOTAL_ITEM_TYPE || item.categoryId != TOTAL_ITEM_TYPE)
                        && item.type != 14)
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * True only when the first phase has at least one item; later phases are not checked.
     */
    public static boolean isPartialBill(ComandaStruct comanda) {
        boolean partialBill = false;
        List<ComandaPhase> comandaPhases = comanda.phases;
        if (comandaPhases != null && comandaPhases.size() != 0) {
            ComandaPhase comandaPhase = comandaPhases.get(0);
            if (comandaPhase.comandaItem.size() > 0) {
                partialBill = true;
            }
        }
        return partialBill;
    }
}
