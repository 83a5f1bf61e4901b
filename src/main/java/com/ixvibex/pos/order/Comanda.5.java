package com.ixvibex.pos.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcelable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.POSBillItemList;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.utils.RunnableBlock;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.ProductList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Comanda extends ActivityWithTableGrid {

	SmoothViewPager leftViewPager;	
	SmoothViewPager listViewPager;
	ListViewPagerAdapter listViewPagerAdapter;
	
	Conto currentConto = null;
	
	int countMode = 1;
	
	
	class LeftViewPagerAdapter extends PagerAdapter {

		ArrayList<LinearLayout> views = new ArrayList<LinearLayout>();

		public LeftViewPagerAdapter(Context context) {
			views.add(new LeftViewPage1(context));
			views.add(new LeftViewPage2(context));
		}
		
		

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout layout = views.get(position);
			((ViewPager) container).addView(layout);
			return layout;
		}

		@Override
		public void finishUpdate(View container) {	}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {	}

		@Override
		public Parcelable saveState() 	{ return null; }

		@Override
		public void startUpdate(View container) { }


	}

	private int addProCapiteItemAndGetQuantity() {
		POSBillItemList posBillItemList = new POSBillItemList(this, currentConto.contoId);
		int quantity = posBillItemList.getQuantityProCapiteItem();
		if (quantity < 2) {
			int numToAdd = 2 - quantity;
			ContentValues cv = new ContentValues();
			try {
				Static.dataBase.beginTransaction();
				for (int i = 0; i < numToAdd; i++) {
					cv.put("comanda_payed", 0);
					cv.put("comanda_sent", 2);
					cv.put("comanda_conto", currentConto.contoId);
					cv.put("comanda_phase", 1);
					cv.put("comanda_descr", "pro capite");
					cv.put("comanda_type", 14);
					cv.put("comanda_cost", 0);
					cv.put("comanda_saved", 1);
					Static.dataBase.insertOrThrow("comanda", null, cv);
					cv.clear();
				}
				Static.dataBase.setTransactionSuccessful();
			} finally {
				Static.dataBase.endTransaction();
			}
			updateList();
			quantity = 2;
		}
		return quantity;
	}

	private void removeProcapite() {
		ComandaData data = null;
		int pos = listViewPager.getCurrentItem();
		ListViewPage v = (ListViewPage) listViewPagerAdapter.views.get(pos);
		for (ComandaData item : v.comandaAdapter.cs.phases.get(0).comandaItem) {
			if (item.item.type == 14 && item.item.descr.equals("pro capite")) {
				data = item;
				break;
			}
		}
		if (data != null) {
			int qtyToDelete = data.quantity > 2 ? 1 : data.quantity;
			v.deleteComandaItem(data, qtyToDelete, 1);
		}
		updateList();
	}

	private void addProcapiteItem() {
		ContentValues cv = new ContentValues();
		try {
			Static.dataBase.beginTransaction();
			cv.put("comanda_payed", 0);
			cv.put("comanda_sent", 2);
			cv.put("comanda_conto", currentConto.contoId);
			cv.put("comanda_phase", 1);
			cv.put("comanda_descr", "pro capite");
			cv.put("comanda_type", 14);
			cv.put("comanda_cost", 0);
			cv.put("comanda_saved", 1);
			Static.dataBase.insertOrThrow("comanda", null, cv);
			cv.clear();
			Static.dataBase.setTransactionSuccessful();
		} finally {
			Static.dataBase.endTransaction();
		}
		updateList();
	}

	Map<Long, Integer> itemsWithDailyStock = new HashMap<>();
	DailyStockManager dailyStockManager;
	List<Long> dialogAlreadyShownForMissingDailyStockProductIds = new ArrayList<>();
	private boolean canManageDailyStock(ComandaData.ComandaDataItem productId) {
		Cursor c = Static.dataBase.query("product_daily_availability", new String[0], "daily_availability_product_id = " + productId.productId, null, null, null, null);
		boolean productExists = c.moveToFirst() && c.getCount() > 0;
		c.close();
		return productExists && productId.categoryId > 0 && productId.saleMeasure == 0;
	}

	private boolean canManageDailyStock(ProductList.Product product) {
		Cursor c = Static.dataBase.query("product_daily_availability", new String[0], "daily_availability_product_id = " + product.id, null, null, null, null);
		boolean productExists = c.moveToFirst() && c.getCount() > 0;
		c.close();
		return productExists && product.product_category > 0 && product.saleMeasure == 0;
	}

	private void maybeSubtractProductDailyStock(long productId, int quantity) {
		dailyStockManager.decreaseDailyStock(productId, quantity, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
			@Override
			public void success(DailyStockManager.Dto response) {
				if (response != null && response.getCurrentDayAvailability() != null) {
					updateCurrentReservedDailyStockQuantity(response.getProductId(), -quantity);
					if (response.getCurrentDayAvailability() > 0) {
						dialogAlreadyShownForMissingDailyStockProductIds.remove(productId);
					}
				}
			}
				@Override
				public void error(DailyStockManager.DailyStockErrorType errorType) {
					if (!dialogAlreadyShownForMissingDailyStockProductIds.contains(productId)) {
						final String errorMsg = String.format("%s %s %s", getString(R.string.daily_stock), getString(R.string.update), getString(R.string.failure));
						Utils.errorToast(Comanda.this, errorMsg);
					}
				}
				}
				);
			}

	private void maybeIncreaseProductDailyStock(long productId, int quantity) {
		dailyStockManager.increaseDailyStock(productId, quantity, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
			@Override
			public void success(DailyStockManager.Dto response) {
				if (response != null && response.getCurrentDayAvailability() != null) {
					updateCurrentReservedDailyStockQuantity(response.getProductId(), quantity);
					if (response.getCurrentDayAvailability() > 0) {
						dialogAlreadyShownForMissingDailyStockProductIds.remove(productId);
					}
				}
			}
			@Override
			public void error(DailyStockManager.DailyStockErrorType errorType) {
				if (!dialogAlreadyShownForMissingDailyStockProductIds.contains(productId)) {
				final String errorMsg = String.format("%s %s %s", getString(R.string.daily_stock), getString(R.string.update), getString(R.string.failure));
					Utils.errorToast(Comanda.this, errorMsg);
				}
			}
		});
	}

	private void updateCurrentReservedDailyStockQuantity(long productId, int quantity) {
		if (itemsWithDailyStock.containsKey(productId)) {
			int storedQuantity = itemsWithDailyStock.get(productId);
			itemsWithDailyStock.put(productId, storedQuantity + quantity);
		} else {
			itemsWithDailyStock.put(productId, quantity);
		}
	}

	private void updateDailyStockQuantity(long productId, int newQuantity, int oldQuantity) {
		int quantity = (newQuantity - oldQuantity);
		dailyStockManager.increaseOrDecreaseDailyStock(productId, quantity, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
					@Override
			public void success(DailyStockManager.Dto response) {
				if (response != null && quantity != 0) {
					updateCurrentReservedDailyStockQuantity(response.getProductId(), quantity);
					if (quantity != 0) {
						dialogAlreadyShownForMissingDailyStockProductIds.remove(productId);
					}
				}
			}
			@Override
			public void error(DailyStockManager.DailyStockErrorType errorType) {
				final String errorMsg = String.format("%s %s %s", getString(R.string.daily_stock), getString(R.string.update), getString(R.string.failure));
				Utils.errorToast(Comanda.this, errorMsg);
			}
		});
	}

	private void restoreDailyStock(){
		for (Map.Entry<Long, Integer> entry : itemsWithDailyStock.entrySet()) {
			long productId = entry.getKey();
			int quantity = entry.getValue();
			if (quantity > 0) {
				maybeSubtractProductDailyStock(productId, quantity);
			}
			else {
				maybeIncreaseProductDailyStock(productId, -quantity);
			}
		}
	}

	private void showDailyStockExceededAlert(long productId, int quantity) {
		dailyStockManager.getDailyStock(productId, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
			@Override
			public void success(DailyStockManager.Dto response) {
				int extraAmount = Math.abs(response.getCurrentDayAvailability() - quantity);
				String content = extraAmount == 0 ? getString(R.string.daily_stock_quantity_exceeded_zero) : getResources().getQuantityString(R.plurals.daily_stock_quantity_exceeded, extraAmount, extraAmount);
				String title = getString(R.string.daily_stock);
				Utils.genericAlert(Comanda.this, title, content);
			}

			@Override
			public void error(DailyStockManager.DailyStockErrorType errorType) {
				final String errorMsg = String.format("%s %s %s", getString(R.string.daily_stock), getString(R.string.update), getString(R.string.failure));
				Utils.errorToast(Comanda.this, errorMsg);
			}
		});
	}

	private void checkCurrentDailyStockAvailabilities(long[] ids, RunnableBlock<HashMap<Long, Integer>> runnableBlock) {
		dailyStockManager.getDailyStocks(ids, new DailyStockManager.DailyStockListener<List<DailyStockManager.Dto>>() {
			@Override
			public void success(List<DailyStockManager.Dto> response) {
				HashMap<Long, Integer> productIdAndCurrentQuantities = new HashMap<>();
				for (DailyStockManager.Dto dto : response) {
					if (dto != null && dto.getCurrentDayAvailability() != null && dto.getCurrentDayAvailability() < 0) {
						productIdAndCurrentQuantities.put(dto.getProductId(), dto.getCurrentDayAvailability());
					}
				}
				runnableBlock.setParam(productIdAndCurrentQuantities);
				runnableBlock.run();
			}

			@Override
			public void error(DailyStockManager.DailyStockErrorType errorType) {
				final String errorMsg = String.format("%s %s %s", getString(R.string.daily_stock), getString(R.string.update), getString(R.string.failure));
				Utils.errorToast(getApplicationContext(), errorMsg);
			}
		});
	}

	private class ListViewPagerAdapter extends PagerAdapter {

		private ArrayList<ListViewPage> views = new ArrayList<ListViewPage>();
				

		public ListViewPagerAdapter(Context ctx) {
			views.add(new ListViewPage(ctx, 0));
			views.add(new ListViewPage(ctx, 1));
			ListViewPage menuView = new ListViewPage(ctx, 2);
			menuView.setAggregateMenu(true);
			views.add(menuView);
		}
		
		ListViewPage getView(int id) {
			return views.get(id);
		}
		
		void updateList(int page) {
			views.get(page).updateList(false);
		}

		void scrollToLastInTime(int page) {
			views.get(page).scrollToLastInTime();
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout layout = views.get(position);
			((ViewPager) container).addView(layout);
			return layout;
		}

		@Override
		public void finishUpdate(View container) {	}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {	}

		@Override
		public Parcelable saveState() 	{ return null; }

		@Override
		public void startUpdate(View container) { }

	}

	public class ListViewPage extends LinearLayout {

		Context ctx;
		int comandaMode; // ordini o storno o menu

		ComandaListAdapter comandaAdapter;
		ExpandableListView comandaList;
		boolean aggregateMenu = false;
		Cursor variantSearchCursor;

		
		public ListViewPage(Context context, int comandaMode) {
			super(context);
			this.comandaMode = comandaMode;
			init(context);
		}
		
		void scrollToLastInTime() {
			comandaAdapter.scrollToLastInTime(comandaList);
		}
		
        void updateList(boolean recreate) {
        	if(recreate) {
        		comandaAdapter = new ComandaListAdapter(comandaMode);
        		comandaList.setAdapter(comandaAdapter);
        	}
        	else {
        		if(aggregateMenu)
        			comandaAdapter.requery(comandaMode, true);
        		else
        			comandaAdapter.requery(comandaMode);
        		comandaAdapter.notifyDataSetChanged();
        	}
        	
        	//expand all groups
			int groupCount = comandaAdapter.getGroupCount();
			for (int i = 0; i < groupCount; i++) {
			    comandaList.expandGroup(i);
			}
        }
        
		/*
		 *  return a reference to the separed count panel
		 */
		LeftViewPage2 getSeparedCountList() {
			if(leftViewPager == null)
				return null;
			LeftViewPagerAdapter adapter = (LeftViewPagerAdapter) leftViewPager.getAdapter();
			if(adapter == null) return null;
			LeftViewPage2 slist = (LeftViewPage2) adapter.views.get(1);
			if(slist == null) return null;
			if(slist.countMode != 0)
				return null;
			return slist;
		}
					
	}
}
