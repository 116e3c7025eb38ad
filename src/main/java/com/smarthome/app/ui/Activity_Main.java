/*
 * Hosts three tab fragments and keeps the stored light records in step with the devices. A tab
 * click resets the three tab icons, highlights one and calls switchPage, which hides the current
 * fragment and then adds the target on first use or shows it again. Opening the light tab also
 * clears the stored on-state of each listed light and refreshes the light fragment when
 * light_StateUpdateflag is set. It then starts a background thread that asks the HTTP service and
 * the local network for each light's switch state. Back must be pressed twice within two seconds
 * to exit.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NetTool;
import com.smarthome.app.model.UdpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.UdpDataSource;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Main extends FragmentActivity {

	Fragment_sence frag1 = null;
	Fragment_Light_State frag2 = null;
	Fragment_Settings frag3 = null;
	Button button;
	
	/**
	 * Set to 1 elsewhere to request a refresh of the light fragment. It is consumed on the next
	 * switch to the light tab and cleared on pause.
	 */
	public static int light_StateUpdateflag = 0;

	/**
	 * Any message, whatever its content, switches to the light tab and so repeats that tab's
	 * refresh steps.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switchPage(1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		initView();

		// curPageId starts at 99, so this first call to page 0 is never skipped.
		switchPage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		light_StateUpdateflag = 0;
	}
	
	void initView() {
		// The starting highlight matches the page opened in onCreate.
		findViewById(R.id.tabhost_item_scene).setBackgroundResource(R.drawable.home_icon_pressed);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetImages();
				int res = v.getId();
				// Each icon shares a branch with its text label. Every other id, including the
				// settings label, falls through to the settings tab.
				if (res == R.id.tabhost_item_scene||res==R.id.tabhost_item_scene_tx) {
					findViewById(R.id.tabhost_item_scene).setBackgroundResource(R.drawable.home_icon_pressed);
					switchPage(0);
				}
				else if(res==R.id.tabhost_item_tclight||res==R.id.tabhost_item_tclight_tx){
					findViewById(R.id.tabhost_item_tclight).setBackgroundResource(R.drawable.state_icon_pressed);
					switchPage(1);
				}
				else {
					findViewById(R.id.tabhost_item_setbutton).setBackgroundResource(R.drawable.settings_icon_pressed);
					switchPage(2);
				}
			}
		};
		
		findViewById(R.id.tabhost_item_scene).setOnClickListener(listener);
		findViewById(R.id.tabhost_item_tclight).setOnClickListener(listener);
		findViewById(R.id.tabhost_item_setbutton).setOnClickListener(listener);
		
		findViewById(R.id.tabhost_item_scene_tx).setOnClickListener(listener);
		findViewById(R.id.tabhost_item_tclight_tx).setOnClickListener(listener);
		findViewById(R.id.tabhost_item_setbutton_tx).setOnClickListener(listener);


	}

	void resetImages() {
		findViewById(R.id.tabhost_item_scene).setBackgroundResource(R.drawable.home_icon_unpressed);
		findViewById(R.id.tabhost_item_tclight).setBackgroundResource(R.drawable.state_icon_unpressed);
		findViewById(R.id.tabhost_item_setbutton).setBackgroundResource(R.drawable.settings_icon_unpressed);
	}

	/**
	 * The index is not used; the root view is always set to white.
	 */
	void changeBackground(int ind) {
		View v = findViewById(R.id.rootView);
		v.setBackgroundColor(Color.WHITE);
	}

	int curPageId = 99;
	
	public Fragment_Base fragCur = null;

	void switchPage(int id) {
		// Choosing the current tab again is ignored, except for the light tab, whose refresh runs
		// on every selection.
		if (curPageId == id && id!=1)
			return;

		boolean isNew = false;

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		Fragment_Base fragNew = null;

		if (id ==0) {
			if (frag1 == null) {
				frag1 = new Fragment_sence();
				isNew = true;
			}
			fragNew = frag1;
		} else if(id==1){
			if (frag2 == null) {
				frag2 = new Fragment_Light_State();
				isNew = true;
			}
			fragNew = frag2;
		}else {
			if (frag3 == null) {
				frag3 = new Fragment_Settings();
				isNew = true;
			}
			fragNew = frag3;
		}
		

		// The current fragment is hidden before fragCur is replaced, so only one fragment is
		// visible at a time.
		if (fragCur != null) {
			trans.hide(fragCur);
		}
		fragCur = fragNew;

		// New fragments are added to the container on first use. Existing ones are shown and
		// notified through onSwitch.
		if (isNew) {
			trans.add(R.id.frameLayout1, fragNew);
		} else {
			trans.show(fragNew);
			fragNew.onSwitch();
		}

		trans.commit();
		// Light-tab work runs after the commit: reset the stored states, maybe refresh the
		// fragment, start the network queries and show a dialog.
		if(id==1){
		chushihuadengg();	
			// The refresh runs only if the fragment instance exists and a refresh was requested.
			// kaiguanchushihua is zeroed before lightstateinitial2 runs, and the flag is cleared
			// so the next visit skips the refresh.
			if((Fragment_Light_State.instance != null)&&(light_StateUpdateflag == 1)){
			System.out.println("刷新");
			Fragment_Light_State.kaiguanchushihua=0;
			frag2.lightstateinitial2();
			light_StateUpdateflag = 0;
			}
		UpdateLightstate();
		
		MyDialog dialog=new MyDialog(this, R.style.dialog);
		dialog.show();
		}

		curPageId = id;
	}
	
	/**
	 * For each kind-9 row, turns the "~" form back into JSON and, where lightstatelist is 1, sets
	 * lightstate to 0 and writes the row back. If a row's JSON fails to parse, the object stays
	 * empty, getInt fails, lightstatelist stays 0 and the row is left alone.
	 */
	public void chushihuadengg(){
		ihf_telecontroller telecontroller=new ihf_telecontroller();
		Cursor cursor = telecontroller.Query(this,"telconkind=9");
		while(cursor.moveToNext())
		{
			String temp=cursor.getString(cursor.getColumnIndex("telconparam"));
			int lightid = cursor.getInt(cursor.getColumnIndex("id"));
			String Swork=temp.replace("~", "\"");
			JSONObject jsData = new JSONObject();
			try {
				jsData=new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			int lightstatelist=0;
			try {
				lightstatelist=jsData.getInt("lightstatelist");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(lightstatelist==1){
			try {
				jsData.put("lightstate", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ContentValues telconparam = new ContentValues();
			telconparam.put("telconparam", jsData.toString().replace("\"", "~"));
			
			telecontroller.Update(this,telconparam, "id="+lightid);
			
		}
		}
		cursor.close();
		telecontroller.closeDb();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the double-press exit, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	boolean isExit = false;

	/**
	 * The first press sets isExit, and a timer clears it after 2000 ms. A second press inside that
	 * window finishes the activity and ends the process with System.exit.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(Activity_Main.this, "再按一次退出", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; 
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
	
	/**
	 * Runs on a new thread, so the queries and sleeps stay off the UI thread. Rows are walked in
	 * cursor order. Rows with no parameters or with bad JSON are skipped, and only rows with
	 * lightstatelist 1 lead to queries.
	 */
	public void UpdateLightstate(){
		Thread mythread=new Thread(){
			@Override
			public void run() {
				ihf_telecontroller telecontroller=new ihf_telecontroller();
				Cursor cursor = telecontroller.Query(getApplication(),"telconkind=9");
				int k=1;
				String lightmac = "";
				while(cursor.moveToNext())
				{
					// k starts at 1 and rises for each listed light, so at most nine listed lights
					// are handled. After the ninth, k is 10 and later rows are ignored.
					if(k<=9){
						String temp=cursor.getString(cursor.getColumnIndex("telconparam"));
						if(temp!=null){
						System.out.println("temp:"+temp);
						String Swork=temp.replace("~", "\"");
						JSONObject jsData = new JSONObject();
						try {
							jsData=new JSONObject(Swork);
						} catch (JSONException e) {
							e.printStackTrace();
							continue;
						}
						int lightstatelist=-1;
						try {
							lightstatelist=jsData.getInt("lightstatelist");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String mac="";
						try {
							mac=jsData.getString("lightdevmac");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(lightstatelist==1){
						k++;
						// lightmac holds the MAC sent last, so consecutive rows with the same MAC
						// produce one query. The same MAC coming back after a different one is
						// queried again.
						if(!mac.equals(lightmac)){
						// Waits 300 ms before querying when the light fragment has no instance
						// yet.
						if(Fragment_Light_State.instance == null){
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						 }
						int UserID = (int) Account.userId;
						int GroupID = (int) Account.groupId;
						// A user or group id of -1 skips the HTTP check, but the UDP search below
						// still runs.
						if(UserID!=-1&&GroupID!=-1){
						HttpModel.Httpcheckswitch(UserID, GroupID, 0, mac, 0);
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The UDP search carries this device's IP and the port that UdpDataSource
						// receives on.
						int Port = UdpDataSource.getPortRecv();
						NetTool scan = new NetTool(Activity_Main.this);
						String IP = scan.getLocAddress();
						UdpModel.Serchswitch(IP, Port,"",mac);
						lightmac=mac;
						}
					}
					}
				}
			}
			cursor.close();
			telecontroller.closeDb();
		}
		};mythread.start();
	}
	
	/**
	 * Returns the lighttmstp value from a "~"-encoded parameter string. It returns -1 when the
	 * string is null, the JSON fails to parse or the key is missing.
	 */
	public long Lighttmstpget(String telconparam){
		long lighttmstp=-1;
		if(telconparam!=null){
			String Swork=telconparam.replace("~", "\"");
			JSONObject jsData = new JSONObject();
			try {
				jsData=new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
				return lighttmstp;
			}
			try {
				lighttmstp=jsData.getLong("lighttmstp");
				System.out.println("lighttmstp"+lighttmstp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
		return lighttmstp;
	}
	
}
