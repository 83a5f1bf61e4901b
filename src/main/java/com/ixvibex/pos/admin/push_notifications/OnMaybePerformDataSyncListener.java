/*
 * Single callback, taking no arguments and returning nothing, for implementors to handle.
 */
package com.ixvibex.pos.admin.push_notifications;

interface OnMaybePerformDataSyncListener {
    void maybePerformDataSync();
}
