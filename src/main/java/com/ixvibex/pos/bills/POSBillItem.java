/*
 * Models one line of a bill: a product, category or other entry with quantity, unit price, VAT
 * data, variants, print and removal state. It is serializable so a line can be passed on whole.
 * The price methods turn the private unit price into line amounts. When the item is sold by
 * measure they round with BigDecimal to Static.Configs.numero_decimali. The printer and name
 * lookups query the category table for type 3 items and the product table otherwise, so itemType,
 * itemId and itemCategory must be set before calling them. clone gives an independent copy for
 * editing one line without touching another.
 */
package com.ixvibex.pos.bills;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.ProductList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class POSBillItem implements Serializable{
	private static final long serialVersionUID = -1836713989345922213L;
	
	/**
	 * Codes kept in removeType.
	 */
	final public static int ITEM_REMOVE_TYPE_IMMEDIATELY = 0x01;
	final public static int ITEM_REMOVE_TYPE_AFTER_ORDER = 0x02;
	final public static int ITEM_REMOVE_TYPE_AFTER_SALE = 0x03;
	
	/**
	 * Codes kept in removeReason.
	 */
	final public static int ITEM_REMOVE_REASON_DELETE = 0x01;
	final public static int ITEM_REMOVE_REASON_BROKEN = 0x02;
	final public static int ITEM_REMOVE_REASON_COMPLAINT = 0x03;
	final public static int ITEM_REMOVE_REASON_GIFT = 0x04;
	final public static int ITEM_REMOVE_REASON_PERSONAL = 0x05;
	
	public int uniqueId;
	public long itemId;
	public int itemType;
	public boolean itemIsCustomerDiscount;
	public long itemCategory;
	public float itemVATValue;
	public boolean itemVATFree;
	public int itemVATIndex;
	public String itemName;
	public int itemQuantity;
	/**
	 * Unit price as entered. For items sold by measure it is the price per unit of measure, which
	 * getItemPrice multiplies by itemQuantitySold. It is private, so callers choose between the
	 * scaled getItemPrice and the raw getAbsoluteItemPrice.
	 */
	private float itemPrice;
	public String itemNote;
	public int itemPhase;
	public POSBillItemVariantList variantList;
	/**
	 * 0 means sold by the piece; any other value makes the price methods multiply by
	 * itemQuantitySold.
	 */
	public int itemSaleMeasure;
	public float itemQuantitySold;
	public boolean itemSent;
	public boolean itemSaved;
	public float itemPercentage;
	public long itemTimestamp;
	
	public int removeType;
	public int removeReason;
	public String removeNote;
	
	/**
	 * -1 until a caller sets a size, for instance through the size constructor.
	 */
	public int itemSize = -1;
	public int operatorId = -1;
	public String itemImgFile;

	public String menuId;
	public String menuType;

    public ArrayList<Integer> itemTallons;

    public boolean selected;
	
	/**
	 * Defaults put each new item in phase 1 with VAT index 1 and a sold quantity of 1. The variant
	 * and tallon lists start empty rather than null, which clone relies on.
	 */
	public POSBillItem() {
		uniqueId = 0;
		itemId = 0;
		itemType = 0;
		itemIsCustomerDiscount = false;
		itemCategory = 0;
		itemVATValue = 0.0F;
		itemVATFree = false;
		itemVATIndex = 1;
		itemName = "";
		itemQuantity = 0;
		itemPrice = 0.0F;
		itemNote = "";
		itemPhase = 1;
		variantList = new POSBillItemVariantList();
		itemSaleMeasure = 0;
		itemQuantitySold = 1.0F;
		itemSent = false;
		itemSaved = false;
		itemPercentage = 0.0F;
		itemTimestamp = 0;
        itemTallons = new ArrayList<Integer>();
        selected = false;
	}

	/**
	 * Each overload calls this() first, so fields it does not take keep the defaults; this one
	 * sets the image file but leaves sent and saved false. In every overload the percentage
	 * argument goes into itemVATValue.
	 */
	public POSBillItem(long id, String name, int type, long categoryId, int quantity, float price, int phase, String note, 
    		int vatIndex, float percentage, boolean vatFree, float quantitySold, int saleMeasure, long ts, String imgFile) {
		this();
		itemId = id;
		itemName = name;
		itemCategory = categoryId;
		itemType = type;
		itemQuantity = quantity;
		itemPrice = price;
		itemPhase = phase;
		itemNote = note;
		itemVATIndex = vatIndex;
		itemVATValue = percentage;
		itemVATFree = vatFree;
		itemSaleMeasure = saleMeasure;
		itemQuantitySold = quantitySold;
		itemTimestamp = ts;
		itemImgFile = imgFile;
	}

	public POSBillItem(long id, String name, int type, long categoryId, int quantity, float price, int phase, String note, 
    		int vatIndex, float percentage, boolean vatFree, float quantitySold, int saleMeasure, boolean sent, boolean saved, long ts) {
		this();
		itemId = id;
		itemName = name;
		itemCategory = categoryId;
		itemType = type;
		itemQuantity = quantity;
		itemPrice = price;
		itemPhase = phase;
		itemNote = note;
		itemVATIndex = vatIndex;
		itemVATValue = percentage;
		itemVATFree = vatFree;
		itemSaleMeasure = saleMeasure;
		itemQuantitySold = quantitySold;
		itemSent = sent;
		itemSaved = saved;
		itemTimestamp = ts;
	}
	/**
	 * Same as the sent and saved overload, plus itemSize.
	 */
	public POSBillItem(long id, String name, int type, long categoryId, int quantity, float price, int phase, String note, 
    		int vatIndex, float percentage, boolean vatFree, float quantitySold, int saleMeasure, boolean sent, boolean saved, long ts, int size) {
		this();
		itemId = id;
		itemName = name;
		itemCategory = categoryId;
		itemType = type;
		itemQuantity = quantity;
		itemPrice = price;
		itemPhase = phase;
		itemNote = note;
		itemVATIndex = vatIndex;
		itemVATValue = percentage;
		itemVATFree = vatFree;
		itemSaleMeasure = saleMeasure;
		itemQuantitySold = quantitySold;
		itemSent = sent;
		itemSaved = saved;
		itemTimestamp = ts;
		itemSize = size;
	}
	/**
	 * Same as the sent and saved overload, plus the customer discount flag.
	 */
	public POSBillItem(long id, String name, int type, long categoryId, int quantity, float price, int phase, String note, 
    		int vatIndex, float percentage, boolean vatFree, float quantitySold, int saleMeasure, boolean sent,boolean saved, long ts, boolean itemIsCustomerDiscount) {
		this();
		itemId = id;
		itemName = name;
		itemCategory = categoryId;
		itemType = type;
		itemQuantity = quantity;
		itemPrice = price;
		itemPhase = phase;
		itemNote = note;
		itemVATIndex = vatIndex;
		itemVATValue = percentage;
		itemVATFree = vatFree;
		itemSaleMeasure = saleMeasure;
		itemQuantitySold = quantitySold;
		itemSent = sent;
		itemSaved = saved;
		itemTimestamp = ts;
		this.itemIsCustomerDiscount = itemIsCustomerDiscount;
	}

    /**
     * Line total: each variant cost and the unit price are all multiplied by itemQuantity. Price
     * 2.50, quantity 2 and one variant costing 0.50 give 0.50*2 + 2.50*2 = 6.00. A measured item
     * uses getItemPrice, so 12.00 per unit at 0.350 sold with quantity 1 gives 4.20.
     */
    public float getItemAmount() {
        float v = 0;
        if(variantList != null && variantList.size() > 0){
            for(int i = 0; i < variantList.size(); i++){
                float vAmount = variantList.getCost(i) * itemQuantity;
                v += vAmount;
            }
        }

        float ans = v + getItemPrice() * itemQuantity;

        return ans;
    }

	/**
	 * For measured items the sold quantity is kept to 6 decimals and the price is rounded to
	 * numero_decimali. Their product is then rounded again, half up. With 2 decimals, 0.333 sold
	 * at 9.99 is 3.32667, which becomes 3.33.
	 */
	public float getItemPrice() {
		float ans = 0;
		if (itemSaleMeasure == 0) {
			ans = itemPrice;
		} else {
			BigDecimal multiplier = BigDecimal.valueOf(itemQuantitySold);
			BigDecimal multiplicand = BigDecimal.valueOf(itemPrice);
			ans = multiplier.setScale(6, RoundingMode.HALF_UP)
	                .multiply(multiplicand.setScale(Static.Configs.numero_decimali, RoundingMode.HALF_UP))
	                .setScale(Static.Configs.numero_decimali, RoundingMode.HALF_UP).floatValue();
		}
        return ans;
	}

	/**
	 * When itemId is positive it uses the product price from the list in Static.listino_frontend;
	 * otherwise it uses the stored unit price. It then applies the same measure scaling as
	 * getItemPrice. The scaled value passes through floatValue, so it has float precision although
	 * the method returns double.
	 */
	public double getItemListPrice() {

		double ans = 0;

		if(itemId > 0){
			ans = ProductList.getProductPrice(itemId, Static.listino_frontend, -1);
		}else{
			ans = itemPrice;
		}

		if (itemSaleMeasure != 0) {
			BigDecimal multiplier = BigDecimal.valueOf(itemQuantitySold);
			BigDecimal multiplicand = BigDecimal.valueOf(ans);
			ans = multiplier.setScale(6, RoundingMode.HALF_UP)
					.multiply(multiplicand.setScale(Static.Configs.numero_decimali, RoundingMode.HALF_UP))
					.setScale(Static.Configs.numero_decimali, RoundingMode.HALF_UP).floatValue();
		}


		return ans;
	}

    /**
     * Rounds the unit price to whole cents first. For measured items it then multiplies by
     * itemQuantitySold and rounds again, with no numero_decimali step. So 12.00 gives 1200, and at
     * 0.350 sold it gives 420.
     */
    public long getCentItemPrice() {
        long ans;
        ans = Math.round((double) itemPrice * 100);
        if (itemSaleMeasure != 0)
            ans = Math.round(this.itemQuantitySold * ans);
        return ans;
    }

	/**
	 * True only for a type 7 item with the customer discount flag set.
	 */
	public boolean isScontoClienteSubtotale() {
		return (itemType==7 && itemIsCustomerDiscount);
	}

	/**
	 * The VAT index also serves as the department index.
	 */
	public int getDeptIndex() {
		return itemVATIndex;
	}

	public void setItemPrice(float tplPrice) {
		itemPrice = tplPrice;
	}

	/**
	 * Raw unit price, never scaled by the sold quantity.
	 */
	public float getAbsoluteItemPrice() {
		return itemPrice;
	}
	
	/**
	 * Type 3 items read the default printers of their category, and all other types read the
	 * product's printers. It returns null when no row matches, and it closes the single cursor on
	 * both paths.
	 */
	public int[] getPrimaryPrinters() {
		int[] ans = null;
        Cursor res;
        if(itemType == 3) {
	        res = Static.dataBase.query("category", new String[]{"category_default_printers"}, "_id=" + itemCategory, null, null, null, null);
	        if(res.moveToFirst()) {
	        	ans = Utils.getPrinterListFromTextField(res.getString(0));
	        }
        } else {
        	res = Static.dataBase.query("product", new String[]{"product_printers"}, "_id=" + itemId, null, null, null, null);
	        if(res.moveToFirst()) {
	        	ans = Utils.getPrinterListFromTextField(res.getString(0));
	        }
        }
        res.close();
		return ans;
	}

    /**
     * Same lookup as getPrimaryPrinters, on the secondary printer columns.
     */
    public int[] getSecondaryPrinters() {
        int[] ans = null;
        Cursor res;
        if(itemType==3) {
            res = Static.dataBase.query("category", new String[]{"category_secondary_default_printers"}, "_id=" + itemCategory, null, null, null, null);
            if(res.moveToFirst()) {
                ans = Utils.getPrinterListFromTextField(res.getString(0));
            }
        } else {
            res = Static.dataBase.query("product", new String[]{"product_secondary_printers"}, "_id=" + itemId, null, null, null, null);
            if(res.moveToFirst()) {
                ans = Utils.getPrinterListFromTextField(res.getString(0));
            }
        }
        res.close();
        return ans;
    }

	/**
	 * Only types 3, 0 and 10 are looked up and other types get an empty string; a looked-up type
	 * with no matching row gives null.
	 */
	public String getSecondaryName() {
		String ans = null;
		Cursor res;
		if(itemType==3) {
			res = Static.dataBase.query("category", new String[]{"category_secondary_name"}, "_id=" + itemCategory, null, null, null, null);
			if(res.moveToFirst()) {
				ans = res.getString(0);
			}
			res.close();
		} else if (itemType==0 || itemType==10) {
			res = Static.dataBase.query("product", new String[]{"product_secondary_name"}, "_id=" + itemId, null, null, null, null);
			if(res.moveToFirst()) {
				ans = res.getString(0);
			}
			res.close();
        } else ans = "";
		return ans;
	}
	
	/**
	 * Always reads the product table by itemId, whatever the item type; null when no row matches.
	 */
	public String getAlternativeName() {
		String ans = null;

		Cursor res = Static.dataBase.query("product", new String[]{"product_alternative_name"}, "_id=" + itemId, null, null, null, null);
		if(res.moveToFirst()) {
			ans = res.getString(0);
		}
		res.close();

		return ans;
	}

    /**
     * Returns true only on the call that turns selected from false to true; later calls return
     * false and change nothing.
     */
    public boolean setSelected(){
        if(selected) return false;
        selected = true;
        return true;
    }

	@Override
    public POSBillItem clone(){
		POSBillItem item = new POSBillItem();
		item.uniqueId = this.uniqueId;
		item.itemId = this.itemId;
		item.itemName = this.itemName;
		item.itemCategory = this.itemCategory;
		item.itemType = this.itemType;
		item.itemQuantity = this.itemQuantity;
		item.itemPrice = this.itemPrice;
		item.itemPhase = this.itemPhase;
		item.itemNote = this.itemNote;
		item.itemVATIndex = this.itemVATIndex;
		item.itemVATValue = this.itemVATValue;
		item.itemVATFree = this.itemVATFree;
		item.itemSaleMeasure = this.itemSaleMeasure;
		item.itemQuantitySold = this.itemQuantitySold;
		item.itemTimestamp = this.itemTimestamp;
		item.itemImgFile = this.itemImgFile;
		item.itemSaved = this.itemSaved;
		item.itemSent = this.itemSent;
		item.itemIsCustomerDiscount = this.itemIsCustomerDiscount;
        item.selected = this.selected;
		
		item.removeType = this.removeType;
		item.removeReason = this.removeReason;
		item.removeNote = this.removeNote;
		item.itemSize = this.itemSize;
		item.menuId = this.menuId;
		item.menuType = this.menuType;
		item.operatorId = this.operatorId;
		item.variantList = variantList.doHardCopy();
        item.itemTallons = new ArrayList<Integer>();
        for(Integer i : this.itemTallons)
            item.itemTallons.add(i);
		return item;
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
    /**
     * Appends to the tallon list rather than replacing earlier ids, so the same id can appear more
     * than once.
     */
    public void setTallonId(int value) {this.itemTallons.add(value);}

	public int getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(int operatorId) {
		this.operatorId = operatorId;
	}

}
