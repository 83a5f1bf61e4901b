/*
 * Pulls POS configuration and live table and bill state from a server into local storage on a
 * background task, opening a fresh socket for each data set. doInBackground first sends the device
 * nickname. It then runs one of two paths: the fixed sequence in performSync, cut down to bills
 * and tables when syncOnlyTables is set, or, when a non-empty command set was given, only the
 * refreshes those commands name. Each sync method sends one request line (a two-character code,
 * '?', and the device ANDROID_ID), reads back one serialized object and has that object write
 * itself to storage. A failure sets status to 1, which onPostExecute turns into an onFailedSync
 * call with the commands not yet processed plus an I/O alert; on success it calls the callback and
 * then onEndSync. The static syncLock works on its own, fetching a bill's lock state over HTTP and
 * writing it into the conti table.
 */
package com.ixvibex.pos.admin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.push_notifications.CommandType;
import com.ixvibex.pos.admin.push_notifications.OnSyncEventListener;
import com.ixvibex.pos.happy_hour.HappyHours;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.InstallApp;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.PosObjectInputStream;
import com.ixvibex.sync.PosSocket;
import com.ixvibex.sync.SerialCategory;
import com.ixvibex.sync.SerialComandaConfigs;
import com.ixvibex.sync.SerialConfigs;
import com.ixvibex.sync.SerialConti;
import com.ixvibex.sync.SerialCoperti;
import com.ixvibex.sync.SerialDevice;
import com.ixvibex.sync.SerialMenu;
import com.ixvibex.sync.SerialMessage;
import com.ixvibex.sync.SerialNote;
import com.ixvibex.sync.SerialOperatorList;
import com.ixvibex.sync.SerialPhase;
import com.ixvibex.sync.SerialPreferences;
import com.ixvibex.sync.SerialProduct;
import com.ixvibex.sync.SerialRoom;
import com.ixvibex.sync.SerialRoomCategory;
import com.ixvibex.sync.SerialTable;
import com.ixvibex.sync.SerialTender;
import com.ixvibex.sync.SerialVATs;
import com.ixvibex.sync.SerialVarCat;
import com.ixvibex.sync.SerialVarProd;
import com.ixvibex.sync.SerialVariant;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Extends DialogAsynkTask: every constructor except a REFRESH_TABLES command run calls its init,
 * and onPostExecute calls its terminate before anything else.
 */
public class SynchronizeTask extends DialogAsynkTask {
    private final String TAG = getClass().getSimpleName();

