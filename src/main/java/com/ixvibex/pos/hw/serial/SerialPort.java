/*
 * Exposes two native methods returning byte arrays, backed by the serial_port library loaded at
 * class initialization.
 */
package com.ixvibex.pos.hw.serial;

public class SerialPort {
	
	private static final String TAG = "SerialPort";
	
	public static native byte[] get();
	public static native byte[] getg();
	
	static {
		System.loadLibrary("serial_port");
	}
	
}
