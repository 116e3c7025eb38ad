/*
 * Lets the user pick an icon for one custom button of a remote. Each file in the custom icon
 * folder is shown in a four-column grid. Tapping one reads the record's button array again and
 * sets that button's telconcellpic to the file name. It then writes the array back with quotes
 * encoded as '~' and closes the screen.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.JsonJiexi;
import com.smarthome.app.tools.ScreenUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Remote_custom_pickicon extends Activity_Base {
	GridLayout gridLayout;
	int index;
	/**
	 * Position of the button in the stored JSON array, taken from the Bntid extra.
	 */
	int Bntid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_custom_pickicon);
	        Intent intent = getIntent();
	        index = intent.getExtras().getInt("index");
	        Bntid = intent.getExtras().getInt("Bntid");
	        setActionBarTitle("选择图标");
	        initView();
	}
	void initView(){
		gridLayout = (GridLayout)findViewById(R.id.gridLayout1);
		String path = getResources().getString(R.string.customicon_path)+ File.separator + "custom";
		File f = new File(path);
		// Without the folder the grid stays empty and no icon can be picked.
		if(!f.exists()){
			return;
		}
		String[] list = f.list();
		// Count divided by four, rounded up: 9 files give 2 + 1 = 3 rows.
		int rowCount = list.length / 4 + (list.length%4>0 ? 1 : 0);
		gridLayout.setColumnCount(4);
		gridLayout.setRowCount(rowCount);
		int padding = (int) ScreenUtils.dpToPx(this, 6);
		Log.d("TAG", "SIZE: " + list.length + ", " + rowCount + ", " + f.isDirectory());
		int cnt=0;
		for(String pic : list ){
			Log.d("TAG", "PIC: " + pic);
			ImageView iv = new ImageView(this);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.setGravity(Gravity.CENTER);
			lp.width = (int) ScreenUtils.dpToPx(this, 70);
			lp.height = (int) ScreenUtils.dpToPx(this, 70);
			// Cells follow the order of the list, which File.list does not sort; the sixth file
			// (cnt 5) goes to column 1 of row 1.
			lp.columnSpec = GridLayout.spec(cnt%4);
			lp.rowSpec = GridLayout.spec(cnt/4);
			iv.setLayoutParams(lp);
			iv.setPadding(padding,padding,padding,padding);
			Drawable dw = Drawable.createFromPath(path+File.separator+pic);
			iv.setImageDrawable(dw);
			// The bare file name is stored as the button's picture, and the custom screen loads it
			// from this same folder.
			iv.setTag(pic);
			gridLayout.addView(iv);
			cnt++;
			iv.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					String pic = (String)v.getTag();
					
					System.out.println(pic);

					ihf_telecontroller telecon = new ihf_telecontroller();
					String cond = "id=" + index;
					String Swork = null;
					Cursor cursor = telecon.Query(v.getContext(), cond);
					if (cursor.moveToFirst()) {
						String temp = cursor.getString(cursor
								.getColumnIndex("telconparam"));
						if (temp != null) {
							System.out.println("temp:" + temp);
							Swork = temp.replace("~", "\"");
						}
						cursor.close();
					}
					telecon.closeDb();
					
					JSONArray custom = new JSONArray();
					if(Swork != null){
						try {
							custom = new JSONArray(Swork);
						} catch (JSONException e2) {
							e2.printStackTrace();
							return;
						}
					}
					JSONObject params = new JSONObject();
					try {
						// If Bntid is out of range, the exception is logged and an object holding
						// only telconcellpic is passed on.
						params = custom.getJSONObject(Bntid);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					try {
						params.put("telconcellpic", pic);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					custom = JsonJiexi.UpdateJSONArray(custom, Bntid, params);
					ContentValues value = new ContentValues();
					value.put("telconparam",
							custom.toString().replace("~", "\\u007e").replace("\"", "~"));
					telecon.Update(v.getContext(), value, cond);
					
					finish();
				}
				
			});
		}
		
		
	}

}
