/*
 * Shows a grid of tables for one room, read from the local database, with filter buttons for table
 * status, sort toggles by table id or by bill phase time, a room selector (tab bar or spinner) and
 * a column count kept in local preferences. The constructor wires the buttons, loads rooms into
 * RoomList, takes the first room's id as currentRoom, calls the subclass hook init(), and only
 * then builds TavoloAdapter. The adapter's updateQuery fills the shared tableStruct list from
 * currentRoom, selCrit and ordCrit, and optionally re-sorts it by phase time. Filter, sort and
 * room changes mostly re-run updateTavolo. Pressing the active filter again, the refresh button,
 * or a long press on the room spinner starts a SynchronizeTask that gets this grid as its
 * SyncListener. getView turns each TableItem into a cell whose icon, timers and operator badge
 * depend on the table's open bills and on Static.applLayout.
 */
package com.ixvibex.pos.order;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.SyncListener;
import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.bills.ListaConti;
import com.ixvibex.pos.ui.colors.ColorUtil;
import com.ixvibex.pos.ui.colors.Colors;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.ui.components.TabBar;
import com.ixvibex.pos.ui.tables.TableStatus;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Subclasses supply init(), which the constructor calls after the rooms are set up but before the
 * adapter is created. Inside init(), tableAdapter is therefore still null and numColumns still
 * holds its initial 3.
 */
public abstract class TableGrid extends LinearLayout implements SyncListener {
    protected Context ctx;
    public GridView gridView;
    protected View header;
    /**
     * Created at the end of the constructor. Until then, calls that reach tableAdapter
     * (updateTavolo, orderTablesByTime) would dereference null.
     */
    TavoloAdapter tableAdapter = null;

    /**
     * getView reads mostra_tempo_tavoli from this for every busy table that is neither locked nor
     * split. It is not assigned in this class, so it must be set before such a cell is drawn.
     */
    protected OperatorList.Operator operator = null;

    Button allBtn, busyBtn;
    protected Button freeBtn, togoBtn, doneBtn, precontoBtn, inChiusuraBtn;
    protected Button tableBtn, timeBtn;

    /**
     * Maps the small status indexes used in getView (0 free, 1 busy, 2 locked, 3 to-go, 4 prebill,
     * 5 split, 6 in closing) to drawables.
     */
    TableStatus tableStatus;
    public SyncTableSender syncTable;

    /**
     * ORD_CRIT_TABLE_* values go into ordCrit and ORD_CRIT_TIME_* values go into timeOrder. The
     * two fields are independent, so the shared value 0 cannot collide.
     */
    public static final int ORD_CRIT_TABLE_UP = 0;
    public static final int ORD_CRIT_TABLE_DOWN = 1;
    public static final int ORD_CRIT_TIME_OFF = 0;
    public static final int ORD_CRIT_TIME_UP = 1;
    public static final int ORD_CRIT_TIME_DOWN = 2;
    public static final int ORD_CRIT_TIME_LEFT= 4;
    public static final int ORD_CRIT_TIME_RIGHT = 5;

    /**
     * selCrit takes one of these values, and the switch in updateQuery uses it to decide which
     * tables enter tableStruct.
     */
    public static final int SEL_CRIT_BUSY = 0;
    public static final int SEL_CRIT_FREE = 1;
    public static final int SEL_CRIT_TOGO = 2;
    public static final int SEL_CRIT_DONE = 3;
    public static final int SEL_CRIT_ALL = 4;
    public static final int SEL_CRIT_PRECONTO = 5;
    public static final int SEL_CRIT_IN_CHIUSURA = 6;

    /**
     * Starts at ALL, matching the constructor marking allBtn as selected.
     */
    protected int selCrit = SEL_CRIT_ALL;
    /**
     * ordCrit sets the id direction of the SQL query. Any timeOrder other than OFF makes
     * updateTavolo sort the loaded rows by phase time afterwards.
     */
    int ordCrit = ORD_CRIT_TABLE_UP, timeOrder = ORD_CRIT_TIME_OFF;

    // roomsController
    private int currentRoom = 0;
    /**
     * When true, getView leaves the time text unset even if the operator allows times. Subclasses
     * set it.
     */
    protected boolean hideText = false;
    View roomColorIndicator;
    /**
     * Palette looked up by a room's room_color value and by operator id. Every stored room_color
     * must therefore be a valid index into it.
     */
    int[] colors;
    /**
     * One row of the room table plus the number of tables assigned to it.
     */
    private class Room {
        public int id = 0;
        public String descrizione = null;
        public int numOfTables = 0;
        public int color = 0;
    }
    /**
     * Rooms in _id order. Position i in this list is the tab index and spinner position, and
     * getId(i) converts it to the id stored in currentRoom.
     */
    private class RoomList {
        private ArrayList<Room>list = new ArrayList<Room>();

