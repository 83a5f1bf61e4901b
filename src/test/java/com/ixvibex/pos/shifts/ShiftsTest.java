/*
 * Drives the shift dialog of a logged-in device against an in-process POS server and then checks
 * that server's state. Each test builds a server with server(), which switches on the shifts and
 * wallet preferences and gives the operator with id MARIO the listed rights. It then seeds shifts,
 * wallet operations or bills straight into server.state before Device.synced() and Device.login
 * start the app. UI steps are performClick calls on dialog views, and each result that has to
 * reach the server is awaited with Host.waitFor. Every test stops the server in finally, so it is
 * stopped even when an assertion fails.
 */
package com.ixvibex.pos.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.Device;
import com.ixvibex.pos.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import posserver.PosServer;
import posserver.PosState;

/** Shifts and wallet operations (TurniDlg) through the POS server's shift endpoints. */
@RunWith(RobolectricTestRunner.class)
public class ShiftsTest {

	/**
	 * Operator ids used as keys in server.state; logging in with 1111 acts as MARIO, as the opener
	 * and closer assertions show, while GIULIA only owns the shifts and bills the tests seed for
	 * her.
	 */
	static final int MARIO = 3, GIULIA = 4;

	/** the server with shifts and the wallet switched on in its preferences, and Mario's shift rights */
	static PosServer server(String... marioRights) throws Exception {
		PosServer server = Host.server();
		// Only an existing row named shifts is switched to 1; if no row has that name, nothing
		// changes.
		for (JsonObject p : server.state.rows("preferences"))
			if (p.get("preference_name").getAsString().equals("shifts"))
				p.addProperty("preference_integer", 1);
		// The wallet preference is appended as a new row with type 2 and value 1, not looked up,
		// so each call adds one more row to that server's preferences.
		JsonObject wallet = new JsonObject();
		wallet.addProperty("preference_name", "shifts_wallet");
		wallet.addProperty("preference_type", 2);
		wallet.addProperty("preference_integer", 1);
		server.state.data.getAsJsonArray("preferences").add(wallet);
		// Each right passed in is set to 1 on Mario's operator row, and rights not passed are left
		// as the server had them.
		JsonObject mario = server.state.find("operators", "id", MARIO);
		for (String r : marioRights)
			mario.addProperty(r, 1);
		return server;
	}

	/** the shift dialog from the side menu */
	static TurniDlg turni(MainClient main) {
		// The side menu is opened first because the shift entry is clicked inside it; the latest
		// dialog is then cast, which throws ClassCastException if the click opened some other
		// dialog.
		main.findViewById(R.id.show_configs).performClick();
		main.findViewById(R.id.shift).performClick();
		return (TurniDlg) ShadowDialog.getLatestDialog();
	}

	/**
	 * True only for a log row with the given event, a description containing text and ending in
	 * the newline-plus-WAITER suffix, and Mario as operator; for example, logged(s,
	 * "EVENT_WALLET", "Giulia") matches a wallet entry made by Mario that names Giulia.
	 */
	static boolean logged(PosServer s, String event, String text) {
		for (JsonObject o : s.state.logs())
			if (o.get("event").getAsString().equals(event) && o.get("description").getAsString().contains(text)
					&& o.get("description").getAsString().endsWith("\n WAITER") && o.get("operator_id").getAsInt() == MARIO)
				return true;
		return false;
	}

	/**
	 * Clicks the key ids in the given order, so key2, key0, keyOk enters 20 and confirms it.
	 */
	static void type(Dialog keypad, int... keys) {
		for (int k : keys)
			keypad.findViewById(k).performClick();
	}

