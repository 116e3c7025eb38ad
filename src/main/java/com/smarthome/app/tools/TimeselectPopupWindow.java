/*
 * Lets the user pick a delay for one step of a stored scene and writes it back to the database.
 * The constructor fills the choice dialog with times. The listener, run on confirm, rewrites that
 * step's telconindextime inside the scene's sencework JSON and then asks the editing activity to
 * reload.
 */
package com.smarthome.app.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.ViewGroup;

import com.smarthome.app.sqlites.ihf_scene;
import com.smarthome.app.ui.Activity_sence_bianji;

import org.json.JSONArray;
import org.json.JSONException;

public class TimeselectPopupWindow {	
	private Activity_sence_bianji con;
	SingleChoiceDialog bgDialog=null;
	private int TimeId;
	private int index;
	private double Time;
	
	public TimeselectPopupWindow(Activity_sence_bianji context,int senceid,int timeid,double time){
		// There are 120 options in steps of 0.5 s, from "0.0s" to "59.5s"; index i means i*0.5
		// seconds, so index 7 is 3.5 s.
		String timeOptions[]=new String[120];
		for(int i=0;i<120;i+= 1){
			double seconds=(double)i*0.5;
			timeOptions[i]=seconds+"s";
		}
		con=context;
		index=senceid;
		TimeId=timeid;
		// time is only stored; the list still opens with option 0 highlighted.
		Time=time;
		bgDialog=SingleChoiceDialog.create(context);
		bgDialog.setTitle("请选择时间");
		bgDialog.setOptions(timeOptions, new Timelistlistener());
		// The height is set after setOptions, fixing the list area at 200 dp.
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
			Time=(double)index*0.5;
			String cond;
			String Swork=null;
			cond="id="+TimeselectPopupWindow.this.index;
			//传参
			ihf_scene scence1 = new ihf_scene();
			Cursor cursor = scence1.Query(con,cond);
			if (cursor.moveToFirst()) {
				String temp = cursor.getString(cursor.getColumnIndex("sencework"));
				if(temp!=null){
					// Stored text uses '~' for each double quote, so this turns it back into JSON
					// before parsing.
					Swork=temp.replace("~", "\"");
				}
				cursor.close();
			}
			scence1.closeDb();
			JSONArray sencework =new JSONArray();
			// With no row or a null column, the empty array stays. The lookup below then throws a
			// caught JSONException, and "[]" is written back. A column that does not parse is left
			// as it is.
			if(Swork!=null){
				try {
					sencework=new JSONArray(Swork);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
			try {
				// A TimeId outside the array throws a caught JSONException, and the array is
				// written back unchanged.
				sencework.getJSONObject(TimeId).put("telconindextime", Time);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ContentValues value = new ContentValues();
			value.put("sencework",sencework.toString().replace("~", "\\u007e").replace("\"", "~"));
			ihf_scene scence = new ihf_scene();
			scence.Update(con, value, cond);
			con.workinitial2();
	    }
	}
}
