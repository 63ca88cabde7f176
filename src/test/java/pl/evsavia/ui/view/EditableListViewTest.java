/*
 * Builds an EditableListView of 20 text rows under a header in a Robolectric activity, then drives
 * it with synthetic touch events and checks the outcome. One test sets only a removal listener and
 * checks that a tap still reaches the item click listener, and that a null adapter empties the
 * list. The other sets a drop listener and checks that a row dragged below the list scrolls it.
 * Every test starts from list() and waits through AppHarness.waitFor until rows are laid out
 * before it touches anything.
 */
package pl.evsavia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.evsavia.AppHarness;

/** The editable list's rules that the wallet, game and options screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditableListViewTest {

	@Test
	public void withOnlyDeletingOnARowTapStillOpensItAndAnEmptyAdapterClearsTheList() {
		EditableListView list = list();
		List<Object> clicked = new ArrayList<Object>();
		// The listener records the adapter item rather than the position, so the assertion below
		// compares row texts.
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(parent.getAdapter().getItem(position)));
		// Only a removal listener is set and no drop listener, which is the case the test name
		// describes.
		list.setOnItemRemovedListener(position -> { });
		AppHarness.waitFor(() -> list.getChildCount() > 1);
		// At y 60 in list coordinates the touch falls in the second 40 px row (60 / 40 = 1, rows
		// 40 to 80), so the expected item is "row 1"; x 10 lies on that row's 40 px handle.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 60, 0));
		// Idling the main looper for a second lets any posted or delayed click handling run before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Exactly one click must have been recorded, and it must be on the second row.
		assertEquals("[row 1]", clicked.toString());

		// A null adapter must leave no child rows, so the wait only ends once the list has removed
		// them all.
		list.setAdapter(null);
		AppHarness.waitFor(() -> list.getChildCount() == 0);
	}

	@Test
	public void aRowDraggedPastTheBottomOfAListBelowAHeaderScrollsIt() {
		EditableListView list = list();
		list.setOnItemDroppedListener((from, to) -> { });
		AppHarness.waitFor(() -> list.getChildCount() > 0);
		// At y 20 the touch starts in the first row (0 to 40), on its handle at x 10, with a drop
		// listener set so that a drag is possible.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		AppHarness.waitFor(() -> list.getChildCount() > 0);
		// 50 px below the list's 200 px: the dragged row's copy ends 70 px past its bottom.
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 250, 0));
		// The idle gives the list time to scroll while the finger stays below it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A negative top on the first visible child means the content has moved up, so the list
		// scrolled.
		assertTrue(list.getChildAt(0).getTop() < 0);
	}

	/** A list 200 px high below a 100 px header, of 20 rows of 40 px, each with its drag handle at the left. */
	private static EditableListView list() {
		// setup() takes the activity through its start-up so that content can be set and laid out.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
		EditableListView list = new EditableListView(activity, null);
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			rows.add("row " + i);
		}
		// The resource id 0 is never inflated because getView builds each row itself.
		list.setAdapter(new ArrayAdapter<String>(activity, 0, rows) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				FrameLayout row = new FrameLayout(getContext());
				TextView text = new TextView(getContext());
				text.setText(getItem(position));
				// The 40 px text height sets each row's height, which the touch coordinates in the
				// tests depend on.
				row.addView(text, ViewGroup.LayoutParams.MATCH_PARENT, 40);
				View handle = new View(getContext());
				// android.R.id.icon marks the view that serves as the row's drag handle, 40 px
				// square at the left.
				handle.setId(android.R.id.icon);
				row.addView(handle, 40, 40);
				return row;
			}
		});
		// Setting the content starts measure and layout, so the list only gets children after
		// this.
		activity.setContentView(layout);
		AppHarness.waitFor(() -> list.getChildCount() > 1);
		return list;
	}
}
