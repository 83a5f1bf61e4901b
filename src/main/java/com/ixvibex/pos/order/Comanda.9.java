package com.ixvibex.pos.order;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.components.PosGrid;
import com.ixvibex.pos.ui.components.PosList;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.components.TextSearchAdapter;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.RoomCategoryList;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import java.util.ArrayList;

public class Comanda extends ActivityWithTableGrid {
	
	public static final int MODE_MULTIPLE = 0; // grand mod
    public static final int MODE_QUICK = 1; // quick mod
    public static final int MODE_PLU = 2; // PLU
    public static final int MODE_PRODUCT_LIST = 3; // menu
    
	int mode = MODE_MULTIPLE;
	
	ArrayList<String> listiniList;
	
	final Comanda my = this;
	
	Conto currentConto = null;
	int operatorId = 0;
	
	SmoothViewPager listViewPager;
	ListViewPagerAdapter listViewPagerAdapter;
	int phaseId;
	
	Spinner s3;
	
	TextSearchAdapter searchProductAdapter = null;
	AutoCompleteTextView searchView = null;
	private int ordinamentoCategorie = 0;
	private int ordinamentoProdotti = 0;
	
	OperatorList.Operator operator;
	
	public int prevListino;	
	
	SQLiteDatabase dataBase = null;
	
	String inputString = "";
	
	public class LeftViewPage1 extends LinearLayout {
		
		ProductList products = null;
	    CategoryList categories = null;
	    private CategoryList.Category currentCategory = null;
	    private ArrayList<Menu> menuList;
	    
	    private MenuAdapter menuAdapter;
	    
	    PosGrid categoryGridView;
	    PosGrid productGridView;
	    PosList productListView;
	    ProductAdapter productAdapter;
	    Cursor productSearchCursor;
	    
	    Context ctx;
	    	    
	    private boolean doLogListinoChanged = false;
	    
	    public LeftViewPage1(Context context) {
	    	super(context);
	    }
	    
	    void initLeftViewPage1() {
	    	ordinamentoCategorie = operator.ordinamento_categorie;
	    	ordinamentoProdotti = operator.ordinamento_prodotti;
	    	updateToggleOrdering(mode == MODE_QUICK ? ordinamentoCategorie : ordinamentoProdotti);
	    	
	    	categories = new RoomCategoryList(currentConto.getRoomId(), operator.ordinamento_categorie, true, true).categoryList;
	    	products = new ProductList();
	    	getRepartiList();
	    	
	    	categoryGridView = (PosGrid)findViewById(R.id.category_grid);
	    	productGridView = (PosGrid)findViewById(R.id.product_grid);
	        productGridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    	productListView = (PosList)findViewById(R.id.product_list_listView);
	    	
	    	// Configurable grid width
			int gridNumColumns = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_COMANDA_GRID_COLUMNS, 3);
			productGridView.setNumColumns(gridNumColumns);
			
