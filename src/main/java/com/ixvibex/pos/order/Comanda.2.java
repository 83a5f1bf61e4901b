package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.KBDInputParser;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.VariantList;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import java.util.ArrayList;
import java.util.List;

public class Comanda extends ActivityWithTableGrid {
	SmoothViewPager leftViewPager;
	LeftViewPagerAdapter leftViewPagerAdapter;
	SmoothViewPager listViewPager;
	ListViewPagerAdapter listViewPagerAdapter;
	int phaseId;
	SQLiteDatabase dataBase = null;
	Conto currentConto = null;
	int operatorId = 0;
	boolean itemInserted = false;
	String inputString = "";
	KBDInputParser kBDInputParser = new KBDInputParser();
	int plu = 0;
	int q = 1;
	ArrayList<VariantList.Variant> vars = new ArrayList<VariantList.Variant>();
	int inputMode = 0;  // 0=plu,  1=plus, 2=minus

	public void chooseItemSize(ProductList.Product product, final int quantity, final ArrayList<VariantList.Variant> vars) {
		SelectProductSizeDlg dlg = new SelectProductSizeDlg(this, product, Static.listino_tavoli);
		dlg.setOnSizeSelectedListener(new SelectProductSizeDlg.OnSizeSelectedListener() {
			@Override
			public void onSizeSelected(int responseCode) {
				product.name += " " + product.size_names[responseCode];
				product.cost[Static.listino_tavoli - 1] = product.getSizePrice(responseCode, Static.listino_tavoli);
				orderAdd(quantity, product, vars, product.getTablePrice(), responseCode);
			}
		});
		dlg.show();
	}

	/**
	 * finalize/complete input data
	 */
	private void finalizeInput() {
		checkQuantity();
		
		if (inputMode == 0) {  // plu entry mode
			if (inputString.length() > 0) {
				try {plu = Integer.parseInt(inputString);}
				catch (Exception e){plu =0; return;}
				
			}else {
				return;
			}
		}else {
			addVariant(inputMode);
		}
		
		ProductList.Product product = ProductList.getProductByPLU(plu);	
		
		if (product != null) {
			int sizeCount = product.getSizeQuantityIfExist();
			if ((product.saleMeasure != 0) || ((product.showSizes == false) || (sizeCount <= 0))) {
				orderAdd(q, product, vars);
			} else {
				chooseItemSize(product, q, vars);
			}
		}
		inputMode = 0;
		clearOrderValues();
	}


