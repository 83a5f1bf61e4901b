package com.ixvibex.pos.bills;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvibex.pos.admin.pricelist.Coperto;
import com.ixvibex.pos.fiscalprinter.VatItem;
import com.ixvibex.pos.fiscalprinter.VatTable;
import com.ixvibex.pos.utils.Splitter;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.VariantList;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class POSBillItemList {

	public static final int ITEM_ARTICOLO_STANDARD			= 0;
	public static final int ITEM_VARIANTE					= 1;
	public static final int ITEM_VENDITA_REPARTO			= 3;
	public static final int ITEM_SUBTOTALE					= 4;
	public static final int ITEM_MAGGIORAZIONE_SUBTOTALE	= 5;
	public static final int ITEM_SCONTO_SUBTOTALE			= 7;
	public static final int ITEM_ABBUONO					= 8;
	public static final int ITEM_MAGGIORAZIONE				= 11;
	public static final int ITEM_RESO						= 10;
	public static final int ITEM_COPERTO 					= 14;
	public static final int ITEM_VOUCHER 					= 15;
	public static final int ITEM_NFC						= 16;
	public static final int ITEM_BILANCIO_TICKET			= 17;
	public static final int ITEM_SERVICE_CHARGE				= 12;

	public static final int DESTINATION_CLIENT		= 0;
	public static final int DESTINATION_TABLE			= 1;
	public static final int DESTINATION_PENDING		= 2;

	public static final int CLOSED	= 0;
	public static final int OPEN	= 1;
	public static final String ItemProCapiteDescription = "pro capite";


	public ArrayList<POSBillItem> blist = new ArrayList<POSBillItem>();
	public ArrayList<POSBillItem> slist = new ArrayList<POSBillItem>();
	private VatTable vatTable;
	private float totale_netto,totale_tax;
	
	public class Pagamento {
		public int index;
		public String description;
		public float amount;
		public float secondCurrencyAmount = 0;

		public Pagamento(int i, String desc, float amt, float secondAmt) {
			index = i;
			description = desc;
			amount = amt;
			secondCurrencyAmount = secondAmt;
		}
	}

	private boolean printing = false;
	private int status = CLOSED;
	public long conto = Conto.PENDING_BILL.intValue();
	public boolean busy = false;
	public ArrayList<Pagamento> pagamenti;
	public float parzialePagato = 0;
	Context context;
	private boolean sendToDisplayActive = false;

	public RipartizioneReparti ripartizioneReparti = new RipartizioneReparti();
	public RipartizioneIva tassePerIva = new RipartizioneIva();

	boolean groubByTimestamp = false;

	public POSBillItemList(Context context) {
		this.context = context;
		loadVatTable();
		pagamenti = new ArrayList<Pagamento>();
	}

	public POSBillItemList(Context context, long conto) {
		this.conto = conto;
		this.context = context;
		loadVatTable();
		pagamenti = new ArrayList<Pagamento>();
		populate();
	}

	public POSBillItemList(Context context, boolean sendToDisplayActive) {
		this.context = context;
		this.sendToDisplayActive = sendToDisplayActive;
		loadVatTable();
		pagamenti = new ArrayList<Pagamento>();
	}

	public void addPayment(int index, String desc, float amt, float secondAmt) {
		pagamenti.add(new Pagamento(index, desc, amt, secondAmt));
		parzialePagato += amt;
	}

	void loadVatTable() {
		vatTable = new VatTable();
	}

	public void clear() {
		blist.clear();
		slist.clear();
		
		parzialePagato = 0;
		pagamenti.clear();
	}

	public void close() {
		status = CLOSED;
	}

	public void open() {
		status = OPEN;
	}

	public void reset() {
		clear();
		open();
	}

	public void setPrinting(boolean p) {
		printing = p;
	}

	public boolean isPrinting() {
		return printing;
	}

	public void complete() {
		close();
		clear();
	}


	/**
     *         This method returns true if the conto is opened
     *       */
	public boolean isOpened() {
		return status == OPEN;
	}

	public int getStatus() {
		return status;
	}

	/**
     *         This method will remove the item from the current bill
     *         	
     *         @param      index                 Index represent the rows in the item list
     *       */	
	public void remove(int index) {
		blist.remove(index);
	}

	/**
     *         This method will returns item POSBillItem from the list
     *         	
     *         @param      index                 Index represent the rows in the item list
     *       */
	public POSBillItem get(int index) {
		return blist.get(index);
	}
	
	public int addAt(POSBillItem item,int index){
		if (status == CLOSED) {
			clear();
			open();
		}
		
		blist.add(index,item);
		return blist.size();
	}

	/**
     *         This method will add item POSBillItem into the list
     *       */
	public int add(POSBillItem item) {
		if (status == CLOSED) {
			clear();
			open();
		}
		blist.add(item);
		return blist.size();
	}

	/**
     *         This method will add the value to the existing item quantity if the POSBillItem has been found,
     *         searching from the end of the list back to the last subtotal (prsp);
     *         otherwise the item is appended
     *       */
	public int addOrIncrement(POSBillItem item) {
		if (status == CLOSED) {
			clear();
			open();
		}

		/* find last subtotal to search from that point.. */
		int prsp = 0;
		for (int i = 0; i < size(); i++) {
			if (getType(i) == ITEM_SUBTOTALE) {
				/* check for scontoCliente modifers */
				if (i < size() - 1 &&
						(isScontoClienteSubtotale(i+1) || getType(i+1) == ITEM_SERVICE_CHARGE))
					;
				else
					prsp = i + 1;
			}
		}


		/* if category 0 , take last item category */
		if(item.itemCategory == 0)
			item.itemCategory = getLastItemCategory();


		/* avoid mixing saved and unsaved items;
		 * only applied to standard items */
		if(item.itemType == ITEM_ARTICOLO_STANDARD)
		for (int i = size() - 1; i >= prsp; i--)
			if (getId(i) == item.itemId) {
				if ((getVariantList(i) == null || getVariantList(i).size() == 0) &&
						((item.variantList == null || item.variantList.size() == 0)))
				{
					/* (also) check prices */
					if (getPrice(i) == item.getItemPrice() && (item.variantList == null || item.variantList.size() == 0)) {
						/* increment only if the saved state is the same */
						if ((hasBeenAlreadySaved(i) && item.itemSaved) ||
								(!hasBeenAlreadySaved(i) && !item.itemSaved))
							setQuantity(i, getQuantity(i) + item.itemQuantity);

						else
							add(item);
					} else
						add(item);
				} else {
					if (getVariantList(i) != null && getVariantList(i).size() != 0) {
						if ((getVariantList(i).size() != 0) && (checkSameVariantSet(get(i), item)) ) {
							/* (also) check prices */
							if (getPrice(i) == item.getItemPrice())
								setQuantity(i, getQuantity(i) + item.itemQuantity);
							else
								add(item);
						}
						else 
							add(item);
					}
					else
						add(item);
				}

				return size();
			}

		add(item);
		return size();
	}
	
	
	private boolean checkSameVariantSet(POSBillItem item1,POSBillItem item2){
		if (item1.variantList == null || item2.variantList == null)
			return false;
		if (item1.variantList.size() != item2.variantList.size())
			return false;
		for (int i=0;i<item1.variantList.size();i++){
			if (item1.variantList.getId(i) != item2.variantList.getId(i))
				return false;
			if (item1.variantList.getType(i) != item2.variantList.getType(i))
				return false;
		}
		return true;
	}

	public long getCategoria(int position) {
		long category = blist.get(position).itemCategory;
		return category;
	}

	long getCategoria(ArrayList<POSBillItem> list, int position) {
		long category = list.get(position).itemCategory;
		return category;
	}

	public int getVATIndex(int position) {
		return blist.get(position).itemVATIndex;
	}
	
	public float getVat(int position) {
		return blist.get(position).itemVATValue;
	}

	float getVat(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemVATValue;
	}

	public int getQuantity(int position) {
		return blist.get(position).itemQuantity;
	}


	int getQuantity(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemQuantity;
	}


	public void setQuantity(int position, int quantity) {
		blist.get(position).itemQuantity = quantity;
	}

	public void setPrice(int position, float price) {
		blist.get(position).setItemPrice(price);
	}

	public void setItemQuantitySold(int position, float itemQuantitySold) {
		blist.get(position).itemQuantitySold = itemQuantitySold;
	}

	public void setNote(int position, String note) {
		blist.get(position).itemNote = note;
	}

	public void changePriceList(int priceList) {

		int type;
		float variation;

		for (int i = 0; i < size(); i++) {
			type = getType(i);
			switch (type) {
				case ITEM_RESO:
				case ITEM_ARTICOLO_STANDARD:
					setPrice(i, ProductList.getProductPrice(getId(i), priceList, getSize(i)));
					POSBillItemVariantList vil = getVariantList(i);
					if (vil != null && vil.size() > 0) {
						/* change prices for variants as well */
						for (int j = 0; j < vil.size(); j++) {
							if (vil.getType(j) == 0)
								vil.setCost(j, VariantList.getVariantPriceMinus(vil.getId(j), priceList));
							else
								vil.setCost(j, VariantList.getVariantPricePlus(vil.getId(j), priceList));
						}
					}
					break;
				case ITEM_COPERTO:
					break;
				case ITEM_SUBTOTALE:
					setPrice(i, getParziale(i));
				case ITEM_MAGGIORAZIONE_SUBTOTALE:
				case ITEM_SCONTO_SUBTOTALE:
				case ITEM_ABBUONO:
				case ITEM_MAGGIORAZIONE:
					variation = getPercentVariation(i);
					if (variation > 0)
						setPrice(i, (Math.round((getItemAmount(i-1) * variation / 100)*100))/100f);
					break;
			}
		}
	}

	public String getName(int position) {
		return blist.get(position).itemName;
	}

	String getName(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemName;
	}

	public String getAlternativeName(int position) {
		return blist.get(position).getAlternativeName();
	}

	public String getSecondaryName(int position) {
		return blist.get(position).getSecondaryName();
	}

	public String getNote(int position) {
		return blist.get(position).itemNote;
	}

	public int getPhase(int position) {
		return blist.get(position).itemPhase;
	}

	public float getItemQuantitySold(int position) {
		return blist.get(position).itemQuantitySold;
	}

	float getItemQuantitySold(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemQuantitySold;
	}

	public float getPrice(int position) {
		return blist.get(position).getItemPrice();
	}

	float getPrice(ArrayList<POSBillItem> list, int position) {
		return list.get(position).getItemPrice();
	}

	public double getListPrice(int position) {
		return blist.get(position).getItemListPrice();
	}

	double getListPrice(ArrayList<POSBillItem> list, int position) {
		return list.get(position).getItemListPrice();
	}

	public long getCentPrice(int position) {
		return blist.get(position).getCentItemPrice();
	}

	public float getPercentVariation(int position) {
		return blist.get(position).itemPercentage;
	}

	public float getAbsolutePrice(int position) {
		return blist.get(position).getAbsoluteItemPrice();
	}

	public long getId(int position) {
		return blist.get(position).itemId;
	}
	public int getSize(int position) {
		return blist.get(position).itemSize;
	}

	long getId(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemId;
	}

	public int getUnique(int position) {
		return blist.get(position).uniqueId;
	}

	public float getVatValue(int position) {
		return blist.get(position).itemVATValue;
	}

	public boolean isVatFree(int position) {
		return blist.get(position).itemVATFree;
	}

	boolean isVatFree(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemVATFree;
	}

	public int getType(int position) {
		return blist.get(position).itemType;
	}

	int getType(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemType;
	}

	public boolean isScontoClienteSubtotale(int position) {
		return blist.get(position).isScontoClienteSubtotale();
	}

	public long getTimestamp(int position) {
		return blist.get(position).itemTimestamp;
	}

	public void setType(int position, int type) {
		blist.get(position).itemType = type;
	}


	/**
     * This method is used to get the last Item of the BillItemList
     **/
	public POSBillItem getLastItem() {
		if (size() > 0)
			return blist.get(size() - 1);
		else
			return null;
	}


	public int getLastStandardItemPosition() {
		if (size() > 0) {
			for(int i = size()-1; i>0; i--) {
				POSBillItem item = blist.get(i);
				if(item.itemType == ITEM_ARTICOLO_STANDARD)
					return i;
			}
		}
		return 0;
	}


	/**
     *         This method is used to get the last Item type from the BillItemList
     **/	
	public int getLastItemType() {
		if (size() > 0) {
			int res = blist.get(size() - 1).itemType;
			
			if (res == ITEM_SERVICE_CHARGE || isScontoClienteSubtotale(size()-1)) {
				res = blist.get(size() - 2).itemType;
				if (res == ITEM_SUBTOTALE)
					res = blist.get(size() - 3).itemType;
			}
			return res;
		}
		return -1;
	}

	public int getItemType(int position) {
		return blist.get(position).itemType;
	}

	/**
     *         This method will get the last item category of the item list
     **/ 
	public long getLastItemCategory() {
		if (size() > 0)
			return blist.get(size() - 1).itemCategory;
		else
			return 0;
	}

	/**
     *         This method will get the last item vat value of the item list
     **/ 
	public float getLastItemVATValue() {
		if (size() > 0)
			return blist.get(size() - 1).itemVATValue;
		else
			return 0;
	}

	/**
     *         This method will get the last item vat index of the item list
     **/ 	public int getLastItemVATIndex() {
		if (size() > 0)
			return blist.get(size() - 1).itemVATIndex;
		else
			return 0;
	}

	/**
     *        This method will perform below functionality,
             1) Get the last item index
             	1.a) if the last item is a "Service Charge" or a customer subtotal discount, minus 1 from last item index,
             		 to get next record before it
             2) Once get the item record, to call for the cost
     **/
	public float getLastItemCost() {
		if (size() > 0) {
			int item = size() - 1;
			if(blist.get(item).itemType == ITEM_SERVICE_CHARGE) {
				item = size() - 2;
			} else if(isScontoClienteSubtotale(item)) {
				item = size() - 2;
			}
			return getItemAmount(item);
		} else
			return 0;
	}

	public int getSaleMeasure(int position) {
		return blist.get(position).itemSaleMeasure;
	}

	int getSaleMeasure(ArrayList<POSBillItem> list, int position) {
		return list.get(position).itemSaleMeasure;
	}

	public boolean hasBeenSent(int position) {
		return blist.get(position).itemSent;
	}

	private boolean hasBeenAlreadySaved(int position) {
		return blist.get(position).itemSaved;
	}


	/**
     *         This method will check if the current item list has unsaved items
     **/
	public boolean hasUnsavedItems() {
		for (int i = 0; i < size(); i++)
			if (blist.get(i).itemSaved == false)
				return true;
		return false;
	}

	public int size() {
		return blist.size();
	}
	
	public int sizeIncludingStorno() {
		return blist.size() + slist.size();
	}

	int size(ArrayList<POSBillItem> list) {
		return list.size();
	}

	/**
     *        This method will load the items of the conto from the table "comanda"
              
              @param conto_id
     **/
	public int populate(long conto_id) {
		this.conto = conto_id;
		return populate();
	}


	/**
     *        This method will load the items of the conto from the table "comanda"
              
              @param conto_id
     **/
	public int populate(long conto_id, boolean byTimestamp) {
		this.conto = conto_id;
		this.groubByTimestamp = byTimestamp;
		return populate();
	}

	private int populate() {
		int added = 0;
		String querystring;
		
		clear();

		if (conto != Conto.PENDING_BILL.intValue())
			querystring = "select c.*, product_name,product_category"
					+ " from comanda c"
					+ " left join product p "
					+ " on p._id=comanda_product"
					+ " where comanda_conto=" + conto
					+ " order by c._id";
		else
			querystring = "select c.*, product_category"
					+ " from comanda c"
					+ " left join product p "
					+ " on p._id=comanda_product"
					+ " where comanda_conto=" + conto
					+ " order by _id";

		POSBillItem item;
		Cursor cursor = Static.dataBase.rawQuery(querystring, null);
		String name;
		int id;
		long product;
		long category = 0;
		int type;
		float cost, vatVal = 0;
		String note;
		boolean sent, saved;
		int phase;
		long phase_time;
		int sizeId;

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToNext();
			id = cursor.getInt(cursor.getColumnIndex("_id"));

			if (conto == Conto.PENDING_BILL.intValue())
				name = cursor.getString(cursor.getColumnIndex("comanda_descr"));
			else {
				name = cursor.getString(cursor.getColumnIndex("product_name"));
				if(name == null || name.length() == 0)
					name =  cursor.getString(cursor.getColumnIndex("comanda_descr"));
			}

			product = cursor.getLong(cursor.getColumnIndex("comanda_product"));
			long dept = cursor.getLong(cursor.getColumnIndex("product_category"));
			type = cursor.getInt(cursor.getColumnIndex("comanda_type"));
			cost = (cursor.getFloat(cursor.getColumnIndex("comanda_cost")) * 100) / 100f;
			note = cursor.getString(cursor.getColumnIndex("comanda_note"));
			sent = (cursor.getInt(cursor.getColumnIndex("comanda_sent")) != 0 ? true : false);
			saved = (cursor.getInt(cursor.getColumnIndex("comanda_saved")) != 0 ? true : false);
			phase = cursor.getInt(cursor.getColumnIndex("comanda_phase"));
			phase_time = cursor.getLong(cursor.getColumnIndex("comanda_phase_time"));
			sizeId = cursor.getInt(cursor.getColumnIndex("comanda_size_id"));

			String fractional_sale = cursor.getString(cursor.getColumnIndex("comanda_fractional_sale"));
			float quantitySold = 1;
			int saleMeasure = 0;

			if (fractional_sale != null) {
				String[] ss = fractional_sale.split("\\|");

				Splitter sp = new Splitter(ss);

				quantitySold = sp.getFloat(0, 1f);
				saleMeasure = sp.getInt(1, 0);
			}
			if (saleMeasure == 0)
				quantitySold = 1;

			int vatIndex;
			if (type == ITEM_MAGGIORAZIONE_SUBTOTALE
					|| type == ITEM_SUBTOTALE
					|| type == ITEM_SCONTO_SUBTOTALE
					|| type == ITEM_COPERTO
					|| type == ITEM_VOUCHER) {
				category = dept;
				vatIndex = 0;
				vatVal = 0;
			}
			else if (type == ITEM_ABBUONO
					|| type == ITEM_MAGGIORAZIONE) {
				/* uses the category of the previous item; the vat value is kept as well */
				vatIndex = CategoryList.Category.getVATbyCategoryIndex(category).vatIndex;
			}
			else if(type == ITEM_VENDITA_REPARTO){
				category = CategoryList.Category.getDeptByName(name);
				VatItem vat_item = CategoryList.Category.getVATbyCategoryIndex(category);
				vatIndex = vat_item.vatIndex;
				vatVal = vat_item.vatValue;
			}
			else {
				category = dept;
				VatItem vat_item = CategoryList.Category.getVATbyCategoryIndex(category);
				vatIndex = vat_item.vatIndex;
				vatVal = vat_item.vatValue;
			}

			boolean vatFree = false;
			if (type == ITEM_SCONTO_SUBTOTALE
					|| type == ITEM_COPERTO
					|| type == ITEM_SUBTOTALE
					|| type == ITEM_VOUCHER
					|| type == ITEM_SERVICE_CHARGE
					|| type == ITEM_MAGGIORAZIONE_SUBTOTALE) {
				if(type == ITEM_COPERTO){
					VatItem coperto_vat_item = Coperto.getVat();
					vatIndex = coperto_vat_item.vatIndex;
					vatFree = vatIndex == 0;
					vatVal = coperto_vat_item.vatValue;
				}
				else if(type == ITEM_VOUCHER){
					vatVal = 0;
					vatIndex = 0;
					vatFree = true;
				}
			}
			else {
				/* check if vat free */
				if (CategoryList.Category.isVatFree(category)) {
					vatFree = true;
					vatIndex = 0;
					vatVal = 0;
				}
			}
			item = new POSBillItem(product, name, type, category, 1, cost, phase,
					note, vatIndex, vatVal, vatFree, quantitySold, saleMeasure,
					sent, saved, phase_time, sizeId);

			/* and now.. grab variants (if any).. */
			POSBillItemVariantList vil = new POSBillItemVariantList();
			vil.populate(id);
			item.variantList = vil;
			
			// storno data; items with a storno reason go to slist
            int removeType = cursor.getInt(cursor.getColumnIndex("comanda_storno_type"));
            int removeReason = cursor.getInt(cursor.getColumnIndex("comanda_storno_reason"));
            String removeNote = cursor.getString(cursor.getColumnIndex("comanda_storno_note"));
            item.removeType = removeType;
            item.removeReason = removeReason;
            item.removeNote = removeNote;
			
            if(removeReason==0) {
            	this.addOrIncrement(item);
            	added++;
            }
            else {
            	if (status == CLOSED) {
        			clear();
        			open();
        		}
            	slist.add(item);
            }
		}
		cursor.close();
		return added;
	}


	public POSBillItem createItem(){
		return new POSBillItem();
	}


	/**
     *         This method will return the item price of the product id
     *         
     *         @param productId
     **/ 
	public float findPrice(int productId) {
		for (int i = 0; i < size(); i++)
			if (getId(i) == productId)
				return getPrice(i);
		return 0;
	}

	/**
     *         This method will return the Item Total Amount
	*/ 	
	public float getTotale() {
        float res = 0;
        for (int i = 0; i < size(); i++) {
        	switch (getType(i)) {
	        	case ITEM_ARTICOLO_STANDARD:
	        		res += getItemAmount(i);
	        		break;
	        	case ITEM_MAGGIORAZIONE:
	        	case ITEM_MAGGIORAZIONE_SUBTOTALE:
	        	case ITEM_SERVICE_CHARGE:
	        		res += getPrice(i);
	        		break;
	        	case ITEM_SCONTO_SUBTOTALE:
	        	case ITEM_ABBUONO:
	        	case ITEM_RESO:
	        		res -= (getPrice(i) * getQuantity(i));
	        		break;
	        	case ITEM_COPERTO:
	        	case ITEM_VENDITA_REPARTO:
	        		res += getPrice(i) * getQuantity(i);
	        		break;
        	}
        }
        totale_netto=res;
        return res;
    }
	
	/**
     *         This method will return the subtotal amount of the first items of the list
              
              @param size number of items to sum, limited to the list size
     **/	
	public float getParziale(int size) {
		if (size > this.size())
			size = this.size();

		float res = 0;
		for (int i = 0; i < size; i++)
			if (getType(i) == ITEM_ARTICOLO_STANDARD)
			{
				res += getItemAmount(i);
			}
            else if(getType(i) == ITEM_SCONTO_SUBTOTALE ||
					getType(i) == ITEM_ABBUONO ||
					getType(i) == ITEM_RESO
					){
				res -= (getPrice(i) * getQuantity(i));
			}
			else if(getType(i) == ITEM_MAGGIORAZIONE ||
					getType(i) == ITEM_MAGGIORAZIONE_SUBTOTALE ||
					getType(i) == ITEM_SERVICE_CHARGE
					)
			{
                res += getPrice(i);
			}
			else if(getType(i) == ITEM_VENDITA_REPARTO ||
					getType(i) == ITEM_COPERTO)
				res += getPrice(i) * getQuantity(i);
		
		return res;
	}

	/**
     *         This method will return the total paid with the same payment index as the payment at position i
     *         	
     *         @param i position of the payment in the list
     **/
	public float getTotalePerPagamento(int i) {
		int currIndex = pagamenti.get(i).index;
		float res=0;
		for(int k=0;k<pagamenti.size();k++) {
			  Pagamento p = pagamenti.get(k);
			  if (p!= null && p.index==currIndex)
			     res+=p.amount;
		}
		return res;
	}
   

   /**
     *        This method will return the amount of the item, variants included
              
              @param index position of the item
     **/
	public float getItemAmount(int index){
		POSBillItemVariantList vil = getVariantList(index);
		float amount = 0;
		if (vil != null && vil.size() > 0) {
			/* add cost of variants */
			for (int j = 0; j < vil.size(); j++)
				amount += (vil.getCost(j) * getQuantity(index));
		}
		amount += getPrice(index) * getQuantity(index);
		return amount;
	}

   /**
     *        This method will return a copy of the item list
     **/

	public ArrayList<POSBillItem> getItemList() {
		ArrayList<POSBillItem> newList = new ArrayList<POSBillItem>();
		for(int i=0;i<size();i++)
			newList.add(blist.get(i));
		return newList;
	}

	public float getTotaleResi() {
		float res = 0;
		for (int i = 0; i < size(); i++)
			if (getType(i) == ITEM_RESO) {
				res += getItemAmount(i);
			}
		return res;
	}
	
	/**
     *         This method will return the total subtotal discount of the current item list
     **/
	public float getTotaleSconti() {
		float res = 0;
		for (int i = 0; i < size(); i++)
			if (getType(i) == ITEM_SCONTO_SUBTOTALE)
				res += getPrice(i);
		return res;
	}
	

     /**
     *         This method will return the  abbuono Total Amount
	*/ 
	public float getTotaleAbbuoni() {
		float res = 0;
		for (int i = 0; i < size(); i++)
			if (getType(i) == ITEM_ABBUONO)
				res += getPrice(i);
		return res;
	}

	/**
     *         This method will return the  maggiorazioni Total Amount
	* maggiorazioni = percentage increased 
	*/ 
	public float getTotaleMaggiorazioni() {
		float res = 0;
		for (int i = 0; i < size(); i++)
			if (getType(i) == ITEM_MAGGIORAZIONE_SUBTOTALE ||
					getType(i) == ITEM_MAGGIORAZIONE)
				res += getPrice(i);
		return res;
	}
	/**
	* This method is used to retrieve the total amount of service charges in the current order 
	**/
    public float getServiceCharge() {
        float res=0;
        for (int i=0;i<size();i++) {
			if (getType(i) == ITEM_SERVICE_CHARGE)
				res += getPrice(i);
        }
        return res;
    }
	
	/**
     *         This method will check if the current item list has VatFree items
	*/ 
	public boolean hasVatFreeItems() {
		for (int i=0;i<size();i++)
			if (isVatFree(i))
				return true;
		return false;
	}

    /**
     *         This method will check if the current item list has Service Charge
     */ 
	public boolean hasServiceCharge() {
		for (int i=0;i<size();i++)
			if (getType(i) == ITEM_SERVICE_CHARGE)
				return true;
		return false;
	}

    /**
     *         This method will check if the current item list has ITEM_ARTICOLO_STANDARD or ITEM_VENDITA_REPARTO that is NOT VatFree items
     */ 
    public boolean hasNonVatFreeItems() {
    	for (int i=0;i<size();i++) {
			if ((getType(i) == ITEM_ARTICOLO_STANDARD && !isVatFree(i))
					|| (getType(i) == ITEM_VENDITA_REPARTO && !isVatFree(i)))
				return true;
		}
        return false;
    }


	/**
	 * This method returns the number of items in the current conto
	 */
	public int numOfItems() {
		int tot = 0;
		for (int i=0;i<size();i++) {
			int type = getType(i);
			if(type == ITEM_ARTICOLO_STANDARD || type == ITEM_VENDITA_REPARTO)
				tot += getQuantity(i);
		}

		return tot;
	}


	/**
	 * This method is used to load the current bill into the list (comanda)
	 * 
	 *@param           Destination of the conto like "pending bill","bill-table"
	 *returns true on successful completion
	 */

	public boolean loadOnDestination(long bill) {
		ContentValues contentVal = new ContentValues();
		long timestamp = System.currentTimeMillis() / 1000;

		try {
			Static.dataBase.beginTransaction();

			for (int i = 0; i < size(); i++)
				if (hasBeenAlreadySaved(i) == false && getType(i) != ITEM_SERVICE_CHARGE) {
					int qty = getQuantity(i);
					for (int j = 0; j < qty; j++) {
						contentVal.put("comanda_product", getId(i));
						contentVal.put("comanda_payed", 0);
						contentVal.put("comanda_saved", hasBeenAlreadySaved(i) ? 1 : 0);
						contentVal.put("comanda_sent", 1);
						contentVal.put("comanda_conto", bill);
						contentVal.put("comanda_phase", getPhase(i));
						contentVal.put("comanda_phase_time", timestamp);
						contentVal.put("comanda_transfer_table", 0);
						contentVal.put("comanda_type", getType(i));
						contentVal.put("comanda_note", getNote(i));
						contentVal.put("comanda_descr", getName(i));
						contentVal.put("comanda_cost", getAbsolutePrice(i));
						contentVal.put("comanda_fractional_sale", getItemQuantitySold(i) + "|" + getSaleMeasure(i));
						contentVal.put("comanda_progressivo", 0);
						contentVal.put("comanda_size_id", get(i).itemSize);
						long comanda_id = Static.dataBase.insertOrThrow("comanda", null, contentVal);
						contentVal.clear();
						POSBillItemVariantList vil = getVariantList(i);
						if (vil != null) {
							for (int k = 0; k < vil.size(); k++) {
								contentVal.put("comanda_variant_comanda", comanda_id);
								contentVal.put("comanda_variant_variant", vil.getId(k));
								contentVal.put("comanda_variant_type", vil.getType(k));
								contentVal.put("comanda_variant_cost", vil.getAbsoluteCost(k));
								Static.dataBase.insertOrThrow("comanda_variant", null, contentVal);
								contentVal.clear();
							}
						}
					}
				}
			Static.dataBase.setTransactionSuccessful();
		}
		finally { 
			Static.dataBase.endTransaction();
		}

		return true;
	}

	public boolean saveAllOnDestination(long bill) {
		return saveOnDestination(bill, true);
	}

	/**
     *         This method will insert the data(comanda_product,comanda_payed,comanda_saved,comanda_sent,comanda_conto,comanda_phase,
comanda_phase_time,comanda_transfer_table,comanda_type,comanda_note,comanda_descr,comanda_cost,comanda_fractional_sale,
comanda_progressivo,comanda_size_id) into the table "comanda"
              
     **/	public boolean saveOnDestination(long bill) {
		return saveOnDestination(bill, false);
	}

	public boolean saveOnDestination(long bill, boolean all) {
		ContentValues contentVal = new ContentValues();
		int my_id;
		long timestamp = System.currentTimeMillis() / 1000;
		try {
			Static.dataBase.beginTransaction();

			for (int i = 0; i < size(); i++) {
				if (!all && hasBeenAlreadySaved(i))
					continue;

				int qty = getQuantity(i);
				
				for (int j = 0; j < qty; j++) {
					contentVal.put("comanda_product", getId(i));
					contentVal.put("comanda_payed", 0);
					contentVal.put("comanda_saved", 1);
					if (hasBeenAlreadySaved(i))
						contentVal.put("comanda_sent", 2);
					else
						contentVal.put("comanda_sent", 1);
					contentVal.put("comanda_conto", bill);
					contentVal.put("comanda_phase", getPhase(i));
					contentVal.put("comanda_phase_time", timestamp);
					contentVal.put("comanda_transfer_table", 0);
					contentVal.put("comanda_type", getType(i));
					contentVal.put("comanda_note", getNote(i));
					String name = getName(i);
					if(name != null && name.length() > 0)
						contentVal.put("comanda_descr", name);
					contentVal.put("comanda_cost", getAbsolutePrice(i));
					contentVal.put("comanda_fractional_sale", getItemQuantitySold(i) + "|" + getSaleMeasure(i));
					contentVal.put("comanda_progressivo", 0);
					contentVal.put("comanda_size_id", get(i).itemSize);
					Static.dataBase.insertOrThrow("comanda", null, contentVal);
					contentVal.clear();
					
					/* grab the last inserted row id */
					String querystring = "select last_insert_rowid();";
					Cursor cursor = Static.dataBase.rawQuery(querystring, null);
					cursor.moveToFirst();
					my_id = cursor.getInt(0);
					cursor.close();
					POSBillItemVariantList vil = getVariantList(i);
					if (vil != null) {
						for (int k = 0; k < vil.size(); k++) {
							contentVal.put("comanda_variant_comanda", my_id);
							contentVal.put("comanda_variant_variant", vil.getId(k));
							contentVal.put("comanda_variant_type", vil.getType(k));
							contentVal.put("comanda_variant_cost", vil.getAbsoluteCost(k));
							Static.dataBase.insertOrThrow("comanda_variant", null, contentVal);
							contentVal.clear();
						}
					}
				}
			}
			Static.dataBase.setTransactionSuccessful();
		}
		finally { 
			Static.dataBase.endTransaction();
		}
		return true;
	}

	/**
     *         This method will change the conto_id to new conto_id for the comanda table
              @param old conto_id and new conto_id
     **/	
	public boolean moveToDestination(long old_conto_id, long new_conto_id) {
		ContentValues contentVal = new ContentValues();

		try {
			Static.dataBase.beginTransaction();

			for (int i = 0; i < size(); i++) {
				int qty = getQuantity(i);
				for (int j = 0; j < qty; j++) {
					contentVal.put("comanda_saved", 1);
					contentVal.put("comanda_phase_time", (int)(System.currentTimeMillis() / 1000));
					contentVal.put("comanda_conto", new_conto_id);
					Static.dataBase.update("comanda", contentVal, "comanda_conto=" + old_conto_id, null);
					contentVal.clear();
				}
			}
			Static.dataBase.setTransactionSuccessful();
		}
		finally { 
			Static.dataBase.endTransaction();
		}
		return true;
	}

	/**
     *       This method attaches the variant list to the item; if the item has a quantity greater than one
     *       and noSeparate is false, a single unit is split off into a new item carrying the variants
              @param POSBillItem item,POSBillItemVariantList vil
     **/	
	public void addVariantList(POSBillItem item, POSBillItemVariantList vil,boolean noSeparate) {
		if (item.itemQuantity == 1 ||
				noSeparate) {
			item.variantList = vil;
		} else {
			POSBillItem my_item = new POSBillItem(
				item.itemId, item.itemName, 
				item.itemType, item.itemCategory, 1,
				item.getAbsoluteItemPrice(), item.itemPhase, item.itemNote, 
				item.itemVATIndex, item.itemVATValue, item.itemVATFree,
				item.itemQuantitySold, item.itemSaleMeasure, 
				false, false, item.itemTimestamp);
			my_item.variantList = vil;
			add(my_item);
			item.itemQuantity--;
		}


		int i;
		for (i = 0; i < vil.size(); i++) {
			if (vil.getCost(i) != 0) {
				new DecimalFormat("0.00");
			}
		}
	}

	public POSBillItemVariantList getVariantList(int position) {
		return blist.get(position).variantList;
	}

	public float getRestoBuoni() {
		for (int i = 0; i < size(); i++) {
			if (getId(i) == Static.BILANCIO_BUONI_ID.intValue()) {
				return getItemAmount(i);
			}
		}
		return 0;
	}

	/**
     *         This method will retrieve the item and set the Vat_Value for the non vatfree items
              @param VatValue
     **/	
	public void applyVat(float v) {
		for (int i = 0; i < size(); i++)
			if (!isVatFree(i)) {
				get(i).itemVATValue=v;
			}
	}

	/**
	 * This method will apply the price "0" to all the items of the the conto
	 */
	public void applyFlatPrice() {
		for (int i = 0; i < size(); i++)
			setPrice(i, 0);
	}

	public void resetPayments() {
		this.pagamenti.clear();
		parzialePagato = 0;
	}

	public POSBillItem getCopertoOrProCapiteItem(){
		for(POSBillItem item: blist){
			if(item.itemType == POSBillItemList.ITEM_COPERTO){
				if(item.itemName.equals(POSBillItemList.ItemProCapiteDescription))
					return item;
			}
		}
		for(POSBillItem item: blist){
			if(item.itemType == POSBillItemList.ITEM_COPERTO){
				return item;
			}
		}
		return null;
	}

	public int getQuantityProCapiteItem(){
		int quantity = 0;
		for(POSBillItem item: blist){
			if(item.itemType == POSBillItemList.ITEM_COPERTO){
				if(item.itemName.equals(POSBillItemList.ItemProCapiteDescription))
					quantity += item.itemQuantity;
			}
		}
		return quantity;
	}
	
}
