/*
 * Keeps a single cookie string in the default SharedPreferences under cookiesnew, as name=value
 * pairs joined by semicolons. updateRaw merges one Set-Cookie header into that string. save
 * replaces the string with the cookies held by the supplied DefaultHttpClient, and clear empties
 * it. get rebuilds a header value joined by "; ". Every method reads or writes preferences
 * directly, so separate instances built on the same context share the same stored data.
 */
package pl.privozo.lib.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieStorage {
	final Context ctx;
	final DefaultHttpClient httpclient;
	/**
	 * httpc may be null when only updateRaw, get and clear are used, because only save
	 * dereferences it.
	 */
	public CookieStorage(Context cont,DefaultHttpClient httpc) {
		ctx = cont;
		httpclient = httpc;
	}
	/**
	 * Returns null for an empty array, otherwise the elements joined by glue, e.g. [a=1, b=2] with
	 * ";" gives a=1;b=2.
	 */
	private String combine(String[] s, String glue) {
		int k = s.length;
		if (k == 0) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		out.append(s[0]);
		for (int x=1; x < k; ++x) {
			out.append(glue).append(s[x]);
		}
		return out.toString();
	}	
	/**
	 * Copies the array into a new one that is one element longer, with the value appended. The
	 * input array is left unchanged.
	 */
	private static String[] push(String[] array, String push) {
		String[] longer = new String[array.length + 1];
		System.arraycopy(array, 0, longer, 0, array.length);
		longer[array.length] = push;
		return longer;
	}
	/**
	 * Splits the header on semicolons and skips the path, domain and expires attributes. Each
	 * remaining name=value either replaces stored entries with the same name or is appended.
	 * Because get keys pairs by name, a later pair with the same name wins. So stored a=1;b=2 plus
	 * a header "b=3; Path=/" makes get report a=1 and b=3.
	 */
	public void updateRaw(String rawCookie)  throws JSONException   {	
		rawCookie = rawCookie.replace("; ",";");
		String[] cookies = rawCookie.split(";");
        String[] storedCookies = get().split(";");
        if(cookies.length > 0) {
        	for(int i=0;i<cookies.length;i++) {
        		String key 		= cookies[i].split("=")[0];
        		Boolean found	= false;
				// Attribute names are trimmed and lower-cased before comparison, so " Path" and
				// "DOMAIN" are both skipped.
				if(!key.toLowerCase(Locale.US).trim().equals("path") && !key.toLowerCase(Locale.US).trim().equals("domain") && !key.toLowerCase(Locale.US).trim().equals("expires")) {
					for(int j=0;j<storedCookies.length;j++) {
						String storedKey = storedCookies[j].split("=")[0];
						if(storedKey.equals(key)) { 
							found = true;
							storedCookies[j] = cookies[i].trim();
						}
					}
					if(found==false) storedCookies = push(storedCookies,cookies[i]); 
				} 
        	}
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    		SharedPreferences.Editor editor = preferences.edit();
    		// The stored string is rejoined with bare semicolons, and the replace calls strip any
    		// spaces left after a semicolon.
    		editor.putString("cookiesnew", combine(storedCookies,";").replace(";  ",";").replace("; ",";"));
    		editor.commit();
        }

	}
	/**
	 * Overwrites the stored string with the client's current cookies as name=value;name=value,
	 * dropping anything stored earlier. An empty cookie store writes an empty string.
	 */
	public void save() {
		List<Cookie> cookies = httpclient.getCookieStore().getCookies();
		String c = "";
		if(cookies.size() > 0) {
			for(int i=0;i<cookies.size();i++) {
				if(c.length() > 0) c = c+";"+cookies.get(i).getName()+"="+cookies.get(i).getValue();
				else c = cookies.get(i).getName()+"="+cookies.get(i).getValue();
			}				
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("cookiesnew", c);
		editor.commit();
	}
	public void clear() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("cookiesnew", "");
		editor.commit();
	}
	/**
	 * Parses the stored string into a JSONObject keyed by name, so a duplicate name keeps its last
	 * value, then joins the pairs with "; ". A part without = maps to an empty value. An empty key
	 * becomes an empty slot that still receives a separator. An empty stored string returns "".
	 */
	public String get() throws JSONException {
		String[] storedCookies = PreferenceManager.getDefaultSharedPreferences(ctx).getString("cookiesnew", "").split(";");
		JSONObject jo = new JSONObject();
		for(int i=0;i< storedCookies.length;i++) {
			// The limit of 2 keeps any = inside the value, e.g. t=a=b becomes key t with value
			// a=b.
			String[] pair = storedCookies[i].split("=", 2);
			if(pair.length > 1) jo.put(pair[0], pair[1]);
			else if(pair.length > 0) jo.put(pair[0], "");
		}
		String[] pairs = new String[jo.length()];
		Iterator<?> keys = jo.keys();
		int index = 0;	
	    while(keys.hasNext() ) {
	        String key = (String)keys.next();
	        if(key.trim().length() > 0) {
	        	pairs[index] = key+"="+jo.getString(key);
	        } else pairs[index] = "";
	        index++;
	    }
		return combine(pairs,"; ");	
	}	
}
