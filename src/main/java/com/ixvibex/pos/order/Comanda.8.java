package com.ixvibex.pos.order;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.components.NumericInputDialog;
import com.ixvibex.pos.ui.components.PosGrid;
import com.ixvibex.pos.ui.components.PosList;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.sync.OperatorList;
import java.util.ArrayList;
import java.util.List;

public class Comanda extends ActivityWithTableGrid {
	
	SQLiteDatabase dataBase = null;
	Conto currentConto = null;
	int operatorId = 0;
	OperatorList.Operator operator;
	boolean itemChanged = false;
    PhaseSelector phaseSelector;
    int phaseId;
    private TextView pluInputStringView;
    private int ordinamentoCategorie = 0;
    private int ordinamentoProdotti = 0;
    DailyStockManager dailyStockManager;

    List<Long> dialogAlreadyShownForMissingDailyStockProductIds = new ArrayList<>();

	
	int mode = 0; 		// 0 = product grid
						// 1 = category grid
						// 3 = menu grid
						// other values = PLU entry
													
	int prevMode = 0;	// mode before the last setLeftViewMode call
						
    LeftViewPagerAdapter leftViewPagerAdapter;

     
    class LeftViewPagerAdapter extends PagerAdapter {
        ArrayList<LinearLayout> views = new ArrayList<LinearLayout>();

        public LeftViewPagerAdapter(Context ctx) {
            views.add(new LeftViewPage1(ctx));
            views.add(new LeftViewPage2(ctx));
        }

        @Override
        public int getCount() {return views.size();}

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0  == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object)
        {
            ((ViewPager) container).removeView((LinearLayout)object);
        }

