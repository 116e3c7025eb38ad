/*
 * Shows a sound-system remote whose thirteen buttons each carry a numeric key set by Bangding. A
 * tap re-reads the telecontroller row for telconid, restores quotes in its telconparam, and parses
 * it. It then looks up the JSON object stored under that button's key. If nothing is found, a 未学习
 * toast is shown; otherwise that object goes to a new CustomWorkInputWindow2 along with the intent
 * extras. The action-bar home item closes the activity.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.CustomWorkInputWindow2;
import com.smarthome.app.tools.RemoteStudyWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_custom_selecbutton_sound extends Activity {
	private RemoteStudyWindow menuWindow;
	/**
	 * These five values come from the intent extras and are forwarded into each
	 * CustomWorkInputWindow2.
	 */
	private int telconid;
	private int index;
	private int flag;
	private int WorkId;
	private int Bntid;
	private ImageView Soundremote1;
	private ImageView Soundremote2;
	private ImageView Soundremote3;
	private ImageView Soundremote4;
	private ImageView Soundremote5;
	private ImageView Soundremote6;
	private ImageView Soundremote7;
	private ImageView Soundremote8;
	private ImageView Soundremote9;
	private ImageView Soundremote3l;
	private ImageView Soundremote3r;
	private ImageView Soundremote3d;
	private ImageView Soundremote3u;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_sound);
		Intent intent=getIntent();
		flag=intent.getExtras().getInt("flag");
		telconid=intent.getExtras().getInt("telconid");
		index=intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		Bntid=intent.getExtras().getInt("Bntid");
		// Bangding assigns the view fields, so it has to run before any setOnClickListener call
		// here or those calls would hit null.
		Bangding();
		// Each button gets its own listener instance; the listener keeps no state, so all of them
		// behave the same and differ only by the view's tag.
		Soundremote1.setOnClickListener(new Remoteworklistener());
		Soundremote2.setOnClickListener(new Remoteworklistener());
		Soundremote3.setOnClickListener(new Remoteworklistener());
		Soundremote4.setOnClickListener(new Remoteworklistener());
		Soundremote5.setOnClickListener(new Remoteworklistener());
		Soundremote6.setOnClickListener(new Remoteworklistener());
		Soundremote7.setOnClickListener(new Remoteworklistener());
		Soundremote8.setOnClickListener(new Remoteworklistener());
		Soundremote9.setOnClickListener(new Remoteworklistener());
		Soundremote3l.setOnClickListener(new Remoteworklistener());
		Soundremote3r.setOnClickListener(new Remoteworklistener());
		Soundremote3u.setOnClickListener(new Remoteworklistener());
		Soundremote3d.setOnClickListener(new Remoteworklistener());
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This local flag hides the intent field; the method returns true only for the home item.
		boolean flag = false;		
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			flag =true;
    	    break;
    	default:
    		break;										
		}			
		return flag;
	}
	
	
	class Remoteworklistener implements OnClickListener{
		@Override
		public void onClick(View view) {
			// Every view given this listener gets an Integer tag in Bangding, and that tag is the
			// key looked up in telconparam.
			int id = (Integer) view.getTag();
 			int controllkind = 0;
 			int telconid = Activity_custom_selecbutton_sound.this.telconid;		
 			int index = Activity_custom_selecbutton_sound.this.index;
 			
 		    // The row is queried on every tap, so codes saved after this screen opened are still
 		    // found.
 		    ihf_telecontroller telecon=new ihf_telecontroller();
 		    String condition="id="+telconid;
 		    String Swork=null;
		    Cursor ct=telecon.Query(Activity_custom_selecbutton_sound.this, condition);
		    if(ct.moveToFirst()){
		    	String temp=ct.getString(ct.getColumnIndex("telconparam"));
		    	if(temp!=null){
		    		System.out.println("temp:"+temp);
		    		Swork=temp.replace("~", "\"");
		    	}
				ct.close();
			}
		    telecon.closeDb();
		    // stays null when this button has not been learned
		    JSONObject json=null;
		    // A null or empty telconparam skips parsing, so the button is treated as not learned.
		    if(Swork!=null&&!"".equals(Swork)){
		    	JSONObject params=null;
		    	try {
					params=new JSONObject(Swork);
				} catch (JSONException e1) {
					e1.printStackTrace();
					// On unparsable text the tap ends here without a toast or window.
					return;
				}
		    	try {
					// The key is the decimal form of the tag; for example, sound_remote5 has tag 9
					// and reads params.get("9"). An absent key throws, is caught, and leaves json
					// null.
					json=(JSONObject) params.get(id+"");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
		    }
		   
			System.out.println("id"+id);
			if(json==null){
				Toast.makeText(Activity_custom_selecbutton_sound.this, "未学习", Toast.LENGTH_SHORT).show();
			}else{
				// Unlike the air screen, the button id passed here is the tag, and the payload is
				// the learned object itself.
				CustomWorkInputWindow2 menuWindow1 = new CustomWorkInputWindow2(
						Activity_custom_selecbutton_sound.this, controllkind, telconid,
						id, index,flag,WorkId,json,Bntid);
						menuWindow1.show();
			}
		}
	}
	
	
	/**
	 * Keys are not in view order: the main buttons get 0, 1, 6, 7, 9, 10, 11, 12 and 8, while the
	 * arrows get up 2, left 3, down 4 and right 5.
	 */
	public void Bangding(){
		Soundremote1=(ImageView) findViewById(R.id.sound_remote1);
		Soundremote1.setTag(0);
		Soundremote2=(ImageView) findViewById(R.id.sound_remote2);
		Soundremote2.setTag(1);
		Soundremote3=(ImageView) findViewById(R.id.sound_remote3);
		Soundremote3.setTag(6);
		Soundremote4=(ImageView) findViewById(R.id.sound_remote4);
		Soundremote4.setTag(7);
		Soundremote5=(ImageView) findViewById(R.id.sound_remote5);
		Soundremote5.setTag(9);
		Soundremote6=(ImageView) findViewById(R.id.sound_remote6);
		Soundremote6.setTag(10);
		Soundremote7=(ImageView) findViewById(R.id.sound_remote7);
		Soundremote7.setTag(11);
		Soundremote8=(ImageView) findViewById(R.id.sound_remote8);
		Soundremote8.setTag(12);
		Soundremote9=(ImageView) findViewById(R.id.sound_remote9);
		Soundremote9.setTag(8);
		Soundremote3l=(ImageView) findViewById(R.id.sound_remote3l);
		Soundremote3l.setTag(3);
		Soundremote3r=(ImageView) findViewById(R.id.sound_remote3r);
		Soundremote3r.setTag(5);
		Soundremote3u=(ImageView) findViewById(R.id.sound_remote3u);
		Soundremote3u.setTag(2);
		Soundremote3d=(ImageView) findViewById(R.id.sound_remote3d);
		Soundremote3d.setTag(4);
		
	}
	
}
