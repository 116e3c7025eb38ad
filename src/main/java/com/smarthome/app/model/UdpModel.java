/*
 * Builds UDP command messages for home devices and sends each one with UdpDataSource.send. Every
 * message is a JSON object with the same eleven keys: Mac, Model, DeviceType, IP, Port,
 * ProductName, TimeScale, IRFRQ, OpType, Mask and RespCode. The methods differ mainly in the Model
 * code (8, 6, 9, 10, 2, 0, 5 or 11) and in which values they fill. The static fields are shared
 * state. shuxin starts a background loop that, while shuxinflag is true and hongwaidevid is
 * nonzero, looks up that device and sends a Model 11 query; morenflag sends that query once.
 */
package com.smarthome.app.model;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;

import com.smarthome.app.sqlites.ihf_device;
import com.smarthome.app.tools.UdpDataSource;

import org.json.JSONException;
import org.json.JSONObject;

public class UdpModel {
	public static int lightdevid = 0;//自己改变光源id
	/**
	 * Plain static field shared by all callers and the shuxin thread; it selects the device row
	 * the query uses, and 0 means none.
	 */
	public static int hongwaidevid = 0;
	public static int hongwaiflag=0;
	public static int controllkind=3;//3是开始状态，4是背景音乐，5是情景灯
	/**
	 * Checked at the top of each loop pass in shuxin; setting it false ends every running loop
	 * after its current pass.
	 */
	public static boolean shuxinflag=true;
	/**
	 * Holds only the thread from the latest shuxin call.
	 */
	private static Thread newThread;
	
