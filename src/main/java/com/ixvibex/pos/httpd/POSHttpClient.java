/*
 * Runs one HTTP request on an AsyncTask background thread: a text GET, a GET whose body is decoded
 * into a Bitmap, or a JSON POST, chosen by the constructor's fields. The URL comes from the
 * constructor, and any strings given to the task at start are ignored. doInBackground stores the
 * body and status code in fields. onPostExecute then runs on the UI thread, wraps them in a
 * POSHttpResponse and hands it to the handler set by setResultHandler. That handler must be set
 * before the task finishes, or the result is dropped.
 */
package com.ixvibex.pos.httpd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.ixvibex.pos.utils.Utils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class POSHttpClient extends AsyncTask<String, Void, String> {
	
	/**
	 * Shared by httpPost and httpGet, which reassign it on each call; httpImageGet uses its own
	 * local connection instead.
	 */
	HttpURLConnection urlConnection;
	
	String ipAddress = null;
	String content = null;
	/**
	 * Starts true and is cleared only when doInBackground catches an IOException.
	 */
	boolean connectedToPeer = true;
	
	/**
	 * Only the three-argument constructor changes this; any value other than REQUEST_TYPE_GET
	 * makes doInBackground send a POST.
	 */
	private int requestType = REQUEST_TYPE_GET;
	private String reqUrl = null;
	private String credentials = null;
	/**
	 * Holds a String for text requests, a Bitmap for image requests, and null after an
	 * IOException.
	 */
	private Object result;
	private boolean imgGet = false;
	/**
	 * Stays 0 if the request fails before a status line is read.
	 */
	private int responseCode;
	
	public final static int REQUEST_TYPE_GET = 0;
	public final static int REQUEST_TYPE_POST = 1;
	
	public POSHttpClient(String reqUrl) {
        this.reqUrl = reqUrl;
	}
	
	/**
	 * content becomes the POST body; it is ignored when requestType is REQUEST_TYPE_GET.
	 */
	public POSHttpClient(int requestType, String content, String reqUrl) {
        this.requestType = requestType;
        this.content = content;
        this.reqUrl = reqUrl;
	}
	
	public POSHttpClient(String reqUrl, boolean imgGet) {
        this.reqUrl = reqUrl;
        this.imgGet = imgGet;
	}
	
	public POSHttpClient(String reqUrl, String credentials) {
        this.reqUrl = reqUrl;
        this.credentials = credentials;
	}

	public POSHttpClient(String reqUrl, boolean imgGet, String credentials) {
        this.reqUrl = reqUrl;
        this.imgGet = imgGet;
		this.credentials = credentials;
	}

	protected String doInBackground(String... urlArray) {
		try {
			result = null;
			if(requestType == REQUEST_TYPE_GET) {
				if(imgGet) result = httpImageGet(reqUrl);
				else result = httpGet(reqUrl);
			} else {
				result = httpPost(reqUrl, content);
			}
		} 
		catch (IOException e) {
			// A malformed URL also lands here, since MalformedURLException is an IOException;
			// other exceptions are not caught.
			e.printStackTrace();
			connectedToPeer = false;
		}
				
		// The result travels through fields, not through this return value.
		return null;
	}

	@Override
	protected void onPostExecute(String output) {
		// No handler means the response is dropped silently.
		if(mResultHandler != null) mResultHandler.handler(new POSHttpResponse(responseCode,result));
	}

	private String httpPost(String url, String content) throws IOException {
		URL mUrl = new URL(url);
	    InputStream is = null;
	    try {
	        urlConnection = (HttpURLConnection) mUrl.openConnection();
	        urlConnection.setConnectTimeout(5000);
	        urlConnection.setReadTimeout(30000);
	        urlConnection.setRequestMethod("POST");
	        urlConnection.setRequestProperty("Content-Type","application/json; charset=utf-8");
	        urlConnection.setDoInput(true);
	        urlConnection.setDoOutput(true);
	        if (credentials != null) {
		        // NO_WRAP keeps the Base64 text on one line, so no newline ends up inside the
		        // header value.
		        String basicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
		        urlConnection.setRequestProperty ("Authorization", basicAuth);
	        }
	        OutputStream os = urlConnection.getOutputStream();
	        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
	        try {
	        // content must not be null, or write throws a NullPointerException that doInBackground
	        // does not catch.
	        writer.write(content);
	        writer.flush();
	        } finally {
	        // The body is fully written and closed before the response is read below.
	        writer.close();
	        os.close();
	        }
			
	        urlConnection.connect();
					
	        // the first call may fail, retry once
	        try { responseCode = urlConnection.getResponseCode(); }
	        catch (IOException e) { responseCode = urlConnection.getResponseCode(); e.printStackTrace(); }
	        // If the retried call also throws, the IOException propagates to doInBackground. Any
	        // status other than 200 reads the error stream, so result may hold the server's error
	        // text while responseCode carries the status.
	        if (responseCode == 200) {
		        is = urlConnection.getInputStream();
		        String resultString = Utils.readInputStreamAsString(is);
		        return resultString;
	        } else {
	        	is = urlConnection.getErrorStream();
		        String resultString = Utils.readInputStreamAsString(is);
		        return resultString;
	        }
	    } finally {
	        // Runs on every exit, including the early returns above.
	        if (is != null) { is.close(); } 
	        if (urlConnection != null) urlConnection.disconnect();
	    }
	}
	
	private String httpGet(String url) throws IOException {
		URL mUrl = new URL(url);
	    InputStream is = null;
	    try {
	        urlConnection = (HttpURLConnection) mUrl.openConnection();
	        urlConnection.setConnectTimeout(5000);
	        urlConnection.setReadTimeout(30000);
	        urlConnection.setRequestMethod("GET");
	        urlConnection.setDoInput(true);
	    	if (credentials != null) {
	            String basicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
	            urlConnection.setRequestProperty ("Authorization", basicAuth);
	    	}
	        urlConnection.connect();
	        responseCode = urlConnection.getResponseCode();
	        if(responseCode == 200) {
		        is = urlConnection.getInputStream();
		        String resultString = Utils.readInputStreamAsString(is);
		        return resultString;
	        } else {
	        	is = urlConnection.getErrorStream();
		        String resultString = Utils.readInputStreamAsString(is);
		        return resultString;
	        }
	    } finally {
	        if (is != null) {
	            is.close(); 
	        }
	        if (urlConnection != null) urlConnection.disconnect();
	    }
	}

	/**
	 * Returns null when the status is not 200 or the body cannot be decoded as an image; the error
	 * stream is opened only so the finally block can close it.
	 */
	private Bitmap httpImageGet(String url) throws IOException {
		URL mUrl = new URL(url);
	    InputStream is = null;
	    Bitmap bm = null;
	    HttpURLConnection connection = null;
	    try {
	        connection = (HttpURLConnection) mUrl.openConnection();
	        connection.setConnectTimeout(5000);
	        connection.setReadTimeout(30000);
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);
			if (credentials != null) {
				String basicAuth = "Basic " + new String(Base64.encode(credentials.getBytes(), Base64.NO_WRAP));
				connection.setRequestProperty ("Authorization", basicAuth);
			}
	        connection.connect();
	        responseCode = connection.getResponseCode();
	        if(responseCode == 200) {
		        is = connection.getInputStream();
		        if(is != null) bm = BitmapFactory.decodeStream(is);
	        } else {
	        	Log.d("HTTP", connection.getResponseMessage());
	        	is = connection.getErrorStream();
	        }
	    } finally {
	        if (is != null) {
	            is.close(); 
	        }
	        if (connection != null) connection.disconnect();
	    } 
	    return bm;
	}
	
	private ResultHandler mResultHandler;
	
	public void setResultHandler(ResultHandler mResultHandler) {
		this.mResultHandler = mResultHandler;
	}
	
	public interface ResultHandler {
		public void handler(POSHttpResponse response);
	}

	/**
	 * An inner class, so each instance belongs to a POSHttpClient; response is a String or a
	 * Bitmap depending on the request type.
	 */
	public class POSHttpResponse {
		public Object response;
		public int code;
		
		public POSHttpResponse(int code, Object response) {
			this.code = code;
			this.response = response;
		}
	}
}
