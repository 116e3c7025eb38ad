/*
 * Shows a menu of four actions for one entry of a scene's stored action list. The scene row is
 * found by "id=" plus the scene id, and the entry by its position WorkId in the JSON array held in
 * the "sencework" column. Renaming and deleting both read that column, turn each "~" back into a
 * double quote, parse the array, change it, encode it again and update the row, then call
 * workinitial2 on the editing activity so it redraws. The other two actions open
 * Activity_sence_controllist with the scene id and position. Callers build the menu and then call
 * show().
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.ui.Activity_sence_bianji;
import com.smarthome.app.ui.Activity_sence_controllist;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkNamekuozhanWindow2 {
	private View mMenuView;

	ButtonsGroupDialog bgDialog = null;
	private Activity_sence_bianji con;
	/**
	 * Position of the entry in the scene's JSON array; getJSONObject and RemoveJSONArray both use
	 * it as an index.
	 */
	private int WorkId;// defult 0
	private String Workname;
	/**
	 * Holds the scene row id, not a list position; it builds every "id=" condition and is sent as
	 * the "index" extra.
	 */
	private int index;

	public WorkNamekuozhanWindow2(final Activity_sence_bianji context,
			final int senceid, final int workid, final String workname) {


		WorkId = workid;
		index = senceid;
		Workname = workname;
		con = context;
		// The menu is built once here with all its buttons; show() only displays it.
		bgDialog = ButtonsGroupDialog.create(context);
		bgDialog.setTitle("选择您想要的操作");
		bgDialog.addButton("编辑名称",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The input dialog starts with the current name and outlives the menu,
						// which is dismissed straight after it is shown.
						Dialog.create(con)
								.input(Workname, "输入名字")
								.setTitle("修改指令名字")
								.negativeButton()
								.positiveButton("确定", new Dialog.OnClickListener() {
									@Override
									public boolean onClick(Dialog dlg) {
										String input = dlg.getInput().getText().toString();
										Workname = input;
										String cond = "id=" + index;
										String Swork = null;
										ihf_scene scence1 = new ihf_scene();
										Cursor cursor = scence1.Query(con, cond);
										// Only the first matching row is read. With no row, Swork
										// stays null and an empty array is used.
										if (cursor.moveToFirst()) {
											String temp = cursor.getString(cursor.getColumnIndex("sencework"));
											if (temp != null)
												Swork = temp.replace("~", "\"");
											cursor.close();
										}
										scence1.closeDb();
										JSONArray sencework = new JSONArray();
										// A list that does not parse is left as it is, and only
										// the name dialog closes.
										if (Swork != null) {
											try {
												sencework = new JSONArray(Swork);
											} catch (JSONException e) {
												e.printStackTrace();
												return true;
											}
										}
										try {
											// A WorkId past the end of the array throws here; the
											// exception is caught, so the unchanged array is still
											// written back and the list refreshed.
											sencework.getJSONObject(WorkId).put("telconindexname", Workname);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										ContentValues value = new ContentValues();
										value.put("sencework", sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
										ihf_scene scence = new ihf_scene();
										scence.Update(con, value, cond);
										scence.closeDb();
										con.workinitial2();
										return true;
									}
								})
								.modal(false)
								.show();

						bgDialog.dismiss();
					}
				});
		bgDialog.addButton("插入",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						// Insert and re-edit send the same extras; only this flag value, 1 here
						// and 2 below, tells them apart.
						intent.putExtra("flag", 1);
						intent.putExtra("index", index);
						intent.putExtra("workid", WorkId);
						intent.setClass(v.getContext(), Activity_sence_controllist.class);
						v.getContext().startActivity(intent);
						bgDialog.dismiss();
					}
				});
		bgDialog.addButton("重新编辑",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("flag", 2);
						intent.putExtra("index", index);
						intent.putExtra("workid", WorkId);
						intent.setClass(v.getContext(), Activity_sence_controllist.class);
						v.getContext().startActivity(intent);
						bgDialog.dismiss();
					}
				});
		bgDialog.addButton("删除",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String Swork = null;
						String cond = "id=" + index;
						ihf_scene scence1 = new ihf_scene();
						Cursor cursor = scence1.Query(v.getContext(), cond);
						if (cursor.moveToFirst()) {
							String temp = cursor.getString(cursor.getColumnIndex("sencework"));
							if (temp != null)
								Swork = temp.replace("~", "\"");
							cursor.close();
						}
						scence1.closeDb();
						JSONArray sencework = new JSONArray();
						System.out.println("sencework3" + sencework);
						// A list that does not parse is left as it is and the menu stays open.
						if (Swork != null) {
							try {
								sencework = new JSONArray(Swork);
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
						}

						// The stored list is replaced by whatever RemoveJSONArray returns for this
						// position, encoded the same way as in the rename path.
						JSONArray newsencework = JsonJiexi.RemoveJSONArray(sencework, WorkId);
						ContentValues value = new ContentValues();
						value.put("sencework", newsencework.toString().replace("~", "\\u007e").replace("\"", "~"));
						ihf_scene scence = new ihf_scene();
						scence.Update(v.getContext(), value, cond);

						// The list is redrawn from the updated row before the menu closes.
						con.workinitial2();
						bgDialog.dismiss();
					}
				});

	}

	public void show() {
	    bgDialog.show();
	}
}
