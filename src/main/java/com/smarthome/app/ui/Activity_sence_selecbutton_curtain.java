/*
 * Curtain remote screen that turns an open or close press into a named step of a stored scene.
 * Each press shows a name dialog. On confirm, the handler reads the scene row whose id is `index`
 * and decodes its "sencework" JSON array, which is stored with every double quote written as "~".
 * It then builds a step object and appends, inserts or replaces it according to `flag` and
 * `workid` from the launching intent, and writes the array back. After saving, if
 * `Activity_sence_controllist.instance` is non-null, that screen and this one are both finished;
 * the stop button only shows a notice.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.JsonJiexi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selecbutton_curtain extends Activity_Base {
	/**
	 * How a saved step is placed: 0 appends, 1 inserts at WorkId, 2 replaces at WorkId; any other
	 * value leaves the array as read but still writes it back.
	 */
	private int flag;
	/**
	 * Id of the scene row that is read and updated.
	 */
	private int index;
	private String telcondexname;
	private String Swork;
	/**
	 * Written into the step both as "telconid" and as the payload's "lightid".
	 */
	private int telconid;
	private int telconctrkind;
	private int WorkId;
	private ImageView ButtonOn, ButtonOff, ButtonStop,CurtainPic;
	private int state;
	/**
	 * Never assigned here, so it stays 0 when written as the payload's "IRFRQ".
	 */
	private int onoffkind = 0;
	private int onoffflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.curtain_remote);
		setActionBarTitle("窗帘遥控器");
		Intent intent = getIntent();
		// A key missing from the extras reads as 0, so a launch without "flag" appends.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		ButtonOn = (ImageView) findViewById(R.id.curtain_on);
		ButtonOff = (ImageView) findViewById(R.id.curtain_off);
		ButtonStop = (ImageView) findViewById(R.id.curtain_stop);
		CurtainPic=(ImageView) findViewById(R.id.curtain);
		ButtonOn.setOnClickListener(new ButtonOnListener());
		ButtonOff.setOnClickListener(new ButtonOffListener());
		ButtonStop.setOnClickListener(new ButtonStopListener());
	}

	/**
	 * Only open and close have a pressed image, so stop needs no reset.
	 */
	public void resetImages() {
		ButtonOn.setImageResource(R.drawable.curtain_button_on_unpressed);
		ButtonOff.setImageResource(R.drawable.curtain_button_off_unpressed);
	}

	class ButtonOnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The pressed and open images are set before the dialog and stay even if it is
			// cancelled.
			resetImages();
			ButtonOn.setImageResource(R.drawable.curtain_button_on_pressed);
			CurtainPic.setImageResource(R.drawable.curtain_both_on);
			Dialog.create(Activity_sence_selecbutton_curtain.this)
					.input("", "输入指令名字")
					.setTitle("添加指令")
					.negativeButton()
					.positiveButton("确定", new Dialog.OnClickListener() {
						@Override
						public boolean onClick(Dialog dlg) {
							// The typed name is stored as is, so an empty name is allowed.
							String input = dlg.getInput().getText().toString();
							JSONObject param = new JSONObject();
							// Each put has its own try so that one failure cannot skip the later
							// fields.
							try {
								param.put("lightid", telconid);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								// 1 marks the open command; the close handler writes 0 here.
								param.put("state", 1);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								param.put("IRFRQ", onoffkind);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							try {
								param.put("aboutall", 0);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							telconctrkind = 0;
							telcondexname = input;
							double time = 0.5;
							Swork = null;
							// The same condition selects the row for both the read and the write.
							String cond = "id=" + index;
							ihf_scene scence1 = new ihf_scene();
							Cursor cursor = scence1.Query(
									Activity_sence_selecbutton_curtain.this,
									cond);
							// With no matching row, Swork stays null and the step goes into a new
							// empty array.
							if (cursor.moveToFirst()) {
								String temp = cursor.getString(cursor
										.getColumnIndex("sencework"));
								if (temp != null) {
									Swork = temp.replace("~", "\"");
								}
								cursor.close();
							}
							scence1.closeDb();
							JSONArray sencework = new JSONArray();
							if (Swork != null) {
								try {
									sencework = new JSONArray(Swork);
								} catch (JSONException e) {
									e.printStackTrace();
									// A stored list that cannot be parsed ends the handler before
									// any write, so it is not overwritten.
									return true;
								}
							}
							// Step object: kind 0, button id 0, the typed name, a 0.5 time value,
							// and the command payload.
							JSONObject params = new JSONObject();
							try {
								params.put("telconctrkind", telconctrkind);
								params.put("telconid", telconid);
								params.put("telconbtnid", 0);
								params.put("telconindexname", telcondexname);
								params.put("telconindextime", time);
								params.put("telconinvalue", param);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (flag == 0) {
								sencework.put(params);
							}
							if (flag == 1) {
								sencework = JsonJiexi.InsertJSONArray(
										sencework, WorkId, params);
							}
							if (flag == 2) {
								sencework = JsonJiexi.UpdateJSONArray(
										sencework, WorkId, params);
							}
							ContentValues value = new ContentValues();
							// Quotes are turned back into "~" to match the stored form read above; a
							// typed "~" is kept as a JSON escape so that it is not read as a quote.
							value.put("sencework", sencework.toString()
									.replace("~", "\\u007e").replace("\"", "~"));
							ihf_scene scence = new ihf_scene();
							scence.Update(
									Activity_sence_selecbutton_curtain.this,
									value, cond);
							// Finishing both screens returns past the scene's control list.
							if(Activity_sence_controllist.instance!=null){
							    finish();
							    Activity_sence_controllist.instance.finish();
							}
							
							return true;
						
						}
					}).modal(false).show();
			

		}
	}

	class ButtonOffListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			resetImages();
			ButtonOff.setImageResource(R.drawable.curtain_button_off_pressed);
			CurtainPic.setImageResource(R.drawable.curtain_both_off);
			Dialog.create(Activity_sence_selecbutton_curtain.this)
			.input("", "输入指令名字")
			.setTitle("添加指令")
			.negativeButton()
			.positiveButton("确定", new Dialog.OnClickListener() {
				@Override
				public boolean onClick(Dialog dlg) {
					String input = dlg.getInput().getText().toString();
					JSONObject param = new JSONObject();
					try {
						param.put("lightid", telconid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						// 0 marks the close command; otherwise this handler repeats the open
						// handler.
						param.put("state", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						param.put("IRFRQ", onoffkind);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						param.put("aboutall", 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					telconctrkind = 0;
					telcondexname = input;
					double time = 0.5;
					Swork = null;
					String cond = "id=" + index;
					ihf_scene scence1 = new ihf_scene();
					Cursor cursor = scence1.Query(
							Activity_sence_selecbutton_curtain.this,
							cond);
					if (cursor.moveToFirst()) {
						String temp = cursor.getString(cursor
								.getColumnIndex("sencework"));
						if (temp != null) {
							Swork = temp.replace("~", "\"");
						}
						cursor.close();
					}
					scence1.closeDb();
					JSONArray sencework = new JSONArray();
					if (Swork != null) {
						try {
							sencework = new JSONArray(Swork);
						} catch (JSONException e) {
							e.printStackTrace();
							return true;
						}
					}
					JSONObject params = new JSONObject();
					try {
						params.put("telconctrkind", telconctrkind);
						params.put("telconid", telconid);
						params.put("telconbtnid", 0);
						params.put("telconindexname", telcondexname);
						params.put("telconindextime", time);
						params.put("telconinvalue", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (flag == 0) {
						sencework.put(params);
					}
					if (flag == 1) {
						sencework = JsonJiexi.InsertJSONArray(
								sencework, WorkId, params);
					}
					if (flag == 2) {
						sencework = JsonJiexi.UpdateJSONArray(
								sencework, WorkId, params);
					}
					ContentValues value = new ContentValues();
					value.put("sencework", sencework.toString()
							.replace("~", "\\u007e").replace("\"", "~"));
					ihf_scene scence = new ihf_scene();
					scence.Update(
							Activity_sence_selecbutton_curtain.this,
							value, cond);
					if(Activity_sence_controllist.instance!=null){
					    finish();
					    Activity_sence_controllist.instance.finish();
					}
					return true;
					
				}
			}).modal(false).show();


		}
	}
	/**
	 * Stop changes no image and opens no dialog.
	 */
	class ButtonStopListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Toast.makeText(Activity_sence_selecbutton_curtain.this, "暂停功能尚未开放", Toast.LENGTH_SHORT).show();
		}
	}
}
