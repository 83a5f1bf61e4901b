/*
 * Declares `start`; the manager implements it to launch its receiver.
 */
package com.ixvibex.pos.admin.push_notifications;

interface Startable {
    void start();
}
