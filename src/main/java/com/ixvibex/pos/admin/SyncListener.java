/*
 * Callback interface with one method that signals a sync has ended.
 */
package com.ixvibex.pos.admin;

public interface SyncListener {
	void onSyncEnded ();
}
