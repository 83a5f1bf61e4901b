/*
 * Keeps a TCP connection to the server on port 6868 and turns each byte it receives into a UI
 * callback. connect starts a background thread that, every 300 ms while retrying is enabled, opens
 * a socket when none is connected, sends the waiter id once with writeUTF, then blocks reading
 * single bytes. A byte of 0 dismisses the warning and any other byte shows it with that value. The
 * client field is shared between that thread and disconnect, which stops the loop and closes the
 * socket so the blocking read ends.
 */
package com.ixvibex.pos.autoreport;

import android.app.Activity;
import android.util.Log;

import com.ixvibex.pos.utils.Static;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class AutoReportSocket {

    private static final int PORT = 6868;
    private static AutoReportSocket instance;
    /**
     * Written by the reader thread and by disconnect on the caller's thread, so it is volatile;
     * null means no live connection.
     */
    private volatile Socket client;
    private volatile boolean retryConnection = true;
    private static final int retryTimeout = 300;

    private AutoReportSocket() {
    }

    /**
     * Lazily creates the single shared instance on first call.
     */
    public static AutoReportSocket getInstance() {
        if (instance == null) {
            instance = new AutoReportSocket();
        }
        return instance;
    }

    private AutoReportSocketListener listener;

    public void setListener(AutoReportSocketListener listener) {
        this.listener = listener;
    }

    public void connect(final Activity activity, final String waiterIdSendToServer) {
        retryConnection = true;
        new Thread(() -> {
            // Each pass only reconnects when isConnect is false, and connectAndSendWaiterId blocks
            // while connected, so a new socket is opened only after the previous one is lost or
            // refused.
            while (retryConnection){
                if (!isConnect()) {
                    connectAndSendWaiterId(activity, waiterIdSendToServer);
                }

                try {
                    Thread.sleep(retryTimeout);
                } catch (InterruptedException e) {
                    Log.d("AutoReport", e.getMessage());
                }
            }
        }).start();
    }

    private void connectAndSendWaiterId(final Activity activity, final String waiterIdSendToServer){
        Socket socket = null;
        try {
            socket = new Socket(Static.Configs.serverIP, PORT);
            // Published before the read loop so disconnect can find and close this socket from
            // another thread.
            client = socket;
            if (isConnect()) {
                sendData(socket, waiterIdSendToServer);
                int flag = -1;
                InputStream input = socket.getInputStream();

                // Each read blocks for one byte (0 to 255); the loop ends once client is cleared,
                // either here on end of stream or by disconnect.
                while (isConnect()) {
                    flag = input.read();
                    if (flag != -1) {
                        int finalFlag = flag;
                        // Listener calls are posted to the UI thread, so they run after this read,
                        // in arrival order.
                        activity.runOnUiThread(() -> {
                            if (listener != null) {
                                if (finalFlag == 0) {
                                    listener.onDismissWarning();
                                } else {
                                    listener.onShowWarning(finalFlag);
                                }
                            }
                        });
                    } else {
                        // A return of -1 means the server closed the stream: clearing client ends
                        // the read loop and lets the outer loop in connect reconnect after its
                        // sleep.
                        retryConnection = true;
                        client = null;
                        socket.close();
                    }
                }
            }
        } catch (IOException e) {
            // Covers refused connections and reads aborted by disconnect closing the socket;
            // retryConnection is left unchanged, so the outer loop retries unless disconnect
            // cleared it.
            Log.d("AutoReport", e.getMessage());
            client = null;
            closeSocket(socket);
        }
    }

    private void closeSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the volatile field once into a local so the null check and isConnected use the same
     * socket.
     */
    public boolean isConnect() {
        Socket socket = client;
        return socket != null && socket.isConnected();
    }

    private void sendData(Socket client, String data) {
        DataOutputStream out;
        try {
            out = new DataOutputStream(client.getOutputStream());
            // writeUTF sends a two-byte length prefix followed by modified UTF-8, so the server
            // must read it in that format.
            out.writeUTF(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag first so the reconnect loop stops instead of opening a new socket after this
     * close.
     */
    public void disconnect() {
        retryConnection = false;
        Socket socket = client;
        client = null;
        closeSocket(socket);
    }

    public interface AutoReportSocketListener {
        public void onShowWarning(int time);

        public void onDismissWarning();
    }
}
