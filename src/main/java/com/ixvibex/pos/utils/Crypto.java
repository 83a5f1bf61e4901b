/*
 * Derives a six-byte key from an encrypted, Base64-encoded preference. The AES key for decryption
 * is the XOR of bytes from SerialPort.getg() with the stored Android id string, in ECB mode with
 * PKCS7 padding through the "BC" provider. getKey keeps the first six plaintext bytes, and returns
 * key_default when the preference is empty or any checked crypto exception occurs.
 */
package com.ixvibex.pos.utils;

import android.util.Base64;

import com.ixvibex.pos.hw.serial.SerialPort;
import com.ixvibex.pos.utils.preferences.PosPreferences;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

	/**
	 * Returned as the same array instance to every caller that falls back.
	 */
	public final static byte [] key_default={-1,-1,-1,-1,-1,-1};
	
	public static byte[] decodeg(byte [] buf) throws 
	NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, 
	InvalidKeyException, ShortBufferException, IllegalBlockSizeException, BadPaddingException  {

		// The key length equals the longer of the two inputs; Cipher.init rejects lengths other
		// than 16, 24 or 32 bytes with InvalidKeyException, which getKey turns into the fallback.
		byte [] gd = xor(SerialPort.getg(), PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_ANDROID_ID).getBytes());

		SecretKeySpec aesKey = new SecretKeySpec(gd, "AES");

		Cipher aesDecipher = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
		aesDecipher.init(Cipher.DECRYPT_MODE, aesKey);
		return aesDecipher.doFinal(buf, 0, buf.length);
	}
	
	/**
	 * XOR of two arrays, with the shorter one zero-padded to the longer length; for example
	 * {1,2,3} with {1} gives {0,2,3}.
	 */
	private static byte[] xor(byte[] a, byte[] b) {
		int len = Math.max(a.length, b.length);
		byte [] r = new byte[len];
		byte [] bigger = new byte[len];
		byte [] smaller = new byte[len];
		int i;

		for(i=0;i<len;i++) {
			bigger[i]=0;
			smaller[i]=0;
		}

		for(i=0;i<a.length;i++) bigger[i]=a[i];
		for(i=0;i<b.length;i++) smaller[i]=b[i];

		for(i=0;i<len;i++) r[i] = (byte)(bigger[i] ^ smaller[i]);

		return r;
	}

	public static byte[] getKey() {
		String enc_key =PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_POS, PosPreferences.PREF_SA_FIDELITY_KEY);
		if (enc_key==null || enc_key.length()==0) return key_default;

		byte[] decoded_key = Base64.decode(enc_key, Base64.DEFAULT);
		try {
			byte[] dec = decodeg(decoded_key);

			// Needs at least six plaintext bytes; bytes beyond the sixth are dropped.
			byte [] key=new byte[6];
			for (int i=0; i<6; i++) {
				key[i]=dec[i];
			}
			return key;

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (NoSuchProviderException e1) {
			e1.printStackTrace();
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
		} catch (InvalidKeyException e1) {
			e1.printStackTrace();
		} catch (ShortBufferException e1) {
			e1.printStackTrace();
		} catch (IllegalBlockSizeException e1) {
			e1.printStackTrace();
		} catch (BadPaddingException e1) {
			e1.printStackTrace();
		}

		// Reached only after one of the checked crypto exceptions was logged.
		return key_default;
	}

}
