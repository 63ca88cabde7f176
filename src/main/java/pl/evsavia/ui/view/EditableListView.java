/*
 * ListView whose rows can be dragged to a new position or deleted with a button in the row.
 * setAdapter wraps the caller's adapter in AdapterWithHoles. The wrapper shifts rows to close the
 * slot of the dragged row and opens an invisible hole where that row would land. onTouchEvent
 * moves the hole as the finger moves, dispatchDraw paints the dragged row under the finger, and on
 * release the drop listener gets the old and new positions. Only the display is reordered; the
 * wrapped data is left unchanged. Dragging and deletion are enabled only while their listener is
 * set, and setAdapter clears both listeners.
 */
package pl.evsavia.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import pl.evsavia.R;

public class EditableListView extends ListView {

	static class AdapterWithHoles extends BaseAdapter {
		private boolean allowMoving = true;
		private boolean allowDeletion = true;
		/**
		 * -1 means no drag is in progress; when both this and removedPosition are -1, positions
		 * map one to one.
		 */
		private int holePosition = -1;
		private int removedPosition = -1;
		private final ListAdapter adapter;
		OnItemRemovedListener removeListener;
		/**
		 * Forwards change notifications from the wrapped adapter to the list.
		 */
		private final DataSetObserver observer = new AdapterDataObserver(this);

		public AdapterWithHoles(final ListAdapter adapter) {
			this.adapter = adapter;
			// A null adapter gives an empty list.
			if (adapter != null) {
				adapter.registerDataSetObserver(observer);
			}
		}

		/** Stops following the wrapped adapter once the list shows another wrapper. */
		final void release() {
			if (adapter != null) {
				adapter.unregisterDataSetObserver(observer);
			}
		}

		public final void setRemovedItem(int position) {
			this.removedPosition = position;
		}

		public int getRemovedItem() {
			return removedPosition;
		}

		public int getHole() {
			return holePosition;
		}

		public final void setHole(int position) {
			this.holePosition = position;
		}

		@Override
		public final int getCount() {
			return adapter == null ? 0 : adapter.getCount();
		}

		@Override
		public Object getItem(int pos) {
			return adapter.getItem((int) this.getItemId(pos));
		}

