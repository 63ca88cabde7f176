/*
 * Builds the quote screens inside Robolectric phone activities for the tests that extend this
 * class. Each test starts with a fresh notification centre, held in a static field on
 * AbstractBaseView. show runs a factory against a created activity and sets its result as content.
 * It then drives the activity on to visible. showList and openDetails build on show, while action
 * and tapRow operate a screen that is already shown.
 */
package pl.evsavia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.function.Function;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.evsavia.AppHarness;
import pl.evsavia.R;
import pl.evsavia.data.Rating;
import pl.evsavia.ui.phone.PhoneActivity;
import pl.polidea.utility.notificationcenter.NotificationCenter;

/** Hosts the quote screens in phone activities as the app does, against the server. */
public abstract class QuotesHarness extends AppHarness {

	/** Each test starts the app afresh: no views of earlier tests listen to notifications. */
	@Before
	public void newNotificationCenter() {
		// The field is static, so without this step one centre, with all its listeners, would
		// outlive each test in the same JVM.
		AbstractBaseView.notificationCenter = new NotificationCenter();
	}

	/** A view made for a phone activity and set as its content in onCreate, under an action bar. */
	static <V extends AbstractBaseView> V show(Function<PhoneActivity, V> make) {
		// Only create has run at this point, so the view is built and set as content before start,
		// post-create and resume reach the activity.
		ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class).create();
		V view = make.apply(controller.get());
		controller.get().setContentView(new ActionBarDecorView(view));
		controller.start().postCreate(null).resume().visible();
		return view;
	}

	/** The quotes tab, made as MainPhoneView makes it. */
	static RatingsListView showList() {
		return show(activity -> {
			RatingsListView list = new RatingsListView(activity);
			list.refreshContent();
			return list;
		});
	}

	/** Opens a quote's details from the quotes tab: its category in the strip, then its row. */
	static RatingDetailsView openDetails(int category, String shortName) {
		RatingsListView list = showList();
		ListView rows = (ListView) list.findViewById(R.id.ratings_list);
		// Clicking the strip only after the first rows appear keeps the click from racing the
		// initial load.
		waitFor(() -> rows.getChildCount() > 0);
		((ViewGroup) list.findViewById(R.id.categories_lay)).getChildAt(category).performClick();
		waitFor(() -> texts(rows).contains(shortName));
		for (int i = 0; i < rows.getCount(); i++) {
			if (((Rating) rows.getItemAtPosition(i)).shortName.equals(shortName)) {
				tapRow(rows, i);
			}
		}
		return (RatingDetailsView) list.topView;
	}

	/** Taps the action bar button at the index (in the order of the shown view's menu). */
	static void action(Activity activity, int index) {
		((ViewGroup) activity.findViewById(R.id.actions_lay)).getChildAt(index).performClick();
		waitFor(() -> true);
	}

	/** Taps the row at the position of a list. */
	static void tapRow(View list, int position) {
		ListView listView = (ListView) list;
		// getChildAt takes an index among the laid-out rows, so the adapter position is shifted by
		// the first visible one. For example, position 5 with row 3 first on screen is child 2.
		// The same number is passed as the id.
		listView.performItemClick(listView.getChildAt(position - listView.getFirstVisiblePosition()), position, position);
		waitFor(() -> true);
	}

	/** The activity the app started last, of the expected class, built as Android would. */
	static <A extends Activity> A started(Class<A> type) {
		// Each call takes the intent off the application's queue. If nothing was started, the
		// intent is null and the next line throws.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int rows(View list) {
		return ((ListView) list).getChildCount();
	}
}
