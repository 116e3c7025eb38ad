/*
 * Broadcasts share announcements over UDP and writes a shareable remote-controller list to a file.
 * fenxiang sets the UDP destination by appending 255 to getLocAddrIndex's result. It then queues
 * five Model 127 packets and five Model 128 packets, all built by zuhe, and sends them 100 ms
 * apart. updatefxwenjian reads the telecontroller rows except kinds 4 and 9 and turns them into a
 * JSON array. The array is Base64-encoded with '+' replaced by '~' and written to 1.txt under a
 * directory named by a string resource.
 */
package com.smarthome.app.model;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.util.Base64;

import com.altafen.smarthome.R;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.tools.UdpDataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fenxiangbendi {
	/**
	 * 共享本地的json文档，和中转分享问接
	 */
	public static int changdu = 0;

	public void fenxiang(Activity context) {
		NetTool netTool = new NetTool(context);
		String IP = netTool.getLocAddress();
        String locAddress=netTool.getLocAddrIndex();
        UdpDataSource.setdesIpAddr(locAddress+255);
        JSONArray duilie = new JSONArray();
        JSONObject paramtou ;
        JSONObject paramwei ;
        String Mac = "";
        // The Mac field carries the current time in milliseconds, not a hardware address.
        Mac = "" + Calendar.getInstance().getTimeInMillis();
        paramtou = zuhe(127, Mac, 0, "", IP);
        // The same JSONObject is put five times, so all five entries refer to one object.
        for (int i = 0; i < 5; i++) {
            duilie.put(paramtou);
        }

		Mac = "" + Calendar.getInstance().getTimeInMillis();
		paramwei = zuhe(128, Mac, 0, "", IP);
		for (int i = 0; i < 5; i++) {
			duilie.put(paramwei);
		}

		int length = duilie.length();
		changdu = length;
		System.out.println("length" + length);
        // Each packet is sent in queue order: all header copies first, then the trailer copies.
        for (int i = 0; i < length; i++) {
            String packet = null;
            JSONObject bao = new JSONObject();
            try {
                bao = duilie.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Mac = "" + Calendar.getInstance().getTimeInMillis();
            try {
                // Because the copies share one object, this rewrites Mac for all of them. The
                // toString below is taken after it, so each sent packet carries the timestamp set
                // just before its send.
                bao.put("Mac", Mac);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                packet = duilie.getJSONObject(i).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UdpDataSource.send(packet);
            System.out.println(packet);

            try {
                // A 100 ms pause between packets, so the ten sends take about one second.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Builds one announcement object with the given fields plus ProductName from
	 * Build.MANUFACTURER. A failed put is printed and the remaining fields are still added.
	 */
	public JSONObject zuhe(int Model,String Mac,int Mask,String OpType,String IP){
		JSONObject params = new JSONObject();
		try {
			params.put("Model", Model);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			params.put("Mac", Mac);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 try {
	        params.put("Mask", Mask);
	        } catch (JSONException e) {
	        e.printStackTrace();
	        }
	  try {
	        params.put("OpType", OpType);
	        } catch (JSONException e) {
	        e.printStackTrace();
	        }
	  try {
	        	params.put("IP", IP);
	        } catch (JSONException e) {
	        e.printStackTrace();
	        }
	 
	  String name=Build.MANUFACTURER;
	  System.out.println("shouji"+name);
	  try {
        	params.put("ProductName", name);
        } catch (JSONException e) {
        e.printStackTrace();
        }
		return params;
	}
	/***
	 * 为别客户端更新分享文件，将json文档转换为有效字符，写入文件。
	 */
	@SuppressWarnings("deprecation")
	public  void updatefxwenjian(Activity context){
		JSONObject params;
		JSONArray telconduilie= new JSONArray();
		ihf_telecontroller telecon=new ihf_telecontroller();
		Cursor cursor=telecon.Query(context, null);
		while (cursor.moveToNext()) {
			String telconpic=cursor.getString(cursor.getColumnIndex("telconpic"));
			String telconname=cursor.getString(cursor.getColumnIndex("telconname"));
			int telconkind=cursor.getInt(cursor.getColumnIndex("telconkind"));
			String telconparam=cursor.getString(cursor.getColumnIndex("telconparam"));
			int id=cursor.getInt(cursor.getColumnIndex("id"));
			int one=1;
			int two=1;
			// one becomes 0 for kind 4 and two becomes 0 for kind 9, so (one&two)!=0 keeps every
			// row whose kind is neither. For example, kind 4 gives 0&1 = 0 and is left out.
			if(telconkind!=4){
				one=1;
			}else one=0;
			if(telconkind!=9){
				two=1;
			}else two=0;
			
			if((one&two)!=0){
				params = new JSONObject();
				try {
					params.put("telconpic",telconpic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					params.put("telconname",telconname);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					params.put("telconkind",telconkind);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					params.put("telconparam",telconparam);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					params.put("id",id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Rows keep the cursor's order in the array.
				telconduilie.put(params);
			}
		 }
		cursor.close();
		telecon.closeDb();
		String content=telconduilie.toString();
	   	// Base64.DEFAULT wraps its output with line breaks. '+' is then swapped for '~', so a
	   	// reader must restore '+' before decoding.
	   	content = Base64.encodeToString(content.getBytes(),Base64.DEFAULT);
	   	content=content.replace("+","~");
	   	String filePath=context.getResources().getString(R.string.fxtelcon_zong);
	   	File filewj=new File(filePath);
	   	if(!filewj.exists()){
	   		// Creates the directory together with any missing parent directories.
	   		filewj.mkdirs();
	   	}
	   	File file=new File(filePath+"/1.txt");
	   	PrintStream ps;
	   	try {
	   		// FileOutputStream replaces any existing 1.txt, and println adds a line separator
	   		// after the content.
	   		ps=new PrintStream(new FileOutputStream(file));
	   		ps.println(content);
	   		ps.close();
	   		} catch (FileNotFoundException e) {
	   			e.printStackTrace();
	   			}
	 }
}
