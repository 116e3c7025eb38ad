/*
 * Checks automatic tasks end to end: turning a scene into a daily task from the main screen's
 * menu, editing it, switching it off and deleting it on the task list, firing its alarm, and the
 * history of scene runs. Tests build scenes with scene, open Activity_Main, and then inspect two
 * sides of one task. One side is the single bendi_autotask row, read by task; the other is the
 * AlarmManager entry Robolectric records, read by scheduled. Each assertion pairs them through the
 * alarm's request code, the task id plus 1200, so a leftover or doubled alarm would show. Scene
 * runs are read from ihf_recordebase by records, or inserted directly for the history job.
 */
package com.smarthome.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TimePicker;

import com.altafen.smarthome.R;
import com.smarthome.app.broadcast.AutoTaskReceiver;
import com.smarthome.app.sqlites.bendi_autotask;
import com.smarthome.app.sqlites.ihf_recordebase;
import com.smarthome.stubs.GatewayStub;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

/** Jobs 51-56: automatic tasks and the scene history. */
public class AutoJobsTest extends SceneTestBase {

	/**
	 * Cancelled alarms drop out of this list, so it is empty after a task is switched off.
	 */
	static List<ScheduledAlarm> scheduled() {
		return shadowOf(alarms()).getScheduledAlarms();
	}

	/** The only task row: {autotaskname, autotaskquerytime, aototaskdevmode, autosenceid, id}. */
	static String[] task() {
		bendi_autotask at = new bendi_autotask();
		Cursor c = at.Query(context(), null);
		// Fails unless exactly one task exists, so every caller must leave a single row behind.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// The mode and scene id are read as ints and turned into strings so that every field
		// compares as text.
		String[] row = { c.getString(c.getColumnIndex("autotaskname")), c.getString(c.getColumnIndex("autotaskquerytime")),
				"" + c.getInt(c.getColumnIndex("aototaskdevmode")), "" + c.getInt(c.getColumnIndex("autosenceid")),
				"" + c.getInt(c.getColumnIndex("id")) };
		// Both the cursor and the helper's database are closed before returning; only copied
		// strings leave the method.
		c.close();
		at.closeDb();
		return row;
	}

	/** Tab 1 "lightauto": the automatic task list. */
	static ActivityController<Activity> autolist(Activity main) throws Exception {
		click(main, R.id.tabhost_item_tclight);
		click(main, R.id.lightauto);
		// Keeping the controller lets tests pause and resume the list to make it reload; idle(100)
		// lets the rows fill.
		ActivityController<Activity> list = followKeepingController(main);
		idle(100);
		return list;
	}

