/*
 * Holds the playback settings of one video part, such as seek, pause and mute permissions, advert
 * and main-video flags, length, type, IDs and tracking flags, plus a list of alternative file URLs
 * keyed by bitrate. Each file-selection method picks one URL and, as a side effect, stores the
 * chosen bitrate and list index in lastBitrate and qualityKey. getAlmostBestFile relies on that
 * state because it runs getBestFile first and then reads qualityKey. Tracking events are looked up
 * in a JSON array of objects carrying "event" and "content" strings.
 */
package pl.privozo.lib.videoplayer.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPart {

  private boolean canSeek, canPause, canMute;

  private int vidLength = 0;

  private HashMap<Float, String> lastAddedFile = new HashMap<Float, String>();
  /**
   * Each added file is its own one-entry map appended here, so a list index names exactly one
   * file; qualityKey values are positions in this list.
   */
  private List<HashMap<Float, String>> fileMap = new ArrayList<HashMap<Float, String>>();
  private boolean barsVisible = true;
  private boolean isAdvert = false;
  private boolean isMainVideo = false;
  private String actionUrl = "";
  private int adType = -1;
  /**
   * Written by every selection method whenever it picks an entry; left unchanged when no entry
   * qualifies.
   */
  private float lastBitrate = 0f;

  private JSONArray tracking = null;
  /**
   * Holds the fileMap index of the last chosen file, paired with lastBitrate.
   */
  private int qualityKey = 0;

  private int creativeId = 0;
  private int id = 0;

  private boolean trackingStarted = false;
  private boolean playStatsSend = false;
  private boolean firstQuartileSend = false;
  private boolean thirdQuartileSend = false;
  private boolean midPointSend = false;

  /**
   * Duplicate bitrates are kept, because each call appends a new map and nothing merges them.
   */
  public void addVideoFile(Float bitRate, String fileUrl) {
    lastAddedFile = new HashMap<Float, String>();
    lastAddedFile.put(bitRate, fileUrl);
    fileMap.add(lastAddedFile);
  }

  public int getCount() {
    return fileMap.size();
  }

  public boolean canSeek() {
    return canSeek;
  }

  public void canSeek(boolean canSeek) {
    this.canSeek = canSeek;
  }

  public boolean canPause() {
    return canPause;
  }

  public void canPause(boolean canPause) {
    this.canPause = canPause;
  }

  public boolean canMute() {
    return canMute;
  }

  public void canMute(boolean canMute) {
    this.canMute = canMute;
  }

  public String getActionUrl() {
    return actionUrl;
  }

  public void setActionUrl(String actionUrl) {
    this.actionUrl = actionUrl;
  }

  public boolean isAdvert() {
    return isAdvert;
  }

  public void setAdvert(boolean isAdvert) {
    this.isAdvert = isAdvert;
  }

  public boolean isBarsVisible() {
    return barsVisible;
  }

  public void setBarsVisible(boolean barsVisible) {
    this.barsVisible = barsVisible;
  }

  /**
   * Picks the highest bitrate strictly below the speed minus 50, and only bitrates above 0 since
   * bestBitrate starts at 0. Example: files 300, 800, 960 at speed 1000 give a limit of 950, so
   * 960 is skipped and 800 wins. At speed 300 nothing qualifies, so the result is "" and the
   * stored bitrate and index stay as before.
   */
  public String getBestFile(float connectionSpeedkbsp) {
    String properUrl = "";

    float bestBitrate = 0f;
    for (int i = 0; i < fileMap.size(); i++) {
      HashMap<Float, String> file = fileMap.get(i);
      for (Map.Entry<Float, String> entry : file.entrySet()) {
        float key = entry.getKey().floatValue();
        String value = entry.getValue();

        if (key < (connectionSpeedkbsp - 50f) && key > bestBitrate) {
          bestBitrate = key;
          properUrl = value;
          setLastBitrate(key);
          setQualityKey(i);
        }
      }
    }
    return properUrl;
  }

  /**
   * "Lower" here means an earlier list position, not a smaller bitrate. Example: files added as
   * 300, 800, 960 at speed 1000 leave the best at index 1, so only index 0 (300) is considered and
   * it becomes the result. If getBestFile found nothing, the qualityKey read here is whatever an
   * earlier selection left. If no earlier entry qualifies, the getBestFile result is returned.
   */
  public String getAlmostBestFile(float connectionSpeedkbsp) {
    String properUrl = getBestFile(connectionSpeedkbsp);
    int bestQualityKey = qualityKey;
    if (bestQualityKey > 0) {
      float bestBitrate = 0f;
      for (int i = 0; i < fileMap.size(); i++) {
        HashMap<Float, String> file = fileMap.get(i);
        for (Map.Entry<Float, String> entry : file.entrySet()) {
          float key = entry.getKey().floatValue();
          String value = entry.getValue();

          if (key < (connectionSpeedkbsp - 50f) && key > bestBitrate
              && i < bestQualityKey) {
            bestBitrate = key;
            properUrl = value;
            setLastBitrate(key);
            setQualityKey(i);
          }
        }
      }
    }
    return properUrl;
  }

  /**
   * Returns the URL stored at list index key. A key outside 0 to getCount()-1 yields "" and leaves
   * lastBitrate and qualityKey untouched.
   */
  public String getByKey(int key) {
    String properUrl = "";

    for (int i = 0; i < fileMap.size(); i++) {
      HashMap<Float, String> file = fileMap.get(i);
      for (Map.Entry<Float, String> entry : file.entrySet()) {

        if (i == key) {
          properUrl = entry.getValue();
          setLastBitrate(entry.getKey().floatValue());
          setQualityKey(i);
        }
      }
    }
    return properUrl;
  }

  /**
   * The <= test lets ties go to the later entry: files 800, 300, 300 end on index 2. An empty list
   * returns "".
   */
  public String getWorstFile() {
    String properUrl = "";
    float lowestBitrate = 0f;
    if (fileMap.size() > 0) {
      for (int i = 0; i < fileMap.size(); i++) {
        HashMap<Float, String> file = fileMap.get(i);
        for (Map.Entry<Float, String> entry : file.entrySet()) {
          float key = entry.getKey().floatValue();
          String value = entry.getValue();

          // lowestBitrate starts at 0, so the zero test lets the first entry seed the minimum.
          if (key <= lowestBitrate || lowestBitrate == 0f) {
            lowestBitrate = key;
            properUrl = value;
            setLastBitrate(key);
            setQualityKey(i);
          }
        }
      }
    }
    return properUrl;
  }

  public boolean isMainVideo() {
    return isMainVideo;
  }

  public void setMainVideo(boolean isMainVideo) {
    this.isMainVideo = isMainVideo;
  }

  public int getVidLength() {
    return vidLength;
  }

  public void setVidLength(int vidLength) {
    this.vidLength = vidLength;
  }

  public void setType(int type) {
    adType = type;
  }

  public int getType() {
    return adType;
  }

  public float getLastBitrate() {
    return lastBitrate;
  }

  public void setLastBitrate(float lastBitrate) {
    this.lastBitrate = lastBitrate;
  }

  public void setTracking(JSONArray jsonArray) {
    this.tracking = jsonArray;
  }

  /**
   * Scans in array order and returns the content of the first object whose event equals key. It
   * returns null when tracking is unset or nothing matches. getString throws JSONException if a
   * scanned object lacks a string field, and the cast fails on any element that is not a
   * JSONObject.
   */
  public String getTrackingEvent(String key) throws JSONException {
    if (tracking != null) {
      for (int i = 0; i < tracking.length(); i++) {
        if (((JSONObject) tracking.get(i)).getString("event").equals(key)) {
          return ((JSONObject) tracking.get(i)).getString("content");
        }
      }
    }
    return null;
  }

  public int getQualityKey() {
    return qualityKey;
  }

  public void setQualityKey(int qualityKey) {
    this.qualityKey = qualityKey;
  }

  public int getCreativeId() {
    return creativeId;
  }

  public void setCreativeId(int creativeId) {
    this.creativeId = creativeId;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public boolean isTrackingStarted() {
    return trackingStarted;
  }

  public void setTrackingStarted(boolean trackingStarted) {
    this.trackingStarted = trackingStarted;
  }

  public boolean isPlayStatsSend() {
    return playStatsSend;
  }

  public void setPlayStatsSend(boolean playStatsSend) {
    this.playStatsSend = playStatsSend;
  }

  public boolean isFirstQuartileSend() {
    return firstQuartileSend;
  }

  public void setFirstQuartileSend(boolean firstQuartileSend) {
    this.firstQuartileSend = firstQuartileSend;
  }

  public boolean isThirdQuartileSend() {
    return thirdQuartileSend;
  }

  public void setThirdQuartileSend(boolean thirdQuartileSend) {
    this.thirdQuartileSend = thirdQuartileSend;
  }

  public boolean isMidPointSend() {
    return midPointSend;
  }

  public void setMidPointSend(boolean midPointSend) {
    this.midPointSend = midPointSend;
  }
}
