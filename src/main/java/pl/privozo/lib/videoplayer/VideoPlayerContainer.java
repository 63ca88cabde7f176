/*
 * Runs one video session on screen. init checks the connection, testConnection measures its speed,
 * loadData fetches the video description, onData shows the title, rating and source logo, and
 * loadAds fetches the ads before playNext starts the first part. The player's state, progress and
 * error callbacks drive the controls, the VAST tracking and the mid-ad breaks, and the end of each
 * part leads back to playNext. Every failure and every consent goes through dialog, whose cancel
 * button ends the session through the end listener. mPart, mMain, mCueAds and mMainPosition are
 * the shared state that tells what is playing and where the main video resumes.
 */
package pl.privozo.lib.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import pl.polidea.imagemanager.ManagedImageView;
import pl.privozo.lib.videoplayer.interfaces.OnProgressListener;
import pl.privozo.lib.videoplayer.interfaces.OnVideoErrorListener;
import pl.privozo.lib.videoplayer.interfaces.OnVideoStateChangedListener;
import pl.privozo.lib.videoplayer.interfaces.VideoState;
import pl.privozo.lib.videoplayer.interfaces.VideoStats;
import pl.privozo.lib.videoplayer.receiver.Notes;
import pl.privozo.lib.videoplayer.receiver.SimpleNotes;
import pl.privozo.lib.videoplayer.util.ConnectionTester;
import pl.privozo.lib.videoplayer.util.Debugable;
import pl.privozo.lib.videoplayer.util.DialogHandler;
import pl.privozo.lib.videoplayer.util.FilesystemFactory;
import pl.privozo.lib.videoplayer.util.HttpFactory;
import pl.privozo.lib.videoplayer.util.SDCardException;
import pl.privozo.lib.videoplayer.util.TimeTranslator;
import pl.privozo.lib.videoplayer.util.VideoAd;
import pl.privozo.lib.videoplayer.util.VideoData;
import pl.privozo.lib.videoplayer.util.VideoDescriptor;
import pl.privozo.lib.videoplayer.util.VideoPart;

/**
 * The player an activity lays out: it wraps VideoPlayerView with the controls of
 * activity_video_container, fetches the video data, plays the pre-ads, bumper and main video in
 * turn with the mid-ads at the cue points, offers the quality choice and reports playback through
 * the Notes and SimpleNotes receivers.
 */
