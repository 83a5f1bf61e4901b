package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.print.CheckPrinter;
import com.ixvibex.pos.ui.StornoDlg;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.data.PageList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import java.util.ArrayList;

public class Comanda extends ActivityWithTableGrid {
	
	SQLiteDatabase dataBase = null;
	final Comanda my = this;
	
	String comandaSQLSelect;
	
	Conto currentConto = null;
	
	int operatorId = 0;
	
	boolean dontUpdateList = false;
	boolean itemRemoved = false;
	
	int progressivoComanda = 0;
	
	OperatorList.Operator operator;
	int phaseId;
	PhaseSelector phaseSelector;
	DeletedItemList deletedItemList;
	ListViewPagerAdapter listViewPagerAdapter;
	private Dialog dialog;
	
	
	public class ListViewPage extends LinearLayout {
		ExpandableListView comandaList;
		ComandaListAdapter comandaAdapter;
		int comandaMode;
		Context ctx;
		
		private void init(Context context) {
			this.setOrientation(LinearLayout.VERTICAL);
			ctx = context;
			
			if (comandaMode == 0) {
				LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				ViewGroup v = (ViewGroup) li.inflate(R.layout.phase_selector, null);
				String phaseDescr = "";
				int numPhases = 1;

				// get number of phases
				Cursor c = dataBase.query("phase",
						new String[]{"_id",
								"phase_index",
								"phase_descr"},
						null, null, null, null, "phase_index");
				if (c.moveToFirst()) {
					phaseDescr = c.getString(c.getColumnIndex("phase_descr"));
					c.moveToLast();
					numPhases = c.getInt(c.getColumnIndex("phase_index"));
				}
				c.close();
				ArrayList<Integer> phases = new ArrayList<Integer>(); 
				for (int i = 1; i < numPhases + 1; i++)
					phases.add(i);
				RVPhaseSelectorAdapter adapter = new RVPhaseSelectorAdapter(context, R.layout.phase_list_comanda_item, phases);
				
				addView(v);
				phaseSelector = new PhaseSelector(adapter, numPhases);

				// if a proper phase button exists, handle its click event
				TextView phaseSelectButton = (TextView) v.findViewById(R.id.tv_portata_number);
				if (phaseSelectButton != null) {
					phaseSelectButton.setText("1");
					phaseSelectButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							handlePortate(v);
						}
					});
				}
				phaseSelectButton = (TextView) v.findViewById(R.id.portata_text);
				phaseSelectButton.setText(phaseDescr);
				phaseSelectButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						handlePortate(v);
					}
				});
				
				ImageButton button = (ImageButton) v.findViewById(R.id.comanda_variant);
				if (button != null)
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							ListViewPage pager = (ListViewPage) listViewPagerAdapter.views.get(0);
							ComandaData cmDt = pager.comandaAdapter.cs.lastInsertedData(phaseId);
							if (cmDt != null)
								pager.setVariant(cmDt, 3);
						}
					});
				
				button = (ImageButton) v.findViewById(R.id.comanda_coperti);
				if (button != null)
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							askCoverCharge();							
						}
					});
				
				button = (ImageButton) v.findViewById(R.id.comanda_favorites);
				if (button != null)
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							handlePreferiti(v);	
						}
					});
				
			}
			
			comandaList = new ExpandableListView(context);

			if (comandaMode == 0 || comandaMode == 2) {
				comandaList.setTranscriptMode(ExpandableListView.TRANSCRIPT_MODE_NORMAL);
			}
			
			updateList(true);
			
			addView(comandaList, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			
			comandaList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
						long id) {
                    int cPhase = comandaAdapter.cs.phases.get(groupPosition).index;
					if (cPhase != phaseId && cPhase > 0) {
						phaseId = cPhase;
						dontUpdateList = true;
						phaseSelector.setSelected(phaseId);
					}
					
					// do not expand/collapse anything for now:
					return false;
				}				
			});
						
			comandaList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					// groups are always kept expanded
					comandaList.expandGroup(groupPosition);
				}
			});

			comandaList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					if (comandaMode == 1)
						return true;
					final ComandaData data = comandaAdapter.cs.getData(groupPosition, childPosition);
					if (comandaMode == 2) {
						if (!data.isSum) {
							LeftViewPage2 leftPage = getSeparedCountList();
							if (leftPage != null) {
								data.setQuantity(1);
								leftPage.addSeparedCountItem(data);
								setPayed(data, true);
								updateList(false);
							}
						}
						
						return true;
					}
					
					final TableLayout mSelectedLayout = (TableLayout) v.findViewById(R.id.comanda_list_row);
					QuickAction action;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						action = new QuickAction(ctx, 1);
					} else {
						action = new QuickAction(ctx, 0);						
					}
					
					if (data.item.type == 0) {
						action.addActionItem(new ActionItem(0x07, ctx.getString(R.string.note), getResources().getDrawable(R.drawable.note_white)));	
					}
					
					// variants
					if (data.item.type == 0 && !data.item.sent) {
						Cursor cFree = getVariant(data, 1, 0);
						int countFree = cFree.getCount();
						cFree.close();
						Cursor cPay = getVariant(data,2, 0);
						int countPay = cPay.getCount();
						cPay.close();
						if (countFree > 0 || countPay > 0)
							action.addActionItem(new ActionItem(0x03, ctx.getString(R.string.variant), getResources().getDrawable(R.drawable.ic_action_modify)));	
						if (data.item.variant.size() > 0)
							action.addActionItem(new ActionItem(0x08, ctx.getString(R.string.variants_remove), getResources().getDrawable(R.drawable.ic_action_modify_undo)));
					}
					
					// add size item
					if (data.item.type == 0 && data.item.size == -1 && ProductList.getProductById(data.item.productId).getSizeQuantityIfExist() > 0 && data.item.saleMeasure == 0) {
						action.addActionItem(new ActionItem(0x0d, ctx.getString(R.string.sizes), getResources().getDrawable(R.drawable.bottle_sizes_white)));	
					}
					
					if (data.item.type == 0 && !data.item.sent) {
						action.addActionItem(new ActionItem(0x06, ctx.getString(R.string.move), getResources().getDrawable(R.drawable.change_order)));	
					}
					if ((data.item.type == 0  || data.item.type == 14) && operator.cambio_quantita == 1)
						action.addActionItem(new ActionItem(0x01, ctx.getString(R.string.quantita), getResources().getDrawable(R.drawable.add_to_queue)));
					if (data.item.type == 0  && operator.cambio_prezzo == 1)
						action.addActionItem(new ActionItem(0x02, ctx.getString(R.string.prezzo), getResources().getDrawable(R.drawable.cash_white)));

					if (data.item.type == 0 && data.item.saleMeasure > 0) // sold by weight or volume
						action.addActionItem(new ActionItem(0x09, ctx.getString(R.string.weight_quantity_sale), getResources().getDrawable(R.drawable.scale_white)));
						
					// if deleting sent items is allowed:
					if (!((data.item.sent && operator.eliminazione_articoli != 1) || (data.item.type == 14 && data.item.descr.equals("pro capite")))) 
						action.addActionItem(new ActionItem(0x00, ctx.getString(R.string.delete), getResources().getDrawable(R.drawable.trash_white)));
					
					// if storni management is applied - add items of storno types
					if (Customization.manageStorni && data.item.type != 14 && data.item.sent) {
						action.addActionItem(new ActionItem(0x0a, ctx.getString(R.string.broken), getResources().getDrawable(R.drawable.broken)));
						action.addActionItem(new ActionItem(0x0b, ctx.getString(R.string.complaint), getResources().getDrawable(R.drawable.complaint)));
						action.addActionItem(new ActionItem(0x0c, ctx.getString(R.string.gift), getResources().getDrawable(R.drawable.gift)));
					}
					action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos, long actionId) {
							String stornoCode = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_STORNO_CODE);
							
							switch ((int) actionId) {
							case 0: // DELETE
								if (Customization.manageStorni) {
									if (data.quantity == 1 && !data.item.sent) {
										deleteComandaItem(data, data.quantity, 1);
										updateList(false);
									}
									else
										showStornoDlg(data, 1, operator);
								}
								else {
									deleteComandaItem(data, data.quantity, 1);
									updateList(false);
								}
								break;
							case 0x01: // CHANGE QUANTITY
								changeItemQuantity(data);
								break;
							case 0x02: // CHANGE PRICE
								changeItemPrice(data);
								break;
							case 0x03: // VARIANTS
								setVariant(data, (int)actionId);
								break;
							case 0x06: // CHANGE PHASE
								changePhase(data);
								break;
							case 0x07: // NOTE
								setNote(data);
								break;
								
							case 0x08: // VARIANTS REMOVE
								removeVariant(data);
								break;
							case 0x09: // WEIGHTED - VOLUMETRIC QUANTITY
								changeItemMeasureSale(data);
								break;
								
								// STORNO TYPES
							case 0x0a: // BROKEN (typ = 2)
								showStornoDlg(data, 2, operator);							
								
								break;
							case 0x0b: // COMPLAINT (typ = 3)
								showStornoDlg(data, 3, operator);
								break;
							case 0x0c: // PROMO (typ = 4)
								showStornoDlg(data, 4, operator);

								break;
								
							case 0x0d: // ADD SIZE TO DISH
								addSize(data);
								break;
							}
						}
					});
					action.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							mSelectedLayout.setBackgroundDrawable(null);
							updateList(false);
						}
					});
					action.show(v);
					return true;
				}
			});
		} 
		
		public void deleteMenu(String menuId) {
            for (ComandaPhase phase : comandaAdapter.cs.phases) {
                for (ComandaData item : phase.comandaItem) {
					if (item.item.getMenuId() != null && item.item.getMenuId().equals(menuId)) {
						deleteComandaItem(item, 1, 1);
					}
				}
			}
			updateList(false);
		}

		private void handlePortate(View v) {
			final PageList pList = new PageList();
			QuickAction action;
			action = new QuickAction(this.getContext(), 1, 2);

			final Drawable favListDrawable		= getResources().getDrawable(R.drawable.star_fav_white);
			final Drawable defListDrawable		= getResources().getDrawable(R.drawable.star_fav_solid);
			
			ActionItem item;
			Cursor c = dataBase.query("phase",
					new String[]{"_id",
						"phase_index",
						"phase_descr",
				},
				null, null, null, null,
				"phase_index");
			while (c.moveToNext()) {
				String[] nomi = c.getColumnNames();
				int phaseIndex = c.getInt(c.getColumnIndex("phase_index"));
				String desc = c.getString(c.getColumnIndex("phase_descr"));
				item = new ActionItem(phaseIndex, desc);
				
				action.addActionItem(item);
        	}
			c.close();
			
			action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, long actionId) {
					final TextView tv = (TextView) ListViewPage.this.findViewById(R.id.tv_portata_number);
					tv.setText(String.valueOf(actionId));
					final TextView tv2 = (TextView) ListViewPage.this.findViewById(R.id.portata_text);
					tv2.setText(source.getActionItem(pos).getTitle());
					
					phaseSelector.setSelected((int) actionId);
				}
			});
			
			// long click: ask to send the first phase that still has unsent items
			action.setOnActionItemLongClickListener(new QuickAction.OnActionItemLongClickListener() {
				public void onItemLongClick(QuickAction source, int pos, long actionId) {
					Cursor phaseCursor = dataBase.query("comanda_,phase", 
							new String[]{
									"comanda_phase",
									"phase_descr"
								},
							comandaSQLSelect + " AND comanda_phase = phase_index AND comanda_sent != 2",
						   	null, "comanda_phase", null, "phase_index");
					if (!phaseCursor.moveToFirst()) {
						phaseCursor.close();
						return;
					}
					final int phase = phaseCursor.getInt(0);
					String phaseName = phaseCursor.getString(1);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(Comanda.this);
					builder.setTitle(phaseName)
					.setMessage(getString(R.string.ask_progress_order_confirmation))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int id) {
				            dialog.cancel();
				            return;
				        }
				    })
				    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
							boolean sendFirstPrintAll = persistPhase(Comanda.this, phase);			            

				            new CheckPrinter(Comanda.this, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
								@Override
								public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> warnings) {
									SetOrderTask task =
										new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my,
												operator, deletedItemList, true, progressivoComanda, sendFirstPrintAll);
									task.setPrintSummary(false);
									task.execute();
								}
							}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
				    });
					AlertDialog dialog = builder.create();
					final TextView tv = (TextView) findViewById(R.id.tv_portata_number);
					tv.setText(String.valueOf(actionId));
					final TextView tv2 = (TextView) findViewById(R.id.portata_text);
					tv2.setText(source.getActionItem(pos).getTitle());
					
					phaseSelector.setSelected((int) actionId);
					
				    phaseCursor.close();
				    dialog.show();
				}
			});
			action.show(v);
			
		}
		
		private void showStornoDlg(final ComandaData data, final int type, OperatorList.Operator operator) {
			ComandaData.ComandaDataItem item = data.item;
			final int quantity = data.quantity;
			final int stornoType =  item.sent ? 2 : 1;
			final StornoDlg stornoDlg = new StornoDlg(
					this.ctx,
					operator,
					item.descr,
					quantity);
			
			stornoDlg.setReason(type);
			if (!item.sent || !Customization.manageStorni)
				stornoDlg.hideNote();
			stornoDlg.setOnModificationListener(new StornoDlg.OnModificationListener() {
				@Override
				public void onModificationListener(int type2, String nota, int mvQuantity) {
					int qty = quantity;
					if (mvQuantity > 0) qty -= mvQuantity;
					deleteComandaItem(data, qty, stornoType, type2, nota);
					
					if (canManageDailyStock(data.item))
						maybeIncreaseProductDailyStock(data.item.productId, qty);

					if (data.item.type == 14) {
						updateContoNPersone();					
					}
							
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateList(false);
							
						}
					});
				}
			});
			stornoDlg.show();
		}
		
		public void deleteComandaItem(final ComandaData data, int quantity, final int type) {
			deleteComandaItem(data, quantity,  data.item.sent ? 2 : 1, type, "");
			
			if (canManageDailyStock(data.item))
				maybeIncreaseProductDailyStock(data.item.productId, data.quantity);
		}
		
        // marks the first items as reversed (storno) and records them as deleted
		public void deleteComandaItem(final ComandaData data, int quantity, int stornoType, int stornoReason, String nota) {
			int i;
			String ids = "0";
			String[] idsv;
			
            // set itemRemoved if the item has a category, is not a per-person charge and has been sent
			if (!itemRemoved)
				itemRemoved = (data.item.categoryId != 0 && data.item.type != 14 && data.item.sent);
			
			idsv = data.item.comandaIds.split(",");
			for (i = 0; i < quantity; i++) {
				ids += "," + idsv[i];
			}

			dataBase.execSQL("UPDATE comanda " +
					"SET comanda_storno_type=" + stornoType + ", " +
					"comanda_storno_reason=" + stornoReason + ", " +
					"comanda_storno_note= '" + nota.replaceAll("'", "''") + "' ," +
					"comanda_operator = " + operatorId +
					"  " +
					"WHERE _id in (" + ids + ") "
					);
			
			// add product to the deleted items list
			if (data.item.productId != 0 || (data.item.type == 14 && !data.item.descr.equals("pro capite"))) {
				deletedItemList.addItems(data, quantity, stornoReason, nota);
				updateContoNPersone();
			}
		}
		
		void deleteComandaItem(long id) {
			dataBase.execSQL("DELETE FROM comanda " +
					"WHERE _id = " + id
					);
		}
		
		void updateContoNPersone() {
			ContentValues values = new ContentValues();
			int nPersone = 0;
			try {
				Static.dataBase.beginTransaction();
				String[] args = {"" + currentConto.contoId, "14"};
				Cursor c = Static.dataBase.rawQuery("SELECT count(*) as num " +
						" FROM comanda WHERE comanda_storno_type= 0 AND comanda_conto = ? AND comanda_type = ?", args);
				c.moveToFirst();
				currentConto.nPersone = c.getInt(0);
				nPersone = currentConto.nPersone;
				c.close();
				values.put("conto_npersone", nPersone);
				Static.dataBase.update("conti", values, "_id=" + currentConto.contoId, null);
				Static.dataBase.setTransactionSuccessful();			
			}
			finally {
				Static.dataBase.endTransaction();
			}
		}
		
		
	}
}
