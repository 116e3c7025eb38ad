/*
 * A ViewPager that owns its adapter and a list of page views. Callers add or clear pages, and each
 * change notifies the adapter. Because getItemPosition always returns POSITION_NONE, every notify
 * makes the pager drop its current pages and instantiate them again from viewList, so what it
 * shows follows the list after any add or clear.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** 公共ViewPager类 **/
public class CommonViewPager extends ViewPager {
	ThisPagerAdapter adapter = null;
	// 需要显示的View组成的List集合
	private List<View> viewList = null;

	public CommonViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 初始化viewList集合
		viewList = new ArrayList<View>();
		// 初始化自定义ThisPagerAdapter的对象
		adapter = new ThisPagerAdapter();
		// 将自定义的ThisPagerAdapter对象设置给ViewPager
		setAdapter(adapter);
	}

	public void clearPages() {
		viewList.clear();
		adapter.notifyDataSetChanged();
	}

	public void addPage(View v) {
		viewList.add(v);
		adapter.notifyDataSetChanged();
	}

	/**
	 * ind must be in 0..getPageCount()-1, or List.get throws IndexOutOfBoundsException.
	 */
	public View getPage(int ind) {
		return viewList.get(ind);
	}

	public int getPageCount() {
		return viewList.size();
	}

	// 自定义的PagerAdapter
	class ThisPagerAdapter extends PagerAdapter {

		public ThisPagerAdapter() {
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is attached directly and also returned as the key, matching
			// isViewFromObject and the cast in destroyItem.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