        @Override
        public Object instantiateItem(View container, int position)
        {
            LinearLayout view = views.get(position);
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void finishUpdate(View containter) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader arg1) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View containter) {}
    }
    
    
    public class LeftViewPage1 extends LinearLayout {  // page 1
    	Context ctx;
    	ProductList products = null;
    	CategoryList categories = null;
    	CategoryList orderedCategories = null;
    	CategoryList filteredCategories = null;
        CategoryAdapter categoryAdapter;
        PosGrid categoryGridView;
    	ProductAdapter productAdapter;
    	PosGrid productGridView;
        PosList productListView;
        Cursor productSearchCursor;
        PosList repartiListView;
        FrameLayout repartiComeBackLayout = null;
        private MenuAdapter menuAdapter;
        private PosGrid menuGridView;
        private ArrayList<Menu> menuList;
        private ArrayList<Menu> chosenMenuList;
        private long currentFatherIdCategory = 0;
        private CategoryList.Category currentCategory = null;
        private boolean doLogListinoChanged = false;
        
        public LeftViewPage1(Context cxt) {
			super(cxt);
			ctx = cxt;

	        LayoutInflater inflater = (LayoutInflater) cxt
		               .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           inflater.inflate(R.layout.comanda_left_1, this);
	           
	           initLeftViewPage1();
	           setLeftViewMode(mode);
		}

        public void setLeftViewMode(int newMode) {
            ImageButton toggleCategBtn = ((ImageButton) findViewById(R.id.toggle_categories));
            LinearLayout productGridLayout = ((LinearLayout) findViewById(R.id.product_grid_layout));
            LinearLayout productListLayout = ((LinearLayout) findViewById(R.id.product_list_layout));
            GridView productGridView = (GridView) findViewById(R.id.product_grid);
            LinearLayout categoryGridLayout = ((LinearLayout) findViewById(R.id.category_grid_layout));
            LinearLayout pluSelectionGridLayout = ((LinearLayout) findViewById(R.id.plu_selection_layout));
            LinearLayout posMenuLayout = ((LinearLayout) findViewById(R.id.pos_menu_layout));
            productGridView.setVisibility(View.VISIBLE);

            if (newMode == 2 || mode == 2) {
                repartiListView.clearChoices();
                setCurrentCategory(null);
                productListLayout.setVisibility(View.GONE);
            }

            prevMode = mode;
            mode = newMode;

            if (newMode == 1) { // category grid
                updateToggleOrdering(ordinamentoCategorie);
                toggleCategBtn.setImageResource(R.drawable.mix_sel_reparti_white);
                productGridLayout.setVisibility(View.GONE);
                pluSelectionGridLayout.setVisibility(View.GONE);
                if (pluInputStringView!=null)
                    pluInputStringView.setVisibility(View.GONE);
                categoryGridLayout.setVisibility(View.VISIBLE);
                posMenuLayout.setVisibility(View.GONE);
                initCategoryGrid();
            } else if (newMode == 0) { // product grid
                updateToggleOrdering(ordinamentoProdotti);
                toggleCategBtn.setImageResource(R.drawable.sel_reparti_white);
                productGridLayout.setVisibility(View.VISIBLE);
                categoryGridLayout.setVisibility(View.GONE);
                pluSelectionGridLayout.setVisibility(View.GONE);
                if (pluInputStringView!=null)
                    pluInputStringView.setVisibility(View.GONE);
                posMenuLayout.setVisibility(View.GONE);
            } else if (newMode == 3) { // menu view
                toggleCategBtn.setImageResource(R.drawable.checkmark_white);
                productGridLayout.setVisibility(View.GONE);
                categoryGridLayout.setVisibility(View.GONE);
                posMenuLayout.setVisibility(View.VISIBLE);
                pluSelectionGridLayout.setVisibility(View.GONE);
                initMenuGrid();
            } else { // plu   mode
                productGridLayout.setVisibility(View.VISIBLE);
                categoryGridLayout.setVisibility(View.GONE);
                productGridView.setVisibility(View.GONE);
                pluSelectionGridLayout.setVisibility(View.VISIBLE);
                if (pluInputStringView != null)
                    pluInputStringView.setVisibility(View.VISIBLE);
                posMenuLayout.setVisibility(View.GONE);
            }
        }

        private void initMenuGrid() {
            chosenMenuList = Menu.getMenuListFromConto((int) currentConto.contoId);
            menuGridView = (PosGrid) findViewById(R.id.menu_grid);
            menuGridView.setFocusable(false);
            MenuGridAdapter menuAdapter = new MenuGridAdapter(
                    ctx,
                    R.layout.grid_item_menu_no_image,
                    R.id.grid_item_menu_text,
                    chosenMenuList);
            menuGridView.setAdapter(menuAdapter);
        }

        void updateToggleOrdering(int ordering) {
            Button toggleOrderingBtn = (Button) findViewById(R.id.toggle_ordering);
            if (ordering == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.on);
                toggleOrderingBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.off);
                toggleOrderingBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
            }
        }
    }

    public class ListViewPage extends LinearLayout {
		Context ctx;
        boolean aggregateMenu = false;
        int comandaMode;

        public void setAggregateMenu(boolean aggregate) {
            this.aggregateMenu = aggregate;
        }

        void changePhase(final ComandaData data) {
            final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

            dialog.setContentView(R.layout.phase_list_change);
            dialog.setCancelable(true);
            LinearLayout variantDialogLayout = (LinearLayout) dialog.findViewById(R.id.phase_list_dialog);
            ViewGroup.LayoutParams params = variantDialogLayout.getLayoutParams();
            params.width = 380;
            variantDialogLayout.setLayoutParams(params);
            ListView variantListView = (ListView) dialog.findViewById(R.id.phase_list);

            final Cursor cursor = dataBase.query("phase", new String[]{BaseColumns._ID, "phase_descr", "phase_index"}, null, null, null, null, "phase_index");
            final ArrayList<String> phase_descr = new ArrayList<String>();
            final ArrayList<Integer> phase_id = new ArrayList<Integer>();
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToNext();
                phase_descr.add(cursor.getString(cursor.getColumnIndex("phase_descr")));
                phase_id.add(cursor.getInt(cursor.getColumnIndex("phase_index")));
            }
            cursor.close();

            variantListView.setAdapter(new ArrayAdapter<String>(ListViewPage.this.ctx, R.layout.variant_list_row, R.id.variant_descr, phase_descr) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view.findViewById(R.id.variant_descr)).setTypeface(FontUtils.light);
                    return view;
                }
            });

            variantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    phaseId = phase_id.get(position);
                    phaseSelector.setSelected(phaseId);

                    ContentValues values = new ContentValues();
                    values.put("comanda_phase", phaseId);
                    dataBase.update("comanda", values, "_id = " + data.item.comandaId, null);
                    itemChanged = true;
                    cursor.close();
                    dialog.cancel();
                    updateList(false);
                }
            });

            dialog.show();
        }

        void changeItemQuantity(final ComandaData data) {
            final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, 1);
            numericInputDialog.setInitialIntValue(data.quantity);
            numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    final int qta = numericInputDialog.getIntValue();
                    final int oldQta = data.quantity;
                    int qtaDiff = qta - oldQta;

                    if (!numericInputDialog.isValid() || ((qta < 0) || (qta >= 200))) { // non valido
                        Toast.makeText(ctx, (getString(R.string.invalid_value)), Toast.LENGTH_LONG).show();
                        return;
                    }


                    // CONTROLLO SE LA CANCELLAZIONE (oldQta > qta) É POSSIBILE.
                    if (data.item.sent && oldQta > qta) {
                        if (operator.eliminazione_articoli == 0) {
                            // utente senza autorizzazione
                            Utils.notAuthorizedAlert(ctx);
                            return;
                        }
                    }
                    if (qtaDiff > 0 && canManageDailyStock(data.item)) {
                        dailyStockManager.canIncreaseDailyStock(data.item.productId, qtaDiff, new DailyStockManager.DailyStockListener<DailyStockManager.Dto>() {
                            @Override
                            public void success(DailyStockManager.Dto object) {
                                changeItemQuantityHandle(qta, oldQta);
                                dialogAlreadyShownForMissingDailyStockProductIds.remove(data.item.productId);
                            }

                            @Override
                            public void error(DailyStockManager.DailyStockErrorType type) {
                                // alert already shown for this product
                                if (dialogAlreadyShownForMissingDailyStockProductIds.contains(data.item.productId)) return;

                                if (type == DailyStockManager.DailyStockErrorType.DAILY_STOCK_EXCEEDED) {
                                    showDailyStockExceededAlert(data.item.productId, qtaDiff);
                                    dialogAlreadyShownForMissingDailyStockProductIds.add(data.item.productId);
                                } else {
                                    changeItemQuantityHandle(qta, oldQta);
                                }
                            }
                        });
                    } else {
                        changeItemQuantityHandle(qta, oldQta);
                    }
                }

                private void changeItemQuantityHandle(int qta, int oldQta) {
                    if (Customization.manageStorni && oldQta > qta) { // STORNO
                        if (qta == 0) {
                            deleteComandaItem(data, data.quantity, 1);
                            if ((data.item.type == 14) && (!data.item.descr.equals("pro capite"))) {
                                updateContoNPersone();
                            }
                        } else
                            setQuantity(data, qta);
                    } else // NO STORNO
                        setQuantity(data, qta);
                    updateList(false);
                    if (canManageDailyStock(data.item)) {
                        updateDailyStockQuantity(data.item.productId, oldQta, qta);
                    }

                }
            });
            numericInputDialog.show();
        }

        void changeItemPrice(final ComandaData data) {
            final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, Static.Configs.modo_tastierini_numerici);
            numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // set price to data;
                    if (numericInputDialog.isValid()) {
                        float price;
                        if (Static.Configs.modo_tastierini_numerici == 1)
                            price = (float) ((double) numericInputDialog.getIntValue() / (Math.pow(10, Static.Configs.numero_decimali)));
                        else
                            price = numericInputDialog.getFloatValue();
                        // check invalid price
                        if (price <= 0) {
                            Toast.makeText(ctx, (getString(R.string.invalid_value)), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (Static.Configs.demo && Static.Configs.demoLimit > 0 && price > Static.Configs.demoLimit) {
                            Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_demo));
                            return;
                        }
                        // else, set price
                        setPrice(data, price);  // aggiorna prezzo comanda

                        logCambioPrezzo(data, price);
                        updateList(false);
                    }
                }
            });
            numericInputDialog.show();
        }

        private void logCambioPrezzo(ComandaData data, float price) {
            LogEntry entry = new LogEntry();
            entry.event = LogEntry.LogEvent.EVENT_CHANGE_PRICE;
            entry.operatorId = operator.id;
            entry.tavolo = currentConto.getTavoloLogString(ctx);
            entry.description = ctx.getString(R.string.change_cost) + " " + data.item.descr + " " + Utils.formatPrice(price);
            new POSLog(entry);
        }

        /**
         * Editazione della quantità di vendita a misura
         */
        void changeItemMeasureSale(final ComandaData data) {
            final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, 0);
            numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // set quantity to data;
                    if (numericInputDialog.isValid()) {
                        float qta = numericInputDialog.getFloatValue();
                        // check invalid quantity
                        if (qta < 0) {
                            Toast.makeText(ctx, (getString(R.string.invalid_value)), Toast.LENGTH_LONG).show();
                            return;
                        }
                        setMeasureQuantity(data, qta);
                        updateList(false);
                    }
                }
            });
            String[] measures = ctx.getResources().getStringArray(R.array.sale_measures);
            numericInputDialog.show();
            numericInputDialog.setTitle(data.item.descr + "\r\n" + getString(R.string.insert_quantity) + " " + measures[data.item.saleMeasure]);
        }

        void changeItemMeasureSale(final ProductList.Product product, final ArrayList<Long> ret, final int measure, final boolean showVariants) {
            final NumericInputDialog numericInputDialog = new NumericInputDialog(ctx, 0);
            numericInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // set quantity to the items
                    if (numericInputDialog.isValid()) {
                        float qta = numericInputDialog.getFloatValue();
                        // check invalid quantity
                        if (qta < 0) {
                            Toast.makeText(ctx, (getString(R.string.invalid_value)), Toast.LENGTH_LONG).show();
                            return;
                        }
                        setMeasureQuantity(ret, measure, qta);
                        updateList(false);
                    }
                    if (showVariants) {
                        Cursor cursor = getVariant(product.id, 1, 0);
                        int count = cursor.getCount();
                        cursor.close();

                        if (count > 0)
                            setVariant(product.name, ret, product.product_category, product.id, 0);
                        else {
                            cursor = getVariant(product.id, 2, 0);
                            count = cursor.getCount();
                            cursor.close();
                            if (count > 0) setVariant(product.name, ret, product.product_category, product.id, 0);
                        }
                    }
                }
            });
            String[] measures = ctx.getResources().getStringArray(R.array.sale_measures);
            numericInputDialog.show();
            numericInputDialog.setTitle(product.name + "\r\n" + getString(R.string.insert_quantity) + " " + measures[measure]);
        }

        void deleteItemSent(ComandaData data) {
            showStornoDlg(data, 1, operator);
            ArrayList<Menu> menuListFromConto = Menu.getMenuListFromConto((int) currentConto.contoId);
            int size = 0;
            if (menuListFromConto != null && menuListFromConto.size() > 0) size = menuListFromConto.size();
            updateList(false);
            if (size > 0) {
                // menu mode
                ArrayList<Menu> newMenuListFromConto = Menu.getMenuListFromConto((int) currentConto.contoId);
                LeftViewPage1 leftViewPage1 = (LeftViewPage1) leftViewPagerAdapter.views.get(0);
                if (leftViewPage1 != null) {
                    leftViewPage1.chosenMenuList = newMenuListFromConto;
                    if (leftViewPage1.menuGridView != null) {
                        LeftViewPage1.MenuGridAdapter menuGridAdapter = ((LeftViewPage1.MenuGridAdapter) leftViewPage1.menuGridView.getAdapter());
                        menuGridAdapter.list = newMenuListFromConto;
                        menuGridAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        public class ComandaListAdapter extends ComandaAdapter {

            public ComandaListAdapter(int comandaMode) {
                super();
                this.comandaMode = comandaMode;
                cs.requery(comandaMode, getSeparedCountList() != null);
            }

            void scrollToLastInTime(final ExpandableListView view) {
                long max_id = 0;
                int scrollPage = 0, scrollItem = 0;
                for (int page = 0; page < cs.size(); page++) {
                    ComandaPhase phase = cs.get(page);
                    for (int i = 0; i < phase.comandaItem.size(); i++) {
                        ComandaData data = phase.comandaItem.get(i);
                        if (data.item.comandaId > max_id) {
                            max_id = data.item.comandaId;
                            scrollPage = page;
                            scrollItem = i;
                        }
                    }
                }
                final int fscrollPage = scrollPage;
                final int fscrollItem = scrollItem;

                view.setSelectedChild(fscrollPage, fscrollItem, true);
            }

            void requery(int comandaMode) {
                this.comandaMode = comandaMode;
                cs.requery(comandaMode, getSeparedCountList() != null);
                if (this.comandaMode == 2) {
                    calculateBill(true);
                }
            }

            void requery(int comandaMode, boolean split) {
                this.comandaMode = comandaMode;
                cs.requery(comandaMode, getSeparedCountList() != null, split);
                if (this.comandaMode == 2) {
                    calculateBill(true);
                }
            }

        }
    }

}