        public RoomList() {
            loadRooms();
        }
        public void clear() {
            list.clear();
        }
        /**
         * Clears the list and refills it on each call, so repeated calls replace the rooms instead
         * of adding duplicates. An empty column array in SQLiteDatabase.query selects every
         * column, which the by-name lookups below rely on. Returns the new count.
         */
        public int loadRooms() {
            Cursor c = Static.dataBase.query("room",new String[]{},null,null,null,null,"_id");
            clear();
            while (c.moveToNext()) {
                Room r = new Room();
                r.id = c.getInt(c.getColumnIndex("_id"));
                // Runs one count query per room, so loading N rooms costs N+1 queries.
                r.numOfTables = getNumOfTables(r.id);
                r.descrizione = c.getString(c.getColumnIndex("room_descr"));
                r.color = c.getInt(c.getColumnIndex("room_color"));
                addRoom(r);
            }
            c.close();
            return list.size();
        }
        /**
         * Counts tavolo rows whose table_room equals id. If the cursor has no first row, the
         * result stays 0.
         */
        public int getNumOfTables(int id) {
            String query = "select count(*) from tavolo where table_room="+id;
            Cursor cursor = Static.dataBase.rawQuery(query, null);
            int n = 0;
            if (cursor.moveToFirst()) {
                n = cursor.getInt(0);
            }
            cursor.close();
            return n;
        }
        public void addRoom(Room r) {
            list.add(r);
        }
        /**
         * Labels in the same order as getIdArray, so index i in both arrays refers to the same
         * room.
         */
        public String[] getArray() {
            String[] arr = new String[list.size()];
            for ( int i = 0; i < list.size(); i++) {
                arr[i] = list.get(i).descrizione;
            }
            return arr;
        }
        public Integer[] getIdArray() {
            Integer[] arr = new Integer[list.size()];
            for ( int i = 0; i < list.size(); i++) {
                arr[i] = list.get(i).id;
            }
            return arr;
        }
        public int size() {
            return list.size();
        }
        public String getName(int index) {
            return list.get(index).descrizione;
        }
        public int getId(int index) {
            return list.get(index).id;
        }
        public int getColor(int index) {
            return list.get(index).color;
        }
    }
    private RoomList roomList;
    /**
     * Only some layouts contain this view. When it is null, the spinner (if present) is the room
     * selector instead.
     */
    private final TabBar tabBar;
    private Spinner roomSpinner;

