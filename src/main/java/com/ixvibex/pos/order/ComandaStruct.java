/*
 * Builds an in-memory view of one bill's order lines, grouped into phases, by querying the SQLite
 * database in Static.dataBase. requery clears the phase list and rebuilds it. In mode 0 each phase
 * that has lines for the bill gets its product lines, with identical rows collapsed into one line
 * with a count, then its division lines (type 3), and collapsed menu lines when menus are enabled.
 * Mode 2 builds one bill phase over all phases, and mode 1 builds one summary phase grouped by
 * category. Cover lines (type 14) are then put at the head of the first phase. The lookup helpers
 * only read what the last requery built, while setToBeReprinted writes to the database and leaves
 * the phases untouched.
 */
package com.ixvibex.pos.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.utils.Splitter;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * La struttura della comanda è data dalle "fasi" (antipasti, primi, etc...)
 * che a loro volta contengono le comande singole
 */
public class ComandaStruct {

    /**
     * Each phase's position in this list is the phase counter given to it when requery built it.
     * lastInsertedData(int), get, getData and delData address phases by this position. hasPhase
     * and getPhase match the phase's index field instead.
     */
    public ArrayList<ComandaPhase> phases = new ArrayList<ComandaPhase>();
    SmoothViewPager leftViewPager;
    Context context = null;
	int comMod;
	Conto conto;
	String comandaSQLSelect;

	public ComandaStruct(Context context, Conto c) {
		super();
		this.context = context;
		conto = c;
		// This bill filter begins with a space and is appended to every query in requery and
		// setToBeReprinted. It is built once, so conto must be non-null here, and a later change
		// to its contoId is not seen.
		comandaSQLSelect = " comanda_conto = "+conto.contoId;
	}
        
    /**
     * Each line's comandaIds holds a comma-separated list of row ids, and the line holding the
     * largest id across all phases is returned. For example, with lines "3,7" and "5", 7 wins and
     * the first line is returned. Ties keep the line found first. The result is null when no line
     * has ids or no id is above 0. A token that is not a number makes parseInt throw
     * NumberFormatException.
     */
    ComandaData lastInsertedData() {
        int index = -1;
        int index_phase = -1;
        int maxId = 0;
        for (int p = 0; p < phases.size(); p++) {
            ComandaPhase phase = phases.get(p);
            for (int i = 0; i < phase.comandaItem.size(); i++) {
                ComandaData data = phase.comandaItem.get(i);
                if (data.item.comandaIds != null) {
                    String tmp[] = data.item.comandaIds.split(",");
                    for (int x = 0; x < tmp.length; x++) {
                        int ival = Integer.parseInt(tmp[x]);
                        if (ival > maxId) {
                            maxId = ival;
                            index = i;
                            index_phase = p;
                        }
                    }
                }
            }
        }
        if (index != -1) {
            return phases.get(index_phase).comandaItem.get(index);
        }
        return null;
    }
	
    /**
     * phase_id counts phases from 1, so 2 looks only in phases.get(1). A phase_id of 0 or less, or
     * one past the last phase, falls back to the search over all phases. A phase that exists but
     * has no positive id gives null, without the fallback.
     */
    ComandaData lastInsertedData(int phase_id) {
        int index = -1;
        if ( phase_id > 0 && phases.size() > (phase_id-1) ) {
        	ComandaPhase phase = phases.get(phase_id-1);	// index in ArrayList starts from 0, phase_id starts from 1
        	int maxId = 0;
	        for (int i = 0; i < phase.comandaItem.size(); i++) {
	            ComandaData data = phase.comandaItem.get(i);
	            if (data.item.comandaIds != null) {
	                String tmp[] = data.item.comandaIds.split(",");
	                for (int x = 0; x < tmp.length; x++) {
	                    int ival = Integer.parseInt(tmp[x]);
	                    if (ival > maxId) {
	                        maxId = ival;
	                        index = i;
	                    }
	                }
	            }
	        }
	        if (index != -1) {
	            return phases.get(phase_id-1).comandaItem.get(index);
	        }
        } else
        	return lastInsertedData();
        return null;
    }
    
	/**
	 * This compares the index field of each phase, not its position in the list, and stops at the
	 * first match.
	 */
	boolean hasPhase(int idx) {
		for (int i=0; i<phases.size(); i++) {
			if (phases.get(i).index == idx)
				return true;
		}
		return false;
	}
	
