/*
 * Keypad screen for adding a learned remote-control key as a scene instruction. The intent
 * supplies the controller id, index, flag and work id. The twelve keys are tagged 201–212, and
 * each click reads that key's entry from the controller's telconparam JSON in the
 * ihf_telecontroller table. A missing entry shows a "not learned" toast; a present one opens
 * WorkNameInputWindow2 with the key's JSON.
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
import com.smarthome.app.tools.WorkNameInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TV_more_sence extends Activity_Base {
	private View Num1, Num2, Num3, Num4, Num5, Num6, Num7, Num8, Num9, xing,
			Num0, jin;
	private RemoteStudyWindow menuWindow;
	private int telconid, index, WorkId, flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_tv_more_new);
		
		Intent intent = getIntent();
		// The extras bundle is used without a null check; any absent key reads back as 0.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");

		setActionBarTitle("场景指令添加");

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
		// Tags 201–212 double as the JSON keys of learned buttons, so the layout order here must
		// match the numbering used when the keys were learned.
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
			// The id is concatenated straight into the query condition, selecting the controller
			// row with that id.
			String condition="id="+telconid;
			Cursor cursor = telecon.Query(Activity_TV_more_sence.this, condition);
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));
				if(temp!=null){
					System.out.println("temp:"+temp);
					// Undoes the "~" substitution used to store the JSON in the database, so the
					// text can be parsed.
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
					// When parsing fails, the click returns without any message to the user.
					root = new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				try {
					// For the view tagged 207, this reads the object stored under "207"; an absent
					// key is caught and leaves button null.
					button = (JSONObject) root.get(buttonid + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("id" + buttonid);
			System.out.println("标志"+button);
			if (button == null) {
				Toast.makeText(Activity_TV_more_sence.this, "未学习", Toast.LENGTH_SHORT).show();
			} else {
				// Unlike the custom-learning screen, no Bntid is passed here; kind is always 0.
				final WorkNameInputWindow2 menuWindow = new WorkNameInputWindow2(
						Activity_TV_more_sence.this, kind, id, buttonid, ind, flag, WorkId, button);
				menuWindow.show();
			}
		}
	}
}
