/*
 * Keeps one removed order line (the ComandaDataItem it came from, the removed quantity, a numeric
 * reason and an optional note) and turns it into a POSBillItem that is handed to a new StornoLog
 * together with the removing operator.
 */
package com.ixvibex.pos.order;

import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.utils.log.StornoLog;

public class DeletedItem {
	public int quantity = 0;
	public ComandaData.ComandaDataItem comandaDataItem;
	public int stornoReason;
	public String stornoNote;

	DeletedItem(ComandaData.ComandaDataItem comandaDataItem, int quantity, int stornoReason, String stornoNote) {
		this.comandaDataItem = comandaDataItem;
		this.quantity = quantity;
		this.stornoReason = stornoReason;
		this.stornoNote = stornoNote;
	}
	
	/**
	 * The price is the unit cost times the removed quantity, so 3 units at 2.5 give 7.5. Quantity
	 * sold, measure, size and category are copied unchanged, and a null note becomes an empty
	 * string.
	 */
	public void createStornoLogEntry(int operatorId) {
		POSBillItem stornoItem = new POSBillItem();
		stornoItem.itemId = comandaDataItem.productId;
		stornoItem.itemName = comandaDataItem.descr;
		stornoItem.itemQuantity = quantity;
		stornoItem.itemQuantitySold = comandaDataItem.quantitySold;
		stornoItem.itemSaleMeasure = comandaDataItem.saleMeasure;
		stornoItem.operatorId = operatorId;
		stornoItem.setItemPrice(comandaDataItem.unitaryCost * quantity);
		stornoItem.itemType = comandaDataItem.type;
		stornoItem.itemCategory = comandaDataItem.categoryId;
		stornoItem.removeReason = stornoReason;
		stornoItem.removeNote = stornoNote == null ? "" : stornoNote;
		// 2 for items already sent, 1 otherwise
		stornoItem.removeType = comandaDataItem.sent ? 2 : 1;
		stornoItem.itemSize = comandaDataItem.size;
		new StornoLog(stornoItem);
	}
}
