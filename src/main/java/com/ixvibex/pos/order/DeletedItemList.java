/*
 * Collects the order lines picked for removal as DeletedItem entries and answers questions about
 * each one by position: printers, quantity, descriptions, variants, note and sent flag, plus the
 * lowest phase over all entries. Every accessor calls get(pos) on the list, so a position outside
 * 0 to size()-1 throws IndexOutOfBoundsException.
 */
package com.ixvibex.pos.order;

import android.content.Context;

import com.ixvibex.pos.bills.Conto;
import com.ixvibex.sync.OperatorList;

import java.util.ArrayList;

public class DeletedItemList {
    private ArrayList<DeletedItem> deletedItems = new ArrayList<>();
	private String floor;
	private Context ctx;
	private Conto currentConto;
	private OperatorList.Operator operator;

	public DeletedItemList() {
	}

	public DeletedItemList(Context ctx, Conto currentConto, String floor, OperatorList.Operator operator) {
		this.ctx = ctx;
		this.currentConto = currentConto;
		this.floor = floor;
		this.operator = operator;
	}

	/**
	 * Stores only selectedItem.item, and nothing is merged, so adding the same line twice gives
	 * two entries.
	 */
	public void addItems(ComandaData selectedItem, int removeQuantity, int reason, String stornoNote) {
		DeletedItem deletedItem = new DeletedItem(selectedItem.item, removeQuantity, reason, stornoNote);
		deletedItems.add(deletedItem);
	}

	public void clear() {
		deletedItems.clear();
	}

	public int size() {
		return deletedItems.size();
	}

	public int[] getPrinter(int pos) {
		return deletedItems.get(pos).comandaDataItem.printerId;
	}

	public DeletedItem get(int pos) {
		return deletedItems.get(pos);
	}

	public void add(DeletedItem deletedItem) {
		deletedItems.add(deletedItem);
	}

	public int getQuantity(int pos) {
		return deletedItems.get(pos).quantity;
	}

	public String getDescription(int pos) {
		return deletedItems.get(pos).comandaDataItem.descr;
	}

	public String getSecondaryDescription(int pos) {
		return deletedItems.get(pos).comandaDataItem.secondaryDescr;
	}
	
	/**
	 * Returns null, not an empty list, when the line has no variants. Each name is indented by two
	 * spaces, and a type1 of 1 adds "- " when type2 is 0 or "+ " otherwise, so type1 1, type2 0
	 * and descr onion give "  - onion".
	 */
	public ArrayList<String> getVariants(int pos) {
		ArrayList<String> variantsStringList = null;
		ComandaData.ComandaDataItem comandaData = deletedItems.get(pos).comandaDataItem;
		if (comandaData.variant.size() > 0) {
			variantsStringList = new ArrayList<String>();
			for (int i = 0; i < comandaData.variant.size(); i++) {
				ComandaData.ComandaVariantItem v = comandaData.variant.get(i);
				String variantName = v.type1 == 1 ? (v.type2 == 0 ? "  - " : "  + ") : "  ";
				variantName += v.descr;
				variantsStringList.add(variantName);
			}
		}
		return variantsStringList;
	}

	public String getNota(int pos) {
		return deletedItems.get(pos).comandaDataItem.note;
	}

	/**
	 * Starts at 1000 and keeps the smallest phaseId, so an empty list returns 1000.
	 */
	public int getMinPhase() {
		int minPhase = 1000;
		for (int i = 0; i < size(); i++) {
			if (deletedItems.get(i).comandaDataItem.phaseId < minPhase) {
				minPhase = deletedItems.get(i).comandaDataItem.phaseId;
			}
		}
		return minPhase;
	}

	public boolean isSent(int pos) {
		return deletedItems.get(pos).comandaDataItem.sent;
	}
}
