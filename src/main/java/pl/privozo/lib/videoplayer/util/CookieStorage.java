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
	public CookieStorage(Context cont,DefaultHttpClient httpc) {
		ctx = cont;
		httpclient = httpc;
	}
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
	private static String[] push(String[] array, String push) {
		String[] longer = new String[array.length + 1];
		System.arraycopy(array, 0, longer, 0, array.length);
		longer[array.length] = push;
		return longer;
	}
	public void updateRaw(String cok)  throws JSONException   {	
		cok = cok.replace("; ",";");
		String[] cookies = cok.split(";");
        String[] scookies = get().split(";");
        Boolean update = false;
        if(cookies.length > 0) {
        	for(int i=0;i<cookies.length;i++) {
        		String key 		= cookies[i].split("=")[0];
        		Boolean test	= false;
				if(!key.toLowerCase(Locale.US).trim().equals("path") && !key.toLowerCase(Locale.US).trim().equals("domain") && !key.toLowerCase(Locale.US).trim().equals("expires")) {
					for(int j=0;j<scookies.length;j++) {
						String tempkey = scookies[j].split("=")[0];
						if(tempkey.equals(key)) { 
							test = true;
							scookies[j] = cookies[i].trim();
						}
					}
					if(test==false) scookies = push(scookies,cookies[i]); 
				} 
        	}
        	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putString("cookiesnew", combine(scookies,";").replace(";  ",";").replace("; ",";"));
    		editor.commit();
        }

	}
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
	public String get() throws JSONException {
		String[] scookies = PreferenceManager.getDefaultSharedPreferences(ctx).getString("cookiesnew", "").split(";");
		JSONObject jo = new JSONObject();
		for(int i=0;i< scookies.length;i++) {
			String[] tempexp = scookies[i].split("=", 2);
			if(tempexp.length > 1) jo.put(tempexp[0], tempexp[1]);
			else if(tempexp.length > 0) jo.put(tempexp[0], "");
		}
		String[] tempimpl = new String[jo.length()];
		Iterator<?> keys = jo.keys();
		int iterator = 0;	
	    while(keys.hasNext() ) {
	        String key = (String)keys.next();
	        if(key.trim().length() > 0) {
	        	tempimpl[iterator] = key+"="+jo.getString(key);
	        } else tempimpl[iterator] = "";
	        iterator++;
	    }
		return combine(tempimpl,"; ");	
	}	
}