	private void checkQuantity() {
		// controllo inserimento numero di elementi maggiore a limite
		if (q > 200) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.number_of_elements_error))
			.setIcon(R.drawable.warning_black).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog d = builder.create();
			d.show();
			inputMode = 0;
			clearOrderValues();
		}
	}

	private void orderAdd(final int quantity, final ProductList.Product product, final ArrayList<VariantList.Variant> vars) {
		orderAdd(quantity, product, vars, product.getTablePrice(), -1);
	}
	private void orderAdd(final int quantity, final ProductList.Product product, final int sizeId) {
		orderAdd(quantity, product, null, product.getTablePrice(), sizeId);
	}
	private void orderAdd(final int quantity, final ProductList.Product product, final ArrayList<VariantList.Variant> vars, final float price, final int sizeId) {
		orderAdd(quantity, product, vars, price, sizeId, null, null);
	}
	private void orderAdd(final int quantity, final ProductList.Product product, final ArrayList<VariantList.Variant> vars, final float price, final int sizeId, final String menuId, final String menuType) {
		orderAdd(quantity, product, vars, price, sizeId, menuId, menuType, null);
	}
	private void orderAdd(final int quantity, final ProductList.Product product, final ArrayList<VariantList.Variant> vars, final float price, final int sizeId, final String menuId, final String menuType, String note) {
		if (product.id == 0){
			return;
		}

		if (Static.Configs.demo && Static.Configs.demoLimit > 0 && price > Static.Configs.demoLimit) {
			Utils.genericAlert(this, getString(R.string.eccedenza_limite_demo));
			return;
		}

		if (canManageDailyStock(product)) {
			dailyStockManager.canIncreaseDailyStock(product.id, quantity, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
				@Override
				public void success(DailyStockManager.Dto value) {
					maybeSubtractProductDailyStock(product.id, quantity);
					orderAddHandle(quantity, product, vars, price, sizeId, menuId, menuType, note);
				}

				@Override
				public void error(DailyStockManager.DailyStockErrorType errorType) {
					if (errorType == DailyStockManager.DailyStockErrorType.DAILY_STOCK_EXCEEDED) {
						showDailyStockExceededAlert(product.id, quantity);
						dialogAlreadyShownForMissingDailyStockProductIds.add(product.id);
					} else {
						orderAddHandle(quantity, product, vars, price, sizeId, menuId, menuType, note);
					}
				}
			});
		} else {
			orderAddHandle(quantity, product, vars, price, sizeId, menuId, menuType, note);
		}
	}

	private void orderAddHandle(final int quantity, final ProductList.Product product, final ArrayList<VariantList.Variant> vars, final float price, final int sizeId, final String menuId, final String menuType, String note) {
		ArrayList<Long> comandaIds = new ArrayList<Long>();
		
		ContentValues tovalues = new ContentValues();
        try {
            Static.dataBase.beginTransaction();
            for (int i = 0; i < quantity; i++) {

                tovalues.put("comanda_product",product.id);
                tovalues.put("comanda_category", product.product_category);
                tovalues.put("comanda_payed", 0);
                tovalues.put("comanda_sent", 0);
                tovalues.put("comanda_conto", currentConto.contoId );
                tovalues.put("comanda_phase", phaseId);
                tovalues.put("comanda_transfer_table", 0);
                tovalues.put("comanda_type", 0);
                tovalues.put("comanda_descr", product.name);
                tovalues.put("comanda_note", note != null ? note : "");
                tovalues.put("comanda_fractional_sale", "1.0|" + product.saleMeasure);
                tovalues.put("comanda_progressivo", 0);
                tovalues.put("comanda_progressivo_text", "");
                tovalues.put("comanda_cost", price);
                tovalues.put("comanda_size_id", sizeId);
                tovalues.put("comanda_listino", Static.listino_tavoli);
                tovalues.put("comanda_operator", operatorId);
                if (menuId != null) {
                    tovalues.put("comanda_menu_id", menuId);
                    tovalues.put("comanda_menu_type", menuType);
                }

                comandaIds.add(Static.dataBase.insertOrThrow("comanda", null, tovalues));
                itemInserted = true;
                tovalues.clear();
            }

            Static.dataBase.setTransactionSuccessful();
        } finally {
            Static.dataBase.endTransaction();
        }
        boolean isVariant = (vars != null && vars.size() > 0) ? true : false;
        
		if(product.saleMeasure > 0) {	////controllo se vendita a peso
			((ListViewPage)listViewPagerAdapter.views.get(0)).changeItemMeasureSale(product, comandaIds, product.saleMeasure, (product.showVariants && !isVariant));  // imposto la vendita a peso
		}

        if(isVariant){	////controllo se ci sono varianti
        	

        	listViewPager.setCurrentItem(0, true);  ////selezione comanda
        	ListViewPage lv = ((ListViewPage)listViewPagerAdapter.views.get(0));
        	for (int vi=0; vi<vars.size(); vi++) {
        		lv.setVariant(comandaIds, vars.get(vi).id, vars.get(vi).type, vars.get(vi).getPrice(), 0);  // set variants
        	}
        	updateList();
        } else {
			if(product.saleMeasure == 0 && product.showVariants) {
				ListViewPage lv = ((ListViewPage)listViewPagerAdapter.views.get(0));
				Cursor ret = lv.getVariant(product.id, 1, 0);
				int retlen = ret.getCount();
				ret.close();
				if (retlen > 0) {
					lv.setVariant(product.name, comandaIds, product.product_category, product.id, 0);
				} else {
					ret = lv.getVariant(product.id, 2, 0);
					retlen = ret.getCount();
					ret.close();
					if (retlen > 0) {
						lv.setVariant(product.name, comandaIds, product.product_category, product.id, 0);
					}
				}
			}
        }
        updateList();
		
		inputMode = 0;
		clearOrderValues();
		
		listViewPagerAdapter.scrollToLastInTime(listViewPager.getCurrentItem());
	}

	List<Long> dialogAlreadyShownForMissingDailyStockProductIds = new ArrayList<>();
	DailyStockManager dailyStockManager;

	/**
	 * inputString initialization
	 */
	private void clearOrderValues() {
		inputString = "";
		plu = 0;
		q = 1;

		if(vars != null){
			vars.clear();
		}

		if( kBDInputParser != null )
			kBDInputParser.init();

		showInputString("");
	}
	
	/**
	 * Keyboard event handler:
	 * fill input string depending on received key
	 */
	public void pluHandleClick(View v) {

		if (v.getId() == R.id.pluKey0) {

			inputQueue("0");

		} else if (v.getId() == R.id.pluKey1) {

			inputQueue("1");

		} else if (v.getId() == R.id.pluKey2) {

			inputQueue("2");

		} else if (v.getId() == R.id.pluKey3) {

			inputQueue("3");

		} else if (v.getId() == R.id.pluKey4) {

			inputQueue("4");

		} else if (v.getId() == R.id.pluKey5) {

			inputQueue("5");

		} else if (v.getId() == R.id.pluKey6) {

			inputQueue("6");

		} else if (v.getId() == R.id.pluKey7) {

			inputQueue("7");

		} else if (v.getId() == R.id.pluKey8) {

			inputQueue("8");

		} else if (v.getId() == R.id.pluKey9) {

			inputQueue("9");

		} else if (v.getId() == R.id.keyDot) {

			inputQueue(".");

		} else if (v.getId() == R.id.pluKeyPlus) {

			this.showInputString(" + ");
			handleVariant(1);

		} else if (v.getId() == R.id.pluKeyMinus) {

			this.showInputString(" - ");
			handleVariant(2);

		} else if (v.getId() == R.id.pluKeyMultiply) {

			this.showInputString(" X ");

			try {
				q = Integer.parseInt(this.inputString);
			} catch (NumberFormatException nfe) {
				q = 1;
			}

			inputString = "";

		} else if (v.getId() == R.id.pluKeyCanc) {

			clearOrderValues();
			this.showInputString("");
			inputMode = 0;

		} else if (v.getId() == R.id.pluKeyOk) {

			finalizeInput();
			this.showInputString("");

		}
	}

	public void comandaGridResize(View view) {
		QuickAction action = new QuickAction(this, 1);
		
		final Drawable increase = (Drawable)getResources().getDrawable(R.drawable.add_circle_white);
		ActionItem add = new ActionItem(1, increase);
		add.setSticky(true);
		
		action.addActionItem(add);
		
		final Drawable decrease = (Drawable)getResources().getDrawable(R.drawable.minus_circle_white);
		ActionItem sub = new ActionItem(2, decrease);
		sub.setSticky(true);

		action.addActionItem(sub);
		
		action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, long actionId) {
				if (actionId == 1) {
					int newcolumns = ((LeftViewPage1)leftViewPagerAdapter.views.get(0)).productGridView.getNumColumns() + 1;
					if (newcolumns > 3) {
						newcolumns = 3;
					}
					((LeftViewPage1)leftViewPagerAdapter.views.get(0)).productGridView.setNumColumns(newcolumns);
					PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_COMANDA_GRID_COLUMNS, newcolumns);
				} else if (actionId == 2) {
					int newcolumns = ((LeftViewPage1)leftViewPagerAdapter.views.get(0)).productGridView.getNumColumns() - 1;
					if (newcolumns < 1) {
						newcolumns = 1;
					}
					((LeftViewPage1)leftViewPagerAdapter.views.get(0)).productGridView.setNumColumns(newcolumns);
					PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_COMANDA_GRID_COLUMNS, newcolumns);
				}
			}
		});
		
		action.show(view);

	}

	
	public void comandaExpand(View view) {
		if(leftViewPager.getVisibility() == View.VISIBLE) {
			leftViewPager.setVisibility(View.GONE);
			Drawable d = (Drawable)getResources().getDrawable(R.drawable.shrink);
			((ImageButton)view).setImageDrawable(d);
		} else {
			leftViewPager.setVisibility(View.VISIBLE);
			Drawable d = (Drawable)getResources().getDrawable(R.drawable.expand);
			((ImageButton)view).setImageDrawable(d);
		}
	}
	
	public void comandaSendButtonEnable(boolean enable) {
		ImageButton comandaSend = (ImageButton)findViewById(R.id.comanda_send);
		if(comandaSend != null) {
			comandaSend.setEnabled(enable);
		}
	}
	
	public void comandaSend(final View view) {
		checkComandaDailyStock(view);
	}
}
