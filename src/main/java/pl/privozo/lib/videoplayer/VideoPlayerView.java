/*
 * A SurfaceView that owns one MediaPlayer, tracks its progress through the integer states of
 * VideoState and reports each change to an optional listener. Playback opens only when both a URI
 * and a surface exist: setVideoURI and surfaceCreated each call openVideo, which releases any old
 * player, builds a new one and prepares it asynchronously. Requests made before preparation (seek,
 * start) are held in mSeekWhenPrepared and mTargetState and applied in onPrepared. After
 * preparation a Timer task turns the play position into a pixel width of the timeline view once a
 * second, and buffering updates resize the buffer bar. release tears down the timer and the player
 * and shares the view's lock with the timer task.
 */
package pl.privozo.lib.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Metadata;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import pl.privozo.lib.videoplayer.interfaces.OnProgressListener;
import pl.privozo.lib.videoplayer.interfaces.OnVideoErrorListener;
import pl.privozo.lib.videoplayer.interfaces.OnVideoStateChangedListener;
import pl.privozo.lib.videoplayer.interfaces.VideoState;

public class VideoPlayerView extends SurfaceView implements MediaPlayerControl, VideoState, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

	private Uri mUri;
	/**
	 * Current player state as a VideoState constant; isInPlaybackState reads it to decide whether
	 * calls may reach the MediaPlayer.
	 */
	public int mCurrentState;
	/**
	 * The state the caller asked for. onPrepared starts playback when this is STATE_PLAYING, so
	 * start() can be called before preparation finishes.
	 */
	private int mTargetState;

	/**
	 * Starts true; onPrepared overwrites this and the two seek flags from the stream metadata,
	 * treating a missing key as available.
	 */
	private boolean mCanPause = true;
	private boolean mCanSeekBack;
	private boolean mCanSeekForward;

	private OnVideoErrorListener mOnVideoErrorListener;
	private OnProgressListener mOnProgressListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private OnVideoStateChangedListener mOnVideoStateChangedListener;
	/**
	 * resume copies this back into both the current and the target state when the player resumes
	 * in place.
	 */
	private int mStateWhenSuspended;

	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Pending seek position in milliseconds; 0 means none, so a pending seek to position 0 is
	 * never replayed.
	 */
	private int mSeekWhenPrepared;
	/**
	 * Pending volumes, applied only when at least one channel is non-zero.
	 */
	private int mSetLeftVolumeWhenPrepared;
	private int mSetRightVolumeWhenPrepared;
	/**
	 * Cached duration in milliseconds; -1 means unknown and is set again by openVideo and by
	 * getDuration outside playback.
	 */
	private int mDuration;
	private int mCurrentBufferPercentage;
	/**
	 * While true, seekTo stores the position instead of seeking; onSeekComplete sets it back to
	 * false.
	 */
	public boolean seekingVideo;

	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer mMediaPlayer = null;
	private MediaController mMediaController;

	private LinearLayout mTimelineBuffer;
	private RelativeLayout mTimeline;
	/**
	 * Read from the timeline view on the first buffering or progress update and then cached; 0
	 * means not yet measured.
	 */
	private int mTimelineWidth = 0;
	private int mTimelineBufferWidth;
	public int mTimelineProgressWidth;
	/**
	 * Keeps onPrepared from scheduling a second timer; release and suspend cancel the timer and
	 * clear this flag.
	 */
	private boolean mProgressUpdateStarted = false;
	private Timer mProgressTimer;

	/**
	 * Marks both states ERROR, then notifies the state listener and the error listener with the
	 * framework code. Returning true tells MediaPlayer the error was handled, so the completion
	 * listener is not called.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			OnVideoStateChanged(mCurrentState);
			OnVideoError(framework_err);
			return true;
		}
	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Set before the pending work below so that seekTo and start pass isInPlaybackState.
			mCurrentState = STATE_PREPARED;
			OnVideoStateChanged(mCurrentState);

			// When no metadata is returned, all three capabilities fall back to true.
			Metadata data = MediaPlayerInternals.getMetadata(mp, false, false);
			if (data != null) {
				mCanPause = !data.has(Metadata.PAUSE_AVAILABLE) || data.getBoolean(Metadata.PAUSE_AVAILABLE);
				mCanSeekBack = !data.has(Metadata.SEEK_BACKWARD_AVAILABLE) ||
						data.getBoolean(Metadata.SEEK_BACKWARD_AVAILABLE);
				mCanSeekForward = !data.has(Metadata.SEEK_FORWARD_AVAILABLE) ||
						data.getBoolean(Metadata.SEEK_FORWARD_AVAILABLE);
			} else {
				mCanPause = mCanSeekBack = mCanSeekForward = true;
			}

			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

			// Replays a seek requested during preparation; seekTo clears the pending value once
			// the seek goes through.
			int seekToPosition = mSeekWhenPrepared;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}

			float leftVolume = mSetLeftVolumeWhenPrepared;
			float rightVolume = mSetRightVolumeWhenPrepared;
			if ((leftVolume != 0) || (rightVolume != 0)) {
				setVolume(leftVolume, rightVolume);
			}

			// Sizes the surface buffer to the video's pixels; skipped while either dimension is 0.
			if (mVideoWidth != 0 && mVideoHeight != 0) {
				getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}

			// Starts playback if start() was called while the player was still preparing.
			if (mTargetState == STATE_PLAYING) {
				start();
			}

			if (!mProgressUpdateStarted) {
				mProgressTimer = null;
				mProgressTimer = new Timer();
				// The first tick comes one second after preparation.
				mProgressTimer.schedule(progressTimerTask(), 1000, 1000); // every 1 sec
				mProgressUpdateStarted = true;
			}

		}

	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			mTargetState = STATE_PLAYBACK_COMPLETED;
			OnVideoStateChanged(mCurrentState);
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			// percent is the buffered share of the stream, 0 to 100.
			mCurrentBufferPercentage = percent;
			if (mTimeline != null) {
				if (mTimelineWidth == 0) {
					mTimelineWidth = mTimeline.getWidth();
				}
				// Worked example: a 400 px timeline at 25 percent gives a 100 px buffer bar.
				mTimelineBufferWidth = (mTimelineWidth * percent) / 100;
				mTimelineBuffer.getLayoutParams().width = mTimelineBufferWidth;
				mTimelineBuffer.requestLayout();
			}
		}

	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			deb("surfaceChanged " + w + "/" + h);

			// Playback restarts only if the caller wants it playing and the new surface size
			// equals the video size, for example the change that follows setFixedSize in
			// onPrepared.
			boolean isValidState = (mTargetState == STATE_PLAYING);
			boolean hasValidSize = mVideoWidth == w && mVideoHeight == h;

			if (mMediaPlayer != null && isValidState && hasValidSize) {
				if (mSeekWhenPrepared != 0) {
					seekTo(mSeekWhenPrepared);
				}
				if (mSetLeftVolumeWhenPrepared != 0 || mSetRightVolumeWhenPrepared != 0) {
					setVolume(mSetLeftVolumeWhenPrepared, mSetRightVolumeWhenPrepared);
				}
				start();
			}
		}

		public void surfaceCreated(SurfaceHolder holder) {
			// The holder must be stored first, because openVideo returns early while it is null.
			mSurfaceHolder = holder;
			openVideo();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			deb("SURFACE DESTROYED");

			// A suspended player (STATE_SUSPEND) is kept. In any other state it is released and the
			// target state is cleared.
			if (mCurrentState != STATE_SUSPEND) {
				release(true);
			}
		}
	};

	public VideoPlayerView(Context context) {
		super(context);
		initVideoView();
	}

	public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
	}

	/**
	 * Runs on the Timer's background thread, so the progress listener is called off the UI thread.
	 * It holds the view's lock, so release() waits for a tick in progress.
	 */
	private TimerTask progressTimerTask() {
		return new TimerTask() {
			public void run() {
				// Holds the view's lock so that release cannot null the player between these
				// checks and the reads below.
				synchronized (VideoPlayerView.this) {
					// Ticks do nothing while paused, while no player exists, or once the position
					// reaches the duration.
					if ((mMediaPlayer != null) && (mMediaPlayer.isPlaying()) &&
							(mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration())) {
						int curSec = mMediaPlayer.getCurrentPosition() / 1000;
						int maxSec = mMediaPlayer.getDuration() / 1000;
						// videos shorter than one second have no whole seconds to divide by
						int percent = maxSec > 0 ? (curSec * 100) / maxSec : 0;
						if (mTimeline != null) {
							if (mTimelineWidth == 0) {
								mTimelineWidth = mTimeline.getWidth();
							}
							mTimelineProgressWidth = (mTimelineWidth * percent) / 100;
							if (mOnProgressListener != null) {
								// The listener gets the progress width in pixels plus the current
								// and total seconds, each truncated to whole seconds.
								mOnProgressListener.OnProgressUpdate(mTimelineProgressWidth,
										mMediaPlayer.getCurrentPosition() / 1000,
										mMediaPlayer.getDuration() / 1000);
							}
						}
					}
				}
			}
		};
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView();
	}

	/**
	 * Set both views together: a buffering update writes to mTimelineBuffer whenever mTimeline is
	 * non-null.
	 */
	public void setTimelineView(RelativeLayout timeline, LinearLayout timelineBuffer) {
		mTimeline = timeline;
		mTimelineBuffer = timelineBuffer;
	}

	@Override
	public boolean canPause() {
		return mCanPause;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	@Override
	public boolean canSeekBackward() {
		return mCanSeekBack;
	}

	@Override
	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	@Override
	public int getBufferPercentage() {
		if (mMediaPlayer != null) {
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration() {
		// The first positive duration read from the player is cached; outside playback the cache
		// is reset to -1 and -1 is returned.
		if (isInPlaybackState()) {
			if (mDuration > 0) {
				return mDuration;
			} else {
				mDuration = mMediaPlayer.getDuration();
				return mDuration;
			}
		} else {
			mDuration = -1;
			return mDuration;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public void pause() {
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
			OnVideoStateChanged(mCurrentState);
		}
		// The target is recorded even when nothing was playing, so a later onPrepared will not
		// start playback on its own.
		mTargetState = STATE_PAUSED;
	}

	@Override
	public void seekTo(int time) {
		deb("seekTo " + time);
		// When the player is not ready, or a seek is still in progress, the position is stored for
		// onPrepared or surfaceChanged to replay.
		if (isInPlaybackState() && seekingVideo == false) {
			deb("seekTo #2" + time);
			mMediaPlayer.seekTo(time);
			mSeekWhenPrepared = 0;
		} else {
			deb("seekTo #3" + time);
			mSeekWhenPrepared = time;
		}
	}

	/**
	 * Stores a position for the next preparation without seeking the current player.
	 */
	public void seekToOnload(int time) {
		deb("seekToOnload" + time);

		mSeekWhenPrepared = time;

	}

	private boolean isInPlaybackState() {
		// stan odtwarzacza
		// IDLE 0
		// PREPARING 1
		// PREPARED 2
		// PLAYING 3
		// PAUSED 4
		// PLAYBACK_COMPLETED 5
		// SUSPEND 6
		// RESUME 7
		// SUSPEND_DONT_KEEP_RESOURCE 8
		// ERROR -1

		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING);
	}

	@Override
	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
		// The target is set even when the player is not ready, and the listener then receives the
		// unchanged current state, such as PREPARING.
		mTargetState = STATE_PLAYING;
		OnVideoStateChanged(mCurrentState);
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
		// Clears the pending seek and volume so they do not carry over from the previous video;
		// openVideo does nothing until a surface exists.
		mSeekWhenPrepared = 0;
		mSetLeftVolumeWhenPrepared = 0;
		mSetRightVolumeWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// Worked example: a 1920x1080 video offered 1000x1000 gives 1920*1000 > 1080*1000, so
		// height becomes 1080*1000/1920 = 562 in integer math.
		if (mVideoWidth > 0 && mVideoHeight > 0) {

			if (mVideoWidth * height > mVideoHeight * width) {
				// image too tall, correcting
				height = mVideoHeight * width / mVideoWidth;
			} else if (mVideoWidth * height < mVideoHeight * width) {
				// image too wide, correcting
				width = mVideoWidth * height / mVideoHeight;
			}
		}

		setMeasuredDimension(width, height);

	}

	private void openVideo() {
		if (mUri == null || mSurfaceHolder == null) {
			// not ready for playback just yet, will try again later
			return;
		}
		// Tell the music playback service to pause
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		getContext().sendBroadcast(i);

		// keep the target state
		release(false);
		try {

			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mDuration = -1;
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mCurrentBufferPercentage = 0;
			mMediaPlayer.setDataSource(getContext(), mUri);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Returns at once; the prepared listener runs later and finishes the setup.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mCurrentState = STATE_PREPARING;
			OnVideoStateChanged(mCurrentState);
		} catch (IOException ex) {
			mCurrentState = STATE_ERROR;
			OnVideoStateChanged(mCurrentState);
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (IllegalArgumentException ex) {
			mCurrentState = STATE_ERROR;
			OnVideoStateChanged(mCurrentState);
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		} catch (Exception e) {
			// Any other setup failure also ends in the error handler with MEDIA_ERROR_UNKNOWN.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void resume() {
		// With no surface, the view only records STATE_RESUME. surfaceCreated then reopens the video
		// through openVideo().
		if (mSurfaceHolder == null && mCurrentState == STATE_SUSPEND) {
			mTargetState = STATE_RESUME;
		} else if (mMediaPlayer != null && mCurrentState == STATE_SUSPEND) {
			// Resumes the same player in place; on failure the state stays SUSPEND.
			if (MediaPlayerInternals.resume(mMediaPlayer)) {
				mCurrentState = mStateWhenSuspended;
				mTargetState = mStateWhenSuspended;
			}
		} else if (mCurrentState == STATE_SUSPEND_UNSUPPORTED) {
			openVideo();
			requestLayout();
			invalidate();
		}
	}

	/*
	 * Remember the position and release the media player
	 */
	public void suspend() {
		// getCurrentPosition returns 0 outside playback, so in that case the reopened video starts
		// from the beginning.
		mSeekWhenPrepared = getCurrentPosition();
		release(false);
		// Set after release() has reported STATE_IDLE, so the listener sees STATE_IDLE and then
		// STATE_SUSPEND_UNSUPPORTED.
		mCurrentState = STATE_SUSPEND_UNSUPPORTED;

		OnVideoStateChanged(mCurrentState);

		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressUpdateStarted = false;
		}
	}

	public void initVideoView() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		// The surface callback drives openVideo and release, so without it no video ever opens.
		getHolder().addCallback(mSHCallback);
		// Before Honeycomb a surface showing video has to use push buffers.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
	}

	/*
	 * release the media player in any state
	 */
	private synchronized void release(boolean cleartargetstate) {
		if (mProgressTimer != null) {
			mProgressTimer.cancel();
			mProgressUpdateStarted = false;

		}
		if (mMediaPlayer != null) {
			// reset then release frees the native player; the field is nulled so every other
			// method sees that there is no player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			OnVideoStateChanged(mCurrentState);
			// Only a release that passes true also drops the request to play.
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	public void setOnVideoErrorListener(OnVideoErrorListener onError) {
		mOnVideoErrorListener = onError;
	}

	public void setOnProgressUpdateListener(OnProgressListener onUpdate) {
		mOnProgressListener = onUpdate;
	}

	public void OnVideoError(int playbackerror) {
		if (mOnVideoErrorListener != null) {
			mOnVideoErrorListener.OnVideoError(playbackerror);
		}
	}

	/**
	 * Sets the callback to be invoked when the playback state changes.
	 * 
	 * @param onChange
	 *            The callback that will be run
	 */
	public void setOnVideoStateChangedListener(OnVideoStateChangedListener onChange) {
		mOnVideoStateChangedListener = onChange;
	}

	public void OnVideoStateChanged(int actualState) {
		if (mOnVideoStateChangedListener != null) {
			mOnVideoStateChangedListener.OnVideoStateChanged(actualState);
		}
	}

	/**
	 * Sets video volume
	 * 
	 * @param leftVolume  left volume
	 * @param rightVolume right volume
	 */
	@Override
	public void setVolume(float leftVolume, float rightVolume) {
	}

	/**
	 * The controller must be non-null; it stays disabled until onPrepared enables it, unless the
	 * player is already in playback.
	 */
	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		mMediaController.setMediaPlayer(this);

		mMediaController.setEnabled(isInPlaybackState());
	}

	public void doPauseResume() {
		if (mMediaController != null) {
			mMediaController.doPauseResume();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
	}

	private void deb(String txt) {
	}

	/**
	 * Clears the flag so the next seekTo goes straight to the player.
	 */
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		deb("onSeekComplete");
		seekingVideo = false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		deb("onInfo ::: " + what);
		// Buffering start and end are reported as pseudo-states through the state listener without
		// changing mCurrentState.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
			deb("MEDIA_INFO_VIDEO_TRACK_LAGGING");
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			deb("MEDIA_INFO_BUFFERING_START");
			// buffering started
			OnVideoStateChanged(STATE_BUFFERING_START);
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			// buffering ended
			OnVideoStateChanged(STATE_BUFFERING_END);
			break;
		default:
			break;
		}
		// Returning false reports the info event as not handled.
		return false;

	}
}