	/**
	 * Sends one single-pointer touch at (x, y) in v's coordinates, with down time and event time
	 * both set to the current uptime, and recycles it after dispatch because MotionEvent objects
	 * are pooled.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void job51_scheduleSceneDailyAtNoon() throws Exception {
		// Added through 自动, a scene gets the default schedule: 12:00, only the first of seven
		// flags set, mode 0, and the scene's id.
		int id = scene("午餐");
		ActivityController<Activity_Main> main = main();
		// now is taken before the menu tap so that the trigger can be bounded to between a minute
		// before it and one day after it.
		long now = Calendar.getInstance().getTimeInMillis();
		menu(main.get(), "午餐", "自动");

		assertEquals("已添加到自动任务", toast());
		String[] task = task();
		assertEquals("午餐", task[0]);
		JSONObject time = new JSONObject(task[1]);
		assertEquals(12, time.getInt("hour"));
		assertEquals(0, time.getInt("minute"));
		assertEquals("[true,false,false,false,false,false,false]", time.getJSONArray("xingqi").toString());
		assertEquals("0", task[2]);
		assertEquals("" + id, task[3]);
		// One daily RTC_WAKEUP alarm is expected, and its PendingIntent targets AutoTaskReceiver.
		ScheduledAlarm alarm = scheduled().get(0);
		assertEquals(1, scheduled().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		assertTrue(at.get(Calendar.HOUR_OF_DAY) == 12 && at.get(Calendar.MINUTE) == 0);
		// Noon already past means tomorrow's noon: at 15:00 the trigger lies 21 hours ahead, while
		// at 11:00 it is today's noon, one hour ahead.
		assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
		assertEquals(Integer.parseInt(task[4]) + 1200, shadowOf(alarm.operation).getRequestCode());
		assertEquals(AutoTaskReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Adding the task also opens Activity_Autobianji, pre-filled with the scene's name.
		Activity edit = follow(main.get());
		assertTrue(edit instanceof Activity_Autobianji);
		assertEquals("午餐", ((EditText) edit.findViewById(R.id.mingcheng)).getText().toString());
	}

	@Test
	public void job52_editTask() throws Exception {
		scene("午睡");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "午睡", "自动");
		ActivityController<Activity> list = autolist(main.get());
		ListView rows = (ListView) list.get().findViewById(R.id.auto_list);
		View row = rows.getChildAt(0);
		// A down and up at a quarter of the row's width with no move between them count as a tap,
		// not a swipe, so the row opens the editor.
		touch(rows, MotionEvent.ACTION_DOWN, row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f);
		touch(rows, MotionEvent.ACTION_UP, row.getWidth() / 4f, row.getTop() + row.getHeight() / 2f);
		Activity edit = follow(list.get());

		type(edit, R.id.mingcheng, "午休");
		TimePicker picker = (TimePicker) edit.findViewById(R.id.timePicker1);
		picker.setCurrentHour(13);
		picker.setCurrentMinute(30);
		// The start is mode 0 with flags [true,false,...]; huijia and lijia give mode 3, and
		// xingqi0, xingqi1 and xingqi3 toggle the flags to
		// [false,true,false,true,false,false,false].
		click(edit, R.id.huijia);
		click(edit, R.id.lijia);
		click(edit, R.id.xingqi0);
		click(edit, R.id.xingqi1);
		click(edit, R.id.xingqi3);
		clickText(edit.getWindow().getDecorView(), "保存");

		assertTrue(edit.isFinishing());
		String[] task = task();
		assertEquals("午休", task[0]);
		// The JSON is compared as a whole string, so the key order hour, minute, xingqi is part of
		// what is checked.
		assertEquals("{\"hour\":13,\"minute\":30,\"xingqi\":[false,true,false,true,false,false,false]}", task[1]);
		assertEquals("3", task[2]);
		assertEquals(1, scheduled().size());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled().get(0).triggerAtTime);
		assertTrue(at.get(Calendar.HOUR_OF_DAY) == 13 && at.get(Calendar.MINUTE) == 30);
		// Saving registers the alarm again under the same request code, so it is moved to 13:30
		// and a second alarm is not added.
		assertEquals(Integer.parseInt(task[4]) + 1200, shadowOf(scheduled().get(0).operation).getRequestCode());
		// Pause and resume reload the list, whose first row then shows the time, the name and the
		// ticked days as 周一,周三.
		list.pause().resume();
		idle(100);
		assertTrue(texts(rows.getChildAt(0)), texts(rows.getChildAt(0)).contains("13:30 | 午休 | 周一,周三 | "));
	}

	@Test
	public void job53_disableAndEnableTask() throws Exception {
		scene("浇花");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "浇花", "自动");
		ActivityController<Activity> list = autolist(main.get());
		Switch on = (Switch) ((ListView) list.get().findViewById(R.id.auto_list)).getChildAt(0).findViewById(R.id.switch1);
		assertTrue(on.isChecked());

		// Switching off stores mode 10 and cancels the alarm; switching back on stores mode 0 and
		// schedules the stored 12:00 again under the same request code.
		on.performClick();
		assertEquals("10", task()[2]);
		assertTrue(scheduled().isEmpty());
		on.performClick();
		assertEquals("0", task()[2]);
		assertEquals(1, scheduled().size());
		assertEquals(Integer.parseInt(task()[4]) + 1200, shadowOf(scheduled().get(0).operation).getRequestCode());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(scheduled().get(0).triggerAtTime);
		assertTrue(at.get(Calendar.HOUR_OF_DAY) == 12 && at.get(Calendar.MINUTE) == 0);
	}

	@Test
	public void job54_deleteTaskBySwipingItsRow() throws Exception {
		scene("甲");
		scene("乙");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "甲", "自动");
		menu(main.get(), "乙", "自动");
		ActivityController<Activity> list = autolist(main.get());
		ListView rows = (ListView) list.get().findViewById(R.id.auto_list);
		View row = rows.getChildAt(0);
		// The swipe starts at 70% of the row's width and moves left in steps of a tenth of the
		// width until about 5%, far enough to slide the front layer open.
		float y = row.getTop() + row.getHeight() / 2f, w = row.getWidth();
		touch(rows, MotionEvent.ACTION_DOWN, w * 0.7f, y);
		for (float x = w * 0.65f; x > w * 0.05f; x -= w * 0.1f)
			touch(rows, MotionEvent.ACTION_MOVE, x, y);
		touch(rows, MotionEvent.ACTION_UP, w * 0.05f, y);
		// A negative translationX shows the front layer slid aside, uncovering button2.
		assertTrue(row.findViewById(R.id.listview_item_front).getTranslationX() < 0);

		// Deleting the first row removes 甲's task and alarm only; 乙 keeps both, and the adapter
		// shrinks to one row.
		row.findViewById(R.id.button2).performClick();
		idle(100);
		assertEquals("任务已删除", toast());
		String[] task = task();
		assertEquals("乙", task[0]);
		assertEquals(1, scheduled().size());
		assertEquals(Integer.parseInt(task[4]) + 1200, shadowOf(scheduled().get(0).operation).getRequestCode());
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(texts(rows).contains("乙") && !texts(rows).contains("甲"));
	}

	/**
	 * Counts ihf_recordebase rows with this name and operation by scanning every row. As job 55
	 * and job 56 show, operation 0 is a run started by tapping the scene (手动执行) and 1 a run
	 * started by an alarm (自动执行).
	 */
	static int records(String name, int operation) {
		ihf_recordebase r = new ihf_recordebase();
		Cursor c = r.Query(context(), null);
		int n = 0;
		while (c.moveToNext())
			if (name.equals(c.getString(c.getColumnIndex("recordlightname"))) && c.getInt(c.getColumnIndex("recordoperation")) == operation)
				n++;
		c.close();
		r.closeDb();
		return n;
	}

