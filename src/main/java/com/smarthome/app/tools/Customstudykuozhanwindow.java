/*
 * A second dialog for teaching one custom button. "学习" opens RemoteStudyWindow for the button when
 * an infrared device id is known, and otherwise shows a toast. "组合学习" loads the remote's parameter
 * array. If the button at Bntid is a plain button (telconcellmodel 0), it turns it into a
 * combination button with an empty step list and saves it. In both cases it then opens
 * Activity_custombianji with index and Bntid.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_custombianji;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customstudykuozhanwindow {
	ButtonsGroupDialog bgDialog = null;
	private int index;
	private int Bntid;
	private Activity con;
	private int devid;

	public Customstudykuozhanwindow(Activity context, int ind, int bntid, int did) {

		index = ind;
		Bntid = bntid;
		con = context;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		devid = did;
		bgDialog.addButton("学习", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A devid of 0 is taken to mean no infrared device is online, so no study window
				// opens.
				if (devid == 0) {
					Toast.makeText(con, "没有在线的红外设备", Toast.LENGTH_LONG).show();
				} else {
					RemoteStudyWindow menuWindow = new RemoteStudyWindow(con, index, Bntid, 2, devid);
					// 显示窗口
					menuWindow.show();
				}
				bgDialog.dismiss();
			}

		});
		bgDialog.addButton("组合学习", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cond = "id=" + index;
				String Swork = null;
				ihf_telecontroller telcon = new ihf_telecontroller();
				Cursor cursor = telcon.Query(con, "id=" + index);
				if (cursor.moveToFirst()) {
					String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
					if (temp != null) {
						System.out.println("temp:" + temp);
						Swork = temp.replace("~", "\"");
					}
					cursor.close();
				}
				telcon.closeDb();
				JSONArray jsonarrayparam = new JSONArray();
				// If nothing is stored, the array stays empty. getJSONObject then throws, the
				// empty object stays in use, getInt throws, and model stays 0, so the conversion
				// branch below runs on an empty object.
				if (Swork != null && !"".equals(Swork)) {
					try {
						jsonarrayparam = new JSONArray(Swork);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				JSONObject jsonobjparam = new JSONObject();
				try {
					jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				int model = 0;
				try {
					model = jsonobjparam.getInt("telconcellmodel");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				System.out.println("按键类型" + model);
				// Any model other than 0 skips the rewrite, so a button that is already a
				// combination keeps its existing steps.
				if (model == 0) {
					// 绑定情景指令
					try {
						jsonobjparam.put("telconcellmodel", 1);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					JSONArray param = new JSONArray();
					try {
						jsonobjparam.put("telconcellsencework", param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						jsonobjparam.put("telconcellremain", "");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					jsonarrayparam = JsonJiexi.UpdateJSONArray(jsonarrayparam, Bntid, jsonobjparam);

					ContentValues value = new ContentValues();
					// Uses the same "~" encoding as CustomkuozhanWindow.delete: literal "~" is
					// escaped first, then quotes become "~".
					value.put("telconparam", jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
					telcon.Update(con, value, cond);
				}
				// The editor opens whether or not the button was converted.
				Intent intent = new Intent();
				intent.putExtra("index", index);
				intent.putExtra("Bntid", Bntid);
				intent.setClass(v.getContext(), Activity_custombianji.class);
				v.getContext().startActivity(intent);
				bgDialog.dismiss();
			}

		});
	}

	public void show() {
		bgDialog.show();
	}

}
