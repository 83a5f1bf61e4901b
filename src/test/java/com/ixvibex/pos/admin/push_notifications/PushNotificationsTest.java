/*
 * Checks that a push from the server makes the table map synchronise again. The test syncs, logs
 * in so MainClient holds the application's push manager, changes a room on the server, sends
 * REFRESH_ROOMS and polls the local RoomList until it shows the new name. It counts the server's
 * received requests before the push, so only the requests caused by the push are checked.
 */
package com.ixvibex.pos.admin.push_notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixvibex.pos.Host;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.WaiterApplication;
import com.ixvibex.pos.admin.Device;
import com.ixvibex.pos.admin.RoomList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import posserver.PosServer;

/** Push-triggered sync: the table map's push manager receives the server's push and runs the sync it names. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

	@Test
	public void pushedRoomsChangeIsSynchronised() throws Exception {
		PosServer server = Host.server();
		try {
			Device.synced();
			MainClient main = Device.login("9999");
			assertSame(WaiterApplication.getInstance().getPushNotificationsManager(), main.pushNotificationsManager);

			// The change is made only on the server; the device sees it only if the push sync
			// fetches the rooms again.
			server.state.find("rooms", "id", 2).addProperty("descr", "Giardino");
			int before = server.received().size();
			server.push(CommandType.REFRESH_ROOMS.longValue());
			// Each poll idles the main looper for 100 ms so that work the push manager posts to
			// the main thread can run between checks.
			assertTrue(Host.waitFor(() -> {
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return "Giardino".equals(new RoomList().getNameById(2));
			}));
			// Exactly two requests follow the push: the nickname request SN? first, then GR? with
			// the device id.
			List<String> sent = server.received().subList(before, server.received().size());
			assertEquals(2, sent.size());
			assertTrue(sent.get(0).startsWith("SN?"));
			assertEquals("GR?" + Host.AID, sent.get(1));
		} finally {
			server.stop();
		}
	}
}
