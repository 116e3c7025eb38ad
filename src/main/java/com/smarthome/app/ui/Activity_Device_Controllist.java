/*
 * Lists the remote controllers that can be chosen for one device and opens the matching control
 * screen when one is tapped. onCreate reads the flag, device id and control kind from the intent
 * and calls telconlist. telconlist fetches the device's mac, walks every telecontroller row and
 * inflates one view per shown row, tagging the view with the row id. With flag 1 it shows
 * non-light rows and sends taps to Remotelistlistener; otherwise it shows kind-9 light controllers
 * bound to this device's mac and sends taps to LightListener. Both listeners read the tag back and
 * look the row up again in the database.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Piccompress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Device_Controllist extends Activity_Base {
	private String[] namelist;
	private String[] piclist;
	private ListView lv;
	private int IDlist[];
	/**
	 * Selects which rows telconlist shows: 1 means every controller whose kind is not 9, and any
	 * other value means kind-9 light controllers matching Mac.
	 */
	private int flag;
	/**
	 * Directory prefix read from resources; each row's telconpic file name is appended to it to
	 * load the icon.
	 */
	private String telecon_path;
	
	private int devid;
	private int controllkind;
	/**
	 * Mac of the device with id devid, filled in by telconlist before rows are filtered; it stays
	 * null if no device row matches, and then equals() never succeeds, so no light controller is
	 * shown.
	 */
	private String Mac;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_select);
        //获取意图
        Intent intent=getIntent();
        // The Bundle from getExtras() is used directly, so starting this screen without extras
        // throws; an absent key reads as 0.
        flag=intent.getExtras().getInt("flag");
        devid=intent.getExtras().getInt("devid");
        controllkind=intent.getExtras().getInt("controllkind");
        telecon_path=getResources().getString(R.string.teleconpic_path);
        
        setActionBarTitle("可控遥控器列表");
        telconlist();
	}
	
	//设置actionbar行为
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret=false;
		switch (item.getItemId()) {
            case android.R.id.home:
                //点击了返回图标，关闭当前界面
            	finish();
            	ret=true;
            	break;
		default:
			break;
		}
		return ret;
	}
	
	public void telconlist(){
		LinearLayout linear=(LinearLayout)findViewById(R.id.remotelist);
        // Clears earlier views so that calling telconlist again rebuilds the list instead of
        // appending to it.
        linear.removeAllViewsInLayout();

        //从数据库获取设备mac地址
        ihf_device device=new ihf_device();
        // Looks the device up by id to get its mac, which the light branch compares against each
        // controller's lightdevmac.
        Cursor cursord = device.Query(this, "id="+devid);
        System.out.println("id:"+devid);
        if (cursord.moveToFirst()){
        	Mac=cursord.getString(cursord.getColumnIndex("devmac"));
        }
        cursord.close();
        device.closeDb();

        ihf_telecontroller telecon=new ihf_telecontroller();
        // A null condition queries every telecontroller row; all filtering happens in the loop
        // below.
        Cursor cursor=telecon.Query(this,null);
        String[] selectResult=new String[cursor.getCount()];
        int k=0;
        long lastTmstp = 0;
        while(cursor.moveToNext()){
        	int kind = cursor.getInt(cursor.getColumnIndex("telconkind"));
        	int id = cursor.getInt(cursor.getColumnIndex("id"));
        	String pic = cursor.getString(cursor.getColumnIndex("telconpic"));
        	String name = cursor.getString(cursor.getColumnIndex("telconname"));
        	String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
        	System.out.println(kind + "");
        	
        	// Example: with flag 1 a row of kind 0 gets a view and a kind-9 row is skipped; with
        	// flag 0 only kind-9 rows are considered.
        	if(flag == 1){
        		if(kind != 9){
	        		//填充控制器自定义view
				 LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				 // Inflated without a parent; the tag stores the row id so that the click listener
				 // can query that row again.
				 View remoteview =inflater.inflate(R.layout.dtremote_device, null);
				 remoteview.setTag(id);
	    
				 File luj=new File(telecon_path+pic);
				 ImageView image=(ImageView)remoteview.findViewById(R.id.remotepic);
				 Piccompress piccompress = new Piccompress();
				 // The icon bitmap is built from the file at telecon_path followed by the row's
				 // telconpic name.
				 Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
				 image.setImageBitmap(bm);
	    
				 TextView txt=(TextView) remoteview.findViewById(R.id.remotename);
				 txt.setText(name);
				
				 remoteview.setOnClickListener(new Remotelistlistener());
	        	 linear.addView(remoteview);
        	}
		}else{
			
			if(kind == 9){
				//判断此灯控的wifi模块mac和当前设备的mac是否相同
				String lightmac = telconmac(telconparam);
				if(lightmac != null && lightmac.equals(Mac)){
					//判断此灯控区分类型
					long lighttmstp = Lighttmstpget(telconparam);
					// Rows with the same lighttmstp make up one light controller, so only the
					// first of a run gets a view. Each stamp is compared only with the last one
					// shown, so equal stamps collapse only when they are adjacent in cursor order.
					// Because lastTmstp starts at 0, a first stamp of 0 is never shown.
					if(lighttmstp != lastTmstp){
						lastTmstp = lighttmstp;
						//填充控制器自定义view
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
						View remoteview =inflater.inflate(R.layout.dtremote_device, null);
						remoteview.setTag(id);
		    
						File luj=new File(telecon_path+pic);
						ImageView image=(ImageView)remoteview.findViewById(R.id.remotepic);
						Piccompress piccompress = new Piccompress();
						Bitmap bm = piccompress.getimage(luj.getAbsolutePath());
						image.setImageBitmap(bm);
		    
						TextView txt=(TextView) remoteview.findViewById(R.id.remotename);
						txt.setText(name);
						
						// Light rows get LightListener, which works out how many rows with
						// consecutive ids share this timestamp.
						remoteview.setOnClickListener(new LightListener());
						linear.addView(remoteview);
					}
				}
				
			}
				
		}

        k++;
        }
        telecon.closeDb();
	}
	
	/**
	 * Returns the lightdevmac field of a controller's param string, in which double quotes are
	 * stored as '~' and restored before parsing. A null param, text that does not parse (params
	 * stays an empty object) or a missing key all give null; failures are only printed.
	 */
	public String telconmac(String telconparam){
		String telconmac = null;
		if(telconparam != null){
			System.out.println("temp:"+telconparam);
			telconparam=telconparam.replace("~", "\"");
			JSONObject params = new JSONObject();
			try {
				params = new JSONObject(telconparam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				telconmac = params.getString("lightdevmac");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return telconmac;
	}
	
    /**
     * Parses the param string like telconmac but reads lighttmstp as a long. It returns -1 for a
     * null param, unparsable text or a missing key, so two rows that both lack a stamp compare
     * equal.
     */
    public long Lighttmstpget(String telconparam){
    	long lighttmstp = -1;
		if(telconparam != null){
			System.out.println("temp:"+telconparam);
			telconparam=telconparam.replace("~", "\"");
			JSONObject params = new JSONObject();
			try {
				params = new JSONObject(telconparam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lighttmstp = params.getLong("lighttmstp");
				System.out.println("lighttmstp"+lighttmstp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lighttmstp;
    }
	
	
	//灯控器监听跳转   根据查找灯控的个数从数据库中查找跳转到列表具体页面
	class LightListener implements View.OnClickListener {
		/**
		 * Works out how many light rows make up the tapped controller by comparing the timestamp
		 * of row ind with the timestamps of rows ind+1 and ind+2, so it expects such rows to have
		 * consecutive ids. A missing row leaves its param null and its stamp -1.
		 */
		@Override
		public void onClick(View v) {
			//得到列表中灯控的ID
			int ind=(Integer)v.getTag();
			String cond = "id="+ind;
			ihf_telecontroller telecon=new ihf_telecontroller();
			Cursor cursor=telecon.Query(Activity_Device_Controllist.this,cond);
			String telconparam = null;
			String telconparam1 = null;
			String telconparam2 = null;
			if (cursor.moveToFirst()){
				telconparam=cursor.getString(cursor.getColumnIndex("telconparam"));
				cursor.close();
			}
			telecon.closeDb();
			
			long light1 = Lighttmstpget(telconparam);  //得到所在列表id的灯控遥控器时间标签
		
			//判断后一个id保存的时间标签和前一个是否相同
			int ind1 = ind+1;
			String cond1 = "id="+ind1;
			cursor=telecon.Query(Activity_Device_Controllist.this,cond1);
			if (cursor.moveToFirst()){
				telconparam1=cursor.getString(cursor.getColumnIndex("telconparam"));
				cursor.close();
			}
			telecon.closeDb();

			long light2 = Lighttmstpget(telconparam1);
			
			
			//判断后两个id保存的时间标签和前一个是否相同
			int ind2 = ind+2;
			String cond2 = "id="+ind2;
			cursor=telecon.Query(Activity_Device_Controllist.this,cond2);
			if (cursor.moveToFirst()){
				telconparam2=cursor.getString(cursor.getColumnIndex("telconparam"));
				cursor.close();
			}
			telecon.closeDb();
			
			long light3 = Lighttmstpget(telconparam2);
			
			// lianshu counts the rows sharing light1, from 1 to 3. Example: stamps 500, 500, 500
			// give 3, and stamps 500, 700, 700 give 1. The two checks are independent, so 500,
			// 700, 500 also gives 2.
			int lianshu = 1;
			if(light1 == light2){
				lianshu += 1;
			}
			if(light1 == light3){
				lianshu += 1;
			}
			
			Intent intent=new Intent();
	        intent.putExtra("devid", devid);
	        intent.putExtra("controllkind", controllkind);
	        // The index passed is ind plus lianshu minus 1: ind for one row, ind+1 for two rows,
	        // ind+2 for three rows.
	        switch(lianshu){
	        case 1:
	        	intent.putExtra("index", ind);
	        	intent.setClass(v.getContext(), Activity_LightRemote1.class);
		        v.getContext().startActivity(intent);
		        break;
	        case 2:
	        	intent.putExtra("index", ind+1);
	        	intent.setClass(v.getContext(), Activity_LightRemote2.class);
		        v.getContext().startActivity(intent);
		        break;
	        case 3:
	        	intent.putExtra("index", ind+2);
	        	intent.setClass(v.getContext(), Activity_LightRemote3.class);
		        v.getContext().startActivity(intent);
		        break;
	        }
		}
	}
	

	/**
	 * Handles taps on non-light controllers: it reads the row's telconkind again and opens the
	 * editor for kind 0, 1 or 4, passing the row id as index along with devid and controllkind.
	 * Any other kind, or a row that no longer exists (kind stays -1), starts nothing.
	 */
	class Remotelistlistener implements View.OnClickListener{
		@Override
		public void onClick(View arg1) {
			ihf_telecontroller telecon=new ihf_telecontroller();
			int ind=(Integer)arg1.getTag();
			int kind=-1;
			Cursor cursor=telecon.Query(Activity_Device_Controllist.this,"id="+ind);
	        if (cursor.moveToFirst()){
	        	kind=cursor.getInt(cursor.getColumnIndex("telconkind"));
	        }
	        
	        Intent intent=new Intent();
		    intent.putExtra("index", ind);
		    intent.putExtra("devid", devid);
		    intent.putExtra("controllkind", controllkind);
	        switch (kind) {
	        case 0:
				intent.setClass(Activity_Device_Controllist.this, Activity_Remote_bianji_TV.class);
				startActivity(intent);
				break;
	        case 1:
				intent.setClass(Activity_Device_Controllist.this, Activity_Remote_bianji_Sound.class);
				startActivity(intent);
				break;
	        case 4:
				intent.setClass(Activity_Device_Controllist.this, Activity_Remote_bianji_air.class);
				startActivity(intent);
				break;
	        } 

	        telecon.closeDb();
		}
	}
}
