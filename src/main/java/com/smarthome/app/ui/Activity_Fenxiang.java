/*
 * Activity behind the share screen, with six entries: backing up settings to the server, opening
 * local data lists, sharing remote controls over Wi‑Fi, importing another phone's shared remote
 * controls, and listing or searching shared data online. To share, it starts a NanoHTTPD server on
 * the device and runs a thread that keeps broadcasting while flag is 1. To import, it waits for a
 * UDP message whose Model is 128 and stores the sender's address. The work runnable then downloads
 * the payload through HttpModel, and jiexinew writes each remote control into the local table.
 */
package com.smarthome.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.altafen.smarthome.R;
import com.smarthome.app.model.Account;
import com.smarthome.app.model.Fenxiangbendi;
import com.smarthome.app.model.HttpModel;
import com.smarthome.app.model.NanoHTTPD;
import com.smarthome.app.model.Tongbudata;
import com.smarthome.app.sqlites.ihf_telecontroller;
import com.smarthome.app.sqlites.ihf_yonghu;
import com.smarthome.app.tools.ButtonsGroupDialog;
import com.smarthome.app.tools.Dialog;
import com.smarthome.app.tools.UdpDataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Fenxiang extends Activity_Base
{
	/**
	 * 成员变量
	 */
	
	private int flag = 1;//用于监听搜索是否被停止！

	/**
	 * Set by startServer on each share tap and stopped from the share dialog's cancel button or
	 * from onDestroy; stays null until a server has started.
	 */
	NanoHTTPD nanoHTTPD;
	/**
	 * Directory the server is built on, so it must be assigned before startServer runs.
	 */
	File wwwroot ;

	WebView browser = null;

	private Dialog dlgdaoru;//搜索设备对话框！

	/** 同步列表数据 */
	private Array Tongbushujulist = null;
	
	private ArrayList<String> name;
	
	/**
	 * Name of the connected Wi‑Fi network, shown as the share dialog's title; stays empty when
	 * getSSID returns null.
	 */
	private String SSID = "";

	/**
	 * Last UDP message whose Model is 128; the work runnable reads its ProductName.
	 */
	private JSONObject fenxiangflag = new JSONObject();//用于存放分享的数据信息！

	/**
	 * Replaced on every jiexinew call by the decoded list of received remote controls.
	 */
	private JSONArray jieshoulist = new JSONArray();//用于存放从对方获取的数据
	
	ButtonsGroupDialog bgDialog = null;//选择分享设备的对话框！
	
	/** 端口 */
	int port = 12345;

	/**
	 * Appended to the sender's address and port to form the download URL; with port 12345 the URL
	 * ends in :12345/tmp/1.txt.
	 */
	String urlpath = "/tmp/1.txt";

	/** http分享达标本地准备就绪的ip */
	private String httpip = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fenxiang);
		
		//获取wifi的名称！
		WifiManager wifiManager = (WifiManager) getSystemService (WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getSSID()!=null)
		{
			// The system returns the SSID wrapped in double quotes, so "\"Home\"" becomes Home.
			SSID = wifiInfo.getSSID().replace("\"", "");//获取wifi的名称！
		};
		
		
		this.initView();
	}
	

	/**
	 * 初始化界面视图
	 */
	void initView()
	{
		this.setActionBarTitle("分享");
		findViewById(R.id.listitem1).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The account ids are cast to int, and -1 in either one counts as not logged in.
				int UserID = (int) Account.userId;
				int GroupID = (int) Account.groupId;
				if (UserID==-1 ||GroupID== -1)
				{
					Toast.makeText(Activity_Fenxiang.this, "未登陆", Toast.LENGTH_SHORT).show();
				}
				else
				{
					//保存全局变量！
					String yonghu = Activity_Shuxingshezhi.getSetParamString(Activity_Fenxiang.this);//得到本地的用户数据！
					// Local settings are written to the ihf_yonghu table before the sync request
					// starts.
					ihf_yonghu setting = new ihf_yonghu();
					ContentValues value = new ContentValues();
					value.put("setparam", yonghu);
					setting.Insert(Activity_Fenxiang.this, value);
					setting.closeDb();
					// 同步数据数据!
					Tongbudata tongbu = new Tongbudata();
					tongbu.HttpTongbu(Activity_Fenxiang.this, UserID, GroupID);

					// 同步回调函数
					Handler handler = new Handler()
					{
						@Override
						public void handleMessage(Message msg)
						{
							super.handleMessage(msg);
							if (msg.what == 0)
							{
								Toast.makeText(Activity_Fenxiang.this, "备份成功", Toast.LENGTH_SHORT).show();
							}
							if (msg.what == 14)
							{
								Toast.makeText(Activity_Fenxiang.this, "未登陆", Toast.LENGTH_SHORT).show();
							}
						};
					};
		
					// The result comes through the handler bound to HttpModel: what 0 shows backup
					// success, what 14 shows not logged in.
					HttpModel.bindHandler(handler);
				}

			}
		});
		
		findViewById(R.id.listitem2).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					Intent intent = new Intent();
					intent.setClass(Activity_Fenxiang.this, Activity_shujulist.class);
					startActivity(intent);
			}
		});
		findViewById(R.id.listitem3).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				com.smarthome.app.tools.Dialog.create(Activity_Fenxiang.this).setTitle(SSID).message("数据已准备导出，请需要数据的手机按本地导入进行连接，请确认两台手机的APP版本一致，否则可能出现数据丢失！点击“取消”后，停止共享数据！").negativeButton("取消", new Dialog.OnClickListener()
				{
					
					@Override
					public boolean onClick(Dialog dlg)
					{
						// Setting flag to 0 ends the broadcast loop after its current pass; the
						// server is then stopped.
						flag = 0;
						stopServer();
						return true;
					}
				}).modal(false).show();
				// Reset to 1 so that a new loop can run after an earlier cancel set flag to 0.
				flag = 1 ;//用于监听搜索是否被停止！
				//初始化线程中的通讯端口！
				Fenxiangbendi bendi = new Fenxiangbendi();
				bendi.updatefxwenjian(Activity_Fenxiang.this);
				//初始化server
				wwwroot = new File("/sdcard/intelhome/fxtelcon").getAbsoluteFile();//设置数据？
				// The server serves wwwroot on port 12345 so that the importing phone can download
				// the prepared file.
				startServer();
				
				UdpDataSource.setPortSend(60002);//udp组播开启！！
				Thread scanThread = new Thread()
				{
					@Override
					public void run()
					{
						// Each pass sets the send port to 60002, broadcasts through fenxiang, then
						// sets it to 10086. The loop runs until cancel, onStop or isDestroyed sets
						// flag to 0.
						while(flag == 1)
						{
							UdpDataSource.setPortSend(60002);
							Fenxiangbendi bendi = new Fenxiangbendi();
							bendi.fenxiang(Activity_Fenxiang.this);
							UdpDataSource.setPortSend(10086);//udp组播开启！！
							
						}
					}
				};
				scanThread.start();
			}
		});
		
		findViewById(R.id.listitem4).setOnClickListener(new  View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//搜索同一wifi下的分享设备，获得对方分享本地准备就绪的ip
				dlgdaoru=com.smarthome.app.tools.Dialog.create(Activity_Fenxiang.this).setTitle("").message("正在搜索同一wifi下的共享设备").negativeButton("取消", new Dialog.OnClickListener()
				{

					@Override
					public boolean onClick(Dialog dlgdaoru)
					{
						// Cancel clears the handler so that later UDP messages no longer reach
						// this screen.
						UdpDataSource.registerHandler(null);
						UdpDataSource.startRecvProcess();
						return true;
					}
				});
				dlgdaoru.modal(false).show();
				//开启线程获取udp信息
				fenxiangflag = null;

				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						if (msg.what == UdpDataSource.MSG_RECV_STATE_OK)
						{
							//传递一个对象：用于联网的信息的：
							String recvData = (String) msg.obj;//需接口的话！
							JSONObject tempflag = new JSONObject();
							try {
								// Data that is not JSON leaves tempflag empty, so getInt fails,
								// Model stays 0 and the message is ignored.
								tempflag = new JSONObject(recvData);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							//判断是否是分享消息！
							int Model = 0;
							try {
								Model = tempflag.getInt("Model");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// On a Model 128 message, the JSON and the sender address from
							// UdpDataSource.bendifxip are kept. The handler is then unregistered
							// so later messages are ignored, and work is posted 10 ms later on
							// this thread.
							if (Model == 128) 
							{
								fenxiangflag = new JSONObject();
								fenxiangflag = tempflag;
								httpip = UdpDataSource.bendifxip;
								//停掉广播接受服务！
								UdpDataSource.registerHandler(null);
								Handler handler = new Handler();
								//延迟进行Http连接
								handler.postDelayed(work, 10);
							}

						}
					}
				};
				
				UdpDataSource.registerHandler(handler);
				UdpDataSource.startRecvProcess();//开启处理线程、
			}
		});
		
		
		findViewById(R.id.listitem5).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A userId of 0 or less counts as not logged in.
				if (Account.userId <= 0)
					{
						Toast.makeText(Activity_Fenxiang.this, "请先登录", Toast.LENGTH_SHORT).show();
					}
				else
					{
						Intent intent = new Intent();
						intent.setClass(Activity_Fenxiang.this, Fenxianglist.class);
						Activity_Fenxiang.this.startActivity(intent);
					}
				}
		});
		

		
		

		findViewById(R.id.listitem6).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Account.userId <= 0)
				{
					Toast.makeText(Activity_Fenxiang.this, "请先登录", Toast.LENGTH_SHORT).show();
				}
				else
				{
				Dialog dlg = Dialog.create(Activity_Fenxiang.this).input("", "查找内容").
				setTitle("搜索遥控数据").negativeButton().positiveButton("确定", new Dialog.OnClickListener() {
					@Override
					public boolean onClick(Dialog dlg) {
						// The typed text goes unchanged to FenxianglistGet under the extra "key";
						// an empty search is passed on as is.
						String input = dlg.getInput().getText().toString();
						Intent intent = new Intent();
						intent.putExtra("key", input);
						intent.setClass(Activity_Fenxiang.this, FenxianglistGet.class);
						Activity_Fenxiang.this.startActivity(intent);
						return true;}
					
				});
				dlg.modal(false).show();
			}
			}
		});
	}
	
	/**
	 * 启动一个http服务器
	 */
	public void startServer()
	{
		try {
			// If the port cannot be opened, nanoHTTPD keeps its previous value and only the port
			// number is printed.
			nanoHTTPD = new NanoHTTPD(port,wwwroot);
		} catch (IOException e) {
			System.out.println(port);
		}
	}
	
	/**
	 * 停掉服务器
	 */
	public void stopServer()
	{
		if (nanoHTTPD!=null)
		{
			nanoHTTPD.stop();
		}
	}
	
	/**
	 * 线程：接收参数的
	 */
	private Runnable work = new Runnable()
	{
		// Dismisses the search dialog, then offers one button named after the sender's
		// ProductName; the name is null if the field is missing.
		public void run()
		{
			//取消搜索
			dlgdaoru.modal(false).dismiss();
			if (fenxiangflag == null)
			{
				Toast.makeText(Activity_Fenxiang.this, "没有分享数据", Toast.LENGTH_SHORT).show();
				System.out.println("12");
			}
			else
			{
				
				//对话框选择
				bgDialog = ButtonsGroupDialog.create(Activity_Fenxiang.this);
				System.out.println("22");
				String productName = null;
				try {
					productName = fenxiangflag.getString("ProductName");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				bgDialog.addButton(productName, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Handler handler = new Handler()
						{
							@Override
							public void handleMessage(Message msg)
							{
								super.handleMessage(msg);
								// Message 12345 carries the downloaded payload string, which is
								// saved by jiexinew before the success toast.
								if (msg.what == 12345)
								{
									String data = (String) msg.obj;
									jiexinew(data);//接收的数据处理！
									Toast.makeText(Activity_Fenxiang.this, "分享成功", Toast.LENGTH_SHORT).show();
								}
							};
						};
						// The handler is bound before the request is sent so that the reply
						// reaches this button's handler.
						HttpModel.bindHandler(handler);


						HttpModel.bendifenxiangxz("http:/" + httpip + ":" + port
								+ urlpath);
						//方便查看server地址
						System.out.println("http:/" + httpip + ":" + port
							+ urlpath);
					}
				});
				bgDialog.show();
			}
		}
	};
	
	/**
	 * 批量保存接收的遥控器
	 * @param StorageCode 遥控名称纵列表
	 */
	public void jiexinew(String StorageCode)
	{
		// The payload carries '~' where Base64 has '+', so those are restored before decoding.
		String param = StorageCode.replace("~", "+");
		//把代码转换回遥控名称
		byte[] byt = Base64.decode(param, Base64.DEFAULT);//解码过后
		String param1 = new String(byt);//得到需要的内容
		System.out.println(param1);
		//传递到jsonarray
		jieshoulist = new JSONArray();
		try {
			// If parsing fails, jieshoulist stays empty and the loop inserts nothing.
			jieshoulist = new JSONArray(param1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//遍历！
		for (int i = 0; i < jieshoulist.length(); i++) 
		{
			ContentValues value = new ContentValues();
			String telconpic = null;
			String telconname = null;
			int telconkind = -1;
			String telconparam = null;
			JSONObject params = new JSONObject();
			try {
				// Each field is read on its own; a missing field keeps its default, null or -1,
				// and the others are still read.
				params = jieshoulist.getJSONObject(i);//获得对应的遥控参数
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			//遥控图片地址
			try {
				telconpic = params.getString("telconpic");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//遥控名字
			try {
				telconname = params.getString("telconname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//遥控类型
			try {
				telconkind = params.getInt("telconkind");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//遥控参数
			try {
				telconparam = params.getString("telconparam");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			//判断是否存在这样名字的图片，没有
			String telecon_path = getResources().getString(R.string.teleconpic_path);
			File luj = new File(telecon_path + telconpic);
			// A default picture is chosen when the named file is absent under teleconpic_path or
			// is one of the two listed pictures. For example, kind 1 with a missing picture
			// becomes sound_defaut.png; kinds not in the switch, such as -1, keep the received
			// name.
			if (!luj.exists()||telconpic.equals("mainpagetvtelcon1.png")||telconpic.equals("mainpageyinxiangtelcon1.png"))
			{
				switch (telconkind)
				{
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
				case 4:
					telconpic = "air_defaut.png";
					break;
				case 9:
					telconpic = "light_defaut.png";
					break;
				}
			}
			
			// Kinds 4 and 9 are never stored; every other entry is inserted through its own
			// ihf_telecontroller.
			if (telconkind != 4 && telconkind != 9)
			{
				value.put("telconpic", telconpic);
				value.put("telconname", telconname);
				value.put("telconkind", telconkind);
				value.put("telconparam", telconparam);
				ihf_telecontroller telecon = new ihf_telecontroller();
				telecon.Insert(this, value);
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen ends the broadcast loop, but the HTTP server keeps running until
		// onDestroy.
		flag = 0;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		stopServer();
		super.onDestroy();
	}

	@Override
	public boolean isDestroyed() {
		// Every call of isDestroyed also sets flag to 0, which ends the broadcast loop.
		flag = 0;
		return super.isDestroyed();
	}
}
