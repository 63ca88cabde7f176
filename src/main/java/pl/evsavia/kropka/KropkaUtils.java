/*
 * Reports app focus events to a statistics endpoint as HTTP GET query parameters. init has to run
 * first: it stores the device id, model, OS release and display language in static fields and
 * opens the preferences file that the other methods read and write. gotFocus and hasFocus record
 * launch time, launch count and last-focus time in those preferences. The two send methods fill
 * the network codes and screen size on first use, build a map of short parameter keys and pass it
 * to sendEvent. sendEvent blocks on the network request, so callers run it off the main thread.
 */
package pl.evsavia.kropka;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import pl.evsavia.data.json.HttpsClient;
import org.xml.sax.SAXException;

import pl.evsavia.BiznesApplication;

/**
 * Wysyłanie zdarzeń do systemu Kropka
 *
 */
public final class KropkaUtils {

	private KropkaUtils () {
	}
	
	/**
	 * These values live for the whole process: init fills the device fields, while mcc, mnc, width
	 * and height are filled lazily by the send methods and then reused.
	 */
	private static String deviceId;
	private static String hardwarePlatform;
	private static String systemName;
	private static String systemVersion;
	private static String mcc;
	private static String mnc;
	private static int width;
	private static int height;
	private static String languageCode;
	private static SharedPreferences prefs;
	
	public static void init (BiznesApplication app) {
		deviceId = Settings.Secure.getString(app.getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		hardwarePlatform = Build.MODEL;
		systemName = "android";
		systemVersion = Build.VERSION.RELEASE;
		// getDisplayLanguage gives the language name written in the default locale, such as
		// "polski", not a code like "pl".
		languageCode = Locale.getDefault().getDisplayLanguage();
		//ostatni focus
		prefs = app.getSharedPreferences("kropka", Context.MODE_PRIVATE);
	}
	
	/**
	 * Each entry is appended as key=encodedValue& in HashMap order, so parameter order is
	 * unspecified and the URL ends with "&", e.g. "...?VE=got_focus&". The connection manager is
	 * shut down in finally, so every call uses a fresh client even when execute throws. The
	 * response is not read.
	 */
	public static void sendEvent (Map<String, String> params) throws IOException, SAXException, ParserConfigurationException {
		String url = "http://stats.example/_s/kropka/1?";
		for (String p : params.keySet()) {
			url += p+"="+URLEncoder.encode(params.get(p))+"&";
		}
		HttpClient client = new HttpsClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			client.execute(httpGet);
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Reached only when the request did not throw, so the log shows only requests that
		// completed.
		Log.d("Biznes.pl", "Wysłane zgłoszenie do kropki: "+url);
	}
	
	/**
	 * These getters return "0" for a key that has never been stored.
	 */
	private static String getLostFocusTime () {
		return String.valueOf (prefs.getLong("lost_focus", 0));
	}
	
	private static String getInstallTime () {
		return String.valueOf (prefs.getLong("install", 0));
	}
	
	private static String getLaunchTime () {
		return String.valueOf (prefs.getLong("launch", 0));
	}
	
	private static String getLaunchCount () {
		return String.valueOf (prefs.getInt("lancz_count", 0));
	}
	
	private static String getCurrentTime () {
		return String.valueOf (System.currentTimeMillis());
	}
	
	/**
	 * Wczytanie aplikacji po zainstalowaniu lub po tim, jak została wyemitowana
	 * (powyżej jakiegoś czasu (np. 1s))
	 */
	public static void gotFocus () {
		// Each got-focus event raises the stored launch count by one and stamps the launch time;
		// commit writes synchronously before returning.
		prefs.edit()
		.putLong("launch", System.currentTimeMillis())
		.putInt("lancz_count", prefs.getInt("lancz_count", 0)+1)
		.commit();
	}
	
	public static void sendAppGotFocusEvent (Context context) throws IOException, SAXException, ParserConfigurationException {
		
		Map<String, String> params = new HashMap<String, String>();
		
		//gdybyśmy byli juz w sytacji kiedy moan pobrać cyferki albo jakas wyjątkowa sytacja
		try {
			// The codes are fetched again only while empty. Any telephony exception is printed and
			// swallowed, so the event is still sent.
			if (mcc == null || mcc.length() == 0) {
				mcc = getMcc(context);
			}
			if (mnc == null || mnc.length() == 0) {
				mnc = getMnc(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Screen size is measured once and cached after both sides are nonzero.
		if (width == 0 || height == 0) {
			Point p = getScreenSize (context);
			width = p.x;
			height = p.y;
		}
		
		params.put("RT", "AppEvent"); //default
		params.put("VE", "got_focus");
		params.put("DV", "aplikacja_android_biznes/biznes/"+hardwarePlatform);
		params.put("VI", deviceId);
		params.put("VP", hardwarePlatform);
		params.put("VO", systemName+"|"+systemVersion+"|"+languageCode);
		params.put("VS", width+"|"+height);
		// VT packs current time, launch count, launch time, install time and last-focus time,
		// separated by pipes.
		params.put("VT", getCurrentTime()+"|"+getLaunchCount()+"|"+getLaunchTime()+"|"+getInstallTime()+"|"+getLostFocusTime());
		
		// getMcc and getMnc return "" instead of null, so with no network this still sends VM as
		// "|".
		if (mcc != null && mnc != null) {
			params.put("VM", mcc+"|"+mnc);
		}
		
		sendEvent(params);
	}
	
	/**
	 * Aplikacja ma focus i działa - kazda +1 sekunda itd.
	 */
	public static void hasFocus (int w, int h) {
		// Called every second while focused, so the stored lost_focus time stays within about a
		// second of when focus was last held.
		prefs.edit()
		.putLong("lost_focus", System.currentTimeMillis())
		.commit();
	}
	
	public static void sendAppHasFocusEvent (Context context) throws IOException, SAXException, ParserConfigurationException {
		Map<String, String> params = new HashMap<String, String>();
		
		try {
			if (mcc == null || mcc.length() == 0) {
				mcc = getMcc(context);
			}
			if (mnc == null || mnc.length() == 0) {
				mnc = getMnc(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (width == 0 || height == 0) {
			Point p = getScreenSize (context);
			width = p.x;
			height = p.y;
		}
		
		params.put("RT", "AppEvent"); //default
		params.put("VE", "has_focus");
		params.put("DV", "aplikacja_android_biznes/biznes/"+hardwarePlatform);
		params.put("VI", deviceId);
		// VR carries the last stamped focus time.
		params.put("VR", getLostFocusTime());
		params.put("VW", width+"|"+height);
		if (mcc != null && mnc != null) {
			params.put("VM", mcc+"|"+mnc);
		}
		sendEvent(params);
	}
	
	public static String getMcc (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = manager.getNetworkOperator();
		// The operator string is the MCC (first three digits) followed by the MNC, e.g. "26001"
		// gives "260" and "01". Without a network the string is empty and so are both codes.
		return networkOperator != null && networkOperator.length() >= 3 ? networkOperator.substring(0, 3) : "";
	}
	
	public static String getMnc (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = manager.getNetworkOperator();
		// The MNC is everything after the first three digits, two or three digits long.
		return networkOperator != null && networkOperator.length() >= 3 ? networkOperator.substring(3) : "";
	}
	
	/**
	 * Display.getWidth and getHeight are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public static Point getScreenSize (Context context) {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display d = wm.getDefaultDisplay();
		return new Point(d.getWidth(), d.getHeight());
	}
	
}
