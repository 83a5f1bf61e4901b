/*
 * Listens on UDP port 46578 for command datagrams from one allowed address and hands the accepted
 * ones to a listener on the main thread. The constructor opens and binds the socket. run then
 * connects it to the policy's address, blocks in receive, wraps each datagram in a Command, checks
 * it against the CommandPolicy and posts it through a main-looper Handler. An I/O failure closes
 * the socket and retries opening it.
 */
package com.ixvibex.pos.admin.push_notifications;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;

class CommandReceiver extends Thread implements Recoverable {
    private final String TAG = this.getClass().getSimpleName();
    private static final int UDP_SERVER_PORT = 46578;
    private static final SocketAddress socketAddress = new InetSocketAddress(UDP_SERVER_PORT);
    /**
     * Eight bytes, the size of one long bit mask, so one datagram carries one CommandType mask.
     */
    private static final int DATAGRAM_LENGTH = CommandType.size();

    private final boolean keepRunning = true;
    private final CommandPolicy commandPolicy;
    private final OnCommandReceivedListener listener;
    private DatagramSocket socket;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CommandReceiver(CommandPolicy commandPolicy, OnCommandReceivedListener listener) {
        this.setName(TAG);
        this.setPriority(MAX_PRIORITY);
        this.commandPolicy = commandPolicy;
        this.listener = listener;

        // If opening fails, up to three more attempts follow. Should all of them fail, socket ends
        // up null and run hits its null check.
        if (!openUdpSocket()) {
            tryToRecover();
        }
    }

    public void run() {

        while (keepRunning) {
            try {
                // A null socket is raised as a SocketException, which is an IOException. The catch
                // below therefore closes the socket and retries.
                if (socket == null) throw new SocketException("UDP socket is still null!");

                // Connecting limits receive to datagrams from the allowed address. This is redone
                // after each reopen, because a new socket starts unconnected.
                if (!socket.isConnected())
                    socket.connect(commandPolicy.getAllowedAddress(), UDP_SERVER_PORT);

                DatagramPacket datagramPacket = buildDatagramPacket();
                // Blocks until a datagram arrives; DatagramPacket drops any bytes beyond
                // DATAGRAM_LENGTH.
                socket.receive(datagramPacket);
                // copyOf trims the buffer to the bytes actually received, so a 3-byte datagram
                // yields 3 bytes of content.
                Command command =
                    new Command(datagramPacket.getAddress(),
                        Arrays.copyOf(datagramPacket.getData(), datagramPacket.getLength()));

                if (commandPolicy.allows(command)) {
                    invokeListenerOnUiThread(listener, command);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());

                // Only I/O errors reset the socket. Other exceptions are logged, and the loop goes
                // on with the same socket.
                if (e instanceof IOException) {
                    closeUdpSocket();
                    tryToRecover();
                }
            }
        }
    }

    @Override
    public boolean tryToRecover() {
        final int MAX_ATTEMPTS = 3;
        // Three attempts are made. Each failure closes the half-built socket so the next attempt
        // starts fresh.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            if (openUdpSocket())
                return true;

            closeUdpSocket();
        }

        Log.e(TAG, "Severe error: UDP Socket could not be opened!");
        return false;
    }

    private boolean openUdpSocket() {
        try {
            // Created unbound so that setReuseAddress can be set before bind, which lets the port
            // be rebound right after a close.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(socketAddress);
            socket.setTrafficClass(0x04); // reserved for reliable data transmission
            Log.i(TAG, "UDP socket has been opened");
            return true;
        } catch (SocketException e) {
            Log.e(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    private void closeUdpSocket() {
        if (socket == null) {
            Log.w(TAG, "Could not close a null UDP socket!");
            return;
        }

        if (socket.isConnected()) socket.disconnect();
        socket.close();
        socket = null;
        Log.i(TAG, "UDP socket has been closed");
    }

    private DatagramPacket buildDatagramPacket() {
        byte[] buffer = new byte[DATAGRAM_LENGTH];
        return new DatagramPacket(buffer, buffer.length);
    }

    /**
     * Posting to the main looper means onCommandReceived runs on the UI thread, not on this
     * receiver thread.
     */
    private void invokeListenerOnUiThread(OnCommandReceivedListener listener, Command command) {
        handler.post(() -> listener.onCommandReceived(command));
    }

    interface OnCommandReceivedListener {
        void onCommandReceived(Command command);
    }
}