    /**
     * Two-character request codes; every socket request line starts with one of these followed by
     * '?'. The sync methods below send the codes for their own data set, plus SET_NICKNAME and
     * GET_LICENSE.
     */
    public static final String SET_TABLE_BILL_LOCKED = "SK";
    public static final String SET_TABLE_BILL_UNLOCKED = "ST";
    public static final String SET_BILL_FIDELITY = "SF";
    public static final String SET_BILL = "SB";
    public static final String GET_CATEGORY = "GA";
    public static final String GET_MESSAGE = "GM";
    public static final String GET_DEVICE = "GD";
    public static final String GET_PHASE = "GH";
    public static final String GET_OPERATOR = "GO";
    public static final String GET_TABLE = "GT";
    public static final String GET_CONTI = "GX";
    public static final String GET_VAR_CAT = "GV";
    public static final String GET_VAR_PROD = "GY";
    public static final String GET_MENU = "G3";
    public static final String GET_ROOM = "GR";
    public static final String GET_PRODUCT = "GP";
    public static final String GET_COMANDA = "GC";
    public static final String GET_COPERTI = "GJ";
    public static final String GET_ROOM_CATEGORY = "G6";
    public static final String CLOSE_BILL = "SJ";
    public static final String PAY_BILL = "SX";
    public static final String DEL_CONTO = "DC";
    public static final String DEL_COMANDA = "DM";
    public static final String GET_LICENSE = "GQ";
    public static final String SET_COMANDA = "SC";
    public static final String GET_VARIANT = "GI";
    public static final String GET_SETTINGS = "GS";
    public static final String GET_PREFERENCES = "GK";
    public static final String GET_NOTE = "G4";
    public static final String GET_COMANDA_OPTIONS = "G1";
    public static final String ADD_LICENSE = "GU";
    public static final String GET_SUGGESTED_PRODUCT = "GZ";
    public static final String GET_PROGRESSIVO_COMANDA = "GE";
    public static final String GET_HAPPY_HOUR = "G2";
    public static final String GET_SPLITTED_ACCOUNT = "GN";
    public static final String SET_REPRINT_COMANDA = "SR";
    public static final String SET_NICKNAME = "SN";
    public static final String SET_OPERATOR = "SU";
    public static final String GET_VATS = "GG";
    public static final String MOVE_PART = "SP";
    public static final String GET_ONLY_COMANDA = "G8";
    public static final String GET_TOTAL_COMANDA = "G9";
    public static final String SET_DISPLAY = "SD";
    public static final String SET_ORDER = "SO";
    public static final String GET_PAGAMENTI = "G5";
    /**
     * Optional completion listener. onPostExecute checks it for null, so the command-set
     * constructor, which never sets it, works without one unless setListener supplies it.
     */
    private SyncListener callback;
    /**
     * Must be an Activity whenever a constructor calls init, because of the cast there. It is also
     * used for the ANDROID_ID lookup, the files directory, toDB calls that take a context, and the
     * error alert.
     */
    Context ctx;
    /**
     * Stays -1 unless the bill-id constructor sets it.
     */
    private long contoId = -1;
    /**
     * Every constructor sets this to -1. When it is not -1, syncBills puts it in the request ahead
     * of the ANDROID_ID.
     */
    private long tableId;
    /**
     * When true, performSync stops after bills and tables. The command-set path ignores it.
     */
    boolean syncOnlyTables;
    /**
     * Compared with tableId in syncBills to choose which toDB overload runs.
     */
    private static long TABLE_ID_NOT_SET;

    /**
     * Commands to run; an empty set selects the performSync path. Iteration follows the set's sort
     * order. The command-set constructor replaces this with the caller's own set, so changes made
     * in onPostExecute are seen by that caller.
     */
    private SortedSet<CommandType> commandsList = new ConcurrentSkipListSet<>();
    /**
     * Commands whose sync returned without an exception. Adding the same command twice leaves one
     * entry, which the cover-charge fall-through relies on.
     */
    private SortedSet<CommandType> processedCommandsList = new ConcurrentSkipListSet<>();
    /**
     * Empty until doInBackground reads ANDROID_ID. Every request line ends with this value.
     */
    private String androidId = "";


