/*
 * Records one storno (an item taken off an order or a cancelled bill) in the POS server's log:
 * a LogEntry of event EVENT_DELETE_ITEM sent by POSLog, with the operator, the quantity, the
 * item name, the removal type and reason (POSBillItem.ITEM_REMOVE_TYPE_* / ITEM_REMOVE_REASON_*)
 * and the note when there is one.
 */
package com.ixvibex.pos.utils.log;

import com.ixvibex.pos.bills.POSBillItem;

public class StornoLog {

	public StornoLog(POSBillItem item) {
		LogEntry entry = new LogEntry();
		entry.event = LogEntry.LogEvent.EVENT_DELETE_ITEM;
		entry.operatorId = item.operatorId;
		entry.itemsNum = item.itemQuantity;
		entry.description = item.itemQuantity + "X " + item.itemName
				+ " type " + item.removeType + " reason " + item.removeReason;
		if (item.removeNote != null && item.removeNote.length() > 0)
			entry.description += " " + item.removeNote;
		new POSLog(entry);
	}
}
