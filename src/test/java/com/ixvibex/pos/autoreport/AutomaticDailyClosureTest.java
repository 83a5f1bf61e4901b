package com.ixvibex.pos.autoreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.Host;
import com.ixvibex.pos.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The automatic daily closure warning. Nothing in the app starts it (AutoReportSocket.connect and
 * AutomaticDailyClosureActivity.launch have no caller, and no screen implements the socket's listener), so
 * this test starts the warning screen the way its own launch() does, with the seconds the server would send.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomaticDailyClosureTest {

	static int seconds(Activity a, TextView timer) {
		String t = timer.getText().toString();
		String[] prefix = a.getString(R.string.count_down).split("%d");
		assertTrue(t, t.startsWith(prefix[0]) && t.endsWith(prefix[1]));
		return Integer.parseInt(t.substring(prefix[0].length(), t.length() - prefix[1].length()));
	}

	@Test
	public void warningCountsDownThenCloses() {
		Host.database();
		Login from = Robolectric.buildActivity(Login.class).setup().get();
		AutomaticDailyClosureActivity.launch(from, 5, 7);
		Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
		AutomaticDailyClosureActivity a = Robolectric.buildActivity(AutomaticDailyClosureActivity.class, started).setup().get();

		TextView timer = a.findViewById(R.id.tvTimer);
		int first = seconds(a, timer);
		assertTrue(first == 4 || first == 5);			// the seconds left, whole seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(first - 3, seconds(a, timer));
		a.onBackPressed();
		assertFalse(a.isFinishing());				// back is disabled

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, timer.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
