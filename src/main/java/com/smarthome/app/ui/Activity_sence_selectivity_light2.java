/*
 * Lets the user add one light command to a stored scene for a two-light remote. Each of the nine
 * buttons (all, light 1 and light 2, each with on, off and toggle) sets the pressed images and the
 * fields state, onoffkind and aboutall, then calls editScene. editScene asks for a command name.
 * On confirm it reads the scene row's JSON array, adds the command to it as flag directs, writes
 * the array back and closes this screen and the control list. The toggle flags all, l1 and l2
 * persist across clicks, so a toggle press depends on the presses before it.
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

public class Activity_sence_selectivity_light2 extends Activity_Base {
	/**
	 * Chooses how the command enters the scene array: 0 appends it, 1 passes it with WorkId to
	 * JsonJiexi.InsertJSONArray, and 2 passes it with WorkId to JsonJiexi.UpdateJSONArray; any
	 * other value writes the array back unchanged.
	 */
	private int flag;
	/**
	 * index is the scene row id used in the "id=" query condition; telconid addresses light 2 and
	 * the all buttons, while light 1 uses telconid - 1.
	 */
	private int telconid, index, WorkId;
	private String Swork;
	private String telcondexname;
	private int telconctrkind;
	private int state;
	private int onoffkind;
	private int aboutall;
	/**
	 * While a toggle flag is true, the next toggle press sends on (state 1); on buttons set it
	 * false and off buttons set it true.
	 */
	private boolean all = true;
	private boolean l1 = true;
	private boolean l2 = true;
	private ImageView Allon,Alloff,Light1_on,Light1_off,Light2_on,Light2_off,Zttianjia;
	int res;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_remote_2);
		setActionBarTitle("灯光遥控器");

		Intent intent = getIntent();
		// Bundle.getInt returns 0 for a missing key, so an absent flag means append.
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		Allon=(ImageView) findViewById(R.id.all_on);
		Allon.setOnClickListener(new SuperListener());
		Alloff=(ImageView) findViewById(R.id.all_off);
		Alloff.setOnClickListener(new SuperListener());
		findViewById(R.id.all_grad).setOnClickListener(new SuperListener());
		Light1_on=(ImageView) findViewById(R.id.light1_on);
		Light1_on.setOnClickListener(new SuperListener());
		Light1_off=(ImageView) findViewById(R.id.light1_off);
		Light1_off.setOnClickListener(new SuperListener());
		findViewById(R.id.light1_grad).setOnClickListener(new SuperListener());
		Light2_on=(ImageView) findViewById(R.id.light2_on);
		Light2_on.setOnClickListener(new SuperListener());
		Light2_off=(ImageView) findViewById(R.id.light2_off);
		Light2_off.setOnClickListener(new SuperListener());
		findViewById(R.id.light2_grad).setOnClickListener(new SuperListener());

	}
	
	/**
	 * Stateless apart from the activity fields, so a separate instance per button behaves the same
	 * as a shared one; the pressed button is told apart by its view id.
	 */
	class SuperListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clears every highlight first, so only the images set by this click appear pressed.
			resetImages();
			res = v.getId();
			if(res == R.id.all_on){
				Allon.setImageResource(R.drawable.all_on_pressed);
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;
				aboutall = 1;
				editScene(telconid, state, onoffkind, aboutall);
				all = false;
			}
			if(res == R.id.all_off){
				Alloff.setImageResource(R.drawable.all_off_pressed);
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind = 0;
				aboutall = 1;
				editScene(telconid, state, onoffkind, aboutall);
				all = true;
			}
			// Toggle for both lights: if all is true it sends state 1 with onoffkind 1, flips all
			// to false, and the next press sends state 0.
			if(res == R.id.all_grad){
				if(all){
					Allon.setImageResource(R.drawable.all_on_pressed);
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
					state = 1;
				}else{
					Alloff.setImageResource(R.drawable.all_off_pressed);
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
					state = 0;
				}
				onoffkind = 1;
				aboutall =1;
				editScene(telconid, state, onoffkind, aboutall);
				all = !all;
			}
			if(res == R.id.light1_on){
				Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;
				aboutall = 0;
				// Light 1 is addressed one below light 2; for example, telconid 6 writes lightid 5
				// here and lightid 6 for light 2.
				editScene(telconid - 1, state, onoffkind, aboutall);
				l1 = false;
			}
			if(res == R.id.light1_off){
				Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind = 0;
				aboutall = 0;
				editScene(telconid - 1, state, onoffkind, aboutall);
				l1 = true;
			}
			if(res == R.id.light1_grad){
				if(l1){
					state = 1;
					Light1_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light1_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind = 1;
				aboutall = 0;
				editScene(telconid - 1, state, onoffkind, aboutall);
				l1 = !l1;
			}
			if(res == R.id.light2_on){
				Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				state = 1;
				onoffkind = 0;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l2 = false;
			}
			if(res == R.id.light2_off){
				Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				state = 0;
				onoffkind = 0;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l2 = true;
			}
			if(res == R.id.light2_grad){
				if(l2){
					state = 1;
					Light2_on.setImageResource(R.drawable.light_on_button_pressed);
				}else{
					state = 0;
					Light2_off.setImageResource(R.drawable.light_off_button_pressed);
				}
				onoffkind = 1;
				aboutall = 0;
				editScene(telconid, state, onoffkind, aboutall);
				l2 = !l2;
			}
		}
		
	}
	
	/**
	 * The parameters are captured as finals, so the dialog stores the values of the click that
	 * opened it even if later clicks change the fields.
	 */
	public void editScene(final int telconid, final int state, final int onoffkind, final int aboutall){
		Dialog.create(this).input("", "输入指令名字").setTitle("添加指令").negativeButton()
		.positiveButton("确定",new Dialog.OnClickListener() {
			@Override
			public boolean onClick(Dialog dlg) {
				// The typed name is stored as telconindexname without checks; an empty name is
				// accepted.
				String input = dlg.getInput().getText().toString();
				JSONObject param = new JSONObject();
				try {
					param.put("lightid", telconid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("state", state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("IRFRQ", onoffkind);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					param.put("aboutall", aboutall);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				telconctrkind = 0;
				telcondexname = input;
				double time = 0.5;
				// Starting from null means a missing row or a null sencework column yields an
				// empty array, so the command becomes the first entry.
				Swork = null;
				String cond = "id="+index;
				ihf_scene scence1 = new ihf_scene();
				Cursor cursor = scence1.Query(Activity_sence_selectivity_light2.this,cond);
				if(cursor.moveToFirst()){
					// the stored scene JSON uses "~" in place of double quotes
					String temp = cursor.getString(cursor.getColumnIndex("sencework"));
					if (temp != null) {
						Swork = temp.replace("~", "\"");
					}
					cursor.close();
				}
				scence1.closeDb();
				JSONArray sencework = new JSONArray();
				if(Swork!=null){
					try {
						sencework = new JSONArray(Swork);
					} catch (JSONException e) {
						e.printStackTrace();
						// Returns without writing, so a stored value that cannot be parsed is left
						// as it was rather than replaced.
						return true;
					}
				}
				JSONObject params = new JSONObject();
				try {
					params.put("telconctrkind", telconctrkind);
					// The same id goes into both telconid here and lightid inside telconinvalue.
					params.put("telconid", telconid);
					params.put("telconbtnid", 0);
					params.put("telconindexname", telcondexname);
					// Every command from this screen gets the fixed time of 0.5.
					params.put("telconindextime", time);
					params.put("telconinvalue", param);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(flag == 0){
					sencework.put(params);
				}
				if(flag == 1){
					sencework = JsonJiexi.InsertJSONArray(sencework, WorkId, params);
				}
				if(flag == 2){
					sencework = JsonJiexi.UpdateJSONArray(sencework, WorkId, params);
				}
				ContentValues value = new ContentValues();
				// Double quotes are stored as "~", the reverse of the replacement made when the
				// row is read, so the two must stay paired; a typed "~" is first written as the
				// JSON escape \u007e.
				value.put("sencework", sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
				ihf_scene scence = new ihf_scene();
				scence.Update(Activity_sence_selectivity_light2.this, value, cond);
				// Both screens close only when the control list instance exists; otherwise this
				// screen stays open after saving.
				if(Activity_sence_controllist.instance!=null){
					Activity_sence_selectivity_light2.this.finish();
					Activity_sence_controllist.instance.finish();
				}
				return true;
			}
		}).modal(false).show();
	}
	
	/**
	 * Sets all six on and off images back to their unpressed drawables.
	 */
	public void resetImages(){
		Allon.setImageResource(R.drawable.all_on_unpressed);
		Alloff.setImageResource(R.drawable.all_off_unpressed);
		Light1_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light1_off.setImageResource(R.drawable.light_off_button_unpressed);
		Light2_on.setImageResource(R.drawable.light_on_button_unpressed);
		Light2_off.setImageResource(R.drawable.light_off_button_unpressed);
	}
	
}
