/*
 * Keeps an in-memory list of department rows from the "category" table, filled by populate through
 * a left join with "vat_group". It then answers positional, id and name lookups and index and name
 * checks from that list, and walks the father_id hierarchy over it. The static helpers skip the
 * list and query Static.dataBase directly, so they see rows added after the last populate. The
 * no-argument and order-only constructors populate at once. The list-taking constructor wraps a
 * caller's list, and the filter methods build their results that way.
 */
package com.ixvibex.pos.utils.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.fiscalprinter.VatItem;
import com.ixvibex.pos.ui.colors.Colors;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.util.ArrayList;

/*
 * this class holds the category list for every activity accessing the corresponding RDBMS table
 */
public class CategoryList
{
    /**
     * populate only tests order against ORDER_BY_NAME; any other value sorts by category_index.
     */
    public static final int ORDER_BY_NAME = 0; // deafult: acending by name
    public static final int ORDER_BY_DEPT_INDEX = 1;
    /**
     * getNameByIndex and isVisibleById treat this id as a pseudo category; 0 is also the father_id
     * of top-level categories and the "not found" result of getDeptByName and firstVisible.
     */
    public static final int CATEGORY_FAVORITES = 0; // special category for showing Pinned products with filter by category
    /**
     * Public and mutable; CategoryList(ArrayList) and the filter methods put the same Category
     * objects in several lists, so a field change shows in all of them.
     */
    public ArrayList<Category> clist = new ArrayList<>();
    
    public static class Category
    {
    	/**
    	 * Only an initial value; loadFromCursor and populate both overwrite maxPrice from
    	 * category_max_price.
    	 */
    	public static final float DEFAULT_MAX_PRICE = 1000.0f;
        
        /**
         * father_id 0 marks a root category, as getFirstAncestorsList and getDescendents(0, ...)
         * rely on.
         */
        public long id = 0, father_id = 0;
		public int index = 1;
        /**
         * Per-column VAT group indexes: isVatFree and getCustomVAT read -1 as "not set, use the
         * first one" and 0 as VAT-free.
         */
        public int vat_index = 0, vat_index_2 = 0, vat_index_3 = 0;
        /**
         * Only populate fills this, from the joined vat_group_vatvalue divided by 100; a Category
         * built from a cursor keeps 0.
         */
        public float vat_value = 0.0f;
		public float defaultPrice = 0, maxPrice = DEFAULT_MAX_PRICE;
        /**
         * Parsed from the category_default_printers text by Utils.getPrinterListFromTextField.
         */
        public int[] defaultOutput;
        public int[] defaultSecondaryOutput; // used for grouping comanda print-outs
		public int defaultColor = 0;
        public String name = null;
        public String secondary_name = null;
        public String imgUrl = null;

        /**
         * Bitmap rescaled from imgUrl at load time; stays null when there is no URL or memory runs
         * out.
         */
        public Bitmap icon = null;
        public boolean enabled = true;

        // if visible == false is not displayed in category list 
        // (visible != enabled has pro basic semantic distinction) 
        public boolean visible = true;

        public boolean showVariants = false;
        public boolean ticketing = true;
        public int prodUnitId = 0;
        
        /**
         * True when no product row has product_category equal to this id; it queries the database,
         * not any list.
         */
        public boolean isEmpty(){
    		Cursor c = Static.dataBase.query("product", new String[] {"_id"}, "product_category=" + id, null, null, null, null);  	
    		boolean empty=!c.moveToFirst();
    		c.close();
    		return empty;
    	}

        /**
         * The argument is a category _id: the subquery takes its category_vat_index and picks that
         * vat_group row. vatValue is the stored integer divided by 100 (2200 gives 22.0f), while
         * vatPercentage keeps the raw column text. Returns null when either row is missing.
         */
        public static VatItem getVATbyCategoryIndex(long categoryIndex)
        {
            VatItem v=null;
            Cursor c=Static.dataBase.rawQuery("select * from vat_group where vat_group_index= " +
                    "(select category_vat_index from category where _id="+categoryIndex+")",null);
            if(c.moveToFirst())
            {
                v=new VatItem();
                v.vatValue=c.getInt(c.getColumnIndex("vat_group_vatvalue"))/100.0f;
                v.vatIndex=c.getInt(c.getColumnIndex("vat_group_index"));
                v.vatDescriptor=c.getString(c.getColumnIndex("vat_group_vatdescriptor"));
                v.vatPercentage=c.getString(c.getColumnIndex("vat_group_vatvalue"));
            }
            c.close();

            return v;
        }

