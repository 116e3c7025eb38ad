/*
 * Lists the timed commands stored for one button of a custom remote and lets the user edit or
 * extend them. workinitial2 runs on every onResume: it loads the telconparam text of row id=index,
 * turns '~' back into quotes, and takes the element at position Bntid. It then shows one row per
 * entry of that element's telconcellsencework array and appends an add button. Tapping a row's
 * time opens TimeselectCustomWindow, long-pressing its name opens CustomzuhekuozhanWindow, and the
 * add button starts Activity_custom_controllist, whose changes show once this screen resumes.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.CustomzuhekuozhanWindow;
import com.smarthome.app.tools.ScreenUtils;
import com.smarthome.app.tools.TimeselectCustomWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_custombianji extends Activity_Base {

	private int index;
	private int Bntid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custome_bianji);
		setActionBarTitle("组合学习编辑");
		
		Intent intent = getIntent();
		// index is the id of the telecontroller row and Bntid the position of the button in its
		// telconparam array; both are passed on to every popup and to the add screen.
		index = intent.getExtras().getInt("index");								
		Bntid = intent.getExtras().getInt("Bntid");
	}
	@Override
	protected void onResume() {
		super.onResume();
		workinitial2();
	}
	
	public void workinitial2(){
		LinearLayout linear = (LinearLayout) findViewById(R.id.sence_bianji_zlbuju);				
		String Swork = null;
		String cond="id="+index;
		// Clearing first keeps repeated onResume calls from stacking duplicate rows.
		linear.removeAllViewsInLayout();
		ihf_telecontroller telcon = new ihf_telecontroller();
		System.out.println("index:"+index);
		Cursor cursor = telcon.Query(this, cond);
		if (cursor.moveToFirst()) {
			String temp = cursor.getString(cursor
					.getColumnIndex("telconparam"));
			if (temp != null) {
				System.out.println("temp:" + temp);
				// The stored text uses '~' in place of double quotes, so it must be restored
				// before JSON parsing.
				Swork = temp.replace("~", "\"");
			}
			cursor.close();
		}
		telcon.closeDb();
		
		JSONArray jsonarrayparam = new JSONArray();
		// If there is no stored text or parsing fails, the array stays empty and the lookup below
		// fails too. The screen then shows only the add button.
		if (Swork != null) {
		try {
			jsonarrayparam = new JSONArray(Swork);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		JSONObject jsonobjparam = new JSONObject();
		System.out.println("Bntid"+Bntid);
		try {
			// Bntid is a position in the array; if it is out of range the empty object stays and
			// no rows are listed.
			jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("jsonobjparam"+jsonobjparam.toString());
		JSONArray telconcellsencework = new JSONArray();

		if (Swork != null) {
			try {
				telconcellsencework = jsonobjparam.getJSONArray("telconcellsencework");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String Telcondexname = null;
		System.out.println("telconcellsencework"+telconcellsencework.toString());

		int iSize = telconcellsencework.length();
		System.out.println("Size:" + iSize);
		if (iSize > 0) {
			for (int i = 0; i < iSize; i++) {
				JSONObject job = null;
				try {
					job = telconcellsencework.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (job != null) {
					// The getInt and getDouble calls throw for a missing or non-numeric key before
					// the row is inflated, so such an entry gets no row.
					try {
						System.out.println("job:"+job.toString());
						Telcondexname = job.getString("telconindexname");
						// only read to make sure the entry is complete
						job.getInt("telconid");
						job.getInt("telconbtnid");
						job.getInt("telconctrkind");
						double Telcondextime = job.getDouble("telconindextime");
						
						LayoutInflater inflater = (LayoutInflater) Activity_custombianji.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View mMenuView = inflater.inflate(R.layout.dingshiwork, null);
						TextView time = (TextView) mMenuView.findViewById(R.id.time);
						TextView work = (TextView) mMenuView.findViewById(R.id.work);
						// The delay is shown with an s suffix, so 0.5 becomes 0.5s.
						time.setText(Telcondextime+"s");
						Params params1 = new Params();
						// Tags carry the array position i, which the popups receive to identify
						// the entry to change.
						params1.timeid = i;
						params1.time = Telcondextime;
						time.setTag(params1);
						time.setOnClickListener(new Selecttimelistnener());
						work.setText(Telcondexname);
						ParamsW params = new ParamsW();
						params.workid = i;
						params.workname = Telcondexname;
						work.setTag(params);
						work.setOnLongClickListener(new Workkuozhanlistnener());

						linear.addView(mMenuView);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Telcondexname is declared outside the loop, so if this entry failed, this prints
				// the previous entry's name.
				System.out.println("telcondexname" + Telcondexname);
			}
		}
		ImageView Tianjia = new ImageView(this);
		Tianjia.setImageResource(R.drawable.add_icon_click);
		Tianjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("flag", 0);
				intent.putExtra("index", index);
				intent.putExtra("Bntid", Bntid);
				// The add screen gets flag 0 and workid -1 instead of an entry position, since no
				// row is chosen.
				intent.putExtra("workid", -1);
				intent.setClass(Activity_custombianji.this, Activity_custom_controllist.class);
				startActivity(intent);
			}
		});
		linear.addView(Tianjia);
		// Layout params exist only once the view has been added, so the 40 dp size is set
		// afterwards.
		ViewGroup.LayoutParams lp = Tianjia.getLayoutParams();
		lp.width = (int) ScreenUtils.dpToPx(this,40);
		lp.height = (int) ScreenUtils.dpToPx(this,40);
	}
	/**
	 * Tag holders linking a row's views to the entry position and its current name or delay.
	 */
	class  ParamsW{
		int  workid;
		String workname;
	}
	class  Params{
		int  timeid;
		double time;
	}
	 class Selecttimelistnener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				Params params = (Params) v.getTag();
				TimeselectCustomWindow timeselectWindow = new TimeselectCustomWindow(Activity_custombianji.this,index,params.timeid,params.time, Bntid);
				timeselectWindow.show();
			}			 
		 }
	 class Workkuozhanlistnener implements View.OnLongClickListener{

			@Override
			public boolean onLongClick(View v) {
				ParamsW params = (ParamsW) v.getTag();
				CustomzuhekuozhanWindow menuWindow = new CustomzuhekuozhanWindow(Activity_custombianji.this,index,params.workid,params.workname, Bntid);
				menuWindow.show();
				return true;
			}			 
		 }

}
