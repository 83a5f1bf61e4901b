/*
 * Loads product variants from the variant table, together with their links to categories (var_cat)
 * and products (var_prod), into an in-memory list for a point-of-sale screen. Each populate method
 * clears vlist and then fills it from one SQL query, so the list always holds the result of the
 * most recent call. Callers then read it by index through the getters, which all go through vlist.
 * The static helpers query single values directly and leave vlist alone. Prices are picked by a
 * price-list number from 1 to 4, which selects one of four plus or minus cost columns.
 */
package com.ixvibex.pos.utils.data;

import android.database.Cursor;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList.Category;
import com.ixvibex.pos.utils.data.ProductList.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one list of variants; instances share no state, but every query goes through the shared
 * Static.dataBase.
 */
public class VariantList {
public static final int ORDER_BY_NAME = 0; //default
public static final int ORDER_BY_ID = 1;

/**
 * One variant row; cost_plus and cost_minus hold five slots, but only slots 0 to 3 are ever filled
 * from the four database columns, so slot 4 stays 0.
 */
public static class Variant {
	public static final int VARIANT_TYPE_MINUS=0;
	public static final int VARIANT_TYPE_PLUS=1;
	/**
	 * VARIANT_TYPE_MINUS_PLUS equals VARIANT_TYPE_PLUS, so a stored type of 1 matches both names
	 * in any comparison.
	 */
	public static final int VARIANT_TYPE_MINUS_PLUS=1;
	public static final int VARIANT_TYPE_MODIFY=2;
	public static final int VARIANT_TYPE_DESC=2; // same value as VARIANT_TYPE_MODIFY
	
	public int id = 0;
	public String description = null;
	public int code = 0;
	public String secondary_description = null;
	public float cost_plus[] = {(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0} ;
	float cost_minus[] = {(float)0.0,(float)0.0,(float)0.0,(float)0.0,(float)0.0};
	public int type;
	int color;
	/**
	 * Ids of linked categories and products, kept free of duplicates by the add methods below; the
	 * list objects are replaced when rebuilt.
	 */
	List<Integer> catAssociation = new ArrayList<Integer>();
	List<Integer> prodAssociation = new ArrayList<Integer>();
	/**
	 * Appends the id, then rebuilds the list keeping the first occurrence of each id in order,
	 * e.g. [3,5] plus 3 gives [3,5]; a list obtained earlier through getCategoryAssociation is the
	 * old object and will not see this change.
	 */
	public void addVariantCategory(int catId){
		catAssociation.add(catId);
		if(catAssociation.size()>1){
			List<Integer> newlist = new ArrayList<Integer>();
			for(int i:catAssociation){
				if(newlist.contains(i)==false)
						newlist.add(i);
			}
			catAssociation = newlist;
		}
	}
	/**
	 * Same deduplication as for categories, except a prodId of 0 skips the rebuild, so a repeated
	 * 0 stays until a later non-zero add rebuilds the whole list.
	 */
	public void addVariantProduct(int prodId){
		prodAssociation.add(prodId);
		if(prodId!=0 &&  prodAssociation.size()>1){
			List<Integer> newlist = new ArrayList<Integer>();
			for(int i:prodAssociation){
				if(newlist.contains(i)==false)
						newlist.add(i);
			}
			prodAssociation = newlist;
		}
	}
	
	
	/**
	 * Used by the populate methods, which set every field directly from the cursor.
	 */
	Variant(){}
	
	/**
	 * Looks up the first row with this variant_code; if none exists every field keeps its default,
	 * so id stays 0, which getVariantByCode treats as not found.
	 */
	public Variant(int code) {
		Cursor c = Static.dataBase.query("variant", new String[]{}, "variant_code="+code, null, null, null, null);
		if(c.moveToFirst()){
			int id = c.getInt(c.getColumnIndex("_id"));
			String description = c.getString(c.getColumnIndex("variant_name"));
			this.code =  c.getInt(c.getColumnIndex("variant_code"));
			String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
			this.type = c.getInt(c.getColumnIndex("variant_type"));
			this.color = c.getInt(c.getColumnIndex("variant_color"));
			float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
			float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
			float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
			float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
			float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
			float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
			float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
			float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));	
			this.id = id;
			this.description = description;
			this.secondary_description = secondary_description;
			cost_plus[0] = costplus1;
			cost_plus[1] = costplus2;
			cost_plus[2] = costplus3;
			cost_plus[3] = costplus4;
			cost_minus[0] = costminus1;
			cost_minus[1] = costminus2;
			cost_minus[2] = costminus3;
			cost_minus[3] = costminus4;
		}
		c.close();
	}
	/**
	 * Leaves code and type at 0, so getPrice on such a variant reads the minus costs.
	 */
	Variant(int id, String description, String secondary_description, float cp1, float cp2, float cp3, float cp4,float cm1, float cm2, float cm3, float cm4,int color){
		this.id = id;
		this.description = description;
		this.secondary_description = secondary_description;
		this.cost_plus[0] = cp1;
		this.cost_plus[1] = cp2;
		this.cost_plus[2] = cp3;
		this.cost_plus[3] = cp4;
		this.cost_minus[0] = cm1;
		this.cost_minus[1] = cm2;
		this.cost_minus[2] = cm3;
		this.cost_minus[3] = cm4;
		this.color = color;
	}
	/**
	 * Static.listino_frontend picks the price list; 5 means free, and 1 to 4 index slots 0 to 3,
	 * so other values would fall outside the filled slots or the array.
	 */
	public float getPrice(){
		if(Static.listino_frontend==5){
			return 0;
		}
		// Only type 0 uses the minus costs; every other type, including 2, goes through the plus
		// branch.
		if(type == VARIANT_TYPE_MINUS){
			return this.cost_minus[Static.listino_frontend-1];
		}else{
			float price =  this.cost_plus[Static.listino_frontend-1];
			// An unset plus price falls back to list 1, e.g. list 3 with cost_plus = {2.5, 0, 0,
			// 0} returns 2.5; a minus price of 0 is returned as is.
			return price == 0 ? cost_plus[0] : price;
		}
	}
}

