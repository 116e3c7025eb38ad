/*
 * Shows the scheduled tasks stored through bendi_autotask in a swipe list and keeps their alarms
 * in step with the database. onResume reloads the rows through getTaskList, which parses each
 * row's time JSON into an AutoTaskItem, and hands the list to the adapter. Each row's switch
 * rewrites the stored mode and either sets or cancels a daily repeating alarm. The row's button
 * deletes the task and cancels its alarm. Both handlers share the AlarmManager fetched in
 * onCreate, and tapping a row opens Activity_Autobianji with the task id.
 */
package com.smarthome.app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.altafen.smarthome.R;
import com.smarthome.app.broadcast.AutoTaskReceiver;
import com.smarthome.app.model.AutoTaskItem;
import com.smarthome.app.sqlites.bendi_autotask;
import com.smarthome.app.tools.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动任务列表：显示定时任务，可启用/停用、编辑或删除任务。
 */
public class Activity_Autolist extends Activity_Base {

	private SwipeListView listView;
	ListViewAdapter listAdapter;
	AlarmManager alarmManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.autolist);
		setActionBarTitle("自动列表");
		initActionBarMenu();
		initView();
		alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
	}
	
	void initView(){
		listView=(SwipeListView) findViewById(R.id.auto_list);
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
				AutoTaskItem item=(AutoTaskItem) listView.getItemAtPosition(position);
				Intent i=new Intent(Activity_Autolist.this,Activity_Autobianji.class);
				i.putExtra("id",item.id);
				startActivity(i);
			}
			@Override
			public void onListChanged() {
				listView.closeOpenedItems();
			}
			@Override
			public void onMove(int position, float x) {
				super.onMove(position, x);
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int btnWidth=(int)ScreenUtils.dpToPx(this, 100);
		// A swiped row stops at screen width minus 100 dp, leaving 100 dp of the back view
		// showing. For example, on a 1080-px-wide screen where 100 dp is 300 px, the offset is 780
		// px.
		int offsetLeft=dm.widthPixels-btnWidth;
		listView.setOffsetLeft(offsetLeft);
		listAdapter=new ListViewAdapter();
		listView.setAdapter(listAdapter);
	}

	/**
	 * Reloads from the database every time the screen returns, so tasks changed in
	 * Activity_Autobianji appear. setSource replaces the adapter's list rather than merging into
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listAdapter.setSource(getTaskList());
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * autotaskquerytime must hold JSON with hour, minute and a seven-entry boolean xingqi array,
	 * where index 0 is Sunday to match XingqiDef. If parsing fails, the trace is printed and the
	 * item is still added with only the fields set before the failure.
	 */
	List<AutoTaskItem> getTaskList(){
		List<AutoTaskItem> list=new ArrayList<AutoTaskItem>();
		bendi_autotask at=new bendi_autotask();
		Cursor c=at.Query(this, null);
		while(c.moveToNext()){
			AutoTaskItem item=new AutoTaskItem();
			item.name=c.getString(c.getColumnIndex("autotaskname"));
			String query=c.getString(c.getColumnIndex("autotaskquerytime"));
			try {
				JSONObject obj=new JSONObject(query);
				item.hour=obj.getInt("hour");
				item.minute=obj.getInt("minute");
				JSONArray bArr=obj.getJSONArray("xingqi");
				for(int i=0;i<7;i++){
					item.xingqi[i]=bArr.getBoolean(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			item.mode=c.getInt(c.getColumnIndex("aototaskdevmode"));
			item.huijia=(item.mode==1||item.mode==3);
			item.lijia=(item.mode==2|item.mode==3);
			item.id=c.getInt(c.getColumnIndex("id"));
			list.add(item);
		}
		c.close();
		at.closeDb();
		return list;
	}
	
	void initActionBarMenu(){
		addActionBarMenu("历史", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(Activity_Autolist.this, Activity_History.class);
		    	startActivity(intent);
			}
		});
	}

	/**
	 * Both row handlers read and change this same list by position, which they take from the tags
	 * set in getView.
	 */
	class ListViewAdapter extends BaseAdapter{
		final String[] XingqiDef={"周日","周一","周二","周三","周四","周五","周六",};
		List<AutoTaskItem> list=null;
		
		public ListViewAdapter(){
			list=new ArrayList<AutoTaskItem>();
		}
		
		public void setSource(List<AutoTaskItem> l){
			list=l;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=LayoutInflater.from(Activity_Autolist.this).inflate(R.layout.autolist_item, parent,false);
			TextView tv1=(TextView) view.findViewById(R.id.textView1);
			TextView tv2=(TextView) view.findViewById(R.id.textView2);
			TextView tv3=(TextView) view.findViewById(R.id.textView3);
			AutoTaskItem item=list.get(position);
			// Only minutes are zero-padded: hour 7, minute 5 gives "7:05".
			String timeStr=item.hour+":"+(item.minute<10?("0"+item.minute):item.minute);
			tv1.setText(timeStr);
			tv2.setText(item.name);
			String xingqiString="";
			// Selected days are joined in Sunday-first order, so true at indexes 1 and 3 gives
			// "周一,周三".
			for(int i=0;i<7;i++){
				if(item.xingqi[i]){
					if(xingqiString.length()>0) xingqiString+=",";
					xingqiString+=XingqiDef[i];
				}
			}
			if(xingqiString.length()==0) xingqiString="未设置日期";
			tv3.setText(xingqiString);
			
			// mode >= 10 表示任务已停用
			Switch sw=(Switch) view.findViewById(R.id.switch1);
			sw.setTag(position);
			// The checked state is set before the listener is attached, so drawing a row does not
			// reschedule the task or write to the database.
			if(item.mode>=10) sw.setChecked(false);
			else sw.setChecked(true);
			Log.d("TAG", "id: " + item.id + ", " + item.mode);
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int ind=(Integer) buttonView.getTag();
					AutoTaskItem item=list.get(ind);
					Intent it = new Intent(Activity_Autolist.this, AutoTaskReceiver.class);
					it.putExtra("id", item.id);
					it.putExtra("msg", "闹钟事件发生了");
					// The receiver class and the request code, id plus
					// ALARM_PENDING_INTENT_TAG_BASE, match the delete handler's, so cancel finds
					// the same alarm. Extras are not part of that match.
					PendingIntent pi = PendingIntent.getBroadcast(Activity_Autolist.this, item.id+AutoTaskItem.ALARM_PENDING_INTENT_TAG_BASE, it,
							PendingIntent.FLAG_UPDATE_CURRENT);
					
					bendi_autotask at=new bendi_autotask();
					ContentValues value=new ContentValues();
					// Any disabled offset is stripped first, then 10 is added when switched off.
					// So mode 13 switched on becomes 3, and mode 3 switched off becomes 13.
					item.mode%=10;
					item.mode=isChecked?item.mode:item.mode+10;
					value.put("aototaskdevmode", item.mode);
					at.Update(Activity_Autolist.this, value, "id="+item.id);
					if(isChecked){
						// The alarm repeats every 86,400,000 ms, one day, starting from the time
						// getTriggerTime computes.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								Activity_Autobianji.getTriggerTime(item.hour, item.minute), 24 * 60 * 60 * 1000L, pi);
					}else{
						alarmManager.cancel(pi);
					}
				}
			});
			
			View btn2=view.findViewById(R.id.button2);
			btn2.setTag(position);	
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The task is removed from the list, its row deleted by id and its alarm
					// cancelled. The redraw then gives the remaining rows fresh position tags.
					int ind=(Integer) v.getTag();
					AutoTaskItem item=list.get(ind);
					list.remove(ind);
					bendi_autotask at=new bendi_autotask();
					String cond="id="+item.id;
					at.Delete(Activity_Autolist.this, cond);
					Intent it = new Intent(Activity_Autolist.this, AutoTaskReceiver.class);
					PendingIntent pi = PendingIntent.getBroadcast(Activity_Autolist.this, item.id+AutoTaskItem.ALARM_PENDING_INTENT_TAG_BASE, it,
							PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pi);
					listAdapter.notifyDataSetChanged();
					Toast.makeText(Activity_Autolist.this, "任务已删除", Toast.LENGTH_SHORT).show();
				}
			});
			return view;
		}
	}
}
