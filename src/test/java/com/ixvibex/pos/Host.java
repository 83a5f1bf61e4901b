package com.ixvibex.pos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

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

	public static PosServer server() throws Exception {
		PosServer server = new PosServer(PosServer.defaultDataFile(), "127.0.0.1");
		server.start();
		return server;
	}
}
