/*
 * Callback the manager invokes to request a data sync when commands are pending.
 */
package com.ixvibex.pos.admin.push_notifications;

public interface SyncDataListener {
    void performDataSync();
}
