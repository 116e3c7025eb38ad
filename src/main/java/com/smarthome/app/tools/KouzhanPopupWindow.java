/*
 * Builds a four-button action dialog for one scene, identified by its ihf_scene row id plus its
 * name and picture. One button creates an auto task for the scene and schedules a daily repeating
 * alarm. The others open the scene editor, insert a copy of the scene row, or delete the scene
 * together with every auto task whose autosenceid points at it. Alarm PendingIntents are keyed by
 * the task id plus ALARM_PENDING_INTENT_TAG_BASE in both the create path and the delete path, so a
 * delete cancels exactly the alarms that were scheduled. After a copy or delete, the scene list
 * fragment is reloaded directly when it exists.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.smarthome.app.broadcast.AutoTaskReceiver;
import com.smarthome.app.model.AutoTaskItem;
import com.smarthome.app.sqlites.bendi_autotask;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.ui.Activity_Autobianji;
import com.smarthome.app.ui.Activity_sence_bianji;
import com.smarthome.app.ui.Fragment_sence;

public class KouzhanPopupWindow {

	private Activity con;

	/**
	 * The scene's row id, used both in "id=" selections on ihf_scene and as the autosenceid of its
	 * auto tasks.
	 */
	private int index;

	private String sencename;

	private String sencepic;

	AlarmManager alarmManager;

	public KouzhanPopupWindow(final Activity context, String sencename,
			String sencepic, int ind) {
		this.sencename = sencename;
		this.sencepic = sencepic;
		this.index = ind;
		this.con = context;
		alarmManager = (AlarmManager) con
				.getSystemService(Context.ALARM_SERVICE);

		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		bgDialog.addButton("自动", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bendi_autotask at = new bendi_autotask();

				ContentValues value = new ContentValues();
				value.put("autotaskname", sencename);

				// The new task gets a fixed time of 12:00 with a seven-flag xingqi array in which
				// only the first flag is set. The same hour and minute feed getTriggerTime below,
				// so the stored time and the scheduled alarm agree.
				int hour = 12;
				int minute = 0;
				String autotaskquerytime = "{\"minute\":" + minute
						+ ",\"xingqi\":[true,false,false,false,false,false,false]"
						+ ",\"hour\":" + hour + "}";
				value.put("autotaskquerytime", autotaskquerytime);

				value.put("aototaskdevmode", 0);
				value.put("autosenceid", index);
				// The row id returned by Insert is used three ways: in the receiver intent, in the
				// alarm's request code, and as the id passed to the editor.
				int id = (int) at.Insert(con, value);

				Intent intent = new Intent(con, AutoTaskReceiver.class);
				intent.putExtra("id", id);
				intent.putExtra("msg", "闹钟事件发生了");
				// The request code id + ALARM_PENDING_INTENT_TAG_BASE keeps each task's alarm
				// distinct. FLAG_UPDATE_CURRENT replaces the extras of any existing PendingIntent
				// with the same code.
				PendingIntent pi = PendingIntent.getBroadcast(con, id + AutoTaskItem.ALARM_PENDING_INTENT_TAG_BASE,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The alarm first fires at the computed trigger time, then repeats every
				// INTERVAL_DAY; RTC_WAKEUP wakes the device when it fires.
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
						Activity_Autobianji.getTriggerTime(hour, minute),
						AlarmManager.INTERVAL_DAY, pi);

				bgDialog.dismiss();

				Toast.makeText(con, "已添加到自动任务", Toast.LENGTH_SHORT).show();
				Intent intent2 = new Intent();
				intent2.putExtra("id", id);
				// The editor opens on the newly inserted task, so the user can change the
				// defaulted time right away.
				intent2.setClass(v.getContext(), Activity_Autobianji.class);
				v.getContext().startActivity(intent2);

			}
		});
		bgDialog.addButton("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sencename", sencename);
				intent.putExtra("sencepic", sencepic);
				intent.putExtra("index", index);
				intent.setClass(v.getContext(), Activity_sence_bianji.class);
				v.getContext().startActivity(intent);
				bgDialog.dismiss();
			}
		});
		bgDialog.addButton("复制", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentValues value = new ContentValues();
				value.put("sencename", sencename);
				value.put("sencepic", sencepic);
				ihf_scene scence = new ihf_scene();
				// Only sencework is read from the source row; the name and picture of the copy
				// come from the constructor arguments.
				Cursor cursor = scence.Query(v.getContext(), "id=" + index);
				// If the source row no longer exists, temp stays null and the copy is inserted
				// with a null sencework.
				String temp = null;
				if (cursor.moveToFirst()) {
					temp = cursor.getString(cursor.getColumnIndex("sencework"));
				}
				cursor.close();
				value.put("sencework", temp);
				scence.Insert(v.getContext(), value);
				// The fragment's onResume is called directly to reload the list; the null check
				// covers the case where no fragment instance exists.
				if (Fragment_sence.instance != null) {
					Fragment_sence.instance.onResume();
				}
				bgDialog.dismiss();
			}
		});
		bgDialog.addButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ihf_scene scence = new ihf_scene();
				String cond = "id=" + index;
				scence.Delete(v.getContext(), cond);
				// 删除自动
				String condaotu = "autosenceid=" + index;
				bendi_autotask at = new bendi_autotask();
				Cursor cursor = at.Query(con, condaotu);
				while (cursor.moveToNext()) {
					int autoid = cursor.getInt(cursor.getColumnIndex("id"));
					at.Delete(con, "id=" + autoid);
					Intent intent = new Intent(v.getContext(),
							AutoTaskReceiver.class);
					// PendingIntent matching ignores extras, so an intent naming only the same
					// receiver class, with the same request code, finds the alarm scheduled by the
					// create path and lets cancel remove it.
					PendingIntent pi = PendingIntent.getBroadcast(
							v.getContext(), autoid + AutoTaskItem.ALARM_PENDING_INTENT_TAG_BASE, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					alarmManager.cancel(pi);
				}
				cursor.close();
				at.closeDb();
				if (Fragment_sence.instance != null) {
					Fragment_sence.instance.onResume();
				}
				bgDialog.dismiss();
			}
		});
	}

	public void show() {
		bgDialog.show();
	}
	
	/**
	 * Field initializers run before the constructor body, so this null does not overwrite the
	 * dialog assigned there.
	 */
	ButtonsGroupDialog bgDialog = null;


}
