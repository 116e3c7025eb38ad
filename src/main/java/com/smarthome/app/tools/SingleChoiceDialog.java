/*
 * Shows a list of text options inside a bottom dialog and reports one chosen index. create builds
 * the dialog, setOptions fills it, and show displays it, so setOptions must run before show
 * because it sets both the content view and the positive button. Tapping a row only moves
 * curSelection and redraws the list. The listener receives that index only when the positive
 * button is pressed.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altafen.smarthome.R;

public class SingleChoiceDialog {
	BottomDialog dlg;
	ListView listView;
	String [] optionsStr;
	Context context;
	int curSelection;
	public static interface OnItemSelectedListener{
		void onItemSelected(int index);
	}
	
	/**
	 * The constructor is package-private, so callers outside the package get an instance only
	 * here, with dlg already built as non-modal and given a negative button.
	 */
	public static SingleChoiceDialog create(Activity activity){
		SingleChoiceDialog cd = new SingleChoiceDialog(activity);
		cd.dlg = BottomDialog.create_2(activity);
		cd.dlg.modal(false).negativeButton();
		
		return cd;
	}
	SingleChoiceDialog(Context cxt){
		context = cxt;
	}
	public SingleChoiceDialog setTitle(String t){
		dlg.setTitle(t);
		return this;
	}

	public void show(){
		dlg.show();
	}
	public void dismiss(){
		dlg.dismiss();
	}

	public SingleChoiceDialog setOptions(String []options, final OnItemSelectedListener listener){
		return setOptions(options, 0, listener);
	}
	/**
	 * Picks the last option equal to sel, or 0 when none matches; for {"a","b","a"} and sel "a"
	 * the index is 2. sel must not be null, since sel.equals is called on it.
	 */
	public SingleChoiceDialog setOptions(String []options, String sel,final OnItemSelectedListener listener){
		int ind = 0;
		for (int i = 0; i < options.length; ++i)
			if (sel.equals(options[i]))
				ind = i;
		return setOptions(options, ind, listener);
	}
	/**
	 * select is not range-checked: out of range, no row is highlighted, and a confirm without a
	 * tap reports that value. Each call builds a new list and replaces the content view and the
	 * positive button.
	 */
	public SingleChoiceDialog setOptions(String []options, int select,final OnItemSelectedListener listener){
		optionsStr = options;
		this.curSelection = select;
		/*容器*/
		FrameLayout container = new FrameLayout(context);
		container.setPadding(0,(int) ScreenUtils.dpToPx(context, 10), 0, ((int) ScreenUtils.dpToPx(context, 10)));

		listView = new ListView(context);
		container.addView(listView);
		((FrameLayout.LayoutParams)listView.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
		// A transparent selector and divider leave the row highlight to the background that
		// getView sets.
		Drawable dTransparent = context.getResources().getDrawable(android.R.color.transparent);
		listView.setSelector(dTransparent);
		listView.setDivider(dTransparent);

		dlg.positiveButton("确定", new Dialog.OnClickListener(){
			public boolean onClick(Dialog dlg) {
				if(listener != null){
					listener.onItemSelected(curSelection);
				}
				return true;
			}	
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// notifyDataSetChanged makes the visible rows rebind, so the old highlight clears
				// and the tapped row gets it.
				curSelection = position;
				((BaseAdapter)(listView.getAdapter())).notifyDataSetChanged();
			}
		});
		listView.setAdapter(new BaseAdapter() {

			public int getCount() {
				return optionsStr.length;
			}

			public Object getItem(int arg0) {
				return null;
			}

			public long getItemId(int arg0) {
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {

				TextView tv = (TextView) convertView;
				if(tv == null)
					tv = new TextView(context);
				tv.setText(optionsStr[position]);
				Resources res = context.getResources();
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(0, (int) ScreenUtils.dpToPx(context, 7), 0, (int) ScreenUtils.dpToPx(context, 7));
				tv.setTextSize(16);
				// Both branches set background and text color, so a recycled TextView never keeps
				// a previous row's highlight.
				if(position == curSelection){
					tv.setBackgroundResource(R.drawable.setting_listitem_both);
					tv.setTextColor(res.getColor(R.color.appcolor1));
				}
				else{
					tv.setBackgroundColor(res.getColor(android.R.color.transparent));
					tv.setTextColor(res.getColor(R.color.appcolor7));
				}
				return tv;
			}});
		
		dlg.setContentView(container);
		return this;
	}
}
