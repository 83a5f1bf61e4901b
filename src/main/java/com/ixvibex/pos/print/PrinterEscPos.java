package com.ixvibex.pos.print;

import android.content.Context;

import com.ixvibex.pos.MainClient;
import com.ixvibex.pos.platform.Platform;
import com.ixvibex.pos.utils.data.DeviceList;
import com.ixvibex.sync.PosSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import print.Print;

/** Abstract EscPos driver */
public abstract class PrinterEscPos extends PosPrinter {
	
	public static final int PRINTER_STATUS_OK = 0;
	public static final int PRINTER_STATUS_OPEN = 1;
	public static final int PRINTER_STATUS_NO_PAPER = 2;
	public static final int PRINTER_STATUS_IO_ERROR = 3;

	/** Printer address */
	String address;
	/** Printer port */
	int port;
	/** Printer secondary address */
	String secondaryAddress;
	/** Address of the printer IP if it is a networked printer */
	InetAddress printerAddr;


	/** TCP socket used for communicating */
	Socket socket;


	/** The OutputStream where we can write on in order to send data to the printer */
	OutputStream printerOutStream;
	/** The InputStream  for reading - used in some printers */
	InputStream printerInputStream;

	private DeviceList.Device printer;		

	byte[] inBuffer;
	boolean timeout;

	PrinterEscPos(Context mContext, DeviceList.Device targetPrinter) throws IOException {
		printer = targetPrinter;
		address = targetPrinter.address;
		port = targetPrinter.port;
		secondaryAddress = targetPrinter.secondaryAddress;			
		inBuffer = new byte[100];
		if (secondaryAddress==null)
			socket = PosSocket.build(address,port);
		else 				
			socket = PosSocket.build(address,secondaryAddress,port);		
		socket.setSoLinger(true, 5000);		
		printerOutStream = socket.getOutputStream();
		printerInputStream = socket.getInputStream();		
	}
	
	PrinterEscPos(Context mContext, DeviceList.Device targetPrinter, Boolean pActiveBt) throws IOException{
		printer = targetPrinter;
		if((Print.IsOpened() && MainClient.isBluetoothEnabled() && pActiveBt)
				|| Platform.isSunmiV1() || Platform.isSunmiV1s()){
			return;
		}
		address = targetPrinter.address;
		port = targetPrinter.port;
		secondaryAddress = targetPrinter.secondaryAddress;			
		inBuffer = new byte[100];
		if (secondaryAddress==null)
			socket = PosSocket.build(address,port);
		else 				
			socket = PosSocket.build(address,secondaryAddress,port);		
		socket.setSoLinger(true, 5000);		
		printerOutStream = socket.getOutputStream();
		printerInputStream = socket.getInputStream();		
	}

	/**
	 * send data to the printer
	 */	
	void write(byte[] data) throws IOException{
		printerOutStream.write(data);
		printerOutStream.flush();
	}

	// Reads one byte; on I/O error sets timeout and returns -2
	int read() {
		timeout = false;
		int ret = -2;
		try {
			ret = printerInputStream.read();
		} catch (IOException e) {
			timeout = true;
		}
		return ret;
	}

	public class PrinterStatusException extends Exception{
		private static final long serialVersionUID = 1L;
		public int printerStatus;
		
		public PrinterStatusException(int code){
			printerStatus = code;
		}
	}


	@Override
	public void close() throws IOException, PrinterStatusException {
		if(Print.IsOpened()) {
			try {
				Print.PortClose();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if ((socket!=null)&&(!socket.isClosed())){
			socket.shutdownOutput();
			while(read() != -1 && !timeout) ; // drain readable data
			socket.close();
		}
		if (timeout) throw new PrinterStatusException(PRINTER_STATUS_IO_ERROR);

	}

}