	/**
	 * Learning request (Model 8) for the device at Mac; the code fields are left empty or 0.
	 */
	public static void Udpstudy(String Mac,int DeviceType,String IP,int Port){
		JSONObject params = new JSONObject();
		try {
			params.put("RespCode", 0);
			params.put("Mac",Mac);//设备mac地址
			params.put("Model", 8);//学习模式
			params.put("DeviceType", DeviceType);//平台识别码
			params.put("IP", IP);//本机IP
			params.put("Port", Port);//指定端口号
			params.put("ProductName", "");
			params.put("TimeScale", 0);//接收到的遥控器参数
			params.put("IRFRQ", 0);//频率
			params.put("OpType", "");//接收到的遥控器控制码
			params.put("Mask", 0);//不用填数据
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UdpDataSource.send(params.toString());
	}
/**
 * DeviceType --int 
 * Port ---int 
 * IP--String 本机IP地址
 * */	
	public static void SearchUdpDevice(int DeviceType,String IP,int Port,int Mask) {
		// Discovery request (Model 6): Mac is left empty and Mask carries the caller's subnet
		// mask.
		JSONObject params = new JSONObject();
		try {
			params.put("Mac", "");//不用填写
			params.put("Model", 6);//所用设备都是同一个commod
			params.put("DeviceType", DeviceType);
			params.put("IP", IP);//本机IP地址
			params.put("Port", Port);//本机随机PORT
			
			params.put("ProductName", "");
			params.put("TimeScale", 0);//不用填写
			params.put("IRFRQ", 0);//不用填写
			params.put("OpType", "");
			params.put("Mask", Mask);//子网掩码
			params.put("RespCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UdpDataSource.send(params.toString());
		Log.v("udptag", "UDP**查询设备**发送"+params);
	}
	
	/**
	 * Model 9 request for the device at mac; here Mask is sent as an empty string, not a number.
	 */
	public static void RequireRemote(int DeviceType,String mac,String IP,int Port){		
		JSONObject params = new JSONObject();
		try {
			params.put("Mac",mac);
			params.put("Model", 9);//不变
			params.put("DeviceType", DeviceType);//空调问1，网关为4
			params.put("IP", IP);//本机IP
			params.put("Port", Port);//本机端口
			params.put("ProductName", "");//名字，不用填
			params.put("TimeScale", 0);
			params.put("IRFRQ", 0);
			params.put("OpType", "");
			params.put("Mask","");
			params.put("RespCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UdpDataSource.send(params.toString());
	}
	/*
	 * 设置设备在本地的名字
	 * */
	public static void SetRemotewifi(String Mac,String IP,int Port,String ProductName,String OpType) {
		// Model 10 message carrying a new ProductName and OpType for the device at Mac; DeviceType
		// and Mask go out as empty strings.
		JSONObject params = new JSONObject();
		try {
			params.put("Mac", Mac);
			params.put("Model", 10);//所用设备都是同一个commod
			params.put("DeviceType", "");
			params.put("IP", IP);//本机IP地址
			params.put("Port", Port);//本机随机PORT
			
			params.put("ProductName", ProductName);
			params.put("TimeScale", 0);//不用填写
			params.put("IRFRQ", 0);//不用填写
			params.put("OpType", OpType);
			params.put("Mask", "");//子网掩码
			params.put("RespCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UdpDataSource.send(params.toString());
	}
	
	/**
	 * Copies OpType, TimeScale and IRFRQ from data into a Model 2 message with DeviceType fixed at
	 * 1. A missing or mistyped key is printed and that value keeps its default, null for OpType
	 * and 0 for the numbers; the message is still sent.
	 */
	public static void Fasong(JSONObject data, String IP,int Port,String ProductName,int Mask,String Mac) {
		String OpType = null;
		JSONObject params = new JSONObject();
		try {
			OpType=data.getString("OpType");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int TimeScale= 0;
		try {
			TimeScale=data.getInt("TimeScale");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int IRFRQ= 0;
		try {
			IRFRQ=data.getInt("IRFRQ");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			params.put("Mac", Mac);
			params.put("Model", 2);//控制的是非8/6，多控制情况为5
			params.put("DeviceType", 1);
			params.put("IP", IP);//本机IP
			params.put("Port", Port);
			params.put("ProductName", ProductName);
			params.put("TimeScale", TimeScale);//数据
			params.put("IRFRQ", IRFRQ);//频率
			params.put("OpType", OpType);//控制码
			params.put("Mask",Mask);
			params.put("RespCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UdpDataSource.send(params.toString());
	}
	/**
	 * DeviceType --int 
	 * Port ---int 
	 * IP--String 本机IP地址
	 * lightstate--1 on ; 2 off
	 * ProductName--light
	 * */

	public static void Setswitch(int lightstate,int DeviceType,String IP,int Port,String ProductName,int IRFRQ,int Mask,String Mac) {
		
		// Model 0 switch command; lightstate becomes the OpType string, so 1 gives "1" and 2 gives
		// "2".
		JSONObject params = new JSONObject();
		try {
			params.put("Mac", Mac);
			params.put("Model", 0);//控制的是非8/6，多控制情况为5
			params.put("DeviceType", DeviceType);
			params.put("IP", IP);//本机IP地址
			params.put("Port", Port);//设备返回的端口
			params.put("ProductName", ProductName);
			params.put("TimeScale", 0);//控制时为0
			params.put("IRFRQ", IRFRQ);
			params.put("OpType", ""+lightstate);//发1是打开，2是关闭
			params.put("Mask", Mask);//控制时填子网掩码
			params.put("RespCode", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("udptag", "UDP**控制**发送："+params);
		
		UdpDataSource.send(params.toString());
	}
	
	/**
	 * State query: Model 5 with OpType "0" and every numeric field 0.
	 */
	public static void Serchswitch(String IP,int Port,String ProductName,String Mac) {
			
			JSONObject params = new JSONObject();
			try {
				params.put("Mac", Mac);
				params.put("Model", 5);//控制的是非8/6，多控制情况为5
				params.put("DeviceType", 0);
				params.put("IP", IP);//本机IP地址
				params.put("Port", Port);//设备返回的端口
				params.put("ProductName", ProductName);
				params.put("TimeScale", 0);//控制时为0
				params.put("IRFRQ", 0);//控制时为0
				params.put("OpType", "0");//发0是查询，发1是打开，2是关闭
				params.put("Mask", 0);//控制时填子网掩码
				params.put("RespCode", 0);
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.v("udptag", "UDP**查询**发送："+params);
			UdpDataSource.send(params.toString());
		}
	
	/***
	 *  DeviceType --int 1
	 * Port ---int 
	 * opType--sting "0"
	 * 
	 * **/

	public static void  Serchwendu(String IP,int Port,String ProductName,String Mac) {
				// Model 11 query with OpType "0"; shuxin and morenflag send it for the device in
				// hongwaidevid.
				JSONObject params = new JSONObject();
				try {
					params.put("Mac", Mac);
					params.put("Model", 11);
					params.put("DeviceType", 1);
					params.put("IP", IP);//本机IP地址
					params.put("Port", Port);//设备返回的端口
					params.put("ProductName", ProductName);
					params.put("TimeScale", 0);//控制时为0
					params.put("IRFRQ", 0);//控制时为0
					params.put("OpType", "0");//发0是查询
					params.put("Mask", 0);//控制时填子网掩码
					params.put("RespCode", 0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				UdpDataSource.send(params.toString());
				
			}
	
	
	/**
	 * Each call starts one more thread and stores it in newThread. A pass sleeps 300 ms, does the
	 * lookup and send if hongwaidevid is nonzero, then sleeps Fasong.hongwailooptime ms, so one
	 * pass takes at least both delays. An interrupt is printed and the loop goes on.
	 */
	public static void shuxin(final Activity con){
			newThread = new Thread(new Runnable() {
			public void run() {
				while (shuxinflag) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
						// Cleared on every pass, whether or not a query is sent.
						hongwaiflag=0;
					if(hongwaidevid!=0){
						ihf_device device = new ihf_device();
						// If no row matches, Mac and ProductName stay null and the query is still
						// sent.
						Cursor devcursor = device.Query(con, "id="+hongwaidevid);
						String ProductName=null;
						String Mac =null;
						if(devcursor.moveToFirst()){	
							Mac=devcursor.getString(devcursor.getColumnIndex("devmac"));
							ProductName=devcursor.getString(devcursor.getColumnIndex("devname"));
						}
						devcursor.close();
						device.closeDb();
						NetTool scan = new	NetTool(con);
						String IP=scan.getLocAddress(); 
						String locAddress = scan.getLocAddrIndex();		
						// Appends 255 to the string from getLocAddrIndex and sets it as the
						// destination for this send and for later ones.
						String current_ip=locAddress + 255;
						UdpDataSource.setdesIpAddr(current_ip);
						System.out.println("本机IP:"+IP);
						// The Port sent is the value UdpDataSource reports as its receive port.
						int Port=UdpDataSource.getPortRecv();
						Serchwendu(IP, Port, ProductName, Mac);
					}	
					try {
						Thread.sleep(Fasong.hongwailooptime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}							
				}
			}
			});
			newThread.start();
		}
	
	/**
	 * Runs the same lookup and Model 11 send as one pass of the shuxin loop, once and on the
	 * caller's thread; with hongwaidevid 0 it does nothing.
	 */
	public static void morenflag(Activity con){
		
	if(hongwaidevid!=0){
		ihf_device device = new ihf_device();
		Cursor devcursor = device.Query(con, "id="+hongwaidevid);
		String ProductName=null;
		String Mac =null;
		if(devcursor.moveToFirst()){	
			Mac=devcursor.getString(devcursor.getColumnIndex("devmac"));
			ProductName=devcursor.getString(devcursor.getColumnIndex("devname"));
		}
		devcursor.close();
		device.closeDb();
		NetTool scan = new	NetTool(con);
		String IP=scan.getLocAddress(); 
		String locAddress = scan.getLocAddrIndex();		
		String current_ip=locAddress + 255;
		UdpDataSource.setdesIpAddr(current_ip);
		int Port=UdpDataSource.getPortRecv();
		Serchwendu(IP, Port, ProductName, Mac);
	}	
	}	
}
