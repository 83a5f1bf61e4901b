package com.ixvibex.pos.order;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.KBDInputParser;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.SA.SAFidelityCard;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.admin.pricelist.Coperto;
import com.ixvibex.pos.bills.CloseBillTask;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.ListaConti;
import com.ixvibex.pos.bills.POSBillItem;
import com.ixvibex.pos.bills.POSBillItemList;
import com.ixvibex.pos.bills.POSBillItemVariantList;
import com.ixvibex.pos.bills.SetPreBillTask;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.fiscalprinter.TenderTable;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.platform.custom.payments.CustomPayments;
import com.ixvibex.pos.print.CheckPrinter;
import com.ixvibex.pos.print.ComandaLayout;
import com.ixvibex.pos.print.PrintCancellazioneTask;
import com.ixvibex.pos.ui.ChangeDialog;
import com.ixvibex.pos.ui.ProductDailyStockInfoDlg;
import com.ixvibex.pos.ui.ProductInfoDlg;
import com.ixvibex.pos.ui.RebateDialog;
import com.ixvibex.pos.ui.StornoDlg;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.ui.colors.ColorUtil;
import com.ixvibex.pos.ui.colors.Colors;
import com.ixvibex.pos.ui.components.CopertiDialog;
import com.ixvibex.pos.ui.components.NumberSelector;
import com.ixvibex.pos.ui.components.NumericInputDialog;
import com.ixvibex.pos.ui.components.PaymentDialog;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.ui.components.PosGrid;
import com.ixvibex.pos.ui.components.PosList;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.components.TextSearchAdapter;
import com.ixvibex.pos.ui.components.quickaction.ActionItem;
import com.ixvibex.pos.ui.components.quickaction.QuickAction;
import com.ixvibex.pos.ui.tables.TableSelector;
import com.ixvibex.pos.utils.Counters;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.RunnableBlock;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.PageList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.pos.utils.data.RoomCategoryList;
import com.ixvibex.pos.utils.data.VariantList;
import com.ixvibex.pos.utils.log.LogEntry;
import com.ixvibex.pos.utils.log.POSLog;
import com.ixvibex.pos.utils.log.StornoLog;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

import print.Print;

public class Comanda extends ActivityWithTableGrid {

    static final int LEFT_VIEW_PAGE_MODE_COUNT = 1;

    static final int SELECT_BY_CATEGORY = 0;

    public final static int MODE_PRODUCT = 0;
    public final static int MODE_CATEGORY = 1;
    public final static int MODE_PLU_KBD = 2; // plu: product request with keyboard
    public final static int MODE_MENU = 3;

	public static final int MODE_MULTIPLE = 0; // grand mod
    public static final int MODE_QUICK = 1; // quick mod
    public static final int MODE_PLU = 2; // PLU
    public static final int MODE_PRODUCT_LIST = 3; // menu

    // modalita conteggio: per parti o globale
    static final int MODE_PART = 0;
    static final int MODE_GLOBAL = 1;

    static final int ORDERING_ALPHA = 0;
    static final int ORDERING_CODE = 1;

    SQLiteDatabase dataBase = null;

    int mode = MODE_PRODUCT;
    int prevMode = 0;
    final Comanda my = this;

    Conto currentConto = null;
    TenderItem currentTender = null;

    String specifyRoom = null;
    int operatorId = 0;

    //modalità visualizzazione prodotti salvati nella comanda
    static final int PAYED_NOT_PAYED = 0;
    static final int PAYED_PAYED = 1;
    static final int PAYED_SELECTED = 2;

    AutoCompleteTextView searchView = null;
    TextSearchAdapter searchProductAdapter = null;

    boolean dontUpdateList = false;

    int proCapiteDividerValue = 1; //per la modalita conteggio pro capite.
    int countMode = MODE_GLOBAL; // modalita conteggio pro capite.
    boolean payed = false; // usato nel pro capite... seleziona o meno i pagati.

    DecimalFormat decimalFormat0 = new DecimalFormat("0");

    boolean partMoved = false; // set to "true" if order item were moved/splitted/copied
    boolean itemRemoved = false; // set to "true" if order item were deleted
    boolean itemInserted = false; // set to "true" if order item were inserted
    boolean itemChanged = false; // set to "true" if order item were changed
    public class LeftListSave {
        float sum;
        ArrayList<Float> abbuoni;
        float abbuono;
        ComandaStruct cs;
        LeftListSave(float sum, ArrayList<Float> abbuoni,
                     float abbuono, ComandaStruct cs) {
            this.sum = sum;
            this.abbuoni = abbuoni;
            this.abbuono = abbuono;
            this.cs = cs;
        }
    }

    Map<Long, Integer> itemsWithDailyStock = new HashMap<Long, Integer>();

    int itemSize = -1;

    ListViewPagerAdapter listViewPagerAdapter;
    SmoothViewPager listViewPager;
    LeftViewPagerAdapter leftViewPagerAdapter;
    SmoothViewPager leftViewPager;

    TableSelector tableSelector;

    PhaseSelector phaseSelector;
    int phaseId;
    int phaseMin;
    int phaseMax;

    int selectMode = SELECT_BY_CATEGORY;

    private int ordinamentoCategorie = ORDERING_ALPHA;
    private int ordinamentoProdotti = ORDERING_ALPHA;

    String comandaSQLSelect;

    public int prevListino;
    DisplayMetrics metrics;

    public String stampaProCapite = null;

    Spinner s3;
    ArrayList<String> listiniList;

    int progressivoComanda = 0;
    String progressivoTextComanda = "";

    int[] globeColor;

    OperatorList.Operator operator;

    boolean nfcIntentProcessing = false;
    NfcAdapter mNfcAdapter;

    public SAFidelityCard card = null;

    ComandaLayout comandaLayout = new ComandaLayout();

    DailyStockManager dailyStockManager;

    DeletedItemList deletedItemList;

    private RoomList roomList;

    List<Long> dialogAlreadyShownForMissingDailyStockProductIds = new ArrayList<Long>();

    public void resetListino() {
        if (Static.Configs.ripristina_listino_tavolo) {
            Static.listino_tavoli = 1;
            ContentValues cv = new ContentValues();
            cv.put("config_listino_tavoli", Static.listino_tavoli);
            Static.updateDB("config", cv, null);
            cv.clear();

            prevListino = Static.listino_tavoli;
        }
    }

    /** Update list**/
    public void updateList() {
        int pos = listViewPager.getCurrentItem();
        listViewPagerAdapter.updateList(pos);
    }

    /** Return structure**/
    public ComandaStruct getStruct (){
        return listViewPagerAdapter.getView(0).comandaAdapter.cs;
    }

    /** Conto functions **/

    void setPayed(ComandaData sel, boolean value) {
        ContentValues cv = new ContentValues();
        if (sel.item.getMenuId() != null && !sel.item.getMenuId().equals("")) {
            cv.put("comanda_payed", value ? PAYED_SELECTED : PAYED_NOT_PAYED);
            Static.updateDB("comanda", cv, "comanda_menu_id = '" + sel.item.getMenuId() + "'");

            Menu m = Menu.getMenuById(sel.item.getMenuType());
            if (m != null && m.menuCoperto == 0) { // il prodotto non è un coperto
                // update payed coperti...
                String sql = "select _id" +
                        " FROM comanda" +
                        " WHERE comanda_conto=" + currentConto.contoId +
                        " AND comanda_type = 14" +
                        " LIMIT 1";
                Cursor c = Static.dataBase.rawQuery(sql, null);
                if (c.moveToFirst()) {
                    int coperto_id = c.getInt(c.getColumnIndex("_id"));
                    Static.updateDB("comanda", cv, "_id = " + coperto_id);
                }
                c.close();
            }
        } else {
            cv.put("comanda_payed", value ? PAYED_SELECTED : PAYED_NOT_PAYED);
            Static.updateDB("comanda", cv, "_id = " + sel.item.comandaId);
        }
    }

    void resetPayed() {
        ContentValues cv = new ContentValues();
        cv.put("comanda_payed", PAYED_NOT_PAYED);
        Static.updateDB("comanda", cv,
                "comanda_conto=" + currentConto.contoId);
    }

    void registerPayed() {
        ContentValues cv = new ContentValues();
        cv.put("comanda_payed", PAYED_PAYED);
        Static.updateDB("comanda", cv, "comanda_conto = " + currentConto.contoId + " AND comanda_payed = " + PAYED_SELECTED);
    }

    /** Left view adapter**/
    class LeftViewPagerAdapter extends PagerAdapter {
        ArrayList<LinearLayout> views;

        public LeftViewPagerAdapter(Context ctx) {
            views = new ArrayList<LinearLayout>();
            views.add(new LeftViewPage1(ctx));
            views.add(new LeftViewPage2(ctx));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(View container, int item) {
            View target = views.get(item);
            ((ViewPager) container).addView(target);
            return target;
        }

        @Override
        public void destroyItem(View container, int item, Object object) {
            LinearLayout view = (LinearLayout)object;
            ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Parcelable saveState()                            {return null;}
        @Override
        public void restoreState(Parcelable p, ClassLoader c)    {}
        @Override
        public void startUpdate(View view)                       {}
        @Override
        public void finishUpdate(View container)                 {}
    }



    /** Save, Destroy, Create and Resume functions **/
    @Override
    public void onDestroy() {
        super.onDestroy();
        LeftViewPage1 page = (LeftViewPage1)leftViewPagerAdapter.views.get(0);
        if(page!=null && page.productSearchCursor != null) {
            page.productSearchCursor.close();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("selectMode", selectMode);
        outState.putInt("ordinamentoCategorie", ordinamentoCategorie);
        outState.putInt("ordinamentoProdotti", ordinamentoProdotti);
        outState.putInt("proCapiteDividerValue", ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).dividerValue);
        outState.putInt("countMode", ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).countMode);
        outState.putBoolean("payed", ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).payed);
        outState.putBoolean("partMoved", partMoved);
        outState.putBoolean("itemRemoved", itemRemoved);
        outState.putBoolean("itemInserted", itemInserted);
        outState.putBoolean("itemChanged", itemChanged);
        outState.putInt("itemSize", itemSize);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        LeftViewPage2 page = ((LeftViewPage2) leftViewPagerAdapter.views.get(1));
        return new LeftListSave(page.adapter.sum, page.abbuoni,
                page.abbuono, page.adapter.cs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle data;
        if (savedInstanceState != null) {
            selectMode = savedInstanceState.getInt("selectMode");
            ordinamentoCategorie = savedInstanceState.getInt("ordinamentoCategorie");
            ordinamentoProdotti = savedInstanceState.getInt("ordinamentoProdotti");
            proCapiteDividerValue = savedInstanceState.getInt("proCapiteDividerValue");
            countMode = savedInstanceState.getInt("countMode");
            payed = savedInstanceState.getBoolean("payed");
            partMoved = savedInstanceState.getBoolean("partMoved");
            itemRemoved = savedInstanceState.getBoolean("itemRemoved");
            itemInserted = savedInstanceState.getBoolean("itemInserted");
            itemChanged = savedInstanceState.getBoolean("itemChanged");
            itemSize = savedInstanceState.getInt("itemSize");
        }
        setContentView(R.layout.comanda);
        data = getIntent().getExtras();
        long conto_id = data.getLong("conto");
        operatorId = data.getInt("operatore");
        operator = new OperatorList.Operator(operatorId);
        currentConto = new Conto(conto_id);
        prevListino = Static.listino_tavoli;

        ListaConti listaContiTavolo = new ListaConti(currentConto.getTableId(), false, operator.id);
        if (listaContiTavolo.size() > 1) currentConto.setSplitted(true);

        roomList = new RoomList();
        if (roomList.size() > 1) {
            String room = roomList.getNameByTableId(currentConto.getTableId());
            if (room != null) {
                specifyRoom = new String(room);
            }
        }

        deletedItemList = new DeletedItemList(this, currentConto, specifyRoom, operator);
        dailyStockManager = new DailyStockManager();

        if (operator.orientamento_tablet == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (operator.orientamento_tablet == 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //gestisco la dimensione dello schermo per disporre i layout
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dataBase = Static.dataBase;
        int split_in_progress = data.getInt("split_in_progress", 0);
        if (split_in_progress != 0) {
            countMode = MODE_PART;
        } else {
            countMode = MODE_GLOBAL;
            ContentValues cv = new ContentValues();
            cv.put("comanda_payed", PAYED_NOT_PAYED);
            Static.updateDB("comanda", cv, "comanda_conto=" + conto_id);
            cv.clear();
        }

        globeColor = new Colors(this).getColorArray();

        String str[] = getResources().getStringArray(R.array.listini);
        listiniList = new ArrayList<String>();
        int size = str.length;
        String cfgListino = "config";
        String fplColumn =  "config_flat_pricelist";
        String temp = Utils.getConfigsParameter(cfgListino,fplColumn);
        if (Integer.parseInt(temp) == 0){
            size -= 1;
        }

        for (int i = 0; i < size; i++) {
            listiniList.add(str[i]);
        }

        String orderBy = ( operator.ordinamento_categorie == 1)? "category_index" : "category_name" + " collate nocase" ;
        Cursor c = dataBase.query("category", new String[]{"_id", "category_name"},
                "category_visible=1 and category_enabled=1", null, null, null, orderBy);

        if (!c.moveToFirst()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Comanda.this);
            builder.setMessage(getString(R.string.not_configured))
                    .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface di, int id) {
                            di.cancel();
                            setExitIntent();
                        }
                    });
            builder.create().show();
        }
        c.close();

        // phase selection
        Cursor cursorPhase = dataBase.query("phase",
                new String[]{"_id", "phase_index", "phase_descr"},
                null, null, null, null, "phase_index");
        if (cursorPhase.moveToFirst()) {
            phaseMin = cursorPhase.getInt(cursorPhase.getColumnIndex("phase_index"));
            cursorPhase.moveToLast();
            phaseMax = cursorPhase.getInt(cursorPhase.getColumnIndex("phase_index"));
        } else {
            phaseId = 1;
            phaseMin = 1;
            phaseMax = 1;
        }
        cursorPhase.close();

        comandaSQLSelect = " comanda_conto = " + conto_id;

