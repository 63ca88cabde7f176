/*
 * Parses a video-info JSON response once, at construction, into three things: error state,
 * metadata held in a VideoDescriptor, and an ordered list of VideoPart segments. Parsing the
 * playlist fills the format keys and lengths, which parsing the formats then needs, so the parsers
 * must run in that order. The segment list holds an optional bumper followed by the main video.
 * Pre-roll ads added with addPreAd go in front, and callers take the segments one at a time with
 * getVideo. Cue ads are passed through to the descriptor's queue.
 */
package pl.privozo.lib.videoplayer.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoData {
	private String jsonString = "";
	private boolean isOk = false;

	/**
	 * adsPre counts the pre-roll ads inserted so far and is also the index where the next one
	 * goes.
	 */
	private int errorCode, adsPre;
	private String errorMessage = "";
	private JSONObject result, license, source, providerLogo, providerLogoPosition, meta;
	private JSONObject formats = null;
	private JSONArray playlist = null;
	private VideoDescriptor vInfo = new VideoDescriptor();

	public VideoData(String videoDataJsonString) {
		jsonString = videoDataJsonString;
		parseResult();
	}

	/**
	 * The response counts as successful when it has no "error" object. Success data is read from
	 * result["0"], and an error response only fills errorCode and errorMessage.
	 */
	@SuppressWarnings("finally")
	private void parseResult() {
		isOk = false;
		if (jsonString.toString().length() > 0) {
			JSONObject data = null;
			JSONObject error = null;

			try {
				data = new JSONObject(jsonString);
				// If jsonString is not valid JSON, data stays null and the success path runs
				// anyway. The result lookup then fails, result stays null, and every parser below
				// catches its own failure.
				error = data.getJSONObject("error");
			} catch (JSONException ex) {
				// no "error" object (or unparsable json) is treated as success
				isOk = true;
			} finally {
				if (isOk) {
					errorCode = 0;
					errorMessage = "";
					try {
						result = data.getJSONObject("result").getJSONObject("0");
					} catch (Exception ex) {
						// This return still runs the finally block, so the four parsers run even
						// when result could not be read.
						return;
					} finally {

						// Playlist parsing must come before formats, which looks up bumperKey and
						// videoKey and checks the lengths set there.
						_parsePlaylist();
						_parseLicense();
						_parseMeta();
						_parseFormats();

					}
				} else {
					try {
						errorCode = error.getInt("code");
						errorMessage = error.getString("message");
					} catch (JSONException ex) {

					}
				}
			}
		} else {
			// Reached when the input string is empty.
			errorCode = 1915;
			errorMessage = "empty json";
		}

	}

	public VideoDescriptor getVideoData() {
		return vInfo;
	}

	private String supportedExtension = "mp4";
	private boolean hasBumper = false;
	private String bumperKey = "";
	private int bumperLength = 0;
	private String videoKey = "";
	public int videoLength = 0;

	private List<VideoPart> videoParts = new ArrayList<VideoPart>();

	// iterator
	private int videoPartIndex = 0;

	/**
	 * Returns the next segment and advances, or null once every segment has been returned. There
	 * is no reset.
	 */
	public VideoPart getVideo() {
		if (videoPartIndex < videoParts.size()) {
			return videoParts.get(videoPartIndex++);
		}
		return null;
	}

	/**
	 * Each format entry lists files with url, video_bitrate and audio_bitrate, and the bitrates
	 * are stored as strings. A file whose numbers fail to parse aborts that whole segment, because
	 * the segment is only added after the loop finishes.
	 */
	private void _parseFormats() {
		try {
			formats = result.getJSONObject("formats");

		} catch (Exception ex) {
		}

		try {
			if (formats != null && hasBumper && bumperLength > 0) {
				JSONArray files = formats.getJSONObject(bumperKey).getJSONArray(supportedExtension);
				VideoPart vp = new VideoPart();
				float videoBitrate, audioBitrate;
				String url;
				for (int i = 0; i < files.length(); i++) {
					url = files.getJSONObject(i).getString("url");
					// The stored rate is the sum of both values, so "800" and "128" give 928.
					videoBitrate = Float.valueOf(files.getJSONObject(i).getString("video_bitrate"));
					audioBitrate = Float.valueOf(files.getJSONObject(i).getString("audio_bitrate"));
					if (url.length() > 0) {
						vp.addVideoFile((videoBitrate + audioBitrate), url);
						vp.setBarsVisible(false);
					}
				}
				if (vp.getCount() > 0) {
					videoParts.add(vp);
					if (bumperLength > 0)
						vp.setVidLength(bumperLength);
				}
			} else {
				// Also set when there is no bumper at all. The error stays in place only if the
				// main video below yields no files.
				errorCode = 1916;
				errorMessage = "mp4 not found";
			}
		} catch (Exception ex) {
		}
		try {
			if (formats != null && videoLength > 0) {
				JSONArray files = formats.getJSONObject(videoKey).getJSONArray(supportedExtension);
				VideoPart vp = new VideoPart();
				float videoBitrate, audioBitrate;
				String url;
				for (int i = 0; i < files.length(); i++) {
					url = files.getJSONObject(i).getString("url");
					videoBitrate = Float.valueOf(files.getJSONObject(i).getString("video_bitrate"));
					audioBitrate = Float.valueOf(files.getJSONObject(i).getString("audio_bitrate"));
					if (url.length() > 0) {
						vp.addVideoFile((videoBitrate + audioBitrate), url);
						vp.setBarsVisible(true);
						vp.setMainVideo(true);
					}
				}
				if (vp.getCount() > 0) {
					videoParts.add(vp);
					// the main video's mp4 files are found, whatever the bumper check above set
					errorCode = 0;
					errorMessage = "";
					if (videoLength > 0) {
						vInfo.setVideoLength(videoLength);
						vp.setVidLength(videoLength);
					}

				}
			}
		} catch (Exception ex) {
		}

	}

	public int getBumperLength() {
		return bumperLength;
	}

	/**
	 * The six fields share one try, so one missing field leaves it and every field after it at the
	 * descriptor's defaults. For example, a missing "description" also skips the ids. Cue points
	 * and tags are read on their own.
	 */
	private void _parseMeta() {
		try {
			meta = result.getJSONObject("meta");
			vInfo.setVideoTitle(meta.getString("title"));
			vInfo.setVideoDescription(meta.getString("description"));
			vInfo.setCkmId(meta.getInt("OID_CKM_Media"));

			vInfo.setPubId(meta.getString("ID_Publikacji"));

			vInfo.setUUIDkey(meta.getString("UUID"));
			vInfo.setGemiusStreamGA(meta.getString("gemiusStreamGA"));

		} catch (Exception ex) {
		}
		try {
			vInfo.setCuePoints(meta.getJSONArray("cuePoints"));
		} catch (Exception ex) {
		}

		try {
			vInfo.setVideoTags(meta.getJSONArray("tags"));
		} catch (Exception ex) {
		}

	}

	/**
	 * Each level is read only if the level above it was found, so a missing source leaves the logo
	 * and its position unset. An adult value above 0 means adult-only.
	 */
	private void _parseLicense() {
		license = null;
		try {
			license = result.getJSONObject("license");
			vInfo.setVideoRating(license.getString("rating"));
			vInfo.setAdultOnly(license.getInt("adult") > 0 ? true : false);
		} catch (Exception ex) {
		}
		if (license != null) {
			source = null;
			try {
				source = license.getJSONObject("source");
				vInfo.setVideoSourceName(source.getString("name"));
			} catch (Exception ex) {

			}
			if (source != null) {
				providerLogo = null;
				try {
					providerLogo = source.getJSONObject("providerLogo");

					vInfo.setVideoSourceImageHash(providerLogo.getString("imageUrl"));

				} catch (JSONException ex) {
				}
				if (providerLogo != null) {
					try {
						providerLogoPosition = providerLogo.getJSONObject("position");
						vInfo.setVideoSourcePosition(providerLogoPosition.getInt("top"), providerLogoPosition.getInt("left"));
					} catch (JSONException ex) {
					}

				}
			}

		}

	}

	/**
	 * With two or more entries, entry 0 is the bumper and entry 1 is the main video, and later
	 * entries are ignored. With one entry, that entry is the main video.
	 * [{format:"a",length:5},{format:"b",length:120}] gives bumperKey "a", bumperLength 5,
	 * videoKey "b" and videoLength 120.
	 */
	private void _parsePlaylist() {
		try {
			playlist = result.getJSONArray("playlist");
			JSONObject playlistBumper;
			JSONObject playlistVideo;
			int videoArrayKey = 0;
			if (playlist.length() > 1) {
				hasBumper = true;
				playlistBumper = (JSONObject) playlist.get(0);
				bumperKey = playlistBumper.getString("format");
				bumperLength = playlistBumper.getInt("length");
				videoArrayKey = 1;
			}
			playlistVideo = (JSONObject) playlist.get(videoArrayKey);
			videoKey = playlistVideo.getString("format");
			videoLength = playlistVideo.getInt("length");
		} catch (Exception ex) {
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public boolean hasBumper() {
		return hasBumper;
	}

	/**
	 * Builds a one-file ad segment from a parseVast entry and inserts it at adsPre. Ads keep the
	 * order of the calls and all sit in front of the bumper and main video. After two calls the
	 * list is ad1, ad2, bumper, main. A missing key throws before insertion and leaves the list
	 * unchanged.
	 */
	public void addPreAd(JSONObject jsonObject) throws JSONException {
		VideoPart vPart = new VideoPart();
		vPart.addVideoFile(100f, jsonObject.getString("fileUrl"));
		vPart.setBarsVisible(true);
		vPart.setActionUrl(jsonObject.getString("clickAction"));
		vPart.setVidLength(jsonObject.getInt("duration"));
		vPart.setType(0);
		vPart.setAdvert(true);
		vPart.setTracking(jsonObject.getJSONArray("Tracking"));
		vPart.setId(jsonObject.getInt("id"));
		vPart.setCreativeId(jsonObject.getInt("creativeId"));

		videoParts.add(adsPre, vPart);
		adsPre++;
		preAdLength += jsonObject.getInt("duration");
	}

	private int preAdLength = 0;

	public int getPreAdLength() {
		return preAdLength;
	}

	/**
	 * The array is queued and comes back out in order through getCueAd.
	 */
	public void addCueAd(JSONArray jsonArray) {
		vInfo.addCueAd(jsonArray);
	}

	public JSONArray getCueAd() {
		return vInfo.getCueAds();
	}

}