	        ImageButton buttonShowCategory = (ImageButton)findViewById(R.id.toggle_categories);
	    	buttonShowCategory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Customization.menu) {
						if (mode == MODE_PRODUCT_LIST) {
							setLeftViewMode(MODE_MULTIPLE);
						} else {
							setLeftViewMode(mode != MODE_MULTIPLE? MODE_PRODUCT_LIST : MODE_QUICK);
						}
					} else {
						setLeftViewMode(mode != MODE_MULTIPLE? MODE_MULTIPLE : MODE_QUICK);
					}		
				}
			});

	    	Button buttonOrdering = (Button)findViewById(R.id.toggle_ordering);
	    	buttonOrdering.setTypeface(FontUtils.light);
	    	buttonOrdering.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mode == MODE_MULTIPLE) {
						ordinamentoProdotti = ordinamentoProdotti == 0 ? ((operator.ordinamento_prodotti == 0) ? 1 : operator.ordinamento_prodotti) : 0;
						updateToggleOrdering(ordinamentoProdotti);
						if(currentCategory != null)
							getProducts(currentCategory.id);
					} else if(mode == MODE_QUICK) {
						ordinamentoCategorie = ordinamentoCategorie == 0 ? ((operator.ordinamento_categorie == 0) ? 1 : operator.ordinamento_categorie) : 0;
						updateToggleOrdering(ordinamentoCategorie);
						initCategoryGrid();
					}
				}
			});
	    	
			ImageButton buttonVariant = (ImageButton) findViewById(R.id.comanda_variant);
	    	if(buttonVariant != null)	{
		    	buttonVariant.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ListViewPage lp = ((ListViewPage)listViewPagerAdapter.views.get(0));
						ComandaData cd = lp.comandaAdapter.cs.lastInsertedData();
						if(cd != null) {
							String[] commandIds = cd.item.comandaIds.split(",");
							ArrayList<Long> commandArrayIds = new ArrayList<Long>();
							for(int i = 0; i < commandIds.length; i++)
								commandArrayIds.add(Long.parseLong(commandIds[i]));
							
							Cursor ingCursorAt = lp.getVariant(cd, 1, 0);
							int countIngredienti = ingCursorAt.getCount();
							ingCursorAt.close();
								
							Cursor ingCursorRm = lp.getVariant(cd, 2, 0);
							int countRimozioni = ingCursorRm.getCount();
							ingCursorRm.close();
								
							if(countIngredienti > 0 || countRimozioni > 0) {
								lp.setVariant(cd.item.descr, commandArrayIds, cd.item.categoryId, cd.item.productId, 3);								
							}							
						}
					}
				});
	    	}
	    	
	    	ImageButton buttonCoperti = (ImageButton) findViewById(R.id.comanda_coperti);
	    	if(buttonCoperti != null)	{
	    		buttonCoperti.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						askCoverCharge();
					}
				});
	    	}
	    	
	    	Button buttonPlu = (Button) findViewById(R.id.comanda_select_code);
	    	if(buttonPlu != null) {
	    		buttonPlu.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startPLUSelection();						
					}
				});
	    	}
	    	
	    	phaseId = ((ListViewPage)((ListViewPagerAdapter)listViewPager.getAdapter()).views.get(0)).comandaAdapter.cs.getLastPhaseSentAlsoPartially();
	    	
	    	Cursor configCursor = dataBase.query("config", new String[]{"config_listino_tavoli", "config_flat_pricelist"}, null,	null, null, null, null);
			if(configCursor.moveToFirst()) {								
				Static.listino_tavoli = configCursor.getInt(0);
				// The flat pricelist (5) falls back to the first one when it is disabled
				if(configCursor.getInt(configCursor.getColumnIndex("config_flat_pricelist")) == 0 && Static.listino_tavoli == 5)
					Static.listino_tavoli = 1;
			} else 
				Static.listino_tavoli = 1;
			
			configCursor.close();
	    	
			s3 = (Spinner) findViewById(R.id.spinner_listino);
			if(s3 != null) {
				if(operator.cambio_listino == 0)
					s3.setVisibility(View.GONE);
				else {	
					ArrayAdapter<String> itemsAdapter3 = new ArrayAdapter<String>(my,R.layout.white_spinner_layout, listiniList) {
																	@Override
																	public View getView(int position, View convertView, ViewGroup parent) {
																		View v = super.getView(position, convertView, parent);
																		((TextView) v).setTypeface(FontUtils.light);
																		return v;
																	}

																	@Override
																	public View getDropDownView(int position, View convertView,	ViewGroup parent) {
																		View v = super.getDropDownView(position, convertView, parent);
																		((TextView) v).setTypeface(FontUtils.light); 
																		return v;
																	}
																};
				
					itemsAdapter3.setDropDownViewResource(R.layout.spinner_layout_2);
					s3.setAdapter(itemsAdapter3);				
					s3.setSelection(Static.listino_tavoli - 1);
					
					s3.setOnItemSelectedListener(new ListinoOnItemSelectedListener());					
				}
			} 
			else {
				Button changePricelist = (Button)findViewById(R.id.comanda_change_pricelist);
				if(changePricelist != null) {
					changePricelist.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(operator.cambio_listino != 0)
								showChangePricelistPopup(v);
						}
					});
				}
				setListinoSelection(changePricelist, Static.listino_tavoli);
			}
			
			Button searchButton = (Button)findViewById(R.id.comanda_search_item);
			if(searchButton != null) {
				searchButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSearchView(true);
					}
				});
				ImageButton closeButton = (ImageButton) findViewById(R.id.search_view_close);
				if(closeButton != null) {
					closeButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showSearchView(false);
						}
					});
				}
			}
	    			
			searchProductAdapter = new TextSearchAdapter(ctx, productSearchCursor, new String[] { "_id", "product_name", "product_category", "product_code" }, "product", "product_name", "product_enabled=1 AND product_category!=0");
			searchView = (AutoCompleteTextView) findViewById(R.id.autocomplete_search);
			searchView.setAdapter(searchProductAdapter);
			searchView.setTypeface(FontUtils.condensed);
			searchView.setThreshold(1);
			searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					productSearchCursor = searchProductAdapter.returnCursor();
					productSearchCursor.moveToPosition(position);
					long prodCatId = productSearchCursor.getInt(productSearchCursor.getColumnIndex("product_category"));
					final long prodId = productSearchCursor.getInt(productSearchCursor.getColumnIndex("_id"));						
					final long[] prodCode = new long[]{productSearchCursor.getLong(productSearchCursor.getColumnIndex("product_code"))};							
					
					if(mode == MODE_PLU) {		
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override public void onCancel(DialogInterface dialog) {								
								Comanda.this.inputString += prodCode[0];							
								showInputString(Long.toString(prodCode[0]));
							}
						};
						String str = ctx.getString(R.string.product_code) + "=" + prodCode[0];
						Utils.genericAlert(ctx, str, cancelListener);
						
					} else {
						if(categories.isVisibleById(prodCatId)) {
							setCurrentCategory(categories.findCategoryById(prodCatId));
							final int pos = productAdapter.getProductPosition(prodId);
							productGridView.setItemChecked(pos, true);														
							
							setLeftViewMode(MODE_MULTIPLE);
			            	productGridView.setItemChecked(pos, true);
			            	
			            	productGridView.post(new Runnable() {
								@Override
								public void run() {
									productGridView.smoothScrollToPosition(pos);
								}
							});
							
			            	int addMode = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INSERT_AFTER_SEARCH, 1);
							if (addMode == 1) insertComandaItem(productAdapter.getProduct(prodId));	
							
						} else {
							int addMode = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INSERT_AFTER_SEARCH, 1);
							if(addMode == 1) {									
								ProductList.Product p = ProductList.getProductById(prodId);
								insertComandaItem(p);
							}
						}
					}
					showSearchView(false);
				}
			});
			
			menuList = getMenuList();
			menuAdapter = new MenuAdapter(ctx, R.layout.dept_list_item_no_image, R.id.item_name, menuList);
			final ListView menuListView = (ListView) findViewById(R.id.menu_list);
			menuListView.setAdapter(menuAdapter);
	    }
	    
	    private ArrayList<Menu> getMenuList() {
			ArrayList<Menu> list = new ArrayList<Menu>();
			String selectAllQueryText = "SELECT * FROM menu WHERE menu_deleted = 0";
			Cursor cursor = Static.dataBase.rawQuery(selectAllQueryText, null);
			if (cursor.moveToFirst()) {
				do {
					Menu menu = new Menu();
					menu.menuId = cursor.getString(cursor.getColumnIndex("_id"));
					menu.menuName = cursor.getString(cursor.getColumnIndex("menu_name"));
					menu.menuPrice1 = cursor.getFloat(cursor.getColumnIndex("menu_price_1"));
					menu.menuPrice2 = cursor.getFloat(cursor.getColumnIndex("menu_price_2"));
					menu.menuPrice3 = cursor.getFloat(cursor.getColumnIndex("menu_price_3"));
					menu.menuPrice4 = cursor.getFloat(cursor.getColumnIndex("menu_price_4"));
					menu.menuVat = cursor.getInt(cursor.getColumnIndex("menu_vat"));
					selectAllQueryText = "SELECT * FROM menu_tags WHERE menu_tags_menu_id = ?";
					Cursor cursor2 = Static.dataBase.rawQuery(selectAllQueryText, new String[]{menu.menuId});
					if(cursor2.moveToFirst()) {
						menu.productGroups = new int[cursor2.getCount()][];
						menu.optionalGroups = new boolean[cursor2.getCount()];
						do {
							int groupNumber = cursor2.getInt(cursor2.getColumnIndex("menu_tags_position"));
							int[] vector = Utils.getTagListFromTextField(cursor2.getString(cursor2.getColumnIndex("menu_tags_tag_id")));
							menu.productGroups[groupNumber] = vector;
							menu.optionalGroups[groupNumber] = cursor2.getInt(cursor2.getColumnIndex("menu_tags_optional")) == 1;
						} while(cursor2.moveToNext());
					}
					cursor2.close();
					list.add(menu);
				} while (cursor.moveToNext());
			}
			cursor.close();
			return list;
		}
	    
	    
	    private void insertComandaItem(ProductList.Product p) {
	      	if ((p != null)) {
	        		int variationCount = p.getSizeQuantityIfExist();
	        		if (p.saleMeasure == 0 && variationCount != 0) {
	        			if (variationCount > 0 && p.showSizes) {
	        				chooseItemSize(ProductList.getProductById(p.id), 1);
	        			}
	        		} else {
	        			orderAdd(1, p, null);
	        		}
	      	}
	    }
    
		private void showSearchView(boolean visibility) {
			searchView.setText("");
			
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			
			View searchViewLayout = findViewById(R.id.search_view);
			if (searchViewLayout != null) {
				if (visibility == true) {
					
					searchViewLayout.setVisibility(View.VISIBLE);			
					searchViewLayout.requestFocus();
					
					try {
						inputManager.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
					} catch(Exception e) {
						e.printStackTrace();
					}									
				} else {
					searchViewLayout.setVisibility(View.GONE);
					
					try {
						inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					} catch(Exception e) {
						e.printStackTrace();
					}									
				}
			}				
		}

		
		private void showChangePricelistPopup(final View v) {
			QuickAction popup = new QuickAction(ctx, 1);
			popup.addActionItem(new ActionItem(1, ctx.getString(R.string.listino1), getResources().getDrawable(R.drawable.pricelist)));
			popup.addActionItem(new ActionItem(2, ctx.getString(R.string.listino2), getResources().getDrawable(R.drawable.pricelist)));
			popup.addActionItem(new ActionItem(3, ctx.getString(R.string.listino3), getResources().getDrawable(R.drawable.pricelist)));
			popup.addActionItem(new ActionItem(4, ctx.getString(R.string.listino4), getResources().getDrawable(R.drawable.pricelist)));
			int showFlatPricelistSetting = Integer.parseInt(Utils.getConfigsParameter("config", "config_flat_pricelist"));
			if (showFlatPricelistSetting == 1) 
				popup.addActionItem(new ActionItem(5, ctx.getString(R.string.listino_flat), getResources().getDrawable(R.drawable.pricelist)));
			popup.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction source, int pos, long actionId) {
					doLogListinoChanged = true;
					switch ((int)actionId) {
						case 1:  setListino(1); setListinoSelection(v, 1); break;
						case 2:  setListino(2); setListinoSelection(v, 2); break;
						case 3:  setListino(3); setListinoSelection(v, 3); break;
						case 4:  setListino(4); setListinoSelection(v, 4); break;
						case 5:  setListino(5); setListinoSelection(v, 5); break;
					}
				}
			});
			popup.show(v);
									
		}		
		
		private void logCambioListino() {
			LogEntry le = new LogEntry();
			le.event = LogEntry.LogEvent.EVENT_CHANGE_PRICELIST;
			le.operatorId = operatorId;
			le.tavolo = currentConto.getTavoloLogString(ctx);
			String descr = ctx.getString(R.string.listino) + " " + prevListino + " -> " + Static.listino_tavoli;
			le.description = descr;
			
			new POSLog(le);
		}
		
		public class ListinoOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				setListino(pos + 1);
				doLogListinoChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing.
			}
		}
		
		private void setListino(int choice) {
			Static.listino_tavoli = choice;
			
			ContentValues cv = new ContentValues();
			cv.put("config_listino_tavoli", Static.listino_tavoli);
			
			Static.updateDB("config", cv, null);
			
			cv.clear();
			
			if(doLogListinoChanged)
				logCambioListino();
			
			prevListino = Static.listino_tavoli;
		}
		
	}       
	
}