	/**
	 * Like hasPhase, this matches on the index field, so it can differ from get(idx), which uses
	 * list position. It returns null when nothing matches.
	 */
	ComandaPhase getPhase(int idx) {
		for (int i=0; i<phases.size(); i++) {
			if (phases.get(i).index == idx)
				return phases.get(i);
		}
		return null;
	}
	
	/**
	 * This returns the position, inside the phase found by getPhase, of the first line that could
	 * take one more unit of this product. It returns -1 when the phase is missing or no line
	 * qualifies. The cost is compared with exact float equality, so it must come from the same
	 * stored value as the line's unitaryCost.
	 */
	int findProduct(int phase, long product_id, float cost) {
		// aggiorno solo se è dello stesso prodotto e prezzo,
		// senza varianti, non ancora inviato e senza note
		ComandaPhase ph = getPhase(phase);
		if (ph == null)
			return -1;
		for(int i=0; i<ph.comandaItem.size(); i++) {
			ComandaData.ComandaDataItem item = ph.comandaItem.get(i).item;
			if( (item.productId==product_id) && (item.unitaryCost==cost) && (item.variant.size()==0) && (!item.sent) && (item.note==null || item.note.length()==0) )
				return i;
		}
		return -1;
	}
	
	void add(ComandaPhase p) {
		phases.add(p);
	}

	void clear() {
		phases.clear();
	}
	
	/**
	 * This is positional access and throws IndexOutOfBoundsException outside 0..size()-1.
	 */
	ComandaPhase get(int index) {
		return phases.get(index);
	}
	int size() {
		return phases.size();
	}
       
	/**
	 * The search goes through phases in list order and returns the unit cost of the first line
	 * with this product. The -1f returned when nothing is found can't be told apart from a stored
	 * cost of -1.
	 */
	float findPrice(int product_id) {
		for(int phase_i=0; phase_i<size(); phase_i++) {
            ComandaPhase phase = get(phase_i);
			for (int i=0; i<phase.comandaItem.size(); i++) {
				if (phase.comandaItem.get(i).item.productId==product_id)
					return phase.comandaItem.get(i).item.unitaryCost;
			}
		}
		return -1f;
	}
	
	/*
	 *  returns the last phase that has a sent field set
	 *  used to understand where a order stopped
	 */
	int getLastPhaseSentAlsoPartially(){
		// The result starts at phase 1, and each sent type-0 line overwrites it, so it ends as the
		// phaseId of the last such line in scan order, which is not always the highest. sent is
		// set only by a mode 0 requery, so after modes 1 or 2 this gives 1.
		int last=1;
		for(int phase_i=0; phase_i<size(); phase_i++) {
	        ComandaPhase phase = get(phase_i);
			for (int i=0; i<phase.comandaItem.size(); i++) {
				ComandaData.ComandaDataItem item = phase.comandaItem.get(i).item;
				if(item.sent && item.type==0)
					last=item.phaseId;
			}
		}
		// A phaseId of 0 is mapped to 1, so the result is never 0.
		return last!=0?last:1;
	}
	
	ComandaData getData(int index, int pos) {
		return phases.get(index).comandaItem.get(pos);
	}
	
	/**
	 * The line is removed from memory only; its database rows stay until the next requery reads
	 * them back.
	 */
	ComandaData delData(int index, int pos) {
		return phases.get(index).comandaItem.remove(pos);
	}
	
	/**
	 * A bill line is marked with comanda_sent = 1 when at least one id in its product's
	 * comma-separated printer list appears in new_printersList. Lines whose product has no
	 * printers are left unchanged.
	 */
	public void setToBeReprinted(ArrayList<Integer> new_printersList) {

		ContentValues values = new ContentValues();
		values.put("comanda_sent", 1);
		Cursor cursor = Static.dataBase.query("comanda_,product",new String[]{"comanda_._id","product_printers"},
				"comanda_product=product._id AND "+comandaSQLSelect, null, null, null, null);
		
		while(cursor.moveToNext()) {
			String printers = cursor.getString(1);
			if (printers != null && printers.length() > 0) {
				String printers_id[] = printers.split(",");
				boolean found = false;
				for(int i=0; i<printers_id.length; i++) {
					// A printer token that is not a number makes parseInt throw
					// NumberFormatException before the cursor is closed.
					int printer_id = Integer.parseInt(printers_id[i]);
					for (int p=0; p<new_printersList.size(); p++) {
						if (printer_id == new_printersList.get(p)) {
							// The row is updated by _id in the comanda table, and the two breaks
							// stop after the first matching printer, so each row gets at most one
							// update.
							Static.dataBase.update("comanda", values, "_id="+cursor.getInt(0), null);
							found = true;
							break;
						}
					}
					if (found) break;
				}
			}
		}
		cursor.close();
	}

