/*
 * Holds the variants attached to one bill item as an in-memory list. The list is loaded from the
 * comanda_variant table by populate, or built with addItem, add and doHardCopy. Each variant
 * stores an unsigned cost and a type, and getCost, getCentCost, getTotalCost and allFree derive a
 * signed cost from them, with type 0 counting as negative. Accessors take a list index, so callers
 * pair size() with get-by-index calls, and indexOf maps a variant id back to its index.
 * Descriptions come from VariantList at load time, while the secondary description is read from
 * the variant table on each call.
 */
package com.ixvibex.pos.bills;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.VariantList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class POSBillItemVariantList implements Serializable {
	
	private static final long serialVersionUID = 8978685068560721270L;
	/**
	 * One variant: id, type, description, unsigned cost and quantity. Fields that the shorter
	 * constructors leave unset keep their defaults of 0 or null.
	 */
	public class POSBillItemVariant implements Serializable
	{
		private static final long serialVersionUID = 668677924238474214L;
		int variantId = 0;
		int variantType = 0;
		String variantDescription = null;
		float variantCost = 0;
		int variantQuantity = 0;
		
		public POSBillItemVariant () {
		}
		
		public POSBillItemVariant (int variantId, String variantDescription, float variantCost, int variantType) {
			this.variantId = variantId;
			this.variantType = variantType;
			this.variantDescription = variantDescription;
			this.variantCost = variantCost;
		}
		
		public POSBillItemVariant (int variantId, String variantDescription, float variantCost, int variantType, int variantQuantity) {
			this.variantId = variantId;
			this.variantType = variantType;
			this.variantDescription = variantDescription;
			this.variantCost = variantCost;
			this.variantQuantity = variantQuantity;
		}
		public int getVariantQuantity() {
			return variantQuantity;
		}

		public void setVariantQuantity(int variantQuantity) {
			this.variantQuantity = variantQuantity;
		}

		public float getVariantCost() {
			return variantCost;
		}
		public void setVariantCost(float variantCost) {
			this.variantCost = variantCost;
		}
		public String getVariantDescription() {
			return variantDescription;
		}
		public void setVariantDescription(String variantDescription) {
			this.variantDescription = variantDescription;
		}
		
		/**
		 * Queries the variant table for the row whose _id equals this variant's id and returns its
		 * variant_secondary_name, or null when no row matches.
		 */
		String getSecondaryDescription() {
			String secondaryDesc = null;
			String whereClause = "_id=" + variantId;
			Cursor c = Static.dataBase.query("variant",
					new String[] {
						"variant_secondary_name"
						}, 
					whereClause,
					null, 
					null, 
					null, 
					null);
			if (c.moveToFirst())
				secondaryDesc = c.getString(0);
			c.close();
			return secondaryDesc;
		}
	}
	
	List<POSBillItemVariant> variantList = new ArrayList<POSBillItemVariant>();
	
	/**
	 * @return Returns number of records populated
	 */
	public int populate(long idComanda) {
		
		// Each row linked to the given comanda id is appended to the current contents. The list is
		// not cleared first, so call clear() before reloading.
		String query = "select * from comanda_variant where comanda_variant_comanda=" + idComanda;
		Cursor c = Static.dataBase.rawQuery(query, null);
		// The count is taken before iterating, so the return value is the number of rows read, not
		// the list size after appending.
		int numRec = c.getCount();
		while(c.moveToNext()) {

			int idVariant = c.getInt(c.getColumnIndex("comanda_variant_variant"));
			float cost = c.getFloat(c.getColumnIndex("comanda_variant_cost"));
			int variantType = c.getInt(c.getColumnIndex("comanda_variant_type"));
			int variantQuantity = c.getInt(c.getColumnIndex("comanda_variant_quantity"));

			addItem(idVariant, VariantList.getVariantDescriptionById(idVariant),
					cost, variantType, variantQuantity);
		}
		c.close();
		return numRec;
	}

	public void clear(){
		variantList.clear();
	};
	
	public int size() {
		return variantList.size();
	}

	public int add(POSBillItemVariant p) {
		variantList.add(p);
		return variantList.size();
	}
	
	public POSBillItemVariant get(int i) {
		return variantList.get(i);
	}
	
	public int getId(int i) {
		return variantList.get(i).variantId;
	}
	
	public int getType(int i) {
		return variantList.get(i).variantType;
	}

	public String getDescription(int i) {
		return variantList.get(i).variantDescription;
	}
	
	public float getAbsoluteCost(int i) {
		return variantList.get(i).variantCost;
	}
	
	public int getQuantity(int i) {
		return variantList.get(i).variantQuantity;
	}
	
	/**
	 * Sums signed costs: a type 0 variant of 1.00 and a type 1 variant of 2.50 give 1.50, and an
	 * empty list gives 0.
	 */
	public float getTotalCost() {
		float totalCost = 0;
		for(int i=0; i<this.size(); i++)
			totalCost += getCost(i);
		return totalCost;
	}
	
	/**
	 * @return the cost of the variant, negative for type 0 variants
	 */
	public float getCost(int i) {
		return variantList.get(i).variantType == 0 ? -variantList.get(i).variantCost : variantList.get(i).variantCost;
	}
	
	/**
	 * @return the cost of the variant in cents, negative for type 0 variants
	 */
	public int getCentCost(int i) {
		// Rounds to cents before applying the sign; for example, cost 2.5 with type 0 gives 250,
		// then -250.
		int cost=Math.round(variantList.get(i).variantCost*100);
		return variantList.get(i).variantType == 0 ? -cost : cost;
	}
	
	public void setCost(int i, float cost) {
		variantList.get(i).variantCost=cost;
	}
	
	public void addItem(int id, String desc, float cost, int type, int quantity)
	{
		POSBillItemVariant thisVar = new POSBillItemVariant(id,desc,cost,type,quantity);
		add(thisVar);
	}
	
	public void remove(int i) {
		variantList.remove(i);
	}
	
	/**
	 * 
	 * @param id VariantId
	 * @return index of the variant, -1 if not present
	 */
	public int indexOf(int id) {
		// Linear scan that returns the first index with that id, so with duplicate ids the later
		// entries are never found.
		for(int i=0; i<size(); i++)
			if(getId(i) == id) return i;
		return -1;
	}
	
	public boolean allFree() {
		// Uses the signed cost, so the result is true for an empty list and after applyFlatPrice.
		for(int i=0; i<size(); i++)
			if(getCost(i)!=0) return false;
		return true;
	}
	
	public void applyFlatPrice() {
		for(int i=0; i<size(); i++)
			setCost(i, 0);
	}
	
	public POSBillItemVariantList doHardCopy() {
		POSBillItemVariantList pbiVariants = new POSBillItemVariantList();
		// Builds new variant objects from the current values, so cost changes on the copy (for
		// example via applyFlatPrice) do not reach this list.
		pbiVariants.variantList = new ArrayList<POSBillItemVariant>();
		for(int i=0;i<size(); i++)
			pbiVariants.variantList.add(new POSBillItemVariant(getId(i), getDescription(i), getAbsoluteCost(i), getType(i), getQuantity(i)));
		return pbiVariants;
	}
	
	public String getSecondaryDescription(int i) {
		return variantList.get(i).getSecondaryDescription();
	}
}
