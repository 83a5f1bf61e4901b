/*
 * Tests of the actions the map offers on a table, each run against a PosServer whose PosState is
 * both seeded and inspected. setUp starts the server with its catalogue and puts a bill with two
 * items on table 1 for operator 3; tearDown stops the server. Most tests open operator 3's map,
 * long-press table 1, pick an action by its label, and then poll with Host.waitFor. Polling is
 * needed because requests finish on other threads, so the server state, the table's status
 * drawable or a dialog changes only later. The nested Printer runs ESC/POS listeners whose
 * received text the message tests read.
 */
package com.ixvibex.pos;

import static com.ixvibex.pos.MainScreenTest.OTHER;
import static com.ixvibex.pos.MainScreenTest.alertText;
import static com.ixvibex.pos.MainScreenTest.choose;
import static com.ixvibex.pos.MainScreenTest.longTap;
import static com.ixvibex.pos.MainScreenTest.mainClient;
import static com.ixvibex.pos.MainScreenTest.popup;
import static com.ixvibex.pos.MainScreenTest.startedComanda;
import static com.ixvibex.pos.MainScreenTest.status;
import static com.ixvibex.pos.MainScreenTest.tap;
import static com.ixvibex.pos.MainScreenTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.order.MessageDialog;
import com.ixvibex.pos.ui.components.PaymentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;

import posserver.EscPosPrinter;
import posserver.PosServer;
import posserver.PosState;


