/*
 * Shows a sound-system remote whose thirteen image buttons each carry an integer tag that is used
 * as a key into the remote's stored JSON parameters. A short tap reads the telconparam column of
 * the row whose id equals the index extra, turns "~" back into quotes, parses the JSON and looks
 * up the entry for the tapped button's tag. A learned entry is sent through Fasong.fasong, and a
 * missing one opens RemoteStudyWindow so the key can be learned. A long tap opens the study window
 * directly. onResume binds a Handler to HttpModel so send results show a toast, and onPause
 * unbinds it.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.UdpDataSource;
import com.smarthome.app.tools.VibrateHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Remote_bianji_Sound extends Activity_Base {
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
	private ImageView Soundremote3u;
	private ImageView Soundremote3d;
	
	private RemoteStudyWindow menuWindow;
	VibrateHelper vibrator;

	/**
	 * index is the row id in ihf_telecontroller, and devid and controllkind come from the
	 * launching intent; a 0 in devid or controllkind blocks learning, while sending checks only
	 * devid.
	 */
	private int index, devid, controllkind;

	private Handler handler1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.remote_sound);

		Intent intent = getIntent();
		// getInt returns 0 for a missing key, so an absent devid or controllkind lands in the "no
		// online infrared device" branches below.
		index = intent.getExtras().getInt("index");
		devid = intent.getExtras().getInt("devid");
		controllkind = intent.getExtras().getInt("controllkind");

		// Must run after index is read, because telconnameget queries by index.
		setActionBarTitle(telconnameget());
		vibrator = new VibrateHelper(this);
		
		// Bangding assigns the view fields, so it has to run before any listener is attached
		// below.
		Bangding();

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
		

		// 长按事件监听
		Soundremote1.setOnLongClickListener(new RebianjilongListener());
		Soundremote2.setOnLongClickListener(new RebianjilongListener());
		Soundremote3.setOnLongClickListener(new RebianjilongListener());
		Soundremote4.setOnLongClickListener(new RebianjilongListener());
		Soundremote5.setOnLongClickListener(new RebianjilongListener());
		Soundremote6.setOnLongClickListener(new RebianjilongListener());
		Soundremote7.setOnLongClickListener(new RebianjilongListener());
		Soundremote8.setOnLongClickListener(new RebianjilongListener());
		Soundremote9.setOnLongClickListener(new RebianjilongListener());
		Soundremote3l.setOnLongClickListener(new RebianjilongListener());
		Soundremote3r.setOnLongClickListener(new RebianjilongListener());
		Soundremote3u.setOnLongClickListener(new RebianjilongListener());
		Soundremote3d.setOnLongClickListener(new RebianjilongListener());

	}

	void initActionBar(){
		// Save leaves edit mode by finishing this screen and, when it is still alive, the
		// Activity_Remote_Tj screen as well.
		addActionBarMenu("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 退出编辑模式
				finish();
				if(Activity_Remote_Tj.instance != null){
					Activity_Remote_Tj.instance.finish();
				}
			}
		});	
	}
	
	protected void onResume() {

		super.onResume();

	    // A fresh handler is bound on every resume because onPause binds null; a tap that sends
	    // replaces it with one that also handles what 14.
	    handler1 = new Handler() {

	        public void handleMessage(Message msg) {

	            super.handleMessage(msg);

	            if (msg.what == 0) {

	                Toast.makeText(Activity_Remote_bianji_Sound.this, "发送成功", Toast.LENGTH_SHORT).show();

	            }

	        }

	    };
	    // 绑定handler
	    HttpModel.bindHandler(handler1);

	}


	@Override
	protected void onPause() {
		super.onPause();
		// 解绑定
		HttpModel.bindHandler(null);
		// The UDP handler is cleared as well, so no callback reaches this screen while it is
		// paused.
		UdpDataSource.registerHandler(null);
	}

	/**
	 * Tags are the JSON keys and do not follow the field numbering: the centre key Soundremote3 is
	 * 6, and its up, left, down and right keys are 2, 3, 4 and 5. Changing a tag makes the button
	 * read and learn a different stored code.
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

	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vibrator.vibrate();
			
			// The cast relies on Bangding having set an Integer tag on every view that has this
			// listener.
			int buttonid = (Integer) v.getTag();

			String Swork = null;
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + index;
			Cursor cursor = telecon.Query(Activity_Remote_bianji_Sound.this, cond);

			// With no matching row Swork stays null, and the tap falls through to the learning
			// path.
			if (cursor.moveToFirst()) {

				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));

				if (temp != null) {

					System.out.println("temp:" + temp);
					// 存储时引号被替换为 ~，这里还原
					Swork = temp.replace("~", "\"");
					System.out.println("Swork:" + Swork);

				}

				cursor.close();

			}

			telecon.closeDb();

			JSONObject jsonparam = new JSONObject();
			JSONObject button = null;
			// A null or empty Swork leaves button null, which offers learning. Malformed JSON
			// returns silently, with no toast and no study window.
			if (Swork != null && !"".equals(Swork)) {

				try {
					jsonparam = new JSONObject(Swork);
				} catch (JSONException e) {

					e.printStackTrace();

					return;

				}

				try {

					// Keys are the tag as text; for example the centre key looks up "6". A missing
					// key throws JSONException, which is caught and leaves button null.
					button = (JSONObject) jsonparam.get("" + buttonid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			System.out.println("id" + buttonid);
			System.out.println("标志" + button);

			// An unlearned key needs both devid and controllkind to be nonzero before the study
			// window opens.
			if (button == null) {

					if (devid == 0|| controllkind==0) {
						
						Toast.makeText(Activity_Remote_bianji_Sound.this,
								"没有在线的红外设备", Toast.LENGTH_SHORT).show();
					
					} else {
						
						System.out.println("id0" + buttonid);

						// The same constant 1 is passed here and to Fasong.fasong when a learned
						// code is sent.
						menuWindow = new RemoteStudyWindow(
								Activity_Remote_bianji_Sound.this, index,
								buttonid, 1, devid);

						menuWindow.show();

					}

			} else {

				// This runs before the devid check, so it happens even when the send is refused.
				SmartHomeApplication.notify_zhixing();

				if (devid == 0) {

					// 地址为空

					Toast.makeText(Activity_Remote_bianji_Sound.this, "没有在线的红外设备", Toast.LENGTH_SHORT)
							.show();

				} else {

					Fasong.fasong(Activity_Remote_bianji_Sound.this, button, 1, devid);

					// This handler is bound after the send call and adds the what 14 (not logged
					// in) case; onResume later swaps back to the handler that only handles what 0.
					handler1 = new Handler() {

						public void handleMessage(Message msg) {

							super.handleMessage(msg);

							if (msg.what == 0) {

								Toast.makeText(Activity_Remote_bianji_Sound.this,
										"发送成功", Toast.LENGTH_SHORT).show();

							}
							if (msg.what == 14) { // 未登陆

								Toast.makeText(Activity_Remote_bianji_Sound.this,
										"未登陆", Toast.LENGTH_SHORT).show();

							}

						}

					};

					// 绑定handler
					HttpModel.bindHandler(handler1);

				}

			}

		}

	}

	class RebianjilongListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

				if (devid == 0 || controllkind==0) {
					
					Toast.makeText(Activity_Remote_bianji_Sound.this,
							"没有在线的红外设备", Toast.LENGTH_LONG).show();
				
				} else {

					int buttonid = (Integer) v.getTag();

					menuWindow = new RemoteStudyWindow(
							Activity_Remote_bianji_Sound.this, index, buttonid, 1,
							devid);

					menuWindow.show();

				}

			// Returning true consumes the long press, so the short-tap listener does not also fire
			// and send the code.
			return true;

		}

	}

	/**
	 * Returns the remote's telconname for the action bar title, or an empty string when no row has
	 * this id.
	 */
	public String telconnameget() {
		String name = "";
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		Cursor cursor = telecon.Query(this, cond);
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor.getColumnIndex("telconname"));
		}
		cursor.close();
		telecon.closeDb();
		return name;
	}


}
