package com.ixvibex.pos.admin.push_notifications;

import java.net.InetAddress;

/**
 * Container for a command
 *
 */
public class Command {
    private final InetAddress origin;
    private final byte[] content;

    /**
     * Constructor
     * 
     * @param origin the IP address of the sender of the command
     * @param content the content (payload) of the command
     */
    public Command(InetAddress origin, byte[] content) {
        this.origin = origin;
        this.content = content;
    }

    public InetAddress getOrigin() {
        return origin;
    }

    public byte[] getContent() {
        return content;
    }
}
