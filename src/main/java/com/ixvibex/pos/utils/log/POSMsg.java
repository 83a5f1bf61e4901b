/*
 * Sends a Msg to the server as the line "SM?<json>&<android id>\r", over a socket from
 * PosSocket.build, on a "POSMsg" thread that the constructor starts. The JSON carries only the
 * operatore, tavolo and msg keys, taken from the Msg fields, so id and timestamp are not sent. One
 * reply line is read and ignored before the socket is closed.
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

public class POSMsg implements Runnable {
	public static final String SEND_MSG = "SM";
	private static final String JSON_PARAM_TIMESTAMP = "timestamp";
	private static final String JSON_PARAM_OPERATOR = "operatore";
	private static final String JSON_PARAM_TABLE = "tavolo";
	private static final String JSON_PARAM_MESSAGE = "msg";

	Msg msg = null;
	String jsonString;

	public POSMsg(Msg msg) {
		this.msg = msg;
		// save event by opening a new Thread
		new Thread(this, "POSMsg").start();
	}

	public void run() {
		try {
			send();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void send() throws IOException {
		// send to Server
		Socket socket = PosSocket.build(Static.Configs.serverIP, Static.SERVERPORT);
		try {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		PrintWriter out = new PrintWriter(new BufferedWriter(
				new OutputStreamWriter(socket.getOutputStream())), true);
		JSONObject jObject = new JSONObject();
		// A JSONException here is only printed, and whatever keys were already put are still sent.
		try {
			jObject.put(JSON_PARAM_OPERATOR, msg.operatore);
			jObject.put(JSON_PARAM_TABLE, msg.tavolo);
			jObject.put(JSON_PARAM_MESSAGE, msg.messaggio);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		/* Msg String-JSON */
		Log.d("POSLog", jObject.toString());
		out.println(SEND_MSG + "?" + jObject.toString() + "&"
				+ MainClient.getInstance().getAndroidId() + "\r");
		// This blocks until the server answers with a line or closes the connection; the answer is
		// discarded.
		in.readLine();
		in.close();
		out.close();
		} finally {
			// The finally closes the socket whether the exchange succeeded or threw.
			socket.close();
		}
	}
}
