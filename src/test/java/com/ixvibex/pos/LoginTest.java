/*
 * Drives Login's keypad by passing the key views to keyboardClick, against the database
 * Host.database opens, and checks the activity Login starts next. A PIN of an operator inserted by
 * the test must start MainClient with that operator's id in the "operatore" extra. A wrong PIN
 * must start nothing, show auth_failed and empty the input. After that, the database as
 * Host.database leaves it must accept 9999 as operator 1.
 */
package com.ixvibex.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.utils.Static;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log in with the operator PIN on Login's keypad. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Keys go straight to Login's keyboardClick with the view found by id, in the order given, so
	 * a PIN is typed digit by digit and keyOk submits it.
	 */
	static void type(Login login, int... keys) {
		for (int k : keys)
			login.keyboardClick(login.findViewById(k));
	}

	@Test
	public void pinOpensMainClientWithTheOperator() {
		Host.database();
		ContentValues cv = new ContentValues();
		// A fixed _id, so the extra at the end can be checked against it.
		cv.put("_id", 7);
		cv.put("operator_name", "Mario");
		cv.put("operator_code", "4711");
		Static.dataBase.insertOrThrow("operator", null, cv);

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.key4, R.id.key7, R.id.key1, R.id.key1, R.id.keyOk);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainClient.class.getName(), next.getComponent().getClassName());
		assertEquals(7, next.getIntExtra("operatore", -1));
	}

	@Test
	public void wrongPinIsRefusedAndCleared() {
		Host.database();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.key4, R.id.key4, R.id.keyOk);

		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) login.findViewById(R.id.password_input)).getText().toString());
		// Typing again after the refusal shows that Login still takes input and that the earlier
		// digits were cleared, not kept in front of the new ones.
		type(login, R.id.key9, R.id.key9, R.id.key9, R.id.key9, R.id.keyOk);
		assertEquals(1, shadowOf(login).getNextStartedActivity().getIntExtra("operatore", -1));
	}
}
