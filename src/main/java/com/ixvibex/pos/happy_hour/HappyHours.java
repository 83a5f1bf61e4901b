/*
 * Keeps the configured happy hours, each a weekly time window whose campaigns give products or
 * whole categories a fixed price or a percentage discount. One shared instance is created and
 * filled from SQLite on the first getInstance. Pricing code asks it through getHappyHourInfo for
 * the current time, or through anyCampaign for a bill item's own time. Either way, happy hours are
 * tried in list order and the first that is active and has a campaign for the product wins.
 * saveToDB rewrites the stored happy hours with their campaigns, products and categories, and
 * loadFromDB rebuilds the list from those tables.
 */
package com.ixvibex.pos.happy_hour;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.ProductList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class HappyHours implements Serializable {

	private static final long serialVersionUID = 1L;

	public class HappyHour implements Serializable {
		private static final long serialVersionUID = 1L;
		String name;
		/**
		 * Bit n stands for day n+1 of Calendar.DAY_OF_WEEK, so Sunday is 1 and Saturday is 64.
		 */
		int weekmask; // Day of Week Mask
		int start;
		int end; // start e end are minutes of day;
		ArrayList<HHCampaign> campaignList = new ArrayList<HHCampaign>();

		HappyHour(String name, int weekmask, int startTime, int endTime, ArrayList<HHCampaign> campaignList){
			this.name = name;
			this.weekmask = weekmask;
			start = startTime;
			end = endTime;
			this.campaignList = campaignList;
		}

		/**
		 * When end is not after start the window crosses midnight, and minutes up to end belong to
		 * the window that began the day before, so the previous weekday is checked. Example: start
		 * 1380 (23:00), end 120 (02:00); Monday 01:00 is minute 60, which is at most 120, so the
		 * Sunday bit decides. Both bounds are inclusive.
		 */
		boolean isActive(long time) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			int weekday = cal.get(Calendar.DAY_OF_WEEK);
			int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);

			if(end>start){
				if(minuteOfDay>=start && minuteOfDay<=end)
					return isdayInMask(weekday);
			}
			else { // 23:00 -> 2:00
				if(minuteOfDay <=end)	// end time is next day
					return isdayInMask((weekday-1)!=0?weekday-1:7);
				else if(minuteOfDay >=start)
					return isdayInMask(weekday);
			}

			return false;
		}
		
		boolean isdayInMask(int weekday) {
			int mask = 1 << (weekday-1);

			if((weekmask & mask) !=0)
				return true;
			
			return false;
		}

		/**
		 * Product ids are checked across every campaign before any category, so a campaign listing
		 * the product beats an earlier campaign listing its category.
		 */
		HHCampaign findCampaign(long id) {
			
			for(HHCampaign campaign : campaignList) {
				for(Long productID:campaign.productList ){
					if(productID == id)
						return campaign;
				}
			}

			
			// The argument is reused to hold the product's category id from ProductList.
			id = ProductList.getProductCategory(id);
			for(HHCampaign campaign : campaignList) {
				for(Long categoryID:campaign.categoryList ){
					if(categoryID == id)
						return campaign;
				}
			}

			return null;
		}
	}

	public class HHCampaign implements Serializable{
		private static final long serialVersionUID = 1L;
		long id;
		String description;
		int priceList;
		double discount;
		double price;
		double[] price_t;         // size prices
		ArrayList<Long> productList;  // products the campaign applies to
		ArrayList<Long> categoryList;
		boolean discountOnListPrice;  // discount applied on list price
	    boolean fixedPrice;			// fixed price instead of discount

	    /**
	     * -1 means no size and returns the base price; an index outside price_t returns 0.
	     */
	    double getSizePrice(int sizeIndex){
	    	
	    	if(sizeIndex==-1)
	    		return price;
	    	else if(sizeIndex>=0 && sizeIndex<price_t.length)
	    		return price_t[sizeIndex];
	    	else 
	    		return 0;
	    }

		/**
		 * Null lists become empty lists so findCampaign and saveToDB can iterate them without
		 * checks.
		 */
		HHCampaign(String description, int priceList, int discount, double price, double[] price_t, ArrayList<Long> productList, ArrayList<Long> categoryList,
				boolean discountOnListPrice,boolean fixedPrice){
			this.description = description;
			this.priceList = priceList;
			this.discount = discount;
			this.price = price;
			this.price_t = price_t;
			this.productList = productList;
			this.categoryList = categoryList;
			this.discountOnListPrice = discountOnListPrice;
			this.fixedPrice = fixedPrice;
			if(productList==null)
				this.productList = new ArrayList<Long>();
			if(categoryList==null)
				this.categoryList = new ArrayList<Long>();
		}
	}
	public ArrayList<HappyHour> happyHourlist = new ArrayList<HappyHour>();

	/**
	 * Public and mutable; getInstance creates it lazily and setInstance can replace it.
	 */
	public static HappyHours instance; 
	
	/**
	 * Reads the database only when creating the instance; later calls return it unchanged even if
	 * the tables change.
	 */
	public static HappyHours getInstance() {
		if(instance== null) {
			instance = new HappyHours();
			instance.loadFromDB();
		}
		return instance;
	}

	public static void setInstance(HappyHours instance) {
		HappyHours.instance = instance;
	}
	
	public int getCount() {
		if(happyHourlist==null)
			return 0;
		else
		return happyHourlist.size();
	}
	
	public HappyHour addNew() {
		// A new happy hour has day mask 0, so isActive returns false for it until days are set.
		HappyHour hh = new HappyHour("Happy Hour "+(happyHourlist.size()+1),0,0,0,new ArrayList<HHCampaign>());
		happyHourlist.add(hh);
		return hh;
	}

	public static class HappyHourInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean enabled;
		public double price;
		public String descr;

		HappyHourInfo(boolean enabled, double price, String descr){
			this.enabled = enabled;
			this.price = price;
			this.descr = descr;
		}
	}

	public HappyHourInfo getHappyHourInfo(ProductList.Product product, int sizeIndex, int pricelist) {   // -1 no size

		// Starts as disabled with price 0 and a null description, and is returned unchanged when
		// no active happy hour has a campaign for the product.
		HappyHourInfo v = new HappyHourInfo(false, 0.0,null);
		long currentTimestamp = System.currentTimeMillis();

		for(HappyHour hh : happyHourlist) {
			if(hh.isActive(currentTimestamp)==false)
			   continue;
 			   
			HHCampaign campaign = hh.findCampaign( product.id);
			if(campaign==null)
    			continue;
			
			v.enabled = true;
			v.descr = campaign.description;
			if(campaign.fixedPrice == true)
				v.price = campaign.getSizePrice(sizeIndex);
			else {
				// Takes the product's price for this size in the campaign's price list, then
				// removes the percentage: 10.00 with discount 20 becomes 10.00 - 200/100 = 8.00.
				v.price = product.getSizePrice(sizeIndex, campaign.priceList);
				if(campaign.discount !=0)
					v.price = v.price - (campaign.discount*v.price)/100;
			}

			// Only the first matching happy hour counts.
			break;
		}

		return v;
	}
	
	public HHCampaign anyCampaign_( POSBillItem  item) {
		// itemTimestamp is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
		// so the item is judged at its own time rather than now.
		long currentTimestamp = item.itemTimestamp*1000L;

		for(HappyHour hh : happyHourlist) {
			if(hh.isActive(currentTimestamp)==false)
			   continue;
 			   			
			HHCampaign campaign = hh.findCampaign( item.itemId);
			if(campaign!=null)
				return campaign;
		}
		
		return null;
	}
	
	public static boolean anyCampaign( POSBillItem  item) {
		// Returns false when no instance exists yet instead of creating one.
		if(instance==null)
			return false;
		
		return instance.anyCampaign_( item)!=null;
	}
	
	public void saveToDB() {
		
		// Clear all stored happy hours
		Static.dataBase.delete("happy_hour", null, null);
	
		// Rows go in parent first because each child row stores the id returned by the insert
		// above it: the happy_hour id in hh_campaign and the campaign id in hh_products and
		// hh_categories.
		for(HappyHour hh : happyHourlist) {
			ContentValues initialValues =  new ContentValues();
			initialValues.put("happy_hour_name", hh.name);
			initialValues.put("happy_hour_start", hh.start);
			initialValues.put("happy_hour_end", hh.end);
			initialValues.put("happy_week_mask", hh.weekmask);
			long id = Static.dataBase.insert("happy_hour",null,initialValues);
			for(HHCampaign campaign : hh.campaignList) {
				// One ContentValues is reused, so it is cleared before each row to drop the
				// previous row's keys.
				initialValues.clear();
				initialValues.put("hh_campaign_hh_id", id);
				initialValues.put("hh_campaign_description", campaign.description);
				initialValues.put("hh_campaign_discount_on_list_price", campaign.discountOnListPrice?1:0);
				initialValues.put("hh_campaign_price_list", campaign.priceList);
				initialValues.put("hh_campaign_fixed_price", campaign.fixedPrice?1:0);
				initialValues.put("hh_campaign_discount", campaign.discount);
				initialValues.put("hh_campaign_price", campaign.price);
				// price_t must hold at least six entries; loadFromDB always builds six.
				initialValues.put("hh_campaign_price_t1", campaign.price_t[0]);
				initialValues.put("hh_campaign_price_t2", campaign.price_t[1]);
				initialValues.put("hh_campaign_price_t3", campaign.price_t[2]);
				initialValues.put("hh_campaign_price_t4", campaign.price_t[3]);
				initialValues.put("hh_campaign_price_t5", campaign.price_t[4]);
				initialValues.put("hh_campaign_price_t6", campaign.price_t[5]);
				

				long campaignID = Static.dataBase.insert("hh_campaign",null,initialValues);
				for(long product:campaign.productList) {
					initialValues.clear();
					initialValues.put("hh_product_campaign_id", campaignID);
					initialValues.put("hh_product_id", product);
					Static.dataBase.insert("hh_products",null,initialValues);
				}

				for(long category:campaign.categoryList) {
					initialValues.clear();
					initialValues.put("hh_category_campaign_id", campaignID);
					initialValues.put("hh_category_id", category);
					Static.dataBase.insert("hh_categories",null,initialValues);
				}
			}
		}	
	}
	
	public void loadFromDB() {
		
		// Clearing first makes a reload replace the list rather than add to it.
		happyHourlist.clear();
		
		Cursor c = Static.dataBase.query("happy_hour", null, null, null, null, null, null);
		while(c.moveToNext()) {
			ArrayList<HHCampaign> hhCampaignList = new ArrayList<HHCampaign>();
			// Campaigns are linked to their happy hour through its _id, the same id saveToDB
			// stored in hh_campaign_hh_id.
			Cursor cursor = Static.dataBase.query("hh_campaign", null, "hh_campaign_hh_id="+c.getLong(c.getColumnIndex("_id")), null, null, null, null);
			while(cursor.moveToNext()) {
				ArrayList<Long> prodlist = new ArrayList<Long>();
				ArrayList<Long> categlist = new ArrayList<Long>();
				Cursor q = Static.dataBase.query("hh_products", null, "hh_product_campaign_id="+cursor.getLong(cursor.getColumnIndex("_id")), null, null, null,null);
				while(q.moveToNext()){
					prodlist.add(q.getLong(q.getColumnIndex("hh_product_id")));
				}
				q.close();
				q = Static.dataBase.query("hh_categories", null, "hh_category_campaign_id="+cursor.getLong(cursor.getColumnIndex("_id")), null, null, null,null);
				while(q.moveToNext()){
					categlist.add(q.getLong(q.getColumnIndex("hh_category_id")));
				}	
				q.close();
				double price_t[] = new double[6];
				price_t[0] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t1"));
				price_t[1] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t2"));
				price_t[2] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t3"));
				price_t[3] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t4"));
				price_t[4] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t5"));
				price_t[5] = cursor.getDouble(cursor.getColumnIndex("hh_campaign_price_t6"));
				// The discount column is read with getInt to fit the constructor's int parameter;
				// the two flag columns are true for any nonzero value.
				hhCampaignList.add(new HHCampaign(
						cursor.getString(cursor.getColumnIndex("hh_campaign_description")),
						cursor.getInt(cursor.getColumnIndex("hh_campaign_price_list")),
						cursor.getInt(cursor.getColumnIndex("hh_campaign_discount")),
						cursor.getDouble(cursor.getColumnIndex("hh_campaign_price")),
						price_t,
						prodlist,
						categlist,
						cursor.getInt(cursor.getColumnIndex("hh_campaign_discount_on_list_price")) != 0,
						cursor.getInt(cursor.getColumnIndex("hh_campaign_fixed_price")) != 0)
						);
			}
			cursor.close();
			// Built only after all its campaigns are read, since the constructor takes the
			// finished list.
			HappyHour hh = new HappyHour(c.getString(c.getColumnIndex("happy_hour_name")),
										 c.getInt(c.getColumnIndex("happy_week_mask")),
										 c.getInt(c.getColumnIndex("happy_hour_start")),
										 c.getInt(c.getColumnIndex("happy_hour_end")),
										 hhCampaignList);
			happyHourlist.add(hh);
		}
		c.close();
	}

}
