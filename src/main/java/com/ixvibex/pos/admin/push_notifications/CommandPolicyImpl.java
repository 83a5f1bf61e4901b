/*
 * Accepts a command only when it comes from the single address given at construction and carries
 * at least one byte. Each rejection is logged as a warning.
 */
package com.ixvibex.pos.admin.push_notifications;

import android.util.Log;

import java.net.InetAddress;

public class CommandPolicyImpl implements CommandPolicy {
    private final String TAG = this.getClass().getSimpleName();
    private final InetAddress allowedAddress;

    /**
     * A null address is refused at once, so allows can compare addresses without a null check.
     */
    public CommandPolicyImpl(InetAddress allowedAddress) {
        if (allowedAddress == null) {
            throw new RuntimeException("allowedAddress is null!");
        }

        this.allowedAddress = allowedAddress;
    }

    @Override
    public boolean allows(Command command) {

        // InetAddress.equals compares the IP addresses themselves, so host names play no part.
        if (!command.getOrigin().equals(allowedAddress)) {
            Log.w(TAG, "received a suspect command from a different IP than expected: " +
                command.getOrigin().toString());
            return false;
        }

        if (command.getContent().length == 0) {
            Log.w(TAG, "received an empty command sent from the allowed POS");
            return false;
        }

        return true;
    }

    @Override
    public InetAddress getAllowedAddress() {
        return allowedAddress;
    }
}
