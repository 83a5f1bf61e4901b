/*
 * Asks the central server to reprint the comanda of a Conto on a background task while a wait
 * dialog shows. doInBackground sends one request line to the configured server IP on port 8098 and
 * waits for a single reply line; an IOException sets status to 1. onPostExecute closes the dialog,
 * then calls the registered listener on success or shows an I/O error alert on failure.
 */
package com.ixvibex.pos.print;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.order.DialogAsynkTask;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class ReprintComandaTask extends DialogAsynkTask {
    private Conto conto;
    Context ctx = null;
    /**
     * 0 means success and 1 an I/O failure; it is written in the background and read in
     * onPostExecute.
     */
    int status = 0;
    OperatorList.Operator operator;

    public interface OnResponseListener {
        void onResponse();
    }

    private OnResponseListener mOnResponseListenerExternal;

    public ReprintComandaTask(Conto _conto, Context c, OperatorList.Operator op) {
        conto = _conto;
        ctx = c;
        this.operator = op;
        // The context must be an Activity, or this cast throws.
        init((Activity)ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            sendReprintCmd(conto.contoId);

        } catch (IOException e) {
            e.printStackTrace();
            status = 1;
        }
        return null;
    }

    public void sendReprintCmd(long contoId) throws IOException {
        Socket clientCentralina = null;
        clientCentralina = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
        try {
        BufferedReader in = new BufferedReader(new InputStreamReader(clientCentralina.getInputStream()));

        PrintWriter out = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(clientCentralina.getOutputStream())),
                true);
        // Request format: SR?<contoId>&<operator id, or 0 without an operator>&<Android id>, then
        // "\r" before println's own line ending.
        out.println("SR?" + contoId + "&" + (operator != null ? operator.id : 0) + "&" +
                MainClient.getInstance().getAndroidId()
                + "\r");
        // The reply's content is ignored; this only waits until a line or end of stream arrives.
        in.readLine();
        in.close();
        out.close();
        } finally {
            clientCentralina.close();
        }
    }

    void doWarning(Context c) {
        Utils.IOErrorAlert(c);
    }

    @Override
    protected void onPostExecute(Void result) {
        terminate();   //chiudo il dialog di attesa.
        if (status == 0) {

            if (mOnResponseListenerExternal != null)
                mOnResponseListenerExternal.onResponse();
        } else {
            doWarning(ctx);
        }
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mOnResponseListenerExternal = listener;

    }
}
