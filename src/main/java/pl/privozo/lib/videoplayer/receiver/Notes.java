/*
 * Broadcast receiver that turns an incoming error intent into a GET request to a logging endpoint.
 * onReceive copies the intent's extras into instance fields and then starts a RequestTask. That
 * task's background thread runs _request, which reads those same fields to build the query string.
 * The cookie string kept by CookieStorage is sent with the request, and any Set-Cookie headers in
 * the response are merged back into storage. When a log.txt file exists through FilesystemFactory,
 * the request, the cookies and any failure are appended to it.
 */
package pl.privozo.lib.videoplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pl.evsavia.data.json.HttpsClient;
import pl.privozo.lib.videoplayer.util.CookieStorage;
import pl.privozo.lib.videoplayer.util.FilesystemFactory;

public class Notes extends BroadcastReceiver {
	/**
	 * Held in a static field, so it is shared by all Notes instances and replaced on every
	 * broadcast.
	 */
	private static Bundle b;
	private int appId,ckmId,errorNumber,streamBitrate,retry;
	private String errorMessage,playerId,streamUrl,screen,streamType;
	private FilesystemFactory FilerWorker = null;
	private CookieStorage cs;

	public Notes(Context context) {
		cs = new CookieStorage(context,null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The file helper is created on the first broadcast and reused for later ones.
		if(FilerWorker == null) FilerWorker  = new FilesystemFactory(context);
		b = intent.getExtras();
		appId = b.getInt("appId");
		ckmId = b.getInt("ckmId");
		errorNumber = b.getInt("eNumber");
		errorMessage = b.getString("eMessage");
		playerId = b.getString("playerId");
		streamUrl = b.getString("streamUrl");
		streamBitrate = b.getInt("streamBitrate");
		retry = b.getInt("retry");
		screen = "android";
		streamType = "video/mp4";
		// For error numbers 1915 and 1916, the screenType and streamType parameters are sent empty
		// instead of android and video/mp4.
		if(errorNumber == 1915 || errorNumber == 1916) {
			screen = "";
			streamType = "";
		}
		// onReceive runs on the main thread, so the network request is handed to an AsyncTask
		// background thread.
		new RequestTask().execute("");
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
	 * Builds the logger URL from the fields captured in onReceive, performs one GET, stores the
	 * returned cookies and always returns an empty string. Every exception is caught and, if
	 * log.txt exists, appended to it together with the URL.
	 */
	private String _request(String urlStr) {
		final Uri.Builder uriBuilder = new Uri.Builder()
		.scheme("http")
		.authority("media.example")
		.path("/logger.gif")
		.appendQueryParameter("appId", ""+appId)
		.appendQueryParameter("ckmId", ""+ckmId)
		.appendQueryParameter("errorMessage", errorMessage)
		.appendQueryParameter("errorNumber", ""+errorNumber)
		.appendQueryParameter("playerId", playerId)
		.appendQueryParameter("retry",""+retry)
		.appendQueryParameter("screenType", screen)
		.appendQueryParameter("screenVersion", "1")
		.appendQueryParameter("streamBitrate", ""+streamBitrate)
		.appendQueryParameter("streamUrl", streamUrl)
		.appendQueryParameter("streamType", streamType);
		Uri u = uriBuilder.build();
		try {
			if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "REQ ["+System.currentTimeMillis()+"]: "+u.toString());
			if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "Cookie send: "+cs.get());
			// The built URL string is passed through HttpsClient.address before the connection is
			// opened.
			URL url = new URL(HttpsClient.address(u.toString()));
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setInstanceFollowRedirects(true);
	        HttpURLConnection.setFollowRedirects(true);
	        connection.setRequestProperty("Cookie",""+cs.get());
	        connection.setRequestMethod("GET");
	        connection.connect();
	        // Each Set-Cookie header is merged into the stored cookie string by
	        // CookieStorage.updateRaw, so later requests from either receiver send it.
	        List<String> cookieList = connection.getHeaderFields().get("Set-Cookie");
	        if(cookieList != null) {
	        	for (String cookie : cookieList) {
	        		cs.updateRaw(cookie);
	        		if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "Cookie update: "+cookie);
	        	}
	        }
	        connection.disconnect();
		} catch(Exception e) {
			if(FilerWorker != null && FilerWorker.fileExists("log", "txt"))FilerWorker.appendFile("log", "txt", "ERR: "+u.toString()+" message: "+e.getMessage());
		}
		return "";
	}
}
