/*
 * Lists devices with devtype 0, and a tap on one creates one to three light remote rows bound to
 * that device's MAC. Each list entry shows the device picture, name and MAC, and keeps the MAC and
 * devip value in a PARAM tag. The tap handler maps the devip value "1", "3" or "7" to one, two or
 * three new rows. It then closes this screen and the Activity_Remote_Tj instance, if one exists.
 * Mac1 must be set before initial(String,long) builds row values, because it is written into
 * telconparam.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.model.RemoteLight;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Piccompress;

import java.io.File;
import java.util.Calendar;

public class Activity_lightdevice extends Activity_Base {

	private String device_path;
	private String df_remotename;
	private int Tjid;
	/**
	 * MAC of the tapped device, set in onClick before any Tianjia method runs.
	 */
	private String Mac1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		device_path = getResources().getString(R.string.device_path);
		df_remotename = getResources().getString(R.string.teleconpic_lightname);
		setActionBarTitle("选择灯光设备");
		initial();
	}

	public void initial() {
		LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
		// Clears earlier entries, so calling initial again does not duplicate the list.
		linear.removeAllViewsInLayout();

		ihf_device device = new ihf_device();
		Cursor cursor = device.Query(this, "devtype=0");
		while (cursor.moveToNext()) {
			String pic = cursor.getString(cursor.getColumnIndex("devpic"));
			String name = cursor.getString(cursor.getColumnIndex("devname"));
			String mac = cursor.getString(cursor.getColumnIndex("devmac"));
			// The devip column is read as a mask. The values handled, 1, 3 and 7, have one, two
			// and three low bits set.
			String mask = cursor.getString(cursor.getColumnIndex("devip"));
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View remoteview = inflater.inflate(R.layout.device_list_new, null);
			ImageView icon = (ImageView) remoteview.findViewById(R.id.devpic);
			PARAM param = new PARAM();
			param.Mac = mac;
			param.Mask = mask;
			remoteview.setTag(param);

			File luj = new File(device_path + pic);
			Piccompress piccompress = new Piccompress();
			Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
			icon.setImageBitmap(bm);

			TextView txt = (TextView) remoteview.findViewById(R.id.devname);
			txt.setText(name+" "+mac);

			remoteview.setOnClickListener(new downlinelistner());
			linear.addView(remoteview);
		}
	}

	class downlinelistner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			PARAM param=(PARAM) v.getTag();
			Mac1 = param.Mac;
			// Any other mask creates no rows, but both screens still close.
			if (param.Mask.equals("1")) {
				Tianjia1();
			}
			if (param.Mask.equals("3")) {
				Tianjia2();
			}
			if (param.Mask.equals("7")) {
				Tianjia3();
			}
			finish();
			if(Activity_Remote_Tj.instance!=null){
				Activity_Remote_Tj.instance.finish();
			}
		}
	}

	class PARAM {
		String Mac;
		String Mask;
	}

	public void Tianjia1() {
		ContentValues value = new ContentValues();
		String name = df_remotename;
		long time = Calendar.getInstance().getTimeInMillis();
		// name + 1 appends the digit, so the first row is the default light name followed by 1.
		value = initial(name + 1, time);
		ihf_telecontroller telecon = new ihf_telecontroller();
		telecon.Insert(this, value);
		ihf_telecontroller telecon2 = new ihf_telecontroller();
		Cursor cursor = telecon2.Query(this, null);
		// Tjid takes the id of the last row of an unfiltered query, which is treated as the row
		// just inserted.
		if (cursor.moveToLast()) {
			this.Tjid = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		telecon2.closeDb();
	}

	public void Tianjia2() {
		ContentValues value = new ContentValues();
		ContentValues value1 = new ContentValues();
		String name = df_remotename;
		// Every row of one group gets the same timestamp in its parameters.
		long time = Calendar.getInstance().getTimeInMillis();
		value = initial(name + 1, time);
		value1 = initial(name + 2, time);
		ihf_telecontroller telecon = new ihf_telecontroller();
		telecon.Insert(this, value);
		telecon.Insert(this, value1);
		ihf_telecontroller telecon2 = new ihf_telecontroller();
		Cursor cursor = telecon2.Query(this, null);
		if (cursor.moveToLast()) {
			this.Tjid = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		telecon2.closeDb();
	}

	public void Tianjia3() {
		ContentValues value = new ContentValues();
		ContentValues value1 = new ContentValues();
		ContentValues value2 = new ContentValues();
		String name = df_remotename;
		long time = Calendar.getInstance().getTimeInMillis();
		value = initial(name + 1, time);
		value1 = initial(name + 2, time);
		value2 = initial(name + 3, time);
		ihf_telecontroller telecon = new ihf_telecontroller();
		telecon.Insert(this, value);
		telecon.Insert(this, value1);
		telecon.Insert(this, value2);
		ihf_telecontroller telecon2 = new ihf_telecontroller();
		Cursor cursor = telecon2.Query(this, null);
		if (cursor.moveToLast()) {
			this.Tjid = cursor.getInt(cursor.getColumnIndex("id"));
		}
		cursor.close();
		telecon2.closeDb();
	}

	public ContentValues initial(String name, long time) {
		ContentValues value = new ContentValues();
		value.put("telconname", name);
		value.put("telconpic", "light_defaut.png");
		value.put("telconkind", 9);
		value.put(
				"telconparam",
				RemoteLight.Lightremotebutton(time, 0, 0, 0, Mac1).toString()
						.replace("\"", "~"));
		return value;
	}
}