/**
 * Holds the results of the last populate call; each populate method clears it first.
 */
public ArrayList<Variant> vlist = new ArrayList<Variant>();

void add(Variant v){
	vlist.add(v);
}

void clear(){
		vlist.clear();		
}
/**
 * Uses the category's variant links when the category has showVariants set, otherwise the
 * product's own links; both paths replace vlist.
 */
public void populate(long product_category, long product, int type, int sort){
	Category category = CategoryList.getCategoryById(product_category);
	if(category.showVariants)
		populate(product_category,type,sort);
	else{
		Product prod = ProductList.getProductById(product);
		populateFromProduct(product, type, sort);
	}
}
/**
 * Loads the variants linked to one category and returns the cursor row count, which equals the
 * number of items added.
 */
public int populate(long product_category, int type, int sort) {
	clear();		
	String query = "select * from variant, var_cat where ( 1 ";
	// A type of 0 or less leaves the clause as "( 1 )", which matches every type.
	if(type>0)
		query = "select * from variant, var_cat where ( 1 ".concat( " and variant.variant_type="+type);
	// The parentheses closed below keep the OR inside them, so the join condition still applies to
	// both types; e.g. type 2, category 7 gives "( 1 and variant.variant_type=2 OR
	// variant.variant_type=0) and variant._id = var_cat_var and var_cat_cat = 7".
	if(type==2) // type 2 also includes the minus variants
	{
		query = query.concat(" OR variant.variant_type="+0);
	}
	query = query.concat(") and ");		
	query = query.concat("variant._id = var_cat_var and var_cat_cat = "+product_category);
	query = query.concat(" order by ");		
	if(sort == ORDER_BY_NAME)
		query = query.concat("variant_name");
	else
		query = query.concat("_id");
	// Appended after either sort column, so name sorting ignores case.
	query = query.concat(" COLLATE NOCASE");	
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		do{
			// The id is taken from the link column, which the join condition makes equal to
			// variant._id.
			int id = c.getInt(c.getColumnIndex("var_cat_var"));
			String description = c.getString(c.getColumnIndex("variant_name"));
			int code = c.getInt(c.getColumnIndex("variant_code"));
			String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
			int variant_type = c.getInt(c.getColumnIndex("variant_type"));
			int color = c.getInt(c.getColumnIndex("variant_color"));
			float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
			float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
			float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
			float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
			float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
			float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
			float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
			float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));			
			Variant v = new Variant();
			v.id=id;
			v.type = variant_type;
			v.color = color;
			v.description = description;			
			v.code = code;
			v.secondary_description = secondary_description;
			v.cost_plus[0] = costplus1;
			v.cost_plus[1] = costplus2;
			v.cost_plus[2] = costplus3;
			v.cost_plus[3] = costplus4;
			v.cost_minus[0] = costminus1;
			v.cost_minus[1] = costminus2;
			v.cost_minus[2] = costminus3;
			v.cost_minus[3] = costminus4;
			add(v);
			}while(c.moveToNext());
		}
		int count = c.getCount();
		c.close();
		return count;
	}



