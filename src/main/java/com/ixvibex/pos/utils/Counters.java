/*
 * Keeps three progressive counters cached in static fields that every instance shares, filled from
 * the first row of the "contatori" table. setCounter writes one column back but leaves the cache
 * as it is, so read() is needed to see the new value. getProgressivoComanda asks the server for
 * this device's numbers over a socket, on the calling thread.
 */
package com.ixvibex.pos.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.StrictMode;

import com.ixvibex.pos.MainClient;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;

public class Counters {

	/**
	 * Static, so constructing any Counters re-reads the table and refreshes the values every other
	 * instance returns.
	 */
	static int progressivo_tallon = 0;
	static int progressivo_comanda_tavolo = 0;
	static int progressivo_comanda_asporto = 0;
	
	public Counters() {
		read();
	}
	
	public void read() {
		// An empty column list selects all columns; only the first row is read.
		Cursor contatori_cursor = Static.dataBase.query("contatori", new String[] {}, 
				null, null, null, null, null);
		// With no row, the fields keep their previous values, which start at 0.
		if(contatori_cursor.moveToFirst()) {
			progressivo_tallon = contatori_cursor.getInt(contatori_cursor.getColumnIndex("progr_tallon"));
			progressivo_comanda_tavolo = contatori_cursor.getInt(contatori_cursor.getColumnIndex("progr_comanda_tavolo"));
			progressivo_comanda_asporto = contatori_cursor.getInt(contatori_cursor.getColumnIndex("progr_comanda_asporto"));
		}
		contatori_cursor.close();
	}
	
	public void setCounter(String field, int val) {
		ContentValues tmp = new ContentValues();
		tmp.put(field, val);
		// The cached static field for this counter is not changed; read() must run afterwards for
		// the getter to return val.
		Static.updateDB("contatori", tmp, null);
	}
	
	public int getProgressivoTallon() {
		return progressivo_tallon;
	}

	/**
	 * Queries the server for the progressive numbers of this device,
	 * identified by its Android id.
	 */
	public static ArrayList<String> getProgressivoComanda(int comandaType, Context context) 
			throws IOException, ClassNotFoundException 
	{
    	// ATTIVA CONNESSIONE AL SERVER
    	//
    	ArrayList<String> numbers = null;
		// Held outside try so the finally block can close whatever was opened.
		Socket mySocket = null;
		PrintWriter out = null;
		ObjectInputStream inputStream = null;

		try {
			// Lifting the thread policy lets this blocking socket call run even on the main
			// thread; it stays in effect for the calling thread after the method returns.
			if (Build.VERSION.SDK_INT > 9) { //se è maggiore di GINGERBREAD
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
        	mySocket = PosSocket.build(Static.Configs.serverIP,Static.SERVERPORT);
        	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(mySocket.getOutputStream())), true);
        	// The request is the "GE?" prefix, the device's Android id and a carriage return,
        	// followed by println's line separator; the writer autoflushes, so the line is sent at
        	// once.
        	out.println("GE?" + MainClient.getInstance().getAndroidId() + "\r" );
        	// Deserialization is limited to ArrayList and String; any other class in the stream
        	// throws InvalidClassException, which reaches the caller as an IOException.
        	inputStream = new ObjectInputStream(mySocket.getInputStream()) {
        		@Override
        		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        			String name = desc.getName();
        			if (!ArrayList.class.getName().equals(name) && !String.class.getName().equals(name))
        				throw new InvalidClassException(name, "Unexpected class in response");
        			return super.resolveClass(desc);
        		}
        	};
        	numbers = (ArrayList<String>) inputStream.readObject();
        	out.close();
        	inputStream.close();
        	mySocket.close();
		} finally {
			try {
				out.close();
				inputStream.close();
				mySocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
    	return numbers;
	}
}