    /**
     * Full or tables-only sync, depending on syncOnlyTables. Passes the wait and sync-in-progress
     * strings to init; throws ClassCastException if act is not an Activity.
     */
    public SynchronizeTask(Context act, SyncListener callback, boolean syncOnlyTables) {
        this.callback = callback;
        this.ctx = act;
        this.syncOnlyTables = syncOnlyTables;
        this.tableId = -1;
        init((Activity) ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sync_in_progress));
    }

    /**
     * Bills-and-tables sync: syncOnlyTables is forced to true and the id is stored in contoId.
     */
    public SynchronizeTask(Context act, SyncListener callback, long id) {
        this.callback = callback;
        this.ctx = act;
        this.syncOnlyTables = true;
        this.tableId = -1;
        this.contoId = id;
        init((Activity) ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sync_in_progress));
    }

    /**
     * Runs only the given commands. Field initializers run before this body, so the listener
     * assigned here replaces the logging default. init is skipped when the set contains
     * REFRESH_TABLES. In that case ctx need not be an Activity for construction; in every other
     * case it must be.
     */
    public SynchronizeTask(Context ctx, OnSyncEventListener onSyncEventListener, SortedSet<CommandType> commandsList) {
        this.onSyncEventListener = onSyncEventListener;
        this.ctx = ctx;
        this.syncOnlyTables = false;
        this.tableId = -1;
        this.commandsList = commandsList;
        if(!commandsList.contains(CommandType.REFRESH_TABLES)) {
            init((Activity) ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sync_conf_in_progress));
        }
    }

    /**
     * Replaces the completion callback. onPostExecute reads whichever callback was set last before
     * it runs.
     */
    public void setListener(SyncListener callback) {
        this.callback = callback;
    }

    /**
     * Runs off the UI thread. The nickname is sent first in both modes. The first IOException or
     * ClassNotFoundException stops the run at that step and sets status to 1 for onPostExecute.
     * Steps that finished before it keep what they wrote. The return value is always null.
     */
    @Override
    protected Void doInBackground(Void... args) {
        try {
            // Must be read before any request is built, because every request line ends with it.
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // With the default listener this only writes a log line.
            onSyncEventListener.onPerformSync();
            performSyncForDefaults();
            if (commandsList.isEmpty()) {
                performSync();
            } else {
                performCommandsListSync();
            }
        } catch (IOException | ClassNotFoundException e) {
            status = 1;
        }

        return null;
    }

    /**
     * Steps that run before either sync mode; right now this is only the nickname.
     */
    private void performSyncForDefaults() throws IOException {
        syncNickname();
    }

    /**
     * Bills and tables always run, in that order. The other data sets follow in this fixed order
     * only when syncOnlyTables is false, and the license check runs last. An exception from any
     * step skips every later step.
     */
    private void performSync() throws IOException, ClassNotFoundException {
        syncBills();
        syncTables();

        if (!syncOnlyTables) {
            syncCategories();
            syncRoomCategories();
            syncProducts();
            syncRooms();
            syncMenus();
            syncPhases();
            syncMessages();
            syncDevices();
            syncVariants();
            syncReturnables();
            syncVarCat();
            syncVarProd();
            syncOperators();
            syncSettings();
            syncNotes();
            syncComandaOptions();
            syncPreferences();
            syncVats();
            syncCoverCharge();
            syncPayments();
            syncHappyHours();
            performLicenseCheck();
        }
    }

    public static void syncLock(Context ctx, long contoId, SyncListener callback) {
        String url = "http://" + Static.Configs.serverIP + ":8081/syncLock";
        String params = "?bill=" + contoId;
        url += params;
        POSHttpClient m_httpClient = new POSHttpClient(url);
        m_httpClient.setResultHandler(new POSHttpClient.ResultHandler() {
            @Override
            public void handler(POSHttpClient.POSHttpResponse response) {
                // Only a 200 reply is parsed. Any other code shows a generic error alert, logs the
                // code and does not call the callback.
                if (response.code == 200) {
                    String r = (String) response.response;
                    Gson gson = new Gson();
                    // The body is read as a JSON object whose keys become Integer lock values.
                    // Example: {"1":"op7"} yields key 1 and value "op7", and the row gets
                    // conto_lock 1 and conto_locked_by "op7".
                    Type listType = new TypeToken<HashMap<Integer, String>>() {
                    }.getType();
                    HashMap<Integer, String> myMap = gson.fromJson(r, listType);
                    if (myMap != null) {
                        // Every entry updates the same row, so with several entries the one
                        // iterated last wins, and HashMap iteration order is unspecified.
                        for (Map.Entry<Integer, String> entry : myMap.entrySet()) {
                            ContentValues cv = new ContentValues();
                            cv.put("conto_lock", entry.getKey());
                            cv.put("conto_locked_by", entry.getValue());
                            Static.dataBase.update("conti", cv, "_id = " + contoId, null);
                        }
                    }
                    // Reached on every 200 reply, including a null map; in that case the row is
                    // left unchanged.
                    if (callback != null) {
                        callback.onSyncEnded();
                    }
                } else {
                    Utils.genericAlert(ctx, R.string.error);
                    Log.e("SynchronizeTask", "errore nel metodo syncLock " + response.code);
                }
            }
        });
        m_httpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * This is the pattern every socket sync below follows: a new connection per data set, one
     * request line, and one serialized reply cast to the expected type that then writes itself via
     * toDB. A reply of any other type throws ClassCastException at the cast.
     */
    private void syncMenus() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        // autoFlush is true, so println sends the request before the blocking readObject below.
        // Without the flush the server would never receive the request and the read would wait.
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        // The line is the code, '?', the ANDROID_ID and '\r', and println then adds the platform
        // line separator. Example: GET_MENU with id abc sends "G3?abc\r" followed by the
        // separator.
        String coda = GET_MENU + "?" + androidId + "\r";
        writer.println(coda);
        // The object stream is opened only after the request has been sent; exactly one object is
        // read from it.
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialMenu menu = (SerialMenu) reader.readObject();
        menu.toDB();
        // These closes run before the try-with-resources closes the socket again at block exit;
        // closing an already closed socket has no effect.
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same request and reply pattern as syncMenus, for rooms.
     */
    private void syncRooms() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_ROOM + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialRoom room = (SerialRoom) reader.readObject();
        room.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for products; performSync runs it after both category syncs.
     */
    private void syncProducts() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_PRODUCT + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialProduct product = (SerialProduct) reader.readObject();
        product.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for categories. Both performSync and REFRESH_CATEGORIES run syncRoomCategories
     * straight after it.
     */
    private void syncCategories() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_CATEGORY + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialCategory category = (SerialCategory) reader.readObject();
        category.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for room categories. It is never run on its own; it always follows
     * syncCategories.
     */
    private void syncRoomCategories() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_ROOM_CATEGORY + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialRoomCategory category = (SerialRoomCategory) reader.readObject();
        category.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Sends the locally stored nickname and the ANDROID_ID joined by '&' and reads no reply.
     * Example: nickname Bar1 sends "SN?Bar1&<id>\r". It declares only IOException because nothing
     * is deserialized.
     */
    private void syncNickname() throws IOException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = SET_NICKNAME + "?" + PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME) + "&" + androidId + "\r";
        writer.println(coda);
        writer.close();
        socket.close();
        }
    }

    /**
     * Does nothing unless InstallApp reports a verified code or ANDROID_ID authorization. It
     * connects to port 8098 instead of SERVERPORT. Only the exact reply "true" triggers the
     * cleanup below; null, any other text or an unknown class changes nothing.
     */
    private void performLicenseCheck() throws IOException {
        InstallApp installApp = new InstallApp(ctx);
        if (installApp.verifyCode() || installApp.authByAndroidID()) {
            Socket socket = PosSocket.build(Static.Configs.serverIP, 8098);
            PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
            String coda = GET_LICENSE + "?" + androidId + "\r";
            writer.println(coda);
            ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
            String s = null;
            try {
                s = (String) reader.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            writer.close();
            reader.close();
            socket.close();
            Log.d("debug licenze garcon", "s " + s);
            if (s != null && s.equals("true")) {
                // Removes the license file in the app's files directory; File.delete returns false
                // without throwing when the file is absent.
                String path = ctx.getFilesDir() + "/" + Login.RCH_INI;
                File f = new File(path);
                Log.d("debug licenze garcon", "file " + f.exists());
                f.delete();
                // The transferable-license flag is cleared only while a MainClient instance
                // exists.
                if (MainClient.getInstance() != null)
                    MainClient.setHasTransferableLicense(false);
            }
        }
    }

    /**
     * Same pattern, but the reply is saved and then installed as the HappyHours instance. After
     * this call returns, the in-memory schedule matches the stored one.
     */
    private void syncHappyHours() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_HAPPY_HOUR + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        HappyHours hh = (HappyHours) reader.readObject();
        hh.saveToDB();
        HappyHours.setInstance(hh);
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for payment tenders, using GET_PAGAMENTI.
     */
    private void syncPayments() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_PAGAMENTI + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialTender tenders = (SerialTender) reader.readObject();
        tenders.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for cover charges, using GET_COPERTI. On the command path, settings are synced
     * straight after it.
     */
    private void syncCoverCharge() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_COPERTI + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialCoperti coverCharge = (SerialCoperti) reader.readObject();
        coverCharge.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for VAT rates; toDB takes ctx here, as it does for preferences and settings.
     */
    private void syncVats() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_VATS + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialVATs vats = (SerialVATs) reader.readObject();
        vats.toDB(ctx);
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for preferences; toDB receives ctx.
     */
    private void syncPreferences() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_PREFERENCES + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialPreferences preferences = (SerialPreferences) reader.readObject();
        preferences.toDB(ctx);
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for comanda options, using GET_COMANDA_OPTIONS.
     */
    private void syncComandaOptions() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_COMANDA_OPTIONS + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialComandaConfigs comandaConfigs = (SerialComandaConfigs) reader.readObject();
        comandaConfigs.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for notes.
     */
    private void syncNotes() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_NOTE + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialNote note = (SerialNote) reader.readObject();
        note.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for settings. It runs both for REFRESH_SETTINGS and by fall-through from
     * REFRESH_COVER_CHARGE.
     */
    private void syncSettings() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_SETTINGS + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialConfigs serialConfigs = (SerialConfigs) reader.readObject();
        serialConfigs.toDB(ctx);
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for the operator list.
     */
    private void syncOperators() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_OPERATOR + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialOperatorList operators = (SerialOperatorList) reader.readObject();
        operators.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for the GET_VAR_PROD data set.
     */
    private void syncVarProd() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_VAR_PROD + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialVarProd varProd = (SerialVarProd) reader.readObject();
        varProd.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for the GET_VAR_CAT data set.
     */
    private void syncVarCat() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_VAR_CAT + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialVarCat varCat = (SerialVarCat) reader.readObject();
        varCat.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    private void syncReturnables() throws IOException, ClassNotFoundException {
    }

    /**
     * Same pattern, for variants.
     */
    private void syncVariants() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_VARIANT + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialVariant serialVariant = (SerialVariant) reader.readObject();
        serialVariant.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for devices.
     */
    private void syncDevices() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_DEVICE + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialDevice serialDevice = (SerialDevice) reader.readObject();
        serialDevice.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for messages.
     */
    private void syncMessages() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_MESSAGE + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialMessage serialMessage = (SerialMessage) reader.readObject();
        serialMessage.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for phases.
     */
    private void syncPhases() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_PHASE + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialPhase serialPhase = (SerialPhase) reader.readObject();
        serialPhase.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Same pattern, for tables. It always runs in performSync, even when syncOnlyTables is set,
     * and it serves both table refresh commands.
     */
    private void syncTables() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_TABLE + "?" + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialTable serialTable = (SerialTable) reader.readObject();
        serialTable.toDB();
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Runs first in performSync. The request includes tableId and '&' only when tableId is not -1.
     * Example: tableId 12 sends "GX?12&<id>\r", and -1 sends "GX?<id>\r".
     */
    private void syncBills() throws IOException, ClassNotFoundException {
        try (Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT)) {
        PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
        String coda = GET_CONTI + "?" + (tableId != -1 ? tableId + "&" : "") + androidId + "\r";
        writer.println(coda);
        ObjectInputStream reader = new PosObjectInputStream(socket.getInputStream());
        SerialConti objContoSeriale = (SerialConti) reader.readObject();
        // Uses the unscoped toDB when tableId equals TABLE_ID_NOT_SET and the table-scoped
        // overload otherwise.
        if (tableId == TABLE_ID_NOT_SET)
            objContoSeriale.toDB();
        else
            objContoSeriale.toDB(tableId);
        writer.close();
        reader.close();
        socket.close();
        }
    }

    /**
     * Runs each command in the set's sort order and marks it processed only after its sync
     * returns. The first exception ends the loop, so that command and every later one stay
     * unmarked and reach onFailedSync. A command with no case here is neither synced nor marked.
     */
    private void performCommandsListSync() throws IOException, ClassNotFoundException {
        Log.i(TAG, "performCommandsListSync on " + commandsList);
        for (CommandType command : commandsList) {
            switch (command) {
                case REFRESH_BILLS:
                    syncBills();
                    markCommandAsProcessed(command);
                    break;
                // Both table commands trigger the same refresh, and each is marked under its own
                // constant.
                case REFRESH_TABLES_SHOW_MESSAGE:
                case REFRESH_TABLES:
                    syncTables();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_ROOMS:
                    syncRooms();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_PRODUCTS:
                    syncProducts();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_MENUS:
                    syncMenus();
                    markCommandAsProcessed(command);
                    break;
                // Both category data sets are refreshed. If syncRoomCategories fails, the command
                // stays unmarked even though the categories were already written.
                case REFRESH_CATEGORIES:
                    syncCategories();
                    syncRoomCategories();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_PHASES:
                    syncPhases();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_MESSAGES:
                    syncMessages();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_DEVICES:
                    syncDevices();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_VARIANTS:
                    syncVariants();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_RETURNABLES:
                    syncReturnables();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_VAR_PRODUCTS:
                    syncVarProd();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_VAR_CATEGORIES:
                    syncVarCat();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_OPERATORS:
                    syncOperators();
                    markCommandAsProcessed(command);
                    break;
                // The command is marked before the fall-through, so it stays recorded even if
                // syncSettings then fails. The second mark below adds REFRESH_COVER_CHARGE again,
                // not REFRESH_SETTINGS, so a separate REFRESH_SETTINGS in the set still runs and
                // is marked on its own iteration.
                case REFRESH_COVER_CHARGE:
                    syncCoverCharge();
                    markCommandAsProcessed(command);
                    // falls through: settings are refreshed as well
                case REFRESH_SETTINGS:
                    syncSettings();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_NOTES:
                    syncNotes();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_PREFERENCES:
                    syncPreferences();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_VATS:
                    syncVats();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_PAYMENTS:
                    syncPayments();
                    markCommandAsProcessed(command);
                    break;
                case REFRESH_HAPPY_HOURS:
                    syncHappyHours();
                    markCommandAsProcessed(command);
                    break;
            }
        }
    }

    /**
     * Only logs and records the command; it does not check that the command belongs to
     * commandsList.
     */
    private void markCommandAsProcessed(CommandType command) {
        Log.i(TAG, "Command " + command + " has been successfully processed");

        processedCommandsList.add(command);
    }

    /**
     * 0 means success. doInBackground sets it to 1 on an I/O or class-loading failure, and
     * onPostExecute branches on it.
     */
    int status = 0;
    /**
     * Logging-only default, used unless the command-set constructor supplies a listener. Its
     * onEndSync ignores the runnable, so with this default the MainClient UI refresh never runs.
     */
    private OnSyncEventListener onSyncEventListener = new OnSyncEventListener() {
        @Override
        public void onPerformSync() {
            Log.i(TAG, "- onPerformSync has been invoked");
        }

        @Override
        public void onEndSync(Runnable runnable) {
            Log.i(TAG, "- onEndSync has been invoked");
        }

        @Override
        public void onFailedSync(SortedSet<CommandType> nonProcessedCommandsList) {
            Log.i(TAG, "- onFailedSync has been invoked");
        }
    };


    /**
     * Shows the shared I/O error alert. onPostExecute calls it only on failure and only when ctx
     * is non-null.
     */
    void doWarning(Context ctx) {
        Utils.IOErrorAlert(ctx);
    }

    /**
     * Runs on the UI thread after doInBackground, and terminate() runs first on both paths. On
     * success the callback fires before onEndSync. On failure the callback is not called, and
     * removeAll leaves only the unfinished commands. Example: with REFRESH_BILLS finished,
     * REFRESH_TABLES failing and REFRESH_ROOMS pending, onFailedSync receives REFRESH_TABLES and
     * REFRESH_ROOMS. On the performSync path the set passed is empty.
     */
    @Override
    protected void onPostExecute(Void v) {
        terminate();
        if (status == 0) {
            if (callback != null)
                callback.onSyncEnded();
            // The runnable refreshes the UI only when ctx is a MainClient; the listener decides
            // whether it runs at all.
            onSyncEventListener.onEndSync(() -> {
                if (ctx instanceof MainClient)
                    ((MainClient) ctx).refreshUi();
            });
        } else {
            // Because the constructor stored the caller's set by reference, this edits the
            // caller's own set.
            commandsList.removeAll(processedCommandsList);
            onSyncEventListener.onFailedSync(commandsList);
            if (this.ctx != null) {
                doWarning(this.ctx);
            }
        }
    }
}
