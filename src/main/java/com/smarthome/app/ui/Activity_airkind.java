/*
 * Lists the air-conditioner model versions passed in as the parallel lists `IDlist` and `Version`.
 * Picking one does three things: it inserts a new remote row of kind 4 built from `RemoteAir` for
 * that id, replaces every `bendi_airdata` row for `telconid` with one holding that id's `aircacu`
 * data, and opens `Activity_Remote_air` with "id" and "index". A "默认版本" entry comes first and
 * reuses the last id in `IDlist`, so it repeats the last listed version.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemoteAir;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_telecontroller;

import java.util.ArrayList;

public class Activity_airkind extends Activity_Base {
	/**
	 * Used as "airtelconid" for the stored air data and passed on as "index".
	 */
	private int telconid;
	private ArrayList<String> Version;
	/**
	 * Holds ints read in step with `Version`; entry i of each list describes the same row, so both
	 * must be the same length.
	 */
	private ArrayList IDlist;
	public static Activity instance = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_kindlist);
		Intent intent = this.getIntent();
		telconid = intent.getExtras().getInt("telconid");
		IDlist = intent.getExtras().getIntegerArrayList("IDlist");
		Version = intent.getExtras().getStringArrayList("Version");
		setActionBarTitle("选择型号");
		initial();
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	class Remotelistlistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("index", telconid);
			// 向数据库添加一条遥控信息

			ihf_telecontroller telecon = new ihf_telecontroller();
			ContentValues value = new ContentValues();
			String df_airname = getResources().getString(
					R.string.teleconpic_airname);
			value.put("telconname", df_airname);// 遥控名称
			value.put("telconpic", "air_defaut.png");// 图片地址
			value.put("telconkind", 4);
			// Double quotes are stored as '~'; `Activity_TV_numselect` turns them back before
			// parsing.
			value.put("telconparam", RemoteAir.RemoteAir(id).toString()
					.replace("\"", "~"));
			telecon.Insert(v.getContext(), value);
			ihf_airjisuan airjisuan = new ihf_airjisuan();
			Cursor cursor = airjisuan.Query(Activity_airkind.this, "id=" + id);
			String temp = null;
			// Keeps the `aircacu` value of the last matching row; with no match, `temp` stays null
			// and null is stored as "airdata".
			while (cursor.moveToNext()) {
				temp = cursor.getString(cursor.getColumnIndex("aircacu"));
			}
			bendi_airdata airdata = new bendi_airdata();
			ContentValues valueb = new ContentValues();
			Cursor cursorb = airdata.Query(v.getContext(), "airtelconid="
					+ telconid);
			// Deletes every existing row for this `telconid`, so exactly one row for it remains
			// after the insert below.
			while (cursorb.moveToNext()) {
				int ind = cursorb.getInt(cursorb.getColumnIndex("id"));
				airdata.Delete(v.getContext(), "id=" + ind);
			}
			bendi_airdata airdata2 = new bendi_airdata();
			// The new air data record starts with "airpower" set to 0.
			valueb.put("airpower", 0);
			valueb.put("airtelconid", telconid);
			valueb.put("airdata", temp);
			airdata2.Insert(v.getContext(), valueb);

			telecon.closeDb();
			intent.setClass(Activity_airkind.this, Activity_Remote_air.class);
			startActivity(intent);
		}
	}

	public void initial() {
		int length = IDlist.size();
		// With an empty list only the toast is shown; no rows are added, not even the default one.
		if (length == 0)
			Toast.makeText(Activity_airkind.this, "没有此类空调数据",
					Toast.LENGTH_SHORT).show();
		else {

			LinearLayout linear = (LinearLayout) findViewById(R.id.airkind);
			// Clears the container first so repeated calls do not stack rows.
			linear.removeAllViewsInLayout();

			View remoteview1 = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.airkindview, null);
			// The default entry takes the last id; for example `IDlist` [3, 7, 9] gives a default
			// of 9, followed by rows for 3, 7 and 9.
			int id1 = (Integer) IDlist.get(IDlist.size() - 1);
			TextView txt1 = (TextView) remoteview1.findViewById(R.id.devname);
			txt1.setText("默认版本");
			remoteview1.setTag(id1);
			remoteview1.setOnClickListener(new Remotelistlistener());
			linear.addView(remoteview1);
			for (int i = 0; i < length; i++) {
				View remoteview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.airkindview, null);
				int id = (Integer) IDlist.get(i);
				TextView txt = (TextView) remoteview.findViewById(R.id.devname);
				txt.setText(Version.get(i));
				remoteview.setTag(id);
				remoteview.setOnClickListener(new Remotelistlistener());
				linear.addView(remoteview);
			}

		}
	}
}
