/*
 * Builds a four-action menu for one stored work entry and edits that entry inside a JSON list held
 * in the telconparam column of the ihf_telecontroller row whose id is index. Rename and delete
 * both read that row, turn each ~ back into a double quote, parse the array, take element Bntid,
 * then its telconcellsencework array, then entry Workid. They change that entry, put each level
 * back with JsonJiexi, encode the text again, update the same row and call the owning activity's
 * workinitial2. Insert and re-edit only open Activity_custom_controllist with a flag and the three
 * positions. Callers construct the object and then call show().
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_custom_controllist;
import com.smarthome.app.ui.Activity_custombianji;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomzuhekuozhanWindow{
	ButtonsGroupDialog bgDialog=null;
	/**
	 * Row id of the controller record; every query and update uses the condition "id=" + index.
	 */
	private int index;
	/**
	 * Position of the button object inside the top-level JSON array.
	 */
	private int Bntid;
	private String Workname;
	private int sencecustomflag;
	/**
	 * Position of the work entry inside that button's telconcellsencework array.
	 */
	private int Workid;
	private Activity_custombianji con;
	public CustomzuhekuozhanWindow(Activity_custombianji context,int ind, int workid,
			 String workname, int bntid) {
		index=ind;
		Bntid=bntid;
		Workname=workname;
		Workid=workid;
		con=context;
		// The menu is built once here, and show() only displays it.
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		
		bgDialog.addButton("编辑名称", new View.OnClickListener() {
			public void onClick(View v) {

				// The input is prefilled with the current name. negativeButton() with no listener
				// just closes the dialog, and modal(false) lets an outside tap or Back close it
				// too.
				Dialog.create(con).input(Workname, "输入名字").setTitle("修改指令名字").negativeButton()
				.positiveButton("确定", new Dialog.OnClickListener() {
					public boolean onClick(Dialog dlg) {
						String input = dlg.getInput().getText().toString();
						Workname = input;
						String cond = "id=" + index;
						String Swork = null;
						ihf_telecontroller telcon = new ihf_telecontroller();
						Cursor cursor = telcon.Query(con, "id=" + index);
						// Only the first matching row is read. If no row matches, Swork stays
						// null.
						if (cursor.moveToFirst()) {
							String temp = cursor.getString(cursor
									.getColumnIndex("telconparam"));
							if (temp != null) {
								System.out.println("temp:" + temp);
								// The column stores JSON with every double quote written as ~, so
								// [{~a~:1}] becomes [{"a":1}] here before parsing.
								Swork = temp.replace("~", "\"");
							}
						}
						cursor.close();

						// Each step below starts from an empty default. A JSONException is printed
						// and the next step works on that empty container instead of stopping.
						JSONArray jsonarrayparam = new JSONArray();
						try {
							jsonarrayparam = new JSONArray(Swork);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						JSONObject jsonobjparam = new JSONObject();
						try {
							jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						JSONArray param = new JSONArray();
						try {
							param = jsonobjparam.getJSONArray("telconcellsencework");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						JSONObject params = new JSONObject();
						try {
							params = param.getJSONObject(Workid);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						 try {
							params.put("telconindexname", Workname);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						 param = JsonJiexi.UpdateJSONArray(param, Workid, params);
						 try {
							jsonobjparam.put("telconcellsencework", param);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						 jsonarrayparam=JsonJiexi.UpdateJSONArray(jsonarrayparam, Bntid, jsonobjparam);
						ContentValues value = new ContentValues();
						value.put("telconparam", jsonarrayparam.toString()
								.replace("~", "\\u007e").replace("\"", "~"));
						System.out.println("telconparam:"
								+ jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
						telcon.Update(con, value, cond);
						telcon.closeDb();
						 // This runs only after the row is updated, so the activity reads the
						 // saved name.
						 con.workinitial2();
							// Returning true makes Dialog close itself after the save.
							return true;
					}
				}).modal(false).show();

				// The menu closes right away, and the rename dialog stays open on its own until
				// confirmed or cancelled.
				bgDialog.dismiss();			
				
			}
		});
		
		
		// Insert sends flag 1 and re-edit sends flag 2. Both pass index, Bntid and workid so the
		// list screen can find the same entry.
		bgDialog.addButton("插入", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", 1);
				intent.putExtra("index", index);
				intent.putExtra("Bntid", Bntid);
				intent.putExtra("workid", Workid);
				intent.setClass(con, Activity_custom_controllist.class);
				con.startActivity(intent);
				bgDialog.dismiss();
			}
		});
		bgDialog.addButton("重新编辑", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", 2);
				intent.putExtra("index", index);
				intent.putExtra("Bntid", Bntid);
				intent.putExtra("workid", Workid);
				intent.setClass(con, Activity_custom_controllist.class);
				con.startActivity(intent);
				bgDialog.dismiss();
			}
		});
		bgDialog.addButton("删除", new View.OnClickListener() {
			public void onClick(View v) {
				String cond = "id=" + index;
				String Swork = null;
				ihf_telecontroller telcon = new ihf_telecontroller();
				Cursor cursor = telcon.Query(con, "id=" + index);
				if (cursor.moveToFirst()) {
					String temp = cursor.getString(cursor
							.getColumnIndex("telconparam"));
					if (temp != null) {
						System.out.println("temp:" + temp);
						Swork = temp.replace("~", "\"");
					}
				}
				cursor.close();

				JSONArray jsonarrayparam = new JSONArray();
				try {
					jsonarrayparam = new JSONArray(Swork);

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONObject jsonobjparam = new JSONObject();
				try {
					jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONArray param = new JSONArray();
				try {
					param = jsonobjparam.getJSONArray("telconcellsencework");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The Workid entry is removed from the button's array, and the shortened array is
				// stored back under the same key.
				param = JsonJiexi.RemoveJSONArray(param, Workid);
				 try {
					jsonobjparam.put("telconcellsencework", param);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				 // The whole top-level array is re-encoded with the same ~ scheme as rename before
				 // the row is updated.
				 jsonarrayparam=JsonJiexi.UpdateJSONArray(jsonarrayparam, Bntid, jsonobjparam);
				ContentValues value = new ContentValues();
				value.put("telconparam", jsonarrayparam.toString()
						.replace("~", "\\u007e").replace("\"", "~"));
				System.out.println("telconparam:"
						+ jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
				telcon.Update(con, value, cond);
				 con.workinitial2();
				bgDialog.dismiss();
			}
		});
	}

	public void show() {
		bgDialog.show();
	}
}
