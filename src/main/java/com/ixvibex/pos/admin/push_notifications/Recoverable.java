/*
 * Declares a single boolean-returning `tryToRecover` method for implementers.
 */
package com.ixvibex.pos.admin.push_notifications;

interface Recoverable {
    boolean tryToRecover();
}
