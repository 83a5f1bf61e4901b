/*
 * Runs the table screen for one logged-in operator. onCreate builds the operator from the
 * launching intent and wraps MainPage in a sliding side menu. It then checks that the product
 * table and rooms are ready, asks the server for its time, may prompt for a shift, and starts a
 * push-notification manager whose pending commands later drive delayed data syncs. An inactivity
 * countdown created in onResume and dropped in onPause logs the operator out. Results from the
 * order screen, the config screen and an external payment app come back through onActivityResult,
 * which shares currentConto and currentTender with callPayBoxApp.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.PocketConfigs;
import com.ixvibex.pos.admin.SyncListener;
import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.admin.push_notifications.CommandType;
import com.ixvibex.pos.admin.push_notifications.PushNotificationsManager;
import com.ixvibex.pos.admin.push_notifications.SyncDataListener;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.fiscalprinter.TenderItem;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.order.TableActivity;
import com.ixvibex.pos.shifts.Shifts;
import com.ixvibex.pos.shifts.TurniDlg;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.TimeInfo;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.List;
import java.util.SortedSet;

import print.Print;

/**
 * Serves as the SyncListener for manual syncs (onSyncEnded) and the SyncDataListener for
 * push-driven syncs (performDataSync).
 */
public class MainClient extends TableActivity implements SyncListener, SyncDataListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Request code for the external payment activity, matched in onActivityResult to resume the
     * stored bill payment.
     */
    public final static int PAYBOX_APP = 1;

    /**
     * Request codes that onActivityResult uses to tell apart results from the order screen and
     * from PocketConfigs.
     */
    public static int COMANDA_CODE = 2222;
    public static int POCKET_CONFIG_CODE = 3333;
    /**
     * With these values the refresh runnable posts itself again every 3000 ms until its eighth
     * run, so it runs 8 times over 21 seconds and then stops and resets counter.
     */
    private static final int INTERVAL_REFRESH_TABLE = 3000;
    private static final int COUNTER_REFRESH_TABLE = 8;

    /**
     * Result code that logOut hands back to the activity that started this one.
     */
    public static final int RESULT_COMANDA_RETURN = 0;
    private Handler m_handler;
    /**
     * Delay in milliseconds between the license checks that m_statusChecker schedules.
     */
    private int m_interval = 50000; //50 seconds
    MainPage mainPage = null;
    SlidingMenu menu;
    private SideMenu sideMenu;
    private CustomAlertDialog customAlertDialog;
    Context ctx = MainClient.this;

    public OperatorList.Operator currentUser;
    boolean logged_in = false;
    boolean isRepeatingTaskRunning = false;
    private boolean noRoomsConfigured = false;

    /**
     * Replaced in startUserActivityTimer by the configured timeout; a value of zero or less keeps
     * the countdown from ever starting.
     */
    private long inactivityInterval = 60000;

    public PushNotificationsManager pushNotificationsManager;

    /**
     * Exists only between onResume and onPause, which sets it to null; onUserInteraction checks
     * for null because of this.
     */
    InactivityCountDownTimer countDownTimer;
    private final long countDownInterval = 1000;

    /**
     * Returns false when the device has no Bluetooth adapter at all, because getDefaultAdapter
     * then gives null.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }

        return false;
    }

    /**
     * Opens the printer port only when a non-empty address is stored in local preferences;
     * exceptions from Print.PortOpen are only printed, so callers get no sign of failure.
     */
    public static void openBluetoothPrinter(Context ctx) {
        String address = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL,
                                                        PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS);
        if (address != null && !address.equals("")) {
            // Connect to Bluetooth printer
            try {
                Print.PortOpen(ctx, "Bluetooth," + address);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int shiftId = -1;
    public int cardId = -1;

    /**
     * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null before
     * creation finishes and after destruction.
     */
    static MainClient instance = null;
    /**
     * Keys for the saved-state flags. isRotate marks a recreated activity, and isSetTime records
     * that the server time dialog was already dismissed, so it is not shown again after a
     * rotation.
     */
    private static final String CHECK_STATE_ROTATE = "rotate";
    private boolean isRotate = false;
    private static final String CHECK_ADJUST_TIME = "adjust time";
    private boolean isSetTime = false;

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
    private int counter = 0;
    private final Handler handlerSync = new Handler();
    private final Handler handlerRefreshTable = new Handler();
    /**
     * Nothing in this class posts it the first time; once started, it counts its runs and stops
     * itself as described at COUNTER_REFRESH_TABLE.
     */
    private final Runnable runnableRefreshTable = new Runnable(){
        public void run() {
            counter++;
            if(counter < COUNTER_REFRESH_TABLE){
                handlerRefreshTable.postDelayed(this, INTERVAL_REFRESH_TABLE);
            }else {
                counter = 0;
                handlerRefreshTable.removeCallbacks(runnableRefreshTable);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        counter = 0;
        if(handlerRefreshTable != null && runnableRefreshTable != null) {
            handlerRefreshTable.removeCallbacks(runnableRefreshTable);
        }
        pushNotificationsManager.removeCommandsReceivedListener();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        if (currentUser != null)
            outState.putInt("userId",currentUser.id);
        // Always written as true, so any activity rebuilt from this bundle reads isRotate as true.
        outState.putBoolean(CHECK_STATE_ROTATE,true);
        outState.putBoolean(CHECK_ADJUST_TIME, isSetTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_handler = new Handler();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the operator id under the extra "operatore"; Bundle.getInt returns 0 when the
        // key is absent.
        int opId = bundle.getInt("operatore");

        currentUser = new OperatorList.Operator(opId);

        Static.Configs.orientation = currentUser.orientamento_tablet;

        mainPage = new MainPage(ctx, currentUser);
        sideMenu = new SideMenu(this);

        // The side menu sits behind on the left and MainPage is the sliding content; it can be
        // dragged from anywhere on the screen.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindWidthRes(R.dimen.side_menu_width);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(sideMenu);
        menu.setContent(mainPage);

        ImageButton showConfigs = (ImageButton) findViewById(R.id.show_configs);

        // The null check lets layouts without the config button still work; the menu can also be
        // opened by dragging.
        if(showConfigs!=null) {
            showConfigs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu.showMenu();
                }
            });

        }
        // initSideMenu needs sideMenu and currentUser, and init needs mainPage for its grid, so
        // both must follow the constructors above.
        initSideMenu();
        init();
        instance = this;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if(savedInstanceState != null){
            isRotate = savedInstanceState.getBoolean(CHECK_STATE_ROTATE, true);
            isSetTime = savedInstanceState.getBoolean(CHECK_ADJUST_TIME, isSetTime);
        }
        // Runs after the saved flags are restored because the response handler reads isRotate and
        // isSetTime.
        ping();
        // Shift prompting happens only when the shift preference equals 1 and the operator may use
        // shifts, and only when the server reports no current shift.
        if(PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SHIFTS, 0) == 1 && currentUser.canUseShifts()) {
            Shifts.getCurrentShift(currentUser.id, new Shifts.ShiftCallbackInterface() {
                @Override
                public void onShiftReturn(Shifts.Shift shift) {
                    if(shift == null) {
                        if (currentUser.open_turn_operator == 1 || currentUser.open_turn_everyone == 1) {
                            TurniDlg turniDlg = new TurniDlg(ctx, currentUser);
                            turniDlg.show();
                            // if no new shift id has been set return
                            if(Shifts.getChangeShiftId() == -1)
                                return;
                            // an operator who may open shifts but has no withdraw or wallet transfer rights doesn't get the open shift dialog
                            if (currentUser.open_turn_operator == 1 &&
                                    (currentUser.withdraw_from_pos_operator == 0 && currentUser.transfer_wallet_operator == 0))
                                return;
                            turniDlg.apriTurnoDialog();
                        }
                    }
                }
            });
        }
        // A new manager replaces the application's previous one on each creation; the sync
        // listener is set before start so no command arrives without a receiver.
        WaiterApplication.getInstance().setPushNotificationsManager(new PushNotificationsManager());
        pushNotificationsManager = WaiterApplication.getInstance().getPushNotificationsManager();
        pushNotificationsManager.setSyncDataListener(this);
        pushNotificationsManager.start();
    }

    private void ping() {
        // Sends an asynchronous GET to port 8081, path /time, on the configured server IP; only a
        // 200 response is parsed into TimeInfo.
        String ip = Static.Configs.serverIP;
        String url = "http://" + ip + ":8081/time";
        POSHttpClient ping = new POSHttpClient(url);
        ping.setResultHandler(new POSHttpClient.ResultHandler() {
            @Override
            public void handler(POSHttpClient.POSHttpResponse httpResponse) {
                if (httpResponse.code == 200) {
                    String resp = (String)httpResponse.response;
                    TimeInfo info = TimeInfo.parseTimeInfo(resp);
                    // Both branches need !isSetTime, so the check reduces to that: the dialog
                    // appears only until it has once been dismissed.
                    if ((!isRotate && !isSetTime) || (isRotate && !isSetTime)) {
                        showServerTimeinfo(info);
                    }
                }
            }
        });

        ping.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }
    private void showServerTimeinfo(TimeInfo info) {
        // Compares the local UTC offset in whole hours with info.timezone and local epoch seconds
        // with info.timestamp. An offset of 3600000 ms gives 1, and the integer division turns
        // +5:30 (19800000 ms) into 5. A clock gap above 120 seconds also triggers the dialog.
        Calendar cal = Calendar.getInstance();
        long timeUTC = cal.getTimeInMillis();
        int timeZoneUTC = (cal.getTimeZone().getOffset(timeUTC) / 1000 / 3600);
        boolean isTZ = timeZoneUTC != info.timezone;
        boolean isTime = Math.abs((timeUTC / 1000) - info.timestamp) > 120;

        if (isTZ || isTime)
        {
            ServerTimeInfoDialog resultDialog = new ServerTimeInfoDialog(ctx, info);
            resultDialog.show();
            // isSetTime turns true only on dismissal, so a dialog still open during a rotation is
            // shown again after recreation.
            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    isSetTime = true;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // countDownTimer is non-null here because onResume always creates it before any pause.
        countDownTimer.cancel();
        countDownTimer = null;
    }

    public static MainClient getInstance() {
        return instance;
    }

    /**
     * Wires the side menu buttons to their actions; the shift button is hidden when the shift
     * preference is not 1.
     */
    private void initSideMenu() {
        TextView user_name = (TextView) sideMenu.findViewById(R.id.user_name);
        user_name.setText(currentUser.name);

        Button configuration = (Button) sideMenu.findViewById(R.id.configuration);

        if (configuration != null)
            configuration.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    openConfigs();
                }
            });

        Button shift = (Button) sideMenu.findViewById(R.id.shift);
        if(shift != null) {
            if(PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SHIFTS, 0) == 1)
                shift.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        openShift();
                    }
                });
            else
                shift.setVisibility(View.GONE);
        }
        final Button sync = (Button) sideMenu.findViewById(R.id.sync_cmd);
        if (sync != null) {
            sync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    performSync();
                }
            });
        }

        Button logout = (Button) sideMenu.findViewById(R.id.logout);
        if (logout != null) {
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    logOut();
                }
            });
        }

        WifiManager wm = (WifiManager) ctx.getSystemService(WIFI_SERVICE);
        int ip = wm.getConnectionInfo().getIpAddress();

        byte[] ipByteArray = BigInteger.valueOf(ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) ? Integer.reverseBytes(ip) : ip).toByteArray();

        String ipAddressString;
        try {
            // With no connection the int is 0, BigInteger yields a one-byte array, and
            // getByAddress throws, so the IP label is left unchanged.
            ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
        } catch (UnknownHostException ex) {
            ipAddressString = null;
        }
        if(ipAddressString != null) {
            TextView ip_address = (TextView) sideMenu.findViewById(R.id.ip_address);
            ip_address.setText(getString(R.string.ip_address) + " " + ipAddressString);
        }
    }

    private void openShift() {
        TurniDlg turniDlg = new TurniDlg(ctx, currentUser);
        turniDlg.show();
    }

    /**
     * Called from the side menu and by the inactivity timer; the caller receives
     * RESULT_COMANDA_RETURN with an empty intent.
     */
    public void logOut() {
        Intent ret = new Intent();
        setResult(RESULT_COMANDA_RETURN, ret);
        finish();
    }

    public void refreshUi() {
        refreshRoomsButtons();
        updateTavolo();
    }

    public void refreshRoomsButtons() {
        mainPage.reloadRooms();
        mainPage.refreshRoomSelector();
    }

    /**
     * Passing this as the listener makes SynchronizeTask call onSyncEnded afterwards, which
     * refreshes the UI through the push manager.
     */
    protected void performSync() {
        menu.showContent();
        pushNotificationsManager.onPerformSync();
        new SynchronizeTask(ctx, this, false).execute();
    }

    /**
     * The result comes back in onActivityResult under POCKET_CONFIG_CODE.
     */
    protected void openConfigs() {
        Intent pocketConfigs = new Intent(ctx, PocketConfigs.class);
        pocketConfigs.putExtra("operatore", currentUser.id);
        startActivityForResult(pocketConfigs, POCKET_CONFIG_CODE);
    }

    void init() {

        setContentView(R.layout.main);
        FontUtils.setCustomFont(findViewById(R.id.container));
        // Gives the inherited gridView field the grid that MainPage built.
        gridView = mainPage.gridView;

        // Both checks only warn the user; an empty product table offers the config screen when its
        // alert is cancelled.
        checkDB();
        checkRooms();
    }

    private void startUserActivityTimer() {
        // The stored preference is an index into logout_timeout_values, whose entries are seconds.
        // If the index is 2 and that entry is 300, the interval becomes 300000 ms. A
        // NumberFormatException leaves index 0, and the index must lie within the array.
        int[] values = getResources().getIntArray(R.array.logout_timeout_values);
        int logOutTimer = 0;
        try {
            logOutTimer = PosPreferences.Pref.getInteger(PosPreferences.PREFERENCE_GROUP_LOCAL,
                    PosPreferences.PREF_LOGOUT_TIMER);
        } catch (NumberFormatException e) { }

        inactivityInterval = values[logOutTimer] * 1000;

        // The timer is created even when the interval is 0, so onUserInteraction finds a non-null
        // timer; it just never starts.
        countDownTimer = new InactivityCountDownTimer(
                inactivityInterval, countDownInterval);
        if (inactivityInterval > 0)
            countDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        initUI();
        startUserActivityTimer();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        // Lets the push manager start a data sync if one became due while the activity was paused.
        pushNotificationsManager.maybePerformDataSync();
    }

    @Override
    public void performDataSync() {
        // The product count is taken now, not when the delayed block runs.
        int count = getCountProducts();

        // After PERFORM_SYNC_DELAY_MILLIS, a sync runs only if commands are pending, the MainPage
        // grid is not locked and the product table is not empty. The merged command set goes to
        // SynchronizeTask with the manager as listener.
        handlerSync.postDelayed(() -> {
            boolean gridLocked = mainPage != null ? mainPage.gridLock : false;
            if (pushNotificationsManager.anyPendingCommandPresent() &&
                !gridLocked &&
                 count > 0) {
                SortedSet<CommandType> pendingCommands = pushNotificationsManager.mergeAndGetPendingCommandList();
                new SynchronizeTask(MainClient.this, pushNotificationsManager, pendingCommands).execute();
                if (anyMessageToShowPresent(pendingCommands)) {
                    showAlert(pendingCommands);
                }
            }
        }, PushNotificationsManager.PERFORM_SYNC_DELAY_MILLIS);
    }

    private boolean anyMessageToShowPresent(SortedSet<CommandType> pendingCommands) {
        return pendingCommands != null && pendingCommands.size() > 0 &&
               pendingCommands.contains(CommandType.REFRESH_TABLES_SHOW_MESSAGE);
    }

    /**
     * Maps REFRESH_TABLES_SHOW_MESSAGE to a printer-not-connected message; any other set gives an
     * empty string.
     */
    private String getMessageToShow(SortedSet<CommandType> pendingCommands) {
        if (pendingCommands.contains(CommandType.REFRESH_TABLES_SHOW_MESSAGE)) {
            return getString(R.string.printer) + " " + getString(R.string.not_connected);
        }
        return "";
    }

    /**
     * The alert cannot be cancelled, so the UI refresh runs only through its OK button.
     */
    private void showAlert(SortedSet<CommandType> pendingCommands) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getMessageToShow(pendingCommands))
            .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                    refreshUi();
                }
            });
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    int getCountProducts() {
        // Counts rows in the shared Static.dataBase; it returns 0 when the cursor has no first
        // row, and the cursor is always closed.
        Cursor cur = Static.dataBase.rawQuery("select count(_id) from product", null);
        int count = 0;
        if(cur.moveToFirst()) {
            count = cur.getInt(0);
        }
        cur.close();
        return count;
    }

    void checkDB() {
        int count = getCountProducts();
        DialogInterface.OnCancelListener onCancleListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openConfigs();
            }
        };
        if(count == 0) {
            Utils.genericAlert(this.ctx, ctx.getString(R.string.sync_needed_warning), onCancleListener);
        }
    }

    void checkRooms() {
        // Warns only if noRoomsWarning(true) was called before init ran this check.
        if (noRoomsConfigured) {
            Utils.genericAlert(this.ctx, ctx.getString(R.string.no_rooms_warning));
        }
    }

    void refreshTavoli() {
        // Unlocks the grid first so later table updates reach it, then reloads tables from the
        // server.
        unlockGrid();
        updateTavoloFromServer();
    }

    @Override
    public void updateTavoloFromServer() {
        mainPage.updateTavoloFromServer();
    }

    public void restoreDailyStock(List<Integer> products) {
        mainPage.restoreDailyStock(products);
    }

    @Override
    public void updateTavolo() {
        mainPage.updateTavolo();
    }

    void initUI() {
        setOrientation();
        if (mainPage != null)
            mainPage.initUI();
    }

    /**
     * Orientation code 1 means portrait and 2 means landscape; any other value follows the sensor.
     */
    private void setOrientation() {
        if (currentUser != null) {
            if (currentUser.orientamento_tablet == 1)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else if (currentUser.orientamento_tablet == 2)
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Held between callPayBoxApp and the PAYBOX_APP result, which uses them and then clears them.
     */
    private Conto currentConto = null;
    private TenderItem currentTender = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COMANDA_CODE) {
            // When the order screen returns, the cached order is purged and the tables reloaded
            // whether or not data is present.
            Static.purgeComanda();

            refreshTavoli();

            if (data != null) {
                String warnings = data.getStringExtra("warnings");
                if (warnings != null && warnings.length() > 0) {
                    Log.d("DEBUG", warnings);
                    // Turns literal backslash-n sequences in the returned warnings into real line
                    // breaks before showing them.
                    warnings = warnings.replace("\\n", "\n");
                    Utils.genericAlert(this.ctx, warnings);
                }
            }
        } else if (requestCode == POCKET_CONFIG_CODE) {
            menu.showContent(false);
            // Only result code 3 reloads the operator's options and rebuilds MainPage.
            if (resultCode == 3) {
                currentUser.reloadUserOptions();
                mainPage.refresh(true);
            }
        } else if (requestCode == PAYBOX_APP) {
            // On success, the payment date and STAN extras from the external app are passed with
            // the stored bill and tender to complete payment; any other result shows the cancelled
            // message.
            if (resultCode == Activity.RESULT_OK) {
                String paymentDate = data.getStringExtra("PaymentDate");
                String stanCode = data.getStringExtra("StanCode");
                mainPage.doPagaConto(currentConto, currentTender, paymentDate, stanCode);
            }
            else {
                Utils.genericAlert(this.ctx, "Pagamento annullato");
            }
            currentConto = null;
            currentTender = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back key event; it shows a confirmation that finishes the
        // activity, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            dialog.setContentView(R.layout.comanda_exit_confirm);
            dialog.setCancelable(false);

            View dialogView = dialog.findViewById(R.id.comanda_exit_dialog);
            FontUtils.setCustomFont(dialogView);

            TextView textView = (TextView) dialog.findViewById(R.id.comanda_exit_text);
            // If the text view is missing, the dialog is still shown, but with no button
            // listeners.
            if (textView != null) {
                textView.setText(getString(R.string.app_exit_confirm));

                Button yes = (Button) dialog.findViewById(R.id.comanda_exit_ok);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        MainClient.this.finish();
                    }
                });

                Button no = (Button) dialog.findViewById(R.id.comanda_exit_cancel);
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void completaSpostamento(Conto daSpostare, Conto daEliminare) {
        mainPage.completaSpostamento(daSpostare, daEliminare);
    }

    public void noRoomsWarning(boolean configurare) {
        noRoomsConfigured = configurare;
    }

    @Override
    public void onSyncEnded() {
        // The push manager decides when to run refreshUi once the sync has ended.
        pushNotificationsManager.onEndSync(this::refreshUi);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (null != countDownTimer) {
            countDownTimer.cancel();
            if (inactivityInterval > 0)
                countDownTimer.start();
        }
    }

    /**
     * Logs out when the countdown completes; ticks are ignored.
     */
    public class InactivityCountDownTimer extends CountDownTimer {
        public InactivityCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            logOut();
        }
        @Override
        public void onTick(long millisUntilFinished) { }
    }

    public void unlockGrid() {
        mainPage.unlockGrid();
    }


    /**
     * Runs one license check at once; the runnable then reposts itself every m_interval until
     * stopRepeatingTask removes it.
     */
    void startRepeatingTask() {
        m_statusChecker.run();
        isRepeatingTaskRunning = true;
    }

    void stopRepeatingTask() {
        m_handler.removeCallbacks(m_statusChecker);
        isRepeatingTaskRunning = false;
    }

    boolean isRepeatingTaskRunning() {
        return isRepeatingTaskRunning;
    }

    /**
     * Static flag shared by every instance, read and written through the static accessors below.
     */
    static boolean hasTransferableLicense;

    public String getAndroidId() {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasTransferableLicense() {
        return hasTransferableLicense;
    }

    public static void setHasTransferableLicense(boolean hasTransferableLicense) {
        MainClient.hasTransferableLicense = hasTransferableLicense;
    }

    /**
     * Each run starts a LicenseTask for the current operator and schedules the next run on
     * m_handler.
     */
    Runnable m_statusChecker = new Runnable() {
        @Override
        public void run() {
            new LicenseTask(ctx, currentUser).execute();
            m_handler.postDelayed(m_statusChecker, m_interval);
        }
    };

    public void printOnPos() {
        // show alert only if a bluetooth printer is configured
        if (PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL,
                                        PosPreferences.PREF_BLUETOOTH_PRINTER_NAME).length() > 0)
            Utils.genericAlert(ctx, ctx.getString(R.string.printed_on_pos));
    }

    /**
     * Builds an explicit intent for the external payment activity carrying the amount and tender
     * type. If nothing resolves the intent, it alerts and returns without storing state.
     */
    public void callPayBoxApp(long orderNum, TenderItem tender, Conto conto) {
        Intent appIntent = new Intent();
        appIntent.setClassName(
                          "com.rch.rchpay",
                        "com.rch.payments.app.PaymentActivity");
        appIntent.putExtra( "amount", orderNum);
        appIntent.putExtra("paymentType", tender.type);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> listIntent = pm.queryIntentActivities(appIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isAppInstalled = listIntent.size() > 0;
        if (!isAppInstalled) {
            Utils.genericAlert(ctx, "App RCH PayBox non installata");
            return;
        }

        // Stored before launching so the PAYBOX_APP result can complete the payment with them.
        currentTender = tender;
        currentConto = conto;
        startActivityForResult(appIntent, PAYBOX_APP);
    }
}
