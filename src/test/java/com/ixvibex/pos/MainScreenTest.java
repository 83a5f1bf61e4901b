/*
 * Runs MainClient's table map against the local POS-server replacement, which setUp starts fresh
 * for each test, with push off and this device's catalogue synchronised before any test builds its
 * MainClient. Tests arrange bills in server.state first, then act through the views, tapping
 * cells, tabs, menu entries and dialog buttons. They check the screen, server.received() (the
 * request lines the server got) and server.state. The static helpers find a cell by its label in
 * the grid's current child views, read its status drawable, and read the latest popup or dialog.
 * Tests that change global state, such as Static.Configs.restrict_table or the default time zone,
 * put it back in a finally block.
 */
package com.ixvibex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.admin.PocketConfigs;
import com.ixvibex.pos.order.Comanda;
import com.ixvibex.pos.shifts.TurniDlg;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.TimeZone;

import posserver.PosServer;
import posserver.PosState;

/** The table map of MainClient (rooms, tables and their state from the server), opening a
 *  table, the side menu, the server time check and the inactivity logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** another device, holding bills on the server */
	static final String OTHER = "0badc0ffee0ddba11";

	/**
	 * A new server for each test; tests read its state and received() directly.
	 */
	PosServer server;

	@Before
	public void setUp() throws Exception {
		server = serverWithCatalogue();
	}

	@After
	public void tearDown() {
		// Also runs after the test that stops the server itself.
		server.stop();
	}

	// ---------------------------------------------------------------- helpers (also used by TableActionsTest)

	/** the POS-server replacement running (without push) and this device's catalogue synchronised from it */
	static PosServer serverWithCatalogue() throws Exception {
		PosServer server = Host.server();
		server.setPushEnabled(false);
		Host.database();
		// SynchronizeTask needs an activity, so a set-up Login is used as its host; a sync that
		// does not finish within Host.waitFor's limit throws and fails setUp.
		Host.sync(Robolectric.buildActivity(Login.class).setup().get());
		return server;
	}

	/** MainClient as Login starts it for the operator, with its table map laid out */
	static MainClient mainClient(int operator) throws Exception {
		// The same extra Login puts on the intent: the operator id under "operatore".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainClient.class).putExtra("operatore", operator);
		return mainClient(intent);
	}

	static MainClient mainClient(Intent intent) throws Exception {
		MainClient main = Robolectric.buildActivity(MainClient.class, intent).setup().get();
		// The map lays out its cells asynchronously; until the grid has a child, every helper
		// below would find no cell.
		assertTrue(Host.waitFor(() -> main.mainPage.gridView.getChildCount() > 0));
		return main;
	}

	/** the map's cell of the table with that label */
	static View table(MainClient main, String label) {
		GridView grid = main.mainPage.gridView;
		// Only the grid's current child views are searched, that is, the cells on screen. Labels
		// must match exactly, so "1" never matches "T1".
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView t = grid.getChildAt(i).findViewById(R.id.grid_table_id);
			if (t != null && label.equals(t.getText().toString()))
				return grid.getChildAt(i);
		}
		return null;
	}

	/** the labels of the tables the map shows */
	static String labels(MainClient main) {
		GridView grid = main.mainPage.gridView;
		StringBuilder b = new StringBuilder();
		// Labels are joined by single spaces in child order, e.g. "1 2 3 4", so a waitFor can
		// compare the whole map with one string. Every cell must have a grid_table_id view.
		for (int i = 0; i < grid.getChildCount(); i++)
			b.append(b.length() > 0 ? " " : "").append(((TextView) grid.getChildAt(i).findViewById(R.id.grid_table_id)).getText());
		return b.toString();
	}

	/** the status strip the cell shows (drawable resource) */
	static int status(MainClient main, String label) {
		View cell = table(main, label);
		// A missing cell gives 0 instead of throwing, so a waitFor on the status keeps polling
		// while the map is rebuilt.
		if (cell == null)
			return 0;
		// The resource the ImageView's drawable was created from, compared with
		// R.drawable.table_status_*.
		return shadowOf(((ImageView) cell.findViewById(R.id.grid_table_status)).getDrawable()).getCreatedFromResId();
	}

	/** the cell's button (its id is the cell's position) */
	static View button(MainClient main, String label) {
		// A label not on the map leaves cell null, and the loop throws.
		ViewGroup cell = (ViewGroup) table(main, label);
		// Only direct children are searched, and the first PosButton wins.
		for (int i = 0; i < cell.getChildCount(); i++)
			if (cell.getChildAt(i) instanceof PosButton)
				return cell.getChildAt(i);
		return null;
	}

	static void tap(MainClient main, String label) {
		// performClick goes through the listeners the map set on the button, as a real tap would.
		button(main, label).performClick();
	}

	static void longTap(MainClient main, String label) {
		button(main, label).performLongClick();
	}

	static View withText(View root, String text) {
		return Host.withText(root, text);
	}

	static PopupWindow popup() {
		// The latest PopupWindow the application shadow recorded, i.e. the quick-action popup most
		// recently shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** chooses the item of the quick-action popup on screen */
	static void choose(String title) {
		PopupWindow p = popup();
		// A popup already closed, for instance by an earlier non-sticky choice, fails here instead
		// of clicking a view no longer on screen.
		assertTrue(p.isShowing());
		View item = withText(p.getContentView(), title);
		assertNotNull("popup item " + title, item);
		item.performClick();
	}

	/** the message of the alert on screen (AlertDialog or the app's CustomAlertDialog) */
	static String alertText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null while no dialog is up, or after the latest one was dismissed, so waitFor keeps
		// polling.
		if (d == null || !d.isShowing())
			return null;
		// An AlertDialog's message comes from its shadow; any other dialog is read from its
		// custom_alert_message view, which gives null if it has none.
		if (d instanceof AlertDialog)
			return String.valueOf(shadowOf((AlertDialog) d).getMessage());
		TextView t = d.findViewById(R.id.custom_alert_message);
		return t == null ? null : t.getText().toString();
	}

	static Intent startedComanda(Activity a) throws InterruptedException {
		// peek leaves the intent in place while waiting; getNextStartedActivity then takes it, so
		// a later check starts from the next one.
		assertTrue(Host.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Comanda.class.getName(), i.getComponent().getClassName());
		return i;
	}

	// ---------------------------------------------------------------- the map

	@Test
	public void mapShowsTheRoomsAndTablesWithTheirStateRefreshedFromTheServer() throws Exception {
		// the map as synchronised: room Sala (the first) with its tables, all free
		MainClient main = mainClient(3);
		// The first room shown is expected to hold exactly these four cells, in this order.
		assertEquals("1 2 3 4", labels(main));
		assertEquals(R.drawable.table_status_libero, status(main, "1"));

		// tables taken meanwhile: 1 served, 2 held by another device; the refresh button asks the server
		server.state.addItem(server.state.getBill(1, null, 3, OTHER, false, true), 3);
		// The same call as in tableHeldByAnotherDeviceShowsTheBusyMessage, where the bill stays
		// locked by OTHER; on the map it shows as occupato.
		server.state.getBill(2, null, 4, OTHER, true, true);
		main.findViewById(R.id.refresh_grid).performClick();
		// Only table 1 is waited for; the other cells are read right after, as they come from the
		// same refresh.
		assertTrue(Host.waitFor(() -> status(main, "1") == R.drawable.table_status_servito));
		assertEquals(R.drawable.table_status_occupato, status(main, "2"));
		assertEquals(R.drawable.table_status_libero, status(main, "3"));
		// The refresh request is "GT?" followed by this device's ANDROID_ID.
		assertTrue(server.received().contains("GT?" + Host.AID));

		// the other room's tab shows its tables
		withText(main.findViewById(R.id.sale_toolbar), "Terrazza").performClick();
		// Switching rooms rebuilds the grid, hence the wait.
		assertTrue(Host.waitFor(() -> "T1 T2".equals(labels(main))));
		// the filters: only the busy tables of the room, then only the free ones
		withText(main.findViewById(R.id.sale_toolbar), "Sala").performClick();
		main.findViewById(R.id.main_busy).performClick();
		assertTrue(Host.waitFor(() -> "1 2".equals(labels(main))));
		main.findViewById(R.id.main_free).performClick();
		assertTrue(Host.waitFor(() -> "3 4".equals(labels(main))));
	}

	// ---------------------------------------------------------------- open a table

	@Test
	public void tapOnATableLocksItsBillAndOpensTheOrderScreen() throws Exception {
		PosState.Bill bill = server.state.getBill(1, null, 3, OTHER, false, true);
		server.state.addItem(bill, 3);
		// the waiter logs in with the PIN and taps table 1 on the map
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// PIN 1111 is expected to log in operator 3, as checked below.
		LoginTest.type(login, R.id.key1, R.id.key1, R.id.key1, R.id.key1, R.id.keyOk);
		// MainClient is built from the intent Login itself started, so the extras are Login's, not
		// the helper's.
		MainClient main = mainClient(shadowOf(login).getNextStartedActivity());
		tap(main, "1");

		Intent comanda = startedComanda(main);
		assertEquals(bill.id, comanda.getLongExtra("conto", -1));
		assertEquals(3, comanda.getIntExtra("operatore", -1));
		// The open request joins the table, the bill's nickname, the operator and the ANDROID_ID
		// with &, e.g. "GC?1&<nickname>&3&5e1f0a2b3c4d5e6f".
		assertTrue(server.received().contains("GC?1&" + bill.nickname + "&3&" + Host.AID));
		// Opening takes the bill's lock on the server for this device and operator 3.
		assertEquals(Host.AID, bill.lockedBy);
		assertEquals(3, bill.lockOp);
		// the bill and its order are on the device for the order screen
		assertEquals(1, SyncTest.count("comanda"));

		// back from the order screen, which printed the pre-bill and let the bill go: the map asks the server again
		server.state.setPreconto(bill.id);
		// The server is changed as the order screen would leave it, before the return is
		// delivered.
		server.state.unlock(bill.id);
		// This delivers the result to MainClient as if the order screen had finished with request
		// code COMANDA_CODE.
		shadowOf(main).receiveResult(comanda, MainClient.COMANDA_CODE, new Intent());
		assertTrue(Host.waitFor(() -> status(main, "1") == R.drawable.table_status_preconto));
		// The bill's local comanda rows are gone once the map has refreshed after the return.
		assertEquals(0, SyncTest.count("comanda"));
	}

	@Test
	public void restrictedTablesAreOnlyForTheirOwnWaiter() throws Exception {
		server.state.addItem(server.state.getBill(1, null, 3, OTHER, false, true), 3);
		// The server setting reaches the device only through the sync at 1167; the wait below
		// makes sure it arrived before the tap.
		server.state.object("settings").addProperty("restrict_tables", 1);
		try {
			MainClient main = mainClient(4);
			main.findViewById(R.id.sync_cmd).performClick();
			assertTrue(Host.waitFor(() -> Static.Configs.restrict_table));
			// Only requests sent after the tap are checked, so the sync's own requests do not
			// count.
			int before = server.received().size();
			tap(main, "1");
			assertTrue(Host.waitFor(() -> main.getString(R.string.operator_not_allowed).equals(alertText())));
			// The refusal is decided on the device: no lock request is sent for the table.
			assertFalse(server.received().subList(before, server.received().size()).stream().anyMatch(l -> l.startsWith("GC?")));
		} finally {
			// Static.Configs outlives the activity, so the flag is reset for the tests that
			// follow.
			Static.Configs.restrict_table = false;
		}
	}

	@Test
	public void backKeyAsksBeforeLeavingTheApp() throws Exception {
		MainClient main = mainClient(3);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The exit dialog is posted, so the looper must run before it can be found.
		ShadowLooper.idleMainLooper();
		// The key alone does not close the activity; only OK in the dialog does.
		assertFalse(main.isFinishing());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.app_exit_confirm), ((TextView) ask.findViewById(R.id.comanda_exit_text)).getText().toString());
		ask.findViewById(R.id.comanda_exit_ok).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tapOnAFreeTableOpensANewBill() throws Exception {
		MainClient main = mainClient(3);
		tap(main, "4");

		Intent comanda = startedComanda(main);
		// The tap made the server create a bill for table 4, locked by this device.
		PosState.Bill bill = server.state.findBill(4, null);
		assertNotNull(bill);
		assertEquals(bill.id, comanda.getLongExtra("conto", -1));
		assertEquals(Host.AID, bill.lockedBy);
	}

	@Test
	public void tableHeldByAnotherDeviceShowsTheBusyMessage() throws Exception {
		PosState.Bill bill = server.state.getBill(2, null, 4, OTHER, true, true);
		MainClient main = mainClient(3);
		tap(main, "2");

		assertTrue(Host.waitFor(() -> main.getString(R.string.table_busy).equals(alertText())));
		assertNull(shadowOf(main).getNextStartedActivity());
		// The tap leaves the other device's lock in place.
		assertEquals(OTHER, bill.lockedBy);
		// after OK the map takes the next tap
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Lets the dismissal run before the next tap.
		ShadowLooper.idleMainLooper();
		tap(main, "3");
		// A free table now opens normally, so the refused tap did not leave the map blocked.
		startedComanda(main);
	}

	@Test
	public void serverUnreachableWhenOpeningShowsTheIOError() throws Exception {
		MainClient main = mainClient(3);
		// The server stops only after the map has loaded, so the only request that fails is the
		// open; tearDown still calls stop again.
		server.stop();
		tap(main, "1");
		assertTrue(Host.waitFor(() -> main.getString(R.string.io_error).equals(alertText())));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- side menu

	@Test
	public void sideMenuEntriesOpenWhatTheyName() throws Exception {
		MainClient main = mainClient(3);
		View sideMenu = main.findViewById(R.id.side_menu);
		main.findViewById(R.id.show_configs).performClick();
		assertTrue(sideMenu.isShown());
		// Operator 3 is expected to be named Mario in the synchronised data.
		assertEquals("Mario", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// The shifts entry is hidden unless PREF_SHIFTS is on, as the next test sets it.
		assertEquals(View.GONE, main.findViewById(R.id.shift).getVisibility());

		// settings
		main.findViewById(R.id.configuration).performClick();
		Intent configs = shadowOf(main).getNextStartedActivity();
		assertEquals(PocketConfigs.class.getName(), configs.getComponent().getClassName());
		assertEquals(3, configs.getIntExtra("operatore", -1));

		// synchronise: the whole catalogue again, the menu closed
		int before = server.received().size();
		main.findViewById(R.id.sync_cmd).performClick();
		// The menu closes at once, before the sync's requests go out.
		assertFalse(sideMenu.isShown());
		// "G2?" and "GP?" must both appear among the requests that followed the click.
		assertTrue(Host.waitFor(() -> server.received().subList(before, server.received().size()).contains("G2?" + Host.AID)));
		assertTrue(server.received().subList(before, server.received().size()).contains("GP?" + Host.AID));

		// logout
		main.findViewById(R.id.show_configs).performClick();
		main.findViewById(R.id.logout).performClick();
		assertTrue(main.isFinishing());
		// Logout sets RESULT_COMANDA_RETURN as the result before finishing.
		assertEquals(MainClient.RESULT_COMANDA_RETURN, shadowOf(main).getResultCode());
	}

	@Test
	public void shiftsEntryOpensTheShiftsDialogWhenShiftsAreOn() throws Exception {
		// The preference is set before MainClient is built.
		PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SHIFTS, 1);
		MainClient main = mainClient(3);
		View shift = main.findViewById(R.id.shift);
		assertEquals(View.VISIBLE, shift.getVisibility());
		shift.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TurniDlg);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- server time, inactivity

	@Test
	public void serverTimeInAnotherZoneShowsTheTimeDialog() throws Exception {
		TimeZone device = TimeZone.getDefault();
		try {
			// The device runs on UTC while the server reports Pacific/Kiritimati (UTC+14), so
			// their clocks differ by fourteen hours.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			server.state.object("server").addProperty("timezone", "Pacific/Kiritimati");
			MainClient main = mainClient(3);
			// The dialog appears by itself after the map loads, with no user action.
			assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ServerTimeInfoDialog));
			Dialog dlg = ShadowDialog.getLatestDialog();
			assertTrue(dlg.isShowing());
			assertEquals("Pacific/Kiritimati", ((TextView) dlg.findViewById(R.id.server_timezone)).getText().toString());

			// time_adjust closes the dialog and opens the system date settings.
			dlg.findViewById(R.id.time_adjust).performClick();
			assertFalse(dlg.isShowing());
			assertEquals(Settings.ACTION_DATE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		} finally {
			TimeZone.setDefault(device);
		}
	}

	@Test
	public void inactivityLogsOutAfterTheChosenTimeAndTouchesPostponeIt() throws Exception {
		PosPreferences.Pref.setInteger(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_LOGOUT_TIMER, 1); // 30 s
		MainClient main = mainClient(3);
		// Without the touch, 20 s plus 20 s would be 40 s of inactivity, past the 30 s limit. The
		// touch restarts the count, so after the second 20 s only 20 s have passed and the
		// activity is still open; after 11 s more, 31 s have passed and it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		main.onUserInteraction();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(main.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(main.isFinishing());
	}
}
