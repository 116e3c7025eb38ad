/*
 * Shows a TV remote layout where tapping a button either offers that button's learned entry for a
 * work or opens a further selection screen. onCreate reads flag, telconid, index and workid from
 * the Intent, then Bangding binds and tags the views. Most buttons share Remoteworklistener, which
 * parses the controller row's telconparam JSON and takes the entry keyed by the tag. It then opens
 * WorkNameInputWindow2 or shows a toast. The tv_remote6 and number_btn views instead start
 * Activity_TV_more_sence and Activity_TV_num_sence, forwarding the same four values under the same
 * extra names.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.WorkNameInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selecbutton_tv extends Activity {
	/**
	 * Set once from the Intent extras in onCreate; they are read by every listener, either
	 * forwarded as extras or handed to WorkNameInputWindow2.
	 */
	private int WorkId, flag, telconid, index;
	private View Tvremote1, Tvremote2, Tvremote3, Tvremote4, Tvremote5, Tvremote6, Tvremote7, Tvremote8, Tvremote9,
			number_btn, Tvremote10, Tvremote11, Tvremote12, Tvremote13, Tvremote14, Tvremote15, Tvremote16, Tvremote17,
			Tvremote18;
	private RemoteStudyWindow menuWindow;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.remote_tv_new);

		Intent intent = this.getIntent();

		flag = intent.getExtras().getInt("flag");

		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		// Has to come before the setOnClickListener calls, which use the fields it assigns.
		Bangding();
		Tvremote1.setOnClickListener(new Remoteworklistener());
		Tvremote2.setOnClickListener(new Remoteworklistener());
		Tvremote3.setOnClickListener(new Remoteworklistener());
		Tvremote4.setOnClickListener(new Remoteworklistener());
		Tvremote5.setOnClickListener(new Remoteworklistener());
		// This view opens another activity instead of looking up a learned entry, so its 1001 tag
		// is not read.
		Tvremote6.setOnClickListener(new bntlistenermore());
		Tvremote7.setOnClickListener(new Remoteworklistener());
		Tvremote8.setOnClickListener(new Remoteworklistener());
		Tvremote9.setOnClickListener(new Remoteworklistener());
		Tvremote10.setOnClickListener(new Remoteworklistener());
		Tvremote11.setOnClickListener(new Remoteworklistener());
		Tvremote12.setOnClickListener(new Remoteworklistener());
		Tvremote13.setOnClickListener(new Remoteworklistener());
		Tvremote15.setOnClickListener(new Remoteworklistener());
		Tvremote16.setOnClickListener(new Remoteworklistener());
		Tvremote18.setOnClickListener(new Remoteworklistener());
		number_btn.setOnClickListener(new bntlistener());

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnvalue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			returnvalue = false;
		}
		return returnvalue;
	}

	/**
	 * Tags are the JSON keys the lookup uses and differ from view numbering, for example
	 * tv_remote8 gets 10 and tv_remote16 gets 9. 1001 and 1002 go on the two views whose listeners
	 * start other activities.
	 */
	public void Bangding() {

		Tvremote1 = findViewById(R.id.tv_remote1);
		Tvremote1.setTag(1);
		Tvremote2 = findViewById(R.id.tv_remote2);
		Tvremote2.setTag(2);
		Tvremote3 = findViewById(R.id.tv_remote3);
		Tvremote3.setTag(3);
		Tvremote4 = findViewById(R.id.tv_remote4);
		Tvremote4.setTag(4);
		Tvremote5 = findViewById(R.id.tv_remote5);
		Tvremote5.setTag(5);
		Tvremote6 = findViewById(R.id.tv_remote6);
		Tvremote6.setTag(1001);
		Tvremote7 = findViewById(R.id.tv_remote7);
		Tvremote7.setTag(6);
		Tvremote8 = findViewById(R.id.tv_remote8);
		Tvremote8.setTag(10);
		Tvremote9 = findViewById(R.id.tv_remote9);
		Tvremote9.setTag(12);
		Tvremote10 = findViewById(R.id.tv_remote10);
		Tvremote10.setTag(8);
		Tvremote11 = findViewById(R.id.tv_remote11);
		Tvremote11.setTag(14);
		Tvremote12 = findViewById(R.id.tv_remote12);
		Tvremote12.setTag(11);
		Tvremote13 = findViewById(R.id.tv_remote13);
		Tvremote13.setTag(7);

		Tvremote15 = findViewById(R.id.tv_remote15);
		Tvremote15.setTag(13);

		Tvremote16 = findViewById(R.id.tv_remote16);
		Tvremote16.setTag(9);
		Tvremote18 = findViewById(R.id.tv_remote18);
		Tvremote18.setTag(15);

		number_btn = findViewById(R.id.number_btn);
		number_btn.setTag(1002);

	}

	/**
	 * Starts the number screen with index, flag, telconid and workid under the names onCreate
	 * reads, so that screen gets the same selection context.
	 */
	class bntlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("index", index);
			intent.putExtra("flag", flag);
			intent.putExtra("telconid", telconid);
			intent.putExtra("workid", WorkId);
			intent.setClass(Activity_sence_selecbutton_tv.this, Activity_TV_num_sence.class);
			startActivity(intent);

		}

	}

	/**
	 * Same forwarding as bntlistener, but the target is Activity_TV_more_sence.
	 */
	class bntlistenermore implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("index", index);
			intent.putExtra("flag", flag);
			intent.putExtra("telconid", telconid);
			intent.putExtra("workid", WorkId);
			intent.setClass(Activity_sence_selecbutton_tv.this, Activity_TV_more_sence.class);
			startActivity(intent);

		}
	}

	/**
	 * Runs on every tap: it reads a fresh copy of the controller row, so parameters learned since
	 * the screen opened are seen.
	 */
	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			int kind = 0;
			int buttonid = (Integer) v.getTag();
			int id = telconid;
			int ind = index;

			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + telconid;

			String temp;
			String Swork = null;
			Cursor cursor = telecon.Query(Activity_sence_selecbutton_tv.this, cond);
			if (cursor.moveToFirst()) {

				temp = cursor.getString(cursor.getColumnIndex("telconparam"));
				if (temp != null) {

					// Turns each stored '~' back into a double quote; {~10~:{...}} becomes
					// {"10":{...}}.
					Swork = temp.replace("~", "\"");

				}
				cursor.close();

			}
			telecon.closeDb();
			JSONObject paramObjs = new JSONObject(), obj = null;
			// An empty string is skipped here, so it never reaches the parser and ends at the
			// toast.
			if (Swork != null && !"".equals(Swork)) {

				try {
					paramObjs = new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure stops the tap with just a stack trace: no toast and no
					// window.
					return;
				}
				try {
					// Looks up the tag as a string, e.g. tag 14 reads "14"; a missing key throws,
					// obj stays null and the toast is shown.
					obj = (JSONObject) paramObjs.get("" + buttonid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj == null) {
				Toast.makeText(Activity_sence_selecbutton_tv.this, "未学习", Toast.LENGTH_SHORT).show();
			} else {

				// kind is always 0; id, ind, flag and WorkId are the values read in onCreate.
				WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_tv.this, kind,
						id, buttonid, ind, flag, WorkId, obj);
				menuWindow1.show();
			}

		}

	}

}
