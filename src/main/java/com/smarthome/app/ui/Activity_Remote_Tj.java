/*
 * Screen for adding a remote, where seven list items share one listener that branches on the
 * tapped view's id. For TV, sound and custom kinds it inserts a telecontroller row (telconkind 0,
 * 1 or 3) and reads back the last row's id. TV and sound then close the screen, while custom opens
 * its editor with that id. The air item opens a selector with a predicted next id, and items 5 and
 * 7 open device screens. The live activity is exposed through a static field that onDestroy
 * clears.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemoteSoundbutton;
import com.smarthome.app.model.RemoteTVbutton;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;

/**
 * 遥控器添加
 */
public class Activity_Remote_Tj extends Activity_Base {

	/**
	 * Set at the end of onCreate and reset in onDestroy, so it is null after this screen is
	 * destroyed.
	 */
	public static Activity instance;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_tianjia);
		setActionBarTitle("添加遥控器");
		
		findViewById(R.id.listitem1).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem2).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem3).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem4).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem5).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem6).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.listitem7).setOnClickListener(new Remotelistlistener());
		instance=this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	/**
	 * A fresh instance is attached to each item, but all of them behave the same and switch only
	 * on the clicked view's id.
	 */
	class Remotelistlistener implements View.OnClickListener{
		@Override
		public void onClick(View arg1) {
			Intent intent = new Intent();
			// Every branch's intent carries controllkind 3, including the ones passed to the light
			// and curtain screens.
			intent.putExtra("controllkind", 3);
			// Stays 0 when the query returns no rows.
			int lastId = 0;
			ihf_telecontroller telecon = new ihf_telecontroller();
			ContentValues value = new ContentValues();			//插入遥控器记录
			
			Cursor cursor;
			
			switch (arg1.getId()) {
				case R.id.listitem1:
					intent.putExtra("devid", UdpModel.hongwaidevid);					//设备ID，保存在UdpModel中
				
					String df_remotename = getResources().getString(R.string.teleconpic_tvname);
					value.put("telconname", df_remotename);												
					value.put("telconpic", "tv_defaut.png");
					value.put("telconkind", 0);
					// Double quotes in the button text are swapped for '~' before storage, so a
					// value like a"b" is stored as a~b~.
					value.put("telconparam", RemoteTVbutton.Tvremotebutton().toString().replace("\"", "~"));
					telecon.Insert(arg1.getContext(), value);
					// With a null condition the whole table is read, and the newest row must be
					// the cursor's last for lastId to be the inserted id.
					cursor = telecon.Query(arg1.getContext(), null);
					if (cursor.moveToLast()) {
						lastId = cursor.getInt(cursor.getColumnIndex("id"));
					}
					telecon.closeDb();
					// The TV and sound branches close this screen without starting the prepared
					// intent.
					finish();
					break;
				case R.id.listitem2:
					intent.putExtra("devid", UdpModel.hongwaidevid);					//设备ID，保存在UdpModel中
				
					String df_soundname = getResources().getString(R.string.teleconpic_soundname);
					value.put("telconname", df_soundname);												
					value.put("telconpic", "sound_defaut.png");
					value.put("telconkind", 1);
					value.put("telconparam", RemoteSoundbutton.Soundremotebutton().toString().replace("\"", "~"));
					telecon.Insert(arg1.getContext(), value);
					cursor = telecon.Query(arg1.getContext(), null);
					if (cursor.moveToLast()) {
						lastId = cursor.getInt(cursor.getColumnIndex("id"));
					}
					telecon.closeDb();
					finish();
					break;
				case R.id.listitem4:
					intent.putExtra("devid", UdpModel.hongwaidevid);
					
					// This branch queries only to learn the current last id.
					cursor = telecon.Query(arg1.getContext(), null);
					if (cursor.moveToLast()) {
						lastId = cursor.getInt(cursor.getColumnIndex("id"));
					}
					telecon.closeDb();
					
					// listitem4 inserts no record here. The next id is predicted as the last row's
					// id plus one, so a last id of 7 passes index 8. With an empty table, lastId
					// stays 0 and index is 1.
					intent.putExtra("index", lastId + 1);
					intent.setClass(Activity_Remote_Tj.this, Activity_airselect.class);
					Activity_Remote_Tj.this.startActivity(intent);
					break;
					
				// The lights and curtains branches pass no devid or index, only controllkind.
				case R.id.listitem5:
					intent.setClass(Activity_Remote_Tj.this, Activity_lightdevice.class);
					Activity_Remote_Tj.this.startActivity(intent);
					break;
					
				case R.id.listitem6:
					intent.putExtra("devid", UdpModel.hongwaidevid);					//设备ID，保存在UdpModel中
				
					String df_customname = getResources().getString(R.string.teleconpic_customname);
					value.put("telconname", df_customname);												
					value.put("telconpic", "custom_defaut.png");
					// Custom remotes are stored without a telconparam value.
					value.put("telconkind", 3);
					telecon.Insert(arg1.getContext(), value);
					cursor = telecon.Query(arg1.getContext(), null);
					if (cursor.moveToLast()) {
						lastId = cursor.getInt(cursor.getColumnIndex("id"));
					}
					telecon.closeDb();
					
					// Unlike listitem4, this passes the id of the row just inserted, so a new row
					// with id 9 is opened as index 9.
					intent.putExtra("index", lastId);
					intent.setClass(Activity_Remote_Tj.this, Activity_Remote_custom.class);
					Activity_Remote_Tj.this.startActivity(intent);
					break;
					
				case R.id.listitem7:
					intent.setClass(Activity_Remote_Tj.this, Activity_CurtainDevice.class);
					Activity_Remote_Tj.this.startActivity(intent);
					break;
			}
		}
	}
}
