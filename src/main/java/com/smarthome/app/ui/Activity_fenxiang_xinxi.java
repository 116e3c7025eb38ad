/*
 * Lets the user share one stored remote control. It reads the remote row whose id came in the
 * "index" extra and turns its picture, name, kind and parameter columns into JSON. That JSON is
 * Base64-encoded, with '+' swapped for '~', and sent through HttpModel together with the four
 * typed fields. The button handler checks the login ids in Account first. It then calls
 * Httpshareremote and only afterwards binds a Handler that shows a toast for reply codes 0 and 14.
 */
package com.smarthome.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_fenxiang_xinxi extends Activity_Base {
	EditText et1, et2, et3, et4;
	int Id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// getExtras() must be non-null and carry "index". The id chooses the row that yaokongshuju
		// reads when the button is pressed.
		Id = intent.getExtras().getInt("index");
		setContentView(R.layout.fenxiang_xinxi);
		initView();
	}

	void initView() {
		setActionBarTitle("填写分享信息");
		et1 = (EditText) findViewById(R.id.editText1);
		et2 = (EditText) findViewById(R.id.editText2);
		et3 = (EditText) findViewById(R.id.editText3);
		et4 = (EditText) findViewById(R.id.editText4);

		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int UserID = (int) Account.userId;
				int GroupID = (int) Account.groupId;
				// A value of -1 in either id counts as not logged in, and the click stops before
				// any request is made.
				if (UserID == -1 || GroupID == -1) {
					Toast.makeText(Activity_fenxiang_xinxi.this, "未登陆",
							Toast.LENGTH_SHORT).show();
					return;
				}
				String StorageCode = yaokongshuju();
				String Factory = et1.getText().toString();
				String DeviceModel = et2.getText().toString();
				String Descript = et4.getText().toString();
				// et3 feeds DeviceType and et4 feeds Descript, so the order of the fields differs
				// from the order of the view numbers.
				String DeviceType = et3.getText().toString();
				HttpModel.Httpshareremote(UserID, StorageCode, Factory,
						DeviceModel, DeviceType, Descript);
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 0) {
							Toast.makeText(Activity_fenxiang_xinxi.this,
									"分享成功", Toast.LENGTH_SHORT).show();
						}
						if (msg.what == 14) {
							Toast.makeText(Activity_fenxiang_xinxi.this,
									"请登录", Toast.LENGTH_SHORT).show();
						}
					}
				};
				// Only codes 0 and 14 produce a toast; any other code is ignored.
				HttpModel.bindHandler(handler);
			}
		});
	}

	// 遥控信息转换为json
	public String yaokongshuju() {
		// Stays null when no row has this Id, and the null is then passed on as StorageCode.
		String rtn_str = null;
		// 读取遥控信息
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, "id=" + Id);
		if (cursor.moveToFirst()) {
			String telconpic = cursor.getString(cursor
					.getColumnIndex("telconpic"));
			String telconname = cursor.getString(cursor
					.getColumnIndex("telconname"));
			int telconkind = cursor
					.getInt(cursor.getColumnIndex("telconkind"));
			String telconparam = cursor.getString(cursor
					.getColumnIndex("telconparam"));

			JSONObject params = new JSONObject();
			// Each put has its own try, so a failure on one key still lets the later keys be
			// added.
			try {
				params.put("telconpic", telconpic);
			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				params.put("telconname", telconname);
			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				params.put("telconkind", telconkind);
			} catch (JSONException err) {
				err.printStackTrace();
			}
			try {
				params.put("telconparam", telconparam);
			} catch (JSONException err) {
				err.printStackTrace();
			}
			byte[] biao = params.toString().getBytes();
			// DEFAULT output keeps '=' padding and line breaks. After the '+' to '~' swap, a
			// receiver must map '~' back to '+' before decoding.
			String suiji = Base64.encodeToString(biao, Base64.DEFAULT);
			rtn_str = suiji.replace("+", "~");
		}
		
		return rtn_str;
	}
}
