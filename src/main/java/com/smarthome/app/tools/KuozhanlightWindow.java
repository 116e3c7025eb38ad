/*
 * Shows a one-button dialog that resets the light state of one ihf_telecontroller row and then
 * reloads Fragment_Light_State when an instance exists. The row's telconparam holds JSON with '~'
 * in place of double quotes. Deletestate converts it back to quotes, sets lightstatelist to 0,
 * converts it to '~' again and writes it to the row.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Fragment_Light_State;

import org.json.JSONException;
import org.json.JSONObject;

public class KuozhanlightWindow {
	private int index;

	private Activity con;

	private int telconkind;

	public KuozhanlightWindow(Activity context, int ind) {

		this.index = ind;
		this.con = context;
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		bgDialog.addButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Deletestate(index);
				if (Fragment_Light_State.instance != null) {
					Fragment_Light_State.instance.onResume();
				}
				bgDialog.dismiss();
			}
		});

	}

	ButtonsGroupDialog bgDialog = null;

	public void Deletestate(int Id) {
		ihf_telecontroller telecon = new ihf_telecontroller();

		String cond = "id=" + Id;
		String temp = null;
		String Swork = null;
		Cursor cursor = telecon.Query(con, cond);
		if (cursor.moveToFirst()) {
			temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				System.out.println("temp:" + temp);
				// Restores the quotes so the text parses: ~a~:1 becomes "a":1.
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		// With no row or a null telconparam there is nothing to reset, and a telconparam that
		// does not parse is left as it is.
		if (Swork == null)
			return;
		JSONObject params = null;
		try {
			params = new JSONObject(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		try {
			// The key is overwritten whatever it held before, so a list there becomes the number
			// 0.
			params.put("lightstatelist", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ContentValues value = new ContentValues();
		temp = params.toString();
		// The text is converted back to the '~' form so the stored value keeps the format it was
		// read in.
		temp = temp.replace("\"", "~");
		value.put("telconparam", temp);

		telecon.Update(con, value, cond);
	}

	public void show() {
		bgDialog.show();
	}

}
