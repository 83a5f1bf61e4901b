/*
 * Sends one log record to the server as the line "SL?<json>&<android id>\r" over a socket from
 * PosSocket.build. Every constructor stores its input and then immediately starts its own "POSLog"
 * thread, which runs send. The JSON comes either from a LogEntry, through logEntryToJson, or from
 * a ready-made JSON string. The LogEntry constructors append "\n WAITER" to the entry's
 * description, which changes the caller's object. The server's one-line reply is read and
 * discarded.
 */
package com.ixvibex.pos.utils.log;

import android.util.Log;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.utils.Static;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class POSLog implements Runnable {
	public static final String SEND_LOG = "SL";
	public static final int SAVE_LOCAL_LOG = 1;
	public static final int SAVE_REMOTE_LOG = 2;
	private static final String JSON_PARAM_EVENT = "event";
	private static final String JSON_PARAM_TIMESTAMP = "timestamp";
	private static final String JSON_PARAM_OPERATOR_ID = "operator_id";
	private static final String JSON_PARAM_DESCRIPTION = "description";
	private static final String JSON_PARAM_TAVOLO = "tavolo";
	private static final String JSON_PARAM_SIGNATURE = "signature";
	private static final String JSON_PARAM_TRAINING = "training";
	private static final String JSON_PARAM_AMOUNT = "amount";
	private static final String JSON_PARAM_ITEMS_NUM = "items_num";
	private static final String JSON_PARAM_ORDER_NUMBER = "order_number";

	LogEntry logEntry = null;
	String jsonString = null;
	int action = SAVE_LOCAL_LOG;

	public POSLog(LogEntry entry) {
		this.logEntry = entry;
		this.action = SAVE_REMOTE_LOG; // Hardcoded Save on Server
		// If description is null, string concatenation makes it "null\n WAITER". Each POSLog built
		// from the same entry appends the suffix again.
		this.logEntry.description += "\n WAITER";
		// save event by opening a new Thread
		new Thread(this, "POSLog").start();
	}
	
	public POSLog(LogEntry entry, int action) {
		this.logEntry = entry;
		this.action = action;
		// Fields are assigned before the thread starts, so run sees logEntry and action already
		// set.
		this.logEntry.description += "\n WAITER";
		// save event by opening a new Thread
		new Thread(this, "POSLog").start();
	}

	/**
	 * jsonString must parse as a JSON object; otherwise send catches the JSONException and sends
	 * nothing.
	 */
	public POSLog(String jsonString, int action) {
		this.jsonString = jsonString;
		this.action = action;
		// send event by opening a new Thread
		new Thread(this, "POSLog").start();
	}

	/**
	 * An IOException from connecting or writing is only printed: the record is lost and there is
	 * no retry.
	 */
	public void run() {
		try {
			send();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send() throws IOException {
		Socket socket = null;
		try {
			// logEntry takes precedence; jsonString is parsed only for the string constructor,
			// where logEntry stays null.
			JSONObject jObject = logEntry != null ? logEntryToJson(logEntry)
					: new JSONObject(jsonString);
			// send to Server using PosSocket
			socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			PrintWriter output = new PrintWriter(new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream())), true);
			/* Log Entry String-JSON */
			Log.d("POSLog", jObject.toString());
			// println adds the platform line separator after the explicit "\r". The operator code
			// is "SL", followed by the JSON object and then the device id, joined with "?" and
			// "&".
			output.println(SEND_LOG + "?" + jObject.toString() + "&"
					+ MainClient.getInstance().getAndroidId() + "\r");
			// This blocks until the server sends a line or closes the connection; the reply
			// content is ignored.
			inputReader.readLine();
			inputReader.close();
			output.close();
			socket.close();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				// The socket is closed here even after the close above, which has no further
				// effect on an already closed socket, and it is also closed on the JSONException
				// path.
				socket.close();
			}
		}
	}

	/**
	 * All ten fields are copied under fixed keys. amount and itemsNum go out as -1 when unset.
	 * With org.json, putting a null value removes the key, so a null tavolo, signature or event is
	 * simply absent. event is put as the enum itself, not as its toInteger code.
	 */
	public JSONObject logEntryToJson(LogEntry entry) throws JSONException {
		JSONObject jObject = new JSONObject();
		jObject.put(JSON_PARAM_EVENT, entry.event);
		jObject.put(JSON_PARAM_TIMESTAMP, entry.timestamp);
		jObject.put(JSON_PARAM_OPERATOR_ID, entry.operatorId);
		jObject.put(JSON_PARAM_DESCRIPTION, entry.description);
		jObject.put(JSON_PARAM_TAVOLO, entry.tavolo);
		jObject.put(JSON_PARAM_SIGNATURE, entry.signature);
		jObject.put(JSON_PARAM_TRAINING, entry.training);
		jObject.put(JSON_PARAM_AMOUNT, entry.amount);
		jObject.put(JSON_PARAM_ITEMS_NUM, entry.itemsNum);
		jObject.put(JSON_PARAM_ORDER_NUMBER, entry.orderNumber);
		return jObject;
	}
}
