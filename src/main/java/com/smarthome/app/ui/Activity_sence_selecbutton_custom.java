/*
 * Custom remote screen that shows the remote's buttons as a grid of images, four per row. The
 * buttons come from the "telconparam" JSON array of the remote row whose id is `telconid`. Tapping
 * a button whose "telconcellremain" is non-empty asks for a name and reloads that array. The
 * tapped button's object then becomes the payload of a step that is added or replaced in the
 * scene's "sencework" array under the same `flag` and `workid` rules, and the array is written
 * back in its "~" form. Tapping a button with an empty value only shows a "not learned" notice.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.JsonJiexi;
import com.smarthome.app.tools.Piccompress;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_sence_selecbutton_custom extends Activity_Base {
	private int flag;
	private int index;
	private int WorkId;
	private int telconid;
	private String telecon_path;
	/**
	 * Button list read from the remote row; initial2 loads it, and each confirmed dialog reloads
	 * it.
	 */
	private JSONArray custombtn = new JSONArray();
	private View Viewcustom;
	/**
	 * The tapped cell's "telconcellremain"; empty means the button has not been learned.
	 */
	private String flagstudy = "";
	/**
	 * Flat index of the tapped button in custombtn.
	 */
	private int customid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_custom);
		Intent intent = getIntent();
		flag = intent.getExtras().getInt("flag");
		telconid = intent.getExtras().getInt("telconid");
		index = intent.getExtras().getInt("index");
		WorkId = intent.getExtras().getInt("workid");
		// Folder prefix for the default button picture.
		telecon_path = this.getResources().getString(R.string.teleconpic_path);
		setActionBarTitle("编辑自定义遥控器");
		initial2();
	}

	public void initial2() {
		LinearLayout linear1 = (LinearLayout) findViewById(R.id.custombtn);
		// Clears earlier rows so that a rebuild does not add the buttons twice.
		linear1.removeAllViewsInLayout();
		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + telconid;
		String Swork = null;
		Cursor cursor = telecon.Query(this, cond);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
			if (temp != null) {
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		// A null, empty or unparsable value leaves custombtn as it was, which starts as an empty
		// array.
		if (!(Swork == null || "".equals(Swork))) {
			try {
				custombtn = new JSONArray(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int ID;
		JSONObject params = new JSONObject();
		String telconcellpic = null;
		// Rows needed: length/4+1, so 5 buttons give 2 rows and 8 give 3, the third holding
		// nothing.
		int num = custombtn.length() / 4 + 1;
		int i = custombtn.length() % 4;
		for (int row = 0; row < num; row++) {
			// Local marker, shadowing the field flag, set once any cell in this row gets a button.
			int flag = 0;
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 動態加入物件時應用的佈局配置 參數檔
			Viewcustom = inflater.inflate(R.layout.custombtnhang, null);
			for (int j = 0; j < 4; j++) {
				switch (j) {
				case 0:
					ID = R.id.item1;
					break;
				case 1:
					ID = R.id.item2;
					break;
				case 2:
					ID = R.id.item3;
					break;
				case 3:
					ID = R.id.item4;
					break;
				default:
					ID = R.id.item1;
				}
				try {
					// Past the end of the array this throws, and params becomes null so the cell
					// stays empty; with 5 buttons, row 1 column 1 asks for index 5.
					params = custombtn.getJSONObject(row * 4 + j);
				} catch (JSONException e) {
					e.printStackTrace();
					params = null;
				}
				if (params != null) {
					flag = 1;
					try {
						telconcellpic = params.getString("telconcellpic");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String telconcellremain = "";
					try {
						// A missing key leaves "", which the tap handler treats as not learned.
						telconcellremain = params.getString("telconcellremain");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					customparams custom = new customparams();
					// The flat index row*4+j lets the tap handler find the same object again.
					custom.btnid = row * 4 + j;
					custom.telconcellremain = telconcellremain;
					File luj = new File(telecon_path + telconcellpic);
					ImageView cell = (ImageView) Viewcustom.findViewById(ID);
					String path = getResources().getString(
							R.string.customicon_path)
							+ File.separator + "custom";
					// The default picture is loaded from telecon_path and compressed by
					// Piccompress; any other name is read from the "custom" folder under
					// customicon_path.
					if (telconcellpic.equals("custom_de.png")) {
						Piccompress piccompress = new Piccompress();
						Bitmap bm = piccompress.getimage(luj.getAbsolutePath());// 从Sd中找图片，转换成Bitmap
						cell.setImageBitmap(bm);
					} else {
						Drawable dw = Drawable.createFromPath(path
								+ File.separator + telconcellpic);
						cell.setImageDrawable(dw);
					}
					// The tag carries the button's index and value to Custombtnlistener.
					cell.setTag(custom);
					cell.setOnClickListener(new Custombtnlistener());
				}
			}
			// A row is added only when it holds at least one button, so an empty last row is
			// dropped.
			if (flag == 1) {
				linear1.addView(Viewcustom);
			}
		}
	}

	class Custombtnlistener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			customparams custom = (customparams) v.getTag();
			flagstudy = custom.telconcellremain;
			customid = custom.btnid;
			if (flagstudy.equals("")) {
				Toast.makeText(Activity_sence_selecbutton_custom.this, "未学习",
						Toast.LENGTH_SHORT).show();
			} else {
				Dialog.create(Activity_sence_selecbutton_custom.this)
						.input("", "输入指令名字")
						.setTitle("添加指令")
						.negativeButton()
						.positiveButton("确定", new Dialog.OnClickListener() {
							@Override
							public boolean onClick(Dialog dlg) {
								String input = dlg.getInput().getText()
										.toString();

								// The button list is read again so that the payload matches what
								// is now stored, not the grid built earlier.
								ihf_telecontroller telecon = new ihf_telecontroller();
								String condcustom = "id=" + telconid;
								String Sworkcustom = null;
								Cursor cursorcustom = telecon.Query(
										Activity_sence_selecbutton_custom.this,
										condcustom);
								if (cursorcustom.moveToFirst()) {
									String temp = cursorcustom
											.getString(cursorcustom
													.getColumnIndex("telconparam"));
									if (temp != null) {
										System.out.println("temp:" + temp);
										Sworkcustom = temp.replace("~", "\"");

									}
									cursorcustom.close();
								}
								telecon.closeDb();
								if (Sworkcustom != null) {
									try {
										custombtn = new JSONArray(Sworkcustom);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								JSONObject param = new JSONObject();
								try {
									// The whole button object is the payload; if the index is out
									// of range, param stays an empty object.
									param = custombtn.getJSONObject(customid);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								String telcondexname = input;
								double time = 0.5;
								String Swork = null;
								String cond = "id=" + index;
								ihf_scene scence1 = new ihf_scene();
								System.out.println("index:" + index);
								Cursor cursor = scence1.Query(
										Activity_sence_selecbutton_custom.this,
										cond);
								if (cursor.moveToFirst()) {
									String temp = cursor
											.getString(cursor
													.getColumnIndex("sencework"));
									if (temp != null) {
										System.out.println("temp:" + temp);
										Swork = temp.replace("~", "\"");
									}
									cursor.close();
								}
								scence1.closeDb();
								System.out.println("Sencework1:" + Swork);
								JSONArray sencework = new JSONArray();
								System.out.println("sencework3" + sencework);
								if (Swork != null) {
									try {
										sencework = new JSONArray(Swork);
									} catch (JSONException e) {
										e.printStackTrace();
										// An unparsable scene list ends the handler before any
										// write.
										return true;
									}

								}
								JSONObject params = new JSONObject();
								try {
									// Kind and button id are fixed at 0, and the time value is
									// 0.5, as on the curtain screen.
									params.put("telconctrkind", 0);
									params.put("telconid", telconid);
									params.put("telconbtnid", 0);
									params.put("telconindexname", telcondexname);
									params.put("telconindextime", time);
									params.put("telconinvalue", param);
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// This is the field flag from the intent, not the row marker in
								// initial2.
								if (flag == 0) {
									sencework.put(params);
								}
								if (flag == 1) {
									sencework = JsonJiexi.InsertJSONArray(
											sencework, WorkId, params);
								}
								if (flag == 2) {
									sencework = JsonJiexi.UpdateJSONArray(
											sencework, WorkId, params);
								}
								ContentValues value = new ContentValues();
								value.put("sencework", sencework.toString()
										.replace("~", "\\u007e").replace("\"", "~"));
								ihf_scene scence = new ihf_scene();
								scence.Update(
										Activity_sence_selecbutton_custom.this,
										value, cond);
								// Finishing both screens returns past the scene's control list.
								if(Activity_sence_controllist.instance!=null){
								    finish();
								    Activity_sence_controllist.instance.finish();
								}
								return true;
							}
						}).show();

			}
		}
	}

	/**
	 * Per-cell tag holding the button's "telconcellremain" and its flat index.
	 */
	class customparams {
		String telconcellremain;
		int btnid;
	}
}
