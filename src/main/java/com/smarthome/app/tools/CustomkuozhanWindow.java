/*
 * A dialog of three actions for one custom remote button. Delete removes the button's entry from
 * the remote's stored parameter array and asks the activity to reload through initial2. Study
 * opens Customstudykuozhanwindow with the same ids. Edit starts Activity_Remote_custom_pickicon
 * with Bntid and index as extras. index selects the ihf_telecontroller row, and Bntid is the
 * button's position in that row's array.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_Remote_custom;
import com.smarthome.app.ui.Activity_Remote_custom_pickicon;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomkuozhanWindow {

	ButtonsGroupDialog bgDialog = null;
	private int index;
	private int Bntid;
	private int devid;
	private Activity_Remote_custom con;

	public CustomkuozhanWindow(Activity_Remote_custom context,  int ind, int bntid, int did) {

		index = ind;
		Bntid = bntid;
		con = context;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		devid = did;
		bgDialog.addButton("删除", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				delete();
				// The row is rewritten before initial2 runs, so the reload reads the list without
				// the deleted button.
				con.initial2();
				bgDialog.dismiss();
			}

		});
		bgDialog.addButton("学习", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Customstudykuozhanwindow menuWindow = new Customstudykuozhanwindow(con, index, Bntid, devid);
				// 显示窗口
				menuWindow.show();
				bgDialog.dismiss();
			}

		});
		bgDialog.addButton("编辑", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("Bntid", Bntid);
				intent.putExtra("index", index);
				intent.setClass(con, Activity_Remote_custom_pickicon.class);
				v.getContext().startActivity(intent);
				bgDialog.dismiss();
			}

		});
	}

	public void show() {
		bgDialog.show();
	}

	/**
	 * Reads telconparam, which is stored with every double quote turned into "~". It turns the "~"
	 * back into quotes, parses the JSON, drops the entry at Bntid through
	 * JsonJiexi.RemoveJSONArray, and writes the result back in the same encoding. Only the first
	 * matching row is read.
	 */
	public void delete() {
		String telconparam = null;
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		Cursor cursor = telecon.Query(con, cond);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				System.out.println("temp:" + temp);
				telconparam = temp.replace("~", "\"");
			}
		}
		cursor.close();
		JSONArray params = new JSONArray();
		try {
			params = new JSONArray(telconparam);
		} catch (JSONException e1) {
			// If parsing fails, the empty array created above is used.
			e1.printStackTrace();
		}
		JSONArray newparams = JsonJiexi.RemoveJSONArray(params, Bntid);

		ContentValues value = new ContentValues();
		value.put("telconparam", newparams.toString().replace("~", "\\u007e").replace("\"", "~"));
		telecon.Update(con, value, cond);
	}

}
