/*
 * Copies the current logcat buffer into logfile.txt under Utils.getSDPath(), replacing any earlier
 * file, and then notifies an optional listener. doLog runs everything on the caller's thread. A
 * listener must be set before doLog to be notified, and getFile returns the file only after a copy
 * that completed.
 */
package com.ixvibex.pos.utils.log;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.ixvibex.pos.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogToFile {

	Context context;
	private String filePath;
	private File report;
	private OnCompleteListener mOnCompleteListener;
	
	public LogToFile(Context con) {
		this.context = con;
	}

	public void doLog() {
		// The stored Context is cast to Activity here, so constructing with any other Context type
		// throws ClassCastException.
		Utils.customToast((Activity) context, "saving log", Toast.LENGTH_SHORT);
		prepare();
	}

	void prepare() {
		BufferedReader reader = null;
		try {
			// "-d" dumps the buffer and exits, so readLine reaches end of stream. "-v time"
			// prefixes each line with its timestamp.
			Process process = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "-v", "time" });
			reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			FileOutputStream fStream;
			OutputStreamWriter writer;
			String line;
			String separator = System.getProperty("line.separator");
			filePath = Utils.getSDPath();
			File file = new File(filePath + "/logfile.txt");
			if (file.exists())
				file.delete();
			file.createNewFile();
			fStream = new FileOutputStream(file);
			try {
				writer = new OutputStreamWriter(fStream);
				while ((line = reader.readLine()) != null) {
					writer.append(line).append(separator);
				}
				writer.close();
			} finally {
				fStream.close();
			}
			// This is assigned only after the whole copy succeeded. After an IOException, report
			// keeps its earlier value, which is null on a first run.
			report = file;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// This runs in finally, so onComplete fires after failures too. Callers should check
			// getFile for null.
			if (mOnCompleteListener != null)
				mOnCompleteListener.onComplete();
		}
	}
	
	public void setOnCompleteListener(OnCompleteListener listener) {
		mOnCompleteListener = listener;
	}

	public File getFile() {
		return report;
	}
	
	public interface OnCompleteListener {
		public void onComplete();
	}
}