        /**
         * True only when category_ticketing is exactly 1; a missing row gives false.
         */
        public static boolean getTicketingByCategoryIndex(long categoryIndex) {
            String query = "select category_ticketing from category where _id=" + categoryIndex;
            Cursor c = Static.dataBase.rawQuery(query,null);
            boolean ret = false;
            if(c.moveToFirst())
                ret = c.getInt(0) == 1;
            c.close();
            return ret;
        }

        /**
         * Returns 0 when no category has this _id.
         */
        public static int getDeptIndex(long dept_id) {

            int dept_idx = 0;
            String query = "select category_index from category where _id=" + dept_id;
            Cursor c = Static.dataBase.rawQuery(query,null);

            if(c.moveToFirst())
                dept_idx = c.getInt(c.getColumnIndex("category_index"));

            c.close();

            return dept_idx;
        }

        /**
         * Returns null when no category has this _id.
         */
        public static String getName(long dept_id) {
            String dept_name = null;
            String query = "select category_name from category where _id=" + dept_id;
            Cursor c = Static.dataBase.rawQuery(query,null);
            if(c.moveToFirst())
                dept_name = c.getString(0);
            c.close();
            return dept_name;
        }

        /**
         * The name is bound as a parameter. When several categories share it, the first row's _id
         * is returned; 0 means none matched.
         */
        public static long getDeptByName(String deptName) {
            long dept_id = 0;
            String query = "select _id from category where category_name=?";
            Cursor c = Static.dataBase.rawQuery(query, new String[] { String.valueOf(deptName) });

            if(c.moveToFirst())
                dept_id = c.getLong(c.getColumnIndex("_id"));
            c.close();
            return dept_id;
        }

        public Category(){
        	
        }
        
        /**
         * The cursor must already sit on a row; otherwise loadFromCursor leaves every field at its
         * default.
         */
        public Category(Cursor c) {
        	loadFromCursor(c);
        }
        
        private void loadFromCursor(Cursor c) {
			// The guard skips reading when the cursor is before the first or after the last row,
			// which would otherwise throw on getLong.
			if (!c.isBeforeFirst() && !c.isAfterLast()) {
				id = c.getLong(c.getColumnIndex("_id"));
				father_id = c.getLong(c
						.getColumnIndex("category_father_id"));
				index = c.getInt(c.getColumnIndex("category_index"));
				vat_index = c.getInt(c.getColumnIndex("category_vat_index"));
				vat_index_2 = c.getInt(c.getColumnIndex("category_vat_index_2"));
				vat_index_3 = c.getInt(c.getColumnIndex("category_vat_index_3"));
				defaultPrice = c.getFloat(c.getColumnIndex("category_default_price"));
				maxPrice = c.getFloat(c.getColumnIndex("category_max_price"));
				defaultOutput = Utils.getPrinterListFromTextField(
						c.getString(c.getColumnIndex("category_default_printers")));
				defaultSecondaryOutput = Utils.getPrinterListFromTextField(
						c.getString(c.getColumnIndex("category_secondary_default_printers")));
				defaultColor = c.getInt(c.getColumnIndex("category_default_color"));
				name = c.getString(c.getColumnIndex("category_name"));
				secondary_name = c.getString(c.getColumnIndex("category_secondary_name"));
				Bitmap scaled = null;
				imgUrl = c.getString(c.getColumnIndex("category_img_url"));

				// An empty URL skips loading. An OutOfMemoryError leaves icon null, so one large
				// image does not stop the category from loading.
				if (imgUrl != null && imgUrl.length() != 0) {
					try {
						scaled = Utils.loadAndRescaleBitmapFile(imgUrl, 80);
					} catch (OutOfMemoryError e) {
						scaled = null;
					}
				}
				icon	 = scaled;
				enabled	= c.getInt(c.getColumnIndex("category_enabled")) == 1;
				visible	= c.getInt(c.getColumnIndex("category_visible")) == 1;
				showVariants	= c.getInt(c.getColumnIndex("category_open_variant")) == 1;
				ticketing        = c.getInt(c.getColumnIndex("category_ticketing")) == 1;
				prodUnitId        = c.getInt(c.getColumnIndex("category_prod_unit_id"));
			}
        }


