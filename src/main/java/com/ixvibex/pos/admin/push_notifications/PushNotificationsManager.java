/*
 * Links incoming push commands to data syncs. The constructor reads the server address from the
 * local `device` table, builds a command policy from it, and creates a receiver only when that
 * policy exists. `start()` runs the receiver on a single-thread executor. Each received command is
 * decoded from a bit mask into a sorted set of command types and appended to a queue. A sync is
 * requested from the `SyncDataListener` whenever batches are pending and no sync is in progress.
 * The sync callbacks update the shared `SyncStatus`: a sync is repeated after a success if batches
 * remain, and leftover commands are re-queued after a failure.
 */
package com.ixvibex.pos.admin.push_notifications;

import android.database.Cursor;
import android.util.Log;

import com.ixvibex.pos.utils.Static;

import java.net.InetAddress;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PushNotificationsManager implements Startable, CommandReceiver.OnCommandReceivedListener, OnSyncEventListener, OnMaybePerformDataSyncListener {
    public static final int PERFORM_SYNC_DELAY_MILLIS = 800;
    private final String TAG = getClass().getSimpleName();

    /**
     * Starts as IDLE, so the first command received triggers a sync request straight away.
     */
    SyncStatus currentSyncStatus = new SyncStatus();
    /**
     * A single thread, so only one task submitted through `start()` runs at a time.
     */
    private final ExecutorService executorService;
    /**
     * FIFO queue of command batches, appended with `offerLast` and drained with `pollFirst`; a
     * non-empty queue is what counts as "pending".
     */
    private final ArrayDeque<SortedSet<CommandType>> pendingCommandsDeque = new ArrayDeque<>();
    private CommandPolicyImpl policy;
    private CommandReceiver receiver;


    private SyncDataListener syncDataListener;


    public PushNotificationsManager() {
        this.executorService = Executors.newSingleThreadExecutor();
        // Until `setSyncDataListener` is called, sync requests only produce this log line.
        this.syncDataListener = () -> Log.i(TAG, "- performDataSync has been invoked");
        // If the address lookup or the policy constructor throws, `policy` stays null and the
        // receiver below is never created.
        this.maybeSetAllowedAddressPolicy(this.getServerIpAddress());
        if(this.policy == null) {
            Log.e(TAG, "Policy is null, can't instantiate CommandReceiver");
        } else {
            this.receiver = new CommandReceiver(this.policy, this);
        }
    }


    @Override
    public void maybePerformDataSync() {
        this.performAction(this.currentSyncStatus.getCurrentStatus());
    }


    @Override
    public void onCommandReceived(Command cmd) {
        // A null mask means the content could not be decoded into command bits.
        final Long bitMask = CommandType.getBitMaskFromByteData(cmd.getContent());
        if(bitMask == null) {
            Log.w(TAG, "onCommandReceived: command content could not be read, ignoring it");
            return;
        }
        // `performAction` checks the queue first, so enqueuing afterwards would leave a command
        // arriving on an empty queue without a sync.
        this.enqueueCommands(CommandType.fromBitMask(bitMask));     //this has to happen BEFORE performAction()
        this.performAction(this.currentSyncStatus.getCurrentStatus());
    }

    /**
     * Requests a sync only when at least one batch is queued and the status is IDLE, ABORTED or
     * COMPLETED. During IN_PROGRESS nothing happens here, because `onEndSync` re-checks the queue
     * once the running sync finishes. Example: status COMPLETED with one queued batch leads to one
     * `performDataSync` call.
     */
    private void performAction(SyncStatus.Value syncStatus) {
        if(this.anyPendingCommandPresent()) {
            switch (syncStatus) {
                case IDLE:
                case ABORTED:
                case COMPLETED:
                    if(this.syncDataListener != null) {
                        this.syncDataListener.performDataSync();
                    }
                    break;
                case IN_PROGRESS:
                default:
                    break;
            }
        }
    }

    @Override
    public void onPerformSync() {
        Log.i(TAG, "onPerformSync has been invoked");
        // From here on, new commands are only queued until the sync ends or fails.
        this.currentSyncStatus.setInProgressStatus();
    }

    @Override
    public void onEndSync(Runnable onSuccessTask) {
        Log.i(TAG, "onEndSync has been invoked");
        // The status is set before the success task runs, so code in that task already sees
        // COMPLETED.
        this.currentSyncStatus.setCompletedStatus();

        //execute the task for a completed sync
        onSuccessTask.run();

        if(this.anyPendingCommandPresent() && this.syncDataListener != null) {
            //if we have other pending commands, we perform a sync again, otherwise we wait for new commands.
            Log.i(TAG, "we have pending commands, so we are going to repeat a sync");
            this.syncDataListener.performDataSync();
        }
    }

    @Override
    public void onFailedSync(SortedSet<CommandType> cmdsFeedback) {
        Log.i(TAG, "onFailedSync has been invoked with remaining " + cmdsFeedback);
        // ABORTED lets the next command or `maybePerformDataSync` start a new sync. The
        // unprocessed commands go to the back of the queue, and an empty set adds nothing.
        this.currentSyncStatus.setAbortedStatus();
        this.enqueueCommands(cmdsFeedback);
    }

    @Override
    public void start() {
        Log.i(TAG, "Executor Service is now starting: " + this.receiver);
        this.executorService.execute(this.receiver);
    }

    public void halt()
    {
        Log.i(TAG, "Executor Service is now shutting down!");
        // `shutdownNow` interrupts the running receiver, and the executor then rejects any later
        // `start()`.
        this.executorService.shutdownNow();
    }

    /**
     * Only this field is replaced; a receiver built earlier keeps the policy object it was given.
     */
    public void maybeSetAllowedAddressPolicy(InetAddress multicastAddress) {
        try {
            this.policy = new CommandPolicyImpl(multicastAddress);
        } catch (Exception e) {
            Log.e(TAG, multicastAddress + " is an unknown InetAddress");
        }
    }

    public void setSyncDataListener(SyncDataListener syncListener) {
        Log.i(TAG, "setSyncDataListener invoked with " + syncListener);
        this.syncDataListener = syncListener;
    }

    public void removeCommandsReceivedListener() {
        Log.i(TAG, "removeCommandsReceivedListener has been invoked");
        // With no listener, commands keep queueing but no sync is requested.
        this.syncDataListener = null;
    }

    public SortedSet<CommandType> mergeAndGetPendingCommandList() {
        // The `TreeSet` merges all batches and drops duplicates, e.g. {A,B} and {B,C} become
        // {A,B,C}. The queue is empty afterwards.
        SortedSet<CommandType> result = Collections.synchronizedSortedSet(new TreeSet<>());
        while(this.anyPendingCommandPresent()) {
            result.addAll(this.pendingCommandsDeque.pollFirst());
        }
        Log.i(TAG, "PendingCommandList result is: " + result);
        return result;
    }

    public void enqueueAllRefreshCommands() {
        // Queued as one batch without the empty-set check that `enqueueCommands` applies.
        this.pendingCommandsDeque.offerLast(CommandType.getAllRefreshCommands());
    }

    public void enqueueCommands(SortedSet<CommandType> receivedCommands) {
        // Empty sets are never queued, so they cannot make `anyPendingCommandPresent` true.
        if(receivedCommands.isEmpty()) {
            Log.w(TAG, "Sending a void list of commands!");
        } else if(this.pendingCommandsDeque.offerLast(receivedCommands)) {
            Log.i(TAG, "enqueueCommands: " + receivedCommands);
        } else {
            //we miss a command
            Log.w(TAG, "enqueueCommands: could not enqueue " + receivedCommands + " for some reason!");
        }
    }

    public boolean anyPendingCommandPresent() {
        return !this.pendingCommandsDeque.isEmpty();
    }

    private InetAddress getServerIpAddress() {
        try {
            final InetAddress address;
            // Looks up rows whose `device_type` is 0; only the first row is used.
            try (Cursor cursor = Static.dataBase.query(
                    "device",
                    new String[]{"device_address"},
                    "device_type = 0", null, null, null, null)) {

                // No rows gives a null address. Any exception, including a failed name resolution,
                // is caught below and also yields null.
                address = (cursor.moveToFirst()) ? InetAddress.getByName(cursor.getString(cursor.getColumnIndex("device_address"))) : null;
            }

            return address;
        } catch (Exception npe) {
            Log.e(TAG, "Could not obtain Server Address!");
            return null;
        }
    }
}
