/*
 * Shows a TV remote that works like the sound remote: each learnable key's integer tag selects an
 * entry in the remote's stored JSON, a tap sends that entry or offers learning, and a long press
 * opens RemoteStudyWindow. Two more buttons open further screens instead of sending: the one
 * tagged 1001 opens Activity_TV_moreselect and the one tagged 1002 opens Activity_TV_numselect.
 * Both pass on the same index, devid and controllkind extras. A Handler bound to HttpModel in
 * onResume and cleared in onPause turns send results into toasts.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class Activity_Remote_bianji_TV extends Activity_Base {
	private View Tvremote1;
	private View Tvremote2;
	private View Tvremote3;
	private View Tvremote4;
	private View Tvremote5;
	private View Tvremote6;
	private View Tvremote7;
	private View Tvremote8;
	private View Tvremote9;
	private View Tvremote10;
	private View Tvremote11;
	private View Tvremote12;
	private View Tvremote13;
	private View Tvremote15;
	private View Tvremote16;
	private View Tvremote18;
	private View number_btn;
	/**
	 * index is the ihf_telecontroller row id; a 0 in devid or controllkind stops learning, while
	 * sending is refused only when devid is 0.
	 */
	private int index, devid, controllkind;
	private Handler handler1;
	
	private RemoteStudyWindow menuWindow;
	VibrateHelper vibrator;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.remote_tv_new);

		Intent intent = getIntent();
		index = intent.getExtras().getInt("index");
		devid = intent.getExtras().getInt("devid");
		controllkind = intent.getExtras().getInt("controllkind");

		// telconnameget queries by index, so it has to follow the extras being read.
		setActionBarTitle(telconnameget());
		vibrator = new VibrateHelper(this);
		
		Bangding();

		Tvremote1.setOnClickListener(new Remoteworklistener());
		Tvremote2.setOnClickListener(new Remoteworklistener());
		Tvremote3.setOnClickListener(new Remoteworklistener());
		Tvremote4.setOnClickListener(new Remoteworklistener());
		Tvremote5.setOnClickListener(new Remoteworklistener());
		// Tvremote6 gets a navigation listener, so its tag 1001 is never looked up as a JSON key.
		Tvremote6.setOnClickListener(new bntlistenermore());// 更多按键
		Tvremote7.setOnClickListener(new Remoteworklistener());
		Tvremote8.setOnClickListener(new Remoteworklistener());
		Tvremote9.setOnClickListener(new Remoteworklistener());
		Tvremote10.setOnClickListener(new Remoteworklistener());
		Tvremote11.setOnClickListener(new Remoteworklistener());
		Tvremote12.setOnClickListener(new Remoteworklistener());
		Tvremote13.setOnClickListener(new Remoteworklistener());

		Tvremote15.setOnClickListener(new Remoteworklistener());
		Tvremote16.setOnClickListener(new Remoteworklistener());
		Tvremote18.setOnClickListener(new Remoteworklistener());
		number_btn.setOnClickListener(new bntlistener());// 数字键

		// 长按事件监听
		Tvremote1.setOnLongClickListener(new RebianjilongListener());
		Tvremote2.setOnLongClickListener(new RebianjilongListener());
		Tvremote3.setOnLongClickListener(new RebianjilongListener());
		Tvremote4.setOnLongClickListener(new RebianjilongListener());
		Tvremote5.setOnLongClickListener(new RebianjilongListener());
		// Tvremote6 and number_btn get no long-press listener, because they only open other
		// screens and have nothing to learn.
		Tvremote7.setOnLongClickListener(new RebianjilongListener());
		Tvremote8.setOnLongClickListener(new RebianjilongListener());
		Tvremote9.setOnLongClickListener(new RebianjilongListener());
		Tvremote10.setOnLongClickListener(new RebianjilongListener());
		Tvremote11.setOnLongClickListener(new RebianjilongListener());
		Tvremote12.setOnLongClickListener(new RebianjilongListener());
		Tvremote13.setOnLongClickListener(new RebianjilongListener());
		Tvremote15.setOnLongClickListener(new RebianjilongListener());
		Tvremote16.setOnLongClickListener(new RebianjilongListener());
		Tvremote18.setOnLongClickListener(new RebianjilongListener());

	}
	
	void initActionBar(){
		// Save finishes this screen and, when it exists, the Activity_Remote_Tj screen too.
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
	
	@Override
	protected void onResume() {
		super.onResume();

		// The handler is rebuilt on each resume, because onPause binds null.
		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					Toast.makeText(Activity_Remote_bianji_TV.this, "发送成功", Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		HttpModel.bindHandler(handler1);

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 解绑定
		HttpModel.bindHandler(null);

		// Clears the UDP handler too, so no results are delivered while the screen is paused.
		UdpDataSource.registerHandler(null);
	}
	
	// 列出的id和页面上的id绑定
	public void Bangding() {
		// The fifteen learnable keys use each tag from 1 to 15 exactly once, in an order unrelated
		// to the field names. For example, Tvremote8 is 10 and Tvremote18 is 15. The values 1001
		// and 1002, outside that range, mark the two navigation buttons.
		Tvremote1 = this.findViewById(R.id.tv_remote1);
		Tvremote1.setTag(1);

		Tvremote2 = this.findViewById(R.id.tv_remote2);
		Tvremote2.setTag(2);

		Tvremote3 = this.findViewById(R.id.tv_remote3);
		Tvremote3.setTag(3);

		Tvremote4 = this.findViewById(R.id.tv_remote4);
		Tvremote4.setTag(4);

		Tvremote5 = this.findViewById(R.id.tv_remote5);
		Tvremote5.setTag(5);

		Tvremote6 = this.findViewById(R.id.tv_remote6);
		Tvremote6.setTag(1001);
		
		Tvremote7 = this.findViewById(R.id.tv_remote7);
		Tvremote7.setTag(6);

		Tvremote8 = this.findViewById(R.id.tv_remote8);
		Tvremote8.setTag(10);

		Tvremote9 = this.findViewById(R.id.tv_remote9);
		Tvremote9.setTag(12);

		Tvremote10 = this.findViewById(R.id.tv_remote10);
		Tvremote10.setTag(8);

		Tvremote11 = this.findViewById(R.id.tv_remote11);
		Tvremote11.setTag(14);

		Tvremote12 = this.findViewById(R.id.tv_remote12);
		Tvremote12.setTag(11);

		Tvremote13 = this.findViewById(R.id.tv_remote13);
		Tvremote13.setTag(7);

		Tvremote15 = this.findViewById(R.id.tv_remote15);
		Tvremote15.setTag(13);

		Tvremote16 = this.findViewById(R.id.tv_remote16);
		Tvremote16.setTag(9);

		Tvremote18 = this.findViewById(R.id.tv_remote18);
		Tvremote18.setTag(15);

		number_btn = this.findViewById(R.id.number_btn);
		number_btn.setTag(1002);

	}
	
	// 获取遥控器名称作为标题
	public String telconnameget() {
		
		// Falls back to an empty title when no row has this id.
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


	class bntlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// These three extras give the number-pad screen the same remote row and device, so it
			// reads the same stored codes.
			intent.putExtra("index", index);
			intent.putExtra("devid", devid);
			intent.putExtra("controllkind", controllkind);
			intent.setClass(Activity_Remote_bianji_TV.this,
					Activity_TV_numselect.class);
			startActivity(intent);

		}

	}

	class bntlistenermore implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// The "more keys" screen receives the same three extras as the number pad.
			intent.putExtra("index", index);
			intent.putExtra("devid", devid);
			intent.putExtra("controllkind", controllkind);
			intent.setClass(Activity_Remote_bianji_TV.this,
					Activity_TV_moreselect.class);
			startActivity(intent);

		}

	}

	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vibrator.vibrate();
			
			// The cast needs the Integer tag that Bangding set on the view.
			int buttonid = (Integer) v.getTag();

			String Swork = null;
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + index;
			Cursor cursor = telecon.Query(Activity_Remote_bianji_TV.this, cond);

			// With no row, Swork stays null and the tap goes to the learning path.
			if (cursor.moveToFirst()) {

				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));

				if (temp != null) {

					// 存储时引号被替换为 ~，这里还原
					Swork = temp.replace("~", "\"");

				}

				cursor.close();

			}

			telecon.closeDb();

			JSONObject jsonparam = new JSONObject();
			JSONObject button = null;
			// Null or empty parameters leave button null, which offers learning. Malformed JSON
			// returns with no feedback at all.
			if (Swork != null && !"".equals(Swork)) {

				try {
					jsonparam = new JSONObject(Swork);
				} catch (JSONException e) {

					e.printStackTrace();

					return;

				}

				try {

					// Looks up the tag as a string, for example "14" for Tvremote11. A missing key
					// throws JSONException, which is caught and leaves button null.
					button = (JSONObject) jsonparam.get("" + buttonid);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Learning a key requires both devid and controllkind to be nonzero.
			if (button == null) {

				if (devid == 0 || controllkind==0) {
					
					Toast.makeText(Activity_Remote_bianji_TV.this,
							"没有在线的红外设备", Toast.LENGTH_SHORT).show();
				
				} else {

					menuWindow = new RemoteStudyWindow(
							Activity_Remote_bianji_TV.this, index, buttonid,
							1, devid);
					menuWindow.show();

				}

			} else {

				// This is called before devid is checked, so it also runs when the send is
				// refused.
				SmartHomeApplication.notify_zhixing();

				if (devid == 0) {

					// 地址为空

					Toast.makeText(Activity_Remote_bianji_TV.this, "没有在线的红外设备",
							Toast.LENGTH_SHORT).show();

				} else {

					Fasong.fasong(Activity_Remote_bianji_TV.this, button, 1,
							devid);

					// This replacement handler is bound after Fasong.fasong is called and also
					// shows a not-logged-in toast for what 14, until onResume binds the simpler
					// handler again.
					handler1 = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								Toast.makeText(Activity_Remote_bianji_TV.this,
										"发送成功", Toast.LENGTH_SHORT).show();
							}
							if (msg.what == 14) { // 未登陆

								Toast.makeText(Activity_Remote_bianji_TV.this,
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

			// This is the same check as the learning path of a short tap, so a long press on a
			// learned key also reopens the study window.
			if (devid == 0 || controllkind==0) {

				Toast.makeText(Activity_Remote_bianji_TV.this, "没有在线的红外设备", Toast.LENGTH_SHORT)
						.show();
			} else {
				int buttonid = (Integer) v.getTag();

				menuWindow = new RemoteStudyWindow(
						Activity_Remote_bianji_TV.this, index, buttonid, 1,
						devid);

				menuWindow.show();

			}

			// Consuming the long press stops the short-tap listener from also sending the code.
			return true;

		}

	}

}
