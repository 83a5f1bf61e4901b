/*
 * Listens for UDP datagrams on Static.CLIENTPORT in a thread started by the constructor. For each
 * message beginning with "IT" it asks the table screen to reload from the server. The screen is
 * kept in a static field, so the last Client built decides which screen gets refreshed. The
 * refresh is posted through its grid view so it runs on the UI thread.
 */
package com.ixvibex.pos;

import com.ixvibex.pos.order.TableActivity;
import com.ixvibex.pos.utils.Static;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class Client
{ 
	Thread cth=null;
	static TableActivity myGui;
	public static final String IND_TABLE = "IT";
	
	Client(TableActivity gui)
	{ myGui = gui;
	  cth = new Thread(new ClientThread());
	   cth.start();
	}
	
    public class ClientThread implements  Runnable 
    { public void run()
       { try 
         { 
           DatagramSocket s = new DatagramSocket(Static.CLIENTPORT);
           byte b[] = new byte[1024];
           while(true) 
           { DatagramPacket dp = new DatagramPacket(b,b.length);
             s.receive(dp);
             // The string spans the whole 1024-byte buffer, but clientCmd checks only its first
             // two characters.
             String st = new String(dp.getData());
             clientCmd(st);
           }
        } catch(SocketException se) 
           { 
             System.out.println("Problemi nell'apertura del socket "+se.getMessage());
           }
           catch(IOException ie) 
           { 
                System.out.println("Problemi di I/O : "+ie.getMessage());
           }
      }
    }

    void clientCmd(String st)
    { 
      if(st.regionMatches(0, IND_TABLE, 0, IND_TABLE.length()))
         	myGui.gridView.post(new Runnable() 
         		{     public void run() 
		      		  {      myGui.updateTavoloFromServer();
				      }
			         });

    }
}
