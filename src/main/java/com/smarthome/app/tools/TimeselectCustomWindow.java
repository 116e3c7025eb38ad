package com.smarthome.app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.ViewGroup;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.ui.Activity_custombianji;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the delay of one step inside one button's entry in a telecontroller's telconparam and
 * writes it back.
 */
public class TimeselectCustomWindow {	
	private Activity_custombianji con;
	SingleChoiceDialog bgDialog=null;
	private int TimeId,Bntid;
	private int index;
	private double Time;
	
	/**
	 * senceid is the telecontroller row id. time is stored, but the dialog always opens with
	 * option 0 highlighted.
	 */
	public TimeselectCustomWindow(Activity_custombianji context,int senceid,int timeid,double time,int bntid){
		// 120 options in 0.5 s steps. Index 0 is "0.0s", index 3 is "1.5s" and index 119 is
		// "59.5s".
		String timeOptions[]=new String[120];
		for(int i=0;i<120;i+= 1){
			double seconds=(double)i*0.5;
			timeOptions[i]=seconds+"s";
		}
		con=context;
		index=senceid;
		TimeId=timeid;
		Time=time;
		Bntid=bntid;
		bgDialog=SingleChoiceDialog.create(context);
		bgDialog.setTitle("请选择时间");
		bgDialog.setOptions(timeOptions, new Timelistlistener());
		// The content area is fixed at 200 dp, so the 120 rows scroll inside it.
		ViewGroup.LayoutParams lp = bgDialog.dlg.contentContainer.getLayoutParams();
		lp.height = (int) ScreenUtils.dpToPx(con, 200);
	}
	public void show(){
		bgDialog.show();
	}
	public void dismiss(){
		bgDialog.dismiss();
	}
	
	class Timelistlistener implements SingleChoiceDialog.OnItemSelectedListener {
		@Override
		public void onItemSelected(int index) {
			// This uses the same 0.5 s step as the labels, so index 7 gives 3.5.
			Time=(double)index*0.5;
			String cond;
			String Swork = null;
			cond = "id=" + TimeselectCustomWindow.this.index;
			ihf_telecontroller telcon = new ihf_telecontroller();
			Cursor cursor = telcon.Query(con, "id=" + TimeselectCustomWindow.this.index);
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor.getColumnIndex("telconparam"));
				if (temp != null) {
					System.out.println("temp:" + temp);
					// The column stores JSON with every double quote written as "~". It is swapped
					// back before parsing and swapped again before saving.
					Swork = temp.replace("~", "\"");
				}
			}
			cursor.close();
			// With no row or a null column there is no step to set, and a column that does not
			// parse is left as it is.
			if (Swork == null) {
				telcon.closeDb();
				return;
			}
			JSONArray jsonarrayparam=new JSONArray();
			try {
				jsonarrayparam=new JSONArray(Swork);
			} catch (JSONException e1) {
				e1.printStackTrace();
				telcon.closeDb();
				return;
			}
			JSONObject jsonobjparam=new JSONObject();
			try {
				// The value lives at array[Bntid].telconcellsencework[TimeId].telconindextime.
				// Each lookup error is only printed, and the next step goes on with an empty
				// object or array.
				jsonobjparam=jsonarrayparam.getJSONObject(Bntid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			JSONArray param2 =new JSONArray();
			try {
				param2=jsonobjparam.getJSONArray("telconcellsencework");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				param2.getJSONObject(TimeId).put("telconindextime", Time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				jsonobjparam.put("telconcellsencework", param2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonarrayparam=JsonJiexi.UpdateJSONArray(jsonarrayparam, Bntid,jsonobjparam);
			ContentValues value = new ContentValues();
			value.put("telconparam",jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
			System.out.println("telconparam:"+jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
			telcon.Update(con, value, cond);
			telcon.closeDb();
			// The screen reloads from the database after the update.
			con.workinitial2();
	   }
	
	}

}