        /**
         * Same as requery(mode, false, false): the whole bill is loaded and menus are not
         * collapsed.
         */
        public void requery(int mode)
	{
		requery(mode, false);
	}
	
	void requery(int mode, boolean residual_only)
	{
		requery(mode, residual_only, false);
	}

	/**
	 * contati counts covers already included in completed menus. The cover step at the end
	 * subtracts it from the type-14 rows.
	 */
	public void requery(int mode, boolean residual_only, boolean menuEnabled) {
		int contati = 0;
		int phase_cont=0;
		SQLiteDatabase db=Static.dataBase;
		Cursor cursor_phase;
		
		// menuList collects lines that belong to a menu, and it is created only when menuEnabled
		// is true.
		ArrayList<ComandaData> menuList = menuEnabled ? (new ArrayList<ComandaData>()) : null;
		
		// Modes 1 and 2 read only the table row, so one phase is built per matching table. Other
		// modes get one row per distinct phase_index that has lines for this bill, in phase order.
		if(mode==2 || mode==1) /*mostra il conto o riepilogo:mi basta il tavolo*/
			cursor_phase=db.query("tavolo", new String[] { "table_descr"}, 
				"_id = "+conto.getTableId(), null, null, null, null);
		else
			cursor_phase = db.query("comanda_,phase", new String[] { "phase_descr","phase.phase_index" }, 
										comandaSQLSelect + " AND comanda_phase = phase.phase_index", 
										null, "phase.phase_index", null, "phase.phase_index");

		// The old phases are dropped before the rebuild. From here on phase_cont must equal the
		// list position of the phase just added, because get(phase_cont) relies on it.
		clear();
		if (cursor_phase.moveToNext()) {
			do {
				ComandaPhase phase = null;
				
				if(mode==2) /* modalità conto */
				{
					String str = (residual_only ? context.getString(R.string.residual_bill) : context.getString(R.string.bill));
					phase = new ComandaPhase(phase_cont, str, 0);
				}
				else
				if(mode==1) /* modalità riepilogo: aggiungo il nome del tavolo */
				{
					String str = context.getString(R.string.summary) + " " + cursor_phase.getString(0);
					phase = new ComandaPhase(phase_cont, str, 0);
				}
				else
					phase = new ComandaPhase(phase_cont, cursor_phase.getString(0), cursor_phase.getInt(1));
                                
                                // The phase is added before it is filled, so get(phase_cont) below
                                // returns it.
                                add(phase);
                                
                                // Mode 1, and any mode other than 0 and 2, takes this category
                                // grouping path.
                                if(mode!=0 && mode!=2) /* raggruppamento per categoria */
				{
					// The query groups this bill's lines by product category, giving a count and
					// the lowest line id for each category.
					Cursor category_cursor = db.query("comanda_ , product , category", 
							new String[] {	"count(comanda_._id)", 
									"min(comanda_._id)", 
									"category_name",
									"product_category"}, 
							comandaSQLSelect + " AND comanda_product = product._id AND product_category = category._id", 
							null, "product_category", null, null);
					int prod_cont=0;
					if (category_cursor.moveToFirst()) {
						do {
							int min = category_cursor.getInt(1);
							String category_name_string = category_cursor.getString(category_cursor.getColumnIndex("category_name"));
							int count = category_cursor.getInt(0);
							long product_category=category_cursor.getInt(category_cursor.getColumnIndex("product_category"));
							
							// Each category becomes one line whose name is the category name, with
							// cost 0 and the category count as its quantity.
							ComandaData data = new ComandaData(0, "",phase_cont, prod_cont, category_name_string, null, 0, count, 0, product_category, min,false, "", 
								-1, false/*hasDivision*/,false, null, null, 0, "", null, 0, 0, 1,-1,null);
							get(phase_cont).add(data);
							prod_cont++;
						}while (category_cursor.moveToNext());
					}
					category_cursor.close();
					// Division lines (type 3) are grouped by description, giving their summed
					// cost, their count and their lowest id. Only that lowest id is kept as the
					// line's comandaIds.
					Cursor cursor_divisione_cat = db.query("comanda_",new String[] {"sum(comanda_cost)", "count(comanda_descr)","min(_id)","comanda_descr"}, "comanda_type = 3 AND " + comandaSQLSelect, null, "comanda_descr", null, null);
					if(cursor_divisione_cat!=null) {
						while(cursor_divisione_cat.moveToNext()) {
							ComandaPhase currentPhase = get(phase_cont);
							float cost = cursor_divisione_cat.getFloat(0);
							int qty= cursor_divisione_cat.getInt(1);
							long min = cursor_divisione_cat.getInt(2);
							String comanda_ids = String.valueOf(cursor_divisione_cat.getInt(2));
							String note = cursor_divisione_cat.getString(3);
							ComandaData cd = new ComandaData(0,"",phase_cont,prod_cont, null, null, cost, qty, 0, 0, min,true, comanda_ids, 0, false/*hasDivision*/,true, null, null, 1, null, note, 3, 0, 1,-1,null);
							currentPhase.add(cd);
						}
						cursor_divisione_cat.close();
					}
				}
				else /* modalità standard e conto */
				{
                                        Cursor cursor;
                                        Cursor cursor2;
                                        // Mode 0 reads only the lines of the phase in the current
                                        // cursor row.
                                        if(mode==0) // modalità standard: comande della fase
					{
						// The inner select gives one row per type-0 line of this phase, with the
						// ids and types of its variants joined by group_concat. This lets the
						// outer query compare variant sets as strings.
						String comandaSelect = "SELECT comanda_._id AS comanda_id ,comanda_phase,comanda_sent,comanda_product,comanda_cost,comanda_note,comanda_descr,comanda_type,comanda_fractional_sale,comanda_progressivo,comanda_progressivo_text,comanda_size_id, group_concat(comanda_variant_variant) AS comanda_variants, group_concat(comanda_variant_type) AS comanda_variants_types,comanda_menu_id,comanda_menu_type"
								+ " FROM comanda_ LEFT JOIN comanda_variant ON comanda_variant.comanda_variant_comanda = comanda_._id"
								+ " WHERE comanda_phase = "+cursor_phase.getInt(1)+" AND comanda_type = 0 AND " + comandaSQLSelect + " GROUP BY comanda_._id";
						
						// Rows that match on every column of this key collapse into one line, with
						// a count and a list of ids. With menus enabled, the menu id joins the
						// key, so lines from different menus stay apart.
						String comandaSelectGroup = "product._id,comanda_descr, comanda_sent,comanda_note,comanda_variants, comanda_variants_types, comanda_type,comanda_cost,comanda_fractional_sale";
						if (menuEnabled)
							comandaSelectGroup += ",comanda_menu_id";
                                                
                                                // Rows come back ordered by comanda_sent descending
                                                // and then by lowest id.
                                                cursor = db.query("product,("+comandaSelect+")", 
								new String[] { 	"count(comanda_id) AS comanda_count",
										"group_concat(comanda_id) AS comanda_ids",
										"min(comanda_id) AS comanda_min",
										"product._id AS product_id", 
										"product_category",
										"product_name",
										"product_secondary_name",
										"product_printers",
                                        "product_secondary_printers",
										"comanda_sent",
										"comanda_phase",							
										"comanda_cost",
										"comanda_note",
										"comanda_type",
										"comanda_descr",
										"comanda_fractional_sale",
										"comanda_progressivo",
										"comanda_progressivo_text",
										"comanda_size_id",
										"comanda_menu_id",
										"comanda_menu_type",
										"product_alternative_name"
                                                                        }, 
								"comanda_product = product._id",
								null,
                                comandaSelectGroup, null, "comanda_sent DESC , comanda_id");
						// Division lines of this phase are read one row each, with their
						// category's default printers joined in.
						cursor2 = db.query("comanda_ vc left join category tc on vc.comanda_category=tc._id", 
								new String[] { "vc._id as vcid" , "comanda_cost","comanda_descr","comanda_sent","comanda_category","comanda_phase", "comanda_payed","category_default_printers","category_secondary_default_printers"}, 
								"comanda_phase = " + cursor_phase.getInt(1) + " AND comanda_type = 3 AND " + comandaSQLSelect, null, null, null, null);
					}
					else // modalità conto
					{
                                                // Bill mode reads lines from every phase.
                                                // residual_only limits the product lines to unpaid
                                                // ones.
                                                String unpaid_only = "";
						if(residual_only)
							unpaid_only=" AND comanda_payed = 0";
						// conto complessivo
						String comandaSelect = "SELECT comanda_._id AS comanda_id ,comanda_product,comanda_payed,comanda_cost,comanda_note,comanda_fractional_sale,comanda_progressivo,comanda_progressivo_text,comanda_size_id,group_concat(comanda_variant_variant) AS comanda_variants, group_concat(comanda_variant_type) AS comanda_variants_types,comanda_type,comanda_descr,comanda_menu_id,comanda_menu_type"
                                                                        + " FROM comanda_ LEFT JOIN comanda_variant ON comanda_variant.comanda_variant_comanda = comanda_._id"
                                                                        + " WHERE " + comandaSQLSelect + unpaid_only +" GROUP BY comanda_._id";
						
						// Neither sent state nor phase is in this key, so the same item ordered in
						// different phases merges into one bill line.
						String comandaSelectGroup = "product._id, comanda_variants, comanda_variants_types, comanda_descr,comanda_note" +
													",comanda_type,comanda_cost,comanda_fractional_sale"; 
						if (menuEnabled)
							comandaSelectGroup += ",comanda_menu_id";
						
						cursor = db.query("product,("+comandaSelect+")", new String[] {"count(comanda_id) AS comanda_count", 
														"group_concat(comanda_id) AS comanda_ids",
														"min(comanda_id) AS comanda_min",
														"product._id AS product_id",
														"product_category",
														"product_name",
														"product_secondary_name",
														"product_printers",
                                "product_secondary_printers",
														"comanda_cost",
														"comanda_payed",
														"comanda_note",
														"comanda_type",
														"comanda_descr",
														"comanda_fractional_sale",
														"comanda_progressivo",
														"comanda_progressivo_text",
														"comanda_size_id",
														"comanda_menu_id",
														"comanda_menu_type",
														"product_alternative_name"
                                                                                },
							"comanda_product = product._id", null,
                            comandaSelectGroup, null, "comanda_id, comanda_descr");
						
						// In bill mode only unpaid division lines are read, whatever residual_only
						// is.
						cursor2 = db.query("comanda_ vc left join category tc on vc.comanda_category=tc._id", 
								new String[] { "vc._id as vcid" , "comanda_cost","comanda_descr","comanda_sent","comanda_category","comanda_phase", "comanda_payed","category_default_printers","category_secondary_default_printers"}, 
								"comanda_type = 3 AND " + comandaSQLSelect + " AND comanda_payed=0", null, null, null, null);
					}
					
					int prod_cont=0;
					if (cursor.moveToFirst()) {
						do {
							// The lowest id in the group becomes the line's comanda_id. It also
							// picks the line whose variants are loaded below.
							int min = cursor.getInt(cursor.getColumnIndex("comanda_min"));	// min(id)
							int count = cursor.getInt(cursor.getColumnIndex("comanda_count"));
							// comanda_payed is selected only in bill mode, so in mode 0
							// getColumnIndex returns -1 and residual_payed stays false.
							int payedIdx = cursor.getColumnIndex("comanda_payed");
							boolean residual_payed = false;
							if(payedIdx!=-1)
								residual_payed = (cursor.getInt(payedIdx) == 1);

							// The stored value is split on "|": the first field is read as the
							// fraction and the second as the type, with 1 and 0 given as
							// fallbacks.
							String fractionalSaleStr = cursor.getString(cursor.getColumnIndex("comanda_fractional_sale"));
							float quantity_fraction = 1;
							int quantity_type = 0;
							if( fractionalSaleStr != null) {
								String[] fs = fractionalSaleStr.split("\\|");
								Splitter s = new Splitter( fs );
								quantity_fraction = s.getFloat(0,1);
								quantity_type  = s.getInt(1, 0);
							}
							
							// Type 0 counts whole units. Any other type uses the fraction, so
							// "0.5|1" gives a quantity of 0.5.
							float quantity = (quantity_type==0? 1 : quantity_fraction);

							int comandaProgressivo = cursor.getInt(cursor.getColumnIndex("comanda_progressivo"));
							String comandaProgressivoText = cursor.getString(cursor.getColumnIndex("comanda_progressivo_text"));

							String product_name_string = cursor.getString(cursor.getColumnIndex("product_name"));
							String product_secondary_name_string = cursor.getString(cursor.getColumnIndex("product_secondary_name"));

							float unit_cost_float = cursor.getFloat(cursor.getColumnIndex("comanda_cost"));
							long product_id = cursor.getInt(cursor.getColumnIndex("product_id"));
							long product_category = cursor.getInt(cursor.getColumnIndex("product_category"));
							long comanda_id = min;

							// Only mode 0 can mark a line as sent, and only when comanda_sent
							// equals 2. sent_int keeps the raw value.
							boolean sent = (mode == 0) && (cursor.getInt(cursor.getColumnIndex("comanda_sent")) == 2);
							String comanda_ids = cursor.getString(cursor.getColumnIndex("comanda_ids"));
							// The phase is -1 in bill mode because comanda_phase is not selected
							// there.
							int comanda_phase = (mode == 0) ? cursor.getInt(cursor.getColumnIndex("comanda_phase")) : -1;
							
							int[] product_printers_list = Utils.getPrinterListFromTextField(cursor.getString(cursor.getColumnIndex("product_printers")));
							int[] product_secondary_printers_list = Utils.getPrinterListFromTextField(cursor.getString(cursor.getColumnIndex("product_secondary_printers")));
							int sent_int = (mode==0) ? cursor.getInt(cursor.getColumnIndex("comanda_sent")): 0;
							String comanda_note = cursor.getString(cursor.getColumnIndex("comanda_note"));
							String comanda_descr = cursor.getString(cursor.getColumnIndex("comanda_descr"));
							int comanda_type = cursor.getInt(cursor.getColumnIndex("comanda_type"));
							int comanda_size_id = cursor.getInt(cursor.getColumnIndex("comanda_size_id"));
							String product_alternative_name = cursor.getString(cursor.getColumnIndex("product_alternative_name"));
							
							ComandaData data = new ComandaData(comandaProgressivo, comandaProgressivoText,
									phase_cont, prod_cont, 
									product_name_string, product_secondary_name_string, 
									unit_cost_float, count, product_id, product_category, comanda_id,
									sent, comanda_ids, comanda_phase, false/*hasDivision*/, residual_payed, 
									product_printers_list, product_secondary_printers_list, sent_int, comanda_note, comanda_descr,comanda_type,
									quantity_type, quantity, comanda_size_id, product_alternative_name);
							
							// The menu id and the menu type are set only when they are non-empty
							// strings.
							String menuId = cursor.getString(cursor.getColumnIndex("comanda_menu_id"));
							if ( menuId != null && !menuId.equals("") )
								data.item.setMenuId(menuId);
							
							menuId = cursor.getString(cursor.getColumnIndex("comanda_menu_type"));
							if ( menuId != null && !menuId.equals("") )
								data.item.setMenuType(menuId);
							
							// Variants are loaded from the lowest-id line only. Lines in a group
							// share the same variant ids and types through the group key, so one
							// line stands for all of them.
							Cursor variant_cursor = db.query("comanda_,comanda_variant,variant", 
									new String[] { 	"variant_name", 
													"variant_secondary_name", 
													"comanda_variant_cost",
													"variant_type",
													"comanda_variant_type",
													"comanda_variant_quantity",
													"variant._id AS variant_id"}, 
									"comanda_._id = " + min + " AND " + 
									"comanda_variant.comanda_variant_comanda = comanda_._id" +
									" AND " +
									"comanda_variant.comanda_variant_variant = variant._id",
									null, null, null, null);
							if (variant_cursor.moveToFirst()) {
								do {
									float variant_cost_float = variant_cursor.getFloat(variant_cursor.getColumnIndex("comanda_variant_cost"));
									data.item.addVariant(variant_cursor.getString(variant_cursor.getColumnIndex("variant_name")), 
														variant_cursor.getString(variant_cursor.getColumnIndex("variant_secondary_name")), 
														variant_cost_float,
														variant_cursor.getInt(variant_cursor.getColumnIndex("variant_type")),
														variant_cursor.getInt(variant_cursor.getColumnIndex("comanda_variant_type")),
														variant_cursor.getInt(variant_cursor.getColumnIndex("comanda_variant_quantity")),
														variant_cursor.getInt(variant_cursor.getColumnIndex("variant_id")));
								} while (variant_cursor.moveToNext());
							}
							variant_cursor.close();
                                                        
							// Menu lines are held back from the phase here and handled after the
							// division lines.
							if (menuEnabled && menuList != null && data.item.getMenuId() != null && !(data.item.getMenuId().equals(""))) {
								menuList.add(data);
							} else
								get(phase_cont).add(data);
							// prod_cont advances for held-back menu lines too, so the positions
							// passed to ComandaData can skip numbers.
							prod_cont++;
						} while (cursor.moveToNext());
					}
					
					cursor.close();
					// Each division line is added after the product lines with quantity 1, and its
					// own row id is its comandaIds.
					if(cursor2!=null) {
						while(cursor2.moveToNext()) {
							ComandaPhase currentPhase = get(phase_cont);
							float cost = cursor2.getFloat(cursor2.getColumnIndex("comanda_cost"));
							long category = cursor2.getInt(cursor2.getColumnIndex("comanda_category"));
							long vcid = cursor2.getInt(cursor2.getColumnIndex("vcid"));
							boolean sent = (mode==0) && (cursor2.getInt(cursor2.getColumnIndex("comanda_sent")) == 2);
							String comanda_ids = String.valueOf(cursor2.getInt(cursor2.getColumnIndex("vcid")));
							int comanda_phase = (mode==0) ? cursor2.getInt(cursor2.getColumnIndex("comanda_phase")) : -1;
							boolean res_payed = cursor2.getInt(cursor2.getColumnIndex("comanda_payed")) == 1;
						
							int[] category_printers_list = Utils.getPrinterListFromTextField(cursor2.getString(cursor2.getColumnIndex("category_default_printers")));
							int[] category_secondary_printers_list = Utils.getPrinterListFromTextField(cursor2.getString(cursor2.getColumnIndex("category_secondary_default_printers")));
						
							int sent_int = (mode==0) ? cursor2.getInt(cursor2.getColumnIndex("comanda_sent")): 0;	
							String note = cursor2.getString(cursor2.getColumnIndex("comanda_descr"));
														
							ComandaData cd = new ComandaData(0,"",phase_cont,prod_cont, null, null, cost, 1, 0, category, vcid,sent, comanda_ids, comanda_phase, false/*hasDivision*/,res_payed, 
									category_printers_list, category_secondary_printers_list, sent_int, null, note, 3, 0, 1,-1,null);
							currentPhase.add(cd);
						}
						cursor2.close();
					}
					// menuList è la lista delle comande relative a menu
					if (menuEnabled && menuList != null && menuList.size() > 0) {
						// controllo se il menu è completato
						ArrayList<Menu> menus = new ArrayList<Menu>();
						// This map links each menu instance id to the product ids of its lines.
						// Menu.isMenuCompleted checks it later.
						HashMap<String, ArrayList<Long>> hashtable = new HashMap<String, ArrayList<Long>>();
						for (ComandaData cd : menuList) {
							String menu_id = cd.item.getMenuId();
							boolean found = false;
							// When this menu instance was already seen, only the line's
							// description is added to its notes.
							for (Menu m : menus) {
								if (m.id.equals(menu_id)) {
									// se esiste già il menu, aggiungo la descrizione della sottocomanda
									m.notes += cd.item.descr + " \n";
									found = true;
								}
							}
							if (!found) {
								// The menu is looked up by its menu type. When no menu is found,
								// the line is shown on its own in the current phase.
								Menu m = Menu.getMenuById(cd.item.getMenuType());
								if (m != null) {
									m.id = menu_id;
									m.notes += cd.item.descr + " \n";
									menus.add(m);
								} else
									get(phase_cont).add(cd);
							}
							if (menu_id != null) {
								// aggiungo alla ArrayList l'id del prodotto
								if (hashtable.containsKey(menu_id)) {
									hashtable.get(menu_id).add(cd.item.productId);
								} else {
									ArrayList<Long> arrayList = new ArrayList<Long>();
									arrayList.add(cd.item.productId);
									hashtable.put(menu_id, arrayList);
								}
							}
						}
						// A completed menu becomes one line. An incomplete one puts its held-back
						// lines back into the phase one by one.
						for (Menu m : menus) {
							long comandaId = -1;
							if (Menu.isMenuCompleted(m.menuId, hashtable.get(m.id))) {
								// recupero il codice della comanda relativa al menu
								for (ComandaData cd : menuList) {
									if (m.id.equals(cd.item.getMenuId()))
										comandaId = cd.item.comandaId;
								}
								// cerco il listino correlato....
								float price = m.menuPrice1;
								// The price list is read from the first row with this menu id.
								// Lists 1 to 4 pick the matching price, and any other value, or no
								// row at all, falls back to menuPrice1.
								String query = "SELECT DISTINCT comanda_listino FROM comanda WHERE comanda_menu_id = ?";
								Cursor c = Static.dataBase.rawQuery(query, new String[]{m.id});
								if (c.moveToFirst())
									switch (c.getInt(c.getColumnIndex("comanda_listino"))) {
									case 1:
										price = m.menuPrice1;
										break;
									case 2:
										price = m.menuPrice2;
										break;
									case 3:
										price = m.menuPrice3;
										break;
									case 4:
										price = m.menuPrice4;
										break;
									default:
										price = m.menuPrice1;
										break;
									}
								c.close();
                                                                
								// The menu line counts as one unit. It is marked sent and unpaid,
								// its note is the joined descriptions of its lines, and it has no
								// product id or printers.
								ComandaData cd = new ComandaData(0, "", phase_cont, prod_cont++, m.menuName, m.menuName, price, 1, 0, 0, comandaId, true, ""+comandaId, 0, false, false, null, null, 1, m.notes, m.menuName, 0, 0, 1, -1, null);
								cd.item.setMenuType(m.menuId);
								cd.item.setMenuId(m.id);
								
								// A menu whose menuCoperto is 0 adds one to contati, which later
								// removes one cover from the type-14 lines.
								if (m.menuCoperto == 0)
									contati++;
								
								get(phase_cont).add(cd);
							} else {
								// menu non completo: aggiungo le singole sottocomande
								for (ComandaData cd : menuList) {
									if (m.id.equals(cd.item.getMenuId())) {
										get(phase_cont).add(cd);
									}
								}								
							}
						}
					}
				}

				phase_cont++;
			} while (cursor_phase.moveToNext());
		}
		cursor_phase.close();
		
		// Cover lines need at least one phase, because they are put into get(0).
		if (phase_cont>0 )
		{	
			// With residual_only the cover rows are limited to unpaid ones. When per-cover
			// division printing is on, 'pro capite' rows are kept as well, for example " AND
			// (comanda_payed = 0 OR comanda_descr = 'pro capite')". With only the config flag set,
			// no filter is added.
			String cond_residual = "";
			if (residual_only)
				cond_residual = "comanda_payed = 0";
				
			String cond_coperti = "";
			if (Static.Configs.stampa_divisione_per_coperto)
				cond_coperti = "comanda_descr = 'pro capite'";
			
			String cond_payed = "";
			if (cond_residual.length()>0 && cond_coperti.length()>0)
				cond_payed = " AND (" + cond_residual + " OR "+cond_coperti+")";
			else if (cond_residual.length()>0)
				cond_payed = " AND " + cond_residual;
			
			// Cover rows (type 14) are grouped by cost, so each distinct cover price gives one row
			// with its count, lowest id and list of ids.
			Cursor cursor = db.query("comanda_", 
						new String[] {"comanda_cost", "COUNT(comanda_cost)","MIN(_id)","group_concat(_id)","comanda_descr"}, 
						"comanda_type = 14 AND "+comandaSQLSelect+cond_payed, 
						null, "comanda_cost", null, "comanda_type");
				
			while (cursor.moveToNext()) {
                                int coperti = cursor.getInt(1);
				// i coperti già conteggiati nei menu vengono sottratti
				if (contati > 0) {
					int sottratti = Math.min(contati, coperti);
					coperti -= sottratti;
					contati -= sottratti;
				}
				if (coperti > 0)
				{
					// Each cover row is put at position 0 of the first phase, so later rows end up
					// ahead of earlier ones. The line is marked sent and paid, with the remaining
					// covers as its quantity.
					ComandaPhase cp = get(0);
					float cost = cursor.getFloat(0);
					long min = cursor.getInt(2);
					String comanda_ids = cursor.getString(3);
					String descr = cursor.getString(4);
					cp.add(0,
							new ComandaData(0,"",0,0, null, null, cost, coperti, 0, 0, min,true, comanda_ids, 0, false/*hasDivision*/,true, 
							null, null, 1, null, descr, 14, 0, 1,-1,null)
							); // 1 coperto con quantità coperti
				}
			}
			cursor.close();
		}
	}
	
};
