/*
 * Shows and edits one waiter operator's settings, plus the device's server address, nickname,
 * Bluetooth printer and license. onCreate builds the operator from the "operatore" intent extra
 * before init wires every button and setUIOptions builds one row per option, so operator must
 * exist before either runs. Each row change goes through an updateOption overload, which writes to
 * the operator's fields, local preferences, Static.Configs or the config_comanda table and then
 * calls operator.saveUserOptions. The modify and synced flags, set by row listeners and
 * onSyncEnded, decide in exitConfigs which result code the activity finishes with. saveServerInfo
 * and the sync button both lead to startSync, whose task ends in onSyncEnded, which reloads the
 * operator and rebuilds the rows.
 */
package com.ixvibex.pos.admin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.AddLicenseTask;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.RemoteCheckLicenseTask;
import com.ixvibex.pos.WaiterApplication;
import com.ixvibex.pos.admin.push_notifications.PushNotificationsManager;
import com.ixvibex.pos.bills.PrinterTestTask;
import com.ixvibex.pos.httpd.POSHttpClient;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.print.ComandaLayout;
import com.ixvibex.pos.ui.components.LetterSpacingTextView;
import com.ixvibex.pos.utils.FontUtils;
import com.ixvibex.pos.utils.InstallApp;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;

import print.Print;

import static com.ixvibex.pos.utils.preferences.PosPreferences.PREFERENCE_GROUP_LOCAL;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_BLUETOOTH_PRINTER_NAME;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_INSERT_AFTER_SEARCH;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_INVIO_DIRETTO_COMANDA;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_LOGOUT_TIMER;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_MOSTRA_DESCRIZIONI_SECONDARIE;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_NICKNAME;
import static com.ixvibex.pos.utils.preferences.PosPreferences.PREF_ORDINAMENTO_COMANDA;
import static com.ixvibex.pos.utils.preferences.PosPreferences.Pref;

public class PocketConfigs extends Activity implements SyncListener {

    /**
     * Result code passed to setResult when the user leaves after no sync and no change that raised
     * modify.
     */
    public static final int SIMPLE_EXIT = 2;
    /**
     * Result code passed to setResult after a sync or a confirmed exit with changes;
     * onActivityResult also treats this value, coming back from the printer selection screen, as
     * its one handled result.
     */
    public static final int EXIT_AND_RELOAD = 3;
    /**
     * Set to true by the spinner and switch listeners in setUIOptions; the radio-group listeners
     * do not set it. exitConfigs reads it to decide whether to ask before leaving.
     */
    private boolean modify = false;
    private WindowManager mWindowManager;

