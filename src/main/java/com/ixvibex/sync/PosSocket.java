/*
 * Opens TCP sockets with connect and read timeouts from shared configuration, retrying a failed
 * connect up to four times per address. One builder uses a single address. The other tries a main
 * address first, then falls back to an alternate one for up to four more tries, throwing
 * IOException when every try fails or no alternate is given.
 */
package com.ixvibex.sync;

import android.util.Log;

import com.ixvibex.pos.utils.Static;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PosSocket {

	private static final int NUM_TENTATIVI =4;

	public static Socket build(String addr,int port) throws IOException {
		Socket socket = null;
		InetSocketAddress address = new InetSocketAddress(addr, port);
		boolean connesso = false;
		int num_tentativi = 0;

		while (!connesso) {
			// Each pass makes one attempt on a fresh socket, because a socket that failed to
			// connect has been closed and cannot connect again.
			if(num_tentativi == NUM_TENTATIVI){
				Log.d("PosSocket", "throwing exception");
				throw new IOException();
			}

			socket = new Socket();
			try {			
				socket.connect(address,Static.CONNECT_TIMEOUT);
				socket.setSoTimeout(Static.READ_TIMEOUT);
				connesso = true;
			} catch (IOException e) {
				e.printStackTrace();
				num_tentativi++;
				Log.d("PosSocket", "exception "+num_tentativi);
				socket.close();
			}
		}
		return socket;
	}


	public static Socket build(String mainAddr,String alternateAddr, int port) throws IOException {
		Socket socket = null;
		InetSocketAddress address = new InetSocketAddress(mainAddr, port);
		boolean connesso = false;
		int num_tentativi1 = 0;
		int num_tentativi2 = 0;

		while (!connesso) {
			if(num_tentativi1 == NUM_TENTATIVI){
				if(alternateAddr != null){ 
					// Once the main address has failed four times, every later pass lands here,
					// and the main-address block below is skipped by its counter check.
					address = new InetSocketAddress(alternateAddr, port);
					if(num_tentativi2 == NUM_TENTATIVI){
						Log.d("PosSocket", "throwing exception");
						throw new IOException();
					}

					socket = new Socket();
					try {			
						socket.connect(address,Static.CONNECT_TIMEOUT);
						socket.setSoTimeout(Static.READ_TIMEOUT);
						connesso = true;
					} catch (IOException e) {
						e.printStackTrace();
						num_tentativi2++;
						Log.d("PosSocket", "exception "+num_tentativi2);
						socket.close();
					}
				}else{
					Log.d("PosSocket", "throwing exception");
					throw new IOException();
				}
			}

			// The connesso check keeps a successful alternate connect from being replaced by
			// another attempt.
			if(!connesso && num_tentativi1<NUM_TENTATIVI){
				socket = new Socket();
				try {			
					socket.connect(address,Static.CONNECT_TIMEOUT);
					socket.setSoTimeout(Static.READ_TIMEOUT);
					connesso = true;
				} catch (IOException e) {
					e.printStackTrace();
					num_tentativi1++;
					Log.d("PosSocket", "exception "+num_tentativi1);
					socket.close();
				}
			}
		}

		return socket;
	}
}
