/*
 * A bottom popup that lists the steps of the current scene. When a step array is given, it first
 * inserts an execution record into ihf_recordebase, then turns each JSON step into a name/time map
 * and binds the maps through ChangjingAdapter. With a null array it only shows the scene name and
 * a no-task message. The scene name is read from the static Fragment_sence.name, so that field
 * must be set before construction. The button and a second showPopupWindow call both dismiss the
 * popup.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.broadcast.AutoTaskReceiver;
import com.smarthome.app.sqlites.ihf_recordebase;
import com.smarthome.app.ui.Fragment_sence;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangjingZhixingPopupWindown extends PopupWindow {

	private View conentView;

	public ChangjingZhixingPopupWindown(final Context context,JSONArray sencework) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		conentView = inflater.inflate(R.layout.changjing_zhixing, null);
		this.setContentView(conentView);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_input_bg_1));

		TextView button = (TextView) conentView.findViewById(R.id.changjing_button);
		TextView name = (TextView) conentView.findViewById(R.id.changjing_name);
		ListView listview = (ListView) conentView.findViewById(R.id.changjing_listview);
		if (sencework != null) {
			ihf_recordebase recod = new ihf_recordebase();
			ContentValues valuerecod = new ContentValues();
			valuerecod.put("recordlightid", 0);
			valuerecod.put("recordlightname", Fragment_sence.name);
			// Reading and then clearing the static flag means one broadcast marks only the next
			// record as operation 1; every later open records 0 until the flag is set again.
			if(AutoTaskReceiver.isBroadcast){
				valuerecod.put("recordoperation", 1);
				AutoTaskReceiver.isBroadcast = false;
			}else{
				valuerecod.put("recordoperation", 0);
			}
			// Stored in epoch milliseconds.
			valuerecod.put("recordopertime", Calendar.getInstance().getTimeInMillis());
			recod.Insert(context, valuerecod);
			name.setText(Fragment_sence.name);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			try {
				for (int i = 0; i < sencework.length(); i++) {
					// getString throws JSONException when a step lacks a key. That exception ends
					// the whole loop, and the catch below swallows it.
					JSONObject jsonobjsencework = (JSONObject) sencework.opt(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", jsonobjsencework.getString("telconindexname"));
					map.put("time", jsonobjsencework.getString("telconindextime"));
					list.add(map);

					// A new adapter is set after each step is added, and each one replaces the
					// static rowStarted. If a later step fails to parse, the list still shows the
					// steps read before it.
					ChangjingAdapter adapter = new ChangjingAdapter(context, list);
					listview.setAdapter(adapter);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			name.setText(Fragment_sence.name + "还没有自动任务~");
		}

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});
	}

	/**
	 * 显示popupWindow
	 */
	public void showPopupWindow(View parent) {
		// Each call toggles the popup: it shows at the bottom of the parent's window, or closes if
		// already open.
		if (!this.isShowing()) {
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
