/*
 * Tests of choosing a Bluetooth printer from PocketConfigs. paired() enables the shadow default
 * adapter with the given bonded devices, printer() builds one named device, and select() presses
 * PocketConfigs' printer button and builds BluetoothDeviceSelect from the intent started for a
 * result. The first test picks the printer, checks the result and stored preferences, and feeds
 * the result back to PocketConfigs. It then logs in to see the connection toast and finally lets
 * the printer go. The second test shows that the empty-list row cannot be chosen.
 */
package com.ixvibex.pos.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Set;

import print.Print;

import static com.ixvibex.pos.utils.preferences.PosPreferences.PREFERENCE_GROUP_LOCAL;
import static com.ixvibex.pos.utils.preferences.PosPreferences.Pref;

/** The Bluetooth printer chosen from PocketConfigs among the paired devices. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceSelectTest {

	/**
	 * The fixed address of the only paired printer; it is also the value expected in the stored
	 * preference.
	 */
	static final String ADDRESS = "66:12:34:56:78:9A";

	@Before
	public void pairedPrinter() {
		// Bluetooth connect and scan are granted up front so the selection screen's adapter calls
		// are not refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		// Print keeps its port in static state, so each test starts with it closed.
		Print.PortClose();
	}

	static void paired(Set<BluetoothDevice> devices) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Replaces the bonded set that the selection screen lists.
		shadowOf(adapter).setBondedDevices(devices);
	}

	static BluetoothDevice printer() {
		BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		// The name is set through the shadow, since the device gives none on its own; the list
		// shows the name and the address.
		shadowOf(d).setName("PTP-II");
		return d;
	}

	/** the selection screen as PocketConfigs' printer button starts it */
	static ActivityController<BluetoothDeviceSelect> select(PocketConfigs pc) {
		pc.findViewById(R.id.bluetooth_printer_button).performClick();
		// The button starts the screen for a result, so it is read from the started-for-result
		// record.
		Intent started = shadowOf(pc).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothDeviceSelect.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(BluetoothDeviceSelect.class, started).setup();
	}

	@Test
	public void chosenPrinterIsSavedAndOpenedAtLogin() throws Exception {
		Host.database();
		paired(Collections.singleton(printer()));
		PocketConfigs pc = Device.configs(1);
		Button button = pc.findViewById(R.id.bluetooth_printer_button);
		assertEquals(pc.getString(R.string.cerca), button.getText().toString());

		BluetoothDeviceSelect sel = select(pc).get();
		ListView paired = sel.findViewById(R.id.paired_devices);
		assertEquals(1, paired.getCount());
		assertEquals("PTP-II\n" + ADDRESS, paired.getItemAtPosition(0));
		// Clicking the only row connects to that printer.
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		// The screen finishes once connecting completes, so this polls instead of checking at
		// once.
		assertTrue(Host.waitFor(sel::isFinishing));
		// Result code 3 and its intent are what PocketConfigs is handed below.
		assertEquals(3, shadowOf(sel).getResultCode());
		Intent result = shadowOf(sel).getResultIntent();
		assertEquals("OK", result.getStringExtra("is_connected"));
		assertEquals(ADDRESS, Pref.getString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS));
		// The stored name keeps the trailing newline, being the row's text before the address.
		assertEquals("PTP-II\n", Pref.getString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_NAME));

		// Delivers the result to PocketConfigs by hand, as Robolectric does not return it on its
		// own.
		shadowOf(pc).receiveResult(new Intent(pc, BluetoothDeviceSelect.class), 3, result);
		assertEquals("PTP-II\n", ((TextView) pc.findViewById(R.id.bluetooth_printer_name)).getText().toString());
		// With a printer chosen, the button turns into the disconnect action.
		assertEquals("disconnect", button.getText().toString());

		// the next login opens the chosen printer through the printer SDK
		Robolectric.buildActivity(Login.class).setup();
		assertTrue(Host.waitFor(() -> pc.getString(R.string.bt_printer_connected).equals(ShadowToast.getTextOfLatestToast())));

		// PocketConfigs, opened again, shows it and lets it go
		PocketConfigs again = Device.configs(1);
		assertEquals("PTP-II\n", ((TextView) again.findViewById(R.id.bluetooth_printer_name)).getText().toString());
		// A second press releases the printer: the stored address is cleared to "" and the name
		// shows the "none" string.
		again.findViewById(R.id.bluetooth_printer_button).performClick();
		assertEquals("", Pref.getString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS));
		assertEquals(again.getString(R.string.nessuna), ((TextView) again.findViewById(R.id.bluetooth_printer_name)).getText().toString());
	}

	@Test
	public void noPairedDeviceCannotBeChosen() throws Exception {
		Host.database();
		paired(Collections.emptySet());
		PocketConfigs pc = Device.configs(1);
		BluetoothDeviceSelect sel = select(pc).get();
		ListView paired = sel.findViewById(R.id.paired_devices);
		// With no bonded devices the list holds a single no-devices row.
		assertEquals(sel.getString(R.string.no_devices), paired.getItemAtPosition(0));
		paired.performItemClick(paired.getChildAt(0), 0, 0);
		// The outcome of this wait is not asserted; the next line fails if no dialog came up.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(sel.getString(R.string.io_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The screen stays open and nothing is stored after the failed choice.
		assertEquals(false, sel.isFinishing());
		assertEquals("", Pref.getString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS));
	}
}
