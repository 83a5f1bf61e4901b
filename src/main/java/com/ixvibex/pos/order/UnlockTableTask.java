/*
 * Background task that unlocks a table on the server and can upload a bill first. It sends one ST?
 * command with the table, operator id, the stored nickname, a literal 1 and the Android id. When a
 * Conto is given, it reads a receipt line, then writes the Conto as a serialized Java object on
 * the same socket before waiting for the final acknowledgement line. On success onPostExecute
 * finishes the calling Activity unless quick action is set, and on an IOException it shows the I/O
 * error alert.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.bills.Conto;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.Utils;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class UnlockTableTask extends DialogAsynkTask {

    int tavolo;
    Context ctx = null;
    /**
     * 0 means success and 1 means an I/O failure; it is set in doInBackground and checked in
     * onPostExecute.
     */
    int status = 0; //ok
    OperatorList.Operator operator;
    private Conto conto;
    /**
     * When true, a successful unlock leaves the calling screen open instead of finishing it.
     */
    boolean isQuickAction = false;


    /**
     * ctx is cast to Activity both here and in onPostExecute, so it must be an Activity; conto may
     * be null to skip the bill upload.
     */
    public UnlockTableTask(int tavolo, Context a, OperatorList.Operator operator, Conto conto) {
        this.tavolo = tavolo;
        this.ctx = a;
        this.operator = operator;
        this.conto = conto;
        init((Activity) a, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));
    }


    public void setQuickAction(boolean quickAction) {
        isQuickAction = quickAction;
    }

    @Override
    protected Void doInBackground(Void... par) {
        try {
            sendUnlockCmd();
        } catch (IOException e) {
            e.printStackTrace();
            status = 1;
        }
        return null;
    }

    public void sendUnlockCmd() throws IOException {

        // the socket
        Socket s = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
        try {

        // take IO streams
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(s.getOutputStream())), true);

        int operator_id = 0;

        if (this.operator != null)
            operator_id = this.operator.id;

        String nickName = PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME);

        // For example, table 7 with no operator gives "ST?7&0&<nickname>&1&<android id>\r".
        String command = "ST?" + tavolo + "&" + operator_id + "&" + nickName + "&" + 1
                + "&" + MainClient.getInstance().getAndroidId() + "\r";

        out.println(command);

        ObjectOutputStream os = null;
        // Invio il conto se richiesto
        if (conto != null) {
            // The receipt line must be consumed before the object is sent, so the final readLine
            // below reads the acknowledgement and not this line.
            in.readLine();//read receipt
            // Wraps the same socket stream that the PrintWriter uses; ObjectOutputStream writes
            // its stream header on construction, just before the Conto.
            os = new ObjectOutputStream(s.getOutputStream());
            os.writeObject(conto);
            os.flush();
        }

        // don't leave without receiving the ACK
        in.readLine();

        // close IO streams, then socket
        in.close();
        out.close();
        if (conto != null && os != null)
            os.close();
        } finally {
            // Always closes the socket, even when a step above throws; the IOException still
            // reaches doInBackground.
            s.close();
        }
    }


    void doWarning(Context context) {
        Utils.IOErrorAlert(context);
    }

    @Override
    protected void onPostExecute(Void result) {
        terminate();
        if (status == 0) {
            // Only a success without quick action closes the calling Activity.
            if (isQuickAction == false)
                ((Activity)ctx).finish();
        }
        else
            doWarning(ctx);
    }
}