        createListPager();
        createLeftViewPager();

        ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).getAbbuono();

        phaseSelector.setSelected(phaseId);

        Cursor c2 = dataBase.query("comanda_", new String[]{"_id"},
                "comanda_conto=" + conto_id, null, null, null, null);
        if(c2.getCount() == 0) {
            askCoverCharge();
        }
        c2.close();

        findViewById(R.id.comanda_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comandaExit(true);
            }
        });

        String desc = currentConto.getTableDescription();
        if (roomList.size() > 1) {
            desc += (" - " + roomList.getNameByTableId(currentConto
                    .getTableId()));
        }
        TextView tv = (TextView) findViewById(R.id.table_label);
        if (tv != null) {
            tv.setText(desc);
            tv.setTypeface(FontUtils.light);
        }

        pluInputStringView = (TextView) findViewById(R.id.plu_selection_partial_input);
        getWindow().getDecorView()
                .setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // NUMBER SELECTOR affecting comanda grid columns number

        NumberSelector numberSelector = (NumberSelector) findViewById(R.id.comanda_columns_number_selector);
        if(numberSelector != null) {
            try {
                numberSelector.setInitialValue(PosPreferences.Pref.getInteger(
                        PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_COMANDA_GRID_COLUMNS, 3));
            } catch(Exception e) {}

            numberSelector.setOnValueChangeListener(new NumberSelector.OnValueChangeListener() {
                @Override
                public void onComplete(int num) {
                    PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_LOCAL,
                            PosPreferences.PREF_COMANDA_GRID_COLUMNS, num);
                    LeftViewPage1 page = (LeftViewPage1)leftViewPagerAdapter.views.get(0);
                    page.productGridView.setNumColumns(num);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dialog != null)
            dialog.dismiss();

        stopForegroundDispatch(this, mNfcAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (leftViewPager != null) {
            if (leftViewPager.getCurrentItem() != 0) {
                setupForegroundDispatch(this, mNfcAdapter);
            }
        }
    }

    /*
     * HANDLE "INTENT"
     * passed on to the second left page
     */
    @Override
    protected void onNewIntent(Intent intent) {
        final LeftViewPage2 loc2 = (LeftViewPage2) leftViewPagerAdapter.views.get(1);
        loc2.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // payed
                String paymentDate = data.getStringExtra("PaymentDate");
                String stanCode = data.getStringExtra("StanCode");
                Log.d("DEBUG","PaymentDate " + paymentDate + " stanCode " + stanCode);
                LeftViewPage2 loc2 = (LeftViewPage2) leftViewPagerAdapter.views.get(1);
                if (loc2.adapter.sum > 0) {
                    loc2.splitConto(currentTender.paymentIndex, paymentDate, stanCode);
                } else {
                    loc2.doPagaConto(currentConto, currentTender.paymentIndex, paymentDate, stanCode);
                }
            } else {
                Utils.genericAlert(this, "Pagamento annullato");
            }
        }
    }

    void askCoverCharge() {
        // don't ask coperto if it's not managed
        final Coperto coperto = new Coperto();
        if(!coperto.enabled) return;

        CopertiDialog dialog = new CopertiDialog(this);
        dialog.setOnValueSelectedListener(new CopertiDialog.OnValueSelectedListener() {
            @Override
            public void onValueSelected(int value, double cost) {
                ContentValues cv = new ContentValues();
                try {
                    Static.dataBase.beginTransaction();
                    for(int i=0;i<value;i++) {
                        cv.put("comanda_payed", PAYED_NOT_PAYED);
                        cv.put("comanda_sent", 2);
                        cv.put("comanda_conto", currentConto.contoId);
                        cv.put("comanda_phase", 1);
                        cv.put("comanda_descr", coperto.name);
                        cv.put("comanda_type", 14);
                        cv.put("comanda_cost", cost);
                        cv.put("comanda_saved", 1);
                        Static.dataBase.insertOrThrow("comanda", null, cv);
                        itemInserted = true;
                        cv.clear();
                    }
                    currentConto.nPersone += value;
                    cv.put("conto_npersone", currentConto.nPersone);
                    Static.dataBase.update("conti", cv, "_id=" + currentConto.contoId, null);
                    Static.dataBase.setTransactionSuccessful();
                }
                finally {
                    Static.dataBase.endTransaction();
                }
                updateList();
            }
        });
        dialog.show();
    }

    int q = 1;
    int plu = 0;
    ArrayList<VariantList.Variant> vars = new ArrayList<VariantList.Variant>();

    final static String MINUS_CHAR = " - ";
    final static String PLUS_CHAR = " + ";
    final static String MULTIPLY_CHAR = " X ";

    final static int INPUT_MODE_PLU = 0;
    final static int INPUT_MODE_VARIANT_PLUS = 1;
    final static int INPUT_MODE_VARIANT_MINUS = 2;

    int inputMode = INPUT_MODE_PLU;

    int currentFavoritesPage = 0;

    private TextView pluInputStringView;
    private Dialog dialog;

    String inputString = "";
    KBDInputParser kBDInputParser = new KBDInputParser();

    private void handleVariant(int type) {
        if (Utils.isInteger(inputString) == false) {
            //value is not a numeric
            inputString = "";
            return;
        }

        if (inputMode == INPUT_MODE_PLU) {
            if (inputString.length() > 0) {
                plu = Integer.parseInt(inputString);
                inputMode = type;
            }
        } else {
            inputMode = type;
            if (inputString.length() > 0) {
                addVariant(type);
            }
        }
        inputString = "";
    }

    private void addVariant(int type) {
        if (Utils.isInteger(inputString) == false) {
            //value is not a numeric
            return;
        }
        VariantList.Variant var = VariantList.getVariantByCode(Integer.parseInt(inputString));
        if (var != null) {
            var.type = (type == INPUT_MODE_VARIANT_MINUS) ? 0 : 1;
            vars.add(var);
        }
    }

    private void inputQueue(String value) {
        inputString += value;
        showInputString(value);
    }

    private void showInputString(String value) {
        if(pluInputStringView == null)
            pluInputStringView = (TextView) findViewById(R.id.plu_selection_partial_input);
        if (pluInputStringView != null) {
            String row;
            if (value.length() == 0) {
                row = "";
                pluInputStringView.setText(row);
            } else {
                row = pluInputStringView.getText().toString();
                if (value.equals(".") && row.contains(".")) return;
                if (value.equals(".") && row.contains(".") == false && row.length() == 0) row = "0";
                if (row.length() > 3) {
                    if (value.equalsIgnoreCase(PLUS_CHAR) || value.equalsIgnoreCase(MINUS_CHAR) || value.equalsIgnoreCase(MULTIPLY_CHAR)) {
                        String previousSeparator = row.substring(row.length() - 3, row.length());
                        if (previousSeparator.equalsIgnoreCase(PLUS_CHAR) || previousSeparator.equalsIgnoreCase(MINUS_CHAR) || previousSeparator.equalsIgnoreCase(MULTIPLY_CHAR)) {
                            row = row.substring(0, row.length() - 3);
                        }
                    }
                } else {
                    if (row.length() == 0 && (value.equalsIgnoreCase(PLUS_CHAR) || value.equalsIgnoreCase(MINUS_CHAR) || value.equalsIgnoreCase(MULTIPLY_CHAR))) {
                        value = "";
                    }
                }
                pluInputStringView.setText(row + value);
            }
        }
    }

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
				orderAdd(q, product, new ArrayList<VariantList.Variant>(vars));
			} else {
				chooseItemSize(product, q, new ArrayList<VariantList.Variant>(vars));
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

    private void handleComandaSend(View v) {
        Comanda my = this;
        SynchronizeTask.syncLock(this, currentConto.contoId, () -> {
            Conto conto = new Conto(currentConto.contoId);
            if (conto.lockedBy != null) {
                int op = conto.getLockerOperatorId();
                if (!conto.lockedBy.equals(Utils.getAndroidId())) {
                    CustomAlertDialog customDialog = new CustomAlertDialog(my);
                    customDialog.setTitle(R.string.error);
                    customDialog.setMessage(getString(R.string.table_busy_by_ats));
                    customDialog.setIcon(R.drawable.warning_white);
                    customDialog.setCancelable(true);
                    customDialog.setPositiveButton(my.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {

                        @Override
                        public void onPositiveButtonPressed() {
                            my.finish();
                        }
                    });
                    return;
                } else if (op == operatorId) {
                    Cursor cursor = dataBase.query("comanda_,phase", new String[]{"comanda_phase", "phase_descr"}, comandaSQLSelect + " AND comanda_phase = phase_index AND comanda_sent != 2", null, "comanda_phase", null, "phase_index");
                    int numphases = cursor.getCount();
                    Dialog dialog = new Dialog(my, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                    dialog.setContentView(R.layout.order_confirm);
                    if (operator.permetti_invio_senza_stampa == 1){
                        Button order_save_no_print = dialog.findViewById(R.id.order_save_no_print);
                        if (order_save_no_print != null) order_save_no_print.setVisibility(View.GONE);
                    }
                    FontUtils.setCustomFont(dialog.findViewById(R.id.order_confirm_root));
                    dialog.setCancelable(true);
                    int phase_id = 0;
                    String phase_descr = null;
                    if (cursor.moveToFirst()) {
                        phase_id = cursor.getInt(0);
                        phase_descr = cursor.getString(1);
                    }
                    cursor.close();
                    if (deletedItemList != null && deletedItemList.size() > 0 &&
                            isItemsDifferentFromCoperto() &&
                            deletedItemList.getMinPhase() < phase_id) {
                        phase_id = deletedItemList.getMinPhase();
                        phase_descr = getString(R.string.cancellazione);
                    }
                    if (numphases >= 1 && Static.Configs.allowOrderSingleCLick) {
                        comandaSendButtonEnable(false);
                        invioComandaIntera(my,false);
                        return;
                    }
                    Button btn1 = dialog.findViewById(R.id.order_send_specific);
                    Button order_send_specific_print_remainings = dialog.findViewById(R.id.send_next_phase_order_printing_summary_for_remaining_phases);
                    Button btn3 = dialog.findViewById(R.id.order_send_all);
                    Button btn4 = dialog.findViewById(R.id.order_save_no_print);
                    Button btn5 = dialog.findViewById(R.id.order_cancel_exit);
                    Button btn6 = dialog.findViewById(R.id.order_save_without_send);
                    if (numphases >= 1) {

                        btn1.setText(getString(R.string.send) + " " + phase_descr);
                        final int selectedPhase = phase_id;
                        btn1.setOnClickListener(new View.OnClickListener() {
                            private int x = selectedPhase;

                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                boolean sendFirstPrintAll = persistPhase(my, x);
                                CheckPrinter checkPrinter = new CheckPrinter(my, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
                                    @Override
                                    public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                                        new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, sendFirstPrintAll).execute();

                                    }
                                });
                                checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
                        if (numphases > 1) {
                            if(phase_id == 1){
                                order_send_specific_print_remainings.setText(getString(R.string.send) + " " + phase_descr + " " + getString(R.string.print_summary_for_remaining_phases));
                                order_send_specific_print_remainings.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        persistPhase(my, selectedPhase);
                                        CheckPrinter checkPrinter = new CheckPrinter(my, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
                                            @Override
                                            public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                                                SetOrderTask orderTask= new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, false);
                                                orderTask.setPhaseId(selectedPhase);
                                                orderTask.setPrintPreOrderRemainingPhases(true);
                                                orderTask.execute();
                                            }
                                        });
                                        checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                });
                                order_send_specific_print_remainings.setVisibility(View.VISIBLE);
                            }
                            btn3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    invioComandaIntera(my, false);
                                    dialog.cancel();
                                }
                            });
                        }
                        if (btn4 != null) {
                            if (operator.permetti_invio_senza_stampa == 1) {
                                btn4.setVisibility(View.VISIBLE);
                                btn4.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        comandaReturn(my, true);

                                    }
                                });
                            } else
                                btn4.setVisibility(View.GONE);
                        }
                        btn1.setVisibility(View.VISIBLE);
                        if (numphases > 1) btn3.setVisibility(View.VISIBLE);
                        else btn3.setVisibility(View.GONE);
                    } else {
                        if (itemRemoved) {
                            String phaseDescription = getString(R.string.cancellazione);
                            btn3.setText(getString(R.string.send) + " " + phaseDescription);
                            btn3.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    invioComandaIntera(my, false);
                                    dialog.cancel();
                                }
                            });
                        } else {
                            order_send_specific_print_remainings.setVisibility(View.GONE);
                            btn3.setVisibility(View.GONE);
                        }

                        btn1.setVisibility(View.GONE);

                        if (btn4 != null) {
                            if (operator.permetti_invio_senza_stampa == 1) {
                                btn4.setVisibility(View.VISIBLE);
                                btn4.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        comandaReturn(my, true);

                                    }
                                });
                            } else
                                btn4.setVisibility(View.GONE);
                        }
                    }

                    btn5.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    btn6.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            comandaReturn(my, false);
                        }
                    });
                    if (numphases > 0 || partMoved || itemRemoved || itemInserted || itemChanged) {
                        // verify that every menu in the order is complete before sending
                        String comandaSelectSQL = "SELECT comanda_product, comanda_menu_type, comanda_menu_id FROM comanda_ WHERE " + comandaSQLSelect + " ORDER BY comanda_menu_id";
                        Cursor c = dataBase.rawQuery(comandaSelectSQL, null);
                        String oldMenuId = null, menuType = null, newMenuType = null;
                        boolean menuIncompleto = false, menuCompleto = true;
                        ArrayList<Long> menu = null;
                        while (c.moveToNext()) {
                            String newmenuId = c.getString(c.getColumnIndex("comanda_menu_id"));
                            newMenuType = c.getString(c.getColumnIndex("comanda_menu_type"));
                            if (newMenuType != null && !newMenuType.equals("")) {
                                menuIncompleto = true;
                                if (oldMenuId == null) {
                                    oldMenuId = newmenuId;
                                    menu = new ArrayList<>();
                                    menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                    menuType = newMenuType;
                                } else {
                                    if (oldMenuId.equals(newmenuId))
                                        menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                    else {
                                        if (!Menu.isMenuCompleted(menuType, menu)) {
                                            menuCompleto = false;
                                            menuIncompleto = true;
                                            break;
                                        }
                                        menu = new ArrayList<>();
                                        menu.add(c.getLong(c.getColumnIndex("comanda_product")));
                                        oldMenuId = newmenuId;
                                        menuType = newMenuType;
                                    }
                                }
                            }
                        }
                        if (oldMenuId != null) {
                            if (!Menu.isMenuCompleted(newMenuType, menu))
                                menuCompleto = false;
                        }
                        c.close();
                        if (menuIncompleto) {
                            if (!menuCompleto) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(my);
                                builder.setMessage(getString(R.string.avviso_menu_incompleto))
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.caution))
                                        .setPositiveButton(getString(R.string.yes),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int id) {
                                                        di.dismiss();
                                                        dialog.show();
                                                    }
                                                }).setNegativeButton(getString(R.string.no),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface di, int id) {
                                                        di.dismiss();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            } else dialog.show();
                        } else dialog.show();
                    } else {
                        int copertoProductCount = 0;
                        for(int temp = 0; temp < deletedItemList.size(); temp++) {
                            if(deletedItemList.get(temp).comandaDataItem.type == 14){
                                copertoProductCount++;
                            }
                        }
                        if(copertoProductCount != 0) {
                            dialog.show();
                        } else {
                            Toast.makeText(my, getString(R.string.order_without_changes), Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (op == Lockable.NO_OPERATOR_LOCK) {
                    LogEntry logEntry = new LogEntry();
                    logEntry.event = LogEntry.LogEvent.EVENT_ERROR_COMANDA;
                    logEntry.operatorId = operatorId;
                    logEntry.description = getString(R.string.error) + " " + getString(R.string.order) + " " + getString(R.string.table_already_closed);
                    logEntry.tavolo = currentConto.getTableDescription();
                    new POSLog(logEntry, 1);
                    CustomAlertDialog customDialog = new CustomAlertDialog(my);
                    customDialog.setTitle(R.string.error);
                    customDialog.setMessage(getString(R.string.table_already_closed));
                    customDialog.setIcon(R.drawable.warning_white);
                    customDialog.setCancelable(true);
                    customDialog.setPositiveButton(my.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {

                        @Override
                        public void onPositiveButtonPressed() {
                            my.finish();
                        }
                    });
                } else {
                    Utils.genericAlert(this, R.string.table_busy);
                }
            } else {
                tableAlreadyClosedAlert();
            }
        });
    }

    private boolean isItemsDifferentFromCoperto() {
        for(int temp = 0; temp < deletedItemList.size(); temp++) {
            if(deletedItemList.get(temp).comandaDataItem.type != 14){
                return true;
            }
        }
        return false;
    }

    private void checkComandaDailyStock(View v) {
        if (itemsWithDailyStock.isEmpty()) {
            handleComandaSend(v);
        } else {
            Long[] stockIds = itemsWithDailyStock.keySet().toArray(new Long[]{});
            long[] stockIdArray = new long[stockIds.length];
            for (int i = 0; i < stockIds.length; i++) {
                stockIdArray[i] = stockIds[i];
            }
            Comanda my = this;
            checkCurrentDailyStockAvailabilities(stockIdArray, new RunnableBlock<HashMap<Long, Integer>>() {
                @Override
                public void run() {
                    HashMap<Long, Integer> productIdAvailability = new HashMap<Long, Integer>() {{
                        if (getParam() != null) {
                            putAll(getParam());
                        }
                    }};
                    if (productIdAvailability.isEmpty()) {
                        handleComandaSend(v);
                    } else {
                        ArrayList<ComandaData> comandaItems = ((ListViewPage) listViewPagerAdapter.views
                                .get(0))
                                .comandaAdapter.cs.phases.get(0).comandaItem;
                        StringBuilder message = new StringBuilder();
                        for (Map.Entry<Long, Integer> entry : productIdAvailability.entrySet()) {
                            for (ComandaData comandaData : comandaItems) {
                                if (comandaData.item.productId == entry.getKey()) {
                                    message.append(my.getResources()
                                            .getString(R.string.daily_stock_product_insufficient_message,
                                                    entry.getValue() * -1, comandaData.item.descr));
                                }
                            }
                        }
                        message.append(my.getResources().getString(R.string.daily_stock_product_insufficient_message_confirm_message));
                        String title = my.getResources().getString(R.string.daily_stock_quantity_exceeded_zero);
                        showConfirmInsufficientQuantityAlertDialog(my, title, message.toString(), v);
                    }

                }
            });
        }
    }

    private void showConfirmInsufficientQuantityAlertDialog(Context mContext, String title, String message, View v) {
        CustomAlertDialog customDialog = new CustomAlertDialog(mContext);
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setIcon(R.drawable.warning_white);
        customDialog.setNegativeButton(mContext.getString(R.string.no), null);
        customDialog.setPositiveButton(mContext.getString(R.string.yes),
                new CustomAlertDialog.OnPositiveButtonPressedListener() {

                    @Override
                    public void onPositiveButtonPressed() {
                        handleComandaSend(v);
                    }
                });
    }

    private void tableAlreadyClosedAlert() {
        LogEntry logEntry = new LogEntry();
        logEntry.event = LogEntry.LogEvent.EVENT_ERROR_COMANDA;
        logEntry.operatorId = operatorId;
        logEntry.description = getString(R.string.error) + " " + getString(R.string.order) + " " + getString(R.string.table_already_closed);
        logEntry.tavolo = currentConto.getTableDescription();
        new POSLog(logEntry, 1);
        CustomAlertDialog customDialog = new CustomAlertDialog(this);
        customDialog.setTitle(R.string.error);
        customDialog.setMessage(getString(R.string.table_already_closed));
        customDialog.setIcon(R.drawable.warning_white);
        customDialog.setCancelable(true);
        customDialog.setPositiveButton(getString(R.string.ok), this::finish);
    }
    
    
     private boolean persistPhase(Context mContext, int fase) {
        boolean sendFirstPrintAll = false;
        if(comandaLayout.invia_comanda_completa && fase == 1) sendFirstPrintAll = true;
        ContentValues cv = new ContentValues();
        progressivoComanda = 0;
        progressivoTextComanda = "";
        try {
            ArrayList<String> progressivo = Counters.getProgressivoComanda(1, mContext);
            progressivoComanda = Integer.parseInt(progressivo.get(0));
            progressivoTextComanda = progressivo.get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        cv.put("comanda_saved", 1);
        cv.put("comanda_phase_time", (int) (System.currentTimeMillis() / 1000));
        cv.put("comanda_sent", 1);
        cv.put("comanda_progressivo", progressivoComanda);
        cv.put("comanda_progressivo_text", progressivoTextComanda);
        String w = "comanda_conto = " + currentConto.contoId + " AND comanda_sent = 0";
        if (fase > 0) {
            String immediateItems = "";
            Cursor immItemCursor = Static.dataBase.query("product", new String[]{"_id"},
                    "product_immediate_item=1", null, null, null, null);
            while (immItemCursor.moveToNext()) {
                if (immediateItems.length() > 0)
                    immediateItems += ",";
                immediateItems += immItemCursor.getInt(0);
            }
            immItemCursor.close();
            immediateItems = "comanda_product IN (" + immediateItems + ")";
            w += " AND (comanda_phase = " + fase + " OR " + immediateItems + ")";
        }
        Static.updateDB("comanda", cv, w);
        itemChanged = true;
        cv.clear();
        return sendFirstPrintAll;
    }

     private void invioComandaIntera(Context mContext,boolean sendFirstPrintAll) {
        progressivoComanda = 0;
        progressivoTextComanda = "";
        try {
            ArrayList<String> progressivo = Counters.getProgressivoComanda(1, mContext);
            progressivoComanda = Integer.parseInt(progressivo.get(0));
            progressivoTextComanda = progressivo.get(1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        ContentValues cv = new ContentValues();
        cv.put("comanda_phase_time", (int) (System.currentTimeMillis() / 1000));
        cv.put("comanda_sent", 1);
        cv.put("comanda_saved", 1);
        cv.put("comanda_progressivo", progressivoComanda);
        cv.put("comanda_progressivo_text", progressivoTextComanda);
        Static.updateDB("comanda", cv, comandaSQLSelect + " AND comanda_sent = 0");
        cv.clear();
        itemChanged = true;
        CheckPrinter checkPrinter = new CheckPrinter(mContext, currentConto, my, operator, new CheckPrinter.CheckStatusResponse() {
            @Override
            public void onPostExecute(ArrayList<CheckPrinter.PrintWarning> printWarnings) {
                new SetOrderTask(getString(R.string.wait), getString(R.string.sending_order), currentConto, my, operator, deletedItemList, true, progressivoComanda, sendFirstPrintAll).execute();
            }
        });
        checkPrinter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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
					boolean nothingSaved = comande.getCount() == 0;
					comande.close();
					if (nothingSaved) {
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
			return true;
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

	private boolean canManageDailyStock(ComandaData.ComandaDataItem item) {
		Cursor c = Static.dataBase.query("product_daily_availability", new String[0], "daily_availability_product_id = " + item.productId, null, null, null, null);
		boolean productExists = c.moveToFirst() && c.getCount() > 0;
		c.close();
		return productExists && item.categoryId > 0 && item.saleMeasure == 0;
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
				maybeIncreaseProductDailyStock(data.item.productId, quantity);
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
		
		
	
		void setPrice(final ComandaData item, final float newPrice) {
			item.item.unitaryCost = newPrice;
			ContentValues cv = new ContentValues();
			cv.put("comanda_cost", item.item.unitaryCost);
			Static.updateDB("comanda",cv,"_id in ("+item.item.comandaIds+")");
			itemChanged = true;
		}
		
		void setSize(final ComandaData item, final String sizeName, final float newPrice) {
			ContentValues cv = new ContentValues();
			cv.put("comanda_descr", item.item.descr + " " + sizeName);
			cv.put("comanda_cost", newPrice);

			Static.updateDB("comanda", cv, "_id in (" + item.item.comandaIds.replaceAll(",$", "") + ")");
			itemChanged = true;
			updateList(false);
		}
		
		void setMeasureQuantity(final ComandaData item, final float newQuantitySold) {
			item.item.quantitySold = newQuantitySold;
			ContentValues cv = new ContentValues();
			cv.put("comanda_fractional_sale", item.item.quantitySold + "|" + item.item.saleMeasure);
			Static.updateDB("comanda", cv, "_id in (" + item.item.comandaIds.replaceAll(",$", "") + ")");
			itemChanged = true;
		}
		
		/** Sets the fractional sale of the given comanda ids */
		void setMeasureQuantity(final ArrayList<Long> idlist, final int unitOfMeasure, final float measureQuantity) {
			ContentValues cv = new ContentValues();
			cv.put("comanda_fractional_sale", measureQuantity + "|" + unitOfMeasure);
			String ids = "";
			for (int i=0; i<idlist.size(); i++){
				if (i>0)
					ids += ",";
				ids += String.valueOf(idlist.get(i));
			}
			Static.updateDB("comanda", cv, "_id in (" + ids + ")");
			itemChanged = true;
		}
		
		void setNote(final ComandaData item) {
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.set_note_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.note_one),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setNote(item, false);
										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.note_group),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										setNote(item, true);
										dialog.cancel();
									}
								})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog altert = builder.create();
				altert.show();
			}
			else
				setNote(item, false);
		}
		
		void setNote(final ComandaData item, final boolean changeAll) {
			final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
			dialog.setContentView(R.layout.comanda_note);
			dialog.setCancelable(true);

			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			final String notes[] = populateNotes();

			final AutoCompleteTextView noteText = (AutoCompleteTextView) dialog
					.findViewById(R.id.note_text);
			noteText.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.simple_list_item_1, notes));
			noteText.setThreshold(1);
			Button noteOk = (Button) dialog.findViewById(R.id.note_ok);
			Button noteAnnul = (Button) dialog.findViewById(R.id.note_annul);
			Button noteDelete = (Button) dialog.findViewById(R.id.note_delete);
			TextView noteHeader = (TextView) dialog.findViewById(R.id.note_header);
			noteHeader.setText(item.item.descr);
			noteText.setText(item.item.note);
			noteText.setTypeface(FontUtils.condensed);
			if (item.item.note != null)
				noteText.setSelection(item.item.note.length());

			noteOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String note = noteText.getEditableText().toString();
					ContentValues cv = new ContentValues();
					cv.put("comanda_note", noteText.getText().toString());
					itemChanged = true;

					// insert note to list of notes
					boolean exist = false;
					for (int c = 0; c < notes.length; c++)
						if (notes[c].equals(note)) exist = true;

					if (!exist) {
						ContentValues note_cv = new ContentValues();
						note_cv.put("note_text", note);
						Static.dataBase.insertOrThrow("note", null, note_cv);
					}
					if (changeAll)
						Static.updateDB("comanda", cv, "_id in ("+item.item.comandaIds+")");
					else
						Static.updateDB("comanda", cv, "_id = " + item.item.comandaId);
					dialog.cancel();
					updateList(false);
				}
			});
			if (noteAnnul != null)
				noteAnnul.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});
			noteDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ContentValues cv = new ContentValues();
					cv.put("comanda_note", "");
					itemChanged = true;
					if (changeAll)
						Static.updateDB("comanda", cv, "_id in ("+item.item.comandaIds+")");
					else
						Static.updateDB("comanda", cv, "_id = " + item.item.comandaId);
					dialog.cancel();
					updateList(false);
				}
			});

			dialog.show();
		}

		public String[] populateNotes() {
			ArrayList<String> notesTemp = new ArrayList<String>();
			Cursor notes = Static.dataBase.rawQuery("select note_text from note", null);
			while (notes.moveToNext()) {
				notesTemp.add(notes.getString(notes.getColumnIndex("note_text")));
			}
			notes.close();
			return notesTemp.toArray(new String[] {});
		}
		
		void setQuantity(final ComandaData item, final int quantity) {
			if (item.quantity == quantity)
				return;
			if (item.quantity > quantity) {
				//decrease quantity of item
				int q = item.quantity - quantity;
				String ids[] = item.item.comandaIds.split(",");
				if (q > ids.length)
					q = ids.length;
				deleteComandaItem(item, q, item.item.sent ? 2 : 1, 1, "");
			}
			else {
				//increase quantity of item
				int q = quantity - item.quantity;
				ContentValues cv = new ContentValues();
				try {
					dataBase.beginTransaction();
					for (int i=0; i<q; i++) {
						cv.put("comanda_product", item.item.productId);
						cv.put("comanda_category", item.item.categoryId);
						cv.put("comanda_payed", 0);
						cv.put("comanda_sent", 0);
						cv.put("comanda_conto", currentConto.contoId);
						cv.put("comanda_phase", item.item.phaseId);
						if (item.item.descr != null)
							cv.put("comanda_descr", item.item.descr);
						cv.put("comanda_progressivo", item.item.progressivo);
						if (item.item.progressivo_text != null)
							cv.put("comanda_progressivo_text", item.item.progressivo_text);
						cv.put("comanda_cost", item.item.unitaryCost);
						cv.put("comanda_note", item.item.note);
						cv.put("comanda_transfer_table", 0);
						cv.put("comanda_type", item.item.type);
						cv.put("comanda_operator",operatorId);
						cv.put("comanda_fractional_sale", item.item.quantitySold + "|" + item.item.saleMeasure);
						cv.put("comanda_size_id", item.item.size);
	
						dataBase.insertOrThrow("comanda", null, cv);
						itemInserted = true;
						if (item.item.variant.size() > 0) {							
							Cursor rowId = dataBase.rawQuery("select last_insert_rowid();",null);
							rowId.moveToFirst();
							int idcomanda = rowId.getInt(0);
							rowId.close();
							cv.clear();
							for (int j=0; j<item.item.variant.size(); j++) {
								cv.put("comanda_variant_comanda", idcomanda);
								cv.put("comanda_variant_variant", item.item.variant.get(j).variantId);
								cv.put("comanda_variant_type", item.item.variant.get(j).type2);
								cv.put("comanda_variant_cost", item.item.variant.get(j).unitaryCost);
								cv.put("comanda_variant_quantity", item.item.variant.get(j).quantity);
								dataBase.insertOrThrow("comanda_variant", null, cv);
								itemInserted = true;
								cv.clear();
							}
						}
						cv.clear();
						// items of type 14 change the number of persons of the bill
						if (item.item.type == 14)
							updateContoNPersone();
					}
					dataBase.setTransactionSuccessful();
				} finally {
					dataBase.endTransaction();
				}
			}
		}

		void removeVariant(final long comandaId) {
			try {
				dataBase.beginTransaction();
				dataBase.execSQL("DELETE FROM comanda_variant WHERE comanda_variant_comanda = " + comandaId + ";");
				itemRemoved = true;
				dataBase.setTransactionSuccessful();
			}
			finally {
				dataBase.endTransaction();
			}
		}
		
		void removeVariants(String comandaIds) {
			String ids[] = comandaIds.split(",");
			for (int i=0; i<ids.length; i++)
				removeVariant(Integer.parseInt(ids[i]));
		}
		
		void removeVariant(final ComandaData item) {
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.remove_variant_from_group))
					.setCancelable(false)
					.setPositiveButton(getString(R.string.remove_one), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeVariant(item.item.comandaId);
						updateList(false);
						dialog.cancel();
					}})
					.setNegativeButton(getString(R.string.remove_group), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeVariants(item.item.comandaIds);
						updateList(false);
						dialog.cancel();
					}})
					.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}});
				AlertDialog altert = builder.create();
				altert.show();
			}
			else
				removeVariant(item.item.comandaId);
			updateList(false);			
		}

		void setVariant(final ArrayList<Long> comandaIds, long variantId, int variantType, float variantCost, int variantQty) {
			try {
				dataBase.beginTransaction();
				ContentValues cv = new ContentValues();
				for (int i = 0; i < comandaIds.size(); i++) {
					cv.put("comanda_variant_comanda", comandaIds.get(i));
					cv.put("comanda_variant_variant", variantId);
					cv.put("comanda_variant_type", variantType);
					cv.put("comanda_variant_cost", variantCost);
					cv.put("comanda_variant_quantity", variantQty);
					dataBase.insertOrThrow("comanda_variant", null, cv);
					itemInserted = true;
					cv.clear();
				}
				dataBase.setTransactionSuccessful();
			}
			finally {
				dataBase.endTransaction();
			}
		}
		
		Cursor getVariant(long productId, int type, final int action) {
			String columns = "variant_name AS VARNAME";
			// type 1 variants are prefixed with '-' on action 0, '+' otherwise
			if (type == 1) {
				if (action == 0)
					columns = "'- '|| variant_name AS VARNAME";
				else
					columns = "'+ '|| variant_name AS VARNAME";
			}
			String order = "variant_name";
			if (Integer.parseInt(Utils.getConfigsParameter("config", "config_ordine_varianti")) == 1)
				order = "variant._id";

			return dataBase
					.query("variant , var_prod", new String[] { "variant._id",
							columns, "variant_color",
							"variant_cost_plus1", "variant_cost_plus2",
							"variant_cost_plus3", "variant_cost_plus4",
							"variant_cost_minus1", "variant_cost_minus2",
							"variant_cost_minus3", "variant_cost_minus4" },
							"variant._id = var_prod_var AND var_prod_prod = "
									+ productId + " AND variant_type = " + type,
							null, null, null, order);
		}
		
		Cursor getVariant(final ComandaData item, int type, final int action) {
			return getVariant(item.item.productId, type, action);
		}

		public void applyVariants(ArrayList<Long> comandaIds, POSBillItemVariantList variantList) {
			String tmp = "";
			for (int i = 0; i < comandaIds.size(); i++) {
				if (i > 0)
					tmp += ",";
				tmp += String.valueOf(comandaIds.get(i));
			}

			Static.deleteDBEntry("comanda_variant", "comanda_variant_comanda in (" + tmp + ")");
			for (int i = 0; i < variantList.size(); i++) {
				setVariant(comandaIds, variantList.getId(i), variantList.getType(i), variantList.getAbsoluteCost(i), variantList.getQuantity(i));
			}
			updateList(false);
		}
		
		void setVariant(String headerText, final ArrayList<Long> comandaIds, long categoryId, long productId, final int action) {
		    //launch variants selection dialog
			final ComandaSelectVariantDlg dlg = new ComandaSelectVariantDlg(ctx, comandaIds, categoryId, productId, action);
		    dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					applyVariants(comandaIds, dlg.getVariantList());
				}
			});
			if (dlg.getNumOfVariants() > 0) {
				dlg.showDlg();
				dlg.setHeader(headerText);
			}
		}
		
		void setVariant(final ComandaData item, final int action) {
			//comandaIds from comma separated strings
			String ids[] = item.item.comandaIds.split(",");
			final ArrayList<Long> comandaIds = new ArrayList<Long>();
			for (int i=0; i<ids.length; i++)
				comandaIds.add(Long.parseLong(ids[i]));
	        			
	        //check if there are variants
	        Cursor var1 = getVariant(item, 1, 0);
			int variantsLen_plus = var1.getCount();
			var1.close();
			Cursor var2 = getVariant(item, 2, 0);
			int variantsLen_bonus = var2.getCount();
			var2.close();
			
	        if (variantsLen_plus != 0 || variantsLen_bonus != 0) {
				//comandaIds for single item
	        	final ArrayList<Long> singleComandaId = new ArrayList<Long>();
	        	singleComandaId.add(comandaIds.get(0));
				if (item.quantity > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					builder.setMessage(getString(R.string.set_variant_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.add_one),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setVariant(item.item.descr, singleComandaId, 
										item.item.categoryId, 
										item.item.productId, 
										action);
								dialog.cancel();
							}
						})
						.setNegativeButton(getString(R.string.add_group),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								setVariant(item.item.descr, comandaIds,
										item.item.categoryId, 
										item.item.productId, 
										action);
								dialog.cancel();
							}
						})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
					AlertDialog altert = builder.create();
					altert.show();
				}
				else
					setVariant(item.item.descr, singleComandaId, 
							item.item.categoryId, 
							item.item.productId, 
							action);
				
			}
		}
		
		void addSize(final ComandaData item) {

			// comandaIds from comma separated strings
			String ids[] = item.item.comandaIds.split(",");
			final ArrayList<Long> comandaIds = new ArrayList<Long>();
			for (int i = 0; i < ids.length; i++)
				comandaIds.add(Long.parseLong(ids[i]));

			// comandaIds for single item
			final ArrayList<Long> singleComandaId = new ArrayList<Long>();
			singleComandaId.add(comandaIds.get(0));
			if (item.quantity > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(getString(R.string.set_size_to_group))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.add_one_size),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										selectSize(item, singleComandaId);
										dialog.cancel();
									}
								})
						.setNegativeButton(getString(R.string.add_group_size),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										selectSize(item, comandaIds);
										dialog.cancel();
									}
								})
						.setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				AlertDialog altert = builder.create();
				altert.show();
			} else
				selectSize(item, singleComandaId);
		}

		void selectSize(final ComandaData item, final ArrayList<Long> comandaIds) {
			final ProductList.Product product = ProductList.getProductById(item.item.productId);
			final SelectProductSizeDlg chooseSizeDlg = new SelectProductSizeDlg(ctx, product, Static.listino_tavoli);
			chooseSizeDlg.setOnSizeSelectedListener(new SelectProductSizeDlg.OnSizeSelectedListener() {
				public void onSizeSelected(int size) {
					applySizes(comandaIds, size, product);
					updateList(false);
					chooseSizeDlg.dismiss();
				}
			});
			chooseSizeDlg.show();
		}

		void applySizes(final ArrayList<Long> comandaIds, final int size, final ProductList.Product product) {

			String descr = product.name + " " + product.size_names[size];
			float newPrice = product.getSizePrice(size, Static.listino_tavoli);
			ContentValues cv = new ContentValues();

			cv.put("comanda_descr", descr);
			cv.put("comanda_cost", newPrice);
			cv.put("comanda_size_id", size);

			String tmp = "";
			for (int i = 0; i < comandaIds.size(); i++) {
				if (i > 0)
					tmp += ",";
				tmp += String.valueOf(comandaIds.get(i));
			}
			Static.updateDB("comanda", cv, "_id in (" + tmp + ")");
			itemChanged = true;
		}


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
                            deleteComandaItem(data, data.quantity, data.item.sent ? 2 : 1, 1, "");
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
	        			} else {
	        				orderAdd(1, p, null);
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

				final Menu m = list.get(position);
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


		class MenuAdapter extends ArrayAdapter<Menu> {
			public ArrayList<Menu> list;
			LayoutInflater li;
			public int layout;

			class ViewHolder {
				TextView deptName;
				TextView deptIndex;
				TextView deptVat;
				ImageView deptIcon;
			}

			private MenuAdapter(Context context, int layout,
								int textResourceId, ArrayList<Menu> list) {
				super(context, layout, textResourceId, list);
				li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.list = list;
				this.layout = layout;
			}

			@Override
			public View getView(final int position, View convertView,
								ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = li.inflate(layout, null);
					holder = new ViewHolder();
					holder.deptName = (TextView) convertView.findViewById(R.id.item_dept_text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.deptName.setText(list.get(position).menuName);

				PosButton b = (PosButton) convertView
						.findViewById(R.id.list_btn);

				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Menu item = list.get(position);
						// aggiunge una copia del menu a quelli scelti
						if (item.productGroups != null && item.productGroups.length != 0) {
							Menu clonedItem = new Menu();
							clonedItem.id = UUID.randomUUID().toString();
							clonedItem.menuId = item.menuId;
                            clonedItem.productGroups = item.productGroups;
                            clonedItem.optionalGroups = item.optionalGroups;
							clonedItem.menuName = item.menuName;
							chosenMenuList.add(clonedItem);
							MenuGridAdapter adapter = (MenuGridAdapter) menuGridView.getAdapter();
							adapter.list = chosenMenuList;
							adapter.notifyDataSetChanged();
						}
					}
				});

				return convertView;
			}
		}

		private class CategoryAdapter extends ArrayAdapter<CategoryList.Category> {
			private ArrayList<CategoryList.Category> list;
			LayoutInflater vi;
			PosList listView;
			int textResourceId;
			float fontSize = 0;
			private int item_layout;

			void setList(ArrayList<CategoryList.Category> list) {
				this.list = list;
				this.clear();
				for (CategoryList.Category item : list) {
					this.add(item);
				}
			}

			public CategoryAdapter(Context context, int layout,
								   int textResourceId, ArrayList<CategoryList.Category> list,
								   PosList listView) {
				super(context, layout, textResourceId, list);
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.textResourceId = textResourceId;
				this.item_layout = layout;
				this.list = list;
				this.listView = listView;
			}

			public int getCategoryPosition(int id) {
				int pos = 0;
				for (CategoryList.Category item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public View getView(final int position, View convertView,
								ViewGroup parent) {
				CategoryList.Category item = list.get(position);

				View v = vi.inflate(item_layout, null);
				v.setTag(item);

				FrameLayout container = (FrameLayout) v.findViewById(R.id.item_dept_container);

				String name = item.name;
				TextView nameView = (TextView) v.findViewById(R.id.item_dept_text);
				nameView.setText(name);
				nameView.setTypeface(FontUtils.light);
				if (fontSize > 0)
					nameView.setTextSize(fontSize);

				if (categories.hasDescendents(item.id)) {
					ImageView arrow = (ImageView) v.findViewById(R.id.item_category_arrow);
					if (arrow != null)
						arrow.setVisibility(View.VISIBLE);
				}

				// mostra/nasconde descrizione secondaria
				TextView secondaryNameView = (TextView) v.findViewById(R.id.item_dept_secondary_text);
				String secName = item.secondary_name;

				if (Static.Configs.mostra_descrizioni_secondarie) {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.category_list_height_double_desc));
					secondaryNameView.setVisibility(View.VISIBLE);
					if ((secondaryNameView != null)
							&& (secName != null)
							&& (secName.length() > 0)) {
						secondaryNameView.setText(secName);
						secondaryNameView.setTypeface(FontUtils.light);
						if (fontSize > 0)
							secondaryNameView.setTextSize(fontSize - 2);
					} else
						secondaryNameView.setVisibility(View.GONE);
				} else {
					if (secondaryNameView != null) {
						container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.category_list_height));
						secondaryNameView.setVisibility(View.GONE);
					}
				}

				// add click listener to the button
				PosButton b = (PosButton) v.findViewById(R.id.list_btn);
				b.setId(position);
				b.setTag(item);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listView.onItemClickListener != null)
							listView.onItemClickListener.onItemClick(listView, v, v.getId(), 0);
					}
				});

				return v;
			}
		}

		@SuppressWarnings("rawtypes")
		public class ProductAdapter extends ArrayAdapter<ProductList.Product> {
			private Bitmap[] bitmaps = null;
			private LayoutInflater vi;
			ArrayList<ProductList.Product> list;

			int layoutResourceId;
			int textResourceId;
            int secondaryTextResourceId;
            int imgResourceId;

			int[] color;

			View view; // container passed to the buttons for the selector drawn on top

			long category;

			void setView(View v) {
				view = v;
			}

			class ViewHolder {
				TextView name;
                TextView secondaryName;
				PosButton btn;
				ImageView icon;
				TextView price;
				View nameContainer;
			}

			@SuppressWarnings("unchecked")
			public ProductAdapter(Context context, int layoutResourceId,
					int textResourceId, int secondaryTextResourceId, int imgResourceId, ArrayList<ProductList.Product> products, long category) {

				super(context, layoutResourceId, textResourceId, products);

				this.layoutResourceId = layoutResourceId;
				this.textResourceId = textResourceId;
                this.secondaryTextResourceId = secondaryTextResourceId;
                this.imgResourceId = imgResourceId;
				this.list = products;
				this.category = category;
				bitmaps = new Bitmap[products.size()];
				for (int i = 0; i < bitmaps.length; i++) {
					bitmaps[i] = null;
				}
				vi = (LayoutInflater) ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				color = (new Colors(context)).getColorArray();
			}

			public int getProductPosition(long id) {
				int pos = 0;
				for (ProductList.Product item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public ProductList.Product getProduct(long id) {
				for (ProductList.Product item : list) {
					if (item.id == id)
						return item;
				}
				return null;

			}

			public View getView(final int position, View convertView,
					ViewGroup parent) {

				ViewHolder holder;
				if (convertView == null) {
					convertView = vi.inflate(layoutResourceId, null);

					holder = new ViewHolder();
					holder.name = (TextView) convertView
							.findViewById(textResourceId);
                    holder.secondaryName = (TextView) convertView
							.findViewById(secondaryTextResourceId);
					holder.nameContainer = (View)convertView
							.findViewById(R.id.grid_item_container);
					holder.btn = (PosButton) convertView
							.findViewById(R.id.grid_btn);
					holder.btn.setContainer(view);

					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				final ProductList.Product item = list.get(position);
				long pId = products.getId(position);
				String name, secName;
				name = "";
				secName = "";
				if(pId > 0) {
					name = products.getName(position);
					secName = products.getSecondaryName(position);
				}

				holder.name.setText(name);
				TextView pName = (TextView) convertView
						.findViewById(textResourceId);
				pName.setTypeface(FontUtils.light);
				holder.name.setTypeface(FontUtils.light);
                if (Static.Configs.mostra_descrizioni_secondarie) {
                    holder.nameContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height_double_descr));
                    holder.secondaryName.setText(secName);
                    TextView pDescription = (TextView) convertView
                            .findViewById(secondaryTextResourceId);
                    pDescription.setTypeface(FontUtils.light);
                    holder.secondaryName.setTypeface(FontUtils.light);
                    convertView.findViewById(secondaryTextResourceId).setVisibility(View.VISIBLE);
                } else {
                    holder.nameContainer.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height));
                    convertView.findViewById(secondaryTextResourceId).setVisibility(View.GONE);
                }
				convertView.measure(0, 0);

				// nasconde l'icona del prodotto
                if(holder.icon!=null)
				    holder.icon.setVisibility(View.GONE);

				// Set the selected item.
				if (productGridView.isItemChecked(position)) {
					holder.nameContainer
							.setBackgroundResource(R.drawable.pos_product_item_selected);
				}
				else
					holder.nameContainer
							.setBackgroundResource(R.drawable.grid_item_shape_no_image);

				// colori
				if (Static.Configs.mostra_colori_prodotti) {
					if (list.get(position).color > 0 && list.get(position).color < color.length) {
						holder.nameContainer.getBackground().mutate().setColorFilter(color[list.get(position).color], PorterDuff.Mode.MULTIPLY);
						if (ColorUtil.isColorDark(color[list.get(position).color]))
							holder.name.setTextColor(Color.WHITE);
						else
							holder.name.setTextColor(Color.BLACK);
					} else {
						holder.nameContainer.getBackground().mutate().setColorFilter(color[0], PorterDuff.Mode.MULTIPLY);
						holder.nameContainer.setPadding(0, 0, 0, 0);
						holder.name.setTextColor(Color.BLACK);
					}
				}
				holder.btn.setId(position);
				holder.btn.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// apri popup com. opzioni
						showProductOptions(products.plist.get(position), v);
						return true;
					}
				});
				holder.btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						productGridView.setDrawSelectorOnTop(true);
						if (Static.Configs.demo &&
								(Static.Configs.demoLimit > 0) &&
								(products.getPriceForDefaultSizeConsideringHappyHour(position, Static.listino_tavoli) > Static.Configs.demoLimit)) {
							Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_demo));
						} else {
							StringBuffer additionalInfo = new StringBuffer();
							float price = products.getDefaultSizePriceConsideringHappyHour(position, Static.listino_tavoli, additionalInfo);
							ProductList.Product productSelected = products.plist.get(position);
							orderProductSelected(additionalInfo, price, productSelected);
						}
					}
				});
				holder.btn.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// apri popup com. opzioni
						showProductOptions(products.plist.get(position), v);
						return true;
					}
				});

				return convertView;
			}

			public void refresh(ProductList list) {
				this.list = list.plist;
				notifyDataSetChanged();
			}
			private void orderProductSelected(StringBuffer additionalInfo, float price, ProductList.Product productSelected) {
				int sizequantity = productSelected.getSizeQuantityIfExist();
				// parse string
				Comanda.this.kBDInputParser.init();
				if (pluInputStringView == null)
					pluInputStringView = (TextView) findViewById(R.id.plu_selection_partial_input);

				Comanda.this.kBDInputParser.inputString = pluInputStringView.getText().toString();

				Comanda.this.kBDInputParser.parseKbdInput();

                int qty = 1;
				if (Comanda.this.kBDInputParser.multiply)
					qty = Comanda.this.kBDInputParser.n;
				if (mode == 2 && Comanda.this.kBDInputParser.hasAmount) {
					try {
						price = (float) Comanda.this.kBDInputParser.amount;
					} catch (Exception e) {
					}
					orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
				} else if ((productSelected == null) ||
						(productSelected.saleMeasure == 0 &&
								productSelected.showSizes)) {
					if (sizequantity > 0) {
						ProductList.Product p = ProductList.getProductById(productSelected.id);
						chooseItemSize(p, qty);
					} else {
						orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
					}
				} else {
					orderAdd(qty, productSelected, null, price, -1, null, null, additionalInfo.toString());
				}

				clearOrderValues();
			}
		} // Adapter per prodotti

		private class CategoryGridAdapter extends ArrayAdapter<CategoryList.Category> {
			private ArrayList<CategoryList.Category> list;
			LayoutInflater vi;
			PosGrid gridView;
			int textResourceId;
			float fontSize = 0;
			private int item_layout;

			void setList(ArrayList<CategoryList.Category> list) {
				this.list = list;
				this.clear();
				for (CategoryList.Category item : list) {
					this.add(item);
				}
			}

			public CategoryGridAdapter(Context context, int layout,
									   int textResourceId, ArrayList<CategoryList.Category> list,
									   PosGrid gridView) {
				super(context, layout, textResourceId, list);
				vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				this.textResourceId = textResourceId;
				this.item_layout = layout;
				this.list = list;
				this.gridView = gridView;
			}

			public int getCategoryPosition(int id) {
				int pos = 0;
				for (CategoryList.Category item : list) {
					if (item.id == id)
						return pos;
					pos++;
				}
				return -1;
			}

			public View getView(final int position, View convertView,
								ViewGroup parent) {
				CategoryList.Category item = list.get(position);

				View v = vi.inflate(item_layout, null);
				v.setTag(item);

				FrameLayout container = (FrameLayout) v.findViewById(R.id.grid_item_category_container);

				String name = item.name;
				TextView nameView = (TextView) v.findViewById(textResourceId);
				nameView.setText(name);
				nameView.setTypeface(FontUtils.light);
				if (fontSize > 0)
					nameView.setTextSize(fontSize);

				// mostra/nasconde descrizione secondaria
				TextView secondaryNameView = (TextView) v.findViewById(R.id.item_dept_secondary_text);
				String secName = item.secondary_name;
				if (Static.Configs.mostra_descrizioni_secondarie) {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height_double_descr));
					secondaryNameView.setVisibility(View.VISIBLE);
					if ((secondaryNameView != null)
							&& (secName != null)
							&& (secName.length() > 0)) {
						secondaryNameView.setText(secName);
						secondaryNameView.setTypeface(FontUtils.light);
						if (fontSize > 0)
							secondaryNameView.setTextSize(fontSize - 2);
					} else
						secondaryNameView.setVisibility(View.GONE);
				} else {
					container.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.grid_button_height));
					secondaryNameView.setVisibility(View.GONE);
				}

				// add click listener to the button
				PosButton b = (PosButton) v.findViewById(R.id.grid_btn);
				b.setId(position);
				b.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (gridView.onItemClickListener != null)
							gridView.onItemClickListener.onItemClick(gridView, v, view.getId(), 0);
					}
				});
				b.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if (gridView.onItemLongClickListener != null)
							return gridView.onItemLongClickListener.onItemLongClick(gridView, gridView.getChildAt(view.getId()), view.getId(), 0);
						return false;
					}
				});

				return v;
			}

		}

	}//end of LeftViewPage1

    public class LeftViewPage2 extends LinearLayout {

        Context ctx;
        TextView sumLabel;
        TextView divisionLabel;
        float sum;

        int dividerValue = 1, dividerMin = 1, dividerMax = 100;
        TextView divider;

        int countMode = 1;

        ImageButton dividiPiu;
        ImageButton dividiMeno;

        TextView contoTotale;
        TextView totaleLabel;
        float sumTotal;

        View rowAbbuono;
        TextView contoAbbuono;
        TextView percentAbbuono;

        View rowServiceCharge;
        TextView contoServiceCharge;
        TextView percentServiceCharge;

        float abbuono = 0;
        // service charge
        float serviceCharge = 0;
        ImageButton abbuonoProCapiteBtn;
        ImageButton abbuonoTotaleBtn;
        private final View abbuonoDeleteButton;

        Button resetIncassoBtn;
        TextView proCapiteLabel;
        Button proCapiteBtn;

        Button restoBtn;
        Button dividiBtn;
        Button incassaBtn;
        Button precontoBtn;
        Button pagaContoBtn;
        Button closeCountBtn;
        Button cambiaTavoloBtn;
        boolean payed = false;

        TableRow totaleSep;
        View dividiSep;
        View rowTotale;
        TextView header;
        TextView header1;
        TableRow headerRow;
        ExpandableListView partList;
        ComandaLeftAdapter adapter;

        // abbuoni parziali
        private ArrayList<Float> abbuoni;

        public LeftViewPage2(Context ctx) {
            super(ctx);
            this.ctx = ctx;
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.comanda_left_2, this);
            FontUtils.setCustomFont(findViewById(R.id.comanda_left2_layout));

            dividerValue = ((Comanda) ctx).proCapiteDividerValue;
            countMode = ((Comanda) ctx).countMode;
            payed = ((Comanda) ctx).payed;

            sumLabel = (TextView) findViewById(R.id.conto_conto);
            divisionLabel = (TextView) findViewById(R.id.conto_pro_capite);
            divider = (TextView) findViewById(R.id.divider_picker);

            dividiPiu = (ImageButton) findViewById(R.id.dividi_piu);
            dividiMeno = (ImageButton) findViewById(R.id.dividi_meno);

            abbuonoTotaleBtn = (ImageButton) findViewById(R.id.abbuono_totale_btn);
            resetIncassoBtn = (Button) findViewById(R.id.reset_incasso_btn);
            proCapiteLabel = (TextView) findViewById(R.id.pro_capite_label);

            totaleSep = (TableRow) findViewById(R.id.row_totale_sep);
            dividiSep = findViewById(R.id.dividi_sep);
            abbuonoProCapiteBtn = (ImageButton) findViewById(R.id.abbuono_pro_capite_btn);
            restoBtn = (Button) findViewById(R.id.resto_btn);
            dividiBtn = (Button) findViewById(R.id.dividi);
            incassaBtn = (Button) findViewById(R.id.incassa);
            precontoBtn = (Button) findViewById(R.id.stampa_preconto);
            pagaContoBtn = (Button) findViewById(R.id.paga_conto);
            cambiaTavoloBtn = (Button) findViewById(R.id.cambia_tavolo);
            proCapiteBtn = (Button) findViewById(R.id.pro_capite_btn);
            closeCountBtn = (Button) findViewById(R.id.close_count);
            contoTotale = (TextView) findViewById(R.id.conto_totale);
            totaleLabel = (TextView) findViewById(R.id.totale_label);
            contoAbbuono = (TextView) findViewById(R.id.conto_abbuono);
            percentAbbuono = (TextView) findViewById(R.id.percent_abbuono);
            abbuonoDeleteButton = findViewById(R.id.abbuono_delete_btn);
            contoServiceCharge = (TextView) findViewById(R.id.conto_service_charge);
            percentServiceCharge = (TextView) findViewById(R.id.percent_service_charge);
            rowTotale = findViewById(R.id.row_totale);
            rowAbbuono = findViewById(R.id.row_abbuono);
            rowServiceCharge = findViewById(R.id.row_service_charge);
            header = (TextView) findViewById(R.id.header);
            header1 = (TextView) findViewById(R.id.header1);
            headerRow = (TableRow) findViewById(R.id.header_row);
            partList = (ExpandableListView) findViewById(R.id.part_list);

            adapter = new ComandaLeftAdapter();
            partList.setAdapter(adapter);
            partList.expandGroup(0);

            divider.setText(Integer.toString(dividerValue));

            partList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    ComandaData pd = (adapter.cs.getData(groupPosition, childPosition));
                    String[] ids =  pd.item.comandaIds.split(",");
                    pd.item.comandaId = Integer.parseInt(ids[0]);
                    pd.item.comandaIds = "";
                    for(int i=1; i<ids.length; i++)
                        pd.item.comandaIds += ids[i] + (i==ids.length-1 ? "" : ",");

                    setPayed(pd, false);
                    updateList();

                    if(pd.quantity > 1) {
                        pd.setQuantity( pd.quantity - 1 );
                    }
                    else
                        adapter.cs.delData(groupPosition, childPosition);
                    adapter.calculateBill(false);
                    adapter.notifyDataSetChanged();
                    refresh();
                    return true;
                }
            });

            dividiPiu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (dividerValue < dividerMax) {
                        dividerValue++;
                        if (Static.Configs.stampa_divisione_per_coperto)
                            addProcapiteItem();
                        refresh();
                    }
                }
            });

            dividiMeno.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (dividerValue > dividerMin) {
                        dividerValue--;
                        if (Static.Configs.stampa_divisione_per_coperto)
                            removeProcapite();
                        refresh();
                    }
                }
            });

            abbuonoTotaleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // check operator permission
                    if (operator.sconti_maggiorazioni == 1) {
                        final RebateDialog rebateDlg = new RebateDialog(ctx, 1, Static.Configs.modo_tastierini_numerici);
                        rebateDlg.setInitialValue(sum);
                        rebateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (rebateDlg.isValid()) {
                                    float val;
                                    if (Static.Configs.modo_tastierini_numerici == 1)
                                        val = (float) ((double) rebateDlg.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
                                    else
                                        val = rebateDlg.getFloatValue();
                                    if (updateRebate(val, 1)) {
                                        // rebate value successfully updated
                                        refreshRebate();
                                        refreshDivision();
                                        setAbbuono();
                                    }
                                }
                            }
                        });
                        rebateDlg.show();
                    } else {
                        Utils.notAuthorizedAlert(ctx);
                    }
                }
            });


            abbuonoProCapiteBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // check operator permission
                    if (operator.sconti_maggiorazioni == 1) {
                        final RebateDialog rebateDlg = new RebateDialog(ctx, 0, Static.Configs.modo_tastierini_numerici);
                        rebateDlg.setInitialValue(sum / dividerValue);
                        rebateDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (rebateDlg.isValid()) {
                                    float val;
                                    if (Static.Configs.modo_tastierini_numerici == 1)
                                        val = (float) ((double) rebateDlg.getIntValue() / Math.pow(10, Static.Configs.numero_decimali));
                                    else
                                        val = rebateDlg.getFloatValue();

                                    if (updateRebate(val, 0)) {
                                        // rebate value successfully updated
                                        refreshRebate();
                                        refreshDivision();
                                    }
                                }
                            }
                        });
                        rebateDlg.show();
                    } else {
                        Utils.notAuthorizedAlert(ctx);
                    }
                }
            });

            restoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChangeDialog dialog = new ChangeDialog(ctx, Static.Configs.modo_tastierini_numerici);
                    dialog.setInitialValue(sum-abbuono);
                    dialog.show();
                }
            });

            dividiBtn.setOnClickListener(new OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {
                    ListViewPage v1 = (ListViewPage) listViewPagerAdapter.views.get(0);
                    ComandaStruct cs = v1.comandaAdapter.cs;
                    boolean all_sent = true;
                    for (int i=0; i<cs.phases.size(); i++) {
                        ArrayList<ComandaData> items = cs.phases.get(i).comandaItem;
                        if (items.size() > 0 && !items.get(0).item.sent) {
                            all_sent = false;
                            break;
                        }
                    }

                    if (all_sent == true) {
                        if (countMode == 1) {
                            countMode = 0;
                            abbuono = 0;
                            dividerValue = 1;
                            updateList();
                            refresh();
                        } else {
                            // reset incasso (include back to split)
                            if (abbuoni.size() > 0) {
                                resetIncassoWithConfirm();
                            }
                            else {
                                backToGlobal();
                            }
                        }
                    } else {
                        Utils.genericAlert(ctx, ctx.getString(R.string.split_not_allowed));
                    }
                }
            });

            resetIncassoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    resetIncassoWithConfirm();

                }
            });

            incassaBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    registerPayed();
                    abbuoni.add(abbuono);
                    abbuono = 0;
                    adapter.clear();
                    adapter.notifyDataSetInvalidated();
                    refreshTotal();
                    if (sumTotal == 0) {
                        payed = true;
                        countMode = 1;
                    }
                    updateList();
                    refresh();
                }
            });


            proCapiteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (dividerValue == 1)
                        dividerValue = 2;
                    else
                        dividerValue = 1;
                    if (Static.Configs.stampa_divisione_per_coperto && dividerValue > 1) {
                        int quantita_copertoInserita = addProCapiteItemAndGetQuantity();
                        if (quantita_copertoInserita > 1) {
                            dividerValue = quantita_copertoInserita;
                        }
                    }
                    refresh();
                }
            });

            cambiaTavoloBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    cambiaTavoloDlg();
                }
            });

            /**
             * PRE - CONTO
             */
            precontoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.estratto_conto == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();
                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }
                                if (lock_owner_operator_id == operatorId) {
                                    if (partMoved || itemRemoved || itemInserted || itemChanged) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                        builder.setTitle(ctx.getString(R.string.pre_bill_not_allowed))
                                                .setIcon(R.drawable.ic_dialog_alert_gray)
                                                .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        builder.create().show();
                                        return;
                                    }


                                    final ProgressDialog myDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
                                    new AsyncTask<Void, Void, Void>() {
                                        @Override
                                        protected Void doInBackground(Void... params) {
                                            MainClient.openBluetoothPrinter(ctx);
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Void result) {
                                            if (myDialog != null)
                                                myDialog.dismiss();

                                            if (Print.IsOpened() && MainClient.isBluetoothEnabled() ||
                                                    Platform.isSunmiV1() || Platform.isSunmiV1s()) {
                                                SetPreBillTask task = new SetPreBillTask(getString(R.string.wait),
                                                        getString(R.string.printing_bill),
                                                        currentConto, my, abbuono, operator, true);

                                                // send pro capite value
                                                if (Comanda.this.stampaProCapite != null)
                                                    task.setProcapite(Comanda.this.stampaProCapite);

                                                task.execute(new Void[]{});
                                            } else {
                                                String url = "http://" + Static.Configs.serverIP + ":8081/preconto";
                                                url += "?bill=" + currentConto.contoId;
                                                url += "&operator=" + operatorId;

                                                POSHttpClient q = new POSHttpClient(url);
                                                final ProgressDialog dialog = ProgressDialog.show(ctx, ctx.getString(R.string.printing), ctx.getString(R.string.wait), true);
                                                q.setResultHandler(new POSHttpClient.ResultHandler() {

                                                    @Override
                                                    public void handler(POSHttpClient.POSHttpResponse response) {
                                                        dialog.dismiss();

                                                        if (response.code == 200) {
                                                            // mark bill as prebill printed
                                                            currentConto.setPreconto(true);
                                                            closeAfterPreconto();
                                                        } else {
                                                            Utils.genericAlert(ctx, R.string.print_error);
                                                        }
                                                    }
                                                });

                                                q.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

                                                MainClient m = MainClient.getInstance();
                                                m.printOnPos();
                                            }
                                        }
                                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                }
            });
            /**
             * PAGA CONTO
             */
            pagaContoBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.chiusura_conti == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return;
                    }

                    if (sumTotal < 0) {
                        Utils.genericAlert(ctx, getString(R.string.totale_negativo));
                        return;
                    }

                    if (ComandaUtils.hasNegativeProduct(ctx, currentConto)) {
                        Utils.genericAlert(ctx, getString(R.string.negative_amount_product));
                        return;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();

                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    // bill locked by different device
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }

                                if (lock_owner_operator_id == operatorId) {
                                    if (sumTotal >= 0) {
                                        if (adapter.sum > 0) {
                                            TenderTable pt = new TenderTable();
                                            pt.loadTenderTable(true, true);
                                            TenderItem defaultPayment = pt.getTender(0);
                                            splitConto(defaultPayment.paymentIndex);
                                        } else {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                            String msg = ctx.getString(R.string.ask_pagamento_tavolo) + " " + (currentConto.getTableDescription());
                                            if (specifyRoom != null) {
                                                msg += " (" + specifyRoom + ")";
                                            }
                                            builder.setMessage(msg + "?")
                                                    .setTitle(ctx.getString(R.string.bill_load))
                                                    .setPositiveButton(ctx.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                            ((LeftViewPage2) leftViewPagerAdapter.views.get(1)).setAbbuono();
                                                            TenderTable pt = new TenderTable();
                                                            pt.loadTenderTable(true, true);
                                                            TenderItem defaultPayment = pt.getTender(0);
                                                            doPagaConto(currentConto, defaultPayment.paymentIndex);
                                                        }
                                                    }).setNegativeButton(ctx.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                            builder.create().show();
                                        }
                                    }
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                }
            });

            pagaContoBtn.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (operator.chiusura_conti == 0) {
                        Utils.notAuthorizedAlert(ctx);
                        return true;
                    }

                    SynchronizeTask.syncLock(Comanda.this, currentConto.contoId, () -> {
                        {
                            // reload lockedBy from database
                            Conto c = new Conto(currentConto.contoId);
                            if (c.lockedBy != null) {
                                int lock_owner_operator_id = c.getLockerOperatorId();
                                if (!c.lockedBy.equals(Utils.getAndroidId())) {
                                    // bill locked by different device
                                    CustomAlertDialog cad = new CustomAlertDialog(ctx);
                                    cad.setTitle(R.string.error);
                                    cad.setMessage(Comanda.this.getString(R.string.table_busy_by_ats));
                                    cad.setIcon(R.drawable.warning_white);
                                    cad.setCancelable(true);
                                    cad.setPositiveButton(ctx.getString(R.string.ok), new CustomAlertDialog.OnPositiveButtonPressedListener() {
                                        @Override
                                        public void onPositiveButtonPressed() {
                                            ((Comanda) ctx).finish();
                                        }
                                    });
                                    return;
                                }

                                if (lock_owner_operator_id == operatorId) {
                                    openPaymentDialog();
                                } else {
                                    if (lock_owner_operator_id >= 0) {
                                        Utils.genericAlert(ctx, R.string.table_busy);
                                    } else {
                                        tableAlreadyClosedAlert();
                                    }
                                }
                            } else {
                                tableAlreadyClosedAlert();
                            }
                        }
                    });
                    return true;
                }
            });

            closeCountBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (operator.annulla_conto == 0) {
                        Utils.notAuthorizedAlert(my);
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(my);
                    builder.setMessage(getString(R.string.confirm_delete_table))
                            .setTitle(getString(R.string.cancellazione))
                            .setPositiveButton(ctx.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    SerialComanda comanda = new SerialComanda(currentConto, operator.id);

                                    DeleteComandaTask task = new DeleteComandaTask(ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server), comanda, ctx, operator);
                                    task.execute(new Void[]{});
                                }
                            })
                            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
                }
            });
        }

        void setAbbuono() {
            setAbbuono(Comanda.this.currentConto.contoId);
        }

        void setAbbuono(long contoId) {
            Static.deleteDBEntry("comanda", "comanda_conto=" + contoId + " AND (comanda_type = 7 OR comanda_type = 4)");
            if (abbuono == 0) return;
            try {
                dataBase.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("comanda_product", 0);
                values.put("comanda_payed", 0);
                values.put("comanda_sent", 2);
                values.put("comanda_conto", contoId);
                values.put("comanda_phase", phaseId);
                values.put("comanda_transfer_table", 0);
                values.put("comanda_descr", getString(R.string.subtotale));
                values.put("comanda_type", 4);
                values.put("comanda_cost", sumTotal);
                dataBase.insertOrThrow("comanda", null, values);
                values.clear();
                values.put("comanda_product", 0);
                values.put("comanda_payed", 0);
                values.put("comanda_sent", 2);
                values.put("comanda_conto", contoId);
                values.put("comanda_phase", phaseId);
                values.put("comanda_transfer_table", 0);
                values.put("comanda_descr", getString(R.string.abbuono));
                values.put("comanda_type", 7);
                values.put("comanda_cost", abbuono);
                dataBase.insertOrThrow("comanda", null, values);
                dataBase.setTransactionSuccessful();
            } finally {
                dataBase.endTransaction();
            }
        }

        void getAbbuono() {
            Cursor c = dataBase.query("comanda_", new String[]{"SUM(comanda_cost)"},
                    "comanda_conto=" + Comanda.this.currentConto.contoId + " AND comanda_type = 7",
                    null, null, null, null);
            try {
                if (c.moveToFirst()) {
                    abbuono = c.getFloat(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

        }

        void addSeparedCountItem(ComandaData i) {
            adapter.add(i);
            adapter.calculateBill(false);
            adapter.notifyDataSetChanged();
            refresh();
        }

        void movePartToTable(Conto to) {
            MoveComandaTask task = new MoveComandaTask(ctx, ctx.getString(R.string.wait),
                    ctx.getString(R.string.getting_data_from_server), adapter.cs,
                    Comanda.this.currentConto, to, operator, LeftViewPage2.this);
            task.execute();
        }

        private void splitConto(int payment) {
            splitConto(payment, null, null);
        }

        private void splitConto(int payment, String dtStr, String stan) {
            Conto dest_conto = new Conto(3, currentConto.getTableId(), "a", operator.id,
                    Utils.getAndroidId());
            dest_conto.setSplitted(true);
            ArrayList<ComandaPhase> phases = adapter.cs.phases;
            ComandaPhase phase = phases.get(0);
            ContentValues values = new ContentValues();
            try {
                Static.dataBase.beginTransaction();
                for (int k = 0; k < phase.comandaItem.size(); k++) {
                    ComandaData c = phase.comandaItem.get(k);
                    if (c.item.getMenuId() != null && !c.item.getMenuId().equals("")) {
                        values.put("comanda_conto", dest_conto.contoId);
                        values.put("comanda_transfer_table", 1);
                        values.put("comanda_payed", 0);
                        dataBase.update("comanda", values, "comanda_menu_id = ?", new String[]{c.item.getMenuId()});
                    } else {
                        String[] ids = c.item.comandaIds.split(",");
                        for (int x = 0; x < ids.length; x++) {
                            values.put("comanda_conto", dest_conto.contoId);
                            values.put("comanda_transfer_table", 1);
                            values.put("comanda_payed", 0);
                            dataBase.update("comanda", values, "_id = " + ids[x], null);
                        }
                    }
                }
                Static.dataBase.setTransactionSuccessful();
            } finally {
                Static.dataBase.endTransaction();
            }

            SerialComanda cCedente = new SerialComanda(currentConto, operator.id, progressivoComanda);
            SerialComanda cAccettante = new SerialComanda(dest_conto, operator.id, 1L);
            Gson gson = new Gson();
            String url = "http://" + Static.Configs.serverIP + ":8081/splitBill";

            if (cCedente.size() == 0)
                url += "?unlock=true";
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("serialComandaConto", gson.toJson(cCedente));
                jsonObj.put("serialComandaSplit", gson.toJson(cAccettante));
                jsonObj.put("payment", payment);
                jsonObj.put("operator", operator.id);
                if (card != null) {
                    jsonObj.put("cardId", card.getIdCard());
                    ArrayList<String> textRecepit = card.getRecepitLines(ctx);
                    if (textRecepit != null && textRecepit.size() > 0) {
                        jsonObj.put("recepitLines", gson.toJson(textRecepit));
                    }
                }
                if (dtStr != null && dtStr.length() > 0)
                    jsonObj.put("date", dtStr);
                if (stan != null && stan.length() > 0)
                    jsonObj.put("stan", stan);
                try {
                    jsonObj.put("remotePrint", 0);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } catch (JSONException jex) {
                jex.printStackTrace();
            }
            final ProgressDialog progressDialog = ProgressDialog.show(ctx,
                    ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
            POSHttpClient client = new POSHttpClient(1,
                    jsonObj.toString(), url);
            client.setResultHandler(new POSHttpClient.ResultHandler() {

                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (response.code == 200) {
                        if (response.response instanceof String &&
                                !(((String) response.response).equals("ok"))) {

                            String[] parts = ((String) response.response).split(String.valueOf('\007'));
                            String s = parts[0];
                            if (s != null && s.length() > 0) {
                                Log.d("DEBUG", s);
                                s = s.replace("\\n", "\n");
                                if (dtStr != null && stan != null) {
                                    CustomAlertDialog builder = new CustomAlertDialog(ctx);
                                    builder.setTitle(R.string.error);
                                    builder.setMessage(s);
                                    builder.setIcon(R.drawable.warning_white);
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(ctx.getString(R.string.retry),
                                            () -> {
                                                splitConto(payment, dtStr, stan);
                                            });
                                    builder.setNegativeButton(ctx.getString(R.string.close_anyway),
                                            () -> {
                                                closeSplitconto();
                                            });
                                } else {
                                    Utils.genericAlert(ctx, s);
                                }
                            }

                        } else {
                            closeSplitconto();
                        }
                    } else {
                        Log.d("DEBUG", "response " + (String) response.response);
                        if (dtStr != null && stan != null) {
                            CustomAlertDialog builder = new CustomAlertDialog(ctx);
                            builder.setTitle(R.string.error);
                            builder.setMessage(ctx.getString(R.string.io_error));
                            builder.setIcon(R.drawable.warning_white);
                            builder.setCancelable(false);
                            builder.setPositiveButton(ctx.getString(R.string.retry),
                                    () -> {
                                        splitConto(payment, dtStr, stan);
                                    });
                            builder.setNegativeButton(ctx.getString(R.string.close_anyway),
                                    () -> {
                                        closeSplitconto();
                                    });
                        } else {
                            Utils.IOErrorAlert(ctx);
                        }
                    }
                }
            });
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private void closeSplitconto() {
            String dest = Comanda.this.currentConto.getTavoloLogString(ctx);
            if (Comanda.this.deletedItemList != null && Comanda.this.deletedItemList.size() > 0) {
                PrintCancellazioneTask task = new PrintCancellazioneTask(ctx, dest,
                        Comanda.this.deletedItemList, Comanda.this.operator);
                task.execute();
            }
            logCancellazioneItem(deletedItemList);
            resetListino();
            registerPayed();

            adapter.clear();
            adapter.notifyDataSetInvalidated();
            refreshTotal();

            if (sumTotal == 0)
                endBill();

            updateList();
            refresh();
        }

        private void endBill() {
            payed = true;
            countMode = 1;
            updateList();
            refresh();
            resetListino();

            currentConto.setPreconto(true);
            updateAndUnlock(currentConto);
        }

        private void updateAndUnlock(Conto c) {
            String url = "http://" + Static.Configs.serverIP + ":8081/api/server/accounts/updateunlock";
            String uri = url + "?conto_id=" + c.contoId;
            POSHttpClient client = new POSHttpClient(uri);
            client.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse response) {
                    if (response.code == 200) {
                        Intent returnIntent = new Intent();
                        setResult(MainClient.COMANDA_CODE, returnIntent);
                        finish();
                    }
                }
            });
            client.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void backToGlobal() {
            if (abbuoni.size() == 0) backToGlobalForced();
        }

        void backToGlobalForced() {
            countMode = 1;
            payed = false;
            abbuono = 0;
            dividerValue = 1;
            adapter.clear();
            adapter.notifyDataSetInvalidated();

            abbuoni.clear();

            resetPayed();
            updateList();
            refresh();

        }

        AlertDialog alertDialog;

        void cambiaTavoloDlg() {
            LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = li.inflate(R.layout.table_select, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setView(view);
            alertDialog = builder.create();

            Button tavoloEsci = (Button) view.findViewById(R.id.transfer_cancel_btn);
            tavoloEsci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Comanda.this.tableSelector = null;
                    alertDialog.dismiss();
                }
            });

            Comanda.this.tableSelector = (TableSelector) view;
            Comanda.this.tableSelector.setOperator(Comanda.this.operator);
            Comanda.this.tableSelector.setOnTableSelectedListener(new TableSelector.onTableSelectedListener() {
                @Override
                public void onTableSelected(int tableId, boolean locked, int operator, long contoId) {
                    Conto to = new Conto(contoId);
                    to.setTableId(tableId);
                    if (Static.Configs.restrict_table && !(Comanda.this.operator.admin) &&
                            !(to.operatorId == Comanda.this.operator.id)) {
                        Utils.genericAlert(ctx, ctx.getString(R.string.operator_not_allowed));
                        return;
                    }
                    if (operator >= 0 && operator != Comanda.this.operatorId) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setMessage(ctx.getString(R.string.table_locked))
                                .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        builder.create().show();
                    } else {
                        if (Comanda.this.currentConto.contoId == contoId) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                            builder.setMessage(ctx.getString(R.string.same_table))
                                    .setNeutralButton(ctx.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            builder.create().show();
                        } else {
                            if (locked) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setMessage(ctx.getString(R.string.table_busy))
                                        .setPositiveButton(ctx.getString(R.string.move_anyway), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                movePartToTable(to);
                                                Comanda.this.tableSelector = null;
                                                alertDialog.dismiss();
                                                partMoved = true;
                                            }
                                        }).setNegativeButton(ctx.getString(R.string.annulla), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                            }
                                        });

                                builder.create().show();
                            } else {
                                movePartToTable(to);
                                Comanda.this.tableSelector = null;
                                alertDialog.dismiss();
                                partMoved = true;
                            }
                        }
                    }

                }
            });
            alertDialog.show();
        }

        void refreshTotal() {
            ListViewPagerAdapter pagerAdapter = ((ListViewPagerAdapter) listViewPager.getAdapter());
            ListViewPage.ComandaListAdapter adapterInternal = ((ListViewPage) pagerAdapter.views.get(2)).comandaAdapter;
            sumTotal = adapterInternal.sum;

            sum = adapter.sum;
            if (countMode == 1) sum = sumTotal;
            sumLabel.setText(Utils.formatPrice(sum));
        }

        boolean updateRebate(float rebate, int rebateType) {
            if (rebateType == 0) {
                rebate *= dividerValue;
            }
            if (this.sum - rebate < 0) {
                Utils.genericAlert(ctx, ctx.getString(R.string.invalid_rebate));
                return false;
            } else {
                abbuono = this.sum - rebate;
            }
            itemChanged = true;
            return true;
        }

        void removeRebate() {
            if (abbuono != 0)
                itemChanged = true;
            abbuono = 0;
            refreshRebate();
            refreshDivision();

            setAbbuono();
        }

        void refreshRebate() {
            // with several rebates while counting, the total rebate is their sum
            if (abbuoni.size() > 0 && countMode == 1) {
                abbuono = 0;
                for (int i = 0; i < abbuoni.size(); i++) {
                    abbuono += abbuoni.get(i);
                }
            }
            if (abbuono == 0) {
                rowTotale.setVisibility(View.GONE);
                totaleSep.setVisibility(View.GONE);
                rowAbbuono.setVisibility(View.GONE);
            } else {
                rowTotale.setVisibility(View.VISIBLE);
                totaleSep.setVisibility(View.VISIBLE);

                findViewById(R.id.abbuono_delete_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Comanda.this.operator.sconti_maggiorazioni == 1)
                            removeRebate();
                        else {
                            Utils.notAuthorizedAlert(ctx);
                        }
                    }
                });
                rowAbbuono.setVisibility(View.VISIBLE);

                contoAbbuono.setText(Utils.formatPrice(abbuono));

                if (sum > 0)
                    percentAbbuono.setText(decimalFormat0.format((abbuono / sum) * 100) + "%");
                else
                    percentAbbuono.setText("");

                contoTotale.setText(Utils.formatPrice(sum - abbuono));
                abbuonoDeleteButton.setVisibility(View.VISIBLE);
            }

            // servive charge
            float imponibile = sum - abbuono;
            float serviceChargeRate = (float) Static.Configs.service_charge_rate;
            if (Static.Configs.service_charge_automatic && serviceChargeRate != 0) {
                serviceCharge = imponibile * serviceChargeRate / 100;
                if (serviceCharge > 0)
                    serviceCharge = Math.round(serviceCharge * 100) / 100f;
                rowServiceCharge.setVisibility(View.VISIBLE);

                rowTotale.setVisibility(View.VISIBLE);

                contoServiceCharge.setText(Utils.formatPrice(serviceCharge));

                percentServiceCharge.setText(serviceChargeRate + "%");

                contoTotale.setText(Utils.formatPrice(sum - abbuono + serviceCharge));
                // Nascondi il delete
                if (abbuono <= 0)
                    abbuonoDeleteButton.setVisibility(View.GONE);
            } else {
                rowServiceCharge.setVisibility(View.GONE);
                abbuonoDeleteButton.setVisibility(View.VISIBLE);
            }

        }

        void refreshDivision() {
            if (abbuoni.size() > 0) {
                divisionLabel.setVisibility(View.GONE);
                abbuonoProCapiteBtn.setVisibility(View.GONE);
                abbuonoTotaleBtn.setVisibility(View.GONE);
                dividiMeno.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                dividiPiu.setVisibility(View.GONE);
                dividiSep.setVisibility(View.GONE);
                proCapiteLabel.setVisibility(View.GONE);
            }

			if( dividerValue > 1 ) {
				divisionLabel.setVisibility(View.VISIBLE);
				abbuonoProCapiteBtn.setVisibility(View.VISIBLE);
				abbuonoTotaleBtn.setVisibility(View.GONE);
				dividiMeno.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
				dividiPiu.setVisibility(View.VISIBLE);
				dividiSep.setVisibility(View.VISIBLE);
				proCapiteLabel.setVisibility(View.VISIBLE);
				
				divider.setText( Integer.toString(dividerValue));
				String s = Utils.formatPrice((sum-abbuono) / (float) dividerValue);
				divisionLabel.setText(s);

                Comanda.this.stampaProCapite = ctx.getString(R.string.per_persona) + " /" + dividerValue + " : " + s;

			} else {
				divisionLabel.setVisibility(View.GONE);
				abbuonoProCapiteBtn.setVisibility(View.GONE);
				abbuonoTotaleBtn.setVisibility(View.VISIBLE);
				dividiMeno.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
				dividiPiu.setVisibility(View.GONE);
				dividiSep.setVisibility(View.GONE);
				proCapiteLabel.setVisibility(View.GONE);

				if (countMode == 1 && abbuoni.size() > 0){
					abbuonoTotaleBtn.setVisibility(View.GONE);
				} else {
					abbuonoTotaleBtn.setVisibility(View.VISIBLE);
				}
			}
			
		}
		
		void refresh() {

			Comanda.ListViewPagerAdapter pagerAdapter = (Comanda.ListViewPagerAdapter) Comanda.this.listViewPager.getAdapter();
			if ( payed && ((ListViewPage) pagerAdapter.views.get(2)).comandaAdapter.sumNotPayed > 0) {

				this.payed = false;
				countMode = 0;
				abbuono = 0;

				Comanda.this.updateList();
			}
			
			header1.setVisibility(View.GONE);
			headerRow.setVisibility(View.VISIBLE);
			resetIncassoBtn.setVisibility(View.GONE);
			if(payed) {
				resetIncassoBtn.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill_cashed));
            } else if(countMode == 1) {
                header.setVisibility(View.VISIBLE);
                header1.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill));
                header1.setText(getString(R.string.bill));
            } else {
                header.setVisibility(View.VISIBLE);
                header1.setVisibility(View.VISIBLE);
                header.setText(getString(R.string.bill));
                header1.setText(getString(R.string.bill_partial));
            }
			
			if (countMode == 1) {
				partList.setVisibility(View.GONE);

				dividiBtn.setVisibility(View.VISIBLE);
				incassaBtn.setVisibility(View.GONE);
				if (!payed)
					precontoBtn.setVisibility(View.VISIBLE);
				else
					precontoBtn.setVisibility(View.GONE);
				pagaContoBtn.setVisibility(View.VISIBLE);
				cambiaTavoloBtn.setVisibility(View.GONE);
				closeCountBtn.setVisibility(View.VISIBLE);
			} else {
				partList.setVisibility(View.VISIBLE);
				
				dividiBtn.setVisibility(View.GONE);
				pagaContoBtn.setVisibility(View.VISIBLE);
				incassaBtn.setVisibility(View.VISIBLE);
				
				precontoBtn.setVisibility(View.GONE);
				if (adapter.sum > 0)
					cambiaTavoloBtn.setVisibility(View.VISIBLE);
				else
					cambiaTavoloBtn.setVisibility(View.GONE);
				closeCountBtn.setVisibility(View.GONE);
			}
			
			if(countMode == 1)
				dividiBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dividi_white, 0, 0);
			else
				dividiBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.dividi_white_off, 0, 0);
			
			if(dividerValue == 1)
				proCapiteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pro_capite_white, 0, 0);
			else
				proCapiteBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pro_capite_white_off, 0, 0);

			if (payed || countMode != 1)
				proCapiteBtn.setVisibility(View.GONE);
			else
				proCapiteBtn.setVisibility(View.VISIBLE);
			
			dividiBtn.setVisibility(View.VISIBLE);
			if(dividerValue > 1)
				dividiBtn.setVisibility(View.GONE);
			if(payed)
				dividiBtn.setVisibility(View.GONE);
	
			refreshTotal();
			refreshRebate();
			refreshDivision();
		}		

        /**
         * This method open a dialog for payment, basically it set how the payment need
         * to be executed (cash, credit card, rch pay, etc...).
         */
        private void openPaymentDialog() {
            // Get the tender.
            TenderTable t = new TenderTable();
            t.loadTenderTable(true, true);

            ArrayList<Integer> accepted = new ArrayList<Integer>();
            ArrayList<Integer> unavailable = new ArrayList<Integer>();
            unavailable.add(CustomPayments.PAYMENT_PROC_CUSTOMER_WALLET);
            for (int i = 1; i < t.size(); i++) {
                TenderItem tmpt = t.getTender(i);

                if(tmpt.buoni_pasto
                        || tmpt.isNonRiscosso()
                        || (tmpt.paymentDescription != null && tmpt.isFidelity())
                        || (tmpt.paymentDescription != null && tmpt.paymentDescription.equals("scissione pagamenti IVA"))
                        ) {
                    accepted.add(tmpt.paymentIndex);
                } else if(tmpt.paymentProcedure != CustomPayments.PAYMENT_PROC_NONE && tmpt.paymentProcedure != CustomPayments.PAYMENT_PROC_PAYBOX) {
                    accepted.add(tmpt.paymentIndex);
                }
            }

            PaymentDialog dialog = new PaymentDialog(ctx, accepted, unavailable);
            dialog.setOptions(false, false, false);
            dialog.setOnSelectTenderListener((tender, scissione, forzaContoZero) -> {
                dialog.dismiss();

                // If is RCH Payment, launch custom activity
                if(tender.paymentProcedure == CustomPayments.PAYMENT_PROC_PAYBOX) {
                    // Payment with rchpay
                    Comanda.this.currentTender = tender;

                    // Total - hackya per problemi di precisione sui float
                    long amount_total = Math.round(sumTotal * 100);
                    // If is set use the amount of the splitted bill
                    long amount_value = (adapter.sum > 0) ? Math.round(adapter.sum * 100) : amount_total;

                    Intent intent = new Intent();
                    intent.setClassName("com.rch.rchpay", "com.rch.payments.app.PaymentActivity");

                    // Prepare the intent and check if exists
                    intent.putExtra("amount", amount_value);
                    intent.putExtra("paymentType", tender.type);
                    List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if(list.size() > 0) startActivityForResult(intent, 1);
                    else Utils.genericAlert(ctx, "App RCH PayBox non installata");
                } else {
                    // Check if the bill is being split
                    if (adapter.sum > 0) {
                        splitConto(tender.paymentIndex);
                    } else {
                        doPagaConto(Comanda.this.currentConto, tender.paymentIndex);
                    }
                }
            });

            dialog.show();
        }

		void doPagaConto(Conto c, int index) {
            doPagaConto(c, index, null, null);
        }

		void doPagaConto(final Conto conto, int index, final String dateTime, final String stan) {
			
			
			if(!Utils.isInLimiteScontrino((float) conto.calcBillAmount())) {
				Utils.genericAlert(ctx, ctx.getString(R.string.eccedenza_limite_scontrino));
				return;
			}

			if(!Utils.isBillOkForPayment(ctx, conto, operator.id))
				return;
			
			 Cursor cursor = 
						dataBase.query("comanda_,phase", new String[]{"comanda_phase","phase_descr"},
								comandaSQLSelect + " AND comanda_phase = phase_index AND comanda_sent = 0",
								null,
								"comanda_phase",
								null,
								"phase_index");
			 
			 final int count_not_sent = cursor.getCount();
			 int phase = 0;
			 if(cursor.moveToFirst()) {
				 phase = cursor.getInt(0);
			 }
			 cursor.close();
			 
			 if(count_not_sent > 0 || partMoved || itemRemoved || itemInserted || itemChanged) {
				ContentValues cv = new ContentValues();
				cv.put("comanda_phase_time", (int)(System.currentTimeMillis()/1000));
				cv.put("comanda_sent", 1);
				cv.put("comanda_saved", 1);
				Static.updateDB("comanda", cv, comandaSQLSelect + " AND comanda_sent = 0 AND comanda_phase = " + phase);
			 }
			
			SerialComanda comanda = new SerialComanda(conto, operator.id, progressivoComanda);

            Gson gson = new Gson();
            String url = "http://"+Static.Configs.serverIP+":8081"+"/setBill";

            JSONObject params = new JSONObject();
            try {
                params.put("serialComanda", gson.toJson(comanda));
                params.put("payment", index);
                params.put("operator", operator.id);


                // SA - FIDELITY ALLDAY
                if(card != null) {
                params.put("cardId", card.getIdCard());
                    ArrayList<String> text = card.getRecepitLines(ctx);
                if (text != null && text.size() > 0)
                        params.put("extraLines", gson.toJson(text));
                }
                // FINE - SA - FIDELITY ALLDAY

                params.put("remotePrint", 0);

                if (dateTime != null && dateTime.length() > 0)
                    params.put("date", dateTime);

                if (stan != null && stan.length() > 0)
                    params.put("stan", stan);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ProgressDialog progressDialog = ProgressDialog.show(ctx, ctx.getString(R.string.wait), ctx.getString(R.string.printing), true);
            POSHttpClient task = new POSHttpClient(1, params.toString(), url);
            task.setResultHandler(new POSHttpClient.ResultHandler() {
                @Override
                public void handler(POSHttpClient.POSHttpResponse result) {

                    /* Hide the progress dialog */
                    if (progressDialog != null) progressDialog.dismiss();

                    if (result.code == 200) {
                        String message;

                        if(!(result.response instanceof String) || result.response.equals("ok")) {
                            closeConto(conto);
                        } else {
                            // the server reports an error message
                            message = ((String) result.response).split(String.valueOf('\u0007'))[0];
                            if(message != null && message.length() > 0) {

                                Log.d("DEBUG", message);

                                final String msg = message.replace("\\n", "\n");
                                if(dateTime != null && stan != null) {
                                    final CustomAlertDialog alert = new CustomAlertDialog(ctx);
                                    alert.setTitle(R.string.error);
                                    alert.setMessage(msg);
                                    alert.setIcon(R.drawable.warning_white);
                                    alert.setCancelable(false);
                                    alert.setPositiveButton(ctx.getString(R.string.retry), () -> doPagaConto(conto, index, dateTime, stan));
                                    alert.setNegativeButton(ctx.getString(R.string.close_anyway), () -> closeConto(conto));
                                } else {
                                    Utils.genericAlert(ctx, msg);
                                }
                            }
                        }
                    } else {
                        Log.d("DEBUG", "response " + (String) result.response);

                        if(dateTime != null && stan != null) {
                            final CustomAlertDialog alert = new CustomAlertDialog(ctx);
                            alert.setTitle(R.string.error);
                            alert.setMessage(ctx.getString(R.string.io_error));
                            alert.setIcon(R.drawable.warning_white);
                            alert.setCancelable(false);
                            alert.setPositiveButton(ctx.getString(R.string.retry), () -> doPagaConto(conto, index, dateTime, stan));
                            alert.setNegativeButton(ctx.getString(R.string.close_anyway), () -> closeConto(conto));
                        } else {
                            Utils.IOErrorAlert(ctx);
                        }

                    }
                }
            });

            // Send the bill to the server
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});

		}
		
		private void closeConto(Conto conto) {
			String titolo = Comanda.this.currentConto.getTavoloLogString(ctx);
			if(deletedItemList != null && deletedItemList.size() > 0){
				PrintCancellazioneTask app = new PrintCancellazioneTask(ctx, titolo, deletedItemList, operator);
				app.execute();
			}

			conto.setPreconto(true);
			Intent intent = new Intent();
			setResult(MainClient.COMANDA_CODE, intent);
			finish();
			logCancellazioneItem(deletedItemList);
			resetListino();
		}

		void resetIncassoWithConfirm() {
			

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
			 
 
 
			AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.conto_parzialmente_incassato)).setCancelable(false).setPositiveButton(ctx.getString(R.string.annulla),new DialogInterface.OnClickListener() {               
			public void onClick(DialogInterface dialog,int id) {
			    dialog.cancel();
			    backToGlobalForced();
			    }
			  }).setNegativeButton(ctx.getString(R.string.continua),new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
			    dialog.cancel();
			    }
			  }).create();
			 
			alertDialog.show();
		}

        // SA - FIDELITY ALLDAY
        private void handleIntent(Intent intent) {

            // Ignore the intent while a card is being processed
            if(nfcIntentProcessing) return;
            nfcIntentProcessing = true;

			Tag tag = intent.getParcelableExtra( NfcAdapter.EXTRA_TAG );
            MifareClassic mfc = MifareClassic.get(tag);

			try {
                mfc.connect();

                // SA - Fidelity Alldat
                // Create a new card
                card = new SAFidelityCard(mfc);

                MainClient.getInstance().cardId = card.getIdCard();

                int requestedAmount = Math.round(100 * (sum - abbuono + serviceCharge));
                if(card.getResiduo() >= requestedAmount) {

                    // Charge the amount on the card
                    card.incrementTotale(requestedAmount);

                    // Alert
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                    AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.payment_done)
                            + "\n" + ctx.getString(R.string.card_residual_amount) + ":" +
                            Utils.formatPrice((double)card.getResiduo() / 100.0)).setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // FIDELITY SA
                            TenderTable t = new TenderTable();
                            t.loadTenderTable(true, true);
                            TenderItem tmpt = t.getTenderFidelitySA();
                            doPagaConto(Comanda.this.currentConto, tmpt.paymentIndex);
                            return;
                        }
                    }).create();
                    alertDialog.show();

                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                    AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.no_credit)
                            + "\n" + ctx.getString(R.string.card_residual_amount) + ":" +
							Utils.formatPrice((double)card.getResiduo() / 100.0)).setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface di, int which) {
                            nfcIntentProcessing = false;
                        }
                    }).create();
                    alertDialog.show();
                }

            // SA FINE FIDELITY ALLDAY
            } catch (IOException e) {
                e.printStackTrace();
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
                AlertDialog alertDialog = alertDialogBuilder.setMessage(ctx.getString(R.string.invalid_card)).
                        setCancelable(false).setPositiveButton(ctx.getString(R.string.ok),new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface di, int which) {
                        nfcIntentProcessing = false;
                    }
                }).create();
                alertDialog.show();
           }
        }
        // - LETTORE CARTA FEDELTA' SA -
                
        class ComandaLeftAdapter extends ComandaAdapter {        	
        	
        	ComandaLeftAdapter() {
                super();
                comandaMode = 2;
                LeftListSave sales = (LeftListSave) getLastNonConfigurationInstance();
    			if(sales == null) {    				
    				cs.phases.add(new ComandaPhase(comandaMode,my.getString(R.string.partial_bill),0));
    				abbuoni = new ArrayList<Float>(); 
    			}
    			else {
    				this.sum = sales.sum;
    				cs = sales.cs;
    				abbuoni = sales.abbuoni;
    				abbuono = sales.abbuono;
    			}
            }
            
            public void add(ComandaData comandaData) {
            	int i;
            	boolean found = false;
            	for(i=0; i<cs.phases.get(0).comandaItem.size(); i++) {
            		ComandaData cd2 = cs.phases.get(0).comandaItem.get(i);
            		if(cd2.equal(comandaData)) {
            			cd2.setQuantity(cd2.quantity+1);
						// append the id of the merged item
            			cd2.item.comandaIds = cd2.item.comandaIds+","+comandaData.item.comandaId;
            			found = true;
            			break;
            		}
            	}
            	if(!found) {
            		comandaData.item.comandaIds = comandaData.item.comandaId+"";
            		cs.phases.get(0).add(comandaData);
            	}
            }
            
            public void clear() {
                cs.phases.get(0).comandaItem.clear();
                sum = 0;
            }
            

        }

	}// LEFT VIEW PAGE 2

	public class ComandaAdapter extends BaseExpandableListAdapter {
		ComandaStruct cs;
		float sum;
		float sumNotPayed;
		int comandaMode;
		String measures[]; 
		
		ComandaAdapter() {
			cs = new ComandaStruct(my, currentConto);
			measures = my.getResources().getStringArray(R.array.sale_measures);
		}
		
		void calculateBill(boolean addTotal) {
			sum = 0.0f;
			sumNotPayed = 0;
			ComandaPhase comandaPhase = cs.phases.get(0);
			for (int i=0; i<comandaPhase.comandaItem.size(); i++) {
				float cost = comandaPhase.comandaItem.get(i).item.cost; 
				float quantity = comandaPhase.comandaItem.get(i).quantity; 
				if (comandaPhase.comandaItem.get(i).item.saleMeasure > 0) {
					cost = Math.round((comandaPhase.comandaItem.get(i).item.quantitySold*comandaPhase.comandaItem.get(i).item.cost)*100.0f)/100.0f;
				}
				for(int j=0; j<comandaPhase.comandaItem.get(i).item.variant.size(); j++)
					cost += comandaPhase.comandaItem.get(i).item.variant.get(j).cost * quantity;
				sum += cost;
				if(!comandaPhase.comandaItem.get(i).item.payed)
					sumNotPayed += cost;
			}
			// append a total row
			if(addTotal) {
				comandaPhase.comandaItem.add(new ComandaData(0,"",0,0,my.getString(R.string.total), null, sum, 1, -1L, -1L, -1L, false, "", -1, true, false, null, null, 0, "", null, 0, 0, 1.0f, -1, null));
			}
		}
		
		public Object getChild(int groupPosition, int childPosition) {
			return cs.get(groupPosition).comandaItem.get(childPosition);
		}


		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		public int getChildrenCount(int groupPosition) {
			return cs.get(groupPosition).comandaItem.size();
		}
		
		public TextView getGroupTextView() {
			double coeff = 4;
			if(metrics.heightPixels > 480)
			    coeff =5;
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
		                (int)(((double)metrics.densityDpi)/coeff));
		        TextView textView = new TextView(my);
		        textView.setLayoutParams(lp);
		        // Center the text vertically
		        textView.setGravity(Gravity.CENTER_VERTICAL);
		        // Set the text starting position
		        textView.setPadding((int)(36*metrics.density), 0, 0, 0);
		        return textView;
		    }
		
		public View getComandaView() {
			return getLayoutInflater().inflate(R.layout.comanda_row, null);
		}


		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
				View view, ViewGroup parent) {
			view = getComandaView();
			TextView item_name = (TextView) view.findViewById(R.id.item_name);
			item_name.setTypeface(FontUtils.condensed);
			final int width = metrics.widthPixels - metrics.widthPixels*2/3 - 80 - 30;
			item_name.setWidth(width);
			TextView item_cost = (TextView) view.findViewById(R.id.item_cost);
			item_cost.setTypeface(FontUtils.regular);
			TextView item_quantity = (TextView) view.findViewById(R.id.item_quantity);
			TextView variant_name = (TextView) view.findViewById(R.id.variant_name);
			variant_name.setTypeface(FontUtils.condensed);
			variant_name.setWidth(width);
			TextView variant_cost = (TextView) view.findViewById(R.id.variant_cost);
			variant_cost.setTypeface(FontUtils.light);
			TextView dummy = (TextView) view.findViewById(R.id.dummy);
			
			View table_row_variant = view.findViewById(R.id.table_row_variant);
			View table_row_note = view.findViewById(R.id.table_row_note);
			TextView note_text = (TextView) view.findViewById(R.id.note_text);
			note_text.setTypeface(FontUtils.light);
			String descr;
			float cost;
			int i;
			
			
			ComandaData comandaData = cs.get(groupPosition).comandaItem.get(childPosition);
			
			if(comandaData.item.saleMeasure > 0) {
				descr = comandaData.item.descr+String.format("(%.3f %s)", comandaData.item.quantitySold,measures[comandaData.item.saleMeasure]);
				cost = Math.round((comandaData.item.quantitySold*comandaData.item.unitaryCost * comandaData.quantity)*100.0f)/100.0f;
			}
			else {
				descr = comandaData.item.descr;
				cost = comandaData.item.cost;
			}
			
			item_name.setText(descr);
			
			if (Static.Configs.mostra_descrizioni_secondarie) {
	    		TextView item_name_secondary = (TextView) view.findViewById(R.id.item_secondary_name);
	    		if( comandaData.item.secondaryDescr != null && comandaData.item.secondaryDescr.length() > 0) {
	    			item_name_secondary.setVisibility(View.VISIBLE);
	    			item_name_secondary.setWidth(width);
	    			item_name_secondary.setText(comandaData.item.secondaryDescr);
	    		}
	    		else {
	    			item_name_secondary.setVisibility(View.GONE);
	    		}
	    	}
			
			item_cost.setVisibility(View.VISIBLE);
			if(comandaData.item.type == 14 && comandaData.item.descr.equals("pro capite")) {
				item_cost.setVisibility(View.GONE);
			}
			else if (comandaMode == 0 || comandaMode == 2) {
				item_cost.setText(Utils.formatPrice(cost));
			}
	    	if(comandaData.item.productId != -1) {
				item_quantity.setText(""+comandaData.quantity);
			}
			ImageView ic_list_sent = (ImageView) view.findViewById(R.id.ic_list_sent);
			TextView filler = (TextView) view.findViewById(R.id.filler);
			if(comandaData.item.type == 14 && comandaData.item.descr.equals("pro capite")) {
				ic_list_sent.setVisibility(View.GONE);
			}
			else if (comandaMode == 0) {
				filler.setVisibility(View.VISIBLE);
				if(comandaData.item.sent) {
					ic_list_sent.setVisibility(View.VISIBLE);
				}
			}
			else {
				ic_list_sent.setVisibility(View.GONE);
				filler.setVisibility(View.GONE);
			}
			
			if (comandaMode == 0) {
				if (comandaData.item.note != null && comandaData.item.note.length() > 0) {
					table_row_note.setVisibility(View.VISIBLE);
					note_text.setText(comandaData.item.note);
				} else {
					table_row_note.setVisibility(View.GONE);
				}
			} else {
				table_row_note.setVisibility(View.GONE);
			}
			
			if (comandaMode == 0 || comandaMode == 2) {
				i = comandaData.item.variant.size();
				if (i>0) {
					table_row_variant.setVisibility(View.VISIBLE);
					String descr_s = "", cost_s = "";
					for(int j=0; j<i; j++) {
						String base_descr = "";
						
						if(comandaData.item.variant.get(j).type1 == 1)
						{
							if(comandaData.item.variant.get(j).type2 == 0)
								base_descr += "- ";
							else
								base_descr += "+ ";
						}
						
						cost_s += Utils.formatPrice(comandaData.item.variant.get(j).unitaryCost*comandaData.quantity)+(j<i-1 ? "\n" : "");
						
						if(comandaData.item.variant.get(j).quantity > 1){
							descr_s += base_descr + comandaData.item.variant.get(j).quantity + " " + comandaData.item.variant.get(j).descr;
						}
						else
							descr_s += base_descr + comandaData.item.variant.get(j).descr;
						
						if (Static.Configs.mostra_descrizioni_secondarie) {
							String variant_secDescr = comandaData.item.variant.get(j).second_descr;
							
							if (variant_secDescr != null && variant_secDescr.length() > 0) {
								descr_s += "(" + variant_secDescr + ")";
							}
								
						}
						
						descr_s += (j<i-1 ? "\n" : "");
					}
					variant_name.setText(descr_s);
					variant_cost.setText(cost_s);
				}
				else
					table_row_variant.setVisibility(View.GONE);
			}
			else
				table_row_variant.setVisibility(View.GONE);
			item_name.setBackgroundColor(getResources().getColor(R.color.clear));
			item_name.setTextColor(getResources().getColor(R.color.dark_grey));
			item_cost.setBackgroundColor(getResources().getColor(R.color.clear));
			item_cost.setTextColor(getResources().getColor(R.color.dark_grey));
			item_quantity.setBackgroundColor(getResources().getColor(R.color.clear));
			item_quantity.setTextColor(getResources().getColor(R.color.dark_grey));
			variant_name.setBackgroundColor(getResources().getColor(R.color.clear));
			variant_name.setTextColor(getResources().getColor(R.color.dark_grey));
			variant_cost.setBackgroundColor(getResources().getColor(R.color.clear));
			variant_cost.setTextColor(getResources().getColor(R.color.dark_grey));
			dummy.setBackgroundColor(getResources().getColor(R.color.clear));
			dummy.setTextColor(getResources().getColor(R.color.dark_grey));
			note_text.setBackgroundColor(getResources().getColor(R.color.clear));
			note_text.setTextColor(getResources().getColor(R.color.dark_grey));
			return view;
	    }


		public Object getGroup(int groupPosition) {
			return cs.get(groupPosition);

		}


		public int getGroupCount() {
			return cs.size();
		}


		public long getGroupId(int groupPosition) {
			return groupPosition;
		}


		public View getGroupView(int groupPosition, boolean isExpanded, View view,
				ViewGroup parent)   {
	    	TextView textView = getGroupTextView();
	    	ComandaPhase comandaPhase = (ComandaPhase) getGroup(groupPosition);
	        textView.setText(comandaPhase.descr);
	        textView.setTypeface(FontUtils.light);
	        if(phaseId == comandaPhase.index) {
	        	textView.setBackgroundColor(getResources().getColor(R.color.rchred_light));
	        	textView.setTextColor(getResources().getColor(R.color.clear));
	        }
	        else {
	        	textView.setBackgroundColor(getResources().getColor(R.color.dark_grey));
	        	textView.setTextColor(getResources().getColor(R.color.clear));
	        }
			return textView;
	    }
	    
	    public int getGroupPosition(int phaseIndex) {
	    	for(int i=0; i<cs.size(); i++)
	    		if(cs.get(i).index == phaseIndex)
	    			return i;
	    	return -1;
	    }


		public boolean hasStableIds() {
			return true;
		}


		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	public class PhaseSelector {
		int selected = 1;
		RVPhaseSelectorAdapter adapter;
		int numPhases = 1;
		AdapterView.OnItemClickListener keyListener;
		
		
		PhaseSelector(RVPhaseSelectorAdapter adapter, int numPhases) {
			selected = 1;
			this.numPhases = numPhases;
			this.adapter = adapter;
			initKeypad();
			showSelection();
		}
		
		void initKeypad() {
			keyListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long arg3) {
					setSelected(position+1);
				}
			};
		}
		
		void showSelection() {
			adapter.setSelected(selected);
			adapter.notifyDataSetChanged();
		}
		
		void setSelected(int sel) {
			selected = sel;
			phaseId = sel;
			
			if(dontUpdateList)
    			dontUpdateList = false;
    		else
    			updateList();
    		
			showSelection();
		}
	}
}