	/** Ticks only the weekday days from today (0 = today) on the only task. */
	static void tickOnly(int days) throws Exception {
		// Rewrites only the schedule, to 12:00 with the single flag weekday2Ind gives for the
		// weekday "days" from today; days = 1 ticks only tomorrow, so a firing today must do
		// nothing.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, days);
		boolean[] xingqi = new boolean[7];
		xingqi[Activity_Autobianji.weekday2Ind(day.get(Calendar.DAY_OF_WEEK))] = true;
		ContentValues v = new ContentValues();
		v.put("autotaskquerytime", new JSONObject().put("hour", 12).put("minute", 0).put("xingqi", new org.json.JSONArray(xingqi)).toString());
		// task() asserts the single row again, so this fails if more than one task exists.
		new bendi_autotask().Update(context(), v, "id=" + task()[4]);
	}

	@Test
	public void job55_alarmRunsSceneOnTickedWeekdayOnly() throws Exception {
		devices();
		int light = group("灯光", 9, GatewayStub.LIGHT_MAC);
		// 夜灯's one step switches the channel at light + 2 on, which sets bit 4 in the GatewayStub
		// switch state for LIGHT_MAC.
		scene("夜灯", step(light + 2, 0, "开三号灯", switching(light + 2, 1)));
		scene("看书");
		ActivityController<Activity_Main> main = main();
		menu(main.get(), "夜灯", "自动");
		// Running 看书 by hand first leaves an operation-0 record, so its missing operation-1 record
		// later shows that the alarm ran only its own scene.
		clickText(main.get().findViewById(R.id.sence), "看书");
		waitFor(() -> records("看书", 0) == 1);
		// The toast count is saved so that the off-day firing can be shown to add no toast at all.
		int toasts = ShadowToast.shownToastCount();

		tickOnly(1);
		// Fired on a day that is not ticked, the receiver shows nothing and
		// AutoTaskReceiver.isBroadcast stays false.
		shadowOf(alarms()).fireAlarm(scheduled().get(0));
		idle(0);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(AutoTaskReceiver.isBroadcast);

		tickOnly(0);
		shadowOf(alarms()).fireAlarm(scheduled().get(0));
		idle(0);
		// On the ticked day the receiver toasts the task id, switches the light through the
		// gateway and records 夜灯 with operation 1.
		assertEquals("闹钟事件发生了 [id:" + task()[4] + "]", toast());
		waitFor(() -> (gateway.switchState(GatewayStub.LIGHT_MAC) & 4) != 0);
		waitFor(() -> records("夜灯", 1) == 1);
		assertEquals(0, records("看书", 1));
	}

	@Test
	public void job56_historyOfTheLast48Hours() throws Exception {
		long now = Calendar.getInstance().getTimeInMillis();
		// The records are one hour, three days and ten minutes old; only the two inside 48 hours
		// may be listed, newest first.
		Object[][] rows = { { "早安", 1, now - 3600000L }, { "旧的", 0, now - 3 * 24 * 3600000L }, { "回家", 0, now - 600000L } };
		for (Object[] r : rows) {
			ContentValues v = new ContentValues();
			v.put("recordlightid", 0);
			v.put("recordlightname", (String) r[0]);
			v.put("recordoperation", (Integer) r[1]);
			v.put("recordopertime", (Long) r[2]);
			new ihf_recordebase().Insert(context(), v);
		}
		ActivityController<Activity_Main> main = main();
		Activity list = autolist(main.get()).get();
		clickText(list.getWindow().getDecorView(), "历史");
		Activity history = follow(list);

		// Both times are formatted with the MM-dd HH:mm:ss pattern in the default zone, so e.g. 回家
		// at ten minutes ago comes first, marked 手动执行.
		SimpleDateFormat f = new SimpleDateFormat("MM-dd HH:mm:ss");
		assertEquals("回家 | " + f.format(new Date(now - 600000L)) + " | 手动执行 | 早安 | " + f.format(new Date(now - 3600000L)) + " | 自动执行 | ",
				texts(history.findViewById(R.id.LinearView1)));
	}
}
