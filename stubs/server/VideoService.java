// Part of the stand-in for the app's servers (see StubServer): the video player's services. The
// video data service (media.example) answers the videos of the data file as VideoData reads them,
// or an error for an unknown one; the ad service (video.ads.example) answers the VAST of one break
// with each ad's file at the bitrate the player can take; the speed test (speedtest.example)
// serves the file ConnectionTester times; every play report (Notes, and the ad tracking that
// SimpleNotes sends) is recorded in reports.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.privozo.lib.videoplayer.util.ConnectionTester;

public class VideoService {
	/** Each report as host, path and query, in the order they came. */
	public final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	private final StubServer server;

	VideoService(StubServer server) {
		this.server = server;
	}

	/** media.example: the video data by ckmId, and the Notes reports (logger.gif). */
	void media(HttpExchange exchange, String path) throws Exception {
		if (path.equals("/logger.gif")) {
			record(exchange, "media.example", path);
			return;
		}
		String id = String.valueOf(query(exchange).get("ckmId"));
		JSONObject video = server.data.getJSONObject("videos").optJSONObject(id);
		if (!path.equals("/video/data") || video == null) {
			StubServer.send(exchange, 404, "application/json; charset=utf-8",
					new JSONObject().put("error", new JSONObject().put("code", 404).put("message", "no video " + id)).toString());
			return;
		}
		JSONArray playlist = new JSONArray();
		JSONObject formats = new JSONObject();
		if (video.has("bumperLength")) {
			playlist.put(new JSONObject().put("format", "bumper").put("length", video.getInt("bumperLength")));
			formats.put("bumper", files(id + "-bumper", video.getJSONArray("bitrates")));
		}
		playlist.put(new JSONObject().put("format", "main").put("length", video.getInt("length")));
		formats.put("main", files(id, video.getJSONArray("bitrates")));
		JSONObject meta = new JSONObject().put("title", video.getString("title")).put("description", video.getString("description"))
				.put("OID_CKM_Media", video.getInt("ckmId")).put("ID_Publikacji", video.getString("pubId"))
				.put("UUID", video.getString("uuid")).put("gemiusStreamGA", video.getString("ga"))
				.put("cuePoints", video.getJSONArray("cuePoints")).put("tags", video.getJSONArray("tags"));
		JSONObject license = new JSONObject().put("rating", video.getString("rating")).put("adult", video.getInt("adult"))
				.put("source", new JSONObject().put("name", video.getString("source")));
		JSONObject result = new JSONObject().put("playlist", playlist).put("formats", formats).put("meta", meta).put("license", license);
		StubServer.send(exchange, 200, "application/json; charset=utf-8", new JSONObject().put("result", new JSONObject().put("0", result)).toString());
	}

	/** One mp4 file per [video, audio] bitrate pair, at this server's address. */
	private JSONObject files(String name, JSONArray bitrates) throws Exception {
		JSONArray mp4 = new JSONArray();
		for (int i = 0; i < bitrates.length(); i++) {
			int video = bitrates.getJSONArray(i).getInt(0);
			mp4.put(new JSONObject().put("url", server.url("media.example", "/files/" + name + "-" + video + ".mp4"))
					.put("video_bitrate", String.valueOf(video)).put("audio_bitrate", String.valueOf(bitrates.getJSONArray(i).getInt(1))));
		}
		return new JSONObject().put("mp4", mp4);
	}

	/**
	 * video.ads.example: vast.xml answers the ads of the data file for the break asked for (position
	 * pre or mid), each with the highest file bitrate not above the one asked for (else its lowest);
	 * track records the tracking the player sends.
	 */
	void ads(HttpExchange exchange, String path) throws Exception {
		if (path.equals("/track")) {
			record(exchange, "video.ads.example", path);
			return;
		}
		Map<String, String> query = query(exchange);
		int bitrate = Integer.parseInt(query.getOrDefault("bitrate", "0"));
		JSONArray ads = server.data.getJSONArray("videoAds");
		StringBuilder xml = new StringBuilder("<VAST version=\"2.0\">");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			if (!ad.getString("position").equals(query.get("position"))) {
				continue;
			}
			JSONArray bitrates = ad.getJSONArray("bitrates");
			int file = -1, lowest = Integer.MAX_VALUE;
			for (int j = 0; j < bitrates.length(); j++) {
				lowest = Math.min(lowest, bitrates.getInt(j));
				if (bitrates.getInt(j) <= bitrate && bitrates.getInt(j) > file) {
					file = bitrates.getInt(j);
				}
			}
			file = file < 0 ? lowest : file;
			int id = ad.getInt("id");
			String track = server.url("video.ads.example", "/track") + "?ad=" + id + "&amp;event=";
			int d = ad.getInt("duration");
			xml.append("<Ad id=\"" + id + "\"><InLine><Impression>" + track + "impression</Impression><Creatives><Creative id=\""
					+ ad.getInt("creativeId") + "\"><Linear>");
			xml.append(String.format("<Duration>%02d:%02d:%02d</Duration><TrackingEvents>", d / 3600, d / 60 % 60, d % 60));
			for (String event : Arrays.asList("firstQuartile", "midpoint", "thirdQuartile", "complete")) {
				xml.append("<Tracking event=\"" + event + "\">" + track + event + "</Tracking>");
			}
			xml.append("</TrackingEvents><VideoClicks><ClickThrough>" + ad.getString("click").replace("&", "&amp;")
					+ "</ClickThrough></VideoClicks><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"" + file + "\">"
					+ server.url("video.ads.example", "/media/" + id + "-" + file + ".mp4")
					+ "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
		}
		StubServer.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</VAST>").toString());
	}

	/** speedtest.example: the file whose download time gives the connection speed. */
	void speedTest(HttpExchange exchange, String path) throws Exception {
		byte[] file = new byte[ConnectionTester.TEST_FILE_BYTES];
		for (int i = 0; i < file.length; i++) {
			file[i] = (byte) (i % 10000 == 9999 ? '\n' : '0' + i % 10);
		}
		StubServer.send(exchange, 200, "text/plain", file);
	}

	private void record(HttpExchange exchange, String host, String path) throws Exception {
		reports.add(host + path + "?" + exchange.getRequestURI().getRawQuery());
		StubServer.send(exchange, 200, "image/gif", new byte[0]);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}
}
