// Part of the stand-in for the app's servers (see StubServer): plain stand-ins for the ad service,
// which answers the ad XML of an area with a banner image of the size asked for, served here too,
// and for the usage statistics service, which records each hit with its parameters.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONObject;

public class AdsAndStats {
	/** The statistics hits received, each with its parameters. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private final StubServer server;

	AdsAndStats(StubServer server) {
		this.server = server;
	}

	/** ads.example: /ad_mob/ad.html answers the ad of the area, /ad_mob/banner.png its image. */
	void ad(HttpExchange exchange, String path) throws Exception {
		Map<String, String> query = query(exchange);
		if (path.equals("/ad_mob/banner.png")) {
			StubServer.send(exchange, 200, "image/png", png(Integer.parseInt(query.get("size")), Integer.parseInt(query.get("height")), Integer.parseInt(query.get("color"), 16)));
			return;
		}
		JSONObject ad = server.data.getJSONObject("ads").optJSONObject(String.valueOf(query.get("area")));
		if (!path.equals("/ad_mob/ad.html") || ad == null) {
			StubServer.send(exchange, 404, "text/plain", "no ad");
			return;
		}
		String img = server.url("ads.example", "/ad_mob/banner.png") + "?size=" + query.get("size") + "&height=" + query.get("height") + "&color=" + ad.getString("color");
		String xml = "<ad><config type=\"" + ad.getString("type") + "\" delay=\"" + ad.getInt("delay") + "\" close=\"" + ad.getString("close") + "\"/>"
				+ "<img src=\"" + img.replace("&", "&amp;") + "\"/><link url=\"" + ad.getString("link") + "\"/></ad>";
		StubServer.send(exchange, 200, "text/xml; charset=utf-8", xml);
	}

	/** stats.example: /_s/kropka/1 records a hit. */
	void stat(HttpExchange exchange, String path) throws Exception {
		hits.add(query(exchange));
		StubServer.send(exchange, 200, "text/plain", "");
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv[0].length() > 0) {
				query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	/** A PNG of one colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		byte[] row = new byte[1 + 3 * width];
		for (int x = 0; x < width; x++) {
			row[1 + 3 * x] = (byte) (rgb >> 16);
			row[2 + 3 * x] = (byte) (rgb >> 8);
			row[3 + 3 * x] = (byte) rgb;
		}
		Deflater deflater = new Deflater();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			pixels.write(row);
		}
		deflater.setInput(pixels.toByteArray());
		deflater.finish();
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(width);
		h.writeInt(height);
		h.write(new byte[] { 8, 2, 0, 0, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
