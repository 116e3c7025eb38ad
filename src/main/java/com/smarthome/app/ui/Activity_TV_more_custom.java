/*
 * Keypad screen for choosing a learned remote-control key to use as a custom command. The
 * launching intent supplies the controller id and context values. Each of the twelve keys is
 * tagged 201–212; a click looks up that tag in the controller's telconparam JSON, read from the
 * ihf_telecontroller table. An unlearned key shows a toast; a learned one opens
 * CustomWorkInputWindow2 with the key's JSON and the intent values.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.CustomWorkInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TV_more_custom extends Activity_Base {
	private View Num1, Num2, Num3, Num4, Num5, Num6, Num7, Num8, Num9, xing,
			Num0, jin;
	private RemoteStudyWindow menuWindow;
	private int telconid, index, Bntid, flag, WorkId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_tv_more_new);
		
		Intent intent = getIntent();

		// All five values must be present as extras; getExtras() is dereferenced without a null
		// check, and any absent int key reads as 0.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		Bntid = intent.getExtras().getInt("Bntid");

		setActionBarTitle("自定义学习");
		Bangding();

		Num1.setOnClickListener(new Remoteworklistener());
		Num2.setOnClickListener(new Remoteworklistener());
		Num3.setOnClickListener(new Remoteworklistener());
		Num4.setOnClickListener(new Remoteworklistener());
		Num5.setOnClickListener(new Remoteworklistener());
		Num6.setOnClickListener(new Remoteworklistener());
		Num7.setOnClickListener(new Remoteworklistener());
		Num8.setOnClickListener(new Remoteworklistener());
		Num9.setOnClickListener(new Remoteworklistener());
		xing.setOnClickListener(new Remoteworklistener());
		Num0.setOnClickListener(new Remoteworklistener());
		jin.setOnClickListener(new Remoteworklistener());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}

	public void Bangding() {
		Num1 = findViewById(R.id.tv_remote_num1);
		// The tag is the key string in the telconparam JSON: this view is looked up as "201", and
		// the last one as "212".
		Num1.setTag(201);
		Num2 = findViewById(R.id.tv_remote_num2);
		Num2.setTag(202);
		Num3 = findViewById(R.id.tv_remote_num3);
		Num3.setTag(203);
		Num4 = findViewById(R.id.tv_remote_num4);
		Num4.setTag(204);
		Num5 = findViewById(R.id.tv_remote_num5);
		Num5.setTag(205);
		Num6 = findViewById(R.id.tv_remote_num6);
		Num6.setTag(206);
		Num7 = findViewById(R.id.tv_remote_num7);
		Num7.setTag(207);
		Num8 = findViewById(R.id.tv_remote_num8);
		Num8.setTag(208);
		Num9 = findViewById(R.id.tv_remote_num9);
		Num9.setTag(209);
		xing = findViewById(R.id.tv_remote_nums);
		xing.setTag(210);
		Num0 = findViewById(R.id.tv_remote_num0);
		Num0.setTag(211);
		jin = findViewById(R.id.tv_remote_numc);
		jin.setTag(212);
	}

	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int kind = 0;
			int buttonid = (Integer) v.getTag();
			int id = telconid;
			int ind = index;
			String Swork = null;
			ihf_telecontroller telecon=new ihf_telecontroller();
			// Selects the single controller row by its id; only the first matching row is used.
			String condition="id="+telconid;
			Cursor cursor = telecon.Query(Activity_TV_more_custom.this, condition);
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));
				if(temp!=null){
					System.out.println("temp:"+temp);
					// telconparam is stored with "~" in place of double quotes, the same encoding
					// used for the settings string, so the quotes are restored before parsing.
					temp=temp.replace("~", "\"");
					Swork=temp;
				}
				cursor.close();
			}
			telecon.closeDb();
			JSONObject root = new JSONObject();
			JSONObject button = null;
			if (Swork != null && !"".equals(Swork)) {
				try {
					root = new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed stored JSON ends the click silently, with no toast.
					return;
				}
				try {
					// A missing key throws JSONException and leaves button null, which leads to
					// the "not learned" toast below.
					button = (JSONObject) root.get(buttonid + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("id" + buttonid);
			System.out.println("标志"+button);
			// Reached with button null also when the controller row is missing or telconparam is
			// empty.
			if (button == null) {
				Toast.makeText(Activity_TV_more_custom.this, "未学习", Toast.LENGTH_SHORT).show();
			} else {
				// kind is always 0 here, and Bntid from the intent is passed through unchanged.
				final CustomWorkInputWindow2 menuWindow = new CustomWorkInputWindow2(
						Activity_TV_more_custom.this, kind, id, buttonid, ind, flag, WorkId, button, Bntid);
				menuWindow.show();
			}
		}
	}
}
