/*
 * Asks the server whether a license is available for this operator, and shows a toast when it is
 * not. doInBackground calls checkLicense, which opens a socket to port 8098. It sends "GQ?", the
 * stored nickname, "&" and the Android ID from MainClient, then reads back one serialized String.
 * onPostExecute treats only the exact reply "true" as success. An I/O error sets status to 1 and
 * leaves s empty, which also produces the toast.
 */
package com.ixvibex.pos;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.ixvibex.pos.utils.Static;
import com.ixvibex.pos.utils.preferences.PosPreferences;
import com.ixvibex.sync.OperatorList;
import com.ixvibex.sync.PosSocket;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.net.Socket;

public class LicenseTask extends AsyncTask<Void, Void, Void> {
	/**
	 * A weak reference, so the pending task doesn't keep the activity alive; onPostExecute casts
	 * it to Activity.
	 */
	private WeakReference<Context> ctx = null;
	private final OperatorList.Operator operator;
	int status = 0;
	private String s = "";

	public LicenseTask(Context ctx, OperatorList.Operator operator) {
		super();
		Log.d("debug licenze garcon", "dentro licensetask");
		this.operator = operator;
		this.ctx = new WeakReference<Context>(ctx);
	}

	@Override
	protected Void doInBackground(Void... params) {

		try { 
			s = checkLicense();
		} catch (IOException e) {
			e.printStackTrace();
			status = 1;
		}

		return null;
	}

	private String checkLicense() throws IOException{

		Socket cs = null;
		cs = PosSocket.build(Static.Configs.serverIP, 8098);
		PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(cs.getOutputStream())), true);

		Log.d("debug licenze garcon", "nickname "+ PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME));
		MainClient MC = MainClient.getInstance();
		// Without a MainClient instance or an Android ID the request is never sent; the empty
		// result leads to the no-license toast.
		if (MC == null)
			return "";
		String aid = MC.getAndroidId();
		if((aid==null)||(aid.length()==0))
			return "";
		        	
		out.println("GQ?"+ PosPreferences.Pref.getString(PosPreferences.PREFERENCE_GROUP_LOCAL, PosPreferences.PREF_NICKNAME) + "&" + aid);

		ObjectInputStream in = new ObjectInputStream(cs.getInputStream()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Only java.lang.String may be deserialized. Any other class raises
				// InvalidClassException, which is an IOException, so doInBackground sets status to
				// 1.
				if (!String.class.getName().equals(desc.getName()))
					throw new InvalidClassException(desc.getName(), "unexpected class in license response");
				return super.resolveClass(desc);
			}
		};
		String inputLine = null;
		try {
			inputLine = (String)in.readObject();
        } catch (ClassNotFoundException e) 
        {e.printStackTrace();}

		in.close();
		out.close();
		cs.close();
		// A null object or a failed class lookup both become "", which onPostExecute reports as no
		// license.
		if(inputLine != null)
			return inputLine;
		else
			return "";
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		 Log.d("debug licenze garcon", Thread.currentThread().getId() + " s " + s);
		if (!s.equals("true")) {
			if (!((Activity)ctx.get()).isFinishing())
				Toast.makeText(ctx.get(), "nessuna licenza disponibile", Toast.LENGTH_SHORT).show();
			return;
		}
		
	}

}
