/*
 * Small HTTP GET helpers over HttpURLConnection. They fetch a whole body as bytes, parse a UTF-8
 * body as a JSON object, or open a raw stream that the caller must read and close.
 */
package com.quasatia.sdk.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	public static byte[] downloadBytes(String url) throws IOException {
		HttpURLConnection conn=null;
	    try {
	    	
	    	conn = (HttpURLConnection)new URL(url).openConnection();
	    	conn.setConnectTimeout(15000);
	    	
	    	InputStream is = conn.getInputStream();
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    	
	    	byte[] b = new byte[8192];
	    	int n;
	    	while ( (n=is.read(b))>0){
	    		bos.write(b, 0, n);
	    	}
	    	is.close();
	    	bos.close();
	    	return bos.toByteArray();
		} catch(IOException e){
			// On failure, including an HTTP error status raised by getInputStream, the status line
			// is logged before the original exception is rethrown.
			if (conn!=null) {
				Log.e("http", "HTTP status: "+conn.getResponseCode()+" - "+conn.getResponseMessage());
			}
			throw e;
		}
	}
	
	public static JSONObject downloadJson(String url) throws IOException, JSONException {
		byte[] jsonBytes = downloadBytes(url);
		String jsonString = new String(jsonBytes, "UTF-8");
		return new JSONObject(jsonString);
	}
	
	public static InputStream openStream(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
    	// Only the connect timeout is set here, at the same 15 seconds as downloadBytes.
    	conn.setConnectTimeout(15000);
    	return conn.getInputStream();
	}
}
