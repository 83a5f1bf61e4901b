/*
 * Checks the device setup screen PocketConfigs, opened through Device.configs as the side menu
 * opens it, against a local PosServer or LicenseStore where a test needs one. The nickname and
 * local-preference tests save values, read them back through RoomList, Login, MainClient and a
 * second PocketConfigs, and check what the server received. The server-address test runs with no
 * server, so the address check fails. The licence tests skip the screen's own licence check: each
 * writes a licence file, then starts AddLicenseTask or RemoteCheckLicenseTask directly and waits
 * on latestMessage() for the dialog text the task shows.
 */
package com.ixvibex.pos.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.AddLicenseTask;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.RemoteCheckLicenseTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import posserver.LicenseStore;
import posserver.PosServer;

import static com.ixvibex.pos.utils.preferences.PosPreferences.PREFERENCE_GROUP_LOCAL;
import static com.ixvibex.pos.utils.preferences.PosPreferences.Pref;

/** Setting up the device and the licence: PocketConfigs as the side menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class PocketConfigsTest {

	/**
	 * Maps an option key to its row by index: the row order of waiters_option_list is taken to
	 * match the order of user_options_array_key, so a key at index 3 gives child 3; an unknown key
	 * fails the test with an AssertionError that names the key.
	 */
	static View option(PocketConfigs pc, String key) {
		String[] keys = pc.getResources().getStringArray(R.array.user_options_array_key);
		ViewGroup list = pc.findViewById(R.id.waiters_option_list);
		for (int i = 0; i < keys.length; i++)
			if (keys[i].equals(key))
				return list.getChildAt(i);
		throw new AssertionError(key);
	}

	/**
	 * Gives null both when no alert has been shown yet and when the latest one has no message, so
	 * a waitFor polling this helper keeps polling instead of throwing.
	 */
	static String latestMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void nicknameIsSentWithTheSyncAndTheRoomsAreReadBack() throws Exception {
		// The nickname reaches the server only through the sync, so a running server is needed
		// here; the finally block stops it even when an assertion fails.
		PosServer server = Host.server();
		try {
			Host.database();
			PocketConfigs pc = Device.configs(1);
			((EditText) pc.findViewById(R.id.nickname)).setText("Sala grande 2");
			pc.findViewById(R.id.nickname_savebutton).performClick();
			assertEquals(pc.getString(R.string.save_done), ShadowToast.getTextOfLatestToast());

			// The sync sends the saved nickname, which the server stores under the device id
			// Host.AID and logs as the SN? request checked below.
			Device.synced();
			assertEquals("Sala grande 2", server.state.nicknames().get(Host.AID));
			assertTrue(server.received().contains("SN?Sala grande 2&" + Host.AID));

			// RoomList reads the rooms the sync wrote to the local database, so these counts and
			// names are those of the server's catalogue.
			RoomList rooms = new RoomList();
			assertEquals(2, rooms.size());
			assertEquals("Sala", rooms.getName(0));
			assertEquals(4, rooms.getTablesById(1));
			assertEquals("Terrazza", rooms.getNameByTableId(5));
			assertEquals(2, rooms.getTablesById(2));

			// A fresh screen shows the nickname again, so the value is read back from storage
			// rather than kept by the first screen.
			PocketConfigs again = Device.configs(1);
			assertEquals("Sala grande 2", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void localPreferencesAreKeptAndUsedByLoginAndTheTableMap() {
		Host.database();
		PocketConfigs pc = Device.configs(1);
		((Spinner) option(pc, "logout_automatico").findViewById(R.id.item_spinner)).setSelection(1);	// 30 seconds
		((Switch) option(pc, "mostra_descrizioni_secondarie").findViewById(R.id.item_switch)).setChecked(true);
		// The spinner's selection listener runs from the main looper, so it is idled before the
		// stored value is read; position 1 is stored as the integer 1.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Pref.getInteger(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_LOGOUT_TIMER));

		Static.Configs.mostra_descrizioni_secondarie = false;
		MainClient main = Device.login("9999");		// Login loads the configuration
		assertTrue(Static.Configs.mostra_descrizioni_secondarie);
		// 29 seconds is one short of the 30 s timer, so the table map is still open; 2 more
		// seconds take it to 31 s and past the timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(main.isFinishing());			// logged out after 30 s without a touch

		// A new screen shows both stored choices, so the options are loaded from the local
		// preferences rather than from the first screen's views.
		PocketConfigs again = Device.configs(1);
		assertEquals(1, ((Spinner) option(again, "logout_automatico").findViewById(R.id.item_spinner)).getSelectedItemPosition());
		assertTrue(((Switch) option(again, "mostra_descrizioni_secondarie").findViewById(R.id.item_switch)).isChecked());
	}

	@Test
	public void serverAddressWithNoServerIsNotSaved() throws Exception {
		Host.database();
		PocketConfigs pc = Device.configs(1);
		((EditText) pc.findViewById(R.id.server_ip_address)).setText("127.0.0.1");
		// No server is started in this test, so the address check fails; setting a different value
		// first lets the last assertion show that the failed save left it unchanged.
		Static.Configs.serverIP = "127.0.0.2";
		pc.findViewById(R.id.server_ip_savebutton).performClick();
		assertTrue(Host.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));	// the wait dialog
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.error_toast_text);
		assertEquals(pc.getString(R.string.error), toast.getText().toString());
		assertEquals("127.0.0.2", Static.Configs.serverIP);
	}

	// ---- licence: no licence check is passed here (no licence file of this device), so the licence section
	// stays hidden; the tests start behind that check, with the tasks its buttons start.

	static void licenceFile(PocketConfigs pc) throws Exception {
		// Mode 0 opens the file private to the app; any contents make the file exist, which is all
		// the licence tasks below need from it.
		try (FileOutputStream out = pc.openFileOutput(Login.RCH_INI, 0)) {
			out.write("ABCD1234".getBytes());
		}
	}

	@Test
	public void licenceTransferIsRefusedByThePosServer() throws Exception {
		PosServer server = Host.server();
		try {
			Host.database();
			PocketConfigs pc = Device.configs(1);
			licenceFile(pc);
			View section = pc.findViewById(R.id.license_section);
			assertEquals(View.GONE, section.getVisibility());

			// Started on the thread-pool executor so the task's network work runs off the main
			// thread while Host.waitFor polls for its result dialog.
			new AddLicenseTask(pc, section).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			assertTrue(Host.waitFor(() -> pc.getString(R.string.license_check_ko).equals(latestMessage())));
			// The request the task sent is in the server's log even though the server refused the
			// transfer, and the licence file is left in place.
			assertTrue(server.received().contains("GU?" + Host.AID));
			assertFalse(MainClient.hasTransferableLicense());
			assertTrue(new File(pc.getFilesDir(), Login.RCH_INI).exists());
			assertEquals(View.GONE, section.getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void remoteLicenceCheckIsRefusedByTheLicenceStore() throws Exception {
		LicenseStore store = new LicenseStore();
		store.start();
		try {
			Host.database();
			// Both the internet probe and the licence URL point to the same local store, so its
			// connection count of two covers both requests.
			Pref.setString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INTERNET_CHECK_ADDRESS, "127.0.0.1:" + store.port());
			Pref.setString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_LICENSE_CHECK_URL, "https://127.0.0.1:" + store.port() + "/api/v1/garcon-licenses/");
			PocketConfigs pc = Device.configs(1);
			licenceFile(pc);

			new RemoteCheckLicenseTask(pc, pc.findViewById(R.id.license_section)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			assertTrue(Host.waitFor(() -> pc.getString(R.string.io_error).equals(latestMessage())));
			assertEquals(2, store.connections());		// the internet probe, then the licence request
			assertFalse(MainClient.hasTransferableLicense());
		} finally {
			store.stop();
		}
	}

	@Test
	public void remoteLicenceCheckWithoutInternetSaysSo() throws Exception {
		// The store is started only to get a free port and is stopped at once, so nothing listens
		// there and the internet probe fails.
		LicenseStore closed = new LicenseStore();
		int port = closed.port();
		closed.stop();
		Host.database();
		Pref.setString(PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_INTERNET_CHECK_ADDRESS, "127.0.0.1:" + port);
		PocketConfigs pc = Device.configs(1);

		new RemoteCheckLicenseTask(pc, pc.findViewById(R.id.license_section)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		assertTrue(Host.waitFor(() -> pc.getString(R.string.device_no_internet).equals(latestMessage())));
		assertFalse(MainClient.hasTransferableLicense());
	}
}
