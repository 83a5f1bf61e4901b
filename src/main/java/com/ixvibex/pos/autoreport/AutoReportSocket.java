package com.ixvibex.pos.autoreport;

import android.app.Activity;
import android.util.Log;

import com.ixvibex.pos.utils.Static;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class AutoReportSocket {

    private static final int PORT = 6868;
    private static AutoReportSocket instance;
    private Socket client;
    private boolean retryConnection = true;
    private static final int retryTimeout = 300;

    private AutoReportSocket() {
    }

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
        new Thread(() -> {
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
        try {
            client = new Socket(Static.Configs.serverIP, PORT);
            if (isConnect()) {
                sendData(client, waiterIdSendToServer);
                int flag = -1;

                while (isConnect()) {
                    InputStreamReader input = new InputStreamReader(client.getInputStream());
                    flag = input.read();
                    if (flag != -1) {
                        int finalFlag = flag;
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
                        retryConnection = true;
                        client = null;
                    }
                }
            }
        } catch (IOException e) {
            Log.d("AutoReport", e.getMessage());
            retryConnection = true;
            client = null;
        }
    }

    public boolean isConnect() {
        return client != null && client.isConnected();
    }

    private void sendData(Socket client, String data) {
        DataOutputStream out;
        try {
            out = new DataOutputStream(client.getOutputStream());
            out.writeUTF(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void disconnect() {
        retryConnection = false;
        try {
            if (client != null) {
                client.close();
            }
            client = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface AutoReportSocketListener {
        public void onShowWarning(int time);

        public void onDismissWarning();
    }
}
