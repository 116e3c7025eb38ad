/*
 * A list adapter for the steps of a scene, one row per map with "name" and "time" keys. Each row
 * shows its 1-based number, the step name, and a delay taken from the previous step's time, then
 * posts a Fragment_sence.NofityCallback that gets the row's holder, position, delay in
 * milliseconds and handler. The static rowStarted array is sized one past the list, and only slot
 * 0 is preset to true.
 */
package com.smarthome.app.tools;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.ui.Fragment_sence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChangjingAdapter extends BaseAdapter {
	public final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView time;
		public TextView index;

	}
	
	/**
	 * mlist must be non-null because its size sets the length of rowStarted. Since rowStarted is
	 * static, each new adapter replaces the array every other adapter sees.
	 */
	ChangjingAdapter(Context context, List<Map<String, String>> mlist) {
		list = mlist;
		mInflater = LayoutInflater.from(context);
		rowStarted = new boolean[mlist.size() + 1];
		rowStarted[0] = true;
	}

	public static boolean[] rowStarted;
	private LayoutInflater mInflater;
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	public int getCount() {
		return list.size();
	}

	/**
	 * Rows are built only from position in getView, so no item object or id is handed out here.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.changjing_row_view, null);
			holder.img = (ImageView) convertView.findViewById(R.id.rowview_img);
			holder.name = (TextView) convertView.findViewById(R.id.rowview_name);
			holder.time = (TextView) convertView.findViewById(R.id.rowview_text);
			holder.index = (TextView) convertView.findViewById(R.id.rowview_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused row is filled again and starts its own countdown; its tick stays hidden
		// until that countdown ends. Position 0 is shown as "1".
		holder.img.setVisibility(View.INVISIBLE);
		holder.index.setText(position + 1 + "");
		holder.name.setText(list.get(position).get("name"));
		
		// 每行显示的是上一条指令的延时，第一行固定为0.1秒
		String time = "";
		if(position == 0){
			time = "0.1";
		}else{
			time = list.get(position - 1).get("time");
			
		}
		// A step time of "1.5" gives d = 1.5 and t = 1500 ms. A non-numeric time throws
		// NumberFormatException, and a missing "time" key throws NullPointerException.
		Double d = Double.parseDouble(time);
		int t = (int)(d * 1000);
		Log.v("124", "time:"+t);

		
		holder.time.setText(time + "s");
		// A Handler made with no looper argument binds to the calling thread's looper, so the
		// callback runs on the thread that called getView.
		Handler handler = new Handler();
		Fragment_sence.NofityCallback ncb = new Fragment_sence().new NofityCallback(holder, position, t,handler); 
		// The callback is given a reference to itself and then first runs 5 ms after posting.
		ncb.setCallback(ncb);
		handler.postDelayed(ncb, 5);
		return convertView;
	}
}
