package pl.privozo.lib.videoplayer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import pl.evsavia.data.json.HttpsClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs GET requests on an AsyncTask and hands the body to the ready or error listener.
 */
public class HttpFactory {

	/**
	 * We have to define these listeners to say to our app which data was put as response
	 */
	private onDataReadyListener monDataReadyListener = null;
	private onDataErrorListener monDataErrorListener = null;
	private Context ctx;
	private FilesystemFactory	FilerWorker;
	private String requestError = "";
	/**
	 * Once getJsonP() sets this, it stays true, so later get() calls on the same instance also
	 * unwrap.
	 */
	private boolean jsonPmode = false;

	public HttpFactory(Context ctx, onDataReadyListener onReady, onDataErrorListener onError) {
		this.monDataReadyListener = onReady;
		this.monDataErrorListener = onError;
		this.ctx = ctx;
		if (FilerWorker == null) {
			FilerWorker = new FilesystemFactory(ctx);
		}
	}

	/**
	 * Method to send a request for data.
	 * @param url
	 */
	public void get(String url) {
		// Without a ready listener, no request is sent at all.
		if (monDataReadyListener != null) {
            // send the url to async thread that do a request
            new asyncRequest().execute(url);
        }

	}

	public void getJsonP(String url) {
		jsonPmode = true;
		if (monDataReadyListener != null) {
            // send the url to async thread that do a request
            new asyncRequest().execute(url);
        }

	}

	/**
	 * Runs synchronously on the calling thread. It returns "" when there is no connection or the
	 * request fails, and lines are joined without separators.
	 */
	public String getJsonrpcGetRequest(String urlStr) {
		String json = "";
		String line;

		if (ConnectionCheck(ctx)) {
			try {
				URL url = new URL(urlStr);
				if (this.FilerWorker != null && Debugable.logEnabled)
					FilerWorker.appendFile("log", "txt", "REQ: " + urlStr);

				// The multi-argument URI constructor quotes characters that are illegal in the
				// path or query, the percent sign too, so the escapes the address held are restored.
				URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				uri = new URI(uri.toString().replaceAll("%25([0-9A-Fa-f]{2})", "%$1"));
				HttpClient httpclient = new HttpsClient();
				HttpParams httpParameters = httpclient.getParams();
				// 5 s limit each for connecting and for waiting on data.
				int timeoutConnection = 5000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 5000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpGet request = new HttpGet();
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(uri);
				HttpResponse response = httpclient.execute(request);

				InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());
				BufferedReader in = new BufferedReader(isr);

				if (in != null) {

					while ((line = in.readLine()) != null) {
						json += line.toString();
					}

					in.close();
				}

				if (isr != null) {
					isr.close();
				}

				if (this.FilerWorker != null && Debugable.logEnabled)
					FilerWorker.appendFile("log", "txt", "RESP: " + json);

			} catch (Exception e) {
				requestError = e.getMessage();
				// Errors are logged even when Debugable.logEnabled is off.
				if (this.FilerWorker != null)
					FilerWorker.appendFile("log", "txt", "RESP ERR: " + requestError);
			}
		}

		// Drops 4 leading and 2 trailing characters, e.g. "cb1({"a":1});" becomes "{"a":1}".
		// Bodies of 10 characters or fewer are left as they are.
		if (jsonPmode && json.length() > 10) {
			json = json.substring(4, json.length() - 2);
		}

		return json;
	}
	
	/**
	 * Method to check if all is fine in information received from the server.
	 * @param json, information received from server.
	 * @return a json object with data inside.
	 */
	private JSONObject isProperRpcResult(String json){
		
		JSONObject res = null;
		try{
			if(json.toString().length() > 0)
				res = new JSONObject(json).getJSONObject("result");
		}catch (JSONException e) {
			res = null;
		}
		return res;
	}

	/**
	 * Method to check is network ready to use.
	 * @param context
	 * @return TRUE, network is ready.
	 * 		FALSE, network is off.
	 */
	public static boolean ConnectionCheck(Context context) {

		boolean HaveConnectedWifi = false, HaveConnectedMobile = false, HaveConnectedEth = false, HaveConnectedBluetooth = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					HaveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
            if (ni.getTypeName().equalsIgnoreCase("WIMAX"))
                if (ni.isConnected())
                    HaveConnectedMobile = true;
			if (ni.getTypeName().equalsIgnoreCase("ETHERNET"))
				if (ni.isConnected())
					HaveConnectedEth = true;
			if (ni.getTypeName().equalsIgnoreCase("BLUETOOTH"))
				if (ni.isConnected())
					HaveConnectedBluetooth = true;

		}
		return HaveConnectedWifi | HaveConnectedMobile | HaveConnectedBluetooth | HaveConnectedEth;
	}

	/**
	 * Method to check is mobile connection ready to use.
	 * @param context
	 * @return TRUE, network is ready.
	 * 		FALSE, network is off.
	 */
	public static boolean mobileConnectionCheck(Context context) {

		boolean HaveConnectedMobile = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					HaveConnectedMobile = true;
		}
		return HaveConnectedMobile;
	}
	
	/**
	 * The listener interface for receiving OnDataError events.
     * The class that is interested in processing a OnDataError
     * event implements this interface.
	 *
	 */
	public interface onDataErrorListener {
		
		/**
		 * Method to say to app that an error during data loading happened.
		 * @param error, string with error description
		 */
        abstract void onDataError(String error);
    }

    /**
     * Method to call an interface method.
     * @param error, string with error description
     */
    public void onDataError(String error) {
        if (monDataErrorListener != null)
            monDataErrorListener.onDataError(error);
    }

    /**
     * The listener interface for receiving OnDataReady events.
     * The class that is interested in processing a OnDataReady
     * event implements this interface.
     *
     */
    public interface onDataReadyListener {
    	
    	/**
    	 * Method to say to app that data is ready to use.
    	 * @param result, a string with data 
    	 */
        abstract void onDataReady(String result);
    }

    /**
     * Method to call an interface method.
     * @param result, string with data
     */
    public void onDataReady(String result) {
        if (monDataReadyListener != null)
            monDataReadyListener.onDataReady(result);
    }
    
    /**
     * {@code AsyncTask} responsible for loading data from server.
     *
     */
    private class asyncRequest extends AsyncTask<String, String, String> {
		
    	/**
    	 * Method to prepare data in the separate thread.
    	 */
		protected String doInBackground(String... urls) {
			return getJsonrpcGetRequest(urls[0]);
		}
        
		/**
		 * Method to pass the result to the listeners.
		 * @param jsonString, was data received from server.
		 */
		protected void onPostExecute(String jsonString) {
			
			JSONObject jo = isProperRpcResult(jsonString);
			
			// In JSONP mode, any body longer than 10 characters passes without the "result" check.
			// The error listener receives the raw body, not the exception message.
			if (jo != null || (jsonPmode && jsonString.length()>10)) {
				if (monDataReadyListener != null) {
                    onDataReady(jsonString);
                }
			} else {
				if (monDataErrorListener != null) {
                    onDataError(jsonString);
                }
			}
		}
    }
}
