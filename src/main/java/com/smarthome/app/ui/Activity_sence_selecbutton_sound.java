/*
 * Shows a sound-device remote layout where tapping a button looks up what was learned for it and
 * offers it for a work. onCreate reads four int extras from the launching Intent, then Bangding
 * binds and tags each button, and every button then gets a Remoteworklistener. A tap reads the
 * telconparam column of the controller row whose id is telconid and parses it as JSON. It then
 * takes the entry named by the button's tag, opening WorkNameInputWindow2 if one is found and
 * showing a toast if not.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.WorkNameInputWindow2;

import org.json.JSONException;
import org.json.JSONObject;

public  class Activity_sence_selecbutton_sound extends Activity{
   
	/**
	 * Filled once in onCreate from the Intent extras and passed unchanged to WorkNameInputWindow2
	 * on every tap; an absent key reads as 0.
	 */
	private int WorkId,flag,telconid,index;
	private ImageView Soundremote1,Soundremote2,Soundremote3,Soundremote4,
	Soundremote5,Soundremote6,Soundremote7,
	Soundremote8,Soundremote9,Soundremote3l,
	Soundremote3r,Soundremote3u,Soundremote3d;
	
	private RemoteStudyWindow menuWindow;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.remote_sound);
		
		Intent intent = this.getIntent();
		
		flag = intent.getExtras().getInt("flag");
		
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		// Must run before the listeners below are attached, because it assigns the view fields
		// they dereference.
		Bangding();
		
				
		Soundremote1.setOnClickListener(new  Remoteworklistener());
		Soundremote2.setOnClickListener(new  Remoteworklistener());
		Soundremote3.setOnClickListener(new  Remoteworklistener());
		Soundremote4.setOnClickListener(new  Remoteworklistener());
		Soundremote5.setOnClickListener(new  Remoteworklistener());
		Soundremote6.setOnClickListener(new  Remoteworklistener());
		Soundremote7.setOnClickListener(new  Remoteworklistener());
		Soundremote8.setOnClickListener(new  Remoteworklistener());
		Soundremote9.setOnClickListener(new  Remoteworklistener());
		Soundremote3l.setOnClickListener(new Remoteworklistener());
		Soundremote3r.setOnClickListener(new Remoteworklistener());
		Soundremote3u.setOnClickListener(new Remoteworklistener());
		Soundremote3d.setOnClickListener(new Remoteworklistener());
		
	}
	
	/**
	 * Only the home/up item is handled, by closing the screen; returning false leaves other items
	 * to default handling.
	 */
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
	 * Each tag is the key looked up in the stored JSON, not the view's position: sound_remote3
	 * carries key 6 and sound_remote9 carries key 8. Changing a tag changes which learned entry
	 * that button picks.
	 */
	public void Bangding() {

	
		Soundremote1 = (ImageView) findViewById(R.id.sound_remote1);
		Soundremote1.setTag(0);
		Soundremote2 = (ImageView) findViewById(R.id.sound_remote2);
		Soundremote2.setTag(1);
		Soundremote3 = (ImageView) findViewById(R.id.sound_remote3);
		Soundremote3.setTag(6);
		Soundremote4 = (ImageView) findViewById(R.id.sound_remote4);
		Soundremote4.setTag(7);
		Soundremote5 = (ImageView) findViewById(R.id.sound_remote5);
		Soundremote5.setTag(9);
		Soundremote6 = (ImageView) findViewById(R.id.sound_remote6);
		Soundremote6.setTag(10);
		Soundremote7 = (ImageView) findViewById(R.id.sound_remote7);
		Soundremote7.setTag(11);
		Soundremote8 = (ImageView) findViewById(R.id.sound_remote8);
		Soundremote8.setTag(12);
		Soundremote9 = (ImageView) findViewById(R.id.sound_remote9);
		Soundremote9.setTag(8);
		Soundremote3l = (ImageView) findViewById(R.id.sound_remote3l);
		Soundremote3l.setTag(3);
		Soundremote3r = (ImageView) findViewById(R.id.sound_remote3r);
		Soundremote3r.setTag(5);
		Soundremote3u = (ImageView) findViewById(R.id.sound_remote3u);
		Soundremote3u.setTag(2);
		Soundremote3d = (ImageView) findViewById(R.id.sound_remote3d);
		Soundremote3d.setTag(4);
		
		
	}
	/**
	 * One class serves all thirteen buttons; only the view's Integer tag tells them apart.
	 */
	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			int kind=0;
			int buttonid = (Integer) v.getTag();
			int id=telconid;
			int ind=index;
			
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + telconid;

			String temp;
			String Swork = null;
			Cursor cursor = telecon.Query(Activity_sence_selecbutton_sound.this,
					cond);
			if (cursor.moveToFirst()) {

				temp = cursor.getString(cursor.getColumnIndex("telconparam"));
				if (temp != null) {
					System.out.println("temp:"+temp);
					// The column stores each double quote as '~', so this restores them before
					// parsing; for example {~6~:{...}} becomes {"6":{...}}.
					Swork = temp.replace("~", "\"");
					
				}
				cursor.close();

			}
			telecon.closeDb();
			
			// stays an empty object when the stored parameters cannot be parsed
			JSONObject paramObjs = new JSONObject(),obj = null;
			
			if (Swork!=null) {
				try {
					paramObjs = new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				try {
					// The key is the tag as a decimal string, so tag 9 reads "9"; a missing key
					// throws and leaves obj null.
					obj = (JSONObject) paramObjs.get(""+buttonid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("id"+buttonid);
			// A null or empty Swork (no row, a null column, nothing learned) or an unlearned key
			// shows the toast.
			if (obj == null) {
				Toast.makeText(Activity_sence_selecbutton_sound.this, "未学习", Toast.LENGTH_SHORT).show();
			}else {
				
				
				// kind is always 0 here; the other values come from the Intent and the tapped
				// button.
				WorkNameInputWindow2 menuWindow1 = new WorkNameInputWindow2(Activity_sence_selecbutton_sound.this, kind,
						id, buttonid, ind, flag,WorkId,obj);
				menuWindow1.show();
			}
			
		}

	}
	
}
