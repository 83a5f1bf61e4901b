package com.ixvibex.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvibex.pos.admin.SynchronizeTask;
import com.ixvibex.pos.ui.components.PosButton;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.db.DBData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import posserver.PosServer;

/** What the device around the app provides in tests: Wi-Fi, an ANDROID_ID, the app's database with its server
 *  setting pointed at this machine, and the POS-server replacement. */
public class Host {

	/** This device's ANDROID_ID. */
	public static final String AID = "5e1f0a2b3c4d5e6f";

	public static Context wifi() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, AID);
		return ctx;
	}

	/** Opens the app's database as Login does and points the server address setting at 127.0.0.1. */
	public static void database() {
		Static.dataBase = new DBData(wifi()).getWritableDatabase();
		Static.setServerAddress("127.0.0.1");
	}

	/** Runs the main looper (and the app's background tasks) until the condition holds, 20 s at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	/** The catalogue, tables and devices synchronised from the server (SynchronizeTask, as the settings' sync button runs it). */
	public static void sync(Activity activity) throws InterruptedException {
		boolean[] synced = {false};
		new SynchronizeTask(activity, () -> synced[0] = true, false).execute();
		if (!waitFor(() -> synced[0]))
			throw new AssertionError("no synchronisation");
	}

	/** the view showing the text, in the tree under root */
	public static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}

	/** the button of a grid or list row (the app's rows are PosButtons that forward their clicks) */
	public static View button(View row) {
		if (row instanceof PosButton)
			return row;
		if (row instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
				View b = button(((ViewGroup) row).getChildAt(i));
				if (b != null)
					return b;
			}
		return null;
	}

	public static PosServer server() throws Exception {
		PosServer server = new PosServer(PosServer.defaultDataFile(), "127.0.0.1");
		server.start();
		return server;
	}
}
