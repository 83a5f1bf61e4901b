/*
 * Event object carrying one int code, such as REFRESH_TABLE_GRID (1).
 */
package com.ixvibex.pos.Notifications;

public class MessageEvent {

    public static final int REFRESH_TABLE_GRID=1;

    public int code;

    public MessageEvent(int code) {
        this.code = code;
    }
}
