/*
 * Renders a PlotView into a 340×200 bitmap using Robolectric's native graphics and checks two of
 * its behaviours. A CHART_1_DAY_EX chart flung to the left keeps scrolling until its viewport
 * reaches the end of the plot. A CHART_1_DAY chart whose values are all equal draws its line
 * across the middle. Both tests build their chart through plot(), which fills hourly samples and
 * one profile, sets the chart, then measures and lays out the view at a fixed size.
 */
package pl.evsavia.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartProfile;
import pl.evsavia.data.ChartType;
import pl.evsavia.data.ChartValue;

/** The chart's rules that the quote's chart screens rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlotViewTest {

	@Test
	public void aWideDayChartFlungToTheLeftScrollsOnToItsEnd() {
		// Three hourly samples are given, at start, start + 1 h and start + 2 h.
		PlotView plot = plot(ChartType.CHART_1_DAY_EX, 10, 12, 11);
		Canvas canvas = new Canvas(Bitmap.createBitmap(340, 200, Bitmap.Config.ARGB_8888));
		// A first frame is drawn before any touch, as it would be once the view is on screen.
		plot.dispatchDraw(canvas);
		// The finger lifts while still moving 20 px to the left.
		plot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		plot.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 180, 100, 0));
		plot.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 180, 100, 0));
		// Each dispatchDraw stands for one frame, and 100 frames give the fling time to run out.
		for (int frame = 0; frame < 100; frame++) {
			plot.dispatchDraw(canvas);
		}
		// A tap 10 px into the 300 px viewport, scrolled by the fling to the end of the 600 px plot.
		plot.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 10, 100, 0));
		plot.dispatchTouchEvent(MotionEvent.obtain(1000, 1010, MotionEvent.ACTION_UP, 10, 100, 0));
		// With the viewport scrolled to the end of the 600 px plot, its left edge sits at 600 −
		// 300 = 300, and the tap 10 px in gives 310; the delta of 1 absorbs rounding.
		assertEquals(310, plot.getRangeLeft(), 1);
	}

	@Test
	public void aFlatChartIsDrawnAcrossTheMiddleOfThePlot() {
		Bitmap bitmap = Bitmap.createBitmap(340, 200, Bitmap.Config.ARGB_8888);
		// Three equal values give a flat line, which should fall in the vertical middle of the
		// plot.
		plot(ChartType.CHART_1_DAY, 10, 10, 10).dispatchDraw(new Canvas(bitmap));
		// The plot is 160 px high, its line at 80 px; the grid lines are at 64 and 96.
		int alpha = 0;
		// Rows 70 to 89 lie between the grid lines at 64 and 96, so only the data line can make a
		// pixel there non-transparent.
		for (int y = 70; y < 90; y++) {
			alpha = Math.max(alpha, Color.alpha(bitmap.getPixel(40, y)));
		}
		assertTrue(alpha > 0);
	}

	/** A chart of a session from 9:00 to 17:00, a sample an hour, measured 340×200 px. */
	private static PlotView plot(ChartType type, float... values) {
		Chart chart = new Chart();
		chart.type = type;
		chart.values = new ArrayList<ChartValue>();
		// The deprecated Date constructor counts years from 1900 and months from zero and uses the
		// default time zone; dividing by 1000 turns milliseconds into the seconds used for ts.
		long start = new Date(126, 11, 15, 9, 0).getTime() / 1000;
		for (int i = 0; i < values.length; i++) {
			ChartValue value = new ChartValue();
			// Samples are 3600 s apart, one per hour.
			value.ts = start + 3600 * i;
			value.k = values[i];
			chart.values.add(value);
		}
		ChartProfile profile = new ChartProfile();
		profile.startDay = new Date(start * 1000);
		// The profile ends 8 hours after the start, which closes the session.
		profile.endDay = new Date((start + 8 * 3600) * 1000);
		profile.kOdn = values[0] / 2;
		chart.profiles = Collections.singletonList(profile);
		PlotView plot = new PlotView(RuntimeEnvironment.getApplication());
		plot.setChart(chart);
		// Exact specs fix the view at 340×200 whatever it would ask for itself.
		plot.measure(MeasureSpec.makeMeasureSpec(340, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		plot.layout(0, 0, 340, 200);
		return plot;
	}
}