	@Test
	public void shiftOpenedFromTheDialogShownAtLogin() throws Exception {
		PosServer server = server("open_turn_operator", "close_turn_operator");
		try {
			Device.synced();
			MainClient main = Device.login("1111");
			// Here login itself shows TurniDlg, so the test waits for that dialog instead of
			// opening it through turni().
			assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TurniDlg));
			TurniDlg dlg = (TurniDlg) ShadowDialog.getLatestDialog();
			View open = dlg.findViewById(R.id.turni_apri_turno);
			// Visibility is awaited rather than read at once: the open button must be shown and
			// the close button hidden.
			assertTrue(Host.waitFor(() -> open.getVisibility() == View.VISIBLE && dlg.findViewById(R.id.turni_chiudi_turno).getVisibility() == View.GONE));

			open.performClick();
			// Both the new shift and an EVENT_SHIFT log naming Mario must appear; the shift opens
			// with value 0, the dialog closes, and the main screen stays open.
			assertTrue(Host.waitFor(() -> server.state.currentShift(MARIO) != null && logged(server, "EVENT_SHIFT", "Mario")));
			Shifts.Shift s = server.state.currentShift(MARIO);
			assertEquals(MARIO, s.openerOperator);
			assertEquals(0.0, s.openValue, 0);
			assertFalse(dlg.isShowing());
			assertFalse(main.isFinishing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void depositThenCloseWithTheShiftTotals() throws Exception {
		PosServer server = server("close_turn_operator", "deposit_in_pos_operator");
		try {
			// Mario's shift opens with 50 and then records a cash withdrawal of 100, so the close
			// screen should show 100 taken; the opening 50 is not part of the estimate.
			Shifts.Shift shift = server.state.openShift(MARIO, 1, 50);
			server.state.addWalletOperation(Shifts.PRELIEVO_CASSA, 100, MARIO, 1, System.currentTimeMillis());
			Device.synced();
			MainClient main = Device.login("1111");
			TurniDlg dlg = turni(main);
			View deposit = dlg.findViewById(R.id.turni_deposita_denaro);
			assertTrue(Host.waitFor(() -> deposit.getVisibility() == View.VISIBLE));

			deposit.performClick();
			Dialog depositDlg = ShadowDialog.getLatestDialog();
			assertEquals("Mario", ((TextView) depositDlg.findViewById(R.id.turni_dlg_deposita_operatore_singolo)).getText().toString());
			// modifica opens the keypad, and typing 2, 0, OK sets the deposit; the value is
			// compared through the same Utils.formatPrice the screen uses.
			depositDlg.findViewById(R.id.modifica).performClick();
			type(ShadowDialog.getLatestDialog(), R.id.key2, R.id.key0, R.id.keyOk);
			assertTrue(Host.waitFor(() -> Utils.formatPrice(20).equals(((TextView) depositDlg.findViewById(R.id.valore_depositato)).getText().toString())));
			depositDlg.findViewById(R.id.conferma_deposito).performClick();
			// Confirming must record a VERSAMENTO_CASSA of 20 on the shift and an EVENT_WALLET log
			// naming Mario.
			assertTrue(Host.waitFor(() -> server.state.walletTotal(shift.id, Shifts.VERSAMENTO_CASSA) == 20 && logged(server, "EVENT_WALLET", "Mario")));

			dlg.findViewById(R.id.turni_chiudi_turno).performClick();
			assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chiudi) != null));
			Dialog close = ShadowDialog.getLatestDialog();
			TextView estimate = close.findViewById(R.id.totale_stimato);
			assertTrue(Host.waitFor(() -> Utils.formatPrice(80).equals(estimate.getText().toString())));	// 100 taken - 20 deposited
			assertEquals(Utils.formatPrice(100), ((TextView) close.findViewById(R.id.totale_prelevato_cassa)).getText().toString());
			assertEquals(Utils.formatPrice(20), ((TextView) close.findViewById(R.id.totale_versato_cassa)).getText().toString());
			assertEquals(Utils.formatPrice(80), ((TextView) close.findViewById(R.id.totale_effettivo)).getText().toString());

