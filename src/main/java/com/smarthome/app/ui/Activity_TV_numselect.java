/*
 * Shows a twelve-key TV remote number pad. A tap looks up that key's learned code in the stored
 * remote row and sends it to the infrared device `devid`; a long press, or a tap on a key with no
 * stored code, opens `RemoteStudyWindow` to learn the key instead. Keys are identified by integer
 * tags set in `Bangding`, which must run before the listeners read them. The stored parameter is a
 * JSON object keyed by the tag as text, saved with double quotes written as '~'. Send results
 * arrive as messages on `handler1`, which is bound to `HttpModel` in `onResume` and again after
 * each send, and unbound in `onPause`.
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

public class Activity_TV_numselect extends Activity_Base {
	VibrateHelper vibrator;
	/**
	 * Id of the `ihf_telecontroller` row whose `telconparam` holds this remote's learned codes; it
	 * is also handed to `RemoteStudyWindow`.
	 */
	private int index;

	/**
	 * A value of 0 here, or in `controllkind` on the learning paths, is reported as no online
	 * infrared device.
	 */
	private int devid;
	private int controllkind;
	private RemoteStudyWindow menuWindow;
	/**
	 * Replaced in `onResume` and after every send; only the handler bound last receives
	 * `HttpModel` messages.
	 */
	private Handler handler1;

	private View Num0;
	private View Num1;
	private View Num2;
	private View Num3;
	private View Num4;
	private View Num5;
	private View Num6;
	private View Num7;
	private View Num8;
	private View Num9;
	private View xing;
	private View jin;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_tv_num_new);

		Intent intent = this.getIntent();
		// Extras must be present; an int missing from them reads as 0, which later leads to the
		// no-device toast.
		index = intent.getExtras().getInt("index");
		devid = intent.getExtras().getInt("devid");
		controllkind = intent.getExtras().getInt("controllkind");
		System.out.println("devid3:" + devid);
		setActionBarTitle("编辑电视遥控器");
		vibrator = new VibrateHelper(this);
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

		Num1.setOnLongClickListener(new RebianjilongListener());
		Num2.setOnLongClickListener(new RebianjilongListener());
		Num3.setOnLongClickListener(new RebianjilongListener());
		Num4.setOnLongClickListener(new RebianjilongListener());
		Num5.setOnLongClickListener(new RebianjilongListener());
		Num6.setOnLongClickListener(new RebianjilongListener());
		Num7.setOnLongClickListener(new RebianjilongListener());
		Num8.setOnLongClickListener(new RebianjilongListener());
		Num9.setOnLongClickListener(new RebianjilongListener());
		xing.setOnLongClickListener(new RebianjilongListener());
		Num0.setOnLongClickListener(new RebianjilongListener());
		jin.setOnLongClickListener(new RebianjilongListener());
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This handler only reacts to what == 0 (success); the handler built after a send also
		// reports what == 14.
		handler1 = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0)
					Toast.makeText(Activity_TV_numselect.this, "发送成功", Toast.LENGTH_SHORT)
							.show();
			}
		};

		HttpModel.bindHandler(handler1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears both bindings while paused; `onResume` builds `handler1` again and rebinds it.
		HttpModel.bindHandler(null);
		UdpDataSource.registerHandler(null);
	}

	/**
	 * Tags run 101 to 112 in layout order, keys 1–9 getting 101–109; for example key 5 has tag
	 * 105, so its code is read from JSON key "105".
	 */
	public void Bangding() {

		Num1 = findViewById(R.id.tv_remote_num1);
		Num1.setTag(101);
		Num2 = findViewById(R.id.tv_remote_num2);
		Num2.setTag(102);
		Num3 = findViewById(R.id.tv_remote_num3);
		Num3.setTag(103);
		Num4 = findViewById(R.id.tv_remote_num4);
		Num4.setTag(104);
		Num5 = findViewById(R.id.tv_remote_num5);
		Num5.setTag(105);
		Num6 = findViewById(R.id.tv_remote_num6);
		Num6.setTag(106);
		Num7 = findViewById(R.id.tv_remote_num7);
		Num7.setTag(107);
		Num8 = findViewById(R.id.tv_remote_num8);
		Num8.setTag(108);
		Num9 = findViewById(R.id.tv_remote_num9);
		Num9.setTag(109);
		xing = findViewById(R.id.tv_remote_nums);
		xing.setTag(110);
		Num0 = findViewById(R.id.tv_remote_num0);
		Num0.setTag(111);
		jin = findViewById(R.id.tv_remote_numc);
		jin.setTag(112);

	}

	class RebianjilongListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press in both branches, so no click is delivered
			// after it.
			if (devid == 0 || controllkind == 0) {
				Toast.makeText(Activity_TV_numselect.this, "没有在线的红外设备", Toast.LENGTH_SHORT)
						.show();
			} else {
				int buttonid = (Integer) v.getTag();

				menuWindow = new RemoteStudyWindow(Activity_TV_numselect.this,
						index, buttonid, 1, devid);
				menuWindow.show();
			}
			return true;
		}
	}

	class Remoteworklistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			vibrator.vibrate();
			// The tag set in `Bangding` is used both as the JSON key and as the button id given to
			// the study window.
			int buttonid = (Integer) v.getTag();
			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + index;
			Cursor cursor = telecon.Query(Activity_TV_numselect.this, cond);
			String Swork = null;
			// Reads only the first row: `moveToFirst` then `break`. With no matching row, `Swork`
			// stays null and the key goes to learning.
			while (cursor.moveToFirst()) {

				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));
				if (temp != null) {
					System.out.println("temp:" + temp);
					// Turns the stored '~' characters back into double quotes so the text parses
					// as JSON.
					Swork = temp.replace("~", "\"");
				}
				break;
			}
			cursor.close();
			telecon.closeDb();

			JSONObject button = null;
			JSONObject datajs = null;
			if (Swork != null && !"".equals(Swork)) {
				try {
					datajs = new JSONObject(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					// If this key has no entry, the `JSONException` is caught and `button` stays
					// null, which opens the learning window below.
					button = (JSONObject) datajs.get(buttonid + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			System.out.println("id" + buttonid);
			// No learned code for this key: learning is offered instead of sending.
			if (button == null) {
				if (devid == 0 || controllkind == 0) {
					Toast.makeText(Activity_TV_numselect.this, "没有在线的红外设备",
							Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("id0" + buttonid);

					menuWindow = new RemoteStudyWindow(
							Activity_TV_numselect.this, index, buttonid, 1,
							devid);
					menuWindow.show();
				}

			} else {
				SmartHomeApplication.notify_zhixing();
				System.out.println("controllkind:" + controllkind);

				System.out.println("devid:" + devid);
				// Only `devid` is checked on the send path; `controllkind` is printed but not
				// tested.
				if (devid == 0) {
					Toast.makeText(Activity_TV_numselect.this, "没有在线的红外设备",
							Toast.LENGTH_SHORT).show();
				} else {

					Fasong.fasong(Activity_TV_numselect.this, button, 1, devid);

					// A fresh handler is bound after each send, so the result of this send is
					// reported as success (0) or not logged in (14).
					handler1 = new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 0) {
								Toast.makeText(Activity_TV_numselect.this, "发送成功", Toast.LENGTH_SHORT).show();
							}
							if (msg.what == 14) {
								Toast.makeText(Activity_TV_numselect.this, "未登陆", Toast.LENGTH_SHORT)
										.show();
							}
						}
					};

					HttpModel.bindHandler(handler1);
				}
			}
		}
	}

}