/**
 * Mirrors the category version with var_prod links for one product; type handling, sorting and the
 * returned row count work the same way.
 */
public int populateFromProduct(long product, int type, int sort) {
	clear();		
	String query = "select * from variant,var_prod where ( 1 ";
	if(type>0)
		query = "select * from variant,var_prod where ( 1 ".concat( " and variant.variant_type="+type);
	if(type==2) // type 2 also includes the minus variants
	{
		query = query.concat(" or variant.variant_type="+0);
	}
	query = query.concat(") and ");		
	query = query.concat("variant._id = var_prod_var and var_prod_prod="+product);
	query = query.concat(" order by ");		
	if(sort == ORDER_BY_NAME)
		query = query.concat("variant_name");
	else
		query = query.concat("_id");
	query = query.concat(" collate nocase");	
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		do{
			int id = c.getInt(c.getColumnIndex("var_prod_var"));
			String description = c.getString(c.getColumnIndex("variant_name"));
			int code = c.getInt(c.getColumnIndex("variant_code"));
			String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
			int variant_type = c.getInt(c.getColumnIndex("variant_type"));
			int color = c.getInt(c.getColumnIndex("variant_color"));
			float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
			float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
			float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
			float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
			float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
			float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
			float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
			float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));			
			Variant v = new Variant();
			v.id=id;
			v.type = variant_type;
			v.color = color;
			v.description = description;			
			v.code = code;
			v.secondary_description = secondary_description;
			v.cost_plus[0] = costplus1;
			v.cost_plus[1] = costplus2;
			v.cost_plus[2] = costplus3;
			v.cost_plus[3] = costplus4;
			v.cost_minus[0] = costminus1;
			v.cost_minus[1] = costminus2;
			v.cost_minus[2] = costminus3;
			v.cost_minus[3] = costminus4;
			add(v);
			}while(c.moveToNext());
		}
		int count = c.getCount();
		c.close();
		return count;
	}

/**
 * True when at least one var_cat row links this variant to this category.
 */
public boolean isEnabledForCategory(long variant, long category){
	String query = "select * from var_cat where var_cat_cat="+category+" and var_cat_var="+variant;
	Cursor c = Static.dataBase.rawQuery(query, null);
	boolean ret = c.getCount()>0;
	c.close();
	return ret;
}

/**
 * True when at least one var_prod row links this variant to this product.
 */
public boolean isEnabledForProduct(long variant, long product){
	String query = "select * from var_prod where var_prod_prod="+product+" and var_prod_var="+variant;
	Cursor c = Static.dataBase.rawQuery(query, null);
	boolean ret = c.getCount()>0;
	c.close();
	return ret;	
}

public int populate(){ //default: sort by name
	return populate(ORDER_BY_NAME);
}
/**
 * Loads every variant with all its category and product links; the left joins yield one row per
 * link combination, and a variant with no links still appears once.
 */
public int populate(int sort) {
	clear();		
	String query = "select v.*, vc.var_cat_cat, vp.var_prod_prod from variant v"
			+ " left join var_cat vc on v._id = vc.var_cat_var"
			+ " left join var_prod vp on (select product_category from product where vc.var_cat_cat =product.product_category and vp.var_prod_prod =product._id)"
			+ " and v._id = vp.var_prod_var"
			+ " and v._id = vc.var_cat_var";
	query = query.concat(" order by ");		
	if(sort == ORDER_BY_NAME)
		query = query.concat("v.variant_name collate nocase");
	else
		query = query.concat("v._id");
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		do{
			// Rows for an id already in vlist only add their link ids, so each variant is stored
			// once while its association lists collect every link seen.
			int id = c.getInt(c.getColumnIndex("_id"));
			int cat_id = c.getInt(c.getColumnIndex("var_cat_cat"));
			int prod_id = c.getInt(c.getColumnIndex("var_prod_prod"));
			// Linear scan of vlist for each row, so the cost grows with the square of the row
			// count.
			int vl=findItemById(id);
			if (vl == -1) {
				String description = c.getString(c.getColumnIndex("variant_name"));
				int code = c.getInt(c.getColumnIndex("variant_code"));
				String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
				int variant_type = c.getInt(c.getColumnIndex("variant_type"));
				int color = c.getInt(c.getColumnIndex("variant_color"));
				float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
				float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
				float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
				float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
				float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
				float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
				float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
				float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));			
				Variant v = new Variant();
				v.id=id;
				v.type = variant_type;
				v.color = color;
				v.description = description;			
				v.code = code;
				v.secondary_description = secondary_description;
				v.cost_plus[0] = costplus1;
				v.cost_plus[1] = costplus2;
				v.cost_plus[2] = costplus3;
				v.cost_plus[3] = costplus4;
				v.cost_minus[0] = costminus1;
				v.cost_minus[1] = costminus2;
				v.cost_minus[2] = costminus3;
				v.cost_minus[3] = costminus4;
				// Link ids of 0 or less are not recorded.
				if (cat_id > 0)
					v.addVariantCategory(cat_id);
				if (prod_id > 0)
					v.addVariantProduct(prod_id);
				add(v);
			}
			if (vl != -1 && cat_id > 0) {
				addCategoryAssociation(vl, cat_id);
			}
			if (vl != -1 && prod_id > 0) {
				addProductAssociation(vl, prod_id);
			}
		}while(c.moveToNext());
	}
	// This is the number of joined rows, not of variants, so it can exceed size() when a variant
	// has several links.
	int count = c.getCount();
	c.close();
	return count;
}

