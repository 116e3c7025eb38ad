/*
 * Own stand-in for com.fortysevendeg.swipelistview.SwipeListView (47deg android-swipelistview), written
 * for this project from its only caller (ui/Activity_Autolist) and its layout. The library is served by
 * no package registry, so this is a small ListView with plain touch handling and setTranslationX.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.altafen.smarthome.R;

/**
 * A ListView whose rows slide left to show their back view. Each row holds a front container (id given
 * by swipeFrontView) over a back container (id given by swipeBackView). A horizontal drag to the left
 * moves the front view by -(rowWidth - offsetLeft) and leaves the row open; a tap on a closed row calls
 * onClickFrontView. Clickable controls inside a row keep their own clicks. Vertical scrolling works as in
 * a ListView and closes the opened row.
 */
public class SwipeListView extends ListView {
	// Values of the swipeMode and swipeActionLeft enums (res/values/attrs_swipe.xml).
	public static final int SWIPE_MODE_NONE = 0;
	public static final int SWIPE_MODE_BOTH = 1;
	public static final int SWIPE_MODE_RIGHT = 2;
	public static final int SWIPE_MODE_LEFT = 3;
	public static final int SWIPE_ACTION_REVEAL = 0;
	public static final int SWIPE_ACTION_DISMISS = 1;
	public static final int SWIPE_ACTION_CHOICE = 2;

	private final int frontViewId;
	// Read so the layout may name it; the back view stays in place under the front view and needs
	// no handling here.
	private final int backViewId;
	private final int swipeMode;
	// Only reveal is implemented; with dismiss or choice rows do not swipe.
	private final int swipeActionLeft;
	private float offsetLeft;
	private final int touchSlop;

	private SwipeListViewListener listener;
	private ListAdapter observedAdapter;
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			listChanged();
		}

		@Override
		public void onInvalidated() {
			listChanged();
		}
	};

	// The open row, or INVALID_POSITION and null.
	private int openedPosition = INVALID_POSITION;
	private View openedFront;

	// The current gesture.
	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View downRow;
	private View downFront;
	private boolean moved;
	private boolean swiping;
	private boolean closedOnDown;
	private float startTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		frontViewId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		backViewId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets how much of the row the open front view still covers, in pixels.
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/**
	 * Slides the open row's front view back.
	 */
	public void closeOpenedItems() {
		if (openedFront != null) {
			openedFront.setTranslationX(0);
		}
		openedFront = null;
		openedPosition = INVALID_POSITION;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataObserver);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		closeOpenedItems();
	}

	private void listChanged() {
		closeOpenedItems();
		if (listener != null) {
			listener.onListChanged();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startGesture(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Takes the gesture from a row's child control once it becomes a horizontal swipe.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			checkSwipeStart(ev);
		}
		if (swiping) {
			handleSwipe(ev);
			return true;
		}
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP && !moved && !closedOnDown && downRow != null) {
			// A tap that no child control took.
			if (downPosition == openedPosition) {
				closeOpenedItems();
			} else if (listener != null) {
				listener.onClickFrontView(downPosition);
			}
		}
		return handled;
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		moved = false;
		swiping = false;
		closedOnDown = false;
		downRow = null;
		downFront = null;
		downPosition = pointToPosition((int) downX, (int) downY);
		if (downPosition != INVALID_POSITION) {
			downRow = getChildAt(downPosition - getFirstVisiblePosition());
			if (downRow != null && frontViewId != 0) {
				downFront = downRow.findViewById(frontViewId);
			}
		}
		// Touching anywhere else closes the open row; that touch is no tap.
		if (openedPosition != INVALID_POSITION && openedPosition != downPosition) {
			closeOpenedItems();
			closedOnDown = true;
		}
	}

	/**
	 * Decides, once the finger has moved past the touch slop, between a vertical scroll (left to the
	 * ListView) and a horizontal swipe of the touched row. Returns true while swiping.
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		if (swiping) {
			return true;
		}
		if (moved) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			moved = true;
			closeOpenedItems();
			return false;
		}
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			moved = true;
			if (downFront != null && (downPosition == openedPosition || (dx < 0 && canSwipeLeft()))) {
				swiping = true;
				startTranslation = downFront.getTranslationX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Ends the ListView's own press and scroll tracking of this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
		}
		return false;
	}

	private boolean canSwipeLeft() {
		return (swipeMode == SWIPE_MODE_BOTH || swipeMode == SWIPE_MODE_LEFT)
				&& swipeActionLeft == SWIPE_ACTION_REVEAL;
	}

	private void handleSwipe(MotionEvent ev) {
		float distance = Math.max(0, downRow.getWidth() - offsetLeft);
		float x = startTranslation + ev.getX() - downX;
		x = Math.max(-distance, Math.min(0, x));
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			downFront.setTranslationX(x);
			if (listener != null) {
				listener.onMove(downPosition, x);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			if (distance > 0 && x < -distance / 2) {
				// Past half way: the row stays open.
				downFront.setTranslationX(-distance);
				openedPosition = downPosition;
				openedFront = downFront;
			} else {
				downFront.setTranslationX(0);
				if (openedPosition == downPosition) {
					openedPosition = INVALID_POSITION;
					openedFront = null;
				}
			}
			break;
		}
	}
}
