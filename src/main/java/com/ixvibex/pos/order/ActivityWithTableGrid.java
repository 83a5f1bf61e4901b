/*
 * An abstract Activity that requires subclasses to implement updateTavolo and
 * updateTavoloFromServer.
 */
package com.ixvibex.pos.order;

import android.app.Activity;

public abstract class ActivityWithTableGrid extends Activity {
	public abstract void updateTavolo();
	public abstract void updateTavoloFromServer();
}
