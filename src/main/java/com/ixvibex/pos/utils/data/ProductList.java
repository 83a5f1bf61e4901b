/*
 * Loads rows of the SQLite "product" table into Product objects, keeps them in the public list
 * plist, and answers lookups by list position or by id against that list. Each populate variant
 * builds a SELECT string and hands it to execProductQuery, which empties plist, copies every
 * column of every row into a new Product and returns the row count. Positions passed to the
 * getters are only valid until the next populate, clear or remove. Product resolves prices through
 * HappyHours first and falls back to its own per-size price arrays. The static helpers query the
 * database directly and never touch plist.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;

import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.happy_hour.HappyHours;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ProductList {
	
    /**
     * ORDER BY text for populate(long, boolean) and populateAll(); it starts as "_id", is replaced
     * by the three-argument populate and keeps that value for every later call on this instance.
     * It is pasted into the SQL as written.
     */
    private String listOrder = "_id";
    
    public  void add(Product p) {
		plist.add(p);
	}
    
    public void clear() {
    	plist.clear();
    }
    
    /**
     * Selects one category, plus only rows with product_enabled=1 when only_enabled is true. With
     * cat 3, true and listOrder "product_name" the query is "select * from product where
     * product_category=3 and product_enabled=1 order by product_name collate nocase". Replaces
     * plist and returns the row count.
     */
    public Integer populate(long cat, boolean only_enabled) {
    	String sql;
		sql = "select * from product " +
					"where product_category="+cat;
		if (only_enabled) {
			sql += " and product_enabled=1";
		}
		sql += " order by "+ listOrder;
    	sql += " collate nocase";	// case insensitive ordering
    	
    	return execProductQuery(sql);
    }
    
    /**
     * Loads every product regardless of category or enabled state, ordered by type_order;
     * listOrder is neither read nor changed.
     */
    public Integer populateAll(String type_order) {
    	String sql;
		sql = "select * from product " +
				"order by "+type_order;
		// In SQLite the collation binds only to the ordering term it follows, so with
		// "product_color, product_name" only the name is compared case-insensitively.
		sql += " collate nocase";	// case insensitive ordering
    	return execProductQuery(sql);
    }
    
    public Integer populateAll() {
    	String sql;
		sql = "select * from product " +
					"order by "+listOrder;
		sql += " collate nocase";	// case insensitive ordering
    	return execProductQuery(sql);
    }
    
    /**
     * Runs the query before clearing, so if rawQuery throws, plist keeps its previous contents.
     * With zero rows plist ends up empty and 0 is returned.
     */
    private Integer execProductQuery(String sql) {
		Cursor cur = Static.dataBase.rawQuery(sql, null);
    	clear();

    	if (cur.moveToFirst()) {
    	    do	{
    	    	// The same column-to-field mapping is repeated in Product.loadFromCursor and
    	    	// getProductById; a new column has to be added to all three. product_category_name
    	    	// is set by none of them.
    	    	Product p = new Product();
    	    	p.id = cur.getLong(cur.getColumnIndex("_id"));
    	    	p.code = cur.getString(cur.getColumnIndex("product_code"));
    	    	p.product_category = cur.getLong(cur.getColumnIndex("product_category"));
    	    	p.name = cur.getString(cur.getColumnIndex("product_name"));
    	    	p.secondaryName = cur.getString(cur.getColumnIndex("product_secondary_name"));
    	    	p.shortDescription = cur.getString(cur.getColumnIndex("product_descr"));
    	    	p.longDescription = cur.getString(cur.getColumnIndex("product_long_desc"));
    	    	p.cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1"));
    	    	p.cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2"));
    	    	p.cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3"));
    	    	p.cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4"));
    	    	p.imgUrl = cur.getString(cur.getColumnIndex("product_img_url"));
    	    	p.color = cur.getInt(cur.getColumnIndex("product_color"));
    	    	// The printer columns are stored as text and turned into int arrays by
    	    	// Utils.getPrinterListFromTextField.
    	    	p.printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_printers")));
    	    	p.secondary_printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_secondary_printers")));
    	    	// The enabled, visible and open flags are true only when the stored value is
    	    	// exactly 1, while the three flags at the end accept any non-zero value. A stored
    	    	// 2 therefore gives enabled false but closureItem true.
    	    	p.enabled = cur.getInt(cur.getColumnIndex("product_enabled"))==1;
    	    	p.visible = cur.getInt(cur.getColumnIndex("product_visible"))==1;
    	    	p.showVariants = cur.getInt(cur.getColumnIndex("product_open_variant"))==1;
    	    	p.showSizes = cur.getInt(cur.getColumnIndex("product_open_size"))==1;
    	    	p.saleMeasure = cur.getInt(cur.getColumnIndex("product_quantity_sale"));
    	    	p.size_names[0] = cur.getString(cur.getColumnIndex("product_t1_name"));
    	    	p.size_names[1] = cur.getString(cur.getColumnIndex("product_t2_name"));
    	    	p.size_names[2] = cur.getString(cur.getColumnIndex("product_t3_name"));
    	    	p.size_names[3] = cur.getString(cur.getColumnIndex("product_t4_name"));
    	    	p.size_names[4] = cur.getString(cur.getColumnIndex("product_t5_name"));
    	    	p.size_names[5] = cur.getString(cur.getColumnIndex("product_t6_name"));
    	    	p.size1_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t1"));
    	    	p.size1_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t1"));
    	    	p.size1_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t1"));
    	    	p.size1_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t1"));
    	    	p.size2_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t2"));
    	    	p.size2_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t2"));
    	    	p.size2_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t2"));
    	    	p.size2_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t2"));
    	    	p.size3_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t3"));
    	    	p.size3_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t3"));
    	    	p.size3_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t3"));
    	    	p.size3_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t3"));
    	    	p.size4_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t4"));
    	    	p.size4_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t4"));
    	    	p.size4_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t4"));
    	    	p.size4_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t4"));
    	    	p.size5_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t5"));
    	    	p.size5_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t5"));
    	    	p.size5_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t5"));
    	    	p.size5_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t5"));
    	    	p.size6_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t6"));
    	    	p.size6_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t6"));
    	    	p.size6_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t6"));
    	    	p.size6_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t6"));
    	    	p.closureItem = cur.getInt(cur.getColumnIndex("product_closure_item")) != 0;
    	    	p.immediateItem = cur.getInt(cur.getColumnIndex("product_immediate_item")) != 0;
    	    	p.priceAtClosure = cur.getInt(cur.getColumnIndex("product_price_at_closure")) != 0;
    			
    			add(p);
    	    } while (cur.moveToNext());
    	}
    	
    	// The cursor row count equals the number of products just added, because each row produced
    	// one add.
    	int res = cur.getCount();
    	cur.close();
    	return res;
    }
    
    /**
     * Names come back in plist order, so index i here matches position i in getId, getName and the
     * other getters.
     */
    public ArrayList<String> getNames() {
    	ArrayList<String> names = new ArrayList<String>();
    	for (int i = 0; i < plist.size(); i++) { 
    		names.add(plist.get(i).name);
    	}
    	return names;
    }
    
    /**
     * The position getters index plist directly, so a position outside 0..size()-1 throws
     * IndexOutOfBoundsException.
     */
    public long getId(int position) {
    	return plist.get(position).id;
    }

	/**
	 * Removes only the first product with this id and does nothing if none matches; every later
	 * product moves down one position.
	 */
	public void remove(long id) {
		for (int i = 0; i < plist.size(); i++) { 
    		if (plist.get(i).id == id) {
    			plist.remove(i);
    			break;
    		}
    	}
	}
	
	public boolean isEnabled(int position) {
		return plist.get(position).enabled;
	}

	public String getCode(int position) {
		return plist.get(position).code;
	}

	public String getName(int position) {
		return plist.get(position).name;
	}
	
	public String getSecondaryName(int position) {
		return plist.get(position).secondaryName;
	}

	public String getImg(int position) {
		return plist.get(position).imgUrl;
	}
	
	public long getCategory(int position) {
		return plist.get(position).product_category;
	}

	/**
	 * Returns null unless a caller assigned product_category_name, because no loader in this file
	 * fills it.
	 */
	public String getCategoryName(int position) {
		return plist.get(position).product_category_name;
	}

	public int getColor(int position) {
		return plist.get(position).color;
	}

	public int[] getPrinterOut(int position) {
		return plist.get(position).printers;
	}
	
	public int[] getSecondaryPrinterOut(int position) {
		return plist.get(position).secondary_printers;
	}
	
	
	/**
	 * Size -1 is SIZE_DEFAULT, which selects the base cost array; no object receives the
	 * happy-hour description.
	 */
	public float getPriceForDefaultSizeConsideringHappyHour(int position, int listino_used) {
		return plist.get(position).getSizePriceConsideringHappyHour(-1, listino_used);
	}
	
	/**
	 * Passes objToChangeValue through so that an active happy hour can write its description into
	 * it; happ_price is null, so without a happy hour the stored price is used.
	 */
	public float getDefaultSizePriceConsideringHappyHour(int position, int listino_used, Object objToChangeValue) {
		return plist.get(position).getSizePriceConsideringHappyHour(-1, listino_used, objToChangeValue, null);
	}
	
	/**
	 * Linear search of plist by id. An id that is not loaded returns false, the same as a product
	 * whose variants flag is off.
	 */
	public boolean mustShowVariants(long prodId) { 
		for (int i = 0 ; i < this.size() ; i++) {
			if (prodId == this.getId(i)) {
				return plist.get(i).showVariants;
			}
		}
		return false;
	}
	
	public int getSaleMeasure(int position) {
		return plist.get(position).saleMeasure;
	}
	
	public int size() {
		return plist.size();
	}
	
	/**
	 * Ignores plist and queries the database through Product(long); the int code is widened to
	 * long.
	 */
	public Product selectByPLU(int code) {
		return new Product(code);
	}
	
	/**
	 * Mutable product record with public fields. The field defaults stay in place whenever a
	 * loader finds no row.
	 */
	public static class Product {
		public long id = 0;
		public String code = null;
		public String name = null;
		public String secondaryName = null;
		public String shortDescription = null;
		public String longDescription = null;
		public long product_category = 0;
		public int color = 0;
		public String product_category_name = null;
		/**
		 * Base prices for the default size; entry i belongs to listino_used value i+1.
		 */
		public float [] cost = {0,0,0,0};
		public String imgUrl = null;
		/**
		 * Stay null until a row is loaded.
		 */
		public int printers[];
		public int secondary_printers[];
		public boolean enabled = true;
		public boolean visible = true; //da usare per ocultare in certi casi i prodotti visibili in automatico.
		public boolean showVariants = false;
		public boolean showSizes = true;
		public int saleMeasure = 0;
		
		/**
		 * Six size labels; getSizeQuantityIfExist counts how many non-empty labels lead the array.
		 * Loaders may put null here when the column is NULL.
		 */
		public String[] size_names = {"", "", "", "", "", ""};
		/**
		 * size1_cost through size6_cost are returned by getSizePrices for sizes 0 through 5, each
		 * indexed like cost.
		 */
		public float[] size1_cost = {0,0,0,0};
		public float[] size2_cost = {0,0,0,0};
		public float[] size3_cost = {0,0,0,0};
		public float[] size4_cost = {0,0,0,0};
		public float[] size5_cost = {0,0,0,0};
		public float[] size6_cost = {0,0,0,0};
		
		public boolean closureItem = false;
		public boolean immediateItem=false;
		public boolean priceAtClosure = false;
		
		public Product() {}
		
		/**
		 * Matches product_code and skips rows with category 0. An empty column array makes
		 * Android's query builder select every column. If nothing matches, the object keeps its
		 * defaults, including id 0.
		 */
		public Product(long plu) {
			Cursor cur = Static.dataBase.query("product",
				new String [] {}, "product_code="+plu+" AND product_category!=0", null, null, null,	null);
			if (cur.moveToFirst()) {
				loadFromCursor(cur);
	        }
	        cur.close();
		}
		
		/**
		 * The caller positions the cursor and keeps ownership of it: this constructor neither
		 * moves nor closes it.
		 */
		public Product(Cursor cur) {
			loadFromCursor(cur);
		}
		
		private void loadFromCursor(Cursor cur)
		{
			// A cursor that is not on a row would throw on the getters below, so the defaults are
			// kept instead.
			if (cur.isBeforeFirst() || cur.isAfterLast())
				return;
			
			id = cur.getLong(cur.getColumnIndex("_id"));
			code = cur.getString(cur.getColumnIndex("product_code"));
			name = cur.getString(cur.getColumnIndex("product_name"));
			secondaryName = cur.getString(cur.getColumnIndex("product_secondary_name"));
			shortDescription = cur.getString(cur.getColumnIndex("product_descr"));
			longDescription = cur.getString(cur.getColumnIndex("product_long_desc"));
			product_category = cur.getLong(cur.getColumnIndex("product_category"));
			printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_printers")));
			secondary_printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_secondary_printers")));
			color = cur.getInt(cur.getColumnIndex("product_color"));
			cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1"));
			cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2"));
			cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3"));
			cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4"));
			imgUrl = cur.getString(cur.getColumnIndex("product_img_url"));
			enabled = cur.getInt(cur.getColumnIndex("product_enabled"))==1;
			visible = cur.getInt(cur.getColumnIndex("product_visible"))==1;
			showVariants = cur.getInt(cur.getColumnIndex("product_open_variant"))==1;
			showSizes = cur.getInt(cur.getColumnIndex("product_open_size"))==1;
			saleMeasure = cur.getInt(cur.getColumnIndex("product_quantity_sale"));
			size_names[0] = cur.getString(cur.getColumnIndex("product_t1_name"));
			size_names[1] = cur.getString(cur.getColumnIndex("product_t2_name"));
			size_names[2] = cur.getString(cur.getColumnIndex("product_t3_name"));
			size_names[3] = cur.getString(cur.getColumnIndex("product_t4_name"));
			size_names[4] = cur.getString(cur.getColumnIndex("product_t5_name"));
			size_names[5] = cur.getString(cur.getColumnIndex("product_t6_name"));
			size1_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t1"));
			size1_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t1"));
			size1_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t1"));
			size1_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t1"));
			size2_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t2"));
			size2_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t2"));
			size2_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t2"));
			size2_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t2"));
			size3_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t3"));
			size3_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t3"));
			size3_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t3"));
			size3_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t3"));
			size4_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t4"));
			size4_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t4"));
			size4_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t4"));
			size4_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t4"));
			size5_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t5"));
			size5_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t5"));
			size5_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t5"));
			size5_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t5"));
			size6_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t6"));
			size6_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t6"));
			size6_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t6"));
			size6_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t6"));
			closureItem = cur.getInt(cur.getColumnIndex("product_closure_item")) != 0;
			immediateItem = cur.getInt(cur.getColumnIndex("product_immediate_item")) != 0;
			priceAtClosure = cur.getInt(cur.getColumnIndex("product_price_at_closure")) != 0;
		}
		
		/**
		 * Default size priced with Static.listino_tavoli; getPrice below uses
		 * Static.listino_frontend. Both include any active happy hour.
		 */
		public float getTablePrice() {
			return getSizePriceConsideringHappyHour(SIZE_DEFAULT, Static.listino_tavoli);
		}
		
		public float getPrice() {
			return getSizePriceConsideringHappyHour(SIZE_DEFAULT, Static.listino_frontend);
		}
		
		public float getSizePriceConsideringHappyHour(int size, int listino_used) {
			return getSizePriceConsideringHappyHour(size, listino_used, null, null);
		}
		
		/**
		 * Checks in this order: listino_used 5 returns 0; an enabled happy hour returns its price
		 * and writes its description into the given object; a positive happ_price is returned
		 * next; otherwise getSizePrice. The description replaces POSBillItem.itemNote but is
		 * appended to a StringBuffer, and objects of any other type are ignored.
		 */
		public float getSizePriceConsideringHappyHour(int size, int listino_used, Object objToChangeValue, Double happ_price) {
			if (listino_used == 5) return 0f;
			HappyHours hp = HappyHours.getInstance();
			HappyHours.HappyHourInfo happyHourInfo = hp.getHappyHourInfo(this, size, listino_used);
			if (happyHourInfo.enabled) {
				if (objToChangeValue!=null) {
					if (objToChangeValue instanceof  POSBillItem) {
						((POSBillItem) objToChangeValue).itemNote = happyHourInfo.descr;
					} else if (objToChangeValue instanceof StringBuffer) {
						((StringBuffer) objToChangeValue).append(happyHourInfo.descr);
					}
				}
				return (float) happyHourInfo.price;
			}
			// happ_price is consulted only when no happy hour is active; null or a value of 0 or
			// below falls through to the stored price.
			if (happ_price != null && happ_price.floatValue()>0.0f) return happ_price.floatValue();
			return  getSizePrice(size, listino_used);
		}
		/**
		 * listino_used counts from 1. For listino 3 with prices {5.0, 0, 0, 0}, prices[2] is 0, so
		 * the first price 5.0 is returned. Other values outside 1..4, apart from 5, throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public float getSizePrice(int size, int listino_used) {
			if (listino_used == 5) return 0f;
			float[] prices = getSizePrices(size);
			float ret = prices[listino_used-1];
			if (ret == 0.0f) ret = prices[0];
			return ret;
		}
		
		/**
		 * Returns the product's own array, not a copy, so writes to it change the product. Sizes
		 * outside -1..5 return null, which makes getSizePrice and getSizeValues throw
		 * NullPointerException.
		 */
		public float[] getSizePrices(int size) {
			float[] ret = null;
			switch(size) {
			case -1:
				ret = cost;
				break;
			case 0:
				ret = size1_cost;
				break;
			case 1:
				ret = size2_cost;
				break;
			case 2:
				ret = size3_cost;
				break;
			case 3:
				ret = size4_cost;
				break;
			case 4:
				ret = size5_cost;
				break;
			case 5:
				ret = size6_cost;
				break;
			}
			return ret;
		}
		
		/**
		 * Static.selectDB returns a string that is passed to Integer.parseInt, so a null or
		 * non-numeric result throws NumberFormatException.
		 */
		public static int getSaleMeasure(long id) {
			return Integer.parseInt(Static.selectDB("product", "product_quantity_sale", "_id="+id, null, null, null));
		}
		
		/**
		 * Equality depends on id alone, so two products that were never loaded (both id 0) compare
		 * equal whatever their other fields hold.
		 */
		@Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            if (!Product.class.isAssignableFrom(obj.getClass())) return false;
            final Product other = (Product) obj;
                return (id == other.id);
        }
		
		/**
		 * Maps each leading size label to its price under listino_used, in size order. Unlike
		 * getSizePrice, a zero price is kept rather than replaced by the first price. Duplicate
		 * labels collapse into one key, and the later size's price wins.
		 */
		public LinkedHashMap<String,Float> getSizeValues(int listino_used) {
			LinkedHashMap<String,Float> values = new LinkedHashMap<String,Float>();
			for (int i=0; i<getSizeQuantityIfExist(); i++)
				values.put(size_names[i], (listino_used==5)?0.0f:getSizePrices(i)[listino_used-1]);
			return values;
		}
		
		/**
		 * Counts the non-empty labels before the first empty one. {"S","M","","L","",""} gives 2.
		 * A null label throws NullPointerException on equals, which is caught and returns the
		 * count reached so far, so a null first label gives 0.
		 */
		public int getSizeQuantityIfExist()
		{
			try {
				if (!size_names[0].equals(""))
				try {
					if (!size_names[1].equals(""))
					try {
						if (!size_names[2].equals(""))
						try {
							if (!size_names[3].equals(""))
							try {
								if (!size_names[4].equals(""))
								try {
									if (!size_names[5].equals(""))
										return 6;
									return 5;
								} catch (Exception e) {
									return 5;
								}
								return 4;
							} catch (Exception e) {
								return 4;
							}
							
							return 3;
						} catch (Exception e) {
							return 3;
						}
						
						return 2;
					} catch (Exception e) {
						return 2;
					}
					
					return 1;
				} catch (Exception e) {
					return 1;
				}
				return 0;
			} catch (Exception e) {
				return 0;
			}
		}
		
		/**
		 * Reads the tag ids of one product from product_tags, parsing each stored value as an int.
		 * It returns null, not an empty array, when the product has no tags.
		 */
		public static int[] getTags(long id){
			int[] allTags=null;
			Cursor cur1 = Static.dataBase.query("product_tags", 
					new String [] {}, "product_tags_product_id = "+id, null, null, null, null);
			if (cur1.moveToFirst()) {
				allTags=new int[cur1.getCount()];
				int index=0;
				do{
					allTags[index] = Integer.parseInt(cur1.getString(cur1.getColumnIndex("product_tags_tag_id")));
					index++;
				}while(cur1.moveToNext());
			}
			cur1.close();
			return allTags;
		}
	}

	/**
	 * Size index that getSizePrices maps to the base cost array.
	 */
	public static final int SIZE_DEFAULT = -1;
	
	/**
	 * The in-memory list that every position-based method reads. It is public, so outside writes
	 * change what those positions refer to.
	 */
	public ArrayList<Product> plist = new ArrayList<Product>();

	public static final int ORDER_BY_NAME = 0;
	public static final int ORDER_BY_PROD_CODE = 1;
	public static final int ORDER_BY_COLOR = 2;
	
	/**
	 * True when no product other than the one with this id already uses the code. For code "12"
	 * and id 7 the result is true if only row 7 has code 12. The code is bound as a query
	 * argument, the id is concatenated.
	 */
	public static boolean validCode(String code, long id) {
		String[] columns={"product_code"};
		String selection = "product_code=? AND _id!="+id;
		Cursor cursor = Static.dataBase.query("product", columns, selection, new String[] {String.valueOf(code)}, null, null, null);
		boolean ok = !cursor.moveToFirst();
		cursor.close();
		return ok;
	}
	
	/**
	 * Returns 0 when no product has this id.
	 */
	public static long getProductCategory(long id) {
		long ret = 0;
		String sql = "select product_category from product where _id="+id;
		Cursor cur = Static.dataBase.rawQuery(sql, null);
    	if (cur.moveToFirst()) {
    		ret = cur.getLong(cur.getColumnIndex("product_category"));
    	}
    	cur.close();
    	return ret;
	}
	
	/**
	 * Returns 0 when no product has this id.
	 */
	public static int getProductColor(long id) {
		int ret = 0;
		String sql = "select product_color from product where _id="+id;
		Cursor cur = Static.dataBase.rawQuery(sql, null);
    	if (cur.moveToFirst()) {
    		ret = cur.getInt(cur.getColumnIndex("product_color"));
    	}
    	cur.close();
    	return ret;
	}
	
	/**
	 * Joins product_favorite to product, with p._id aliased to pid, and keeps only enabled,
	 * visible products on the given page. The rows still carry the _id column from p.*, which
	 * execProductQuery reads. listOrder is not used.
	 */
	public Integer populateFavorites(int page, String type_order) {
		return execProductQuery("select p._id as pid , p.*, f.product_favorite_product_id, f.product_favorite_page from product_favorite f ,product p where (product_favorite_product_id = pid and product_favorite_page="+page+" and product_enabled=1 and product_visible=1) order by " +type_order +" collate nocase");
    }

	/**
	 * Stores the order in listOrder before delegating, so later populate(long, boolean) and
	 * populateAll() calls keep using it.
	 */
	public Integer populate(long cat, boolean only_enabled, String order) {
		listOrder = order;
		return populate(cat, only_enabled);
	}
	
	/**
	 * Searches only the loaded plist and returns null for an id that is not loaded.
	 */
	public String getNameById(long idProd) {
		for (Product prodotto : plist) {
			if (prodotto.id == idProd) {
				return prodotto.name;
			}
		}
		return null;
	}
	
	/**
	 * The int id is widened to long for the comparison; returns null when the id is not in plist.
	 */
	public String getSecondaryNameById(int idProd) {
		for (Product prodotto : plist) {
			if (prodotto.id == idProd) {
				return prodotto.secondaryName;
			}
		}
		return null;
	}
	
	/**
	 * Takes the highest code below 99000 and adds one: with codes 10, 250 and 99001 it suggests
	 * 251. The aggregate always yields one row, so the increment always runs.
	 */
	public static long suggestProductCode() {
		Cursor c = Static.dataBase.rawQuery("select MAX(product_code) from product where product_code<99000", null);
    	long id = 0;
    	if (c.moveToFirst()) {
            id = c.getLong(0);
            id++;
        }
    	c.close();
    	return id;
	}
	
	/**
	 * True when at least one row has this _id.
	 */
	public static boolean productExists(int productId) {
		Cursor c = Static.dataBase.query("product", new String[] {"_id"}, "_id="+productId, null, null, null, null);
    	boolean found = false;
    	if (c.moveToFirst()) {
            found = true;
        }
    	c.close();
    	return found;
	}
	
	/**
	 * Uses getSizePrice directly, so no happy hour applies. It returns 0 when getProductById finds
	 * nothing, which includes products in category 0.
	 */
	public static float getProductPrice(long productId, int list, int size) {
		ProductList.Product prod = ProductList.getProductById(productId);
		if (prod == null) return 0.0f;
		
		return prod.getSizePrice(size, list);
	}
	
	/**
	 * Returns null when no row has this id; category 0 is not excluded here.
	 */
	public static String getProductNameById(long productId) {
		String name = null;
		Cursor c = Static.dataBase.query("product", new String[] {"product_name"}, "_id="+productId, null, null, null, null);
    	if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex("product_name"));
        }
    	c.close();
    	return name;
	}
	
	/**
	 * Returns null when no row has this code; unlike Product(long), rows in category 0 are not
	 * excluded.
	 */
	public static String getProductNameByPLU(long plu) {
		String name = null;
		Cursor c = Static.dataBase.query("product", new String[] {"product_name"}, "product_code="+plu, null, null, null, null);
    	if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex("product_name"));
        }
    	c.close();
    	return name;
	}
	
	/**
	 * Returns null both when the id is missing and when the product's category is 0. Same columns
	 * as loadFromCursor, mapped inline.
	 */
	public static Product getProductById(long productId) {
		Product p = null;
		Cursor cur = Static.dataBase.query("product",
    		new String [] {}, "_id="+productId +" AND product_category!=0", null, null, null,	null);
    	if (cur.moveToFirst()) {
    		p = new Product();
	    	p.id = cur.getLong(cur.getColumnIndex("_id"));
	    	p.code = cur.getString(cur.getColumnIndex("product_code"));
	    	p.name = cur.getString(cur.getColumnIndex("product_name"));
	    	p.secondaryName = cur.getString(cur.getColumnIndex("product_secondary_name"));
	    	p.shortDescription = cur.getString(cur.getColumnIndex("product_descr"));
	    	p.longDescription = cur.getString(cur.getColumnIndex("product_long_desc"));
	    	p.product_category = cur.getLong(cur.getColumnIndex("product_category"));
	    	p.printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_printers")));
	    	p.secondary_printers = Utils.getPrinterListFromTextField(cur.getString(cur.getColumnIndex("product_secondary_printers")));
	    	p.color = cur.getInt(cur.getColumnIndex("product_color"));
	    	p.cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1"));
	    	p.cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2"));
	    	p.cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3"));
	    	p.cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4"));
	    	p.imgUrl = cur.getString(cur.getColumnIndex("product_img_url"));
	    	p.enabled = cur.getInt(cur.getColumnIndex("product_enabled"))==1;
	    	p.visible = cur.getInt(cur.getColumnIndex("product_visible"))==1;
	    	p.showVariants = cur.getInt(cur.getColumnIndex("product_open_variant"))==1;
	    	p.showSizes = cur.getInt(cur.getColumnIndex("product_open_size"))==1;
	    	p.saleMeasure = cur.getInt(cur.getColumnIndex("product_quantity_sale"));
	    	p.size_names[0] = cur.getString(cur.getColumnIndex("product_t1_name"));
	    	p.size_names[1] = cur.getString(cur.getColumnIndex("product_t2_name"));
	    	p.size_names[2] = cur.getString(cur.getColumnIndex("product_t3_name"));
	    	p.size_names[3] = cur.getString(cur.getColumnIndex("product_t4_name"));
	    	p.size_names[4] = cur.getString(cur.getColumnIndex("product_t5_name"));
	    	p.size_names[5] = cur.getString(cur.getColumnIndex("product_t6_name"));
	    	p.size1_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t1"));
	    	p.size1_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t1"));
	    	p.size1_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t1"));
	    	p.size1_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t1"));
	    	p.size2_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t2"));
	    	p.size2_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t2"));
	    	p.size2_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t2"));
	    	p.size2_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t2"));
	    	p.size3_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t3"));
	    	p.size3_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t3"));
	    	p.size3_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t3"));
	    	p.size3_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t3"));
	    	p.size4_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t4"));
	    	p.size4_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t4"));
	    	p.size4_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t4"));
	    	p.size4_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t4"));
	    	p.size5_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t5"));
	    	p.size5_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t5"));
	    	p.size5_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t5"));
	    	p.size5_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t5"));
	    	p.size6_cost[0] = cur.getFloat(cur.getColumnIndex("product_cost1_t6"));
	    	p.size6_cost[1] = cur.getFloat(cur.getColumnIndex("product_cost2_t6"));
	    	p.size6_cost[2] = cur.getFloat(cur.getColumnIndex("product_cost3_t6"));
	    	p.size6_cost[3] = cur.getFloat(cur.getColumnIndex("product_cost4_t6"));
	    	p.closureItem = cur.getInt(cur.getColumnIndex("product_closure_item")) != 0;
	    	p.immediateItem = cur.getInt(cur.getColumnIndex("product_immediate_item")) != 0;
	    	p.priceAtClosure = cur.getInt(cur.getColumnIndex("product_price_at_closure")) != 0;
        }
    	cur.close();
    	
    	return p;
	}
	
	/**
	 * Never returns null: an unmatched code yields a default Product with id 0.
	 */
	public static Product getProductByPLU(long plu) {
		return new Product(plu);
	}
}
