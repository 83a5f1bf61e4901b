/*
 * Reports whether a bill has any line with a negative amount, loading its items freshly by
 * contoId.
 */
package com.ixvibex.pos.order;

import android.content.Context;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.bills.POSBillItemList;

public class ComandaUtils {

    public static boolean hasNegativeProduct(Context ctx, Conto conto) {
        POSBillItemList blist = new POSBillItemList(ctx, conto.contoId);
        for (POSBillItem item : blist.blist) {
            // Stops at the first negative line; zero amounts don't count, and an empty bill gives
            // false.
            if (item.getItemAmount() < 0.0f) {
                return true;
            }
        }
        return false;
    }
}
