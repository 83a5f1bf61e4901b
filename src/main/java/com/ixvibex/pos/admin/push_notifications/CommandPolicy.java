package com.ixvibex.pos.admin.push_notifications;

import java.net.InetAddress;

/**
 * Security policy enforcement interface used by {@link CommandReceiver}
 *
 */
interface CommandPolicy {

    /**
     * The implementation of this method defines how to verify the conditions to be met by a command
     * for it to be considered executable
     *
     * @param command the command to be verified
     * @return true if the command is executable, false otherwise
     */
    boolean allows(Command command);

    /**
     * Returns the IP address (stored in an {@link InetAddress } object) which the UDP socket of
     * {@link CommandReceiver} gets connected to.
     *
     * @return the allowed IP address
     */
    InetAddress getAllowedAddress();
}
