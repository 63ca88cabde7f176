package pl.evsavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.evsavia.data.Data;
import pl.evsavia.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void startsToTheSplashLayoutWithTheApplicationSetUp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		TextView name = (TextView) splashLayout.getChildAt(1);
		assertEquals(splash.getString(R.string.app_name), name.getText().toString());
		assertNotNull(Data.getPersistance().getPersistence());
	}
}
