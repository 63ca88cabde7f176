/*
 * Broadcast receiver that fires GET requests at URLs supplied in the intent's url extra. The extra
 * is either a single URL or, when it starts with a bracket, a JSON array of URLs. Each URL gets
 * its own background RequestTask. Every request sends the cookie string kept by CookieStorage and
 * merges any Set-Cookie response headers back into it, so later requests carry them. Requests,
 * cookies and errors are appended to log.txt only when that file already exists.
 */
package pl.privozo.lib.videoplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;

import pl.privozo.lib.videoplayer.util.CookieStorage;
import pl.privozo.lib.videoplayer.util.FilesystemFactory;

public class SimpleNotes extends BroadcastReceiver {
	private static Bundle b;
	private String url;
	private FilesystemFactory FilerWorker;
	private CookieStorage cs;

	public SimpleNotes(Context context) {
		cs = new CookieStorage(context,null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		b = intent.getExtras();
		url = b.getString("url");
		if(FilerWorker == null) FilerWorker  = new FilesystemFactory(context);
		// A leading bracket is taken to mean a JSON array, so an array of two strings starts two
		// separate tasks. An empty array starts none.
		if(url.startsWith("[")) { // json array
			// If parsing fails, nothing is sent. An exception partway through the loop stops the
			// later entries, while tasks already started still run.
			try {
				JSONArray ja = new JSONArray(url);
				if(ja.length() > 0) { // array with elements
					for(int i=0;i<ja.length();i++){
						if(FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "REQ ["+System.currentTimeMillis()+"]: "+ja.getString(i));
						new RequestTask().execute(ja.getString(i));
					}
				}
			} catch (Exception e) {}
		} else { // url
			if(FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "REQ ["+System.currentTimeMillis()+"]: "+url);
			new RequestTask().execute(url);
		}
	}
	
	private class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... uri) {
			return _request(uri[0]);
		}

		@Override
		protected void onPostExecute(String data) {}
	}

	/**
	 * Sends one GET to urlStr with the stored cookies, merges the response cookies and always
	 * returns an empty string. Failures are caught and logged to log.txt when that file exists.
	 */
	private String _request(String urlStr) {
		try {
			// URLs pointing at the stats host are also written to the Android error log.
			if(urlStr.contains("stats.media.example")) Log.e("SimpleNotes", ""+urlStr);
			URL url = new URL(urlStr);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setInstanceFollowRedirects(true);
	        // This static call changes redirect following for every HttpURLConnection created
	        // afterwards in the process, not just this one.
	        HttpURLConnection.setFollowRedirects(true);
	        connection.setRequestProperty("Cookie",""+cs.get());
	        if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "Cookie send: "+cs.get());
	        connection.setRequestMethod("GET");
	        connection.connect();
	        List<String> cookieList = connection.getHeaderFields().get("Set-Cookie");
	        if(cookieList != null) {
	        	for (String cookie : cookieList) {
	        		cs.updateRaw(cookie);
	        		if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "Cookie update: "+cookie);
	        	}
	        }
	        connection.disconnect();
		} catch(Exception e) {
			if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "ERR: "+urlStr+" message: "+e.getMessage());
		}
		return "";
	}
}