public class VideoPlayerContainer extends RelativeLayout implements OnVideoStateChangedListener, OnProgressListener,
		OnVideoErrorListener {

	/**
	 * Called once the session ends, either after the last part or when a dialog is cancelled.
	 */
	public interface onVideoEndListener {
		void onVideoEnd();
	}

	private static final String DATA_URL = "http://media.example/video/data";
	private static final String AD_URL = "http://video.ads.example/vast.xml";
	/** Actions of the play-report broadcasts: Notes takes stats and errors, SimpleNotes plain URLs. */
	private static final String ACTION_NOTES = "pl.privozo.lib.videoplayer.NOTES";
	private static final String ACTION_SIMPLE_NOTES = "pl.privozo.lib.videoplayer.SIMPLE_NOTES";
	/**
	 * Spinner contents by the number of files in the main part: a part with 3 files uses
	 * quality3_array, and 5 or more files use the last array.
	 */
	private static final int[] QUALITY_ARRAYS = { R.array.quality1_array, R.array.quality2_array,
			R.array.quality3_array, R.array.quality4_array, R.array.quality5_array };
	/** The application context that holds the receivers, registered once per application. */
	private static Context sReportsContext;

	/**
	 * The configured ids default to empty strings; note sends a non-numeric id as 0 through toInt,
	 * and the request query strings carry the value as it is.
	 */
	private String mAppId = "", mCkmId = "", mServiceId = "", mSite = "", mArea = "", mPrefix = "";
	/**
	 * mPreAd and mMidAd turn the ad requests on when above 0; mRetry counts the user's retries and
	 * is sent with every report.
	 */
	private int mPreAd, mMidAd, mRetry;
	private Integer mKvodc;
	private boolean mQualityEnabled;
	private onVideoEndListener mOnEndListener;

	private VideoPlayerView mPlayer;
	private View mLoader, mAudioControll, mBrightnessControll, mTopBar, mControlsBar, mAdInfo;
	private TextView mAudioValue, mBrightnessValue, mTitle, mTimeActual, mTimeAll, mAdTime;
	private ImageView mOverAge, mSourceIcon;
	private Button mPausePlay, mAudio;
	private RelativeLayout mTimeline;
	private LinearLayout mTimelineProgress;
	private Spinner mSpinner;

	/**
	 * Measured connection speed in kbit/s, used to pick files and the ad bitrate; it is 0 until
	 * testConnection finishes.
	 */
	private float mSpeed;
	private VideoData mData;
	/** The mid-ads of the cue point being played, or null while the main sequence plays. */
	private VideoData mCueAds;
	/**
	 * mPart is the part on screen and mMain is the main video once it has been reached; the
	 * identity test mPart == mMain marks main-video playback, and seeking, the quality choice and
	 * the cue points depend on it.
	 */
	private VideoPart mPart, mMain;
	private String mUrl = "";
	/**
	 * mMainPosition saves where the main video stopped for a break, mNextCue indexes the first cue
	 * point not yet reached, and mQualityKey stays -1 until the user picks a quality, which then
	 * overrides the automatic choice for the main video.
	 */
	private int mMainPosition, mNextCue, mQualityKey = -1;
	private float mTouchX, mTouchY;

	/**
	 * Hides both level overlays; showLevel reposts this runnable so the overlays disappear 1500 ms
	 * after the last change.
	 */
	private final Runnable mHideLevels = new Runnable() {
		public void run() {
			mAudioControll.setVisibility(GONE);
			mBrightnessControll.setVisibility(GONE);
		}
	};

	public VideoPlayerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.activity_video_container, this);
		mPlayer = (VideoPlayerView) findViewById(R.id.VideoPlayerView);
		mLoader = findViewById(R.id.loader);
		mAudioControll = findViewById(R.id.audioControll);
		mAudioValue = (TextView) findViewById(R.id.audioControllValue);
		mBrightnessControll = findViewById(R.id.brightnessControll);
		mBrightnessValue = (TextView) findViewById(R.id.brightnessControllValue);
		mOverAge = (ImageView) findViewById(R.id.overAge);
		mAdInfo = findViewById(R.id.adInfo);
		mAdTime = (TextView) findViewById(R.id.adTime);
		mTopBar = findViewById(R.id.topBar);
		mSourceIcon = (ImageView) findViewById(R.id.sourceIcon);
		mTitle = (TextView) findViewById(R.id.videoTitle);
		mSpinner = (Spinner) findViewById(R.id.spinner);
		mControlsBar = findViewById(R.id.controlsBar);
		mPausePlay = (Button) findViewById(R.id.buttonPausePlay);
		mTimeActual = (TextView) findViewById(R.id.timeDisplayActual);
		mTimeline = (RelativeLayout) findViewById(R.id.timeline);
		mTimelineProgress = (LinearLayout) findViewById(R.id.timelineProgress);
		mTimeAll = (TextView) findViewById(R.id.timeDisplayAll);
		mAudio = (Button) findViewById(R.id.buttonAudio);

		// The container takes the player's state, progress and error events itself, and these
		// drive the rest of the session.
		mPlayer.setMediaController(new MediaController());
		mPlayer.setTimelineView(mTimeline, (LinearLayout) findViewById(R.id.timelineBuffer));
		mPlayer.setOnVideoStateChangedListener(this);
		mPlayer.setOnProgressUpdateListener(this);
		mPlayer.setOnVideoErrorListener(this);
		mPausePlay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mPlayer.doPauseResume();
			}
		});
		mAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles mute, then refreshes the button icon and the volume overlay to match the
				// new state.
				audio().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_TOGGLE_MUTE, 0);
				showAudioState();
			}
		});
		mAdInfo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				note(VideoStats.AD_CLICK, "");
				// Opens the current ad's action URL; play shows this overlay only while an ad is
				// playing.
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mPart.getActionUrl())));
			}
		});
		mTimeline.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
				// Seeks only on release and only while the main video plays, so ads and the bumper
				// cannot be skipped; releasing at x 300 on a 600-wide timeline of a 120000 ms
				// video seeks to 60000 ms.
				if (e.getAction() == MotionEvent.ACTION_UP && mPart == mMain && mMain != null) {
					note(VideoStats.SEEK_STARTED, "");
					mPlayer.seekTo((int) (mPlayer.getDuration() * (e.getX() / v.getWidth())));
				}
				return true;
			}
		});
		// Until the main video starts, the spinner shows the placeholder list and stays disabled;
		// play swaps in the array that matches the file count.
		mSpinner.setAdapter(ArrayAdapter.createFromResource(context, R.array.quality_array_pre, R.layout.dropdown_item));
		mSpinner.setPrompt(context.getString(R.string.quality_select));
		mSpinner.setEnabled(false);
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Fires for the selection set in play() too; only a new choice restarts the video.
				if (mPart == mMain && mMain != null && position != mMain.getQualityKey()) {
					mQualityKey = position;
					note(VideoStats.BITRATE_CHANGE, "");
					play(mMain, mPlayer.getCurrentPosition());
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		showAudioState();
	}

	public VideoPlayerContainer setAppIcon(Drawable icon) {
		mSourceIcon.setImageDrawable(icon);
		return this;
	}

	public VideoPlayerContainer setConfiguration(String appId, String ckmId, String serviceId) {
		mAppId = appId;
		mCkmId = ckmId;
		mServiceId = serviceId;
		return this;
	}

	/**
	 * preAd and midAd above 0 ask the ad service for the pre-roll and for each cue point; kvodc is
	 * sent along when not null.
	 */
	public VideoPlayerContainer setAdvertConfiguration(String site, String area, int preAd, int midAd, Integer kvodc) {
		mSite = site;
		mArea = area;
		mPreAd = preAd;
		mMidAd = midAd;
		mKvodc = kvodc;
		return this;
	}

	/** The player id that the Notes reports carry. */
	public VideoPlayerContainer setPrefixConfiguration(String prefix) {
		mPrefix = prefix;
		return this;
	}

	public VideoPlayerContainer enableQuality() {
		mQualityEnabled = true;
		return this;
	}

	public VideoPlayerContainer setOnEndListener(onVideoEndListener listener) {
		mOnEndListener = listener;
		return this;
	}

	/**
	 * Starts the player: with debug the library logs to the vplaylog folder. Without a connection
	 * it offers a retry; on a mobile connection it asks first, then it measures the connection and
	 * loads the video data.
	 */
	public void init(boolean debug) {
		// The flag is static, so it applies to every player in the process; a missing SD card only
		// skips creating the log file.
		Debugable.logEnabled = debug;
		if (debug) {
			FilesystemFactory files = new FilesystemFactory(getContext());
			try {
				files.init();
				files.createFile("log", "txt", 0);
			} catch (SDCardException e) {
			}
		}
		Context app = getContext().getApplicationContext();
		// Compares with the stored application context, so the Notes and SimpleNotes receivers are
		// registered once however many containers call init.
		if (sReportsContext != app) {
			sReportsContext = app;
			app.registerReceiver(new Notes(app), new IntentFilter(ACTION_NOTES));
			app.registerReceiver(new SimpleNotes(app), new IntentFilter(ACTION_SIMPLE_NOTES));
		}
		note(VideoStats.START, "");
		// With no connection, the user can retry, which reruns init; on a mobile connection the
		// user must agree first; otherwise the speed test starts at once.
		if (!HttpFactory.ConnectionCheck(getContext())) {
			dialog(R.string.dialog_title_error, R.string.dialog_content_conerror, R.string.dialog_button_retry,
					R.string.dialog_button_cancel, new DialogHandler.onRetryListener() {
						public void onRetry() {
							init(Debugable.logEnabled);
						}
					});
		} else if (HttpFactory.mobileConnectionCheck(getContext())) {
			dialog(R.string.dialog_title_warning, R.string.dialog_content_gsm, R.string.dialog_button_ack,
					R.string.dialog_button_can, new DialogHandler.onRetryListener() {
						public void onRetry() {
							testConnection();
						}
					});
		} else {
			testConnection();
		}
	}

	private void testConnection() {
		mLoader.setVisibility(VISIBLE);
		new ConnectionTester(getContext(), new ConnectionTester.onTestEndListener() {
			// The formula treats timediff as seconds: a 100000-byte file read in 2 s gives 100000
			// * 8 / 1000 / 2 = 400 kbit/s.
			public void onTestEnd(float timediff) {
				// kbit/s; a failed test gives 0, so only the worst files qualify
				mSpeed = timediff > 0 ? ConnectionTester.TEST_FILE_BYTES * 8 / 1000f / timediff : 0;
				loadData();
			}
		}).perform();
	}

	private void loadData() {
		// The request carries the configured ckmId, serviceId and appId as query parameters.
		new HttpFactory(getContext(), new HttpFactory.onDataReadyListener() {
			public void onDataReady(String result) {
				// The raw response is parsed into VideoData and handed on; failures arrive through
				// the second listener instead.
				onData(new VideoData(result));
			}
		}, new HttpFactory.onDataErrorListener() {
			public void onDataError(String error) {
				VideoData data = new VideoData(error);
				// Every failure is reported before its dialog opens, with the code and message
				// parsed from the error text.
				note(data.getErrorCode(), data.getErrorMessage());
				// 1915: nothing came back, so the connection may be retried
				if (data.getErrorCode() == 1915) {
					dialog(R.string.dialog_title_error, R.string.dialog_content_conerror, R.string.dialog_button_retry,
							R.string.dialog_button_cancel, new DialogHandler.onRetryListener() {
								public void onRetry() {
									mRetry++;
									loadData();
								}
							});
				} else {
					dialog(R.string.dialog_title_error, R.string.dialog_content_404, 0, R.string.dialog_button_cancel, null);
				}
			}
		}).get(DATA_URL + "?ckmId=" + mCkmId + "&serviceId=" + mServiceId + "&appId=" + mAppId);
	}

	private void onData(VideoData data) {
		mData = data;
		VideoDescriptor info = data.getVideoData();
		mTitle.setText(info.getVideoTitle());
		String rating = info.getVideoRating();
		// Ratings 18, 16 and 12 get their own badge and any other value gets the general one; an
		// empty rating hides the badge.
		mOverAge.setImageResource(rating.equals("18") ? R.drawable.rating_18 : rating.equals("16") ? R.drawable.rating_16
				: rating.equals("12") ? R.drawable.rating_12 : R.drawable.rating_all);
		mOverAge.setVisibility(rating.length() > 0 ? VISIBLE : GONE);
		// Index 0 is a placeholder, so source positions 1 to 4 pick a corner directly, and 0 means
		// no logo.
		int[] sources = { 0, R.id.sourceTopLeft, R.id.sourceTopRight, R.id.sourceBottomLeft, R.id.sourceBottomRight };
		if (info.getVideoSourcePosition() > 0) {
			ManagedImageView logo = (ManagedImageView) findViewById(sources[info.getVideoSourcePosition()]);
			logo.setImage(Uri.parse(info.getVideoSourceImageHash()));
			logo.setVisibility(VISIBLE);
		}
		// Ads load for an adult-only video only after the viewer confirms; declining ends the
		// session through dialog.
		if (info.isAdultOnly()) {
			dialog(R.string.dialog_title_confirm, R.string.dialog_content_18, R.string.dialog_button_18ok,
					R.string.dialog_button_18ko, new DialogHandler.onRetryListener() {
						public void onRetry() {
							loadAds();
						}
					});
		} else {
			loadAds();
		}
	}

	/** Fetches the pre-ads and one ad batch per cue point, then starts the first part. */
	private void loadAds() {
		// The VAST requests run off the UI thread; onPostExecute then starts playback back on it.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					// Pre-ads are added to the main video data, so playNext reaches them through
					// getVideo; one mid-ad batch is then fetched for each cue point, and
					// OnProgressUpdate reads them back.
					if (mPreAd > 0) {
						JSONArray ads = vast("pre");
						for (int i = 0; i < ads.length(); i++) {
							mData.addPreAd(ads.getJSONObject(i));
						}
					}
					JSONArray cues = mData.getVideoData().getCuePoints();
					for (int i = 0; mMidAd > 0 && i < cues.length(); i++) {
						mData.addCueAd(vast("mid"));
					}
				} catch (Exception e) {
				}
				// A failed request keeps the ads gathered so far, and playback starts in
				// onPostExecute either way.
				return null;
			}

			protected void onPostExecute(Void result) {
				playNext();
			}
		}.execute();
	}

	/** Asks the ad service for the VAST of one break; a wrapper's ad is fetched too. */
	private JSONArray vast(String position) throws Exception {
		VideoDescriptor info = mData.getVideoData();
		HttpFactory http = new HttpFactory(getContext(), null, null);
		// The query gives the service the placement, a bitrate chosen from the measured speed, the
		// video's length class and tags, and kvodc when one is configured.
		String xml = http.getJsonrpcGetRequest(AD_URL + "?site=" + mSite + "&area=" + mArea + "&position=" + position
				+ "&bitrate=" + VideoAd.getPossibleBitrate(mSpeed) + "&length="
				+ VideoAd.getVideoLengthType(info.getVideoLength()) + "&tags=" + VideoAd.parseTags(info.getVideoTags())
				+ (mKvodc != null ? "&kvodc=" + mKvodc : ""));
		// The XML is turned into JSON so VideoAd can read it; optJSONObject returns null when
		// there is no Ad element, and then no wrapper is fetched.
		JSONObject vast = XML.toJSONObject(xml);
		JSONObject adData = new JSONObject();
		JSONObject ad = vast.getJSONObject("VAST").optJSONObject("Ad");
		if (ad != null && ad.has("Wrapper")) {
			// A wrapper ad only points to another VAST document, which is fetched and stored under
			// its own URL for parseVastJson.
			String wrapped = ad.getJSONObject("Wrapper").getString("VASTAdTagURI");
			adData.put(wrapped, http.getJsonrpcGetRequest(wrapped));
		}
		return VideoAd.parseVastJson(vast, adData);
	}

	/** Plays the next mid-ad, or back in the main video after the last one, or the next part. */
	private void playNext() {
		// Order of choice: the next ad of the current break; when the break is used up, the main
		// video resumes at mMainPosition; otherwise the next part of the video data.
		VideoPart next = mCueAds != null ? mCueAds.getVideo() : null;
		if (mCueAds != null && next == null) {
			mCueAds = null;
			play(mMain, mMainPosition);
			return;
		}
		if (next == null) {
			next = mData.getVideo();
		}
		// With no part left, a session that never reached the main video had nothing playable;
		// otherwise playback has ended normally.
		if (next == null) {
			if (mMain == null) {
				// nothing playable came in the video data
				note(mData.getErrorCode(), mData.getErrorMessage());
				dialog(R.string.dialog_title_error, R.string.dialog_content_404, 0, R.string.dialog_button_cancel, null);
			} else if (mOnEndListener != null) {
				mOnEndListener.onVideoEnd();
			}
			return;
		}
		// Only the main video is remembered in mMain, so later identity checks can tell it apart
		// from the ads and the bumper.
		if (next.isMainVideo()) {
			mMain = next;
		}
		play(next, 0);
	}

	private void play(VideoPart part, int position) {
		mPart = part;
		// The user's quality choice applies only to the main video; otherwise the best file for
		// the measured speed is used, and an empty URL falls back to the worst file.
		mUrl = mQualityKey >= 0 && part == mMain ? part.getByKey(mQualityKey) : part.getBestFile(mSpeed);
		if (mUrl.length() == 0) {
			mUrl = part.getWorstFile();
		}
		// Each part shows its own countdown, times and progress, from its first tick on.
		mAdTime.setText("");
		mTimeActual.setText("");
		mTimeAll.setText("");
		mTimelineProgress.getLayoutParams().width = 0;
		mTimelineProgress.requestLayout();
		mAdInfo.setVisibility(part.isAdvert() ? VISIBLE : GONE);
		mAdTime.setVisibility(part.isAdvert() ? VISIBLE : GONE);
		mTopBar.setVisibility(part.isBarsVisible() ? VISIBLE : GONE);
		mControlsBar.setVisibility(part.isBarsVisible() ? VISIBLE : GONE);
		// The quality choice is offered only after enableQuality, and only while the main video
		// plays.
		mSpinner.setEnabled(mQualityEnabled && part == mMain);
		if (mQualityEnabled && part == mMain) {
			mSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(),
					QUALITY_ARRAYS[Math.min(part.getCount(), QUALITY_ARRAYS.length) - 1], R.layout.dropdown_item));
			mSpinner.setSelection(part.getQualityKey());
		}
		mPlayer.setVideoURI(Uri.parse(mUrl));
		// Position 0 starts a new part from the beginning; a quality change, a retry and the
		// return from a break pass the saved position.
		mPlayer.seekToOnload(position);
		mPlayer.start();
	}

	@Override
	public void OnVideoStateChanged(int state) {
		// The loader shows while the player prepares or buffers; the button's label and icon show
		// pause while playing and play otherwise.
		mLoader.setVisibility(state == VideoState.STATE_PREPARING || state == VideoState.STATE_BUFFERING_START ? VISIBLE
				: GONE);
		mPausePlay.setText(state == VideoState.STATE_PLAYING ? "Pauza" : "Graj");
		mPausePlay.setBackgroundResource(state == VideoState.STATE_PLAYING ? R.drawable.btn_pause : R.drawable.btn_play);
		// State changes that come before the first part only update the controls.
		if (mPart == null) {
			return;
		}
		switch (state) {
		case VideoState.STATE_PLAYING:
			// Flags on the part send AD_PLAY with the start tracking once per ad, and
			// PLAYING_START once per main part, so resuming after a pause or a quality change does
			// not send them again.
			if (mPart.isAdvert() && !mPart.isTrackingStarted()) {
				mPart.setTrackingStarted(true);
				note(VideoStats.AD_PLAY, "");
				track("start");
			} else if (mPart == mMain && !mPart.isPlayStatsSend()) {
				mPart.setPlayStatsSend(true);
				note(VideoStats.PLAYING_START, "");
			}
			break;
		case VideoState.STATE_PAUSED:
			note(VideoStats.PAUSED, "");
			break;
		case VideoState.STATE_BUFFERING_START:
			note(VideoStats.BUFFERING_START, "");
			break;
		case VideoState.STATE_BUFFERING_END:
			note(VideoStats.BUFFERING_STOP, "");
			break;
		case VideoState.STATE_PLAYBACK_COMPLETED:
			if (mPart.isAdvert()) {
				track("complete");
				note(VideoStats.AD_STOP, "");
			} else if (mPart == mMain) {
				note(VideoStats.PLAYING_END, "");
			}
			// The end of any part, ad or main video, moves on to the next one.
			playNext();
			break;
		}
	}

	/** Called each second from the player's timer thread while it plays. */
	@Override
	public void OnProgressUpdate(final int progressWidth, final int second, final int duration) {
		// The callback comes from a timer thread, so every view change is posted to the UI thread.
		post(new Runnable() {
			public void run() {
				mTimelineProgress.getLayoutParams().width = progressWidth;
				mTimelineProgress.requestLayout();
				mTimeActual.setText(TimeTranslator.secondsToMinutesConverter(second));
				mTimeAll.setText(TimeTranslator.secondsToMinutesConverter(duration));
				if (mPart.isAdvert()) {
					mAdTime.setText(getContext().getString(R.string.app_time,
							TimeTranslator.secondsToMinutesConverter(duration - second)));
					// The quartile checks use integer arithmetic: with a duration of 30, the first
					// quartile fires at second 8 (32 ≥ 30), the midpoint at 15 and the third
					// quartile at 23 (92 ≥ 90), each only once because of its flag.
					if (!mPart.isFirstQuartileSend() && second * 4 >= duration) {
						mPart.setFirstQuartileSend(true);
						track("firstQuartile");
					}
					if (!mPart.isMidPointSend() && second * 2 >= duration) {
						mPart.setMidPointSend(true);
						track("midpoint");
					}
					if (!mPart.isThirdQuartileSend() && second * 4 >= duration * 3) {
						mPart.setThirdQuartileSend(true);
						track("thirdQuartile");
					}
				} else if (mPart == mMain && mNextCue < mData.getVideoData().getCuePoints().length()
						&& second >= mData.getVideoData().getCuePoints().optInt(mNextCue)) {
					// The cue point counts as passed even when its batch is empty, so the next
					// check looks at the following cue point.
					mNextCue++;
					JSONArray ads = mData.getCueAd();
					if (ads.length() > 0) {
						// The main position is saved before the break, so playNext can resume
						// there after the last ad.
						mMainPosition = mPlayer.getCurrentPosition();
						// The break's ads are wrapped in a fresh VideoData as pre-ads, so playNext
						// can take them one at a time with getVideo.
						mCueAds = new VideoData("");
						for (int i = 0; i < ads.length(); i++) {
							try {
								mCueAds.addPreAd(ads.getJSONObject(i));
							} catch (Exception e) {
							}
						}
						playNext();
					}
				}
			}
		});
	}

	@Override
	public void OnVideoError(int id) {
		note(id, "playback error");
		// The position is taken now, before the dialog opens, so a retry restarts the same part
		// from this point.
		final int position = mPlayer.getCurrentPosition();
		dialog(R.string.dialog_title_error_oc, R.string.dialog_content_failure, R.string.dialog_button_retry,
				R.string.dialog_button_cancel, new DialogHandler.onRetryListener() {
					public void onRetry() {
						mRetry++;
						play(mPart, position);
					}
				});
	}

	/** Keeps the position and releases the player, as the activity leaves the screen. */
	public void _pause() {
		mPlayer.suspend();
	}

	public void _resume() {
		mPlayer.resume();
	}

	public boolean audioUp() {
		audio().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		showAudioState();
		return true;
	}

	public boolean audioDown() {
		audio().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
		showAudioState();
		return true;
	}

	/** A vertical drag changes the brightness on the left half and the volume on the right half. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchX = e.getX();
			mTouchY = e.getY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(mTouchY - e.getY()) > getHeight() / 20) {
			boolean up = e.getY() < mTouchY;
			mTouchY = e.getY();
			if (mTouchX < getWidth() / 2) {
				WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
				// A negative window brightness means the system default, which is taken here as
				// 0.5; each step adds or removes 0.1 within 0.1 to 1, so 0.95 raised gives 1.0,
				// shown as 100%.
				float level = lp.screenBrightness < 0 ? 0.5f : lp.screenBrightness;
				lp.screenBrightness = Math.max(0.1f, Math.min(1f, level + (up ? 0.1f : -0.1f)));
				((Activity) getContext()).getWindow().setAttributes(lp);
				mBrightnessValue.setText(Math.round(lp.screenBrightness * 100) + "%");
				showLevel(mBrightnessControll);
			} else if (up) {
				audioUp();
			} else {
				audioDown();
			}
		}
		return true;
	}

	private AudioManager audio() {
		return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	private void showAudioState() {
		AudioManager am = audio();
		mAudio.setBackgroundResource(am.isStreamMute(AudioManager.STREAM_MUSIC) ? R.drawable.btn_audio_off
				: R.drawable.btn_audio_on);
		// The volume is shown as a percentage of the stream maximum, so 7 of 15 gives 46% in
		// integer arithmetic; Math.max avoids dividing by a zero maximum.
		mAudioValue.setText(am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
				/ Math.max(1, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) + "%");
		showLevel(mAudioControll);
	}

	private void showLevel(View level) {
		level.setVisibility(VISIBLE);
		// Removing the pending hide first restarts the 1500 ms timer on every change.
		removeCallbacks(mHideLevels);
		postDelayed(mHideLevels, 1500);
	}

	/** Sends the tracking URL of the current ad for that event through SimpleNotes, if it has one. */
	private void track(String event) {
		// Any failure in finding the URL or in sending it is swallowed, so tracking never
		// interrupts playback.
		try {
			String url = mPart.getTrackingEvent(event);
			if (url != null && url.length() > 0) {
				getContext().sendBroadcast(new Intent(ACTION_SIMPLE_NOTES).putExtra("url", url));
			}
		} catch (Exception e) {
		}
	}

	/** Reports a VideoStats event or an error code through Notes. */
	private void note(int number, String message) {
		Bundle b = new Bundle();
		b.putInt("appId", toInt(mAppId));
		// Once the data has loaded, the ckmId from the data is reported instead of the configured
		// one.
		b.putInt("ckmId", mData != null ? mData.getVideoData().getCkmId() : toInt(mCkmId));
		b.putInt("eNumber", number);
		b.putString("eMessage", message);
		b.putString("playerId", mPrefix);
		b.putString("streamUrl", mUrl);
		// The part's last bitrate is truncated to an int, and 0 is sent before any part plays.
		b.putInt("streamBitrate", mPart != null ? (int) mPart.getLastBitrate() : 0);
		b.putInt("retry", mRetry);
		getContext().sendBroadcast(new Intent(ACTION_NOTES).putExtras(b));
	}

	/** Notes takes numbers; a configured id that is no number is sent as 0. */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A DialogHandler dialog: the negative button ends the player, the positive one calls onRetry. */
	private void dialog(int title, int content, int positive, int negative, DialogHandler.onRetryListener onRetry) {
		mLoader.setVisibility(GONE);
		// A positive id of 0 gives an empty button title, as used for the not-found error, which
		// only offers cancel.
		new DialogHandler(getContext(), new DialogHandler.onAbortListener() {
			public void onAbort() {
				if (mOnEndListener != null) {
					mOnEndListener.onVideoEnd();
				}
			}
		}, onRetry).setTitle(getContext().getString(title)).setContent(getContext().getString(content))
				.setPositiveBtnTitle(positive != 0 ? getContext().getString(positive) : "")
				.setNegativeBtnTitle(getContext().getString(negative)).get().show();
	}
}
