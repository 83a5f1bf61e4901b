/*
 * Starts the POS-server replacement and prepares the database, then launches whatever activity the
 * manifest declares as launcher on a 1024x600 landscape device. It draws that activity's whole
 * window into a bitmap and writes it out as a PNG. The server is stopped in the finally block, so
 * a failed launch does not leave it running.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import posserver.PosServer;

/** The start: the POS-server replacement runs, the app's server setting points at it, and the
 *  launcher activity of the manifest is started in Robolectric; its screen goes to target/screen-login.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		PosServer server = Host.server();
		try {
			Host.database();
			Context ctx = RuntimeEnvironment.getApplication();
			Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			// The launcher class is found from the launch intent's component; asSubclass throws
			// ClassCastException if the manifest names something that is not an Activity.
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			// Runs work posted to the main looper during setup, so the layout is complete before
			// drawing.
			ShadowLooper.idleMainLooper();
			View root = activity.getWindow().getDecorView();
			// The decor view's size comes from the screen qualifiers; a zero width or height would
			// make createBitmap throw.
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			// The name is the activity's simple name in lower case, so Login gives
			// target/screen-login.png; the target directory must already exist.
			try (FileOutputStream out = new FileOutputStream("target/screen-" + cls.getSimpleName().toLowerCase() + ".png")) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Started " + cls.getName() + ", screen in target/screen-" + cls.getSimpleName().toLowerCase() + ".png");
		} finally {
			server.stop();
		}
	}
}
