/*
 * Edits one stored automatic task whose row id arrives as the "id" extra. onCreate loads the name,
 * a time JSON of hour, minute and seven weekday flags, and a home/away mode from bendi_autotask
 * into autoTask; it must do this before initView and refreshUI, which read that object. Every
 * control writes straight into autoTask and calls refreshUI to redraw. Saving writes the row back
 * and re-arms a daily repeating alarm that broadcasts to AutoTaskReceiver.
 */
package com.smarthome.app.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.broadcast.AutoTaskReceiver;
import com.smarthome.app.model.AutoTaskItem;
import com.smarthome.app.sqlites.bendi_autotask;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Autobianji extends Activity_Base {
    TimePicker timePicker;
    TextView huijia, lijia;
    View[] viewXingqi = new View[7];
    AutoTaskItem autoTask = null;
    EditText mingcheng = null;

    AlarmManager alarmManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_bianji);
        // -1 marks a missing extra; the screen closes without reading the database.
        int id = getIntent().getIntExtra("id", -1);
        if (id == -1) {
            Toast.makeText(Activity_Autobianji.this, "错误的数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        bendi_autotask at = new bendi_autotask();
        Cursor cursor = at.Query(this, "id=" + id);
        cursor.moveToFirst();
        autoTask = new AutoTaskItem();
        autoTask.name = cursor.getString(cursor.getColumnIndex("autotaskname"));
        String timeJsonStr = cursor.getString(cursor.getColumnIndex("autotaskquerytime"));

        // If the time JSON fails to parse part way, fields read before the failure keep their
        // parsed values and the rest stay as AutoTaskItem set them.
        try {
            JSONObject obj = new JSONObject(timeJsonStr);
            autoTask.hour = obj.getInt("hour");
            autoTask.minute = obj.getInt("minute");
            JSONArray xingqiArr = obj.getJSONArray("xingqi");
            // The stored array must hold at least seven booleans; index 0 is Sunday, matching
            // weekday2Ind.
            for(int i = 0; i < 7; ++i) {
                autoTask.xingqi[i] = xingqiArr.getBoolean(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Only the last decimal digit counts: 1 is home, 2 is away, 3 is both, e.g. 13 gives 3 and
        // sets both flags, and 20 gives 0 and sets neither.
        int mode = cursor.getInt(cursor.getColumnIndex("aototaskdevmode"));
        mode %= 10;
        autoTask.huijia = (mode == 1 || mode == 3);
        autoTask.lijia = (mode == 2 || mode == 3);
        autoTask.id = cursor.getInt(cursor.getColumnIndex("id"));

        initView();
        refreshUI();
        initActionBarMenu();
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    void initView() {
        setActionBarTitle("自动详情");
        timePicker = (TimePicker) findViewById(R.id.timePicker1);
        mingcheng = (EditText) findViewById(R.id.mingcheng);
        mingcheng.setText(autoTask.name);
        timePicker.setCurrentMinute(autoTask.minute);
        timePicker.setCurrentHour(autoTask.hour);
        // Keeps autoTask in step with the picker, so saving reads the time from autoTask rather
        // than from the widget.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                autoTask.hour = hourOfDay;
                autoTask.minute = minute;
            }
        });

        huijia = (TextView) findViewById(R.id.huijia);
        lijia = (TextView) findViewById(R.id.lijia);
        huijia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoTask.huijia = !autoTask.huijia;
                refreshUI();
            }
        });
        lijia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoTask.lijia = !autoTask.lijia;
                refreshUI();
            }
        });

        viewXingqi[0] = findViewById(R.id.xingqi0);
        viewXingqi[1] = findViewById(R.id.xingqi1);
        viewXingqi[2] = findViewById(R.id.xingqi2);
        viewXingqi[3] = findViewById(R.id.xingqi3);
        viewXingqi[4] = findViewById(R.id.xingqi4);
        viewXingqi[5] = findViewById(R.id.xingqi5);
        viewXingqi[6] = findViewById(R.id.xingqi6);
        for(int i = 0; i < 7; ++i) {
            View v = viewXingqi[i];
            // The tag stores the day index, so one listener body can tell which day was tapped.
            v.setTag(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int ind = (Integer) v.getTag();
                    autoTask.xingqi[ind] = !autoTask.xingqi[ind];
                    refreshUI();
                }
            });
        }
    }

    void refreshUI() {
        // When a flag is set, its button shows the cancel label, so a tap clears the flag.
        huijia.setText(autoTask.huijia ? "取消回家" : "回家");
        lijia.setText(autoTask.lijia ? "取消离家" : "离家");

        for(int i = 0; i < 7; ++i) {
            TextView v = (TextView) viewXingqi[i];
            boolean bFlag = autoTask.xingqi[i];
            // Selected days are drawn white on the active dot, and the others dark grey on the
            // default dot.
            v.setTextColor(bFlag ? 0xFFFFFFFF : Color.parseColor("#444444"));
            v.setBackgroundResource(
                    bFlag ? R.drawable.auto_bianji_dot_active : R.drawable.auto_bianji_dot_default);
        }
    }

    void initActionBarMenu() {
        addActionBarMenu("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject obj = genTimeJson();
                String name = mingcheng.getText().toString();
                // Inverse of the decoding in onCreate; neither flag gives 0, and any higher digit
                // of the old value is dropped on save.
                int mode = 0;
                if(autoTask.huijia && !autoTask.lijia)
                    mode = 1;
                else if(!autoTask.huijia && autoTask.lijia)
                    mode = 2;
                else if(autoTask.huijia && autoTask.lijia)
                    mode = 3;
                bendi_autotask at = new bendi_autotask();
                ContentValues value = new ContentValues();
                value.put("autotaskname", name);
                String autotaskquerytime = obj.toString();
                value.put("autotaskquerytime", autotaskquerytime);
                value.put("aototaskdevmode", mode);
                at.Update(Activity_Autobianji.this, value, "id=" +autoTask.id);

                //创建广播意图
                Intent intent = new Intent(Activity_Autobianji.this, AutoTaskReceiver.class);
                intent.putExtra("id", autoTask.id);
                intent.putExtra("msg", "闹钟事件发生了");
                //创建延期意图
                PendingIntent pi=PendingIntent.getBroadcast(Activity_Autobianji.this,autoTask.id+AutoTaskItem.ALARM_PENDING_INTENT_TAG_BASE,intent,PendingIntent.FLAG_UPDATE_CURRENT);

                //先取消指定闹钟
                alarmManager.cancel(pi);
                // Cancelling first and then setting again replaces any earlier schedule. The
                // interval is 86,400,000 ms, one day, and the weekday flags play no part in
                // scheduling here.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTriggerTime(autoTask.hour, autoTask.minute), 24 * 60 * 60 * 1000, pi);

                Log.d("TAG", obj.toString());
                finish();
            }
        });
    }

    /**
     * Returns the next time h:m occurs, either today or tomorrow. E.g. at 14:30 with h=9 and m=0,
     * 14 > 9, so the result is 9:00 tomorrow; at 9:00 the same day it stays today. Seconds and
     * milliseconds are kept from the current time. A lenient Calendar rolls DAY_OF_YEAR past the
     * year's end into the next year.
     */
    public static long getTriggerTime(int h, int m) {
        Calendar cal = Calendar.getInstance();
        int curHour = cal.get(Calendar.HOUR_OF_DAY);
        int curDay = cal.get(Calendar.DAY_OF_YEAR);
        int curMinute = cal.get(Calendar.MINUTE);
        if(curHour > h || (curHour == h && curMinute > m)) {
            cal.set(Calendar.DAY_OF_YEAR, curDay + 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, h);
        cal.set(Calendar.MINUTE, m);
        long time = cal.getTimeInMillis();
        Log.d("TAG", "getTriggerTime: " + time);
        return time;
    }

    /**
     * Builds the same shape that onCreate parses: hour, minute, and a seven-entry boolean "xingqi"
     * array.
     */
    JSONObject genTimeJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("hour", autoTask.hour);
            obj.put("minute", autoTask.minute);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JSONArray arr = new JSONArray();
        for(int i = 0; i < 7; ++i) {
            arr.put(autoTask.xingqi[i]);
        }
        try {
            obj.put("xingqi", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Maps Calendar.SUNDAY through SATURDAY to 0 through 6, e.g. MONDAY gives 1; any other value
     * gives 0.
     */
    static public int weekday2Ind(int day) {
        return (day == Calendar.SUNDAY ? 0 :
                (day == Calendar.MONDAY ? 1 :
                 (day == Calendar.TUESDAY ? 2 :
                  (day == Calendar.WEDNESDAY ? 3 :
                   (day == Calendar.THURSDAY ? 4 :
                    (day == Calendar.FRIDAY ? 5 :
                     (day == Calendar.SATURDAY ? 6 : 0)))))));
    }
}
