/*
 * Runs a stored automatic task when its broadcast arrives. It reads the task row by the intent's
 * "id" extra, parses the row's "autotaskquerytime" JSON and checks today's entry in its "xingqi"
 * boolean array. Only if that entry is true does it trigger the row's scene and show a toast.
 */
package com.smarthome.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.widget.Toast;

import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.bendi_autotask;
import com.smarthome.app.ui.Activity_Autobianji;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoTaskReceiver extends BroadcastReceiver {

	public static boolean isBroadcast = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("msg");
		// A missing extra gives -1, and that value is still used in the query.
		int id = intent.getIntExtra("id", -1);

		Log.d("TAG RECEIVER", "ID: " + id);

		bendi_autotask autotask = new bendi_autotask();
		Cursor cursor = autotask.Query(context, "id=" + id);
		cursor.moveToFirst();

		String timeJsonStr = cursor.getString(cursor.getColumnIndex("autotaskquerytime"));
		int senceid = cursor.getInt(cursor.getColumnIndex("autosenceid"));

		Log.d("TAG RECEIVER", timeJsonStr);

		JSONObject timejson;
		// Starts true, so if parsing fails (a missing "xingqi" key or index) the task is skipped.
		boolean skip = true;
		try {
			timejson = new JSONObject(timeJsonStr);
			JSONArray xingqi_array = timejson.getJSONArray("xingqi");

			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			// The index returned here selects today's entry in "xingqi".
			int ind = Activity_Autobianji.weekday2Ind(day);

			skip = !xingqi_array.getBoolean(ind);
			Log.d("TAG RECEIVER", "skip (" + day + ", " + ind + "): " + skip);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// 如果在星期中！
		if (!skip) {
			// Static flag set before the scene is sent; nothing here resets it.
			isBroadcast = true;
			Fasong.senceauto(context, senceid, UdpModel.hongwaidevid);

			Toast.makeText(context, msg + " [id:" + id + "]", Toast.LENGTH_LONG).show();
			Log.v("124","id:"+id);
		}
		
		
	
	}
}
