/*
 * Shows a banner through AdView in a bare Robolectric activity and checks its life. The helper
 * sets area and type before refreshAd, then the tests wait for the banner to load. A tap opens the
 * banner's link and hides it; an untouched banner hides itself after its delay; an area without an
 * ad stays hidden.
 */
package pl.evsavia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.evsavia.AppHarness;
import pl.evsavia.ui.view.AdView;

public class AdViewTest extends AppHarness {

	private AdView adView(String area) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdView ad = new AdView(activity);
		activity.setContentView(ad);
		ad.setArea(area);
		ad.setType("ADLAJT_B");
		// The area and type are set first, since refreshAd requests the ad for them.
		ad.refreshAd();
		return ad;
	}

	@Test
	public void showsTheBannerAndOpensItsLinkOnTap() {
		AdView ad = adView("biznes");
		waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null);

		ad.performClick();
		Intent link = shadowOf((Activity) ad.getContext()).getNextStartedActivity();
		assertNotNull(link);
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/oferta", link.getDataString());
		// The tap both opens the link in a browser-view intent and hides the banner.
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void hidesTheBannerAfterItsDelay() {
		AdView ad = adView("biznes");
		waitFor(() -> ad.getDrawable() != null);
		// The banner stays up through 29 seconds and is gone one second later, so its delay ends
		// between 29 and 30 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(View.VISIBLE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void anAreaWithoutAnAdLeavesNoBanner() {
		AdView ad = adView("nowhere");
		// No ad for the area means the view is hidden rather than left empty.
		waitFor(() -> ad.getVisibility() == View.GONE);
	}
}