        /**
         * Static.Configs.defaultBillVAT is used as a 1-based column choice among the three VAT
         * indexes, and -1 falls back to the first one. For example, {4, -1, 2} with defaultBillVAT
         * 2 resolves to 4, which is not free. A missing row leaves vat at 0 and so reports
         * VAT-free.
         */
        public static boolean isVatFree(long catId) {

            Cursor c = Static.dataBase.query("category", new String[] {"category_vat_index", "category_vat_index_2", "category_vat_index_3"},
                    "_id="+catId, null, null, null, null);
            int vat = 0;
            if (c.moveToFirst()) {
                int vatIndexes[] = {c.getInt(0), c.getInt(1), c.getInt(2)};
                int defaultBillVATindex = vatIndexes[Static.Configs.defaultBillVAT-1];
                int defCatVat = vatIndexes[0];
                vat = (defaultBillVATindex != -1 ? defaultBillVATindex : defCatVat);
            }
            c.close();

            return vat == 0;
        }


	}
	
	// instantiate from category_ list already available
	public CategoryList(ArrayList<Category> clist) {
		super();
		// Stores the caller's list itself, so add and clear on this object change that list too.
		this.clist = clist;
	}

	/**
	 * Loads only enabled categories ordered by name, whether visible or not.
	 */
	public CategoryList() {
    	super();    	
    	populate(0, true, false);
	}

	public void add(Category c) {
		clist.add(c);
	}

	public void add(int index, Category c) {
		clist.add(index, c);
	}
	
	public void clear(){
		clist.clear();
	}
	
	/**
	 * True as soon as any loaded category has a parent.
	 */
	public boolean isMultiLevel() {
		for (Category c : clist)
			if (c.father_id > 0)
				return true;
		return false;
	}

	/**
	 * Only enabled categories, in the given order, with no visibility filter.
	 */
	public CategoryList(int order) {
        super();
        populate(order, true, false);
    }

	public CategoryList(int order, boolean onlyenabled, boolean visible) {
		super();
		populate(order, onlyenabled, visible);
	}

	/**
	 * No filters: disabled and hidden categories are included.
	 */
	public int populate(int order) {
    	return populate(order, false, false);
	}

	/**
	 * Clears the list and rebuilds it in query order. With onlyenabled and visible both true the
	 * clause is "WHERE category_enabled=1 AND category_visible=1"; with only visible it is "WHERE
	 * category_visible=1". Returns the number of rows loaded.
	 */
	public int populate(int order, boolean onlyenabled, boolean visible)
	{
        this.clear();
        // c._id is aliased to cid because the join also brings in every vat_group column. The left
        // join keeps categories whose vat index matches no vat group.
        String query = "select c._id as cid, c.*, v.* from category as c left join vat_group as v " +
				"on c.category_vat_index=v.vat_group_index";
		if (onlyenabled) {
			query += " WHERE category_enabled=1";
			if (visible) query += " AND category_visible=1";
		}
		else if(visible) query += " WHERE category_visible=1";

        query += " order by ";
        if(order == ORDER_BY_NAME)
            query += "category_name collate nocase";
        else
            query += "category_index";

        Cursor c = Static.dataBase.rawQuery(query, null);
        
        if (c.moveToFirst()) {
        	do	{
        		long id = c.getLong(c.getColumnIndex("cid"));
				int vat_index = c.getInt(c.getColumnIndex("category_vat_index"));
				// The stored integer is divided by 100, so 1000 becomes 10.0f.
				float vat_value = c.getInt(c.getColumnIndex("vat_group_vatvalue"))/100.0f;
        		float default_price = c.getFloat(c.getColumnIndex("category_default_price"));
        		float max_price = c.getFloat(c.getColumnIndex("category_max_price"));
        		String name = c.getString(c.getColumnIndex("category_name"));
				String secondary_name = c.getString(c.getColumnIndex("category_secondary_name"));
        		long father_id = c.getLong(c.getColumnIndex("category_father_id"));
				String img_url = c.getString(c.getColumnIndex("category_img_url"));

				int[] default_output = Utils.getPrinterListFromTextField(
						c.getString(c.getColumnIndex("category_default_printers")));
				int[] default_secondary_output = Utils.getPrinterListFromTextField(
						c.getString(c.getColumnIndex("category_secondary_default_printers")));
				int default_color = c.getInt(c.getColumnIndex("category_default_color"));
				Bitmap scaled;
				boolean enabled = c.getInt(c.getColumnIndex("category_enabled")) == 1;
				boolean visibile = c.getInt(c.getColumnIndex("category_visible")) == 1;
				boolean showVariants = c.getInt(c.getColumnIndex("category_open_variant")) == 1;
				boolean ticketing = c.getInt(c.getColumnIndex("category_ticketing")) == 1;
				int prodUnitId = c.getInt(c.getColumnIndex("category_prod_unit_id"));
        		
				scaled = null;
				// An OutOfMemoryError is swallowed and the icon stays null, so one oversized image
				// does not stop the whole list from loading.
				if (img_url != null && img_url.length() != 0) {
					try {
						scaled = Utils.loadAndRescaleBitmapFile(img_url, 80);
					} catch (OutOfMemoryError e) {
					}
				}
				// vat_index_2 and vat_index_3 are not copied here and stay 0 on list entries;
				// isVatFree and getCustomVAT read those columns from the database instead.
				Category cat = new Category();
				cat.id = id;
				cat.father_id = father_id;
				cat.index = c.getInt(c.getColumnIndex("category_index"));
				cat.vat_index = vat_index;
				cat.vat_value = vat_value;
				cat.name = name;
				cat.secondary_name = secondary_name;
				cat.imgUrl = img_url;
				
				cat.defaultPrice = default_price;
				cat.maxPrice = max_price;
				cat.defaultOutput = default_output;
				cat.defaultSecondaryOutput = default_secondary_output;
				cat.defaultColor = default_color;
				
				cat.icon = scaled;
				cat.enabled = enabled;
				cat.visible = visibile;
				cat.showVariants = showVariants;
				cat.ticketing = ticketing;
				cat.prodUnitId = prodUnitId;
				add(cat);
        		} 
        	while (c.moveToNext());
        }
        // The count is read before closing the cursor and equals the number of categories added.
        int num = c.getCount();
        c.close();
        return num;        	
    }
    
