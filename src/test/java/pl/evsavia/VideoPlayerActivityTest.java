/*
 * Tests the video player activity against the stub server's video host: pre-roll ad, bumper, main
 * video, mid-roll ad, pause, error and age dialogs, and a surface destroyed during a progress
 * tick. Each test starts the player with the extras the app passes, hands it a fake surface, and
 * follows playback through the MediaPlayer instances recorded at creation. It advances the main
 * looper clock past each medium's length and reads the server's reports. The last tests call the
 * player library's VAST, video-data, cookie, request and dialog helpers directly.
 */
package pl.evsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import pl.evsavia.ui.phone.VideoPlayerActivity;
import pl.privozo.lib.videoplayer.VideoPlayerView;
import pl.privozo.lib.videoplayer.util.CookieStorage;
import pl.privozo.lib.videoplayer.util.DialogHandler;
import pl.privozo.lib.videoplayer.util.HttpFactory;
import pl.privozo.lib.videoplayer.util.VideoAd;
import pl.privozo.lib.videoplayer.util.VideoData;

/**
 * The video player against the replacement server: Robolectric's media player stands in for the
 * device's decoder and plays every medium for 20 seconds.
 */
public class VideoPlayerActivityTest extends AppHarness {
	/**
	 * Every MediaPlayer created during the test, in creation order; the last one is the one
	 * playing now.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private final List<ActivityController<VideoPlayerActivity>> started = new ArrayList<ActivityController<VideoPlayerActivity>>();

	@Before
	public void setUpDevice() {
		// Every source gets a 20000 ms duration and no preparation delay; tests may replace this
		// provider.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// a connected Wi-Fi and no mobile data (Robolectric's own networks have no type names)
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			boolean wifi = type == ConnectivityManager.TYPE_WIFI;
			// The Wi-Fi network is available and connected; the mobile one is available but
			// disconnected. Type names are set by reflection because these instances have none.
			NetworkInfo network = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, wifi);
			ReflectionHelpers.setField(network, "mTypeName", wifi ? "WIFI" : "MOBILE");
			shadowOf(connectivity).setNetworkInfo(type, network);
		}
	}

	/** Starts the player as NewsDetailView does and gives it its surface. */
	private VideoPlayerActivity start(String ckmId) {
		Bundle extras = new Bundle();
		extras.putString("ckmId", ckmId);
		// The same extras the app passes to the player; the ad counts are 1 and kvodc is -1.
		extras.putString("site", "YOUR_SITE_ID");
		extras.putString("area", "biznes");
		extras.putString("appId", "YOUR_APP_ID");
		extras.putString("serviceId", "evsavia.pl");
		extras.putInt("preAd", 1);
		extras.putInt("midAd", 1);
		extras.putInt("kvodc", -1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtras(extras);
		ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		started.add(controller);
		VideoPlayerActivity activity = controller.get();
		// Calling surfaceCreated on every callback of the fake holder hands the player a surface,
		// as the platform would once it is ready.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.findViewById(R.id.VideoPlayerView))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** Pauses and ends the players of the test, so that none plays on into the next one. */
	@After
	public void closeActivities() {
		for (ActivityController<VideoPlayerActivity> controller : started) {
			// Destroying each player ends its playback before the next test.
			controller.pause().stop().destroy();
		}
	}

	private static AlertDialog dialog() {
		// The latest dialog, or null before any dialog was shown.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private MediaPlayer playing() {
		// Throws on an empty list, so callers check for emptiness first.
		return players.get(players.size() - 1);
	}

	/** Waits until the player plays a file whose address starts so (the bitrate follows the measured speed). */
	private void waitForPlaying(String host, String path) {
		// The data source's address is read by reflection and compared by prefix, because the rest
		// of the file name depends on the chosen bitrate.
		waitFor(() -> !players.isEmpty() && playing().isPlaying()
				&& ReflectionHelpers.getField(shadowOf(playing()).getDataSource(), "dataSource").toString().startsWith(server.url(host, path)));
	}

	@Test
	public void preRollAdPlaysBeforeTheBumperAndTheVideo() {
		VideoPlayerActivity activity = start("882301");

		// The pre-roll ad 7001 plays first with the ad label shown, and its impression is
		// reported.
		waitForPlaying("video.ads.example", "/media/7001-");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adInfo).getVisibility());
		waitFor(() -> server.video.reports.toString().contains("ad=7001&event=impression"));

		// Advancing 21 s passes the 20 s length, so the ad ends, is reported complete, and the
		// bumper starts with the controls hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitForPlaying("media.example", "/files/882301-bumper-");
		waitFor(() -> server.video.reports.toString().contains("ad=7001&event=complete"));
		assertEquals(View.GONE, activity.findViewById(R.id.controlsBar).getVisibility());

		// After the bumper ends, the main video plays. Its prefix also matches the bumper's file,
		// hence the check that the address has no "bumper".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		waitForPlaying("media.example", "/files/882301-");
		assertFalse(ReflectionHelpers.getField(shadowOf(playing()).getDataSource(), "dataSource").toString().contains("bumper"));
		assertEquals(View.GONE, activity.findViewById(R.id.adInfo).getVisibility());
		assertEquals("Sesja na GPW: WIG20 w górę", ((TextView) activity.findViewById(R.id.videoTitle)).getText().toString());
	}

