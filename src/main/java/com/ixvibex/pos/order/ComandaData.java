/*
 * Models one order line. A ComandaDataItem holds the product data and its list of
 * ComandaVariantItem, while ComandaData adds the line quantity and the gP and cP values. Costs are
 * derived: item.cost is unitaryCost times quantity, and setQuantity and incrementQuantity
 * recompute both the item cost and the cost of every variant. equal decides whether two lines hold
 * the same product with the same price and variants. The constructors are package-private, so only
 * this package builds instances.
 */
package com.ixvibex.pos.order;

import java.util.ArrayList;

public class ComandaData {
	
	public class ComandaVariantItem {
		public String descr, second_descr;
		public float cost;
		float unitaryCost;
		public int type1,type2;
		int variantId;
		boolean payed;
		public int quantity;

		ComandaVariantItem(String descr, String second_descr, float unitaryCost, 
				int type1, int type2, int quantity, int variantId) {
			
			this.descr = descr;
			this.second_descr = second_descr;
			this.unitaryCost = unitaryCost;
			// A variant with type1 1 and type2 0 stores a negated unit cost, so 1.50 becomes -1.50
			// and its cost comes out negative.
			if(type1==1 && type2==0) this.unitaryCost = -1*this.unitaryCost;
			// Cost starts at one unit, whatever quantity is passed. With a unit cost of 2.0 it
			// stays 2.0 until setQuantity(2) makes it 4.0. That multiplier is the line quantity,
			// not this variant's own quantity.
			this.cost = this.unitaryCost;
			this.type1 = type1;
			this.type2 = type2;
			this.variantId = variantId;
			this.quantity = quantity;
		}
	}
	
	public class ComandaDataItem {
		public String progressivo_text; //codice ordine (progressivo_text)
		public int progressivo;
		public String descr;
		public String secondaryDescr;
		public String altDescr; // rt
		/**
		 * cost equals unitaryCost times the enclosing ComandaData's quantity, kept in step only by
		 * setQuantity and incrementQuantity.
		 */
		public float unitaryCost=0.0f,cost=0.0f;
		public float quantitySold = 1.0f;
		
		public long productId;
		public long categoryId;
		long comandaId;
		public String comandaIds;
		public boolean sent;
		public int phaseId;
		public String note; 
		boolean payed;

		public int type; // rt
		public int saleMeasure = 0; // rt
		public int size = -1; // rt
		public int printerId[]; // rt
		public int secondaryPrinterId[];
		public int printerSendStatus;
		public ArrayList<ComandaVariantItem> variant = new ArrayList<ComandaVariantItem>();
		
		public String menuId = null;
		public String menuType = null;
		
		/**
		 * A variant added here keeps its one-unit cost until the next setQuantity or
		 * incrementQuantity call.
		 */
		void addVariant(String descr, String second_descr, float unitaryCost, int type1, int type2, int quantity, int variantId) {
			variant.add(new ComandaVariantItem(descr, second_descr, unitaryCost, type1, type2, quantity, variantId));
		}

		public String getMenuId() {
			return menuId;
		}

		public void setMenuId(String menuId) {
			this.menuId = menuId;
		}

		public String getMenuType() {
			return menuType;
		}

		public void setMenuType(String menuType) {
			this.menuType = menuType;
		}
	}
	
	public ComandaDataItem item;
	public int quantity;
	int gP, cP;
	boolean isSum = false;

	// customDescr, when not null, replaces descr as the displayed description
	ComandaData(int progressivo, String progressivo_text, int gP, int cP, String descr, String second_descr,
			float unitaryCost, int quantity, long productId, long categoryId, long comandaId, boolean sent, 
			String comandaIds, int phaseId, boolean isSum, boolean payed, int[] printerId, int[] secondaryPrinterId, 
			int printerSendStatus, String note, String customDescr, int type, int saleMeasure, float quantitySold, int size, String altDescr) {
		item = new ComandaDataItem();
		item.progressivo = progressivo;
		item.progressivo_text = progressivo_text;
		item.comandaIds = comandaIds;
		this.quantity = quantity;
		if(customDescr != null) item.descr = customDescr;
		else item.descr = descr;
		item.secondaryDescr = second_descr;
		item.unitaryCost = unitaryCost;
		// For example, 2.50 times 3 gives 7.50; variants are still empty here and are added later
		// through addVariant.
		item.cost = unitaryCost * this.quantity;
		item.productId = productId;
		item.categoryId = categoryId;
		item.comandaId = comandaId;
		item.sent = sent;
		item.printerSendStatus= printerSendStatus;
		this.gP = gP;
		this.cP = cP;
		item.phaseId = phaseId;
		this.isSum = isSum;
		item.payed = payed;
		item.printerId = printerId;
		item.secondaryPrinterId = secondaryPrinterId;
		item.note = note;
		item.type = type;
		item.quantitySold = quantitySold;
		item.saleMeasure = saleMeasure;
		item.size = size;
		item.altDescr = altDescr;
	}

	/**
	 * Each variant's cost is scaled by the line quantity, and the variant's own quantity field is
	 * ignored.
	 */
	void setQuantity(int quantity) {
		this.quantity = quantity;
		item.cost = item.unitaryCost * this.quantity;
		for (int i = 0; i < item.variant.size(); i++) {
			item.variant.get(i).cost = item.variant.get(i).unitaryCost * this.quantity;
		}
	}
	
	void incrementQuantity() {
		quantity++;
		item.cost = item.unitaryCost * this.quantity;
		for (int i = 0; i < item.variant.size(); i++) {
			item.variant.get(i).cost = item.variant.get(i).unitaryCost * this.quantity;
		}
	}

	/**
	 * Ignores descriptions, notes, quantity and sent state. Variants must match in the same order,
	 * so lists [A,B] and [B,A] compare unequal.
	 */
	boolean equal(ComandaData data) {
		if (item.productId != data.item.productId ) return false;
		// Prices are compared as exact floats.
		if (item.unitaryCost != data.item.unitaryCost) return false;
		ComandaVariantItem third, datothird;
		if (item.variant.size() != data.item.variant.size()) return false;
		for (int i = 0; i < item.variant.size(); i++) {
			third = item.variant.get(i);
			datothird = data.item.variant.get(i);
			if (third.variantId != datothird.variantId) return false;
			if (third.unitaryCost != datothird.unitaryCost) return false;
			if (third.type1 != datothird.type1) return false;
			if (third.type2 != datothird.type2) return false;
		}
		return true;
	}

}
