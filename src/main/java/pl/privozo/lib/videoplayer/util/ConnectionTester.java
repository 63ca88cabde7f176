/*
 * Times the download of a fixed test file as a rough check of connection speed. perform starts a
 * background task that calls getTestFile, which reads the whole response and returns the elapsed
 * seconds. The result is then handed to the onTestEndListener on the main thread. A result of 0
 * means there was no connection or the request failed.
 */
package pl.privozo.lib.videoplayer.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import pl.evsavia.data.json.HttpsClient;

public class ConnectionTester {
	private Context ctx;
	private onTestEndListener monTestEndListener = null;
	/**
	 * Byte count of the test file. Dividing it by the returned seconds gives a rate, e.g. 500000 /
	 * 2.5 = 200000 bytes per second.
	 */
	public static int TEST_FILE_BYTES = 500000;
	private String TEST_URL = "http://speedtest.example/0.5mbfile.txt";
	
	public interface onTestEndListener {
		abstract void onTestEnd(final float timediff);
	}
	public ConnectionTester(Context c,onTestEndListener onend) {
		ctx = c;
		monTestEndListener = onend;
	}
	public void perform() {
		new asyncRequest().execute(TEST_URL);	
	}
	/**
	 * The timer starts before the connectivity check, so the time includes request setup and
	 * reading every line. The lines are joined without newlines and then discarded.
	 */
	public Float getTestFile(String urlStr) {
		String json = "";
		boolean errorOccured = true;
		long startTime = System.currentTimeMillis();
		if(HttpFactory.ConnectionCheck(ctx) == true) {
			try {
				URL url = new URL(urlStr);
			    // Rebuilding through the multi-argument URI constructor quotes characters that a
			    // plain URI parse would reject.
			    URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
				
				HttpClient client = new HttpsClient();
				HttpGet request = new HttpGet();
				
				request.setHeader("Content-Type", "text/plain; charset=utf-8");
				request.setURI(uri);
				
				HttpResponse response = client.execute(request);
				
				InputStreamReader isr = new InputStreamReader(response.getEntity().getContent());
				BufferedReader in = new BufferedReader(isr);
				String line = null;
				if (in != null) {
					while ((line = in.readLine()) != null)
						json += line.toString();
					in.close();
				}
					
				if (isr != null) isr.close();
				errorOccured = false;
			} catch (Exception e) {Log.e("dumpExeption",""+e.getMessage());}	
		} 
		// Returns 0 when offline or on any exception. Otherwise it divides the milliseconds by
		// 1000f, so 1250 ms gives 1.25.
		return errorOccured==true?0:(System.currentTimeMillis()-startTime)/1000f;
	}
	private class asyncRequest extends AsyncTask<String, Integer, Float> {
		@Override
		protected Float doInBackground(String... uri) {
			return getTestFile(uri[0]);
		}

		@Override
		protected void onPostExecute(Float timer) {
			if(monTestEndListener != null) {
				// Runs on the main thread. The listener is checked again inside onTestEnd.
				onTestEnd(timer);
			}
		}
	}
	/**
	 * Public, so the callback can also be fired directly. It does nothing when no listener is set.
	 */
	public void onTestEnd(float difftime) {	if(monTestEndListener != null) monTestEndListener.onTestEnd(difftime);}
}
