/*
 * Static helpers for ad handling. They pick a stream bitrate from a fixed list against a measured
 * connection speed, turn free text into tag tokens, and sort a length into SHORT, MEDIUM or LONG.
 * Most of the code turns a VAST document, already converted from XML to JSON by org.json, into a
 * flat JSONArray of ad entries, each with fileUrl, clickAction, Tracking, duration, id and
 * creativeId. parseVastJson builds on parseVast: when the response only wraps another VAST
 * document, it parses that document and copies the wrapper's tracking and ids onto each resulting
 * entry.
 */
package pl.privozo.lib.videoplayer.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class VideoAd {
	/**
	 * Candidate bitrates, refilled by initBt at the start of every getPossibleBitrate call, so
	 * anything another caller stores here is replaced before it is read.
	 */
	public static ArrayList<Integer> btList = null;

	private static void initBt() {
		btList = new ArrayList<Integer>();
		btList.add(256);
		btList.add(400);
	}

	/**
	 * Returns the highest entry strictly below the speed minus a 50 margin, with 256 as the floor.
	 * At 500 the limit is 450, both entries fit and 400 is returned. At 400 the limit is 350, so
	 * 256 is returned. At 300 nothing fits and 256 is returned.
	 */
	public static int getPossibleBitrate(float connectionSpeedkbsp) {
		initBt();
		float bestBitrate = 0;
		for (int index = 0; index < btList.size(); index++) {
			Integer bitrate = btList.get(index);
			if (bitrate < (connectionSpeedkbsp - 50) && bitrate > bestBitrate) {
				bestBitrate = bitrate;
			}
		}
		// When no entry qualifies, bestBitrate stays 0 and the 256 floor is returned.
		if ((int) bestBitrate >= 256) {
			return (int) bestBitrate;
		}
		return 256;
	}

	@SuppressLint("NewApi")
	public static String parseAdString(String inputString) {
		// java.text.Normalizer exists only from API level 9, the first level above FROYO, so older
		// devices fall back to the hand-written replacements below.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			String nfdNormalizedString = Normalizer.normalize(inputString, Normalizer.Form.NFD);
			// NFD splits accented letters into a base letter plus combining marks, which this
			// pattern then strips. "Gęsta mgła" becomes "Gesta mgła" here and "Gesta_mgła" after
			// the next line, because Ł and ł have no decomposition. In this branch only spaces are
			// replaced, so punctuation passes through.
			Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
			inputString = pattern.matcher(nfdNormalizedString).replaceAll("");
			inputString = inputString.replace(" ", "_");

		} else {

			// Here each listed character becomes an underscore instead of its base letter, so
			// "gęś" becomes "g__". Characters not listed are left as they are.
			inputString = inputString.replace(" ", "_");

			// ""
			inputString = inputString.replace("\"", "_");

			// ,
			inputString = inputString.replace(",", "_");

			// !@#$%^&*()
			inputString = inputString.replace("!", "_");
			inputString = inputString.replace("@", "_");
			inputString = inputString.replace("#", "_");
			inputString = inputString.replace("$", "_");
			inputString = inputString.replace("%", "_");
			inputString = inputString.replace("^", "_");
			inputString = inputString.replace("&", "_");
			inputString = inputString.replace("*", "_");
			inputString = inputString.replace("(", "_");
			inputString = inputString.replace(")", "_");

			// polish

			// domyslne male
			inputString = inputString.replace("ą", "_");
			inputString = inputString.replace("ę", "_");
			inputString = inputString.replace("ó", "_");
			inputString = inputString.replace("ć", "_");
			inputString = inputString.replace("ź", "_");
			inputString = inputString.replace("ń", "_");
			inputString = inputString.replace("ł", "_");
			inputString = inputString.replace("ś", "_");
			inputString = inputString.replace("ż", "_");
			inputString = inputString.replace("ź", "_");

			// domyslne duze
			inputString = inputString.replace("Ą", "_");
			inputString = inputString.replace("Ę", "_");
			inputString = inputString.replace("Ó", "_");
			inputString = inputString.replace("Ć", "_");
			inputString = inputString.replace("Ź", "_");
			inputString = inputString.replace("Ń", "_");
			inputString = inputString.replace("Ł", "_");
			inputString = inputString.replace("Ś", "_");
			inputString = inputString.replace("Ż", "_");
			inputString = inputString.replace("Ź", "_");
			// -
			inputString = inputString.replace("-", "_");
			// ;
			inputString = inputString.replace(";", "_");

		}

		return inputString;
	}

	/**
	 * Values up to 30 give SHORT, 31 to 90 give MEDIUM, and 91 or more give LONG.
	 */
	public static String getVideoLengthType(int len) {
		return len < 31 ? "SHORT" : len < 91 ? "MEDIUM" : "LONG";
	}

	/**
	 * Every element must be a string. Each one is normalized, upper-cased and prefixed with "+",
	 * so ["nowy film", "ąb"] gives "+NOWY_FILM+AB", and an empty array gives "".
	 */
	public static String parseTags(JSONArray videoTags) throws JSONException {
		String result = "";
		for (int i = 0; i < videoTags.length(); i++) {
			result += "+" + parseAdString((String) videoTags.get(i)).toUpperCase();
		}
		return result;
	}

	/**
	 * The first pass handles VAST.Ad as an array. org.json makes a repeated XML element an array
	 * and a single one an object, so a lone ad throws here and is handled by the fallback after
	 * the loop. If an ad in the array throws, the loop stops and the entries built so far are
	 * kept.
	 */
	public static JSONArray parseVast(JSONObject vastData) {
		JSONArray ja = new JSONArray();
		boolean parsed = false;
		// keeps the last found impression when a later ad has none
		String trackingStart = "";
		try {
			JSONArray vastAd = vastData.getJSONObject("VAST").getJSONArray("Ad");
			JSONObject linear;
			String lastUrl = "";
			for (int i = 0; i < vastAd.length(); i++) {
				JSONObject jo = new JSONObject();
				linear = ((JSONObject) vastAd.get(i)).getJSONObject("InLine").getJSONObject("Creatives").getJSONObject("Creative").getJSONObject("Linear");

				try {
					// An ad without an Impression keeps the value found for an earlier ad.
					trackingStart = ((JSONObject) vastAd.get(i)).getJSONObject("InLine").getString("Impression");
				} catch (Exception e) {

				}

				// An ad whose media URL equals the last accepted one is skipped, so back-to-back
				// copies of the same file appear once.
				if (!linear.getJSONObject("MediaFiles").getJSONObject("MediaFile").getString("content").equals(lastUrl)) {
					lastUrl = linear.getJSONObject("MediaFiles").getJSONObject("MediaFile").getString("content");
					jo.put("fileUrl", linear.getJSONObject("MediaFiles").getJSONObject("MediaFile").getString("content"));
					jo.put("clickAction", linear.getJSONObject("VideoClicks").getString("ClickThrough"));
					jo.put("clickActionExtra", "");
					JSONArray tracking = linear.getJSONObject("TrackingEvents").getJSONArray("Tracking");
					// Tracking must be an array, which happens when the XML has several Tracking
					// elements. The start entry is put into the array held inside vastData, so the
					// input document changes too.
					tracking.put(new JSONObject().put("event", "start").put("content", trackingStart));
					jo.put("Tracking", tracking);
					jo.put("TrackingExtra", new JSONArray());
					try {
						// If either id is missing, both are set to 0.
						jo.put("id", ((JSONObject) vastAd.get(i)).getInt("id"));
						jo.put("creativeId", ((JSONObject) vastAd.get(i)).getJSONObject("InLine").getJSONObject("Creatives").getJSONObject("Creative").getInt("id"));
					} catch (Exception e) {
						jo.put("id", 0);
						jo.put("creativeId", 0);
					}
					// Duration must be H:M:S with whole numbers: "00:01:30" gives 90 and
					// "01:00:05" gives 3605. A fractional seconds part makes parseInt throw.
					String[] durationParts = linear.getString("Duration").split(":");
					int hour = Integer.parseInt(durationParts[0]);
					int minute = Integer.parseInt(durationParts[1]);
					int second = Integer.parseInt(durationParts[2]);
					jo.put("duration", (minute * 60) + second + (hour * 3600));
					ja.put(jo);
					parsed = true;
				}
			}
		} catch (Exception e) {

		}
		// Runs only when the array pass produced no entry, and reads VAST.Ad as one object with
		// the same fields.
		if (!parsed) {
			try {
				JSONObject vastAd = vastData.getJSONObject("VAST").getJSONObject("Ad");
				JSONObject linear;
				JSONObject jo = new JSONObject();
				linear = vastAd.getJSONObject("InLine").getJSONObject("Creatives").getJSONObject("Creative").getJSONObject("Linear");

				try {
					trackingStart = vastAd.getJSONObject("InLine").getString("Impression");
				} catch (Exception e) {

				}

				jo.put("fileUrl", linear.getJSONObject("MediaFiles").getJSONObject("MediaFile").getString("content"));
				jo.put("clickAction", linear.getJSONObject("VideoClicks").getString("ClickThrough"));
				jo.put("clickActionExtra", "");
				JSONArray tracking = linear.getJSONObject("TrackingEvents").getJSONArray("Tracking");
				tracking.put(new JSONObject().put("event", "start").put("content", trackingStart));
				jo.put("Tracking", tracking);
				jo.put("TrackingExtra", new JSONArray());

				try {
					jo.put("id", vastAd.getInt("id"));
					jo.put("creativeId", vastAd.getJSONObject("InLine").getJSONObject("Creatives").getJSONObject("Creative").getInt("id"));
				} catch (Exception e) {
					jo.put("id", 0);
					jo.put("creativeId", 0);
				}
				String[] durationParts = linear.getString("Duration").split(":");
				int hour = Integer.parseInt(durationParts[0]);
				int minute = Integer.parseInt(durationParts[1]);
				int second = Integer.parseInt(durationParts[2]);
				jo.put("duration", (minute * 60) + second + (hour * 3600));
				ja.put(jo);
			} catch (Exception e) {

			}
		}

		return ja;
	}

	/**
	 * When vastData yields no InLine ad, its single Wrapper ad is followed. The VASTAdTagURI text
	 * is used as a key into adData, and the value stored under it must be the wrapped VAST as an
	 * XML string.
	 */
	public static JSONArray parseVastJson(JSONObject vastData, JSONObject adData) {
		JSONArray ja = parseVast(vastData);
		boolean merge = false;

		if (ja.length() < 1) {
			try {
				String key = vastData.getJSONObject("VAST").getJSONObject("Ad").getJSONObject("Wrapper").getString("VASTAdTagURI");
				JSONObject wrappedVast = XML.toJSONObject(adData.getString(key));

				ja = parseVast(wrappedVast);
				if (ja.length() > 0) {
					merge = true;
					for (int i = 0; i < ja.length(); i++) {
						JSONObject wrapperLinear = vastData.getJSONObject("VAST").getJSONObject("Ad").getJSONObject("Wrapper").getJSONObject("Creatives").getJSONObject("Creative").getJSONObject("Linear");

						String trackingStart = "";

						try {
							trackingStart = vastData.getJSONObject("VAST").getJSONObject("Ad").getJSONObject("Wrapper").getString("Impression");
						} catch (Exception e) {

						}
						JSONArray tracking = wrapperLinear.getJSONObject("TrackingEvents").getJSONArray("Tracking");
						tracking.put(new JSONObject().put("event", "start").put("content", trackingStart));
						// Each entry from the wrapped document keeps its own Tracking and
						// clickAction. It gains the wrapper's tracking plus a start entry as
						// TrackingExtra and the wrapper's ClickTracking text as clickActionExtra,
						// and takes its id and creativeId from the wrapper.
						ja.getJSONObject(i).put("TrackingExtra", tracking);
						ja.getJSONObject(i).put("clickActionExtra", wrapperLinear.getJSONObject("VideoClicks").getJSONObject("ClickTracking").getString("content"));
						ja.getJSONObject(i).put("id", vastData.getJSONObject("VAST").getJSONObject("Ad").getInt("id"));
						ja.getJSONObject(i).put("creativeId", vastData.getJSONObject("VAST").getJSONObject("Ad").getJSONObject("Wrapper").getJSONObject("Creatives").getJSONObject("Creative").getInt("id"));
					}
				}

			} catch (Exception e) {

			}

			if (!merge) {
				try {
					JSONArray vastAd = vastData.getJSONObject("VAST").getJSONArray("Ad");
					JSONObject wrapperLinear;
					for (int i = 0; i < vastAd.length(); i++) {
						wrapperLinear = ((JSONObject) vastAd.get(i)).getJSONObject("Wrapper").getJSONObject("Creatives").getJSONObject("Creative").getJSONObject("Linear");
						ja.getJSONObject(i).put("TrackingExtra", wrapperLinear.getJSONObject("TrackingEvents").getJSONArray("Tracking"));
						ja.getJSONObject(i).put("clickActionExtra", wrapperLinear.getJSONObject("VideoClicks").getJSONObject("ClickTracking").getString("content"));
						ja.getJSONObject(i).put("id", ((JSONObject) vastAd.get(i)).getInt("id"));
						ja.getJSONObject(i).put("creativeId", ((JSONObject) vastAd.get(i)).getJSONObject("Wrapper").getJSONObject("Creatives").getJSONObject("Creative").getInt("id"));
					}
				} catch (Exception e) {

				}
			}
		}

		return ja;

	}

	/**
	 * Logs text in 1024-character pieces between START and END markers, so each log entry stays
	 * short. A 2500-character string gives pieces 0-1024, 1024-2048 and 2048-2500, and an empty
	 * string logs only the two markers.
	 */
	public static void printLongString(String text) {
		final int chunkSize = 1024;
		Log.d("JSON OUTPUT", "START");
		for (int i = 0; i < text.toString().length(); i += chunkSize) {
			if (i + chunkSize < text.toString().length()) {
				Log.d("JSON OUTPUT", text.toString().substring(i, i + chunkSize));
			} else {
				Log.d("JSON OUTPUT", text.toString().substring(i, text.toString().length()));
			}
		}
		Log.d("JSON OUTPUT", "END");
	}
}