			close.findViewById(R.id.chiudi).performClick();
			// Closing ends Mario's shift and finishes the main activity; closeValue is the 80
			// effective total, which is 100 taken minus 20 deposited, and the closing operator is
			// Mario.
			assertTrue(Host.waitFor(() -> server.state.currentShift(MARIO) == null && main.isFinishing()));
			assertEquals(80, shift.closeValue, 0.001);
			assertEquals(MARIO, shift.closenerOperator);
		} finally {
			server.stop();
		}
	}

	@Test
	public void walletAndBillsTransferredFromAnotherOperator() throws Exception {
		PosServer server = server("transfer_wallet_operator");
		try {
			PosState st = server.state;
			// Giulia's first shift is opened and closed with 30, then a second one opens with 30,
			// so her wallet shows 30 to transfer; Mario has his own shift to receive it.
			st.closeShift(st.openShift(GIULIA, GIULIA, 0).id, GIULIA, 30);
			Shifts.Shift giulia = st.openShift(GIULIA, GIULIA, 30);
			Shifts.Shift mario = st.openShift(MARIO, MARIO, 0);
			// A bill on table 2 owned by Giulia, which should follow the wallet once the bills
			// checkbox is ticked.
			PosState.Bill bill = st.newBillOnTable(2, GIULIA);
			Device.synced();
			MainClient main = Device.login("1111");
			TurniDlg dlg = turni(main);
			View transfer = dlg.findViewById(R.id.turni_trasferisci_denaro);
			assertTrue(Host.waitFor(() -> transfer.getVisibility() == View.VISIBLE));

			transfer.performClick();
			Dialog t = ShadowDialog.getLatestDialog();
			Spinner origin = t.findViewById(R.id.turni_dlg_trasferisci_operatore_origine);
			assertTrue(Host.waitFor(() -> origin.getCount() == 3));		// select, Mario, Giulia: the operators in a shift
			assertEquals("Giulia", origin.getItemAtPosition(2));
			// Selecting Giulia at position 2 loads her wallet total, which is awaited before
			// confirming.
			origin.setSelection(2);
			TextView wallet = t.findViewById(R.id.borsellino);
			assertTrue(Host.waitFor(() -> Utils.formatPrice(30).equals(wallet.getText().toString())));
			((CheckBox) t.findViewById(R.id.trasferisci_conti_chk)).setChecked(true);
			t.findViewById(R.id.conferma_trasferimento).performClick();

			// The transfer is stored as a pair of TRASFERIMENTO_BORSELLINO operations, +30 on
			// Mario's shift and -30 on Giulia's, and the bill's operator becomes Mario.
			assertTrue(Host.waitFor(() -> st.walletTotal(mario.id, Shifts.TRASFERIMENTO_BORSELLINO) == 30
					&& st.walletTotal(giulia.id, Shifts.TRASFERIMENTO_BORSELLINO) == -30 && bill.operatorId == MARIO));
			assertTrue(Host.waitFor(() -> logged(server, "EVENT_WALLET", "Giulia")));
		} finally {
			server.stop();
		}
	}

	@Test
	public void walletTransferredWhileOpeningIsGivenBackWhenTheOpeningIsLeft() throws Exception {
		PosServer server = server("open_turn_operator", "transfer_wallet_operator");
		try {
			PosState st = server.state;
			st.closeShift(st.openShift(GIULIA, GIULIA, 0).id, GIULIA, 30);
			Shifts.Shift giulia = st.openShift(GIULIA, GIULIA, 30);
			Device.synced();
			Device.login("1111");
			assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TurniDlg));
			View openShift = ShadowDialog.getLatestDialog().findViewById(R.id.turni_apri_turno);
			assertTrue(Host.waitFor(() -> openShift.getVisibility() == View.VISIBLE));
			openShift.performClick();
			// The opening dialog becomes the latest dialog after the click and is recognised by
			// its trasferisci button.
			assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.trasferisci) != null));
			Dialog opening = ShadowDialog.getLatestDialog();
			opening.findViewById(R.id.trasferisci).performClick();
			Dialog t = ShadowDialog.getLatestDialog();
			Spinner origin = t.findViewById(R.id.turni_dlg_trasferisci_operatore_origine);
			assertTrue(Host.waitFor(() -> origin.getCount() == 2));		// select, Giulia
			origin.setSelection(1);
			TextView wallet = t.findViewById(R.id.borsellino);
			assertTrue(Host.waitFor(() -> Utils.formatPrice(30).equals(wallet.getText().toString())));
			t.findViewById(R.id.conferma_trasferimento).performClick();
			// Only Giulia's side is checked here; her -30 shows that the transfer reached the
			// server.
			assertTrue(Host.waitFor(() -> st.walletTotal(giulia.id, Shifts.TRASFERIMENTO_BORSELLINO) == -30));
			// Waits until the AsyncTask pool has no active task, so every transfer request has
			// finished before the main looper is idled below.
			assertTrue(Host.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0));
			ShadowLooper.idleMainLooper();	// the app has the ids of both wallet operations

			// Leaving the opening asks for confirmation; accepting it gives the 30 back, so
			// Giulia's transfer total returns to 0, and Mario is left with no shift.
			opening.findViewById(R.id.turni_dlg_apri_turno_close).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.waitFor(() -> st.walletTotal(giulia.id, Shifts.TRASFERIMENTO_BORSELLINO) == 0));
			assertEquals(null, st.currentShift(MARIO));
		} finally {
			server.stop();
		}
	}

	@Test
	public void chosenBillsTransferredFromAnotherOperator() throws Exception {
		PosServer server = server("transfer_bills_operator");
		try {
			PosState st = server.state;
			// Only Mario's shift is opened; both bills, on tables 2 and 5, belong to Giulia, so
			// one can be moved and the other kept.
			st.openShift(MARIO, MARIO, 0);
			PosState.Bill moved = st.newBillOnTable(2, GIULIA);
			PosState.Bill kept = st.newBillOnTable(5, GIULIA);
			Device.synced();
			MainClient main = Device.login("1111");
			TurniDlg dlg = turni(main);
			View transfer = dlg.findViewById(R.id.turni_trasferisci_conti);
			assertTrue(Host.waitFor(() -> transfer.getVisibility() == View.VISIBLE));

			transfer.performClick();
			Dialog t = ShadowDialog.getLatestDialog();
			Spinner origin = t.findViewById(R.id.turni_dlg_trasferisci_conti_operatore_origine);
			// Giulia's position is found by name because this test does not fix the spinner's
			// order.
			int giulia = -1;
			for (int i = 0; i < origin.getCount(); i++)
				if ("Giulia".equals(origin.getItemAtPosition(i)))
					giulia = i;
			origin.setSelection(giulia);
			ListView bills = t.findViewById(R.id.lista_conti);
			// Both the adapter count and the laid-out child count must reach 2, since the checkbox
			// is read from the first child view; item 0 is table 2.
			assertTrue(Host.waitFor(() -> bills.getAdapter() != null && bills.getAdapter().getCount() == 2 && bills.getChildCount() == 2));
			assertEquals("2", bills.getAdapter().getItem(0));
			((CheckBox) bills.getChildAt(0).findViewById(R.id.check_box)).setChecked(true);
			t.findViewById(R.id.conferma_trasferimento).performClick();

			// Only the checked bill on table 2 moves to Mario, the bill on table 5 stays Giulia's,
			// and the transfer is logged as EVENT_WALLET naming Giulia.
			assertTrue(Host.waitFor(() -> moved.operatorId == MARIO && logged(server, "EVENT_WALLET", "Giulia")));
			assertEquals(GIULIA, kept.operatorId);
			assertFalse(t.isShowing());
		} finally {
			server.stop();
		}
	}
}
