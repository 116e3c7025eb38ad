/*
 * Builds a tappable list of stored controllers from the ihf_telecontroller table so one can be
 * chosen for a custom setup. Rows of kind 3 are not shown. Kind 9 rows are shown once per run of
 * adjacent rows that share the same lighttmstp value. A tap on such an entry reads that row and
 * the next two ids and counts how many share the first timestamp, then opens a one, two or three
 * light selector. Other entries open a TV, sound or air button selector based on their kind. The
 * flag, index, workid and Bntid extras read at creation are forwarded unchanged to whichever
 * screen opens next.
 */
package com.smarthome.app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.Piccompress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_custom_controllist extends Activity_Base{

	/**
	 * Joined to the stored picture file name by plain concatenation, with no separator added in
	 * between.
	 */
	private String telecon_path;
	private int index;
	private int flag;  //判断是哪种类型
	private int WorkId;//实景居住界面
	private int Bntid;//实景按钮的id

	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.remote_select);
		Intent intent=getIntent();
		flag=intent.getExtras().getInt("flag");
		index=intent.getExtras().getInt("index");
		WorkId=intent.getExtras().getInt("workid");
		Bntid=intent.getExtras().getInt("Bntid");
		telecon_path=this.getResources().getString(R.string.teleconpic_path);//遥控器图片保存路径	
		this.setActionBarTitle("控制列表");
		controllist();
	}
	/**
	 * 方法:控制列表
	 */
	public void controllist()
	{
		LinearLayout linear= (LinearLayout)findViewById(R.id.remotelist);//设备列表(视图)
		// Clears earlier entries so a rebuild does not duplicate the list.
		linear.removeAllViewsInLayout();//清楚所有设备列表
		ihf_telecontroller telecon =new ihf_telecontroller();
		Cursor cursor = telecon.Query(this,null);
		// Grouping works only when rows of one light group come next to each other in cursor
		// order; a group whose timestamp is 0 equals this start value and is never shown.
		long lastLighttmstp=0;
		while (cursor.moveToNext()) {
			int kind=cursor.getInt(cursor.getColumnIndex("telconkind"));//得到辅助类型
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			String pic=cursor.getString(cursor.getColumnIndex("telconpic"));
			String name = cursor.getString(cursor.getColumnIndex("telconname"));//设备列表 名字保存
			String telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
			System.out.println(kind+"");
			if (kind!=3&&kind!=9) {
				LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
				View remoteview=inflater.inflate(R.layout.dtremote_device, null);//dtremote_device的布局       遥控器  设备  模板
				// The tag holds the row id, which both listeners read back to query the table.
				remoteview.setTag(id);//设置tag标签 通过标签来找到对应的元素，然后利用对响app进行赋值
				File luj =new File(telecon_path+pic);//遥控器路径
				ImageView picView = (ImageView)remoteview.findViewById(R.id.remotepic);//遥控器相应图片
				Piccompress piccompress=new Piccompress();
				Bitmap bm=piccompress.getimage(luj.getAbsolutePath());

				picView.setImageBitmap(bm);//图片显示
				TextView txt = (TextView)remoteview.findViewById(R.id.remotename);//遥控器名字列表
				txt.setText(name);//显示
				remoteview.setOnClickListener(new RemoteListener());//设备列表点击事件
				linear.addView(remoteview);//加入视图
			}else if(kind==9)
			{
				// Example: ids 5, 6, 7 with timestamps 100, 100, 200 show 5 (100 differs from 0),
				// skip 6 (same as 5) and show 7.
				long lighttmstp=Lighttmstpget(telconparam);//遥控器图片变化标志
				if(lighttmstp!=lastLighttmstp){
					LayoutInflater inflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
					View remoteview=inflater.inflate(R.layout.dtremote_device, null);
					remoteview.setTag(id);
					lastLighttmstp=lighttmstp;
					File luj =new File(telecon_path+pic);
					ImageView picView = (ImageView)remoteview.findViewById(R.id.remotepic);
					Piccompress piccompress=new Piccompress();
					Bitmap bm=piccompress.getimage(luj.getAbsolutePath());
					picView.setImageBitmap(bm);
					TextView txt = (TextView)remoteview.findViewById(R.id.remotename);
					// Drops the last character of the name, e.g. "Lamp1" becomes "Lamp".
					txt.setText(name.substring(0, name.length()-1));
					remoteview.setOnClickListener(new LightListener());
					linear.addView(remoteview);
				}
			}
		}
		telecon.closeDb();
	}
	/**
	 * 方法:数据库查询 id 列表
	 * @return int[]
	 */
	public int[] idlist()
	{
		ihf_telecontroller telecon =new ihf_telecontroller();
		Cursor cursor = telecon.Query(this,null);
		int[] ids = new int[cursor.getCount()];
		int k=0;
		while (cursor.moveToNext()) {
			ids[k]=cursor.getInt(cursor.getColumnIndex("id"));
			k++;
		}
		telecon.closeDb();
		return ids;
	}
	/*********************灯泡*******************************************/
	/**
	 * 方法:获取灯泡时间戳
	 * @param telconparam
	 * @return light
	 */
	public long Lighttmstpget(String telconparam)
	{
		JSONObject params = new JSONObject();
		long lighttmstp=-1;
		if(telconparam!=null)
		{
			String Swork = telconparam.replace("~", "\"");
			try {
				params = new JSONObject(Swork);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				lighttmstp=params.getLong("lighttmstp");//转化Long
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lighttmstp;
	}
	/**
	 * 灯泡设备 点击监听事件
	 *
	 */
	class LightListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Only the first row of a group gets a view, so this is the group's first id.
			int ind=(Integer)v.getTag();//标签
			String cond="id="+ind;
			String telconparam = null;
			ihf_telecontroller telecon=new ihf_telecontroller();
			 Cursor cursor = telecon.Query(v.getContext(),cond);
			 if (cursor.moveToFirst()) {
				 telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
				  cursor.close();	 
			  }
			telecon.closeDb();
			long light1=Lighttmstpget(telconparam);
			
			
			// Group members are looked up by consecutive ids; a missing row leaves telconparam
			// null, so its timestamp is -1.
			ind+=1;
			cond="id="+ind;
			telconparam = null;
			cursor = telecon.Query(v.getContext(),cond);
			 if (cursor.moveToFirst()) {
				 telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
				  cursor.close();	 
			  }
			telecon.closeDb();
			long light2=Lighttmstpget(telconparam);
			
			
			ind+=1;
			cond="id="+ind;
			telconparam = null;
			cursor = telecon.Query(v.getContext(),cond);
			 if (cursor.moveToFirst()) {
				 telconparam = cursor.getString(cursor.getColumnIndex("telconparam"));
				  cursor.close();	 
			  }
			telecon.closeDb();
			long light3=Lighttmstpget(telconparam);
			
			// 与第一个灯时间戳相同的连续灯数
			int lianshu;
			// Example: timestamps 100, 100, 200 give lianshu 2; 100, 100, 100 give 3.
			if(light1==light2)
				lianshu=2;
			else
			    lianshu=1;
			
			if(light1==light3)
				lianshu+=1;
			
			Intent intent=new Intent();
			intent.putExtra("flag", flag);
			intent.putExtra("index", Activity_custom_controllist.this.index);
			intent.putExtra("workid",WorkId);//居住想类型
			intent.putExtra("Bntid", Bntid);//按钮id
			// ind is now first id + 2, so the id sent is the group's last id: with first id 5, one
			// light sends 5, two send 6, three send 7.
			switch(lianshu)
			{
			case 1:
				intent.putExtra("telconid",ind-2);//灯泡id
				intent.setClass(v.getContext(), Activity_custom_select_light1.class);
				v.getContext().startActivity(intent);
				break;
			case 2:
				intent.putExtra("telconid",ind-1);//灯泡id
				intent.setClass(v.getContext(), Activity_custom_select_light2.class);
				v.getContext().startActivity(intent);
				break;
			case 3:
				intent.putExtra("telconid",ind);//灯泡id
				intent.setClass(v.getContext(), Activity_custom_select_light3.class);
				v.getContext().startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 其他设备点击监听事件
	 *
	 */
	class RemoteListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			int ind=(Integer)v.getTag();
			String cond="id="+ind;
			ihf_telecontroller telecon=new ihf_telecontroller();
			 Cursor cursor = telecon.Query(v.getContext(),cond);
			 // With no matching row kind stays 0, so the TV selector opens.
			 int kind = 0;
			 if (cursor.moveToFirst()) {
				 kind = cursor.getInt(cursor.getColumnIndex("telconkind"));
			  }
			cursor.close();
			telecon.closeDb();
			Intent intent = new Intent();
			intent.putExtra("flag", flag);//选择的类型
			intent.putExtra("index", index);//数字类型
			intent.putExtra("telconid", ind);//遥控器id
			intent.putExtra("workid",WorkId);//居住想类型
			intent.putExtra("Bntid", Bntid);//选择对应的按扭形成
			// Kinds other than 0, 1 and 4 match no case and open no screen.
			switch(kind){
			case 0://机顶盒
				intent.setClass(Activity_custom_controllist.this, Activity_custom_selecbutton_tv.class);
				startActivity(intent);
				break;
			case 1://音响
				intent.setClass(Activity_custom_controllist.this, Activity_custom_selecbutton_sound.class);
				startActivity(intent);
				break;
			case 4://空调
				intent.setClass(Activity_custom_controllist.this, Activity_custom_selecbutton_air.class);
				startActivity(intent);
				break;

			}
		}
	}
}
