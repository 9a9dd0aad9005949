/*
 * Lays out one view per adapter item in a single row and scrolls the row with scrollTo. setAdapter
 * and the DataSetObserver set dataChanged, then the next onMeasure rebuilds every child from the
 * adapter and onLayout places them left to right. A GestureDetector turns touches into drags,
 * Scroller flings advanced in computeScroll, and item clicks. Every scroll offset passes through
 * clamp, which keeps it between 0 and getMaxScrollX.
 */
package com.velralio.unitgroup.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向滑动的列表
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged = true;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching stops a running fling. Returning true makes dispatchTouchEvent report
				// the down as handled, so the rest of the gesture reaches this view.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A mostly horizontal drag asks the parent not to intercept, so an enclosing
				// vertical scroller does not take it over.
				if (getParent() != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scrollTo(clamp(getScrollX() + (int) distanceX), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// velocityX is negated because a leftward fling has a negative velocity but must
				// increase scrollX.
				scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				int y = (int) e.getY();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
						// The child index equals the adapter position because onMeasure adds one
						// child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataChanged = true;
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			removeAllViewsInLayout();
			if (adapter != null) {
				for (int i = 0; i < adapter.getCount(); i++) {
					// Views are not reused: every rebuild asks the adapter for each item with a
					// null convertView.
					View child = adapter.getView(i, null, this);
					LayoutParams lp = child.getLayoutParams();
					if (lp == null) {
						lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					}
					addViewInLayout(child, -1, lp, true);
				}
			}
			dataChanged = false;
		}
		int maxHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// Only a positive fixed width is measured exactly. WRAP_CONTENT or MATCH_PARENT
			// children are measured without a limit and take their natural width.
			int childWidthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			totalWidth += child.getMeasuredWidth();
		}
		int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// Re-clamps so that a shorter list or a wider view does not leave the offset past the new
		// end.
		scrollTo(clamp(getScrollX()), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first and the detector always sees it afterwards, so dragging
		// works even over children that consume touches.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Runs during drawing; postInvalidate requests the next frame until the fling is
			// finished.
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidate();
		}
	}

	private int getMaxScrollX() {
		if (getChildCount() == 0) {
			return 0;
		}
		// Example: three 100-px children with no padding in a 250-px view give contentRight 300
		// and a maximum of 50. Content narrower than the view gives 0.
		int contentRight = getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, contentRight - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, getMaxScrollX()));
	}
}
