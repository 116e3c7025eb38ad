/*
 * Shows nineteen brand buttons for picking an air conditioner code set, and on creation reads the
 * "index" extra into telconid and may start an HttpModel data update for the current account. A
 * tap maps the button's view id to a brand name, and shujuget scans the ihf_airjisuan table for
 * rows whose JSON RemoteName equals that name. It returns the matching row ids and also refills
 * VersionC with their Version values in the same order. Both lists, plus telconid, are then passed
 * to Activity_airkind, so shujuget must run before VersionC is read.
 */
package com.smarthome.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.sqlites.ihf_airjisuan;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_airselect extends Activity_Base{
	
	/**
	 * Set as the last step of onCreate and cleared in onDestroy, so it is null whenever this
	 * screen is not alive.
	 */
	public static Activity instance = null;
	/**
	 * Parallel to the list shujuget returns: entry i holds the version of row id i, and each
	 * shujuget call replaces it.
	 */
	private ArrayList<String> VersionC;//品牌版本号
	private String name;//品牌名字
	/**
	 * Passed on unchanged as the "telconid" extra of the next screen.
	 */
	private int telconid;//对应Activity加载当前辅助界面
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.air_selectlist); 
		Intent intent=getIntent();
		// getInt returns 0 when the bundle has no "index" key.
		telconid=intent.getExtras().getInt("index");

			
			int UserID = (int) Account.userId;
			int GroupID = (int) Account.groupId;
			 // The update is skipped when either account id is -1.
			 if ( UserID != -1 && GroupID!= -1 ) {
				 System.out.println("获取");
				 HttpModel.Airdataupdate(UserID, GroupID ,this);
			 }
	
		setActionBarTitle("选择品牌");//标题
		// All nineteen buttons share one listener class, which keeps no state of its own and reads
		// telconid and VersionC from the activity.
		findViewById(R.id.airname1).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname2).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname3).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname4).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname5).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname6).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname7).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname8).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname9).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname10).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname11).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname12).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname13).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname14).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname15).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname16).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname17).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname18).setOnClickListener(new Remotelistlistener());
		findViewById(R.id.airname19).setOnClickListener(new Remotelistlistener());
		instance = this;
	}
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	/**
	 * 
	 * 方法:获取数据库中有关品牌数据
	 * @param name 品牌名字
	 * @return ArrayList
	 */
	public ArrayList shujuget(String name)
	{
		ArrayList shuju=new ArrayList();//品牌ID
		VersionC=new ArrayList();//品牌版本号
		ihf_airjisuan airjisuan=new ihf_airjisuan(); 
		Cursor cursor = airjisuan.Query(this, null);
		while (cursor.moveToNext()) {
			String temp=cursor.getString(cursor.getColumnIndex("aircacu"));
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			if(temp!=null)
			{
				// Stored JSON uses ~ in place of double quotes, so {~RemoteName~:~X~} becomes
				// {"RemoteName":"X"} before parsing.
				String data = temp.replace("~", "\"");
				JSONObject params = new JSONObject();
				try {
					// If parsing fails, params stays an empty object, the getString calls below
					// throw and are caught, airname stays null, and the row cannot match.
					params = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        String airname = null;
				try {
					airname = params.getString("RemoteName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String Version = null;
				try {
					Version = params.getString("Version");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Exact, case-sensitive match against the brand text chosen in onClick.
				if(name.equals(airname))
				{
					// Id and version are added together so both lists keep the same length and
					// order.
					shuju.add(id);//把品牌ID及版本号放到数组中
					VersionC.add(Version);
				}
			}
		}
		cursor.close();
		airjisuan.closeDb(); 
		return shuju;
	}
	class Remotelistlistener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent=new Intent();
			intent.putExtra("telconid",telconid);//遥控器id
			String name=null;
			// Each case string must equal the RemoteName text stored in the table, or shujuget
			// returns an empty list.
			int viewId=v.getId();//按钮
			switch(viewId)
			{
				case R.id.airname1:
					name="格利";
					break;
				case R.id.airname2:
					name="海尔";
					break;
				case R.id.airname3:
					name="LG";
					break;
				case R.id.airname4:
					name="三星";
					break;
				case R.id.airname5:
					name="海信";
					break;
				case R.id.airname6:
					name="美的";
					break;
				case R.id.airname7:
					name="长虹";
					break;
				case R.id.airname8:
					name="夏普";
					break;
				case R.id.airname9:
					name="科龙";
					break;
				case R.id.airname10:
					name="三凌";
					break;
				case R.id.airname11:
					name="志高";
					break;
				case R.id.airname12:
					name="三洋";
					break;
				case R.id.airname13:
					name="春兰";
					break;
				case R.id.airname14:
					name="奥克斯";
					break;
				case R.id.airname15:
					name="富士通";
					break;
				case R.id.airname16:
					name="日立";
					break;
				case R.id.airname17:
					name="松下";
					break;
				case R.id.airname18:
					name="新科";
					break;
				case R.id.airname19:
					name="澳柯玛";
					break;
				default:
					break;
			}
			ArrayList IDlist = new ArrayList();//品牌列表
			// This call also refreshes VersionC, which the next extra reads, so the two lines must
			// stay in this order.
			IDlist = shujuget(name);//获取某品牌数据库中推荐品牌
			intent.putIntegerArrayListExtra("IDlist",IDlist);//传递选中的品牌列表,品牌版本
			intent.putStringArrayListExtra("Version",VersionC);
			intent.setClass(Activity_airselect.this, Activity_airkind.class);
			startActivity(intent);
		}
	}
	
}
