/*
 * Searches the server for shared remote controllers and installs the one the user picks. onCreate
 * reads the "key" extra and initial sends Httpsearchremote. A code 100 reply fills
 * Tongbushujulist, and viwelist shows one row per result with model, description and an icon
 * chosen from DeviceType. Tapping a row requests that remote by ObjectId and binds a handler whose
 * code 0 reply carries a JSONObject. Its StorageCode is decoded by jiexi and stored as a new local
 * telecontroller.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.sqlites.ihf_telecontroller;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 搜索到的共享遥控器列表
 */
public class FenxianglistGet extends Activity_Base {

	/**
	 * Search results from the code 100 reply; a null reply leaves the rows untouched.
	 */
	private JSONArray Tongbushujulist = new JSONArray();
	/**
	 * Last downloaded remote record; only its StorageCode is used.
	 */
	private JSONObject FXshujulist = new JSONObject();
    private int Id;
    /**
     * Search text taken from the starting intent's "key" extra.
     */
    private String key;
    /**
     * ObjectId of the tapped row, sent to Httpdownloadremote.
     */
    private String ObjId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		setActionBarTitle("数据列表");
		Intent intent = this.getIntent();
		// The activity must be started with extras; getExtras returns null otherwise and this line
		// throws.
		key = intent.getExtras().getString("key");
		System.out.println("key:"+key);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 100)
				{
					Toast.makeText(FenxianglistGet.this, "获取成功", Toast.LENGTH_SHORT).show();	
					Tongbushujulist = (JSONArray) msg.obj;
					if(Tongbushujulist!=null){
					viwelist();}
				}
				if(msg.what == 14)
				{
					Toast.makeText(FenxianglistGet.this, "未登陆", Toast.LENGTH_SHORT).show();
				}
			}
		};
		// HttpModel keeps one handler, so this one receives the search reply until a tap or
		// onPause replaces it.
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
		if (UserID==-1||GroupID==-1)
		{
			Toast.makeText(this, "未登陆", Toast.LENGTH_SHORT).show();
		}
		else {
		HttpModel.Httpsearchremote(UserID,key);
		}	
	}	
	public void viwelist()
	{
	    LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
		linear.removeAllViewsInLayout();
		System.out.println("Tongbushujulist.length()"+Tongbushujulist.length());
	    
		for(int i=0;i<Tongbushujulist.length();i++){
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
			View remoteview = inflater.inflate(R.layout.tongbushujulist, null);
			
			ImageView image = (ImageView)remoteview.findViewById(R.id.listitem1);
			TextView txt2 = (TextView)remoteview.findViewById(R.id.listitem2);
            TextView txt3 = (TextView)remoteview.findViewById(R.id.listitem3);
            // Defaults used when a key is missing: a null ObjectId becomes a null tag, and an
            // empty DeviceType matches neither pattern below.
            String ObjectId = null;
            String DeviceModel = null;
            String DeviceType = "";
            String Descript = "";
            
            try {
			Tongbushujulist.getJSONObject(i).getString("Factory");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
            	Tongbushujulist.getJSONObject(i).getString("ShareTime");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
            	DeviceModel = Tongbushujulist.getJSONObject(i).getString("DeviceModel");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
            	ObjectId = Tongbushujulist.getJSONObject(i).getString("ObjectId");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
            	DeviceType = Tongbushujulist.getJSONObject(i).getString("DeviceType");
			} catch (JSONException e) {
			e.printStackTrace();}
            try {
            	Descript = Tongbushujulist.getJSONObject(i).getString("Descript");
			} catch (JSONException e) {
			e.printStackTrace();}
            
            String telecon_path = this.getResources().getString(R.string.teleconpic_path);
            String pic = "tv_defaut.png";
            remoteview.setTag(ObjectId);
            // Icon choice starts with the TV default, becomes the sound icon if DeviceType
            // contains 音响, then the air icon if it contains 空调; a type containing both ends with
            // the air icon.
            String regex = ".*音响.*";
			Matcher matcher = Pattern.compile(regex).matcher(DeviceType);
			if(matcher.find()){
				pic = "sound_defaut.png";}
				
			String regex2 = ".*空调.*";
			Matcher matcher2 = Pattern.compile(regex2).matcher(DeviceType);
			if(matcher2.find()){
				pic = "air_defaut.png";
				System.out.println("pipei");}
			
            // createFromPath returns null when the file can't be read, leaving the image empty.
            Drawable dw = Drawable.createFromPath(telecon_path+pic);
			image.setImageDrawable(dw);
			
			txt2.setText(DeviceModel);  
			txt3.setText(Descript);
			remoteview.setOnClickListener(new uploadlistner());
			linear.addView(remoteview);
		} 
		
	}
	 class uploadlistner implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				int UserID = (int) Account.userId;
		    	int GroupID = (int) Account.groupId;
		    	
		    	// Returns before storing ObjId or sending anything when either account id is -1.
		    	if (UserID==-1||GroupID==-1)
				{
					Toast.makeText(FenxianglistGet.this, "未登陆", Toast.LENGTH_SHORT).show();
					return;
				}
		    	ObjId = (String)v.getTag(); 
		    	HttpModel.Httpdownloadremote(UserID,ObjId);
				// Replaces the search handler, so further code 100 messages are ignored; this one
				// acts only on code 0.
				Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what == 0)
						{
							Toast.makeText(FenxianglistGet.this, "获取成功", Toast.LENGTH_SHORT).show();	
							FXshujulist = (JSONObject) msg.obj;
							String StorageCode = null;
							// A reply without StorageCode stops here and nothing is inserted.
							try {
								StorageCode = FXshujulist.getString("StorageCode");
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							jiexi(StorageCode);
							
						}
					}
				};
				HttpModel.bindHandler(handler);
			}	    	
	    }
	 /**
	  * Reverses Fenxianglist.yaokongshuju: "~" back to "+", Base64 decode, parse JSON, then insert
	  * the four fields as a new ihf_telecontroller row.
	  */
	 public void jiexi(String StorageCode){
		    
			String param = StorageCode.replace("~", "+");
			byte[] byt = Base64.decode(param, Base64.DEFAULT);
			String param1 = new String(byt);	 
			JSONObject params =  new JSONObject();
			// If the decoded text is not JSON, params stays empty, all fields keep their defaults
			// (null and -1), and a row is still inserted.
			try {
				params = new JSONObject(param1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 	 ContentValues value = new ContentValues();
		 	 String telconpic = null;
		 	 String telconname = null;
		 	 int telconkind = -1;
		 	 String telconparam = null;

		 	 try {
		 		telconpic = params.getString("telconpic");
		 		} catch (JSONException e) {
		 		e.printStackTrace();
		 		}
		 	 try {
		 		telconname = params.getString("telconname");
		 		} catch (JSONException e) {
			 	e.printStackTrace();
			 	}
		 	 try {
		 		telconkind = params.getInt("telconkind");
		 		} catch (JSONException e) {
		 		e.printStackTrace();
		 		}
		 	 try {
			 	telconparam = params.getString("telconparam");
		 	    } catch (JSONException e) {
			 	e.printStackTrace();
			 	}	
		 	 
		 	String telecon_path = this.getResources().getString(R.string.teleconpic_path);
	 		File luj = new File(telecon_path+telconpic);				  	    		
		 	// Only a shared picture missing locally is replaced, by kind: 0 TV, 1 sound, 2 and 3
		 	// custom; for example, kind 1 with an absent x.png gets sound_defaut.png, and other
		 	// kinds keep the missing name.
		 	if(!luj.exists()){
		 		switch(telconkind){
		 		case 0:
		 			telconpic = "tv_defaut.png";
		 			break;
		 		case 1:
		 			telconpic = "sound_defaut.png";
		 			break;
		 		case 2:
		 			telconpic = "custom_defaut.png";
		 			break;
		 		case 3:
		 			telconpic = "custom_defaut.png";
		 			break;	
		 			}
		 	}
		 	value.put("telconpic", telconpic);
		 	value.put("telconname", telconname);
		 	value.put("telconkind", telconkind);
		 	value.put("telconparam", telconparam);
		 	
		 	// Each download inserts a new row, so fetching the same remote twice stores it twice.
		 	ihf_telecontroller telecon = new ihf_telecontroller();
			telecon.Insert(this, value);
	 	 
	 }
	 
	 	 
}
