/*
 * Sends a Conto back to the server over one socket. It writes a text command with the table id,
 * conto id, operator id, the nickname stored in local preferences and the device id, waits for one
 * reply line, then serializes the whole Conto and waits for a second line. The reply lines are not
 * examined, so only an IOException marks failure. onPostExecute calls terminate and then either
 * finishes the hosting Activity, unless isQuickAction is set, or shows the IO error alert.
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

public class UnlockContoTask extends DialogAsynkTask
{
    private final Context ctx;
    private final Conto conto;
    private final OperatorList.Operator operator;

    int status = 0;
    /**
     * When set to true before the task finishes, the calling screen stays open after a successful
     * send.
     */
    boolean isQuickAction = false;

    /**
     * ctx must be an Activity, because it is cast both for init and for finish.
     */
    public UnlockContoTask(Context ctx, Conto conto, OperatorList.Operator operator) {
        super();
        this.ctx = ctx;
        this.conto = conto;
        this.operator = operator;

        init((Activity)ctx, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));
    }

    private int getTableId() {
        return conto.getTableId();
    }

    private long getBillId() {
        return conto.contoId;
    }

    private int getOperatorId() {
        // operator must be non-null, because its id is read directly.
        return operator.id;
    }

    private String getWaiterName() {
        return PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME);
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            sendUnlockCmd();
        } catch (IOException e) {
            e.printStackTrace();
            status = 1;
        }
        return null;
    }

    public void sendUnlockCmd() throws IOException  {
        Socket socket;
        socket = PosSocket.build(
                Static.Configs.serverIP, Static.SERVERPORT);
        try {

        BufferedReader in = new BufferedReader(new InputStreamReader(
                socket.getInputStream()));

        PrintWriter out = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(socket.getOutputStream())), true);

        String deviceID = MainClient.getInstance().getAndroidId();
        // Example: table 4, conto 120, operator 2, nickname w1 and device d1 give
        // "ST?4&120&2&w1&d1\r".
        out.println("ST?" + getTableId() + "&" + getBillId() + "&" + getOperatorId() + "&" + getWaiterName() + "&" + deviceID + "\r");

        // Blocks until the server acknowledges the command, so the object bytes follow the
        // acknowledgement; the line's content is discarded.
        in.readLine();

        // Wraps the same socket stream, so the serialized object follows the text command on one
        // connection.
        ObjectOutputStream outServer =  new ObjectOutputStream(socket.getOutputStream());

        outServer.writeObject(conto);
        // Pushes the object out before waiting for the server's answer.
        outServer.flush();

        // Waits for the server to confirm receipt, so the socket is not closed while the object is
        // still being read.
        in.readLine();

        in.close();
        out.close();
        outServer.close();
        } finally {
        // The socket is closed even when any step throws.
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
            if (!isQuickAction)
                ((Activity)ctx).finish();
        } else {
            doWarning(ctx);
        }
    }
}
