/*
 * Asks for a command name through a Dialog with a text input and saves a new entry into a scene's
 * stored JSON list; nothing appears until show() is called. On the positive button, the typed
 * name, the kept control values and a fixed time of 0.5 form one entry. The entry is appended,
 * inserted or updated in the row's decoded sencework list according to flag, and the re-encoded
 * list is written back to the same row. After saving, both the given activity and
 * Activity_sence_controllist are finished, but only if that class has an instance.
 */
package com.smarthome.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.ui.Activity_sence_controllist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkNameInputWindow2 {
	private View mMenuView;
	private Button Cancel;
	private EditText Input;
	private Button Sure;
	private int flag = 0;
	private int index;
	private int WorkId = 0;
	private int telconctrkind;// 控件类型（现在UI支持的类型）
	private int telconid;// 控件编号（对应控件）
	private int telconbtnid;// 按钮编号（0,1,2,3,4,5,6,7...）
	private String telcondexname;// 指令名字
	private JSONObject Telconinvalue;
	private String Swork = "";
	/**
	 * Built once in the constructor and shown by show().
	 */
	Dialog dlg = null;
	private Activity con;
	public WorkNameInputWindow2(final Activity context, int kind, int id,
			int btnid, int ind, int fla, int workid, JSONObject telconinvalue) {
		super();
		telconctrkind = kind;
		telconid = id;
		telconbtnid = btnid;
		index = ind;
		flag = fla;
		WorkId = workid;
		con = context;
		Telconinvalue = telconinvalue;
		dlg = Dialog.create(con).input("", "输入名字").setTitle("输入指令名字")
				.negativeButton().positiveButton("确定", new Dialog.OnClickListener() {
					@Override
					public boolean onClick(Dialog dlg) {
						String input = dlg.getInput().getText().toString();
						telcondexname = input;
						double time = 0.5d;
						// Cleared first because the field lives between presses; a missing row
						// would otherwise reuse old text.
						Swork = null;
						String cond = "id=" + index;
						ihf_scene scence1 = new ihf_scene();
						Cursor cursor = scence1.Query(con, cond);
						if (cursor.moveToFirst()) {
							String temp = cursor.getString(cursor
									.getColumnIndex("sencework"));
							if (temp != null) {
								Swork = temp.replace("~", "\"");
							}
							cursor.close();
						}
						scence1.closeDb();

						JSONArray sencework = new JSONArray();
						// A blank column is treated like a null one, so it starts a new list
						// instead of going to the parser. A list that does not parse is left as
						// it is, and only the dialog closes.
						if (Swork != null && !"".equals(Swork)) {
							try {
								sencework = new JSONArray(Swork);
							} catch (JSONException e) {
								e.printStackTrace();
								return true;
							}
						}
						JSONObject params = new JSONObject();
						try {
							params.put("telconctrkind", telconctrkind);// 控件类型（现在UI支持的类型）
							params.put("telconid", telconid);// 控件编号（对应控件）
							params.put("telconbtnid", telconbtnid);// 按钮编号（0,1,2,3,4,5,6,7...）
							params.put("telconindexname", telcondexname);// 指令名字
							params.put("telconindextime", time);// 指令速度
							params.put("telconinvalue", Telconinvalue);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Flag 0 appends. Flags 1 and 2 pass WorkId and the entry to JsonJiexi and
						// keep the array it returns. Other values save the list as it was read.
						if (flag == 0) {
							sencework.put(params);
						}
						if (flag == 1)
							sencework = JsonJiexi.InsertJSONArray(sencework,
									WorkId, params);
						if (flag == 2)
							sencework = JsonJiexi.UpdateJSONArray(sencework,
									WorkId, params);

						ContentValues value = new ContentValues();
						value.put("sencework", sencework.toString().replace("~", "\\u007e").replace(
								"\"", "~"));
						ihf_scene scence = new ihf_scene();
						scence.Update(con, value, cond);

						dlg.dismiss();

						// When this static instance is null, neither activity is finished and only
						// the dialog closes.
						if (Activity_sence_controllist.instance != null) {
							con.finish();
							Activity_sence_controllist.instance.finish();
						}
						
						return true;
					}
				});

	}
	/**
	 * Must be called after construction, since the constructor only builds the dialog.
	 */
	public void show(){
		dlg.show();
	}
}
