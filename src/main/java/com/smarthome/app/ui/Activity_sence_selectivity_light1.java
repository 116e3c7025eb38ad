/*
 * Lets the user pick one light command for a scene and store it in that scene's saved list. One
 * group of on, off and grad buttons covers all lights, and another covers light 1. Each press
 * highlights its images, sets state, onoffkind and aboutall, and opens a naming dialog through
 * editScene. On confirm, editScene reads the scene row's sencework JSON array from ihf_scene and
 * adds or replaces a command object according to flag. It then writes the array back and closes
 * this screen and the control list screen when that one exists.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.JsonJiexi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selectivity_light1 extends Activity_Base {


	/**
	 * index is the ihf_scene row id used as "id=" in both the query and the update; telconid is
	 * passed on as the command's telconid and lightid.
	 */
	private int index, telconid;
	private String Swork;
	private int flag;
	private int WorkId;
	private int state;
	private int onoffkind;
	private int aboutall;
	private int telconctrkind;
	private String telcondexname;
	private ImageView Allon, Alloff, Light1_on, Light1_off;
	int res;
	/**
	 * A grad press on the all group sends state 1 while this is true; all_on sets it false,
	 * all_off sets it true, and each all_grad press flips it.
	 */
	private boolean all = true;// down if true
	private boolean l1 = true; // down if true

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_1);
		setActionBarTitle("灯光遥控器");

		Intent intent = getIntent();
		// flag picks how the new command joins the array: 0 appends it, 1 inserts it at WorkId, 2
		// updates it at WorkId.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");

		Allon = (ImageView) findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener());

		Alloff = (ImageView) findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener());

		ImageView  All_Grad = (ImageView) findViewById(R.id.all_grad);
		All_Grad.setOnClickListener(new SuperListener());

		Light1_on = (ImageView) findViewById(R.id.light1_on);
		Light1_on.setOnClickListener(new SuperListener());

		Light1_off = (ImageView) findViewById(R.id.light1_off);
		Light1_off.setOnClickListener(new SuperListener());


		ImageView Light1_Grad = (ImageView) findViewById(R.id.light1_grad);
		Light1_Grad.setOnClickListener(new SuperListener());

	}
	/**
	 * The dialog only collects the command name; the other command fields come from the arguments,
	 * which the click handler sets from the pressed button.
	 */
	public void editScene(final int telconidd, final int stateS, final int onoffkindS, final int aboutallS) {
		Dialog.create(Activity_sence_selectivity_light1.this)
		.input("", "输入指令名字")
		.setTitle("添加指令")
		.negativeButton()
		.positiveButton("确定",new Dialog.OnClickListener() {
			@Override
			public boolean onClick(Dialog dlg) {
				String telcondex = dlg.getInput().getText().toString();
				{
					JSONObject telconinvalue = new JSONObject();
					try {
						telconinvalue.put("lightid", telconidd);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						telconinvalue.put("state", stateS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						telconinvalue.put("IRFRQ", onoffkindS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						telconinvalue.put("aboutall", aboutallS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Every command built here has kind 0, button id 0 and a fixed time of 0.5,
					// and its name is whatever text was typed, including an empty string.
					telconctrkind = 0;
					telcondexname = telcondex;
					double telconindextime = 0.5;

					// Swork is cleared before each read so that, when the row is missing or its
					// column is null, the array starts empty instead of reusing an earlier
					// dialog's value.
					Swork = null;
					String strW = "id=" + index;

					ihf_scene scence1 = new ihf_scene();

					Cursor cursor = scence1.Query(Activity_sence_selectivity_light1.this, strW);
					if (cursor.moveToFirst()) {
						/* 读取字段信息 */
						String Searchwork = cursor.getString(cursor.getColumnIndex("sencework"));
						if (Searchwork != null) Swork = Searchwork.replace("~", "\"");
					}
					cursor.close();
					scence1.closeDb();

					JSONArray sencework = new JSONArray();
					if (Swork != null) {
						try {
							sencework = new JSONArray(Swork);
						} catch (JSONException e) {
							e.printStackTrace();
							// If the stored text does not parse as a JSON array, the method
							// returns here and the row is not written.
							return true;
						}
					}

					JSONObject params = new JSONObject();
					try {
						params.put("telconctrkind",telconctrkind);
						params.put("telconid", telconidd);
						params.put("telconbtnid", 0);
						params.put("telconindexname",telcondexname);
						params.put("telconindextime", telconindextime);
						params.put("telconinvalue", telconinvalue);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A flag other than 0, 1 or 2 leaves the array as read, but it is still
					// written back below.
					if (flag == 0) sencework.put(params);
					if (flag == 1) sencework = JsonJiexi.InsertJSONArray(sencework, WorkId, params);
					if (flag == 2) sencework = JsonJiexi.UpdateJSONArray(sencework, WorkId, params);
					ContentValues value = new ContentValues();
					// Double quotes are stored as "~" in the sencework column, and the read above turns
					// them back, so both sides must keep the same substitution; a typed "~" is first
					// written as the JSON escape \u007e.
					value.put("sencework", sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
					ihf_scene scence = new ihf_scene();
					scence.Update(Activity_sence_selectivity_light1.this, value, strW);
				}
				// Both screens close only when the control list activity has set its instance;
				// otherwise this screen stays open after saving.
				if(Activity_sence_controllist.instance != null) {
					Activity_sence_selectivity_light1.this.finish();
					Activity_sence_controllist.instance.finish();
				}
				return true;
			}
		}).modal(false).show();
	}

	/**
	 * One listener class serves all six buttons. Each click first clears every highlight, and
	 * because the ids differ, exactly one branch runs.
	 */
	class SuperListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			resetImages();
			res = v.getId();
			if (res == R.id.all_on) {
				Allon.setImageResource(R.drawable.all_on_pressed);
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;
				aboutall = 1;
				editScene(telconid, state, onoffkind, aboutall);
				all = false;
			}
			if (res == R.id.all_off) {
				Alloff.setImageResource(R.drawable.all_off_pressed);
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind = 0;
				aboutall = 1;
				editScene(telconid, state, onoffkind, aboutall);
				all = true;
			}
			// onoffkind 1 marks a grad command and is stored under IRFRQ. For example, on the
			// first press all is true, so state 1 is sent and all becomes false; the next press
			// sends state 0.
			if (res == R.id.all_grad) {
				if (all) {
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					state = 1;
				} else {
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					state = 0;
				}
				onoffkind = 1;
				aboutall = 1;
				editScene(telconid, state, onoffkind, aboutall);
				all = !all;
			}

			if (res == R.id.light1_on) {
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l1 = false;
			}
			if (res == R.id.light1_off) {
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind = 0;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l1 = true;
			}
			// This works like the all-group grad button but sets aboutall 0 and uses l1, so the
			// toggle for light 1 stays separate from the all group.
			if (res == R.id.light1_grad) {
				if (l1) {
					state = 1;
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				} else {
					state = 0;
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind = 1;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l1 = !l1;
			}
		}
	}

	/**
	 * Only the four on/off images are reset; the two grad images are never changed.
	 */
	public void resetImages() {
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);

		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
	}

}