    /**
     * Names come out in list order, so position i matches get(i).
     */
    public ArrayList<String> getNames() {
    	ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < clist.size(); i++) {
            names.add(clist.get(i).name);
        }
        
		return names;
    }
	    
	/**
	 * Case-sensitive exact match on the first category found; null when none.
	 */
	public Category get(String name) {
		for (Category c : clist)  {
			if (c.name.equals(name))
				return c;
		}
		return null;
    }
    
    /**
     * Checks the database, not this list, so it sees categories that were never loaded.
     */
    public static boolean exist(String name){
    	 Cursor c = Static.dataBase.query("category", new String[] {"_id"},
    			 "category_name=?", new String[] { String.valueOf(name) }, null, null, null);
    	 boolean exists=c.moveToFirst();
    	 c.close();
    	 return exists;
    }
    
    /**
     * Linear search over the loaded list; null when the id is absent.
     */
    public Category getCategory(long id) {
		for (Category c : clist)  {
			if (c.id == id)
				return c;
		}
		return null;
    }
    
    /**
     * The positional accessors throw IndexOutOfBoundsException when n is outside 0 to size()-1.
     */
    public Category get(int n) { return clist.get(n); }
	public long getId(int n) { return clist.get(n).id; }  
    public int getIndex(int n) { return clist.get(n).index; }
    public int getVatIndex(int n) { return clist.get(n).vat_index; }
    public float getVatPercentage(int n) { return clist.get(n).vat_value; }
    public float getDefaultPrice(int n) { return clist.get(n).defaultPrice; }
    public int[] getDefaultOutput(int n) { return clist.get(n).defaultOutput; }
    public int getDefaultColor(int n) { return clist.get(n).defaultColor; }
    public String getName(int n) { return clist.get(n).name; }
    public String getSecondaryName(int n) { return clist.get(n).secondary_name; }
	/**
	 * id is a category _id, not category_index. CATEGORY_FAVORITES resolves to the favorites
	 * string resource before the list is searched, and an unknown id gives null.
	 */
	public String getNameByIndex(long id, Context context) {
		if (id == CATEGORY_FAVORITES) {
			return context.getResources().getString(R.string.favorites);
		}
		else {
			for (int i = 0; i < size(); ++i) {
				if (this.getId(i) == id)
					return this.getName(i);
			}
			return null;
		}
	}
	String getImg(int position) { return clist.get(position).imgUrl; }
	public boolean mustShowVariants(int n) { return clist.get(n).showVariants; }
    public boolean ticketingEnabled(int n) { return clist.get(n).ticketing; }
	public boolean isEnabled(int n) { return clist.get(n).enabled; }
	public boolean isVisible(int n) { return clist.get(n).visible; }
	/**
	 * The favorites id always counts as visible; an id missing from the list counts as not
	 * visible.
	 */
	public boolean isVisibleById(long category_id){
		if (category_id == CATEGORY_FAVORITES)
			return true;
		for(int i=0;i<size();i++){
			long id=getId(i);
			if(id==category_id)
				return clist.get(i).visible;
		}
		return false;
	}
	/**
	 * First visible category in list order; 0 when none is visible, which is the same value as
	 * CATEGORY_FAVORITES.
	 */
	public long firstVisible(){
		for(int i=0;i<size();i++)
			if(isVisible(i)){
				long id=getId(i);
				return id;
			}
		return 0;
	}
    public int size() { return clist.size(); };
    
    public Category findCategoryById(long id) {
    	Category ret = null;
    	for (int i=0; i<size(); ++i) {
    		long catId = getId(i);
    		if(catId == id) {
    			ret = clist.get(i);
    			break;
    		}
    	}
    	return ret;
    }

    /**
     * An empty column array selects every column, which the Category(Cursor) constructor needs;
     * returns null when no row matches.
     */
    public static Category getCategoryById(long id) {

        Category ret = null;
        Cursor c = Static.dataBase.query("category", new String[] { }, "_id=" + id, null, null, null, null);
        if (c.moveToFirst()) {
            ret = new Category(c);
        }
        c.close();
        return ret;
    }

    /**
     * Ignores the category with the given id, so an edited category may keep its own index. For
     * example, with index 2 held by id 7, validIndex(2, 7) is true and validIndex(2, 5) is false.
     */
    public boolean validIndex(int index,long id) {
    	boolean ris = true;
    	for (int i=0; i<size(); ++i) {
    		if (id!=getId(i) && getIndex(i) == index) {
    			ris = false;
    		}
    	}
    	return ris;
    }

    /**
     * For a new category: any loaded category already using the index makes it invalid.
     */
    public boolean validIndex(int index) {
        boolean ris = true;
        for (int i=0; i<size(); ++i) {
            if (getIndex(i) == index) {
                ris = false;
                break;
            }
        }
        return ris;
    }
    /** check name on saving new department, avoiding duplicates */
    public boolean validName(String name) {
    	boolean ris = true;
    	for (int i=0; i<size(); ++i) {
    		if (getName(i).toLowerCase().equals(name.toLowerCase())) {
    			ris = false;
    			break;
    		}
    	}
    	return ris;
    }

    /**
     * Checks the database, not the loaded list.
     */
    public static boolean categoryExists(int catId) {
        Cursor c = Static.dataBase.query("category", new String[] { "_id" }, "_id="+catId, null, null, null, null);
        boolean ret = c.moveToFirst();
        c.close();
        return ret;
    }
    
    public static int[] getCategoryColors(Context c)
    {
    	Colors colors= new Colors(c);
    	return colors.getColorArray();
    }
    /** return a list of elements w/o a parent department defined */
	public ArrayList<Category> getFirstAncestorsList() {
		ArrayList<Category> list=new ArrayList<Category>(); 
		for (Category c : clist) {
			if (c.father_id == 0)
				list.add(c);
		}
		return list;
	}
    /** recursive helper for collecting descendents categories */
	public ArrayList<Long> getDescendents(long fatherId,ArrayList<Long> list,boolean firstGenerationOnly){
		for (Category c : clist) {
			if (c.father_id == fatherId){
				Long  ch_id = new Long(c.id);
				list.add(ch_id);
				if(!firstGenerationOnly)
					getDescendents(c.id,list,firstGenerationOnly);
			}
		}
		return list;
	}

	// NB: returns the departments EXCLUDING the one originating the search
	public ArrayList<Long> getAncestors(long dept, ArrayList<Long> list, boolean isFirstGenerationOnly) {
        Category currenCat;
        for (Category c : clist) {
             currenCat = findCategoryById(dept);
            if (currenCat != null && c.id == currenCat.father_id){
                Long  ch_id = new Long(c.id);
                list.add(ch_id);
                if(!isFirstGenerationOnly)
                    getAncestors(c.id,list,isFirstGenerationOnly);
            }
        }
        return list;
	}
	 /**
	  * Starts from a fresh list, so the result holds only this dept's ancestors.
	  */
	 public ArrayList<Long> getAncestorsList(long dept,boolean firstGenerationOnly){
		 ArrayList<Long> list=new ArrayList<Long>();
	    	getAncestors(dept,list,firstGenerationOnly);
	    	return list;
	    }

	 
	 /** collects the ids of the descendent categories of fatherId */
	public  ArrayList<Long> getDescendentsList(long fatherId,boolean firstGenerationOnly){
		ArrayList<Long> list=new ArrayList<Long>();
    	getDescendents(fatherId,list,firstGenerationOnly);
    	return list;
    }
    /**
     * Direct children only; a single match is enough.
     */
    public   boolean hasDescendents(long fatherId){
    	for (Category c : clist) {
			if (c.father_id == fatherId)
				return true;
			
		}
		return false;
    }
    /** return the list of the direct child categories of fatherId 
     * The list can then be used as the basis of selection criteria (ideally an sql query) */
  	public   CategoryList filterForFather(long fatherId){
  		ArrayList<Long> descendentsList =getDescendentsList(fatherId,true);
  		ArrayList<Category> subCatList=new ArrayList<Category>();
  		for (Category c : clist) {
  			if ( descendentsList.contains(c.id)){
  				subCatList.add(c);
  			}
  		}
  		CategoryList list=new CategoryList(subCatList);
 		return list;
  	}

	/**
	 * Direct children only, matched on father_id against c.id.
	 */
	boolean hasChildren(Category c) {
		// search for children with category value pointing to c
		for (Category child : clist) {
  			if (child.father_id ==c.id)
  				return true;
  		}
		return false;
	}
	/** return an arraylist of categories that are suitable for product assignments 
	 * (that is the ones without children */
	public  CategoryList filterForLeafs(){
  		ArrayList<Category> subCatList=new ArrayList<Category>();
  		for (Category c : clist) {
  			if (!hasChildren(c)){
  				subCatList.add(c);
  			}
  		}
  		CategoryList list=new CategoryList(subCatList);
 		return list;
  	}
	/** returns an integer > 0 to be used as a new department index (category world) */
	public int suggestDepartmentCode(){
		boolean validIndex=false;
		int index=0;
		while(!validIndex){
			index++;
			validIndex=true;
    		for (int i=0; i<size(); ++i) {
    			if (getIndex(i) == index) {
    				validIndex = false;
    				break; //move to next index on index conflict
    			}
    		}			
		}
		return index;
	}

	/**
	 * The POS preference PREF_TABLE_BILL_VAT, default 1, chooses which of the three VAT columns
	 * applies.
	 */
	public static VatItem getTableServiceVat(long catId) {
		return getCustomVAT(catId, PosPreferences.Pref.getInteger(
				PosPreferences.PREFERENCE_GROUP_POS,
				PosPreferences.PREF_TABLE_BILL_VAT, 1));
	}

	/**
	 * vatIdx is 1-based (1 to 3), and -1 in the chosen column falls back to the first column. A
	 * positive index is looked up in vat_group and gives null if no such group exists. A result of
	 * 0, including a missing category row, gives a VatItem flagged vatFree. For example, columns
	 * {3, -1, 0} give group 3 for vatIdx 2 and a VAT-free item for vatIdx 3.
	 */
	private static VatItem getCustomVAT(long catId, int vatIdx) {
		// in order to read all possible categories vats, we fetch
		// all "category_vat" columns from table "category"
		int vatIndex = 0;
		Cursor c = Static.dataBase.query("category", new String[]{"category_vat_index", "category_vat_index_2", "category_vat_index_3"}, "_id="+catId, null, null, null, null);
		if (c.moveToFirst()) {
			int vatIndexes [] = { c.getInt(0), c.getInt(1), c.getInt(2) };
			vatIndex = vatIndexes[vatIdx-1]; // get the selected index, with 0-indexed array
			// switch to default VAT if the selected one is "-1" (not set)
			if (vatIndex == -1)
				vatIndex = vatIndexes[0];
		}
		c.close();

		VatItem item = null;
		if (vatIndex > 0) {
			c = Static.dataBase.query("vat_group", new String[] { }, "vat_group_index="+vatIndex, null, null, null, null);
			if (c.moveToFirst()) {
				item = new VatItem();
				item.vatValue = c.getInt(c.getColumnIndex("vat_group_vatvalue"))/100.0f;
				item.vatIndex = c.getInt(c.getColumnIndex("vat_group_index"));
				item.vatDescriptor = c.getString(c.getColumnIndex("vat_group_vatdescriptor"));
				item.vatPercentage = c.getString(c.getColumnIndex("vat_group_vatvalue"));
			}
			c.close();

		} else if (vatIndex == 0) {
			item = new VatItem();
			item.vatFree = true;
		}
		return item;
	}
}
