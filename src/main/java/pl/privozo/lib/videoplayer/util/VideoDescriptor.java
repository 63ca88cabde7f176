/*
 * Holds the metadata for one video, which VideoData fills while parsing a response: text fields,
 * rating, the source logo and its corner, length, tags and cue points. It also keeps a first-in,
 * first-out queue of cue-ad arrays, where addCueAd appends and getCueAds removes from the front.
 * The corner codes are the SourcePosition constants.
 */
package pl.privozo.lib.videoplayer.util;

import org.json.JSONArray;

import pl.privozo.lib.videoplayer.interfaces.SourcePosition;

public class VideoDescriptor implements SourcePosition{
	private String videoTitle, videoDescription, videoRating, videoSourceName, videoSourceImageHash;
	private int videoSourcePosition, videoLength;
	private boolean adultOnly;
	private JSONArray videoTags,videoCuePoints,videoAds;
	private int ckmId;
	private String pubId;
	/**
	 * Every field starts as an empty string, an empty array, zero, false or POSITION_NONE, so the
	 * getters return these until a setter runs.
	 */
	public VideoDescriptor() {
		videoTitle = "";
		videoDescription = "";
		videoRating = "";
		videoSourceName = "";
		videoSourceImageHash = "";
		videoSourcePosition = POSITION_NONE;
		videoLength = 0;
		adultOnly = false;
		videoTags = new JSONArray();
		videoAds = new JSONArray();
		ckmId = 0;
		videoCuePoints = new JSONArray();
		pubId="";
		UUIDkey = "";
		gemiusStreamGA="";
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoDescription() {
		return videoDescription;
	}

	public void setVideoDescription(String videoDescription) {
		this.videoDescription = videoDescription;
	}

	public JSONArray getVideoTags() {
		return videoTags;
	}

	public void setVideoTags(JSONArray videoTags) {
		this.videoTags = videoTags;
	}

	public String getVideoRating() {
		return videoRating;
	}

	public void setVideoRating(String videoRating) {
		this.videoRating = videoRating;
	}

	public String getVideoSourceName() {
		return videoSourceName;
	}

	public void setVideoSourceName(String videoSourceName) {
		this.videoSourceName = videoSourceName;
	}

	public String getVideoSourceImageHash() {
		return videoSourceImageHash;
	}

	public void setVideoSourceImageHash(String videoSourceImageHash) {
		this.videoSourceImageHash = videoSourceImageHash;
	}

	public int getVideoSourcePosition() {
		return videoSourcePosition;
	}

	// 1 = top left, 2 = top right, 3 = bottom left, 4 = bottom right, 0 = none
	public void setVideoSourcePosition(int top, int left) {
		// A top value of 1 selects the bottom row and a left value of 1 selects the right column,
		// so top 0 with left 1 gives TOP_RIGHT. Any value other than 0 or 1 gives POSITION_NONE.
		if (top == 1 && left == 1) {
			this.videoSourcePosition  = BOTTOM_RIGHT;
		} else if (top == 0 && left == 1) {
			this.videoSourcePosition  = TOP_RIGHT;
		} else if (top == 1 && left == 0) {
			this.videoSourcePosition  = BOTTOM_LEFT;
		} else if (top == 0 && left == 0) {
			this.videoSourcePosition  = TOP_LEFT;
		} else {
			this.videoSourcePosition = POSITION_NONE;
		}
	}
	

	public boolean isAdultOnly() {
		return adultOnly;
	}

	public void setAdultOnly(boolean adultOnly) {
		this.adultOnly = adultOnly;
	}

	public int getCkmId() {
		return ckmId;
	}

	public void setCkmId(int ckmId) {
		this.ckmId = ckmId;
	}

	public int getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(int videoLength) {
		this.videoLength = videoLength;
	}

	public void setCuePoints(JSONArray videoCuePoints) {
		this.videoCuePoints = videoCuePoints;
	}
	
	public JSONArray getCuePoints(){
		return this.videoCuePoints;
	}
	
	/**
	 * Appends the whole array as one queue element.
	 */
	public void addCueAd(JSONArray jSONArray) {
		videoAds.put(jSONArray);
	}

	/**
	 * Removes and returns the front element by rebuilding the queue without index 0. A queue of
	 * [A, B] returns A and leaves [B]. An empty queue makes get throw, so an empty array is
	 * returned and nothing changes.
	 */
	public JSONArray getCueAds() {
		JSONArray ret = new JSONArray();
		try {
			ret = (JSONArray) videoAds.get(0);
			JSONArray videoAdsNew = new JSONArray();
			for (int i = 0; i < videoAds.length(); i++) {
				if (i!=0) {
					videoAdsNew.put(videoAds.get(i));
				}
			}
			videoAds = videoAdsNew;
			
		} catch (Exception e) {
		
		}
		
		return ret;
	}

	public String getPubId() {
		return pubId;
	}

	public void setPubId(String pubId) {
		this.pubId = pubId;
	}

	public String getGemiusStreamGA() {
		return gemiusStreamGA;
	}

	public void setGemiusStreamGA(String gemiusStreamGA) {
		this.gemiusStreamGA = gemiusStreamGA;
	}
	private String UUIDkey,gemiusStreamGA;

	public String getUUIDkey() {
		return UUIDkey;
	}

	public void setUUIDkey(String uUIDkey) {
		UUIDkey = uUIDkey;
	}
	
}
