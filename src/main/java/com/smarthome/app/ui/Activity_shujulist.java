/*
 * Shows the cloud backups for the logged-in account and restores the one the user picks. initial
 * asks HttpModel.Httpsync for the list, and a reply with code 0 fills Tongbushujulist so viwelist
 * can draw one row per backup with its upload date and size. Tapping a row confirms, then calls
 * Httpgetdata and binds a new handler that waits for a message whose code equals the backup id.
 * That handler feeds the payload to Tongbudata, rewrites picture names through update, reapplies
 * settings and sets flagupdate. When flagupdate is set, onDestroy uploads air data on a background
 * thread.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.Tongbudata;
import com.smarthome.app.sqlites.bendi_airdata;
import com.smarthome.app.sqlites.ihf_airjisuan;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.sqlites.ihf_yonghu;
import com.smarthome.app.tools.Dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 数据同步界面备份的数据列表
 */
public class Activity_shujulist extends Activity_Base {

	/**
	 * Starts empty so viwelist draws no rows until a code 0 reply has stored the server's array
	 * here.
	 */
	private JSONArray Tongbushujulist = new JSONArray();
    /**
     * Backup id of the last tapped row; the confirm button sends it and the restore handler
     * matches it against the reply's message code.
     */
    private int Id;
    /**
     * Set to 1 only after a backup has been applied; onDestroy starts the air data upload only in
     * that case and then resets it to 0.
     */
    private int flagupdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		setActionBarTitle("数据列表");
		// Code 0 carries the backup list as a JSONArray and code 14 means not logged in; other
		// codes are ignored.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0)
				{
					Toast.makeText(Activity_shujulist.this, "获取列表成功", Toast.LENGTH_SHORT).show();	
					Tongbushujulist = (JSONArray) msg.obj;
					viwelist();
				}
				if(msg.what == 14)
				{
					Toast.makeText(Activity_shujulist.this, "未登陆", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// HttpModel delivers replies to one bound handler, so this routes the Httpsync reply here;
		// onPause unbinds it so late replies are not shown after leaving.
		HttpModel.bindHandler(handler);
		initial();
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
        HttpModel.bindHandler(null);
    }
	public void initial()
	{
		int UserID = (int) Account.userId;
		int GroupID = (int) Account.groupId;
		// An id of -1 means no login, so the request is sent only when both ids are set.
		if (UserID==-1||GroupID==-1)
		{
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}
		else {
		HttpModel.Httpsync(UserID,GroupID);
		}	
	}	
	public void viwelist()
	{
	    LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
		// Clears old rows so a repeated list reply replaces the rows instead of appending to them.
		linear.removeAllViewsInLayout();
	    
		for(int i=0;i<Tongbushujulist.length();i++){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			//数据列表需要 UploadDate +Size确定
			View remoteview = inflater.inflate(R.layout.beifenlist, null);
            
			TextView txt2 = (TextView)remoteview.findViewById(R.id.listitem2);
            TextView txt3 = (TextView)remoteview.findViewById(R.id.listitem3);
            String Time = null;
            int id = -1;
            String Size = null;
            // Each key is read in its own try, so a missing key only leaves that value at its
            // default (null text, id -1) and the row is still added.
            try {
			Size = Tongbushujulist.getJSONObject(i).getString("Size");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
			Tongbushujulist.getJSONObject(i).getString("FileName");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
			Time = Tongbushujulist.getJSONObject(i).getString("UploadDate");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
			id = Tongbushujulist.getJSONObject(i).getInt("Id");
			} catch (JSONException e) {
			e.printStackTrace();}
			// The tag carries the backup Id to the click listener; a row whose Id could not be
			// read carries -1.
			remoteview.setTag(id);
			txt2.setText(Time);
			txt3.setText(Size);  
			remoteview.setOnClickListener(new uploadlistner());
			linear.addView(remoteview);
		}
	}
	 class uploadlistner implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				int UserID = (int) Account.userId;
		    	int GroupID = (int) Account.groupId;
		    	Id = (Integer)v.getTag();  
		    	if (UserID==-1||GroupID==-1)
				{
					Toast.makeText(Activity_shujulist.this, "未登陆", Toast.LENGTH_SHORT).show();
				}
		    	else {
				// Only the confirm button sends Httpgetdata, using the Id stored above; cancelling
				// sends nothing.
				Dialog dlg = Dialog.create(Activity_shujulist.this)
						.message("你确定要恢复这个数据吗").negativeButton().positiveButton("确定", new Dialog.OnClickListener() {
							
							@Override
							public boolean onClick(Dialog dlg) {
								HttpModel.Httpgetdata((int)Account.userId,(int)Account.groupId,Id);
								return true;
							}
						});
				dlg.modal(false).show();
				// Binding this handler replaces the list handler, so later code 0 messages are
				// dropped. Only a reply whose code equals the chosen Id is handled; for example,
				// tapping backup 37 waits for what == 37.
				Handler handler = new Handler() {
					
    				public void handleMessage(Message msg) {
    					super.handleMessage(msg);
    					if(msg.what == Id)
    					{
    						String uploaddata;
    						uploaddata = (String) msg.obj;
    						Tongbudata tongbu = new Tongbudata();					
    						// The downloaded data is applied first, then update rewrites picture
    						// names in the restored tables, and only then is the upload flag set.
    						tongbu.HttpXiazai(uploaddata);
    						Activity_shujulist.this.update();
    						Activity_shujulist.this.flagupdate = 1;
    						// Each stored setparam row is passed in cursor order to
    						// Activity_Shuxingshezhi so the restored settings take effect.
    						ihf_yonghu setting = new ihf_yonghu();
    				        Cursor cursor = setting.Query(Activity_shujulist.this, null);
    						while (cursor.moveToNext()) {
    							String str = cursor.getString(cursor.getColumnIndex("setparam"));
    							Activity_Shuxingshezhi.puttSetParamString(Activity_shujulist.this, str);
    						}
    						Toast.makeText(Activity_shujulist.this, "获取成功", Toast.LENGTH_SHORT).show();	
    					}
    				}
    			};
    			HttpModel.bindHandler(handler);
		    	}
		    	
			}
		    	
    }
	 @Override
		protected void onDestroy() {
			super.onDestroy();
			// The thread is always built but only started when a restore happened; the upload runs
			// off the main thread with the current account ids.
			Thread newThread = new Thread(new Runnable(){
				@Override
				public void run() {
					
					int UserID = (int) Account.userId;
					int GroupID = (int) Account.groupId;
					HttpModel.Airdataupdate(UserID,GroupID,Activity_shujulist.this);
				}
			});
			if(flagupdate == 1){
				newThread.start();
			}
			flagupdate = 0;
		}
	 
	 /**
	  * Rebuilds bendi_airdata from scratch. All rows are deleted, then one row is added for each
	  * telecontroller of kind 4, holding airpower 0, the controller id and the aircacu text from
	  * the ihf_airjisuan row named by its aircacuid.
	  */
	 public void beifeninitial()
	 {
		 bendi_airdata airdata = new bendi_airdata();
		 airdata.Delete(this,null);
		 // One ContentValues is reused for every insert; each pass overwrites the same three keys.
		 ContentValues valueb = new ContentValues();
		 ihf_telecontroller telecon = new ihf_telecontroller();
		 Cursor cursor = telecon.Query(this,"telconkind=4");
		 while (cursor.moveToNext())
		 {
			 bendi_airdata airdata2 = new bendi_airdata();
			 int telconid = cursor.getInt(cursor.getColumnIndex("id"));
			 String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
			 // Stored parameters keep quotes as "~", so they are restored before parsing; for
			 // example {~aircacuid~:5} becomes {"aircacuid":5}.
			 String Swork = telconparam.replace("~", "\"");
			 JSONObject param = new JSONObject();
			try {
				param = new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If parsing or the key fails, aircacuid stays 0 and the lookup below searches for
			// id=0.
			int aircacuid = 0;
			try {
				aircacuid = param.getInt("aircacuid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ihf_airjisuan airjisuan = new ihf_airjisuan();
			Cursor cursor1 = airjisuan.Query(this, "id="+aircacuid);
			String aircacu = null;
			// When several rows match, the last one's value is kept; when none match, null is
			// stored as airdata.
			while(cursor1.moveToNext()){
			aircacu = cursor1.getString(cursor1.getColumnIndex("aircacu"));}
			valueb.put("airpower",0);
			valueb.put("airtelconid",telconid);
			valueb.put("airdata",aircacu);
			airdata2.Insert(this,valueb);
			cursor1.close();	
			airjisuan.closeDb();
		 }
		 cursor.close();	
		 telecon.closeDb();
	 }
	 /**
	  * Maps main-page picture names to default icon names in both tables. For telecontrollers, the
	  * TV picture becomes tv_defaut.png for kind 0 and custom_defaut.png for kind 3, and sound,
	  * air and light pictures get their defaults; a row is written only when kk was set.
	  */
	 public void update()
	 {
		 ihf_telecontroller telecon = new ihf_telecontroller();
		 Cursor cursor = telecon.Query(this,null);
		 while(cursor.moveToNext()){
			 int kk = 0;
			 String name1 = cursor.getString(cursor.getColumnIndex("telconpic"));
			 int telconid = cursor.getInt(cursor.getColumnIndex("id"));
			 int kind = cursor.getInt(cursor.getColumnIndex("telconkind"));
			 if(name1.equals("mainpagetvtelcon1.png")&&kind == 0){
				 name1 = "tv_defaut.png";
				 kk = 1;}
			 if(name1.equals("mainpageyinxiangtelcon1.png")){
				 name1 = "sound_defaut.png";
				 kk = 1;}
			 if(name1.equals("mainpageairtelconpic.png")){
				 name1 = "air_defaut.png";
				 kk = 1;}
			 if(name1.equals("mainpagelight1.png")){
				 kk = 1;
				 name1 = "light_defaut.png";}
			 if(name1.equals("mainpagetvtelcon1.png")&&kind == 3){
				kk = 1;
				name1 = "custom_defaut.png";}
			 if(kk ==1){
			 ContentValues value = new ContentValues();
			 value.put("telconpic", name1);
			 telecon.Update(Activity_shujulist.this,value,"id="+telconid);}}
			 
			 // Every device row is written back; only main_temp.png changes, to device_defaut.png,
			 // and other names are written unchanged.
			 ihf_device device = new ihf_device();
			 Cursor cursor1 = device.Query(this,null);
			 while(cursor1.moveToNext()){
			 String name2 = cursor1.getString(cursor1.getColumnIndex("devpic"));
			 int devid = cursor1.getInt(cursor1.getColumnIndex("id"));
			 if(name2.equals("main_temp.png")){
				 name2 ="device_defaut.png";}
			 ContentValues value = new ContentValues();
			 value.put("devpic", name2);
			 device.Update(Activity_shujulist.this,value,"id="+devid);}}
		
}
