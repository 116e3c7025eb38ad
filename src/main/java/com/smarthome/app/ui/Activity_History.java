/*
 * Lists recent scene operation records. initial reads every row from the record database and keeps
 * only rows whose stored time is less than two days old. For each kept row, it inflates one row
 * view into a container, showing the name, the formatted time and whether the run was automatic or
 * manual. The cursor and the database are closed after the loop.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_recordebase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class  Activity_History extends Activity_Base {
	private static SimpleDateFormat sf = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        setActionBarTitle("场景历史记录");
        initial();
    }
 
    public void initial()
    {
          LinearLayout linear1 = (LinearLayout)findViewById(R.id.LinearView1);
       	  ihf_recordebase  recod = new ihf_recordebase();
          Cursor cursor = recod.Query(this, null);
          while( cursor.moveToNext()) {
        	  String recordlightname = cursor.getString(cursor.getColumnIndex("recordlightname")); 
        	  String opertime = cursor.getString(cursor.getColumnIndex("recordopertime"));
        	  int recordoperation = cursor.getInt(cursor.getColumnIndex("recordoperation"));
        	  Calendar calen = Calendar.getInstance();
        	  long time1 = calen.getTimeInMillis();
        	  // The recordopertime column is read as epoch milliseconds, and this value drives
        	  // both the age check and the displayed time.
        	  long time2 = cursor.getLong(cursor.getColumnIndex("recordopertime"));
        	  // only records from the last two days are shown
        	  long twoDays = 24*3600*1000*2;
        	  // Both times are in milliseconds, and the two-day span is 172,800,000, which fits in
        	  // an int. A record with a future time gives a negative difference, so it is kept.
        	  if(time1-time2 < twoDays)
        	  {
        		  LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        		  View Viewremote = inflater.inflate(R.layout.history_view0, null);
        		  TextView  nameText = (TextView)Viewremote.findViewById(R.id.listitem1);
          		  TextView  timeText = (TextView)Viewremote.findViewById(R.id.listitem2);
          		  TextView  modeText = (TextView)Viewremote.findViewById(R.id.listitem3);
          		  nameText.setText(recordlightname);
          		  // Formats the time as month-day plus 24-hour time, using the device's default
          		  // time zone.
          		  timeText.setText(""+(new SimpleDateFormat("MM-dd HH:mm:ss")).format(new Date(time2)));
          		  // A value of 1 marks an automatic run. Any other value, including 0, is shown as
          		  // manual.
          		  if(recordoperation == 1)
          		  {
          			modeText.setText("自动执行");
          		  }else
          		  {
          			modeText.setText("手动执行");
          		  }
        		  linear1.addView(Viewremote);
        	  }
        	
          }
          // The cursor is closed before the database that produced it.
          cursor.close();
          recod.closeDb();
      }
	
}
