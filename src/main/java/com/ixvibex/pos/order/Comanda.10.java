package com.ixvibex.pos.order;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.KBDInputParser;
import com.ixvibex.pos.SA.SAFidelityCard;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.ui.ProductDailyStockInfoDlg;
import com.ixvibex.pos.ui.ProductInfoDlg;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.ui.components.PosGrid;
import com.ixvibex.pos.ui.components.PosList;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.PageList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.RoomCategoryList;
import com.ixvibex.sync.OperatorList;
import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class Comanda extends ActivityWithTableGrid {

	ListViewPagerAdapter listViewPagerAdapter;

	SQLiteDatabase dataBase = null;
	
	int phaseId;
	
	//modalita' attuale di visaulizzazione del tabellone comande (TABLE, ORDER...)
	int mode = 0;
	int prevMode = 0;
	
	OperatorList.Operator operator;
		
	//conto del tavolo corrente preso dal DB
	Conto currentConto = null;
	
	boolean itemInserted = false;	//indica se abbiamo aggiunto/modificato uno o piu' item
	private TextView pluInputStringView;

	private int ordinamentoCategorie = 0;
	private int ordinamentoProdotti = 0;

	public SAFidelityCard card = null;

	String inputString = "";
	KBDInputParser kBDInputParser = new KBDInputParser();
	int q = 1;
	int plu = 0;
	int currentFavoritesPage = 0;
	
		
	public class LeftViewPage1 extends LinearLayout{
				
		ProductList products = null;
		CategoryList categories = null;
		CategoryList orderedCategories = null;
		CategoryList filteredCategories = null;
		Context ctx;
		
		class MenuGridAdapter extends ArrayAdapter<Menu> {
			LayoutInflater li;
			public ArrayList<Menu> list;
			public int layout;
			private int textViewResourceId;

			public MenuGridAdapter(Context context, int layout,
					int textViewResourceId, ArrayList<Menu> list) {
				super(context, layout, textViewResourceId, list);
				this.li = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				this.list = list;
				this.layout = layout;
				this.textViewResourceId = textViewResourceId;
			}

			@Override
			public int getCount() {
				return this.list.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				final Menu m = ((ArrayList<Menu>) list).get(position);
				final String idMenu = m.id;
				final String id = m.menuId;
				
				View v = null;
				v = li.inflate(layout, null);

				if (m.productGroups == null || m.productGroups.length == 0) {
					return v;
				}
				
				v.setBackgroundResource(R.drawable.card);
				v.setTag(m);
				
				FrameLayout container_layout = (FrameLayout) v.findViewById(R.id.grid_item_menu_container);
				
				TextView text;
				text = (TextView) v.findViewById(textViewResourceId);
				text.setText(m.menuName);
				text.setTypeface(FontUtils.light);
				container_layout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height));
				ArrayList<ProductList.Product> selectedProducts = Menu.getMenuProductList((int) currentConto.contoId, m.id);

				// put circle objects representing choosen products for each phase
				LinearLayout phasesCont = (LinearLayout) v.findViewById(R.id.grid_item_menu_phases);
				if (m.productGroups != null && m.productGroups.length > 0) {
					int phase = 0;
					for (int[] phaseTags : m.productGroups) {
						// add circle
						ImageView btn = new ImageView(ctx);
						LayoutParams lp = new LayoutParams(50, 50);
						lp.setMargins(10, 0, 10, 0);
						ProductList.Product overridingProd = null;
						// check if selected product overrides the current phase
						boundary: for (ProductList.Product p : selectedProducts) {
							int[] prodTags = ProductList.Product.getTags(p.id);
							for (int tag : phaseTags) {
								if (ArrayUtils.contains(prodTags, tag)) {
									overridingProd = p;
									btn.setBackgroundResource(R.drawable.btn_circle_green);
									break boundary;
								}
								
							}
						}
						if (overridingProd != null) {
							selectedProducts.remove(overridingProd);
						} else {
							if (m.optionalGroups[phase])
								btn.setBackgroundResource(R.drawable.btn_circle_yellow);
							else
								btn.setBackgroundResource(R.drawable.btn_circle_red);
						}
						btn.setLayoutParams(lp);
						phasesCont.addView(btn);
						phase++;
					}
				}
				
				// Button
				PosButton posButton = (PosButton) v.findViewById(R.id.grid_btn);
				posButton.setId(position);
				posButton.setTag(m);
				posButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						final MenuCompositionDialog dialog = new MenuCompositionDialog(ctx, m.id, m.menuId, (int)currentConto.contoId);
						dialog.setOnClickListener(new MenuCompositionDialog.OnAddProductListener() {
							@Override
							public void OnAddProduct(ProductList.Product newProd, String newProdNote, ProductList.Product oldProd) {
								int currPhase = 1;
								
								//insert into DB anche i prodotti del menu cosi mi sara' possibile associare una eventuale cucina al PRODOTTO (E NON AL MENU!!!)
								orderAdd(currPhase++, newProd, null, newProd.getTablePrice(), -1, idMenu, id);

								
								ListViewPage fg = (ListViewPage) listViewPagerAdapter.views.get(0);
								//sostituzione: rimuove il prodotto precedente del menu
								if (oldProd != null) {
									for (ComandaPhase cp : fg.comandaAdapter.cs.phases) {	
										for (ComandaData cd : cp.comandaItem) {
											if (cd.item.productId == oldProd.id && cd.item.getMenuId() != null && cd.item.getMenuId().equals(m.id)) {
												fg.deleteComandaItem(cd, 1, 1);
											}
										
										}
									}
								}
								
								// Refresh the comandaList
								fg.updateList(false);
								// Refresh the list of completed or not menu
								MenuGridAdapter mga = (MenuGridAdapter) menuGridView.getAdapter();
								mga.notifyDataSetChanged();
								
							}
						});
						dialog.setOnClickListener(new MenuCompositionDialog.OnDeleteMenuListener() {
							@Override
							public void OnDeleteMenu(String idMenu) {
								((ListViewPage) listViewPagerAdapter.views.get(0)).deleteMenu(idMenu);
								// Now i have to refresh the left menu list
								MenuGridAdapter mga = (MenuGridAdapter) menuGridView
										.getAdapter();
								// search index of menu
								int i = 0;
								for (Menu menu : chosenMenuList)
									if (menu.id.equals(idMenu))
										break;
									else
										i++;
								chosenMenuList.remove(i);
								mga.list = chosenMenuList;
								mga.notifyDataSetChanged();
								dialog.dismiss();
							}
						});
						dialog.show();
						Log.d("menu", "id " + m.id + " idMenu " + m.menuId + " currentConto.contoId " + currentConto.contoId);
					}
				});

				return v;
			}

		}

		private long currentFatherIdCategory = 0;
		private CategoryList.Category currentCategory = null;//prodotti a livello 0

		PosList repartiListView;
		PosGrid categoryGridView;
		PosList productListView;
		PosGrid productGridView;
		private PosGrid menuGridView;
		FrameLayout repartiComeBackLayout = null;

		ProductAdapter productAdapter;
		CategoryAdapter categoryAdapter;
		private ArrayList<Menu> chosenMenuList;

				private void setListinoSelection(View view, int listino) {
					int[] listinoIcons = { R.drawable.pricelist1, R.drawable.pricelist2, R.drawable.pricelist3,
							R.drawable.pricelist4, R.drawable.pricelist };
					((Button) view).setCompoundDrawablesWithIntrinsicBounds(0, listinoIcons[listino - 1], 0, 0);
				}

				private void startPLUSelection() {
					if (mode != 2)
						setLeftViewMode(2);
					else
						setLeftViewMode(prevMode);
				}

				public void chooseItemSize(final ProductList.Product product, final int q) {
					SelectProductSizeDlg sizeDlg = new SelectProductSizeDlg(ctx, product, Static.listino_tavoli);
					sizeDlg.setOnSizeSelectedListener(new SelectProductSizeDlg.OnSizeSelectedListener() {
						@Override
						public void onSizeSelected(int size) {
							product.name = product.name + " " + product.size_names[size];
							//il listino 5 non ha un prezzo per taglia
							if (Static.listino_tavoli != 5)
								product.cost[Static.listino_tavoli - 1] = product.getSizePrice(size, Static.listino_tavoli);
							orderAdd(q, product, size);
						}
					});
					sizeDlg.show();
				}

				void getRepartiList() {
					repartiListView = (PosList) findViewById(R.id.category_list);
					repartiComeBackLayout = (FrameLayout) findViewById(R.id.category_come_back_layout);
					PosButton catComeBackBtn =
							(PosButton) findViewById(R.id.category_come_back_btn);
					repartiListView.setFocusable(false);
					categoryAdapter = null;

					long idFather = 0;
					if ((currentCategory != null) && (categories.hasDescendents(currentCategory.id)))
						idFather = currentCategory.id;
					
					filteredCategories = categories.filterForFather(idFather);
					categoryAdapter = new CategoryAdapter(ctx, R.layout.dept_list_item_no_image,
							R.id.item_dept_text, filteredCategories.clist, repartiListView);
					repartiListView.setAdapter(categoryAdapter);
					repartiListView.checkScroll();
					

					repartiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							//position is the position within the list, not the database entry
							
							if (pluInputStringView == null)
								pluInputStringView = (TextView) findViewById(R.id.plu_selection_partial_input);
								
							CategoryList.Category cat = null;
							kBDInputParser.init();
							kBDInputParser.inputString = pluInputStringView.getText().toString();
							kBDInputParser.parseKbdInput();
							
							if (view.getTag() != null)
								cat = (CategoryList.Category) view.getTag();
							if (kBDInputParser.hasAmount || kBDInputParser.multiply) {
								venditaPerReparto(cat);
								plu = -1;
								q = 1;
								inputString = "";
								showInputString(inputString);
							} else {
								setCurrentCategory(cat);
							}
							if(mode == 2){
								repartiListView.clearChoices();
							}
							
						}
					});

					catComeBackBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							comeBack();
							
						}
					});

				}
		
		
				
				void venditaPerReparto(CategoryList.Category cat){
					
					int tmpQ;
					
					double cost = 0.0d;
					if(kBDInputParser.multiply)
					{
						if (kBDInputParser.n > 200) {
							q = kBDInputParser.n;
							checkQuantity();
						}

						if(!kBDInputParser.hasN)
						{
							kBDInputParser.reset();
							return;
						}
						
						tmpQ = kBDInputParser.n;
						cost = kBDInputParser.amount;
						if(cost == 0.0d)
							cost = cat.defaultPrice;
					}else
					{
						tmpQ = 1;
						cost = kBDInputParser.amount;
					}
					
					if(Static.Configs.demo && Static.Configs.demoLimit > 0 && cost > Static.Configs.demoLimit)
					{
						Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_demo));
						return;
					}
					
					if(cat.maxPrice > 0.0f && cost > cat.maxPrice)
					{
						Utils.genericAlert(ctx, getString(R.string.overprice));
						kBDInputParser.reset();
						return;
					}
		
					ContentValues values = new ContentValues();
					try {
						Static.dataBase.beginTransaction();
						for(int j = 0 ;j < tmpQ; j++)
						{
							values.put("comanda_product", 0);
							values.put("comanda_category", cat.id);
							values.put("comanda_descr", cat.name);
							values.put("comanda_payed", 0);
							values.put("comanda_sent", 0);
							values.put("comanda_conto", currentConto.contoId);
							values.put("comanda_phase", phaseId);
							values.put("comanda_transfer_table", 0);
							values.put("comanda_type", 3);
							values.put("comanda_note", "");
							values.put("comanda_progressivo", 0);
							values.put("comanda_progressivo_text", "");
							values.put("comanda_cost", cost);
							Static.dataBase.insertOrThrow("comanda", null, values);
						}
						Static.dataBase.setTransactionSuccessful();
						itemInserted = true;
					}finally{
						Static.dataBase.endTransaction();
					}
		
					
					updateList();
					
				}
				
				private void comeBack()
				{
					//ricalcola lo stack utilizzando il father dell'id corrente
					CategoryList.Category temp = categories.getCategory(currentFatherIdCategory);
					setCurrentCategory(categories.getCategory(temp.father_id));
				}
		
				void setCurrentCategory(CategoryList.Category cat) {
								
					updateToggleOrdering(ordinamentoProdotti);
					
					//se seleziono una categoria mi assicuro di non essere in picking preferiti
					if(cat != null)
						currentFavoritesPage = 0;
								
					if((currentCategory == cat) && (mode != 2)) //se la categoria e' la stessa non cambio nulla
						return;
		
					long idCategory = 0;
					long newFather = 0;
		
					if (cat != null) {
						idCategory = cat.id;
						newFather = cat.father_id;
		
						if (categories.hasDescendents(cat.id))//se la categoria ha dei figli cambio father
							newFather = cat.id;
		
					}
		
					//aggiorno le categorie solo se necessario
					if(currentFatherIdCategory != newFather)
					{
						currentFatherIdCategory = newFather;
		
						filteredCategories = categories.filterForFather(newFather);
						categoryAdapter.setList(filteredCategories.clist);
						categoryAdapter.notifyDataSetChanged();
					}
					
					//azzera eventuale riga selezionata
					if(currentCategory != cat){
						repartiListView.clearChoices();
						repartiListView.requestLayout();
					}
					//imposta la nuova riga selezionata
					currentCategory = cat;
					if(currentCategory != null){
						int position = categoryAdapter.getCategoryPosition((int) currentCategory.id);
						repartiListView.setItemChecked(position, true);
					}
		
					if(currentFatherIdCategory > 0)//consento la navigazione verso l'alto solo se non siamo ai prodotti principali
						repartiComeBackLayout.setVisibility(View.VISIBLE);
					else
						repartiComeBackLayout.setVisibility(View.GONE);
					
					getProducts(idCategory);
				}
		
		
				private void getProducts(long catId) {
					String[] sortBy = { "product_name", "product_code", "product_color"};
					products.populate(catId, true, sortBy[ordinamentoProdotti]);
					if (productAdapter != null)
						productAdapter.notifyDataSetChanged();
		
					getProductGrid(catId);
				}

				void getProductGrid(long catId) {
					productAdapter = null;
					productAdapter = new ProductAdapter(ctx,
							R.layout.grid_item_no_image, R.id.grid_item_text,
							R.id.grid_item_secondary_text, 0, 
							products.plist, catId);
			

							if (mode == 2)	{// modalita add
								productAdapter.setView(productListView);
								productListView.checkScroll();
								productListView.setAdapter(productAdapter);
						
								productAdapter.setView(productListView);
						
								LinearLayout listLayout = (LinearLayout) findViewById(R.id.product_list_layout);
								if (productAdapter.getCount() > 0) 
									listLayout.setVisibility(View.VISIBLE);
								else
									listLayout.setVisibility(View.GONE);

								Button comeBackBtn = (Button) findViewById(R.id.product_list_come_back_btn);
								if (comeBackBtn != null)
									comeBackBtn.setOnClickListener(new View.OnClickListener() {
						
										public void onClick(View v) {
											LinearLayout listLayout = (LinearLayout) findViewById(R.id.product_list_layout);
									
											if (listLayout != null)
												listLayout.setVisibility(View.GONE);
									
							
										}
									});
							} else {
								productGridView.checkScroll();
								productGridView.setAdapter(productAdapter);
						
								productAdapter.setView(productGridView);
							}
				}

		void initCategoryGrid() {

			orderedCategories = new RoomCategoryList(
										currentConto.getRoomId(),
										ordinamentoCategorie, true, true)
								.categoryList;

			categoryGridView = (PosGrid) findViewById(R.id.category_grid);
			categoryGridView.setFocusable(false);
			
			CategoryGridAdapter adapter = new CategoryGridAdapter(ctx,
					R.layout.grid_item_category_no_image,
					R.id.grid_item_category_text, orderedCategories.clist,
					categoryGridView);

			categoryGridView.setAdapter(adapter);
			categoryGridView.checkScroll();
			categoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					CategoryList.Category cat = null;
					if(view.getTag() != null)
						cat = (CategoryList.Category) view.getTag();
										
					setCurrentCategory(cat);
					setLeftViewMode(0);
				}

			});

		}

		private void showProductOptions(final ProductList.Product product, View anchor) {
			final long productId = product.id;
			QuickAction quickAction = new QuickAction(Comanda.this, 1, 2);
			quickAction.setHeader(product.name, 2);

			if (currentCategory == null) {
				//nessuna categoria: siamo tra i preferiti, consento la rimozione
				quickAction.addActionItem(new ActionItem(-200, getString(R.string.remove),
						getResources().getDrawable(R.drawable.delete_round_white)));
			} else {
				//pagine dei preferiti in cui aggiungere il prodotto
				PageList pages = new PageList();
				if (pages.size() > 0) {
					for (int i = 0; i < pages.size(); i++) {
						if (pages.getIndex(i) != 99999)
							quickAction.addActionItem(new ActionItem(pages.getIndex(i),
									"\u21e8" + pages.getNameByIndex(i), null));
					}
				}
			}

			if (canManageDailyStock(product))
				quickAction.addActionItem(new ActionItem(-600, getString(R.string.daily_stock),
						getResources().getDrawable(R.drawable.package_white)));

			if (Static.Configs.magazzinoSupport && operator.modifica_archivi == 1) {
				if (operator.modifica_archivi == 1)
					quickAction.addActionItem(new ActionItem(-400, getString(R.string.disponibilita),
							getResources().getDrawable(R.drawable.package_white)));
				quickAction.show(anchor);
			} else {
				quickAction.show(anchor);
			}

			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, long actionId) {
					int action = (int) actionId;
					if (action == -600)
						getProductDailyStockAvailability(product);
					else if (action == -400)
						getProductAvailability(product);
					else if (action == -300) {
						// nessuna azione
					} else if (action == -200)
						removeFromFavorites(productId);
					else
						addToFavorites(productId, action);
				}
			});
		}

		private void addToFavorites(long productId, int page) {
			if (!Static.isExistData("product_favorite", "product_favorite_product_id=" + productId)) {
				ContentValues values = new ContentValues();
				values.put("product_favorite_product_id", productId);
				values.put("product_favorite_page", page);
				Static.insertDB("product_favorite", values);
			}
		}

		private void removeFromFavorites(long productId) {
			Static.deleteDBEntry("product_favorite", "product_favorite_product_id=" + productId);
			products.remove(productId);
			productAdapter.refresh(products);
		}

		private void getProductAvailability(ProductList.Product product) {
			new ProductInfoDlg(ctx, product).show();
		}

		private void getProductDailyStockAvailability(ProductList.Product product) {
			new ProductDailyStockInfoDlg(ctx, product).show();
		}

	}//end of LeftViewPage1
}
