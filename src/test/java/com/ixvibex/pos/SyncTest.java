package com.ixvibex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.PocketConfigs;
import com.ixvibex.pos.utils.Static;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import posserver.PosServer;

/** From PocketConfigs the server address is entered and the catalogue synchronised. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	/**
	 * Reads Static.dataBase, so Host.database() must have run before any count.
	 */
	static long count(String table) {
		return DatabaseUtils.queryNumEntries(Static.dataBase, table);
	}

	@Test
	public void serverAddressThenSyncFillsTheDatabase() throws Exception {
		PosServer server = Host.server();
		try {
			Host.database();
			Login login = Robolectric.buildActivity(Login.class).setup().get();
			// Presses 9, 9, 9, 9 and OK on the login keypad; the started MainClient intent is
			// taken from the Login shadow on the next line.
			LoginTest.type(login, R.id.key9, R.id.key9, R.id.key9, R.id.key9, R.id.keyOk);
			MainClient main = Robolectric.buildActivity(MainClient.class, shadowOf(login).getNextStartedActivity()).setup().get();
			// The neutral button of the dialog MainClient shows at start; its click leads to the
			// PocketConfigs start checked below.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			// Lets the click's posted work run so the started activity is recorded before it is
			// read.
			ShadowLooper.idleMainLooper();
			Intent configs = shadowOf(main).getNextStartedActivity();
			assertEquals(PocketConfigs.class.getName(), configs.getComponent().getClassName());
			PocketConfigs pc = Robolectric.buildActivity(PocketConfigs.class, configs).setup().get();

			((EditText) pc.findViewById(R.id.server_ip_address)).setText("127.0.0.1");
			pc.findViewById(R.id.server_ip_savebutton).performClick();
			// the sync's confirmation, once /getaccountserver answered (its progress dialog is an AlertDialog too)
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
			// By the time the confirmation shows, the saved address is already in the static
			// configuration.
			assertEquals("127.0.0.1", Static.Configs.serverIP);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The sync writes on another thread, so this polls until at least one product and more
			// than three operators are present.
			assertTrue(Host.waitFor(() -> count("product") > 0 && count("operator") > 3));

			Login again = Robolectric.buildActivity(Login.class).setup().get();
			// A second login with 1, 1, 1, 1 must now open MainClient, using the operators the
			// sync brought in.
			LoginTest.type(again, R.id.key1, R.id.key1, R.id.key1, R.id.key1, R.id.keyOk);
			assertEquals(MainClient.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The server is stopped even when an assertion fails, so the next test can start its
			// own.
			server.stop();
		}
	}

	@Test
	public void syncWithNoServerShowsTheIOError() throws Exception {
		Host.database();
		// PocketConfigs is given operator 1 directly; no server is running in this test.
		Intent intent = new Intent().putExtra("operatore", 1);
		PocketConfigs pc = Robolectric.buildActivity(PocketConfigs.class, intent).setup().get();
		pc.findViewById(R.id.user_configs_syncbutton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for a dialog that is neither the confirmation nor the progress dialog, which is
		// the error raised by the failed connection.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		assertEquals(pc.getString(R.string.io_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed sync leaves the product table empty.
		assertEquals(0, count("product"));
	}
}
