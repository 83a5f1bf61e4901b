/*
 * Checks two outputs of the app: the log file written when the version label on Login is
 * long-pressed, and a message sent to the POS server from a table's popup. The first test needs
 * only the local database from Host.database(). The second runs a server, seeds a bill on table 1,
 * and reads back the message the server stored.
 */
package com.ixvibex.pos.utils.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import posserver.PosServer;

/** The log file saved from Login, and the messages the app sends to the POS server. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

	@Test
	public void longPressOnTheVersionSavesTheDeviceLog() throws Exception {
		Host.database();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// A known line is written to the Android log before saving, so the saved file can be
		// searched for it.
		Log.i("LoggingTest", "order 12 sent to the kitchen");

		login.findViewById(R.id.versione).performLongClick();

		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(d).getMessage().toString();
		// The alert's message is the prefix followed by the file path, so removing the prefix
		// gives the file to read.
		assertTrue(message, message.startsWith("LOG saved in "));
		File saved = new File(message.substring("LOG saved in ".length()));
		assertTrue(saved.getPath().endsWith("logfile.txt"));
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("order 12 sent to the kitchen"));
	}

	@Test
	public void messageFromTheTableMapReachesTheServer() throws Exception {
		PosServer server = Host.server();
		try {
			server.state.newBillOnTable(1, 1);
			Device.synced();
			MainClient main = Device.login("9999");
			GridView grid = main.findViewById(R.id.table_grid);
			Host.button(grid.getChildAt(0)).performLongClick();
			// The popup comes from a long press on the first table and is awaited on the
			// application's shadow before the messages item is chosen.
			assertTrue(Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
			Device.popupItem(main.getString(R.string.messages));

			Dialog dlg = ShadowDialog.getLatestDialog();
			((EditText) dlg.findViewById(R.id.message_edit)).setText("Portate il pane");
			dlg.findViewById(R.id.msg_send_server).performClick();
			// Exactly one message row is expected, holding the operator name, the table label, the
			// text and the device id.
			assertTrue(Host.waitFor(() -> server.state.messages().size() == 1));
			JsonObject m = server.state.messages().get(0);
			assertEquals("Amministratore", m.get("operatore").getAsString());
			assertEquals("1 (Sala)", m.get("tavolo").getAsString());
			assertEquals("Portate il pane", m.get("msg").getAsString());
			assertEquals(Host.AID, m.get("device").getAsString());
		} finally {
			server.stop();
		}
	}
}
