/*
 * Derives a device-bound activation code. The constructor reads the eth0 or wlan0 hardware
 * address, reorders its six octets into a 12-hex-digit string and converts that to bytes;
 * authByAndroidID can replace those bytes with six slices of ANDROID_ID. encode AES-encrypts the
 * bytes with the key from SerialPort.get() and returns 8 hex characters. authenticate compares a
 * supplied code with that result and stores a match in rch.ini, and verifyCode later recomputes
 * the code and compares it with the stored file. The Context is held statically, so an instance
 * must be built before the static writeToFile or encode2 run.
 */
package com.ixvibex.pos.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.ixvibex.pos.hw.serial.SerialPort;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class InstallApp {
	
	/**
	 * Shared by all instances and by the static methods; each constructor call replaces it.
	 */
	static Context ctx;
	String mac = "";
	/**
	 * The reordered 12 hex digits that macbytes is parsed from; it stays empty when no valid
	 * source was found.
	 */
	String scrambled = "";
	byte[] macbytes = null;
	
	public static int ST_MAC_AVAILABLE = 0;
	static int ST_MAC_NOT_AVAILABLE = 1;
	
	/**
	 * Becomes ST_MAC_AVAILABLE only when the constructor reads a MAC with six colon-separated
	 * parts.
	 */
	int status = ST_MAC_NOT_AVAILABLE;
	
	public InstallApp (Context _ctx)
	{
		ctx = _ctx;
		WifiManager wifiMan = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		// eth0 is tried first; wlan0 is tried only if eth0 gives no address.
		mac = getMACAddress("eth0");
		if(mac == null || mac.length() == 0) {
			mac = getMACAddress("wlan0");
			if((mac == null || mac.length() == 0) && wifiMan.isWifiEnabled() == false)
				status = ST_MAC_NOT_AVAILABLE;
		}
		if(isValidMAC(mac)) {
			status = ST_MAC_AVAILABLE;
			// Octets are reordered 5,2,3,1,0,4, so AA:BB:CC:DD:EE:FF becomes FFCCDDBBAAEE.
			String [] macarr = mac.split("[:\\.]");
			scrambled = "";
			scrambled += (macarr[5]); scrambled += (macarr[2]); scrambled += (macarr[3]);
			scrambled += (macarr[1]); scrambled += (macarr[0]); scrambled += (macarr[4]);
		}
		// With no valid MAC this parses the empty string and gives a zero-length array.
		macbytes = hexStringToByteArray(scrambled);
	}

	// Useful for installation on a pos without MAC address
	public boolean authByAndroidID() {
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Sixteen characters are needed because the last slice ends at index 16; for example,
		// 0123456789abcdef yields 45018923ef67.
		if(androidId.length() < 16)
			return false;
		else {
			scrambled = "";
			scrambled += (androidId.substring(4, 6)); scrambled += (androidId.substring(0, 2)); scrambled += (androidId.substring(8, 10));
			scrambled += (androidId.substring(2, 4)); scrambled += (androidId.substring(14, 16)); scrambled += (androidId.substring(6, 8));
			macbytes = hexStringToByteArray(scrambled);
			// Succeeds only if rch.ini already holds the code for these bytes, so authenticate
			// must have accepted that code earlier; scrambled and macbytes stay replaced either
			// way.
			return verifyCode();
		}
	}
	
	public int getMacStatus() {
		return status;
	}
	
	public String getMac() {
		return scrambled;
	}
	
	static String RCH_INI = "rch.ini";
	
	public boolean authenticate(String authcode) {
		try {
			String res = encode(macbytes);
			if(res.equals(authcode)) {

				FileOutputStream out = null;
				try {
					// Stores the code for verifyCode; a failed write is only logged, and the
					// method still returns true.
					out = ctx.openFileOutput(RCH_INI, Context.MODE_PRIVATE);
					out.write(res.getBytes());
					out.close();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return true;
			}
			else 
				return false;
				
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public static byte[] hexStringToByteArray (String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for(int i = 0; i < len; i += 2) {
			// Each pair of hex digits makes one byte, so 0A gives 10; an odd length throws when
			// the missing second digit is read.
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
					+ Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}
	
	private boolean isValidMAC(String mac) {
		if(mac != null && mac.length() > 0) {
			String [] macarr = mac.split(":");
			// Six colon-separated parts are required; the content of each part is not inspected.
			if(macarr.length == 6)
				return true;
			else
				return false;
		}
		else return false;
	}
	
	public boolean verifyCode() {
		boolean res = false;
		byte [] rch = new byte[8];
		try {
			FileInputStream fis = ctx.openFileInput(RCH_INI);
			// Only the first 8 bytes are read, matching the 8-character code that encode produces
			// for a 6-byte input.
			fis.read(rch);
			fis.close();
			
			byte [] arr = null;
			try {
				arr = encode(macbytes).getBytes();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			// Both arrays must match byte for byte, length included; a missing file also yields
			// false.
			if(Arrays.equals(rch, arr))
				res = true;
			else
				res = false;
		} catch (FileNotFoundException e) {
			res = false;
			e.printStackTrace();
		} catch (IOException e) {
			res = false;
			e.printStackTrace();
		}
		
		return res;
	}
	
	// Write a serialized object to a file 
	private static void writeToFile (String aFileName, Object obj) throws Exception {
		ObjectOutputStream   oos = null;
		FileOutputStream     fos = null;
		
		try {
			// Write the object to file
			fos = ctx.openFileOutput(aFileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream first flushes it before the underlying file stream is
			// closed.
			if (oos != null) oos.close();
			if (fos != null) fos.close();
		}
	}
	 
	public static void encode2 () throws Exception {
		// Generate a key and save it
         KeyGenerator keyGen = KeyGenerator.getInstance("DES");
         SecretKey key = keyGen.generateKey();
         writeToFile ("secretkey.dat", key);

         // Encrypt data
         Cipher c = Cipher.getInstance("DES");
         c.init(Cipher.ENCRYPT_MODE, key);
         // SealedObject serializes the string and encrypts it with the initialized cipher, so the
         // key in secretkey.dat is needed to recover it.
         SealedObject so = new SealedObject ("THIS IS A SECRET MESSAGE!", c);
         writeToFile("sealed.dat", so);
	} 
	 
	String encode(byte[] input) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		SecretKeySpec key = new SecretKeySpec(SerialPort.get(), "AES");
		Cipher aesECB = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		aesECB.init(Cipher.ENCRYPT_MODE, key);
		// A 6-byte input pads to one 16-byte AES block.
		byte[] ciphertext = new byte[aesECB.getOutputSize(input.length)];
		int ctlength = aesECB.update(input, 0, input.length, ciphertext, 0);
		ctlength += aesECB.doFinal(ciphertext, ctlength);
		String cryp = "";
		// Only every fourth ciphertext byte is used for the code
		for (int i = 0; i < ctlength; i+=4)
		{
			// From a 16-byte result, bytes 0, 4, 8 and 12 are kept as lowercase hex, giving 8
			// characters.
			String little_endian = Integer.toHexString(0x000000ff & ((int) ciphertext[i]));
			// Pads single digits, so 0x0a becomes 0a rather than a.
			if(little_endian.length()==1)
				cryp+="0";
			cryp += little_endian;
		}
		return cryp;
	}
	
	void decode(byte[] msg) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException {
		// Uses the same key and mode as encode, with the cipher set to decrypt.
		SecretKeySpec key = new SecretKeySpec(SerialPort.get(), "AES");
		Cipher aesECB = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		aesECB.init(Cipher.DECRYPT_MODE, key);
		byte[] plaintext = new byte[aesECB.getOutputSize(msg.length)];
		int ptlength = aesECB.update(msg, 0, msg.length, plaintext, 0);
		ptlength += aesECB.doFinal(plaintext, ptlength);
		String pt = "";
		for (int i = 0; i < ptlength; i++)
		{
			pt += Integer.toHexString(0x000000ff & ((int) plaintext[i]))+":";
		}
	}
	 
	public String getMACAddress(String interfaceName) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					// With a null name, the first interface listed is used.
					if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// An interface with no hardware address ends the search at once with an empty
				// string.
				if (mac==null) return "";
				StringBuilder buf = new StringBuilder();
				for (int idx=0; idx<mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// Drops the trailing colon to give a form like AA:BB:CC:DD:EE:FF; %02X prints
				// negative bytes as their unsigned value.
				if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
				return buf.toString();
			}
		} catch (Exception ex) { } // eat exceptions
		// Reached when no interface matches or enumeration throws.
		return "";
	}

}
