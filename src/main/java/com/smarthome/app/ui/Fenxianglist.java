/*
 * Lists the local remote controllers that can be shared and prepares the share payload. viwelist
 * reads every ihf_telecontroller row, skips kinds 4 and 9, and shows a compressed picture plus
 * name for the rest. Tapping a row stores its id in Id and opens Activity_fenxiang_xinxi with that
 * id as "index". yaokongshuju turns the row selected by Id into the Base64 text that
 * FenxianglistGet.jiexi decodes.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.smarthome.app.tools.Piccompress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 可分享的本地遥控器列表
 */
public class Fenxianglist extends Activity_Base {

    /**
     * Id of the last tapped row; yaokongshuju queries this row.
     */
    private int Id;
    /**
     * Set by yaokongshuju from the kind: 0 电视, 1 音箱, 2 机顶盒, 3 自定义, anything else 未定义.
     */
    private String DeviceType;
	private String telecon_path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_select);
		// Directory prefix to which each picture file name is appended to build its path.
		telecon_path = this.getResources().getString(R.string.teleconpic_path);

		setActionBarTitle("数据列表");
		
		viwelist();
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
        // Clears HttpModel's handler so replies that arrive after leaving are not delivered here.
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
		HttpModel.Httpsync(UserID,GroupID);
		}	
	}	
	public void viwelist()
	{
		LinearLayout linear = (LinearLayout) findViewById(R.id.remotelist);
		linear.removeAllViewsInLayout();

		ihf_telecontroller telecon = new ihf_telecontroller();
		Cursor cursor4 = telecon.Query(Fenxianglist.this, null);
		while (cursor4.moveToNext()) {
			
				int telconkind = cursor4.getInt(cursor4.getColumnIndex("telconkind"));
						int id = cursor4.getInt(cursor4.getColumnIndex("id"));
						String pic = cursor4.getString(cursor4.getColumnIndex("telconpic"));
						String name = cursor4.getString(cursor4.getColumnIndex("telconname"));
						// 空调(4)和类型9不在分享列表中显示
						if(telconkind != 4 & telconkind != 9){
						LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View remoteview =  inflater.inflate(R.layout.fenxianglist, null);
						remoteview.setTag(id);
			            ImageView image = (ImageView)remoteview.findViewById(R.id.listitem1);
			            TextView txt2 = (TextView)remoteview.findViewById(R.id.listitem2);
			            // For example, the prefix plus "tv_defaut.png" gives the file the bitmap
			            // is loaded from.
			            File luj = new File(telecon_path+pic);  
					    Piccompress piccompress = new Piccompress();
					    Bitmap bm = piccompress.getimage(luj.getAbsolutePath());   
			            image.setImageBitmap(bm);
			            txt2.setText(name);
			            remoteview.setOnClickListener(new uploadlistner());
			            linear.addView(remoteview);
			}}
		cursor4.close();
		telecon.closeDb();
	}
	                                                           
	 class uploadlistner implements View.OnClickListener {
			
			@Override
			public void onClick(View v) {
				// Id is stored before opening the detail screen, so yaokongshuju reads the last
				// row tapped.
				Id = (Integer)v.getTag();  
				Intent intent = new Intent();
				intent.putExtra("index", Id);
				intent.setClass(v.getContext(), Activity_fenxiang_xinxi.class);
	    		v.getContext().startActivity(intent);
			}	       	
    }	 
	 /**
	  * Returns null when no row has the current Id. Otherwise the four columns go into a JSON
	  * object, which is Base64 encoded with DEFAULT flags (line breaks included), and each "+"
	  * becomes "~". For example, "ab+c" is returned as "ab~c", and jiexi reverses this.
	  */
	 public  String  yaokongshuju()
	 {
		ihf_telecontroller telecon = new ihf_telecontroller();
		String telconpic;
		String telconname;
		int telconkind = -1;
		String telconparam;
		String Swork = null;
		Cursor cursor = telecon.Query(this, "id="+Id);
		JSONObject params = new JSONObject();
		if(cursor.moveToFirst()){
		  telconpic = cursor.getString(cursor.getColumnIndex("telconpic"));
		  telconname = cursor.getString(cursor.getColumnIndex("telconname"));
		  telconkind = cursor.getInt(cursor.getColumnIndex("telconkind"));
		  telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
		  switch(telconkind){		 
			  case 0:
				  DeviceType = "电视";
				  break;
			  case 1:
				  DeviceType = "音箱";
				  break;
			  case 2:
				  DeviceType = "机顶盒";
				  break;
			  case 3:
				  DeviceType = "自定义";
				  break;
			  default :
				  DeviceType = "未定义";
				  break;
		  }
		  try {
			  params.put("telconpic", telconpic);
				} catch (JSONException e) {
				e.printStackTrace();
				}
		  try {
			  params.put("telconname", telconname);
		  } catch (JSONException e) {
			e.printStackTrace();
			}
		  try {
			  params.put("telconkind", telconkind);
		  } catch (JSONException e) {
			e.printStackTrace();
			}
		  try {
			  params.put("telconparam", telconparam);
		  } catch (JSONException e) {
			e.printStackTrace();
			}			
			String Stwork = params.toString();
			// getBytes uses the platform charset, which is UTF-8 on Android, so Chinese names
			// survive the round trip through jiexi's new String.
			String Swork2 = Base64.encodeToString(Stwork.getBytes(), Base64.DEFAULT);
			Swork = Swork2.replace("+", "~");					
		  }
		  return Swork;  
	 
	 }
	  
}
