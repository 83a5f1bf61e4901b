/*
 * Sends a short UDP datagram to the address of every device row whose device_type is 1, on
 * Static.CLIENTPORT, skipping addr_no_send. In async mode each destination gets its own new thread
 * through Sender. Otherwise the sends run one after another on the caller's thread. Failures are
 * only printed and never reported to the caller.
 */
package com.ixvibex.pos.order;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvibex.pos.utils.Static;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class SyncTableSender {
	
	SQLiteDatabase dataBase;
	
	SyncTableSender(SQLiteDatabase dataBase) {
		this.dataBase = dataBase;
	}
	
	void send(boolean async, InetAddress addr_no_send) {
		Cursor cur = Static.dataBase.query("device", new String[] { "_id",
				"device_address" }, "device_type = 1", null, null, null, null);
	
		if (cur.moveToFirst()) {
			do {

				try {

					String adr = cur.getString(1);
					// This may perform a name lookup; an address that cannot be resolved is logged
					// and the loop moves on to the next row.
					InetAddress inet_addr = InetAddress.getByName(adr);
					
					// A continue inside a do-while jumps to the condition, so moveToNext still
					// advances the cursor.
					if(inet_addr.equals(addr_no_send))
						continue;
					
					if(async)
						(new Thread(new Sender(inet_addr))).start();		
					else
						sendTo(inet_addr);
					
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
			} while (cur.moveToNext());
		}

		// Reached whether or not the query returned any rows.
		cur.close();
	}
	
	void sendTo(InetAddress inet_addr) {		
		
		DatagramSocket s = null;
		try {

           	// Each send uses a new unbound socket, which the finally block releases.
           	s = new DatagramSocket();

			String msg = "IT\r\n";
			byte[] m = msg.getBytes();
			DatagramPacket mess = new DatagramPacket(m, m.length,
					inet_addr, Static.CLIENTPORT);
			s.send(mess);
			s.close();

		} catch (SocketException SocEx) {
			System.out.println("Problemi con il socket : " + SocEx.getMessage());
		} catch (UnknownHostException UnEx) {
			System.out.println("Host sconosciuto : " + UnEx.getMessage());
		} catch (IOException IOEx) {
			System.out.println("I/O exception : " + IOEx.getMessage());
		} finally {
			if (s != null)
				s.close();
		}
	}
	
	/**
	 * Holds one destination so that each send can run on a separate thread.
	 */
	private class Sender implements Runnable {
		
		InetAddress inet_addr;
		
		Sender(InetAddress inet_addr) {
			this.inet_addr = inet_addr;
		}
		
        @Override
        public void run() {
            sendTo(inet_addr);
        }		
	}
	
}