    /**
     * The order matters: buttons first, then rooms and currentRoom, then init(), then the adapter
     * (whose constructor queries at once using currentRoom), and finally the column count.
     */
    public TableGrid(final Context ctx) {
        super(ctx);
        this.ctx = ctx;
        this.tableStatus = new TableStatus(this.ctx);
        syncTable = new SyncTableSender(Static.dataBase);

        LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout mainView = (LinearLayout)layoutInflater.inflate(R.layout.table_grid_rch, this);
        LinearLayout root = (LinearLayout)mainView.findViewById(R.id.table_grid_root);
        // Applies the app's custom font to every view under the inflated root before the buttons
        // are looked up.
        FontUtils.setCustomFont(root);

        this.gridView = (GridView) findViewById(R.id.table_grid);
        this.header = findViewById(R.id.header);

        busyBtn = (Button)findViewById(R.id.main_busy);
        togoBtn = (Button)findViewById(R.id.main_togo);
        doneBtn = (Button)findViewById(R.id.main_done);
        precontoBtn = (Button)findViewById(R.id.main_preconto);
        freeBtn = (Button)findViewById(R.id.main_free);
        tableBtn = (Button)findViewById(R.id.main_table);
        timeBtn = (Button)findViewById(R.id.main_time);
        allBtn = (Button)findViewById(R.id.main_all);
        inChiusuraBtn = (Button)findViewById(R.id.main_in_chiusura);
        // The refresh button is optional in the layout. When present, a click forces a server sync
        // rather than a local reload.
        refreshBtn = (ImageButton)findViewById(R.id.refresh_grid);
        if (refreshBtn != null) {
            refreshBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateTavoloFromServer();
                }
            });
        }

        // Each filter button resets timeOrder to OFF before changing the filter, so the list goes
        // back to pure id order.
        allBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_ALL, allBtn);
            }
        });
        // Highlights ALL to match the initial selCrit.
        setSelected(allBtn);

        busyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_BUSY, busyBtn);
            }
        });

        freeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_FREE, freeBtn);
            }
        });

        togoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_TOGO, togoBtn);
            }
        });

        doneBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_DONE, doneBtn);
            }
        });

        precontoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_PRECONTO, precontoBtn);
            }
        });

        // Flips the id direction and keeps the current filter. timeOrder is cleared first so the
        // id order is not overridden by the time sort.
        tableBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                toggleOrdCrit();
            }
        });

        inChiusuraBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timeOrder = ORD_CRIT_TIME_OFF;
                setSelCrit(SEL_CRIT_IN_CHIUSURA, inChiusuraBtn);
            }
        });

        // Unlike the filter buttons, this does not reset timeOrder. It cycles it instead.
        timeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrderTablesByTime();
            }
        });

        // setup rooms indicator and rooms button
        roomList = new RoomList();

        // Layouts that contain the tab bar must also contain this indicator with a
        // GradientDrawable background, because setupRoomButtons casts its background without a
        // null check.
        roomColorIndicator = findViewById(R.id.room_color_indicator);
        Colors colorsObj = new Colors(this.ctx);
        colors = colorsObj.getColorArray();
        tabBar = (TabBar) findViewById(R.id.sale_toolbar);
        if (tabBar != null) {
            setupRoomButtons();
        }
        // Only some layouts contain the spinner. setupRoomSpinner returns early when it is absent.
        roomSpinner = (Spinner) findViewById(R.id.room_spinner);
        if (roomSpinner != null) {
            setupRoomSpinner();
        }
        // With at least one room, currentRoom becomes the first room's id. With none it stays 0,
        // and the adapter queries tables with table_room=0.
        if (roomList != null && roomList.size() > 0) {
            // The warning is shown or hidden only when the hosting context is a MainClient.
            if (ctx instanceof MainClient) {
                // hide warning "no room created"
                ((MainClient)ctx).noRoomsWarning(false);
            }
            currentRoom = roomList.getId(0);
        }
        else {
            if (ctx instanceof MainClient) {
                // show warning "no room created"
                ((MainClient)ctx).noRoomsWarning(true);
            }
        }

        // continue grid initialization
        init();
        // The adapter constructor runs updateQuery, so the grid holds data for currentRoom as soon
        // as it is attached.
        tableAdapter = new TavoloAdapter(ctx);
        gridView.setAdapter(tableAdapter);
        // Column defaults depend on orientation: portrait uses 3 (2 when applLayout is 1) and
        // landscape uses 5. Each orientation has its own preference key.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int def_vertical_nbr_of_columns = 3;
            if (Static.applLayout == 1)
                def_vertical_nbr_of_columns = 2;
            numColumns = PosPreferences.Pref
                    .getInteger(
                            PosPreferences.PREFERENCE_GROUP_LOCAL,
                            PosPreferences.PREF_TABLE_GRID_COLUMNS_VERTICAL,
                            def_vertical_nbr_of_columns);

            gridView.setNumColumns(numColumns);
        }
        else
        {
            numColumns = PosPreferences.Pref
            .getInteger(
                    PosPreferences.PREFERENCE_GROUP_LOCAL,
                    PosPreferences.PREF_TABLE_GRID_COLUMNS_HORIZONTAL,
                    5);
            gridView.setNumColumns(numColumns);
        }

        initColumnsConfig();
    }

    /**
     * The plus and minus buttons are wired only when both exist in the layout. Both change the
     * shared numColumns and save it under the key for the current orientation.
     */
    private void initColumnsConfig() {

        Button plus = (Button)findViewById(R.id.column_plus);
        Button minus = (Button)findViewById(R.id.column_minus);
        if (plus != null && minus != null) {
            plus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String prefKey = PosPreferences.PREF_TABLE_GRID_COLUMNS_VERTICAL;
                    // The cap is 4 columns in portrait and 10 in landscape. Example: at 4 columns
                    // in portrait, a press gives 5, which is clamped back to 4 and saved.
                    int maxColumns = 4;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        prefKey = PosPreferences.PREF_TABLE_GRID_COLUMNS_HORIZONTAL;
                        maxColumns = 10;
                    }
                    numColumns++;
                    if (numColumns > maxColumns)
                        numColumns = maxColumns;
                    gridView.setNumColumns(numColumns);
                    PosPreferences.Pref.setInteger(
                            PosPreferences.PREFERENCE_GROUP_LOCAL,
                            prefKey,
                            numColumns);
                }

            });
            minus.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String prefKey = PosPreferences.PREF_TABLE_GRID_COLUMNS_VERTICAL;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        prefKey = PosPreferences.PREF_TABLE_GRID_COLUMNS_HORIZONTAL;
                    // The floor is 1 column. There is no orientation check beyond choosing which
                    // preference key receives the value.
                    numColumns--;
                    if (numColumns < 1)
                        numColumns = 1;
                    gridView.setNumColumns(numColumns);
                    PosPreferences.Pref.setInteger(
                            PosPreferences.PREFERENCE_GROUP_LOCAL,
                            prefKey,
                            numColumns);
                }

            });

        }

    }

    //Rooms List UI code

    public void refreshRoomSelector() {
        // Rebuilds whichever selector the layout has. setupRoomSpinner returns on its own when no
        // spinner exists either.
        if (tabBar != null)
            setupRoomButtons();
        else
            setupRoomSpinner();
    }

    /**
     * Rebuilds the spinner adapter from the current roomList and keeps the previous position while
     * it still fits the new list.
     */
    void setupRoomSpinner() {
        if (roomSpinner == null)
            return;
        // Read before setAdapter replaces the adapter, so the old position can be restored at the
        // end.
        int currentSelection = roomSpinner.getSelectedItemPosition();
        ArrayAdapter<String> roomSpinnerArrayAdapter =
                new ArrayAdapter<String>(ctx, R.layout.spinner_layout, roomList.getArray());
        roomSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_layout_2);
        roomSpinner.setAdapter(roomSpinnerArrayAdapter);
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the spinner position to a room id. The indicator colour comes from the
                // room's palette index, then the grid is reloaded locally.
                currentRoom = roomList.getId(position);
                if (roomColorIndicator != null) {
                    roomColorIndicator.setBackgroundColor(colors[roomList.getColor(position)]);
                }
                updateTavolo();
            }

            @Override
            public void onNothingSelected(AdapterView parent) { }
        });
        // Returning true consumes the long press, so it does not also open the dropdown.
        roomSpinner.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // long press forces a sync
                updateTavoloFromServer();
                return true;
            }
        });
        if (currentSelection < roomList.size())
            roomSpinner.setSelection(currentSelection);
    }

    /**
     * With zero or one room the tab bar and its section are hidden and currentRoom is left
     * unchanged. Otherwise the tabs are rebuilt from roomList.
     */
    void setupRoomButtons() {
        // Captured once and used by the tab listener. mutate() is called before tinting so the
        // change stays on this drawable instance instead of shared drawable state.
        final GradientDrawable roomShape = (GradientDrawable)roomColorIndicator.getBackground();

        ViewGroup saleToolbar = (ViewGroup)findViewById(R.id.sale_toolbar_section);

        if (roomList.size() <= 1) {
            // hide rooms tab bar
            tabBar.setVisibility(View.GONE);
            if (saleToolbar != null)
                saleToolbar.setVisibility(View.GONE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
            if (saleToolbar != null)
                saleToolbar.setVisibility(View.VISIBLE);
            // Existing tabs are removed before adding, so repeated calls from refreshRoomSelector
            // do not duplicate them.
            tabBar.clearButtons();
            tabBar.addButtons(getRoomLabels(), getRoomIds(), getRoomColors(), FontUtils.bold);
            tabBar.setOnTabChangeListener(new TabBar.OnTabChangeListener()
            {
                @Override
                public void onClick(int tabIndex) {
                    currentRoom = roomList.getId(tabIndex);
                    // A palette index above 0 tints the indicator. Index 0 applies a fully
                    // transparent SRC_ATOP filter, which leaves the shape's own colour visible.
                    if(roomList.getColor(tabIndex) > 0) {
                        roomShape.mutate().setColorFilter(colors[roomList.getColor(tabIndex)], PorterDuff.Mode.SRC_ATOP);
                    } else {
                        roomShape.mutate().setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
                    }

                    if (timeOrder != ORD_CRIT_TIME_OFF)
                        orderTablesByTime();
                    else
                        updateTavolo();
                }
            });
            // Re-selects the tab of the current room after a rebuild. If that room id is gone,
            // getIndexOfCurrentRoom falls back to the first tab.
            tabBar.setPushedButtonIndex(getIndexOfCurrentRoom());
        }
    }

    /**
     * Linear search by room id. Returns 0 when the id is not found, for example when currentRoom
     * is still 0 or the room was removed.
     */
    private int getIndexOfCurrentRoom() {
        for (int i = 0; i < roomList.size(); i++)
            if (roomList.getId(i) == currentRoom)
                return i;
        return 0;
    }

    /**
     * Returns labels, ids and colours as parallel arrays, indexed exactly like roomList, for
     * TabBar.addButtons.
     */
    String[] getRoomLabels() {
        String[] labels = new String[roomList.size()];
        for (int i = 0; i < roomList.size(); i++) {
            labels[i] = roomList.getName(i);
        }
        return labels;
    }

    Integer[] getRoomIds() {
        Integer[] ids = new Integer[roomList.size()];
        for (int i = 0; i < roomList.size(); i++) {
            ids[i] = roomList.getId(i);
        }
        return ids;
    }

    /**
     * Converts each room's stored palette index into an actual colour value from colors.
     */
    Integer[] getRoomColors() {
        Integer[] colors_ = new Integer[roomList.size()];
        for ( int i = 0; i < roomList.size(); i++) {
            colors_[i] = colors[roomList.getColor(i)];
        }
        return colors_;
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * Casts ctx to MainClient without checking, so this must only be called when the host is a
     * MainClient. firstLoad rebuilds the room selector and jumps to the first room before the sync
     * starts.
     */
    public void refresh(boolean firstLoad) {
        roomList.loadRooms();
        if (roomList != null && roomList.size() > 0) {
            ((MainClient)ctx).noRoomsWarning(false);
            if (firstLoad) {
                refreshRoomSelector();
                currentRoom = roomList.getId(0);
            }
            updateTavoloFromServer();
        }
        else {
            // show warning "no room created"
            ((MainClient)ctx).noRoomsWarning(true);
        }
    }
    // end Rooms

    void setAllUnselected() {
        // Clears highlighting on the seven filter buttons only. tableBtn and timeBtn are sort
        // toggles and keep their own look.
        busyBtn.setSelected(false);
        busyBtn.setTextColor(Color.BLACK);
        togoBtn.setSelected(false);
        togoBtn.setTextColor(Color.BLACK);
        doneBtn.setSelected(false);
        doneBtn.setTextColor(Color.BLACK);
        precontoBtn.setSelected(false);
        precontoBtn.setTextColor(Color.BLACK);
        freeBtn.setSelected(false);
        freeBtn.setTextColor(Color.BLACK);
        allBtn.setSelected(false);
        allBtn.setTextColor(Color.BLACK);
        inChiusuraBtn.setSelected(false);
        inChiusuraBtn.setTextColor(Color.BLACK);
    }

    /**
     * The selected filter button is marked with white text, and the others are reset to black by
     * setAllUnselected.
     */
    void setSelected(Button btn) {
        btn.setSelected(true);
        btn.setTextColor(Color.WHITE);
    }

    /**
     * selCrit is set first in both branches. Pressing the already selected button starts a server
     * sync. Pressing another button moves the highlight and reloads from the local database.
     */
    void setSelCrit(int crit, Button b) {
        selCrit = crit;
        if (b.isSelected()) {
            updateTavoloFromServer();
        } else {
            setAllUnselected();
            setSelected(b);
            updateTavolo();
        }
    }

    /**
     * Toggles between ascending and descending _id, then re-queries.
     */
    void toggleOrdCrit() {
        if (ordCrit == ORD_CRIT_TABLE_UP) {
            ordCrit = ORD_CRIT_TABLE_DOWN;
        } else {
            ordCrit = ORD_CRIT_TABLE_UP;
        }
        updateTavolo();
    }

    // order table in grid by active order time.
    void orderTablesByTime() {
        // Sorts the rows already in tableStruct in place and notifies the adapter. It does not
        // query the database, so any fresh data must come from updateQuery first.
        Comparator<? super TableStruct.TableItem> comp = new CustomComparator();
        Collections.sort(tableStruct.tables, comp);
        tableAdapter.notifyDataSetChanged();
    }

    /**
     * Equal phase times compare as 0. TIME_UP puts smaller values first and any other value puts
     * larger values first. Example: with times 100 and 300, TIME_UP gives 100 then 300, and
     * TIME_DOWN gives 300 then 100.
     */
    private class CustomComparator implements Comparator<TableStruct.TableItem> {
        @Override
        public int compare(TableStruct.TableItem o1, TableStruct.TableItem o2) {
            if (o1.getMaxComandaPhaseTime() == o2.getMaxComandaPhaseTime())
                return 0;
            if (timeOrder == ORD_CRIT_TIME_UP) {
                if (o1.getMaxComandaPhaseTime() > o2.getMaxComandaPhaseTime())
                    return 1;
                else // o1.getPhaseTime() < o2.getPhaseTime()
                    return -1;
            }
            else { // ORD_CRIT_TIME_DOWN
                if (o1.getMaxComandaPhaseTime() > o2.getMaxComandaPhaseTime())
                    return -1;
                else // o1.getPhaseTime() < o2.getPhaseTime()
                    return 1;
            }
        }
    }

    /**
     * OFF moves to DOWN, DOWN moves to UP, and UP moves back to DOWN, so OFF is only reached again
     * through the filter or table buttons. The busy filter is then forced.
     */
    void toggleOrderTablesByTime() {
        if (timeOrder == ORD_CRIT_TIME_OFF) {
            timeOrder = ORD_CRIT_TIME_DOWN;
        }
        else if (timeOrder == ORD_CRIT_TIME_UP) {
            timeOrder = ORD_CRIT_TIME_DOWN;
        }
        else
            timeOrder = ORD_CRIT_TIME_UP;
        // This query still uses the previous selCrit. If busyBtn was not selected, setSelCrit
        // queries again with the busy filter and sorts by time. If it was already selected,
        // setSelCrit starts a server sync instead.
        tableAdapter.updateQuery();
        setSelCrit(SEL_CRIT_BUSY, busyBtn);
    }


    // reload the rooms
    public void reloadRooms() {
        // Refreshes only the room data. The selector and the grid are left as they are until
        // refreshRoomSelector or updateTavolo runs.
        roomList.loadRooms();
    }

    // method to force reloading data from server
    public void updateTavoloFromServer() {
        // The task runs asynchronously through execute(), with this grid passed as its
        // SyncListener.
        new SynchronizeTask(ctx, this, true).execute();
    }

    public void updateTavolo() {
        updateTavolo(false);
    }

    /**
     * Passing true switches the filter to ALL before querying. The query always runs, then either
     * the time sort (which notifies the adapter itself) or a plain notify follows.
     */
    public void updateTavolo (boolean resetSelCrit) {
        tableAdapter.updateQuery(resetSelCrit);
        if (timeOrder != ORD_CRIT_TIME_OFF)
            orderTablesByTime();
        else
            tableAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the adapter, the comparator and outside callers. updateQuery clears and refills it
     * on every query.
     */
    public TableStruct tableStruct = new TableStruct();

    public class TableStruct {
        public ArrayList<TableItem> tables = new ArrayList<TableItem> ();

        /**
         * Snapshot of one table built during a query. contiAperti holds the open bills, and
         * operator and nCoperti come from the first of them.
         */
        public class TableItem {
            public int id;
            public String descr;
            public boolean tableLocked;
            public int tableSeats;
            public boolean tableSplit;
            public ListaConti contiAperti;
            public String indications;
            public Utenti.Utente operator;
            public int nCoperti;

            TableItem(int id, String descr, boolean tavoloLocked, int tableSeats, boolean tableSplit, ListaConti contiAperti, String indications, Utenti.Utente operator, int nCoperti) {
                this.id = id;
                this.descr = descr;
                this.tableLocked = tavoloLocked;
                this.tableSeats = tableSeats;
                this.tableSplit = tableSplit;
                this.contiAperti = contiAperti;
                this.indications = indications;
                this.operator = operator;
                this.nCoperti = nCoperti;
            }

            /**
             * Both getters delegate to the open bills, so contiAperti must not be null.
             */
            public int getMaxComandaPhaseTime() {
                return contiAperti.getMaxComandaPhaseTime();
            }

            public int getMaxComandaPhase() {
                return contiAperti.getMaxComandaPhase();
            }
        }

        void add(int id, String descr, boolean tavoloLocked, int tableSeats, boolean tableSplit, ListaConti contiAperti, String indications, Utenti.Utente operator, int nCoperti) {
            TableItem item = new TableItem(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
            tables.add(item);
        }

        public int size() {
            return tables.size();
        }

        /**
         * Open bills for the table at a grid position, using the same index as getView.
         */
        public ListaConti getListaConti(int index) {
            return tables.get(index).contiAperti;
        }
    }

    /**
     * Loads every operator once, when the adapter is built. Operators added later are not seen
     * until a new adapter is created.
     */
    class Utenti {
        class Utente {
            public int id;
            public String nome;

            public Utente(int id, String n) {
                this.id = id;
                this.nome = n;
            }
        }

        ArrayList<Utente> users = new ArrayList<Utente>();

        public Utenti() {
            Cursor uCursor = Static.dataBase.query("operator", new String[] {"_id", "operator_name"}, null, null, null, null, null);
            while (uCursor.moveToNext()) {
                users.add(new Utente(uCursor.getInt(0), uCursor.getString(1)));
            }
            uCursor.close();
        }

        /**
         * Linear search by id. Returns null when absent, and getView then skips the operator
         * badge.
         */
        public Utente getUserById(int id) {
            for (int i = 0; i < users.size(); i++)
                if (users.get(i).id == id)
                    return users.get(i);
            return null;
        }

    }


    /**
     * Serves the rows of tableStruct to the GridView. getItem returns null and getItemId returns
     * 0, so callers resolve a position through tableStruct instead.
     */
    public class TavoloAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private int layoutId = R.layout.table_grid_item;
        Utenti users;
        int[] colors;

        /**
         * Queries before choosing layoutId. That is harmless because the layout is only used later
         * in getView. applLayout 0 selects the rch cell layout.
         */
        public TavoloAdapter(Context c) {
            mContext = c;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            users = new Utenti();
            Colors colorsObj = new Colors(ctx);
            colors = colorsObj.getColorArray();

            updateQuery();

            if (Static.applLayout == 0)
                layoutId = R.layout.table_grid_item_rch;

        }

        void updateQuery() {
            updateQuery(false);
        }

        /**
         * For each table in currentRoom, loads its open bills, derives the totals text, first
         * operator, guest count and lock flag, then adds the row only if it passes selCrit. A
         * selCrit outside the known values adds nothing.
         */
        void updateQuery(boolean resetSelCrit) {
            if (resetSelCrit)
                selCrit = SEL_CRIT_ALL;
            String ordStr;
            if (ordCrit == ORD_CRIT_TABLE_UP)
                ordStr = "_id ASC";
            else
                ordStr = "_id DESC";
            long currTime = System.currentTimeMillis() / 1000;

            // Filters on the room id and orders by _id in the direction given by ordCrit.
            Cursor tCursor = Static.dataBase.query("tavolo",new String[] {}, "table_room=" + currentRoom,null,null,null,ordStr);
            // Cleared before refilling. The adapter is notified afterwards by updateTavolo or
            // orderTablesByTime, not here.
            tableStruct.tables.clear();

            while (tCursor.moveToNext()) {
                int id = tCursor.getInt(tCursor.getColumnIndex("_id"));
                ListaConti contiAperti = new ListaConti();
                contiAperti.getContiByTable(0,id);
                String indications = null;
                int nCoperti = 0;
                Utenti.Utente operator = null;
                // A table without open bills keeps a null indications string, a null operator and
                // 0 guests.
                if (contiAperti.size() > 0) {
                    indications = calcolaTotaliConto(contiAperti);
                    operator = users.getUserById(contiAperti.get(0).operatorId);
                    nCoperti = contiAperti.get(0).nPersone;
                }
                // The lock state depends only on the first bill's locker id compared with
                // NO_OPERATOR_LOCK.
                boolean tavoloLocked = (contiAperti.getFirstContoOperatorLockerId() != Lockable.NO_OPERATOR_LOCK);
                String descr = tCursor.getString(tCursor.getColumnIndex("table_descr"));
                int tableSeats = tCursor.getInt(tCursor.getColumnIndex("table_seats"));
                // table_split is stored as an integer, and only the value 1 counts as split.
                boolean tableSplit = (tCursor.getInt(tCursor.getColumnIndex("table_split")) == 1);

                switch (selCrit) {
                    case SEL_CRIT_BUSY:
                        if (contiAperti.size() > 0)
                            tableStruct.add(id, descr, tavoloLocked, tableSeats
                                    , tableSplit, contiAperti, indications, operator, nCoperti);
                        break;
                    case SEL_CRIT_FREE:
                        if (contiAperti.size() == 0) {
                            tableStruct.add(id, descr, tavoloLocked, tableSeats
                                    , tableSplit, contiAperti, indications, operator, nCoperti);
                        }
                        break;
                    case SEL_CRIT_TOGO:
                        if (contiAperti.anyToGO()) {
                            tableStruct.add(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
                        }
                        break;
                    case SEL_CRIT_PRECONTO:
                        if (contiAperti.anyPrebill()) {
                            tableStruct.add(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
                        }
                        break;
                    case SEL_CRIT_IN_CHIUSURA:
                        if (contiAperti.anyInChiusura()) {
                            tableStruct.add(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
                        }
                        break;
                    case SEL_CRIT_DONE:
                        if (contiAperti.anyServed()) {
                            tableStruct.add(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
                        }
                        break;
                    case SEL_CRIT_ALL:
                        tableStruct.add(id, descr, tavoloLocked, tableSeats, tableSplit, contiAperti, indications, operator, nCoperti);
                        break;
                }
            }
            tCursor.close();
        }

        /**
         * Builds one block per open bill: an item-count line ending in " PZ." and a formatted
         * total, with blocks joined by CRLF. Example: bills with 3 and 1 items give "3 PZ." CRLF
         * price1 CRLF "1 PZ." CRLF price2.
         */
        private String calcolaTotaliConto (ListaConti contiAperti) {
            String indications = "";
            for (int i=0; i<contiAperti.size(); i++) {
                if (i > 0)
                    indications += "\r\n";
                double totale = contiAperti.get(i).getBillAmount();

                indications += contiAperti.get(i).getNumItems() + " PZ." + "\r\n" + Utils.formatPrice(totale);
            }
            return indications;
        }

        @Override public int getCount() { return tableStruct.tables.size(); }
        @Override public Object getItem(int position) { return null; }
        @Override public long getItemId(int position) { return 0; }

        /**
         * Binds one cell. The status icon is set several times, and the last call wins. For a
         * table that is neither locked nor split, the in-closing icon overrides busy/to-go, and
         * the prebill icon overrides in-closing.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            FrameLayout fLayout;

            // Inflates a new cell and caches its child views in a ViewHolder only when the view is
            // not being recycled. Recycled cells reuse the holder stored in the tag.
            if (convertView == null) {
                fLayout = (FrameLayout) inflater.inflate(layoutId, null);
                viewHolder = new ViewHolder();
                // tableOperator may be missing from a layout and is null-checked later.
                // tableIndications is used without a check when applLayout is not 0.
                viewHolder.tableIndications = fLayout.findViewById(R.id.table_indications);
                viewHolder.tableTimeIndication = (TextView) fLayout.findViewById(R.id.tableIndications);
                viewHolder.tableQuantityIndication = (TextView) fLayout.findViewById(R.id.tableQuantityIndications);
                viewHolder.tableSeats = (TextView) fLayout.findViewById(R.id.tableSeats);
                viewHolder.tableLabel = (TextView) fLayout.findViewById(R.id.grid_table_id);
                viewHolder.tableOperator = (TextView) fLayout.findViewById(R.id.grid_table_operator);
                viewHolder.imageStatus = (ImageView) fLayout.findViewById(R.id.grid_table_status);
                viewHolder.gridBtn = (PosButton) fLayout.findViewById(R.id.grid_btn);
                fLayout.setTag(viewHolder);
            }
            else {
                fLayout = (FrameLayout) convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            FontUtils.setCustomFont(fLayout);

            TableStruct.TableItem tableItem = tableStruct.tables.get(position);
            viewHolder.tableLabel.setText(tableItem.descr);
            String tableDescr = tableItem.descr;
            // When the first bill has a session id, that bill's nickname is appended to the label,
            // for example "T5-Anna".
            if (tableItem.contiAperti.get(0) != null && tableItem.contiAperti.get(0).session_id != null) {
                tableDescr += "-" + tableItem.contiAperti.get(0).nickname;
            }
            viewHolder.tableLabel.setText(tableDescr);

            String indications = "";
            // Layout 0 prefixes the phase number with "P.", so the text reads like "P.2".
            if (Static.applLayout == 0)
                indications = "P.";
            boolean tableBusy = tableItem.contiAperti.size() > 0;
            boolean anyPrebill = tableItem.contiAperti.anyPrebill();
            boolean anyInChiusura = tableItem.contiAperti.anyInChiusura();

            // Recycled cells keep their old state, so the quantity and operator views are hidden
            // on each bind and shown again only when needed.
            viewHolder.tableQuantityIndication.setVisibility(View.GONE);
            if (viewHolder.tableOperator != null)
                viewHolder.tableOperator.setVisibility(View.GONE);

            if (tableItem.tableLocked && !tableItem.tableSplit) {
                // tavolo bloccato
                viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(2));
            } else if (tableItem.tableSplit) {
                viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(5));
            } else {
                if (tableBusy) {
                    // Current time in seconds, the same unit as comanda_time and
                    // comanda_phase_time in the subtractions below.
                    int time = (int) ((System.currentTimeMillis() / 1000));
                    String phaseName = Static.getPhaseName(mContext, tableItem.contiAperti.get(0).comanda_phase);
                    int phase = tableItem.contiAperti.get(0).comanda_phase;

                    // In layout 0, a waiting or unnamed phase shows 0, and a positive phase shows
                    // its number. Other layouts just reveal the indications block.
                    if (Static.applLayout == 0) {
                        String waiting = ctx.getString(R.string.waiting);
                        if (phaseName == null || phaseName.equals(waiting))
                            indications += "0";
                        else if (phase > 0)
                            indications += (tableItem.contiAperti.get(0).comanda_phase);
                    } else {
                        viewHolder.tableIndications.setVisibility(View.VISIBLE);
                    }
                    String timeInd = "";
                    // Elapsed time since comanda_time, clamped at 0 when the stored time is ahead
                    // of the clock. Example: 3725 s gives 1 h 2 min, shown as "01:02" in layout 0
                    // and "1h 2m" otherwise.
                    if (tableItem.contiAperti.get(0).comanda_time != 0) {
                        int mSecs = time - (tableItem.contiAperti.get(0).comanda_time);
                        if (mSecs < 0)
                            mSecs = 0;
                        int hours = (mSecs / 3600);
                        int minutes = ((mSecs % 3600) / 60);
                        if (minutes < 0)
                            minutes = 0;

                        if (Static.applLayout == 0) {
                            if (hours < 10)
                                timeInd +="0";
                            timeInd += hours + ":";

                            if (minutes < 10)
                                timeInd +="0";
                            timeInd += minutes;
                        } else {
                            if (hours > 0)
                                timeInd += hours + "h ";
                            timeInd += minutes + "m";
                        }
                    }
                    // display phase time (if exists a phase)
                    String mSecsStr1 = "";
                    // Elapsed phase time, always formatted as HH:MM. It is only shown in layout 0,
                    // next to the phase number.
                    if (tableItem.contiAperti.get(0).comanda_phase_time != 0) {
                        int mSecs = time - (tableItem.contiAperti.get(0).comanda_phase_time);
                        if (mSecs < 0)
                            mSecs = 0;
                        int hours = (mSecs / 3600);
                        int minutes = ((mSecs % 3600) / 60);
                        if (minutes < 0)
                            minutes = 0;

                        if (hours < 10)
                            mSecsStr1 +="0";
                        mSecsStr1 += hours + ":";

                        if (minutes < 10)
                            mSecsStr1 +="0";
                        mSecsStr1 += minutes;
                    }
                    // In layout 1, a phase time replaces the order time. Example: 125 s since the
                    // phase started shows "2 m ".
                    if (Static.applLayout == 1) {
                        // without a phase time the order time is kept
                        if (tableItem.contiAperti.get(0).comanda_phase_time != 0) {
                            int mSecs = time - (tableItem.contiAperti.get(0).comanda_phase_time);
                            int hours = (mSecs / 3600);
                            int minutes = ((mSecs % 3600) / 60);
                            if (minutes < 0)
                                minutes = 0;
                            if (hours > 0)
                                timeInd = hours + " h " + minutes + " m ";
                            else
                                timeInd = minutes + " m ";
                        }
                    }
                    // Times are shown only when the operator's setting is 1 and hideText is false.
                    // Layout 0 shows the phase time plus the phase text, for example "00:15
                    // P.2".
                    if (operator.mostra_tempo_tavoli == 1 && !hideText) {
                        if (Static.applLayout == 0) {
                            if (indications.length() > 0)
                                viewHolder.tableTimeIndication.setText(mSecsStr1 + "    " + indications);
                            else
                                viewHolder.tableTimeIndication.setText(" ");
                        } else
                            viewHolder.tableTimeIndication.setText(timeInd);
                    }

                    // togo
                    if (tableItem.contiAperti.get(0).togo) {
                        viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(3));
                    }
                    else {
                        viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(1));
                    }

                    // Layout 1 shows the per-bill item counts and totals built by
                    // calcolaTotaliConto.
                    if (Static.applLayout == 1)
                        viewHolder.tableQuantityIndication.setText(tableItem.indications);

                    // setup operator name
                    if (viewHolder.tableOperator != null && tableItem.operator != null) {
                        viewHolder.tableOperator.setVisibility(View.VISIBLE);
                        viewHolder.tableOperator.setText(tableItem.operator.nome);
                        GradientDrawable drawable = (GradientDrawable) viewHolder.tableOperator.getBackground();
                        // Picks a palette colour from the operator id. Example: id 2 with a
                        // palette of 10 colours gives index 7.
                        int color = colors[(tableItem.operator.id + 5) % colors.length] & 0x00FFFFFF | 0x80000000; // 0x80 alpha, half transparent
                        drawable.setColor(color);
                        // Uses white text on dark badges and dark grey text otherwise, so the name
                        // stays readable over the half-transparent colour.
                        if(ColorUtil.isColorDark(color))
                            viewHolder.tableOperator.setTextColor(Color.WHITE);
                        else
                            viewHolder.tableOperator.setTextColor(ctx.getResources().getColor(R.color.dark_grey));
                    }
                } else {
                    // A free table uses a resource id rather than a drawable. Layout 0 blanks the
                    // time text, and other layouts hide the indications block.
                    viewHolder.imageStatus.setImageResource(tableStatus.getStatusResource(0));
                    if (Static.applLayout == 0)
                        viewHolder.tableTimeIndication.setText(" ");
                    else
                        viewHolder.tableIndications.setVisibility(View.INVISIBLE);
                }

                if (anyInChiusura) {
                    viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(6));
                }
                if (anyPrebill) {
                    viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(4));
                }
                if (tableItem.tableLocked) {
                    // tavolo bloccato
                    viewHolder.imageStatus.setImageDrawable(tableStatus.getStatusResourceDrawable(2));
                }

                // Seats are shown only in layout 1 and only for a positive count.
                if (Static.applLayout == 1) {
                    if (tableItem.tableSeats > 0) {
                        viewHolder.tableSeats.setVisibility(View.VISIBLE);
                        viewHolder.tableSeats.setText(""+tableItem.tableSeats);
                    }
                }
            }

            // The cell's button takes the touches, so its clicks are forwarded to the GridView's
            // own listeners. The id holds the adapter position.
            viewHolder.gridBtn.setCustomControlEnabled(false);
            viewHolder.gridBtn.setContainer(fLayout);
            viewHolder.gridBtn.setId(position);
            viewHolder.gridBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gridView.getOnItemClickListener() != null) {
                        // Converts the adapter position into a child index among the visible
                        // cells. Example: position 12 with first visible position 9 gives child 3.
                        int index = v.getId() - gridView.getFirstVisiblePosition();
                        gridView.getOnItemClickListener().onItemClick(gridView, gridView.getChildAt(index), v.getId(), 0);
                    }
                }
            });
            viewHolder.gridBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns the grid listener's result so the long press is consumed only when
                    // that listener handles it. Without a listener it returns false.
                    if (gridView.getOnItemLongClickListener() != null) {
                        int index = v.getId() - gridView.getFirstVisiblePosition();
                        return gridView.getOnItemLongClickListener().onItemLongClick(gridView, gridView.getChildAt(index), v.getId(), 0);
                    }
                    return false;
                }
            });

            return fLayout;
        }

        /**
         * Cached child views of one cell, stored as the cell's tag so recycled cells skip the
         * findViewById lookups.
         */
        class ViewHolder {
            View tableIndications;
            TextView tableTimeIndication;
            TextView tableQuantityIndication;
            TextView tableSeats;
            TextView tableLabel;
            TextView tableOperator;
            ImageView imageStatus;
            PosButton gridBtn;
        }

    }

    /**
     * Subclass hook called once from the constructor, after the room selector is ready and before
     * the adapter exists.
     */
    public abstract void init();

    /**
     * Starts at 3 and is replaced in the constructor by the stored or default value for the
     * current orientation. The plus and minus buttons then change it.
     */
    int numColumns = 3;
    ImageButton refreshBtn;
}