/**
 * Returns the position of the first variant with this id, or -1 when none is loaded.
 */
private int findItemById(int id) {
	for (int i=0; i<size(); i++)
		if (getId(i) == id)
			return i;
	return -1;
}

ArrayList<String> getDescriptions() {
	ArrayList<String> ss = new ArrayList<String>();
	for (int i=0; i<vlist.size(); i++ ) {
		Variant v = vlist.get(i);
		ss.add(v.description);
	}
	return ss;
}

public int getId(int index) {
	return vlist.get(index).id;
}
public String getDescription(int index) {
	return vlist.get(index).description;
}
public String getsecondaryDescription(int index) {
	return vlist.get(index).secondary_description;
}
/**
 * Returns the variant's own array, so writes by the caller change the stored prices.
 */
public float[] getCostPlus(int index) {
	return vlist.get(index).cost_plus;
}
public float[] getCostMinus(int index) {
	return vlist.get(index).cost_minus;
}
public int getVariantType(int index) {
	return vlist.get(index).type;
}
public int getColor(int index){
	return vlist.get(index).color;
}
public int getCode(int index){
	return vlist.get(index).code;
}
/**
 * Returns the live list at the time of the call; a later add that rebuilds it replaces the object.
 */
public List<Integer> getCategoryAssociation(int index){
	return vlist.get(index).catAssociation;
}
public List<Integer> getProductAssociation(int index){
	return vlist.get(index).prodAssociation;
}

void addCategoryAssociation(int index, int cat){
	vlist.get(index).addVariantCategory(cat);
}
void addProductAssociation(int index, int prod){
	vlist.get(index).addVariantProduct(prod);
}
public int size() {
	return vlist.size();
}

/**
 * Returns null when no row has this code, detected through the id left at 0.
 */
public static Variant getVariantByCode(int code){
	Variant var = new Variant(code);
	if(var.id==0)
		return null;
	else return var;
}

/**
 * Returns null when no variant has this id.
 */
public static String getVariantDescriptionById(long _id) {
	String query = "select variant_name from variant where _id="+_id;
	Cursor c = Static.dataBase.rawQuery(query, null);
	String ret=null;
	if(c.moveToFirst()){
		ret = c.getString(c.getColumnIndex("variant_name"));
	}
	c.close();
	return ret;
}

/**
 * The listino value 1 to 4 picks the column, e.g. 2 reads variant_cost_plus2; values outside that
 * range index past the array and throw, and a missing row gives 0.
 */
public static float getVariantPricePlus(int _id, int listino){
	float ret = (float)0;
	String listinocol[]={"variant_cost_plus1","variant_cost_plus2","variant_cost_plus3","variant_cost_plus4"};
	String query = "select "+listinocol[listino-1]+" from variant where _id="+_id;
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		ret = c.getFloat(c.getColumnIndex(listinocol[listino-1]));	
	}
	c.close();
	return ret;
}
/**
 * Same lookup as the plus version, over the minus columns.
 */
public static float getVariantPriceMinus(int _id, int listino){
	float ret = (float)0;
	String listinocol[]={"variant_cost_minus1","variant_cost_minus2","variant_cost_minus3","variant_cost_minus4"};
	String query = "select "+listinocol[listino-1]+" from variant where _id="+_id;
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		ret = c.getFloat(c.getColumnIndex(listinocol[listino-1]));	
	}
	c.close();
	return ret;
}

/**
 * Like populate by category, but keeps only names containing filterString; the text passes through
 * Utils.escape before it is placed inside the LIKE pattern.
 */
