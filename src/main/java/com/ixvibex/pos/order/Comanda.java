package com.ixvibex.pos.order;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.KBDInputParser;
import com.ixvibex.pos.SA.SAFidelityCard;
import com.ixvibex.pos.admin.RoomList;
import com.ixvibex.pos.admin.dailystock.DailyStockManager;
import com.ixvibex.pos.admin.pricelist.Coperto;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.bills.ListaConti;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.print.ComandaLayout;
import com.ixvibex.pos.ui.colors.Colors;
import com.ixvibex.pos.ui.components.CopertiDialog;
import com.ixvibex.pos.ui.components.NumberSelector;
import com.ixvibex.pos.ui.components.SmoothViewPager;
import com.ixvibex.pos.ui.components.TextSearchAdapter;
import com.ixvibex.pos.ui.tables.TableSelector;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.VariantList;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Comanda extends ActivityWithTableGrid {

    static final int LEFT_VIEW_PAGE_MODE_COUNT = 1;

    static final int SELECT_BY_CATEGORY = 0;

    public final static int MODE_PRODUCT = 0;
    public final static int MODE_CATEGORY = 1;
    public final static int MODE_PLU_KBD = 2; // plu: product request with keyboard
    public final static int MODE_MENU = 3;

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
            if (m.menuCoperto == 0) { // il prodotto non è un coperto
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
            Static.updateDB("comanda", cv, null);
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
}
