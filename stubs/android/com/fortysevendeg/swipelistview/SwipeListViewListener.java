/*
 * Own stand-in for the listener interface of the 47deg android-swipelistview library, written for this
 * project from its only caller (ui/Activity_Autolist). The library is served by no package registry, so
 * this keeps just the callbacks that caller uses.
 */
package com.fortysevendeg.swipelistview;

/**
 * Callbacks of a SwipeListView.
 */
public interface SwipeListViewListener {

	/** A row's front view was tapped; position is the adapter position. */
	void onClickFrontView(int position);

	/** The adapter's data changed (or was invalidated). */
	void onListChanged();

	/** A row's front view is being dragged; x is its current translation in pixels. */
	void onMove(int position, float x);
}
