package com.ixvibex.pos.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.MainPage;
import com.ixvibex.pos.admin.PocketConfigs;
import com.ixvibex.pos.order.Comanda;
import com.ixvibex.pos.order.MessageDialog;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import posserver.EscPosPrinter;
import posserver.PosServer;
import print.Print;

/**
 * The tickets the app prints, each started where the user starts it, read back from the printer that
 * got them: the network printers of the server's data file (each on an EscPosPrinter stand-in, its port set in
 * the server's devices before the synchronisation), the Bluetooth printer (print.Print) and the Sunmi
 * built-in printer (AidlUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

	static final int[] CUT = {0x1D, 'V', 'A', 0};

	PosServer server;
	/** the network printers of the server's data file, by device name, each on its own stand-in */
	final Map<String, EscPosPrinter> printers = new LinkedHashMap<>();

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		for (JsonObject d : server.state.rows("devices")) {
			EscPosPrinter p = new EscPosPrinter(0);
			p.start();
			d.addProperty("port", p.port());
			printers.put(d.get("name").getAsString(), p);
		}
		// TableGrid takes a room's colour as an index of its palette
		for (JsonObject r : server.state.rows("rooms"))
			r.addProperty("color", r.get("id").getAsInt());
		server.state.rows("happy_hours").get(0).addProperty("weekmask", 0);	// list prices at any hour of the run
		Host.database();
		sync();
	}

	/** the catalogue, tables and devices from the server, as the settings' synchronisation does */
	static void sync() throws InterruptedException {
		Host.sync(Robolectric.buildActivity(Login.class).setup().get());
	}

	@After
	public void tearDown() throws Exception {
		for (EscPosPrinter p : printers.values())
			p.stop();
		server.stop();
	}

	MainClient main(int operator) {
		return Robolectric.buildActivity(MainClient.class, new Intent().putExtra("operatore", operator)).setup().get();
	}

	/** taps the table at that grid position on the main screen and returns the order screen it opens */
	Comanda openTable(MainClient main, int position) throws Exception {
		MainPage page = ReflectionHelpers.getField(main, "mainPage");
		page.gridView.performItemClick(null, position, position);
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Comanda.class, i).setup().get();
	}

	/** on the order screen: taps the category in the department list, then the product's button in the grid */
	static void order(Comanda c, String category, String product) {
		ListView cats = c.findViewById(R.id.category_list);
		for (int i = 0; i < cats.getAdapter().getCount(); i++) {
			View v = cats.getAdapter().getView(i, null, cats);
			if (category.equals(((CategoryList.Category) v.getTag()).name))
				v.findViewById(i).performClick(); // the row's button, its id set to the row
		}
		GridView prods = c.findViewById(R.id.product_grid);
		for (int i = 0; i < prods.getAdapter().getCount(); i++) {
			View v = prods.getAdapter().getView(i, null, prods);
			if (product.equals(((TextView) v.findViewById(R.id.grid_item_text)).getText().toString()))
				v.findViewById(i).performClick(); // the button, its id set to the position
		}
		ShadowLooper.idleMainLooper();
	}

	/** sends the order of the screen as the user does: send button, then "send" in the confirm dialog */
	void send(Comanda c) throws InterruptedException {
		c.findViewById(R.id.comanda_send).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific).performClick();
	}

	boolean serverGot(String command) {
		for (String line : server.received())
			if (line.startsWith(command))
				return true;
		return false;
	}

	@Test
	public void sendOrderPrintsEachKitchenTicketAndTheSummary() throws Exception {
		Comanda c = openTable(main(3), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.coperti_back).performClick();
		order(c, "Pizze", "Margherita");
		order(c, "Bevande", "Birra");
		send(c);
		assertTrue(Host.waitFor(() -> serverGot("SC?")));

		EscPosPrinter.Job kitchen = printers.get("Cucina").printed().get(0);
		EscPosPrinter.Job bar = printers.get("Bar").printed().get(0);
		EscPosPrinter.Job summary = printers.get("Riepilogo").printed().get(0);
		assertTrue(kitchen.lines().contains("1 x Margherita"));
		assertTrue(!kitchen.text.contains("Birra"));
		assertTrue(bar.lines().contains("1 x Birra"));
		assertTrue(!bar.text.contains("Margherita"));
		assertTrue(kitchen.lines().contains("Cucina") && bar.lines().contains("Bar"));
		assertTrue(summary.text.contains("Margherita") && summary.text.contains("Birra"));
		for (EscPosPrinter.Job j : new EscPosPrinter.Job[]{kitchen, bar, summary}) {
			assertTrue(j.text.contains("Tavolo 1"));
			assertTrue(j.commands.contains("ESC a 0"));
			assertTrue(j.has(CUT));
		}
		// the status check before sending asked each kitchen printer once
		assertTrue(printers.get("Cucina").jobs().get(0).has(0x10, 0x04, 1));
	}

	@Test
	public void itemsSeparatedPrintOneKitchenTicketEach() throws Exception {
		server.state.data.getAsJsonObject("comanda_configs").addProperty("separa_item", true);
		sync();
		Comanda c = openTable(main(3), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.coperti_back).performClick();
		order(c, "Pizze", "Margherita");
		order(c, "Pizze", "Diavola");
		send(c);
		assertTrue(Host.waitFor(() -> serverGot("SC?")));

		// one connection, one cut ticket per item, each with its own header
		List<EscPosPrinter.Job> kitchen = printers.get("Cucina").printed();
		assertEquals(1, kitchen.size());
		List<String> lines = kitchen.get(0).lines();
		assertEquals(2, Collections.frequency(kitchen.get(0).commands, "GS V 65 0"));
		assertEquals(2, Collections.frequency(lines, "Tavolo 1 - Sala"));
		int diavola = lines.indexOf("1 x Diavola"), margherita = lines.indexOf("1 x Margherita");
		assertTrue(diavola >= 0 && margherita >= 0);
		assertTrue(lines.subList(Math.min(diavola, margherita), Math.max(diavola, margherita)).contains("Tavolo 1 - Sala"));
		assertEquals(0, printers.get("Bar").printed().size());
	}

	/** a pizza and a beer ordered at table 1 and sent to the kitchen */
	void sentOrder() throws Exception {
		Comanda c = openTable(main(3), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.coperti_back).performClick();
		order(c, "Pizze", "Margherita");
		order(c, "Bevande", "Birra");
		send(c);
		assertTrue(Host.waitFor(() -> serverGot("SC?") && c.isFinishing()));
	}

	/** table 1 with its order sent, open again on the order screen */
	Comanda tableWithOrder() throws Exception {
		sentOrder();
		return openTable(main(3), 0);
	}

	/** the Bluetooth printer chosen in the settings, with Bluetooth on */
	static void bluetoothPrinter() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		PosPreferences.Pref.setString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_ADDRESS, "00:11:22:33:44:55");
		PosPreferences.Pref.setString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_BLUETOOTH_PRINTER_NAME, "MHE200");
		Print.received.reset();
	}

	@Test
	public void preBillPrintsOnTheBluetoothPrinter() throws Exception {
		Comanda c = tableWithOrder();
		bluetoothPrinter();
		c.findViewById(R.id.stampa_preconto).performClick();
		assertTrue(Host.waitFor(() -> Print.received.size() > 0 && !Print.IsOpened()));
		EscPosPrinter.Job bill = new EscPosPrinter.Job(Print.received.toByteArray());
		List<String> lines = bill.lines();
		assertTrue(lines.contains("Trattoria Da Mario"));
		assertTrue(lines.contains("1 x Margherita              6,50"));
		assertTrue(lines.contains("TOTALE EURO                10,50"));
		assertTrue(bill.commands.contains("ESC a 1"));
		assertTrue(Host.waitFor(() -> server.state.openBills().get(0).preconto));
		assertEquals(0, printers.get("Preconti").jobs().size());
	}

	/** the message dialog of table 2: the text typed in, then the button of the printer with that index */
	void message(String text, int printerIndex) {
		MessageDialog dlg = new MessageDialog(main(3), "2", new OperatorList.Operator(3));
		dlg.show();
		((EditText) dlg.findViewById(R.id.message_edit)).setText(text);
		dlg.findViewById(printerIndex).performClick();
	}

	static int[] bytes(String s, String charset) {
		byte[] b = s.getBytes(Charset.forName(charset));
		int[] r = new int[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[i] & 0xFF;
		return r;
	}

	static int[] cat(int[] a, int[] b) {
		int[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	@Test
	public void textInOtherScriptsReachesThePrinterInItsCodePage() throws Exception {
		EscPosPrinter kitchen = printers.get("Cucina");
		String[] texts = {"Μουσακάς", "Борщ", "饺子"};
		for (int n = 0; n < texts.length; n++) {
			message(texts[n], 1);
			int jobs = n + 1;
			assertTrue(Host.waitFor(() -> kitchen.printed().size() == jobs));
		}
		List<EscPosPrinter.Job> jobs = kitchen.printed();
		for (int n = 0; n < texts.length; n++)
			assertTrue(jobs.get(n).lines().contains(texts[n]));
		// ESC t 14 (PC737 Greek), ESC t 17 (PC866 Cyrillic), FS & (Chinese mode, GBK)
		assertTrue(jobs.get(0).has(cat(new int[]{0x1B, 't', 14}, bytes("Μουσακάς", "x-IBM737"))));
		assertTrue(jobs.get(1).has(cat(new int[]{0x1B, 't', 17}, bytes("Борщ", "IBM866"))));
		assertTrue(jobs.get(2).has(cat(new int[]{0x1C, '&', 0x1C, 'W', 0}, bytes("饺子", "GBK"))));
		// the Latin lines after it go back to Windows-1252, leaving Chinese mode
		assertTrue(jobs.get(2).has(0x1C, '.', 0x1B, 't', 16));
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** taps the item with that title in the action popup on screen (QuickAction, a window of its own) */
	static void tapAction(String title) {
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int k = names.length - 1; k >= 0; k--) {
			TextView t = names[k].startsWith("PopupWindow:") ? find(wm.getRootView(names[k]), title) : null;
			if (t != null) {
				t.performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	/** taps the row of the order list that shows the item */
	static void tapOrderItem(Comanda c, String descr) {
		Object pager = ReflectionHelpers.getField(c, "listViewPagerAdapter");
		ExpandableListView list = ReflectionHelpers.getField(((List<?>) ReflectionHelpers.getField(pager, "views")).get(0), "comandaList");
		for (int i = 0; i < list.getChildCount(); i++)
			if (find(list.getChildAt(i), descr) != null) {
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
				return;
			}
		throw new AssertionError("no item " + descr);
	}

	@Test
	public void deletedItemPrintsTheCancellationTicketOnItsPrinter() throws Exception {
		Comanda c = tableWithOrder();
		tapOrderItem(c, "Margherita");
		tapAction(c.getString(R.string.delete));
		c.findViewById(R.id.comanda_send).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_all) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.order_send_all).performClick();
		assertTrue(Host.waitFor(() -> c.isFinishing()));

		List<EscPosPrinter.Job> kitchen = printers.get("Cucina").printed();
		assertEquals(2, kitchen.size());
		List<String> lines = kitchen.get(1).lines();
		assertTrue(lines.contains("CANCELLAZIONE"));
		assertTrue(lines.contains("1 Margherita"));
		assertTrue(lines.contains("Tavolo 1 - Sala - Cucina"));
		assertTrue(kitchen.get(1).commands.contains("ESC a 0"));
		assertTrue(kitchen.get(1).has(CUT));
		assertEquals(1, printers.get("Bar").printed().size());
	}

	/** long-presses the table at that grid position on the main screen and taps the action in its menu */
	static GridView tableAction(MainClient main, int position, String action) throws InterruptedException {
		GridView grid = ((MainPage) ReflectionHelpers.getField(main, "mainPage")).gridView;
		ShadowLooper.idleMainLooper();
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
		assertTrue(Host.waitFor(() -> {
			try {
				tapAction(action);
				return true;
			} catch (AssertionError e) {
				return false;
			}
		}));
		return grid;
	}

	@Test
	public void preBillFromTheTableMenuPrintsTheServersDocumentOnTheBluetoothPrinter() throws Exception {
		sentOrder();
		bluetoothPrinter();
		MainClient main = main(3);
		tableAction(main, 0, main.getString(R.string.preconto));
		assertTrue(Host.waitFor(() -> Print.received.size() > 0 && !Print.IsOpened()));
		List<String> lines = new EscPosPrinter.Job(Print.received.toByteArray()).lines();
		assertTrue(lines.contains("Trattoria Da Mario"));
		assertTrue(lines.contains("PRECONTO"));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("Margherita ")));
		assertTrue(server.state.openBills().get(0).preconto);
	}

	@Test
	public void movedTablePrintsTheMoveTicket() throws Exception {
		sentOrder();
		MainClient main = main(3);
		GridView grid = tableAction(main, 0, main.getString(R.string.move));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		EscPosPrinter kitchen = printers.get("Cucina");
		assertTrue(Host.waitFor(() -> kitchen.printed().size() == 2));

		EscPosPrinter.Job move = kitchen.printed().get(1);
		assertTrue(move.lines().contains("1 (Sala) SPOSTATO"));
		assertTrue(move.lines().contains("in 2 (Sala)"));
		assertTrue(move.lines().contains("Operatore: Mario"));
		assertTrue(move.commands.contains("ESC a 0"));
		assertTrue(move.has(CUT));
		assertEquals(2, server.state.openBills().get(0).table);
	}

	@Test
	public void kitchenPrinterOffStopsTheOrderBeforeSending() throws Exception {
		printers.get("Cucina").stop();
		orderStoppedByTheKitchenPrinter();
	}

	@Test
	public void kitchenPrinterWithItsCoverOpenStopsTheOrderBeforeSending() throws Exception {
		printers.get("Cucina").status = EscPosPrinter.STATUS_OK | PrinterGP090.STATUS_BIT_OPEN;
		orderStoppedByTheKitchenPrinter();
	}

	/** an order sent to the kitchen is held with a warning naming its printer, and nothing is printed */
	void orderStoppedByTheKitchenPrinter() throws Exception {
		Comanda c = openTable(main(3), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.coperti_back).performClick();
		order(c, "Pizze", "Margherita");
		send(c);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Cucina")));
		assertEquals(c.getString(R.string.printer) + " Cucina " + c.getString(R.string.not_connected) + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!serverGot("SC?"));
		assertEquals(0, printers.get("Riepilogo").jobs().size());
		assertTrue(!c.isFinishing());
	}

	@Test
	public void printerTestFromTheSettingsPrintsOnTheBuiltInPrinter() throws Exception {
		ShadowBuild.setManufacturer("SUNMI");
		ShadowBuild.setModel("V1-B18");
		main(1);
		PocketConfigs pc = Robolectric.buildActivity(PocketConfigs.class, new Intent().putExtra("operatore", 1)).setup().get();
		ShadowLog.clear();
		pc.findViewById(R.id.configs_test_print_button).performClick();
		assertTrue(Host.waitFor(() -> printed().contains("feed 3 lines")));

		List<String> printed = printed();
		assertTrue(printed.contains("alignment 1"));
		assertTrue(printed.stream().anyMatch(l -> l.endsWith(": RCH GROUP SPA")));
		assertTrue(printed.stream().anyMatch(l -> l.endsWith(": V1 PRINT TEST")));
		assertTrue(printed.stream().anyMatch(l -> l.matches(".*: Hw ID: +" + Host.AID)));
	}

	/** what the built-in printer of the Sunmi was sent (AidlUtil writes it to the log) */
	static List<String> printed() {
		List<String> l = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AidlUtil"))
			l.add(item.msg.trim());
		return l;
	}

	@Test
	public void messageToTheKitchenPrintsOnTheChosenPrinter() throws Exception {
		message("Sollecito antipasti", 1);
		EscPosPrinter kitchen = printers.get("Cucina");
		assertTrue(Host.waitFor(() -> kitchen.printed().size() == 1));
		EscPosPrinter.Job job = kitchen.printed().get(0);
		assertTrue(job.lines().contains("Sollecito antipasti"));
		assertTrue(job.lines().contains("Tavolo 2 - Cucina"));
		assertTrue(job.lines().contains("Mario"));
		assertTrue(job.commands.contains("ESC a 0"));
		assertTrue(job.has(CUT));
		assertEquals(0, printers.get("Bar").jobs().size());
	}
}
