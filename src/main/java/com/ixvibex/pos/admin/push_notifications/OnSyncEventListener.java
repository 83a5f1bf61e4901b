/*
 * Callbacks for a sync starting, ending with a task, or failing for some commands.
 */
package com.ixvibex.pos.admin.push_notifications;

import java.util.SortedSet;

public interface OnSyncEventListener {
    void onPerformSync();
    void onEndSync(Runnable task);
    void onFailedSync(SortedSet<CommandType> failedCommands);
}
