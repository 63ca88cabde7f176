/*
 * Draws a scrollable chart of time-stamped values, with optional volume bars, value labels and a
 * time axis, and lets the user select one sample or a span by touch. setChart turns the samples
 * into axis times, cutting the gaps between days out of five-day charts, and builds a matrix into
 * unit space; buildCache then runs measureChart to scale that into pixels, split the line into
 * solid and dashed paths and render them into two cached bitmaps. dispatchDraw copies those
 * bitmaps shifted by the scroll offset posX, combining both in RANGE mode to set the selection
 * apart, and paints the value labels on top. dispatchTouchEvent and the gesture callbacks move
 * posX, switch modes and move the selection edges, reporting each change to a PlotViewListener.
 * The caches are dropped on layout changes, new charts and saved state, and rebuilt on the next
 * draw.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.evsavia.data.Chart;
import pl.evsavia.data.ChartType;

/**
 * Works in three coordinate spaces: sample time in seconds with its value, content pixels across
 * the whole plot width, and screen pixels, where screen x equals content x minus posX. The
 * rightmost scaleWidth pixels hold the value labels and the bottom scaleHeight pixels hold the
 * time axis.
 */
public class PlotView extends View implements GestureDetector.OnGestureListener {
    /**
     * NORMAL has no selection, POINT marks one sample at rangeLeft, and RANGE sets apart the
     * samples between rangeLeft and rangeRight.
     */
    public static enum PlotMode {
        NORMAL,
        POINT,
        RANGE;
    }

    /**
     * Line style of one path; measureChart gives DASHED to runs of samples whose tko flag is set
     * and SOLID to the rest.
     */
    public static enum PlotPathStyle {
        DASHED,
        SOLID;
    }

    /**
     * Selections are reported as content pixel x positions, not as times or values: null when the
     * mode becomes NORMAL, one element in POINT, and left then right edge in RANGE.
     */
    public static interface PlotViewListener {
        void onPlotModeChanged(PlotMode plotMode);

        void onSelectionChanged(float[] selection);
    }

