/*
 * Records whether a file exists and, if so, its MD5 digest, in serializable form; the digest stays
 * null for a missing file or a failed read.
 */
package com.ixvibex.sync;

import android.content.Context;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public byte[] digest = null;
	public boolean exists = false;
	
	public FileInfo(Context ctx, String fname) {
		
		if (!(new File(fname).exists())) {
			exists = false;
		} else {
			exists = true;
			digest = FileDigest.get(ctx, fname);
		}
	}
}
