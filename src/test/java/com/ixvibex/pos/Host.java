package com.ixvibex.pos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.db.DBData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import posserver.PosServer;

/** What the device around the app provides in tests: Wi-Fi, the app's database with its server
 *  setting pointed at this machine, and the POS-server replacement. */
public class Host {

	public static Context wifi() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
		shadowOf(nc).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
		return ctx;
	}

	/** Opens the app's database as Login does and points the server address setting at 127.0.0.1. */
	public static void database() {
		Static.dataBase = new DBData(wifi()).getWritableDatabase();
		Static.setServerAddress("127.0.0.1");
	}

	public static PosServer server() throws Exception {
		PosServer server = new PosServer(PosServer.defaultDataFile(), "127.0.0.1");
		server.start();
		return server;
	}
}