    /**
     * Five pixels drawn, five skipped, from phase 0; shared by the reference line in drawScale and
     * the dashed paths in drawPaths, which set it on the shared paint and clear it again.
     */
    private static final DashPathEffect DASH_PATH_EFFECT = new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 0.0f);
    /**
     * Height of the strip between the plot area and the time axis, reserved only when extras are
     * drawn.
     */
    private final float smallPlotHeight;
    private Chart chart;
    private int decimalPlaces = 2;
    private boolean dragging = false;
    private MotionEvent downEvent;
    /**
     * Fed every event by dispatchTouchEvent; of its callbacks only onLongPress and onSingleTapUp
     * change anything.
     */
    private final GestureDetector gestureDetector = new GestureDetector(this);
    private boolean doDrawExtras = true;
    private PlotMode mode = PlotMode.NORMAL;
    /**
     * Maps (time, value) to unit space: time from minMaxRect.left to right becomes 0 to 1, and the
     * highest to lowest value becomes 0.1 to 0.9, leaving a tenth of the height as margin above
     * and below. setChart builds it and measureChart scales a copy to pixels.
     */
    private Matrix normMatrix;
    /**
     * Scroll offset in pixels, so content x = screen x + posX. A negative value shifts the content
     * right, which centers a plot narrower than the viewport.
     */
    private float posX = 0.0f;
    private float prevTouchX;
    /**
     * Content width of the plot in pixels, set by measureChart; scrolling happens only when it
     * exceeds the viewport width.
     */
    private float range;
    private final float scaleHeight;
    private final float scaleWidth;
    private float textSize = 12.0f;
    /**
     * Content pixel x of each sample, filled by measureChart and searched by getIndex.
     */
    private float[] timeStampsTransformed;
    /**
     * Horizontal drag step in pixels since the previous touch event; after the finger lifts,
     * dispatchDraw keeps applying it as decaying inertia.
     */
    private float vel;
    private final List<RectF> bounds = new ArrayList<>();
    /**
     * Index 0 holds the chart as drawn normally and index 1 the alternate rendering that RANGE
     * mode shows outside the selection. Both are created, recycled and cleared together.
     */
    private final Bitmap[] cache = new Bitmap[2];
    /**
     * Calendar dates of the samples, one added per date change; unless the type is CHART_5_DAYS
     * only the first sample's date is added. drawScale labels the five-day axis from it and
     * setChart takes axis bounds from it.
     */
    private final List<Date> days = new ArrayList<>();
    private final String[] dayNames = new String[]{"Pn.", "Wt.", "Śr.", "Czw.", "Pt.", "Sob.", "Nd."};
    private final Paint paint;
    private final Paint bitmapPaint = new Paint();
    private final List<Path> paths = new ArrayList<>();
    private PlotViewListener plotChangedListener = null;
    /**
     * Sample times in seconds as placed on the axis; for CHART_5_DAYS each is shifted back by the
     * gaps between earlier days so the days sit side by side, for other types nothing is cut.
     */
    private long[] timestamps;
    /**
     * minPos and maxPos bound posX while scrolling; both are 0 when the plot fits in the viewport,
     * which leaves it unscrollable.
     */
    private float maxPos;
    private float minPos;
    /**
     * Data bounds in an unusual layout: left and right are axis times in seconds, top is the
     * lowest value and bottom the highest. normMatrix and the label maths in dispatchDraw rely on
     * top being the smaller value.
     */
    private RectF minMaxRect;
    private boolean longPressCancelled = false;
    private ChartType type = ChartType.CHART_1_DAY;
    /**
     * normMatrix scaled by the plot width and height, mapping (timestamps[i], value) straight to
     * content pixels; rebuilt by every measureChart.
     */
    private Matrix matrix;
    /**
     * Largest o among the samples; drawBars scales every bar against it and draws none when it is
     * not positive.
     */
    private int maxBars;
    private final List<PlotPathStyle> styles = new ArrayList<>();
    /**
     * rangeLeft and rangeRight hold the selection edges as content pixel x; the setters store them
     * as given, while touch dragging clamps them to the first and last sample.
     */
    private float rangeLeft;
    private float rangeRight;

    public PlotView(Context context) {
        this(context, null);
    }

    public PlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.bitmapPaint.setAntiAlias(false);
        setDrawingCacheEnabled(false);
        // These sizes are in dp, so they scale with screen density.
        this.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.textSize, getContext().getResources().getDisplayMetrics());
        this.scaleWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0f, getContext().getResources().getDisplayMetrics());
        this.scaleHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getContext().getResources().getDisplayMetrics());
        this.smallPlotHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getContext().getResources().getDisplayMetrics());
        // One Paint serves all drawing. Methods change its color, style, stroke width, path effect
        // and text size, and several put some of these back afterwards, so later drawing relies on
        // those resets; drawPaths, for one, leaves it in FILL style for text and rectangles.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setTextSize(this.textSize);
        try {
            setLayerType(View.LAYER_TYPE_SOFTWARE, this.paint);
            setLayerType(View.LAYER_TYPE_SOFTWARE, this.bitmapPaint);
        } catch (Throwable th) {
        }
    }

    /**
     * Overrides dispatchDraw rather than onDraw; nothing is drawn until setChart has accepted a
     * chart with at least one sample.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (this.chart != null && this.chart.values != null && this.chart.values.size() != 0) {
            float[] leftPoint;
            int index;
            // The caches are rebuilt lazily here after setChart, a layout change or destroyCache
            // dropped them; buildCache leaves them null while the view has no size, and the check
            // below then skips drawing.
            if (this.cache[0] == null || this.cache[0].isRecycled()) {
                buildCache();
            }
            if (this.cache[0] != null && !this.cache[0].isRecycled()) {
                // Draws in content coordinates: shifting by -posX brings the scrolled part into
                // view. The clips below are in these coordinates too, so posX + getViewportWidth()
                // is the left edge of the label column on screen.
                canvas.translate(-this.posX, 0.0f);
                canvas.save();
                switch (this.mode) {
                    case POINT:
                        // Keeps the plot left of the label column; Region.Op.REPLACE replaces any
                        // earlier clip instead of intersecting with it.
                        canvas.clipRect(0.0f, 0.0f, this.posX + getViewportWidth(), getMeasuredHeight(), Region.Op.REPLACE);
                        canvas.drawBitmap(this.cache[0], 0.0f, 0.0f, this.bitmapPaint);
                        drawSelectionLine(canvas, getRangeLeft());
                        break;
                    case RANGE:
                        // Both selection edges are snapped to their nearest samples, so the
                        // set-apart part starts and ends on sample pixels.
                        index = getIndex(getRangeLeft());
                        leftPoint = new float[]{this.timestamps[index], this.chart.values.get(index).k};
                        this.matrix.mapPoints(leftPoint);
                        index = getIndex(getRangeRight());
                        float[] rightPoint = new float[]{this.timestamps[index], this.chart.values.get(index).k};
                        this.matrix.mapPoints(rightPoint);
                        // First pass: cache[0] between the two edges, each capped at the left edge
                        // of the label column.
                        canvas.clipRect(Math.min(leftPoint[0], this.posX + getViewportWidth()), 0.0f, Math.min(rightPoint[0], this.posX + getViewportWidth()), getMeasuredHeight(), Region.Op.REPLACE);
                        canvas.drawBitmap(this.cache[0], 0.0f, 0.0f, this.bitmapPaint);
                        // Second pass: cache[1] from content x 0 up to the left edge.
                        canvas.clipRect(0.0f, 0.0f, Math.min(leftPoint[0], this.posX + getViewportWidth()), getMeasuredHeight(), Region.Op.REPLACE);
                        canvas.drawBitmap(this.cache[1], 0.0f, 0.0f, this.bitmapPaint);
                        // Third pass: cache[1] from the right edge to the end of the plot, again
                        // not past the label column.
                        canvas.clipRect(Math.min(rightPoint[0], this.posX + getViewportWidth()), 0.0f, Math.min(getPlotWidth(), this.posX + getViewportWidth()), getMeasuredHeight(), Region.Op.REPLACE);
                        canvas.drawBitmap(this.cache[1], 0.0f, 0.0f, this.bitmapPaint);
                        // Clip back to the whole visible plot so both selection lines are drawn
                        // over either bitmap.
                        canvas.clipRect(0.0f, 0.0f, Math.min(getPlotWidth(), this.posX + getViewportWidth()), getMeasuredHeight(), Region.Op.REPLACE);
                        drawSelectionLine(canvas, getRangeLeft());
                        drawSelectionLine(canvas, getRangeRight());
                        break;
                    case NORMAL:
                        canvas.clipRect(0.0f, 0.0f, this.posX + getViewportWidth(), getMeasuredHeight(), Region.Op.REPLACE);
                        canvas.drawBitmap(this.cache[0], 0.0f, 0.0f, this.bitmapPaint);
                        break;
                }
                // restore drops the clips, but the translation was applied before save, so it has
                // to be undone by hand next.
                canvas.restore();
                canvas.translate(this.posX, 0.0f);
                // Back in screen coordinates with the full view as clip, for the label column.
                canvas.clipRect(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight(), Region.Op.REPLACE);
                this.paint.setColor(-2013265920);
                // Fills the label column with the same color as the backdrop drawn into cache[1].
                canvas.drawRect(getViewportWidth(), 0.0f, getMeasuredWidth(), getMeasuredHeight(), this.paint);
                this.paint.setColor(Color.WHITE);
                // minMaxRect.top holds the lowest value and bottom the highest, so valueStep is
                // negative. The plot height covers the value span divided by 0.8, so each of the
                // five grid intervals is a quarter of the span.
                float valueStep = (this.minMaxRect.top - this.minMaxRect.bottom) / 4.0f;
                // topValue is the value at the plot's top edge, which is the highest value plus an
                // eighth of the span for the 0.1 margin. Example: for values 10 to 20, the six
                // labels are 21.25, 18.75, 16.25, 13.75, 11.25 and 8.75, one on each grid line that
                // drawScale places at i * plotHeight / 5.
                float topValue = this.minMaxRect.bottom - (valueStep / 2.0f);
                // With extras all six value labels are drawn; without, only the top and bottom
                // ones.
                if (this.doDrawExtras) {
                    float maxLabelWidth = this.scaleWidth - 4.0f;
                    float textWidth = 0.0f;
                    float savedTextSize = this.paint.getTextSize();
                    // shrink the text until every scale label fits into the scale column
                    while (true) {
                        for (index = 0; index < 6; index++) {
                            textWidth = Math.max(textWidth, this.paint.measureText(String.format("%." + this.decimalPlaces + "f", (index * valueStep) + topValue)));
                        }
                        // Each pass measures the labels at the current size; textWidth is reset
                        // before the next pass so a smaller size is judged on its own, and the
                        // saved size is put back once the labels are drawn.
                        if (textWidth <= maxLabelWidth) {
                            break;
                        }
                        this.paint.setTextSize(this.paint.getTextSize() - 1.0f);
                        textWidth = 0.0f;
                    }
                    for (index = 0; index < 6; index++) {
                        // Baseline one text size below grid line i, so each label sits just under
                        // its line; label 5 falls below the bottom grid line at plotHeight.
                        float y = (getPlotHeight() / 5.0f * index) + this.paint.getTextSize();
                        canvas.drawText(String.format("%." + this.decimalPlaces + "f", (index * valueStep) + topValue), getViewportWidth() + 2.0f, y, this.paint);
                    }
                    this.paint.setTextSize(savedTextSize);
                } else {
                    // Same shrinking as above, but only the labels for the top line (index 0) and
                    // the bottom line (index 5) are measured and drawn.
                    float maxLabelWidth = this.scaleWidth - 4.0f;
                    float textWidth = 0.0f;
                    float savedTextSize = this.paint.getTextSize();
                    while (true) {
                        textWidth = Math.max(textWidth, this.paint.measureText(String.format("%." + this.decimalPlaces + "f", (0 * valueStep) + topValue)));
                        float labelsWidth = Math.max(textWidth, this.paint.measureText(String.format("%." + this.decimalPlaces + "f", (5 * valueStep) + topValue)));
                        if (labelsWidth <= maxLabelWidth) {
                            break;
                        }
                        this.paint.setTextSize(this.paint.getTextSize() - 1.0f);
                        textWidth = 0.0f;
                    }
                    canvas.drawText(String.format("%." + this.decimalPlaces + "f", (0 * valueStep) + topValue), getViewportWidth() + 2.0f, (getPlotHeight() / 5.0f * 0) + this.paint.getTextSize(), this.paint);
                    canvas.drawText(String.format("%." + this.decimalPlaces + "f", (5 * valueStep) + topValue), getViewportWidth() + 2.0f, (getPlotHeight() / 5.0f * 5) + this.paint.getTextSize(), this.paint);
                    this.paint.setTextSize(savedTextSize);
                    canvas.drawLine(getPlotWidth(), 0.0f, getViewportWidth(), getMeasuredHeight(), this.paint);
                    canvas.drawLine(getPlotWidth(), getViewportWidth(), getPlotWidth(), getPlotHeight(), this.paint);
                }
                // Inertia: once the finger is up, each frame scrolls by vel, cuts it by 1% and
                // requests another frame until its size drops to 0.5 or less. From a vel of 10
                // that takes about 300 frames. vel still decays when the plot cannot scroll.
                if (!this.dragging && Math.abs(this.vel) > 0.5f) {
                    if (this.range > getViewportWidth()) {
                        this.posX -= this.vel;
                        this.posX = Math.max(this.minPos, Math.min(this.posX, this.maxPos));
                    }
                    this.vel *= 0.99f;
                    invalidate();
                }
            }
        }
    }

    /**
     * Draws the marker for a selection edge: x is snapped to the nearest sample by getIndex, then
     * a vertical line from the top to the time axis and a 4 px dot at that sample's value are
     * drawn in content coordinates. Leaves the paint color changed.
     */
    private void drawSelectionLine(Canvas canvas, float x) {
        this.paint.setColor(-19943);
        int index = getIndex(x);
        float[] point = new float[]{this.timestamps[index], this.chart.values.get(index).k};
        this.matrix.mapPoints(point);
        canvas.drawLine(point[0], 0.0f, point[0], getMeasuredHeight() - this.scaleHeight, this.paint);
        canvas.drawCircle(point[0], point[1], 4.0f, this.paint);
    }

    /**
     * Takes over touch handling at dispatch level. With a chart and extras it consumes every
     * event: the event first goes to gestureDetector, which may call onSingleTapUp now or
     * onLongPress later, and is then handled here for dragging, selection and scrolling.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The arrays and matrix read below are set up only once a chart exists, so until then
        // events are consumed and ignored.
        if (this.chart == null) {
            return true;
        }
        // Without extras the plot takes no selection or scrolling; the event goes to View's own
        // touch handling.
        if (!this.doDrawExtras) {
            return super.onTouchEvent(event);
        }
        // onLongPress runs later from the detector's timer and sees this flag as the latest event
        // left it, so any event with two or more pointers blocks a pending long press.
        this.longPressCancelled = false;
        this.gestureDetector.onTouchEvent(event);
        // Pixel positions of the first and last samples; selection edges are clamped between their
        // x values.
        float[] firstPoint = new float[]{this.timestamps[0], this.chart.values.get(0).k};
        this.matrix.mapPoints(firstPoint);
        float[] lastPoint = new float[]{this.timestamps[this.chart.values.size() - 1], this.chart.values.get(this.chart.values.size() - 1).k};
        this.matrix.mapPoints(lastPoint);
        if (event.getPointerCount() == 1) {
            // onLongPress and onSingleTapUp read their x from the event kept here.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Stops the inertia loop in dispatchDraw while the finger is down.
                this.dragging = true;
                // A copy, since the framework recycles the event once it is dispatched.
                this.downEvent = MotionEvent.obtain(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (this.mode == PlotMode.POINT) {
                    // In POINT mode a drag moves the marker: touch x plus posX gives content x,
                    // which is clamped to the first and last sample and sent to the listener.
                    setRangeLeft(event.getX() + this.posX);
                    setRangeLeft(Math.min(Math.max(getRangeLeft(), firstPoint[0]), lastPoint[0]));
                    if (this.plotChangedListener != null) {
                        this.plotChangedListener.onSelectionChanged(new float[]{this.rangeLeft});
                    }
                    // Zeroing vel keeps the view from scrolling while the marker is dragged.
                    this.vel = 0.0f;
                } else {
                    // Otherwise the drag scrolls: vel is the x change since the previous event,
                    // applied below.
                    this.vel = event.getX() - this.prevTouchX;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // dispatchDraw carries on from the last vel as inertia.
                this.dragging = false;
            }
        } else {
            this.longPressCancelled = true;
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moving two fingers switches to RANGE on every move event, with pointers 0 and 1
                // as the edges in content x; setMode reports the old edges first, and the new ones
                // are sent below.
                setMode(PlotMode.RANGE);
                this.dragging = true;
                this.vel = 0.0f;
                setRangeLeft(event.getX(0) + this.posX);
                setRangeRight(event.getX(1) + this.posX);
                // The pointers may be in either order, so the edges are swapped to keep rangeLeft
                // no greater than rangeRight.
                if (getRangeLeft() > getRangeRight()) {
                    float tmp = getRangeLeft();
                    setRangeLeft(getRangeRight());
                    setRangeRight(tmp);
                }
                // Clamping comes after the swap; both edges stay between the first and last
                // sample's x and may end up equal.
                setRangeLeft(Math.min(Math.max(getRangeLeft(), firstPoint[0]), lastPoint[0]));
                setRangeRight(Math.min(Math.max(getRangeRight(), firstPoint[0]), lastPoint[0]));
                if (this.plotChangedListener != null) {
                    this.plotChangedListener.onSelectionChanged(new float[]{this.rangeLeft, this.rangeRight});
                }
            }
        }
        // Scrolls only when the content is wider than the viewport. Subtracting vel moves content
        // with the finger: a 12 px move right gives vel 12, lowers posX by 12 and so draws the
        // content 12 px further right. The result is clamped to [minPos, maxPos].
        if (this.range > getViewportWidth()) {
            this.posX -= this.vel;
            this.posX = Math.max(this.minPos, Math.min(this.posX, this.maxPos));
        }
        // Stored on every event, including ACTION_DOWN, so the first move measures from where the
        // finger landed.
        this.prevTouchX = event.getX();
        invalidate();
        return true;
    }

    /**
     * Draws a volume bar for each sample whose pixel x lies in [minPos, maxPos], rising from the
     * top of the time axis. Heights are o * plotHeight / 3 / maxBars, so the largest bar is a
     * third of the plot height: with maxBars 600, o 300 and plotHeight 300, the bar is 50 px.
     */
    private void drawBars(Canvas canvas, float minPos, float maxPos) {
        if (this.maxBars > 0) {
            this.paint.setStrokeWidth(1.0f);
            this.paint.setColor(-10240);
            for (int i = 0; i < this.chart.values.size(); i++) {
                float[] points = new float[]{this.timestamps[i], this.chart.values.get(i).o};
                this.matrix.mapPoints(points);
                if (!(minPos > points[0]) && !(maxPos < points[0])) {
                    canvas.drawLine(points[0], getMeasuredHeight() - this.scaleHeight, points[0], getMeasuredHeight() - this.scaleHeight - this.chart.values.get(i).o * getPlotHeight() / 3.0f / this.maxBars, this.paint);
                }
            }
        }
    }

    /**
     * A new size makes the cached bitmaps the wrong size, so they are dropped here and
     * dispatchDraw rebuilds them.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            if (this.cache[0] != null) {
                this.cache[0].recycle();
                this.cache[0] = null;
            }
            if (this.cache[1] != null) {
                this.cache[1].recycle();
                this.cache[1] = null;
            }
        }
    }

    /**
     * Renders the chart into both cache bitmaps, after recycling the old ones. measureChart must
     * run before any drawing here, since it sets matrix, paths, posX, minPos, maxPos and range; a
     * rebuild therefore also resets the scroll position when the chart has profiles.
     */
    public void buildCache() {
        if (this.cache[0] != null) {
            this.cache[0].recycle();
            this.cache[0] = null;
        }
        if (this.cache[1] != null) {
            this.cache[1].recycle();
            this.cache[1] = null;
        }
        if (getViewportWidth() != 0.0f && getMeasuredHeight() != 0) {
            // Each bitmap spans the whole plot width, twice the viewport for CHART_1_DAY_EX, so
            // scrolling only moves the drawing offset. ARGB_4444 uses two bytes per pixel, half of
            // ARGB_8888.
            Bitmap bitmap1 = Bitmap.createBitmap((int) getPlotWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            Bitmap bitmap2 = Bitmap.createBitmap((int) getPlotWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap1);
            Canvas canvas2 = new Canvas(bitmap2);
            measureChart();
            if (this.doDrawExtras) {
                canvas.clipRect(0.0f, 0.0f, getPlotWidth(), getMeasuredHeight(), Region.Op.REPLACE);
                canvas2.clipRect(0.0f, 0.0f, getPlotWidth(), getMeasuredHeight(), Region.Op.REPLACE);
                this.paint.setColor(-14735314);
                this.paint.setColor(-14735314);
                this.paint.setColor(-2013265920);
                // cache[1] gets a filled backdrop from minPos to maxPos + range, down to the top
                // of the time axis, behind its lines and bars.
                canvas2.drawRect(this.minPos, 0.0f, this.maxPos + this.range, getMeasuredHeight() - this.scaleHeight, this.paint);
            }
            // cache[0]: lines in white, then bars, which set their own color.
            this.paint.setColor(Color.WHITE);
            drawPaths(canvas);
            if (this.doDrawExtras) {
                drawBars(canvas, this.minPos, this.maxPos + this.range);
            }
            // cache[1]: the same lines and bars in another line color, over its backdrop.
            this.paint.setColor(-10066330);
            drawPaths(canvas2);
            if (this.doDrawExtras) {
                drawBars(canvas2, this.minPos, this.maxPos + this.range);
            }
            // Both bitmaps get the same grid, reference line and time axis.
            drawScale(canvas);
            drawScale(canvas2);
            this.cache[0] = bitmap1;
            this.cache[1] = bitmap2;
        }
    }

    /**
     * Rebuilds the caches that onSaveInstanceState dropped; buildCache does nothing while the view
     * has no size.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        buildCache();
    }

    /**
     * Frees the bitmap memory when the view state is saved; a restore or the next draw rebuilds
     * them.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        destroyCache();
        return super.onSaveInstanceState();
    }

    /**
     * Recycles both bitmaps and clears their slots so the next dispatchDraw rebuilds them; does
     * nothing to a slot that is already empty.
     */
    public void destroyCache() {
        if (this.cache[0] != null) {
            this.cache[0].recycle();
            this.cache[0] = null;
        }
        if (this.cache[1] != null) {
            this.cache[1].recycle();
            this.cache[1] = null;
        }
    }

    /**
     * Draws the grid, a dashed reference value line and the time axis into a cache bitmap, in
     * content coordinates. Draws nothing unless the chart has at least one profile; ticks and
     * labels depend on the chart type.
     */
    private void drawScale(Canvas canvas) {
        float labelX;
        if (this.chart != null && this.chart.profiles != null && !this.chart.profiles.isEmpty()) {
            int i;
            canvas.clipRect(0.0f, 0.0f, getPlotWidth(), getMeasuredHeight(), Region.Op.REPLACE);
            this.paint.setPathEffect(DASH_PATH_EFFECT);
            this.paint.setColor(-4096);
            // Only the y of profiles.get(0).kOdn matters here; the line spans from minPos to
            // maxPos plus the viewport width.
            float[] points = new float[]{0.0f, this.chart.profiles.get(0).kOdn};
            this.matrix.mapPoints(points);
            canvas.drawLine(this.minPos, points[1], this.maxPos + getViewportWidth(), points[1], this.paint);
            this.paint.setPathEffect(null);
            this.paint.setColor(Color.WHITE);
            // Grid lines use a 0.25 px stroke; the axis line after them goes back to 1 px.
            this.paint.setStrokeWidth(0.25f);
            if (this.doDrawExtras) {
                i = 0;
                while (i <= 5) {
                    // Six horizontal lines split the plot height into five bands, matching the
                    // value labels in dispatchDraw.
                    canvas.drawLine(0.0f, (i * getPlotHeight()) / 5.0f, this.range, (i * getPlotHeight()) / 5.0f, this.paint);
                    i++;
                }
                this.paint.setStrokeWidth(1.0f);
                canvas.drawLine(0.0f, 2.0f + (getMeasuredHeight() - this.scaleHeight), this.range, 2.0f + (getMeasuredHeight() - this.scaleHeight), this.paint);
            } else {
                // Without extras only a base line at the bottom of the plot is drawn.
                canvas.drawLine(0.0f, getPlotHeight(), this.range, getPlotHeight(), this.paint);
            }
            switch (this.type) {
                case CHART_1_DAY:
                case CHART_1_DAY_EX:
                    i = 0;
                    // Ticks split the first profile's session from startDay to endDay;
                    // CHART_1_DAY_EX uses 20 because its plot is twice the viewport wide, which
                    // keeps the tick spacing per screen the same.
                    int total = this.type == ChartType.CHART_1_DAY ? 10 : 20;
                    if (this.doDrawExtras) {
                        while (i <= total) {
                            canvas.drawLine((i * this.range) / total, 2.0f + (getMeasuredHeight() - this.scaleHeight), (i * this.range) / total, 5.0f + (getMeasuredHeight() - this.scaleHeight), this.paint);
                            // Tick time = start + (end - start) / total * i in whole milliseconds.
                            // For a 9:00 to 17:00 session and total 10 the step is 48 minutes:
                            // 9:00, 9:48, 10:36 and on to 17:00. Hours and minutes are read in the
                            // default time zone.
                            Date date = new Date(this.chart.profiles.get(0).startDay.getTime() + ((this.chart.profiles.get(0).endDay.getTime() - this.chart.profiles.get(0).startDay.getTime()) / total) * i);
                            float tickLabelX = (i * this.range) / total;
                            canvas.drawText(String.format("%d:%02d", date.getHours(), date.getMinutes()), tickLabelX, getMeasuredHeight() - 2, this.paint);
                            i++;
                        }
                        return;
                    }
                    // Without extras only two labels are drawn: the start time at x 0 and the time
                    // of tick total - 1, right-aligned 1 px from the right end.
                    Date date1 = new Date(this.chart.profiles.get(0).startDay.getTime() + ((this.chart.profiles.get(0).endDay.getTime() - this.chart.profiles.get(0).startDay.getTime()) / total) * 0);
                    labelX = (0.0f * this.range) / total;
                    canvas.drawText(String.format("%d:%02d", date1.getHours(), date1.getMinutes()), labelX, getMeasuredHeight() - 2, this.paint);
                    // In the 9:00 to 17:00 example with total 10, this label reads 16:12.
                    date1 = new Date(this.chart.profiles.get(0).startDay.getTime() + ((this.chart.profiles.get(0).endDay.getTime() - this.chart.profiles.get(0).startDay.getTime()) / total) * (total - 1));
                    String lastLabel = String.format("%d:%02d", date1.getHours(), date1.getMinutes());
                    labelX = (this.range - this.paint.measureText(lastLabel)) - 1.0f;
                    canvas.drawText(lastLabel, labelX, getMeasuredHeight() - 2, this.paint);
                    return;
                case CHART_5_DAYS:
                    // One equal slot per date in days, with its tick and label at the slot's left
                    // edge.
                    i = this.days.size();
                    for (int j = 0; j < i; j++) {
                        canvas.drawLine((j * this.range) / i, 2.0f + (getMeasuredHeight() - this.scaleHeight), (j * this.range) / i, 5.0f + (getMeasuredHeight() - this.scaleHeight), this.paint);
                        labelX = (j * this.range) / i;
                        // Date.getDay gives 0 for Sunday, so (day - 1 + 7) % 7 maps Sunday to
                        // index 6, Monday to 0 and Saturday to 5 of dayNames.
                        canvas.drawText(this.dayNames[((this.days.get(j).getDay() - 1) + 7) % 7], labelX, getMeasuredHeight() - 2, this.paint);
                    }
                    return;
                default:
                    // Other types: six ticks at fifths of the width, labeled with day and month of
                    // times interpolated between the first and last sample ts, which are seconds
                    // and so multiplied by 1000 for Date.
                    for (int j = 0; j <= 5; j++) {
                        canvas.drawLine((j * this.range) / 5.0f, 2.0f + (getMeasuredHeight() - this.scaleHeight), (j * this.range) / 5.0f, 5.0f + (getMeasuredHeight() - this.scaleHeight), this.paint);
                        Date date = new Date(((this.chart.values.get(this.chart.values.size() - 1).ts - this.chart.values.get(0).ts) * j / 5 + this.chart.values.get(0).ts) * 1000L);
                        labelX = (j * this.range) / 5.0f;
                        // getMonth counts from 0, hence the + 1.
                        canvas.drawText(String.format("%d.%02d", date.getDate(), date.getMonth() + 1), labelX, getMeasuredHeight() - 2, this.paint);
                    }
                    return;
            }
        }
    }

    /**
     * Strokes every path built by measureChart at 1 px, dashed or solid per styles, which holds
     * one entry per path in the same order. Afterwards the paint is reset to FILL with no path
     * effect, as the text and rectangles drawn later expect.
     */
    private void drawPaths(Canvas canvas) {
        this.paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < this.paths.size(); i++) {
            switch (this.styles.get(i)) {
                case DASHED:
                    this.paint.setPathEffect(DASH_PATH_EFFECT);
                    this.paint.setStrokeWidth(1.0f);
                    break;
                default:
                    this.paint.setPathEffect(null);
                    this.paint.setStrokeWidth(1.0f);
                    break;
            }
            canvas.drawPath(this.paths.get(i), this.paint);
        }
        this.paint.setPathEffect(null);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(1.0f);
    }

    /**
     * Linear scan of timeStampsTransformed, so a prior measureChart is needed. The strict
     * comparison keeps the earlier sample on a tie: with samples at 10, 20 and 30 px, contentX 24
     * gives index 1, 25 also gives 1, and 26 gives 2.
     */
    public int getIndex(float contentX) {
        int index = 0;
        float nearestX = this.timeStampsTransformed[0];
        int i = 1;
        while (i < this.chart.values.size()) {
            // Picks the sample whose pixel x is nearest to contentX. contentX must be in content
            // coordinates, that is touch x plus posX.
            if (Math.abs(nearestX - contentX) > Math.abs(this.timeStampsTransformed[i] - contentX)) {
                index = i;
                nearestX = this.timeStampsTransformed[i];
            }
            // When several samples share the current x and contentX lies to its right, the later
            // index wins.
            if (nearestX == this.timeStampsTransformed[i] && contentX > nearestX) {
                index = i;
                nearestX = this.timeStampsTransformed[i];
            }
            i++;
        }
        return index;
    }

    public PlotMode getMode() {
        return this.mode;
    }

    /**
     * Height of the main plot: view height minus the time-axis strip and, with extras, the strip
     * above it. At density 1 a 300 px view gives 260 px with extras and 280 px without.
     */
    private float getPlotHeight() {
        return (getMeasuredHeight() - this.scaleHeight) - (this.doDrawExtras ? this.smallPlotHeight : 0.0f);
    }

    public float getRangeLeft() {
        return this.rangeLeft;
    }

    public float getRangeRight() {
        return this.rangeRight;
    }

    /**
     * dispatchTouchEvent ignores the detector's return values and does its own scrolling and
     * inertia, so this callback and the others returning false do nothing.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Enters POINT mode at the content x where the finger went down, unless an event with several
     * pointers came in since; drawSelectionLine snaps that x to the nearest sample.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (!this.longPressCancelled) {
            setRangeLeft(this.downEvent.getX() + this.posX);
            setMode(PlotMode.POINT);
            invalidate();
        }
    }

    /**
     * Scales normMatrix to pixels, splits the samples into paths by their tko flag and sets the
     * scroll limits. Needs setChart first for normMatrix and minMaxRect, and does nothing without
     * a profile.
     */
    private void measureChart() {
        if (this.chart != null && this.chart.profiles != null && !this.chart.profiles.isEmpty()) {
            this.matrix = new Matrix(this.normMatrix);
            // With extras the unit height maps onto the plot above the two strips; without, onto
            // the full view height.
            this.matrix.postScale(getPlotWidth(), getMeasuredHeight() + (this.doDrawExtras ? -this.scaleHeight - this.smallPlotHeight : 0.0f));
            this.paths.clear();
            this.bounds.clear();
            this.styles.clear();
            Path path = new Path();
            boolean newPath = true;
            this.timeStampsTransformed = new float[this.chart.values.size()];
            for (int j = 0; j < this.chart.values.size(); j++) {
                float x = this.timestamps[j];
                float y = this.chart.values.get(j).k;
                float[] point = new float[]{x, y};
                this.matrix.mapPoints(point);
                // Kept for getIndex, which works in content pixels.
                this.timeStampsTransformed[j] = point[0];
                if (newPath) {
                    path.moveTo(x, y);
                    newPath = false;
                } else if (j == this.chart.values.size() - 1 || this.chart.values.get(j).tko != this.chart.values.get(j + 1).tko) {
                    // Reached at the last sample or where the next sample's tko differs: sample j
                    // closes this path and sample j + 1 opens a new one with moveTo, so all
                    // samples of one path share one tko value, and its style below comes from
                    // sample j.
                    path.lineTo(x, y);
                    this.paths.add(path);
                    // The path is built in data units and mapped to pixels in one step; the list
                    // already holds this same object, so the transform applies to the stored path.
                    path.transform(this.matrix);
                    RectF pathBounds = new RectF();
                    path.computeBounds(pathBounds, true);
                    this.bounds.add(pathBounds);
                    this.styles.add(this.chart.values.get(j).tko ? PlotPathStyle.DASHED : PlotPathStyle.SOLID);
                    path = new Path();
                    newPath = true;
                } else {
                    path.lineTo(x, y);
                    newPath = false;
                }
            }
            // minMaxRect's left and right map to content x 0 and the plot width, since normMatrix
            // sends them to 0 and 1.
            float[] ltrb = new float[]{this.minMaxRect.left, this.minMaxRect.top, this.minMaxRect.right, this.minMaxRect.bottom};
            this.matrix.mapPoints(ltrb);
            float min = ltrb[0];
            float max = ltrb[2];
            // Scrollable only when the plot is wider than the viewport, which only the doubled
            // width of CHART_1_DAY_EX brings about: a 300 px viewport gives a 600 px plot, posX 0,
            // minPos 0 and maxPos 300.
            if (getViewportWidth() < max - min) {
                this.posX = min;
                this.minPos = min;
                this.maxPos = max - getViewportWidth();
            } else {
                // Otherwise the plot is centered by a negative posX of half the spare width; with
                // the plot exactly as wide as the viewport, as for the other types, posX is 0.
                this.posX = -((getViewportWidth() - max) + min);
                this.posX /= 2.0f;
                this.minPos = 0.0f;
                this.maxPos = 0.0f;
            }
            this.range = max - min;
        }
    }

    /**
     * View width minus the value-label column on the right.
     */
    private float getViewportWidth() {
        return getMeasuredWidth() - this.scaleWidth;
    }

    /**
     * CHART_1_DAY_EX draws the day at twice the viewport width, so half is visible at a time and
     * the rest is reached by scrolling.
     */
    private float getPlotWidth() {
        return getViewportWidth() * (this.type == ChartType.CHART_1_DAY_EX ? 2 : 1);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * A tap in NORMAL mode selects the sample under the finger; a tap in POINT or RANGE mode
     * clears the selection. dispatchTouchEvent redraws afterwards.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (this.mode == PlotMode.NORMAL) {
            setRangeLeft(this.downEvent.getX() + this.posX);
            setMode(PlotMode.POINT);
        } else {
            setMode(PlotMode.NORMAL);
        }
        return false;
    }

    public Chart getChart() {
        return this.chart;
    }

    /**
     * Accepts only a chart with at least one sample; otherwise the previous chart stays. It drops
     * the caches, derives timestamps, days, minMaxRect and maxBars, and builds normMatrix; pixels
     * follow in the next buildCache. Mode and selection edges are kept. CHART_1_DAY,
     * CHART_1_DAY_EX and CHART_5_DAYS read session times from profiles.get(0), so they need at
     * least one profile.
     */
    public void setChart(Chart chart) {
        if (chart != null && chart.values != null && chart.values.size() != 0) {
            int i;
            if (this.cache[0] != null) {
                this.cache[0].recycle();
                this.cache[0] = null;
            }
            if (this.cache[1] != null) {
                this.cache[1].recycle();
                this.cache[1] = null;
            }
            this.chart = chart;
            // The redraw runs after this method returns, so it sees the fields set below along
            // with the empty caches.
            invalidate();
            this.type = chart.type;
            // Starts the bounds at sample 0 so the loops below need no sentinel values: left and
            // right at its ts, top and bottom at its value k.
            this.minMaxRect = new RectF(chart.values.get(0).ts, chart.values.get(0).k, chart.values.get(0).ts, chart.values.get(0).k);
            this.maxBars = chart.values.get(0).o;
            // accumulated length of the gaps between trading days, cut out of the 5-day time axis
            float dts = 0.0f;
            Date prev = new Date();
            Date curr = new Date();
            curr.setTime(chart.values.get(0).ts * 1000L);
            this.days.clear();
            this.days.add(new Date(curr.getTime()));
            this.timestamps = new long[chart.values.size()];
            if (this.type == ChartType.CHART_5_DAYS) {
                this.timestamps[0] = (long) (chart.values.get(0).ts - dts);
                i = 1;
                while (true) {
                    if (i >= chart.values.size()) {
                        break;
                    }
                    prev.setTime(curr.getTime());
                    curr.setTime(chart.values.get(i).ts * 1000L);
                    // A date change between samples opens a new day: the gap from the previous
                    // day's session end to this day's session start is added to dts. With 9:00 to
                    // 17:00 sessions the gap is 16 h, 57600 s, so the next day's 9:00 lands where
                    // the previous day's 17:00 was.
                    if (prev.getDate() != curr.getDate()) {
                        prev.setHours(chart.profiles.get(0).endDay.getHours());
                        prev.setMinutes(chart.profiles.get(0).endDay.getMinutes());
                        prev.setSeconds(0);
                        curr.setHours(chart.profiles.get(0).startDay.getHours());
                        curr.setMinutes(chart.profiles.get(0).startDay.getMinutes());
                        curr.setSeconds(0);
                        this.days.add(new Date(curr.getTime()));
                        dts += (curr.getTime() - prev.getTime()) / 1000.0f;
                    }
                    this.timestamps[i] = (long) (chart.values.get(i).ts - dts);
                    this.minMaxRect.left = Math.min(this.minMaxRect.left, this.timestamps[i]);
                    this.minMaxRect.right = Math.max(this.minMaxRect.right, this.timestamps[i]);
                    this.minMaxRect.top = Math.min(this.minMaxRect.top, chart.values.get(i).k);
                    this.minMaxRect.bottom = Math.max(this.minMaxRect.bottom, chart.values.get(i).k);
                    this.maxBars = Math.max(this.maxBars, chart.values.get(i).o);
                    i++;
                }
                // The first day is moved to session start and the last to session end, so the
                // five-day axis spans whole sessions.
                this.days.get(0).setHours(chart.profiles.get(0).startDay.getHours());
                this.days.get(0).setMinutes(chart.profiles.get(0).startDay.getMinutes());
                this.days.get(0).setSeconds(chart.profiles.get(0).startDay.getSeconds());
                this.days.get(this.days.size() - 1).setHours(chart.profiles.get(0).endDay.getHours());
                this.days.get(this.days.size() - 1).setMinutes(chart.profiles.get(0).endDay.getMinutes());
                this.days.get(this.days.size() - 1).setSeconds(chart.profiles.get(0).endDay.getSeconds());
            } else {
                // dts stays 0 in this branch, so no gaps between days are removed.
                this.timestamps[0] = (long) (chart.values.get(0).ts - dts);
                i = 1;
                while (true) {
                    if (i >= chart.values.size()) {
                        break;
                    }
                    this.timestamps[i] = (long) (chart.values.get(i).ts - dts);
                    this.minMaxRect.right = Math.max(this.minMaxRect.right, this.timestamps[i]);
                    this.minMaxRect.top = Math.min(this.minMaxRect.top, chart.values.get(i).k);
                    this.minMaxRect.left = Math.min(this.minMaxRect.left, this.timestamps[i]);
                    this.minMaxRect.bottom = Math.max(this.minMaxRect.bottom, chart.values.get(i).k);
                    this.maxBars = Math.max(this.maxBars, chart.values.get(i).o);
                    i++;
                }
            }
            // One-day types span the whole session on the first sample's date, from startDay's to
            // endDay's clock time, even when the samples cover only part of it; the setters work
            // in the default time zone.
            if (this.type == ChartType.CHART_1_DAY || this.type == ChartType.CHART_1_DAY_EX) {
                Date date1 = new Date(this.days.get(0).getTime());
                date1.setHours(chart.profiles.get(0).startDay.getHours());
                date1.setMinutes(chart.profiles.get(0).startDay.getMinutes());
                date1.setSeconds(chart.profiles.get(0).startDay.getSeconds());
                this.minMaxRect.left = date1.getTime() / 1000.0f;
                Date date2 = new Date(this.days.get(0).getTime());
                date2.setHours(chart.profiles.get(0).endDay.getHours());
                date2.setMinutes(chart.profiles.get(0).endDay.getMinutes());
                date2.setSeconds(chart.profiles.get(0).endDay.getSeconds());
                this.minMaxRect.right = date2.getTime() / 1000.0f;
            } else if (this.type == ChartType.CHART_5_DAYS) {
                Date left = new Date(this.days.get(0).getTime());
                this.minMaxRect.left = left.getTime() / 1000.0f;
                // The five-day axis ends at the last day's session end, shifted back by all gaps
                // just like the samples.
                Date right = new Date((long) (this.days.get(this.days.size() - 1).getTime() - (1000.0f * dts)));
                this.minMaxRect.right = right.getTime() / 1000.0f;
            } else {
                Date left = new Date((long) (this.minMaxRect.left * 1000.0f));
                Date right = new Date((long) (this.minMaxRect.right * 1000.0f));
                left.setHours(0);
                left.setMinutes(0);
                left.setSeconds(0);
                right.setHours(0);
                right.setMinutes(0);
                right.setSeconds(0);
                // For the other chart types the axis covers whole days, from midnight of the
                // earliest sample to the midnight after the latest.
                // setHours and the related setters work in the default time zone.
                right.setTime(right.getTime() + DateUtils.DAY_IN_MILLIS);
                this.minMaxRect.left = left.getTime() / 1000.0f;
                this.minMaxRect.right = right.getTime() / 1000.0f;
            }
            // A flat chart (one sample, or all values equal) gets a span of 1% of its value on
            // either side, 0.5 at 0, so its scale stays finite and its line runs across the middle.
            if (this.minMaxRect.top == this.minMaxRect.bottom) {
                float half = this.minMaxRect.top == 0.0f ? 0.5f : Math.abs(this.minMaxRect.top) / 100.0f;
                this.minMaxRect.top -= half;
                this.minMaxRect.bottom += half;
            }
            this.normMatrix = new Matrix();
            this.normMatrix.setTranslate(-this.minMaxRect.left, -getMinMaxRect().top);
            // Example for values 10 to 20: value 20 gives y (20 - 10) * -0.8 / 10 + 0.9 = 0.1 and
            // value 10 gives 0.9, while times run from 0 at minMaxRect.left to 1 at right.
            this.normMatrix.postScale(1.0f / (this.minMaxRect.right - this.minMaxRect.left), -0.8f / (this.minMaxRect.bottom - this.minMaxRect.top));
            this.normMatrix.postTranslate(0.0f, 0.9f);
        }
    }

    /**
     * Clears any inertia and builds the caches when the view is measured and they are missing,
     * which runs measureChart and so resets posX. Then tells the listener the new mode and the
     * selection that goes with it. Does not redraw by itself.
     */
    public void setMode(PlotMode mode) {
        this.mode = mode;
        this.vel = 0.0f;
        if (getMeasuredWidth() != 0 && getMeasuredHeight() != 0 && this.cache[0] == null && this.cache[1] == null) {
            buildCache();
        }
        if (this.plotChangedListener != null) {
            this.plotChangedListener.onPlotModeChanged(getMode());
            switch (mode) {
                case NORMAL:
                    this.plotChangedListener.onSelectionChanged(null);
                    return;
                case POINT:
                    this.plotChangedListener.onSelectionChanged(new float[]{this.rangeLeft});
                    return;
                default:
                    this.plotChangedListener.onSelectionChanged(new float[]{this.rangeLeft, this.rangeRight});
                    return;
            }
        }
    }

    /**
     * Holds one listener; null stops the callbacks, since every call site checks for it.
     */
    public void setListener(PlotViewListener listener) {
        this.plotChangedListener = listener;
    }

    /**
     * Stores the edge as given in content pixels, without clamping, notifying or redrawing.
     */
    public void setRangeLeft(float rangeLeft) {
        this.rangeLeft = rangeLeft;
    }

    public void setRangeRight(float rangeRight) {
        this.rangeRight = rangeRight;
    }

    /**
     * Returns the view's own RectF, not a copy, so a caller's changes affect the labels and layout
     * computed from it afterwards.
     */
    public RectF getMinMaxRect() {
        return this.minMaxRect;
    }

    public boolean isDrawExtras() {
        return this.doDrawExtras;
    }

    /**
     * Only stores the flag: dispatchDraw and touch handling use it at once, while the cached
     * bitmaps, matrix and paths keep the old layout until the next buildCache.
     */
    public void setDrawExtras(boolean drawExtras) {
        this.doDrawExtras = drawExtras;
    }

    public ChartType getType() {
        return this.type;
    }

    public int getDecimalPlaces() {
        return this.decimalPlaces;
    }

    /**
     * Digits after the point in the value labels; read on every draw, where it builds the format
     * pattern.
     */
    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }
}
