// Stand-in for the outside library ViewFlow's CircleFlowIndicator (org.taptwo), written from its
// callers here: a row of dots, one per page of a ViewFlow, the shown page's dot white, the others
// dark grey.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {

	private final float radius;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	private int position;

	public CircleFlowIndicator(final Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// The attributes are handed to View but not read, so size and colours are fixed, unlike
		// ViewFlow's indicator, which takes them from its XML attributes.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setColor(Color.WHITE);
		inactivePaint.setColor(0xFF555555);
	}

	@Override
	public void setViewFlow(final ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(final View view, final int position) {
		this.position = position;
		// The page count may have changed with the flow's data.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getChildCount();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Dots are spaced one diameter apart, with one radius of room around the row.
		final int width = (int) (getPaddingLeft() + getPaddingRight() + radius * (4 * getCount() + 2));
		final int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final int count = getCount();
		final float rowWidth = radius * (4 * count - 2);
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + radius;
		final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * 4 * radius, y, radius, i == position ? activePaint : inactivePaint);
		}
	}
}
