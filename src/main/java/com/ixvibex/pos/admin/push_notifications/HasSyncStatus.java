/*
 * Lets an implementor report its current sync status as a SyncStatus.Value.
 */
package com.ixvibex.pos.admin.push_notifications;

interface HasSyncStatus {
    SyncStatus.Value getCurrentStatus();
}
