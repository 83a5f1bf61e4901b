/*
 * Drives the order screen Comanda end to end under Robolectric, against a PosServer and two
 * EscPosPrinter sockets started in start(). start() changes the server's catalogue before the
 * sync. A test then calls open(), which builds MainClient and syncs, and reopen(), which runs
 * GetComandaTask and builds Comanda from the intent that task starts. Helpers such as covers,
 * product, tapLine with choose, keypad and billPage act as a waiter would. Assertions read both
 * the screen's ComandaStruct and the server's PosState bills, logs, printed tickets and received
 * request lines. Catalogue edits have to come before open(), because the sync copies them into the
 * device database. stop() puts back the static flags that the setup and some tests change.
 */
package com.ixvibex.pos.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.platform.custom.Customization;
import com.ixvibex.pos.ui.ChangeDialog;
import com.ixvibex.pos.ui.RebateDialog;
import com.ixvibex.pos.ui.StornoDlg;
import com.ixvibex.pos.ui.alert.CustomAlertDialog;
import com.ixvibex.pos.ui.tables.TableSelector;
import com.ixvibex.pos.ui.components.PaymentDialog;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.data.CategoryList;
import com.ixvibex.pos.utils.data.ProductList;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.SerialComanda;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import posserver.EscPosPrinter;
import posserver.PosServer;
import posserver.PosState;

