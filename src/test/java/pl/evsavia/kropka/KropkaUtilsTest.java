/*
 * Checks that bringing WelcomePhoneActivity to the front sends a statistics hit of kind
 * "got_focus" to the harness's server, which records each hit as a map of its fields.
 */
package pl.evsavia.kropka;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.evsavia.AppHarness;
import pl.evsavia.ui.phone.WelcomePhoneActivity;

public class KropkaUtilsTest extends AppHarness {

	@Test
	public void aScreenComingToTheFrontSendsTheGotFocusHit() {
		Robolectric.buildActivity(WelcomePhoneActivity.class).setup();
		// The hit is sent asynchronously, so the test waits until the server has recorded at least
		// one.
		waitFor(() -> !server.adsAndStats.hits.isEmpty());
		Map<String, String> hit = server.adsAndStats.hits.get(0);
		assertEquals("got_focus", hit.get("VE"));
		assertEquals("AppEvent", hit.get("RT"));
		// Only the second "|"-separated part of VT is checked.
		assertEquals("1", hit.get("VT").split("\\|")[1]);
	}
}