	@Test
	public void midRollAdStartsWithoutTheCountdownTimesAndProgressOfThePartsBefore() {
		// every medium as long as the video (95 s), so that it reaches its cue point at 45 s
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(95000, 0));
		VideoPlayerActivity activity = start("882301");
		TextView adTime = (TextView) activity.findViewById(R.id.adTime);
		TextView timeActual = (TextView) activity.findViewById(R.id.timeDisplayActual);
		waitForPlaying("video.ads.example", "/media/7001-");
		waitFor(() -> adTime.getText().length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(96));
		waitForPlaying("media.example", "/files/882301-bumper-");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(96));
		waitForPlaying("media.example", "/files/882301-");

		// 46 s into the main video passes the cue point at 45 s, so mid-roll ad 7002 starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
		waitForPlaying("video.ads.example", "/media/7002-");
		assertEquals(View.VISIBLE, adTime.getVisibility());
		// The mid-roll starts with empty countdown and time labels and a zero-width progress bar,
		// not the values the earlier parts left.
		assertEquals("", adTime.getText().toString());
		assertEquals("", timeActual.getText().toString());
		assertEquals("", ((TextView) activity.findViewById(R.id.timeDisplayAll)).getText().toString());
		assertEquals(0, activity.findViewById(R.id.timelineProgress).getLayoutParams().width);
	}

	@Test
	public void pauseButtonPausesAndResumes() {
		VideoPlayerActivity activity = start("882301");
		waitForPlaying("video.ads.example", "/media/7001-");
		TextView button = (TextView) activity.findViewById(R.id.buttonPausePlay);

		// The first click pauses and labels the button "Graj"; the second resumes and labels it
		// "Pauza". Each idle lets the click's main-thread work finish.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(playing().isPlaying());
		assertEquals("Graj", button.getText().toString());

		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(playing().isPlaying());
		assertEquals("Pauza", button.getText().toString());
	}

	@Test
	public void unknownVideoShowsTheErrorDialogThatClosesThePlayer() {
		// Video 404404 brings up the dialog with the 404 text; its negative button finishes the
		// player, and no MediaPlayer was ever created.
		VideoPlayerActivity activity = start("404404");
		waitFor(() -> dialog() != null && activity.getString(R.string.dialog_content_404).equals(shadowOf(dialog()).getMessage()));

		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(players.isEmpty());
	}

	@Test
	public void adultVideoPlaysOnlyAfterTheAgeIsConfirmed() {
		// Video 882302 asks for age confirmation before any MediaPlayer is created; declining
		// closes the player.
		VideoPlayerActivity activity = start("882302");
		waitFor(() -> dialog() != null && activity.getString(R.string.dialog_content_18).equals(shadowOf(dialog()).getMessage()));
		assertTrue(players.isEmpty());

		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/** A media player whose progress ticks (off the main thread) stop in isPlaying until the surface is gone, a second at most. */
	@Implements(MediaPlayer.class)
	public static class PausingMediaPlayer extends ShadowMediaPlayer {
		/**
		 * The latches are static and count down once. ticking opens at the first off-main
		 * isPlaying call, and released is opened by the test.
		 */
		static CountDownLatch ticking = new CountDownLatch(1), released = new CountDownLatch(1);

		@Implementation
		@Override
		protected boolean isPlaying() {
			boolean playing = super.isPlaying();
			// Only calls off the main thread block, and for at most a second, so the main looper
			// is never held.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				ticking.countDown();
				try {
					released.await(1, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			return playing;
		}
	}

	@Test
	@Config(shadows = PausingMediaPlayer.class)
	public void surfaceDestroyedDuringAProgressTickLetsTheTickEnd() throws Exception {
		CountDownLatch ticked = new CountDownLatch(1);
		VideoPlayerActivity activity = start("882301");
		waitForPlaying("video.ads.example", "/media/7001-");
		VideoPlayerView view = (VideoPlayerView) activity.findViewById(R.id.VideoPlayerView);
		view.setOnProgressUpdateListener((width, second, duration) -> ticked.countDown());
		// ticking opening proves a progress tick is blocked inside isPlaying at this point.
		assertTrue(PausingMediaPlayer.ticking.await(5, TimeUnit.SECONDS));

		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			// The surface is destroyed while that tick is blocked; releasing it afterwards must
			// still let the tick reach the progress listener within five seconds.
			callback.surfaceDestroyed(holder);
		}
		PausingMediaPlayer.released.countDown();
		assertTrue(ticked.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void requestsKeepTheEscapesOfTheirAddress() {
		// The request keeps %26 and %20 as written, and the server records the address exactly so.
		new HttpFactory(RuntimeEnvironment.getApplication(), null, null).getJsonrpcGetRequest("http://media.example/logger.gif?eMessage=a%26b%20c");
		assertTrue(server.video.reports.toString(), server.video.reports.contains("media.example/logger.gif?eMessage=a%26b%20c"));
	}

	/**
	 * Format arguments are the ad id, the creative id and the media file number; each ad is a 15 s
	 * linear creative with midpoint and complete tracking and a click-through.
	 */
	private static final String WRAPPED_AD = "<Ad id=\"%d\"><InLine><Creatives><Creative id=\"%d\"><Linear><Duration>00:00:15</Duration>"
			+ "<TrackingEvents><Tracking event=\"midpoint\">m</Tracking><Tracking event=\"complete\">c</Tracking></TrackingEvents>"
			+ "<VideoClicks><ClickThrough>http://shop.example</ClickThrough></VideoClicks>"
			+ "<MediaFiles><MediaFile type=\"video/mp4\">http://ads.example/%d.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>";

	@Test
	public void wrapperTrackingAndIdsGoToEveryWrappedAd() throws Exception {
		JSONObject wrapper = XML.toJSONObject("<VAST><Ad id=\"9\"><Wrapper><VASTAdTagURI>http://ads.example/inner</VASTAdTagURI>"
				+ "<Creatives><Creative id=\"99\"><Linear><TrackingEvents><Tracking event=\"midpoint\">wm</Tracking><Tracking event=\"complete\">wc</Tracking>"
				+ "</TrackingEvents><VideoClicks><ClickTracking id=\"1\">http://ads.example/click</ClickTracking></VideoClicks></Linear></Creative>"
				+ "</Creatives></Wrapper></Ad></VAST>");
		// The inner document holds two ads, ids 1 and 2 with creatives 11 and 12.
		String inner = "<VAST>" + String.format(WRAPPED_AD, 1, 11, 1) + String.format(WRAPPED_AD, 2, 12, 2) + "</VAST>";

		// The map gives the inner XML for the wrapper's tag address. Each of the two resulting ads
		// takes the wrapper's id 9, creative 99 and click tracking.
		JSONArray ads = VideoAd.parseVastJson(wrapper, new JSONObject().put("http://ads.example/inner", inner));
		assertEquals(2, ads.length());
		for (int i = 0; i < 2; i++) {
			assertEquals(9, ads.getJSONObject(i).getInt("id"));
			assertEquals(99, ads.getJSONObject(i).getInt("creativeId"));
			assertEquals("http://ads.example/click", ads.getJSONObject(i).getString("clickActionExtra"));
		}
	}

	@Test
	public void videoWithoutBumperHasNoError() {
		// The playlist has only the main format and no bumper, and the data still parses with
		// error code 0 and a main video.
		VideoData data = new VideoData("{\"result\":{\"0\":{\"playlist\":[{\"format\":\"main\",\"length\":240}],\"formats\":{\"main\":{\"mp4\":"
				+ "[{\"url\":\"http://media.example/files/1.mp4\",\"video_bitrate\":\"400\",\"audio_bitrate\":\"96\"}]}}}}}");
		assertEquals(0, data.getErrorCode());
		assertTrue(data.getVideo().isMainVideo());
	}

	@Test
	public void cookieValueKeepsItsEqualsSigns() throws Exception {
		CookieStorage cookies = new CookieStorage(RuntimeEnvironment.getApplication(), null);
		// The value's trailing equals signs survive, and a second cookie is appended after "; ".
		cookies.updateRaw("sid=YWJjZA==; path=/");
		cookies.updateRaw("lang=pl");
		assertTrue(cookies.get(), cookies.get().endsWith("sid=YWJjZA==; lang=pl"));
	}

	@Test
	public void eachDialogHandlerBuildsOnItsOwnActivity() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		// The earlier handler's dialog keeps the first activity as its base context, even after a
		// second handler was built on another activity.
		DialogHandler earlier = new DialogHandler(first, null, null);
		new DialogHandler(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
		assertSame(first, ((ContextWrapper) earlier.get().getContext()).getBaseContext());
	}
}