/** From the map: the long press on a table opens its actions (move, split, delete, message,
 *  reprint, pre-bill, pay), each run against the POS-server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TableActionsTest {

	/**
	 * A new server per test, so no bills or logs carry over between tests.
	 */
	PosServer server;
	/** the order on table 1: a Margherita and a Tagliere misto (a product with daily stock) by Mario */
	PosState.Bill bill;

	@Before
	public void setUp() throws Exception {
		server = MainScreenTest.serverWithCatalogue();
		bill = server.state.getBill(1, null, 3, OTHER, false, true);
		// Item 3 and item 2 go on the bill; item 2 is the daily-stock product, whose availability
		// the delete test sees go from 5 to 6.
		server.state.addItem(bill, 3);
		server.state.addItem(bill, 2);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Mario's map with table 1's actions open */
	MainClient actionsOfTable1() throws Exception {
		// Operator 3's main screen, the operator the setUp bill belongs to.
		MainClient main = mainClient(3);
		longTap(main, "1");
		// The popup appears only after the long press has been handled, so this polls for it.
		assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
		return main;
	}

	/**
	 * Expected labels are read from resources so the assertions follow the app's own strings.
	 */
	String s(MainClient main, int id) {
		return main.getString(id);
	}

	@Test
	public void moveTableToAFreeOne() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.move));
		// While moving, the action bar reads the move string, the table string and the source
		// table number, for example "Move Table 1".
		assertEquals(s(main, R.string.move) + " " + s(main, R.string.table) + " 1",
				((TextView) main.findViewById(R.id.conti_action_bar_label)).getText().toString());
		// Tapping table 3 chooses it as the destination.
		tap(main, "3");

		// The destination turns to the served status once the server answers, and the source is
		// shown as free.
		assertTrue(Host.waitFor(() -> status(main, "3") == R.drawable.table_status_servito));
		assertEquals(R.drawable.table_status_libero, status(main, "1"));
		assertTrue(server.state.billsOfTable(1).isEmpty());
		List<PosState.Bill> moved = server.state.billsOfTable(3);
		assertEquals(1, moved.size());
		assertEquals(2, moved.get(0).items.size());
		// The moved bill carries both items and is left with no lock.
		assertNull(moved.get(0).lockedBy);
		// The server logs the move asynchronously as an entry starting "oldId -> newId".
		assertTrue(Host.waitFor(() -> server.state.moves().size() == 1));
		assertTrue(server.state.moves().get(0).startsWith(bill.id + " -> " + moved.get(0).id));
	}

	@Test
	public void moveOntoATableHeldByAnotherDeviceIsRefused() throws Exception {
		// Table 2 gets its own bill before the map opens; the move onto it must be refused.
		PosState.Bill held = server.state.getBill(2, null, 4, OTHER, true, true);
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.move));
		tap(main, "2");
		// the destination is busy: asked whether to move anyway, then refused as held elsewhere
		assertTrue(Host.waitFor(() -> s(main, R.string.table_busy).equals(alertText())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> s(main, R.string.table_locked).equals(alertText())));
		// After the refusal both items are still on table 1, and the held bill has received
		// nothing.
		assertEquals(2, server.state.billsOfTable(1).get(0).items.size());
		assertTrue(held.items.isEmpty());
	}

	@Test
	public void splitTableOpensItsNewBill() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.dividi));

		// Splitting opens the order screen straight away on the newly created bill.
		Intent comanda = startedComanda(main);
		List<PosState.Bill> bills = server.state.billsOfTable(1);
		assertEquals(2, bills.size());
		PosState.Bill added = bills.get(1);
		assertEquals(added.id, comanda.getLongExtra("conto", -1));
		// The request carries table 1, operator 3 and this device's id.
		assertTrue(server.received().contains("GN?1&3&" + Host.AID));
		// The new bill is locked by this device, since its order screen is open.
		assertEquals(Host.AID, added.lockedBy);
	}

	@Test
	public void tableWithTwoBillsOffersEachAndOpensTheChosenOne() throws Exception {
		// A second bill with item 8 on table 1, so a short tap must ask which bill to open.
		PosState.Bill second = server.state.newBillOnTable(1, 3);
		server.state.addItem(second, 8);
		MainClient main = mainClient(3);
		tap(main, "1");
		assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
		choose(second.nickname);

		Intent comanda = startedComanda(main);
		assertEquals(second.id, comanda.getLongExtra("conto", -1));
		// Choosing the second bill leaves the first one unlocked.
		assertNull(bill.lockedBy);
	}

	@Test
	public void deleteBillCancelsItAndGivesBackTheDailyStock() throws Exception {
		// Five units are left before the delete; the one ordered unit should come back.
		assertEquals(Integer.valueOf(5), server.state.dailyAvailability(2));
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.delete));
		// A confirmation is asked before anything is sent.
		assertEquals(s(main, R.string.confirm_delete_table), alertText());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(Host.waitFor(() -> server.state.billsOfTable(1).isEmpty()));
		// The deleted bill is kept among the closed bills, marked as cancelled, rather than
		// dropped.
		assertEquals("cancelled", server.state.closedBills().get(0).closedAs);
		assertTrue(Host.waitFor(() -> Integer.valueOf(6).equals(server.state.dailyAvailability(2))));
		assertTrue(Host.waitFor(() -> status(main, "1") == R.drawable.table_status_libero));
	}

	@Test
	public void deleteIsNotOfferedToWhoMayNotCancel() throws Exception {
		// Table 4 gets a bill with item 8 for operator 4, so that operator's popup has something
		// to act on.
		server.state.getBill(4, null, 4, OTHER, false, true);
		server.state.addItem(server.state.findBill(4, null), 8);
		MainClient main = mainClient(4);		// Giulia: no bill cancelling, no cashing
		longTap(main, "4");
		assertTrue(Host.waitFor(() -> popup() != null && popup().isShowing()));
		// The delete and cash entries are absent from this operator's popup, while the pre-bill
		// entry is still offered.
		assertNull(withText(popup().getContentView(), s(main, R.string.delete)));
		assertNull(withText(popup().getContentView(), s(main, R.string.incassa)));
		assertNotNull(withText(popup().getContentView(), s(main, R.string.preconto)));
	}

	@Test
	public void messageDialogOffersTheMessagesAndSendsToTheServer() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.messages));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof MessageDialog);
		// The header shows the table number followed by its room in brackets.
		assertEquals("1 (Sala)", ((TextView) dlg.findViewById(R.id.message_header)).getText().toString());
		// one button per kitchen printer, the synchronised messages to choose from
		assertNotNull(withText(dlg.findViewById(R.id.msg_printer_list), "Cucina"));
		assertNotNull(withText(dlg.findViewById(R.id.msg_printer_list), "Bar"));
		Spinner messages = dlg.findViewById(R.id.message_spinner);
		// Picking the third message copies its text into the edit field; the idle lets the
		// selection listener run first.
		messages.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals("Portare il conto", ((EditText) dlg.findViewById(R.id.message_edit)).getText().toString());

		dlg.findViewById(R.id.msg_send_server).performClick();
		assertTrue(Host.waitFor(() -> server.state.messages().size() == 1));
		// The server receives the message as JSON carrying the text, the table label and the
		// operator's name.
		JsonObject msg = server.state.messages().get(0);
		assertEquals("Portare il conto", msg.get("msg").getAsString());
		assertEquals("1 (Sala)", msg.get("tavolo").getAsString());
		assertEquals("Mario", msg.get("operatore").getAsString());
	}

	@Test
	public void messageToTheKitchenPrintsOnEveryKitchenPrinter() throws Exception {
		// Both listeners bind the ports the server's data gives the two kitchen printers and are
		// closed at the end of the block.
		try (Printer kitchen = new Printer(9100); Printer bar = new Printer(9101)) {
			MainClient main = actionsOfTable1();
			choose(s(main, R.string.messages));
			Dialog dlg = ShadowDialog.getLatestDialog();
			((EditText) dlg.findViewById(R.id.message_edit)).setText("Sollecito antipasti");
			// "Print to all" sends the text typed in the edit field to both printers.
			dlg.findViewById(R.id.msg_print_all).performClick();

			assertTrue(Host.waitFor(() -> kitchen.text().contains("Sollecito antipasti") && bar.text().contains("Sollecito antipasti")));
			// Each ticket is headed by the table label and the printer's name.
			assertTrue(kitchen.text().contains("1 (Sala) - Cucina"));
			assertTrue(bar.text().contains("Mario"));
		}
	}

	@Test
	public void messageToAnUnreachablePrinterTellsWhichOne() throws Exception {
		// Only port 9100 is listening, so the Bar printer cannot be reached.
		try (Printer kitchen = new Printer(9100)) {
			MainClient main = actionsOfTable1();
			choose(s(main, R.string.messages));
			Dialog dlg = ShadowDialog.getLatestDialog();
			((EditText) dlg.findViewById(R.id.message_edit)).setText("Sollecito");
			withText(dlg.findViewById(R.id.msg_printer_list), "Bar").performClick();
			// The expected warning is built from the printer string, the printer's name and the
			// not-connected string.
			String warning = s(main, R.string.printer) + " Bar " + s(main, R.string.not_connected);
			assertTrue(Host.waitFor(() -> warning.equals(alertText())));
			// Only Bar was chosen, so the reachable kitchen printer receives nothing.
			assertTrue(kitchen.text().isEmpty());
		}
	}

	@Test
	public void reprintAsksTheServerToReprintTheOrder() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.reprint));
		// The server logs the reprint with the bill id, table and operator; the request sent is SR
		// with the bill id, operator 3 and the device id.
		assertTrue(Host.waitFor(() -> server.state.printed().contains("REPRINT bill " + bill.id + " table 1 operator 3")));
		assertTrue(server.received().contains("SR?" + bill.id + "&3&" + Host.AID));
	}

	@Test
	public void preBillIsPrintedByTheServer() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.preconto));
		// The table switches to the pre-bill status once the server has printed it.
		assertTrue(Host.waitFor(() -> status(main, "1") == R.drawable.table_status_preconto));
		assertTrue(bill.preconto);
		String printed = server.state.printed().get(0);
		// The printed text starts with the pre-bill header and table line and lists the ordered
		// items; the text is passed as the failure message.
		assertTrue(printed, printed.startsWith("PRECONTO\nTavolo 1 - Sala"));
		assertTrue(printed, printed.contains("Margherita"));
	}

	@Test
	public void payFromTheMapWithTheChosenTender() throws Exception {
		MainClient main = actionsOfTable1();
		choose(s(main, R.string.incassa));
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg instanceof PaymentDialog);
		// only the tenders the map can take: cash and card; meal vouchers need the order screen
		ListView tenders = dlg.findViewById(R.id.payment_list);
		// Exactly two tenders are listed.
		assertEquals(2, tenders.getAdapter().getCount());
		// Lets the list lay out its rows before they are searched by text.
		ShadowLooper.idleMainLooper();
		assertNull(withText(tenders, "Buoni pasto"));
		withText(tenders, "Carta").performClick();

		assertTrue(Host.waitFor(() -> server.state.billsOfTable(1).isEmpty()));
		PosState.Bill paid = server.state.closedBills().get(0);
		assertEquals("paid", paid.closedAs);
		// The card tender is recorded as payment 2, and the amount paid is the bill's total of
		// 18.5.
		assertEquals(2, paid.payment);
		assertEquals(18.5, paid.paidAmount, 0.001);
		assertTrue(Host.waitFor(() -> status(main, "1") == R.drawable.table_status_libero));
	}

	/** a kitchen printer: the network printer stand-in on the port the server's data file gives it */
	static class Printer implements AutoCloseable {
		final EscPosPrinter printer;

		Printer(int port) throws IOException {
			// The listener starts at construction, so it is accepting jobs before the test sends
			// anything.
			printer = new EscPosPrinter(port);
			printer.start();
		}

		/**
		 * Joins the text of every received job in order, so a check can match text across tickets.
		 */
		String text() {
			StringBuilder text = new StringBuilder();
			for (EscPosPrinter.Job job : printer.jobs())
				text.append(job.text);
			return text.toString();
		}

		@Override
		public void close() throws IOException {
			// Stopping frees the port for the next test's printer on the same number.
			printer.stop();
		}
	}
}