public int populateFilteredCategory(long product_category, int type,
		int sort, String filterString) {
	clear();		
	String query = "select * from variant, var_cat where variant_name like '%"+Utils.escape(filterString)+"%' and ";				
	// Unlike the unfiltered populate, type 2 here matches only type 2, and a type of 0 or less
	// adds no type filter.
	if(type>0)
		query = query.concat("variant.variant_type="+type+" and ");		
	query = query.concat("variant._id = var_cat_var and var_cat_cat = "+product_category);
	query = query.concat(" order by ");		
	if(sort == ORDER_BY_NAME)
		query = query.concat("variant_name");
	else
		query = query.concat("_id");
	query = query.concat(" COLLATE NOCASE");	
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		do{
			int id = c.getInt(c.getColumnIndex("var_cat_var"));
			String description = c.getString(c.getColumnIndex("variant_name"));
			int code = c.getInt(c.getColumnIndex("variant_code"));
			String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
			int variant_type = c.getInt(c.getColumnIndex("variant_type"));
			int color = c.getInt(c.getColumnIndex("variant_color"));
			float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
			float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
			float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
			float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
			float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
			float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
			float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
			float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));			
			Variant v = new Variant();
			v.id=id;
			v.type = variant_type;
			v.color = color;
			v.description = description;			
			v.code = code;
			v.secondary_description = secondary_description;
			v.cost_plus[0] = costplus1;
			v.cost_plus[1] = costplus2;
			v.cost_plus[2] = costplus3;
			v.cost_plus[3] = costplus4;
			v.cost_minus[0] = costminus1;
			v.cost_minus[1] = costminus2;
			v.cost_minus[2] = costminus3;
			v.cost_minus[3] = costminus4;
			add(v);
			}while(c.moveToNext());
		}
		int count = c.getCount();
		c.close();
		return count;
}


/**
 * Product counterpart of populateFilteredCategory, with the same filter, type and sort rules over
 * var_prod links.
 */
public int populateFilteredProduct(long product, int type, int sort,
		String filterString) {
	clear();		
	String query = "select * from variant, var_prod where variant_name like '%"+Utils.escape(filterString)+"%' and ";				
	if(type>0)
		query = query.concat("variant.variant_type="+type+" and ");		
	query = query.concat("variant._id = var_prod_var and var_prod_prod = "+product);
	query = query.concat(" order by ");		
	if(sort == ORDER_BY_NAME)
		query = query.concat("variant_name");
	else
		query = query.concat("_id");
	query = query.concat(" COLLATE NOCASE");	
	Cursor c = Static.dataBase.rawQuery(query, null);
	if(c.moveToFirst()){
		do{
			int id = c.getInt(c.getColumnIndex("var_prod_var"));
			String description = c.getString(c.getColumnIndex("variant_name"));
			int code = c.getInt(c.getColumnIndex("variant_code"));
			String secondary_description = c.getString(c.getColumnIndex("variant_secondary_name"));
			int variant_type = c.getInt(c.getColumnIndex("variant_type"));
			int color = c.getInt(c.getColumnIndex("variant_color"));
			float costplus1 = c.getFloat(c.getColumnIndex("variant_cost_plus1"));
			float costplus2 = c.getFloat(c.getColumnIndex("variant_cost_plus2"));
			float costplus3 = c.getFloat(c.getColumnIndex("variant_cost_plus3"));
			float costplus4 = c.getFloat(c.getColumnIndex("variant_cost_plus4"));
			float costminus1 = c.getFloat(c.getColumnIndex("variant_cost_minus1"));
			float costminus2 = c.getFloat(c.getColumnIndex("variant_cost_minus2"));
			float costminus3 = c.getFloat(c.getColumnIndex("variant_cost_minus3"));
			float costminus4 = c.getFloat(c.getColumnIndex("variant_cost_minus4"));			
			Variant v = new Variant();
			v.id=id;
			v.type = variant_type;
			v.color = color;
			v.description = description;			
			v.code = code;
			v.secondary_description = secondary_description;
			v.cost_plus[0] = costplus1;
			v.cost_plus[1] = costplus2;
			v.cost_plus[2] = costplus3;
			v.cost_plus[3] = costplus4;
			v.cost_minus[0] = costminus1;
			v.cost_minus[1] = costminus2;
			v.cost_minus[2] = costminus3;
			v.cost_minus[3] = costminus4;
			add(v);
			}while(c.moveToNext());
		}
		int count = c.getCount();
		c.close();
		return count;

}
}
