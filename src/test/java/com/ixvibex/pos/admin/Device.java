package com.ixvibex.pos.admin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Static;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The device as the user sets it up in these tests: the app's database with its server setting at 127.0.0.1,
 *  the catalogue synchronised from PocketConfigs' sync button, an operator logged in with his PIN. */
public class Device {

	public static long count(String table) {
		return DatabaseUtils.queryNumEntries(Static.dataBase, table);
	}

	/** PocketConfigs as the side menu opens it for the operator */
	public static PocketConfigs configs(int operator) {
		return Robolectric.buildActivity(PocketConfigs.class, new Intent().putExtra("operatore", operator)).setup().get();
	}

	/** the catalogue synchronised from the server with PocketConfigs' sync button (as the admin) */
	public static PocketConfigs synced() throws InterruptedException {
		Host.database();
		PocketConfigs pc = configs(1);
		pc.findViewById(R.id.user_configs_syncbutton).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> count("product") > 0 && count("operator") > 3 && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));	// "sync done", not the sync's progress dialog
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return pc;
	}

	/** Login's keypad: the PIN then OK; returns the table map it opens */
	public static MainClient login(String pin) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		for (char c : pin.toCharArray())
			login.keyboardClick(login.findViewById(key(c)));
		login.keyboardClick(login.findViewById(R.id.keyOk));
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainClient.class, next).setup().get();
	}

	static int key(char c) {
		int[] keys = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
		return keys[c - '0'];
	}

	/** clicks the item with this text in the pop-up menu (QuickAction) shown last */
	public static void popupItem(String text) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View item = Host.withText(pw.getContentView(), text);
		if (item == null)
			throw new AssertionError("no item " + text);
		item.performClick();
	}

}
