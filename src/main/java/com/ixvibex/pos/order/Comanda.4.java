package com.ixvibex.pos.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareClassic;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.CloseBillTask;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.bills.POSBillItemList;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.print.CheckPrinter;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.ui.tables.TableSelector;
import com.ixvibex.pos.utils.Counters;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.PageList;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.pos.utils.log.StornoLog;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

import java.io.IOException;
import java.util.ArrayList;

public class Comanda extends ActivityWithTableGrid {

	SQLiteDatabase dataBase = null;
	final Comanda my = this;
	Conto currentConto = null;
	NfcAdapter mNfcAdapter;

	// operator info
	OperatorList.Operator operator;
	int operatorId = 0;

	boolean partMoved = false;
	boolean itemRemoved = false;
	boolean itemInserted = false;
	boolean itemChanged = false;

	DeletedItemList deletedItemList;

	String comandaSQLSelect;

	SmoothViewPager listViewPager; 
	SmoothViewPager leftViewPager; 
	ListViewPagerAdapter listViewPagerAdapter; 
	LeftViewPagerAdapter leftViewPagerAdapter;

	TableSelector tableSelector;

	private int ordinamentoProdotti = 0;

	int progressivoComanda = 0;
	String progressivoTextComanda="";
	
	int  currentFavoritesPage = 0;



	// AdapterView per ViewPager
	class LeftViewPagerAdapter extends PagerAdapter {
		ArrayList<LinearLayout> views=new ArrayList<LinearLayout>();		

		public LeftViewPagerAdapter(Context context) {
			views.add(new LeftViewPage1(context));
			views.add(new LeftViewPage2(context));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout view = views.get(position);
			((ViewPager)container).addView(view);
			return view;		
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((LinearLayout)object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {		
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {			
		}

	}

	public void comandaReturn(Context context, boolean forceRefresh) {
		progressivoComanda = 0;
		progressivoTextComanda="";

		ArrayList<String> ret;
		try {
			ret = Counters.getProgressivoComanda(1, context);
			progressivoComanda = Integer.parseInt(ret.get(0));
			progressivoTextComanda = ret.get(1);
		} catch (IOException e) {
			e.printStackTrace();			
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();			
		}

		if(forceRefresh)
			currentConto.setItemsAsPrinted();

		itemChanged = true;

		((LeftViewPage2)leftViewPagerAdapter.views.get(1)).setAbbuono();

		SetComandaTask setComandaTask = new SetComandaTask(currentConto, this, deletedItemList, false, operator,0, true, progressivoComanda);
		setComandaTask.execute();
	}

	private Dialog dialog;
	public void comandaExit(final boolean fc) {
		dialog = new Dialog(Comanda.this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		dialog.setContentView(R.layout.comanda_exit_confirm);

		dialog.setCancelable(false);

		View dialogView = dialog.findViewById(R.id.comanda_exit_dialog); FontUtils.setCustomFont(dialogView);

		if(partMoved){
			progressivoComanda = 0;
			progressivoTextComanda="";

			ArrayList<String> ret;
			try {
				ret = Counters.getProgressivoComanda(1, getApplicationContext());
				progressivoComanda = Integer.parseInt(ret.get(0));
				progressivoTextComanda = ret.get(1);
			} catch (IOException e) {
				e.printStackTrace();			
			} catch (ClassNotFoundException e2) {
				e2.printStackTrace();			
			}

			// Mark parts as printed
			ContentValues settaStampato = new ContentValues();

			settaStampato.put("comanda_phase_time", (int)(System.currentTimeMillis()/1000));
			settaStampato.put("comanda_sent", 2);
			settaStampato.put("comanda_saved", 1);

			Static.updateDB("comanda",settaStampato,comandaSQLSelect + " AND comanda_sent = 0");

			itemChanged = true;

			CheckPrinter checkPrinter = new CheckPrinter(Comanda.this,currentConto,my,operator,new CheckPrinter.CheckStatusResponse() {
				@Override
				public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> result) {
					SetOrderTask task = new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order),currentConto,my,operator,deletedItemList,false,progressivoComanda,false);
					task.execute();
				}
			});
			checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else if(itemRemoved || itemInserted || itemChanged ){
			TextView messageView = (TextView)dialog.findViewById(R.id.comanda_exit_text);
			if (messageView != null)
				messageView.setText(getString(R.string.discard_comanda_changes));

			Button ok = (Button)dialog.findViewById(R.id.comanda_exit_ok);
			ok.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View view) {
					dialog.dismiss();

					Cursor comande = Static.dataBase.rawQuery("SELECT _id FROM comanda WHERE comanda_conto = "
							+ currentConto.contoId + " AND comanda_saved> 0", null);

					// nothing saved yet for this conto: log it as deleted
					if (comande.getCount() == 0) {
						logCancellazioneItem(deletedItemList);
						logCancellazioneConto();
					}
					else 
						logOperazioneAnnullata();
					
					
					restoreDailyStock();					
					
					UnlockContoTask unlockConto = new UnlockContoTask(my,currentConto,operator);
					unlockConto.execute();
				}	        	
			});

