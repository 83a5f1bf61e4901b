/*
 * Holds one current sync state, starting at IDLE. The manager moves it to IN_PROGRESS, COMPLETED
 * or ABORTED from its sync callbacks, and reads it to decide whether a new sync may be requested.
 * Each setter logs the new value.
 */
package com.ixvibex.pos.admin.push_notifications;

import android.util.Log;

class SyncStatus implements HasSyncStatus {
    /**
     * IN_PROGRESS is the only value that stops the manager from requesting a sync.
     */
    enum Value {
        IDLE, IN_PROGRESS, COMPLETED, ABORTED
    }

    private final String TAG = this.getClass().getSimpleName();
    private Value currentStatus;

    public SyncStatus() {
        this.currentStatus = Value.IDLE;
    }

    @Override
    public Value getCurrentStatus() {
        return this.currentStatus;
    }

    public void setInProgressStatus() {
        this.currentStatus = Value.IN_PROGRESS;
        Log.i(TAG, "status is now: " + this.currentStatus);
    }

    public void setCompletedStatus() {
        this.currentStatus = Value.COMPLETED;
        Log.i(TAG, "status is now: " + this.currentStatus);
    }

    public void setAbortedStatus() {
        this.currentStatus = Value.ABORTED;
        Log.i(TAG, "status is now: " + this.currentStatus);
    }
}