		/**
		 * Maps a displayed position to a wrapped position. With removed 2 and hole 5, displayed 2,
		 * 3 and 4 show sources 3, 4 and 5, and 5 stays 5 as the hidden hole. With removed 5 and
		 * hole 2, displayed 3, 4 and 5 show sources 2, 3 and 4.
		 */
		@Override
		public long getItemId(int pos) {
			// The same mapping as getView's.
			return pos < holePosition && pos >= removedPosition ? pos + 1
					: pos > holePosition && pos <= removedPosition ? pos - 1 : pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			View view;

			// Passes null instead of convertView, so recycled views are never handed to the
			// wrapped adapter.
			if (pos < holePosition && pos >= removedPosition) {
				view = adapter.getView(pos + 1, null, parent);
			} else if (pos > holePosition && pos <= removedPosition) {
				view = adapter.getView(pos - 1, null, parent);
			} else {
				view = adapter.getView(pos, null, parent);
			}

			// The hole row keeps its size but is not drawn, which leaves a gap.
			if (pos == holePosition) {
				view.setVisibility(View.INVISIBLE);
			}

			if (!allowMoving) {
				// android.R.id.icon is the drag handle, which is hidden while moving is off;
				// android.R.id.icon1 is the delete button.
				View dragIcon = view.findViewById(android.R.id.icon);
				if (dragIcon != null) {
					dragIcon.setVisibility(View.GONE);
				}
			}

			View deleteView = view.findViewById(android.R.id.icon1);
			if (deleteView != null) {
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (removeListener != null) {
							// Reports the displayed position, not the mapped one.
							removeListener.itemRemoved(pos);
						}
					}
				});
				if (!isAllowDeletion()) {
					view.findViewById(android.R.id.icon1).setVisibility(View.GONE);
				}
			}

			return view;
		}

		public void setAllowMoving(boolean allowMoving) {
			this.allowMoving = allowMoving;
		}

		public void setAllowDeletion(boolean allowDeletion) {
			this.allowDeletion = allowDeletion;
		}

		public boolean isAllowDeletion() {
			return this.allowDeletion;
		}

		private static class AdapterDataObserver extends DataSetObserver {
			private final AdapterWithHoles holesAdapter;

			public AdapterDataObserver(final AdapterWithHoles holesAdapter) {
				this.holesAdapter = holesAdapter;
			}

			@Override
			public void onChanged() {
				holesAdapter.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				holesAdapter.notifyDataSetInvalidated();
			}
		}

		public void setRemoveListener(OnItemRemovedListener removeListener) {
			this.removeListener = removeListener;
		}
	}

	public EditableListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setSelector(R.drawable.list_item_selector);
	}

	public EditableListView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setSelector(R.drawable.list_item_selector);
	}

	private OnItemDroppedListener dropListener;
	private OnItemRemovedListener removeListener;

	private AdapterWithHoles adapter;
	private boolean dragging;
	private float prevPos;
	private View draggedView;
	private float dragPos;

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// Unregisters the old wrapper so the previous adapter stops notifying it.
		if (this.adapter != null) {
			this.adapter.release();
		}
		super.setAdapter(this.adapter = new AdapterWithHoles(adapter));
		// A new adapter starts with dragging and deletion off. The listener setters use the
		// wrapper, so they must be called after setAdapter.
		setOnItemDroppedListener(null);
		setOnItemRemovedListener(null);
	}

	public void setOnItemRemovedListener(final OnItemRemovedListener listener) {
		this.removeListener = listener;
		adapter.setAllowDeletion(removeListener != null);
		adapter.setRemoveListener(listener);
		refreshList();
	}

	public OnItemRemovedListener getOnItemRemovedListener() {
		return removeListener;
	}

	public void setOnItemDroppedListener(final OnItemDroppedListener dropListener) {
		this.dropListener = dropListener;
		adapter.setAllowMoving(dropListener != null);
		refreshList();
	}

	public OnItemDroppedListener getOnItemDroppedListener() {
		return dropListener;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {

		// With no drop listener the view acts as a plain ListView; the delete buttons take their
		// own clicks.
		if (dropListener == null) {
			return super.onTouchEvent(ev);
		}

		if (dropListener != null) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// The row under the finger becomes both the removed item and the first hole.
				int removedItem = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (removedItem == AdapterView.INVALID_POSITION) {
					return true;
				}

				// Child indices count from the first visible row.
				draggedView = getChildAt(removedItem - getFirstVisiblePosition());
				if (draggedView == null) {
					draggedView = getAdapter().getView(removedItem - getFirstVisiblePosition(), null, this);
				}

				// A drag starts only if the touch falls inside the handle. The handle's rectangle
				// is put into list coordinates by adding the row's top. Touches elsewhere go to
				// ListView.
				View moveButton = draggedView.findViewById(android.R.id.icon);
				Rect handleRect = new Rect(moveButton.getLeft(), draggedView.getTop() + moveButton.getTop(),
						moveButton.getLeft() + moveButton.getWidth(), draggedView.getTop() + moveButton.getTop()
								+ moveButton.getHeight());
				if (!handleRect.contains((int) ev.getX(), (int) ev.getY())) {
					return super.onTouchEvent(ev);
				}

				// dragPos is the top edge of the floating row, which is centred on the finger: a
				// touch at y 300 on an 80px row gives 260.
				dragPos = ev.getY() - (draggedView.getHeight() / 2f);
				prevPos = ev.getY();
				adapter.setRemovedItem(removedItem);
				adapter.setHole(removedItem);
				refreshList();
				dragging = true;

			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (!dragging) {
					return super.onTouchEvent(ev);
				}

				// Moves the floating row by the finger's change since the last event.
				dragPos -= (prevPos - ev.getY());
				prevPos = ev.getY();

				int swapWith = pointToPosition((int) ev.getX(), (int) ev.getY());
				if (swapWith != AdapterView.INVALID_POSITION) {
					// The hole follows whichever row is under the finger.
					adapter.setHole(swapWith);
					refreshList();
				}

				// Autoscroll only when there are more than two items: each move event shifts the
				// second visible row by a fifth of how far the floating row overshoots an edge. A
				// dragPos of -40 moves it 8px down.
				if (adapter.getCount() > 2) {
					if (dragPos < 0) {
						View v = getChildAt(1);
						if (v != null) {
							int top = v.getTop();
							int pos = getFirstVisiblePosition() + 1;
							int change = Math.round(-dragPos / 5);
							setSelectionFromTop(pos, top + change);
						}
					} else if (dragPos + draggedView.getHeight() > getHeight()) {
						View v = getChildAt(1);
						if (v != null) {
							int top = v.getTop();
							int pos = getFirstVisiblePosition() + 1;
							int change = Math.round((dragPos + draggedView.getHeight() - getHeight()) / 5);
							setSelectionFromTop(pos, top - change);
						}
					}
				}

				// Redraws so that dispatchDraw paints the floating row at its new position.
				invalidate();
			} else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
				if (!dragging) {
					return super.onTouchEvent(ev);
				}

				dragging = false;
				// Dropping back where the drag started does not call the listener.
				if (adapter.getRemovedItem() != adapter.getHole()) {
					dropListener.itemDropped(adapter.getRemovedItem(), adapter.getHole());
				}
				refreshList();
				adapter.setHole(-1);
				adapter.setRemovedItem(-1);
				draggedView = null;
			}
		}
		return true;
	}

	/**
	 * Setting the adapter on ListView again rebuilds every row. The first visible position and its
	 * top offset are saved and restored so the list does not jump. With no children, nothing is
	 * refreshed.
	 */
	private void refreshList() {
		int pos = getFirstVisiblePosition();
		View v = getChildAt(0);
		if (v != null) {
			int top = v.getTop();
			super.setAdapter(adapter);
			setSelectionFromTop(pos, top);
		}
	}

	@Override
	protected void dispatchDraw(final Canvas canvas) {
		super.dispatchDraw(canvas);
		// The floating row is painted over the children, offset by dragPos.
		if (dragging) {
			canvas.save();
			canvas.translate(0, dragPos);
			draggedView.draw(canvas);
			canvas.restore();
		}
	}

	public interface OnItemDroppedListener {

		/**
		 * oldPosition is the row picked up and newPosition the hole where it was released.
		 */
		void itemDropped(int oldPosition, int newPosition);
	}

	public interface OnItemRemovedListener {

		void itemRemoved(int position);
	}

}
