/*
 * Background task that locks a table on the server while a wait dialog is shown. doInBackground
 * opens a socket, sends one SK? command line with the table, the operator id (0 when there is
 * none), a literal 1 and the device's Android id, and then waits for one reply line as the
 * acknowledgement. Any IOException sets status to 1. onPostExecute closes the dialog, then calls
 * the response listener on success or shows the I/O error alert on failure.
 */
package com.ixvibex.pos.order;

import android.app.Activity;
import android.content.Context;

import com.ixvibex.pocketwaiter.R;
import com.ixvibex.pos.MainClient;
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

public class LockTableTask extends DialogAsynkTask {

        int tavolo = 0;
        Context ctx = null;
        /**
         * 0 means success and 1 means an I/O failure; it is written on the background thread and
         * read in onPostExecute.
         */
        int status = 0; //ok
        OperatorList.Operator operator;


	/**
	 * The context is cast to Activity for the dialog, so it must be an Activity.
	 */
	LockTableTask(int tavolo, Context a, OperatorList.Operator operator) {
        this.tavolo = tavolo;
		this.ctx = a;
		this.operator = operator;
		init((Activity) a, ctx.getString(R.string.wait), ctx.getString(R.string.sending_data_to_server));		
	}


	@Override
	protected Void doInBackground(Void... par) {
		try {
        	sendLockCmd();
        } catch (IOException e) {
            e.printStackTrace();
            status = 1;
        }	
	    return null;
	}

    public void sendLockCmd() throws IOException {
    	
    	// the socket
    	Socket s = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
    	try {
    	
    	// take IO streams
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        // Auto-flush is on, so println sends the command immediately.
        PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(s.getOutputStream())), true);
        
        int operator_id = 0;
        if (this.operator != null)
            operator_id = this.operator.id;
	        
    	// For example, table 5 with operator 3 gives "SK?5&3&1&<android id>\r", and println then
    	// appends the line separator.
    	String command = "SK?" + tavolo	+ "&" + operator_id + "&" + 1
    						+ "&" + MainClient.getInstance().getAndroidId() + "\r";
    	
    	out.println(command);

    	// don't leave without receiving the ACK
    	in.readLine();

    	// close IO streams, then socket
        in.close();
        out.close();
    	} finally {
            // Runs even when writing or reading throws; the exception still reaches doInBackground
            // and becomes status 1.
            s.close();
    	}
    }
	

    void doWarning(Context context) {
    	Utils.IOErrorAlert(context);
    }
    
	private OnResponseListener mOnResponseListenerExternal;

	public interface OnResponseListener {
		public void onResponse();
	}

	public void setOnResponseListener(OnResponseListener onResponseListener) {
		this.mOnResponseListenerExternal = onResponseListener;
	}
    
    @Override
    protected void onPostExecute(Void result) {
        terminate();
        if (status == 0) {
        	if(mOnResponseListenerExternal != null)
        		mOnResponseListenerExternal.onResponse();
        }
	    else
	        doWarning(ctx);
    }

}
