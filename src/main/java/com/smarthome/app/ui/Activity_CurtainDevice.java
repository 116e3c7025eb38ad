/*
 * Lists devices whose devtype is 3, with one inflated row per device showing its compressed
 * picture, name and MAC, and lets the user pick one. Picking a row stores its MAC in Mac1. When
 * that row's devip value is "7", Tianjia3 also inserts three controller records. The screen then
 * closes itself and any open Activity_Remote_Tj.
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

public class Activity_CurtainDevice extends Activity_Base {
	private String device_path;
	private String Mac1;
	private String df_remotename;
	private int Tjid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		device_path = getResources().getString(R.string.device_path);
		df_remotename = getResources().getString(R.string.teleconpic_curtainname);
		setActionBarTitle("选择窗帘设备");
		initial();
	}
	
	public void initial(){
		LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
		// Clears earlier rows so that calling this again does not duplicate the list.
		linear.removeAllViewsInLayout();
		PARAM param;
		ihf_device device =new ihf_device();
		Cursor cursor =device.Query(this, "devtype=3");	
         while(cursor.moveToNext()){
	    	   String pic = cursor.getString(cursor.getColumnIndex("devpic"));
	    	   String filename = cursor.getString(cursor.getColumnIndex("devname"));			    		
	    	   String mac = cursor.getString(cursor.getColumnIndex("devmac"));
	    	   String mask = cursor.getString(cursor.getColumnIndex("devip"));
	    	   LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	           View remoteview = inflater.inflate(R.layout.device_list_new, null);
	           ImageView icon = (ImageView) remoteview.findViewById(R.id.devpic);
	           // Each row carries its own PARAM in its view tag, so the shared listener class can
	           // read that row's MAC and devip.
	           param = new PARAM();
	           param.Mac = mac;
	           param.Mask = mask;
	           remoteview.setTag(param);
	    	   File luj = new File(device_path+pic); 	  		
	    	   Piccompress piccompress = new Piccompress(); 					
	    	   Bitmap bm = piccompress.getimage(luj.getAbsolutePath());	
	    	   icon.setImageBitmap(bm);	
	    	   TextView txt = (TextView) remoteview.findViewById(R.id.devname);
	    	   txt.setText(filename+" "+mac);		
	    	   remoteview.setOnClickListener(new downlinelistner());
			linear.addView(remoteview);
		}
	}
	
    public void Tianjia3(){

	
	ContentValues value1 = new ContentValues();
	ContentValues value2 = new ContentValues();
	ContentValues value3 = new ContentValues();
	
	String name = df_remotename;
	long time = Calendar.getInstance().getTimeInMillis();
	// The names are the curtain name resource with 1, 2 and 3 appended, and all three records
	// share one timestamp.
	value1 = initial(name+1,time);
	value2 = initial(name+2,time);
	value3 = initial(name+3,time);
	
	     ihf_telecontroller telecon = new ihf_telecontroller();		     
	     telecon.Insert(this, value1);
	     telecon.Insert(this, value2);
	     telecon.Insert(this, value3);	     
	     ihf_telecontroller telecon2 = new ihf_telecontroller();	
	     Cursor cursor = telecon2.Query(this, null);		
		// Tjid is read from the last row returned by the unfiltered query.
		if(cursor.moveToLast()){
			Tjid = cursor.getInt(cursor.getColumnIndex("id"));
		}
	   cursor.close();
	   telecon2.closeDb();
}
    
    /**
     * Builds one controller record of kind 5 with the default curtain picture. Its parameter is
     * the string form of RemoteLight.Lightremotebutton for the current Mac1, with every double
     * quote replaced by ~, so Mac1 must already be set.
     */
    public ContentValues initial(String name,long time){
    	ContentValues value = new ContentValues();
    	value.put("telconname", name);
    	value.put("telconpic", "curtain_defaut.png");
    	value.put("telconkind", 5);
    	value.put("telconparam", RemoteLight.Lightremotebutton(time, 0, 0, 0, Mac1).toString().replace("\"", "~"));
    	return value;
    }

    class downlinelistner implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			String mask;
			PARAM param = (PARAM)view.getTag();
			// Mac1 is assigned before Tianjia3 runs because initial(String, long) reads it.
			Mac1 = param.Mac;
			mask = param.Mask;
    	if(mask.equals("7")){
    		Tianjia3();
        }
    	finish();
        if(Activity_Remote_Tj.instance != null){
        	Activity_Remote_Tj.instance.finish();
        }
			}    	
    }
    class PARAM{
    	 String Mask;
    	 String Mac;
     } 
}
