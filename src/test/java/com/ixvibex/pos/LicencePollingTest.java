package com.ixvibex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvibex.pos.admin.Device;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import posserver.PosServer;

/**
 * Licence polling (LicenseTask GQ?). MainClient.startRepeatingTask, which schedules it, has no caller
 * and the app has no place for one; this test starts behind that missing join, with the table map's own method.
 */
@RunWith(RobolectricTestRunner.class)
public class LicencePollingTest {

	@Test
	public void pollingIsRefusedByTheServer() throws Exception {
		PosServer server = Host.server();
		try {
			Host.database();
			PosPreferences.Pref.setString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME, "Banco");
			MainClient main = Device.login("9999");
			main.startRepeatingTask();
			assertTrue(Host.waitFor(() -> "nessuna licenza disponibile".equals(ShadowToast.getTextOfLatestToast())));
			assertTrue(server.received().contains("GQ?Banco&" + Host.AID));
			assertEquals(false, MainClient.hasTransferableLicense());
			main.stopRepeatingTask();
		} finally {
			server.stop();
		}
	}
}
