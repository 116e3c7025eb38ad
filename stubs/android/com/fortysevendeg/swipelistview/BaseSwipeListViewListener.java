/*
 * Own stand-in for BaseSwipeListViewListener of the 47deg android-swipelistview library, written for this
 * project from its only caller (ui/Activity_Autolist). The library is served by no package registry.
 */
package com.fortysevendeg.swipelistview;

/**
 * SwipeListViewListener with empty bodies, so a caller overrides only what it needs.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}
}