/** Jobs of the order screen (Comanda), opened from the table map against the POS-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ComandaTest {

	/**
	 * Shared by setup, helpers and tests; stopped in stop() after every test.
	 */
	PosServer server;
	/**
	 * The table map each open() builds; reopen() starts GetComandaTask from it and takes the
	 * Comanda intent from its started activities.
	 */
	MainClient main;
	/**
	 * The controller is kept, not just the activity, so the fidelity tests can drive window focus
	 * and deliver new NFC intents to the open screen.
	 */
	ActivityController<Comanda> screen;
	/**
	 * Kitchen printers started for the test, stopped in stop().
	 */
	final List<EscPosPrinter> printers = new ArrayList<>();

	@Before
	public void start() throws Exception {
		server = Host.server();
		// Turns server pushes off, so only requests these tests make reach the device while an
		// order is open.
		server.setPushEnabled(false);
		happyHour().addProperty("weekmask", 0);		// list prices at any hour of the run
		Host.database();
		Static.Configs.stampaDirettaComanda = false;	// kitchen tickets printed by the server (SO)
		// Each printer listens on its own port, which is written into server devices 2 and 3, so
		// tickets the server prints go to these local sockets.
		for (int device : new int[]{2, 3}) {	// the kitchen printers Cucina and Bar
			EscPosPrinter p = new EscPosPrinter(0);
			p.start();
			printers.add(p);
			server.state.find("devices", "id", device).addProperty("port", p.port());
		}
	}

	@After
	public void stop() throws Exception {
		// Both the server and the printers are stopped after each test, and then the static flags
		// go back to true and false.
		server.stop();
		for (EscPosPrinter p : printers)
			p.stop();
		Static.Configs.stampaDirettaComanda = true;
		Customization.manageStorni = false;
	}

	/** syncs the catalogue, opens the table from the map (GetComandaTask) and builds the order screen */
	Comanda open(int table, int op) throws Exception {
		// The operator id travels as the same "operatore" extra the side menu uses; the sync must
		// run before the table is opened, so the screen sees the edited catalogue.
		main = Robolectric.buildActivity(MainClient.class, new Intent().putExtra("operatore", op)).setup().get();
		Host.sync(main);
		return reopen(table, op);
	}

	/** opens the table again from the map (GC?) */
	Comanda reopen(int table, int op) throws Exception {
		// The task opens the table on the server and starts Comanda for a result; the wait ends
		// once MainClient has queued that start, and the queued intent is then taken off and used
		// to build the screen.
		new GetComandaTask(table, null, main, new OperatorList.Operator(op)).execute();
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		screen = Robolectric.buildActivity(Comanda.class, intent).setup();
		return screen.get();
	}

	/** answers the cover-charge question a new bill asks with n covers */
	static void covers(int n) {
		// Only keys 0 to 3 are mapped, so n above 3 throws ArrayIndexOutOfBoundsException; OK then
		// closes the cover dialog a new bill shows.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(new int[]{R.id.key0, R.id.key1, R.id.key2, R.id.key3}[n]).performClick();
		d.findViewById(R.id.keyOk).performClick();
	}

	static Comanda.LeftViewPage1 page1(Comanda c) {
		// The left pager's first view is the catalogue page; the second, used by page2, is the
		// bill page.
		return (Comanda.LeftViewPage1) c.leftViewPagerAdapter.views.get(0);
	}

	static Comanda.LeftViewPage2 page2(Comanda c) {
		return (Comanda.LeftViewPage2) c.leftViewPagerAdapter.views.get(1);
	}

	/** taps the button of the row the list/grid shows at that position (the adapters give it the position as id) */
	static void tap(AdapterView<?> list, int pos) {
		// The row is inflated fresh with no recycled view and no parent attachment, and its button
		// is clicked; this works because the adapters give each button its position.
		View row = list.getAdapter().getView(pos, null, list);
		Host.button(row).performClick();
	}

	/** taps the category in the category list, then the product in the product grid */
	static void product(Comanda c, String category, String product) {
		// Every category with that name is tapped (the loop has no break), which refills
		// p.products; the product search then runs over the refilled list and stops at the first
		// match.
		Comanda.LeftViewPage1 p = page1(c);
		ArrayList<CategoryList.Category> cats = p.filteredCategories.clist;
		for (int i = 0; i < cats.size(); i++)
			if (cats.get(i).name.equals(category))
				tap(p.repartiListView, i);
		ArrayList<ProductList.Product> prods = p.products.plist;
		for (int i = 0; i < prods.size(); i++)
			if (prods.get(i).name.equals(product)) {
				tap(p.productGridView, i);
				return;
			}
		// Reached when the product is not in the list the category shows, so a misspelled name
		// fails the test here.
		throw new AssertionError("no product " + product);
	}

	/** the order lines on screen: descriptions with quantity */
	static List<String> lines(Comanda c) {
		// Each line reads as quantity, space, description, for example "1 Margherita", in phase
		// order.
		List<String> l = new ArrayList<>();
		for (ComandaPhase ph : c.getStruct().phases)
			for (ComandaData d : ph.comandaItem)
				l.add(d.quantity + " " + d.item.descr);
		return l;
	}

	/** the order lines the server holds for the bill: descriptions */
	List<String> held(long bill) {
		// Returns an empty list when the server no longer has the bill, so a dropped bill gives []
		// rather than an exception.
		List<String> l = new ArrayList<>();
		PosState.Bill b = server.state.bill(bill);
		if (b != null)
			for (Object it : b.items)
				l.add(descr(it));
		return l;
	}

	static String descr(Object item) {
		return ((SerialComanda.SerialComandaItem) item).descr;
	}

	@Test
	public void productFromTheGridIsSentAndTheServerHoldsTheOrder() throws Exception {
		Comanda c = open(1, 1);
		covers(2);
		product(c, "Pizze", "Margherita");
		assertTrue(lines(c).toString(), lines(c).contains("1 Margherita"));

		c.findViewById(R.id.comanda_send).performClick();
		// The send dialog is recognised by its order_send_specific button; polling is needed
		// because the dialog shows after the screen's checks.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific) != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific).performClick();
		assertTrue(Host.waitFor(c::isFinishing));

		// The bill id is read after the screen finished; held() then looks it up on the server,
		// and the SO? request for table 1 is the kitchen send the setup routes through the server.
		long bill = c.currentConto.contoId;
		assertTrue(held(bill).toString(), held(bill).contains("Margherita"));
		assertTrue(server.received().stream().anyMatch(l -> l.startsWith("SO?1&")));
		// Opening the table again reloads the order from the server, and the reloaded line carries
		// the sent flag.
		Comanda again = reopen(1, 1);
		assertTrue(lines(again).contains("1 Margherita"));
		assertTrue(line(again, "Margherita").item.sent);
	}

	/** the bill's page (left page 2), as a swipe shows it */
	static Comanda.LeftViewPage2 billPage(Comanda c) {
		// Passing false skips the smooth scroll, so the bill page is current at once and its
		// buttons can be clicked in the same step.
		c.leftViewPager.setCurrentItem(1, false);
		return page2(c);
	}

	PosState.Bill closed(long bill) {
		// Linear search of the server's closed bills; gives null while the bill is still open.
		for (PosState.Bill b : server.state.closedBills())
			if (b.id == bill)
				return b;
		return null;
	}

	@Test
	public void payTheBillWithTheDefaultTender() throws Exception {
		// Two covers and one Margherita: 2 × 2.00 + 6.50 = 10.50, the amount checked below, paid
		// with tender 1 after the confirm.
		Comanda c = open(1, 1);
		covers(2);
		product(c, "Pizze", "Margherita");
		billPage(c).pagaContoBtn.performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(c::isFinishing));

		PosState.Bill b = closed(c.currentConto.contoId);
		assertEquals("paid", b.closedAs);
		assertEquals(1, b.payment);
		assertEquals(10.5, b.paidAmount, 0.001);
		assertTrue(server.state.billsOfTable(1).isEmpty());
	}

	@Test
	public void payWithTheTenderChosenInThePaymentDialog() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		// No covers and one Diavola, so the card tender (index 2) is paid 7.50.
		product(c, "Pizze", "Diavola");
		payWith(c, "Carta");
		assertTrue(Host.waitFor(c::isFinishing));
		PosState.Bill b = closed(c.currentConto.contoId);
		assertEquals(2, b.payment);
		assertEquals(7.5, b.paidAmount, 0.001);
	}

	/** the long press on Paga, then the tender with that name in the payment dialog */
	static void payWith(Comanda c, String tender) throws Exception {
		// A long press on Paga opens PaymentDialog in place of the default tender; each tender row
		// is inflated, and every row whose label equals the name is clicked.
		billPage(c).pagaContoBtn.performLongClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentDialog));
		ListView tenders = ShadowDialog.getLatestDialog().findViewById(R.id.payment_list);
		for (int i = 0; i < tenders.getAdapter().getCount(); i++) {
			TextView b = tenders.getAdapter().getView(i, null, tenders).findViewById(R.id.button_payment_type);
			if (b.getText().toString().equals(tender))
				b.performClick();
		}
	}

	@Test
	public void cardPaymentAppIsAskedForTheBillInCents() throws Exception {
		// Tender 2 is given payment procedure 14, and product 1 costs 4.70 on all four price
		// lists, so the amount does not depend on which list the table uses.
		server.state.find("tenders", "paymentIndex", 2).addProperty("paymentProcedure", 14);	// Carta through the PayBox app
		for (int l = 1; l <= 4; l++)
			server.state.product(1).addProperty("cost" + l, 4.7);
		Intent payBox = new Intent().setClassName("com.rch.rchpay", "com.rch.payments.app.PaymentActivity");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.rch.rchpay";
		app.activityInfo.name = "com.rch.payments.app.PaymentActivity";
		// Registering the resolve info makes the payment intent resolve under Robolectric, so the
		// screen starts the app for a result instead of failing to find it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(payBox, app);
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Antipasti", "Bruschetta");
		payWith(c, "Carta");
		Intent started = shadowOf(c).getNextStartedActivityForResult().intent;
		// 4.70 is sent as 470, the bill in cents.
		assertEquals(470, started.getLongExtra("amount", 0));
	}

	/** the order list (list page 0) */
	static Comanda.ListViewPage orderList(Comanda c) {
		// List page mode 0 is the order list.
		return find(c.listViewPager, 0);
	}

	static Comanda.ListViewPage find(View v, int mode) {
		// Depth-first search for the ListViewPage with that mode; the pager's children are walked
		// because their order is not fixed.
		if (v instanceof Comanda.ListViewPage && ((Comanda.ListViewPage) v).comandaMode == mode)
			return (Comanda.ListViewPage) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Comanda.ListViewPage p = find(((ViewGroup) v).getChildAt(i), mode);
				if (p != null)
					return p;
			}
		return null;
	}

	/** taps the order line with that description in the list page of that mode */
	static void tapLine(Comanda c, int mode, String descr) {
		// Walks phases as groups and their lines as children, builds the line's view, and clicks
		// it at the flat position of that child; the first line with the description wins, and
		// none fails the test.
		Comanda.ListViewPage p = find(c.listViewPager, mode);
		ComandaStruct cs = p.comandaAdapter.cs;
		for (int g = 0; g < cs.size(); g++)
			for (int ch = 0; ch < cs.get(g).comandaItem.size(); ch++)
				if (descr.equals(cs.get(g).comandaItem.get(ch).item.descr)) {
					View v = p.comandaAdapter.getChildView(g, ch, false, null, p.comandaList);
					p.comandaList.performItemClick(v, p.comandaList.getFlatListPosition(
							ExpandableListView.getPackedPositionForChild(g, ch)), 0);
					return;
				}
		throw new AssertionError("no line " + descr);
	}

	/** chooses the entry with that title in the popup of actions on screen */
	static void choose(String title) {
		// The assertion message lists every text in the popup, so a wrong title shows what was on
		// offer.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView item = text(w.getContentView(), title);
		assertNotNull(title + " in " + texts(w.getContentView()), item);
		item.performClick();
	}

	static String texts(View v) {
		// Concatenates the texts depth-first, each followed by ';'; used only for failure
		// messages.
		if (v instanceof TextView)
			return ((TextView) v).getText() + ";";
		String t = "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += texts(((ViewGroup) v).getChildAt(i));
		return t;
	}

	static TextView text(View v, String title) {
		// Returns the first TextView, depth-first, whose text equals the title exactly.
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = text(((ViewGroup) v).getChildAt(i), title);
				if (t != null)
					return t;
			}
		return null;
	}

	/** types the digits (and '.') on the keypad of the dialog on screen, then OK */
	static void keypad(String digits) {
		// '.' maps to the dot key; any other non-digit gives an index outside the ten keys and
		// throws. The looper is idled after OK so that the dialog's result reaches the screen
		// before the caller asserts.
		Dialog d = ShadowDialog.getLatestDialog();
		int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
		for (char ch : digits.toCharArray())
			d.findViewById(ch == '.' ? R.id.keyDot : keys[ch - '0']).performClick();
		d.findViewById(R.id.keyOk).performClick();
		ShadowLooper.idleMainLooper();
	}

	ComandaData line(Comanda c, String descr) {
		// Gives the first line with that description, or null once the line was deleted or moved
		// to a storno.
		for (ComandaPhase ph : c.getStruct().phases)
			for (ComandaData d : ph.comandaItem)
				if (descr.equals(d.item.descr))
					return d;
		return null;
	}

	@Test
	public void changeQuantityAndPriceOfAnItem() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		tapLine(c, 0, "Margherita");
		choose(c.getString(R.string.quantita));
		keypad("3");
		// The quantity entry sets the line's quantity to 3.
		assertEquals(3, line(c, "Margherita").quantity);

		tapLine(c, 0, "Margherita");
		choose(c.getString(R.string.prezzo));
		// After a unit price of 7.5 on a line of 3, item.cost holds the line total: 3 × 7.5 =
		// 22.5.
		keypad("7.5");
		assertEquals(22.5f, line(c, "Margherita").item.cost, 0.001f);
	}

	@Test
	public void moveAnItemToAnotherPhase() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		tapLine(c, 0, "Margherita");
		choose(c.getString(R.string.move));
		ListView phases = ShadowDialog.getLatestDialog().findViewById(R.id.phase_list);
		// Position 1 of the phase list is the second phase, which the line's phaseId 2 then shows.
		phases.performItemClick(null, 1, 0);
		assertEquals(2, line(c, "Margherita").item.phaseId);
	}

	@Test
	public void deletedItemIsNotSentAndIsLogged() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		product(c, "Pizze", "Diavola");
		tapLine(c, 0, "Diavola");
		choose(c.getString(R.string.delete));
		// The deleted Diavola leaves only Margherita, so the server's total after the send is
		// 6.50.
		assertEquals(null, line(c, "Diavola"));
		send(c);
		assertEquals(6.5, server.state.total(server.state.bill(c.currentConto.contoId)), 0.001);
		assertTrue(Host.waitFor(() -> server.state.logs().stream().anyMatch(l -> l.get("event").getAsString().equals("EVENT_DELETE_ITEM")
				&& l.get("description").getAsString().contains("Diavola"))));
		// the order was not empty: no "empty order" entry (EVENT_DELETE_COMANDA, logged before the order went out)
		assertTrue(server.state.logs().stream().noneMatch(l -> l.get("event").getAsString().equals("EVENT_DELETE_COMANDA")));
	}

	/** sends the order's first phase, as the send button's dialog offers */
	static void send(Comanda c) throws Exception {
		// Sends the first phase and waits for the screen to close, which it does once the send
		// went through.
		sendDialog(c, R.id.order_send_specific);
		assertTrue(Host.waitFor(c::isFinishing));
	}

	/** the send button, then that choice of its dialog */
	static void sendDialog(Comanda c, int choice) throws Exception {
		c.findViewById(R.id.comanda_send).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific) != null));
		// The chosen button must be visible, so a test fails here if the dialog hides that option
		// for the current order.
		View b = ShadowDialog.getLatestDialog().findViewById(choice);
		assertEquals(View.VISIBLE, b.getVisibility());
		b.performClick();
	}

	/** a right of the operator as the server's catalogue has it (set before the sync) */
	void operatorRight(int op, String right) {
		// The right is stored as 1 on the server's operator row; the sync copies it, so this has
		// to be called before open().
		operatorRight(op, right, 1);
	}

	void operatorRight(int op, String right, int value) {
		server.state.operator(op).addProperty(right, value);
	}

	/** the message of the app's own alert (CustomAlertDialog), once it shows */
	static String customAlert() throws Exception {
		// Waits until the app's own CustomAlertDialog is the latest dialog and showing, then reads
		// its message view.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing()));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_message)).getText().toString();
	}

	/** the alert on screen (progress dialogs aside), once it shows */
	static AlertDialog alert() throws Exception {
		// Progress dialogs are skipped, so the alert returned is the question or result, not the
		// wait spinner.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void stornoOfASentItemWithItsReason() throws Exception {
		// Operator 1 gets the right for this storno, so no code is asked later.
		operatorRight(1, "storno_broken");
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		send(c);
		// Set only after the first send and before the reopen, so the reopened screen offers the
		// storno entry on the sent line.
		Customization.manageStorni = true;		// the customisations without fiscal version manage storni
		Comanda again = reopen(1, 1);
		tapLine(again, 0, "Margherita");
		choose(again.getString(R.string.broken));
		Dialog storno = ShadowDialog.getLatestDialog();
		assertTrue(storno instanceof StornoDlg);
		((EditText) storno.findViewById(R.id.storno_dialog_note)).setText("caduta");
		storno.findViewById(R.id.storno_confirm).performClick();
		ShadowLooper.idleMainLooper();
		// The storno removes the line from the screen; the server keeps it marked, as checked
		// below.
		assertEquals(null, line(again, "Margherita"));

		// A storno is sent with order_send_all rather than the first phase.
		sendDialog(again, R.id.order_send_all);
		assertTrue(Host.waitFor(again::isFinishing));
		Object item = server.state.bill(again.currentConto.contoId).items.get(0);
		// The server's item carries storno type 2 and reason 2, the bill total drops to 0, and the
		// log text joins description, type, reason and note.
		assertEquals(2, ((SerialComanda.SerialComandaItem) item).storno_type);
		assertEquals(2, ((SerialComanda.SerialComandaItem) item).storno_reason);
		assertEquals(0, server.state.total(server.state.bill(again.currentConto.contoId)), 0.001);
		assertTrue(Host.waitFor(() -> server.state.logs().stream().anyMatch(l -> l.get("description").getAsString().contains("Margherita type 2 reason 2 caduta"))));
	}

	@Test
	public void stornoWithoutTheRightAsksForTheCode() throws Exception {
		// Sets the storno code on the server's preference row before sentOrder syncs; operator 1
		// lacks the storno right here, so the dialog shows the code field.
		for (JsonObject p : server.state.rows("preferences"))
			if (p.get("preference_name").getAsString().equals("storno_code"))
				p.addProperty("preference_string", "1234");
		Comanda c = sentOrder(1);
		Customization.manageStorni = true;
		tapLine(c, 0, "Margherita");
		choose(c.getString(R.string.broken));
		Dialog storno = ShadowDialog.getLatestDialog();
		EditText code = storno.findViewById(R.id.storno_dialog_code);
		assertEquals(View.VISIBLE, code.getVisibility());
		code.setText("1234");
		storno.findViewById(R.id.storno_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(null, line(c, "Margherita"));
	}

	@Test
	public void coverChargeFromThePhaseBar() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		// covers(0) answered the new bill's question; the phase bar's button asks again, and 3
		// covers then appear as a Coperto line of quantity 3.
		orderList(c).findViewById(R.id.comanda_coperti).performClick();
		covers(3);
		assertEquals(3, line(c, "Coperto").quantity);
		sendDialog(c, R.id.order_save_without_send);
		assertTrue(Host.waitFor(c::isFinishing));
		PosState.Bill b = server.state.bill(c.currentConto.contoId);
		assertEquals(3, b.nPersone);
		// Three covers at 2.00 each give 6.00, and the bill records 3 persons.
		assertEquals(6.0, server.state.total(b), 0.001);
	}

	@Test
	public void saveWithoutSendingUnlocksAndTheServerKeepsTheLines() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		sendDialog(c, R.id.order_save_without_send);
		assertTrue(Host.waitFor(c::isFinishing));
		PosState.Bill b = server.state.bill(c.currentConto.contoId);
		// Saving without sending releases the lock, keeps the line with sent 0, and sends SC? for
		// table 1 with the unlock flag.
		assertEquals(PosState.NO_LOCK, b.lockOp);
		assertEquals(0, ((SerialComanda.SerialComandaItem) b.items.get(0)).sent);
		assertTrue(server.received().stream().anyMatch(l -> l.startsWith("SC?1&") && l.contains("&unlock&")));
	}

	@Test
	public void exitDiscardsTheChangesAndUnlocks() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		// While the screen is open the bill is locked by operator 1.
		assertEquals(1, server.state.bill(c.currentConto.contoId).lockOp);
		// Both key down and key up are sent because the screen reacts to the full back press; the
		// looper is idled so the exit question shows.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(c.isFinishing());	// the back key asks as the exit button does
		// Cancel first shows that cancelling keeps the screen; the exit button then opens the same
		// question, and OK leaves.
		ShadowDialog.getLatestDialog().findViewById(R.id.comanda_exit_cancel).performClick();
		c.findViewById(R.id.comanda_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comanda_exit_ok).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		// ST? for table 1 and this bill, with operator 1, unlocks; a new bill left with no sent
		// lines is then gone from the server.
		assertTrue(server.received().stream().anyMatch(l -> l.startsWith("ST?1&" + c.currentConto.contoId + "&1&")));
		assertEquals(null, server.state.bill(c.currentConto.contoId));	// a new bill left empty is dropped
	}

	static void plu(Comanda c, int... keys) {
		// Each key id is looked up on the catalogue page and handled as a PLU keypad press, in
		// order.
		for (int k : keys)
			c.pluHandleClick(page1(c).findViewById(k));
	}

	@Test
	public void pluKeypadWithQuantityAndAVariant() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		// The code button shows the PLU layout that the keys below use.
		page1(c).findViewById(R.id.comanda_select_code).performClick();
		assertEquals(View.VISIBLE, page1(c).findViewById(R.id.plu_selection_layout).getVisibility());
		// 2 X 201 + 1: two Margherita with variant 1 (Mozzarella di bufala)
		plu(c, R.id.pluKey2, R.id.pluKeyMultiply, R.id.pluKey2, R.id.pluKey0, R.id.pluKey1, R.id.pluKeyPlus, R.id.pluKey1, R.id.pluKeyOk);
		ComandaData d = line(c, "Margherita");
		assertEquals(2, d.quantity);
		assertEquals("Mozzarella di bufala", d.item.variant.get(0).descr);
		send(c);
		// Two Margherita with the variant come to 17.00, which is 8.50 each.
		assertEquals(17.0, server.state.total(server.state.bill(c.currentConto.contoId)), 0.001);
	}

	@Test
	public void productBySearch() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		Comanda.LeftViewPage1 p = page1(c);
		p.findViewById(R.id.comanda_search_item).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.search_view).getVisibility());
		c.searchView.setText("stagioni");
		// The adapter filters off the main thread, so the test waits for the single match.
		assertTrue(Host.waitFor(() -> c.searchProductAdapter.getCount() == 1));
		// Position 0 of the filtered list is picked through the listener, as a tap in the
		// drop-down would.
		c.searchView.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(Host.waitFor(() -> line(c, "Quattro stagioni") != null));	// a product with daily stock: asked to the server first
		assertEquals(View.GONE, p.findViewById(R.id.search_view).getVisibility());

		p.findViewById(R.id.comanda_search_item).performClick();
		c.searchView.setText("birra");	// sizes that the product doesn't show: ordered as it is
		assertTrue(Host.waitFor(() -> c.searchProductAdapter.getCount() == 1));
		c.searchView.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertTrue(Host.waitFor(() -> line(c, "Birra") != null));
	}

	@Test
	public void productWithSizes() throws Exception {
		// Opens sizes for product 7, so adding Birra shows the size dialog.
		server.state.product(7).addProperty("openSize", 1);
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Bevande", "Birra");
		Dialog sizes = ShadowDialog.getLatestDialog();
		assertTrue(sizes instanceof SelectProductSizeDlg);
		GridView grid = sizes.findViewById(R.id.select_size_grid);
		// Grid position 1 gives the line Birra Media at 5.00 with size 1.
		grid.performItemClick(null, 1, 0);
		ComandaData d = line(c, "Birra Media");
		assertEquals(5.0f, d.item.cost, 0.001f);
		assertEquals(1, d.item.size);
	}

	@Test
	public void variantChosenInTheVariantDialog() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Bevande", "Acqua 0,5 l");
		tapLine(c, 0, "Acqua 0,5 l");
		choose(c.getString(R.string.variant));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof ComandaSelectVariantDlg);
		RecyclerView rv = dlg.findViewById(R.id.rv_select_variant);
		// The holder is created and bound by hand because the dialog's list is not laid out under
		// the test; clicking it selects the first variant, and save applies it to the line.
		RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
		rv.getAdapter().bindViewHolder(h, 0);
		h.itemView.performClick();
		dlg.findViewById(R.id.select_variant_save).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Ghiaccio", line(c, "Acqua 0,5 l").item.variant.get(0).descr);
	}

	@Test
	public void noteOnAnItem() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		tapLine(c, 0, "Margherita");
		choose(c.getString(R.string.note));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.note_text)).setText("Ben cotta");
		d.findViewById(R.id.note_ok).performClick();
		// The note is set on the line on screen and, after the send, on the server's item.
		assertEquals("Ben cotta", line(c, "Margherita").item.note);
		send(c);
		assertEquals("Ben cotta", ((SerialComanda.SerialComandaItem) server.state.bill(c.currentConto.contoId).items.get(0)).note);
	}

	@Test
	public void menuComposedInTheMenuDialog() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		Comanda.LeftViewPage1 p = page1(c);
		// Two toggles pass the category grid and reach the menu layout.
		p.findViewById(R.id.toggle_categories).performClick();
		p.findViewById(R.id.toggle_categories).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.pos_menu_layout).getVisibility());
		ListView menus = p.findViewById(R.id.menu_list);
		// First menu, then its first entry in the grid opens MenuCompositionDialog; clicking
		// Margherita there adds it as part of menu M1.
		tap(menus, 0);
		GridView chosen = p.findViewById(R.id.menu_grid);
		tap(chosen, 0);
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof MenuCompositionDialog);
		ListView prods = dlg.findViewById(R.id.product_list);
		for (int i = 0; i < prods.getAdapter().getCount(); i++)
			if (((ProductList.Product) prods.getAdapter().getItem(i)).name.equals("Margherita"))
				prods.getAdapter().getView(i, null, prods).performClick();
		ComandaData d = line(c, "Margherita");
		assertEquals("M1", d.item.getMenuType());
		send(c);
		// The composed menu is billed at 12.00 on the server.
		assertEquals(12.0, server.state.total(server.state.bill(c.currentConto.contoId)), 0.001);
	}

	@Test
	public void favouritesPageThenProductFromIt() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		// The favourites button opens a popup; Add asks for the page name in an alert whose view
		// is an EditText.
		orderList(c).findViewById(R.id.comanda_favorites).performClick();
		choose(c.getString(R.string.add));
		AlertDialog a = alert();
		((EditText) shadowOf(a).getView()).setText("Sera");
		a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		Comanda.LeftViewPage1 p = page1(c);
		for (int i = 0; i < p.filteredCategories.clist.size(); i++)
			if (p.filteredCategories.clist.get(i).name.equals("Pizze"))
				tap(p.repartiListView, i);
		int pos = 0;
		while (!p.products.plist.get(pos).name.equals("Diavola"))
			pos++;
		// A long press on the product offers the favourite pages, listed with a leading arrow;
		// choosing "⇨Sera" puts Diavola on that page.
		Host.button(p.productGridView.getAdapter().getView(pos, null, p.productGridView)).performLongClick();
		choose("\u21e8Sera");

		orderList(c).findViewById(R.id.comanda_favorites).performClick();
		// Choosing the page fills the product grid with its products alone, here just Diavola.
		choose("Sera");
		assertEquals(1, p.products.plist.size());
		tap(p.productGridView, 0);
		assertEquals(1, line(c, "Diavola").quantity);
	}

	@Test
	public void priceListChangedForTheTable() throws Exception {
		// The price-list right makes the list spinner s3 visible; product 3 costs 8.00 on list 2.
		operatorRight(1, "cambio_listino");
		server.state.product(3).addProperty("cost2", 8.0);
		Comanda c = open(1, 1);
		covers(0);
		assertEquals(View.VISIBLE, c.s3.getVisibility());
		// The listener is called directly with position 1, which selects list 2; the line then
		// costs 8.00 and the server item records listino 2.
		c.s3.getOnItemSelectedListener().onItemSelected(c.s3, null, 1, 1);
		product(c, "Pizze", "Margherita");
		assertEquals(8.0f, line(c, "Margherita").item.cost, 0.001f);
		send(c);
		assertEquals(2, ((SerialComanda.SerialComandaItem) server.state.bill(c.currentConto.contoId).items.get(0)).listino);
		assertTrue(Host.waitFor(() -> server.state.logs().stream().anyMatch(l -> l.get("event").getAsString().equals("EVENT_CHANGE_PRICELIST"))));
	}

	/** the catalogue's happy hour (Birra 20% off from 18:00 to 20:00) */
	JsonObject happyHour() {
		// Always the first happy_hours row; start() edits it before any sync.
		return server.state.rows("happy_hours").get(0);
	}

	@Test
	public void happyHourPrice() throws Exception {
		JsonObject hh = happyHour();
		// weekmask 127 sets all seven low bits, and minutes 0 to 1439 span the whole day (24 × 60
		// − 1), so the happy hour applies whenever the test runs.
		hh.addProperty("weekmask", 127);
		hh.addProperty("start", 0);
		hh.addProperty("end", 1439);
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Bevande", "Birra");
		ComandaData d = line(c, "Birra");
		// 20% off 4.00 gives 3.20, and the line's note names the discount.
		assertEquals(3.2f, d.item.cost, 0.001f);
		assertEquals("Birra scontata", d.item.note);
	}

	/** a table with Margherita and Diavola sent to the kitchen, opened again */
	Comanda sentOrder(int table) throws Exception {
		// Margherita 6.50 plus Diavola 7.50 gives 14.00, the total later tests start from; the
		// screen returned is a second one, opened after the send.
		Comanda c = open(table, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		product(c, "Pizze", "Diavola");
		send(c);
		return reopen(table, 1);
	}

	/** a preference of the POS as the server's catalogue has it (set before the sync) */
	void preference(String name, int value) {
		// Sets the integer value of a named preference row on the server; a name with no row
		// changes nothing.
		for (JsonElement e : server.state.data.getAsJsonArray("preferences"))
			if (e.getAsJsonObject().get("preference_name").getAsString().equals(name))
				e.getAsJsonObject().addProperty("preference_integer", value);
	}

	@Test
	public void preBillPrintedByTheServerThenTheScreenCloses() throws Exception {
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		billPage(c).precontoBtn.performClick();
		assertTrue(Host.waitFor(c::isFinishing));	// the operator's "exit after the pre-bill" (default on)
		// The server marks the bill as pre-billed, prints a PRECONTO ticket listing the lines, and
		// the screen unlocks it with SC?; the bill is not yet being closed.
		assertTrue(server.state.bill(bill).preconto);
		assertTrue(server.state.printed().stream().anyMatch(t -> t.startsWith("PRECONTO") && t.contains("Diavola")));
		assertTrue(server.received().stream().anyMatch(l -> l.startsWith("SC?1&") && l.contains("&unlock&")));
		assertEquals(PosState.NO_LOCK, server.state.bill(bill).lockOp);
		assertEquals(false, server.state.bill(bill).inChiusura);
	}

	@Test
	public void closeAfterThePreBill() throws Exception {
		// With preconto_chiudi at 1 the pre-bill also closes the bill, which the SJ? request and
		// inChiusura show.
		preference("preconto_chiudi", 1);
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		billPage(c).precontoBtn.performClick();
		assertTrue(Host.waitFor(() -> c.isFinishing() && server.received().stream().anyMatch(l -> l.startsWith("SJ?1&"))
				&& server.received().stream().anyMatch(l -> l.startsWith("SC?1&"))));
		PosState.Bill b = server.state.bill(bill);
		assertTrue(b.preconto);
		assertTrue(b.inChiusura);
	}

	@Test
	public void preBillRefusedWhileTheOrderHasChanges() throws Exception {
		Comanda c = sentOrder(1);
		// The unsent Caffe makes the pre-bill refused by an alert title, and the server bill stays
		// without preconto.
		product(c, "Bevande", "Caffe");
		billPage(c).precontoBtn.performClick();
		assertEquals(c.getString(R.string.pre_bill_not_allowed), shadowOf(alert()).getTitle().toString());
		assertEquals(false, server.state.bill(c.currentConto.contoId).preconto);
	}

	/** the bill page's split mode, then the line with that description into the part */
	static void splitLine(Comanda c, String descr) {
		// Idles first so that the split mode the caller just turned on is in place, then taps the
		// line in list mode 2.
		ShadowLooper.idleMainLooper();
		tapLine(c, 2, descr);
	}

	/** the view is on screen whole, not cut off by its parents */
	static boolean whole(View v) {
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));	// a frame: the layout pass
		android.graphics.Rect r = new android.graphics.Rect();
		// Whole means a width above zero and a global visible rectangle equal to the view's own
		// size, so a view clipped by its parents fails.
		return v.getWidth() > 0 && v.getGlobalVisibleRect(r) && r.width() == v.getWidth() && r.height() == v.getHeight();
	}

	@Test
	public void splitBillPaidInTwoParts() throws Exception {
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		Comanda.LeftViewPage2 p = billPage(c);
		p.dividiBtn.performClick();
		splitLine(c, "Margherita");
		// Margherita alone makes the part 6.50; paying it closes a bill of type 3 for 6.50 and
		// leaves 7.50 on the original.
		assertEquals(6.5f, p.adapter.sum, 0.001f);
		p.pagaContoBtn.performClick();
		assertTrue(Host.waitFor(() -> server.state.closedBills().size() == 1));
		PosState.Bill part = server.state.closedBills().get(0);
		assertEquals(6.5, part.paidAmount, 0.001);
		assertEquals(3, part.type);
		assertEquals(7.5, server.state.total(server.state.bill(bill)), 0.001);

		// The part's sum drops to 0 only after the first payment is done, so the wait keeps the
		// second split from mixing with the first.
		assertTrue(Host.waitFor(() -> p.adapter.sum == 0));
		splitLine(c, "Diavola");
		p.pagaContoBtn.performClick();
		// Paying the last part leaves nothing, so the original bill is gone and table 1 has no
		// open bill.
		assertTrue(Host.waitFor(c::isFinishing));		// all paid: updateunlock, then the screen closes
		assertEquals(2, server.state.closedBills().size());
		assertEquals(null, server.state.bill(bill));
		assertTrue(server.state.billsOfTable(1).isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)		// real text sizes: the layout is checked
	public void splitPartShowsItsLinesAndThePayButton() throws Exception {
		Comanda c = sentOrder(1);
		Comanda.LeftViewPage2 p = billPage(c);
		p.dividiBtn.performClick();
		splitLine(c, "Margherita");
		splitLine(c, "Diavola");
		assertTrue(whole(p.pagaContoBtn));
		// The part list shows a header row and one row per line, three children for two lines.
		assertEquals(3, p.partList.getChildCount());		// the part's header and both its lines
		assertTrue(whole(p.partList.getChildAt(2)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)		// real text sizes: the layout is checked
	public void moveItemsToAnotherTable() throws Exception {
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		Comanda.LeftViewPage2 p = billPage(c);
		p.dividiBtn.performClick();
		splitLine(c, "Diavola");
		p.cambiaTavoloBtn.performClick();
		TableSelector sel = c.tableSelector;
		assertTrue(whole(sel.findViewById(R.id.transfer_cancel_btn)) && whole(sel.gridView.getChildAt(0)));
		int pos = 0;
		// The selector's grid order is not fixed, so table id 3 is found by its position in
		// tableStruct.
		while (sel.tableStruct.tables.get(pos).id != 3)
			pos++;
		sel.gridView.performItemClick(null, pos, 0);
		assertTrue(Host.waitFor(c::isFinishing));
		List<String> l = server.received();
		int gc = -1, sp = -1;
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).startsWith("GC?3&"))
				gc = i;
			if (l.get(i).startsWith("SP?3&"))
				sp = i;
		}
		// GC? for table 3 comes before SP? to table 3; only the split Diavola lands on the new
		// bill, which is left unlocked, and Margherita stays.
		assertTrue(l.toString(), gc >= 0 && sp > gc);
		PosState.Bill moved = server.state.billsOfTable(3).get(0);
		assertEquals("[Diavola]", held(moved.id).toString());
		assertEquals(PosState.NO_LOCK, moved.lockOp);
		assertEquals("[Margherita]", held(bill).toString());
	}

	@Test
	public void deleteTheWholeOrder() throws Exception {
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		// Deleting the order after the confirm closes the bill as cancelled and sends a DM?
		// request for table 1.
		billPage(c).closeCountBtn.performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		assertEquals(null, server.state.bill(bill));
		assertEquals("cancelled", closed(bill).closedAs);
		assertTrue(server.received().stream().anyMatch(l -> l.startsWith("DM?1&")));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)		// real text sizes: the layout is checked
	public void rebateOnTheTotalThenPay() throws Exception {
		operatorRight(1, "sconti_maggiorazioni");
		Comanda c = sentOrder(1);
		long bill = c.currentConto.contoId;
		Comanda.LeftViewPage2 p = billPage(c);
		p.abbuonoTotaleBtn.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RebateDialog);
		// The keypad takes the total after the rebate: 14.00 entered as 12 gives a rebate of 2.00,
		// and 12.00 is paid.
		keypad("12");		// the total after the rebate
		assertEquals(View.VISIBLE, p.rowAbbuono.getVisibility());
		assertEquals(2.0f, p.abbuono, 0.001f);
		assertTrue(whole(p.pagaContoBtn));
		p.pagaContoBtn.performClick();
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		assertEquals(12.0, closed(bill).paidAmount, 0.001);
	}

	@Test
	public void rebateRefusedToAnOperatorWithoutTheRight() throws Exception {
		operatorRight(1, "sconti_maggiorazioni", 0);
		Comanda c = sentOrder(1);
		Comanda.LeftViewPage2 p = billPage(c);
		p.abbuonoTotaleBtn.performClick();
		// Without the right no RebateDialog opens, and the rebate stays at 0.
		assertEquals(false, ShadowDialog.getLatestDialog() instanceof RebateDialog);
		assertEquals(0f, p.abbuono, 0.001f);
	}

	@Test
	public void changeCalculator() throws Exception {
		Comanda c = sentOrder(1);
		billPage(c).restoBtn.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ChangeDialog);
		// The change dialog starts at the bill's 14.00; 20 entered gives 6.00 back.
		assertEquals(Utils.formatPrice(14.0f), ((TextView) d.findViewById(R.id.change_total)).getText().toString());
		keypad("20");
		assertEquals(Utils.formatPrice(6.0f), ((TextView) d.findViewById(R.id.change_calculated)).getText().toString());
	}

	@Test
	public void perPersonDivision() throws Exception {
		Comanda c = sentOrder(1);
		Comanda.LeftViewPage2 p = billPage(c);
		p.proCapiteBtn.performClick();
		assertEquals(View.VISIBLE, p.divisionLabel.getVisibility());
		// The division starts at 14.00 / 2 = 7.00; one plus makes the divider 3, and the label and
		// the print text show 14.00 / 3.
		assertEquals(Utils.formatPrice(7.0f), p.divisionLabel.getText().toString());
		p.dividiPiu.performClick();
		assertEquals("3", p.divider.getText().toString());
		assertEquals(Utils.formatPrice(14.0f / 3), p.divisionLabel.getText().toString());
		assertTrue(c.stampaProCapite.endsWith("/3 : " + Utils.formatPrice(14.0f / 3)));
	}

	@Test
	public void dailyStockTakenWhenAddedAndGivenBackOnExit() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Antipasti", "Tagliere misto");
		// Adding Tagliere misto asks the server, which drops its daily availability from 5 to 4;
		// the screen records the item so it can give it back.
		assertTrue(Host.waitFor(() -> line(c, "Tagliere misto") != null && server.state.dailyAvailability(2) == 4
				&& !c.itemsWithDailyStock.isEmpty()));		// the screen keeps what it took
		c.findViewById(R.id.comanda_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comanda_exit_ok).performClick();
		// Leaving without sending returns the taken unit, so availability is 5 again.
		assertTrue(Host.waitFor(() -> c.isFinishing() && server.state.dailyAvailability(2) == 5));
	}

	@Test
	public void dailyStockExceededIsRefused() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		page1(c).findViewById(R.id.comanda_select_code).performClick();
		// The keys enter 6 × code 102, more Tagliere misto than the 5 available; the request is
		// refused with the app's alert, and nothing is added or taken.
		plu(c, R.id.pluKey6, R.id.pluKeyMultiply, R.id.pluKey1, R.id.pluKey0, R.id.pluKey2, R.id.pluKeyOk);
		assertEquals(c.getResources().getQuantityString(R.plurals.daily_stock_quantity_exceeded, 1, 1), customAlert());
		assertEquals(null, line(c, "Tagliere misto"));
		assertEquals(5, (int) server.state.dailyAvailability(2));
	}

	@Test
	public void sendAsksWhenTheDailyStockWentShort() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Antipasti", "Tagliere misto");
		assertTrue(Host.waitFor(() -> line(c, "Tagliere misto") != null && server.state.dailyAvailability(2) == 4
				&& !c.itemsWithDailyStock.isEmpty()));		// the screen keeps what it took
		// 5 is taken off the server's availability after the screen took its unit, so the send
		// finds the stock short and asks.
		server.state.changeDailyAvailability(2, -5);		// sold out meanwhile at the till
		c.findViewById(R.id.comanda_send).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(c.getString(R.string.daily_stock_quantity_exceeded_zero), ((TextView) ask.findViewById(R.id.custom_alert_title)).getText().toString());
		// The positive answer goes on with the send, and the send dialog then appears as usual.
		ask.findViewById(R.id.custom_alert_positive_button).performClick();
		send2(c, R.id.order_send_specific);
		assertTrue(held(c.currentConto.contoId).contains("Tagliere misto"));
	}

	/** that choice of the send dialog, once it shows */
	static void send2(Comanda c, int choice) throws Exception {
		// Like send(), but for a send dialog that shows after an earlier question rather than
		// straight from the send button.
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific) != null));
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		assertTrue(Host.waitFor(c::isFinishing));
	}

	/**
	 * A MIFARE Classic 1K fidelity card held to the reader (its blocks of 16 bytes; transport key): the tag the
	 * NFC service hands to the app, already connected (Robolectric's tag technology does not connect).
	 */
	static Tag card(byte[][] blocks) {
		// The proxy stands in for the NFC service behind the Tag. Reads return a copy of the block
		// named in the command's second byte, so the app cannot change the stored block. Writes
		// store the 16 bytes after the two-byte header in that block, so the test can read back
		// what the app wrote. Every other call returns 0, false or null according to its return
		// type.
		INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(), new Class<?>[]{INfcTag.class},
				(proxy, m, a) -> {
					switch (m.getName()) {
					case "isTagUpToDate":
					case "isPresent":
						return true;
					case "transceive":
						byte[] cmd = (byte[]) a[1];
						if (cmd[0] == 0x30)		// read
							return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[cmd[1]].clone());
						if (cmd[0] == (byte) 0xA0)	// write
							blocks[cmd[1]] = Arrays.copyOfRange(cmd, 2, 18);
						return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[0]);
					default:
						return m.getReturnType() == int.class ? 0 : m.getReturnType() == boolean.class ? false : null;
					}
				});
		// Extras for the tag's first technology; the second technology gets an empty bundle.
		Bundle nfcA = new Bundle();
		nfcA.putShort("sak", (short) 0x08);
		nfcA.putByteArray("atqa", new byte[]{4, 0});
		Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{1, 8}, new Bundle[]{nfcA, new Bundle()}, 1, 0, service);
		tag.setConnectedTechnology(8);
		return tag;
	}

	/** a card: id, ceiling and spent total in cents */
	static byte[][] cardData(int id, long ceiling, long spent) {
		// 64 blocks of 16 bytes. ByteBuffer writes big-endian: the id goes in the last four bytes
		// of block 8, the holder name in block 9, and the ceiling and the spent total in the two
		// halves of block 14.
		byte[][] b = new byte[64][16];
		ByteBuffer.wrap(b[8]).putInt(12, id);
		System.arraycopy("Mario Rossi".getBytes(), 0, b[9], 0, 11);
		ByteBuffer.wrap(b[14]).putLong(0, ceiling).putLong(8, spent);
		return b;
	}

	void fidelityTender() {
		// The tender that a fidelity payment closes with, added to the server's tenders before the
		// sync.
		JsonObject t = new JsonObject();
		t.addProperty("paymentIndex", 4);
		t.addProperty("paymentDescription", "Fidelity SA");
		t.addProperty("paymentProcedure", 5);
		t.addProperty("active", true);
		t.addProperty("type", "FIDELITY");
		server.state.data.getAsJsonArray("tenders").add(t);
	}

	@Test
	public void fidelityCardIsCharged() throws Exception {
		fidelityTender();
		// NFC hardware and the system feature are turned on so the screen gets an adapter; window
		// focus plus the bill page then make the screen the adapter's enabled activity.
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		Comanda c = sentOrder(1);
		screen.windowFocusChanged(true);
		billPage(c);
		assertEquals(c, shadowOf(c.mNfcAdapter).getEnabledActivity());	// the bill page asks for the cards held to the reader
		// A ceiling of 100.00 with 5.00 spent leaves 95.00; the 14.00 bill is taken, so spent
		// becomes 19.00 (1900) and 81.00 remains, as the message says.
		byte[][] blocks = cardData(4711, 10000, 500);
		screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card(blocks)));
		AlertDialog done = alert();
		assertEquals(c.getString(R.string.payment_done) + "\n" + c.getString(R.string.card_residual_amount) + ":" + Utils.formatPrice(81.0),
				shadowOf(done).getMessage().toString());
		assertEquals(1900, ByteBuffer.wrap(blocks[14]).getLong(8));		// 5.00 + 14.00 spent, written back to the card
		assertEquals(4711, MainClient.getInstance().cardId);
		long bill = c.currentConto.contoId;
		// The payment is recorded only when OK is pressed, which closes the bill with tender 4 for
		// 14.00.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();	// its OK pays the bill with the fidelity tender
		assertTrue(Host.waitFor(c::isFinishing));
		PosState.Bill b = closed(bill);
		assertEquals(4, b.payment);
		assertEquals(14.0, b.paidAmount, 0.001);
	}

	@Test
	public void fidelityCardWithoutCreditPaysNothing() throws Exception {
		fidelityTender();
		Comanda c = sentOrder(1);
		billPage(c);
		// A ceiling of 20.00 with 10.00 spent leaves 10.00, short of the 14.00 bill, so the card
		// is not written and no bill is closed.
		byte[][] blocks = cardData(4712, 2000, 1000);
		screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, card(blocks)));
		AlertDialog no = alert();
		assertTrue(shadowOf(no).getMessage().toString().startsWith(c.getString(R.string.no_credit)));
		assertEquals(1000, ByteBuffer.wrap(blocks[14]).getLong(8));
		assertTrue(server.state.closedBills().isEmpty());
	}

	/** the send button, then the app's own alert it shows */
	static String sendRefused(Comanda c) throws Exception {
		// The send button, then the text of the CustomAlertDialog it leads to.
		c.findViewById(R.id.comanda_send).performClick();
		return customAlert();
	}

	@Test
	public void sendRefusedWhenTheTillTookTheBill() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		PosState.Bill b = server.state.bill(c.currentConto.contoId);
		// Hands the bill's lock to the till on the server, so the send is refused as taken by the
		// till; after OK the screen closes and the server bill has no items.
		b.lockOp = 0;
		b.lockedBy = "till";
		assertEquals(c.getString(R.string.table_busy_by_ats), sendRefused(c));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_positive_button).performClick();
		assertTrue(c.isFinishing());
		assertTrue(b.items.isEmpty());
	}

	@Test
	public void sendRefusedWhenTheBillWasClosedMeanwhile() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		// Cancels the bill on the server behind the screen's back; the send is refused as closed,
		// and an EVENT_ERROR_COMANDA entry is logged.
		server.state.cancel(c.currentConto.contoId, 0);
		assertEquals(c.getString(R.string.table_already_closed), sendRefused(c));
		assertTrue(Host.waitFor(() -> server.state.logs().stream().anyMatch(l -> l.get("event").getAsString().equals("EVENT_ERROR_COMANDA"))));
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_alert_positive_button).performClick();
		assertTrue(c.isFinishing());
	}

	@Test
	public void sendWithTheServerUnreachableKeepsTheOrderOnScreen() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		// With the server down the send fails with the generic error, and the unsent line stays on
		// screen for another try.
		server.stop();
		assertEquals(c.getString(R.string.error), sendRefused(c));
		assertEquals(false, c.isFinishing());
		assertEquals(1, line(c, "Margherita").quantity);
	}

	@Test
	public void splitRefusedWhileLinesAreNotSent() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		product(c, "Pizze", "Margherita");
		Comanda.LeftViewPage2 p = billPage(c);
		p.dividiBtn.performClick();
		// Splitting needs every line sent; the refusal leaves countMode at 1.
		assertEquals(c.getString(R.string.split_not_allowed), customAlert());
		assertEquals(1, p.countMode);
	}

	@Test
	public void preBillRefusedToAnOperatorWithoutTheRight() throws Exception {
		// Right set to 0, so the pre-bill is refused by the alert title and the bill is not
		// marked.
		operatorRight(1, "estratto_conto", 0);
		Comanda c = sentOrder(1);
		billPage(c).precontoBtn.performClick();
		assertEquals(c.getString(R.string.action_not_allowed), shadowOf(alert()).getTitle().toString());
		assertEquals(false, server.state.bill(c.currentConto.contoId).preconto);
	}

	@Test
	public void moveRefusedToATableAnotherOperatorHolds() throws Exception {
		// Operator 4 on another device holds a bill on table 3 before the sync, so the table map
		// the selector reads shows it held; no SP? move is sent.
		server.state.getBill(3, null, 4, "other-device", true, true);
		Comanda c = sentOrder(1);
		moveDiavolaToTable3(c);
		assertEquals(c.getString(R.string.table_locked), shadowOf(alert()).getMessage().toString());
		assertTrue(server.received().stream().noneMatch(l -> l.startsWith("SP?")));
	}

	@Test
	public void moveRefusedByTheServerKeepsTheOrderOnScreen() throws Exception {
		Comanda c = sentOrder(1);
		// Held only after the screen read the map, so the selector allows the choice and the
		// server refuses it; the screen stays open with nothing moved.
		server.state.getBill(3, null, 4, "other-device", true, true);	// held once the map was read
		moveDiavolaToTable3(c);
		assertEquals(c.getString(R.string.table_locked), shadowOf(alert()).getMessage().toString());
		assertTrue(server.received().stream().noneMatch(l -> l.startsWith("SP?")));
		assertFalse(c.isFinishing());	// the order stays on screen: nothing was moved
	}

	static void moveDiavolaToTable3(Comanda c) {
		// Same steps as moveItemsToAnotherTable without the layout checks: split mode, Diavola
		// into the part, then table 3 in the selector.
		Comanda.LeftViewPage2 p = billPage(c);
		p.dividiBtn.performClick();
		splitLine(c, "Diavola");
		p.cambiaTavoloBtn.performClick();
		TableSelector sel = c.tableSelector;
		int pos = 0;
		while (sel.tableStruct.tables.get(pos).id != 3)
			pos++;
		sel.gridView.performItemClick(null, pos, 0);
	}

	@Test
	public void productFromTheCategoryGrid() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		Comanda.LeftViewPage1 p = page1(c);
		// One toggle shows the category grid; the categories there are in orderedCategories, not
		// the filtered list used by product().
		p.findViewById(R.id.toggle_categories).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.category_grid_layout).getVisibility());
		for (int i = 0; i < p.orderedCategories.clist.size(); i++)
			if (p.orderedCategories.clist.get(i).name.equals("Bevande"))
				tap(p.categoryGridView, i);
		assertEquals(View.VISIBLE, p.findViewById(R.id.product_grid_layout).getVisibility());
		int pos = 0;
		while (!p.products.plist.get(pos).name.equals("Caffe"))
			pos++;
		// Caffe is found by name in the grid the category filled and comes in at 1.20.
		tap(p.productGridView, pos);
		assertEquals(1.2f, line(c, "Caffe").item.cost, 0.001f);
	}

	@Test
	public void phaseChosenOnThePhaseBarThenSent() throws Exception {
		Comanda c = open(1, 1);
		covers(0);
		// The phase text opens a popup of phases; choosing Uscita 2 makes it current, so the next
		// product gets phaseId 2.
		orderList(c).findViewById(R.id.portata_text).performClick();
		choose("Uscita 2");
		assertEquals("Uscita 2", ((TextView) orderList(c).findViewById(R.id.portata_text)).getText().toString());
		product(c, "Pizze", "Margherita");
		assertEquals(2, line(c, "Margherita").item.phaseId);
		c.findViewById(R.id.comanda_send).performClick();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific) != null));
		Button b = ShadowDialog.getLatestDialog().findViewById(R.id.order_send_specific);
		// The send-first-phase button names the current phase, and the server item records phase
		// 2.
		assertEquals(c.getString(R.string.send) + " Uscita 2", b.getText().toString());
		b.performClick();
		assertTrue(Host.waitFor(c::isFinishing));
		assertEquals(2, ((SerialComanda.SerialComandaItem) server.state.bill(c.currentConto.contoId).items.get(0)).phase);
	}
}