			Button no = (Button)dialog.findViewById(R.id.comanda_exit_cancel);
			no.setOnClickListener(new Button.OnClickListener(){
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}        	
			});

			dialog.show();

		} else {
			if (!fc) {
				TextView messageView = (TextView)dialog.findViewById(R.id.comanda_exit_text);
				if (messageView != null)
					messageView.setText(getString(R.string.exit_comanda));

				Button ok = (Button)dialog.findViewById(R.id.comanda_exit_ok);
				ok.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.dismiss();

						UnlockContoTask unlockConto = new UnlockContoTask(my,currentConto,operator);
						unlockConto.execute();
					}        	
				});

				Button no = (Button)dialog.findViewById(R.id.comanda_exit_cancel);
				no.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}        	
				});

				dialog.show();
			} else {
				UnlockContoTask unlockConto = new UnlockContoTask(my,currentConto,operator);
				unlockConto.execute(); // esegua direttamente
			}		
		}    	
	}


	public void logCancellazioneItem(DeletedItemList rb) {
		for (int i = 0; i < rb.size(); i++) {
			DeletedItem item = rb.get(i);
			item.createStornoLogEntry(operatorId);

			int stornoMode = item.stornoReason;
			float costo = item.comandaDataItem.unitaryCost * item.quantity;
			LogEntry logEvent = new LogEntry();
			logEvent.event = LogEntry.LogEvent.EVENT_DELETE_ITEM;
			logEvent.operatorId = operator.id;
			logEvent.tavolo = currentConto.getTavoloLogString(getApplicationContext());
			String descr = "";
			if(Customization.germania){
				if(item.comandaDataItem.sent)
					descr = "NACH STORNO - ";
				else
					descr = "SOFORT STORNO - "; 
			}
			descr += getString(R.string.cancellazione);
			switch (stornoMode) {
			case 1:
				// the delete reason is shown only for items already sent
				if(item.comandaDataItem.sent)
					descr += " " + getString(R.string.delete);
				break;
			case 2: descr += " " + getString(R.string.broken); break;
			case 3: descr += " " + getString(R.string.complaint); break;
			case 4: descr += " " + getString(R.string.gift); break;
			case 5: descr += " " + getString(R.string.personal); break;
			}
			descr += " " + item.quantity + "X" + " " + item.comandaDataItem.descr + " " + Utils.formatPrice(costo);

			if (item.comandaDataItem.note != null) {
				descr +=  " "+item.comandaDataItem.note;
			}

			logEvent.description = descr;
			logEvent.amount = costo;
			new POSLog(logEvent);
		}
	}


	public void logComandaFailure(long roNumber, Conto conto) {
		LogEntry logEvent = new LogEntry();
		logEvent.event = LogEntry.LogEvent.EVENT_ADD_COMANDA;
		logEvent.operatorId = operator.id;
		logEvent.description = getString(R.string.order)+" "+getString(R.string.failure);
		logEvent.tavolo = conto.getTavoloLogString(getApplicationContext());
		logEvent.amount = conto.getBillAmount();
		logEvent.itemsNum = conto.getNumItems();
		logEvent.orderNumber = roNumber;
		new POSLog(logEvent);
	}

	public void logOperazioneAnnullata() {
		LogEntry logEvent = new LogEntry();
		logEvent.event = LogEntry.LogEvent.EVENT_DELETE_COMANDA;
		logEvent.operatorId = operator.id;
		logEvent.description = getString(R.string.operazione_annullata)+"\n";

		logEvent.tavolo = currentConto.getTavoloLogString(this);
		new POSLog(logEvent,1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			comandaExit(false);	  			
		}
		return super.onKeyDown(keyCode, event);
	}

	private void handlePreferiti(View v) {

		PageList pages = new PageList();

		QuickAction categoriesAction = new QuickAction(this,1,2);
		Drawable starWhite = getResources().getDrawable(R.drawable.star_fav_white);
		Drawable starSolid = getResources().getDrawable(R.drawable.star_fav_solid);
		for (int i = 0; i < pages.size(); i++) {
			int ndx = pages.getIndex(i);
			ActionItem item = new ActionItem(pages.getIndex(i), pages.getNameByIndex(i), ndx == currentFavoritesPage ? starSolid : starWhite);
			categoriesAction.addActionItem(item);
		}
		Drawable addWhite = getResources().getDrawable(R.drawable.add_circle_white);
		ActionItem item = new ActionItem(0, getString(R.string.add), addWhite);
		categoriesAction.addActionItem(item);
		if (currentFavoritesPage > 0) {
			Drawable trashWhite = getResources().getDrawable(R.drawable.trash_white);
			item = new ActionItem(100, getString(R.string.delete)+" "+pages.getName(currentFavoritesPage), trashWhite);
			categoriesAction.addActionItem(item);
		}

		categoriesAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, long actionId) {
				int ndx = (int)actionId;
				if (ndx==0)
					addFavoritesPage(); // add
				else if (ndx==100)
					deleteCurrentFavoritesPage(); // delete
				else 
					showFavoritesPage(ndx);
			}
		});

		categoriesAction.show(v);
	}

	private void addFavoritesPage() {
		final PageList pageList = new PageList();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		final EditText input = new EditText(this);
		input.setSingleLine();
		input.setHint(getString(R.string.favorites));
		input.setSelection(input.getText().length()); // text cursor to end of text
		alert.setView(input);
		alert.setTitle(getString(R.string.configure_favorites))
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		})
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				String pageName = input.getText().toString();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input.getWindowToken(),0);
				pageList.addNew(pageName);
				dialog.cancel();
			}
		});
		alert.create();
		alert.show();
	}

	private void deleteCurrentFavoritesPage() {
		if (currentFavoritesPage == 0)
			return; // we don't put checks on the Delete button entry. we just don't delete page 0. 
		PageList pageList = new PageList();
		pageList.delete(currentFavoritesPage);
		currentFavoritesPage = 0;
	}

	private void showFavoritesPage(int pageIndex) {
		currentFavoritesPage = pageIndex;
		String [] sortFieldNameChoices = {"product_name", "product_code", "product_color"};
		String sortFieldName = sortFieldNameChoices[ordinamentoProdotti];

		LeftViewPage1 leftView = (LeftViewPage1) leftViewPagerAdapter.views.get(0);
		leftView.setCurrentCategory(null);
		leftView.products.populateFavorites(pageIndex, sortFieldName);
		leftView.getProductGrid(0);
	}

	void createListPager(){
		this.listViewPager = (SmoothViewPager) findViewById(R.id.comandaListPager);
		listViewPager.setPagingEnabled(true);
		listViewPager.threshold = 30;
		listViewPagerAdapter = new ListViewPagerAdapter(this);

		listViewPager.setAdapter(listViewPagerAdapter);
		listViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateList();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});    
	}

	void createLeftViewPager(){
		this.leftViewPager = (SmoothViewPager) findViewById(R.id.comandaLeftPager);
		leftViewPager.threshold = 50;
		leftViewPager.setPagingEnabled(true);
		leftViewPagerAdapter = new LeftViewPagerAdapter(this);

		leftViewPager.setAdapter(leftViewPagerAdapter);
		leftViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					listViewPager.setCurrentItem(0, true); 
					listViewPager.setPagingEnabled(true);
					stopForegroundDispatch(Comanda.this, mNfcAdapter);
				}
				if(position==1){
					listViewPager.setCurrentItem(3, true);
					((LeftViewPage2)leftViewPagerAdapter.views.get(1)).refresh();

					listViewPager.setPagingEnabled(false);
					setupForegroundDispatch(Comanda.this, mNfcAdapter);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});    
	}

	@Override
	public void updateTavolo(){
		if (tableSelector != null){
			tableSelector.updateTavolo();	        
		}    	
	}

	@Override
	public void updateTavoloFromServer(){
		tableSelector.updateTavoloFromServer();	        	
	}

	public void closeAfterPreconto() { 
		// no dialogs needed
		// chiudo conto se la preferenza è abilitata
		if(PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS,PosPreferences.PREF_PRECONTO_CHIUDI)==1){
			CloseBillTask closeBillTask = new CloseBillTask(currentConto,my,operator); 
			closeBillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void [])null);
		}
		
		((LeftViewPage2)leftViewPagerAdapter.views.get(1)).setAbbuono();

		// send items to printer
		SetComandaTask setComandaTask = new SetComandaTask(
				currentConto,
				my,
				deletedItemList,
				true,
				operator,
				0,
				operator.preconto_esci == 1, // se è settata la preferenza per uscire da Comanda dopo la stampa del preconto
				-1
				);
		setComandaTask.execute();    	    	
	}    


	public void setExitIntent() {
		final Intent returnIntent = new Intent();
		returnIntent.putExtra("return_conto",currentConto.contoId);
		setResult(RESULT_CANCELED, returnIntent);
		finish(); // exit comanda    					
	}

	/***************************************************************
	 ************************** NFC ********************************
	 **************************************************************/

	public static void setupForegroundDispatch(final Activity activity, NfcAdapter adapter) {
		if (adapter == null) {
			return;
		}  

		final Intent intent = new Intent(activity.getApplicationContext(), activity.getClass());
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		final PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);

		final IntentFilter[] filters = new IntentFilter[1];
		final String[][] techList = new String[][] { new String[] { MifareClassic.class.getName() } };

		filters[0] = new IntentFilter();
		filters[0].addAction(NfcAdapter.ACTION_TECH_DISCOVERED);

		if(activity.hasWindowFocus()){
			adapter.enableForegroundDispatch(activity, pendingIntent, filters, techList);
		}
	}

	public static void stopForegroundDispatch(Activity activity, NfcAdapter adapter) {
		if(adapter != null)
			adapter.disableForegroundDispatch(activity);
	}


	private void logCancellazioneConto() {
			double billCost = currentConto.calcBillAmount();
			LogEntry logEvent = new LogEntry();
			logEvent.event = LogEntry.LogEvent.EVENT_DELETE_COMANDA;
			logEvent.operatorId = operatorId;
			logEvent.tavolo = currentConto.getTavoloLogString(this);
			logEvent.description = getString(R.string.undo_table)+" "+Utils.formatPrice(billCost);
			POSBillItemList blist = new POSBillItemList(this, currentConto.contoId);
			for (POSBillItem item : blist.blist) {
				new StornoLog(item);
				String desc = "";
				if (Customization.germania) {
					if (item.itemType == 4)
						desc += getString(R.string.rimozione);
					else if (item.itemSent)
						desc += "NACH STORNO - "+getString(R.string.cancellazione);
					else 
						desc += "SOFORT STORNO - "+getString(R.string.cancellazione);
				}
				else
					desc += getString(R.string.cancellazione);				
				switch (item.removeReason) {
				case 2: desc += " " + getString(R.string.broken); break;
				case 3: desc += " " + getString(R.string.complaint); break;
				case 4: desc += " " + getString(R.string.gift); break;
				case 5: desc += " " + getString(R.string.personal); break;
				}
				desc += " " + item.itemQuantity +"X" + " " + item.itemName + " " + Utils.formatPrice(item.getItemAmount());
				logEvent.description += "\n" + desc;
			}
			logEvent.amount = billCost;
			new POSLog(logEvent,1);
		} 
	
}
