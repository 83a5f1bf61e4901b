/*
 * Performs one exchange with the configured server for the given tavolo. It sends a text command
 * carrying tavolo, the operator id and the device id, reads back one SerialConti object, stores it
 * locally with toDB and keeps its last item id. doInBackground does the exchange and records any
 * failure in status. onPostExecute then calls terminate and either passes newContoId to the
 * registered listener or shows the IO error alert.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosObjectInputStream;
import com.ixvibex.sync.PosSocket;
import com.ixvibex.sync.SerialConti;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class SplitTableTask extends DialogAsynkTask
{
    int tavolo = 0;
    Context ctx = null;
    /**
     * 0 means success; it is set to 1 on an IOException or a ClassNotFoundException, and
     * onPostExecute reads it to choose between the listener and the alert.
     */
    int status = 0;
    OperatorList.Operator operator;
    /**
     * Stays 0 unless a reply object was read and stored.
     */
    long newContoId = 0;
    private OnResponseListener mOnResponseListenerExternal;

    public interface OnResponseListener {
        public void onResponse(long newContoId);
    }


    /**
     * ctx must be an Activity, because init receives it through a cast.
     */
    public SplitTableTask(int tavolo, Context ctx, OperatorList.Operator operator) {
        super();
        this.tavolo = tavolo;
        this.ctx = ctx;
        this.operator = operator;
        init((Activity) ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));
    }
    @Override
    protected Void doInBackground(Void... params) {
        try {
            sendLockCmd();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to connect, write or read lands here, so the listener is not called.
            status = 1;
        }
        return null;
    }

    public void sendLockCmd() throws IOException {
        Socket socket = PosSocket
                .build(Static.Configs.serverIP, Static.SERVERPORT);
        try {

        // Autoflush is on, so println sends the command before the reply is awaited.
        PrintWriter out = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(socket.getOutputStream())), true);

        String ts;

        int op_id = 0;
        // With no operator the command carries 0 as the operator id.
        if(operator != null)
            op_id = operator.id;
        String deviceID = MainClient.getInstance().getAndroidId();
        // Example: tavolo 5, operator 3 and device id d1 give "GN?5&3&d1\r", and println adds the
        // line separator.
        ts = "GN?" + tavolo + "&" + op_id + "&" +  deviceID + "\r";

        out.println(ts);

        // ObjectInputStream reads the stream header in its constructor, so it is created only
        // after the command has been sent, and it blocks until the server answers.
        ObjectInputStream in = new PosObjectInputStream(socket.getInputStream());

        try {
            SerialConti srl = (SerialConti) in.readObject();

            srl.toDB(tavolo);

            // Read after toDB, so the listener gets the id of the data just stored.
            newContoId = srl.getLastItemId();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            status = 1;
        }

        out.close();
        in.close();
        } finally {
            // The socket is closed even when sending or reading throws.
            socket.close();
        }
    }

    void doWarning(Context ctx){
        Utils.IOErrorAlert(ctx);
    }

    @Override
    protected void onPostExecute(Void result) {
        terminate();
        if (status == 0) {
            // With no listener set, a successful result is dropped silently.
            if (mOnResponseListenerExternal != null)
                mOnResponseListenerExternal.onResponse(newContoId);
        } else {
            doWarning(ctx);
        }
    }

    public void setOnResponseListener(OnResponseListener onResponseListener) {
        mOnResponseListenerExternal = onResponseListener;

    }
}
