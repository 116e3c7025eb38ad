/*
 * Shows the custom buttons stored for one remote record as a grid of rows four buttons wide,
 * ending with an add tile. The record id and the IR device id come from the launching intent. The
 * buttons are a JSON array kept in the record's telconparam column, with quotes stored as '~'.
 * Every handler reads that column again instead of relying on the array in memory. A tap sends the
 * button's code, or opens learning when it has none; a long press opens an options window; the add
 * tile appends a default button, writes it back and redraws.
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
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Fasong;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.CustomkuozhanWindow;
import com.smarthome.app.tools.Piccompress;
import com.smarthome.app.tools.RemoteStudyWindow;
import com.smarthome.app.tools.ScreenUtils;
import com.smarthome.app.tools.VibrateHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Remote_custom extends Activity_Base {

	/**
	 * Array parsed by the most recent read; each reload replaces it, so its contents match the
	 * database only right after a read.
	 */
	private JSONArray custombtn;
	private LinearLayout.LayoutParams ps;
	/**
	 * Learned-code string of the last tapped button; an empty string means nothing has been
	 * learned yet.
	 */
	private String flag = "";
	private int index;
	/**
	 * IR device id from the intent; zero is handled as no online device.
	 */
	private int devid;

	VibrateHelper vibrator;
	private String telecon_path;
	private View Viewcustom;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_custom);

		telecon_path = getResources().getString(R.string.teleconpic_path);
		Intent intent = getIntent();
		// The intent must carry extras; index is the remote record's row id used in every id=
		// query below.
		index = intent.getExtras().getInt("index");
		devid = intent.getExtras().getInt("devid");
		String telconname = telconnameget();
		setActionBarTitle(telconname);

		vibrator = new VibrateHelper(this);
		// The save action is added only when an Activity_Remote_Tj instance exists, since that
		// action also closes it.
		if(Activity_Remote_Tj.instance != null){
			initActionBar();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reset first, so a missing row or an empty column draws only the add tile instead of the
		// previous array.
		custombtn = new JSONArray();
		initial2();
	}
	
	/**
	 * Builds a single flat row of 60 dp buttons plus an add tile from the same stored array;
	 * onResume and the add handler draw with initial2 instead.
	 */
	public void initial() {
		LinearLayout linear1 = (LinearLayout) findViewById(R.id.custombtn);

		linear1.removeAllViewsInLayout();

		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		String Swork = null;
		Cursor cursor = telecon.Query(this, cond);

		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			if(temp!=null ){
				System.out.println("temp:" + temp);
				// The column stores JSON with every double quote written as '~', so this turns it
				// back into parseable text.
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		
		if(Swork != null){
		try {
			custombtn = new JSONArray(Swork);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		}
		
		JSONObject params = new JSONObject();
		String telconcellpic = null;
		for (int i = 0; i < custombtn.length(); i++) {
			try {
				params = custombtn.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				telconcellpic = params.getString("telconcellpic");
			} catch (JSONException e) {

				e.printStackTrace();
			}
			String telconcellremain = "";
			try {
				telconcellremain = params.getString("telconcellremain");
			} catch (JSONException e) {

				e.printStackTrace();
			}
	
			customparams custom = new customparams();
			custom.btnid = i;
			custom.telconcellremain = telconcellremain;
			File picFile = new File(telecon_path + telconcellpic);

			String path = getResources().getString(R.string.customicon_path)
					+ File.separator + "custom" + "/";
			ImageView btnView = new ImageView(this);
			// custom_de.png is loaded from the remote picture folder and downscaled through
			// Piccompress; any other name is a stock icon in the custom icon folder.
			if (telconcellpic.equals("custom_de.png")) {
				Piccompress piccompress = new Piccompress();
				Bitmap bm = piccompress.getimage(picFile.getAbsolutePath());
				btnView.setImageBitmap(bm);

			} else {
				Drawable dw = Drawable.createFromPath(path + File.separator
						+ telconcellpic);
				btnView.setImageDrawable(dw);
			}
			btnView.setTag(custom);
			btnView.setOnClickListener(new Custombtnlistener());
			btnView.setOnLongClickListener(new RemotelongListener());
			linear1.addView(btnView);

			// Layout params exist only after addView, which is why sizing comes after it.
			ps = (LinearLayout.LayoutParams) btnView.getLayoutParams();

			ps.width = (int) ScreenUtils.dpToPx(this, 60);
			ps.height = (int) ScreenUtils.dpToPx(this, 60);

			btnView.setLayoutParams(ps);

		}
		ImageView Tianjia = new ImageView(this);

		Tianjia.setImageResource(R.drawable.tianjia);
		Tianjia.setOnClickListener(new Btntianjia());
		linear1.addView(Tianjia);

	}
	
	/**
	 * Redraws the grid by inflating one custombtnhang row for each group of four buttons and
	 * filling its item1 to item4 views in order.
	 */
	public void initial2(){
		LinearLayout linear1 = (LinearLayout) findViewById(R.id.custombtn);

		linear1.removeAllViewsInLayout();
		
		Intent intent = getIntent();
		index = intent.getExtras().getInt("index");
		devid = intent.getExtras().getInt("devid");

		ihf_telecontroller telecon = new ihf_telecontroller();
		String cond = "id=" + index;
		String Swork = null;
		Cursor cursor = telecon.Query(this, cond);

		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			if(temp!=null ){
				System.out.println("temp:" + temp);
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telecon.closeDb();
		
		if(Swork != null){
		try {
			custombtn = new JSONArray(Swork);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		}
		
		JSONObject params = new JSONObject();
		String telconcellpic = null;
		
		// One more row than there are full rows of buttons, so the add tile always has a slot.
		// With 8 buttons there are 3 rows and the tile sits at index 8 in row 2; with 7 buttons
		// there are 2 rows and the tile takes the last cell.
		int num = custombtn.length()/4+1;
		int i = custombtn.length()%4 ;
		System.out.println("custombtn.length():"+custombtn.length());
		for(int row = 0; row<num; row++){
			// Set when this row gets a button or the add tile; rows with neither are not added to
			// the layout.
			int viewflag = 0;
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Viewcustom = inflater.inflate(R.layout.custombtnhang, null);
			for(int j=0;j<4;j++){
				int ID = R.id.item1;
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
					break;
				}
				 // Cleared for each cell, so an index past the end of the array, which makes
				 // getJSONObject throw, leaves params null and the cell without a button.
				 params = null;
				try {
					params = custombtn.getJSONObject(row*4+j);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(params != null){
					viewflag = 1;
				try {
					telconcellpic = params.getString("telconcellpic");
				} catch (JSONException e) {

					e.printStackTrace();
				}
				String telconcellremain = "";
				try {
					telconcellremain = params.getString("telconcellremain");
				} catch (JSONException e) {

					e.printStackTrace();
				}
		
				customparams custom = new customparams();
				// Position in the JSON array; the click and long-press handlers use it to look the
				// entry up again.
				custom.btnid = row*4+j;
				custom.telconcellremain = telconcellremain;
				File picFile = new File( telecon_path + telconcellpic);

				ImageView btnView = (ImageView) Viewcustom.findViewById(ID);
				String path = getResources().getString(R.string.customicon_path)+ File.separator + "custom";
				
				if (telconcellpic.equals("custom_de.png")) {
					Piccompress piccompress = new Piccompress();
					Bitmap bm = piccompress.getimage(picFile.getAbsolutePath());
					btnView.setImageBitmap(bm);

				} else {
					Drawable dw = Drawable.createFromPath(path + File.separator+ telconcellpic);
					btnView.setImageDrawable(dw);
				}
				btnView.setTag(custom);
				btnView.setOnClickListener(new Custombtnlistener());
				btnView.setOnLongClickListener(new RemotelongListener());
			}
				// The cell right after the last button becomes the add tile; any cells after it
				// keep their layout defaults.
				if(row*4+j == custombtn.length()){
					viewflag = 1;
					ImageView Tianjia = (ImageView) Viewcustom.findViewById(ID);

					Tianjia.setImageResource(R.drawable.tianjia);
					Tianjia.setOnClickListener(new Btntianjia());
				}
			}
			if(viewflag==1)
			linear1.addView(Viewcustom);
		}

	}

	/**
	 * Returns the record's telconname, or an empty string when no row matches index.
	 */
	public String telconnameget() {
		String cond = "id=" + index;
		String name = "";
		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor = telecon.Query(this, cond);
		if (cursor.moveToFirst()) {
			name = cursor.getString(cursor
					.getColumnIndex("telconname"));
		}

		cursor.close();
		telecon.closeDb();
		return name;
	}

	/**
	 * Handles a tap: reads the array again so that a code learned elsewhere is seen, then sends
	 * the code or starts learning, depending on telconcellremain.
	 */
	class Custombtnlistener implements OnClickListener {

		@Override
		public void onClick(View v) {

			vibrator.vibrate();
			customparams custom = (customparams) v.getTag();

			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + index;
			String Swork = null;
			Cursor cursor = telecon.Query(Activity_Remote_custom.this, cond);

			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));
				if(temp!=null){
					System.out.println("temp:" + temp);
					Swork = temp.replace("~", "\"");
				}
				cursor.close();
			}
			telecon.closeDb();
			if(Swork != null){
			try {
				custombtn = new JSONArray(Swork);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			}
			JSONObject params = new JSONObject();

			// btnid comes from the view tag set when the grid was drawn; if the stored array no
			// longer has that index, params stays an empty object and telconcellremain stays
			// empty.
			int btnid = custom.btnid;
			try {
				params = custombtn.getJSONObject(btnid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String telconcellremain = "";
			try {
				telconcellremain = params.getString("telconcellremain");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			flag = telconcellremain;
			
			// An empty string means no learned code; with a device online, RemoteStudyWindow opens
			// for this button in mode 2.
			if (flag.equals("")) {
				if (devid == 0) {
					Toast.makeText(Activity_Remote_custom.this, "没有在线的红外设备",
							Toast.LENGTH_LONG).show();
				} else {

					RemoteStudyWindow menuWindow = new RemoteStudyWindow(
							Activity_Remote_custom.this, index, btnid, 2, devid);

					// 显示窗口
					menuWindow.show();
				}
			} else{
				// The notification runs before sending, whatever the device id.
				SmartHomeApplication.notify_zhixing();
				if (devid == 0) {
					Toast.makeText(Activity_Remote_custom.this, "没有在线的红外设备", Toast.LENGTH_SHORT)
							.show();
					Fasong.customfasong(Activity_Remote_custom.this, index, btnid, devid);
				}else{
					Fasong.customfasong(Activity_Remote_custom.this, index, btnid, devid);
				}
			}
		}
	}

	/**
	 * A long press opens CustomkuozhanWindow for the button; returning true consumes the event, so
	 * the tap handler does not also fire.
	 */
	class RemotelongListener implements OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			customparams custom = (customparams) v.getTag();
			CustomkuozhanWindow menuWindow = new CustomkuozhanWindow(
					Activity_Remote_custom.this, index, custom.btnid, devid);

			// 显示窗口
			menuWindow.show();
			return true;
		}
		
	}
	
	/**
	 * Appends a default button with an empty learned code, so its first tap opens learning.
	 */
	class Btntianjia implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			JSONObject params = new JSONObject();
			try {
				params.put("telconcellpic", "userbtncandindex53.png");
				params.put("telconcellTimeScale", 0);
				params.put("telconcellIRFRQ", 0);
				params.put("telconcellOpType", "");
				params.put("telconcellname", "自定义");
				params.put("telconcellremain", "");
				params.put("telconcellmodel", 0);
				// org.json's put with a null value removes the key, so the stored entry has no
				// telconcellsencework field.
				params.put("telconcellsencework", null);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			ihf_telecontroller queryTelecon = new ihf_telecontroller();

			String queryCond = "id=" + index;
			String Swork = null;
			Cursor cursor = queryTelecon.Query(Activity_Remote_custom.this,
					queryCond);

			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor
						.getColumnIndex("telconparam"));
				if(temp!=null){
					Swork = temp.replace("~", "\"");
				}
				cursor.close();
			}
			queryTelecon.closeDb();
			
			// Reloaded just before appending, so changes made by other screens since the grid was
			// drawn are kept. Stored buttons that do not parse are left as they are.
			if(Swork != null){
			try {
				custombtn = new JSONArray(Swork);
			} catch (JSONException e2) {
				e2.printStackTrace();
				return;
			}
			}
			// If the column was empty, the new button goes onto the array loaded by the last
			// redraw.
			custombtn.put(params);

			ContentValues value = new ContentValues();
			// Quotes are encoded back to '~' to match how every reader decodes this column; a '~'
			// in a name is kept as its JSON escape.
			value.put("telconparam", custombtn.toString()
					.replace("~", "\\u007e").replace("\"", "~"));

			ihf_telecontroller telecon = new ihf_telecontroller();
			String cond = "id=" + index;
			telecon.Update(v.getContext(), value, cond);

			// The redraw reads back what was just written, so the new button and the moved add
			// tile appear at once.
			initial2();
		}
		
	}

	/**
	 * The save action finishes this screen and, when it exists, the Activity_Remote_Tj instance
	 * too.
	 */
	void initActionBar(){
			addActionBarMenu("保存", new OnClickListener(){
				public void onClick(View v) {
					Activity_Remote_custom.this.finish();
					if(Activity_Remote_Tj.instance != null){
						Activity_Remote_Tj.instance.finish();
					}
				}
			});
	}
	// custombtnparams
	class customparams {
		/**
		 * Index into the stored JSON array, fixed when the grid was drawn.
		 */
		int btnid;
		/**
		 * Learned code as it was at draw time; the tap handler reads a fresh value instead.
		 */
		String telconcellremain;
	}
}