    /**
     * Set to this in onCreate; used where a Context is needed inside anonymous listeners.
     */
    Context context;
    /**
     * Display labels for the option rows, index-aligned with userOptionsKey, so both resource
     * arrays must list their entries in the same order.
     */
    String[] userOptions;
    String[] userOptionsKey;
    /**
     * Created in loadOptions and dereferenced without null checks by init, setUIOptions and both
     * updateOption overloads, so it must be loaded first.
     */
    OperatorList.Operator operator;
    /**
     * Holds the activity itself so that anonymous listeners, where this means the listener, can
     * pass the activity to SynchronizeTask.
     */
    PocketConfigs instance = this;
    /**
     * Becomes true in onSyncEnded; after that exitConfigs always finishes with EXIT_AND_RELOAD and
     * does not ask.
     */
    boolean synced = false;
    /**
     * Backs the two stampa_* switches: isOptionActive reads its flags and updateOption writes them
     * together with the config_comanda table.
     */
    ComandaLayout comandaLayout = new ComandaLayout();
    /**
     * Only looked up on the platforms matched by the two Platform checks in init.
     */
    private Button printTestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiters_config);
        FontUtils.setCustomFont(findViewById(R.id.waiters_config_root));
        context = this;

        // Both arrays come from resources and are indexed with the same i in setUIOptions, so a
        // length mismatch would mislabel rows or go out of bounds.
        userOptions = getResources().getStringArray(R.array.user_options_array);
        userOptionsKey = getResources().getStringArray(R.array.user_options_array_key);
        // Must run before init, because init reads operator.id, operator.admin and the fields
        // setUIOptions displays.
        loadOptions();

        init();

    }

    public void onResume() {
        super.onResume();

    }

    @SuppressWarnings("deprecation")
    private void setOrientation() {

        if (operator != null ) {
            if (operator.orientamento_tablet == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else if (operator.orientamento_tablet == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    private void init() {
        // set title
        String title = getResources().getString(R.string.configuration);
        // Upper-cases only the first character, e.g. "configuration" becomes "Configuration"; the
        // string resource must not be empty or substring throws.
        title = title.substring(0,1).toUpperCase()+title.substring(1);
        ((LetterSpacingTextView) findViewById(R.id.config_header)).setText(title);
        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Applied here, after loadOptions has set operator; a later change of the orientation
        // spinner is stored but not applied by this method.
        setOrientation();
        setUIOptions();
        ImageButton exitbtn = (ImageButton) findViewById(R.id.user_configs_backbutton);
        exitbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitConfigs();
            }
        });
        Button savebtn = (Button) findViewById(R.id.user_configs_savebutton);
        savebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveConfigs();
            }
        });

        // On these two platforms the Bluetooth printer section is hidden and a test-print button
        // is offered instead, only to operators whose id is 2 or less.
        if (Platform.isSunmiV1() || Platform.isSunmiV1s()) {
            findViewById(R.id.bluetooth_layout).setVisibility(View.GONE);
            printTestButton = (Button) findViewById(R.id.configs_test_print_button);
            // findViewById returns null when the layout has no view with that id, so the test
            // button is optional.
            if (printTestButton != null) {
                if (operator.id <= 2) {
                    printTestButton.setVisibility(View.VISIBLE);
                    printTestButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            printTest();
                        }
                    });
                }
            }
        } else {
            Button bluetoothPrinterButton = (Button) findViewById(R.id.bluetooth_printer_button);
            // A non-empty stored name is what marks a printer as bound; the button then offers
            // disconnect, otherwise search with the name shown as none.
            String printerName = Pref.getString(PREFERENCE_GROUP_LOCAL, PREF_BLUETOOTH_PRINTER_NAME);
            if (printerName.length() > 0) {
                ((TextView) findViewById(R.id.bluetooth_printer_name)).setText(printerName);
                bluetoothPrinterButton.setText(R.string.disconnect);
            }
            else {
                bluetoothPrinterButton.setText(context.getString(R.string.cerca));
                ((TextView) findViewById(R.id.bluetooth_printer_name)).setText(context.getString(R.string.nessuna));
            }
            bluetoothPrinterButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // bluetooth printer already bound: disconnect it inserting empty strings
                    if (Pref.getString(PREFERENCE_GROUP_LOCAL, PREF_BLUETOOTH_PRINTER_NAME).length() > 0) {
                        try {
                            // A failure to close the port is only logged; the stored name and
                            // address are cleared either way.
                            Print.PortClose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        bluetoothPrinterButton.setText(context.getString(R.string.cerca));
                        ((TextView) findViewById(R.id.bluetooth_printer_name)).setText(context.getString(R.string.nessuna));
                        Pref.setString(PREFERENCE_GROUP_LOCAL, PREF_BLUETOOTH_PRINTER_NAME, "");
                        Pref.setString(PREFERENCE_GROUP_LOCAL, PREF_BLUETOOTH_PRINTER_ADDRESS, "");
                    }
                    else { // none defined: select it
                        Intent i = new Intent(context, BluetoothDeviceSelect.class);
                        // Request code 3; onActivityResult picks its case by the result code, not
                        // by this request code.
                        startActivityForResult(i, 3);
                    }

                }
            });
        }
        Button syncbtn = (Button) findViewById(R.id.user_configs_syncbutton);
        syncbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSync();
            }
        });



        Button ipSaveBtn = (Button) findViewById(R.id.server_ip_savebutton);
        ipSaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText eT = (EditText) findViewById(R.id.server_ip_address);
                final String ip = eT.getEditableText().toString();
                if (ip.length() > 0) {
                    String url = "http://" + ip + ":8081/getaccountserver";
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(eT.getWindowToken(), 0);
                    // Indeterminate and not cancelable by the user; the result handler dismisses
                    // it after both the success and the error path.
                    final ProgressDialog pd = ProgressDialog.show(context, context.getString(R.string.wait), "...", true);
                    POSHttpClient httpClient = new POSHttpClient(url);

                    httpClient.setResultHandler(new POSHttpClient.ResultHandler() {
                        @Override
                        public void handler(POSHttpClient.POSHttpResponse response) {

                            // On 200 the body is read as a string: "--" keeps the typed address,
                            // any other value replaces it. Any other status shows an error and
                            // saves nothing.
                            if (response.code == 200) {
                                String accountServer = (String) response.response;
                                if (accountServer.equals("--")) {
                                    saveServerInfo(ip);
                                } else {
                                    saveServerInfo(accountServer);
                                }
                            } else {
                                Utils.errorToast(context, R.string.error);
                            }
                            pd.dismiss();
                        }
                    });
                    // Runs on the thread pool rather than the default serial executor; the single
                    // empty string is the task's only argument.
                    httpClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
                }
            }
        });

        View nickSaveBtn = findViewById(R.id.nickname_savebutton);
        nickSaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final EditText eT = (EditText) findViewById(R.id.nickname);
                final String nickname = eT.getEditableText().toString();
                // An empty nickname is ignored and the stored one is kept.
                if (nickname.length() > 0) {
                    String toastText = context.getString(R.string.save_done);
                    Pref.setString(PREFERENCE_GROUP_LOCAL, PREF_NICKNAME, nickname);
                    Utils.genericConfirmation(context, toastText, 0, 0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(eT.getWindowToken(), 0);
                }
            }
        });

        final Button buttonTransferLicense = (Button) findViewById(R.id.transfer_license_button);
        InstallApp INSTAPP = new InstallApp(context);
        // The license section stays hidden unless one of the two InstallApp checks passes;
        // onSyncEnded repeats the same check to hide it again.
        if (INSTAPP.verifyCode() || INSTAPP.authByAndroidID()) {
            final ViewGroup licenseSection = (ViewGroup) findViewById(R.id.license_section);

            // Reads at most the first eight bytes of the Login.RCH_INI file and shows them,
            // decoded as UTF-8, as the license code. A read error is only logged, and the buffer
            // keeps what it held.
            byte[] buffer = new byte[8];
            try {
                FileInputStream fos = context.openFileInput(Login.RCH_INI);
                fos.read(buffer);
                fos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            try {
                String code = new String(buffer, "UTF-8");
                ((TextView) findViewById(R.id.license_key)).setText(getString(R.string.code) + " " + code);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            licenseSection.setVisibility(View.VISIBLE);
            buttonTransferLicense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A transferable license is added at once; otherwise a dialog explains the
                    // background check and only OK starts RemoteCheckLicenseTask. Both tasks get
                    // licenseSection.
                    if (MainClient.hasTransferableLicense()) {
                        // transferable license available: add it
                        new AddLicenseTask(context, licenseSection).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        // warning for license check in background
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.license_check_warning)
                                .setTitle(context.getString(R.string.license_check_progress))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        new RemoteCheckLicenseTask(context, licenseSection).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }

        ((EditText) findViewById(R.id.server_ip_address)).setText(Static.Configs.serverIP);
        ((EditText) findViewById(R.id.nickname)).setText(Pref.getString(PREFERENCE_GROUP_LOCAL, PREF_NICKNAME));

        // Non-admin operators cannot see or change the server address and nickname rows, though
        // the fields above were already filled.
        if (operator.admin == false) {
            findViewById(R.id.ip_layout).setVisibility(View.GONE);
            findViewById(R.id.nickname_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Always asks first; only "yes" starts SynchronizeTask with this activity as its SyncListener,
     * and onSyncEnded follows when the task reports completion. saveServerInfo calls this too, so
     * a server change is followed by an offer to sync.
     */
    private void startSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.confirm_down_sync)
                .setTitle(context.getString(R.string.sync_in_progress))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new SynchronizeTask(context, instance, false).execute();
                    }
                })
                .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Receives the resolved address, either the typed address or the one the server returned,
     * shows it in the field and stores it through Static.setServerAddress.
     */
    private void saveServerInfo(final String accountServer) {
        ((EditText) findViewById(R.id.server_ip_address)).setText(accountServer);
        String toastText;

        // On success the push notification manager is replaced. The old one's listener is removed
        // first, while MainClient still refers to it. The new one is registered in
        // WaiterApplication, copied into MainClient, given MainClient as sync data listener and
        // started.
        if (Static.setServerAddress(accountServer)) {
            toastText = context.getString(R.string.save_done);
            MainClient.getInstance().pushNotificationsManager.removeCommandsReceivedListener();
            WaiterApplication.getInstance().setPushNotificationsManager(new PushNotificationsManager());
            MainClient.getInstance().pushNotificationsManager = WaiterApplication.getInstance().getPushNotificationsManager();
            MainClient.getInstance().pushNotificationsManager.setSyncDataListener(MainClient.getInstance());
            MainClient.getInstance().pushNotificationsManager.start();
        } else toastText = context.getString(R.string.db_error);
        // The message and the sync prompt appear whether the address was stored or not.
        Utils.genericConfirmation(context, toastText, 0, 0);
        startSync();
    }

    private void printTest( ) {
        new PrinterTestTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private void saveConfigs() {
        // Sends the whole operator to the server; the local copies were already written as each
        // row changed, through operator.saveUserOptions in updateOption.
        new SetOperatorTask(getString(R.string.wait),getString(R.string.sending_data_to_server),this,operator).execute();
    }


    /**
     * Rebuilds every option row from scratch; removeAllViews lets onSyncEnded call this again
     * without duplicating rows. The first four kinds are recognized by comparing the label with a
     * string resource, the rest by key, and any other key gets a switch.
     */
    private void setUIOptions() {
        LinearLayout rootView = (LinearLayout) findViewById(R.id.waiters_option_list);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View view;
        rootView.removeAllViews();
        for (int i = 0; i < userOptions.length; i++) {
            if (userOptions[i].equals(getString(R.string.ordinamento_categorie))) {
                view = mInflater.inflate(R.layout.radiolistrow, null);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.item_radio_group);
                RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
                option1.setText(R.string.dept_order_alpha);
                final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
                option2.setText(R.string.dept_order_index);
                RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);
                // Category order has only two choices, so the third radio button is hidden.
                option3.setVisibility(View.GONE);

                // A value other than 0 or 1 leaves no button checked.
                if (operator.ordinamento_categorie == 0) {
                    radioGroup.check(R.id.option1);
                } else if (operator.ordinamento_categorie == 1) {
                    radioGroup.check(R.id.option2);
                }
                // Copy of the loop index for the anonymous listener, used to find this row's key
                // in userOptionsKey.
                final int finalI = i;
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // Here i is the checked radio button id, not the loop index; option1
                        // stores 0 and option2 stores 1.
                        if (i == R.id.option1) {
                            updateOption(userOptionsKey[finalI], 0);

                        } else if (i == R.id.option2) {
                            updateOption(userOptionsKey[finalI], 1);
                        }
                    }
                });


                option1.setTypeface(FontUtils.light);
                option2.setTypeface(FontUtils.light);
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);

            } else if (userOptions[i].equals(getString(R.string.ordinamento_prodotti))) {
                view = mInflater.inflate(R.layout.radiolistrow, null);
                RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.item_radio_group);
                RadioButton option1 = (RadioButton) view.findViewById(R.id.option1);
                option1.setText(R.string.alphabetic);
                final RadioButton option2 = (RadioButton) view.findViewById(R.id.option2);
                option2.setText(R.string.code);
                RadioButton option3 = (RadioButton) view.findViewById(R.id.option3);
                option3.setText(R.string.color);

                // Any value other than 0 or 1 checks option3, and choosing option3 stores 2, so
                // values beyond 2 show as color.
                if (operator.ordinamento_prodotti == 0) {
                    radioGroup.check(R.id.option1);
                } else if (operator.ordinamento_prodotti == 1) {
                    radioGroup.check(R.id.option2);
                } else{
                    radioGroup.check(R.id.option3);
                }
                final int finalI = i;
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        if (i == R.id.option1) {
                            updateOption(userOptionsKey[finalI], 0);

                        } else if (i == R.id.option2) {
                            updateOption(userOptionsKey[finalI], 1);

                        } else {
                            updateOption(userOptionsKey[finalI], 2);
                        }
                    }
                });


                option1.setTypeface(FontUtils.light);
                option2.setTypeface(FontUtils.light);
                option3.setTypeface(FontUtils.light);
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);
            }
            else if (userOptions[i].equals(getString(R.string.orientamento_tablet))) {
                // The stored value is used directly as the spinner position, so the order of
                // opzioni_orientamento_tablet defines what each value means.
                view = mInflater.inflate(R.layout.spinnerlistrow, null);
                Spinner spinner = (Spinner) view.findViewById(R.id.item_spinner);
                spinner.setPrompt(getString(R.string.orientamento_tablet));
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.opzioni_orientamento_tablet, R.layout.spinner_layout);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                final int finalI = i;
                spinner.setOnItemSelectedListener(
                        new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // setSelection below triggers this callback with the current
                                // value. This guard skips that call, so modify is set only by a
                                // real change. E.g. stored 1 and selection 1 returns; choosing 2
                                // stores 2.
                                if (position == operator.orientamento_tablet) return;
                                updateOption(userOptionsKey[finalI], position);
                                modify = true;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        }
                );

                spinner.setSelection(operator.orientamento_tablet);
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);
            }
            else if (userOptions[i].equals(getString(R.string.ordinamento_comanda))) {
                view = mInflater.inflate(R.layout.spinnerlistrow, null);
                Spinner spinner = (Spinner) view.findViewById(R.id.item_spinner);
                spinner.setPrompt(getString(R.string.ordinamento_comanda));
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.opzioni_ordinamento_comanda, R.layout.spinner_layout);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                final int finalI = i;
                spinner.setOnItemSelectedListener(
                        new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // Same guard as the orientation row, compared against the local
                                // preference with 0 as its default.
                                if (position == Pref.getInteger(PREFERENCE_GROUP_LOCAL, PREF_ORDINAMENTO_COMANDA, 0)) return;
                                updateOption(userOptionsKey[finalI], position);
                                modify = true;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        }
                );

                spinner.setSelection(Pref.getInteger(PREFERENCE_GROUP_LOCAL, PREF_ORDINAMENTO_COMANDA, 0));
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);
            }
            else if (userOptionsKey[i].equals("logout_automatico")) {
                view = mInflater.inflate(R.layout.spinnerlistrow, null);
                Spinner spinner = (Spinner) view.findViewById(R.id.item_spinner);
                spinner.setPrompt(getString(R.string.auto_logout));
                // Stays 0 if the stored timer can't be parsed as an integer.
                int timeoutSelected = 0;
                try {
                    timeoutSelected = Pref.getInteger(PREFERENCE_GROUP_LOCAL, PREF_LOGOUT_TIMER);
                } catch (NumberFormatException nfe) {
                }
                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.logout_timeouts, R.layout.spinner_layout);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(
                        new Spinner.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                // No guard here, so the initial setSelection writes the same
                                // position back; the position itself is stored, and modify is not
                                // set.
                                Pref.setInteger(PREFERENCE_GROUP_LOCAL, PREF_LOGOUT_TIMER, position);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        }
                );

                spinner.setSelection(timeoutSelected);
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);
            }
            else if (userOptionsKey[i].equals("license")) {
                // Read-only row: the key goes on the left and the label text on the right, with no
                // listener.
                view = mInflater.inflate(R.layout.doubletextlistrow, null);
                TextView licLabel = (TextView) view.findViewById(R.id.item_text_left);
                licLabel.setText(userOptionsKey[i]);
                licLabel.setTypeface(FontUtils.light);
                TextView licValue = (TextView) view.findViewById(R.id.item_text_right);
                licValue.setText(userOptions[i]);
                licValue.setTypeface(FontUtils.light);
            } else {
                view = mInflater.inflate(R.layout.switchlistrow, null);
                Switch sw = (Switch) view.findViewById(R.id.item_switch);
                // The state is set before the listener is attached, so building the row saves
                // nothing; keys that isOptionActive does not know start off.
                sw.setChecked(isOptionActive(userOptionsKey[i]));
                final int finalI = i;
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        updateOption(userOptionsKey[finalI], b);
                        modify = true;
                    }
                });
                TextView label = (TextView) view.findViewById(R.id.item_name);
                label.setText(userOptions[i]);
                label.setTypeface(FontUtils.light);
            }

            rootView.addView(view);
        }
    }

    /**
     * Handles the radio and spinner rows. ordinamento_comanda goes to the local preference, the
     * other known keys to operator fields. An unknown key changes nothing, but saveUserOptions
     * still runs.
     */
    protected void updateOption(String key, int position) {
        switch (key) {
            case "ordinamento_comanda":
                Pref.setInteger(PREFERENCE_GROUP_LOCAL, PREF_ORDINAMENTO_COMANDA, position);
                break;
            case "ordinamento_prodotti":
                operator.ordinamento_prodotti = position;
                break;
            case "orientamento_tablet":
                operator.orientamento_tablet = position;
                break;
            case "ordinamento_categorie":
                operator.ordinamento_categorie = position;
                break;
            case "selezione_tavoli":
                operator.selezione_tavoli = position;
                break;
        }
        operator.saveUserOptions();
    }


    /**
     * Handles the switch rows, storing true as 1 and false as 0. Global flags are set in
     * Static.Configs for immediate use and also in preferences; the stampa_* keys are mirrored in
     * comandaLayout so isOptionActive reads back the new value.
     */
    protected void updateOption(String key, boolean isSelected) {
        switch (key) {
            case "mostra_descrizioni_secondarie":
                Static.Configs.mostra_descrizioni_secondarie = isSelected;
                Pref.setInteger(PREFERENCE_GROUP_LOCAL, PREF_MOSTRA_DESCRIZIONI_SECONDARIE, isSelected ? 1 : 0);
                break;
            case "pagine_categorie":
                operator.pagine_categorie = isSelected ? 1 : 0;
                break;
            case "stampa_item_separati":
                ContentValues values = new ContentValues();
                values.put("config_comanda_item_separati", isSelected ? 1 : 0);
                // No selection or arguments are passed, so the change is not limited to particular
                // rows of config_comanda.
                Static.dataBase.update("config_comanda", values, null, null);
                comandaLayout.separa_item = isSelected;
                break;
            case "stampa_comanda_uscita_completa":
                values = new ContentValues();
                values.put("config_comanda_print_whole", isSelected ? 1 : 0);
                Static.dataBase.update("config_comanda", values, null, null);
                comandaLayout.invia_comanda_completa = isSelected;
                break;
            case "inserimento_da_ricerca":
                Pref.setInteger(PREFERENCE_GROUP_LOCAL, PREF_INSERT_AFTER_SEARCH, isSelected ? 1 : 0);
                break;
            case "permetti_ordinamento_tavoli":
                operator.permetti_ordinamento_tavoli = isSelected ? 1 : 0;
                break;
            case "permetti_ordinamento_tempi":
                operator.permetti_ordinamento_tempi = isSelected ? 1 : 0;
                break;
            case "permetti_invio_senza_stampa":
                operator.permetti_invio_senza_stampa = isSelected ? 1 : 0;
                break;
            case "mostra_tavoli_preconto":
                operator.mostra_tavoli_preconto = isSelected ? 1 : 0;
                break;
            case "preconto_esci":
                operator.preconto_esci = isSelected ? 1 : 0;
                break;
            case "invio_diretto_comanda":
                Static.Configs.allowOrderSingleCLick = isSelected;
                Pref.setInteger(PREFERENCE_GROUP_LOCAL, PREF_INVIO_DIRETTO_COMANDA, isSelected ? 1 : 0);
                break;
            case "mostra_tavoli_da_servire":
                operator.mostra_tavoli_da_servire = isSelected ? 1 : 0;
                break;
            case "mostra_tavoli_serviti":
                operator.mostra_tavoli_serviti = isSelected ? 1 : 0;
                break;
            case "mostra_tempo_tavoli":
                operator.mostra_tempo_tavoli = isSelected ? 1 : 0;
                break;
            case "mostra_portata_tavoli":
                operator.mostra_portata_tavoli = isSelected ? 1 : 0;
                break;
            case "stampa_spostamento_tavolo":
                operator.stampa_spostamento_tavolo = isSelected ? 1 : 0;
                break;
        }
        operator.saveUserOptions();
    }

    /**
     * Reads back from the same place updateOption writes to for each switch key.
     * inserimento_da_ricerca counts as on when no preference is stored yet, and unknown keys
     * report false.
     */
    private boolean isOptionActive(String key) {
        switch (key) {
            case "mostra_descrizioni_secondarie":
                return Static.Configs.mostra_descrizioni_secondarie;
            case "pagine_categorie":
                return operator.pagine_categorie == 1;
            case "stampa_item_separati":
                return comandaLayout.separa_item;
            case "stampa_comanda_uscita_completa":
                return comandaLayout.invia_comanda_completa;
            case "inserimento_da_ricerca":
                return Pref.getInteger(PREFERENCE_GROUP_LOCAL, PREF_INSERT_AFTER_SEARCH, 1) == 1;
            case "permetti_ordinamento_tavoli":
                return operator.permetti_ordinamento_tavoli == 1;
            case "permetti_ordinamento_tempi":
                return operator.permetti_ordinamento_tempi == 1;
            case "permetti_invio_senza_stampa":
                return operator.permetti_invio_senza_stampa == 1;
            case "mostra_tavoli_preconto":
                return operator.mostra_tavoli_preconto == 1;
            case "preconto_esci":
                return operator.preconto_esci == 1;
            case "ordinamento_prodotti":
                return operator.ordinamento_prodotti == 1;
            case "invio_diretto_comanda":
                return Static.Configs.allowOrderSingleCLick;
            case "mostra_tavoli_da_servire":
                return operator.mostra_tavoli_da_servire == 1;
            case "mostra_tavoli_serviti":
                return operator.mostra_tavoli_serviti == 1;
            case "mostra_tempo_tavoli":
                return operator.mostra_tempo_tavoli == 1;
            case "mostra_portata_tavoli":
                return operator.mostra_portata_tavoli == 1;
            case "stampa_spostamento_tavolo":
                return operator.stampa_spostamento_tavolo == 1;
            case "selezione_tavoli":
                return operator.selezione_tavoli == 1;
        }
        return false;
    }

    /**
     * Needs intent extras holding "operatore"; with no extras at all getExtras returns null and
     * getInt throws. A missing key alone makes getInt return 0.
     */
    private void loadOptions() {
        Bundle extras = getIntent().getExtras();
        int operatorID = extras.getInt("operatore");
        operator = new OperatorList.Operator(operatorID);
    }

    public void exitAndReload() {
        exit(EXIT_AND_RELOAD);
    }


    /**
     * Three outcomes: after a sync it finishes with EXIT_AND_RELOAD at once. With unsynced changes
     * it asks, and only "yes" finishes with EXIT_AND_RELOAD. With neither it finishes with
     * SIMPLE_EXIT.
     */
    protected void exitConfigs() {
        if (synced) {
            exit(EXIT_AND_RELOAD);
        } else {
            if (modify) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.confirm_exit_config)
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared before finishing, so the activity does not keep a
                                // pending change.
                                modify = false;
                                exit(EXIT_AND_RELOAD);
                            }
                        })
                        .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                exit(SIMPLE_EXIT);
            }
        }
    }

    private void exit(int code) {
        setResult(code);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is handled, so holding the key does not open the dialog
        // repeatedly; returning true stops the default back handling from finishing without
        // exitConfigs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            exitConfigs();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSyncEnded() {
        // After OK, the orientation request is cleared, the operator's options are reloaded and
        // the rows rebuilt, so the screen shows the synced values.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.sync_in_progress));
        alertDialog.setMessage(getString(R.string.sync_done));
        alertDialog.setIcon(R.drawable.cloud_sync);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                operator.reloadUserOptions();
                setUIOptions();
            }
        });

        alertDialog.show();

        // Set while the dialog is still open, so any exit from here on returns EXIT_AND_RELOAD.
        synced = true;
        InstallApp INSTAPP = new InstallApp(context);
        // Hides the license section when both checks fail; nothing here shows it again.
        if (!INSTAPP.verifyCode() && !INSTAPP.authByAndroidID()) {
            findViewById(R.id.license_section).setVisibility(View.GONE);
        }

    }

    /**
     * Only the EXIT_AND_RELOAD result code is handled. Its extras must hold "is_connected": "NO"
     * shows the scan error text, any other value shows "btPrinterName" and relabels the button.
     * super is called for every result.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {

        // Result of the bluetooth device selection
        switch (resultCode) {
            case EXIT_AND_RELOAD:
                TextView btpn = ((TextView) findViewById(R.id.bluetooth_printer_name));

                if (data.getExtras().getString("is_connected").equals("NO")) {
                    btpn.setText(context.getString(R.string.scan_error));
                } else {
                    btpn.setText(data.getExtras().getString("btPrinterName"));
                    Button bluetoothPrinterButton = (Button) findViewById(R.id.bluetooth_printer_button);
                    bluetoothPrinterButton.setText("disconnect");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the default adapter has any bonded device, whatever its kind, not only a
     * printer.
     */
    private boolean isBluetoothPrinterConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        return pairedDevices.size() > 0;
    }
}
