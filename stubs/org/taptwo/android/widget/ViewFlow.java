// Stand-in for the outside library ViewFlow (org.taptwo), written from its callers here: shows one
// adapter page at a time and switches to the next or previous page on a horizontal fling.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int selected;
	private ViewSwitchListener switchListener;
	private FlowIndicator indicator;

	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	private final GestureDetector gestureDetector;

	public ViewFlow(final Context context) {
		this(context, null);
	}

	public ViewFlow(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
					final float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A fling to the left brings in the next page, to the right the previous one.
				final int position = velocityX < 0 ? selected + 1 : selected - 1;
				if (position < 0 || position >= getChildCount()) {
					return false;
				}
				setSelection(position);
				return true;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(final Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		selected = 0;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public void setOnViewSwitchListener(final ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setFlowIndicator(final FlowIndicator flowIndicator) {
		this.indicator = flowIndicator;
		if (flowIndicator != null) {
			flowIndicator.setViewFlow(this);
			flowIndicator.onSwitched(getSelectedView(), selected);
		}
	}

	@Override
	public View getSelectedView() {
		return selected < getChildCount() ? getChildAt(selected) : null;
	}

	/** Shows the page at the position and tells the listener and the indicator. */
	@Override
	public void setSelection(final int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		selected = position;
		showSelected();
		if (switchListener != null) {
			switchListener.onSwitched(getSelectedView(), selected);
		}
	}

	/** Creates a view for every page of the adapter; the shown position stays where it can. */
	private void rebuild() {
		// Every page's view is created at once here, whereas ViewFlow keeps only a few views on
		// each side of the shown one.
		removeAllViewsInLayout();
		final int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final View page = adapter.getView(i, null, this);
			addViewInLayout(page, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		selected = Math.max(0, Math.min(selected, count - 1));
		showSelected();
	}

	private void showSelected() {
		for (int i = 0; i < getChildCount(); i++) {
			// Pages switch by visibility, with no sliding; ViewFlow scrolls horizontally between
			// pages as the finger moves.
			getChildAt(i).setVisibility(i == selected ? View.VISIBLE : View.GONE);
		}
		if (indicator != null) {
			indicator.onSwitched(getSelectedView(), selected);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Every touch is watched for a fling, also those that a page itself handles.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		final View page = getSelectedView();
		if (page != null) {
			measureChild(page, widthMeasureSpec, heightMeasureSpec);
			width = page.getMeasuredWidth();
			height = page.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
		if (page != null) {
			page.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		final View page = getSelectedView();
		if (page != null) {
			page.layout(0, 0, right - left, bottom - top);
		}
	}
}
