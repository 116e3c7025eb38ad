package com.smarthome.app.model;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;

import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.JsonJiexi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//遥控器按键取得的遥控器数据解析
public class RemotecustomdataModel {	
	/**
	 * Loads telconparam for row index and changes the telconcellsencework list of button Bntid. It
	 * then marks that button and writes the whole array back to the same row.
	 */
	public static void updatedata(Activity con,JSONObject params,int flag,int index,int Bntid,int workid){
		String Swork = null;
		String cond = "id=" +index;
		ihf_telecontroller telcon = new ihf_telecontroller();
		Cursor cursor = telcon.Query(con, "id="+index);
		if(cursor.moveToFirst()){
			String	telconparam=(cursor.getString(cursor.getColumnIndex("telconparam")));	
			if(telconparam!=null){
				System.out.println("temp:"+telconparam);
				// Quotes are stored as "~", undone here and redone on save, where a "~" inside a
				// value is saved as its JSON escape.
				Swork = telconparam.replace("~", "\"");
			}
			cursor.close();
		}
		cursor.close();
		JSONArray jsonarrayparam = new JSONArray();
		// No row or a null telconparam is an empty list. Unreadable text or no button Bntid stops
		// here, so nothing is written back over the stored buttons.
		try {
			if (Swork != null)
				jsonarrayparam = new JSONArray(Swork);
		} catch (JSONException e1) {
			e1.printStackTrace();
			telcon.closeDb();
			return;
		}
		JSONObject jsonobjparam = new JSONObject();
		
		try {
			jsonobjparam = jsonarrayparam.getJSONObject(Bntid);
		} catch (JSONException e1) {
			e1.printStackTrace();
			telcon.closeDb();
			return;
		}
		
		JSONArray param = new JSONArray();
		try {
			param = jsonobjparam.getJSONArray("telconcellsencework");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//flag: 0 追加, 1 插入到 workid, 2 更新 workid
		if(flag==0){
			param.put(params);
		}
		if(flag==1){
			param = JsonJiexi.InsertJSONArray(param,workid,params);
		}
		if(flag==2){
			param = JsonJiexi.UpdateJSONArray(param,workid, params);
		}
		try {
			jsonobjparam.put("telconcellsencework", param);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// telconcellremain is stored as the string "1" and telconcellmodel as the number 1.
			// Readers see these two types.
			jsonobjparam.put("telconcellremain", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jsonobjparam.put("telconcellmodel", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole button object at Bntid is replaced before saving, not merged.
		jsonarrayparam = JsonJiexi.UpdateJSONArray(jsonarrayparam, Bntid, jsonobjparam);
			ContentValues value = new ContentValues();
			value.put("telconparam", jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
			System.out.println("telconparam:"+jsonarrayparam.toString().replace("~", "\\u007e").replace("\"", "~"));
			telcon.Update(con, value, cond);
			telcon.closeDb();
	} 
}
