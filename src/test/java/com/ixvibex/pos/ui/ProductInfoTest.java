/*
 * Opens the order screen of a table, long-presses a product and checks the info dialog chosen from
 * its popup menu. orderScreen() logs in with the administrator code and clicks the first table. It
 * then builds Comanda from the intent that MainClient queued, so the test holds the activity
 * instance. productMenu() finds the category and product cells by their visible text, and results
 * that load in the background are awaited with waitRunning, which also advances the main looper.
 */
package com.ixvibex.pos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.admin.Device;
import com.ixvibex.pos.order.Comanda;
import com.ixvibex.pos.ui.components.CircularImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import posserver.PosServer;

/** Product info (warehouse stock and picture) and daily stock info, from a product's long press in the order screen. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

	/** the order screen of table 1, opened from the table map by the administrator */
	static Comanda orderScreen() throws InterruptedException {
		Device.synced();
		MainClient main = Device.login("9999");
		AbsListView tables = main.findViewById(R.id.table_grid);
		// The click on the first table makes MainClient start an activity, which is awaited
		// through the shadow's queue of started activities.
		Host.button(tables.getChildAt(0)).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent order = shadowOf(main).getNextStartedActivity();
		// setup() takes the activity through create, start and resume, so its views exist when the
		// test reads them.
		return Robolectric.buildActivity(Comanda.class, order).setup().get();
	}

	/** a long press on the product, from its category, opens the product's menu */
	static void productMenu(Comanda c, String category, String product) {
		Host.button(row(c.findViewById(R.id.category_list), category)).performClick();
		// The looper is idled so the product grid is filled for the chosen category before the
		// product is searched for in it.
		ShadowLooper.idleMainLooper();
		Host.button(row(c.findViewById(R.id.product_grid), product)).performLongClick();
		// Idled again so the popup opened by the long press exists when Device.popupItem picks
		// from it.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Returns the first laid-out child whose view tree holds a TextView with exactly that text; if
	 * none matches, it throws an AssertionError naming the text.
	 */
	static View row(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (has(list.getChildAt(i), text))
				return list.getChildAt(i);
		throw new AssertionError("no " + text);
	}

	/**
	 * Depth-first search: a TextView matches on its full text, a ViewGroup matches if any
	 * descendant does, and any other view never matches.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (has(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** runs the app (its main looper with its clock, and its background tasks) until the condition holds */
	static boolean waitRunning(java.util.function.BooleanSupplier condition) throws InterruptedException {
		return Host.waitFor(() -> {
			// Each poll advances the main looper by 50 ms, so posted and delayed work such as the
			// picture load gets to run between checks.
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	@Test
	public void productInfoShowsTheWarehouseStockAndThePicture() throws Exception {
		PosServer server = Host.server();
		try {
			Comanda c = orderScreen();
			productMenu(c, "Pizze", "Margherita");
			Device.popupItem(c.getString(R.string.disponibilita));

			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info instanceof ProductInfoDlg);
			CircularImageView picture = info.findViewById(R.id.product_img);
			// Once the picture is visible, the progress indicator must be gone and the warehouse
			// stock must read 40.
			assertTrue(waitRunning(() -> picture.getVisibility() == View.VISIBLE));
			assertNotNull(picture.getDrawable());
			assertEquals(View.GONE, info.findViewById(R.id.progress_info).getVisibility());
			assertEquals("Magazzino", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
			assertEquals(c.getString(R.string.disponibilita) + ": 40", ((TextView) info.findViewById(R.id.info_result)).getText().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void dailyStockInfoShowsTodaysAvailability() throws Exception {
		PosServer server = Host.server();
		try {
			Comanda c = orderScreen();
			productMenu(c, "Antipasti", "Tagliere misto");
			Device.popupItem(c.getString(R.string.daily_stock));

			Dialog info = ShadowDialog.getLatestDialog();
			assertTrue(info instanceof ProductDailyStockInfoDlg);
			TextView result = info.findViewById(R.id.info_result);
			// The text is awaited because it is filled after loading; today's stock for this
			// product is expected to be 5.
			assertTrue(waitRunning(() -> (c.getString(R.string.disponibilita) + ": 5").equals(result.getText().toString())));
			assertEquals("Tagliere misto", ((TextView) info.findViewById(R.id.info_name)).getText().toString());
		} finally {
			server.stop();
		}
	}
}
