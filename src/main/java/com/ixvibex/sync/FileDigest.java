/*
 * Computes the MD5 digest of a named file by reading it in 1024-byte blocks, returning null when
 * MD5 is unavailable, the file cannot be opened or reading fails.
 */
package com.ixvibex.sync;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileDigest {
	
	static byte[] get(Context ctx, String fname) {
		MessageDigest md = null;
		byte[] digest = null;
		
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		
		File file = new File(fname);
		FileInputStream input = null;
		
		try {
			input = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
		
		int len;
		byte[] buf = new byte[1024];
		// on a read error the digest stays null
		try { while ( (len = input.read(buf)) > 0 ) md.update(buf, 0, len); digest = md.digest(); } catch (IOException e) {}
		
		// The stream is closed on every path after it was opened, and a close failure is ignored,
		// so it cannot discard an already computed digest.
		try { input.close(); } catch (IOException e) { }
	
		return digest;			
	}
}
